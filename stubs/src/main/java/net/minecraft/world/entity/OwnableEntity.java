// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: an entity that may belong to a player.
package net.minecraft.world.entity;

public interface OwnableEntity {
    LivingEntity m_269323_();
}
