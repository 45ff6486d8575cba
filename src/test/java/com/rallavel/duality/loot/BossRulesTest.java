package com.rallavel.duality.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.boss.BossRegistry;
import com.rallavel.duality.elite.EliteRegistry;
import com.rallavel.duality.mob.rarity.MobRarity;
import com.rallavel.duality.mob.rarity.MobRarityEvents;
import com.rallavel.duality.mob.rarity.MobRarityManager;
import com.rallavel.duality.progression.PlayerProgressionData;
import com.rallavel.duality.progression.ProgressionEvents;
import com.rallavel.duality.progression.ProgressionManager;
import com.rallavel.duality.registry.DualityConfig;
import com.rallavel.duality.resonance.ResonanceRegistry;
import com.rallavel.duality.threat.ThreatRegistry;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** The rules under the boss, rarity, progression and loot jobs, in process. */
class BossRulesTest {

    @Test
    void contentReloadsKeepTheBuiltInsAndLoadTheShippedProfiles() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        com.rallavel.duality.content.ContentReloadListener.onAddReloadListener(event);
        for (int load = 0; load < 2; load++) event.getListeners().forEach(l -> l.reloadNow(ResourceManager.CLASSPATH));
        assertEquals(ThreatTier.LEGENDARY, ThreatRegistry.getPredefined(WitherBoss.class));
        assertTrue(EliteRegistry.isRegistered(EntityType.f_20524_));
        assertNotNull(EliteRegistry.get(new ResourceLocation("duality", "necrotic_zombie")));
        assertTrue(ResonanceRegistry.size() > 0);
        assertTrue(com.rallavel.duality.codex.CodexRegistry.getAll().size() > 0);
        BossProfile wither = BossRegistry.get(new ResourceLocation("duality", "wither"));
        assertEquals(List.of(1.0, 0.6, 0.3), wither.getPhases().stream().map(BossProfile.PhaseData::triggerHp).toList());
        assertTrue(LootRegistry.get(new ResourceLocation("duality", "elite_trophy")).isGuaranteed());
    }

    private static <T extends Event> List<T> capture(Class<T> type, Runnable action) {
        List<T> seen = new ArrayList<>();
        Consumer<T> listener = seen::add;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, listener);
        action.run();
        return seen;
    }

    @Test
    void lootKeepsGuaranteedDropsRejectsLowThreatAndRollsWeightsByShare() {
        LootRegistry.clear();
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "sure")).guaranteed(true)
                .minQuantity(2).maxQuantity(2).addRequiredBossTag("wither").build());
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "only")).weight(5).build());
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "mythic")).weight(5)
                .requiredThreat(ThreatTier.GODLIKE).build());
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "other_boss")).guaranteed(true)
                .addRequiredBossTag("dragon").build());
        BossProfile profile = BossProfile.builder().bossId(new ResourceLocation("duality", "wither")).addTag("wither").build();
        LootContext ctx = LootContext.builder().bossProfile(profile).threatTier(ThreatTier.LEGENDARY).combatResult("VICTORY").build();
        List<LootEvents.LootRejected> rejected = new ArrayList<>();
        List<LootResult> results = new ArrayList<>();
        rejected.addAll(capture(LootEvents.LootRejected.class, () -> results.addAll(LootManager.generate(ctx))));
        // the mythic entry is rejected, so "only" is the sole weighted entry and its share is 1: it always drops
        assertEquals(List.of("t:mythic"), rejected.stream().map(r -> r.getDefinition().getLootId().toString()).toList());
        assertEquals(List.of("t:sure", "t:only"), results.stream().map(r -> r.getDefinition().getLootId().toString()).toList());
        assertEquals(2, results.get(0).getQuantity());
        // elites get only guaranteed entries that match their loot tags
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "trophy")).guaranteed(true)
                .addRequiredBossTag("elite").build());
        assertEquals(List.of("t:trophy"), LootManager.generateFromTags(java.util.Set.of("elite"), ThreatTier.EPIC).stream()
                .map(r -> r.getDefinition().getLootId().toString()).toList());
        assertEquals(List.of(), LootManager.generateFromTags(java.util.Set.of(), ThreatTier.EPIC));
        LootRegistry.clear();
    }

    @Test
    void aBossDefeatCreditsEachParticipantOnceAndUnlocksItsMilestonesThatSurviveSaving() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        BossContext ctx = BossContext.builder().bossUuid(UUID.randomUUID())
                .profile(BossProfile.builder().bossId(new ResourceLocation("duality", "warden")).build())
                .addParticipant(a).addParticipant(b).build();
        List<ProgressionEvents.MilestoneUnlocked> first = capture(ProgressionEvents.MilestoneUnlocked.class,
                () -> ProgressionManager.onBossDefeated(new BossEvents.BossDefeated(ctx)));
        assertEquals(4, first.size());
        assertTrue(first.stream().allMatch(e -> e.getMilestoneId().equals("first_boss_defeat") || e.getMilestoneId().equals("first_warden_kill")));
        List<ProgressionEvents.MilestoneUnlocked> second = capture(ProgressionEvents.MilestoneUnlocked.class,
                () -> ProgressionManager.onBossDefeated(new BossEvents.BossDefeated(ctx)));
        assertEquals(List.of(), second);
        PlayerProgressionData saved = PlayerProgressionData.deserialize(first.get(0).getData().serialize());
        assertEquals(2, saved.getBossKills("duality:warden"));
        assertTrue(saved.hasMilestone("first_warden_kill") && saved.hasMilestone("first_boss_defeat"));
    }

    @Test
    void naturalSpawnsRollTheWeightedTierWhileCommandSpawnsAreLeftAlone() {
        ServerLevel level = new MinecraftServer().m_129783_();
        DualityConfig.rarityCommonWeight.set(0.0);
        DualityConfig.rarityUncommonWeight.set(0.0);
        DualityConfig.rarityRareWeight.set(0.0);
        DualityConfig.rarityEpicWeight.set(1.0);
        DualityConfig.rarityLegendaryWeight.set(0.0);
        DualityConfig.rarityGodlikeWeight.set(0.0);
        try {
            Zombie natural = EntityType.f_20501_.m_20615_(level);
            MobRarityEvents.onMobFinalizeSpawn(new MobSpawnEvent.FinalizeSpawn(natural, level, MobSpawnType.NATURAL));
            assertEquals(MobRarity.EPIC, MobRarityManager.getRarity(natural));
            assertTrue(natural.m_21233_() >= 50.0F); // 20 x 2.5, more if the roll also made it an elite
            Zombie command = EntityType.f_20501_.m_20615_(level);
            MobRarityEvents.onMobFinalizeSpawn(new MobSpawnEvent.FinalizeSpawn(command, level, MobSpawnType.COMMAND));
            assertTrue(!MobRarityManager.hasRarity(command));
            DualityConfig.rarityEpicWeight.set(0.0);
            DualityConfig.rarityGodlikeWeight.set(2.0);
            Zombie godlike = EntityType.f_20501_.m_20615_(level);
            MobRarityEvents.onMobFinalizeSpawn(new MobSpawnEvent.FinalizeSpawn(godlike, level, MobSpawnType.NATURAL));
            assertEquals(MobRarity.GODLIKE, MobRarityManager.getRarity(godlike));
        } finally {
            DualityConfig.rarityCommonWeight.set(59.68);
            DualityConfig.rarityUncommonWeight.set(24.0);
            DualityConfig.rarityRareWeight.set(10.0);
            DualityConfig.rarityEpicWeight.set(5.0);
            DualityConfig.rarityLegendaryWeight.set(1.2);
            DualityConfig.rarityGodlikeWeight.set(0.12);
        }
    }
}
