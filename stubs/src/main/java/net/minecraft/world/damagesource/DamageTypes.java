// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: keys of the vanilla damage types; the types used here are registered under their minecraft: ids in the damage type registry when this class initialises.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    /** explosion. */
    public static final ResourceKey<DamageType> f_268515_ = register("explosion", "explosion", 0.1F);
    /** player_explosion. */
    public static final ResourceKey<DamageType> f_268530_ = register("player_explosion", "explosion.player", 0.1F);

    static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    static final ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    static final ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    static final ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1F);

    private static ResourceKey<DamageType> register(String path, String msgId, float exhaustion) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        // In Minecraft, DamageTypes only names keys and the damage type registry is filled from
        // data. Here, initialising this class is what registers the types listed in it.
        MappedRegistry.byKey(Registries.f_268580_).register(id, new DamageType(msgId, exhaustion));
        return ResourceKey.m_135785_(Registries.f_268580_, id);
    }
}
