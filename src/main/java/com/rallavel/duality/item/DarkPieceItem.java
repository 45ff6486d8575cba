package com.rallavel.duality.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * The <b>Dark Piece</b> — the unholy half of the Eclipse materials, found in structure chests.
 */
public class DarkPieceItem extends Item {

    public DarkPieceItem() {
        // Every property other than the given Rarity.RARE keeps its default.
        super(new Item.Properties().m_41497_(Rarity.RARE));
    }
}
