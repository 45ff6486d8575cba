/*
 * Deals direct element damage to one target and returns whether the hurt call accepted it. It
 * rejects null, dead or client-side targets, then picks a base value, which is its own or the
 * skill's. That value is scaled by context power and the caster's equipment bonus, then multiplied
 * by resistance, the element matchup against the target's monster element, aura vulnerability and
 * radial falloff. Before the hurt call, the invulnerability timer is reset and a pair-matchup flag
 * is set for the target, and a finally block always consumes that flag. A base of zero counts as
 * success, while a non-positive final damage counts as failure.
 */
package com.rallavel.duality.element.skill.effect;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.combat.ElementMatchupCalculator;
import com.rallavel.duality.element.monster.ElementalMonsterApi;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.equipment.EquipmentEffectEngine;

import javax.annotation.Nonnull;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Deals direct damage through the vanilla hurt call, after scaling it by the
 * element resistance, matchup, vulnerability and falloff multipliers.
 */
public final class DamageEffect implements SkillEffect {

    private final double baseDamage;

    /** @param baseDamage flat damage, 0 to fall back on the skill's base damage */
    public DamageEffect(double baseDamage) {
        // Negative values become 0, which makes execute fall back to the skill's base damage.
        this.baseDamage = Math.max(0, baseDamage);
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    @Override
    @Nonnull
    public SkillEffectType getType() {
        return SkillEffectType.DAMAGE;
    }

    @Override
    public boolean execute(@Nonnull ElementSkillContext context,
                           @Nonnull ElementSkill skill,
                           @Nonnull LivingEntity target) {
        if (target == null) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} result=FAIL failureCode=NULL_TARGET reason=Target entity is null", skill.getId());
            return false;
        }
        if (!target.m_6084_()) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} target={} result=FAIL failureCode=TARGET_DEAD reason=Target entity is dead", skill.getId(), target.m_20148_());
            return false;
        }
        if (target.m_9236_().m_5776_()) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} target={} result=FAIL failureCode=CLIENT_SIDE_EXECUTION reason=Damage must execute on server", skill.getId(), target.m_20148_());
            return false;
        }

        // A positive own value wins. For example, new DamageEffect(6) uses 6, but new
        // DamageEffect(0) uses the skill's value.
        double dmg = baseDamage > 0 ? baseDamage : skill.getBaseDamage();
        if (dmg <= 0) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} target={} result=FAIL failureCode=ZERO_DAMAGE reason=Base damage is zero", skill.getId(), target.m_20148_());
            // Returning true means a zero-damage configuration is counted as a success by the
            // pipeline rather than a failure.
            return true; // zero damage is valid
        }

        dmg = context.scaledPower(dmg);

        // Equipment-derived outgoing-damage bonus for this element, applied
        // before the element resistance / matchup math runs.
        double equipmentBonus = context.caster() != null
                ? EquipmentEffectEngine.skillDamageBonus(context.caster(), skill.getElementId())
                : 0.0;
        // A bonus of 0.25 turns 8 into 10. Without a caster the bonus is 0, so damage is
        // unchanged.
        dmg *= 1.0 + equipmentBonus;

        float resMult = ResistanceManager.calculateMultiplier(target, skill.getElementId());
        float matchupMult = ElementMatchupCalculator.getElementPairMultiplier(skill.getElementId(),
                ElementalMonsterApi.getElement(target));
        float vulnerabilityMult = ElementMatchupCalculator.getAuraVulnerabilityMultiplier(
                target, skill.getElementId());

        // radial falloff from the context's epicentre; 1.0 when the context has none
        double falloffMult = RadialFalloff.forTarget(context, target);
        // For example, 10 × 0.5 resistance × 2.0 matchup × 1.0 vulnerability × 0.45 falloff gives
        // 4.5.
        float finalDamage = (float) (dmg * resMult * matchupMult * vulnerabilityMult * falloffMult);

        // A zero from any of the five factors ends here, but the log prints only resMult.
        if (finalDamage <= 0) {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} target={} result=FAIL failureCode=IMMUNE reason=Target is immune to element (resMult={})", skill.getId(), target.m_20148_(), resMult);
            return false;
        }

        // Bypass vanilla invulnerability timers
        target.f_19802_ = 0;

        LivingEntity caster = context.caster();
        // With a caster, the source is built from the caster's damage sources with the caster as
        // both entities. Otherwise a generic source from the target's own damage sources is used.
        DamageSource source = caster != null
                ? caster.m_269291_().m_269104_(caster, caster)
                : target.m_269291_().m_269425_();

        // Health is snapshotted around the hurt call only to feed the trace log.
        float hpBefore = target.m_21223_();
        int invulnBefore = target.f_19802_;

        // Mark the pair matchup as applied for the duration of the hurt call.
        if (matchupMult != 1.0f) {
            // The flag is set only for a non-neutral matchup. The consume call in finally runs
            // either way, so the flag cannot outlive this hurt call even if it throws.
            ElementMatchupCalculator.markPairMatchupApplied(target.m_20148_());
        }
        boolean hurtResult;
        try {
            hurtResult = target.m_6469_(source, finalDamage);
        } finally {
            ElementMatchupCalculator.consumePairMatchupApplied(target.m_20148_());
        }

        float hpAfter = target.m_21223_();
        int invulnAfter = target.f_19802_;
        // Logged next to finalDamage, so any change made inside the hurt call shows up as a
        // difference.
        float healthDelta = hpBefore - hpAfter;

        if (hurtResult) {
            Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} target={} damage={} hurtResult=true hpBefore={} hpAfter={} healthDelta={} damageSource={}",
                    skill.getId(), target.m_20148_(), finalDamage, hpBefore, hpAfter, healthDelta, source.m_19385_());
        } else {
            Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=DIRECT_DAMAGE_RESULT skill={} target={} damage={} result=FAIL failureCode=HURT_REJECTED reason=LivingEntity.hurt returned false (hpBefore={} hpAfter={} invuln={})",
                    skill.getId(), target.m_20148_(), finalDamage, hpBefore, hpAfter, invulnBefore);
        }

        // The result is the hurt call's own verdict, so a rejected hit counts as a failed effect.
        return hurtResult;
    }
}
