/*
 * Groups three Forge event types for the elite system, each carrying an elite entity and its
 * EliteProfile, with EliteAbilityUsed also carrying an ability id. Each one is a plain immutable
 * holder: the constructor stores its arguments and the getters return them unchanged.
 */
package com.rallavel.duality.elite;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * ════════════════════════════════════════════════════════════════════════
 *  EliteEvents  —  Internal Forge events for the elite system.
 * ════════════════════════════════════════════════════════════════════════
 */
public final class EliteEvents {

    /**
     * Serves only as a namespace for the nested event classes.
     */
    private EliteEvents() {}

    /**
     * Fired when a mob is promoted to Elite status.
     */
    public static class EliteSpawned extends Event {
        /**
         * Stored as given; no constructor checks for null, so the getters return whatever the
         * poster supplied.
         */
        private final LivingEntity entity;
        private final EliteProfile profile;

        public EliteSpawned(LivingEntity e, EliteProfile p) {
            this.entity  = e;
            this.profile = p;
        }

        public LivingEntity getEntity()  { return entity; }
        public EliteProfile getProfile() { return profile; }
    }

    /**
     * Fired when an elite uses an ability.
     */
    public static class EliteAbilityUsed extends Event {
        private final LivingEntity entity;
        private final EliteProfile profile;
        /**
         * Kept exactly as passed, so it may hold a namespaced id or a short one, depending on the
         * caller.
         */
        private final String abilityId;

        public EliteAbilityUsed(LivingEntity e, EliteProfile p, String abilityId) {
            this.entity    = e;
            this.profile   = p;
            this.abilityId = abilityId;
        }

        public LivingEntity getEntity()   { return entity; }
        public EliteProfile getProfile()  { return profile; }
        public String getAbilityId()      { return abilityId; }
    }

    /**
     * Fired when an elite mob is killed.
     */
    public static class EliteDefeated extends Event {
        private final LivingEntity entity;
        private final EliteProfile profile;

        public EliteDefeated(LivingEntity e, EliteProfile p) {
            this.entity  = e;
            this.profile = p;
        }

        public LivingEntity getEntity()  { return entity; }
        public EliteProfile getProfile() { return profile; }
    }
}
