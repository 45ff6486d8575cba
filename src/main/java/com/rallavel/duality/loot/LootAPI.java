/*
 * Static facade over the loot engine. Generation, preview, condition evaluation and threat-to-tier
 * translation go to LootManager, and definition lookups go to LootRegistry. Every method is a
 * one-line delegation except getLootByThreat, which combines both. The class holds no state, so
 * results reflect whatever the registry and manager hold at call time.
 */
package com.rallavel.duality.loot;

import com.rallavel.duality.threat.ThreatTier;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

// =============================================================================
// LootAPI
// =============================================================================

/**
 * LootAPI - public stable API for the Loot Engine.
 *
 * <p>All public consumers must use this class.</p>
 */
public final class LootAPI {

    /**
     * Private constructor keeps the class usable only through its static methods.
     */
    private LootAPI() {}

    // -------------------------------------------------------------------------
    // GENERATION
    // -------------------------------------------------------------------------

    public static List<LootResult> generate(LootContext context) {
        return LootManager.generate(context);
    }

    public static List<LootDefinition> preview(LootContext context) {
        return LootManager.preview(context);
    }

    public static String evaluateConditions(LootDefinition def, LootContext ctx) {
        return LootManager.evaluateConditions(def, ctx);
    }

    // -------------------------------------------------------------------------
    // REGISTRY
    // -------------------------------------------------------------------------

    public static LootDefinition getDefinition(ResourceLocation lootId) {
        return LootRegistry.get(lootId);
    }

    public static Collection<LootDefinition> getDefinitions() {
        return LootRegistry.getAll();
    }

    public static List<LootDefinition> getDefinitionsByTier(LootTier tier) {
        return LootRegistry.getByTier(tier);
    }

    public static List<LootDefinition> getDefinitionsByType(LootType type) {
        return LootRegistry.getByType(type);
    }

    public static List<LootDefinition> getDefinitionsByTierAtLeast(LootTier minTier) {
        return LootRegistry.getByTierAtLeast(minTier);
    }

    public static List<LootDefinition> getLootByBossTag(String bossTag) {
        return LootRegistry.getByBossTag(bossTag);
    }

    // -------------------------------------------------------------------------
    // LOOT QUERY
    // -------------------------------------------------------------------------

    public static LootTier getLootTier(ThreatTier threat) {
        return LootManager.threatToLootTier(threat);
    }

    /**
     * Same registry query as getDefinitionsByType; both return LootRegistry.getByType for the
     * given type.
     */
    public static List<LootDefinition> getLootByType(LootType type) {
        return LootRegistry.getByType(type);
    }

    public static List<LootDefinition> getLootByThreat(ThreatTier threat) {
        // The threat tier is translated to the highest loot tier it may receive.
        LootTier maxLoot = LootManager.threatToLootTier(threat);

        // Starts from every definition at ORDINARY or above and keeps those whose tier maxLoot is
        // at least. The result is the band from ORDINARY up to the threat's loot tier, in the
        // order the registry returned them.
        return LootRegistry.getByTierAtLeast(LootTier.ORDINARY).stream()
                .filter(d -> maxLoot.isAtLeast(d.getTier()))
                .toList();
    }

    /**
     * Counts definitions as the registry reports them, not filtered by tier or type.
     */
    public static int getDefinitionCount() {
        return LootRegistry.size();
    }
}
