// Stand-in for DataFixerUpper's MapCodec: decodes a value from one or more fields of a map-shaped input.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** Makes this field part of a record built with RecordCodecBuilder; the getter would serve encoding, which the stand-in omits. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }
}
