// Stand-in for Minecraft's net.minecraft.world.entity.animal.IronGolem: neutral, angry while it has a target.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_21660_() {
        // The game tracks anger time instead.
        return m_5448_() != null;
    }
}
