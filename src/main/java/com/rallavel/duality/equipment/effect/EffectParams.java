package com.rallavel.duality.equipment.effect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable key/value parameters of an {@link EquipmentEffect} or {@link ConditionSpec}.
 *
 * <p>Values are stored as given (numbers, strings, booleans, ids) and converted on read; a
 * missing key, or a value that does not convert, yields the caller's default.</p>
 */
public final class EffectParams {

    /** Shared instance with no parameters. */
    public static final EffectParams EMPTY = new EffectParams(Map.of());

    private final Map<String, Object> values;

    /**
     * Built only through EMPTY and Builder.build, which passes an unmodifiable copy, so values
     * never changes after construction.
     */
    private EffectParams(Map<String, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Params holding a single key. */
    public static EffectParams of(@Nonnull String key, @Nonnull Object value) {
        return builder().put(key, value).build();
    }

    public boolean has(@Nonnull String key) {
        return values.containsKey(key);
    }

    /** Any value as its string form, so an id value reads as "namespace:path". */
    @Nonnull
    public String getString(@Nonnull String key, @Nonnull String def) {
        Object v = values.get(key);
        // Only a missing key gives def; any present value converts, so 2.5 reads as "2.5" and true
        // as "true".
        return v == null ? def : String.valueOf(v);
    }

    public double getDouble(@Nonnull String key, double def) {
        Object v = values.get(key);
        // An Integer 3 reads as 3.0.
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof String s) {
            try {
                // Surrounding whitespace is ignored, so " 1.5 " reads as 1.5; "abc" gives def, and
                // so does a Boolean.
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public float getFloat(@Nonnull String key, float def) {
        // def is widened to double and narrowed back, so it comes back unchanged.
        return (float) getDouble(key, def);
    }

    /** A fractional value is truncated toward zero, as a cast would. */
    public int getInt(@Nonnull String key, int def) {
        Object v = values.get(key);
        // A Number is truncated: 2.9 reads as 2 and -2.9 as -2; a Long past the int range keeps
        // only its low 32 bits.
        if (v instanceof Number n) return n.intValue();
        // A string is parsed as a double first, so "2.9" reads as 2; unparseable strings and other
        // types give def.
        return v instanceof String ? (int) getDouble(key, def) : def;
    }

    public boolean getBoolean(@Nonnull String key, boolean def) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return b;
        // Any string other than "true", in any case, reads as false rather than def, so "yes" is
        // false.
        if (v instanceof String s) return Boolean.parseBoolean(s.trim());
        return def;
    }

    /**
     * The value as a resource location; a plain string without a namespace reads as
     * "minecraft:...". Null when the key is missing or the string is not a valid id.
     */
    @Nullable
    public ResourceLocation getId(@Nonnull String key) {
        Object v = values.get(key);
        if (v instanceof ResourceLocation id) return id;
        // A value that is not a ResourceLocation is read through its string form.
        return v == null ? null : ResourceLocation.m_135820_(String.valueOf(v));
    }

    @Override
    public String toString() {
        return values.toString();
    }

    /** Collects params one key at a time; a repeated key keeps the last value. */
    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder() {}

        public Builder put(@Nonnull String key, @Nonnull Object value) {
            values.put(key, value);
            return this;
        }

        /** Copies the collected values, so later puts do not change the built params. */
        public EffectParams build() {
            // An empty builder returns the shared EMPTY instead of a new instance.
            return values.isEmpty() ? EMPTY
                    : new EffectParams(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
        }
    }
}
