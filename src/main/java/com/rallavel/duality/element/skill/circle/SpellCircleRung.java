package com.rallavel.duality.element.skill.circle;

import com.rallavel.duality.item.ElementCharmTier;

/**
 * Scales spell-circle intensity by the caster's charm rung, clamped to the rungs
 * {@link ElementCharmTier} defines:
 *
 * <ul>
 *   <li><b>Stroke</b> — line width grows by a constant per rung.</li>
 *   <li><b>Density</b> — more rune-ticks on the boundary per rung.</li>
 *   <li><b>Spin</b> — spin rate grows by a constant per rung.</li>
 * </ul>
 */
public final class SpellCircleRung {

    /** Extra stroke multiplier per rung above the basic tier. */
    private static final float STROKE_PER_RUNG = 0.04F;

    /** Extra boundary rune-ticks per rung above the basic tier. */
    private static final int TICKS_PER_RUNG = 3;

    /** Extra spin multiplier per rung above the basic tier. */
    private static final float SPIN_PER_RUNG = 0.06F;

    private SpellCircleRung() {
    }

    /**
     * How many rungs above the basic tier this is. Clamped into range, so an out-of-band rung (above
     * {@link ElementCharmTier#rungCount()}) saturates at the top multiplier instead of escalating
     * without bound.
     *
     * @param rung 1-based charm rung
     * @return rungs above basic, in {@code [0, rungCount - 1]}
     */
    public static int rungsAboveBasic(int rung) {
        // Rungs below 1 count as basic and rungs above rungCount saturate. For example, with 5
        // rungs, rung 9 gives 4 and rung 0 gives 0.
        int clamped = Math.max(1, Math.min(ElementCharmTier.rungCount(), rung));
        return clamped - 1;
    }

    /** Stroke-width multiplier: {@code 1.0} at basic, rising linearly per rung. */
    public static float strokeMultiplier(int rung) {
        // Linear in the rung. For example, rung 3 gives 1 + 0.04 × 2 = 1.08.
        return 1.0F + STROKE_PER_RUNG * rungsAboveBasic(rung);
    }

    /** Spin-rate multiplier: {@code 1.0} at basic, rising linearly per rung. */
    public static float spinMultiplier(int rung) {
        return 1.0F + SPIN_PER_RUNG * rungsAboveBasic(rung);
    }

    /**
     * Boundary tick count: the authored base plus a bonus per rung. A {@code baseTicks <= 0}
     * definition stays tick-less at every rung.
     *
     * @param baseTicks the definition's authored {@link SpellCircleDefinition#tickCount()}
     * @param rung      1-based charm rung
     * @return the boundary tick count the renderer should use
     */
    public static int tickCount(int baseTicks, int rung) {
        if (baseTicks <= 0) {
            // A base of zero or below is returned unchanged, so a tick-less circle never gains
            // ticks from the rung bonus.
            return baseTicks;
        }
        // For example, a base of 24 at rung 4 gives 24 + 3 × 3 = 33 ticks.
        return baseTicks + TICKS_PER_RUNG * rungsAboveBasic(rung);
    }
}
