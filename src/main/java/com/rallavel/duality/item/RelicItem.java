/*
 * Makes a single-slot curio item whose equip check, rarity and tooltip each look up an
 * EquipmentProfile by the item's registry key. Equipping is refused only when the wearer is a
 * ServerPlayer, the item has a key and a profile, and AlignmentManager.isEquippable returns false;
 * every other case allows it.
 */
package com.rallavel.duality.item;

import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.equipment.EquipmentProfile;
import com.rallavel.duality.equipment.EquipmentProfileLookup;
import com.rallavel.duality.equipment.EquipmentTooltip;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

// A relic worn in a curios slot. Putting one on goes through canEquip,
// which checks the wearer's alignment against the relic's equipment
// profile. Rarity and tooltip also come from that profile when one exists.
public class RelicItem extends Item implements ICurioItem {

    public RelicItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Non-player wearers, items without a registry key and items without a profile all pass,
        // so the lock only ever applies to profiled relics on server players.
        if (!(slotContext.entity() instanceof ServerPlayer sp)) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return true;
        EquipmentProfile profile = EquipmentProfileLookup.find(key);
        if (profile == null) return true;

        // alignment locks outlaw wearing, not unwearing
        return AlignmentManager.isEquippable(sp.m_20148_(), profile);
    }

    @Override
    public net.minecraft.world.item.Rarity m_41460_(ItemStack stack) {
        // The profile's rarity overrides the EPIC set in the constructor; with no key or no
        // profile, the superclass value is returned.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key != null) {
            EquipmentProfile p = EquipmentProfileLookup.find(key);
            if (p != null) return p.rarity().vanilla();
        }
        return super.m_41460_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tip, TooltipFlag flag) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // With no registry key nothing is appended; otherwise EquipmentTooltip builds the lines
        // from the key, the description id, and a gold "Duality Relic" label.
        if (key == null) return;
        EquipmentTooltip.append(key, m_5524_(), "Duality Relic", ChatFormatting.GOLD, tip);
    }
}
