/*
 * Stops endermen from teleporting for a short time after an Aethernox arrow hits them. On
 * projectile impact, an arrow whose persistent data holds the aethernox_arrow flag sets two
 * entries on the enderman it strikes: a flag, and an expiry equal to the level's m_46467_() value
 * plus 40. The teleport handler reads both entries and cancels the teleport until that expiry
 * passes.
 */
package com.rallavel.duality.item;

import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Endermen hit by an Aethernox arrow are marked for 40 ticks, during which their
 * teleports are cancelled.
 */
@Mod.EventBusSubscriber(modid = "duality")
public class AethernoxProjectileHandler {

    @SubscribeEvent
    public static void markAethernoxTarget(ProjectileImpactEvent event) {

        // Only entity hits on an enderman pass this check; the projectile type is tested next, so
        // non-arrow projectiles are ignored.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof EnderMan enderman)) return;

        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;

        if (arrow.getPersistentData().m_128471_("aethernox_arrow")) {
            enderman.getPersistentData().m_128379_("aethernox_target", true);
            // A later hit overwrites the expiry: a mark made at 100 expires at 140, and a second
            // hit at 130 moves it to 170.
            enderman.getPersistentData().m_128356_("aethernox_target_time",
                enderman.m_9236_().m_46467_() + 40L);
        }
    }

    @SubscribeEvent
    public static void blockEndermanTeleport(EntityTeleportEvent.EnderEntity event) {

        if (!(event.getEntityLiving() instanceof EnderMan enderman)) return;

        if (enderman.getPersistentData().m_128471_("aethernox_target")) {
            long expire = enderman.getPersistentData().m_128454_("aethernox_target_time");
            // The comparison is inclusive. With an expiry of 140, a teleport at 140 is still
            // cancelled, while one at 141 goes through and clears the flag. The old time stays
            // stored but is only read while the flag is set.
            if (enderman.m_9236_().m_46467_() <= expire) {
                event.setCanceled(true);
            } else {
                enderman.getPersistentData().m_128473_("aethernox_target");
            }
        }
    }
}
