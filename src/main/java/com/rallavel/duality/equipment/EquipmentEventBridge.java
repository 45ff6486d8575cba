/*
 * Forwards server-side Forge events that involve a player to EquipmentEffectEngine. Hurt events
 * run the attacker and victim damage triggers and write back the scaled amount, deaths and skill
 * casts dispatch the KILL and SKILL_CAST triggers, experience drops and heals are scaled by pulled
 * multipliers, and logout drops the player's engine state. The handlers are static and are
 * registered through the annotation on the class, and each one does nothing unless the relevant
 * entity is a ServerPlayer.
 */
package com.rallavel.duality.equipment;

import com.rallavel.duality.element.skill.ElementSkillEvents;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bridges Forge events to the equipment effect engine: damage dealt and taken, kills, skill
 * casts, experience drops, healing, and logout cleanup.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class EquipmentEventBridge {

    private EquipmentEventBridge() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Held in a local so the two sides chain: if the attacker's effects turn 10 into 12, the
        // victim's effects start from 12.
        float amount = event.getAmount();

        // Attacker side first; the victim side then scales the already-scaled amount.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            LivingEntity target = event.getEntity();
            if (target != null && target.m_6084_()) {
                amount = EquipmentEffectEngine.dispatchDamage(
                    attacker, target, EquipmentTrigger.ATTACK, amount);
            }
        }
        // Victim side: damage-taken effects on the wearer.
        if (event.getEntity() instanceof ServerPlayer target) {
            // A source whose attacker is not a LivingEntity passes null as the other party.
            LivingEntity attacker = event.getSource().m_7639_()
                instanceof LivingEntity living ? living : null;
            amount = EquipmentEffectEngine.dispatchDamage(
                target, attacker, EquipmentTrigger.DAMAGE_TAKEN, amount);
        }

        // The event is written only when the result moved by more than 1e-5, so float round-off
        // from effects that change nothing leaves the event untouched.
        if (Math.abs(amount - event.getAmount()) > 1e-5f) {
            event.setAmount(amount);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            // Dispatched under the placeholder source; dispatch rescopes the context to each
            // equipped item before running that item's effects.
            EquipmentEffectEngine.dispatch(EquipmentEffectContext.simple(
                killer, event.getEntity(), EquipmentTrigger.KILL,
                EquipmentEffectEngine.PLACEHOLDER_SOURCE));
        }
    }

    @SubscribeEvent
    public static void onSkillCast(ElementSkillEvents.SkillCastEvent event) {
        if (event.getCaster() instanceof ServerPlayer caster) {
            EquipmentEffectEngine.dispatch(EquipmentEffectContext.skill(
                caster, event.getContext().target(), EquipmentTrigger.SKILL_CAST,
                EquipmentEffectEngine.PLACEHOLDER_SOURCE, event.getSkill().getElementId()));
        }
    }

    /**
     * XP trigger: scale the dropped experience by (1 + bonus); only positive bonuses apply.
     */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!(event.getAttackingPlayer() instanceof ServerPlayer player)) {
            return;
        }
        double bonus = EquipmentEffectEngine.multiplierFor(player, EquipmentTrigger.XP_GAIN, null);
        if (bonus <= 0.0) {
            return;
        }
        // Rounded to the nearest whole number: with a bonus of 0.25, a drop of 10 becomes 12.5,
        // which rounds to 13.
        event.setDroppedExperience((int) Math.round(event.getDroppedExperience() * (1.0 + bonus)));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the tracked equipment and the cooldown, state and stack stores for this player.
        EquipmentEffectEngine.clearPlayer(event.getEntity().m_20148_());
    }

    /**
     * Healing trigger: scale or cancel incoming healing on the wearer. Fires on every heal
     * source including vanilla regen; the modifier path only activates for players with
     * active equipment.
     */
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        double modifier = EquipmentEffectEngine.multiplierFor(
            player, EquipmentTrigger.HEALING_RECEIVED, null);
        // A summed modifier within 1e-6 of zero leaves the heal unchanged.
        if (Math.abs(modifier) < 1e-6) {
            return;
        }
        // Applied as (1 + modifier) and floored at zero: a -0.5 penalty turns a heal of 4 into 2,
        // while -1.0 or lower cancels the heal.
        float scaled = (float) Math.max(0.0, event.getAmount() * (1.0 + modifier));
        if (scaled <= 0.0f) {
            event.setCanceled(true);
        } else {
            event.setAmount(scaled);
        }
    }
}
