/*
 * Static entry points that take decoded server packets. Each drops a null packet and then forwards
 * its fields to a client-side sink. Affliction snapshots, resistance profiles and reaction visuals
 * go to ClientElementCache, monster state goes to ClientElementalMonsterCache, and spell casts,
 * impacts and circles go to the VFX and renderer classes. The class keeps no state of its own.
 * ElementSnapshotPacket.handle reaches handleElementSnapshot through enqueueWork.
 */
package com.rallavel.duality.element.network;

import com.rallavel.duality.Duality;
import com.rallavel.duality.client.spellcircle.SpellCircleRenderer;
import com.rallavel.duality.client.vfx.SpellCastAnimationController;
import com.rallavel.duality.client.vfx.SpellVFXEngine;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * CLIENT-ONLY packet handler for element networking.
 *
 * <p>Thread Safety: Executes on the client main thread.</p>
 *
 */
@OnlyIn(Dist.CLIENT)
public final class ClientElementNetworkHandler {

    /**
     * Private constructor, because only the static methods are used.
     */
    private ClientElementNetworkHandler() {
    }

    /**
     * Handles incoming element snapshot packets by updating client cache.
     */
    public static void handleElementSnapshot(ElementSnapshotPacket packet) {
        // A null packet is ignored, so the cache keeps its previous state.
        if (packet == null) {
            return;
        }
        // Passes the UUID and the network entity id together with the snapshot list and server
        // game time. The list arrives read-only from ElementSnapshotPacket's constructor.
        ClientElementCache.updateSnapshot(
            packet.entityUuid(),
            packet.entityId(),
            packet.snapshots(),
            packet.serverGameTime()
        );
    }

    /**
     * Handles incoming resistance snapshot packets by updating client cache.
     */
    public static void handleResistanceSnapshot(ResistanceSnapshotPacket packet) {
        if (packet == null) {
            return;
        }
        // Resistance is keyed by entity id only; no UUID is passed.
        ClientElementCache.updateResistance(
            packet.entityId(),
            packet.profileSnapshot()
        );
    }

    public static void handleMonsterSnapshot(ElementalMonsterSnapshotPacket packet) {
        if (packet == null) {
            return;
        }
        // The whole packet goes to the monster cache. There a packet without an element removes
        // the entity's entry rather than storing it.
        ClientElementalMonsterCache.accept(packet);
    }

    public static void handleReactionTriggered(ReactionTriggeredPacket packet) {
        if (packet == null) {
            return;
        }
        // Logs every reaction packet at info level before the visual is triggered, with the id,
        // reaction and position.
        Duality.LOGGER.info(
                "[DUALITY-ELEMENT-TRACE] stage=PACKET_RECEIVED entityId={} reaction={} x={} y={} z={}",
                packet.entityId(),
                packet.reactionId(),
                packet.x(),
                packet.y(),
                packet.z()
        );
        // The position comes from the packet rather than from looking up the entity, along with
        // both reacting elements.
        ClientElementCache.onReactionVisual(
                packet.entityId(),
                packet.x(),
                packet.y(),
                packet.z(),
                packet.reactionId(),
                packet.primaryElement(),
                packet.secondaryElement()
        );
    }

    public static void handleSpellCastVFX(S2CSpellCastVFXPacket packet) {
        if (packet == null) {
            return;
        }
        // The cast sequence is keyed by caster entity id and takes no position.
        SpellCastAnimationController.startCastSequence(
                packet.casterEntityId(),
                packet.elementId(),
                packet.skillId()
        );
    }

    public static void handleSpellImpactVFX(S2CSpellImpactVFXPacket packet) {
        if (packet == null) {
            return;
        }
        // Impacts are placed at world coordinates, not tied to an entity.
        SpellVFXEngine.triggerImpactVFX(
                packet.x(), packet.y(), packet.z(),
                packet.elementId(),
                packet.skillId()
        );
    }

    /**
     * Handles spell circle rendering packet.
     * Feeds into SpellCircleRenderer.
     *
     * @param packet The S2CSpellCirclePacket to process
     * @see SpellCircleRenderer
     */
    public static void handleSpellCircle(S2CSpellCirclePacket packet) {
        if (packet == null) {
            return;
        }
        // The renderer receives the whole packet unchanged.
        SpellCircleRenderer.accept(packet);
    }
}
