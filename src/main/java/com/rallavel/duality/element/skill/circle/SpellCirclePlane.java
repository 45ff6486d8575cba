package com.rallavel.duality.element.skill.circle;

import com.rallavel.duality.element.skill.target.TargetMode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Which orientation family a spell circle is drawn in, and on what
 * feature of the world it anchors.
 *
 * <p>The plane is resolved on the logical server — see
 * {@link #forTargetMode} and {@link SpellCircleAnchor#resolve} —
 * and travels as a field of the anchor.</p>
 *
 * <ul>
 *   <li>{@link #GROUND_AIM} — {@link TargetMode#AREA}.
 *       A horizontal pad under the aim point, at the skill's
 *       radius.</li>
 *   <li>{@link #GROUND_CASTER} — {@link TargetMode#SELF}.
 *       A horizontal pad under the caster.</li>
 *   <li>{@link #VERTICAL_AIM} — every other target mode.
 *       A vertical disc held just ahead of the caster, at eye
 *       height.</li>
 * </ul>
 */
public enum SpellCirclePlane {
    /** Horizontal pad under the aim point. */
    GROUND_AIM,

    /** Horizontal pad beneath the caster. */
    GROUND_CASTER,

    /**
     * Vertical disc standing {@link SpellCircleAnchor#VERTICAL_REACH}
     * blocks out at eye height.
     */
    VERTICAL_AIM;

    /**
     * Resolves the plane a skill's {@link TargetMode} implies.
     *
     * @param mode the skill's target mode, possibly {@code null}
     * @return the resolved plane, never {@code null}
     */
    @Nonnull
    public static SpellCirclePlane forTargetMode(@Nullable TargetMode mode) {
        if (mode == null) {
            // No target mode at all draws the vertical disc, the same as any unlisted mode.
            return VERTICAL_AIM;
        }
        return switch (mode) {
            case AREA -> GROUND_AIM;
            case SELF -> GROUND_CASTER;
            default -> VERTICAL_AIM;
        };
    }

    /**
     * Reads a plane back by wire ordinal, defaulting to
     * {@link #VERTICAL_AIM} for any out-of-range value.
     *
     * @param index wire ordinal
     * @return the plane, never {@code null}
     */
    @Nonnull
    public static SpellCirclePlane byIndex(int index) {
        SpellCirclePlane[] values = values();
        // The fallback here is VERTICAL_AIM, unlike SpellCirclePhase.byIndex, which falls back to
        // CANCELLED.
        return (index < 0 || index >= values.length) ? VERTICAL_AIM : values[index];
    }

    /**
     * @return {@code true} when the circle lies in the world's
     * horizontal plane, {@code false} when it stands vertically
     */
    public boolean isGround() {
        return this == GROUND_AIM || this == GROUND_CASTER;
    }
}
