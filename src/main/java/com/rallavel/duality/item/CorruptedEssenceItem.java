/*
 * Consumable item that, when used on the server, adds a fixed amount of soul corruption to the
 * player's duality data and syncs it to the client. It then removes one item from the held stack,
 * plays a sound at the player's position and shows a short message. Its tooltip describes the same
 * effect.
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

public class CorruptedEssenceItem extends Item {

    public CorruptedEssenceItem() {
        super(new Properties().m_41487_(8).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The effect runs only for a ServerPlayer in a level that is not client-side. On the
        // client the stack is returned unchanged.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Grant 25 soul corruption and sync it to the client
            sp.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(data -> {
                // If the player has no duality capability, this lambda is skipped, but the item is
                // still consumed and the sound and message still play.
                data.addSoulCorruption(25);
                // Syncs after the add, so the client receives the updated corruption value.
                ModNetwork.syncState(sp, data);
            });

            // Consume one item
            stack.m_41774_(1);

            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 0.7f);

            player.m_5661_(
                    Component.m_237113_("Corrupted essence darkens your spirit (+25 Corruption).")
                            .m_130940_(ChatFormatting.DARK_PURPLE),
                    true);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Consumable")
                .m_130944_(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.ITALIC}));
        // The amount 25 is written here, in the action message and in the call above. Change all
        // three together.
        tooltip.add(Component.m_237113_("Instantly gains 25 Soul Corruption on use.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("\"Dense unholy residue harvested from abyssal shadows.\"")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
    }
}
