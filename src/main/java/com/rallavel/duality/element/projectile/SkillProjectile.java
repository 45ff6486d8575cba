/*
 * Implements a server-driven skill projectile entity that carries a skill's impact effects, counts
 * down a lifetime, and hands steering to ProjectileMovementController and hit handling to
 * ProjectileCollisionHandler. Two values reach clients through synced entity data: the projectile
 * definition id, which both sides resolve through ProjectileRegistry for particles and sounds, and
 * the caster UUID, which backs a cached caster reference. The caster constructor copies lifetime,
 * pierce and ricochet from the definition and keeps only the non-spawning effects of the skill's
 * pipeline. Those values and the modifiers round-trip through NBT. Clients only draw trail
 * particles, while the server moves the projectile, broadcasts trail and sound, and ends it
 * through destroy. A static counter rises in the registration constructor and falls in the removal
 * override.
 */
package com.rallavel.duality.element.projectile;

import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.network.ElementNetwork;
import com.rallavel.duality.element.network.S2CSpellImpactVFXPacket;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillRegistry;
import com.rallavel.duality.element.skill.effect.SkillEffectPipeline;
import com.rallavel.duality.element.skill.effect.SpawnProjectileEffect;
import com.rallavel.duality.registry.ModEntities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkHooks;

public class SkillProjectile extends Entity {

    /** Live-instance counter */
    public static final AtomicInteger ACTIVE_PROJECTILE_COUNT = new AtomicInteger(0);

    // ---- Trail / impact VFX tuning (use with ProjectileDefinition particle ids) ----
    /** Ticks between trail particle emissions */
    private static final int TRAIL_INTERVAL_TICKS = 2;

    /** Particles per trail burst at close range */
    private static final int TRAIL_PARTICLE_COUNT = 2;

    /** Search radius for the nearest viewer when scaling trail density */
    private static final double TRAIL_CULL_DISTANCE = 24.0;
    /** Thin threshold: fewer particles for viewers farther than this */
    private static final double TRAIL_THIN_DISTANCE = 12.0;
    /** Impact burst on destroy() */
    private static final int IMPACT_PARTICLE_COUNT = 6;

    /**
     * Travel sound plays only on ticks where the inherited counter f_19797_ is a multiple of 8.
     * Both volumes are passed with a pitch of 1.
     */
    private static final int TRAVEL_SOUND_INTERVAL_TICKS = 8;
    private static final float TRAVEL_SOUND_VOLUME = 0.35f;
    private static final float IMPACT_SOUND_VOLUME = 0.6f;
    // ---- SynchedEntityData accessors ----

    private static final EntityDataAccessor<String> PROJECTILE_ID =
            SynchedEntityData.m_135353_(SkillProjectile.class, EntityDataSerializers.f_135030_);
    /**
     * The definition is synced as its id string rather than as an object, and the caster as an
     * optional UUID, so "no caster" can be represented on both sides.
     */
    private static final EntityDataAccessor<Optional<UUID>> CASTER_UUID =
            SynchedEntityData.m_135353_(SkillProjectile.class, EntityDataSerializers.f_135041_);

    // ---- Server-side fields ----

    /** Authoritative skill reference on the SERVER; null on client instances */
    private ResourceLocation skillId;

    /**
     * Impact-only pipeline (excludes {@link SpawnProjectileEffect}).
     */
    private SkillEffectPipeline pipeline = new SkillEffectPipeline(Collections.emptyList());

    /**
     * Cached caster reference; used directly while the caster is alive, otherwise re-resolved by UUID.
     */
    private LivingEntity casterEntity;

    /**
     * Lifetime is counted in server ticks, and 100 applies only when no definition is given. Each
     * server tick subtracts one before the check, so 100 gives 99 moving ticks and destruction on
     * the 100th.
     */
    private int remainingLifetime = 100;
    /**
     * Pierce and ricochet budgets are lowered only through the decrement methods, which stop at 0.
     */
    private int pierceCount = 0;
    private int ricochetCount = 0;
    /**
     * Defaults to 0. The setter clamps it, but the NBT read assigns the stored integer directly.
     */
    private int applicationIntensityBonus;
    private double applicationDurationMultiplier = 1.0;

    /**
     * Power amplifier, never below 1.0.
     */
    private double powerMultiplier = 1.0;
    /** Server-side set of entity ids already hit by piercing projectiles */
    private final Set<Integer> hitEntityIds = new HashSet<>();

    // ---- Construction ----

