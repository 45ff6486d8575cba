/*
 * Immutable light, dark and balance weights for an item. affinity sorts these weights into one
 * bucket, and countsToward compares that bucket with AlignmentManager's dominance.
 */
package com.rallavel.duality.alignment;

import javax.annotation.Nonnull;

/**
 * Per-item alignment weights.
 */
public record AlignmentWeight(
    int light,
    int dark,
    int balance
) {
    public static final AlignmentWeight NONE = new AlignmentWeight(0, 0, 0);

    public static @Nonnull AlignmentWeight of(int light, int dark, int balance) {
        return new AlignmentWeight(light, dark, balance);
    }

    public static @Nonnull AlignmentWeight light(int amount) {
        return new AlignmentWeight(amount, 0, 0);
    }

    public static @Nonnull AlignmentWeight dark(int amount) {
        return new AlignmentWeight(0, amount, 0);
    }

    public static @Nonnull AlignmentWeight balanced(int side, int balance) {
        return new AlignmentWeight(side, side, balance);
    }

    public boolean isNone() {
        return light == 0 && dark == 0 && balance == 0;
    }

    public @Nonnull Affinity affinity() {
        // Balance wins ties but must be positive, so of(4,2,4) is BALANCED. By contrast,
        // balanced(5,3) builds (5,5,3), fails the balance test and, with light equal to dark,
        // falls to NEUTRAL.
        if (balance >= light && balance >= dark && balance > 0) return Affinity.BALANCED;
        if (light > dark) return Affinity.LIGHT;
        if (dark > light) return Affinity.DARK;
        return Affinity.NEUTRAL;
    }

    public @Nonnull String affinityToken() {
        return affinity().token();
    }

    public boolean countsToward(@Nonnull AlignmentManager.Dominance bucket) {
        return switch (affinity()) {
            case LIGHT -> bucket == AlignmentManager.Dominance.LIGHT;
            case DARK -> bucket == AlignmentManager.Dominance.DARK;
            case BALANCED -> bucket == AlignmentManager.Dominance.BALANCED;
            // Neutral weights, including NONE, match no bucket.
            case NEUTRAL -> false;
        };
    }
}
