// Stand-in for Minecraft's net.minecraft.world.item.Tier: the numbers of a tool material.
package net.minecraft.world.item;

public interface Tier {
    /** getUses: durability of tools of this tier. */
    int m_6609_();

    /** getAttackDamageBonus. */
    float m_6631_();
}
