/*
 * Holds the global debug flag and a concurrent map from entity UUID to trace context, and builds
 * overlay snapshots for one entity. startTracing creates a context, recordTraceStage appends to it
 * only when one exists, and stopTracing drops it. createOverlayData reads element storage,
 * resistance, reaction definitions for every pair of afflictions, AI memory, behaviour profile and
 * the dirty set, and packs them into an ElementDebugOverlayData.
 */
package com.rallavel.duality.element.debug;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.ai.ElementAiManager;
import com.rallavel.duality.element.ai.ElementAiMemory;
import com.rallavel.duality.element.ai.ElementDecision;
import com.rallavel.duality.element.ai.behavior.BuiltInBehaviorProfiles;
import com.rallavel.duality.element.ai.behavior.ElementBehaviorManager;
import com.rallavel.duality.element.ai.behavior.ElementBehaviorProfile;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;

/**
 * Coordinates diagnostics and introspection for the elemental system.
 *
 * <ul>
 *   <li>Controls global diagnostic toggles (debug mode vs quiet execution).</li>
 *   <li>Manages execution tracing contexts for target entities using {@link ElementTraceContext}.</li>
 *   <li>Collects state metrics to generate {@link ElementDebugOverlayData} for HUD display.</li>
 *   <li>Integrates with {@link net.minecraftforge.common.MinecraftForge#EVENT_BUS} for live diagnostic callbacks.</li>
 * </ul>
 */
public final class ElementDebugManager {

    /**
     * Shared static flag that starts off. Only setDebugModeEnabled writes it.
     */
    private static boolean debugModeEnabled = false;

    // Maps entity UUID to active trace context
    private static final Map<UUID, ElementTraceContext> ACTIVE_TRACES = new ConcurrentHashMap<>();

    private ElementDebugManager() {
        // Utility class
    }

    public static boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    /**
     * The flag is assigned before the event is posted, so listeners calling isDebugModeEnabled see
     * the new value. The event is posted even when the value does not change.
     */
    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
        MinecraftForge.EVENT_BUS.post(new ElementDebugEvents.ElementDebugToggleEvent(enabled));
    }

    // ---------------------------------------------
    // 1. EXECUTION TRACING CONTROL
    // ---------------------------------------------

    public static void startTracing(@Nonnull UUID entityUuid) {
        if (entityUuid != null) {
            // put replaces any existing context for the same UUID, which starts the trace over
            // with no entries.
            ACTIVE_TRACES.put(entityUuid, new ElementTraceContext(entityUuid));
        }
    }

    public static void stopTracing(@Nonnull UUID entityUuid) {
        if (entityUuid != null) {
            ACTIVE_TRACES.remove(entityUuid);
        }
    }

    /**
     * A null UUID yields false instead of a map lookup.
     */
    public static boolean isTracing(@Nonnull UUID entityUuid) {
        return entityUuid != null && ACTIVE_TRACES.containsKey(entityUuid);
    }

    @Nullable
    public static ElementTraceContext getTraceContext(@Nonnull UUID entityUuid) {
        return entityUuid != null ? ACTIVE_TRACES.get(entityUuid) : null;
    }

    /**
     * Does nothing when the entity has no context, so callers can record stages without checking
     * isTracing first.
     */
    public static void recordTraceStage(@Nonnull UUID entityUuid, @Nonnull String stageName, @Nonnull String details, long durationNanos) {
        ElementTraceContext ctx = getTraceContext(entityUuid);
        if (ctx != null) {
            ctx.recordStage(stageName, details, durationNanos);
        }
    }

    // ---------------------------------------------
    // 2. DEBUG OVERLAY COMPOSER
    // ---------------------------------------------

    /**
     * Gathers diagnostic information of the given target and compiles it into an immutable overlay data model.
     */
    @Nonnull
    public static ElementDebugOverlayData createOverlayData(@Nonnull LivingEntity target) {
        // Fails at once with a NullPointerException carrying this message.
        Objects.requireNonNull(target, "Target entity cannot be null in createOverlayData");

        UUID uuid = target.m_20148_();
        // Storage can be null for an entity with no elemental data. Afflictions are then empty and
        // no reactions are searched.
        ElementStorage storage = ElementStorageManager.get(uuid);

        // 1. Active Afflictions
        Collection<ElementAffliction> afflictions = storage != null ?
                storage.getAllAfflictions() : Collections.emptyList();

        // 2. Resistance Profile
        ResistanceProfile profile = ResistanceManager.getProfile(target);

        // 3. Match potential reactions for each pair of afflictions
        List<ResourceLocation> pendingReactions = new ArrayList<>();
        // Each unordered pair is looked up once (i < j). For example, three afflictions give the
        // pairs (0,1), (0,2) and (1,2), so three lookups. Every matching definition id is
        // appended, so one id can appear more than once.
        if (storage != null && storage.size() >= 2) {
            List<ElementAffliction> list = new ArrayList<>(afflictions);
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    List<ReactionDefinition> matches = ReactionRegistry.lookup(list.get(i).getElementId(), list.get(j).getElementId());
                    for (ReactionDefinition def : matches) {
                        pendingReactions.add(def.getId());
                    }
                }
            }
        }

        // 4. AI Status & Memory
        ElementAiMemory memory = ElementAiManager.getMemory(uuid);
        // The decision is rebuilt from the last element alone, with a fixed weight of 1.0 and a
        // fixed label, not copied from the AI's real decision.
        ResourceLocation lastElem = memory != null ? memory.getLastElement() : null;
        ElementDecision activeDecision = lastElem != null ?
                ElementDecision.of(lastElem, 1.0f, "Active AI Choice") : null;

        // 5. Behavior Profiles
        ElementBehaviorProfile profCfg = (target instanceof Mob mob) ?
                ElementBehaviorManager.getProfile(mob) : BuiltInBehaviorProfiles.BALANCED;

        // The entity is marked dirty only if its UUID is in the storage manager's dirty set at
        // this moment.
        boolean dirty = ElementStorageManager.getDirtyEntities().contains(uuid);

        // The record's constructor wraps the lists as unmodifiable views and replaces null
        // profiles with defaults.
        return new ElementDebugOverlayData(
                target.m_19879_(),
                afflictions,
                profile,
                pendingReactions,
                0, // Depth defaults to 0 for isolated evaluations
                activeDecision,
                profCfg,
                dirty
        );
    }
}
