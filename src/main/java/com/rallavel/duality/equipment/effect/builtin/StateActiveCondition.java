package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EffectStateStore;
import com.rallavel.duality.equipment.effect.EquipmentCondition;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only while the state named by {@code key}, scoped to the source item, is
 * active for the wearer. Naming both the item and the key lets one effect react to
 * another on the same item.
 *
 * <p>Params: {@code key} (required), {@code label}.
 */
public final class StateActiveCondition implements EquipmentCondition {

    public static final ResourceLocation ID = new ResourceLocation("duality", "state_active");
    public static final StateActiveCondition INSTANCE = new StateActiveCondition();

    private StateActiveCondition() {
    }

    @Nonnull
    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean test(@Nonnull final EquipmentEffectContext context,
                        @Nonnull final EffectParams params) {
        String key = params.getString("key", "");
        // A missing key never matches any state, so the condition fails rather than testing an
        // empty name.
        if (key.isEmpty()) {
            return false;
        }
        return EffectStateStore.isActive(
                context.wearer().m_20148_(),
                EffectStateStore.qualify(context.sourceItemId(), key),
                context.level().m_46467_());
    }

    @Nonnull
    @Override
    public String describe(@Nonnull final EffectParams params) {
        // With no label the condition contributes an empty description.
        return params.getString("label", "");
    }
}
