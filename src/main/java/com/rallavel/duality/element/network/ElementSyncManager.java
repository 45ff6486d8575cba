package com.rallavel.duality.element.network;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementStorage;
import com.rallavel.duality.element.ElementStorageManager;
import com.rallavel.duality.element.ElementalMonsterCapability;
import com.rallavel.duality.element.debug.ElementDebugManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Coordinates element synchronization across network boundaries.
 *
 * This manager tracks dirty element entities and periodically sends
 * snapshots to tracking clients as well as when players start tracking entities.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ElementSyncManager {

    // Thread-safe sets to track which entities need synchronization
    private static final Set<UUID> DIRTY_ELEMENT_ENTITIES = ConcurrentHashMap.newKeySet();
    /**
     * Resistance marks are only taken while resistance sync is enabled, and this set is only
     * drained while it stays enabled.
     */
    private static final Set<UUID> DIRTY_RESISTANCE_ENTITIES = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> DIRTY_MONSTER_ENTITIES = ConcurrentHashMap.newKeySet();
    /**
     * Counts END-phase server ticks only and is touched only from the server tick handler.
     */
    private static long tickCounter = 0;

    private ElementSyncManager() {
        // Prevent instantiation
    }

    /**
     * Marks an entity as having dirty element data that needs synchronization.
     *
     * @param entity The entity with element changes
     */
    public static void markElementDirty(LivingEntity entity) {
        // Client-side entities are ignored, so only server-side state is ever queued; a null
        // entity is a no-op.
        if (entity != null && !entity.m_9236_().m_5776_()) {
            DIRTY_ELEMENT_ENTITIES.add(entity.m_20148_());
        }
    }

    /**
     * Marks an entity as having dirty element data that needs synchronization.
     *
     * @param entityUuid The UUID of the entity with element changes
     */
    public static void markElementDirty(UUID entityUuid) {
        // This overload skips the client-side check, so callers must only pass UUIDs of
        // server-side entities.
        if (entityUuid != null) {
            DIRTY_ELEMENT_ENTITIES.add(entityUuid);
        }
    }

    /**
     * Marks an entity as having dirty resistance data that needs synchronization.
     *
     * @param entity The entity with resistance modifications
     */
    public static void markResistanceDirty(LivingEntity entity) {
        // When resistance sync is off, nothing is queued, so re-enabling it later does not flush
        // changes made while it was off.
        if (entity != null && !entity.m_9236_().m_5776_() && ElementConfig.enableResistanceSync.get()) {
            DIRTY_RESISTANCE_ENTITIES.add(entity.m_20148_());
        }
    }

    /**
     * Marks an entity as having dirty elemental monster state that needs synchronization.
     *
     * @param entity The entity whose {@link ElementalMonsterCapability} changed
     */
    public static void markMonsterDirty(LivingEntity entity) {
        if (entity != null && !entity.m_9236_().m_5776_()) {
            DIRTY_MONSTER_ENTITIES.add(entity.m_20148_());
        }
    }

    /**
     * Marks an entity as having dirty elemental monster state that needs synchronization.
     *
     * @param entityUuid UUID of the entity whose state changed
     */
    public static void markMonsterDirty(UUID entityUuid) {
        // Same as the element overload: no side check, so it trusts the caller to be on the
        // server.
        if (entityUuid != null) {
            DIRTY_MONSTER_ENTITIES.add(entityUuid);
        }
    }

    /**
     * Periodic tick handler that sends snapshots for dirty entities, capped per sync.
     */
    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        // Runs once per tick after the world has updated, so changes made during the tick are
        // included.
        if (event.phase != TickEvent.Phase.END) return;

        // With the default interval of 5, syncs happen on ticks 5, 10, 15 and so on.
        tickCounter++;

        // Resolve sync interval and limits
        int syncInterval = ElementConfig.networkSyncInterval != null ? ElementConfig.networkSyncInterval.get() : 5;

        // Skip if not time to sync
        if (tickCounter % syncInterval != 0) return;

        // Resolve max entities per sync
        int maxPerSync = ElementConfig.maxEntitiesPerSync != null ? ElementConfig.maxEntitiesPerSync.get() : 64;

        // Track sync volume with profiler
        try (ElementProfiler.Scope ignored = ElementProfiler.profile(ElementProfiler.Operation.NETWORK_SYNC)) {
            // Process element dirty entities (capped)
            if (!DIRTY_ELEMENT_ENTITIES.isEmpty()) {
                // Each set is drained independently, so a burst on one kind does not delay the
                // other two beyond their own cap.
                Iterator<UUID> it = DIRTY_ELEMENT_ENTITIES.iterator();
                int processed = 0;
                while (it.hasNext() && processed < maxPerSync) {
                    UUID entityUuid = it.next();
                    // Removed before dispatch, so a UUID marked again during dispatch stays queued
                    // for the next sync instead of being lost.
                    it.remove();
                    // A UUID that no longer resolves still counts toward the cap. With 64 per sync
                    // and 200 dirty, draining takes 4 sync ticks.
                    processed++;

                    ElementStorage storage = ElementStorageManager.get(entityUuid);
                    // Without storage there is nothing to send, and the flag is already cleared,
                    // so the entity drops out until marked again.
                    if (storage == null) continue;

                    // Snapshot afflictions
                    List<AfflictionSnapshot> snapshots = new ArrayList<>();
                    for (ElementAffliction affliction : storage.getAllAfflictions()) {
                        snapshots.add(new AfflictionSnapshot(
                            affliction.getElementId(),
                            affliction.getRemainingDuration(),
                            affliction.getStackCount(),
                            affliction.getIntensity(),
                            affliction.getTimestamp()
                        ));
                    }

                    // The snapshot is built once and shared by every level that matches the UUID.
                    dispatchElementSnapshot(entityUuid, snapshots);
                    ElementStorageManager.clearDirty(entityUuid);
                }
            }

            // Process resistance dirty entities (capped)
            if (ElementConfig.enableResistanceSync.get() && !DIRTY_RESISTANCE_ENTITIES.isEmpty()) {
                Iterator<UUID> it = DIRTY_RESISTANCE_ENTITIES.iterator();
                int processed = 0;
                while (it.hasNext() && processed < maxPerSync) {
                    UUID entityUuid = it.next();
                    it.remove();
                    processed++;
                    dispatchResistanceSnapshot(entityUuid);
                }
            }

            // Process elemental monster dirty entities
            if (!DIRTY_MONSTER_ENTITIES.isEmpty()) {
                Iterator<UUID> it = DIRTY_MONSTER_ENTITIES.iterator();
                int processed = 0;
                while (it.hasNext() && processed < maxPerSync) {
                    UUID entityUuid = it.next();
                    it.remove();
                    processed++;
                    dispatchMonsterSnapshot(entityUuid);
                }
            }
        }
    }

    /**
     * Dispatches element snapshot for a specific entity by UUID.
     * Resolves the entity across all levels and sends to tracking clients.
     */
    private static void dispatchElementSnapshot(UUID uuid, List<AfflictionSnapshot> snapshots) {
        // The entity's level isn't known from a UUID, so every level is searched; non-living
        // entities are skipped.
        ServerLifecycleHooks.getCurrentServer().m_129785_().forEach(level -> {
            Entity rawEntity = level.m_8791_(uuid);
            if (rawEntity instanceof LivingEntity living) {
                long syncStart = System.nanoTime();
                ElementSnapshotPacket packet = new ElementSnapshotPacket(
                    living.m_19879_(),
                    uuid,
                    snapshots,
                    level.m_46467_()
                );
                ElementNetwork.sendTrackingAndSelf(living, packet);
                long syncDur = System.nanoTime() - syncStart;
                // The duration covers only building and sending the packet, not the storage
                // snapshot above.
                ElementDebugManager.recordTraceStage(uuid, "Network Sync", "Dispatched " + snapshots.size() + " affliction snapshots", syncDur);
            }
        });
    }

    /**
     * Dispatches resistance snapshot for a specific entity by UUID.
     * Resolves the entity across all levels and sends to tracking clients.
     */
    private static void dispatchResistanceSnapshot(UUID uuid) {
        ServerLifecycleHooks.getCurrentServer().m_129785_().forEach(level -> {
            Entity rawEntity = level.m_8791_(uuid);
            if (rawEntity instanceof LivingEntity living) {
                ResistanceProfile profile = ResistanceManager.getProfile(living);
                ResistanceSnapshotPacket packet = new ResistanceSnapshotPacket(living.m_19879_(), profile);
                ElementNetwork.sendTrackingAndSelf(living, packet);
            }
        });
    }

    /**
     * Dispatches elemental monster snapshot for a specific entity by UUID.
     * Resolves the entity across all levels, reads its capability, and sends to
     * tracking clients.
     */
    private static void dispatchMonsterSnapshot(UUID uuid) {
        ServerLifecycleHooks.getCurrentServer().m_129785_().forEach(level -> {
            Entity rawEntity = level.m_8791_(uuid);
            if (rawEntity instanceof LivingEntity living) {
                living.getCapability(ElementalMonsterCapability.ELEMENTAL_MONSTER).ifPresent(cap ->
                    ElementNetwork.sendTrackingAndSelf(living, ElementalMonsterSnapshotPacket.of(living, cap))
                );
            }
        });
    }

    /**
     * When a player starts tracking an entity, send current element state.
     */
    @SubscribeEvent
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        // Only server players have a connection to send to.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // Send element snapshot if entity has elements
        UUID targetUuid = target.m_20148_();
        ElementStorage storage = ElementStorageManager.get(targetUuid);

        // An empty or missing storage sends nothing here, unlike the resistance snapshot, which is
        // always sent while enabled.
        if (storage != null && !storage.isEmpty()) {
            List<AfflictionSnapshot> snapshots = new ArrayList<>();
            for (ElementAffliction affliction : storage.getAllAfflictions()) {
                snapshots.add(new AfflictionSnapshot(
                    affliction.getElementId(),
                    affliction.getRemainingDuration(),
                    affliction.getStackCount(),
                    affliction.getIntensity(),
                    affliction.getTimestamp()
                ));
            }

            ElementSnapshotPacket packet = new ElementSnapshotPacket(
                target.m_19879_(),
                targetUuid,
                snapshots,
                player.m_9236_().m_46467_()
            );
            // Sent only to the new tracker; other trackers already hold the state.
            ElementNetwork.sendPlayer(player, packet);
        }

        // Send resistance snapshot if enabled
        if (ElementConfig.enableResistanceSync.get()) {
            ResistanceProfile profile = ResistanceManager.getProfile(target);
            ResistanceSnapshotPacket packet = new ResistanceSnapshotPacket(target.m_19879_(), profile);
            ElementNetwork.sendPlayer(player, packet);
        }

        // Send elemental monster snapshot if the entity is elemental
        target.getCapability(ElementalMonsterCapability.ELEMENTAL_MONSTER).ifPresent(cap -> {
            // Monsters without an element send nothing, so the new tracker keeps its default
            // client state.
            if (cap.hasElement()) {
                ElementNetwork.sendPlayer(player, ElementalMonsterSnapshotPacket.of(target, cap));
            }
        });
    }

    /**
     * When a player logs in, send the player's own element data.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Send player's own element data
        UUID playerUuid = player.m_20148_();
        ElementStorage storage = ElementStorageManager.get(playerUuid);

        // Logging in with no afflictions sends nothing, leaving the client at its default state.
        if (storage != null && !storage.isEmpty()) {
            List<AfflictionSnapshot> snapshots = new ArrayList<>();
            for (ElementAffliction affliction : storage.getAllAfflictions()) {
                snapshots.add(new AfflictionSnapshot(
                    affliction.getElementId(),
                    affliction.getRemainingDuration(),
                    affliction.getStackCount(),
                    affliction.getIntensity(),
                    affliction.getTimestamp()
                ));
            }

            ElementSnapshotPacket packet = new ElementSnapshotPacket(
                player.m_19879_(),
                playerUuid,
                snapshots,
                player.m_9236_().m_46467_()
            );
            ElementNetwork.sendPlayer(player, packet);
        }
    }

    /**
     * When a player changes dimension, re-send their element data.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Re-send player's own element data
        UUID playerUuid = player.m_20148_();
        ElementStorage storage = ElementStorageManager.get(playerUuid);

        // Same build as login; the client is assumed to have dropped its data for the player
        // during the dimension change.
        if (storage != null && !storage.isEmpty()) {
            List<AfflictionSnapshot> snapshots = new ArrayList<>();
            for (ElementAffliction affliction : storage.getAllAfflictions()) {
                snapshots.add(new AfflictionSnapshot(
                    affliction.getElementId(),
                    affliction.getRemainingDuration(),
                    affliction.getStackCount(),
                    affliction.getIntensity(),
                    affliction.getTimestamp()
                ));
            }

            ElementSnapshotPacket packet = new ElementSnapshotPacket(
                player.m_19879_(),
                playerUuid,
                snapshots,
                player.m_9236_().m_46467_()
            );
            ElementNetwork.sendPlayer(player, packet);
        }
    }

    /**
     * When a LivingEntity dies, clear its synced state on clients and drop its dirty flags.
     */
    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        // Deaths seen on the client side are ignored; only the server broadcasts the clear.
        if (living == null || living.m_9236_().m_5776_()) return;

        UUID uuid = living.m_20148_();

        // Broadcast a snapshot containing an empty list
        ElementSnapshotPacket packet = new ElementSnapshotPacket(
            living.m_19879_(),
            uuid,
            Collections.emptyList(),
            living.m_9236_().m_46467_()
        );
        // An empty list tells tracking clients and the entity itself to drop all afflictions.
        ElementNetwork.sendTrackingAndSelf(living, packet);

        // Broadcast cleared monster state
        living.getCapability(ElementalMonsterCapability.ELEMENTAL_MONSTER).ifPresent(cap ->
            ElementNetwork.sendTrackingAndSelf(living, ElementalMonsterSnapshotPacket.cleared(living.m_19879_()))
        );

        // Clean resources from dirty sync sets
        DIRTY_ELEMENT_ENTITIES.remove(uuid);
        // Dropping the flags after the clear stops a later periodic sync from re-sending state for
        // the dead entity.
        DIRTY_RESISTANCE_ENTITIES.remove(uuid);
        DIRTY_MONSTER_ENTITIES.remove(uuid);
    }

    /**
     * When an entity leaves the level, clean up its dirty flags.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(final EntityLeaveLevelEvent event) {
        // Leaving the level drops the flags but sends no clear packet, unlike death.
        if (event.getEntity() instanceof LivingEntity living) {
            DIRTY_ELEMENT_ENTITIES.remove(living.m_20148_());
            DIRTY_RESISTANCE_ENTITIES.remove(living.m_20148_());
            DIRTY_MONSTER_ENTITIES.remove(living.m_20148_());
        }
    }
}
