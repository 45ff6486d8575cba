/*
 * Carries a spell circle's state from server to client: caster entity id, circle id, phase, plane,
 * world position, yaw, pitch, radius, start and end ticks, and charm rung. of() flattens a
 * SpellCircleAnchor into the five anchor fields. encode and decode share one fixed field order,
 * and handle passes the decoded record to ClientElementNetworkHandler on the client's main thread.
 */
package com.rallavel.duality.element.network;

import com.rallavel.duality.element.skill.circle.SpellCircleAnchor;
import com.rallavel.duality.element.skill.circle.SpellCirclePhase;
import com.rallavel.duality.element.skill.circle.SpellCirclePlane;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends a spell circle's phase, timing and anchor (plane/position/yaw/pitch/
 * radius) to the client.
 */
public record S2CSpellCirclePacket(int casterEntityId, ResourceLocation circleId, SpellCirclePhase phase,
                                   SpellCirclePlane plane, Vec3 position, float yaw, float pitch,
                                   float radius, long startTick, long endTick, int charmRung) {

    /**
     * Runs on every construction, including decode and of(), so a packet never holds a null circle
     * id, phase, plane or position.
     */
    public S2CSpellCirclePacket {
        Objects.requireNonNull(circleId, "Circle ID cannot be null in S2CSpellCirclePacket");
        Objects.requireNonNull(phase, "Phase cannot be null in S2CSpellCirclePacket");
        Objects.requireNonNull(plane, "Plane cannot be null in S2CSpellCirclePacket");
        Objects.requireNonNull(position, "Position cannot be null in S2CSpellCirclePacket");
        // A rung below one is raised to one, so 0 or -3 both become 1, and a decoded packet gets
        // the same clamp.
        charmRung = Math.max(1, charmRung);
    }

    public static S2CSpellCirclePacket of(int casterEntityId, ResourceLocation circleId,
                                          SpellCirclePhase phase, SpellCircleAnchor anchor,
                                          long startTick, long endTick, int charmRung) {
        // The anchor is checked here because its accessors are called before the record
        // constructor's own null checks can run.
        Objects.requireNonNull(anchor, "Anchor cannot be null in S2CSpellCirclePacket");
        return new S2CSpellCirclePacket(casterEntityId, circleId, phase, anchor.plane(),
                anchor.position(), anchor.yaw(), anchor.pitch(), anchor.radius(),
                startTick, endTick, charmRung);
    }

    /**
     * This write order is the wire format; decode must read the same fields in the same order, or
     * every later field is misread.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(casterEntityId);
        buf.m_130085_(circleId);
        // Enums travel as their ordinal in one byte, so the client's SpellCirclePhase and
        // SpellCirclePlane must list their constants in the same order as the server's.
        buf.writeByte(phase.ordinal());
        buf.writeByte(plane.ordinal());
        buf.writeDouble(position.f_82479_);
        buf.writeDouble(position.f_82480_);
        buf.writeDouble(position.f_82481_);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeFloat(radius);
        buf.m_130103_(startTick);
        buf.m_130103_(endTick);
        buf.m_130130_(charmRung);
    }

    public static S2CSpellCirclePacket decode(FriendlyByteBuf buf) {
        int casterId = buf.m_130242_();
        ResourceLocation circleId = buf.m_130281_();
        SpellCirclePhase phase = SpellCirclePhase.byIndex(buf.readByte());
        SpellCirclePlane plane = SpellCirclePlane.byIndex(buf.readByte());
        Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float yaw = buf.readFloat();
        float pitch = buf.readFloat();
        float radius = buf.readFloat();
        long startTick = buf.m_130258_();
        long endTick = buf.m_130258_();
        int charmRung = buf.m_130242_();
        return new S2CSpellCirclePacket(casterId, circleId, phase, plane, position, yaw, pitch,
                radius, startTick, endTick, charmRung);
    }

    /**
     * Work is queued onto the main thread, and DistExecutor runs the client handler only on the
     * client dist, so nothing runs on a server.
     */
    public static void handle(S2CSpellCirclePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        ClientElementNetworkHandler.handleSpellCircle(msg)));
        ctx.get().setPacketHandled(true);
    }
}
