// Stand-in for Minecraft's net.minecraft.world.item.BowItem: an item drawn by holding use.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's bow, this one never starts drawing and never fires an arrow.
 */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }
}
