package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.Duality;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EffectStateStore;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Arms a timed window inside the effect system by recording it in
 * {@link EffectStateStore} with the current game time and a duration.
 *
 * <p><b>Parameters:</b>
 * <ul>
 *   <li>{@code key} (string, required): the window's name; the stored key is
 *       qualified by the granting item</li>
 *   <li>{@code duration} (int ticks, default {@code 100}): window length</li>
 * </ul>
 */
public final class MarkStateEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "mark_state");
    public static final MarkStateEffectType INSTANCE = new MarkStateEffectType();

    private MarkStateEffectType() {
    }

    @Override
    @Nonnull
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        // An empty or missing key is a configuration error: it is logged and nothing is stored.
        String key = params.getString("key", "");
        if (key.isEmpty()) {
            Duality.LOGGER.warn("{}: missing 'key' param on {}", ID, context.sourceItemId());
            return false;
        }
        int duration = params.getInt("duration", 100);
        // A zero or negative duration disables the window without a warning.
        if (duration <= 0) {
            return false; // disabled or unset
        }

        // Namespace by the granting item so the same key on two items stays separate.
        EffectStateStore.mark(context.wearer().m_20148_(),
                EffectStateStore.qualify(context.sourceItemId(), key),
                context.level().m_46467_(), duration);
        return true;
    }
}
