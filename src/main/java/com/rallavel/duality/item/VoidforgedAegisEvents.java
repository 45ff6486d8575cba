package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Voidforged Aegis's plumbing: blocking with the Aegis banks Ward stacks,
 * the stacks reduce damage taken while the Aegis is held, and they clear once
 * the player leaves combat. The rules are {@link LegendaryRules.Aegis}.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class VoidforgedAegisEvents {

    private VoidforgedAegisEvents() {}

    /** The Aegis in either hand, else empty. */
    public static ItemStack held(final Player player) {
        // Checks main hand first, then off hand, returning the first Aegis found.
        for (final InteractionHand hand : InteractionHand.values()) {
            final ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof VoidforgedAegisItem) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    public static int stacks(final Player player) {
        // Ward stacks are stored on the player under the player's own UUID, so each player has one
        // meter.
        return WeaponStacks.stacks(player, VoidforgedAegisItem.KEY_WARD, player.m_20148_(), player.m_9236_().m_46467_());
    }

    /** Clears the Ward unless the player holds the Aegis and is in combat. */
    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // Runs once per tick, after the player's own update.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Stacks survive only while both conditions hold; letting go of the Aegis mid-fight also
        // clears them.
        final boolean fighting = !held(player).m_41619_() && CombatState.inCombat(player);
        if (fighting) {
            return;
        }
        // Clearing only when stacks exist avoids touching persistent data every tick.
        if (stacks(player) > 0) {
            WeaponStacks.clear(player, VoidforgedAegisItem.KEY_WARD, player.m_20148_());
        }
    }

    /** A successful block with the Aegis banks a ward stack; a sound plays when the meter reaches its cap. */
    @SubscribeEvent
    public static void onShieldBlock(final ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Uses the item currently being used to block, so a shield in the other hand banks
        // nothing.
        if (!(player.m_21211_().m_41720_() instanceof VoidforgedAegisItem)) {
            return;
        }
        final int before = stacks(player);
        final int after = WeaponStacks.add(player, VoidforgedAegisItem.KEY_WARD, player.m_20148_(),
                player.m_9236_().m_46467_(), VoidforgedAegisItem.MAX_STACKS, VoidforgedAegisItem.STACK_DURATION);
        // The sound plays only on the block that first reaches the cap, not on later blocks while
        // capped.
        if (after >= VoidforgedAegisItem.MAX_STACKS && before < VoidforgedAegisItem.MAX_STACKS) {
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.VOIDFORGED_BULWARK.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        }
        spawnWardVfx(player.m_284548_(), player, after);
    }

    /** The ward glyph: one particle per banked stack, circling the player. */
    private static void spawnWardVfx(final ServerLevel level, final ServerPlayer player, final int stacks) {
        for (int i = 0; i < stacks; i++) {
            // Spacing is by MAX_STACKS, not by the count, so a partial meter shows as an open arc
            // of fixed slots.
            final double a = 2.0D * Math.PI * i / VoidforgedAegisItem.MAX_STACKS;
            final double r = 0.85D;
            level.m_8767_(ParticleTypes.f_123789_,
                    player.m_20185_() + Math.cos(a) * r, player.m_20186_() + 0.9D, player.m_20189_() + Math.sin(a) * r,
                    1, 0.02D, 0.05D, 0.02D, 0.0D);
        }
    }

    /**
     * Type-split reduction by the Ward's stacks while the Aegis is held; damage that
     * bypasses armor uses the magic reduction.
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(final LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Damage carrying this tag is left untouched, whatever the Ward holds.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        final ItemStack aegis = held(player);
        if (aegis.m_41619_()) {
            return;
        }
        final int stacks = stacks(player);
        if (stacks <= 0) {
            return;
        }
        final boolean magic = event.getSource().m_269533_(DamageTypeTags.f_268490_);
        final float amount = event.getAmount();
        final float reduced = VoidforgedAegisItem.reduce(amount, magic, stacks);
        // Leaves the event unchanged when the rules give no reduction, so a zero result never
        // grows the amount.
        if (reduced >= amount) {
            return;
        }
        event.setAmount(reduced);
    }
}
