/*
 * Magnetize reaction executor that ignores the context and returns 2.5 damage, a slow effect and a
 * marker. Both the tag and the marker use the key "magnetized", not "magnetize".
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class MagnetizeReaction implements ReactionExecutor {
    public static final MagnetizeReaction INSTANCE = new MagnetizeReaction();

    private MagnetizeReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("magnetized", true);

        // The arguments 40 and -0.3 are handed to ReactionEffects.slow unchanged. This is the only
        // executor here that adds a slow effect.
        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(2.5f),
                ReactionEffects.slow(40, -0.3),
                ReactionEffects.metadata("magnetized", true)
        );
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
