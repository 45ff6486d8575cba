/*
 * Defines a Curios accessory that grants fixed attribute bonuses while worn, refuses removal from
 * its slot and is kept through death drops. Equipping sets the relic-equipped flag in the player's
 * duality capability. On the server it also plays a sound. The first time a player's capability
 * shows no equip message received, it runs a set of one-time rewards: a whisper, a chronicle
 * entry, a codex completion, a world-memory sync and a discovery packet with effects. Unequipping
 * clears the flag, and both equip and unequip resync duality data to server players. The tooltip
 * formats the same constants that drive the modifiers, so the displayed numbers follow any change
 * to them.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.Duality;
import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexMemoryData;
import com.rallavel.duality.network.ModNetwork;
import com.rallavel.duality.network.S2CDiscoveryNotificationPacket;
import com.rallavel.duality.relic.RelicWhisper;
import com.rallavel.duality.worldmemory.WorldMemoryData;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * THE CALL OF GOD — legendary divine curio that cannot be unequipped and is always kept on death.
 */
public class TheCallOfGodItem extends Item implements ICurioItem {

    /** Extra luck. */
    private static final double LUCK_BONUS = 2.0D;

    /** Extra block and entity reach. */
    private static final double REACH_BONUS = 1.0D;

    /** Knockback resistance. */
    private static final double KNOCKBACK_RESISTANCE = 0.2D;

    /** Movement speed multiplier bonus. */
    private static final double SPEED_BONUS = 0.10D;

    /** Attack speed multiplier bonus. */
    private static final double ATTACK_SPEED_BONUS = 0.15D;

    /**
     * Built once as a shared static component and reused for every first-equip message.
     */
    private static final Component EQUIP_MESSAGE =
            Component.m_237115_("item.duality.the_call_of_god.equip_message")
                    .m_130944_(ChatFormatting.BOLD, ChatFormatting.WHITE);

