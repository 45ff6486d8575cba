package com.rallavel.duality.element.monster;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Runtime state of an elemental monster during combat.
 *
 * <p>{@link #NORMAL} is the baseline. All other states are transient
 * states that may always return to {@link #NORMAL}.
 */
public enum ElementalMonsterState {
    /**
     * Baseline state; it is also the fallback for unknown names and ordinals.
     */
    NORMAL,
    ENRAGED,
    ARMORED,
    EXPOSED,
    CORRUPTED,
    STAGGERED,
    ;

    /** Baseline state a special monster always returns to outside transient triggers. */
    public boolean isBaseline() { return this == NORMAL; }

    /**
     * Whether this state may transition DIRECTLY to {@code next}:
     * <ul>
     *   <li>Any state may return to {@link #NORMAL}; a state never transitions to itself.</li>
     *   <li>{@link #NORMAL} may reach any state.</li>
     *   <li>{@link #ENRAGED}/{@link #ARMORED} may reach {@link #EXPOSED} or {@link #STAGGERED}.</li>
     *   <li>{@link #EXPOSED} may reach {@link #ENRAGED}, {@link #CORRUPTED} or {@link #STAGGERED}.</li>
     *   <li>{@link #CORRUPTED} may reach {@link #ENRAGED} or {@link #STAGGERED}.</li>
     *   <li>{@link #STAGGERED} may reach only {@link #NORMAL}.</li>
     * </ul>
     * Callers that receive {@code false} should route through
     * {@link #NORMAL} (e.g. clear, then apply {@code next}).
     */
    public boolean canTransitionTo(@Nullable ElementalMonsterState next) {
        // Null is never a valid target.
        if (next == null) return false;
        // Checked before the self check, so NORMAL to NORMAL counts as valid.
        if (next == ElementalMonsterState.NORMAL) return true; // always-valid clear
        if (next == this) return false;
        return switch (this) {
            case NORMAL -> true;
            case ENRAGED, ARMORED -> next == ElementalMonsterState.EXPOSED
                    || next == ElementalMonsterState.STAGGERED;
            case EXPOSED -> next == ElementalMonsterState.ENRAGED
                    || next == ElementalMonsterState.CORRUPTED
                    || next == ElementalMonsterState.STAGGERED;
            case CORRUPTED -> next == ElementalMonsterState.ENRAGED
                    || next == ElementalMonsterState.STAGGERED;
            // STAGGERED only reaches NORMAL, and that case has already returned true above.
            case STAGGERED -> false;
        };
    }

    @Nonnull
    public static ElementalMonsterState fromName(@Nullable String name) {
        // Unknown, empty or null names map to NORMAL rather than throwing. The match is exact and
        // case-sensitive on the constant name.
        if (name == null || name.isEmpty()) return NORMAL;
        for (ElementalMonsterState s : values()) {
            if (s.name().equals(name)) return s;
        }
        return NORMAL;
    }

    /** Lookup by ordinal; out-of-range values fall back to {@link #NORMAL}. */
    @Nonnull
    public static ElementalMonsterState byOrdinal(int ordinal) {
        ElementalMonsterState[] all = values();
        // Ordinals depend on declaration order, so reordering the constants changes what stored
        // ordinals decode to.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NORMAL;
    }
}
