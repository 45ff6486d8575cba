// Stand-in for DataFixerUpper's App: marks a value "of kind F" (here: one field of a record codec under construction).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
