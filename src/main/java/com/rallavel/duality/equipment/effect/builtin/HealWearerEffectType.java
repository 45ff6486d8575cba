/*
 * Heals the wearer by a flat amount when its trigger fires. execute returns true only when it
 * actually healed. It returns false when the amount is non-positive or the wearer's health is
 * already at its maximum. describe applies the same amount check, so an effect that can never heal
 * shows no tooltip line. Otherwise describe phrases the line using the effect's trigger.
 */
package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Flat heal to the wearer on trigger.
 *
 * <p><b>Parameters:</b>
 * <ul>
 *   <li>{@code amount} (float, default {@code 1.5}): health restored</li>
 * </ul>
 */
public final class HealWearerEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "heal_wearer");
    public static final HealWearerEffectType INSTANCE = new HealWearerEffectType();

    private HealWearerEffectType() {
    }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        // Nothing happens when disabled (<= 0) or when the wearer is at full health.
        float amount = params.getFloat("amount", 1.5f);
        // With amount 0 or negative, the effect is turned off from its params alone.
        if (amount <= 0.0f) {
            return false;
        }

        ServerPlayer wearer = context.wearer();
        // Returning false here reports that this trigger had no effect.
        if (wearer.m_21223_() >= wearer.m_21233_()) {
            return false;
        }
        // The whole amount is passed on even when the wearer is missing less health than that.
        wearer.m_5634_(amount);
        return true;
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        // Uses the same default of 1.5 as execute, so the tooltip matches the behaviour.
        float amount = effect.params().getFloat("amount", 1.5f);
        if (amount <= 0.0f) {
            return List.of(); // disabled
        }
        return List.of(EffectDescriptions.benefit(
                "Restores " + EffectDescriptions.amount(amount) + " health "
                        + EffectDescriptions.triggerPhrase(effect.trigger())));
    }
}
