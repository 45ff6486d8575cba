package com.rallavel.duality.element.monster;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.resistance.ElementPair;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Scales a monster's maximum health, attack damage and armor, and reduces the
 * generic damage it takes, with horizontal distance from a configurable world
 * origin.
 *
 * <p>The multiplier is a pure function of distance. Health and damage use
 * {@link AttributeModifier.Operation#MULTIPLY_BASE}, armor uses
 * {@link AttributeModifier.Operation#ADDITION}; each attribute has a fixed
 * modifier UUID so re-applying replaces the modifier instead of stacking it.
 */
public final class MonsterDistanceScaling {

    // Stable UUIDs so re-applying replaces (idempotent) instead of stacking.
    private static final UUID HEALTH_MODIFIER_ID =
            UUID.fromString("2f0f1a2e-7c53-4d4a-9a6f-1b2c3d4e5f60");
    /**
     * These UUIDs must stay fixed. Changing one would leave the old modifiers on already-scaled
     * entities and stack new ones on top.
     */
    private static final UUID DAMAGE_MODIFIER_ID =
            UUID.fromString("2f0f1a2e-7c53-4d4a-9a6f-1b2c3d4e5f61");
    private static final UUID ARMOR_MODIFIER_ID =
            UUID.fromString("2f0f1a2e-7c53-4d4a-9a6f-1b2c3d4e5f62");

    /**
     * Armor points added per 1.0 of multiplier above 1.0.
     */
    public static final double ARMOR_POINTS_PER_MULTIPLIER = 10.0D;

    /**
     * Static-only holder; never instantiated.
     */
    private MonsterDistanceScaling() {}

    /**
     * Pure multiplier for a horizontal distance. {@code 1.0} at the origin;
     * grows by {@code amountPerStep} for each full {@code stepBlocks}, capped
     * at {@code maxMultiplier}.
     *
     * @param horizontalDistance distance in blocks from the origin (clamped to ≥ 0)
     * @param stepBlocks blocks per +amountPerStep (values ≤ 0 disable scaling)
     * @param amountPerStep multiplier added per step (values ≤ 0 disable scaling)
     * @param maxMultiplier hard ceiling on the returned multiplier (clamped to ≥ 1)
     */
    public static double multiplier(double horizontalDistance, int stepBlocks,
                                     double amountPerStep, double maxMultiplier) {
        // A non-positive step or amount disables scaling, which also avoids dividing by zero
        // below.
        if (stepBlocks <= 0 || amountPerStep <= 0.0D) {
            return 1.0D;
        }
        double distance = Math.max(0.0D, horizontalDistance);
        // Only whole steps count. For example, 250 blocks with a 100-block step gives 2 steps, and
        // with 0.25 per step the result is 1.5.
        long steps = (long) (distance / stepBlocks);
        double raw = 1.0D + (double) steps * amountPerStep;
        double ceiling = Math.max(1.0D, maxMultiplier);
        // The ceiling is raised to at least 1, so a misconfigured maximum below 1 can never shrink
        // monsters.
        return Math.min(Math.max(1.0D, raw), ceiling);
    }

    /** Horizontal (XZ) distance between a point and the configured origin. */
    public static double horizontalDistance(double x, double z, double originX, double originZ) {
        double dx = x - originX;
        double dz = z - originZ;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Multiplier for world coordinates using the live config; {@code 1.0} when disabled. */
    public static double multiplierAt(double x, double z) {
        // The config handle may be null before the config is built; that counts as disabled.
        if (ElementConfig.enableMonsterDistanceScaling == null
                || !ElementConfig.enableMonsterDistanceScaling.get()) {
            return 1.0D;
        }
        double distance = horizontalDistance(x, z,
                ElementConfig.monsterScalingOriginX.get(),
                ElementConfig.monsterScalingOriginZ.get());
        return multiplier(distance,
                ElementConfig.monsterScalingStepBlocks.get(),
                ElementConfig.monsterScalingAmountPerStep.get(),
                ElementConfig.monsterScalingMaxMultiplier.get());
    }

    /** Multiplier for a monster at its current position ({@code 1.0} for null/disabled). */
    public static double multiplierFor(@Nullable LivingEntity entity) {
        if (entity == null) {
            return 1.0D;
        }
        // Only X and Z are used; height has no effect on scaling.
        return multiplierAt(entity.m_20185_(), entity.m_20189_());
    }

    /**
     * Apply (or replace) the distance multiplier to a monster's max health,
     * attack damage, armor, and a complementary generic damage-resistance buff.
     * No-op for null/client. Returns the multiplier applied.
     */
    public static double apply(@Nullable LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return 1.0D;
        }
        double multiplier = multiplierFor(entity);

        // Preserve current health proportion so scaling max health doesn't heal.
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        // The fraction is taken before the max-health modifier changes. A missing attribute or
        // zero max health falls back to a fraction of 1.
        double healthFraction = (healthAttr != null && entity.m_21233_() > 0)
                ? entity.m_21223_() / entity.m_21233_() : 1.0D;

        // MULTIPLY_BASE adds amount times the base, so passing multiplier minus 1 makes the final
        // base equal to base times multiplier. For example, 1.5 gives a +0.5 modifier.
        applyMultiplyBase(entity, Attributes.f_22276_, HEALTH_MODIFIER_ID,
                "duality:monster_distance_health", multiplier - 1.0D);
        applyMultiplyBase(entity, Attributes.f_22281_, DAMAGE_MODIFIER_ID,
                "duality:monster_distance_damage", multiplier - 1.0D);
        // Armor is flat. For example, a multiplier of 1.5 adds 5 armor points.
        applyAddition(entity, Attributes.f_22284_, ARMOR_MODIFIER_ID,
                "duality:monster_distance_armor",
                (multiplier - 1.0D) * ARMOR_POINTS_PER_MULTIPLIER);

        if (healthAttr != null) {
            // Restores the same fraction of the new maximum, with at least 1 health so the call
            // itself never kills. For example, 10/20 health at 1.5 becomes 15/30.
            entity.m_21153_((float) Math.max(1.0D, entity.m_21233_() * healthFraction));
        }

        // Unlike the attribute modifiers, this divides the current profile's generic multiplier
        // rather than replacing a fixed modifier, so repeated calls compound it.
        applyResistance(entity, multiplier);
        return multiplier;
    }

    /**
     * Complementary buff: stronger foes take proportionally less generic (non-elemental)
     * damage. Only the generic multiplier is divided; everything else is copied.
     */
    public static void applyResistance(@Nonnull LivingEntity entity, double multiplier) {
        // Multipliers of 1 or less leave the profile unchanged.
        if (multiplier <= 1.0D) {
            return;
        }
        ResistanceProfile current = ResistanceManager.getProfile(entity);
        // For example, a generic multiplier of 1.0 at multiplier 2.0 becomes 0.5, so half damage
        // is taken.
        float newGeneric = (float) (current.getGenericDamageMultiplier() / multiplier);
        ResistanceManager.setProfile(entity, withGenericMultiplier(current, newGeneric));
    }

    /** Returns a new profile identical to {@code source} but with a different generic multiplier. */
    @Nonnull
    public static ResistanceProfile withGenericMultiplier(@Nonnull ResistanceProfile source,
                                                          float genericMultiplier) {
        // Every field except the generic multiplier is copied, so that no resistance data is lost
        // when the profile is rebuilt.
        ResistanceProfile.Builder builder = new ResistanceProfile.Builder()
                .genericDamageMultiplier(genericMultiplier)
                .reactionMultiplier(source.getReactionMultiplier())
                .damageOverTimeMultiplier(source.getDamageOverTimeMultiplier())
                .healingMultiplier(source.getHealingMultiplier())
                .metadata(source.getMetadata());
        for (Map.Entry<ResourceLocation, Float> entry : source.getResistances().entrySet()) {
            builder.resistance(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<ResourceLocation, Float> entry : source.getVulnerabilities().entrySet()) {
            builder.vulnerability(entry.getKey(), entry.getValue());
        }
        for (ResourceLocation immunity : source.getImmunities()) {
            builder.immunity(immunity);
        }
        for (ResourceLocation blacklisted : source.getReactionBlacklist()) {
            builder.blacklistReaction(blacklisted);
        }
        for (ElementPair pair : source.getBlacklistedPairs()) {
            builder.blacklistPair(pair.primary(), pair.secondary());
        }
        return builder.build();
    }

    private static void applyMultiplyBase(LivingEntity entity, Attribute attribute,
                                          UUID uuid, String name, double amount) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // The old modifier is removed first so a re-apply replaces it instead of stacking.
        instance.m_22120_(uuid);
        // A near-zero amount leaves no modifier at all, so an unscaled monster carries none.
        if (Math.abs(amount) > 0.001D) {
            instance.m_22125_(
                    new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    /**
     * Same remove-then-add pattern as applyMultiplyBase, but with a flat ADDITION modifier.
     */
    private static void applyAddition(LivingEntity entity,
                                      Attribute attribute,
                                      UUID uuid, String name, double amount) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        instance.m_22120_(uuid);
        if (Math.abs(amount) > 0.001D) {
            instance.m_22125_(
                    new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }
}
