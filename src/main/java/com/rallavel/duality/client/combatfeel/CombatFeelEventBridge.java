package com.rallavel.duality.client.combatfeel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bridge that listens for combat events and triggers appropriate client-side
 * combat feel renderers based on combat outcomes and interactions.
 *
 * <p>Event listeners:
 * <ul>
 *   <li>{@link LivingHurtEvent} — Enemy reactions, hit sparks</li>
 *   <li>{@link AttackEntityEvent} — Weapon trail start</li>
 *   <li>{@link PlayerInteractEvent.LeftClickEmpty} — Weapon trail for swings</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class CombatFeelEventBridge {

    /**
     * Static-only holder.
     */
    private CombatFeelEventBridge() {}

    /**
     * Listens for entity damage events.
     * Triggers enemy reaction renderer for the struck entity.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs only for entities in the client world, and only with a local
        // player.
        if (mc.f_91073_ == null || event.getEntity().m_9236_() != mc.f_91073_) return;
        if (mc.f_91074_ == null) return;

        LivingEntity target = event.getEntity();
        // Skip damage dealt to the local player
        if (target == null || target == mc.f_91074_) return;

        float damage = event.getAmount();

        // Determine reaction type based on damage amount
        if (damage >= 18.0F) {
            EnemyReactionRenderer.triggerDirect(target, "knock_reaction", 5, 0.5F);
            spawnImpactSparks(target, 2);
        } else if (damage >= 8.0F) {
            EnemyReactionRenderer.triggerDirect(target, "stagger", 4, 0.4F);
            spawnImpactSparks(target, 2);
        } else {
            EnemyReactionRenderer.triggerDirect(target, "flinch", 3, 0.3F);
            spawnImpactSparks(target, 1);
        }
    }

    /**
     * Listens for player attack entity events.
     * Triggers weapon trail particles.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        if (player == null || mc.f_91074_ == null) return;
        // Client-side only, compared by UUID so only the local player's attacks spawn a trail.
        if (!player.m_9236_().m_5776_() || !player.m_20148_().equals(mc.f_91074_.m_20148_())) return;

        // Spawn weapon trail on attack
        WeaponTrailRenderer.triggerDirect(player,
                ParticleTypes.f_123797_, 4);
    }

    /**
     * Listens for left-click air (swing weapon).
     * Triggers weapon trail.
     */
    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        Player player = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        if (player == null || mc.f_91074_ == null) return;
        // Same local-player filter as onAttackEntity; swings use a count of 3 against 4 for hits.
        if (!player.m_20148_().equals(mc.f_91074_.m_20148_())) return;

        // Swing trail
        WeaponTrailRenderer.triggerDirect(player,
                ParticleTypes.f_123797_, 3);
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private static void spawnImpactSparks(LivingEntity target, int count) {
        // Returns without spawning if the entity has no level.
        if (target.m_9236_() == null) return;

        // Sparks originate at half the entity's height, roughly its center.
        Vec3 pos = target.m_20182_().m_82520_(0,
                target.m_20206_() * 0.5, 0);

        // Capped at 2 particles no matter what count is passed.
        for (int i = 0; i < Math.min(count, 2); i++) {
            double vx = (target.m_9236_().f_46441_.m_188500_() - 0.5) * 0.1;
            // Upward bias of 0.02 so vertical speed ranges over 0.02 to 0.12.
            double vy = target.m_9236_().f_46441_.m_188500_() * 0.1 + 0.02;
            double vz = (target.m_9236_().f_46441_.m_188500_() - 0.5) * 0.1;

            target.m_9236_().m_7106_(
                    ParticleTypes.f_123797_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    vx, vy, vz);
        }
    }
}
