// Stand-in for Minecraft's net.minecraft.core.Registry: lookup of registry entries by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** get: the entry for an id, or null (the default entry for defaulted registries). */
    T m_7745_(ResourceLocation id);

    /** getKey: the id of an entry, or null (the default id for defaulted registries). */
    ResourceLocation m_7981_(T value);

    /** getHolderOrThrow. */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
}
