/*
 * Purify reaction executor that ignores the context and returns fixed 3.5 damage plus a "purify"
 * marker and tag. It has no side effects on entities.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class PurifyReaction implements ReactionExecutor {
    public static final PurifyReaction INSTANCE = new PurifyReaction();

    private PurifyReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("purify", true);

        // This value is a local literal, not a config lookup, so changing it needs a code edit.
        float dmg = 3.5f;

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(dmg),
                ReactionEffects.metadata("purify", true)
        );
        // The flags are identical to Magma, Melt, Shatter and Steam.
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
