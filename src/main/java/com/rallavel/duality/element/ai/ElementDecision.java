package com.rallavel.duality.element.ai;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Represents the AI's choice to apply a specific element.
 * Includes diagnostic metadata to explain "why" the choice was made.
 * 
 * @param elementId The chosen element.
 * @param score The calculated desirability of this action.
 * @param reason Human-readable reason for the choice.
 * @param metadata Additional tags/data.
 */
public record ElementDecision(
    @Nonnull ResourceLocation elementId,
    float score,
    @Nonnull String reason,
    @Nonnull CompoundTag metadata
) implements Comparable<ElementDecision> {
    /**
     * A null reason becomes "Unspecified" and null metadata an empty tag; non-null metadata is
     * copied so later changes by the caller don't alter the decision.
     */
    public ElementDecision {
        Objects.requireNonNull(elementId, "Element ID cannot be null in ElementDecision");
        reason = (reason == null) ? "Unspecified" : reason;
        metadata = (metadata == null) ? new CompoundTag() : metadata.m_6426_(); // Always deep-clone incoming metadata
    }
    
    /**
     * Factory for simple decisions without extra metadata.
     */
    public static ElementDecision of(@Nonnull ResourceLocation elementId, float score, @Nonnull String reason) {
        return new ElementDecision(elementId, score, reason, new CompoundTag());
    }
    
    @Override
    public int compareTo(@Nonnull ElementDecision o) {
        // Arguments are reversed so sorting puts the highest score first; equal scores keep their
        // order under a stable sort.
        Objects.requireNonNull(o, "ElementDecision to compare cannot be null");
        // Higher score first
        return Float.compare(o.score, this.score);
    }
}
