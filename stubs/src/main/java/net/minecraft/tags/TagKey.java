// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag holding the ids of its member entries
// (vanilla's, and those the data's tag files add).
package net.minecraft.tags;

import com.google.gson.JsonParser;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = ConcurrentHashMap.newKeySet();

    TagKey(ResourceLocation location, String... vanillaMembers) {
        this.location = location;
        for (String member : vanillaMembers) {
            members.add(new ResourceLocation("minecraft", member));
        }
    }

    /** Tag reload: the "values" of each data/<ns>/tags/<registry>/<name>.json join the tag of that id. */
    static void reload(ResourceManager data, String registry, TagKey<?>... tags) {
        data.readFiles("data", "tags/" + registry, ".json").forEach((id, text) -> {
            // Unlike vanilla, "replace" is ignored, entries only add, and "#" tag references are
            // not resolved.
            for (TagKey<?> tag : tags) if (tag.location.equals(id)) JsonParser.parseString(text).getAsJsonObject()
                    .getAsJsonArray("values").forEach(v -> tag.members.add(new ResourceLocation(v.getAsString())));
        });
    }

    /** Stand-in internal: whether the entry with this id is in the tag (used by the is(TagKey) checks). */
    public boolean contains(ResourceLocation id) {
        return id != null && members.contains(id);
    }

    @Override
    public String toString() { return "TagKey[" + location + "]"; }
}
