/*
 * Immutable Forge event carrying the target, element id, duration, intensity and stacks of an
 * element application. Because it is marked @Cancelable, a listener may cancel it; what cancelling
 * changes is up to the code that posts it.
 */
package com.rallavel.duality.api.element.event;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Values are stored exactly as passed, with no range checks, so zero or negative duration,
 * intensity or stacks reach listeners unchanged.
 */
@Cancelable
public class ElementAppliedApiEvent extends Event {

    private final LivingEntity target;
    private final ResourceLocation elementId;
    private final int duration;
    private final int intensity;
    private final int stacks;

    public ElementAppliedApiEvent(@Nonnull LivingEntity target,
                                  @Nonnull ResourceLocation elementId,
                                  int duration,
                                  int intensity,
                                  int stacks) {
        this.target = target;
        this.elementId = elementId;
        this.duration = duration;
        this.intensity = intensity;
        this.stacks = stacks;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public ResourceLocation getElementId() {
        return elementId;
    }

    public int getDuration() {
        return duration;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getStacks() {
        return stacks;
    }
}
