package com.rallavel.duality.element.skill.circle;

import javax.annotation.Nonnull;

/**
 * The animated layers of a {@link SpellCircleDefinition}, in the
 * order they rise.
 *
 * <p>Each layer owns a band of the charge progress during which it
 * fades in. The declaration order is the reveal order: the boundary
 * first, then the ring stack and inner ring, and the symbol and
 * core last.</p>
 *
 * @see SpellCircleDefinition#progressiveLayers()
 */
public enum SpellCircleLayer {
    /** The boundary ring — present from the first frame of a progressive cast. */
    OUTER_RING(0.00F, 0.00F),

    /**
     * The concentric filler rings between the boundary and the inner
     * ring.
     */
    RING_STACK(0.04F, 0.34F),

    /** The inner ring. */
    INNER_RING(0.30F, 0.62F),

    /** The spell symbol. */
    SPELL_SYMBOL(0.56F, 0.86F),

    /** The core, delivered last. */
    ARCANE_CORE(0.72F, 1.00F);

    private final float from;
    private final float to;

    SpellCircleLayer(float from, float to) {
        this.from = from;
        this.to = to;
    }

    /** @return charge progress at which this layer begins to appear */
    public float from() {
        return from;
    }

    /** @return charge progress at which this layer is fully present */
    public float to() {
        return to;
    }

    /**
     * Reveal factor of this layer at the given moment, 0 (absent)
     * to 1 (present), eased with smoothstep so it enters without a
     * pop.
     *
     * <p>A non-progressive circle reveals every layer at 1; outside
     * the charging phase every layer is at 1 as well.</p>
     */
    public float reveal(@Nonnull SpellCircleDefinition definition,
                        @Nonnull SpellCirclePhase phase,
                        float chargeProgress) {
        if (definition == null || !definition.progressiveLayers()) {
            // Returning 1 here also covers a null definition, despite the annotation.
            return 1;
        }
        if (phase != SpellCirclePhase.CHARGING) {
            return 1;
        }
        // OUTER_RING has from == to == 0, so it takes this branch and is fully present from the
        // first frame.
        if (to <= from) {
            return 1;
        }
        float clamped = Math.max(0.0F, Math.min(1.0F, chargeProgress));
        // A layer stays fully absent up to and including its start; the bands overlap, so
        // RING_STACK and INNER_RING are both partly shown at a progress of 0.32.
        if (clamped <= from) {
            return 0;
        }
        if (clamped >= to) {
            return 1;
        }
        float t = (clamped - from) / (to - from);
        // Smoothstep, 3t² − 2t³: 0 and 1 at the ends with zero slope. For example, t = 0.5 gives
        // 0.5, and t = 0.25 gives 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }
}
