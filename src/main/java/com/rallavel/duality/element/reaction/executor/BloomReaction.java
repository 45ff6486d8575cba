/*
 * Spawns a BloomCore on the server at the target and leaves all damage to the core's burst, so the
 * returned result carries only metadata. After the core is added to the level it runs its own
 * countdown, and this executor keeps no reference to it.
 */
package com.rallavel.duality.element.reaction.executor;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.reaction.ReactionContext;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionResult;
import com.rallavel.duality.element.reaction.effect.ReactionEffect;
import com.rallavel.duality.element.reaction.effect.ReactionEffects;
import com.rallavel.duality.element.reaction.entity.BloomCore;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bloom reaction:
 * Spawns a BloomCore at the target's position.
 * The core bursts after a delay and splashes Nature onto nearby entities.
 */
public final class BloomReaction implements ReactionExecutor {

    public static final BloomReaction INSTANCE = new BloomReaction();

    private BloomReaction() {}

    @Override
    public ReactionResult execute(ReactionContext context) {
        CompoundTag meta = new CompoundTag();
        meta.m_128379_("bloom", true);

        LivingEntity target = context.entity();
        if (target != null && !target.m_9236_().m_5776_()) {
            BloomCore core = new BloomCore(target.m_9236_());
            // Placed at the target's x and z, raised from its y by half of m_20206_(), with zero
            // rotation; a value of 1.8 puts the core 0.9 higher.
            core.m_7678_(target.m_20185_(),  target.m_20186_() + target.m_20206_() * 0.5,
                         target.m_20189_(), 0f, 0f);
            // Adding the core to the target's level is what lets it tick; without this call the
            // core would never count down or burst.
            target.m_9236_().m_7967_(core);
            // Logs the LIFETIME_TICKS constant, not a value read back from the core.
            Duality.LOGGER.debug(
                "[DUALITY-ELEMENT-TRACE] stage=BLOOM_CORE_SPAWN target={} pos={},{},{} lifetime={}",
                target.m_20148_(),
                core.m_20185_(), core.m_20186_(), core.m_20189_(),
                BloomCore.LIFETIME_TICKS
            );
        }

        // No direct damage - the core delivers it via delayed burst.
        List<ReactionEffect> effects = List.of(
            ReactionEffects.metadata("bloom", true)
        );
        return ReactionResult.of(true, true, true, false, true, meta, effects);
    }
}
