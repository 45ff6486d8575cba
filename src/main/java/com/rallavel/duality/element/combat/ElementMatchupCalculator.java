package com.rallavel.duality.element.combat;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.element.ElementIds;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Universal Element Matchup System.
 *
 * Mechanic: Dựa vào Alignment (Light/Dark) của attacker vs victim.
 * - LIGHT vs DARK = Damage x2 (điểm yếu tột đỉnh)
 * - Same alignment = no change (x1.0) - đỡ đòn bình thường
 * - Neutral vs any = no change (x1.0) - không có bonus/penalty
 */
public final class ElementMatchupCalculator {

    private ElementMatchupCalculator() {}

    // ─── Element Alignment ───

    public enum Alignment {
        LIGHT,      // Water, Earth, Nature, Lightning, Light
        DARK,       // Fire, Ice, Darkness
        NEUTRAL     // No affiliation
    }

    // ─── Light Elements ───
    private static final Set<ResourceLocation> LIGHT_ELEMENTS = Set.of(
            new ResourceLocation("duality", "water"),
            new ResourceLocation("duality", "earth"),
            new ResourceLocation("duality", "nature"),
            new ResourceLocation("duality", "lightning"),
            new ResourceLocation("duality", "light")
    );

    // ─── Dark Elements ───
    private static final Set<ResourceLocation> DARK_ELEMENTS = Set.of(
            new ResourceLocation("duality", "fire"),
            new ResourceLocation("duality", "ice"),
            new ResourceLocation("duality", "darkness")
    );

    // ═══════════════════════════════════════════════════════════════════
    // Element-Pair Matchup — opposite elements deal double damage to each
    // other. Element ids can be null → those degrade to 1.0.
    // ═══════════════════════════════════════════════════════════════════

    // Same element = resist (0.5×); opposite pair = 2.0×; everything else 1.0×.
    public static final float SAME_ELEMENT_MULTIPLIER = 0.5f;
    public static final float OPPOSED_ELEMENT_MULTIPLIER = 2.0f;

    // Fire↔Ice and Light↔Darkness are opposed.
    private static final Map<ResourceLocation, ResourceLocation> OPPOSED_ELEMENTS = Map.of(
            ElementIds.FIRE, ElementIds.ICE,
            ElementIds.ICE, ElementIds.FIRE,
            ElementIds.LIGHT, ElementIds.DARKNESS,
            ElementIds.DARKNESS, ElementIds.LIGHT);

    /**
     * Element-vs-element multiplier. Null stays neutral.
     */
    public static float getElementPairMultiplier(@Nullable ResourceLocation attackElement,
                                                 @Nullable ResourceLocation defenderElement) {
        // Neither side having an element gives no bonus and no resistance.
        if (attackElement == null || defenderElement == null) return 1.0f;
        // Checked before the opposed map, so an element never counts as opposed to itself.
        if (attackElement.equals(defenderElement)) return SAME_ELEMENT_MULTIPLIER;
        // Looking up the attacker's entry keeps this false for elements missing from the map,
        // since get returns null.
        if (defenderElement.equals(OPPOSED_ELEMENTS.get(attackElement))) {
            return OPPOSED_ELEMENT_MULTIPLIER;
        }
        return 1.0f;
    }

    public static boolean areOpposed(@Nullable ResourceLocation a, @Nullable ResourceLocation b) {
        // The map holds each pair both ways, so the result is the same whichever argument comes
        // first.
        return a != null && b != null && b.equals(OPPOSED_ELEMENTS.get(a));
    }

    @Nullable
    public static ResourceLocation getOpposedElement(@Nullable ResourceLocation elementId) {
        return elementId == null ? null : OPPOSED_ELEMENTS.get(elementId);
    }

    // ═══ Active Aura Vulnerability — an attack element that the victim's
    //     active aura opens gets a bonus scaled by the aura's intensity. ═══

    public static final float VULNERABILITY_PER_INTENSITY = 0.08F;
    public static final float MAX_AURA_VULNERABILITY = 0.40F;

    /** victim aura → attack element it opens +% to. */
    private static final Map<ResourceLocation, ResourceLocation> AURA_VULNERABILITIES = Map.of(
            ElementIds.FIRE, ElementIds.WATER,
            ElementIds.WATER, ElementIds.FIRE);

    /**
     * Only the aura's own entry is checked: a fire aura opens water and a water aura opens fire.
     */
    public static boolean opensVulnerability(@Nullable ResourceLocation aura,
                                             @Nullable ResourceLocation attackElement) {
        return aura != null && attackElement != null
                && attackElement.equals(AURA_VULNERABILITIES.get(aura));
    }

    /** Rate 0.08/intensity (cap 0.40). */
    public static float auraVulnerabilityMultiplier(int intensity) {
        if (intensity <= 0) return 1.0f;
        // Example: intensity 3 gives 1.24; intensity 5 or more reaches the 0.40 cap and gives
        // 1.40.
        return 1.0f + Math.min(VULNERABILITY_PER_INTENSITY * intensity,
                MAX_AURA_VULNERABILITY);
    }

    /** Strongest open vulnerability over the victim's auras vs the attack element. */
    public static float getAuraVulnerabilityMultiplier(@Nullable LivingEntity target,
                                                       @Nullable ResourceLocation attackElement) {
        if (target == null || attackElement == null) return 1.0f;
        float strongest = 1.0f;
        // When several auras open the same element, only the largest bonus counts; bonuses are
        // never added together.
        for (var snap : ElementAPI.getElements(target)) {
            if (opensVulnerability(snap.elementId(), attackElement)) {
                strongest = Math.max(strongest,
                        auraVulnerabilityMultiplier(snap.intensity()));
            }
        }
        // Stays 1.0 when no aura opens the attack element.
        return strongest;
    }

