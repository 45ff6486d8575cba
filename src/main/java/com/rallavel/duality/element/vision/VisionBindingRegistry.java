/*
 * Holds the vision skill bindings in one static, thread-safe map keyed by vision id. The loader
 * clears it and then refills it with register calls on each datapack reload, and other code reads
 * it with lookup and getAll.
 */
package com.rallavel.duality.element.vision;

import com.rallavel.duality.Duality;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class VisionBindingRegistry {

    // visionId -> binding
    private static final Map<ResourceLocation, VisionSkillBinding> REGISTRY = new ConcurrentHashMap<>();

    private VisionBindingRegistry() {}

    /**
     * Registers a new skill binding map for a vision.
     */
    public static void register(@Nonnull VisionSkillBinding binding) {
        Objects.requireNonNull(binding, "Binding cannot be null");
        // Put replaces any binding already stored under the same vision id, so the last
        // registration for a vision wins.
        REGISTRY.put(binding.visionId(), binding);
        Duality.LOGGER.debug("Registered Vision Skill Binding: {}", binding.visionId());
    }

    /**
     * Finds a skill binding for a specific vision.
     */
    @Nullable
    public static VisionSkillBinding lookup(@Nonnull ResourceLocation visionId) {
        return REGISTRY.get(visionId);
    }

    /**
     * Returns all registered bindings.
     */
    @Nonnull
    public static Collection<VisionSkillBinding> getAll() {
        // The wrapper cannot be modified, but it is a live view of the map's values, so later
        // register or clear calls show through it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    /**
     * Clears the registry.
     */
    public static void clear() {
        REGISTRY.clear();
    }
}
