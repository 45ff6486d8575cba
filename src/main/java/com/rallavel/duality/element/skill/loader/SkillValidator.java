/*
 * Checks a bound skill record for the minimum needed to build a skill, logging the reason and
 * returning false when it falls short.
 */
package com.rallavel.duality.element.skill.loader;

import com.rallavel.duality.Duality;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure static utility to validate parsed JSON schemas of skill definitions.
 */
public final class SkillValidator {

    private SkillValidator() {}

    /**
     * Rejects a null record, which Gson yields for a JSON null, and a null or blank id or
     * element_id, where blank means empty or only whitespace.
     */
    public static boolean validate(@Nullable SkillJson dto, @Nullable ResourceLocation fileId) {
        if (dto == null) {
            Duality.LOGGER.error("Skill JSON file '{}' is null or empty.", fileId);
            return false;
        }
        if (dto.id() == null || dto.id().isBlank()) {
            Duality.LOGGER.error("Skill JSON in file '{}' missing required 'id' field.", fileId);
            return false;
        }
        if (dto.elementId() == null || dto.elementId().isBlank()) {
            Duality.LOGGER.error("Skill '{}' missing required 'element_id' field.", dto.id());
            return false;
        }
        return true;
    }
}
