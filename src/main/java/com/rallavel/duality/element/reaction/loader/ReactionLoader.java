/*
 * Loads reaction definitions from JSON during a resource reload and swaps them into
 * ReactionRegistry. The superclass gathers each file under the duality/reactions directory into a
 * map keyed by id and passes it through m_5787_ to apply. For each entry, apply reads the fields,
 * builds a ReactionJsonDefinition, runs ReactionValidator against the ids accepted so far, creates
 * the executor and builds the runtime ReactionDefinition; a failure at any step is counted and the
 * loop moves on. Only after the loop is the accepted list handed to ReactionRegistry.reload, and
 * then a report is printed.
 */
package com.rallavel.duality.element.reaction.loader;

import com.rallavel.duality.element.reaction.ReactionDefinition;
import com.rallavel.duality.element.reaction.ReactionExecutor;
import com.rallavel.duality.element.reaction.ReactionRegistry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resource reload listener scanning data/<namespace>/duality/reactions/*.json files to
 * parse and register data-driven reactions.
 */
public final class ReactionLoader extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public ReactionLoader() {
        // The directory string selects which data files the superclass collects into the map given
        // to apply.
        super(GSON, "duality/reactions");
    }

    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> objectMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {
        long startTime = System.currentTimeMillis();

        int loadedCount = 0;
        int skippedCount = 0;
        int duplicateCount = 0;
        int errorCount = 0;

        // Ids accepted so far; an id is added only after its entry passes every step, so a
        // rejected entry never blocks a later one with the same id.
        Set<ResourceLocation> seenIds = new HashSet<>();
        List<ReactionDefinition> loadedDefinitions = new ArrayList<>();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objectMap.entrySet()) {
            ResourceLocation id = entry.getKey();
            try {
                // An entry whose JSON is not an object is counted as skipped, not as an error.
                if (!entry.getValue().isJsonObject()) {
                    skippedCount++;
                    continue;
                }

                JsonObject json = entry.getValue().getAsJsonObject();

                // Required fields use the two-argument call, while the three-argument calls below
                // fall back to 100, 0 and true. Any exception from these reads or from building a
                // ResourceLocation is caught below and counted as an error.
                ResourceLocation primary = new ResourceLocation(GsonHelper.m_13906_(json, "primaryElement"));
                ResourceLocation secondary = new ResourceLocation(GsonHelper.m_13906_(json, "secondaryElement"));
                int priority = GsonHelper.m_13824_(json, "priority", 100);
                int cooldownTicks = GsonHelper.m_13824_(json, "cooldownTicks", 0);
                boolean allowReverseOrder = GsonHelper.m_13855_(json, "allowReverseOrder", true);
                boolean removePrimary = GsonHelper.m_13855_(json, "removePrimary", true);
                boolean removeSecondary = GsonHelper.m_13855_(json, "removeSecondary", true);
                String executorType = GsonHelper.m_13906_(json, "executorType");

                // This record only feeds validation; the ReactionDefinition further down is built
                // from the same local values rather than from jsonDef.
                ReactionJsonDefinition jsonDef = new ReactionJsonDefinition.Builder(id)
                        .primaryElement(primary)
                        .secondaryElement(secondary)
                        .priority(priority)
                        .cooldownTicks(cooldownTicks)
                        .allowReverseOrder(allowReverseOrder)
                        .removePrimary(removePrimary)
                        .removeSecondary(removeSecondary)
                        .executorType(executorType)
                        .build();

                // Run structural validation
                ReactionValidator.ValidationResult validation = ReactionValidator.validate(jsonDef, seenIds);
                if (!validation.valid()) {
                    // One invalid entry counts once, however many messages the validator returns;
                    // each message is logged separately.
                    errorCount++;
                    for (String err : validation.errors()) {
                        LOGGER.warn("Skipping invalid reaction definition {}: {}", id, err);
                    }
                    continue;
                }

                // Create the actual executor instance
                ReactionExecutor executor = ReactionExecutorFactory.create(executorType);
                if (executor == null) {
                    errorCount++;
                    LOGGER.warn("Skipping reaction {}: failed to create executor of type '{}'", id, executorType);
                    continue;
                }

                ReactionDefinition def = new ReactionDefinition.Builder(id)
                        .pair(primary, secondary)
                        .priority(priority)
                        .cooldown(cooldownTicks)
                        .allowReverseOrder(allowReverseOrder)
                        .consumption(removePrimary, removeSecondary)
                        .executor(executor)
                        .build();

                // The id is recorded only now, after the executor exists, so validating the same
                // id later reports a duplicate.
                seenIds.add(id);
                loadedDefinitions.add(def);
                loadedCount++;

            } catch (Exception e) {
                // Catching Exception keeps one broken file from stopping the whole reload; the id
                // and stack trace are logged.
                errorCount++;
                LOGGER.error("Failed to parse reaction definition JSON from resource {}", id, e);
            }
        }

        // Replace active registry definitions
        ReactionRegistry.reload(loadedDefinitions);

        // Elapsed wall-clock time covers parsing, validation and the registry reload, since
        // startTime was taken before the loop.
        long duration = System.currentTimeMillis() - startTime;
        ReactionLoadReport report = new ReactionLoadReport(
                loadedCount,
                skippedCount,
                duplicateCount,
                errorCount,
                duration
        );
        report.printReport();
    }

    protected void m_5787_(@Nonnull Object o, @Nonnull ResourceManager manager, @Nonnull ProfilerFiller filler) {
        // The unchecked cast assumes the superclass passes a map of ids to JSON elements; any
        // other object would throw ClassCastException here.
        apply((Map<ResourceLocation, JsonElement>) o, manager, filler);
    }
}
