package com.rallavel.duality.relic.voice;

/**
 * Categories define whisper frequency limits per theme.
 *
 * Categories drive cooldown logic in VoiceManager.
 */
public enum VoiceCategory {
    /** Combat-related whispers: equip, death, combat events — 1500 ms */
    COMBAT(1500L),

    /** Exploration whispers: dimension change, discovery — 3000 ms */
    EXPLORATION(3000L),

    /** Boss fight whispers — 2000 ms */
    BOSS(2000L),

    /** Idle/ambient whispers: AFK, long session, silence — 5000 ms */
    IDLE(5000L),

    /** Affinity milestone whispers: 25%, 50%, 75%, 100%, improvements — 4000 ms */
    AFFINITY(4000L),

    /** Balance-related whispers: overload, break, equilibrium — 36000 ms */
    BALANCE(36000L);

    /**
     * Cooldown in milliseconds; VoiceManager compares it against world game time through
     * getCooldownTicks, not wall-clock time.
     */
    private final long cooldownMs;

    VoiceCategory(long cooldownMs) {
        this.cooldownMs = cooldownMs;
    }

    public long getCooldownMs() {
        return cooldownMs;
    }

    /** Cooldown converted to game ticks (50 ms per tick). */
    public long getCooldownTicks() {
        // Integer division truncates: 1500 ms gives 30 ticks, 36000 ms gives 720; a value below 50
        // ms would give 0 ticks and never block.
        return cooldownMs / 50L;
    }
}
