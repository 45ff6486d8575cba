package com.rallavel.duality.element.skill;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.monster.ElementalMonsterApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * <p>Decides which entities may cast elemental skills. Players always may;
 * {@link ElementSkillExecutor#executeSkill} checks this before every cast.</p>
 *
 * <p>The one exception for non-players: elemental monsters that are spellcasters
 * may cast while elemental monsters are enabled.</p>
 */
public final class ElementSkillUser {

    private ElementSkillUser() {
    }

    /**
     * Checks if the given entity is a permitted player skill user.
     * Mobs return false.
     *
     * @param entity The entity to check.
     * @return True if the entity is a living player, false otherwise.
     */
    public static boolean isSkillUser(@Nullable LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        // Any living Player qualifies; no config or permission is checked here.
        return entity instanceof Player;
    }

    /**
     * @param entity The entity to check.
     * @return True for a living non-player spellcaster while elemental monsters are enabled.
     */
    public static boolean isMonsterSkillUser(@Nullable LivingEntity entity) {
        // Players are excluded so this check never overlaps isSkillUser.
        if (entity == null || !entity.m_6084_() || entity instanceof Player) {
            return false;
        }
        // A null config value counts as enabled, so spellcasters may cast before the config has
        // loaded.
        if (ElementConfig.enableElementalMonsters != null
                && !ElementConfig.enableElementalMonsters.get()) {
            return false;
        }
        return ElementalMonsterApi.isSpellcaster(entity);
    }

    /**
     * Logs a warning that a non-permitted entity attempted to execute or cast an elemental skill.
     *
     * @param entity The entity attempting the skill.
     * @param skillOrReason Description of the blocked attempt.
     */
    public static void logBlockedAttempt(@Nullable LivingEntity entity, @Nullable String skillOrReason) {
        if (entity == null) {
            return;
        }
        String entityName = entity.m_7755_().getString();
        String entityType = entity.m_6095_().m_20675_();
        // A null reason is replaced with a default message, so the warning always includes a
        // reason.
        Duality.LOGGER.warn("[ElementSkillGuard] Blocked skill cast attempt by non-player entity '{}' ({})! Reason: {}",
                entityName, entityType, skillOrReason != null ? skillOrReason : "Mobs are strictly banned from casting player elemental skills.");
    }
}
