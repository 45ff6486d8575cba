/*
 * Shortcut constructors that build ReactionEffect instances for common Types, each putting its
 * arguments into the slots ReactionEffectExecutor reads for that Type. Overloads without a
 * sourceElement pass null, so the executor falls back to the reaction definition's id for
 * resistance lookups. Every value goes through the Builder, so negative float and int arguments
 * become zero.
 */
package com.rallavel.duality.element.reaction.effect;

import net.minecraft.resources.ResourceLocation;

/**
 * Factory helpers for constructing common reaction effect descriptors.
 */
public final class ReactionEffects {

    private ReactionEffects() {}

    public static ReactionEffect damage(float amount) {
        return damage(null, amount);
    }

    /**
     * The amount goes into the float slot, which DIRECT_DAMAGE passes to
     * ReactionRules.calculateDamage; damage(-3f) stores 0.
     */
    public static ReactionEffect damage(ResourceLocation sourceElement, float amount) {
        return new ReactionEffect.Builder(ReactionEffect.Type.DIRECT_DAMAGE)
                .sourceElement(sourceElement)
                .floatValue(amount)
                .build();
    }

    public static ReactionEffect heal(float amount) {
        return heal(null, amount);
    }

    public static ReactionEffect heal(ResourceLocation sourceElement, float amount) {
        return new ReactionEffect.Builder(ReactionEffect.Type.HEAL)
                .sourceElement(sourceElement)
                .floatValue(amount)
                .build();
    }

    public static ReactionEffect fire(int durationSeconds) {
        return fire(null, durationSeconds);
    }

    /**
     * Duration is stored in seconds and is later scaled by resistance before fire is set.
     */
    public static ReactionEffect fire(ResourceLocation sourceElement, int durationSeconds) {
        return new ReactionEffect.Builder(ReactionEffect.Type.SET_FIRE)
                .sourceElement(sourceElement)
                .intValue(durationSeconds)
                .build();
    }

    public static ReactionEffect freeze(int durationTicks) {
        return freeze(null, durationTicks);
    }

    /**
     * Unlike fire, this duration is in ticks and is scaled through
     * ReactionRules.calculateDuration.
     */
    public static ReactionEffect freeze(ResourceLocation sourceElement, int durationTicks) {
        return new ReactionEffect.Builder(ReactionEffect.Type.FREEZE)
                .sourceElement(sourceElement)
                .intValue(durationTicks)
                .build();
    }

    public static ReactionEffect slow(int durationTicks, double slowAmount) {
        return slow(null, durationTicks, slowAmount);
    }

    /**
     * slowAmount goes into the double slot, which keeps its sign. The executor adds a modifier
     * only when the scaled value is negative, so slow(40, 0.3) has no effect, while slow(40, -0.3)
     * lowers the base value by 30 percent before resistance.
     */
    public static ReactionEffect slow(ResourceLocation sourceElement, int durationTicks, double slowAmount) {
        return new ReactionEffect.Builder(ReactionEffect.Type.SLOW)
                .sourceElement(sourceElement)
                .intValue(durationTicks)
                .doubleValue(slowAmount)
                .build();
    }

    public static ReactionEffect knockback(double strength) {
        return knockback(null, strength);
    }

    public static ReactionEffect knockback(ResourceLocation sourceElement, double strength) {
        return new ReactionEffect.Builder(ReactionEffect.Type.KNOCKBACK)
                .sourceElement(sourceElement)
                .doubleValue(strength)
                .build();
    }

    public static ReactionEffect lightning() {
        return lightning(null);
    }

    public static ReactionEffect lightning(ResourceLocation sourceElement) {
        return new ReactionEffect.Builder(ReactionEffect.Type.LIGHTNING_STRIKE)
                .sourceElement(sourceElement)
                .build();
    }

    /**
     * Pitch is widened into the double slot. A volume of zero or less is stored as 0 and later
     * replaced by the default volume.
     */
    public static ReactionEffect playSound(ResourceLocation soundId, float volume, float pitch) {
        return new ReactionEffect.Builder(ReactionEffect.Type.PLAY_SOUND)
                .resource(soundId)
                .floatValue(volume)
                .doubleValue(pitch)
                .build();
    }

    /**
     * A negative count is stored as 0, which the executor still raises to one particle.
     */
    public static ReactionEffect spawnParticle(ResourceLocation particleId, int count) {
        return new ReactionEffect.Builder(ReactionEffect.Type.SPAWN_PARTICLE)
                .resource(particleId)
                .intValue(count)
                .build();
    }

    /**
     * The executor has no branch for this Type, so it changes nothing on the target but still
     * passes the effect to the applied and finished events.
     */
    public static ReactionEffect screenShake(float intensity, int durationTicks) {
        return new ReactionEffect.Builder(ReactionEffect.Type.SCREEN_SHAKE)
                .floatValue(intensity)
                .intValue(durationTicks)
                .build();
    }

    /**
     * As with screenShake, the key and flag reach only event listeners, through the string and
     * boolean slots.
     */
    public static ReactionEffect metadata(String key, boolean value) {
        return new ReactionEffect.Builder(ReactionEffect.Type.CUSTOM_METADATA)
                .stringValue(key)
                .boolValue(value)
                .build();
    }
}
