package com.rallavel.duality.element.ai.skill;

/**
 * Classification categories for element combat skills.
 */
public enum SkillCategory {
    /**
     * These constants are unused by the scoring shown, so any order among them is not meaningful
     * here.
     */
    ATTACK,
    HEAL,
    BUFF,
    DEBUFF,
    ESCAPE,
    MOVEMENT,
    ULTIMATE,
    UTILITY
}
