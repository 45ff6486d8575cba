/*
 * Curios artifact item whose equip permission, rarity and tooltip all depend on an
 * EquipmentProfile found by the item's registry id. Each override resolves that id through
 * ForgeRegistries.ITEMS and asks EquipmentProfileLookup for a profile. When either lookup gives
 * null, equipping is allowed, rarity falls back to super, and the tooltip gets no lines.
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

/**
 * Shared Curios artifact item.
 *
 * <p>Alignment gate: on a server player, equipping is refused when the item has an
 * equipment profile that {@link AlignmentManager#isEquippable} rejects for that player.
 * Rarity and tooltip also come from the item's equipment profile.
 */
public class ArtifactItem extends Item implements ICurioItem {

    public ArtifactItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }

    /* ====================== ICurioItem overrides ====================== */

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Only server players are checked, so any other entity, including a client-side player,
        // may always equip.
        if (slotContext.entity() instanceof ServerPlayer sp) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (itemId != null) {
                EquipmentProfile profile = EquipmentProfileLookup.find(itemId);
                // A missing registry id or a missing profile leaves the item equippable. Only a
                // found profile that AlignmentManager.isEquippable rejects for this player's
                // m_20148_() value blocks it.
                if (profile != null && !AlignmentManager.isEquippable(sp.m_20148_(), profile)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public net.minecraft.world.item.Rarity m_41460_(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId != null) {
            EquipmentProfile profile = EquipmentProfileLookup.find(itemId);
            // A profile's rarity wins; without one the call falls through to super.
            if (profile != null) return profile.rarity().vanilla();
        }
        return super.m_41460_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack,
                        @Nullable Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) {
            // An unregistered item gets no tooltip lines at all, not even the generic label.
            return;
        }

        // The lines are built by EquipmentTooltip from the id, the value of m_5524_(), the
        // "Duality Artifact" label and its dark green colour.
        EquipmentTooltip.append(
                itemId,
                m_5524_(),
                "Duality Artifact",
                ChatFormatting.DARK_GREEN,
                tooltip);
    }
}
