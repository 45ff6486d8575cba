// Stand-in for Minecraft's net.minecraft.util.LazyLoadedValue: computes its supplier once, on first get.
package net.minecraft.util;

import java.util.function.Supplier;

public class LazyLoadedValue<T> {
    private Supplier<T> factory;
    private T value;

    public LazyLoadedValue(Supplier<T> factory) {
        this.factory = factory;
    }

    /** get */
    public T m_13971_() {
        // Unsynchronized, unlike vanilla's memoized supplier.
        if (factory != null) {
            value = factory.get();
            factory = null;
        }
        return value;
    }
}
