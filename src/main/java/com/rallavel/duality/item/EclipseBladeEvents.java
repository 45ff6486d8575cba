package com.rallavel.duality.item;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.state.DualityState;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side enforcement of the Eclipse Blade's dual nature. The weapon is passive; its behaviour is
 * determined by the wielder's active duality state, and only while the relic is equipped:
 *
 * <ul>
 *   <li><b>HOLY</b> — melee damage reduced with corruption, kills cleanse corruption, nearby allies are buffed.</li>
 *   <li><b>otherwise</b> — melee damage increased with corruption, kills heal and add corruption, nearby hostiles
 *       are slowed.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class EclipseBladeEvents {

    /** Max damage reduction while HOLY (scales with corruption). */
    public static final float HOLY_MAX_PENALTY  = 0.25f;
    /** Max bonus damage while UNHOLY (scales with corruption). */
    public static final float UNHOLY_MAX_BONUS  = 0.50f;
    /** Radius of the ally/hostile aura. */
    public static final double PRESENCE_RADIUS = 6.0;
    /** Corruption removed per kill when HOLY. */
    public static final int HARVEST_HOLY_CLEANSE = 15;
    /** On-kill heal when UNHOLY. */
    public static final float HARVEST_UNHOLY_HEAL        = 4.0f;
    /** Corruption added per kill when UNHOLY. */
    public static final int HARVEST_UNHOLY_CORRUPTION     = 5;
    /** Corruption at which the damage scaling is full. */
    private static final float MAX_CORRUPTION = 100f;

    @SubscribeEvent
    public static void onAttack(LivingHurtEvent event) {
        // The cause must be a server player. Kills and hits from non-players are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (event.getSource().m_7640_() != player) return; // direct melee only, not thrown/projectile
        if (!isHoldingBlade(player)) return;

        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(pd -> {
            // The sword has no effect unless the relic is equipped, even while it is held.
            if (!pd.hasRelicEquipped()) return;
            DualityState state = pd.getActiveState();
            if (state == null) return;
            // Corruption is scaled to 0..1 against 100. At 60 corruption UNHOLY gives ×1.3 damage
            // and other states give ×0.85.
            float corruption = Mth.m_14036_(pd.getSoulCorruption() / MAX_CORRUPTION, 0f, 1f);
            // UNHOLY deals more, otherwise less; scales with the current corruption level.
            if (state == DualityState.UNHOLY) {
                event.setAmount(event.getAmount() * (1f + UNHOLY_MAX_BONUS * corruption));
            } else {
                event.setAmount(event.getAmount() * (1f - HOLY_MAX_PENALTY * corruption));
            }
        });
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Unlike onAttack, this has no direct-source check, so projectile kills made while holding
        // the blade also count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!isHoldingBlade(player)) return;

        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(pd -> {
            if (!pd.hasRelicEquipped()) return;
            DualityState state = pd.getActiveState();
            if (state == null) return;
            if (state == DualityState.HOLY) {
                // A negative amount is passed to cleanse corruption.
                pd.addSoulCorruption(-HARVEST_HOLY_CLEANSE);
            } else {
                player.m_5634_(HARVEST_UNHOLY_HEAL);
                pd.addSoulCorruption(HARVEST_UNHOLY_CORRUPTION);
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only, and only on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!isHoldingBlade(player)) return;

        player.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(pd -> {
            if (!pd.hasRelicEquipped()) return;
            DualityState state = pd.getActiveState();
            if (state == null) return;

            // Ambient particles around the wielder, every 3s.
            if (player.f_19797_ % 60 == 0) {
                SimpleParticleType kind = state == DualityState.HOLY
                        ? ParticleTypes.f_123810_ : ParticleTypes.f_123746_;
                player.m_284548_().m_8767_(kind,
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 1, 0.05, 0.1, 0.05, 0.01);
            }

            // Aura refresh every 1.5s; an effect is only reapplied when it is about to run out.
            if (player.f_19797_ % 30 != 0) return;

            if (state == DualityState.HOLY) {
                AABB area = player.m_20191_().m_82400_(PRESENCE_RADIUS);
                for (LivingEntity ally : player.m_9236_().m_6443_(LivingEntity.class, area,
                        e -> WeaponTargeting.isAlly(player, e))) {
                    var existing = ally.m_21124_(MobEffects.f_19598_);
                    // Reapplied only when under 40 ticks remain on a 60-tick effect. Refreshing
                    // every 30 ticks keeps the effect unbroken without resetting it each cycle.
                    if (existing == null || existing.m_19557_() < 40) {
                        ally.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 60, 0, true, false));
                    }
                }
            } else {
                AABB area = player.m_20191_().m_82400_(PRESENCE_RADIUS);
                for (LivingEntity enemy : player.m_9236_().m_6443_(LivingEntity.class, area,
                        e -> WeaponTargeting.isHostile(player, e))) {
                    var existing = enemy.m_21124_(MobEffects.f_19597_);
                    // Slowness is 50 ticks with a 30-tick threshold, which also bridges the
                    // 30-tick refresh.
                    if (existing == null || existing.m_19557_() < 30) {
                        enemy.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0, true, false));
                    }
                }
            }
        });
    }

    private static boolean isHoldingBlade(Player player) {
        ItemStack main = player.m_21205_();
        // Only the main hand counts; an off-hand blade has no effect.
        return !main.m_41619_() && main.m_41720_() instanceof EclipseBladeItem;
    }
}
