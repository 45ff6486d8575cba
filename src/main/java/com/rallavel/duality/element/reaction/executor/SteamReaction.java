package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Steam reaction executor that ignores the entity. It returns configured steam damage, a fixed 0.4
 * knockback and a "steam" marker.
 */
public final class SteamReaction implements ReactionExecutor {
    public static final SteamReaction INSTANCE = new SteamReaction();

    private SteamReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag metadata = new CompoundTag();
        metadata.m_128379_("steam", true);

        // Uses the steamDamage config entry when it is non-null, otherwise 2.5. The knockback
        // below is always 0.4 and never reads knockbackStrength, unlike Eclipse and Firestorm.
        float dmg = com.rallavel.duality.element.ElementConfig.steamDamage != null
                ? com.rallavel.duality.element.ElementConfig.steamDamage.get().floatValue()
                : 2.5f;

        List<ReactionEffect> effects = List.of(
                ReactionEffects.damage(dmg),
                ReactionEffects.knockback(0.4),
                ReactionEffects.metadata("steam", true)
        );
        return ReactionResult.of(true, true, true, false, true, metadata, effects);
    }
}
