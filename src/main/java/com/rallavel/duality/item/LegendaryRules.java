package com.rallavel.duality.item;

/**
 * Pure-Java mirrors of the Legendary gear's combat rule-sets, small integers in and booleans out,
 * no Minecraft types, so every mechanic can be tested without a game context.
 */
public final class LegendaryRules {
    private LegendaryRules() {}

    // --- Leviathan: every 6th hit within the window deeply wounds (max-HP true damage) ---

    public static final class Leviathan {
        public static final int HITS_TO_PROC = 6;
        public static final float TRUE_DAMAGE_BASE = 18f;
        public static final float MAX_HEALTH_FRACTION = 0.06f;
        public static final float TRUE_DAMAGE_CAP = 60f;
        public static final int COOLDOWN_TICKS = 120;
        public static final int WINDOW_TICKS = 100;

        private Leviathan() {}

        /**
         * The deep wound: flat true damage plus a fraction of the target's MAX health, capped at
         * {@value #TRUE_DAMAGE_CAP}.
         */
        public static float deepWound(float targetMaxHealth) {
            // Negative max health counts as 0, so the floor is the flat 18. Example: 100 max HP
            // gives 18 + 6 = 24, and 700 gives 18 + 42 = 60. From about 700 max HP up, the cap of
            // 60 always wins.
            float scaled = TRUE_DAMAGE_BASE + MAX_HEALTH_FRACTION * Math.max(0f, targetMaxHealth);
            return Math.min(TRUE_DAMAGE_CAP, scaled);
        }

        /** A hit-count proc lands only from the {@value #HITS_TO_PROC}th hit AND only off cooldown. */
        public static boolean procs(int hitCount, boolean offCooldown) {
            // The test is ">=" rather than "==", so a count held past 6 by a cooldown still procs
            // on the first hit after the cooldown ends.
            return hitCount >= HITS_TO_PROC && offCooldown;
        }

        /** The telegraphed tell fires on the hit BEFORE the proc. */
        public static boolean readyTell(int hitCount) {
            // The equality test means only hit 5 gives the tell. A count that goes past 6 while on
            // cooldown never shows the tell again.
            return hitCount == HITS_TO_PROC - 1;
        }
    }

    // --- Stormchain: Charge fills per hit; the chain leaps between targets with decaying damage ---

    public static final class Stormchain {
        public static final int CHARGE_FULL = 100;
        public static final int CHARGE_PER_HIT_MIN = 10;
        public static final int CHARGE_PER_HIT_MAX = 25;
        public static final int COOLDOWN_TICKS = 80;
        public static final int MAX_TARGETS = 6;
        /** Damage of the first leap; each subsequent leap multiplies by {@link #CHAIN_FALLOFF}. */
        public static final float CHAIN_BASE_DAMAGE = 12f;
        public static final float CHAIN_FALLOFF = 0.8f;
        /** How far the chain leaps to the next target. */
        public static final double CHAIN_JUMP_RANGE = 6.5;

        private Stormchain() {}

        /** Link {@code linkIndex}'s damage: the chain decays leap by leap (0 for a negative index). */
        public static float linkDamage(int linkIndex) {
            // A negative index gives 0, so a caller looping from -1 or past the start adds no
            // damage.
            if (linkIndex < 0) return 0f;
            float dmg = CHAIN_BASE_DAMAGE;
            // The falloff compounds per leap: index 0 = 12, 1 = 9.6, 2 = 7.68, and index 5 (the
            // sixth target) is about 3.93. The loop runs linkIndex times, so huge indices cost
            // time but only shrink toward 0.
            for (int i = 0; i < linkIndex; i++) dmg *= CHAIN_FALLOFF;
            return dmg;
        }
    }

    // --- Thunderheart: energize builds per hit; at full the next crit echoes ---

