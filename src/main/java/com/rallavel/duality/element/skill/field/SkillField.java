package com.rallavel.duality.element.skill.field;

import com.rallavel.duality.element.skill.effect.SkillEffectPipeline;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Definition of a channeled field technique.
 *
 * <p>A field runs for {@link #durationTicks()}, firing {@link #pipeline()} against
 * targets inside {@link #radius()} every {@link #intervalTicks()}. The field centres on
 * the caster, or on the held spell circle when one is anchored.
 *
 * @param durationTicks total lifetime of the field
 * @param intervalTicks ticks between successive resolutions (first at one interval in)
 * @param radius        target-acquisition radius around the anchor
 * @param pipeline      effects resolved on each interval, against the current targets
 */
public record SkillField(
        int durationTicks,
        int intervalTicks,
        double radius,
        @Nonnull SkillEffectPipeline pipeline) {

    /** Hard ceiling on a field's lifetime — 60 seconds. */
    public static final int MAX_DURATION_TICKS = 1_200;
    /** Fastest repeat the field will run at — 4 resolutions per second. */
    public static final int MIN_INTERVAL_TICKS = 5;
    /** Widest acquisition radius a field may claim. */
    public static final double MAX_RADIUS = 16.0;

    public SkillField {
        Objects.requireNonNull(pipeline, "Field pipeline cannot be null");
        // Duration is clamped to 1..1200, so a zero or negative value still makes a one-tick
        // field.
        durationTicks = Math.max(1, Math.min(MAX_DURATION_TICKS, durationTicks));
        // Interval has only a lower bound and may exceed the duration, which gives zero pulses.
        intervalTicks = Math.max(MIN_INTERVAL_TICKS, intervalTicks);
        // Radius is clamped to 0.5..16.
        radius = Math.max(0.5, Math.min(MAX_RADIUS, radius));
    }

    /** Number of times these effects resolve over the field's life. */
    public int pulseCount() {
        // Integer division drops a partial final interval: 100 ticks every 30 gives 3 pulses.
        return durationTicks / intervalTicks;
    }

    /** Whether this field carries anything worth ticking. */
    public boolean isEmpty() {
        return pipeline.getEffects().isEmpty();
    }
}
