/*
 * Maps an entity id string to a one-line weakness text. It runs case-insensitive substring tests
 * in a fixed order, then an entity-registry lookup, then falls back to a generic line. The first
 * matching group wins, so the order of the if blocks decides ids that contain several keywords.
 * Null or empty input returns a fixed hostile line without any lookup.
 */
package com.rallavel.duality.codex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class CodexWeaknessResolver {

    private CodexWeaknessResolver() {
    }

    public static String getWeakness(String rawId) {
        if (rawId == null || rawId.isEmpty()) {
            return "• Hostile entity; weak to Physical Impact.";
        }

        String idLower = rawId.toLowerCase();

        // Order decides overlaps here. minecraft:elder_guardian stops at this test before reaching
        // the aquatic "guardian" check. minecraft:wither_skeleton is excluded, so it falls through
        // to the undead group by way of "skeleton".
        if (idLower.contains("dragon") || (idLower.contains("wither") && !idLower.contains("wither_skeleton")) || idLower.contains("warden") || idLower.contains("elder_guardian")) {
            return "• Legendary Boss; weak to Perfect Balance Bursts & Equinox Slash.";
        }
        // Checked before the undead group, so minecraft:zombified_piglin is classed as a Nether
        // creature through "piglin".
        if (idLower.contains("blaze") || idLower.contains("magma_cube") || idLower.contains("ghast") || idLower.contains("piglin")) {
            return "• Nether creature; weak to Frost & Water attacks.";
        }
        if (idLower.contains("zombie") || idLower.contains("skeleton") || idLower.contains("phantom") || idLower.contains("husk") || idLower.contains("stray")) {
            return "• Undead creature; weak to Holy Light & Divine Smite.";
        }
        if (idLower.contains("spider") || idLower.contains("silverfish") || idLower.contains("endermite")) {
            return "• Arthropod entity; weak to Fire & Cleaving damage.";
        }
        if (idLower.contains("golem") || idLower.contains("shulker")) {
            return "• Armored Construct; weak to Lightning & Physical Impact.";
        }
        // Only ids that missed every earlier group get here. That is why minecraft:elder_guardian
        // never reaches this line even though it contains "guardian".
        if (idLower.contains("drowned") || idLower.contains("guardian") || idLower.contains("squid")) {
            return "• Aquatic entity; weak to Lightning & Impaling.";
        }

        // Fall back to the registered entity type's mob category
        ResourceLocation loc = ResourceLocation.m_135820_(rawId);
        // The registry step is reached only when no substring matched, as for minecraft:creeper or
        // minecraft:enderman. If loc is null, the type is null, or the value of m_20674_ is not
        // MobCategory.MONSTER, the final generic line is returned.
        if (loc != null) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(loc);
            if (type != null && type.m_20674_() == MobCategory.MONSTER) {
                return "• Hostile Monster; weak to Physical Impact & Elemental Bursts.";
            }
        }

        return "• Touched by Duality; weak to Physical Impact & Elemental Bursts.";
    }
}
