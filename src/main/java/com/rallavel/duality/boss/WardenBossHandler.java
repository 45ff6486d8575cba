/*
 * Connects Warden entities to BossManager: a Warden joining a level whose m_5776_() is false gets
 * a BossContext from the duality:warden profile, and each LivingHurtEvent on it then updates
 * stored HP, state and phase. The first join also maps EntityType.f_217015_ to that profile in
 * BossRegistry, behind a static flag. Hurt tracking depends on the join step, because the hurt
 * handler returns when BossManager holds no context for the warden. State goes SPAWNING, then IDLE
 * on join, ENGAGED on the first tracked hit, and ENRAGED once the last listed phase is entered.
 */
package com.rallavel.duality.boss;

import com.rallavel.duality.Duality;
import com.rallavel.duality.encounter.EncounterAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event-driven boss integration for the Warden.
 *
 * All state tracking is event-driven:
 *
 *   1. EntityJoinLevelEvent → warden spawns → registered with BossManager, IDLE
 *   2. LivingHurtEvent (warden) → tracks warden HP, IDLE→ENGAGED, phase transitions
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class WardenBossHandler {

    /**
     * Key the warden profile must be registered under before a Warden joins; without it both
     * handlers do nothing for wardens.
     */
    private static final ResourceLocation WARDEN_ID =
            new ResourceLocation("duality", "warden");

    /**
     * Becomes true on the first ensureProfileMapped call even if no profile was found, so the
     * mapping is attempted only once while this class is loaded.
     */
    private static boolean profileRegistered = false;

    private WardenBossHandler() {}

    // ═════════════════════════════════════════════════════════════════════════
    // ENTITY JOIN — register Warden with BossManager
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        if (event.getEntity() instanceof Warden warden) {
            // Map the vanilla EntityType to the warden profile once
            ensureProfileMapped();

            // Looked up by id, so it resolves even when the entity-type mapping was not made.
            BossProfile profile = BossRegistry.get(WARDEN_ID);
            if (profile == null) {
                Duality.LOGGER.warn("Warden spawned but BossProfile '{}' not loaded — skipping boss integration", WARDEN_ID);
                return;
            }

            // A warden already held in BossManager.active only gets its HP refreshed, so its
            // context is not rebuilt.
            if (BossManager.active.containsKey(warden.m_20148_())) {
                BossManager.setHp(warden.m_20148_(), warden.m_21223_(), warden.m_21233_());
                return;
            }

            // Contexts start in SPAWNING with the entity's HP values, the profile's threat tier,
            // and its dimension and position at join time.
            BossContext ctx = BossContext.builder()
                    .bossUuid(warden.m_20148_())
                    .profile(profile)
                    .state(BossState.SPAWNING)
                    .currentHp(warden.m_21223_())
                    .maxHp(warden.m_21233_())
                    .threatTier(profile.getThreatTier())
                    .dimension(warden.m_9236_().m_46472_().m_135782_())
                    .position(warden.m_20183_())
                    .build();

            BossManager.spawn(ctx);
            // Must follow spawn, because the hurt handler only moves a boss into ENGAGED from
            // IDLE.
            BossManager.setState(warden.m_20148_(), BossState.IDLE);

            Duality.LOGGER.debug("WardenBossHandler: registered Warden {} with BossManager", warden.m_20148_());
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // DAMAGE TRACKING — feed warden HP to BossContext
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onWardenHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (event.getEntity() instanceof Warden warden) {
            BossContext ctx = BossManager.getContext(warden.m_20148_());
            // No context means the join step skipped this warden, so the hit is not tracked.
            if (ctx == null) return;

            // Update boss HP in BossContext
            float newHp = warden.m_21223_() - event.getAmount();
            // Health does not include this hit yet, so HP is projected by subtracting the event
            // amount; storage is clamped at 0, while the phase check gets the raw value. Example:
            // health 100 and amount 40 store 60.
            BossManager.setHp(warden.m_20148_(), Math.max(0, newHp), warden.m_21233_());

            // Transition from IDLE to ENGAGED on first hit
            if (ctx.getState() == BossState.IDLE) {
                BossManager.setState(warden.m_20148_(), BossState.ENGAGED);
                // An encounter begins only if none is attached and the source's m_7639_() is a
                // Player; hits from other sources engage without starting one.
                if (ctx.getEncounterId() == null && event.getSource().m_7639_() instanceof Player player) {
                    EncounterAPI.startBossEncounter(player, warden);
                }
            }

            // Check for phase transitions
            checkPhaseTransition(warden, ctx, newHp, warden.m_21233_());
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // PHASE DETECTION
    // ═════════════════════════════════════════════════════════════════════════

    private static void checkPhaseTransition(Warden warden, BossContext ctx,
                                             float currentHp, float maxHp) {
        // A zero max gives 0, letting the next phase with a non-negative triggerHp qualify.
        // Example: 300 of 500 HP gives 0.6.
        float hpPercent = maxHp > 0 ? currentHp / maxHp : 0;
        BossProfile profile = ctx.getProfile();

        if (profile.getPhases().isEmpty()) return;

        ResourceLocation currentPhase = ctx.getPhase();
        int currentIndex = -1;
        for (int i = 0; i < profile.getPhases().size(); i++) {
            // Compares phaseName with the m_135815_() value of the stored phase id; ids written
            // below come from phaseName, so later hits find them.
            if (profile.getPhases().get(i).phaseName().equals(currentPhase.m_135815_())) {
                currentIndex = i;
                break;
            }
        }

        // An unmatched phase counts as the first entry, so the first entry's triggerHp is never
        // tested.
        if (currentIndex < 0) currentIndex = 0;

        // Picks the first later entry whose triggerHp is at or above hpPercent, moving at most one
        // phase per hit. Example: triggers 1.0, 0.5, 0.25 with the second current and hpPercent
        // 0.1 select the third, the last, which sets ENRAGED.
        for (int i = currentIndex + 1; i < profile.getPhases().size(); i++) {
            BossProfile.PhaseData phase = profile.getPhases().get(i);
            if (hpPercent <= phase.triggerHp()) {
                ResourceLocation newPhase =
                        new ResourceLocation("duality", phase.phaseName());
                BossManager.setPhase(warden.m_20148_(), newPhase);

                if (i == profile.getPhases().size() - 1) {
                    BossManager.setState(warden.m_20148_(), BossState.ENRAGED);
                } else {
                    BossManager.setState(warden.m_20148_(), BossState.ENGAGED);
                }

                break;
            }
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // LAZY PROFILE MAPPING
    // ═════════════════════════════════════════════════════════════════════════

    private static void ensureProfileMapped() {
        // The flag is set before the lookup, so a profile that appears after the first call is not
        // mapped by this method.
        if (profileRegistered) return;
        profileRegistered = true;

        BossProfile profile = BossRegistry.get(WARDEN_ID);
        if (profile != null) {
            // Map EntityType.WARDEN so isBoss() lookups resolve
            BossRegistry.register(profile, EntityType.f_217015_);
            Duality.LOGGER.debug("WardenBossHandler: registered EntityType.WARDEN → BossProfile '{}'", WARDEN_ID);
        }
    }
}
