/*
 * Resolves Aurora on the server in three steps: it splashes Light outward from the target,
 * refreshes Light on the target, then raises the target's Light intensity by one. The
 * direct-damage and metadata effects go back in the result on either side, for the caller to
 * apply.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.ElementManager;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Aurora: arcs Light to nearby entities, then refreshes and intensifies Light on the target.
 */
public final class AuroraReaction implements ReactionExecutor {

    public static final AuroraReaction INSTANCE = new AuroraReaction();

    private static final float DAMAGE = 3.0f;
    private static final float ARC_DAMAGE = 1.5f;
    private static final double ARC_RADIUS = 5.0;
    private static final int MAX_ARC_TARGETS = 3;
    private static final int LIGHT_REFRESH_TICKS = 100;
    private static final int ARC_LIGHT_TICKS = 100;

    private AuroraReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("aurora", true);
        LivingEntity target = context.entity();
        if (target != null && !target.m_9236_().m_5776_()) {
            // Splashes from the target within 5 blocks, hitting up to 3 others for 1.5 damage
            // each. The callback applies Light for ARC_LIGHT_TICKS to each arc target, using the
            // reaction's source.
            ReactionSplash.splash(
                target,
                ElementIds.LIGHT,
                ARC_RADIUS,
                MAX_ARC_TARGETS,
                ARC_DAMAGE,
                arcTarget -> ElementManager.applyElement(arcTarget, ElementIds.LIGHT,
                    ARC_LIGHT_TICKS, 1, context.source())
            );
            // The refresh comes before the intensity read, so the lookup below sees the refreshed
            // affliction when one exists.
            ElementManager.refreshElement(target, ElementIds.LIGHT, LIGHT_REFRESH_TICKS);
            // Read from the context's storage; when it holds no Light affliction, intensity is
            // left alone. Example: intensity 2 becomes 3.
            ElementAffliction light = context.storage().getAffliction(ElementIds.LIGHT);
            if (light != null) {
                ElementManager.setIntensity(target, ElementIds.LIGHT, light.getIntensity() + 1);
            }
        }

        List<ReactionEffect> effects = List.of(
            ReactionEffects.damage(DAMAGE),
            ReactionEffects.metadata("aurora", true)
        );
        return ReactionResult.of(true, false, true, false, true, meta, effects);
    }
}
