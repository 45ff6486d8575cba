package com.rallavel.duality.item;

import com.rallavel.duality.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event side of {@link GodslayersPrideItem}: stamping trophies and applying the
 * damage bonus.
 *
 * <ul>
 *   <li><b>Banking</b> — when a player holding the Pride kills a boss or a
 *       high-threat target it stamps a trophy for that identity (once per
 *       identity, capped at 15) and chimes.</li>
 *   <li><b>Wielding</b> — while a Pride is held it adds
 *       {@link GodslayersPrideItem#bonusFor} to every hit the player deals.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class GodslayersPrideEvents {

    private GodslayersPrideEvents() {}

    /** The Pride stack a player is holding in either hand, or {@link ItemStack#EMPTY}. */
    public static ItemStack held(Player player) {
        // Checks the main hand before the off hand, so if both hands hold a Pride, the main-hand
        // stack is the one that is used.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_41720_() instanceof GodslayersPrideItem) return held;
        }
        return ItemStack.f_41583_;
    }

    // ── The hunt: stamp trophies on kills ───────────────────────────────

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Trophies are stamped on the server only; the client never writes NBT here.
        if (victim.m_9236_().m_5776_()) return;

        if (!(victim.m_9236_() instanceof ServerLevel serverLevel)) return;
        // Only a player who deals the kill (the causing entity, not the direct one) can bank a
        // trophy, so projectile kills still count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player == victim) return; // killing yourself hunts nothing

        ItemStack pride = held(player);
        if (pride.m_41619_()) return;

        if (!GodslayersPrideItem.qualifies(victim)) return;
        String identity = GodslayersPrideItem.identityOf(victim);
        // Returns false for a duplicate identity or a full bank; then there is no message or
        // sound.
        if (!GodslayersPrideItem.addTrophy(pride, identity)) return;

        announce(player, serverLevel, GodslayersPrideItem.trophies(pride));
    }

    private static void announce(ServerPlayer player, ServerLevel level, int total) {
        // Uses >= so the final trophy, number 15, plays the louder completion effect.
        boolean full = total >= GodslayersPrideItem.MAX_TROPHIES;
        player.m_5661_(Component.m_237110_(
                full ? "item.duality.godslayers_pride.message.complete"
                        : "item.duality.godslayers_pride.message.trophy",
                total, GodslayersPrideItem.MAX_TROPHIES)
                .m_130940_(full ? ChatFormatting.GOLD : ChatFormatting.YELLOW), true);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.GODSLAYER_ASCEND.get(), SoundSource.PLAYERS,
                full ? 1.0F : 0.7F, full ? 1.0F : 1.2F);
        // Particles are spread evenly on a ring of radius 1.1, e.g. 16 motes sit 22.5° apart.
        int motes = full ? 40 : 16;
        for (int i = 0; i < motes; i++) {
            double a = (Math.PI * 2) * i / motes;
            level.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_() + Math.cos(a) * 1.1, player.m_20186_() + 0.4,
                    player.m_20189_() + Math.sin(a) * 1.1, 1, 0, 0.12, 0, 0.02);
        }
    }

    // ── The bonus: add the trophy bonus on every outgoing hit ───────────

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        // Unlike onDeath, any Player counts here, not only a ServerPlayer.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (victim == player) return;

        ItemStack pride = held(player);
        if (pride.m_41619_()) return;

        int trophies = GodslayersPrideItem.trophies(pride);
        // Skips empty banks before the float math, so a fresh Pride leaves damage untouched.
        if (trophies <= 0) return;

        float bonus = GodslayersPrideItem.bonusFor(event.getAmount(), trophies);
        if (bonus <= 0.0F) return;
        // The bonus is added on top of the amount other handlers have set before this one runs.
        event.setAmount(event.getAmount() + bonus);
    }
}
