package com.rallavel.duality.item;

import com.rallavel.duality.threat.ThreatTier;

/**
 * SOULREAPER's decisions — the soul economy, the execution threshold, the execution
 * outcome and the soul gain — kept free of minecraft types behind small seams.
 */
public final class SoulreaperRules {

    /** Soul cap. */
    public static final int MAX_SOULS = 10;

    /** The minimum victim threat tier that grants a soul on the kill. */
    public static final ThreatTier MINIMUM_SOUL_TIER = ThreatTier.LEGENDARY;

    /** The heal that pays for a reap, in health points. */
    public static final float SOUL_HEAL = 4.0F;

    /**
     * The reap-threshold ladder, in per-mille of max HP — integer, so the scaling is
     * exact. A hit lands when the target is at <em>or below</em> this fraction; with
     * zero souls that is 5%, with every soul it is 10%.
     */
    public static final int BASE_PERMILLE = 50;
    /**
     * The ladder stays integral: 50 + 5*10 = 100 matches MAX_PERMILLE at the cap.
     */
    public static final int PERMILLE_PER_SOUL = 5;
    /**
     * The code does not use this value to cap anything. thresholdPermille reaches 100 only because
     * souls are clamped to 10.
     */
    public static final int MAX_PERMILLE = 100;

    private SoulreaperRules() {
    }

    /** Clamp a soul count to the legal range. */
    public static int clampSouls(int souls) {
        if (souls < 0) {
            return 0;
        }
        if (souls > MAX_SOULS) {
            return MAX_SOULS;
        }
        return souls;
    }

    /** Adding one soul, capped. */
    public static int gainSoul(int currentSouls) {
        // The input is clamped before adding, so a corrupt -5 becomes 1, not -4. At 10 the result
        // stays 10.
        return clampSouls(clampSouls(currentSouls) + 1);
    }

    /**
     * The reap threshold at a given soul count, in per-mille. Souls past the cap
     * add nothing.
     */
    public static int thresholdPermille(int souls) {
        int capped = clampSouls(souls);
        // For example, 3 souls gives 50 + 15 = 65 per-mille, and 99 souls is capped to 100.
        return BASE_PERMILLE + (PERMILLE_PER_SOUL * capped);
    }

    /** The reap threshold as a health fraction. */
    public static float threshold(int souls) {
        // Per-mille divided by 1000, so 65 becomes 0.065.
        return thresholdPermille(souls) / 1000.0f;
    }

    /** The reap threshold as percent text for the tooltips, with one decimal when not whole. */
    public static String thresholdPercent(int souls) {
        int permille = thresholdPermille(souls);
        // Whole percents print without a decimal: 60 per-mille prints "6" and 65 prints "6.5".
        if (permille % 10 == 0) {
            return String.valueOf(permille / 10);
        }
        return String.format("%.1f", permille / 10.0);
    }

    /**
     * Whether the reaper lands its kill on a victim at this health, with this many
     * souls. Degenerate health — a victim with no max, or no health left — is never
     * a reap: there is no living fraction to sit at or below the threshold.
     */
    public static boolean isExecutable(float victimHealth, float victimMaxHealth, int souls) {
        // Zero or negative max or current health never reaps. This also keeps the comparison below
        // from treating a dead 0/0 target as executable.
        if (victimMaxHealth <= 0.0f || victimHealth <= 0.0f) {
            return false;
        }
        int permille = thresholdPermille(souls);
        // The comparison is cross-multiplied in double, with no division. A 200-max victim at 10
        // HP with 0 souls gives 10000 <= 200*50 = 10000, so the equality case reaps.
        return victimHealth * 1000.0 <= ((double) victimMaxHealth) * permille;
    }

    /** Why an attack did or didn't become an execution. */
    public enum Outcome {
        /** Not ours to decide: no target, or a victim already reaped. */
        NO_TARGET,
        /** A valid target, but its health sits above the current threshold. */
        ABOVE_THRESHOLD,
        /** At or below the line: the kill lands. */
        EXECUTE
    }

    /**
     * Classify one potential reap: no target (dead, already executed, or degenerate
     * health), above the threshold, or execute.
     */
    public static Outcome evaluate(boolean targetAlive, boolean alreadyExecuted,
                                   float victimHealth, float victimMaxHealth, int souls) {
        // A dead target or one already latched is outside the reaper's concern. Neither case plays
        // effects.
        if (!targetAlive || alreadyExecuted) {
            return Outcome.NO_TARGET;
        }
        // This repeats the guard inside isExecutable so degenerate health classifies as NO_TARGET,
        // not ABOVE_THRESHOLD.
        if (victimMaxHealth <= 0.0f || victimHealth <= 0.0f) {
            return Outcome.NO_TARGET;
        }
        return isExecutable(victimHealth, victimMaxHealth, souls)
                ? Outcome.EXECUTE
                : Outcome.ABOVE_THRESHOLD;
    }

