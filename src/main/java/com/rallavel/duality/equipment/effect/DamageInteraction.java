package com.rallavel.duality.equipment.effect;

/**
 * A single in-flight damage instance: the original amount, a mutable current
 * amount, and whether the damage is incoming or outgoing.
 */
public final class DamageInteraction {

    private final boolean incoming;
    private final float originalAmount;
    private float amount;

    public DamageInteraction(float amount, boolean incoming) {
        // The original is captured once and never changes, so isModified always compares against
        // the value the hit started with.
        this.originalAmount = amount;
        this.amount = amount;
        this.incoming = incoming;
    }

    /** Current (possibly modified) damage amount. Never negative. */
    public float amount() { return amount; }

    /** The damage amount before any effect modified it. */
    public float originalAmount() { return originalAmount; }

    /** Whether this damage is incoming rather than outgoing. */
    public boolean isIncoming() { return incoming; }

    /** Sets the absolute amount, clamped to be non-negative. */
    public void setAmount(float value) { this.amount = Math.max(0.0F, value); }

    /** Multiplies the current amount. */
    public void multiply(float factor) { setAmount(this.amount * factor); }

    /** Adds a flat amount to the current value. */
    public void add(float flat) { setAmount(this.amount + flat); }

    /** True once any effect changed {@link #amount} away from the original. */
    public boolean isModified() { return Math.abs(this.amount - originalAmount) > 1e-5F; }
}
