/*
 * Immutable record of one external boss kill or sighting: id, entity, killer, participant UUIDs,
 * content profile, damage source and fight duration. It is built only through Builder, whose build
 * call requires a boss id and then copies every field; the rest may stay null, empty or zero.
 */
package com.rallavel.duality.integration;

import com.rallavel.duality.world.WorldContentProfile;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class BossKillContext {
    private final ResourceLocation bossId;
    private final LivingEntity boss;
    private final ServerPlayer killer;
    private final Set<UUID> participants;
    private final WorldContentProfile profile;
    private final DamageSource source;
    private final long fightDuration;

    private BossKillContext(Builder builder) {
        this.bossId = builder.bossId;
        this.boss = builder.boss;
        this.killer = builder.killer;
        // Copies the builder's set and wraps it read-only, so later addParticipant calls on a
        // reused builder do not reach this context.
        this.participants = Collections.unmodifiableSet(new HashSet<>(builder.participants));
        this.profile = builder.profile;
        this.source = builder.source;
        this.fightDuration = builder.fightDuration;
    }

    public ResourceLocation getBossId() { return bossId; }
    public LivingEntity getBoss() { return boss; }
    public ServerPlayer getKiller() { return killer; }
    public Set<UUID> getParticipants() { return participants; }
    public WorldContentProfile getProfile() { return profile; }
    public DamageSource getSource() { return source; }
    public long getFightDuration() { return fightDuration; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private ResourceLocation bossId;
        private LivingEntity boss;
        private ServerPlayer killer;
        /**
         * Being a set, adding the same UUID twice leaves one participant.
         */
        private final Set<UUID> participants = new HashSet<>();
        private WorldContentProfile profile;
        private DamageSource source;
        private long fightDuration;

        public Builder bossId(ResourceLocation id) { this.bossId = id; return this; }
        public Builder boss(LivingEntity e) { this.boss = e; return this; }
        public Builder killer(ServerPlayer p) { this.killer = p; return this; }
        public Builder addParticipant(UUID id) { this.participants.add(id); return this; }
        public Builder profile(WorldContentProfile p) { this.profile = p; return this; }
        public Builder source(DamageSource s) { this.source = s; return this; }
        /**
         * Stored as given with no range check; stays 0 if never set.
         */
        public Builder fightDuration(long ms) { this.fightDuration = ms; return this; }

        public BossKillContext build() {
            // The boss id is the only required field; without it build throws and no context is
            // created.
            if (bossId == null) throw new IllegalStateException("bossId is required");
            return new BossKillContext(this);
        }
    }
}
