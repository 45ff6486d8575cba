/*
 * Hooks a JSON reload listener into the Forge reload event so that each datapack reload rebuilds
 * all content from JSON files under "duality/content". apply keeps only object-valued files,
 * clears every content registry and re-registers code-level defaults. It then groups the files by
 * parent folder into ContentSource content types, hands each group to ContentLoader and records
 * one provenance source per group in ContentRegistry. Files in unrecognised folders are recorded
 * as errors and skipped. The registries are static shared state, so the clears must run before the
 * defaults and the loading, or entries from the previous reload would survive next to the new
 * ones.
 */
package com.rallavel.duality.content;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossRegistry;
import com.rallavel.duality.client.DefaultProfiles;
import com.rallavel.duality.codex.CodexRegistry;
import com.rallavel.duality.combatfeel.CombatFeelRegistry;
import com.rallavel.duality.elite.EliteRegistry;
import com.rallavel.duality.loot.LootRegistry;
import com.rallavel.duality.resonance.ResonanceManager;
import com.rallavel.duality.resonance.ResonanceRegistry;
import com.rallavel.duality.sound.SoundRegistry;
import com.rallavel.duality.threat.ThreatRegistry;
import com.rallavel.duality.ui.UIRegistry;
import com.rallavel.duality.vfx.VFXRegistry;
import com.rallavel.duality.worldevent.WorldEventRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hot-reload system for content definitions (datapack resources).
 *
 * On /reload: clears and re-loads all content from the current resource manager.
 * Handles partial failures gracefully — broken files skipped, rest loaded.
 * Registers with ResourceManager via Forge event.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ContentReloadListener {

    private ContentReloadListener() {}

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // Adding the listener here makes the game call apply on each reload, after the superclass
        // has read the JSON files.
        event.addListener(new DualityContentListener());
        Duality.LOGGER.debug("ContentReloadListener: registered");
    }

    /**
     * SimpleJsonResourceReloadListener subclass for content definitions.
     * Reads ALL datapack JSON under "duality/content/" and routes to correct registries.
     */
    private static class DualityContentListener extends SimpleJsonResourceReloadListener {

        private static final Gson GSON = new Gson();

        DualityContentListener() {
            // The superclass scans this directory and passes apply a map keyed by location, whose
            // path is relative to this directory with ".json" removed.
            super(GSON, "duality/content");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager manager,
                             ProfilerFiller profiler) {
            // Filter to JsonObjects only
            Map<ResourceLocation, JsonObject> filtered = new LinkedHashMap<>();
            for (var entry : resources.entrySet()) {
                // Top-level arrays and primitives are dropped here without any error being
                // recorded.
                if (entry.getValue().isJsonObject()) {
                    filtered.put(entry.getKey(), entry.getValue().getAsJsonObject());
                }
            }

            Duality.LOGGER.info("ContentReloadListener: reloading {} content files", filtered.size());

            // 1. Clear all registries
            ContentRegistry.clear();
            // ContentRegistry was cleared just above. That also empties its error list and
            // counters, so the errors logged at the end belong to this reload only.
            BossRegistry.clear();
            LootRegistry.clear();
            SoundRegistry.clear();
            VFXRegistry.clear();
            CombatFeelRegistry.clear();
            UIRegistry.clear();
            CodexRegistry.clear();
            ThreatRegistry.clear();
            ResonanceRegistry.clear();
            EliteRegistry.clear();
            WorldEventRegistry.clear();

            // 2. Re-register built-in defaults (code-level, not datapack)
            DefaultProfiles.registerAll();
            // The defaults are registered after all the clears; in the other order the clears
            // would wipe them.
            ThreatRegistry.registerDefaults();
            EliteRegistry.registerDefaults();
            ResonanceManager.registerDefaults();

            // 3. Group by content type and route
            Map<ContentSource.ContentType, Map<String, JsonObject>> grouped =
                new EnumMap<>(ContentSource.ContentType.class);

            for (var entry : filtered.entrySet()) {
                ResourceLocation rl = entry.getKey();
                // extractFolder takes the second-to-last segment of this path and extractEntryId
                // the last, so "bosses/fire" gives folder "bosses" and id "fire".
                String path = rl.m_135815_(); // getPath()
                String folder = extractFolder(path);
                // The entry id joins the m_135827_ value of the location, a colon and the file
                // name; the folder is not part of the id.
                String entryId = rl.m_135827_() + ":" + extractEntryId(path);

                ContentSource.ContentType type = ContentSource.ContentType.fromFolder(folder);
                // Such files are recorded once as INVALID_CATEGORY under source "reload". They are
                // kept out of every group, so they get no provenance entry either.
                if (type == null) {
                    ContentRegistry.addError(new ContentException(
                        "reload", entryId,
                        ContentException.ContentErrorType.INVALID_CATEGORY,
                        "Unknown content folder: " + folder));
                    continue;
                }

                // EnumMap iterates the groups in enum declaration order, and each inner
                // LinkedHashMap keeps the order the files arrived in. This makes the load order
                // fixed: bosses before loot, and so on.
                grouped.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(entryId, entry.getValue());
            }

            // 4. Load each group
            int totalLoaded = 0;
            for (var group : grouped.entrySet()) {
                String sourceId = "reload:" + group.getKey().folderName;
                // Source ids look like "reload:bosses". The count returned here is what gets
                // summed into the logged total.
                int loaded = ContentLoader.load(sourceId, group.getKey(), group.getValue());
                totalLoaded += loaded;

                // Register source for provenance tracking
                ContentSource.Builder sb = ContentSource.builder()
                    .namespace("duality")
                    .sourcePath(group.getKey().folderName)
                    .contentType(group.getKey());
                // Every file in the group is listed whether or not ContentLoader accepted it, so
                // provenance also covers entries that failed to load.
                for (String id : group.getValue().keySet()) sb.addEntryId(id);
                // The key becomes "duality:" plus the folder name, because the builder's namespace
                // is fixed above regardless of which namespace the files came from.
                ContentRegistry.registerSource(sb.build());
            }

            // The error count includes the unknown-folder errors from step 3 plus any others
            // recorded in ContentRegistry during this reload.
            Duality.LOGGER.info("ContentReloadListener: loaded {} entries, {} errors",
                totalLoaded, ContentRegistry.getErrorCount());

            if (ContentRegistry.hasErrors()) {
                Duality.LOGGER.warn("ContentReloadListener: validation errors found:");
                for (var err : ContentRegistry.getErrors()) {
                    Duality.LOGGER.warn("  {}", err.getMessage());
                }
            }
        }

        private static String extractFolder(String path) {
            // Folder is the second-to-last path segment; needs at least two segments
            String[] parts = path.split("/");
            // Needs at least two segments, e.g. "bosses/fire" gives "bosses"; a file directly
            // in the content root yields "unknown" and is rejected as an unknown folder.
            if (parts.length >= 2) return parts[parts.length - 2];
            return "unknown";
        }

        private static String extractEntryId(String path) {
            // Extract file name without extension as ID
            String[] parts = path.split("/");
            // The last segment is the file name. A path with no slash splits into one part, which
            // is the whole path.
            String file = parts[parts.length - 1];
            int dot = file.lastIndexOf('.');
            // Requiring dot > 0 keeps a leading-dot name such as ".hidden" whole instead of
            // producing an empty id; "a.b.c" gives "a.b".
            return dot > 0 ? file.substring(0, dot) : file;
        }
    }
}
