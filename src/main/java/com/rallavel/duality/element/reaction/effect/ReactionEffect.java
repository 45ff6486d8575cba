/*
 * Holds one effect a reaction can trigger: a Type fixed when the Builder is created, plus a set of
 * loosely typed parameter slots whose meaning depends on that Type. Values are set only through
 * the nested Builder, and build() copies them into final fields. ReactionEffectExecutor reads the
 * slots that matter for each Type, and ReactionEffects supplies ready-made builders for the common
 * cases.
 */
package com.rallavel.duality.element.reaction.effect;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable descriptor for effects triggered by elemental reactions.
 */
public final class ReactionEffect {

    /**
     * Every constant can be built, but ReactionEffectExecutor has no case for SCREEN_SHAKE or
     * CUSTOM_METADATA. Those fall to its empty default and are still reported as applied.
     */
    public enum Type {
        DIRECT_DAMAGE,
        HEAL,
        SET_FIRE,
        FREEZE,
        SLOW,
        KNOCKBACK,
        LIGHTNING_STRIKE,
        PLAY_SOUND,
        SPAWN_PARTICLE,
        SCREEN_SHAKE,
        CUSTOM_METADATA
    }

    private final Type type;
    /**
     * When null, the executor uses the reaction definition's id for resistance lookups instead.
     */
    private final ResourceLocation sourceElement;
    /**
     * Never negative, since Builder.floatValue clamps at zero; intParam is clamped the same way,
     * while doubleParam keeps its sign.
     */
    private final float floatParam;
    private final double doubleParam;
    private final int intParam;
    private final String stringParam;
    private final ResourceLocation resourceParam;
    private final boolean booleanParam;

    private ReactionEffect(Builder builder) {
        this.type = builder.type;
        this.sourceElement = builder.sourceElement;
        this.floatParam = builder.floatParam;
        this.doubleParam = builder.doubleParam;
        this.intParam = builder.intParam;
        this.stringParam = builder.stringParam;
        this.resourceParam = builder.resourceParam;
        this.booleanParam = builder.booleanParam;
    }

    public Type getType() {
        return type;
    }

    public ResourceLocation getSourceElement() {
        return sourceElement;
    }

    public float getFloatParam() {
        return floatParam;
    }

    public double getDoubleParam() {
        return doubleParam;
    }

    public int getIntParam() {
        return intParam;
    }

    public String getStringParam() {
        return stringParam;
    }

    public ResourceLocation getResourceParam() {
        return resourceParam;
    }

    public boolean isBooleanParam() {
        return booleanParam;
    }

    public static class Builder {
        private final Type type;
        private ResourceLocation sourceElement;
        private float floatParam;
        private double doubleParam;
        private int intParam;
        private String stringParam;
        private ResourceLocation resourceParam;
        private boolean booleanParam;

        public Builder(Type type) {
            // Type is the only required value; every slot left unset stays at 0, 0.0, null or
            // false.
            if (type == null) {
                throw new IllegalArgumentException("ReactionEffect Type cannot be null");
            }
            this.type = type;
        }

        public Builder sourceElement(ResourceLocation sourceElement) {
            this.sourceElement = sourceElement;
            return this;
        }

        public Builder floatValue(float val) {
            // Negative input becomes 0.0f, so floatValue(-2.5f) stores 0.0f; for PLAY_SOUND that
            // zero then selects the default volume.
            this.floatParam = Math.max(0.0f, val);
            return this;
        }

        public Builder doubleValue(double val) {
            // Not clamped, so SLOW can carry a negative amount, which is the only sign the
            // executor's SLOW case acts on.
            this.doubleParam = val;
            return this;
        }

        public Builder intValue(int val) {
            // Example: intValue(-5) stores 0, and the executor then raises a SPAWN_PARTICLE count
            // of 0 to 1.
            this.intParam = Math.max(0, val);
            return this;
        }

        public Builder stringValue(String val) {
            this.stringParam = val;
            return this;
        }

        public Builder resource(ResourceLocation loc) {
            this.resourceParam = loc;
            return this;
        }

        public Builder boolValue(boolean val) {
            this.booleanParam = val;
            return this;
        }

        public ReactionEffect build() {
            return new ReactionEffect(this);
        }
    }
}
