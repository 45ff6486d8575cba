// Stand-in for Minecraft's SimpleJsonResourceReloadListener: parses data/<ns>/<directory>/**.json and applies it.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** prepare: every JSON file of the directory, keyed by namespace:path without ".json". */
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        manager.readFiles("data", directory, ".json").forEach((id, text) -> {
            try {
                JsonElement json = gson.fromJson(text, JsonElement.class);
                if (json != null) result.put(id, json);
                else LOGGER.error("Couldn't load data file {} from {} as it's null or empty", id, directory);
            } catch (JsonParseException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, directory, e);
            }
        });
        return result;
    }

    /** apply (game-side name): hands the parsed files to the listener. */
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Subclasses implement apply here, whereas in the game m_5787_ is itself the abstract
        // method they override.
        apply(files, manager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reloadNow(ResourceManager manager) {
        ProfilerFiller profiler = new ProfilerFiller() { };
        // Prepare and apply run back to back on the caller's thread; the game prepares on a
        // background executor and applies afterwards on the game thread.
        m_5787_(m_5944_(manager, profiler), manager, profiler);
    }
}