    /** Where the reap lands relative to the swing's damage. */
    public enum Hook {
        /**
         * No reap on this swing.
         */
        NONE,
        /** Health sits at the line going in: reap before the swing's damage. */
        PRE_HIT,
        /** The swing's damage brought the victim to the line: reap on what it left. */
        POST_HIT
    }

    /** Health left after a swing — floored at zero, so overkill reads as death. */
    public static float healthAfter(float victimHealth, float appliedDamage) {
        // Overkill is floored at zero. That zero then fails isExecutable's positive-health check,
        // so an overkill never yields POST_HIT.
        float left = victimHealth - appliedDamage;
        return left < 0.0f ? 0.0f : left;
    }

    /**
     * Decide the hook for one swing: pre-hit when the victim is already at the line,
     * post-hit when landed damage brings it there, otherwise none.
     */
    public static Hook resolveStrike(boolean targetAlive, boolean alreadyExecuted,
                                     float healthBeforeHit, float victimMaxHealth,
                                     int souls, boolean damageLanded, float appliedDamage) {
        // Dead or already latched targets never get a hook.
        if (!targetAlive || alreadyExecuted) {
            return Hook.NONE;
        }
        // The pre-hit check runs first, so a victim already at the line reaps whether or not the
        // swing's damage landed.
        if (isExecutable(healthBeforeHit, victimMaxHealth, souls)) {
            return Hook.PRE_HIT;
        }
        // A blocked or missed swing only reaps if the victim was already at the line.
        if (!damageLanded) {
            return Hook.NONE;
        }
        // For example, 100 max HP and 0 souls gives a line of 5 HP. At 12 HP a 7-damage hit leaves
        // 5, which is POST_HIT, while an 8-damage hit leaves 4, which is also POST_HIT.
        float healthAfter = healthAfter(healthBeforeHit, appliedDamage);
        return isExecutable(healthAfter, victimMaxHealth, souls) ? Hook.POST_HIT : Hook.NONE;
    }

    // ---- the side effects a reap performs ------------------------------------------------

    /** Everything a completed reap does that is not arithmetic. */
    public interface ExecuteSink {
        /** Popup, particles and sound. */
        void announce();

        /** The killing blow — and the wielder's heal — attributed to the wielder. */
        void kill();
    }

    /**
     * Attempt an execution. Every failed attempt is a no-op — no sound, no particles,
     * no kill credit. On EXECUTE: mark the victim as executed to prevent
     * double-execution, announce, then deliver the killing blow and heal — in that order.
     *
     * @return true if the kill landed
     */
    public static boolean tryExecute(VictimState victim, boolean targetAlive,
                                     float victimHealth, float victimMaxHealth,
                                     int souls, ExecuteSink sink) {
        // Reading the latch is the first step, so a repeat attempt returns false before any side
        // effect.
        Outcome outcome = evaluate(targetAlive, victim.isExecuted(),
                victimHealth, victimMaxHealth, souls);
        if (outcome != Outcome.EXECUTE) {
            return false;
        }
        // The latch is set before announce and kill, so any re-entry during kill() sees the victim
        // as executed.
        victim.markExecuted();
        sink.announce();
        sink.kill();
        return true;
    }

    /** Latch marking a victim already executed, so it is never executed twice. */
    public interface VictimState {
        /**
         * Read with no side effects.
         */
        boolean isExecuted();

        /**
         * Must stay set for as long as the victim exists.
         */
        void markExecuted();
    }

    /**
     * The soul-gain decision: the killer holds the Soulreaper, the kill has not been
     * credited yet, and the victim is at least {@link #MINIMUM_SOUL_TIER}.
     */
    public static boolean grantsSoul(ThreatTier victimTier, boolean killerHoldsSoulreaper,
                                     boolean alreadyCredited) {
        // Credit is checked first. A null tier never grants a soul, and neither does a killer
        // without the reaper.
        return !alreadyCredited && killerHoldsSoulreaper && victimTier != null &&
                victimTier.isAtLeast(MINIMUM_SOUL_TIER);
    }
}
