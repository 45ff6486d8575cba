/*
 * Base timer for a world event bound to one level. start arms the countdown and records the level
 * key; tick calls the subclass hook once per call until the count reaches zero; stop ends the
 * event. Subclasses supply onStart, onTick and onEnd, while the base class handles client sync
 * through ModNetwork.syncWorldEventState, passing either the event id or null.
 */
package com.rallavel.duality.worldevent;

import com.rallavel.duality.network.ModNetwork;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public abstract class DualityWorldEvent {

    private final String eventId;
    private final int durationTicks;
    private boolean active;
    private int ticksRemaining;
    /**
     * Set by start and cleared by stop and reset; while it is set, tick ignores any other level
     * passed in, and the countdown does not advance for that call.
     */
    private ResourceKey<Level> levelKey;

    public DualityWorldEvent(String eventId, int durationTicks) {
        this.eventId = eventId;
        this.durationTicks = durationTicks;
        this.active = false;
        this.ticksRemaining = 0;
    }

    public void start(ServerLevel level) {
        this.active = true;
        // Calling start on an active event restarts the countdown from the full duration and runs
        // onStart again.
        this.ticksRemaining = durationTicks;
        this.levelKey = level.m_46472_();
        onStart(level);
        
        for (ServerPlayer player : level.m_6907_()) {
            ModNetwork.syncWorldEventState(player, eventId);
        }
    }

    public void tick(ServerLevel level) {
        if (!active) return;
        if (levelKey != null && !levelKey.equals(level.m_46472_())) return;

        onTick(level, ticksRemaining);

        // Periodically resync every online player; only those in the bound level see the event
        if (ticksRemaining % 100 == 0) {
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                boolean inBoundLevel = player.m_9236_().m_46472_().equals(levelKey);
                ModNetwork.syncWorldEventState(player, inBoundLevel ? eventId : null);
            }
        }

        // Decrementing after onTick means onTick sees durationTicks first and 1 last; with 7200
        // that is 7200 calls before stop.
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            stop(level);
        }
    }

    public void stop(ServerLevel level) {
        if (active) {
            active = false;
            ticksRemaining = 0;
            // Cleared before onEnd runs, so getLevelKey returns null inside the end hook.
            levelKey = null;
            onEnd(level);
            
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                ModNetwork.syncWorldEventState(player, null);
            }
        }
    }

    /**
     * Clears state without calling onEnd or sending any sync, unlike stop.
     */
    public void reset() {
        active = false;
        ticksRemaining = 0;
        levelKey = null;
    }

    protected abstract void onStart(ServerLevel level);
    protected abstract void onTick(ServerLevel level, int remainingTicks);
    protected abstract void onEnd(ServerLevel level);

    public String getEventId() {
        return eventId;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public boolean isActive() {
        return active;
    }

    public int getTicksRemaining() {
        return ticksRemaining;
    }

    public ResourceKey<Level> getLevelKey() {
        return levelKey;
    }
}
