/*
 * Runs a stationary, physics-free entity that counts a synced tick value down from LIFETIME_TICKS
 * on the server. It plays a priming sound once the count reaches PRIME_TICKS and calls burst when
 * the count hits zero. burst spawns server particles, plays a sound and hands the Nature splash to
 * ReactionSplash.splash, logging the victim count it returns. On the client the same tick routine
 * only draws particles; it reads the synced count to switch to a tighter, jittering priming look
 * and to grow the ground ring. surfaceBelow gives the ground height to both burst and the client
 * drawing.
 */
package com.rallavel.duality.element.reaction.entity;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.reaction.executor.ReactionSplash;
import com.rallavel.duality.registry.ModEntities;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class BloomCore extends Entity {
    // Static core that counts down its lifetime, primes shortly before the end,
    // then bursts and splashes Nature onto nearby entities.
    public static final int LIFETIME_TICKS = 60;
    /**
     * Compared with the remaining count rather than elapsed time, so priming starts when 12 ticks
     * remain, which is the 49th server tick of a fresh core.
     */
    public static final int PRIME_TICKS = 12;
    public static final float BURST_DAMAGE = 3.0f;
    public static final double BURST_RADIUS = 2.0;
    /**
     * The three BURST_ values are passed unchanged as the splash radius, target cap and damage in
     * burst.
     */
    public static final int BURST_TARGETS = 3;

    private static final double GROUND_SEARCH_DEPTH = 6.0;
    private static final double GROUND_CLEARANCE = 0.05;
    private static final int SEED_COUNT = 3;
    private static final double SEED_DESCENT_SPEED = -0.14;
    private static final double SEED_SPREAD = 0.55;
    private static final int STEM_PARTICLE_COUNT = 2;
    private static final int RING_PARTICLE_COUNT = 10;
    private static final double RING_RADIUS_MIN = 0.45;
    private static final double RING_RADIUS_MAX = 1.2;

    /**
     * Synced so the client sees the countdown for its priming visuals and ring growth; only the
     * server branch of the tick decrements it.
     */
    private static final EntityDataAccessor<Integer> REMAINING_TICKS =
        SynchedEntityData.m_135353_(BloomCore.class, EntityDataSerializers.f_135028_);

    /**
     * Guards burst against running twice; unlike primed it is not written to the save tag.
     */
    private boolean hasBurst = false;
    /**
     * Makes the priming sound play only once, and is saved so a reloaded core does not replay it.
     */
    private boolean primed = false;

    public BloomCore(EntityType<? extends BloomCore> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;              // noPhysics - no block collision
        this.m_20242_(true);               // no gravity
        this.m_20256_(Vec3.f_82478_);      // start at rest
    }

    /**
     * Convenience constructor used by BloomReaction, taking the entity type from ModEntities.
     */
    public BloomCore(Level level) {
        this(ModEntities.BLOOM_CORE.get(), level);
    }

    @Override
    protected void m_8097_() {
        // Every new core starts with the full lifetime; a loaded tag may overwrite it in m_7378_.
        this.f_19804_.m_135372_(REMAINING_TICKS, LIFETIME_TICKS);
    }

    public int getRemainingTicks() {
        return this.f_19804_.m_135370_(REMAINING_TICKS);
    }

    public void setRemainingTicks(int ticks) {
        // Negative input is clamped to zero, so the next server tick bursts instead of counting
        // further down.
        this.f_19804_.m_135381_(REMAINING_TICKS, Math.max(0, ticks));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Keep the core static every tick
        m_20256_(Vec3.f_82478_);

        if (m_9236_().m_5776_()) {
            clientTick();
            return;
        }

        // Server logic
        int remaining = getRemainingTicks();

        // Checked before the zero test, so even a core loaded at zero with primed false plays the
        // sound on the tick it bursts.
        if (remaining <= PRIME_TICKS && !primed) {
            primed = true;
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_144074_, SoundSource.PLAYERS, 0.35f, 1.8f);
        }

        // The decrement comes after this check, so a fresh core reads 60, 59 … 0 and bursts on its
        // 61st server tick; the early return skips the decrement.
        if (remaining <= 0) {
            burst();
            return;
        }

        setRemainingTicks(remaining - 1);
    }

    private void clientTick() {
        int tickLocal = f_19797_;
        // Keyed to the entity's own tick counter, so the visuals run on every fourth client tick
        // whatever the countdown shows.
        if (tickLocal % 4 != 0) return; // every 4 ticks

        boolean priming = getRemainingTicks() <= PRIME_TICKS;
        int particleCount = 2;
        // The breathing radius swings between 0.18 and 0.42; priming replaces it with a fixed
        // 0.12.
        double breathe = 0.3 + Math.sin(tickLocal * 0.15) * 0.12;
        double radius = priming ? 0.12 : breathe;

        for (int i = 0; i < particleCount; i++) {
            // With two particles the second is offset by π, so the pair sits on opposite sides and
            // turns 0.1 radians per tick.
            double angle = (Math.PI * 2.0 * i / particleCount) + tickLocal * 0.1;
            double ox = Math.cos(angle) * radius;
            double oz = Math.sin(angle) * radius;
            double yDrift = priming ? -0.01 : 0.01;
            // Priming adds the same random offset of up to ±0.06 to all three axes.
            double jitter = priming ? (f_19796_.m_188500_() - 0.5) * 0.12 : 0.0;

            m_9236_().m_7106_(
                i % 2 == 0 ? ParticleTypes.f_123748_ : ParticleTypes.f_123749_,
                m_20185_() + ox + jitter,
                m_20186_() + 0.2 + jitter,
                m_20189_() + oz + jitter,
                0.0,
                yDrift,
                0.0
            );
        }

        // Ground height is computed once per drawing pass and shared by the stem and the ring.
        double surfaceY = surfaceBelow();
        drawDescendingSeeds(priming);
        drawStem(surfaceY);
        drawGroundRing(surfaceY, priming);
    }

    private void burst() {
        if (hasBurst) return;
        hasBurst = true;

        // The particle bursts need a server level; the sound and splash below run regardless of
        // this check.
        if (m_9236_() instanceof ServerLevel sl) {
            double surfaceY = surfaceBelow();
            sl.m_8767_(ParticleTypes.f_123748_, m_20185_(), surfaceY, m_20189_(), 16, 1.0, 0.08, 1.0, 0.02);
            sl.m_8767_(ParticleTypes.f_123749_, m_20185_(), surfaceY, m_20189_(), 8, 0.9, 0.08, 0.9, 0.03);
            sl.m_8767_(ParticleTypes.f_175833_, m_20185_(), surfaceY + 0.25, m_20189_(), 8, 0.35, 0.45, 0.35, 0.01);
            sl.m_8767_(ParticleTypes.f_175832_, m_20185_(), m_20186_() + 0.3, m_20189_(), 8, 0.8, 0.1, 0.8, 0.0);
        }

        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
            SoundEvents.f_11874_, SoundSource.PLAYERS, 0.5f, 1.4f);

        // Nature splash with a null callback; the returned count is used only in the debug log.
        int victims = ReactionSplash.splash(
            this,
            ElementIds.NATURE,
            BURST_RADIUS,
            BURST_TARGETS,
            BURST_DAMAGE,
            null
        );
        Duality.LOGGER.debug(
            "[DUALITY-ELEMENT-TRACE] stage=BLOOM_CORE_BURST pos={},{},{} victims={}",
            m_20185_(), m_20186_(), m_20189_(), victims);

        m_146870_();
    }

    private double surfaceBelow() {
        // Casts straight down GROUND_SEARCH_DEPTH blocks against block collision shapes, ignoring
        // fluids, so a water surface is not treated as ground.
        Vec3 start = new Vec3(m_20185_(), m_20186_(), m_20189_());
        Vec3 end = new Vec3(m_20185_(), m_20186_() - GROUND_SEARCH_DEPTH, m_20189_());
        ClipContext ctx = new ClipContext(
            start, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        );
        BlockHitResult hit = m_9236_().m_45547_(ctx);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Example: a core at y 65.9 over a block top at 64.0 gives 64.05, lifting particles
            // just off the surface.
            return hit.m_82450_().f_82480_ + GROUND_CLEARANCE;
        }
        // Falling back to the core's own height makes drawStem's drop zero, so no stem is drawn in
        // midair.
        return m_20186_(); // no ground within search depth
    }

    private void drawDescendingSeeds(boolean priming) {
        // Normal seeds scatter within ±0.275 in x and z and fall at 0.14 per tick; priming narrows
        // this to about ±0.124 and doubles the fall speed.
        double spread = priming ? SEED_SPREAD * 0.45 : SEED_SPREAD;
        double desY = priming ? SEED_DESCENT_SPEED * 2.0 : SEED_DESCENT_SPEED;
        for (int i = 0; i < SEED_COUNT; i++) {
            double ox = (f_19796_.m_188500_() - 0.5) * spread;
            double oz = (f_19796_.m_188500_() - 0.5) * spread;
            m_9236_().m_7106_(
                ParticleTypes.f_175832_,
                m_20185_() + ox, m_20186_() + 0.15, m_20189_() + oz,
                0.0, desY, 0.0
            );
        }
    }

    private void drawStem(double surfaceY) {
        double drop = m_20186_() - surfaceY;
        // A zero or negative drop draws nothing. That happens when no ground was found, or when a
        // hit at the start point was lifted above the core by GROUND_CLEARANCE.
        if (drop <= 0.0) {
            return;
        }
        int stemCount = STEM_PARTICLE_COUNT;
        for (int i = 1; i <= stemCount; i++) {
            // Particles sit at 1/3 and 2/3 of the drop; a drop of 1.5 puts them 0.5 and 1.0 below
            // the core.
            double fraction = i / (double) (stemCount + 1);
            double y = m_20186_() - drop * fraction;
            m_9236_().m_7106_(ParticleTypes.f_123749_, m_20185_(), y, m_20189_(),
                0.0, SEED_DESCENT_SPEED, 0.0);
        }
    }

    private void drawGroundRing(double surfaceY, boolean priming) {
        // Ring grows from small "root" ring to wide bloom over the lifetime
        double progress = 1.0 - (getRemainingTicks() / (double) LIFETIME_TICKS);
        // The clamp keeps a loaded count above LIFETIME_TICKS from shrinking the ring. Example: 60
        // remaining gives radius 0.45, 30 gives 0.825 and 0 gives 1.2.
        double p = Math.min(1.0, Math.max(0.0, progress));
        double radius = RING_RADIUS_MIN + (RING_RADIUS_MAX - RING_RADIUS_MIN) * p;
        int ringCount = RING_PARTICLE_COUNT;
        double time = f_19797_ * 0.06;
        for (int i = 0; i < ringCount; i++) {
            double angle = (Math.PI * 2.0 * i / ringCount) + time;
            double ox = Math.cos(angle) * radius;
            double oz = Math.sin(angle) * radius;
            // Outside priming, indices 0, 3, 6 and 9 use f_123748_ and the other six use
            // f_123749_; priming makes all ten f_123748_.
            boolean useComposter = !priming && (i % 3 != 0);
            m_9236_().m_7106_(
                useComposter ? ParticleTypes.f_123749_ : ParticleTypes.f_123748_,
                m_20185_() + ox, surfaceY, m_20189_() + oz,
                0.0, 0.01, 0.0
            );
        }
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        // Saves the countdown and the primed flag under the keys read back below; hasBurst is left
        // out.
        tag.m_128405_("remaining_ticks", getRemainingTicks());
        tag.m_128379_("primed", primed);
    }

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        // A missing key keeps the full lifetime set at creation; a stored value still passes
        // through the clamp in setRemainingTicks.
        if (tag.m_128441_("remaining_ticks")) {
            setRemainingTicks(tag.m_128451_("remaining_ticks"));
        }
        // Read without a presence check, so a tag lacking the key leaves primed false.
        this.primed = tag.m_128471_("primed");
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
