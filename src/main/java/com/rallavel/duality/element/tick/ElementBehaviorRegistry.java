/*
 * Keeps a static concurrent map from element id to ElementBehavior. register overwrites any
 * earlier entry for the same id. get falls back to the shared ElementBehavior.NO_OP for null or
 * unknown ids, so callers such as ElementTickHandler never receive null. registerBuiltInBehaviors
 * installs the nine built-in singletons; until it runs, those elements get only the no-op
 * defaults.
 */
package com.rallavel.duality.element.tick;

import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.behavior.DarknessBehavior;
import com.rallavel.duality.element.behavior.EarthBehavior;
import com.rallavel.duality.element.behavior.FireBehavior;
import com.rallavel.duality.element.behavior.IceBehavior;
import com.rallavel.duality.element.behavior.LightBehavior;
import com.rallavel.duality.element.behavior.LightningBehavior;
import com.rallavel.duality.element.behavior.NatureBehavior;
import com.rallavel.duality.element.behavior.WaterBehavior;
import com.rallavel.duality.element.behavior.WindBehavior;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry mapping element ids to custom per-tick behavior implementations.
 */
public final class ElementBehaviorRegistry {

    /**
     * ConcurrentHashMap allows registration and lookup from different threads, but it rejects null
     * keys and values, so every method screens out null first.
     */
    private static final Map<ResourceLocation, ElementBehavior> BEHAVIORS = new ConcurrentHashMap<>();

    private ElementBehaviorRegistry() {
    }

    public static void register(@Nonnull ResourceLocation elementId, @Nonnull ElementBehavior behavior) {
        // Null arguments are ignored silently instead of throwing.
        if (elementId == null || behavior == null) {
            return;
        }
        BEHAVIORS.put(elementId, behavior);
    }

    @Nonnull
    public static ElementBehavior get(ResourceLocation elementId) {
        if (elementId == null) {
            return ElementBehavior.NO_OP;
        }
        return BEHAVIORS.getOrDefault(elementId, ElementBehavior.NO_OP);
    }

    public static boolean contains(ResourceLocation elementId) {
        // Only ids with an explicit registration count, even though get still answers with NO_OP
        // for any other id.
        return elementId != null && BEHAVIORS.containsKey(elementId);
    }

    public static void unregister(ResourceLocation elementId) {
        if (elementId != null) {
            BEHAVIORS.remove(elementId);
        }
    }

    /**
     * Running this again re-puts the same singletons, replacing any custom behavior registered
     * earlier for these nine ids.
     */
    public static void registerBuiltInBehaviors() {
        register(ElementIds.FIRE, FireBehavior.INSTANCE);
        register(ElementIds.WATER, WaterBehavior.INSTANCE);
        register(ElementIds.LIGHTNING, LightningBehavior.INSTANCE);
        register(ElementIds.ICE, IceBehavior.INSTANCE);
        register(ElementIds.EARTH, EarthBehavior.INSTANCE);
        register(ElementIds.WIND, WindBehavior.INSTANCE);
        register(ElementIds.NATURE, NatureBehavior.INSTANCE);
        register(ElementIds.LIGHT, LightBehavior.INSTANCE);
        register(ElementIds.DARKNESS, DarknessBehavior.INSTANCE);
    }
}
