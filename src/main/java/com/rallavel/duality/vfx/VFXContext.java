/*
 * Carries the data a VFX handler may need for one play request, built through the nested Builder.
 * Every field is optional and reads as null when its builder setter was never called. The
 * constructor copies the builder's metadata into an unmodifiable map, so a built context keeps its
 * metadata even if the builder is changed or reused; the other fields hold the same references the
 * builder was given, so those objects themselves can still change.
 */
package com.rallavel.duality.vfx;

import com.rallavel.duality.combat.CombatProfile;
import com.rallavel.duality.encounter.EncounterContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Context for a VFX play request.
 * Provides the data a VFX handler needs to spawn or play the effect.
 */
public class VFXContext {

    // ---- Entity references ----
    private final LivingEntity sourceEntity;
    /**
     * Set independently of sourceEntity; nothing here checks that the two differ or that either is
     * present.
     */
    private final LivingEntity targetEntity;
    private final Player       player;

    // ---- System contexts ----
    private final com.rallavel.duality.boss.BossContext boss;
    private final CombatProfile                      combatProfile;
    private final EncounterContext                   encounter;

    // ---- Content identifiers ----
    private final ResourceLocation presence;
    private final ResourceLocation balance;
    private final ResourceLocation worldEvent;

    // ---- Positional data ----
    private final BlockPos position;
    private final Vec3     direction;
    /**
     * Held as a ResourceLocation, so the context carries an identifier for the dimension rather
     * than a reference to the level itself.
     */
    private final ResourceLocation dimension;

    // ---- Free-form metadata ----
    private final Map<String, Object> metadata;

    /**
     * Private, so instances come only from Builder.build; values are taken as they stand, with no
     * null or consistency checks.
     */
    private VFXContext(Builder builder) {
        this.sourceEntity = builder.sourceEntity;
        this.targetEntity = builder.targetEntity;
        this.player       = builder.player;
        this.boss         = builder.boss;
        this.combatProfile = builder.combatProfile;
        this.encounter    = builder.encounter;
        this.presence     = builder.presence;
        this.balance      = builder.balance;
        this.worldEvent   = builder.worldEvent;
        this.position     = builder.position;
        this.direction    = builder.direction;
        this.dimension    = builder.dimension;
        // The copy decouples the context from the builder: putMetadata("a", 1) after build()
        // affects only later builds, and the wrapper rejects any attempt to modify the map.
        this.metadata     = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public LivingEntity getSourceEntity()  { return sourceEntity; }
    public LivingEntity getTargetEntity()  { return targetEntity; }
    public Player       getPlayer()        { return player; }
    public com.rallavel.duality.boss.BossContext getBoss()           { return boss; }
    public CombatProfile                     getCombatProfile()   { return combatProfile; }
    public EncounterContext                  getEncounter()       { return encounter; }
    public ResourceLocation                  getPresence()        { return presence; }
    public ResourceLocation                  getBalance()         { return balance; }
    public ResourceLocation                  getWorldEvent()      { return worldEvent; }
    public BlockPos                          getPosition()        { return position; }
    public Vec3                              getDirection()       { return direction; }
    public net.minecraft.resources.ResourceLocation getDimension(){ return dimension; }

    /**
     * The cast is unchecked for the compiler but guarded at run time by isInstance, so it cannot
     * throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Class<T> type) {
        Object v = metadata.get(key);
        // Returns null for a missing key, a null value or a value of another type: a stored
        // Integer 2 asked for with Double.class gives null. A primitive class such as int.class
        // never matches, so boxed classes must be passed.
        return type.isInstance(v) ? (T) v : null;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private LivingEntity sourceEntity;
        private LivingEntity targetEntity;
        private Player       player;
        private com.rallavel.duality.boss.BossContext boss;
        private CombatProfile                      combatProfile;
        private EncounterContext                   encounter;
        private ResourceLocation                   presence;
        private ResourceLocation                   balance;
        private ResourceLocation                   worldEvent;
        private BlockPos                           position;
        private Vec3                               direction;
        private ResourceLocation                   dimension;
        /**
         * Created once per builder, so repeated putMetadata calls accumulate; the same key put
         * twice keeps the last value.
         */
        private final Map<String, Object>          metadata = new HashMap<>();

        public Builder sourceEntity(LivingEntity e)  { this.sourceEntity = e;  return this; }
        public Builder targetEntity(LivingEntity e)  { this.targetEntity = e;  return this; }
        public Builder player(Player p)              { this.player = p;         return this; }
        public Builder boss(com.rallavel.duality.boss.BossContext b)  { this.boss = b; return this; }
        public Builder combatProfile(CombatProfile p){ this.combatProfile = p;  return this; }
        public Builder encounter(EncounterContext e){ this.encounter = e;       return this; }
        public Builder presence(ResourceLocation p) { this.presence = p;        return this; }
        public Builder balance(ResourceLocation b)  { this.balance = b;         return this; }
        public Builder worldEvent(ResourceLocation e){ this.worldEvent = e;     return this; }
        public Builder position(BlockPos p)          { this.position = p;       return this; }
        public Builder direction(Vec3 d)             { this.direction = d;      return this; }
        public Builder dimension(net.minecraft.resources.ResourceLocation d) {
            this.dimension = d; return this;
        }
        public Builder putMetadata(String k, Object v) { this.metadata.put(k, v); return this; }

        /**
         * Each call yields a new context with its own metadata copy, so one builder can produce
         * several contexts.
         */
        public VFXContext build() { return new VFXContext(this); }
    }
}
