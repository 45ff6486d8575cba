// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt: strikes once, sets nearby entities alight, then vanishes.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

/**
 * Unlike the game's bolt, this one places no fire blocks and transforms no struck mobs.
 */
public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().m_5776_() && f_19797_ == 1) {
            for (Entity hit : m_9236_().m_6249_(this, m_20191_().m_82400_(3.0), e -> e.m_6084_())) {
                if (MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(hit, this))) continue;
                hit.m_20254_(8);
                hit.m_6469_(m_269291_().m_269548_(), 5.0F);
            }
        }
        if (--life < 0) m_146870_();
    }
}
