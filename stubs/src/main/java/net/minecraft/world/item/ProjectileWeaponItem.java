// Stand-in for Minecraft's net.minecraft.world.item.ProjectileWeaponItem: an item that shoots ammunition (bows).
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
