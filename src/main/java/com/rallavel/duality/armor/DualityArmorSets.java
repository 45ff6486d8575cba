package com.rallavel.duality.armor;

import com.rallavel.duality.alignment.DualityStateResolver;
import com.rallavel.duality.element.ElementIds;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Worn-piece math for Duality armor: sums worn pieces to scale a partial set's per-piece bonuses, and
 * detects a full same-tier set. All methods are null-safe and work for any {@link LivingEntity}, though
 * only players have resolvable resonant states.
 */
public final class DualityArmorSets {

    /**
     * Slot order is irrelevant to the counts; every slot must hold Duality armor for a full set,
     * so a missing or foreign piece in any of the four ends the check.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private DualityArmorSets() {}

    /** The Duality {@link DualityArmorTier} of a stack, or {@code null} if it is not Duality armor. */
    @Nullable
    public static DualityArmorTier tierOf(@Nullable ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof DualityArmorItem armor
                ? armor.tier() : null;
    }

    /**
     * Counts the Duality pieces worn by tier. Each tier in the result maps to its number of equipped
     * pieces; tiers with no worn piece are absent. Detects partial and full sets alike.
     */
    @Nonnull
    public static Map<DualityArmorTier, Integer> wornPieces(@Nullable LivingEntity entity) {
        // EnumMap keeps iteration in tier declaration order, so sums built from it add up in a
        // fixed order on every call.
        Map<DualityArmorTier, Integer> counts = new EnumMap<>(DualityArmorTier.class);
        if (entity == null) {
            return counts;
        }
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // Empty slots and non-Duality items yield a null tier from tierOf and are skipped, so
            // a bare entity gives an empty map.
            DualityArmorTier tier = tierOf(entity.m_6844_(slot));
            if (tier != null) {
                counts.merge(tier, 1, Integer::sum);
            }
        }
        return counts;
    }

    /** Returns the tier of a full same-tier Duality set worn by {@code entity}, or {@code null}. */
    @Nullable
    public static DualityArmorTier fullSetTier(@Nullable LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        // The first slot's tier becomes the reference every other slot must match; four
        // HEAVY_UNHOLY pieces pass, while three plus one UNHOLY return null.
        DualityArmorTier first = null;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            DualityArmorTier tier = tierOf(entity.m_6844_(slot));
            if (tier == null) {
                return null;
            }
            if (first == null) {
                first = tier;
            } else if (first != tier) {
                return null;
            }
        }
        return first;
    }

    /** Whether {@code entity} wears a full set of {@code tier}. */
    public static boolean hasFullSet(@Nullable LivingEntity entity, @Nullable DualityArmorTier tier) {
        // A null tier is rejected first, or a null fullSetTier result would compare equal and
        // report a set that is not worn.
        return tier != null && fullSetTier(entity) == tier;
    }

    /**
     * The passives of a full same-tier set worn by {@code entity}, evaluated in its current resonant
     * state, or {@link DualityArmorPassives#NONE} when no full set is worn.
     */
    @Nonnull
    public static DualityArmorPassives fullSetPassives(@Nullable LivingEntity entity) {
        DualityArmorTier full = fullSetTier(entity);
        if (full != null) {
            // The state is resolved only once a full set is found, so Eclipse pieces read the
            // wearer's current Light, Dark or balanced record.
            return full.passives(stateOf(entity));
        }
        return DualityArmorPassives.NONE;
    }

    /**
     * Total damage bonus from worn Duality pieces for an {@code elementId} hit. Light hits use the
     * light damage bonus, Darkness hits the dark one; every other element or a missing id returns 0.
     * Each piece contributes a quarter of its tier's bonus.
     */
    public static double damageBonus(@Nullable LivingEntity entity, @Nullable ResourceLocation elementId) {
        if (elementId == null) {
            return 0.0;
        }
        boolean light = ElementIds.LIGHT.equals(elementId);
        boolean dark = ElementIds.DARKNESS.equals(elementId);
        // Only Light and Darkness ids go on; others return 0 before any slot is read or state
        // resolved.
        if (!light && !dark) {
            return 0.0;
        }
        // State is resolved once per call and shared by every tier, so mixed pieces read one
        // consistent resonant state.
        DualityStateResolver.ResonantState state = stateOf(entity);
        double total = 0.0;
        for (Map.Entry<DualityArmorTier, Integer> piece : wornPieces(entity).entrySet()) {
            DualityArmorPassives passives = piece.getKey().passives(state);
            // A quarter of the tier bonus per piece, so four pieces give the whole bonus; two
            // CELESTIAL pieces on a Light hit give 0.15 / 4 * 2 = 0.075.
            double perPiece = (light ? passives.lightDamage() : passives.darkDamage()) / 4.0;
            total += perPiece * piece.getValue();
        }
        return total;
    }

    /**
     * Total resistance bonus from worn Duality pieces against an {@code elementId} hit. Light hits use
     * the light resistance, Darkness hits the dark one; everything else returns 0. Each piece
     * contributes a quarter of its tier's bonus.
     */
    public static double resistanceBonus(@Nullable LivingEntity entity, @Nullable ResourceLocation elementId) {
        if (elementId == null) {
            return 0.0;
        }
        boolean light = ElementIds.LIGHT.equals(elementId);
        boolean dark = ElementIds.DARKNESS.equals(elementId);
        if (!light && !dark) {
            return 0.0;
        }
        DualityStateResolver.ResonantState state = stateOf(entity);
        double total = 0.0;
        for (Map.Entry<DualityArmorTier, Integer> piece : wornPieces(entity).entrySet()) {
            DualityArmorPassives passives = piece.getKey().passives(state);
            // Same quarter split as the damage bonus; three HEAVY_UNHOLY pieces against Darkness
            // give 0.28 / 4 * 3 = 0.21.
            double perPiece = (light ? passives.lightResistance() : passives.darkResistance()) / 4.0;
            total += perPiece * piece.getValue();
        }
        return total;
    }

    @Nonnull
    static DualityStateResolver.ResonantState stateOf(@Nullable LivingEntity entity) {
        // Non-players have no resonant state here and are read as BALANCED, which only changes
        // what Eclipse pieces give.
        return entity instanceof Player player ? DualityStateResolver.resolve(player)
                : DualityStateResolver.ResonantState.BALANCED;
    }
}
