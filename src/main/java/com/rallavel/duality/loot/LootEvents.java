/*
 * Groups the event classes that LootManager posts on the Forge event bus while loot is generated
 * and handed out. Each carries the LootContext or LootResult it concerns. LootRolled and
 * LootModified are the two through which subscribers can change the outcome: the first by vetoing
 * a single weighted roll, the second by editing the result list in place.
 */
package com.rallavel.duality.loot;

import java.util.List;
import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * All loot-related Forge events.
 */
public final class LootEvents {

    private LootEvents() {}

    /** Fired when loot generation begins. */
    public static class LootGenerationStarted extends Event {
        private final LootContext context;
        public LootGenerationStarted(LootContext ctx) { this.context = ctx; }
        public LootContext getContext() { return context; }
    }

    /** Fired for each rolled definition; subscribers can veto via setSuccess(false). */
    public static class LootRolled extends Event {
        private final LootDefinition definition;
        private final LootContext context;
        private final double rollValue;
        /**
         * Starts true. LootManager reads it after posting only for weighted entries, where false
         * skips the entry before its roll is compared. For guaranteed drops the event is posted
         * after the result is already added, so the flag is not read.
         */
        private boolean success;
        public LootRolled(LootDefinition def, LootContext ctx, double roll) {
            this.definition = def; this.context = ctx;
            this.rollValue = roll; this.success = true;
        }
        public LootDefinition getDefinition() { return definition; }
        public LootContext getContext() { return context; }
        public double getRollValue() { return rollValue; }
        public boolean isSuccess() { return success; }
        public void setSuccess(boolean s) { this.success = s; }
    }

    /** Fired when a loot definition is rejected (conditions not met). */
    public static class LootRejected extends Event {
        private final LootDefinition definition;
        private final LootContext context;
        private final String reason;
        public LootRejected(LootDefinition def, LootContext ctx, String reason) {
            this.definition = def; this.context = ctx; this.reason = reason;
        }
        public LootDefinition getDefinition() { return definition; }
        public LootContext getContext() { return context; }
        public String getReason() { return reason; }
    }

    /** Fired when a loot result is generated. */
    public static class LootGenerated extends Event {
        private final LootResult lootResult;
        /**
         * The context is null when posted from LootManager.onEliteDefeated.
         */
        private final LootContext context;
        public LootGenerated(LootResult result, LootContext ctx) {
            this.lootResult = result; this.context = ctx;
        }
        public LootResult getLootResult() { return lootResult; }
        public LootContext getContext() { return context; }
    }

    /** Fired when loot is actually granted to a player. */
    public static class LootGranted extends Event {
        private final LootResult lootResult;
        /**
         * LootManager posts one of these per participant per result, so two players and three
         * results give six events.
         */
        private final UUID playerId;
        public LootGranted(LootResult result, UUID playerId) {
            this.lootResult = result; this.playerId = playerId;
        }
        public LootResult getLootResult() { return lootResult; }
        public UUID getPlayerId() { return playerId; }
    }

    /** Fired after all loot for a session is generated. Subscribers can modify the list. */
    public static class LootModified extends Event {
        private final LootContext context;
        /**
         * Holds the same list object that LootManager.generate and generateFromTags go on to
         * return, so additions or removals made by subscribers show up in the returned loot.
         */
        private final List<LootResult> results;
        public LootModified(LootContext ctx, List<LootResult> results) {
            this.context = ctx; this.results = results;
        }
        public LootContext getContext() { return context; }
        public List<LootResult> getResults() { return results; }
    }
}
