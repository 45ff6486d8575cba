/*
 * Connects WitherBoss entities to BossManager: a Wither joining a level whose m_5776_() is false
 * gets a BossContext from the duality:wither profile, and each LivingHurtEvent on it updates
 * stored HP, state and phase. The first join also maps EntityType.f_20496_ to that profile in
 * BossRegistry, guarded by a static flag. The hurt handler acts only on withers the join handler
 * registered. State runs SPAWNING, IDLE on join, ENGAGED on the first tracked hit, and ENRAGED
 * when the final listed phase is entered.
 */
package com.rallavel.duality.boss;

import com.rallavel.duality.Duality;
import com.rallavel.duality.encounter.EncounterAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event-driven boss integration for the Wither.
 *
 * Mirrors DragonBossHandler — watches for WitherBoss lifecycle events
 * and feeds state into BossManager.
 *
 * Flow:
 *   1. EntityJoinLevelEvent → wither spawns → register with BossManager (SPAWNING→IDLE)
 *   2. LivingHurtEvent (wither) → tracks HP, IDLE→ENGAGED, phase transitions
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class WitherBossHandler {

    /**
     * Key the wither profile must be registered under before a Wither joins; otherwise join and
     * hurt tracking are skipped.
     */
    private static final ResourceLocation WITHER_ID =
            new ResourceLocation("duality", "wither");

    /**
     * Set on the first ensureProfileMapped call whether or not the profile existed, so the mapping
     * is tried only once while this class is loaded.
     */
    private static boolean profileRegistered = false;

    private WitherBossHandler() {}

    // ═════════════════════════════════════════════════════════════════════════
    // ENTITY JOIN — register Wither with BossManager
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        if (event.getEntity() instanceof WitherBoss wither) {
            ensureProfileMapped();

            // Resolved by id, independent of whether the entity-type mapping succeeded.
            BossProfile profile = BossRegistry.get(WITHER_ID);
            if (profile == null) {
                Duality.LOGGER.warn("Wither spawned but BossProfile '{}' not loaded — skipping", WITHER_ID);
                return;
            }

            // An already tracked wither only gets its HP refreshed, so its context is not rebuilt.
            if (BossManager.active.containsKey(wither.m_20148_())) {
                BossManager.setHp(wither.m_20148_(), wither.m_21223_(), wither.m_21233_());
                return;
            }

            BossContext ctx = BossContext.builder()
                    .bossUuid(wither.m_20148_())
                    .profile(profile)
                    .state(BossState.SPAWNING)
                    .currentHp(wither.m_21223_())
                    .maxHp(wither.m_21233_())
                    .threatTier(profile.getThreatTier())
                    .dimension(wither.m_9236_().m_46472_().m_135782_())
                    .position(wither.m_20183_())
                    .build();

            BossManager.spawn(ctx);
            // The hurt handler only engages from IDLE, so this must come right after spawn.
            BossManager.setState(wither.m_20148_(), BossState.IDLE);

            Duality.LOGGER.debug("WitherBossHandler: registered Wither {} with BossManager", wither.m_20148_());
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // DAMAGE TRACKING — feed wither HP to BossContext + phase transitions
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onWitherHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (event.getEntity() instanceof WitherBoss wither) {
            BossContext ctx = BossManager.getContext(wither.m_20148_());
            // No context means this wither was never registered, so the hit is ignored.
            if (ctx == null) return;

            float newHp = wither.m_21223_() - event.getAmount();
            // Health does not yet reflect this hit, so HP is projected by subtraction; the stored
            // value is clamped at 0, while the phase check receives the raw value. Example: health
            // 10 and amount 25 store 0.
            BossManager.setHp(wither.m_20148_(), Math.max(0, newHp), wither.m_21233_());

            if (ctx.getState() == BossState.IDLE) {
                BossManager.setState(wither.m_20148_(), BossState.ENGAGED);
                // Only a Player returned by the source's m_7639_() starts an encounter, and only
                // if none is attached yet.
                if (ctx.getEncounterId() == null && event.getSource().m_7639_() instanceof Player player) {
                    EncounterAPI.startBossEncounter(player, wither);
                }
            }

            checkPhaseTransition(wither, ctx, newHp, wither.m_21233_());
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // PHASE DETECTION
    // ═════════════════════════════════════════════════════════════════════════

    private static void checkPhaseTransition(WitherBoss wither, BossContext ctx,
                                             float currentHp, float maxHp) {
        // A zero max gives 0. Example: 150 of 300 HP gives 0.5.
        float hpPercent = maxHp > 0 ? currentHp / maxHp : 0;
        BossProfile profile = ctx.getProfile();

        if (profile.getPhases().isEmpty()) return;

        ResourceLocation currentPhase = ctx.getPhase();
        int currentIndex = -1;
        for (int i = 0; i < profile.getPhases().size(); i++) {
            if (profile.getPhases().get(i).phaseName().equals(currentPhase.m_135815_())) {
                currentIndex = i;
                break;
            }
        }

        // An unmatched phase, found by comparing phaseName with m_135815_() of the stored id,
        // counts as the first entry, whose triggerHp is never tested.
        if (currentIndex < 0) currentIndex = 0;

        // Takes the first later entry whose triggerHp is at or above hpPercent, so each hit
        // advances at most one phase. Example: triggers 1.0, 0.5 with the first current and
        // hpPercent 0.5 select the second, the last, setting ENRAGED.
        for (int i = currentIndex + 1; i < profile.getPhases().size(); i++) {
            BossProfile.PhaseData phase = profile.getPhases().get(i);
            if (hpPercent <= phase.triggerHp()) {
                ResourceLocation newPhase =
                        new ResourceLocation("duality", phase.phaseName());
                BossManager.setPhase(wither.m_20148_(), newPhase);

                if (i == profile.getPhases().size() - 1) {
                    BossManager.setState(wither.m_20148_(), BossState.ENRAGED);
                } else {
                    BossManager.setState(wither.m_20148_(), BossState.ENGAGED);
                }

                break;
            }
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // LAZY PROFILE MAPPING
    // ═════════════════════════════════════════════════════════════════════════

    private static void ensureProfileMapped() {
        if (profileRegistered) return;
        // Set before the lookup, so a profile registered after the first call is not mapped here.
        profileRegistered = true;

        BossProfile profile = BossRegistry.get(WITHER_ID);
        if (profile != null) {
            // Lets BossRegistry.get and isBoss by entity type resolve for withers.
            BossRegistry.register(profile, EntityType.f_20496_);
            Duality.LOGGER.debug("WitherBossHandler: registered EntityType.WITHER → '{}'", WITHER_ID);
        }
    }
}
