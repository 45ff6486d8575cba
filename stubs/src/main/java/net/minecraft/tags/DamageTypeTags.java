// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags: the damage type tags the mod checks, with vanilla contents
// and what data/*/tags/damage_type/*.json adds.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** bypasses_invulnerability: void and /kill damage. */
    public static final TagKey<DamageType> f_268738_ = new TagKey<>(
            new ResourceLocation("minecraft", "bypasses_invulnerability"), "out_of_world", "generic_kill");
    /** bypasses_armor. */
    public static final TagKey<DamageType> f_268490_ = new TagKey<>(new ResourceLocation("minecraft", "bypasses_armor"),
            "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath",
            "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill",
            "sonic_boom");
    /** is_fire (stand-in internal: Entity's rule that a fire-immune entity takes no fire damage). */
    public static final TagKey<DamageType> IS_FIRE = new TagKey<>(new ResourceLocation("minecraft", "is_fire"),
            "in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");

    private DamageTypeTags() {}

    /** Tag reload: the data's damage_type tag files add to these tags. */
    public static void reload(ResourceManager data) { TagKey.reload(data, "damage_type", f_268738_, f_268490_); }
}
