package com.rallavel.duality.equipment;

import com.rallavel.duality.artifact.ArtifactRegistry;
import com.rallavel.duality.artifact.RelicRegistry;
import com.rallavel.duality.equipment.effect.EquipmentEffect;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves the {@link EquipmentProfile} behind any equippable Duality item
 * id, whether it is a standalone artifact or a relic. Resolved
 * {@link EquipmentEffect}s are cached per id.
 */
public final class EquipmentProfileLookup {

    private static final Map<ResourceLocation, List<EquipmentEffect>> RESOLVED =
            new ConcurrentHashMap<>();

    private EquipmentProfileLookup() {}

    /**
     * The profile defining {@code id}, or {@code null} if it is not a managed
     * Duality object. Standalone artifacts are checked first, then relics.
     */
    @Nullable
    public static EquipmentProfile find(@Nonnull ResourceLocation id) {
        // An id present in both registries resolves to the artifact; the relic is never seen.
        EquipmentProfile artifact = ArtifactRegistry.get(id);
        if (artifact != null) {
            return artifact;
        }
        return RelicRegistry.get(id);
    }

    public static boolean isManaged(@Nonnull ResourceLocation id) {
        return find(id) != null;
    }

    /** The object's effects, resolved once and cached; empty for unknown ids. */
    @Nonnull
    public static List<EquipmentEffect> effectsOf(@Nonnull ResourceLocation id) {
        // The check and the put are not atomic, so two threads may both resolve the same id; the
        // later put wins and both get equal results.
        List<EquipmentEffect> cached = RESOLVED.get(id);
        if (cached != null) {
            return cached;
        }
        EquipmentProfile profile = find(id);
        // Unknown ids are not cached, so an id added to a registry later is still found on the
        // next call.
        if (profile == null) {
            return List.of();
        }
        List<EquipmentEffect> resolved = EquipmentEffectResolver.resolve(profile);
        RESOLVED.put(id, resolved);
        return resolved;
    }

    /** Drops cached resolutions. */
    public static void invalidate() {
        // Must run after the effect registries are filled, or lists resolved before then stay
        // cached.
        RESOLVED.clear();
    }
}
