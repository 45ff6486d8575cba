// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: access to every registry by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The access every level shares here (one process, one set of registries). */
    RegistryAccess BUILTIN = new RegistryAccess() {};

    /** registryOrThrow. */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked") ResourceKey<? extends Registry<E>> k = (ResourceKey<? extends Registry<E>>) key;
        return MappedRegistry.byKey(k);
    }
}
