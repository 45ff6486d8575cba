/*
 * Immutable Forge event that only carries an entity and an element id, read back through getters.
 */
package com.rallavel.duality.api.element.event;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ElementRemovedApiEvent extends Event {

    private final LivingEntity target;
    private final ResourceLocation elementId;

    public ElementRemovedApiEvent(@Nonnull LivingEntity target,
                                  @Nonnull ResourceLocation elementId) {
        this.target = target;
        this.elementId = elementId;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public ResourceLocation getElementId() {
        return elementId;
    }
}
