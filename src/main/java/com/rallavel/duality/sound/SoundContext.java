/*
 * Holds the situational details of one playback request, such as the entity, player, position,
 * encounter, boss, combat profile, world event, presence level and free-form metadata, and is
 * assembled through the nested Builder. Every field is optional, and any setter left uncalled
 * leaves its field null, so readers must null-check. build() hands the builder to the private
 * constructor, which copies each field and snapshots the metadata map.
 */
package com.rallavel.duality.sound;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.combat.CombatProfile;
import com.rallavel.duality.encounter.EncounterContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Runtime context for sound playback, providing situational information.
 */
public class SoundContext {

    private final LivingEntity sourceEntity;
    private final Player player;
    private final BlockPos position;
    private final EncounterContext encounter;
    private final BossContext boss;
    private final CombatProfile combatProfile;
    /**
     * An identifier rather than an object; the world-event handler fills it from the event's type.
     */
    private final ResourceLocation worldEvent;
    /**
     * Built by the presence handler as a lowercase level name under the duality namespace.
     */
    private final ResourceLocation presenceLevel;
    private final Map<String, Object> metadata;

    private SoundContext(Builder builder) {
        this.sourceEntity = builder.sourceEntity;
        this.player = builder.player;
        this.position = builder.position;
        this.encounter = builder.encounter;
        this.boss = builder.boss;
        this.combatProfile = builder.combatProfile;
        this.worldEvent = builder.worldEvent;
        this.presenceLevel = builder.presenceLevel;
        // The map is copied before it is wrapped, so later putMetadata calls on the same builder
        // never change a context that was already built.
        this.metadata = Collections.unmodifiableMap(new HashMap<>(builder.metadata));
    }

    public LivingEntity getSourceEntity() {
        return sourceEntity;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getPosition() {
        return position;
    }

    public EncounterContext getEncounter() {
        return encounter;
    }

    public BossContext getBoss() {
        return boss;
    }

    public CombatProfile getCombatProfile() {
        return combatProfile;
    }

    public ResourceLocation getWorldEvent() {
        return worldEvent;
    }

    public ResourceLocation getPresenceLevel() {
        return presenceLevel;
    }

    /** Returns the metadata value for the key if it is of the given type, otherwise null. */
    public <T> T getMetadata(String key, Class<T> clazz) {
        Object value = metadata.get(key);
        // Returns null for a missing key, a null value or a type mismatch; for example, "loot_id"
        // stored as a String and read with Integer.class gives null.
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    /**
     * Each call returns a fresh builder with every field null and empty metadata.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private LivingEntity sourceEntity;
        private Player player;
        private BlockPos position;
        private EncounterContext encounter;
        private BossContext boss;
        private CombatProfile combatProfile;
        private ResourceLocation worldEvent;
        private ResourceLocation presenceLevel;
        /**
         * Collects entries across putMetadata calls; a repeated key keeps only the last value.
         */
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder sourceEntity(LivingEntity sourceEntity) {
            this.sourceEntity = sourceEntity;
            return this;
        }

        public Builder player(Player player) {
            this.player = player;
            return this;
        }

        public Builder position(BlockPos position) {
            this.position = position;
            return this;
        }

        public Builder encounter(EncounterContext encounter) {
            this.encounter = encounter;
            return this;
        }

        public Builder boss(BossContext boss) {
            this.boss = boss;
            return this;
        }

        public Builder combatProfile(CombatProfile combatProfile) {
            this.combatProfile = combatProfile;
            return this;
        }

        public Builder worldEvent(ResourceLocation worldEvent) {
            this.worldEvent = worldEvent;
            return this;
        }

        public Builder presenceLevel(ResourceLocation presenceLevel) {
            this.presenceLevel = presenceLevel;
            return this;
        }

        public Builder putMetadata(String key, Object value) {
            this.metadata.put(key, value);
            return this;
        }

        /**
         * Can be called repeatedly; each result takes its own metadata snapshot but shares the
         * same entity, player and context references.
         */
        public SoundContext build() {
            return new SoundContext(this);
        }
    }
}
