package com.rallavel.duality.element.ai.skill.loader;

import com.google.gson.annotations.SerializedName;

/**
 * Raw JSON representation for Skill AI profile assignments.
 * This maps directly to datapack files located in `data/<namespace>/duality/skill_ai/*.json`.
 */
public record SkillAiJson(
        String id,
        @SerializedName("attack_weight") Double attackWeight,
        @SerializedName("heal_weight") Double healWeight,
        @SerializedName("buff_weight") Double buffWeight,
        @SerializedName("debuff_weight") Double debuffWeight,
        @SerializedName("escape_weight") Double escapeWeight,
        @SerializedName("combo_weight") Double comboWeight,
        @SerializedName("ultimate_weight") Double ultimateWeight,
        @SerializedName("preferred_element") String preferredElement,
        @SerializedName("preferred_range") Double preferredRange,
        @SerializedName("retreat_hp") Double retreatHp,
        Double aggression,
        Double randomness
) {
}