    public static final class Thunderheart {
        public static final int ENERGIZE_FULL = 100;
        public static final int ENERGIZE_PER_HIT_MIN = 10;
        public static final int ENERGIZE_PER_HIT_MAX = 25;
        /** Direct physical damage the armed crit deals. */
        public static final float ENERGIZED_DAMAGE = 22f;
        /** Light over time each echo applies: 100 ticks (5 seconds). */
        public static final int LIGHT_DURATION = 100;
        public static final int LIGHT_INTENSITY = 1;

        private Thunderheart() {}

        /** Fastest path to full: {@value #ENERGIZE_FULL} / {@value #ENERGIZE_PER_HIT_MAX} = 4 crits (ceil). */
        public static int fastestHitsToFull() {
            // This is integer ceiling division: (100 + 24) / 25 = 4. Without the "- 1" term, a
            // full value that is not a multiple would round down.
            return (ENERGIZE_FULL + ENERGIZE_PER_HIT_MAX - 1) / ENERGIZE_PER_HIT_MAX;
        }

        /** Slowest path to full: {@value #ENERGIZE_FULL} / {@value #ENERGIZE_PER_HIT_MIN} = 10 crits (ceil). */
        public static int slowestHitsToFull() {
            // (100 + 9) / 10 = 10. The same ceiling form stays correct if the constants change.
            return (ENERGIZE_FULL + ENERGIZE_PER_HIT_MIN - 1) / ENERGIZE_PER_HIT_MIN;
        }

        /** Energize after a hit, ramped by a gained amount, clamped at full. */
        public static int energizeAfterHit(int energize, int gained) {
            // Both inputs are floored at 0 before the sum, so a negative gain never drains
            // energize. The sum is then clamped to 0..100.
            return clamp(Math.max(0, energize) + Math.max(0, gained));
        }

        /** Armed (the next crit echoes) exactly when energize reaches {@link #ENERGIZE_FULL}. */
        public static boolean armed(int energize) {
            return energize >= ENERGIZE_FULL;
        }

        /** The triggered crit spends the whole charge. */
        public static int energizeAfterSpend() {
            return 0;
        }

        /** The telegraph fires exactly on the hit that crosses full, never before, and only once. */
        public static boolean armedTell(int energizeBefore, int energizeAfter) {
            // The tell is true only on the transition from below full to full. A hit that starts
            // already at full returns false, so the tell never repeats while armed.
            return armed(energizeAfter) && !armed(energizeBefore);
        }

        /** The echo's Light-over-time applies only if the target is still alive when it triggers. */
        public static boolean appliesLight(boolean targetAliveAtEcho) {
            return targetAliveAtEcho;
        }

        private static int clamp(int e) {
            return Math.max(0, Math.min(ENERGIZE_FULL, e));
        }
    }

    // --- Astral Fang: stacks -> +move speed / +phys dmg / a light-over-time on each hit ---

    public static final class AstralFang {
        public static final int MAX_STACKS = 5;
        public static final float SPEED_PER_STACK = 0.08f;
        public static final float PHYSICAL_PER_STACK = 0.05f;
        public static final float LIGHT_PER_STACK = 0.06f;
        /** Base light-over-time on each hit at 0 stacks. */
        public static final float LIGHT_ON_HIT = 2.5f;
        /** Light-over-time duration each hit applies: 60 ticks (3 seconds). */
        public static final int LIGHT_DURATION = 60;
        public static final int LIGHT_INTENSITY = 1;

        private AstralFang() {}

        public static int clampStacks(int stacks) {
            // Every bonus below runs through this clamp, so stacks outside 0..5 never scale past
            // the 5-stack values.
            return Math.max(0, Math.min(MAX_STACKS, stacks));
        }

        /** Move-speed bonus for the current stacks. */
        public static float speedBonus(int stacks) {
            return SPEED_PER_STACK * clampStacks(stacks);
        }

        /** Physical damage bonus for the current stacks. */
        public static float physicalBonus(int stacks) {
            return PHYSICAL_PER_STACK * clampStacks(stacks);
        }

