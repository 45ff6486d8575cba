/*
 * Adds lines to item tooltips on the client through one ItemTooltipEvent handler. The Call of God
 * gets a fixed two-section ability list when Screen.m_96638_() is true, a yellow hint line
 * otherwise, and nothing else. For any other item whose registry key has the namespace "duality",
 * EquipmentProfileLookup.find picks the branch. With no profile, the item may get a translated
 * grey description. With a profile, it gets a block built from the local player's AlignmentManager
 * data. All lines are appended in place to the event's tooltip list, after the lines it already
 * holds.
 */
package com.rallavel.duality.client.tooltip;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.alignment.AlignmentManager;
import com.rallavel.duality.equipment.EquipmentProfile;
import com.rallavel.duality.equipment.EquipmentProfileLookup;
import com.rallavel.duality.item.ElementCharmItem;
import com.rallavel.duality.item.TheCallOfGodItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only tooltip additions.
 *
 * Adds the ability summary to The Call of God, and for other mod items either
 * a material description or the player's alignment advice for the item.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ModTooltips {

    private ModTooltips() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Item item = event.getItemStack().m_41720_();
        List<Component> tip = event.getToolTip();

        // The early return keeps The Call of God out of the profile lookup below, so it never
        // shows alignment advice even if a profile exists for it.
        if (item instanceof TheCallOfGodItem) {
            if (Screen.m_96638_()) {
                buildAbilities(tip);
            } else {
                tip.add(Component.m_237113_("Hold Shift for abilities")
                        .m_130940_(ChatFormatting.YELLOW));
            }
            return;
        }

        // Material description or alignment advice for mod items
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item);
        // Items from other namespaces, and items with no key, get nothing added.
        if (key != null && key.m_135827_().equals("duality")) {
            EquipmentProfile profile = EquipmentProfileLookup.find(key);

            if (profile == null) {
                appendMaterialDescription(item, tip);
            } else {
                appendAlignmentAdvice(tip, profile);
            }
        }
    }

    private static void appendMaterialDescription(Item item, List<Component> tip) {
        // Element charms get no generic description lookup
        if (item instanceof ElementCharmItem) {
            return;
        }

        // The key is the item's m_5524_() string with ".desc" appended; if the current Language
        // has no entry for it, nothing is added, so a missing translation never shows up as raw
        // key text.
        String descKey = item.m_5524_() + ".desc";
        if (!Language.m_128107_().m_6722_(descKey)) {
            return;
        }

        tip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
    }

    private static void appendAlignmentAdvice(List<Component> tip, EquipmentProfile profile) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a local player there is no UUID to look alignment up by, so the block is
        // skipped; NEUTRAL items also get no block at all, not even the header.
        if (mc.f_91074_ == null || profile == null) return;
        if (profile.affinity() == Affinity.NEUTRAL) return;

        // Dominance, effective difference and the equip check below are all read for the local
        // player's UUID, so the tooltip reflects whoever is viewing it.
        AlignmentManager.Dominance dom = AlignmentManager.getDominance(mc.f_91074_.m_20148_());
        var alignment = AlignmentManager.get(mc.f_91074_.m_20148_());
        int effDiff = alignment.getEffectiveDiff();

        // A blank line followed by a dark grey header separates this block from the tooltip lines
        // above it.
        tip.add(Component.m_237119_());
        tip.add(Component.m_237113_("── Your Alignment ──")
                .m_130940_(ChatFormatting.DARK_GRAY));

        // The dominance name is gold for LIGHT, dark purple for DARK and white for any other
        // value.
        tip.add(Component.m_237113_("Dominance: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(dom.name())
                        .m_130940_(dom == AlignmentManager.Dominance.LIGHT
                                ? ChatFormatting.GOLD
                                : dom == AlignmentManager.Dominance.DARK
                                ? ChatFormatting.DARK_PURPLE
                                : ChatFormatting.WHITE)));

        tip.add(Component.m_237113_("Eff. Diff: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(effDiff))
                        .m_130940_(ChatFormatting.WHITE)));

        // Check if this item could be equipped
        String rejection = AlignmentManager.validateEquipment(mc.f_91074_.m_20148_(), profile);
        // validateEquipment returns null when equipping is allowed and a reason string otherwise;
        // the reason is shown after a cross mark.
        if (rejection != null) {
            tip.add(Component.m_237113_("✗ " + rejection).m_130940_(ChatFormatting.RED));
        } else {
            tip.add(Component.m_237113_("✓ Can equip").m_130940_(ChatFormatting.GREEN));
        }

        // Check suppression
        if (profile.affinity().isSuppressedBy(dom)) {
            // This red line is added independently of the equip check, so one item can show both
            // "Can equip" and this warning.
            tip.add(Component.m_237115_("tooltip.duality.alignment.incompatible")
                    .m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * The text is hard-coded English, not translation keys, and a blank line comes before each of
     * the Holy and Unholy headings.
     */
    private static void buildAbilities(List<Component> tip) {
        tip.add(Component.m_237119_());

        tip.add(Component.m_237113_("Holy:").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tip.add(Component.m_237113_("  Divine Smite — every 3rd hit explodes").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("  Sacred Ground — stand still to heal allies").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("  Divine Presence — allies regen nearby").m_130940_(ChatFormatting.GRAY));

        tip.add(Component.m_237119_());

        tip.add(Component.m_237113_("Unholy:").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        tip.add(Component.m_237113_("  Corruption Mark — 15% chance per hit").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("  Soul Eater — heal on kill").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("  Corrupted Power — more dmg, less healing").m_130940_(ChatFormatting.GRAY));
    }
}
