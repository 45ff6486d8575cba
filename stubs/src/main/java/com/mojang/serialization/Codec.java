// Stand-in for DataFixerUpper's Codec: here decode-only, turning serialized data (e.g. JSON) into a value.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;

public interface Codec<A> {
    Codec<Float> FLOAT = new Codec<>() {
        @Override
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                // The first failing element ends the whole list with its error and later elements
                // are not parsed; DataFixerUpper keeps the good elements as a partial result.
                return ops.getStream(input).flatMap(stream -> {
                    DataResult<List<A>> result = DataResult.success(new ArrayList<>());
                    for (T item : (Iterable<T>) stream::iterator) {
                        result = result.flatMap(list -> element.parse(ops, item).map(value -> {
                            list.add(value);
                            return list;
                        }));
                    }
                    return result;
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> field = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return ops.get(map, name).flatMap(value -> field.parse(ops, value));
            }
        };
    }
}
