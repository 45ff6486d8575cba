// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan: neutral, angry while it has a target; slips away from arrows by teleporting.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class EnderMan extends Monster implements NeutralMob {
    @Override
    public boolean m_21660_() {
        return m_5448_() != null;
    }

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    /** An arrow never hurts it (nor reaches LivingEntity's hurt and its events): it tries up to 64 random teleports; true if one happened. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only arrows; the game dodges all projectiles.
        if (!(source.m_7640_() instanceof AbstractArrow)) return super.m_6469_(source, amount);
        if (m_9236_().m_5776_()) return false;
        for (int i = 0; i < 64; i++) {
            if (teleport()) return true;
        }
        return false;
    }

    /** A random spot within 32 blocks; Forge's EnderEntity event may cancel it. */
    private boolean teleport() {
        // Height kept; no landing check, unlike the game.
        double x = m_20185_() + (f_19796_.m_188500_() - 0.5) * 64.0;
        double z = m_20189_() + (f_19796_.m_188500_() - 0.5) * 64.0;
        EntityTeleportEvent.EnderEntity event = new EntityTeleportEvent.EnderEntity(this, x, m_20186_(), z);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        m_6021_(x, m_20186_(), z);
        return true;
    }
}
