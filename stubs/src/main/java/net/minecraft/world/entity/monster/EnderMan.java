// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan: neutral, angry while it has a target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster implements NeutralMob {
    @Override
    public boolean m_21660_() {
        return m_5448_() != null;
    }

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }
}
