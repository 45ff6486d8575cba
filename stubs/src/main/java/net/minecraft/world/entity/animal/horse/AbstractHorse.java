// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.AbstractHorse: a rideable animal that may be tamed.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Mob {
    private boolean tamed;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /**
     * Always false, unlike the game's.
     */
    public boolean m_30614_() {
        return tamed;
    }
}
