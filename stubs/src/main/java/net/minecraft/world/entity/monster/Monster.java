// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster: a hostile mob worth 5 experience that targets the nearest player.
package net.minecraft.world.entity.monster;

import java.util.Comparator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {
    /** The follow range most monsters have (the stand-in has no follow-range attribute: the mod reads none). */
    private static final double FOLLOW_RANGE = 16.0;

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    /** The game's target goals: a target that died or left the follow range is dropped for the nearest living player in it
     * (not by a neutral mob, which the game angers otherwise, e.g. an enderman by a stare). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity target = m_5448_();
        if (m_9236_().m_5776_() || !m_6084_() || this instanceof NeutralMob || target != null && target.m_6084_() && m_20270_(target) <= FOLLOW_RANGE) return;
        LivingEntity nearest = m_9236_().m_6907_().stream().filter(p -> p.m_6084_() && !p.m_5833_() && m_20270_(p) <= FOLLOW_RANGE)
                .min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
        if (nearest != target) m_6710_(nearest);
    }
}
