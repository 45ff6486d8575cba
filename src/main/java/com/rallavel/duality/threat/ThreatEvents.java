/*
 * Defines three events that carry threat data to Forge listeners: one when an entity first gets a
 * tier, one when its tier moves, and one when a player detects it. Assigned and Changed extend
 * LivingEvent, so the entity is held by the superclass. Detected extends plain Event, so it stores
 * the entity itself. Every field is final and set once in the constructor.
 */
package com.rallavel.duality.threat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Event;

/** Forge events for the Threat Response System. */
public final class ThreatEvents {

    /**
     * Only a holder for the nested event types; never instantiated.
     */
    private ThreatEvents() {}

    /** Fired when a new entity is assigned a threat tier. (non-cancelable) */
    public static class Assigned extends LivingEvent {
        private final ThreatTier threatTier;

        public Assigned(LivingEntity entity, ThreatTier threatTier) {
            super(entity);
            this.threatTier = threatTier;
        }

        public ThreatTier getThreatTier() { return threatTier; }
    }

    /** Fired when an entity's threat tier changes. */
    public static class Changed extends LivingEvent {
        private final ThreatTier oldTier;
        private final ThreatTier newTier;

        /**
         * Keeps both tiers so listeners can compare them, but nothing here checks that they
         * differ.
         */
        public Changed(LivingEntity entity, ThreatTier oldTier, ThreatTier newTier) {
            super(entity);
            this.oldTier = oldTier;
            this.newTier = newTier;
        }

        public ThreatTier getOldTier() { return oldTier; }
        public ThreatTier getNewTier() { return newTier; }
    }

    /** Fired when a player detects an entity threat tier. */
    public static class Detected extends Event {
        private final LivingEntity entity;
        private final ThreatTier threatTier;
        private final Player detector;

        /**
         * The detector is the player who noticed the entity, not the entity being detected.
         */
        public Detected(LivingEntity entity, ThreatTier threatTier, Player detector) {
            this.entity = entity;
            this.threatTier = threatTier;
            this.detector = detector;
        }

        public LivingEntity getEntity() { return entity; }
        public ThreatTier getThreatTier() { return threatTier; }
        public Player getDetector() { return detector; }
    }
}
