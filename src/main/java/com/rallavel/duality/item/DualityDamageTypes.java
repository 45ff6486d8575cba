package com.rallavel.duality.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Dedicated damage type for sword-borne true strikes, and helpers that deal
 * damage through the target's invulnerability window.
 */
public final class DualityDamageTypes {

    public static final ResourceKey<DamageType> TRUE_STRIKE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("duality", "true_strike"));

    private DualityDamageTypes() {}

    /** The level registry's holder → a {@link DamageSource} of the true strike type. */
    public static DamageSource trueStrike(Level level, Entity attacker) {
        // The damage type is resolved from the level's registry access on every call.
        Holder<DamageType> holder = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(TRUE_STRIKE);
        // The attacker is both the direct and the causing entity, which makes it count as a
        // melee-style source.
        return new DamageSource(holder, attacker, attacker);
    }

    /** A true strike: alias over {@link #through} with a {@link #trueStrike} source. */
    public static void strike(LivingEntity target, Entity attacker, float amount) {
        through(target, trueStrike(target.m_9236_(), attacker), amount);
    }

    /** Deals {@code amount} of {@code source} through a live invulnerability window, then restores it. */
    public static void through(LivingEntity target, DamageSource source, float amount) {
        // The old invulnerability value is saved and restored, so this hit ignores the window and
        // later normal hits still respect it.
        int invuln = target.f_19802_;
        target.f_19802_ = 0;
        // The result of hurt is ignored, so a blocked or cancelled hit still restores the window.
        target.m_6469_(source, amount);
        target.f_19802_ = invuln;
    }
}
