/*
 * Connects Ender Dragon entities to BossManager: when an EnderDragon joins a level whose m_5776_()
 * is false, it gets a BossContext built from the duality:ender_dragon profile, and each later
 * LivingHurtEvent on it updates stored HP, state and phase. The first join also maps
 * EntityType.f_20565_ to that profile in BossRegistry, guarded by a static flag. The join handler
 * must have run first, because the hurt handler ignores dragons that BossManager has no context
 * for. State moves from SPAWNING to IDLE on join, to ENGAGED on the first tracked hit, and to
 * ENRAGED when the last listed phase is reached.
 */
package com.rallavel.duality.boss;

import com.rallavel.duality.Duality;
import com.rallavel.duality.encounter.EncounterAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event-driven boss integration for the Ender Dragon.
 *
 * Mirrors WardenBossHandler — watches for Dragon lifecycle events
 * and feeds state into BossManager.
 *
 * Flow:
 *   1. EntityJoinLevelEvent → dragon spawns → register with BossManager
 *   2. LivingHurtEvent (dragon) → tracks dragon HP into BossContext
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class DragonBossHandler {

    /**
     * The dragon profile must be registered under this key before a dragon joins; otherwise
     * neither join nor hurt tracking does anything.
     */
    private static final ResourceLocation DRAGON_ID =
            new ResourceLocation("duality", "ender_dragon");

    /**
     * Set on the first ensureProfileMapped call whether or not the profile was found, so the type
     * mapping is tried once while this class stays loaded.
     */
    private static boolean profileRegistered = false;

    private DragonBossHandler() {}

    // ═════════════════════════════════════════════════════════════════════════
    // ENTITY JOIN — register Dragon with BossManager
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        if (event.getEntity() instanceof EnderDragon dragon) {
            // Map the vanilla EntityType to the dragon profile once
            ensureProfileMapped();

            // Looked up by id rather than by entity type, so this works even when the mapping
            // above was not made.
            BossProfile profile = BossRegistry.get(DRAGON_ID);
            if (profile == null) {
                Duality.LOGGER.warn("Dragon spawned but BossProfile '{}' not loaded — skipping", DRAGON_ID);
                return;
            }

            // A dragon already held in BossManager.active only has its HP refreshed, so no second
            // context is built for it.
            if (BossManager.active.containsKey(dragon.m_20148_())) {
                BossManager.setHp(dragon.m_20148_(), dragon.m_21223_(), dragon.m_21233_());
                return;
            }

            // New contexts start in SPAWNING with the entity's HP values, the profile's threat
            // tier, and the dimension and position at join time.
            BossContext ctx = BossContext.builder()
                    .bossUuid(dragon.m_20148_())
                    .profile(profile)
                    .state(BossState.SPAWNING)
                    .currentHp(dragon.m_21223_())
                    .maxHp(dragon.m_21233_())
                    .threatTier(profile.getThreatTier())
                    .dimension(dragon.m_9236_().m_46472_().m_135782_())
                    .position(dragon.m_20183_())
                    .build();

            BossManager.spawn(ctx);
            // The hurt handler only engages from IDLE, so this step must follow spawn.
            BossManager.setState(dragon.m_20148_(), BossState.IDLE);

            Duality.LOGGER.debug("DragonBossHandler: registered Dragon {} with BossManager",
                    dragon.m_20148_());
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // DAMAGE TRACKING — feed dragon HP to BossContext
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onDragonHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (event.getEntity() instanceof EnderDragon dragon) {
            // Null means this dragon was never registered, for example because the profile was
            // missing, so the hit is ignored.
            BossContext ctx = BossManager.getContext(dragon.m_20148_());
            if (ctx == null) return;

            // Update boss HP in BossContext
            float newHp = dragon.m_21223_() - event.getAmount();
            // Health read during this event does not yet include the hit, so the new HP is
            // projected by subtracting the amount; the stored value is clamped at 0, while the
            // unclamped value goes to the phase check. Example: health 30 and amount 45 give -15,
            // stored as 0.
            BossManager.setHp(dragon.m_20148_(), Math.max(0, newHp), dragon.m_21233_());

            // Transition from IDLE to ENGAGED on first hit
            if (ctx.getState() == BossState.IDLE) {
                BossManager.setState(dragon.m_20148_(), BossState.ENGAGED);
                // An encounter starts only when none is attached yet and the source's m_7639_() is
                // a Player; other sources still engage the dragon but start nothing.
                if (ctx.getEncounterId() == null && event.getSource().m_7639_() instanceof Player player) {
                    EncounterAPI.startBossEncounter(player, dragon);
                }
            }

            // Check for phase transitions
            checkPhaseTransition(dragon, ctx, newHp, dragon.m_21233_());
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // PHASE DETECTION
    // ═════════════════════════════════════════════════════════════════════════

    private static void checkPhaseTransition(EnderDragon dragon, BossContext ctx,
                                             float currentHp, float maxHp) {
        // A max of 0 yields 0, so the next phase with any non-negative triggerHp qualifies.
        // Example: 120 of 200 HP gives 0.6.
        float hpPercent = maxHp > 0 ? currentHp / maxHp : 0;
        BossProfile profile = ctx.getProfile();

        if (profile.getPhases().isEmpty()) return;

        ResourceLocation currentPhase = ctx.getPhase();
        int currentIndex = -1;
        for (int i = 0; i < profile.getPhases().size(); i++) {
            // Matches phaseName against the m_135815_() value of the context's phase id; ids set
            // below are built from phaseName, so they match on later hits.
            if (profile.getPhases().get(i).phaseName().equals(currentPhase.m_135815_())) {
                currentIndex = i;
                break;
            }
        }

        // An unmatched phase counts as the first entry, so the search starts at the second and the
        // first entry's triggerHp is never tested.
        if (currentIndex < 0) currentIndex = 0;

        // Takes the first later entry whose triggerHp is at or above hpPercent, so one hit
        // advances at most one phase. Example: triggers 1.0, 0.6, 0.3 with the first current and
        // hpPercent 0.2 select the second entry; the next hit moves on to the third.
        for (int i = currentIndex + 1; i < profile.getPhases().size(); i++) {
            BossProfile.PhaseData phase = profile.getPhases().get(i);
            if (hpPercent <= phase.triggerHp()) {
                ResourceLocation newPhase =
                        new ResourceLocation("duality", phase.phaseName());
                BossManager.setPhase(dragon.m_20148_(), newPhase);

                if (i == profile.getPhases().size() - 1) {
                    BossManager.setState(dragon.m_20148_(), BossState.ENRAGED);
                } else {
                    BossManager.setState(dragon.m_20148_(), BossState.ENGAGED);
                }

                break;
            }
        }
    }


    // ═════════════════════════════════════════════════════════════════════════
    // LAZY PROFILE MAPPING
    // ═════════════════════════════════════════════════════════════════════════

    private static void ensureProfileMapped() {
        // The flag is set before the lookup, so a profile registered after the first call is never
        // mapped here.
        if (profileRegistered) return;
        profileRegistered = true;

        BossProfile profile = BossRegistry.get(DRAGON_ID);
        if (profile != null) {
            // Lets BossRegistry.get and isBoss by entity type resolve to this profile; it also
            // puts the profile under its id again.
            BossRegistry.register(profile, EntityType.f_20565_);
            Duality.LOGGER.debug("DragonBossHandler: registered EntityType.ENDER_DRAGON → '{}'", DRAGON_ID);
        }
    }
}
