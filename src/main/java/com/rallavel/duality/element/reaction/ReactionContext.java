package com.rallavel.duality.element.reaction;

import com.rallavel.duality.element.AfflictionSnapshot;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementStorage;

import net.minecraft.world.entity.LivingEntity;

/**
 * Immutable context passed to {@link ReactionExecutor#execute} during a reaction.
 *
 * <p>Provides the executor with the entity, the existing affliction, the incoming
 * trigger affliction, the entity's element storage, and the current game tick.</p>
 *
 * @param entity             the entity where the reaction occurs
 * @param existingAffliction the affliction currently on the entity
 * @param incomingAffliction snapshot of the new affliction that triggered the reaction
 * @param storage            the entity's element storage
 * @param gameTime           current game tick
 * @param source             source metadata associated with the incoming affliction
 */
public record ReactionContext(
        LivingEntity entity,
        ElementAffliction existingAffliction,
        AfflictionSnapshot incomingAffliction,
        ElementStorage storage,
        long gameTime,
        AfflictionSource source
) {
    /**
     * Entity and source are not checked and may be null. Executors must handle that, while the two
     * afflictions and the storage are always non-null.
     */
    public ReactionContext {
        if (existingAffliction == null) throw new IllegalArgumentException("Existing affliction cannot be null in ReactionContext");
        if (incomingAffliction == null) throw new IllegalArgumentException("Incoming affliction cannot be null in ReactionContext");
        if (storage == null) throw new IllegalArgumentException("Storage cannot be null in ReactionContext");
    }
}
