package com.rallavel.duality.element.tick;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementDefinition;

import net.minecraft.world.entity.LivingEntity;

/**
 * Context representing an elemental affliction ticking on a living entity.
 * 
 * @param entity The ticking entity.
 * @param affliction The affliction being ticked.
 * @param definition The definition of the element.
 * @param currentGameTime The current world game time.
 * @param tickCounter Age of the affliction in ticks since application.
 */
public record ElementTickContext(
        LivingEntity entity,
        ElementAffliction affliction,
        ElementDefinition definition,
        long currentGameTime,
        int tickCounter
) {
    /**
     * Definition may still be null, e.g. when the element id is not in the element registry;
     * behaviors must allow for it.
     */
    public ElementTickContext {
        if (entity == null) {
            throw new IllegalArgumentException("Entity cannot be null in ElementTickContext");
        }
        if (affliction == null) {
            throw new IllegalArgumentException("Affliction cannot be null in ElementTickContext");
        }
    }
}
