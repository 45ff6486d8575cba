// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec for a record from its fields (decode side only).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final MapCodec<F> decoder;

    public RecordCodecBuilder(MapCodec<F> decoder) {
        this.decoder = decoder;
    }

    public static final class Mu<O> {
        private Mu() {
        }
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        MapCodec<O> record = unbox(builder.apply(new Instance<>())).decoder;
        return new Codec<>() {
            @Override
            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return record.decode(ops, input);
            }
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <T1, T2, R> App<Mu<O>, R> apply2(BiFunction<T1, T2, R> function, App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            MapCodec<T1> c1 = unbox(t1).decoder;
            MapCodec<T2> c2 = unbox(t2).decoder;
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, T map) {
                    // Fields decode in order and the first failure ends the record with only its
                    // own message; DataFixerUpper decodes every field and joins their errors.
                    return c1.decode(ops, map).flatMap(v1 -> c2.decode(ops, map).map(v2 -> function.apply(v1, v2)));
                }
            });
        }

        @Override
        public <T1, T2, T3, R> App<Mu<O>, R> apply3(Function3<T1, T2, T3, R> function, App<Mu<O>, T1> t1,
                                                      App<Mu<O>, T2> t2, App<Mu<O>, T3> t3) {
            MapCodec<T1> c1 = unbox(t1).decoder;
            MapCodec<T2> c2 = unbox(t2).decoder;
            MapCodec<T3> c3 = unbox(t3).decoder;
            return new RecordCodecBuilder<>(new MapCodec<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, T map) {
                    return c1.decode(ops, map).flatMap(v1 -> c2.decode(ops, map).flatMap(
                            v2 -> c3.decode(ops, map).map(v3 -> function.apply(v1, v2, v3))));
                }
            });
        }
    }
}
