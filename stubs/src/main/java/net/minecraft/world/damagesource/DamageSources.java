// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: builds DamageSources of the vanilla types, looked up in the damage type registry of the given registry access.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        // Every call builds a new DamageSource. Minecraft builds the sources that take no entity
        // (generic, magic, wither, on fire, lightning) once in its constructor and returns that
        // same object each time.
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    /** generic. */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC, null, null); }

    /** magic. */
    public DamageSource m_269425_() { return source(DamageTypes.MAGIC, null, null); }

    /** wither. */
    public DamageSource m_269251_() { return source(DamageTypes.WITHER, null, null); }

    /** onFire. */
    public DamageSource m_269387_() { return source(DamageTypes.ON_FIRE, null, null); }

    /** lightningBolt. */
    public DamageSource m_269548_() { return source(DamageTypes.LIGHTNING_BOLT, null, null); }

    /** playerAttack. */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }

    /** mobAttack: a mob's melee hit. */
    public DamageSource m_269333_(net.minecraft.world.entity.LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }

    /** indirectMagic(direct, causing). */
    public DamageSource m_269104_(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    /** thrown(direct, causing). */
    public DamageSource m_269036_(Entity direct, Entity causing) {
        return source(DamageTypes.THROWN, direct, causing);
    }

    /** arrow(arrow, shooter). */
    public DamageSource m_269418_(AbstractArrow arrow, Entity shooter) {
        return source(DamageTypes.ARROW, arrow, shooter);
    }
}
