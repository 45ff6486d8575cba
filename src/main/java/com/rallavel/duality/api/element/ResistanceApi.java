/*
 * Static entry points over ResistanceManager for reading, replacing and scoring an entity's
 * resistance profile. Null arguments return ResistanceProfile.DEFAULT or a multiplier of 1.0
 * without reaching the manager. A successful profile change posts a ResistanceChangedApiEvent on
 * the Forge bus after the manager has stored it.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.api.element.event.ResistanceChangedApiEvent;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public final class ResistanceApi {

    private ResistanceApi() {
    }

    @Nonnull
    public static ResistanceProfile getProfile(@Nonnull LivingEntity target) {
        // @Nonnull is not checked at runtime, so this guard is what keeps a null target from
        // reaching the manager.
        if (target == null) {
            return ResistanceProfile.DEFAULT;
        }
        return ResistanceManager.getProfile(target);
    }

    public static void setProfile(@Nonnull LivingEntity target,
                                  @Nonnull ResistanceProfile profile) {
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }
        // The old profile is read before the write so the event can carry both values; when the
        // early return is taken, nothing is stored and nothing is posted.
        ResistanceProfile previous = ResistanceManager.getProfile(target);
        ResistanceManager.setProfile(target, profile);
        MinecraftForge.EVENT_BUS.post(new ResistanceChangedApiEvent(target, previous, profile));
    }

    public static float calculateMultiplier(@Nonnull LivingEntity target,
                                            @Nonnull ResourceLocation elementOrReactionId) {
        if (target == null || elementOrReactionId == null) {
            return 1.0F;
        }
        return ResistanceManager.calculateMultiplier(target, elementOrReactionId);
    }
}
