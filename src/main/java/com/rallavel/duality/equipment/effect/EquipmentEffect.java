package com.rallavel.duality.equipment.effect;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * A single parameterised equipment power: "which effect, with which params,
 * firing on what trigger, only when which conditions hold".
 *
 * <p>Immutable; constructed via {@link #builder(ResourceLocation)}.</p>
 */
public final class EquipmentEffect {

    private final ResourceLocation typeId;
    private final EquipmentTrigger trigger;
    private final EffectParams params;
    private final List<ConditionSpec> conditions;
    private final int cooldownTicks;
    private final String descriptionKey;
    private final boolean silent;

    private EquipmentEffect(Builder builder) {
        this.typeId = builder.typeId;
        this.trigger = builder.trigger;
        // Params are resolved once here, so later changes to the builder do not affect an already
        // built effect.
        this.params = builder.resolveParams();
        // Takes a defensive immutable copy, so conditions added to the builder after build() leave
        // this effect unchanged.
        this.conditions = List.copyOf(builder.conditions);
        this.cooldownTicks = builder.cooldownTicks;
        this.descriptionKey = builder.descriptionKey;
        this.silent = builder.silent;
    }

    public static Builder builder(@Nonnull ResourceLocation typeId) {
        return new Builder(typeId);
    }

    @Nonnull public ResourceLocation typeId() { return typeId; }
    @Nonnull public EquipmentTrigger trigger() { return trigger; }
    @Nonnull public EffectParams params() { return params; }
    @Nonnull public List<ConditionSpec> conditions() { return conditions; }
    public int cooldownTicks() { return cooldownTicks; }
    @Nonnull public String descriptionKey() { return descriptionKey; }
    /**
     * The empty string is the builder's default and marks "no description key".
     */
    public boolean hasDescription() { return !descriptionKey.isEmpty(); }

    /** Whether this effect was marked silent. */
    public boolean isSilent() { return silent; }

    @Override
    public String toString() {
        return "EquipmentEffect[" + typeId + " on " + trigger + " " + params + "]";
    }

    /** Fluent builder. The trigger defaults to {@link EquipmentTrigger#PASSIVE}. */
    public static final class Builder {
        private final ResourceLocation typeId;
        /** Params collected one key at a time. */
        private final EffectParams.Builder paramBuilder = EffectParams.builder();
        /** Conditions in declaration order; empty for the common, unconditional case. */
        private final List<ConditionSpec> conditions = new ArrayList<>(2);
        private EquipmentTrigger trigger = EquipmentTrigger.PASSIVE;
        /** When non-null, used verbatim and per-key params are ignored. */
        private EffectParams explicitParams = null;
        private int cooldownTicks = 0;
        private String descriptionKey = "";
        private boolean silent = false;

        private Builder(@Nonnull ResourceLocation typeId) {
            this.typeId = typeId;
        }

        public Builder trigger(@Nonnull EquipmentTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** Uses {@code params} verbatim until another {@link #param} call. */
        public Builder params(@Nonnull EffectParams params) {
            // The last call wins: a later param() discards these explicit params and switches back
            // to the per-key set.
            this.explicitParams = params;
            return this;
        }

        public Builder param(@Nonnull String key, @Nonnull Object value) {
            paramBuilder.put(key, value);
            // Per-key params added before an explicit params() call are still kept and come back
            // into effect here.
            this.explicitParams = null;
            return this;
        }

        /** Attaches a fully-built condition reference. */
        public Builder condition(@Nonnull ConditionSpec spec) {
            this.conditions.add(spec);
            return this;
        }

        /** Attaches a condition by id with no parameters. */
        public Builder condition(@Nonnull ResourceLocation conditionId) {
            return condition(ConditionSpec.of(conditionId));
        }

        /** Attaches a condition by id with one inline parameter. */
        public Builder condition(@Nonnull ResourceLocation conditionId, @Nonnull String key, @Nonnull Object value) {
            return condition(ConditionSpec.of(conditionId, key, value));
        }

        public Builder cooldownTicks(int ticks) {
            // Negative ticks clamp to 0, and 0 means EffectCooldownStore.arm stores no cooldown.
            this.cooldownTicks = Math.max(0, ticks);
            return this;
        }

        public Builder descriptionKey(@Nonnull String key) {
            this.descriptionKey = key;
            return this;
        }

        /** Marks this effect as silent. */
        public Builder silent() {
            this.silent = true;
            return this;
        }

        /** Explicit params when set, otherwise the per-key params. */
        EffectParams resolveParams() {
            // Explicit params replace the per-key params completely; the two sets are never
            // merged.
            return explicitParams != null ? explicitParams : paramBuilder.build();
        }

        public EquipmentEffect build() {
            return new EquipmentEffect(this);
        }
    }
}
