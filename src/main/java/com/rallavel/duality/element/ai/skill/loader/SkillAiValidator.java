/*
 * Rejects a Skill AI JSON only when it is null or lacks an id. Other fields are left to the
 * loader's defaults and the profile's clamping.
 */
package com.rallavel.duality.element.ai.skill.loader;

import com.rallavel.duality.Duality;

import net.minecraft.resources.ResourceLocation;

/**
 * Validates Skill AI JSON fields during datapack loading.
 */
public final class SkillAiValidator {

    private SkillAiValidator() {}

    public static boolean validate(SkillAiJson json, ResourceLocation fileId) {
        if (json == null) {
            Duality.LOGGER.error("Skill AI JSON is null: {}", fileId);
            return false;
        }

        // A blank id counts as missing, so an id made only of whitespace is rejected.
        if (json.id() == null || json.id().isBlank()) {
            Duality.LOGGER.error("Missing required 'id' in Skill AI JSON: {}", fileId);
            return false;
        }

        return true;
    }
}
