/*
 * Defines a consumable that lowers the player's soul corruption by 25, never below 0, on
 * right-click. On the server it edits the duality capability data, syncs it through ModNetwork,
 * uses up one item, plays a sound and shows an action-bar message; the tooltip shows fixed English
 * text.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.capability.PlayerDualityData;
import com.rallavel.duality.network.ModNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Blessed Essence — consumable item that instantly removes 25 Soul Corruption.
 *
 * <p>Using it consumes one item from the stack and reduces the player's
 * {@code soulCorruption} field by 25 points (clamped at 0), then syncs
 * the new state to the client. A sound plays on use.</p>
 */
public class BlessedEssenceItem extends Item {

    public BlessedEssenceItem() {
        // The properties allow stacks of up to 8 items and set the UNCOMMON rarity.
        super(new Properties().m_41487_(8).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // All effects run only on the server for a ServerPlayer; the client falls through to the
        // success result.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            sp.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
                int before = data.getSoulCorruption();
                // Clamped at zero, so 10 corruption becomes 0 and 40 becomes 15.
                data.setSoulCorruption(Math.max(0, before - 25));
                // Syncing after the change lets the client see the new corruption value.
                ModNetwork.syncState(sp, data);
            });
            // The item is used up even when the capability is absent and no corruption is removed.
            stack.m_41774_(1);
            // The sound plays at the player's block position; passing null as the player sends it
            // to every nearby listener, the user included.
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 1.6f);
            // The true flag sends the message to the action bar instead of chat.
            player.m_5661_(
                    Component.m_237113_(
                            "Blessed essence purifies your soul (-25 Corruption).")
                            .m_130940_(ChatFormatting.GOLD), true);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Consumable")
                .m_130944_(ChatFormatting.YELLOW, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("Cleanses 25 Soul Corruption on use.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("\"Pure divine essence harvested from celestial light.\"")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
