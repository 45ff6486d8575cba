package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Melt reaction executor that ignores the context and returns fixed 6.0 damage with a "melt"
 * marker. Its damage equals Eclipse's and is the highest literal among these executors.
 */
public final class MeltReaction implements ReactionExecutor {
    public static final MeltReaction INSTANCE = new MeltReaction();

    private MeltReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("melt", true);

        // The tag key "melt" and the marker key must stay identical, as in every executor here.
        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(6.0f),
                ReactionEffects.metadata("melt", true)
        );
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
