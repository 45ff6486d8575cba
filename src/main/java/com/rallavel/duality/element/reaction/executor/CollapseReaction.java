/*
 * Returns a Collapse result of configured damage, configured knockback and metadata. It starts no
 * state and touches no world, so it behaves the same on client and server.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Collapse: deals configured damage plus configured knockback.
 */
public final class CollapseReaction implements ReactionExecutor {

    public static final CollapseReaction INSTANCE = new CollapseReaction();

    private CollapseReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("collapse", true);
        // Defaults of 6.0 damage and 0.5 knockback apply while the respective config holders are
        // null.
        float dmg = ElementConfig.collapseDamage != null
            ? ElementConfig.collapseDamage.get().floatValue() : 6.0f;
        double kb = ElementConfig.knockbackStrength != null
            ? ElementConfig.knockbackStrength.get().doubleValue() : 0.5;
        // The effects are ordered damage, knockback, metadata; applying them is left to the
        // caller.
        List<ReactionEffect> effects = List.of(
            ReactionEffects.damage(dmg),
            ReactionEffects.knockback(kb),
            ReactionEffects.metadata("collapse", true)
        );
        return ReactionResult.of(true, true, true, false, true, meta, effects);
    }
}
