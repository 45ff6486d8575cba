/*
 * Immutable snapshot of one combat moment that the feel manager stores with each active effect and
 * passes into its events. It holds the player, attacker, target, weapon, positions, combo state,
 * damage, hit flags, boss, encounter and combat profile, plus free-form metadata. Instances come
 * only from the nested Builder, whose build() hands itself to the private constructor. Unset
 * fields stay null, false or 0, except comboLength, which starts at 1. Two derived checks read
 * combo and damage values, and getMetadata gives typed access to the extra map.
 */
package com.rallavel.duality.combatfeel;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.combat.CombatProfile;
import com.rallavel.duality.encounter.EncounterContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Context for a combat feel effect.
 * Contains all information needed to execute the feedback.
 */
public class CombatFeelContext {

    private final Player player;
    private final LivingEntity sourceEntity;   // who attacked
    private final LivingEntity targetEntity;   // who was hit
    private final ResourceLocation weapon;
    private final Vec3 attackDirection;
    private final BlockPos impactPosition;
    private final int comboIndex;
    private final int comboLength;
    private final float damage;
    private final boolean critical;
    private final boolean blocked;
    private final boolean parried;
    private final boolean perfectTiming;
    private final BossContext boss;
    private final EncounterContext encounter;
    private final CombatProfile combatProfile;
    private final BlockPos worldPosition;
    private final Map<String, Object> metadata;

    /**
     * Private so that Builder.build() is the only way in; each field is read once from the builder
     * at construction.
     */
    private CombatFeelContext(Builder b) {
        this.player = b.player;
        this.sourceEntity = b.sourceEntity;
        this.targetEntity = b.targetEntity;
        this.weapon = b.weapon;
        this.attackDirection = b.attackDirection;
        this.impactPosition = b.impactPosition;
        this.comboIndex = b.comboIndex;
        this.comboLength = b.comboLength;
        this.damage = b.damage;
        this.critical = b.critical;
        this.blocked = b.blocked;
        this.parried = b.parried;
        this.perfectTiming = b.perfectTiming;
        this.boss = b.boss;
        this.encounter = b.encounter;
        this.combatProfile = b.combatProfile;
        this.worldPosition = b.worldPosition;
        // Metadata is copied into a new map and wrapped read-only, so later putMetadata calls on
        // the same builder do not change contexts already built; the values themselves are shared,
        // not copied.
        this.metadata = Collections.unmodifiableMap(new HashMap<>(b.metadata));
    }

    public Player getPlayer() { return player; }
    public LivingEntity getSourceEntity() { return sourceEntity; }
    public LivingEntity getTargetEntity() { return targetEntity; }
    public ResourceLocation getWeapon() { return weapon; }
    public Vec3 getAttackDirection() { return attackDirection; }
    public BlockPos getImpactPosition() { return impactPosition; }
    public int getComboIndex() { return comboIndex; }
    public int getComboLength() { return comboLength; }
    public float getDamage() { return damage; }
    public boolean isCritical() { return critical; }
    public boolean isBlocked() { return blocked; }
    public boolean isParried() { return parried; }
    public boolean isPerfectTiming() { return perfectTiming; }
    public BossContext getBoss() { return boss; }
    public EncounterContext getEncounter() { return encounter; }
    public CombatProfile getCombatProfile() { return combatProfile; }
    public BlockPos getWorldPosition() { return worldPosition; }

    /**
     * Treats comboIndex as zero-based: with comboLength 3, index 2 is the finisher. A one-hit
     * combo, including the builder default length 1, is never a finisher.
     */
    public boolean isComboFinisher() {
        return comboIndex == comboLength - 1 && comboLength > 1;
    }

    /**
     * Counts as killing when damage reaches 80% of the given max health. For example, max 20 gives
     * a threshold of 16, so 16 damage is true and 15.9 is false; the target's current health is
     * not consulted.
     */
    public boolean isKillingBlow(float targetMaxHp) {
        return damage >= targetMaxHp * 0.8f;
    }

    /**
     * Returns null both for a missing key and for a value of another type, e.g. an Integer stored
     * under the key when String.class is asked; a stored null also gives null.
     */
    public <T> T getMetadata(String key, Class<T> type) {
        Object v = metadata.get(key);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    public static Builder builder() { return new Builder(); }

    /**
     * Setters return this for chaining. build() may be called more than once, and each call
     * produces an independent context.
     */
    public static class Builder {
        private Player player;
        private LivingEntity sourceEntity;
        private LivingEntity targetEntity;
        private ResourceLocation weapon;
        private Vec3 attackDirection;
        private BlockPos impactPosition;
        private int comboIndex;
        /**
         * Defaults to 1, so an unset combo length makes isComboFinisher false.
         */
        private int comboLength = 1;
        private float damage;
        private boolean critical;
        private boolean blocked;
        private boolean parried;
        private boolean perfectTiming;
        private BossContext boss;
        private EncounterContext encounter;
        private CombatProfile combatProfile;
        private BlockPos worldPosition;
        private final Map<String, Object> metadata = new HashMap<>();

        public Builder player(Player p) { this.player = p; return this; }
        public Builder sourceEntity(LivingEntity e) { this.sourceEntity = e; return this; }
        public Builder targetEntity(LivingEntity e) { this.targetEntity = e; return this; }
        public Builder weapon(ResourceLocation w) { this.weapon = w; return this; }
        public Builder attackDirection(Vec3 d) { this.attackDirection = d; return this; }
        public Builder impactPosition(BlockPos p) { this.impactPosition = p; return this; }
        public Builder comboIndex(int i) { this.comboIndex = i; return this; }
        public Builder comboLength(int l) { this.comboLength = l; return this; }
        public Builder damage(float d) { this.damage = d; return this; }
        public Builder critical(boolean c) { this.critical = c; return this; }
        public Builder blocked(boolean b) { this.blocked = b; return this; }
        public Builder parried(boolean p) { this.parried = p; return this; }
        public Builder perfectTiming(boolean p) { this.perfectTiming = p; return this; }
        public Builder boss(BossContext b) { this.boss = b; return this; }
        public Builder encounter(EncounterContext e) { this.encounter = e; return this; }
        public Builder combatProfile(CombatProfile p) { this.combatProfile = p; return this; }
        public Builder worldPosition(BlockPos p) { this.worldPosition = p; return this; }
        /**
         * A repeated key overwrites the earlier value.
         */
        public Builder putMetadata(String k, Object v) { this.metadata.put(k, v); return this; }

        public CombatFeelContext build() { return new CombatFeelContext(this); }
    }
}
