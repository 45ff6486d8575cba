package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sets the struck victim on fire for a few seconds.
 *
 * <p>Only extends the duration — a victim that is already burning longer is
 * left as is.
 *
 * <p><b>Parameters:</b>
 * <ul>
 *   <li>{@code seconds} (int, default {@code 4}): how long to set the victim ablaze</li>
 * </ul>
 */
public final class IgniteEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "ignite");
    public static final IgniteEffectType INSTANCE = new IgniteEffectType();

    private IgniteEffectType() {
    }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        LivingEntity target = context.target();
        // Dead or fire-immune targets are skipped and false is returned, so nothing is reported as
        // applied.
        if (target == null || !target.m_6084_() || target.m_5825_()) {
            return false; // no living target, or a fire-immune one
        }

        // Seconds are clamped to at least 1, so zero or negative values still ignite briefly
        // rather than disabling the effect.
        int seconds = Math.max(1, params.getInt("seconds", 4));
        // Only ever lengthen an existing burn, never shorten it.
        if (target.m_20094_() < seconds * 20) {
            target.m_20254_(seconds);
        }
        // True even when the burn was not lengthened, since the target is already on fire.
        return true;
    }

    @Override
    @Nonnull
    public List<Component> describe(@Nonnull EquipmentEffect effect) {
        // Same clamp as execute, so the tooltip shows the duration actually applied.
        int seconds = Math.max(1, effect.params().getInt("seconds", 4));
        return List.of(EffectDescriptions.benefit("Ignites enemies for " + seconds + "s on hit"));
    }
}
