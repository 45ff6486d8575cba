/*
 * Sanctum reaction executor that returns 2.0 damage and a "sanctum" marker. When the guard passes,
 * it starts a 200-tick sanctum state on the hit entity, refreshes its LIGHT element for 100 and
 * raises LIGHT intensity by one. The intensity step reads the LIGHT affliction from
 * context.storage() after the refresh, and Verdance follows the same path.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.ReactionStateManager;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class SanctumReaction implements ReactionExecutor {
    public static final SanctumReaction INSTANCE = new SanctumReaction();

    private static final float DAMAGE = 2.0f;
    private static final int SANCTUM_TICKS = 200;
    private static final int LIGHT_REFRESH_TICKS = 100;

    private SanctumReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("sanctum", true);


        LivingEntity target = context.entity();
        // The state, refresh and intensity change are all skipped for a null target or when
        // m_9236_().m_5776_() is true.
        if (target != null && !target.m_9236_().m_5776_()) {
            ReactionStateManager.startSanctum(target, SANCTUM_TICKS);
            // The refresh runs before the affliction is read, so the lookup below happens on
            // storage that has already been refreshed.
            ElementManager.refreshElement(target, ElementIds.LIGHT, LIGHT_REFRESH_TICKS);
            ElementAffliction af = context.storage().getAffliction(ElementIds.LIGHT);
            // If context.storage() has no LIGHT affliction, intensity is left unchanged. Otherwise
            // it rises by one, for example from 2 to 3, with no upper bound applied here.
            if (af != null) {
                ElementManager.setIntensity(target, ElementIds.LIGHT, af.getIntensity() + 1);
            }
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(DAMAGE),
                ReactionEffects.metadata("sanctum", true)
        );

        // The second flag is false, matching Verdance and Firestorm.
        return ReactionResult.of(true, false, true, false, true, metadata, effects);
    }
}
