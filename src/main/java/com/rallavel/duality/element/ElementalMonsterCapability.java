/*
 * Stores one living entity's monster element data: element ID, intensity, timed duration, source
 * text, a state with its own countdown, last cast tick, cooldown multiplier and spellcaster flag.
 * It round-trips all of these through a CompoundTag under the TAG_ keys. While an entity is bound,
 * most setters and clear request a monster sync through ElementSyncManager. setLastCastTick,
 * setCooldownMultiplier, restoreState, tick and deserializeNBT do not request one. Each tick call
 * counts both timers down; when a timer reaches zero it drops the element or returns the state to
 * NORMAL, and the method reports whether anything changed.
 */
package com.rallavel.duality.element;

import com.rallavel.duality.element.monster.ElementalMonsterState;
import com.rallavel.duality.element.network.ElementSyncManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Entity-side capability holding a monster's elemental identity, state and cast timing.
 */
public class ElementalMonsterCapability implements INBTSerializable<CompoundTag> {
    /**
     * CapabilityManager.get resolves the capability from the anonymous token's generic type.
     */
    public static final Capability<ElementalMonsterCapability> ELEMENTAL_MONSTER =
        CapabilityManager.get(new CapabilityToken<>() {});

    public static final String TAG_ELEMENT = "duality:monster_element";
    public static final String TAG_INTENSITY = "duality:monster_intensity";
    public static final String TAG_DURATION = "duality:monster_duration";
    public static final String TAG_SOURCE = "duality:monster_source";
    public static final String TAG_STATE = "duality:monster_state";
    public static final String TAG_LAST_CAST = "duality:monster_last_cast";
    public static final String TAG_COOLDOWN_MULTIPLIER = "duality:monster_cooldown_mult";
    public static final String TAG_STATE_TICKS = "duality:monster_state_ticks";
    public static final String TAG_SPELLCASTER = "duality:monster_spellcaster";
    /**
     * Besides being the starting value, this default replaces any stored multiplier below 1.0
     * during deserialization.
     */
    public static final float DEFAULT_COOLDOWN_MULTIPLIER = 1.5f;

    /**
     * A null value means no element, which is what hasElement tests.
     */
    private ResourceLocation elementId;
    private int intensity = 1;
    /**
     * The countdown runs only while this is positive. An element set with a duration of 0 is
     * therefore never cleared by tick.
     */
    private int durationTicks = 0;
    private String source = "";
    private ElementalMonsterState state = ElementalMonsterState.NORMAL;
    /**
     * This stays 0 whenever the state is a baseline one.
     */
    private int stateTicks = 0;
    private long lastCastTick = 0;
    private float cooldownMultiplier = DEFAULT_COOLDOWN_MULTIPLIER;
    private boolean spellcaster = false;
    /**
     * It stays null under the no-argument constructor until bindEntity is called, and while null,
     * markDirty does nothing.
     */
    private LivingEntity entity;

    public ElementalMonsterCapability() {}

    /** Creates a capability bound to the given entity. */
    public ElementalMonsterCapability(LivingEntity entity) {
        this.entity = entity;
    }

    public void bindEntity(@Nullable LivingEntity owner){ this.entity = owner; }
    @Nullable public LivingEntity getEntity(){ return this.entity; }

    @Nullable public ResourceLocation getElementId(){ return elementId; }
    public int getIntensity(){ return intensity; }
    public int getRemainingDuration(){ return Math.max(0, durationTicks); }
    public int getDurationTicks(){ return getRemainingDuration(); }
    @Nonnull public ElementalMonsterState getState(){ return state; }
    @Nonnull public String getStateName(){ return state.name(); }
    public int getStateTicks(){ return Math.max(0, stateTicks); }
    public float getCooldownMultiplier(){ return cooldownMultiplier; }
    public boolean isSpellcaster(){ return spellcaster; }
    @Nonnull public String getSource(){ return source == null ? "" : source; }
    public long getLastCastTick(){ return lastCastTick; }

    public void setElement(@Nullable ResourceLocation elementId) {
        this.elementId = elementId;
        markDirty();
    }

    public void setIntensity(int intensity) {
        // Values are floored at 1, so both 0 and -5 are stored as 1.
        this.intensity = Math.max(1, intensity);
        markDirty();
    }

    public void setDuration(int durationTicks) {
        this.durationTicks = Math.max(0, durationTicks);
        markDirty();
    }
    public void setSource(@Nullable String source){ this.source = source == null ? "" : source; markDirty(); }
    public void setSpellcaster(boolean spellcaster){ this.spellcaster = spellcaster; markDirty(); }
    /**
     * Unlike the other setters, this does not call markDirty.
     */
    public void setLastCastTick(long tick){ this.lastCastTick = tick; }

