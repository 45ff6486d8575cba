// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag holding the ids of its member entries.
package net.minecraft.tags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = ConcurrentHashMap.newKeySet();

    TagKey(ResourceLocation location, String... vanillaMembers) {
        this.location = location;
        for (String member : vanillaMembers) {
            members.add(new ResourceLocation("minecraft", member));
        }
    }

    /** Stand-in internal: whether the entry with this id is in the tag (used by the is(TagKey) checks). */
    public boolean contains(ResourceLocation id) {
        return id != null && members.contains(id);
    }

    @Override
    public String toString() { return "TagKey[" + location + "]"; }
}
