/*
 * Builds a JSON description of the element API from live state: the current API version, fixed
 * game and loader version strings, every registered element and reaction, a fixed list of API
 * class names and three config values. generateApiJson only assembles the tree and has no side
 * effects, so its output reflects whatever the registries hold at the moment of the call.
 * exportToFile calls it and pretty-prints the result to a file, logging rather than throwing on
 * failure.
 */
package com.rallavel.duality.api.element;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementRegistry;
import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ApiJsonGenerator {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Shared pretty-printing Gson used only by exportToFile; generateApiJson returns a JsonObject,
     * so other callers can serialize it with their own settings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ApiJsonGenerator() {}

    public static JsonObject generateApiJson() {
        JsonObject root = new JsonObject();
        root.addProperty("apiVersion", ElementApiVersion.CURRENT.getVersionString());
        root.addProperty("minecraftVersion", "1.20.1");
        root.addProperty("forgeVersion", "47.4.22");
        
        JsonArray elementsArray = new JsonArray();
        // Elements are written in whatever order ElementRegistry.getAll() yields them, one object
        // per definition.
        ElementRegistry.getAll().forEach(def -> {
            JsonObject elemObj = new JsonObject();
            elemObj.addProperty("id", def.getId().toString());
            elemObj.addProperty("displayNameKey", def.getDisplayNameKey());
            // %06X writes the color as upper-case hex padded to at least six digits, so 0x00FF88
            // becomes "#00FF88" rather than "#FF88".
            elemObj.addProperty("color", String.format("#%06X", def.getColor()));
            elemObj.addProperty("defaultDuration", def.getDefaultDuration());
            elementsArray.add(elemObj);
        });
        root.add("elements", elementsArray);
        
        JsonArray reactionsArray = new JsonArray();
        // Each reaction records its two element ids, priority and cooldown ticks, in the order
        // ReactionRegistry.getAll() returns them.
        for (ReactionDefinition reaction : ReactionRegistry.getAll()) {
            JsonObject reactObj = new JsonObject();
            reactObj.addProperty("id", reaction.getId().toString());
            reactObj.addProperty("primaryElement", reaction.getPrimaryElement().toString());
            reactObj.addProperty("secondaryElement", reaction.getSecondaryElement().toString());
            reactObj.addProperty("priority", reaction.getPriority());
            reactObj.addProperty("cooldownTicks", reaction.getCooldownTicks());
            reactionsArray.add(reactObj);
        }
        root.add("reactions", reactionsArray);
        
        JsonArray endpointsArray = new JsonArray();
        // These class names are literal strings, not taken from the classes, so renaming or moving
        // a listed class does not update this array.
        endpointsArray.add("com.rallavel.duality.api.element.ElementApi");
        endpointsArray.add("com.rallavel.duality.api.element.ReactionApi");
        endpointsArray.add("com.rallavel.duality.api.element.ResistanceApi");
        endpointsArray.add("com.rallavel.duality.api.element.ElementApiRegistry");
        root.add("endpoints", endpointsArray);
        
        // Falls back to default values when the config has not been built yet
        JsonObject configObj = new JsonObject();
        // Each config value is null-checked on its own, so only the entries whose field is null
        // fall back to these literals.
        configObj.addProperty("maxAfflictionsPerEntity", ElementConfig.maxAfflictionsPerEntity != null ? ElementConfig.maxAfflictionsPerEntity.get() : 9);
        configObj.addProperty("networkSyncInterval", ElementConfig.networkSyncInterval != null ? ElementConfig.networkSyncInterval.get() : 5);
        configObj.addProperty("enableReactionPackets", ElementConfig.enableReactionPackets != null ? ElementConfig.enableReactionPackets.get() : true);
        root.add("config", configObj);

        return root;
    }

    public static void exportToFile(File outputFile) {
        // A null file is ignored silently, with no log message.
        if (outputFile == null) return;
        try {
            File parent = outputFile.getParentFile();
            // getParentFile is null for a bare file name; then no directory is created and the
            // file is written relative to the working directory.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Try-with-resources closes the writer on both success and failure.
            try (FileWriter writer = new FileWriter(outputFile)) {
                GSON.toJson(generateApiJson(), writer);
                LOGGER.info("Successfully exported Duality API documentation to {}", outputFile.getAbsolutePath());
            }
        } catch (IOException e) {
            // Any IOException from opening, writing or closing is logged with its stack trace and
            // swallowed, so callers cannot tell from the void return whether the export succeeded.
            LOGGER.error("Failed to export Duality API documentation to {}", outputFile.getAbsolutePath(), e);
        }
    }
}
