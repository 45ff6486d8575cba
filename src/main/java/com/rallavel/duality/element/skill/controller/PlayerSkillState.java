package com.rallavel.duality.element.skill.controller;

import com.rallavel.duality.element.skill.cast.CastState;

import net.minecraft.resources.ResourceLocation;

/**
 * Per-player unified skill state manager.
 * Handles active vision, Mana regen, ultimate energy, and cast state.
 */
public final class PlayerSkillState {

    private ResourceLocation activeVisionId; 
    private CastState castState;
    private ResourceLocation activeSkillId;
    private int castTicks;
    private int chargeTicks;
    
    // Unified Resource Pool: Mana
    private double currentMana;
    private double maxMana;
    private double manaRegenPerTick;
    
    // Ultimate Progression: Charge
    private double ultimateEnergy; // 0.0 to 100.0
    
    // Chain tracking
    private ResourceLocation lastCastSkillId;
    private long lastCastTick;

    // Charged mana for the in-flight cast. Recorded when a skill spends mana on
    // activation and cleared when it either resolves OR is refunded (see
    // {@link PlayerSkillController#refundChannelCost}). Lets cancellations return the
    // exact charged amount.
    private ResourceLocation chargedSkillId = null;
    private double chargedManaCost = 0.0;

    public PlayerSkillState() {
        this.activeVisionId = new ResourceLocation("duality", "fire_vision");
        this.castState = CastState.IDLE;
        this.currentMana = 160.0;
        this.maxMana = 160.0;
        this.manaRegenPerTick = 0.3;
        this.ultimateEnergy = 0.0;
    }

    public ResourceLocation getActiveVisionId() { return activeVisionId; }
    public void setActiveVisionId(ResourceLocation id) { this.activeVisionId = id; }
    
    public CastState getCastState() { return castState; }
    public void setCastState(CastState state) { this.castState = state; }
    
    public ResourceLocation getActiveSkillId() { return activeSkillId; }
    public void setActiveSkillId(ResourceLocation skillId) { this.activeSkillId = skillId; }

    public int getCastTicks() { return castTicks; }
    public void setCastTicks(int ticks) { this.castTicks = ticks; }

    public int getChargeTicks() { return chargeTicks; }
    public void setChargeTicks(int ticks) { this.chargeTicks = ticks; }

    public double getCurrentMana() { return currentMana; }
    /**
     * Clamped to 0..maxMana, so a refund can never push mana above the cap.
     */
    public void setCurrentMana(double mana) { this.currentMana = Math.max(0, Math.min(maxMana, mana)); }
    
    public double getMaxMana() { return maxMana; }
    /**
     * Max mana is at least 1. Current mana is not re-clamped here, so it can sit above a lowered
     * max until the next setCurrentMana.
     */
    public void setMaxMana(double max) { this.maxMana = Math.max(1, max); }
    
    public double getUltimateEnergy() { return ultimateEnergy; }
    public void setUltimateEnergy(double energy) { this.ultimateEnergy = Math.max(0, Math.min(100.0, energy)); }
    public void addUltimateEnergy(double amount) { setUltimateEnergy(this.ultimateEnergy + amount); }

    public ResourceLocation getLastCastSkillId() { return lastCastSkillId; }
    public long getLastCastTick() { return lastCastTick; }
    public void recordCast(ResourceLocation skillId, long tick) {
        this.lastCastSkillId = skillId;
        this.lastCastTick = tick;
    }

    /** Records the mana charged for {@code skillId} so a later cancellation can refund it. */
    public void recordManaCharge(ResourceLocation skillId, double cost) {
        this.chargedSkillId = skillId;
        this.chargedManaCost = cost;
    }

    /**
     * Consumes and returns the charged mana for {@code skillId}, clearing the charge
     * record so a mismatched or stale refund is a no-op. Returns {@code -1} when no
     * matching charge is pending (nothing was charged, or the charge was already
     * refunded or consumed by a normal resolution).
     */
    public double consumeManaCharge(ResourceLocation skillId) {
        // A refund for a different skill id leaves the record in place and returns -1.
        if (chargedSkillId != null && chargedSkillId.equals(skillId)) {
            double cost = chargedManaCost;
            clearManaCharge();
            return cost;
        }
        return -1.0;
    }

    /** Drops the pending charge record. */
    public void clearManaCharge() {
        this.chargedSkillId = null;
        this.chargedManaCost = 0.0;
    }

    public void tickManaRegen() {
        // Regen adds 0.3 per tick, and the clamp stops it at max. From 0 it takes about 534 ticks
        // to reach 160.
        if (currentMana < maxMana) {
            setCurrentMana(currentMana + manaRegenPerTick);
        }
    }
}
