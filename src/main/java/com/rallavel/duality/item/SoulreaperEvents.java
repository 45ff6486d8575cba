package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.threat.ThreatAPI;
import com.rallavel.duality.threat.ThreatTier;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The event glue for {@link SoulreaperItem}:
 *
 * <ul>
 *   <li><b>Execution</b> — an attack with the weapon held tries an execution
 *       right away; a {@link LivingDamageEvent} that leaves the target within
 *       execution range stashes the attempt on the target's persistent data,
 *       resolved at its next {@link LivingEvent.LivingTickEvent}.</li>
 *   <li><b>Reaping</b> — {@link LivingDeathEvent} grants a soul when a
 *       qualifying threat dies to the wielder.</li>
 * </ul>
 *
 * Runs on the Forge (game) bus.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class SoulreaperEvents {

    /**
     * Set on a dead target once a soul is granted, so a later death event for it cannot reap
     * again.
     */
    public static final String KEY_CREDITED = "duality_soulreaper_credited";
    /**
     * Pending entry lives in the target's persistent data; holding both keys marks an attempt
     * awaiting the next tick.
     */
    public static final String KEY_PENDING_SOULS = "duality_soulreaper_pending_souls";
    public static final String KEY_PENDING_BY = "duality_soulreaper_pending_by";

    private SoulreaperEvents() {}

    /** An attack on a valid living target with the weapon held tries an immediate execution. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Executions and souls are decided on the server only.
        if (player.m_9236_().m_5776_()) return;
        if (!(player instanceof ServerPlayer server)) return;
        if (!(event.getTarget() instanceof LivingEntity t)) return;
        if (t == player) return;
        // Dead targets and ones that cannot be hit are skipped before any weapon lookup.
        if (!t.m_6084_() || !t.m_6097_()) return;
        // Targets immune to this player's attack damage cannot be executed.
        if (t.m_6673_(server.m_269291_().m_269075_(server))) return;

        // An empty stack means the weapon is not held and ends the handler.
        ItemStack held = SoulreaperItem.held(player);
        if (held.m_41619_()) return;
        SoulreaperItem.tryExecute(server, t, SoulreaperItem.souls(held));
    }

    /** A direct hit that leaves the target within execution range stashes the
     *  attempt for the target's next tick. Runs last so the damage amount is final. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        // Credit goes to the responsible entity, which must be a server player.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        // Requiring the direct entity to be the player excludes projectiles and other indirect
        // hits.
        if (event.getSource().m_7640_() != player) return; // melee only
        if (target == player) return;
        var data = target.getPersistentData();
        // A target already flagged as executed gets no new pending attempt.
        if (data.m_128471_("duality_soulreaper_executed")) return;

        ItemStack held = SoulreaperItem.held(player);
        if (held.m_41619_()) return;
        int souls = SoulreaperItem.souls(held);
        // Uses final post-reduction damage, since this runs at LOWEST priority.
        float after = SoulreaperRules.healthAfter(target.m_21223_(), event.getAmount());
        if (!SoulreaperRules.isExecutable(after, target.m_21233_(), souls)) return;

        // A second qualifying hit before the tick overwrites the first with the latest souls and
        // attacker.
        data.m_128405_(KEY_PENDING_SOULS, souls);
        data.m_128362_(KEY_PENDING_BY, player.m_20148_());
    }

    /** Resolve a pending execution at the target's next tick. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        var data = target.getPersistentData();
        // Nothing pending, so the tick is left alone.
        if (!data.m_128441_(KEY_PENDING_SOULS)) return;

        int souls = data.m_128451_(KEY_PENDING_SOULS);
        UUID by = data.m_128403_(KEY_PENDING_BY) ? data.m_128342_(KEY_PENDING_BY) : null;
        // Both keys are removed before resolving, so an attempt runs at most once even when the
        // attacker is gone.
        data.m_128473_(KEY_PENDING_SOULS);
        data.m_128473_(KEY_PENDING_BY);
        if (by == null) return;

        // The attacker must still be a player in the target's own level; otherwise the attempt is
        // dropped.
        Player attacker = target.m_9236_().m_46003_(by);
        if (attacker instanceof ServerPlayer player) {
            SoulreaperItem.tryExecute(player, target, souls);
        }
    }

    /** Reap a soul: a real threat credited to the wielder on its killing blow. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_()) return;
        if (!(dead.m_9236_() instanceof ServerLevel level)) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;

        ItemStack held = SoulreaperItem.held(player);
        // Deaths without the weapon held still reach the rule check, as not holding the reaper.
        boolean holdsReaper = !held.m_41619_();

        var data = dead.getPersistentData();
        boolean alreadyCredited = data.m_128471_(KEY_CREDITED);
        ThreatTier tier = ThreatAPI.getTier(dead);

        // Kill eligibility is decided by the rule from tier, weapon held and prior credit.
        if (!SoulreaperRules.grantsSoul(tier, holdsReaper, alreadyCredited)) return;
        // Credit is stamped before adding the soul, so a full weapon still marks the kill as
        // credited.
        data.m_128379_(KEY_CREDITED, true);
        // If the soul is not added, no message, particles or sound are produced.
        if (!SoulreaperItem.addSoul(held)) return;
        announce(player, level, dead, SoulreaperItem.souls(held));
    }

    /** Action-bar message, particle ring and sound for a reaped soul. */
    private static void announce(ServerPlayer player, ServerLevel level, LivingEntity dead, int souls) {
        boolean full = souls >= SoulreaperItem.MAX_SOULS;
        player.m_5661_(Component.m_237110_(
                full ? "item.duality.soulreaper.message.full" : "item.duality.soulreaper.message.soul",
                souls, SoulreaperItem.MAX_SOULS, SoulreaperRules.thresholdPercent(souls))
                .m_130940_(full ? ChatFormatting.LIGHT_PURPLE
                        : ChatFormatting.DARK_PURPLE), true);
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * i / 16.0;
            level.m_8767_(ParticleTypes.f_123746_,
                    dead.m_20185_() + Math.cos(a) * 0.8, dead.m_20186_() + dead.m_20206_() * 0.5,
                    dead.m_20189_() + Math.sin(a) * 0.8, 1, -Math.cos(a) * 0.12, 0.1, -Math.sin(a) * 0.12, 0.05);
        }
        level.m_8767_(ParticleTypes.f_235898_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                8, 0.3, 0.5, 0.3, 0.02);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.SOULREAPER_EXECUTE.get(), SoundSource.PLAYERS,
                full ? 1.0f : 0.8f, full ? 0.6f : 1.3f);
    }
}
