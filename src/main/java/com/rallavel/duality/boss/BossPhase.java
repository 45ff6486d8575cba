package com.rallavel.duality.boss;

import net.minecraft.resources.ResourceLocation;

/**
 * Phase identifiers for boss fights.
 *
 * <p>A phase is a ResourceLocation stored in {@link BossContext#getPhase()}.
 * Standard phases have well-known constants here; custom phases may use any
 * ResourceLocation.
 *
 * <p>Phase transitions are requested by calling {@link BossManager#setPhase}.
 * The boss framework stores and announces them but does not drive them autonomously.
 *
 * <h3>Conventional phase flow example (3-phase boss)</h3>
 * <pre>
 *   PRE_FIGHT → PHASE_1 → PHASE_2 → PHASE_3 → FINAL → DEFEATED
 * </pre>
 */
public final class BossPhase {

    private BossPhase() {}

    // ── Standard phases ───────────────────────────────────────────────────────

    /** Opening phase of a fight. */
    public static final ResourceLocation PHASE_1 = new ResourceLocation("duality", "phase_1");

    /** Second primary phase. */
    public static final ResourceLocation PHASE_2 = new ResourceLocation("duality", "phase_2");

    /** Third primary phase. */
    public static final ResourceLocation PHASE_3 = new ResourceLocation("duality", "phase_3");

    /** Final, high-threat phase. */
    public static final ResourceLocation FINAL = new ResourceLocation("duality", "final");

    /** Pre-fight cinematic/setup phase (before combat begins). */
    public static final ResourceLocation PRE_FIGHT = new ResourceLocation("duality", "pre_fight");

    /** Generic transition phase used between any two phases. */
    public static final ResourceLocation TRANSITION = new ResourceLocation("duality", "transition");

    /** Terminal phase — boss is defeated. */
    public static final ResourceLocation DEFEATED = new ResourceLocation("duality", "defeated");

    // ── Utility ───────────────────────────────────────────────────────────────

    /**
     * Returns the next standard phase in the conventional sequence.
     * Returns {@link #FINAL} for PHASE_3 and for any other phase.
     */
    public static ResourceLocation nextStandard(ResourceLocation current) {
        // Unknown phases, PRE_FIGHT, TRANSITION and FINAL itself all return FINAL, so repeated
        // calls settle on FINAL. A null input also returns FINAL.
        if (PHASE_1.equals(current))      return PHASE_2;
        if (PHASE_2.equals(current))      return PHASE_3;
        if (PHASE_3.equals(current))      return FINAL;
        return FINAL;
    }

    /** Returns true if the phase is one of PHASE_1, PHASE_2, PHASE_3 or FINAL. */
    public static boolean isStandardPhase(ResourceLocation phase) {
        // PRE_FIGHT, TRANSITION and DEFEATED count as non-standard here, even though they are
        // defined in this class.
        return PHASE_1.equals(phase) || PHASE_2.equals(phase)
            || PHASE_3.equals(phase) || FINAL.equals(phase);
    }
}
