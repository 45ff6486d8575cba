// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow: flies by its motion, hurts the first living entity on its path.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Flies straight along its motion each tick and damages the nearest living entity its path
 * crosses, unless ProjectileImpactEvent cancels the hit. Unlike Minecraft, blocks never stop it
 * and it cannot stick in the ground.
 */
public abstract class AbstractArrow extends Entity {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private Entity owner;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private byte pierceLevel;
    private int knockback;
    private final Set<Integer> piercedIds = new HashSet<>();

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** Starts at the shooter's eyes, a little below, owned by the shooter. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        this.owner = shooter;
        if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED;
    }

    public void m_36762_(boolean crit) {
        this.critArrow = crit;
    }

    public void m_36767_(byte pierce) {
        this.pierceLevel = pierce;
    }

    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }

    public double m_36789_() {
        return baseDamage;
    }

    public void m_36735_(int knockback) {
        this.knockback = knockback;
    }

    /** Aims along the unit vector of (x, y, z) at the given speed, spread by inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0075 * inaccuracy;
        dir = new Vec3(dir.f_82479_ + (f_19796_.m_188500_() - 0.5) * 2.0 * spread,
                dir.f_82480_ + (f_19796_.m_188500_() - 0.5) * 2.0 * spread,
                dir.f_82481_ + (f_19796_.m_188500_() - 0.5) * 2.0 * spread).m_82490_(velocity);
        m_20256_(dir);
        double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, horizontal)));
    }

    /** Shoots in the shooter's look direction (pitch, yaw in degrees) and adds the shooter's motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(yaw) * Math.cos(pitch);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_,
                shooterMotion.f_82481_));
    }

    /** Moves one step, hitting living entities on the way (ProjectileImpactEvent first); gravity and drag unless noGravity. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_();
        // In this stub the client side never moves the arrow. In Minecraft, clients also advance
        // it.
        if (m_9236_().m_5776_() || motion.m_82556_() == 0.0) return;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        AABB path = new AABB(Math.min(from.f_82479_, to.f_82479_), Math.min(from.f_82480_, to.f_82480_),
                Math.min(from.f_82481_, to.f_82481_), Math.max(from.f_82479_, to.f_82479_),
                Math.max(from.f_82480_, to.f_82480_), Math.max(from.f_82481_, to.f_82481_)).m_82400_(1.0);
        List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class, path,
                e -> e != owner && e.m_6084_() && !piercedIds.contains(e.m_19879_()));
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            // Only living entities can be hit in this stub. Minecraft arrows can strike other
            // entities too.
            if (e.m_20191_().m_82400_(0.3).m_82371_(from, to).isPresent() && e.m_20238_(from) < best) {
                best = e.m_20238_(from);
                hit = e;
            }
        }
        if (hit != null && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, new EntityHitResult(hit)))) {
            onHitEntity(hit, motion);
            if (m_213877_()) return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 slowed = m_20184_().m_82490_(0.99);
        // The same drag applies everywhere here. Minecraft slows arrows more in water.
        m_20256_(m_20068_() ? slowed : slowed.m_82520_(0.0, -0.05, 0.0));
    }

    private void onHitEntity(LivingEntity target, Vec3 motion) {
        int damage = (int) Math.ceil(Math.max(0.0, Math.sqrt(motion.m_82556_()) * baseDamage));
        if (critArrow) damage = (int) Math.min((long) f_19796_.m_188503_(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        if (m_6060_()) target.m_20254_(5);
        // When the hurt call fails, this stub does nothing further. Minecraft bounces the arrow
        // back.
        if (target.m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), damage)) {
            if (knockback > 0) {
                Vec3 push = new Vec3(motion.f_82479_, 0.0, motion.f_82481_).m_82541_().m_82490_(knockback * 0.6);
                target.m_5997_(push.f_82479_, 0.1, push.f_82481_);
            }
        }
        if (pierceLevel > 0 && piercedIds.size() < pierceLevel + 1) {
            piercedIds.add(target.m_19879_());
        } else {
            m_146870_();
        }
    }
}
