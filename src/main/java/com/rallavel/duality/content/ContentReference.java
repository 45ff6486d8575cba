/*
 * Immutable typed link to another content entry, pairing a ResourceLocation target with a
 * ContentRefType. The two `of` factories build it either from a path string, which is turned into
 * a ResourceLocation, or from an existing location. Equality and hashing use both fields, so one
 * target under two types gives two distinct references. toString writes the type prefix, a colon
 * and the target, and fromPrefix maps a prefix back to its type.
 */
package com.rallavel.duality.content;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Typed reference from one content entry to another, e.g.:
 * - Boss → Sounds, VFX, CombatFeel profiles
 * - Loot → UI notifications, Codex entries
 * - Threat → Elite modifiers, World events
 */
public final class ContentReference {

    private final ResourceLocation targetId;
    private final ContentRefType refType;

    private ContentReference(ResourceLocation targetId, ContentRefType refType) {
        this.targetId = targetId;
        this.refType = refType;
    }

    public ResourceLocation getTargetId() { return targetId; }
    public ContentRefType getRefType() { return refType; }

    public static ContentReference of(String path, ContentRefType type) {
        return new ContentReference(new ResourceLocation(path), type);
    }

    public static ContentReference of(ResourceLocation id, ContentRefType type) {
        return new ContentReference(id, type);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContentReference other)) return false;
        return targetId.equals(other.targetId) && refType == other.refType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetId, refType);
    }

    @Override
    public String toString() {
        // For a SOUND reference whose target is "duality:boss_theme", this gives
        // "sound:duality:boss_theme".
        return refType.prefix + ":" + targetId;
    }

    public enum ContentRefType {
        BOSS("boss"),
        SOUND("sound"),
        VFX("vfx"),
        COMBAT_FEEL("combatfeel"),
        LOOT("loot"),
        UI("ui"),
        CODEX("codex"),
        WORLD_EVENT("worldevent"),
        ENCOUNTER("encounter"),
        THREAT("threat"),
        PRESENCE("presence"),
        RELIC("relic");

        public final String prefix;
        ContentRefType(String prefix) { this.prefix = prefix; }

        public static ContentRefType fromPrefix(String prefix) {
            for (ContentRefType t : values()) {
                if (t.prefix.equals(prefix)) return t;
            }
            // An unknown prefix returns null rather than throwing, so callers must check the
            // result.
            return null;
        }
    }
}
