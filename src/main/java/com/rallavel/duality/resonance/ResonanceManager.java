/*
 * Tracks, per player UUID, the resonances whose required items are all equipped and every
 * resonance ever activated. It turns each poll of equipped items into activation and deactivation
 * events. onCuriosPoll checks each registered profile against the equipped ids and posts
 * ResonanceActivated for ids absent from the previous set. It then posts ResonanceDeactivated for
 * previous ids no longer matched and stores the new set. Loading the class fills ResonanceRegistry
 * with the built-in profiles.
 */
package com.rallavel.duality.resonance;

import com.rallavel.duality.Duality;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * MODULE: Resonance Manager — Core Runtime
 *
 * Tracks active and unlocked resonances per player and posts
 * activation/deactivation events when the equipped set changes.
 */
public final class ResonanceManager {

    /**
     * The last poll's result per player, compared against on the next poll to find transitions.
     */
    private static final Map<UUID, Set<ResourceLocation>> activeResonances = new ConcurrentHashMap<>();
    /**
     * Only grows: ids are added on activation and never removed here, so a resonance stays
     * unlocked after its items are unequipped.
     */
    private static final Map<UUID, Set<ResourceLocation>> unlockedResonances = new ConcurrentHashMap<>();

    private ResonanceManager() {}

    // Register default resonance profiles. Runs on first use of this class, so the registry is
    // empty until ResonanceManager is loaded.
    static {
        registerDefaults();
    }

    /** The built-in resonances; ContentReloadListener puts them back after each clear. */
    public static void registerDefaults() {
        // The path strings must match the switch cases in ResonanceBonuses for bonuses to apply.
        ResonanceRegistry.register(ResonanceProfile.builder()
                .resonanceId(id("divine_covenant"))
                .displayName("Divine Covenant")
                .description("The light answers to those who fully commit.")
                .addRequiredItem(id("golden_gospel"))
                .addRequiredItem(id("holy_emblem"))
                .addRequiredItem(id("celestial_core"))
                .addBonusEffect("Attack damage +15%")
                .addBonusEffect("Max health +4")
                .addBonusEffect("Permanent Regeneration")
                .hidden(false)
                .build());

        ResonanceRegistry.register(ResonanceProfile.builder()
                .resonanceId(id("isolation_oath"))
                .displayName("Isolation Oath")
                .description("Darkness rewards those who embrace solitude.")
                .addRequiredItem(id("the_isolation"))
                .addRequiredItem(id("shadow_fragment"))
                .addRequiredItem(id("darkness_core"))
                .addBonusEffect("Attack damage +15%")
                .addBonusEffect("Movement speed +20%")
                .hidden(false)
                .build());

        ResonanceRegistry.register(ResonanceProfile.builder()
                .resonanceId(id("twilight_accord"))
                .displayName("Twilight Accord")
                .description("Perfect balance. Neither force dominates.")
                .addRequiredItem(id("duality_codex"))
                .addRequiredItem(id("eclipse_fragment"))
                .addRequiredItem(id("origin_fragment"))
                .addBonusEffect("Attack damage +10%")
                .addBonusEffect("Armor +4")
                .hidden(false)
                .build());

        // Shares darkness_core with isolation_oath, so wearing all four distinct items activates
        // both resonances and their bonuses apply together.
        ResonanceRegistry.register(ResonanceProfile.builder()
                .resonanceId(id("warden_legacy"))
                .displayName("Warden Legacy")
                .description("The ancient guardian's power lives on.")
                .addRequiredItem(id("warden_heart"))
                .addRequiredItem(id("darkness_core"))
                .addBonusEffect("Armor +8")
                .addBonusEffect("Armor toughness +4")
                .addBonusEffect("Knockback resistance +50%")
                .hidden(false)
                .build());

        ResonanceRegistry.register(ResonanceProfile.builder()
                .resonanceId(id("dragon_ascension"))
                .displayName("Dragon Ascension")
                .description("The last dragon's essence empowers you.")
                .addRequiredItem(id("dragon_essence"))
                .addRequiredItem(id("ancient_memory"))
                .addBonusEffect("Attack damage +8%")
                .addBonusEffect("Max health +2")
                .hidden(false)
                .build());
    }

    /**
     * Called during curio polling with the player's equipped item ids.
     * Posts events for resonances that started or stopped matching.
     */
    public static void onCuriosPoll(ServerPlayer player, Set<ResourceLocation> equipped) {
        UUID pid = player.m_20148_();
        // A player seen for the first time has an empty previous set, so every matching profile
        // counts as newly activated.
        Set<ResourceLocation> previous = activeResonances.getOrDefault(pid, Collections.emptySet());
        // Built fresh on each poll rather than edited in place, so previous stays intact while the
        // deactivation loop reads it.
        Set<ResourceLocation> current = new HashSet<>();

        for (ResonanceProfile profile : ResonanceRegistry.getAll()) {
            // Example: equipped {dragon_essence, ancient_memory, warden_heart} matches
            // dragon_ascension only, because warden_legacy also needs darkness_core.
            if (profile.matches(equipped)) {
                current.add(profile.getResonanceId());

                // Newly activated
                if (!previous.contains(profile.getResonanceId())) {
                    // Posted inside the loop, so bonus handlers run before activeResonances holds
                    // the new set and getActive still returns the old one.
                    MinecraftForge.EVENT_BUS.post(new ResonanceEvents.ResonanceActivated(pid, profile));
                    unlockedResonances.computeIfAbsent(pid, k -> new HashSet<>()).add(profile.getResonanceId());
                    // Only the first 8 characters of the UUID string are logged.
                    Duality.LOGGER.info("Resonance ACTIVATED: {} for player {} (items: {})",
                            profile.getDisplayName(), pid.toString().substring(0, 8), equipped);
                }
            }
        }

        // Deactivate no-longer-matching resonances
        for (ResourceLocation id : previous) {
            if (!current.contains(id)) {
                // An id no longer in the registry gets no deactivation event, yet the put below
                // still drops it from the active set.
                ResonanceProfile profile = ResonanceRegistry.get(id);
                if (profile != null) {
                    MinecraftForge.EVENT_BUS.post(new ResonanceEvents.ResonanceDeactivated(pid, profile));
                    Duality.LOGGER.info("Resonance DEACTIVATED: {} for player {}",
                            profile.getDisplayName(), pid.toString().substring(0, 8));
                }
            }
        }

        // Replaces the player's entry wholesale; a player whose items now match nothing is stored
        // with an empty set, not removed.
        activeResonances.put(pid, current);
    }

    public static Set<ResourceLocation> getActive(UUID pid) {
        // A player never polled gets the immutable empty set.
        return activeResonances.getOrDefault(pid, Collections.emptySet());
    }

    public static Set<ResourceLocation> getUnlocked(UUID pid) {
        return unlockedResonances.getOrDefault(pid, Collections.emptySet());
    }

    public static boolean hasUnlocked(UUID pid, ResourceLocation resonanceId) {
        return getUnlocked(pid).contains(resonanceId);
    }

    private static ResourceLocation id(String path) {
        // Every built-in resonance id and required item lives in the duality namespace.
        return new ResourceLocation("duality", path);
    }
}