    /**
     * Properties are fixed in the constructor, so every instance shares the same stack limit, EPIC
     * rarity and settings.
     */
    public TheCallOfGodItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.EPIC)
                .m_41486_());
    }

    /**
     * Runs for any living entity placed in the slot. Logging and the flag update happen on
     * whichever side this runs, while sound and rewards are limited to the server, and rewards
     * further to server players.
     */
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (entity == null) {
            return;
        }
        Duality.LOGGER.info("The Call of God equipped by {}", entity.m_7755_().getString());
        // Entities without the duality capability skip this silently, because ifPresent does
        // nothing when it is absent.
        entity.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(d -> d.setRelicEquipped(true));

        // Server side: equip sound and one-time first-equip rewards.
        if (!entity.m_9236_().m_5776_()) {
            // This sound plays on every server-side equip by any entity, not only the first equip
            // by a player.
            entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_11894_, SoundSource.PLAYERS, 1.2F, 0.6F);

            if (entity instanceof ServerPlayer player) {
                ServerLevel sl = player.m_284548_();
                // Game time is read before entering the lambda so the chronicle entry is stamped
                // with the tick of equipping.
                long gameTime = sl.m_46467_();

                entity.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(d -> {
                    // The received flag is marked before any reward work, so the rewards run once
                    // per capability. A later re-equip finds the flag set and skips the whole
                    // block.
                    if (!d.hasReceivedEquipMessage()) {
                        d.markEquipMessageReceived();
                        player.m_5661_(EQUIP_MESSAGE, true);

                        RelicWhisper.onFirstEquip(player);
                        WorldMemoryData.get(sl).addChronicleEntry(
                                "Bound to Divine Will",
                                "Equipped The Call of God for the first time.",
                                gameTime
                        );
                        // Unlock codex entry
                        CodexMemoryData.get(sl)
                                .completeEntry("duality:the_call_of_god", CodexCategory.RELICS);
                        // Called after the chronicle and codex writes above, so any of that state
                        // it sends is already updated.
                        DualityCapability.syncWorldMemoryToPlayer(player);
                        // Discovery notification for this player
                        ModNetwork.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> player),
                                new S2CDiscoveryNotificationPacket(
                                        "LEGENDARY RELIC BOUND",
                                        "The Call of God",
                                        0xFFD700
                                )
                        );
                        // Extra particle / sound flair for legendary moment
                        sl.m_8767_(ParticleTypes.f_123810_,
                                player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                                30, 0.5, 0.8, 0.5, 0.05
                        );
                        // Second sound layered on the first-equip moment, separate from the sound
                        // every equip plays.
                        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.2F
                        );
                    }
                });
                // Sent on every server-side player equip, not only the first, so the client sees
                // the relic flag that was just set.
                ModNetwork.syncDualityData(player);
            }
        }
    }

    /**
     * Mirrors onEquip by clearing the flag. Only server players are resynced, and no reward state
     * is touched, so unequipping never resets the first-equip marker.
     */
    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (entity == null) {
            return;
        }
        entity.getCapability(DualityCapability.PLAYER_DUALITY_DATA).ifPresent(d -> d.setRelicEquipped(false));
        if (entity instanceof ServerPlayer sp) {
            ModNetwork.syncDualityData(sp);
        }
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Returns false for every slot context and stack, so Curios refuses manual removal of this
        // item.
        return false;
    }

    @Override
    public ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource source, int lootingLevel,
                                       boolean recentlyHit, ItemStack stack) {
        // Kept regardless of damage source, looting level or recent hit.
        return ICurio.DropRule.ALWAYS_KEEP;
    }

    /**
     * Blocks equip-by-use when the player already has this item in any curio slot and sends them a
     * red message. Non-player entities always pass. A missing curios inventory maps to false, so
     * the equip is allowed.
     */
    @Override
    public boolean canEquipFromUse(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            boolean alreadyEquipped = CuriosApi.getCuriosInventory(player)
                    .map(h -> h.findCurios(stack.m_41720_()).size() > 0)
                    .orElse(false);
            if (alreadyEquipped) {
                player.m_5661_(
                        Component.m_237115_("item.duality.the_call_of_god.already_equipped")
                                .m_130940_(ChatFormatting.RED),
                        true
                );
                return false;
            }
        }
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext,
                                                                       UUID uuid, ItemStack stack) {
        // A fresh multimap is built per call. Every modifier uses the uuid Curios passes for this
        // slot, and each carries a distinct name per attribute.
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        modifiers.put(Attributes.f_22286_,
                new AttributeModifier(uuid,
                        "TheCallOfGod Luck",
                        LUCK_BONUS,
                        AttributeModifier.Operation.ADDITION));

        modifiers.put(Attributes.f_22278_,
                new AttributeModifier(uuid,
                        "TheCallOfGod KB Resist",
                        KNOCKBACK_RESISTANCE,
                        AttributeModifier.Operation.ADDITION));

        // With MULTIPLY_BASE, SPEED_BONUS of 0.10 adds 10% of the attribute's base value rather
        // than a flat 0.10. The same applies to ATTACK_SPEED_BONUS at 15%.
        modifiers.put(Attributes.f_22279_,
                new AttributeModifier(uuid,
                        "TheCallOfGod Speed",
                        SPEED_BONUS,
                        AttributeModifier.Operation.MULTIPLY_BASE));

        modifiers.put(Attributes.f_22283_,
                new AttributeModifier(uuid,
                        "TheCallOfGod AtkSpeed",
                        ATTACK_SPEED_BONUS,
                        AttributeModifier.Operation.MULTIPLY_BASE));

        // Each reach modifier is added only when its Forge registry object resolves to non-null. A
        // missing entry drops that one bonus instead of putting a null key in the map.
        if (ForgeMod.BLOCK_REACH.get() != null) {
            modifiers.put(ForgeMod.BLOCK_REACH.get(),
                    new AttributeModifier(uuid,
                            "TheCallOfGod BlockReach",
                            REACH_BONUS,
                            AttributeModifier.Operation.ADDITION));
        }
        if (ForgeMod.ENTITY_REACH.get() != null) {
            modifiers.put(ForgeMod.ENTITY_REACH.get(),
                    new AttributeModifier(uuid,
                            "TheCallOfGod EntityReach",
                            REACH_BONUS,
                            AttributeModifier.Operation.ADDITION));
        }

        return modifiers;
    }

    /**
     * Whole values print without decimals and others with two decimals. For example, 2.0 gives "2"
     * and 0.2 gives "0.20". Locale.ROOT keeps the dot separator whatever the default locale is.
     */
    private static String amount(double value) {
        return value == Math.rint(value)
                ? String.valueOf((long) value)
                : String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Rounding hides floating error. For example, 0.15 * 100 is 15.000000000000002, which becomes
     * "15".
     */
    private static String percent(double multiplier) {
        return String.valueOf(Math.round(multiplier * 100.0D));
    }

    /**
     * Builds the tooltip from translation keys. Blank components split it into lore, passives and
     * slot sections, and the passive lines receive their numbers as arguments from the class
     * constants.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.duality.the_call_of_god.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.duality.the_call_of_god.origin")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.duality.the_call_of_god.passives")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237110_(
                        "item.duality.the_call_of_god.passives.utility",
                        amount(LUCK_BONUS), amount(REACH_BONUS))
                .m_130940_(ChatFormatting.GREEN));
        // Knockback resistance is passed as a flat amount ("0.20"), while the two speed bonuses
        // are passed as whole percentages ("10", "15").
        tooltip.add(Component.m_237110_(
                        "item.duality.the_call_of_god.passives.combat",
                        amount(KNOCKBACK_RESISTANCE), percent(SPEED_BONUS), percent(ATTACK_SPEED_BONUS))
                .m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237119_());
        // Slot and binding text are appended into one line with different colours.
        tooltip.add(Component.m_237115_("item.duality.the_call_of_god.slot")
                .m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237115_("item.duality.the_call_of_god.binds")
                        .m_130940_(ChatFormatting.DARK_RED)));
        tooltip.add(Component.m_237115_("item.duality.the_call_of_god.unlocks")
                .m_130940_(ChatFormatting.GRAY));
    }
}
