package com.rallavel.duality.equipment;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.alignment.AlignmentWeight;
import com.rallavel.duality.equipment.effect.EquipmentEffect;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Common view of an equippable Duality object, used by the shared equipment
 * code to work with an item without caring which registry it came from.
 * A profile exposes two effect views:
 * <ul>
 *   <li>{@link #getEffects()}: free-form string tokens.</li>
 *   <li>{@link #getEquipmentEffects()}: the structured {@link EquipmentEffect} list.</li>
 * </ul>
 */
public interface EquipmentProfile {

    @Nonnull
    ResourceLocation getEquipmentId();

    @Nonnull
    String getDisplayName();

    @Nonnull
    String getRarity();

    @Nonnull
    List<String> getEffects();

    @Nonnull
    List<EquipmentEffect> getEquipmentEffects();

    @Nonnull
    default String getDescription() {
        // Empty means "no description"; the tooltip then skips the lore line unless a .lore
        // translation exists.
        return "";
    }

    /* -- Presentation metadata (tooltips / screens) -------------------- */

    @Nonnull
    default String getAffinity() {
        return "neutral";
    }

    @Nonnull
    default Affinity affinity() {
        // Parsing goes through Affinity.fromToken, so an override of getAffinity changes the
        // result of this method too.
        return Affinity.fromToken(getAffinity());
    }

    @Nonnull
    default String getOriginLabel() {
        return "";
    }

    @Nonnull
    default String getPassiveSummary() {
        return "";
    }

    @Nonnull
    default String getCurse() {
        return "";
    }

    @Nonnull
    default AlignmentWeight alignmentWeight() {
        return AlignmentWeight.NONE;
    }

    @Nonnull
    default EquipmentRarity rarity() {
        // Any rarity string that does not name a tier reads as COMMON, so a misspelt rarity shows
        // as Common and is not rejected.
        return EquipmentRarity.fromString(getRarity());
    }
}
