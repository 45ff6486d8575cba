/*
 * Keeps per-mob decision history in memory only: the last element and decision time, success and
 * failure totals and streaks, failure counts per element and cooldown expiry times per element.
 * ElementAiManager writes the last element and time when a decision is accepted. The record
 * methods keep the totals, streaks and per-element counts in step.
 */
package com.rallavel.duality.element.ai;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Runtime memory for an AI entity to track recent elemental actions and success.
 * This is side-table memory and does not persist to NBT.
 */
public final class ElementAiMemory {
    private ResourceLocation lastElement;
    private ResourceLocation lastReaction;
    private ResourceLocation lastSuccessfulElement;
    private ResourceLocation lastFailedElement;
    
    /**
     * Set from the level time read by ElementAiManager when a decision is accepted.
     */
    private long lastDecisionTime;
    
    private int successfulExecutions;
    private int failedExecutions;
    private int successStreak;
    private int failureStreak;
    
    /**
     * Counts failures for each element since that element's last success.
     */
    private final Map<ResourceLocation, Integer> recentFailures = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, Long> cooldowns = new ConcurrentHashMap<>();

    @Nullable
    public ResourceLocation getLastElement() {
        return lastElement;
    }

    public void setLastElement(@Nullable ResourceLocation lastElement) {
        this.lastElement = lastElement;
    }

    @Nullable
    public ResourceLocation getLastReaction() {
        return lastReaction;
    }

    public void setLastReaction(@Nullable ResourceLocation lastReaction) {
        this.lastReaction = lastReaction;
    }

    @Nullable
    public ResourceLocation getLastSuccessfulElement() {
        return lastSuccessfulElement;
    }

    @Nullable
    public ResourceLocation getLastFailedElement() {
        return lastFailedElement;
    }

    public long getLastDecisionTime() {
        return lastDecisionTime;
    }

    public void setLastDecisionTime(long lastDecisionTime) {
        this.lastDecisionTime = lastDecisionTime;
    }

    public int getSuccessfulExecutions() {
        return successfulExecutions;
    }

    public int getFailedExecutions() {
        return failedExecutions;
    }
    
    public int getSuccessStreak() {
        return successStreak;
    }
    
    public int getFailureStreak() {
        return failureStreak;
    }
    
    public int getFailures(@Nonnull ResourceLocation elementId) {
        return recentFailures.getOrDefault(elementId, 0);
    }
    
    /**
     * A success resets the failure streak to zero and removes only this element's failure count;
     * the totals only grow until clear.
     */
    public void recordSuccess(@Nonnull ResourceLocation elementId) {
        this.lastSuccessfulElement = elementId;
        this.successfulExecutions++;
        this.successStreak++;
        this.failureStreak = 0;
        recentFailures.remove(elementId);
    }
    
    public void recordFailure(@Nonnull ResourceLocation elementId) {
        this.lastFailedElement = elementId;
        this.failedExecutions++;
        this.failureStreak++;
        this.successStreak = 0;
        // merge starts an element at 1 and adds 1 for each later failure, so three failures with
        // no success between them make getFailures return 3.
        recentFailures.merge(elementId, 1, Integer::sum);
    }

    /**
     * Expiry is exclusive: after setCooldown(id, 100), time 99 is on cooldown and time 100 is not.
     * Ids with no cooldown set are never on cooldown.
     */
    public boolean isOnCooldown(@Nonnull ResourceLocation elementId, long currentGameTime) {
        Long expireTime = cooldowns.get(elementId);
        return expireTime != null && currentGameTime < expireTime;
    }
    
    /**
     * Replaces any earlier expiry for the element, even a later one.
     */
    public void setCooldown(@Nonnull ResourceLocation elementId, long expireGameTime) {
        cooldowns.put(elementId, expireGameTime);
    }
    
    public void clear() {
        this.lastElement = null;
        this.lastReaction = null;
        this.lastSuccessfulElement = null;
        this.lastFailedElement = null;
        this.successfulExecutions = 0;
        this.failedExecutions = 0;
        this.successStreak = 0;
        this.failureStreak = 0;
        this.recentFailures.clear();
        this.cooldowns.clear();
    }
}
