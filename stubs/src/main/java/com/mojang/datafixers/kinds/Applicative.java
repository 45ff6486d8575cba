// Stand-in for DataFixerUpper's Applicative: combines several App values with a function (record codec fields into a record).
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.util.Function3;

import java.util.function.BiFunction;

public interface Applicative<F> {
    <T1, T2, R> App<F, R> apply2(BiFunction<T1, T2, R> function, App<F, T1> t1, App<F, T2> t2);

    <T1, T2, T3, R> App<F, R> apply3(Function3<T1, T2, T3, R> function, App<F, T1> t1, App<F, T2> t2, App<F, T3> t3);
}
