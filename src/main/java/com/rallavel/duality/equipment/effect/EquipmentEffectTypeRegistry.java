package com.rallavel.duality.equipment.effect;

import com.rallavel.duality.Duality;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of {@link EquipmentEffectType} definitions, keyed by
 * {@link ResourceLocation} id.
 *
 * <p>Populate via {@link #register}, then call {@link #freeze()}; after that
 * registration throws.</p>
 */
public final class EquipmentEffectTypeRegistry {

    private static final Map<ResourceLocation, EquipmentEffectType> TYPES = new LinkedHashMap<>();
    /**
     * Volatile so a freeze is seen across threads; TYPES itself has no locking, so registration
     * belongs before the freeze.
     */
    private static volatile boolean frozen = false;

    private EquipmentEffectTypeRegistry() {}

    /**
     * Registers an effect type. Throws {@link IllegalStateException} if the
     * registry has been frozen.
     */
    public static void register(@Nonnull EquipmentEffectType type) {
        if (frozen) {
            throw new IllegalStateException(
                    "EquipmentEffectTypeRegistry is frozen; cannot register " + type.id());
        }
        // A duplicate id overwrites the earlier type while keeping its original position in
        // iteration order.
        EquipmentEffectType previous = TYPES.put(type.id(), type);
        if (previous != null) {
            Duality.LOGGER.warn("EquipmentEffectTypeRegistry: {} was registered twice; the later definition wins",
                    type.id());
        }
    }

    /** Returns the type registered under {@code id}, or {@code null} if none. */
    @Nullable
    public static EquipmentEffectType get(@Nonnull ResourceLocation id) {
        return TYPES.get(id);
    }

    /** Returns an unmodifiable view of every registered type, in registration order. */
    @Nonnull
    public static Collection<EquipmentEffectType> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    public static int size() {
        return TYPES.size();
    }

    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * Freezes the registry. After this call {@link #register} throws.
     */
    public static void freeze() {
        // One-way; no unfreeze exists in this class.
        frozen = true;
        Duality.LOGGER.debug("EquipmentEffectTypeRegistry: frozen with {} effect types", TYPES.size());
    }
}
