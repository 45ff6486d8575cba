// Stand-in for Forge's GlobalLootModifierProvider: datagen collecting named global loot modifiers of a mod.
package net.minecraftforge.common.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.data.PackOutput;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public abstract class GlobalLootModifierProvider {
    private final Map<String, IGlobalLootModifier> toSerialize = new LinkedHashMap<>();

    /**
     * Both arguments are ignored and no files are ever written, unlike Forge's provider.
     */
    public GlobalLootModifierProvider(PackOutput output, String modid) {}

    protected abstract void start();

    /** A later entry with the same name replaces the earlier one (same file). */
    protected void add(String modifier, IGlobalLootModifier instance) { toSerialize.put(modifier, instance); }
}
