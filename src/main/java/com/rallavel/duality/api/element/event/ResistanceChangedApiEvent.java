/*
 * Immutable, non-cancelable Forge event that ResistanceApi.setProfile posts after storing the new
 * profile; it holds the entity with its previous and new ResistanceProfile.
 */
package com.rallavel.duality.api.element.event;

import com.rallavel.duality.element.resistance.ResistanceProfile;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class ResistanceChangedApiEvent extends Event {

    private final LivingEntity target;
    private final ResistanceProfile previousProfile;
    private final ResistanceProfile newProfile;

    /**
     * The post comes after the change is stored, so a listener can only undo it by calling
     * setProfile again, which posts another event.
     */
    public ResistanceChangedApiEvent(@Nonnull LivingEntity target,
                                     @Nonnull ResistanceProfile previousProfile,
                                     @Nonnull ResistanceProfile newProfile) {
        this.target = target;
        this.previousProfile = previousProfile;
        this.newProfile = newProfile;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public ResistanceProfile getPreviousProfile() {
        return previousProfile;
    }

    public ResistanceProfile getNewProfile() {
        return newProfile;
    }
}
