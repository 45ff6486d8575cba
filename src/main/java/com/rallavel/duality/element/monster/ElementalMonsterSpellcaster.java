package com.rallavel.duality.element.monster;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementalMonsterCapability;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillCooldownManager;
import com.rallavel.duality.element.skill.ElementSkillExecutor;
import com.rallavel.duality.element.skill.ElementSkillRegistry;
import com.rallavel.duality.element.skill.ElementSkillResult;
import com.rallavel.duality.element.skill.ElementSkillUser;
import com.rallavel.duality.registry.ModItems;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Runs an elemental monster's cast request through strict validation before any
 * skill effect executes. A rejected cast never starts a cooldown.
 *
 * <p>Validation order (first failure wins, returned as a {@link CastRejection}
 * so callers/tests can assert the precise reason):
 * <ol>
 *   <li>caster presence and server side</li>
 *   <li>caster alive and an elemental monster</li>
 *   <li>caster permitted to use monster skills</li>
 *   <li>skill resolved and registered</li>
 *   <li>skill element matches the monster's element</li>
 *   <li>skill not on cooldown</li>
 *   <li>target presence and same level</li>
 *   <li>target eligibility and range</li>
 *   <li>line of sight</li>
 * </ol>
 */
public final class ElementalMonsterSpellcaster {

    /** Why a cast attempt was rejected. {@link #NONE} means the cast may proceed. */
    public enum CastRejection {
        /** Cast is allowed to proceed. */
        NONE,
        /** Caster is missing, removed, or on the client side. */
        INVALID_CASTER,
        /** Caster is dead or not an elemental monster. */
        CASTER_NOT_ELIGIBLE,
        /** Caster is not permitted to use monster skills. */
        NO_SPELLCASTING_PERMISSION,
        /** No registered skill for the monster's element, or the skill failed to execute. */
        SPELL_NOT_FOUND,
        /** Spell element does not match the monster's element. */
        ELEMENT_MISMATCH,
        /** Spell is on cooldown. */
        ON_COOLDOWN,
        /** Target missing, removed, the caster itself, or in another level. */
        INVALID_TARGET,
        /** Target dead, invulnerable, a spectator, or out of range. */
        TARGET_NOT_ELIGIBLE,
        /** No line of sight to the target. */
        NO_LINE_OF_SIGHT;

        /** Convenience flag — true only for {@link #NONE}. */
        public boolean allowed() {
            // Every other constant is a failure reason.
            return this == NONE;
        }
    }

    /**
     * Static-only holder; never instantiated.
     */
    private ElementalMonsterSpellcaster() {}

    /**
     * Resolve the charm skill bound to an elemental monster's element.
     */
    @Nullable
    public static ResourceLocation resolveSpell(@Nullable ResourceLocation elementId) {
        // A null element is passed straight through; the result may be null, and validate reports
        // that as SPELL_NOT_FOUND.
        return ModItems.getBasicCharmSkill(elementId);
    }

    /**
     * Run the full gate for a cast request. Reads cooldown only — never starts it.
     */
    @Nonnull
    public static CastRejection validate(@Nullable LivingEntity caster,
                                         @Nullable LivingEntity target,
                                         @Nullable ResourceLocation skillId) {
        // 1. Caster presence; server side only.
        if (caster == null || caster.m_213877_() || caster.m_9236_().m_5776_()) {
            // Removed entities and client-side calls are rejected before the capability is read.
            return CastRejection.INVALID_CASTER;
        }
        ElementalMonsterCapability cap = ElementalMonsterApi.get(caster).orElse(null);
        // Dead casters are grouped with non-elemental ones under a single rejection reason.
        if (!caster.m_6084_() || cap == null || !cap.hasElement()) {
            return CastRejection.CASTER_NOT_ELIGIBLE;
        }
        // 3. Monster skill permission.
        if (!ElementSkillUser.isMonsterSkillUser(caster)) {
            // This is a separate permission check from ElementalMonsterApi.isSpellcaster's
            // flag-and-tier rule.
            return CastRejection.NO_SPELLCASTING_PERMISSION;
        }

        // 4. Skill resolution + element match. Missing → SPELL_NOT_FOUND;
        // mismatch → ELEMENT_MISMATCH.
        if (skillId == null) {
            // A null id comes from an element that has no bound charm skill.
            return CastRejection.SPELL_NOT_FOUND;
        }
        ElementSkill skill = ElementSkillRegistry.lookup(skillId);
        if (skill == null) {
            return CastRejection.SPELL_NOT_FOUND;
        }
        // This is checked before the cooldown, so a mismatched skill reports ELEMENT_MISMATCH even
        // if it is also cooling down.
        if (!matchesElement(skill, cap.getElementId())) {
            return CastRejection.ELEMENT_MISMATCH;
        }
        // Read only. The cooldown is started by tryCast, only after a successful execution.
        if (ElementSkillCooldownManager.isOnCooldown(caster, skillId)) {
            return CastRejection.ON_COOLDOWN;
        }

        // 5. Target presence, level.
        if (target == null || target.m_213877_() || target == caster
                || target.m_9236_() != caster.m_9236_()) {
            // Self-targeting and targets in a different level are rejected before any distance is
            // measured. Distance across levels would be meaningless.
            return CastRejection.INVALID_TARGET;
        }
        // 6. Target eligibility and range.
        if (!isTargetEligible(caster, target, skill)) {
            // Runs only after the level check, so the squared distance compares positions within
            // the same level.
            return CastRejection.TARGET_NOT_ELIGIBLE;
        }
        // 7. Line of sight.
        return caster.m_142582_(target)
                ? CastRejection.NONE
                : CastRejection.NO_LINE_OF_SIGHT;
    }

