package com.rallavel.duality.element.resistance.loader;

import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.reaction.ReactionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Pre-registration validator for {@link ResistanceJsonDefinition} entries.
 * Checks for valid entity, elements, reaction ids, and value bounds.
 */
public final class ResistanceValidator {

    /**
     * The result of validating a resistance profile.
     */
    public record ValidationResult(boolean valid, List<String> errors, List<String> warnings) {}

    private ResistanceValidator() {}

    /**
     * Validates a single resistance definition against registries and basic bounds.
     *
     * @param def     The definition to validate.
     * @param seenIds Current set of successfully processed/seen resource IDs to check duplicates.
     * @return Validation results including any warnings or errors.
     */
    @Nonnull
    public static ValidationResult validate(@Nonnull ResistanceJsonDefinition def, @Nonnull Set<ResourceLocation> seenIds) {
        // Errors make the profile invalid; warnings are reported but still leave it valid, so only
        // a missing or duplicate ID rejects it.
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        if (def.id() == null) {
            errors.add("Profile ID is missing or null");
            // Returns early because the duplicate check and messages below all depend on a
            // non-null ID.
            return new ValidationResult(false, errors, warnings);
        }

        // 1. Duplicate ID Check
        if (seenIds.contains(def.id())) {
            // The ID is not added to seenIds here; the caller must record accepted IDs or
            // duplicates go undetected.
            errors.add("Duplicate resistance profile ID: " + def.id());
        }

        // 2. Entity Type Check (warning only)
        if (def.entityType() == null || !ForgeRegistries.ENTITY_TYPES.containsKey(def.entityType())) {
            // A null entity type also takes this branch, so the message then reads "null" rather
            // than an ID.
            warnings.add("Entity type not registered in Forge entity registry: " + def.entityType());
        }

        // 3. Element ID Checks in multipliers/vulnerabilities
        for (ResourceLocation elId : def.elementMultipliers().keySet()) {
            // Unknown element IDs only warn, so a profile may load before or without those
            // elements being registered.
            if (ElementRegistry.get(elId) == null) {
                warnings.add("Unknown element ID in resistances: " + elId);
            }
        }
        for (ResourceLocation elId : def.vulnerabilities().keySet()) {
            if (ElementRegistry.get(elId) == null) {
                warnings.add("Unknown element ID in vulnerabilities: " + elId);
            }
        }

        // 4. Reaction ID Checks in blockedReactions
        for (ResourceLocation rId : def.blockedReactions()) {
            if (ReactionRegistry.get(rId) == null) {
                warnings.add("Unknown reaction ID in blockedReactions: " + rId);
            }
        }

        // 5. Multiplier bounds checks
        validateMultiplier("genericDamageMultiplier", def.genericDamageMultiplier(), warnings);
        validateMultiplier("reactionMultiplier", def.reactionMultiplier(), warnings);
        validateMultiplier("damageOverTimeMultiplier", def.damageOverTimeMultiplier(), warnings);
        validateMultiplier("healingMultiplier", def.healingMultiplier(), warnings);

        return new ValidationResult(errors.isEmpty(), errors, warnings);
    }

    /**
     * Only reports out-of-range values; this method changes nothing, so any clamping the message
     * mentions happens elsewhere.
     */
    private static void validateMultiplier(String name, float val, List<String> warnings) {
        // Both ends are inclusive: 0.0 and 10.0 pass, 10.01 warns. NaN fails both comparisons and
        // passes silently.
        if (val < 0.0f || val > 10.0f) {
            warnings.add("Multiplier '" + name + "' value " + val + " is outside recommended range [0.0, 10.0]. Clamping will occur.");
        }
    }
}
