/*
 * Runs the boss, loot and progression rules in process, without the launcher. Content is loaded
 * through its reload listeners, loot generation is fed hand-built registries and contexts, and
 * progression credit is read off the Forge event bus. The capture helper listens for one event
 * type while an action runs, which lets the tests see rejections and progression updates as the
 * code posts them. Tests that fill the static LootRegistry clear it before and after, because it
 * is shared across tests in the same run.
 */
package com.rallavel.duality.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.boss.BossRegistry;
import com.rallavel.duality.elite.EliteRegistry;
import com.rallavel.duality.progression.ProgressionEvents;
import com.rallavel.duality.progression.ProgressionManager;
import com.rallavel.duality.resonance.ResonanceRegistry;
import com.rallavel.duality.threat.ThreatRegistry;
import com.rallavel.duality.threat.ThreatTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** The rules under the boss, progression and loot jobs, in process. */
class BossRulesTest {

    @Test
    void contentReloadsKeepTheBuiltInsAndLoadTheShippedProfiles() {
        // The content listeners are gathered into a fresh event and reloaded twice from the
        // classpath, so the assertions show the built-ins and shipped profiles are still in place
        // after a second reload.
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        com.rallavel.duality.content.ContentReloadListener.onAddReloadListener(event);
        for (int load = 0; load < 2; load++) event.getListeners().forEach(l -> l.reloadNow(ResourceManager.CLASSPATH));
        assertEquals(ThreatTier.LEGENDARY, ThreatRegistry.getPredefined(WitherBoss.class));
        assertTrue(EliteRegistry.isRegistered(EntityType.f_20524_));
        assertNotNull(EliteRegistry.get(new ResourceLocation("duality", "necrotic_zombie")));
        assertTrue(ResonanceRegistry.size() > 0);
        assertTrue(com.rallavel.duality.codex.CodexRegistry.getAll().size() > 0);
        BossProfile wither = BossRegistry.get(new ResourceLocation("duality", "wither"));
        // The wither profile's phases trigger at full health, then at 60% and at 30%, in that
        // order.
        assertEquals(List.of(1.0, 0.6, 0.3), wither.getPhases().stream().map(BossProfile.PhaseData::triggerHp).toList());
        assertTrue(LootRegistry.get(new ResourceLocation("duality", "elite_trophy")).isGuaranteed());
    }

    /**
     * Listens with NORMAL priority, and the false argument leaves out canceled events. Every event
     * of the given type posted on the bus while the action runs is added to the returned list in
     * posting order.
     */
    private static <T extends Event> List<T> capture(Class<T> type, Runnable action) {
        List<T> seen = new ArrayList<>();
        Consumer<T> listener = seen::add;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, listener);
        action.run();
        return seen;
    }

    @Test
    void lootKeepsGuaranteedDropsRejectsLowThreatAndRollsWeightsByShare() {
        // Starts from an empty registry so only the entries registered below take part in
        // generation.
        LootRegistry.clear();
        // The entry "sure" is guaranteed with a fixed quantity of 2 for bosses tagged wither,
        // "only" is a plain weight-5 entry, "mythic" needs GODLIKE threat, and "other_boss" is
        // guaranteed but only for dragon-tagged bosses.
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "sure")).guaranteed(true)
                .minQuantity(2).maxQuantity(2).addRequiredBossTag("wither").build());
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "only")).weight(5).build());
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "mythic")).weight(5)
                .requiredThreat(ThreatTier.GODLIKE).build());
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "other_boss")).guaranteed(true)
                .addRequiredBossTag("dragon").build());
        BossProfile profile = BossProfile.builder().bossId(new ResourceLocation("duality", "wither")).addTag("wither").build();
        // A LEGENDARY victory over a wither-tagged profile: "sure" matches the tag, "other_boss"
        // is left out without any rejection event, and "mythic" fails the threat check and is
        // posted as LootRejected.
        LootContext ctx = LootContext.builder().bossProfile(profile).threatTier(ThreatTier.LEGENDARY).combatResult("VICTORY").build();
        List<LootEvents.LootRejected> rejected = new ArrayList<>();
        List<LootResult> results = new ArrayList<>();
        rejected.addAll(capture(LootEvents.LootRejected.class, () -> results.addAll(LootManager.generate(ctx))));
        // the mythic entry is rejected, so "only" is the sole weighted entry and its share is 1: it always drops
        assertEquals(List.of("t:mythic"), rejected.stream().map(r -> r.getDefinition().getLootId().toString()).toList());
        // The guaranteed entry comes first in the results, ahead of the weighted pick.
        assertEquals(List.of("t:sure", "t:only"), results.stream().map(r -> r.getDefinition().getLootId().toString()).toList());
        assertEquals(2, results.get(0).getQuantity());
        // elites get only guaranteed entries that match their loot tags
        LootRegistry.register(LootDefinition.builder().lootId(new ResourceLocation("t", "trophy")).guaranteed(true)
                .addRequiredBossTag("elite").build());
        // With the elite tag only the guaranteed trophy drops, because "sure" needs the wither tag
        // and "only" is not guaranteed. An empty tag set yields nothing at all.
        assertEquals(List.of("t:trophy"), LootManager.generateFromTags(java.util.Set.of("elite"), ThreatTier.EPIC).stream()
                .map(r -> r.getDefinition().getLootId().toString()).toList());
        assertEquals(List.of(), LootManager.generateFromTags(java.util.Set.of(), ThreatTier.EPIC));
        // Cleared again so these test entries do not reach other tests that read the static
        // registry.
        LootRegistry.clear();
    }

    @Test
    void aBossDefeatCreditsEveryParticipantAndCountsEachKill() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        BossContext ctx = BossContext.builder().bossUuid(UUID.randomUUID())
                .profile(BossProfile.builder().bossId(new ResourceLocation("duality", "warden")).build())
                .addParticipant(a).addParticipant(b).build();
        // The same defeat is handled twice, and each pass posts one update per participant with
        // that player's new count, so a and b go to 1 and then to 2.
        List<ProgressionEvents.ProgressionUpdated> credited = capture(ProgressionEvents.ProgressionUpdated.class, () -> {
            ProgressionManager.onBossDefeated(new BossEvents.BossDefeated(ctx));
            ProgressionManager.onBossDefeated(new BossEvents.BossDefeated(ctx));
        });
        assertEquals(Set.of(a + " 1", b + " 1", a + " 2", b + " 2"),
                credited.stream().map(e -> e.getPlayerId() + " " + e.getNewCount()).collect(Collectors.toSet()));
        // The size is checked separately because the set would hide a duplicate event.
        assertEquals(4, credited.size());
    }
}
