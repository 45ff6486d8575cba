/*
 * Magma reaction executor that ignores the context and always returns a fixed 4.0 damage effect
 * plus a "magma" marker and matching tag. It has no side effects on entities.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class MagmaReaction implements ReactionExecutor {
    public static final MagmaReaction INSTANCE = new MagmaReaction();

    private MagmaReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("magma", true);

        // This damage is a literal here, not read from config like Steam or Firestorm.
        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(4.0f),
                ReactionEffects.metadata("magma", true)
        );

        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
