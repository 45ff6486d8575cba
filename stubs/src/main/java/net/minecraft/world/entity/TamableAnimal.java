// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: a mob that can be tamed by a player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Mob implements OwnableEntity {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Tame means an owner UUID is set, unlike the game's separate tame flag.
     */
    public boolean m_21824_() {
        return ownerUUID != null;
    }

    @Override
    public LivingEntity m_269323_() {
        return ownerUUID == null ? null : m_9236_().m_46003_(ownerUUID);
    }

    @Override
    public boolean m_7307_(Entity other) {
        return m_21824_() && other.m_20148_().equals(ownerUUID) || super.m_7307_(other);
    }
}
