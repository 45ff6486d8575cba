// Stand-in for DataFixerUpper's DynamicOps: reads numbers, strings, lists and map fields out of a serialized form T.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The value stored under key in the map input. */
    DataResult<T> get(T input, String key);
}
