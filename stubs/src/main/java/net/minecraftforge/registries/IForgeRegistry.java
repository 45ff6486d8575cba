// Stand-in for Forge's IForgeRegistry: the Forge view of a registry (id <-> value).
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Stand-in internal: adds an entry (vanilla constants and the register event use it). */
    void register(ResourceLocation id, V value);

    ResourceLocation getKey(V value);

    V getValue(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Codec<V> getCodec();
}