    // Per-thread one-shot mark: a victim marked here skips the alignment
    // matchup on its next calculation, so the multiplier isn't applied twice.
    private static final ThreadLocal<UUID> PAIR_MATCHUP_APPLIED = new ThreadLocal<>();

    public static void markPairMatchupApplied(@Nullable UUID victimId) {
        if (victimId == null) return;
        // Only one mark is held per thread, so marking a second victim replaces the first one.
        PAIR_MATCHUP_APPLIED.set(victimId);
    }

    public static boolean consumePairMatchupApplied(@Nullable UUID victimId) {
        UUID marked = PAIR_MATCHUP_APPLIED.get();
        // A mark for a different victim is left in place, and a later hit on the marked victim
        // will still use it.
        if (marked == null || !marked.equals(victimId)) return false;
        PAIR_MATCHUP_APPLIED.remove();
        return true;
    }

    /**
     * Tính toán multiplier dựa vào alignment của attacker và target.
     *
     * @param attacker Entity gây damage
     * @param target Entity nhận damage
     * @return Multiplier (1.0 hoặc 2.0)
     */
    public static float calculateMatchupMultiplier(@Nullable LivingEntity attacker, @Nullable LivingEntity target) {
        if (attacker == null || target == null) return 1.0f;
        // The mark is cleared here, so it skips only the next calculation for that victim.
        if (consumePairMatchupApplied(target.m_20148_())) return 1.0f;

        Alignment attackerAlignment = getEntityAlignment(attacker);
        Alignment targetAlignment = getEntityAlignment(target);

        // Only LIGHT against DARK, in either direction, gives a result other than 1.0.
        return getMatchupMultiplier(attackerAlignment, targetAlignment);
    }

    /**
     * Tính toán multiplier từ alignment của attacker và target.
     *
     * @param attacker Alignment của attacker
     * @param target Alignment của target
     * @return Multiplier (1.0, 2.0)
     */
    public static float getMatchupMultiplier(@Nonnull Alignment attacker, @Nonnull Alignment target) {
        // Light đánh Dark: x2
        if (attacker == Alignment.LIGHT && target == Alignment.DARK) {
            return 2.0f;
        }

        // Dark đánh Light: x2
        if (attacker == Alignment.DARK && target == Alignment.LIGHT) {
            return 2.0f;
        }

        // Same alignment, Light vs Neutral, Dark vs Neutral: x1
        return 1.0f;
    }

    /**
     * Lấy alignment của một element.
     */
    @Nonnull
    public static Alignment getElementAlignment(@Nullable ResourceLocation elementId) {
        if (elementId == null) return Alignment.NEUTRAL;

        if (LIGHT_ELEMENTS.contains(elementId)) {
            return Alignment.LIGHT;
        }
        if (DARK_ELEMENTS.contains(elementId)) {
            return Alignment.DARK;
        }
        // Elements in neither set, including unknown ids, are treated as neutral.
        return Alignment.NEUTRAL;
    }

    /**
     * Lấy alignment của một entity.
     * Player: dùng Dominance từ AlignmentManager
     * NPC: check persistent data hoặc default theo loại entity
     */
    @Nonnull
    public static Alignment getEntityAlignment(@Nonnull LivingEntity entity) {
        if (entity instanceof Player player) {
            // Player: dùng Dominance
            AlignmentManager.Dominance dominance = AlignmentManager.getDominance(player.m_20148_());
            // For players, dominance is checked before any element the player has.
            if (dominance == AlignmentManager.Dominance.LIGHT) return Alignment.LIGHT;
            if (dominance == AlignmentManager.Dominance.DARK) return Alignment.DARK;

            // Fallback: dùng element priority
            Optional<AfflictionSnapshot> active = ElementAPI.getHighestPriority(player);
            if (active.isPresent()) {
                return getElementAlignment(active.get().elementId());
            }
            return Alignment.NEUTRAL;
        }

        // NPC: check persistent data trước
        CompoundTag tag = entity.getPersistentData();
        // A tagged element takes priority over afflictions and the entity-type defaults.
        if (tag.m_128441_("duality:element")) {
            String elemStr = tag.m_128461_("duality:element");
            // An id that fails to parse gives null, and the lookup then moves on to active
            // afflictions.
            ResourceLocation elementId = ResourceLocation.m_135820_(elemStr);
            if (elementId != null) {
                return getElementAlignment(elementId);
            }
        }

        // NPC: check active affliction
        Optional<AfflictionSnapshot> active = ElementAPI.getHighestPriority(entity);
        if (active.isPresent()) {
            return getElementAlignment(active.get().elementId());
        }

        // Default: constructs/guardians = Light, hostile mobs = Dark
        if (entity instanceof IronGolem ||
                entity instanceof SnowGolem ||
                entity instanceof Villager ||
                entity instanceof Allay) {
            return Alignment.LIGHT;
        }

        // Checked after the golem and villager cases, so an entity matching both is treated as
        // LIGHT.
        if (entity instanceof Enemy) {
            return Alignment.DARK;
        }

        return Alignment.NEUTRAL;
    }
}
