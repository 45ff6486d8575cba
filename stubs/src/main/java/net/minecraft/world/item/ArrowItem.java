// Stand-in for Minecraft's net.minecraft.world.item.ArrowItem: ammunition that makes an arrow entity.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }

    /** createArrow: a new arrow shot by shooter. */
    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        // Ignores the stack; Minecraft copies its potion effects onto the arrow.
        return new Arrow(level, shooter);
    }
}