        /** Light-over-time dealt on each hit, scaled by the current stacks. */
        public static float lightOnHit(int stacks) {
            // The stacks multiply the base rather than add to it. At 0 stacks the hit deals 2.5;
            // at 5 stacks it deals 2.5 * 1.30 = 3.25.
            return LIGHT_ON_HIT * (1f + LIGHT_PER_STACK * clampStacks(stacks));
        }
    }

    // --- Umbral: a strike that grows with the target's missing health; concealment on a claimed kill ---

    public static final class Umbral {
        public static final float BASE = 7f;
        public static final float MAX_BONUS = 18f;
        public static final int COOLDOWN_TICKS = 60;
        public static final int CONCEAL_TICKS = 50;
        public static final int RECENT_TICKS = 100;

        private Umbral() {}

        /** Strike damage: base plus a bonus scaled by the target's missing-health fraction (clamped to 0..1). */
        public static float strikeDamage(float missingFraction) {
            // The fraction is clamped first, so out-of-range input cannot push damage outside
            // 7..25. Example: half missing health gives 7 + 9 = 16.
            float clamped = Math.max(0f, Math.min(1f, missingFraction));
            return BASE + MAX_BONUS * clamped;
        }

        /** Concealment is granted once, to an edge holder in assist range who claimed or killed the victim. */
        public static boolean grantsConceal(boolean holdsEdge, boolean withinAssistRange, boolean claimedVictim,
                boolean dealtKillingBlow, boolean alreadyRewarded) {
            // All three gates must pass before either kill condition counts. An already rewarded
            // holder gets false even with the killing blow.
            if (!alreadyRewarded && holdsEdge && withinAssistRange) {
                return claimedVictim || dealtKillingBlow;
            }
            return false;
        }
    }

    // --- Voidforged Aegis: stacks -> damage reduction (phys and magic) ---

    public static final class Aegis {
        public static final int MAX_STACKS = 6;
        public static final float ARMOR_PER_STACK = 0.07f;
        public static final float MAGIC_PER_STACK = 0.07f;
        public static final int STACK_DURATION = 100;

        private Aegis() {}

        public static int clampStacks(int stacks) {
            return Math.max(0, Math.min(MAX_STACKS, stacks));
        }

        public static float physicalReduction(int stacks) {
            return ARMOR_PER_STACK * clampStacks(stacks);
        }

        public static float magicReduction(int stacks) {
            return MAGIC_PER_STACK * clampStacks(stacks);
        }

        /**
         * The guarding factor the stack represents for a hit of the given damage-type family,
         * armor-bypassing damage resists at the magic-per-stack rate, everything else physical-per-stack.
         */
        public static float reductionFor(boolean bypassesArmor, int stacks) {
            return bypassesArmor ? magicReduction(stacks) : physicalReduction(stacks);
        }

        /** The guard folded onto an incoming hit; never inverts or heals. */
        public static float reduce(float amount, boolean bypassesArmor, int stacks) {
            // Zero and negative amounts return unchanged, so healing or empty hits are never
            // scaled.
            if (amount <= 0f) {
                return amount;
            }
            // At 6 stacks the reduction is 0.42, so a 10-damage hit becomes 5.8. The floor of 0
            // only matters if the per-stack rates are raised past 1 in total.
            return Math.max(0f, amount * (1f - reductionFor(bypassesArmor, stacks)));
        }
    }

    // --- Everguard: stacks grant a resist bonus fraction ---

    public static final class Everguard {
        public static final int MAX_STACKS = 6;
        public static final float PER_STACK = 0.08f;
        /** A fresh stack lingers {@value} ticks (12s). */
        public static final int STACK_DURATION = 240;

        private Everguard() {}

        /** The resist fraction the current stack count grants. */
        public static float bonusFraction(int stacks) {
            // Stacks are clamped to 0..6, so the fraction tops out at 0.48.
            return PER_STACK * Math.max(0, Math.min(MAX_STACKS, stacks));
        }
    }

    // --- Abyssal: the shred debuff window (a damage amp driven by a per-target expiry) ---

