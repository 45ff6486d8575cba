/*
 * Holds one step in a chain: the reaction run, its depth from the root, the chain it belongs to,
 * an optional source element and extra tag data.
 */
package com.rallavel.duality.element.reaction.chain;

import com.rallavel.duality.element.reaction.ReactionDefinition;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable node representing a step in a chain reaction sequence.
 */
public record ChainReactionNode(
        @Nonnull ReactionDefinition reaction,
        int depth,
        @Nonnull UUID chainId,
        @Nullable ResourceLocation sourceElement,
        @Nonnull CompoundTag metadata
) {
    public ChainReactionNode {
        Objects.requireNonNull(reaction, "ReactionDefinition cannot be null in ChainReactionNode");
        Objects.requireNonNull(chainId, "Chain ID cannot be null in ChainReactionNode");
        // A negative depth is stored as 0 rather than rejected.
        if (depth < 0) {
            depth = 0;
        }
        // A null metadata tag becomes a new empty one.
        metadata = metadata == null ? new CompoundTag() : metadata.m_6426_();
    }

    public CompoundTag metadata() {
        return metadata.m_6426_();
    }
}
