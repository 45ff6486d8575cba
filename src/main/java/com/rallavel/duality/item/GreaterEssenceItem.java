package com.rallavel.duality.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * The <b>Greater Essence</b> — a rare ingredient. Stacks to 16, is fire-resistant
 * and always glints.
 */
public class GreaterEssenceItem extends Item {

    /**
     * Stacks to 16, is epic and is fire-resistant.
     */
    public GreaterEssenceItem() {
        super(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC).m_41486_());
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Ignores stack data, so every stack glints.
        return true; // always glints
    }
}
