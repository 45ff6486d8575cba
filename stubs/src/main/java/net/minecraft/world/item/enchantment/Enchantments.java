// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: the bow enchantments the mod reads.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    /** POWER_ARROWS. */
    public static final Enchantment f_44988_ = new Enchantment(new ResourceLocation("minecraft", "power"));
    /** PUNCH_ARROWS. */
    public static final Enchantment f_44989_ = new Enchantment(new ResourceLocation("minecraft", "punch"));
    /** FLAMING_ARROWS. */
    public static final Enchantment f_44990_ = new Enchantment(new ResourceLocation("minecraft", "flame"));
}
