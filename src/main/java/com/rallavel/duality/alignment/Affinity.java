/*
 * Item affinity, read from text tokens and tested against AlignmentManager's dominance. fromToken
 * maps a string to a constant without regard to case. The two predicates decide whether a given
 * dominance blocks equipping an item or suppresses it.
 */
package com.rallavel.duality.alignment;

import java.util.Locale;

import javax.annotation.Nonnull;

public enum Affinity {
    LIGHT("light"),
    DARK("dark", "darkness"),
    BALANCED("balanced"),
    NEUTRAL("neutral");

    private final String token;
    private final String[] aliases;

    Affinity(@Nonnull String token, @Nonnull String... aliases) {
        this.token = token;
        this.aliases = aliases;
    }

    @Nonnull
    public String token() {
        return token;
    }

    @Nonnull
    public static Affinity fromToken(String raw) {
        // Null, empty or unrecognised input falls back to NEUTRAL instead of failing. For example,
        // "Darkness" lowercases to "darkness", which is an alias of DARK.
        if (raw == null || raw.isEmpty()) return NEUTRAL;
        String lower = raw.toLowerCase(Locale.ROOT);
        for (Affinity affinity : values()) {
            if (affinity.token.equals(lower)) return affinity;
            for (String alias : affinity.aliases) {
                if (alias.equals(lower)) return affinity;
            }
        }
        return NEUTRAL;
    }

    public boolean isBlockedBy(@Nonnull AlignmentManager.Dominance dominance) {
        return (this == DARK  && dominance == AlignmentManager.Dominance.LIGHT)
            || (this == LIGHT && dominance == AlignmentManager.Dominance.DARK);
    }

    /**
     * Wider than isBlockedBy: BALANCED items are also suppressed whenever light or dark dominates,
     * and NEUTRAL items never are.
     */
    public boolean isSuppressedBy(@Nonnull AlignmentManager.Dominance dominance) {
        return switch (this) {
            case LIGHT -> dominance == AlignmentManager.Dominance.DARK;
            case DARK -> dominance == AlignmentManager.Dominance.LIGHT;
            case BALANCED -> dominance != AlignmentManager.Dominance.BALANCED;
            case NEUTRAL -> false;
        };
    }
}
