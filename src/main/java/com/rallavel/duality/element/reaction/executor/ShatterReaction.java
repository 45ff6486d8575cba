package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Shatter reaction executor that ignores the context and returns fixed 5.0 damage with a "shatter"
 * marker and tag. It has no side effects on entities.
 */
public final class ShatterReaction implements ReactionExecutor {
    public static final ShatterReaction INSTANCE = new ShatterReaction();

    private ShatterReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("shatter", true);

        // The 5.0 damage is a literal, so it sits between Magma's 4.0 and Melt's 6.0 without any
        // config override.
        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(5.0f),
                ReactionEffects.metadata("shatter", true)
        );
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
