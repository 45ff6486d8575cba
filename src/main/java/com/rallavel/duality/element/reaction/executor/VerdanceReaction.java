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

/**
 * Verdance reaction executor that returns 2.0 damage and a "verdance" marker. When the guard
 * passes, it starts a verdance state on the hit entity from the named constants, refreshes its
 * LIGHT element for 100 and raises LIGHT intensity by one. Apart from the state call, the LIGHT
 * handling mirrors Sanctum step for step.
 */
public final class VerdanceReaction implements ReactionExecutor {
    public static final VerdanceReaction INSTANCE = new VerdanceReaction();

    private static final float DAMAGE = 2.0f;
    private static final int VERDANCE_TICKS = 100;
    /**
     * VERDANCE_TICK_HEAL and VERDANCE_INTERVAL_TICKS go to ReactionStateManager.startVerdance
     * together with the 100 duration, and are used nowhere else here.
     */
    private static final float VERDANCE_TICK_HEAL = 1.0f;
    private static final int VERDANCE_INTERVAL_TICKS = 20;
    private static final int LIGHT_REFRESH_TICKS = 100;

    private VerdanceReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("verdance", true);


        LivingEntity target = context.entity();
        // The state, refresh and intensity change are skipped for a null target or when
        // m_9236_().m_5776_() is true. The damage effect is still returned.
        if (target != null && !target.m_9236_().m_5776_()) {
            ReactionStateManager.startVerdance(
                    target, VERDANCE_TICKS, VERDANCE_TICK_HEAL, VERDANCE_INTERVAL_TICKS);
            ElementManager.refreshElement(target, ElementIds.LIGHT, LIGHT_REFRESH_TICKS);
            // The affliction is read from context.storage() after the refresh.
            ElementAffliction af = context.storage().getAffliction(ElementIds.LIGHT);
            // When no LIGHT affliction is present, intensity is left alone. Otherwise it is raised
            // by one, for example from 1 to 2, with no cap here.
            if (af != null) {
                ElementManager.setIntensity(target, ElementIds.LIGHT, af.getIntensity() + 1);
            }
        }

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(DAMAGE),
                ReactionEffects.metadata("verdance", true)
        );

        // The second flag is false, as in Sanctum and Firestorm.
        return ReactionResult.of(true, false, true, false, true, metadata, effects);
    }
}
