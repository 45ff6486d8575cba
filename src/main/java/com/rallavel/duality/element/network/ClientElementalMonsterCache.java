/*
 * Holds the latest elemental state for each entity id, filled by accept from snapshot packets. A
 * packet without an element removes the entry, so an entry exists only while the last packet for
 * that id carried one. Queries return fixed defaults (null, NORMAL, false) for ids that have no
 * entry. All methods share one static concurrent map; remove and clear drop entries outright.
 */
package com.rallavel.duality.element.network;

import com.rallavel.duality.element.monster.ElementalMonsterState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of elemental monster state. Fed by
 * {@link ElementalMonsterSnapshotPacket}.
 *
 * <p><b>Threading:</b> Uses ConcurrentHashMap for safety.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class ClientElementalMonsterCache {

    /**
     * Client copy of one packet's fields, replaced wholesale on each accepted packet.
     */
    public record MonsterView(
            @Nullable ResourceLocation elementId,
            int intensity,
            int remainingDuration,
            @Nonnull ElementalMonsterState state,
            int stateTicks,
            boolean spellcaster,
            float cooldownMultiplier
    ) {
        public boolean hasElement() {
            return elementId != null;
        }
    }

    /**
     * Keyed by entity network id. A ConcurrentHashMap rejects null values, which accept never
     * passes.
     */
    private static final Map<Integer, MonsterView> VIEWS = new ConcurrentHashMap<>();

    private ClientElementalMonsterCache() {}

    public static void accept(@Nullable ElementalMonsterSnapshotPacket packet) {
        if (packet == null) {
            return;
        }
        // Removing here makes isElementalMonster return false from now on for this id.
        if (!packet.hasElement()) {
            VIEWS.remove(packet.entityId());
            return;
        }
        // put overwrites any previous view, so only the newest packet's values remain.
        VIEWS.put(packet.entityId(), new MonsterView(
                packet.elementId(),
                packet.intensity(),
                packet.remainingDuration(),
                packet.state(),
                packet.stateTicks(),
                packet.spellcaster(),
                packet.cooldownMultiplier()
        ));
    }

    @Nullable
    public static MonsterView get(int entityId) {
        return VIEWS.get(entityId);
    }

    /**
     * True only while an entry exists, that is, after an accepted packet that had an element.
     */
    public static boolean isElementalMonster(int entityId) {
        return VIEWS.containsKey(entityId);
    }

    @Nullable
    public static ResourceLocation getElement(int entityId) {
        MonsterView v = VIEWS.get(entityId);
        return v == null ? null : v.elementId();
    }

    @Nonnull
    public static ElementalMonsterState getState(int entityId) {
        MonsterView v = VIEWS.get(entityId);
        // An absent entry yields NORMAL, so callers never receive null.
        return v == null ? ElementalMonsterState.NORMAL : v.state();
    }

    public static boolean isSpellcaster(int entityId) {
        MonsterView v = VIEWS.get(entityId);
        // An absent entry counts as not a spellcaster.
        return v != null && v.spellcaster();
    }

    public static void remove(int entityId) {
        VIEWS.remove(entityId);
    }

    /**
     * Drops every view at once; queries then return defaults until new packets arrive.
     */
    public static void clear() {
        VIEWS.clear();
    }

    public static int size() {
        return VIEWS.size();
    }
}
