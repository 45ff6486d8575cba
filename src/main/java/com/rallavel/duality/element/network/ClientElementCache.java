/*
 * Keeps the client's copy of each entity's element afflictions and resistance profile, and turns
 * reaction events into floating text, particle bursts and sounds. updateSnapshot finds a UUID for
 * the entity, either the one passed in, the one bound to the entity id in ENTITY_ID_TO_UUID, or
 * the UUID of the entity found in the client level. It drops packets older than the last server
 * time accepted for that UUID, then stores an EntityElementState. updateResistance fills
 * RESISTANCE_CACHE and patches any state already bound to the id. Queries read UUID state first
 * and fall back to the id-keyed maps, and Forge events clear entries when entities leave a level
 * and clear everything on logout.
 */
package com.rallavel.duality.element.network;

import com.rallavel.duality.client.render.ReactionTextRenderer;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side cache of entity element affliction state, keyed by UUID with entity-id fallbacks.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class ClientElementCache {

    /** Merged UUID-scoped state for one mob across affliction + resistance packets. */
    public static final class EntityElementState {
        /**
         * Server time from the packet that created or last replaced the snapshots; unlike
         * LAST_SEEN_SERVER_TIME it is written even when the time is 0.
         */
        private long lastServerGameTime;
        /**
         * Always an unmodifiable copy, so the list handed out by getSnapshots and shared with
         * LEGACY_ELEMENT_CACHE cannot be changed by callers.
         */
        private List<AfflictionSnapshot> snapshots = Collections.emptyList();
        /**
         * Starts as DEFAULT; updateSnapshot may copy a profile from RESISTANCE_CACHE when the
         * state is created, and updateResistance overwrites it later.
         */
        private ResistanceProfile resistanceProfile = ResistanceProfile.DEFAULT;

        /**
         * Copies the given list so later changes to the caller's list do not show up here; a null
         * list becomes empty, and resistanceProfile stays DEFAULT.
         */
        public EntityElementState(long lastServerGameTime, List<AfflictionSnapshot> snapshots) {
            this.lastServerGameTime = lastServerGameTime;
            this.snapshots = snapshots != null
                    ? Collections.unmodifiableList(new ArrayList<>(snapshots))
                    : Collections.emptyList();
        }

        public long getLastServerGameTime() { return lastServerGameTime; }
        public List<AfflictionSnapshot> getSnapshots() { return snapshots; }
        public ResistanceProfile getResistanceProfile() { return resistanceProfile; }
    }

    /**
     * Main store with one merged state per UUID; an entry exists only while the last accepted
     * packet for that UUID carried snapshots.
     */
    private static final Map<UUID, EntityElementState> STATE_BY_UUID = new ConcurrentHashMap<>();
    /**
     * Latest positive server time accepted per UUID; it is used both to drop out-of-order packets
     * and to decide which UUID may claim an entity id.
     */
    private static final Map<UUID, Long> LAST_SEEN_SERVER_TIME = new ConcurrentHashMap<>();
    /**
     * Reverse index from entity id to the UUID that currently owns it, so id-only packets and
     * queries can reach UUID state.
     */
    private static final Map<Integer, UUID> ENTITY_ID_TO_UUID = new ConcurrentHashMap<>();

    /** Entity-id keyed fallback, used when no UUID-scoped state is available. */
    private static final Map<Integer, List<AfflictionSnapshot>> LEGACY_ELEMENT_CACHE =
            new ConcurrentHashMap<>();
    /**
     * Filled by updateResistance whether or not a UUID is known yet; a state created later for a
     * claimed id copies its profile from here.
     */
    private static final Map<Integer, ResistanceProfile> RESISTANCE_CACHE = new ConcurrentHashMap<>();

    private ClientElementCache() {}

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Empties every map so no entity data carries over into the next connection.
        clearAll();
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Acts only for levels where m_5776_() is true and only when an entity is present.
        if (!event.getLevel().m_5776_() || event.getEntity() == null) {
            return;
        }
        // Clears by both keys, because data may sit under either one: clear(UUID) drops the state
        // and the id bindings that point at it, and clear(int) also drops the id-keyed legacy and
        // resistance entries.
        clear(event.getEntity().m_20148_());
        clear(event.getEntity().m_19879_());
    }

    /**
     * A null UUID, or one whose two halves are both zero, counts as missing; the id can then stand
     * in for it.
     */
    public static void updateSnapshot(UUID entityUuid, int entityId, List<AfflictionSnapshot> snapshots,
                                      long serverGameTime) {
        // Without a usable UUID, try the id index first and then the client level; id 0 is never
        // resolved.
        if (entityUuid == null || (entityUuid.getMostSignificantBits() == 0L && entityUuid.getLeastSignificantBits() == 0L)) {
            if (entityId != 0) {
                UUID mapped = ENTITY_ID_TO_UUID.get(entityId);
                if (mapped != null) {
                    entityUuid = mapped;
                } else if (Minecraft.m_91087_().f_91073_ != null) {
                    // Reached only when the id is unbound; the UUID of the entity found here is
                    // recorded in ENTITY_ID_TO_UUID only later, in the binding step.
                    Entity clientEntity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
                    if (clientEntity != null) {
                        entityUuid = clientEntity.m_20148_();
                    }
                }
            }
        }

        // Still no UUID: store in the id-keyed cache only. A null or empty list removes the entry,
        // no time check applies, and id 0 is ignored entirely.
        if (entityUuid == null || (entityUuid.getMostSignificantBits() == 0L && entityUuid.getLeastSignificantBits() == 0L)) {
            // synthetic fallback
            if (entityId != 0) {
                if (snapshots != null && !snapshots.isEmpty()) {
                    LEGACY_ELEMENT_CACHE.put(entityId, Collections.unmodifiableList(new ArrayList<>(snapshots)));
                } else {
                    LEGACY_ELEMENT_CACHE.remove(entityId);
                }
            }
            return;
        }

        // Drops a packet older than the last accepted one for this UUID; equal times pass.
        // Example: with lastSeen 200, a packet at 150 returns here and a packet at 200 goes on. A
        // time of 0 skips the check and never updates the record.
        Long lastSeen = LAST_SEEN_SERVER_TIME.get(entityUuid);
        if (lastSeen != null && serverGameTime > 0L && serverGameTime < lastSeen) {
            // stale out-of-order packet
            return;
        }
        if (serverGameTime > 0L) {
            LAST_SEEN_SERVER_TIME.put(entityUuid, serverGameTime);
        }

        // Only bind entityId to this uuid if that does not overwrite a newer owner
        boolean claimedId = true;
        // An id already held by another UUID stays with that owner only when this packet has a
        // positive time older than the owner's last seen time. Example: owner seen at 500, a
        // packet at 400 leaves claimedId false, while a packet at 600 or at time 0 claims the id.
        if (entityId != 0) {
            UUID existingOwner = ENTITY_ID_TO_UUID.get(entityId);
            if (existingOwner != null && !existingOwner.equals(entityUuid)) {
                Long existingTime = LAST_SEEN_SERVER_TIME.get(existingOwner);
                if (existingTime != null && serverGameTime > 0L && serverGameTime < existingTime) {
                    claimedId = false;
                }
            }
        }

        // A null or empty list removes the UUID state, but its time record stays, so a later older
        // packet is still rejected. The two-argument remove leaves the binding in place if another
        // UUID owns the id.
        if (snapshots == null || snapshots.isEmpty()) {
            STATE_BY_UUID.remove(entityUuid);
            if (entityId != 0 && claimedId) {
                ENTITY_ID_TO_UUID.remove(entityId, entityUuid);
                LEGACY_ELEMENT_CACHE.remove(entityId);
            }
            return;
        }

        EntityElementState state = STATE_BY_UUID.get(entityUuid);
        if (state == null) {
            // The constructor copies the list and starts with ResistanceProfile.DEFAULT; a profile
            // that arrived earlier for an id this UUID owns is copied in from RESISTANCE_CACHE.
            state = new EntityElementState(serverGameTime, snapshots);
            // Only a claimed id may pull a profile from RESISTANCE_CACHE, so a UUID that lost the
            // id does not take the owner's profile.
            if (entityId != 0 && claimedId) {
                state.resistanceProfile = RESISTANCE_CACHE.getOrDefault(entityId, ResistanceProfile.DEFAULT);
            }
        } else {
            // An existing state keeps its resistanceProfile; only the time and the snapshots are
            // replaced.
            state.lastServerGameTime = serverGameTime;
            state.snapshots = Collections.unmodifiableList(new ArrayList<>(snapshots));
        }
        // Needed for a new state; for an existing one it stores the same object again.
        STATE_BY_UUID.put(entityUuid, state);

        // The legacy cache gets the very list held by the state, so id-based reads through either
        // map see the same snapshots.
        if (entityId != 0 && claimedId) {
            ENTITY_ID_TO_UUID.put(entityId, entityUuid);
            LEGACY_ELEMENT_CACHE.put(entityId, state.snapshots);
        }
    }

    /**
     * Passes time 0, which skips the stale check and leaves LAST_SEEN_SERVER_TIME unchanged.
     */
    public static void updateSnapshot(int entityId, List<AfflictionSnapshot> snapshots) {
        // Callers without UUID context
        updateSnapshot(null, entityId, snapshots, 0L);
    }

    /**
     * A null profile removes only the id-keyed entry, and any state keeps its current profile. A
     * non-null profile is also written into the state of the UUID bound to this id; if there is no
     * such state yet, updateSnapshot picks the profile up from RESISTANCE_CACHE when it creates
     * one.
     */
    public static void updateResistance(int entityId, ResistanceProfile profile) {
        if (profile == null) {
            RESISTANCE_CACHE.remove(entityId);
        } else {
            RESISTANCE_CACHE.put(entityId, profile);
            UUID uuid = ENTITY_ID_TO_UUID.get(entityId);
            if (uuid != null) {
                EntityElementState state = STATE_BY_UUID.get(uuid);
                if (state != null) {
                    state.resistanceProfile = profile;
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    // REACTION VISUAL HANDLER
    // ═══════════════════════════════════════════════════════

    /**
     * Handle a reaction visual event.
     * Spawns floating text, particles, and sound at the entity's position.
     */
    public static void onReactionVisual(int entityId, ResourceLocation reactionId,
                                        ResourceLocation primaryElement, ResourceLocation secondaryElement) {
        // Does nothing without a level; if no entity has this id, the position falls back to 0, 0,
        // 0.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Entity entity = mc.f_91073_.m_6815_(entityId);
        double x = entity != null ? entity.m_20185_() : 0;
        double y = entity != null ? entity.m_20186_() : 0;
        double z = entity != null ? entity.m_20189_() : 0;

        onReactionVisual(entityId, x, y, z, reactionId, primaryElement, secondaryElement);
    }

    /**
     * Floating text goes at the given position. Particles and sound go at the entity when it is
     * found and m_6084_() is true, and otherwise at the given position.
     */
    public static void onReactionVisual(int entityId, double x, double y, double z,
                                        ResourceLocation reactionId,
                                        ResourceLocation primaryElement, ResourceLocation secondaryElement) {
        // Later steps call m_135815_() on the id, so a null id has to stop here.
        if (reactionId == null) return;

        int color = resolveReactionColor(reactionId);
        // The text is queued before the level check, so it is added even when the client has no
        // level.
        ReactionTextRenderer.addReactionText(entityId, x, y, z, reactionId, color);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Entity entity = mc.f_91073_.m_6815_(entityId);
        double px = entity != null && entity.m_6084_() ? entity.m_20185_() : x;
        // For a live entity the height is m_20186_() plus half of m_20206_(); without one it is y
        // + 0.9.
        double py = entity != null && entity.m_6084_() ? entity.m_20186_() + entity.m_20206_() * 0.5 : y + 0.9;
        double pz = entity != null && entity.m_6084_() ? entity.m_20189_() : z;

        spawnReactionBurst(mc, px, py, pz, reactionId);

        SoundEvent sound = resolveReactionSound(reactionId);
        // Ids that resolveReactionSound does not list, such as "electro", play no sound.
        if (sound != null) {
            mc.f_91073_.m_7785_(px, py, pz, sound, SoundSource.PLAYERS, 0.65f, 1.0f, false);
        }
    }

    /**
     * Ring patterns place N particles at angle 2π·i/N. For firestorm, N = 8 and i = 2 give π/2, so
     * the first particle's velocity is (0, 0.05, 0.15). Random spreads use (Math.random() - 0.5)
     * times a scale, so a scale of 0.25 gives components between -0.125 and 0.125.
     */
    private static void spawnReactionBurst(Minecraft mc, double x, double y, double z,
                                           ResourceLocation reactionId) {
        if (mc.f_91073_ == null) return;

        switch (reactionId.m_135815_()) {
            case "firestorm":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123744_, x, y, z, Math.cos(angle) * 0.15, 0.05, Math.sin(angle) * 0.15);
                    mc.f_91073_.m_7106_(ParticleTypes.f_175834_, x, y, z, Math.cos(angle) * 0.08, 0.02, Math.sin(angle) * 0.08);
                }
                mc.f_91073_.m_7106_(ParticleTypes.f_123756_, x, y + 0.2, z, 0, 0.1, 0);
                break;

            case "steam":
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI * 2 * i / 10;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123796_, x + Math.cos(angle) * 0.2, y + 0.1, z + Math.sin(angle) * 0.2, Math.cos(angle) * 0.06, 0.08, Math.sin(angle) * 0.06);
                }
                for (int i = 0; i < 4; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_123803_, x + (Math.random() - 0.5) * 0.5, y + 0.5, z + (Math.random() - 0.5) * 0.5, 0, 0, 0);
                }
                break;

            // These three ids share one burst: one still particle plus eight with random velocity
            // on all three axes.
            case "electro":
            case "electro_charged":
            case "overcharge":
                mc.f_91073_.m_7106_(ParticleTypes.f_123747_, x, y, z, 0, 0, 0);
                for (int i = 0; i < 8; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_175830_, x, y, z, (Math.random() - 0.5) * 0.25, (Math.random() - 0.5) * 0.25, (Math.random() - 0.5) * 0.25);
                }
                break;

            case "frozen":
                mc.f_91073_.m_7106_(ParticleTypes.f_123751_, x, y, z, 0, 0, 0);
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_175821_, x, y, z, Math.cos(angle) * 0.12, 0.04, Math.sin(angle) * 0.12);
                }
                break;

            // Particles start on a ring of radius 0.6 and move along the negated direction, toward
            // the center.
            case "collapse":
                mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, 0, 0.05, 0);
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123746_, x + Math.cos(angle) * 0.6, y, z + Math.sin(angle) * 0.6, -Math.cos(angle) * 0.08, 0.02, -Math.sin(angle) * 0.08);
                }
                break;

            case "melt":
                for (int i = 0; i < 6; i++) {
                    double angle = Math.PI * 2 * i / 6;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123744_, x, y, z, Math.cos(angle) * 0.08, 0.04, Math.sin(angle) * 0.08);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123803_, x + Math.cos(angle) * 0.3, y + 0.3, z + Math.sin(angle) * 0.3, 0, 0, 0);
                }
                break;

            case "purify":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, Math.cos(angle) * 0.1, 0.05, Math.sin(angle) * 0.1);
                    mc.f_91073_.m_7106_(ParticleTypes.f_175827_, x + Math.cos(angle) * 0.3, y + 0.2, z + Math.sin(angle) * 0.3, 0, 0.03, 0);
                }
                break;

            case "magma":
                for (int i = 0; i < 4; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_123756_, x, y, z, (Math.random() - 0.5) * 0.1, 0.08, (Math.random() - 0.5) * 0.1);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123759_, x, y, z, (Math.random() - 0.5) * 0.05, 0.02, (Math.random() - 0.5) * 0.05);
                }
                break;

            case "shatter":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123754_, x, y, z, Math.cos(angle) * 0.15, 0.06, Math.sin(angle) * 0.15);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123797_, x, y, z, Math.cos(angle) * 0.1, 0.04, Math.sin(angle) * 0.1);
                }
                break;

            case "bloom":
                for (int i = 0; i < 3; i++) {
                    double angle = Math.PI * 2 * i / 3;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123749_, x + Math.cos(angle) * 0.15, y + 0.1, z + Math.sin(angle) * 0.15, 0, 0.02, 0);
                }
                break;

            case "magnetize":
                for (int i = 0; i < 6; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_175829_, x, y, z, (Math.random() - 0.5) * 0.1, 0.05, (Math.random() - 0.5) * 0.1);
                    mc.f_91073_.m_7106_(ParticleTypes.f_175830_, x, y, z, (Math.random() - 0.5) * 0.15, 0.05, (Math.random() - 0.5) * 0.15);
                }
                break;

            case "abyssal_decay":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123746_, x, y, z, Math.cos(angle) * 0.08, 0.03, Math.sin(angle) * 0.08);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123765_, x + Math.cos(angle) * 0.3, y, z + Math.sin(angle) * 0.3, 0, 0.01, 0);
                }
                break;

            case "cleanse":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x + Math.cos(angle) * 0.25, y + 0.1, z + Math.sin(angle) * 0.25, 0, 0.08, 0);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123803_, x + Math.cos(angle) * 0.4, y + 0.5, z + Math.sin(angle) * 0.4, 0, 0, 0);
                }
                mc.f_91073_.m_7106_(ParticleTypes.f_175827_, x, y + 0.3, z, 0, 0.04, 0);
                break;

            case "verdance":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123748_, x + Math.cos(angle) * 0.35, y + 0.2, z + Math.sin(angle) * 0.35, 0, 0.05, 0);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123749_, x, y, z, Math.cos(angle) * 0.05, 0.04, Math.sin(angle) * 0.05);
                }
                break;

            // Ten points on a ring of radius 1.1 alternate particle type on even and odd i and all
            // move inward at 0.14 and slightly down. A single center particle and an outward
            // eight-way ring at 0.06 follow.
            case "eclipse":
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI * 2 * i / 10;
                    double dx = Math.cos(angle);
                    double dz = Math.sin(angle);
                    if (i % 2 == 0) {
                        mc.f_91073_.m_7106_(ParticleTypes.f_123765_, x + dx * 1.1, y + 0.3, z + dz * 1.1, -dx * 0.14, -0.01, -dz * 0.14);
                    } else {
                        mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x + dx * 1.1, y + 0.3, z + dz * 1.1, -dx * 0.14, -0.01, -dz * 0.14);
                    }
                }
                mc.f_91073_.m_7106_(ParticleTypes.f_123746_, x, y + 0.3, z, 0, 0.01, 0);
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y + 0.3, z, Math.cos(angle) * 0.06, 0.02, Math.sin(angle) * 0.06);
                }
                break;

            case "blight":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    // The outer particles start 0.4 up and get a downward y velocity of -0.04.
                    mc.f_91073_.m_7106_(ParticleTypes.f_123749_, x + Math.cos(angle) * 0.3, y + 0.4, z + Math.sin(angle) * 0.3, 0, -0.04, 0);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123765_, x, y + 0.1, z, Math.cos(angle) * 0.07, 0.01, Math.sin(angle) * 0.07);
                }
                mc.f_91073_.m_7106_(ParticleTypes.f_123746_, x, y + 0.2, z, 0, 0.02, 0);
                break;

            case "void_current":
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2 * i / 8;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123765_, x, y, z, Math.cos(angle) * 0.12, 0.03, Math.sin(angle) * 0.12);
                    mc.f_91073_.m_7106_(ParticleTypes.f_175830_, x, y, z, (Math.random() - 0.5) * 0.3, (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.3);
                }
                break;

            case "aurora":
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI * 2 * i / 10;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, Math.cos(angle) * 0.18, 0.06, Math.sin(angle) * 0.18);
                    mc.f_91073_.m_7106_(ParticleTypes.f_175830_, x + Math.cos(angle) * 0.3, y + 0.2, z + Math.sin(angle) * 0.3, Math.cos(angle) * 0.1, 0.04, Math.sin(angle) * 0.1);
                }
                break;

            case "sanctum":
                for (int i = 0; i < 12; i++) {
                    double angle = Math.PI * 2 * i / 12;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x + Math.cos(angle) * 0.7, y + 0.1, z + Math.sin(angle) * 0.7, 0, 0.02, 0);
                }
                mc.f_91073_.m_7106_(ParticleTypes.f_175827_, x, y + 0.4, z, 0, 0.03, 0);
                break;

            // Any id without its own case, including "burning", gets six particles with small
            // random horizontal velocity.
            default:
                for (int i = 0; i < 6; i++) {
                    mc.f_91073_.m_7106_(ParticleTypes.f_123797_, x, y, z, (Math.random() - 0.5) * 0.1, 0.05, (Math.random() - 0.5) * 0.1);
                }
                break;
        }
    }

    /**
     * The color handed to addReactionText; "electro" and "electro_charged" share one value, and
     * ids without a case get 0xFFFFFF.
     */
    private static int resolveReactionColor(ResourceLocation reactionId) {
        return switch (reactionId.m_135815_()) {
            case "firestorm" -> 0xFF6600;
            case "steam" -> 0xE0FFFF;
            case "overcharge" -> 0xFFCC00;
            case "electro", "electro_charged" -> 0xFFFF33;
            case "magnetize" -> 0xAA5500;
            case "shatter" -> 0xAACCAA;
            case "bloom" -> 0x55FF55;
            case "collapse" -> 0xFF00FF;
            case "abyssal_decay" -> 0xAA00AA;
            case "melt" -> 0xFF9900;
            case "frozen" -> 0x66FFFF;
            case "magma" -> 0xFF3300;
            case "burning" -> 0xFF4500;
            case "purify" -> 0xFFFF55;
            case "cleanse" -> 0x88FFEE;
            case "verdance" -> 0x88FF88;
            case "eclipse" -> 0xEEEEEE;
            case "void_current" -> 0x6600AA;
            case "blight" -> 0x556B2F;
            case "aurora" -> 0xCCFFFF;
            case "sanctum" -> 0xFFF0AA;
            default -> 0xFFFFFF;
        };
    }

    private static ParticleOptions resolveReactionParticle(ResourceLocation reactionId) {
        return switch (reactionId.m_135815_()) {
            case "firestorm", "melt", "burning" -> ParticleTypes.f_123744_;
            case "steam" -> ParticleTypes.f_123796_;
            case "electro", "electro_charged", "overcharge" -> ParticleTypes.f_175830_;
            case "magnetize" -> ParticleTypes.f_175829_;
            case "frozen" -> ParticleTypes.f_175821_;
            case "shatter" -> ParticleTypes.f_123754_;
            case "bloom" -> ParticleTypes.f_123749_;
            case "abyssal_decay" -> ParticleTypes.f_123746_;
            case "collapse", "purify" -> ParticleTypes.f_123810_;
            case "void_current", "blight" -> ParticleTypes.f_123765_;
            case "verdance" -> ParticleTypes.f_123748_;
            case "eclipse", "sanctum", "aurora", "cleanse" -> ParticleTypes.f_123810_;
            case "magma" -> ParticleTypes.f_123756_;
            default -> ParticleTypes.f_123797_;
        };
    }

    /**
     * Returns null for ids without a case, and onReactionVisual then plays nothing; the f_12377_
     * entries go through m_203334_() rather than using the field directly.
     */
    private static SoundEvent resolveReactionSound(ResourceLocation reactionId) {
        return switch (reactionId.m_135815_()) {
            case "steam" -> SoundEvents.f_11937_;
            case "electro_charged", "overcharge", "magnetize" -> SoundEvents.f_12089_;
            case "frozen" -> SoundEvents.f_11986_;
            case "shatter" -> SoundEvents.f_11983_;
            case "firestorm", "magma", "burning" -> SoundEvents.f_11874_;
            case "collapse", "abyssal_decay" -> SoundEvents.f_12377_.m_203334_();
            case "bloom" -> SoundEvents.f_144074_;
            case "melt", "purify" -> SoundEvents.f_144243_;
            case "void_current", "blight" -> SoundEvents.f_12377_.m_203334_();
            case "verdance" -> SoundEvents.f_144074_;
            case "cleanse" -> SoundEvents.f_144243_;
            case "aurora" -> SoundEvents.f_12089_;
            case "sanctum" -> SoundEvents.f_11736_;
            case "eclipse" -> SoundEvents.f_11738_;
            default -> null;
        };
    }

    // ═══════════════════════════════════════════════════════
    // QUERIES
    // ═══════════════════════════════════════════════════════

    public static List<AfflictionSnapshot> getAfflictions(UUID entityUuid) {
        // Reads UUID state only, so snapshots stored under the id alone are not seen here.
        if (entityUuid == null) return Collections.emptyList();
        EntityElementState state = STATE_BY_UUID.get(entityUuid);
        return state != null ? state.getSnapshots() : Collections.emptyList();
    }

    public static List<AfflictionSnapshot> getAfflictions(int entityId) {
        // Id 0 is never stored, so it returns empty at once. Otherwise the state of the bound UUID
        // wins when it exists, and the id-keyed cache is used when the id is unbound or its state
        // is gone.
        if (entityId == 0) return Collections.emptyList();
        UUID uuid = ENTITY_ID_TO_UUID.get(entityId);
        if (uuid != null) {
            EntityElementState state = STATE_BY_UUID.get(uuid);
            if (state != null) return state.getSnapshots();
        }
        // Fall back to the entity-id keyed cache
        return LEGACY_ELEMENT_CACHE.getOrDefault(entityId, Collections.emptyList());
    }

    @Nullable
    public static AfflictionSnapshot getElement(UUID entityUuid, ResourceLocation elementId) {
        // A linear scan that returns the first snapshot whose elementId equals the one asked for;
        // it reads UUID state only.
        if (entityUuid == null || elementId == null) return null;
        EntityElementState state = STATE_BY_UUID.get(entityUuid);
        if (state == null) return null;
        for (AfflictionSnapshot snap : state.getSnapshots()) {
            if (elementId.equals(snap.elementId())) {
                return snap;
            }
        }
        return null;
    }

    /**
     * True exactly when getElement finds a match.
     */
    public static boolean hasElement(UUID entityUuid, ResourceLocation elementId) {
        return getElement(entityUuid, elementId) != null;
    }

    public static ResistanceProfile getResistance(UUID entityUuid) {
        // Returns DEFAULT when there is no UUID state, even if RESISTANCE_CACHE holds a profile
        // for the entity's id.
        if (entityUuid == null) return ResistanceProfile.DEFAULT;
        EntityElementState state = STATE_BY_UUID.get(entityUuid);
        return state != null ? state.getResistanceProfile() : ResistanceProfile.DEFAULT;
    }

    public static ResistanceProfile getResistance(int entityId) {
        // Same lookup order as getAfflictions(int): the bound UUID's state first, then
        // RESISTANCE_CACHE, then DEFAULT.
        if (entityId == 0) return ResistanceProfile.DEFAULT;
        UUID uuid = ENTITY_ID_TO_UUID.get(entityId);
        if (uuid != null) {
            EntityElementState state = STATE_BY_UUID.get(uuid);
            if (state != null) return state.getResistanceProfile();
        }
        return RESISTANCE_CACHE.getOrDefault(entityId, ResistanceProfile.DEFAULT);
    }

    // ═══════════════════════════════════════════════════════
    // CLEANUP
    // ═══════════════════════════════════════════════════════

    public static void clear(UUID entityUuid) {
        // LEGACY_ELEMENT_CACHE and RESISTANCE_CACHE are keyed by id and are left alone here;
        // onEntityLeaveLevel pairs this call with clear(int).
        if (entityUuid == null) return;
        STATE_BY_UUID.remove(entityUuid);
        LAST_SEEN_SERVER_TIME.remove(entityUuid);
        // remove any id->uuid mappings that pointed at this UUID
        ENTITY_ID_TO_UUID.values().removeIf(entityUuid::equals);
    }

    public static void clear(int entityId) {
        // Removes this id's binding and, if it had one, that UUID's state and time record; other
        // ids bound to the same UUID keep their bindings.
        UUID uuid = ENTITY_ID_TO_UUID.remove(entityId);
        if (uuid != null) {
            STATE_BY_UUID.remove(uuid);
            LAST_SEEN_SERVER_TIME.remove(uuid);
        }
        LEGACY_ELEMENT_CACHE.remove(entityId);
        RESISTANCE_CACHE.remove(entityId);
    }

    public static void clearAll() {
        // Empties all five maps; onLoggingOut calls this.
        STATE_BY_UUID.clear();
        LAST_SEEN_SERVER_TIME.clear();
        ENTITY_ID_TO_UUID.clear();
        LEGACY_ELEMENT_CACHE.clear();
        RESISTANCE_CACHE.clear();
    }
}
