package com.rallavel.duality.element.skill.effect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Thread-safe registry of skill effects.
 */
public final class SkillEffectRegistry {

    private static final Map<ResourceLocation, SkillEffect> REGISTRY = new ConcurrentHashMap<>();

    private SkillEffectRegistry() {}

    /**
     * Registers an effect with a unique ID.
     *
     * @param id unique effect ID
     * @param effect declarative effect configuration
     */
    public static void register(@Nonnull ResourceLocation id, @Nonnull SkillEffect effect) {
        Objects.requireNonNull(id, "Effect ID cannot be null");
        Objects.requireNonNull(effect, "SkillEffect cannot be null");
        // An existing ID is silently overwritten.
        REGISTRY.put(id, effect);
    }

    /**
     * Removes an effect from the registry.
     *
     * @param id unique effect ID
     * @return {@code true} if an effect was removed
     */
    public static boolean remove(@Nonnull ResourceLocation id) {
        if (id == null) return false;
        return REGISTRY.remove(id) != null;
    }

    /**
     * Looks up a registered effect by its ID.
     *
     * @param id unique effect ID
     * @return the effect, or {@code null} if none was registered
     */
    @Nullable
    public static SkillEffect lookup(@Nonnull ResourceLocation id) {
        if (id == null) return null;
        return REGISTRY.get(id);
    }

    /**
     * @param id unique effect ID
     * @return {@code true} if an effect with this ID exists
     */
    public static boolean contains(@Nonnull ResourceLocation id) {
        return id != null && REGISTRY.containsKey(id);
    }

    /**
     * @return an unmodifiable snapshot of all registered effects
     */
    @Nonnull
    public static Collection<SkillEffect> getAll() {
        // Values are copied first, so later registrations do not show through the returned
        // collection.
        return Collections.unmodifiableCollection(new ArrayList<>(REGISTRY.values()));
    }

    /**
     * Clears all registered effects.
     */
    public static void clear() {
        REGISTRY.clear();
    }

    /**
     * Clears the registry, then registers the given effects.
     *
     * @param newEffects map of IDs to effect definitions, or {@code null} to just clear
     */
    public static void reload(@Nonnull Map<ResourceLocation, SkillEffect> newEffects) {
        // Clear and putAll are separate steps, so concurrent readers can briefly see an empty or
        // partly filled registry.
        clear();
        if (newEffects != null) {
            REGISTRY.putAll(newEffects);
        }
    }
}
