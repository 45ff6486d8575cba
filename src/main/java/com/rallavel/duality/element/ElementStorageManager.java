package com.rallavel.duality.element;

import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.network.ElementSyncManager;
import com.rallavel.duality.element.persistence.ElementPersistence;
import com.rallavel.duality.element.tick.ElementBehaviorRegistry;
import com.rallavel.duality.element.tick.ElementTickHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <h2>Elemental Authority Matrix - Storage Manager</h2>
 * 
 * Central coordinator for element storage lifecycle.
 * 
 * <h3>Core Responsibilities:</h3>
 * <ul>
 *   <li>Associates UUIDs with ElementStorage instances</li>
 *   <li>Manages active entity execution queue</li>
 *   <li>Handles lifecycle (death, level leave/join, respawn)</li>
 *   <li>Manages persistence hooks</li>
 *   <li>Dispatches updates via ElementTickHandler</li>
 * </ul>
 * 
 * <h3>Lifecycle Hooks:</h3>
 * <ul>
 *   <li><b>ServerTick</b> - Ticks all active entities</li>
 *   <li><b>Death</b> - Clears elements and frees memory</li>
 *   <li><b>Leave/Join</b> - Saves to and restores from persistent data</li>
 * </ul>
 * 
 * @see ElementTickHandler
 * @see ElementStorage
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ElementStorageManager {

    /**
     * Concurrent maps let these collections be changed while the server tick is iterating over
     * ACTIVE_ENTITIES, without throwing ConcurrentModificationException.
     */
    private static final Map<UUID, ElementStorage> STORAGES = new ConcurrentHashMap<>();

    private static final Map<UUID, LivingEntity> ENTITIES = new ConcurrentHashMap<>();

    private static final Set<UUID> ACTIVE_ENTITIES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * The set is returned by reference. Entries stay until clearDirty() or remove() is called for
     * that UUID.
     */
    private static final Set<UUID> DIRTY_ENTITIES = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private ElementStorageManager() {}

    public static ElementStorage getOrCreate(UUID uuid) {
        // Creates the storage only and does not mark the entity active. Callers must call
        // markActive() for it to be ticked.
        return STORAGES.computeIfAbsent(uuid, k -> new ElementStorage());
    }

    public static ElementStorage get(UUID uuid) {
        return STORAGES.get(uuid);
    }

    public static void markActive(UUID uuid) {
        ACTIVE_ENTITIES.add(uuid);
    }

    public static void markDirty(UUID uuid) {
        // Every dirty mark is also forwarded to the sync manager, so the local set and the network
        // sync stay in step.
        DIRTY_ENTITIES.add(uuid);
        ElementSyncManager.markElementDirty(uuid);
    }
    
    /**
     * Gets all entities that have changed state since last sync.
     */
    public static Set<UUID> getDirtyEntities() {
        return DIRTY_ENTITIES;
    }
    
    public static void clearDirty(UUID uuid) {
        DIRTY_ENTITIES.remove(uuid);
    }

    /**
     * Drops every trace of the UUID. Any afflictions it held are discarded without being saved.
     */
    public static void remove(UUID uuid) {
        STORAGES.remove(uuid);
        ENTITIES.remove(uuid);
        ACTIVE_ENTITIES.remove(uuid);
        DIRTY_ENTITIES.remove(uuid);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only, so afflictions do not tick twice.
        if (event.phase != TickEvent.Phase.END) return;
        
        if (!ACTIVE_ENTITIES.isEmpty()) {
            try (var scope = ElementProfiler.profile(ElementProfiler.Operation.TICK_UPDATE)) {
                Iterator<UUID> iterator = ACTIVE_ENTITIES.iterator();
                
                while (iterator.hasNext()) {
                    UUID uuid = iterator.next();
                    ElementStorage storage = STORAGES.get(uuid);
                    LivingEntity entity = ENTITIES.get(uuid);
                    
                    // Storages that are missing or empty leave the active set here, so idle
                    // entities cost nothing on later ticks.
                    if (storage == null || storage.isEmpty()) {
                        iterator.remove();
                        continue;
                    }
                    
                    // An entity that is not loaded or not alive stays in the active set but is not
                    // ticked, so its affliction durations are frozen until it is ticked again.
                    if (entity != null && entity.m_6084_() && entity.m_9236_() != null) {
                        long gameTime = entity.m_9236_().m_46467_();
                        boolean mutated = ElementTickHandler.tickEntity(entity, storage, gameTime);
                        if (mutated) {
                            markDirty(uuid);
                        }
                    }
                    
                    // Checked again after ticking so that an entity whose last affliction just
                    // expired is dropped in the same tick.
                    if (storage.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }
    }
    
    /** Clears all elements when a living entity dies and frees its tracking state. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        
        // Client-side deaths are ignored. Element state is authoritative only on the server.
        if (entity.m_9236_().m_5776_()) return;

        UUID uuid = entity.m_20148_();
        ElementStorage storage = STORAGES.get(uuid);
        
        if (storage != null && !storage.isEmpty()) {
            List<AfflictionSnapshot> cleared = new ArrayList<>();
            
            // getAllAfflictions() returns a copy, so onRemoved handlers can touch the storage
            // safely. Snapshots are taken before clear() wipes the data.
            for (ElementAffliction affliction : storage.getAllAfflictions()) {
                cleared.add(affliction.createSnapshot());

                ElementBehaviorRegistry.get(affliction.getElementId())
                        .onRemoved(entity, affliction, ElementEvents.RemovalReason.DEATH);
            }
            
            storage.clear();
            
            MinecraftForge.EVENT_BUS.post(
                    new ElementEvents.ElementsCleared(entity, cleared, 
                            ElementEvents.ClearReason.DEATH)
            );
            
            // Marked dirty so the clear is synced. The remove() call below then also drops the
            // UUID from DIRTY_ENTITIES.
            markDirty(uuid);
        }
        
        // Tracking is freed even when the storage was empty or missing, and the copy saved at the last level
        // change goes too, so a respawn does not bring back what death cleared.
        entity.getPersistentData().m_128473_("duality:elements");
        remove(uuid);
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        
        if (event.getEntity() instanceof LivingEntity entity) {
            UUID uuid = entity.m_20148_();

            ElementStorage storage = STORAGES.get(uuid);
            if (storage != null) {
                CompoundTag persistent = entity.getPersistentData();
                // The data is saved into the entity's persistent NBT before remove() discards the
                // in-memory storage. onEntityJoinLevel restores it from there.
                persistent.m_128365_("duality:elements", ElementPersistence.save(storage));
            }
            
            remove(uuid);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        
        if (event.getEntity() instanceof LivingEntity entity) {
            UUID uuid = entity.m_20148_();
            // The entity reference is recorded for every living entity that joins, even those
            // without elements, because markActive callers rely on it being available when the
            // entity is ticked.
            ENTITIES.put(uuid, entity);
            
            CompoundTag persistent = entity.getPersistentData();
            if (persistent.m_128441_("duality:elements")) {
                CompoundTag root = persistent.m_128469_("duality:elements");
                ElementStorage storage = ElementPersistence.load(root);
                
                // An empty loaded storage is not tracked. The saved key is left in the persistent
                // data.
                if (!storage.isEmpty()) {
                    STORAGES.put(uuid, storage);
                    markActive(uuid);
                    markDirty(uuid);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.isWasDeath()) {
            ServerPlayer oldPlayer = (ServerPlayer) event.getOriginal();
            ServerPlayer newPlayer = (ServerPlayer) event.getEntity();

            CompoundTag oldData = oldPlayer.getPersistentData();
            if (oldData.m_128441_("duality:elements")) {
                // Copies the saved element NBT from the dead player to the respawned one (death
                // itself clears the afflictions and their saved copy, see onLivingDeath). The copy
                // keeps the two tags independent of each other.
                newPlayer.getPersistentData().m_128365_("duality:elements",
                    oldData.m_128469_("duality:elements").m_6426_());
            }
        }
    }
}