    public boolean setState(@Nullable ElementalMonsterState next, int durationTicks){
        // A null target or a transition that canTransitionTo refuses leaves everything unchanged
        // and returns false.
        if(next != null && state.canTransitionTo(next)){
            state = next;
            // Non-baseline states always get at least one tick. For example, setState(next, 0)
            // stores 1, so the next tick returns to NORMAL.
            stateTicks = next.isBaseline() ? 0 : Math.max(1, durationTicks);
            markDirty();
            return true;
        }
        return false;
    }

    public boolean setStateByName(@Nullable String name, int durationTicks){
        return setState(ElementalMonsterState.fromName(name), durationTicks);
    }

    /**
     * This bypasses canTransitionTo and does not mark dirty. A non-baseline state restored with 0
     * remaining ticks is never counted down by tick.
     */
    public void restoreState(@Nullable ElementalMonsterState restored, int remainingTicks){
        this.state = restored == null ? ElementalMonsterState.NORMAL : restored;
        this.stateTicks = this.state.isBaseline() ? 0 : Math.max(0, remainingTicks);
    }

    public void setCooldownMultiplier(float multiplier){
        // This floors the multiplier at 1.0, so 0.5 is stored as 1.0. No sync is requested.
        this.cooldownMultiplier = Math.max(1.0f, multiplier);
    }

    public boolean hasElement() { return elementId != null; }

    /** Fully resets this capability except the cooldown multiplier. */
    public void clear() {
        elementId = null;
        intensity = 1;
        durationTicks = 0;
        source = "";
        state = ElementalMonsterState.NORMAL;
        stateTicks = 0;
        lastCastTick = 0;
        spellcaster = false;
        markDirty();
    }

    /**
     * Ticks down the element duration and the state timer; returns true when values changed.
     */
    public boolean tick() {
        boolean changed = false;
        // Traced: with durationTicks at 1, this call drops it to 0 and clears the element,
        // intensity and source in the same tick, returning true.
        if (durationTicks > 0) {
            durationTicks--;
            changed = true;
            if (durationTicks == 0) {
                elementId = null;
                intensity = 1;
                source = "";
            }
        }
        // Baseline states are skipped even if stateTicks is non-zero.
        if (!state.isBaseline() && stateTicks > 0) {
            stateTicks--;
            changed = true;
            if (stateTicks == 0) {
                state = ElementalMonsterState.NORMAL;
            }
        }
        return changed;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // The element key is written only when an element is set, so deserializeNBT reads its
        // absence back as null.
        if (elementId != null) tag.m_128359_(TAG_ELEMENT, elementId.toString());
        tag.m_128405_(TAG_INTENSITY, intensity);
        tag.m_128405_(TAG_DURATION, durationTicks);
        tag.m_128359_(TAG_SOURCE, getSource());
        tag.m_128359_(TAG_STATE, state.name());
        tag.m_128405_(TAG_STATE_TICKS, stateTicks);
        tag.m_128350_(TAG_COOLDOWN_MULTIPLIER, cooldownMultiplier);
        tag.m_128356_(TAG_LAST_CAST, lastCastTick);
        tag.m_128379_(TAG_SPELLCASTER, spellcaster);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // A null tag leaves every field as it was.
        if (tag == null) return;
        elementId = tag.m_128441_(TAG_ELEMENT) ? ResourceLocation.m_135820_(tag.m_128461_(TAG_ELEMENT)) : null;
        intensity = Math.max(1, tag.m_128451_(TAG_INTENSITY));
        durationTicks = Math.max(0, tag.m_128451_(TAG_DURATION));
        source = tag.m_128461_(TAG_SOURCE);
        // restoreState maps a name that fromName cannot resolve (null) to NORMAL and zeroes the
        // ticks for baseline states.
        restoreState(ElementalMonsterState.fromName(tag.m_128461_(TAG_STATE)), tag.m_128451_(TAG_STATE_TICKS));
        float storedMultiplier = tag.m_128457_(TAG_COOLDOWN_MULTIPLIER);
        // A stored value below 1.0 is reset to 1.5 here. It is not raised to 1.0 the way
        // setCooldownMultiplier would do.
        cooldownMultiplier = storedMultiplier < 1.0f ? DEFAULT_COOLDOWN_MULTIPLIER : storedMultiplier;
        lastCastTick = tag.m_128454_(TAG_LAST_CAST);
        spellcaster = tag.m_128471_(TAG_SPELLCASTER);
    }

    /**
     * Flags the bound entity for a monster sync via {@link ElementSyncManager} (server side only).
     */
    private void markDirty() {
        // Every dirty-marking setter ends up here. Without a bound entity, the change stays local.
        if (entity != null) syncToClient(entity);
    }

    private static void syncToClient(LivingEntity entity) {
        if (entity.m_9236_().m_5776_()) return;
        ElementSyncManager.markMonsterDirty(entity);
    }
}