    public static final class Abyssal {
        public static final int SHRED_DURATION = 100; // 5 seconds
        public static final int SHRED_COOLDOWN = 240;
        /** Fraction by which a shredded target's incoming hit is amplified. */
        public static final float SHRED_AMPLIFY = 0.5f;

        private Abyssal() {}

        /** The stamped per-target shred window: open until {@code now} reaches its expiry. */
        public static boolean active(long now, long shredExpiresAt) {
            // The bound is strict, so the window is already closed on the tick equal to the
            // expiry. An expiry of 0 or less is never active for a non-negative now.
            return now < shredExpiresAt;
        }

        /**
         * Whether a shredded hit is amplified: only a hit from a living attacker that does not
         * bypass invulnerability.
         */
        public static boolean amplifies(boolean hasLivingAttacker, boolean bypassesInvulnerability) {
            return hasLivingAttacker && !bypassesInvulnerability;
        }

        /** The incoming hit amplified while the target is shredded; non-positive amounts pass through. */
        public static float amplify(float amount, boolean active, boolean amplifies) {
            if (amount <= 0f || !active || !amplifies) {
                return amount;
            }
            // With an amplify of 0.5, a 10-damage hit becomes 15.
            return amount * (1f + SHRED_AMPLIFY);
        }
    }

    // --- Bloodfire: Seething momentum + Phantom charges off the wielder's own kills ---

    public static final class Bloodfire {
        public static final int SEETHING_MAX = 5;
        public static final float SEETHING_PER_STACK = 0.10f;
        /** Seething lasts {@value} ticks (5s). */
        public static final int SEETHING_DURATION = 100;
        public static final int SEETHING_ON_KILL = 2;

        public static final int PHANTOM_MAX = 3;
        /** Phantom gained on a kill that leaves Seething full. */
        public static final int PHANTOM_ON_KILL = 1;
        public static final int PHANTOM_DURATION = 160;
        public static final int PHANTOM_DELAY = 3;
        public static final float PHANTOM_DAMAGE = 7.0F;
        public static final int PHANTOM_ELEMENT_INTENSITY = 1;
        public static final int PHANTOM_ELEMENT_DURATION = 60;
        public static final double PHANTOM_RANGE = 8.0;

        private Bloodfire() {}

        /** +% total attack speed from {@code seething} stacks (10% each, full = +50%). */
        public static float attackSpeedBonus(int seething) {
            return SEETHING_PER_STACK * Math.max(0, Math.min(SEETHING_MAX, seething));
        }

        /** The kill gate: only a reaver holder's kill of someone else, not yet credited, counts. */
        public static boolean grantsMomentum(boolean killerHoldsReaver, boolean victimIsKiller, boolean credited) {
            return killerHoldsReaver && !victimIsKiller && !credited;
        }

        /** Seething after a credited kill: +2 toward the cap. */
        public static int seethingAfterKill(int seething) {
            // Starting from 4, one kill lands on 5 rather than 6. Negative input is treated as 0.
            return Math.min(SEETHING_MAX, Math.max(0, seething) + SEETHING_ON_KILL);
        }

        /** Phantom after a credited kill: +1 when the post-kill Seething is full, capped. */
        public static int phantomAfterKill(int phantom, int seethingAfter) {
            // The banked count is clamped to 0..3 before any gain, so an out-of-range value read
            // back is corrected even when no Phantom is gained.
            int banked = Math.max(0, Math.min(PHANTOM_MAX, phantom));
            // The test uses Seething after the kill. The kill that first fills Seething also
            // grants a Phantom.
            return seethingFull(seethingAfter) ? Math.min(PHANTOM_MAX, banked + PHANTOM_ON_KILL) : banked;
        }

        public static boolean seethingFull(int seething) {
            return seething >= SEETHING_MAX;
        }

        public static boolean phantomReady(int phantom) {
            return phantom >= PHANTOM_MAX;
        }
    }
}
