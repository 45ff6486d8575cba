package com.rallavel.duality.element.network;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable snapshot of a single affliction state for syncing.
 * Lightweight record to minimize network overhead.
 * 
 * <p>Network format:</p>
 * <ul>
 *   <li>elementId: {@link ResourceLocation} (variable)</li>
 *   <li>duration: varint</li>
 *   <li>stacks: varint</li>
 *   <li>intensity: varint</li>
 *   <li>applyTime: long (8 bytes)</li>
 * </ul>
 * 
 * <p>Thread Safety: Immutable record - inherently thread-safe.</p>
 * 
 */
public record AfflictionSnapshot(
        @Nonnull ResourceLocation elementId,
        int duration,
        int stacks,
        int intensity,
        long applyTime
) {
    public AfflictionSnapshot {
        Objects.requireNonNull(elementId, "Element ID cannot be null in AfflictionSnapshot");
    }

    /**
     * Field order here must match decode exactly; the format has no tags, so reordering either
     * side shifts every later read.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(elementId);
        buf.m_130130_(duration);
        buf.m_130130_(stacks);
        buf.m_130130_(intensity);
        buf.m_130103_(applyTime);
    }

    /**
     * Reads fields in the same order encode writes them; the constructor then rejects a null
     * element id.
     */
    public static AfflictionSnapshot decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        int duration = buf.m_130242_();
        int stacks = buf.m_130242_();
        int intensity = buf.m_130242_();
        long time = buf.m_130258_();
        return new AfflictionSnapshot(id, duration, stacks, intensity, time);
    }
}
