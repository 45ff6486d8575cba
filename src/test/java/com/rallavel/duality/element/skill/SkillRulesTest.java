/*
 * Pins down, in process and with no game running, the numeric rules of the element skill system.
 * It checks how a charm tier scales cooldowns and cast times, and how that scaling is clamped so
 * it can only help. It also checks how a player's mana pool is bounded and regenerates, how a
 * recorded mana charge is refunded once for its own skill, and how monster cooldowns and state
 * transitions behave. Each test calls static helpers or a fresh state object directly, so every
 * expected number comes straight from the code under test.
 */
package com.rallavel.duality.element.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.element.monster.ElementalMonsterSpellcaster;
import com.rallavel.duality.element.monster.ElementalMonsterState;
import com.rallavel.duality.element.skill.controller.PlayerSkillState;
import com.rallavel.duality.item.ElementCharmTier;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** The rules the skill jobs rest on: tier scaling and its clamps, mana and its refund record, monster cooldowns and states. */
class SkillRulesTest {

    @Test
    void charmTiersShortenCooldownsAndAddWindup() {
        // A 40-tick cooldown lands on 30 under the Masterwork multiplier and on 38 under Improved,
        // so these assertions fix the two tier multipliers through their effect rather than their
        // raw values.
        assertEquals(30, ElementSkillContext.scaleCooldownTicks(40, ElementCharmTier.MASTERWORK.getCooldownMultiplier()));
        assertEquals(38, ElementSkillContext.scaleCooldownTicks(40, ElementCharmTier.IMPROVED.getCooldownMultiplier()));
        // With a zero base and the boolean set, the Advanced tier's bonus gives 8 ticks. A base of
        // 20 with the boolean clear just adds the bonus (20 + 4 = 24), while a base of 20 with it
        // set and the Basic bonus comes out as 0.
        assertEquals(8, ElementSkillContext.scaleCastTimeTicks(0, true, ElementCharmTier.ADVANCED.getCastTimeBonusTicks()));
        assertEquals(24, ElementSkillContext.scaleCastTimeTicks(20, false, 4));
        assertEquals(0, ElementSkillContext.scaleCastTimeTicks(20, true, ElementCharmTier.BASIC.getCastTimeBonusTicks()));
    }

    @Test
    void scalingNeverLengthensCooldownsDiscountsManaOrWeakensPower() {
        // A positive cooldown never falls below one tick: 3 x 0.1 = 0.3 still yields 1.
        assertEquals(1, ElementSkillContext.scaleCooldownTicks(3, 0.1));
        // A multiplier above 1 is clamped so 40 stays 40, and NaN leaves the base untouched.
        assertEquals(40, ElementSkillContext.scaleCooldownTicks(40, 2.0));
        assertEquals(40, ElementSkillContext.scaleCooldownTicks(40, Double.NaN));
        // Zero stays zero, so the one-tick floor applies only to positive bases.
        assertEquals(0, ElementSkillContext.scaleCooldownTicks(0, 0.5));
        // A multiplier below 1 neither discounts mana cost nor weakens power, and a negative power
        // passes through as -1 even under 2.0.
        assertEquals(20.0, ElementSkillContext.scaleManaCost(20, 0.5), 1e-9);
        assertEquals(6.0, ElementSkillContext.scalePower(6, 0.5), 1e-9);
        assertEquals(-1.0, ElementSkillContext.scalePower(-1, 2.0), 1e-9);
    }

    @Test
    void manaStaysWithinItsPoolRegeneratesAndRefundsOnlyTheRecordedSkill() {
        PlayerSkillState state = new PlayerSkillState();
        // Setting 500 is clamped to the pool maximum of 160, and a regen tick at full mana adds
        // nothing.
        state.setCurrentMana(500);
        assertEquals(160.0, state.getCurrentMana(), 1e-9);
        state.tickManaRegen();
        assertEquals(160.0, state.getCurrentMana(), 1e-9);
        // The negative value is floored at 0 before the tick, so one regen tick leaves exactly 0.3
        // rather than -4.7.
        state.setCurrentMana(-5);
        state.tickManaRegen();
        assertEquals(0.3, state.getCurrentMana(), 1e-9);

        ResourceLocation fireball = new ResourceLocation("duality", "fireball");
        // A charge is keyed by skill id. Asking for another skill returns -1 and leaves the charge
        // in place, the matching skill gets its 20 back, and a second consume finds nothing, so
        // each charge refunds at most once.
        state.recordManaCharge(fireball, 20.0);
        assertEquals(-1.0, state.consumeManaCharge(new ResourceLocation("duality", "lightning_strike")), 1e-9);
        assertEquals(20.0, state.consumeManaCharge(fireball), 1e-9);
        assertEquals(-1.0, state.consumeManaCharge(fireball), 1e-9);
    }

    @Test
    void monsterCooldownsRoundUpAndNeverShortenAndStatesFollowTheirTransitions() {
        // Monster cooldowns multiply and round up: 7 x 1.5 = 10.5 becomes 11. A multiplier below 1
        // leaves 20 unchanged, and 0 stays 0.
        assertEquals(30, ElementalMonsterSpellcaster.monsterCooldownTicks(20, 1.5F));
        assertEquals(11, ElementalMonsterSpellcaster.monsterCooldownTicks(7, 1.5F));
        assertEquals(20, ElementalMonsterSpellcaster.monsterCooldownTicks(20, 0.5F));
        assertEquals(0, ElementalMonsterSpellcaster.monsterCooldownTicks(0, 2.0F));

        // NORMAL may go to ENRAGED and STAGGERED may go to NORMAL, but ENRAGED may not go to
        // ARMORED or to itself, and STAGGERED may not go straight to ENRAGED.
        assertTrue(ElementalMonsterState.NORMAL.canTransitionTo(ElementalMonsterState.ENRAGED));
        assertTrue(ElementalMonsterState.STAGGERED.canTransitionTo(ElementalMonsterState.NORMAL));
        assertFalse(ElementalMonsterState.ENRAGED.canTransitionTo(ElementalMonsterState.ARMORED));
        assertFalse(ElementalMonsterState.ENRAGED.canTransitionTo(ElementalMonsterState.ENRAGED));
        assertFalse(ElementalMonsterState.STAGGERED.canTransitionTo(ElementalMonsterState.ENRAGED));
    }
}
