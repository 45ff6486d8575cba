/*
 * Runs the defeat pipeline for bosses from other mods and announces their spawns.
 * notifyBossDefeated takes the profile from the context or, failing that, from
 * WorldContentRegistry by boss id. It then posts ExternalBossEvents.BossDefeated, generates and
 * posts loot from the profile's loot tags, and, when a killer is known, hands ProgressionManager a
 * Duality boss-defeat event built from the context. notifyBossSpawn looks up the profile and posts
 * BossDetected. A boss with no registered profile stops either method before any event is posted.
 */
package com.rallavel.duality.integration;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.loot.LootEvents;
import com.rallavel.duality.loot.LootManager;
import com.rallavel.duality.loot.LootResult;
import com.rallavel.duality.progression.ProgressionManager;
import com.rallavel.duality.threat.ThreatTier;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class BossIntegrationBridge {
    private BossIntegrationBridge() {}

    public static void notifyBossDefeated(BossKillContext ctx) {
        WorldContentProfile profile = ctx.getProfile();

        // The context's own profile wins; the registry is only consulted when it is null.
        if (profile == null) {
            profile = WorldContentRegistry.get(ctx.getBossId());
            if (profile == null) {
                Duality.LOGGER.warn("BossIntegrationBridge: unknown boss '{}' — skipping pipeline",
                        ctx.getBossId());
                return;
            }
        }

        ExternalBossEvents.BossDefeated event = new ExternalBossEvents.BossDefeated(ctx);
        MinecraftForge.EVENT_BUS.post(event);

        Duality.LOGGER.info("[Duality] External boss defeated: {}", ctx.getBossId());

        // Loot runs only when the profile lists tags; null is passed as the second argument to
        // both the generator and each LootGenerated event, one event per result.
        if (!profile.getLootTags().isEmpty()) {
            java.util.List<LootResult> results =
                    LootManager.generateFromTags(profile.getLootTags(), null);
            for (LootResult result : results) {
                MinecraftForge.EVENT_BUS.post(new LootEvents.LootGenerated(result, null));
            }
        }

        // The killer supplies the single participant UUID, so kills without a killer skip
        // progression; the tier is always EPIC, and the boss UUID is null when no entity was
        // given.
        if (ctx.getKiller() != null) {
            ProgressionManager.onBossDefeated(new BossEvents.BossDefeated(
                    BossContext.builder()
                            .bossUuid(ctx.getBoss() != null ? ctx.getBoss().m_20148_() : null)
                            .profile(BossProfile.builder()
                                    .bossId(ctx.getBossId())
                                    .displayName(profile.getDisplayName())
                                    .threatTier(ThreatTier.EPIC)
                                    .build())
                            .addParticipant(ctx.getKiller().m_20148_())
                            .build()
            ));
        }

        Duality.LOGGER.debug("BossIntegrationBridge: pipeline complete for {}", ctx.getBossId());
    }

    public static void notifyBossSpawn(ResourceLocation bossId, LivingEntity entity) {
        WorldContentProfile profile = WorldContentRegistry.get(bossId);
        if (profile == null) {
            Duality.LOGGER.debug("BossIntegrationBridge: unknown boss spawn '{}' — skipped", bossId);
            return;
        }

        // Spawn contexts carry no killer, no participants and a zero duration; the profile is
        // known to be non-null here.
        BossKillContext ctx = BossKillContext.builder()
                .bossId(bossId)
                .boss(entity)
                .profile(profile)
                .build();

        MinecraftForge.EVENT_BUS.post(new ExternalBossEvents.BossDetected(ctx));
        Duality.LOGGER.debug("[Duality] External boss detected: {}", bossId);
    }
}
