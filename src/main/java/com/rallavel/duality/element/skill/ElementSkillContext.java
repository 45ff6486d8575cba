package com.rallavel.duality.element.skill;

import com.rallavel.duality.element.skill.circle.SpellCircleAnchor;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Immutable snapshot of one skill cast. Every with* method copies the metadata tag and returns a
 * new context, so a context handed to an event or handler is never altered by later builders.
 */
public record ElementSkillContext(
    @Nonnull LivingEntity caster,
    @Nullable LivingEntity target,
    @Nonnull Level level,
    @Nonnull Vec3 position,
    long currentTick,
    @Nonnull RandomSource random,
    @Nonnull Difficulty difficulty,
    @Nonnull CompoundTag additionalMetadata
) {
    
    public ElementSkillContext {
        Objects.requireNonNull(caster, "Caster entity cannot be null");
        Objects.requireNonNull(level, "Level cannot be null");
        Objects.requireNonNull(position, "Position cannot be null");
        Objects.requireNonNull(random, "RandomSource cannot be null");
        Objects.requireNonNull(difficulty, "Difficulty cannot be null");
        
        // Ensure metadata is not null and is a private copy
        additionalMetadata = additionalMetadata == null ? new CompoundTag() : additionalMetadata.m_6426_();
    }
    
    /**
     * Factory method to build a context from a caster and an optional target.
     * 
     * @param caster The entity casting the skill
     * @param target The potential target entity (may be null)
     * @return A new skill context
     */
    public static ElementSkillContext of(
        @Nonnull LivingEntity caster,
        @Nullable LivingEntity target
    ) {
        // With a target, the position is the target's location rather than the caster's, so area
        // logic centred on position lands on the target.
        Vec3 pos = target != null ? target.m_20182_() : caster.m_20182_();
        return new ElementSkillContext(
            caster,
            target,
            caster.m_9236_(),
            pos,
            caster.m_9236_().m_46467_(),
            caster.m_217043_(),
            caster.m_9236_().m_46791_(),
            new CompoundTag()
        );
    }

    public static final String APPLICATION_INTENSITY_BONUS_KEY = "duality:application_intensity_bonus";
    public static final String APPLICATION_DURATION_MULTIPLIER_KEY = "duality:application_duration_multiplier";

    /**
     * Stores elemental application bonuses for skill effect handlers to consume.
     */
    public ElementSkillContext withElementalApplication(int intensityBonus, double durationMultiplier) {
        // Copying first keeps the receiver untouched; writing into additionalMetadata directly
        // would change every context that shares it.
        CompoundTag metadata = additionalMetadata.m_6426_();
        metadata.m_128405_(APPLICATION_INTENSITY_BONUS_KEY, Math.max(0, intensityBonus));
        metadata.m_128347_(APPLICATION_DURATION_MULTIPLIER_KEY, Math.max(1.0D, durationMultiplier));
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    public int getApplicationIntensityBonus() {
        // The max guards against a negative value put into the tag by hand; a missing key reads as
        // 0, which already means no bonus.
        return Math.max(0, additionalMetadata.m_128451_(APPLICATION_INTENSITY_BONUS_KEY));
    }

    public double getApplicationDurationMultiplier() {
        // A missing key must fall back to 1.0 explicitly, because reading an absent double gives
        // 0, which would otherwise be clamped up only by accident.
        double multiplier = additionalMetadata.m_128441_(APPLICATION_DURATION_MULTIPLIER_KEY)
            ? additionalMetadata.m_128459_(APPLICATION_DURATION_MULTIPLIER_KEY)
            : 1.0D;
        return Math.max(1.0D, multiplier);
    }

    public static final String COOLDOWN_MULTIPLIER_KEY = "duality:cooldown_multiplier";
    public static final String MANA_COST_MULTIPLIER_KEY = "duality:mana_cost_multiplier";

    /**
     * Equipped-charm cost/cooldown multipliers. The cooldown multiplier is a reduction in
     * the range (0, 1]; the mana cost multiplier is a surcharge of at least 1.0. In both
     * cases 1.0 means no effect.
     */
    public ElementSkillContext withCharmEfficiency(double cooldownMultiplier, double manaCostMultiplier) {
        CompoundTag metadata = additionalMetadata.m_6426_();
        metadata.m_128347_(COOLDOWN_MULTIPLIER_KEY, clampDiscount(cooldownMultiplier));
        metadata.m_128347_(MANA_COST_MULTIPLIER_KEY, clampSurcharge(manaCostMultiplier));
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    public double getCooldownMultiplier() {
        // Reading clamps again so a tag written directly, bypassing withCharmEfficiency, still
        // stays within (0, 1].
        return additionalMetadata.m_128441_(COOLDOWN_MULTIPLIER_KEY)
            ? clampDiscount(additionalMetadata.m_128459_(COOLDOWN_MULTIPLIER_KEY))
            : 1.0D;
    }

    public double getManaCostMultiplier() {
        return additionalMetadata.m_128441_(MANA_COST_MULTIPLIER_KEY)
            ? clampSurcharge(additionalMetadata.m_128459_(MANA_COST_MULTIPLIER_KEY))
            : 1.0D;
    }

    public int scaledCooldownTicks(int baseTicks) {
        return scaleCooldownTicks(baseTicks, getCooldownMultiplier());
    }

    public double scaledManaCost(double baseCost) {
        return scaleManaCost(baseCost, getManaCostMultiplier());
    }

    public static int scaleCooldownTicks(int baseTicks, double cooldownMultiplier) {
        // Zero or negative base cooldowns pass through unchanged, so a skill with no cooldown
        // never gains a 1-tick floor.
        if (baseTicks <= 0) return baseTicks;
        // The floor of 1 keeps a positive cooldown from rounding to zero: 3 ticks at 0.1 gives
        // 0.3, rounded to 0, returned as 1. At 0.5, 15 ticks becomes 7.5, rounded to 8.
        return Math.max(1, (int) Math.round(baseTicks * clampDiscount(cooldownMultiplier)));
    }

    public static double scaleManaCost(double baseCost, double manaCostMultiplier) {
        // A non-positive cost is returned as is; a positive cost only grows, for example 20 at
        // 1.25 gives 25.
        return baseCost <= 0.0D ? baseCost : baseCost * clampSurcharge(manaCostMultiplier);
    }

    public static final String POWER_MULTIPLIER_KEY = "duality:power_multiplier";

    /**
     * Equipped-charm spell-power scalar. This is an amplification ≥ 1.0: 1.0 means no
     * effect, 1.75 means skills read 75% harder.
     */
    public ElementSkillContext withCharmPower(double powerMultiplier) {
        CompoundTag metadata = additionalMetadata.m_6426_();
        metadata.m_128347_(POWER_MULTIPLIER_KEY, clampPower(powerMultiplier));
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    public double getPowerMultiplier() {
        return additionalMetadata.m_128441_(POWER_MULTIPLIER_KEY)
            ? clampPower(additionalMetadata.m_128459_(POWER_MULTIPLIER_KEY))
            : 1.0D;
    }

    /**
     * Scale a base skill magnitude (damage, heal amount, projectile speed, ...) by the
     * charm power multiplier. Non-positive magnitudes are returned unchanged.
     */
    public double scaledPower(double baseMagnitude) {
        return scalePower(baseMagnitude, getPowerMultiplier());
    }

    public static double scalePower(double baseMagnitude, double powerMultiplier) {
        // 10 damage at 1.75 gives 17.5; multipliers below 1.0 are raised to 1.0, so power never
        // weakens a skill.
        return baseMagnitude <= 0.0D ? baseMagnitude : baseMagnitude * clampPower(powerMultiplier);
    }

    public static final String CAST_TIME_BONUS_KEY = "duality:cast_time_bonus_ticks";

    /**
     * Flat windup in ticks added by an equipped cast-time charm. Negative values are
     * stored as zero.
     */
    public ElementSkillContext withCharmCastTime(int bonusTicks) {
        CompoundTag metadata = additionalMetadata.m_6426_();
        metadata.m_128405_(CAST_TIME_BONUS_KEY, Math.max(0, bonusTicks));
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    public int getCastTimeBonusTicks() {
        return Math.max(0, additionalMetadata.m_128451_(CAST_TIME_BONUS_KEY));
    }

    /**
     * Resolve a skill's final windup from its own cast form and any charm-added bonus.
     * Instant skills take only the bonus; ordinary skills receive the bonus on top of
     * their base windup.
     */
    public int scaledCastTimeTicks(int baseTicks, boolean instant) {
        return scaleCastTimeTicks(baseTicks, instant, getCastTimeBonusTicks());
    }

    public static int scaleCastTimeTicks(int baseTicks, boolean instant, int bonusTicks) {
        int bonus = Math.max(0, bonusTicks);
        // An instant skill ignores its base windup entirely: base 20 with bonus 5 gives 5 if
        // instant, else 25.
        return instant ? bonus : Math.max(0, baseTicks) + bonus;
    }

    public static final String CHARM_RUNG_KEY = "duality:charm_rung";

    /**
     * The rune-ladder rung (1 = first runed charm) this skill is being cast at.
     * Reads as 1 when no rung has been set.
     */
    public ElementSkillContext withCharmRung(int rung) {
        CompoundTag metadata = additionalMetadata.m_6426_();
        metadata.m_128405_(CHARM_RUNG_KEY, Math.max(1, rung));
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    public int getCharmRung() {
        // An absent key reads as 0, which the max turns into rung 1.
        return Math.max(1, additionalMetadata.m_128451_(CHARM_RUNG_KEY));
    }

    private static double clampDiscount(double multiplier) {
        // Zero, negative, NaN and infinite values all mean no discount rather than an instant or
        // unbounded cooldown.
        if (!Double.isFinite(multiplier) || multiplier <= 0.0D) {
            return 1.0D;
        }
        return Math.min(1.0D, multiplier);
    }

    private static double clampSurcharge(double multiplier) {
        // Non-finite values fall back to 1.0, since Math.max would pass positive infinity through
        // and NaN would spread into costs.
        if (!Double.isFinite(multiplier)) {
            return 1.0D;
        }
        return Math.max(1.0D, multiplier);
    }

    private static double clampPower(double multiplier) {
        if (!Double.isFinite(multiplier)) {
            return 1.0D;
        }
        return Math.max(1.0D, multiplier);
    }

    public static final String CIRCLE_ANCHOR_KEY = "duality:spell_circle_anchor";

    /**
     * Stores a spell circle anchor on the context so area effects can read it back.
     */
    public ElementSkillContext withCircleAnchor(@Nonnull SpellCircleAnchor anchor) {
        Objects.requireNonNull(anchor, "Circle anchor cannot be null");
        CompoundTag metadata = additionalMetadata.m_6426_();
        metadata.m_128365_(CIRCLE_ANCHOR_KEY, anchor.toTag());
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    @Nullable
    public SpellCircleAnchor getCircleAnchor() {
        // Null when no anchor has been stored; callers must handle a context without a circle.
        return additionalMetadata.m_128441_(CIRCLE_ANCHOR_KEY)
            ? SpellCircleAnchor.fromTag(additionalMetadata.m_128469_(CIRCLE_ANCHOR_KEY))
            : null;
    }

    public static final String FALLOFF_EPICENTRE_KEY = "duality:falloff_epicentre";
    public static final String FALLOFF_RADIUS_KEY = "duality:falloff_radius";

    /**
     * Declares a radial falloff around an epicentre so an effect can soften toward the
     * rim. Negative radii are stored as zero.
     */
    public ElementSkillContext withRadialFalloff(@Nonnull Vec3 epicentre, double radius) {
        Objects.requireNonNull(epicentre, "Falloff epicentre cannot be null");
        CompoundTag metadata = additionalMetadata.m_6426_();
        // The epicentre is stored as a nested x/y/z tag because a Vec3 cannot be put into a
        // CompoundTag directly.
        CompoundTag point = new CompoundTag();
        point.m_128347_("x", epicentre.f_82479_);
        point.m_128347_("y", epicentre.f_82480_);
        point.m_128347_("z", epicentre.f_82481_);
        metadata.m_128365_(FALLOFF_EPICENTRE_KEY, point);
        metadata.m_128347_(FALLOFF_RADIUS_KEY, Math.max(0.0D, radius));
        return new ElementSkillContext(caster, target, level, position, currentTick, random, difficulty, metadata);
    }

    @Nullable
    public Vec3 getFalloffEpicentre() {
        // Null means no epicentre was declared; a missing tag is not read as the origin.
        if (!additionalMetadata.m_128441_(FALLOFF_EPICENTRE_KEY)) return null;
        CompoundTag point = additionalMetadata.m_128469_(FALLOFF_EPICENTRE_KEY);
        return new Vec3(point.m_128459_("x"), point.m_128459_("y"), point.m_128459_("z"));
    }

    /** The declared falloff span; values <= 0 mean no falloff is declared. */
    public double getFalloffRadius() {
        double radius = additionalMetadata.m_128459_(FALLOFF_RADIUS_KEY);
        // A missing key reads as 0, and non-finite or non-positive radii also collapse to 0, which
        // means no falloff.
        return Double.isFinite(radius) && radius > 0.0D ? radius : 0.0D;
    }
}
