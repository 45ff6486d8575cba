// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BuiltinStructures: vanilla structure keys.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only six of the game's built-in structure keys are declared in this stub.
 */
public class BuiltinStructures {
    public static final ResourceKey<Structure> f_226492_ = key("ancient_city");
    public static final ResourceKey<Structure> f_209855_ = key("stronghold");
    public static final ResourceKey<Structure> f_209848_ = key("mansion");
    public static final ResourceKey<Structure> f_209856_ = key("monument");
    public static final ResourceKey<Structure> f_209863_ = key("bastion_remnant");
    public static final ResourceKey<Structure> f_209861_ = key("end_city");

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation(name));
    }
}
