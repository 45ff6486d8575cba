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
 * Registry of {@link EquipmentCondition} definitions, keyed by id.
 *
 * <p>Mirrors {@link EquipmentEffectTypeRegistry}: populate, then call
 * {@link #freeze()}.</p>
 */
public final class EquipmentConditionRegistry {

    private static final Map<ResourceLocation, EquipmentCondition> CONDITIONS = new LinkedHashMap<>();
    /**
     * Volatile so a freeze on one thread is visible to register calls on another; the map itself
     * is not synchronized.
     */
    private static volatile boolean frozen = false;

    private EquipmentConditionRegistry() {}

    public static void register(@Nonnull EquipmentCondition condition) {
        if (frozen) {
            throw new IllegalStateException(
                    "EquipmentConditionRegistry is frozen; cannot register " + condition.id());
        }
        // Duplicate ids replace the earlier condition instead of throwing; the warning is the only
        // signal.
        EquipmentCondition previous = CONDITIONS.put(condition.id(), condition);
        if (previous != null) {
            Duality.LOGGER.warn("EquipmentConditionRegistry: {} was registered twice; the later definition wins",
                    condition.id());
        }
    }

    /** Returns the condition registered under {@code id}, or {@code null} if none. */
    @Nullable
    public static EquipmentCondition get(@Nonnull ResourceLocation id) {
        return CONDITIONS.get(id);
    }

    @Nonnull
    public static Collection<EquipmentCondition> all() {
        // The read-only view is live and iterates in registration order because the map is a
        // LinkedHashMap.
        return Collections.unmodifiableCollection(CONDITIONS.values());
    }

    public static int size() {
        return CONDITIONS.size();
    }

    public static boolean isFrozen() {
        return frozen;
    }

    public static void freeze() {
        // One-way; nothing in this class resets the flag.
        frozen = true;
        Duality.LOGGER.debug("EquipmentConditionRegistry: frozen with {} conditions", CONDITIONS.size());
    }

    /**
     * Evaluates every condition attached to {@code effect} against {@code ctx}.
     * Returns true only when all conditions pass. An unknown condition id fails
     * closed (logs a warning and suppresses the effect).
     */
    public static boolean allPass(@Nonnull EquipmentEffect effect, @Nonnull EquipmentEffectContext ctx) {
        // Conditions are checked in declaration order and short-circuit, so a later condition's
        // test is not called once one fails.
        for (ConditionSpec spec : effect.conditions()) {
            EquipmentCondition condition = get(spec.conditionId());
            if (condition == null) {
                Duality.LOGGER.warn("Unknown equipment condition {} referenced by {}; effect suppressed",
                        spec.conditionId(), effect.typeId());
                // Fails closed, so a typo in a condition id disables the effect instead of letting
                // it run unconditionally.
                return false;
            }
            if (!condition.test(ctx, spec.params())) {
                return false;
            }
        }
        // An effect with no conditions always passes.
        return true;
    }
}
