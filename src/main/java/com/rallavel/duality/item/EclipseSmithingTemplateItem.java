package com.rallavel.duality.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Smithing template for the Eclipse upgrade. Uses the vanilla empty sword slot
 * icon for the base slot and the empty ingot slot icon for the addition slot,
 * and adds a flavour line to the tooltip.
 */
public class EclipseSmithingTemplateItem extends SmithingTemplateItem {

    /** Colour of the upgrade name line. */
    private static final ChatFormatting TITLE = ChatFormatting.LIGHT_PURPLE;
    /** Colour of the descriptive lines. */
    private static final ChatFormatting DESC  = ChatFormatting.GRAY;
    /**
     * Applies-to, ingredients and upgrade-name lines; their order in the super call defines their
     * role.
     */
    private static final Component ECLIPSE_UPGRADE =
            Component.m_237115_("item.duality.smithing_template.eclipse_upgrade.applies_to").m_130940_(DESC);
    private static final Component ECLIPSE_INGREDIENTS =
            Component.m_237115_("item.duality.smithing_template.eclipse_upgrade.ingredients").m_130940_(DESC);
    private static final Component ECLIPSE_UPGRADE_DESC =
            Component.m_237115_("upgrade.duality.eclipse_upgrade").m_130940_(TITLE);
    /** Empty-slot placeholder for the base weapon slot. */
    private static final net.minecraft.resources.ResourceLocation EMPTY_SLOT_SWORD =
            new net.minecraft.resources.ResourceLocation("minecraft", "item/empty_slot_sword");
    /** Empty-slot placeholder for the addition slot. */
    private static final net.minecraft.resources.ResourceLocation EMPTY_SLOT_INGOT =
            new net.minecraft.resources.ResourceLocation("minecraft", "item/empty_slot_ingot");

    /**
     * Slot descriptions are shown when hovering empty smithing-table slots.
     */
    private static final Component ECLIPSE_BASE_SLOT =
            Component.m_237115_("item.duality.smithing_template.eclipse_upgrade.base_slot_description");
    private static final Component ECLIPSE_ADDITIONS_SLOT =
            Component.m_237115_("item.duality.smithing_template.eclipse_upgrade.additions_slot_description");

    /** Icon lists for the smithing-table slot placeholders. */
    private static final java.util.List<net.minecraft.resources.ResourceLocation> BASE_SLOT_ICONS =
            java.util.List.of(EMPTY_SLOT_SWORD);
    /**
     * Single-icon lists; each slot shows only its one placeholder.
     */
    private static final java.util.List<net.minecraft.resources.ResourceLocation> ADDITION_SLOT_ICONS =
            java.util.List.of(EMPTY_SLOT_INGOT);

    public EclipseSmithingTemplateItem() {
        // The argument order must match the base constructor: applies-to, ingredients, upgrade
        // name, base slot text, addition slot text, base icons, addition icons.
        super(
                ECLIPSE_UPGRADE,
                ECLIPSE_INGREDIENTS,
                ECLIPSE_UPGRADE_DESC,
                ECLIPSE_BASE_SLOT,
                ECLIPSE_ADDITIONS_SLOT,
                BASE_SLOT_ICONS,
                ADDITION_SLOT_ICONS
        );
    }

    @Override
    public void m_7373_(ItemStack stack,
                                       @Nullable Level level,
                                       List<Component> tooltip,
                                       TooltipFlag flag) {
        // The base lines come first, so the lore line always ends the tooltip.
        super.m_7373_(stack, level, tooltip, flag);
        // Flavour line last.
        tooltip.add(Component.m_237115_("item.duality.eclipse_smithing_template.lore")
                .m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC}));
    }
}