    /** Default ctor for entity registration / client-side spawn */
    public SkillProjectile(EntityType<? extends SkillProjectile> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        // The caster constructor also passes through here via this(...), so each instance is
        // counted exactly once, whichever constructor created it.
        ACTIVE_PROJECTILE_COUNT.incrementAndGet();
    }

    /** Server-side convenience ctor that wires caster + skill + definition */
    public SkillProjectile(Level level, LivingEntity caster, ProjectileDefinition definition, ElementSkill skill) {
        this(ModEntities.SKILL_PROJECTILE.get(), level);
        this.casterEntity = caster;
        this.setCaster(caster);
        this.setProjectileDefinition(definition);
        // With no skill, skillId stays null and the pipeline stays empty, so impacts apply nothing
        // and destroy sends no impact VFX.
        if (skill != null) {
            this.skillId = skill.getId();
            this.pipeline = impactPipelineOf(skill);
        }
        // With no definition, pierce and ricochet stay 0, the lifetime stays 100, and the launch
        // speed below falls back to 1.5.
        if (definition != null) {
            this.remainingLifetime = definition.getLifetime();
            this.pierceCount = definition.getPierce();
            this.ricochetCount = definition.getRicochet();
        }
        if (caster != null) {
            // Starts half a unit along the caster's facing vector and launches along that same
            // vector scaled by the definition speed. For example, a unit vector (0,0,1) with speed
            // 2 gives a velocity of (0,0,2).
            Vec3 spawnPos = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.5));
            this.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            this.m_20256_(caster.m_20154_().m_82490_(definition != null ? definition.getSpeed() : 1.5));
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults are an empty id, for which getDefinition returns null, and an absent caster.
        this.f_19804_.m_135372_(PROJECTILE_ID, "");
        this.f_19804_.m_135372_(CASTER_UUID, Optional.empty());
    }

    // ---- Definition ----

    public void setProjectileDefinition(@Nullable ProjectileDefinition definition) {
        // A null definition leaves whatever id is already synced unchanged.
        if (definition != null) {
            this.f_19804_.m_135381_(PROJECTILE_ID, definition.getId().toString());
        }
    }

    /** Resolves the current definition from {@link ProjectileRegistry}; null if unloaded */
    @Nullable
    public ProjectileDefinition getDefinition() {
        // Resolved on every call rather than cached, so client and server both derive it from the
        // synced string alone.
        String idStr = this.f_19804_.m_135370_(PROJECTILE_ID);
        if (idStr == null || idStr.isEmpty()) return null;
        return ProjectileRegistry.lookup(new ResourceLocation(idStr));
    }

    // ---- Caster ----

    public void setCaster(@Nullable LivingEntity caster) {
        this.casterEntity = caster;
        // Keeping the UUID in synced data lets getCaster re-resolve the caster once the cached
        // reference is null or no longer alive.
        this.f_19804_.m_135381_(CASTER_UUID, caster != null ? Optional.of(caster.m_20148_()) : Optional.empty());
    }

    @Nullable
    public LivingEntity getCaster() {
        // The cached reference is reused only while that entity still reports itself alive.
        if (this.casterEntity != null && this.casterEntity.m_6084_()) {
            return this.casterEntity;
        }
        Optional<UUID> uuid = this.f_19804_.m_135370_(CASTER_UUID);
        if (uuid.isEmpty()) return null;
        // Resolution by UUID happens only on the server, so a client instance returns null once
        // its cache is unusable.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity e = serverLevel.m_8791_(uuid.get());
            if (e instanceof LivingEntity living) {
                this.casterEntity = living; // Syncs fast cache lookup
                return living;
            }
            // Fetch online player via server player list if not resolvable as a level entity
            if (serverLevel.m_7654_() != null) {
                net.minecraft.server.level.ServerPlayer player =
                        serverLevel.m_7654_().m_6846_().m_11259_(uuid.get());
                if (player != null) {
                    this.casterEntity = player; // Syncs fast cache lookup
                    return player;
                }
            }
        }
        return null;
    }

    // ---- Skill / pipeline ----

    public ResourceLocation getSkillId() {
        return this.skillId;
    }

    public SkillEffectPipeline getPipeline() {
        return this.pipeline;
    }

    /**
     * Sets the elemental application modifiers; the intensity bonus is clamped to at least 0 and
     * the duration multiplier to at least 1.0.
     */
    public void setElementalApplicationModifiers(int intensityBonus, double durationMultiplier) {
        // For example, (-3, 0.5) stores a bonus of 0 and a multiplier of 1.0, while (2, 1.5) is
        // kept as is.
        this.applicationIntensityBonus = Math.max(0, intensityBonus);
        this.applicationDurationMultiplier = Math.max(1.0, durationMultiplier);
    }

    public int getApplicationIntensityBonus() {
        return this.applicationIntensityBonus;
    }

    public double getApplicationDurationMultiplier() {
        return this.applicationDurationMultiplier;
    }

    public void setPowerMultiplier(double multiplier) {
        // NaN or infinite input falls back to 1.0, and finite values below 1.0 are raised to 1.0.
        // For example, 0.5 gives 1.0 and 2.5 stays 2.5.
        this.powerMultiplier = Double.isFinite(multiplier) ? Math.max(1.0, multiplier) : 1.0;
    }

    public double getPowerMultiplier() {
        return this.powerMultiplier;
    }

    /** Impact pipeline only — all effects except {@link SpawnProjectileEffect} (no nested projectile). */
    private static SkillEffectPipeline impactPipelineOf(@Nonnull ElementSkill skill) {
        // Keeps the remaining effects in their original order in a new list, so the skill's own
        // pipeline is not modified.
        return new SkillEffectPipeline(
                skill.getPipeline().getEffects().stream()
                        .filter(e -> !(e instanceof SpawnProjectileEffect))
                        .toList());
    }

    // ---- Lifecycle state ----

    public int getRemainingLifetime() {
        return remainingLifetime;
    }

    public int getPierceCount() {
        return pierceCount;
    }

    public int getRicochetCount() {
        return ricochetCount;
    }

    public void decrementPierce() {
        // Floors at 0, so calling either decrement at 0 leaves it at 0.
        this.pierceCount = Math.max(0, this.pierceCount - 1);
    }

    public void decrementRicochet() {
        this.ricochetCount = Math.max(0, this.ricochetCount - 1);
    }

    /**
     * Tracks numeric entity ids in a set, so adding an id twice has no effect. The set is not
     * written to NBT and starts empty after a load.
     */
    public boolean hasHitEntity(int entityId) {
        return this.hitEntityIds.contains(entityId);
    }

    public void addHitEntity(int entityId) {
        this.hitEntityIds.add(entityId);
    }

    // ---- Tick ----

    @Override
    public void m_8119_() {
        // The profiler scope is opened with try-with-resources, so it closes on both early returns
        // below.
        super.m_8119_();
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.PROJECTILE_TICK)) {
            // Fire tick event
            MinecraftForge.EVENT_BUS.post(new ProjectileEvents.ProjectileTickEvent(this));

            if (this.m_9236_().m_5776_()) {
                // CLIENT: visual trail only
                ProjectileDefinition def = this.getDefinition();
                // Only particle types that are themselves ParticleOptions can be spawned this way;
                // other types are skipped without an error.
                if (def != null && def.getTrailParticle() != null) {
                    ParticleType<?> pType =
                            BuiltInRegistries.f_257034_.m_7745_(def.getTrailParticle());
                    if (pType instanceof ParticleOptions options) {
                        // Track current + slightly behind position on client for smooth visuals
                        this.m_9236_().m_7106_(
                                options,
                                this.m_20185_(),
                                this.m_20186_(),
                                this.m_20189_(),
                                0,
                                0.01,
                                0.0);
                        Vec3 vel = this.m_20184_();
                        // Requires a speed above 0.01, because normalizing a near-zero velocity
                        // has no usable direction. A velocity of (0,0,2) places the second
                        // particle at offset (0,0,-0.25), a quarter block behind.
                        if (vel.m_82556_() > 0.0001) {
                            Vec3 back = vel.m_82541_().m_82490_(-0.25);
                            this.m_9236_()
                                    .m_7106_(
                                            options,
                                            this.m_20185_() + back.f_82479_,
                                            this.m_20186_() + back.f_82480_,
                                            this.m_20189_() + back.f_82481_,
                                            0,
                                            0.0,
                                            0.0);
                        }
                    }
                }
                return;
            }

            // SERVER: authoritative movement + collision + lifetime
            this.remainingLifetime--;
            if (this.remainingLifetime <= 0) {
                this.destroy("Lifetime expired");
                return;
            }
            // Velocity is recomputed before collision and movement run, so the move in this tick
            // uses the updated velocity.
            ProjectileMovementController.computeVelocity(this);
            ProjectileCollisionHandler.checkCollisionsAndMove(this);

            // Server-broadcast trail
            ProjectileDefinition def = this.getDefinition();
            if (def != null && def.getTrailParticle() != null && this.m_9236_() instanceof ServerLevel serverLevel) {
                ParticleType<?> pType =
                        BuiltInRegistries.f_257034_.m_7745_(def.getTrailParticle());
                if (pType instanceof ParticleOptions options) {
                    // Sends two particles with a 0.02 spread at the current position, then one
                    // wider-spread particle a quarter block behind.
                    serverLevel.m_8767_(options, this.m_20185_(), this.m_20186_(), this.m_20189_(), TRAIL_PARTICLE_COUNT, 0.02, 0.02, 0.02, 0.01);
                    Vec3 vel = this.m_20184_();
                    if (vel.m_82556_() > 0.0001) {
                        Vec3 norm = vel.m_82541_();
                        Vec3 back = norm.m_82490_(-0.25);
                        serverLevel.m_8767_(options, this.m_20185_() + back.f_82479_, this.m_20186_() + back.f_82480_, this.m_20189_() + back.f_82481_, 1, 0.05, 0.05, 0.05, 0.02);
                        // Lightning enhancement: spark to alternating sides, orthogonal to the direction of travel
                        ElementSkill skill = this.skillId != null ? ElementSkillRegistry.lookup(this.skillId) : null;
                        // The lightning check compares the element id as a string. The skill is
                        // looked up on every tick.
                        if (skill != null && "duality:lightning".equals(skill.getElementId().toString())) {
                            // The cross product with the up axis gives a sideways direction. For
                            // straight vertical travel it is zero, so the x axis is used instead.
                            Vec3 side = norm.m_82537_(new Vec3(0.0, 1.0, 0.0));
                            if (side.m_82556_() < 0.0001) {
                                side = new Vec3(1.0, 0.0, 0.0);
                            }
                            side = side.m_82541_();
                            // Alternates sides by tick parity: even ticks offset +0.25 along the
                            // sideways axis, odd ticks -0.25.
                            double offsetSign = (this.f_19797_ % 2 == 0) ? 0.25 : -0.25;
                            Vec3 arcPos = this.m_20182_().m_82549_(side.m_82490_(offsetSign));
                            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, arcPos.f_82479_, arcPos.f_82480_, arcPos.f_82481_, 1, 0.02, 0.02, 0.02, 0.05);
                        }
                    }
                }
            }
            if (def != null && def.getTravelSound() != null && this.f_19797_ % TRAVEL_SOUND_INTERVAL_TICKS == 0) {
                net.minecraft.sounds.SoundEvent sound =
                        BuiltInRegistries.f_256894_.m_7745_(def.getTravelSound());
                if (sound != null) {
                    this.m_9236_()
                            .m_6263_(
                                    null,
                                    this.m_20185_(),
                                    this.m_20186_(),
                                    this.m_20189_(),
                                    sound,
                                    net.minecraft.sounds.SoundSource.PLAYERS,
                                    TRAVEL_SOUND_VOLUME,
                                    1f);
                }
            }
        }
    }

    /**
     * Scales trail emission count by distance to the nearest viewer; 0 when no player is in range.
     */
    @SuppressWarnings("unused")
    private int trailCountForViewer(@Nonnull ServerLevel serverLevel) {
        net.minecraft.world.entity.player.Player nearest =
                serverLevel.m_45930_(this, TRAIL_CULL_DISTANCE);
        if (nearest == null) {
            return 0;
        }
        double d2 = this.m_20280_(nearest);
        if (d2 > TRAIL_CULL_DISTANCE * TRAIL_CULL_DISTANCE) {
            return 1;
        }
        if (d2 > TRAIL_THIN_DISTANCE * TRAIL_THIN_DISTANCE) {
            return Math.max(1, TRAIL_PARTICLE_COUNT / 2);
        }
        return TRAIL_PARTICLE_COUNT;
    }

    // ---- Destroy ----

    public void destroy(String reason) {
        // Does nothing on the client or when the entity no longer reports itself alive, so the
        // event, VFX and sound are not repeated for a projectile that is already gone.
        if (this.m_9236_().m_5776_() || !this.m_6084_()) return;
        // Fire destroy event
        MinecraftForge.EVENT_BUS.post(new ProjectileEvents.ProjectileDestroyEvent(this, reason));
        // Send impact visual to tracking clients, keyed by element and skill id
        ElementSkill skill = this.skillId != null ? ElementSkillRegistry.lookup(this.skillId) : null;
        // Impact VFX go out only when skillId still resolves to a registered skill that has an
        // element id.
        ResourceLocation elemId = skill != null ? skill.getElementId() : null;
        if (elemId != null) {
            ElementNetwork.sendTracking(this, new S2CSpellImpactVFXPacket(
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), elemId, this.skillId));
        }
        // Server burst of impact particles for vanilla-visible feedback
        ProjectileDefinition def = this.getDefinition();
        // The impact burst is 6 particles with a 0.2 spread, using the same ParticleOptions filter
        // as the trail.
        if (def != null && def.getImpactParticle() != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            ParticleType<?> pType =
                    BuiltInRegistries.f_257034_.m_7745_(def.getImpactParticle());
            if (pType instanceof ParticleOptions options) {
                serverLevel.m_8767_(options, this.m_20185_(), this.m_20186_(), this.m_20189_(), IMPACT_PARTICLE_COUNT, 0.2, 0.2, 0.2, 0.05);
            }
        }
        if (def != null && def.getImpactSound() != null) {
            net.minecraft.sounds.SoundEvent sound =
                    BuiltInRegistries.f_256894_.m_7745_(def.getImpactSound());
            if (sound != null) {
                this.m_9236_()
                        .m_6263_(
                                null,
                                this.m_20185_(),
                                this.m_20186_(),
                                this.m_20189_(),
                                sound,
                                net.minecraft.sounds.SoundSource.PLAYERS,
                                IMPACT_SOUND_VOLUME,
                                1f);
            }
        }
        // Record debug trace stage
        LivingEntity caster = this.getCaster();
        if (caster != null) {
            ElementDebugManager.recordTraceStage(caster.m_20148_(), "Projectile Destroy", "Destroyed projectile: " + reason, 1000L);
        }
        this.m_146870_();
    }

    // ---- Remove lifecycle ----

    @Override
    public void m_142687_(@Nonnull net.minecraft.world.entity.Entity.RemovalReason reason) {
        super.m_142687_(reason);
        // Pairs with the increment in the registration constructor, so the counter reflects
        // instances created minus instances removed.
        ACTIVE_PROJECTILE_COUNT.decrementAndGet();
    }

    // ---- NBT ----

    @Override
    protected void m_7378_(@Nonnull CompoundTag tag) {
        // Missing integer keys read as 0. A tag without remaining_lifetime therefore ends the
        // projectile on its first server tick.
        if (tag.m_128441_("projectile_id")) {
            this.f_19804_.m_135381_(PROJECTILE_ID, tag.m_128461_("projectile_id"));
        }
        if (tag.m_128441_("skill_id")) {
            this.skillId = new ResourceLocation(tag.m_128461_("skill_id"));
            // The pipeline is rebuilt from the registry. If the skill is no longer registered,
            // skillId is kept but the pipeline stays empty.
            ElementSkill skill = ElementSkillRegistry.lookup(this.skillId);
            if (skill != null) {
                this.pipeline = impactPipelineOf(skill);
            }
        }
        this.remainingLifetime = tag.m_128451_("remaining_lifetime");
        this.pierceCount = tag.m_128451_("pierce");
        this.ricochetCount = tag.m_128451_("ricochet");
        this.applicationIntensityBonus = tag.m_128451_("application_intensity_bonus");
        if (tag.m_128441_("application_duration_multiplier")) {
            // Applies the same floor of 1.0 as the setter.
            this.applicationDurationMultiplier = Math.max(1.0, tag.m_128459_("application_duration_multiplier"));
        }
        if (tag.m_128441_("power_multiplier")) {
            // Goes through the setter, so a stored NaN or a value below 1.0 is normalized.
            this.setPowerMultiplier(tag.m_128459_("power_multiplier"));
        }
    }

    @Override
    protected void m_7380_(@Nonnull CompoundTag tag) {
        // The id string is written even when it is empty, so a reload restores the same definition
        // state.
        tag.m_128359_("projectile_id", this.f_19804_.m_135370_(PROJECTILE_ID));
        if (this.skillId != null) {
            tag.m_128359_("skill_id", this.skillId.toString());
        }
        tag.m_128405_("remaining_lifetime", this.remainingLifetime);
        tag.m_128405_("pierce", this.pierceCount);
        tag.m_128405_("ricochet", this.ricochetCount);
        tag.m_128405_("application_intensity_bonus", this.applicationIntensityBonus);
        tag.m_128347_("application_duration_multiplier", this.applicationDurationMultiplier);
        tag.m_128347_("power_multiplier", this.powerMultiplier);
    }

    // ---- Entity spawn packet ----

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so that clients can construct this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
