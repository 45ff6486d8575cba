/*
 * Checks a parsed reaction definition and collects every problem into one ValidationResult instead
 * of stopping at the first, except that a null id ends the check at once. valid is true only when
 * no message was added. For example, a duplicate id with cooldownTicks of -5 yields two messages
 * and valid false.
 */
package com.rallavel.duality.element.reaction.loader;

import com.rallavel.duality.element.ElementRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Validates JSON-based reaction definitions at load time.
 */
public final class ReactionValidator {

    public record ValidationResult(boolean valid, List<String> errors) {
    }

    private ReactionValidator() {
    }

    /**
     * Perform ID, element existence, self-reaction, executor and range validation.
     */
    @Nonnull
    public static ValidationResult validate(@Nonnull ReactionJsonDefinition def, @Nonnull Set<ResourceLocation> seenIds) {
        List<String> errors = new ArrayList<>();

        // 1. Missing and duplicate IDs check
        if (def.id() == null) {
            errors.add("Reaction ID is missing or null");
            return new ValidationResult(false, errors);
        }
        // seenIds holds the ids the loader has already accepted in this reload, so only a repeat
        // of an accepted id is flagged.
        if (seenIds.contains(def.id())) {
            errors.add("Duplicate reaction ID detected: " + def.id());
        }

        // 2. Unknown Element IDs check
        if (def.primaryElement() == null || ElementRegistry.get(def.primaryElement()) == null) {
            errors.add("Unknown primary element ID: " + def.primaryElement());
        }
        if (def.secondaryElement() == null || ElementRegistry.get(def.secondaryElement()) == null) {
            errors.add("Unknown secondary element ID: " + def.secondaryElement());
        }

        // 3. Self reaction definitions check
        if (def.primaryElement() != null && def.primaryElement().equals(def.secondaryElement())) {
            errors.add("Self reaction is invalid (primary and secondary element cannot be identical): " + def.primaryElement());
        }

        // 4. Unknown reaction factory executor type check
        if (!ReactionExecutorFactory.hasExecutor(def.executorType())) {
            errors.add("Unknown reaction executor type: " + def.executorType());
        }

        // 5. Cooldown & Priority range checks
        if (def.cooldownTicks() < 0) {
            errors.add("Cooldown ticks cannot be negative: " + def.cooldownTicks());
        }
        if (def.priority() < 0) {
            errors.add("Priority cannot be negative: " + def.priority());
        }

        return new ValidationResult(errors.isEmpty(), errors);
    }
}
