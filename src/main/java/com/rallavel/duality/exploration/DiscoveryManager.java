/*
 * Tracks which registered world content each server player has visited and tallies alignment
 * knowledge from it. Every 40 ticks, in the end phase of a server player's tick, the handler reads
 * the player's biome and dimension ids and compares them as strings with each enabled profile in
 * WorldContentRegistry, calling discover on each match. discover adds the content id to a
 * per-player concurrent set, and only on first insertion posts DiscoveryUnlocked and bumps one
 * knowledge counter. Both maps are static, keyed by player UUID, and nothing here removes their
 * entries.
 */
package com.rallavel.duality.exploration;

import com.rallavel.duality.Duality;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentRegistry;
import com.rallavel.duality.world.WorldContentType;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality")
public final class DiscoveryManager {
    private DiscoveryManager() {}

    private static final Map<UUID, Set<ResourceLocation>> discovered = new ConcurrentHashMap<>();

    private static final Map<UUID, AlignmentKnowledge> knowledge = new ConcurrentHashMap<>();

    private static final int POLL_INTERVAL = 40;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both phases, so keeping only END checks each player once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players are skipped; the pattern also binds the ServerPlayer for the calls
        // below.
        if (!(event.player instanceof ServerPlayer player)) return;

        // Only check the player's current biome and dimension every POLL_INTERVAL ticks
        if (player.f_19797_ % POLL_INTERVAL != 0) return;

        UUID pid = player.m_20148_();

        // When the biome holder has no key, biomeId is null and only dimension profiles can match
        // on this poll.
        ResourceLocation biomeId = player.m_9236_().m_204166_(player.m_20183_())
                .m_203543_().map(k -> k.m_135782_()).orElse(null);

        ResourceLocation dimId = player.m_9236_().m_46472_().m_135782_();

        for (WorldContentProfile profile : WorldContentRegistry.getAll()) {
            if (!profile.isEnabled()) continue;

            String profileIdStr = profile.getContentId().toString();

            // A profile has one type, so at most one of these two branches can fire for it on a
            // given poll.
            if (profile.getType() == WorldContentType.DIMENSION &&
                profileIdStr.equals(dimId.toString())) {
                discover(pid, profile, "dimension");
            }

            if (profile.getType() == WorldContentType.BIOME &&
                biomeId != null && profileIdStr.equals(biomeId.toString())) {
                discover(pid, profile, "biome");
            }
        }
    }

    public static void discover(UUID pid, WorldContentProfile profile, String triggerType) {
        Set<ResourceLocation> set = discovered.computeIfAbsent(pid,
                k -> ConcurrentHashMap.newKeySet());

        // Set.add returns false for a repeat, so the event, the counter bump and the log happen
        // once per player and content id; standing in the same biome for 400 ticks polls 10 times
        // but unlocks once.
        if (!set.add(profile.getContentId())) return;

        MinecraftForge.EVENT_BUS.post(new DiscoveryEvents.DiscoveryUnlocked(pid, profile));

        AlignmentKnowledge ak = knowledge.computeIfAbsent(pid, k -> new AlignmentKnowledge());
        // Affinity strings other than these three leave every counter unchanged, although the
        // discovery stays recorded.
        switch (profile.getAlignmentAffinity()) {
            case "LIGHT" -> ak.lightKnowledge++;
            case "DARK" -> ak.darkKnowledge++;
            case "BALANCED" -> ak.balanceKnowledge++;
        }

        // Only the first 8 characters of the UUID string are logged.
        Duality.LOGGER.debug("[Duality] Discovery unlocked: {} ({}) for player {}",
                profile.getDisplayName(), triggerType, pid.toString().substring(0, 8));
    }

    public static boolean hasDiscovered(UUID pid, ResourceLocation contentId) {
        Set<ResourceLocation> set = discovered.get(pid);
        return set != null && set.contains(contentId);
    }

    public static Set<ResourceLocation> getDiscovered(UUID pid) {
        // Returns the stored set itself, so callers see later discoveries; a player with nothing
        // recorded gets the shared immutable empty set.
        return discovered.getOrDefault(pid, Collections.emptySet());
    }

    public static AlignmentKnowledge getKnowledge(UUID pid) {
        // Creates and stores a zeroed record for an unseen player instead of returning null, so
        // every lookup adds an entry.
        return knowledge.computeIfAbsent(pid, k -> new AlignmentKnowledge());
    }

    /**
     * Counts of first discoveries per affinity; the public fields are written directly by
     * discover.
     */
    public static class AlignmentKnowledge {
        public int lightKnowledge;
        public int darkKnowledge;
        public int balanceKnowledge;
    }
}
