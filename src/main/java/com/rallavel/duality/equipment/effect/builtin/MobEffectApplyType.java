package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.Duality;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Applies an arbitrary registered {@link MobEffect} to an entity.
 *
 * <p><b>Parameters:</b>
 * <ul>
 *   <li>{@code effect} (resource location, required): e.g. {@code minecraft:regeneration}</li>
 *   <li>{@code duration} (int ticks, default {@code 60}): effect duration</li>
 *   <li>{@code amplifier} (int, default {@code 0}): 0-based potency</li>
 *   <li>{@code visible} (boolean, default {@code false}): show particles/icon</li>
 *   <li>{@code self} (boolean, default {@code false}): apply to the wearer;
 *       otherwise to the context's target</li>
 * </ul>
 */
public final class MobEffectApplyType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "mob_effect");
    public static final MobEffectApplyType INSTANCE = new MobEffectApplyType();

    private MobEffectApplyType() {
    }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        ResourceLocation effectId = params.getId("effect");
        if (effectId == null) {
            // A missing effect id is a configuration error; log it.
            Duality.LOGGER.warn("{}: missing 'effect' param on {}", ID, context.sourceItemId());
            return false;
        }
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
        if (effect == null) {
            Duality.LOGGER.warn("{}: unknown mob effect {} on {}", ID, effectId, context.sourceItemId());
            return false;
        }

        // With "self" unset the target is used, which can be null for triggers without a victim;
        // that case returns false.
        LivingEntity recipient = params.getBoolean("self", false) ? context.wearer() : context.target();
        if (recipient == null || !recipient.m_6084_()) {
            return false;
        }

        boolean visible = params.getBoolean("visible", false);
        // Duration is clamped to at least 1 tick and amplifier to at least 0; the ambient flag is
        // always false, and visible drives both particles and icon.
        recipient.m_7292_(new MobEffectInstance(
                effect,
                Math.max(1, params.getInt("duration", 60)),
                Math.max(0, params.getInt("amplifier", 0)),
                false, visible, visible));
        return true;
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams params = effect.params();
        ResourceLocation effectId = params.getId("effect");
        // Without an effect id no tooltip line is shown, matching execute, which does nothing.
        if (effectId == null) {
            return List.of();
        }

        MobEffect mobEffect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
        // An id missing from the registry still gets a name title-cased from its path, so the
        // tooltip shows even though execute would fail.
        String name = mobEffect != null
                ? Component.m_237115_(mobEffect.m_19481_()).getString()
                : EffectDescriptions.title(effectId.m_135815_());

        int amplifier = Math.max(0, params.getInt("amplifier", 0));
        if (amplifier > 0) {
            // Amplifier is 0-based, so amplifier 1 shows as level "II".
            name += " " + roman(amplifier + 1);
        }
        String duration = EffectDescriptions.seconds(Math.max(1, params.getInt("duration", 60)));
        String when = EffectDescriptions.triggerPhrase(effect.trigger());

        String line = params.getBoolean("self", false)
                ? "Grants " + name + " (" + duration + ") " + when
                : "Applies " + name + " (" + duration + ") " + when;
        return List.of(EffectDescriptions.benefit(line));
    }

    /** Roman numerals for levels I–V; higher levels fall back to digits. */
    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(level);
        };
    }
}
