package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.element.skill.controller.PlayerSkillController;
import com.rallavel.duality.element.skill.controller.PlayerSkillState;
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
 * Restores the wearer's mana pool, by a flat amount, a fraction of the
 * maximum pool, or both (the two sum).
 *
 * <p><b>Parameters:</b>
 * <ul>
 *   <li>{@code amount} (double, default {@code 0}): flat mana restored</li>
 *   <li>{@code fraction} (double, default {@code 0}): fraction of the max pool restored</li>
 *   <li>{@code particle}: feedback particles at the wearer (default {@code enchant})</li>
 *   <li>{@code sound}: feedback sound at the wearer (default {@code chime})</li>
 * </ul>
 */
public final class ManaRestoreEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "restore_mana");
    public static final ManaRestoreEffectType INSTANCE = new ManaRestoreEffectType();

    private ManaRestoreEffectType() {
    }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        ServerPlayer wearer = context.wearer();
        PlayerSkillState state = PlayerSkillController.getState(wearer);

        double current = state.getCurrentMana();
        double max = state.getMaxMana();
        // A full pool is a no-op with false, so neither feedback nor a client sync is sent.
        if (current >= max) {
            return false; // already full
        }

        // Flat and fractional parts add: amount 5 with fraction 0.1 on a 100 pool gives 15.
        double gain = params.getDouble("amount", 0.0) + params.getDouble("fraction", 0.0) * max;
        // Disabled, unset or negative: nothing to restore.
        if (gain <= 0.0) {
            return false;
        }

        // No clamp to max here: 95 of 100 mana plus 15 gains writes 110, unless the state caps it
        // itself.
        state.setCurrentMana(current + gain);
        // Push the new mana value to the client.
        PlayerSkillController.syncToClient(wearer);

        // The particle burst sits at 60% of the wearer's height, around the chest.
        EffectFeedback.burst(context.level(),
                wearer.m_20182_().m_82520_(0.0, wearer.m_20206_() * 0.6, 0.0),
                EffectFeedback.particle(params.getString("particle", "enchant")), 8, 0.35);
        EffectFeedback.play(context.level(), wearer.m_20182_(),
                EffectFeedback.sound(params.getString("sound", "chime")), 0.35f, 1.6f);
        return true;
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams params = effect.params();
        double flat = params.getDouble("amount", 0.0);
        double fraction = params.getDouble("fraction", 0.0);
        // Only positive parts are shown, so a tooltip can list one part while execute still sums
        // in a negative other part.
        if (flat <= 0 && fraction <= 0) {
            return List.of(); // disabled or unset
        }

        StringBuilder line = new StringBuilder("Restores ");
        if (flat > 0) {
            line.append(EffectDescriptions.amount(flat));
        }
        if (fraction > 0) {
            if (flat > 0) {
                line.append(" + ");
            }
            line.append(EffectDescriptions.percent(fraction).substring(1)).append(" of max");
        }
        line.append(" Mana ").append(EffectDescriptions.triggerPhrase(effect.trigger()));
        return List.of(EffectDescriptions.benefit(line.toString()));
    }
}