    /**
     * Verify the resolved spell element matches the caster's monster element.
     */
    public static boolean matchesElement(@Nullable ElementSkill skill,
                                         @Nullable ResourceLocation monsterElement) {
        // Either side being null means there is no match, never a wildcard.
        if (skill == null || monsterElement == null) {
            return false;
        }
        ResourceLocation skillElement = skill.getElementId();
        // An equality check on the full id, including namespace and path.
        return skillElement != null && skillElement.equals(monsterElement);
    }

    /**
     * Target eligibility — rejects dead or invulnerable targets, spectator
     * players, and anything outside the spell's range (16 blocks if unset).
     */
    public static boolean isTargetEligible(@Nonnull LivingEntity caster,
                                            @Nullable LivingEntity target,
                                            @Nonnull ElementSkill skill) {
        // Invulnerable targets are rejected here instead of letting the skill waste its cast.
        if (target == null || !target.m_6084_() || target.m_20147_()) {
            return false;
        }
        if (target instanceof Player player && player.m_5833_()) {
            return false;
        }
        // A non-positive range falls back to 16 blocks.
        double range = skill.getRange() > 0 ? skill.getRange() : 16.0d;
        // Squared distance is compared with squared range to avoid a sqrt. For example, range 16
        // gives 256, so a target at distance 15 (225) passes and one at 17 (289) fails.
        return caster.m_20280_(target) <= range * range;
    }

    /**
     * Attempt to cast the monster's charm skill. On success, applies the
     * monster-tier cooldown, stamps the capability's last-cast tick, and returns
     * {@link CastRejection#NONE}. On a validation failure, nothing is mutated and
     * the rejection reason is returned.
     */
    @Nonnull
    public static CastRejection tryCast(@Nullable Mob mob) {
        // A null mob is reported like a missing caster, matching the first validate step.
        if (mob == null) {
            return CastRejection.INVALID_CASTER;
        }
        ResourceLocation elementId = ElementalMonsterApi.getElement(mob);
        ResourceLocation skillId = resolveSpell(elementId);
        // The mob's current AI attack target; it may be null, and validate rejects that.
        LivingEntity target = mob.m_5448_();
        CastRejection rejection = validate(mob, target, skillId);
        if (!rejection.allowed()) {
            return rejection;
        }
        // A second lookup, because validate only reports a reason and does not return the skill.
        ElementSkill skill = ElementSkillRegistry.lookup(skillId);
        if (skill == null) {
            return CastRejection.SPELL_NOT_FOUND;
        }

        // Face the target's eyes and align the head with the body before casting.
        Vec3 targetEyes = target.m_146892_();
        // Rotation runs after validation, so a rejected cast never turns the mob.
        mob.m_7618_(EntityAnchorArgument.Anchor.EYES, targetEyes);
        mob.m_5616_(mob.m_146908_());

        // The context gets no extra payload; the skill works from the mob alone.
        ElementSkillContext context = ElementSkillContext.of(mob, null);
        ElementSkillResult result = ElementSkillExecutor.executeSkill(skillId, context);
        if (!result.success()) {
            // An execution failure is reported as SPELL_NOT_FOUND, and neither the cooldown nor
            // the last-cast tick is set.
            return CastRejection.SPELL_NOT_FOUND;
        }

        // The cooldown is started only after the effect succeeds, keeping the rule that a rejected
        // or failed cast never starts one.
        applyMonsterCooldown(mob, skill);
        // The last-cast tick uses the level's game time.
        ElementalMonsterApi.get(mob).ifPresent(cap -> cap.setLastCastTick(mob.m_9236_().m_46467_()));
        Duality.LOGGER.debug("[ElementalMonster] {} cast {} (element={})",
                mob.m_7755_().getString(), skillId, elementId);
        return CastRejection.NONE;
    }

    /**
     * Stamp the monster-tuned cooldown for a cast. Reads the entity's configured
     * multiplier; never shortens the skill's base cooldown.
     */
    public static void applyMonsterCooldown(@Nonnull LivingEntity caster, @Nonnull ElementSkill skill) {
        // Skills with no cooldown, or a negative one, are left without one.
        int baseTicks = skill.getCooldownTicks();
        if (baseTicks <= 0) {
            return;
        }
        // The multiplier comes from the entity's capability, not from
        // configuredCooldownMultiplier.
        int effective = monsterCooldownTicks(baseTicks, ElementalMonsterApi.getCooldownMultiplier(caster));
        ElementSkillCooldownManager.setCooldown(caster, skill, effective);
    }

    /**
     * Tuned cooldown duration: the base cooldown scaled by the multiplier, never
     * allowed below the base.
     */
    public static int monsterCooldownTicks(int baseTicks, float multiplier) {
        // Matches applyMonsterCooldown: no base cooldown means no cooldown.
        if (baseTicks <= 0) {
            return 0;
        }
        // Multipliers below 1 are raised to 1, so the result can never be shorter than the base.
        float effective = Math.max(1.0f, multiplier);
        // Rounds up. For example, base 20 with multiplier 1.5 gives 30, and base 7 with 1.5 gives
        // ceil(10.5) = 11.
        return Math.max(baseTicks, (int) Math.ceil(baseTicks * (double) effective));
    }

    /** Configured cooldown multiplier, defaulting to 1.5 if the option is unset. */
    public static float configuredCooldownMultiplier() {
        // The config handle may be null before the config is built; the default is used then.
        if (ElementConfig.monsterCooldownMultiplier == null) {
            return ElementalMonsterCapability.DEFAULT_COOLDOWN_MULTIPLIER;
        }
        // Configured values below 1.0 are raised to 1.0.
        return Math.max(1.0f, ElementConfig.monsterCooldownMultiplier.get().floatValue());
    }
}
