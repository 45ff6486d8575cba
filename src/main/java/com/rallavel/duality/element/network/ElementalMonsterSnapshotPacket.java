/*
 * Carries an entity's elemental monster capability from server to client as one fixed-order
 * record. of() fills it from a live capability and cleared() builds the reset form. encode writes
 * the fields in a set order, decode reads them back in that same order, and handle passes the
 * result to the client network handler. A null element id means no element; it travels as a
 * presence flag, and the id follows only when present.
 */
package com.rallavel.duality.element.network;

import com.rallavel.duality.element.ElementalMonsterCapability;
import com.rallavel.duality.element.monster.ElementalMonsterState;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client snapshot of an entity's {@link ElementalMonsterCapability}.
 *
 * <p>An "empty" packet (element == null) clears the monster's elemental state
 * on the client.</p>
 */
public record ElementalMonsterSnapshotPacket(
    int entityId,
    @Nullable ResourceLocation elementId,
    int intensity,
    int remainingDuration,
    int stateOrdinal,
    int stateTicks,
    boolean spellcaster,
    float cooldownMultiplier
) {

    /** Build a snapshot from a capability. */
    @Nonnull
    public static ElementalMonsterSnapshotPacket of(@Nonnull LivingEntity entity, @Nonnull ElementalMonsterCapability cap) {
        // The state is stored as its ordinal so it travels as a var-int; state() turns it back
        // into the enum.
        return new ElementalMonsterSnapshotPacket(entity.m_19879_(), cap.getElementId(), cap.getIntensity(),
            cap.getRemainingDuration(), cap.getState().ordinal(), cap.getStateTicks(), cap.isSpellcaster(),
            cap.getCooldownMultiplier());
    }

    /** Build an empty snapshot which clears the client's monster state. */
    @Nonnull
    public static ElementalMonsterSnapshotPacket cleared(int entityId) {
        // With a null element, hasElement is false. NORMAL state, zero timers and a 1.0 cooldown
        // multiplier are the neutral values broadcast when a living entity with this capability
        // dies.
        return new ElementalMonsterSnapshotPacket(entityId, null, 0, 0,
            ElementalMonsterState.NORMAL.ordinal(), 0, false, 1.0F);
    }

    /** The resolved lifecycle state. */
    @Nonnull
    public ElementalMonsterState state() {
        return ElementalMonsterState.byOrdinal(stateOrdinal);
    }

    /** Whether this snapshot carries an element. */
    public boolean hasElement() {
        return elementId != null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        // The presence flag comes first so decode knows whether an id follows; without it the
        // reader could not tell a missing id from the next field.
        buf.writeBoolean(elementId != null);
        if (elementId != null) {
            buf.m_130085_(elementId);
        }
        // Var-ints are written clamped to non-negative values
        buf.m_130130_(Math.max(0, intensity));
        // For example, a remainingDuration of -3 arrives on the client as 0.
        buf.m_130130_(Math.max(0, remainingDuration));
        buf.m_130130_(Math.max(0, stateOrdinal));
        buf.m_130130_(Math.max(0, stateTicks));
        buf.writeBoolean(spellcaster);
        // The multiplier is written as a raw float with no clamping, so negative values survive
        // the trip unchanged.
        buf.writeFloat(cooldownMultiplier);
    }

    public static ElementalMonsterSnapshotPacket decode(FriendlyByteBuf buf) {
        // Reads fields in exactly the order encode wrote them, so any reordering on one side must
        // be mirrored on the other.
        int entityId = buf.m_130242_();
        ResourceLocation elementId = buf.readBoolean() ? buf.m_130281_() : null;
        int intensity = buf.m_130242_();
        int remainingDuration = buf.m_130242_();
        int stateOrdinal = buf.m_130242_();
        int stateTicks = buf.m_130242_();
        boolean spellcaster = buf.readBoolean();
        float cooldownMultiplier = buf.readFloat();
        return new ElementalMonsterSnapshotPacket(entityId, elementId, intensity, remainingDuration, stateOrdinal, stateTicks,
            spellcaster, cooldownMultiplier);
    }

    public static void handle(ElementalMonsterSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued so the client handler runs on the game thread instead of the network
        // thread.
        ctx.get().enqueueWork(() -> ClientElementNetworkHandler.handleMonsterSnapshot(msg));
        ctx.get().setPacketHandled(true);
    }
}
