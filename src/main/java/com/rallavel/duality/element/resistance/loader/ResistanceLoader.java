/*
 * Turns each JSON resource found under duality/resistance in the loaded data into a
 * ResistanceProfile keyed by the entity type it names. Each resource passes through the definition
 * Builder, then ResistanceValidator, then ResistanceProfile.Builder, while counters for skipped,
 * failed and loaded resources and for validator warnings accumulate. After the loop, the whole map
 * goes to ResistanceManager.reload in one call, and a ResistanceLoadReport logs the counts. A
 * failure in one resource is caught and counted, so the remaining resources still load.
 */
package com.rallavel.duality.element.resistance.loader;

import com.rallavel.duality.element.resistance.ElementPair;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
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
 * DataPack reload listener that scans, parses, validates, and registers
 * resistance JSON profiles under the data path {@code data/<namespace>/duality/resistance/}.
 *
 * <p>Steps:</p>
 * <ol>
 *   <li>Scan/Parse JSON (Scanner phase)</li>
 *   <li>Validate definitions (Validator phase)</li>
 *   <li>Build profiles from definitions (Builder phase)</li>
 *   <li>Register resistance profiles into manager (Registration phase)</li>
 *   <li>Generate and print diagnostics statistics (Diagnostics phase)</li>
 * </ol>
 *
 * <p>This listener contains NO combat logic—only resource loading, parsing, and registration.</p>
 */
public final class ResistanceLoader extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public ResistanceLoader() {
        // Only resources in each namespace's duality/resistance folder reach apply, already parsed
        // with the GSON instance above.
        super(GSON, "duality/resistance");
    }

    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> objectMap, @Nonnull ResourceManager resourceManager, @Nonnull ProfilerFiller profiler) {
        // The start time is taken here, so the reported duration covers only the work inside
        // apply.
        long startTime = System.currentTimeMillis();

        int loadedCount = 0;
        int skippedCount = 0;
        int duplicateCount = 0;
        int warningCount = 0;
        int errorCount = 0;

        // Holds the ids of fully loaded resources only. The validator receives it, so each
        // resource is checked against those that came before it in objectMap's iteration order.
        Set<ResourceLocation> seenIds = new HashSet<>();
        // Keyed by entity type, not by resource id. If two valid resources name the same
        // entityType, the later one in iteration order replaces the earlier profile, yet
        // loadedCount counts both.
        Map<ResourceLocation, ResistanceProfile> entityTypeProfiles = new HashMap<>();

        for (Map.Entry<ResourceLocation, JsonElement> entry : objectMap.entrySet()) {
            ResourceLocation id = entry.getKey();

            try {
                // --- PHASE 1: SCANNER ---
                if (!entry.getValue().isJsonObject()) {
                    // A top-level array or primitive is counted as skipped rather than as an
                    // error, and produces no log line.
                    skippedCount++;
                    continue;
                }
                // From here on, a missing or malformed entityType, an invalid id string or a
                // non-numeric value throws, and the whole resource falls to the catch below as one
                // error.
                JsonObject json = entry.getValue().getAsJsonObject();

                // Parse required entityType ID
                ResourceLocation entityType = new ResourceLocation(GsonHelper.m_13906_(json, "entityType"));

                // Build definition using builder
                ResistanceJsonDefinition.Builder builder = new ResistanceJsonDefinition.Builder(id, entityType);

                // Parse optional multipliers
                if (json.has("genericDamageMultiplier")) {
                    // Absent fields keep the Builder's default of 1.0; present ones are clamped by
                    // the Builder, so 15 becomes 10.
                    builder.genericDamageMultiplier(GsonHelper.m_13915_(json, "genericDamageMultiplier"));
                }
                if (json.has("reactionMultiplier")) {
                    builder.reactionMultiplier(GsonHelper.m_13915_(json, "reactionMultiplier"));
                }
                if (json.has("damageOverTimeMultiplier")) {
                    builder.damageOverTimeMultiplier(GsonHelper.m_13915_(json, "damageOverTimeMultiplier"));
                }
                if (json.has("healingMultiplier")) {
                    builder.healingMultiplier(GsonHelper.m_13915_(json, "healingMultiplier"));
                }

                // Parse elementMultipliers
                if (json.has("elementMultipliers") && json.get("elementMultipliers").isJsonObject()) {
                    // An elementMultipliers field that is present but not an object is ignored
                    // without a warning. Each key must be a valid ResourceLocation and each value
                    // must convert with getAsFloat, or the resource fails.
                    JsonObject mults = json.getAsJsonObject("elementMultipliers");
                    for (Map.Entry<String, JsonElement> multEntry : mults.entrySet()) {
                        builder.resistance(new ResourceLocation(multEntry.getKey()), multEntry.getValue().getAsFloat());
                    }
                }

                // Parse vulnerabilities
                if (json.has("vulnerabilities") && json.get("vulnerabilities").isJsonObject()) {
                    JsonObject vulns = json.getAsJsonObject("vulnerabilities");
                    for (Map.Entry<String, JsonElement> vulnEntry : vulns.entrySet()) {
                        builder.vulnerability(new ResourceLocation(vulnEntry.getKey()), vulnEntry.getValue().getAsFloat());
                    }
                }

                // Parse immunities
                if (json.has("immunities") && json.get("immunities").isJsonArray()) {
                    // Entries must be strings that form valid ResourceLocations; a repeated id is
                    // stored once because the Builder keeps a set.
                    for (JsonElement elem : json.getAsJsonArray("immunities")) {
                        builder.immunity(new ResourceLocation(elem.getAsString()));
                    }
                }

                // Parse blocked reactions
                if (json.has("blockedReactions") && json.get("blockedReactions").isJsonArray()) {
                    for (JsonElement elem : json.getAsJsonArray("blockedReactions")) {
                        builder.blockedReaction(new ResourceLocation(elem.getAsString()));
                    }
                }

                // Parse blocked pairs
                if (json.has("blockedPairs") && json.get("blockedPairs").isJsonArray()) {
                    for (JsonElement elem : json.getAsJsonArray("blockedPairs")) {
                        // Non-object entries in blockedPairs are skipped silently, while an object
                        // missing primary or secondary makes the whole resource fail.
                        if (elem.isJsonObject()) {
                            JsonObject pairObj = elem.getAsJsonObject();
                            String p = GsonHelper.m_13906_(pairObj, "primary");
                            String s = GsonHelper.m_13906_(pairObj, "secondary");
                            builder.blockedPair(new ResourceLocation(p), new ResourceLocation(s));
                        }
                    }
                }

                // The definition is built before any validation, so the validator sees the clamped
                // and copied values.
                ResistanceJsonDefinition jsonDef = builder.build();

                // --- PHASE 2: VALIDATOR ---
                ResistanceValidator.ValidationResult validation = ResistanceValidator.validate(jsonDef, seenIds);
                // Warnings are added even for resources that then fail validation.
                warningCount += validation.warnings().size();

                // An invalid resource adds one to errorCount however many errors the validator
                // returns, while each error gets its own log line; the resource's id is not added
                // to seenIds.
                if (!validation.valid()) {
                    errorCount++;
                    for (String err : validation.errors()) {
                        LOGGER.warn("Skipping invalid resistance profile {}: {}", id, err);
                    }
                    continue;
                }

                // --- PHASE 3: BUILDER ---
                ResistanceProfile.Builder profileBuilder = new ResistanceProfile.Builder()
                        .genericDamageMultiplier(jsonDef.genericDamageMultiplier())
                        .reactionMultiplier(jsonDef.reactionMultiplier())
                        .damageOverTimeMultiplier(jsonDef.damageOverTimeMultiplier())
                        .healingMultiplier(jsonDef.healingMultiplier());

                // The definition Builder has already clamped these values, so the profile receives
                // multipliers in 0 to 10.
                for (Map.Entry<ResourceLocation, Float> e : jsonDef.elementMultipliers().entrySet()) {
                    profileBuilder.resistance(e.getKey(), e.getValue());
                }
                for (Map.Entry<ResourceLocation, Float> e : jsonDef.vulnerabilities().entrySet()) {
                    profileBuilder.vulnerability(e.getKey(), e.getValue());
                }
                for (ResourceLocation imm : jsonDef.immunities()) {
                    profileBuilder.immunity(imm);
                }
                for (ResourceLocation bl : jsonDef.blockedReactions()) {
                    profileBuilder.blacklistReaction(bl);
                }
                for (ElementPair pair : jsonDef.blockedPairs()) {
                    profileBuilder.blacklistPair(pair.primary(), pair.secondary());
                }

                ResistanceProfile profile = profileBuilder.build();
                // The id is recorded only after the profile is built, so a resource that throws
                // while building is never counted as seen.
                entityTypeProfiles.put(entityType, profile);
                seenIds.add(id);
                loadedCount++;

            } catch (Exception e) {
                // The exception is the last logging argument, so log4j writes its stack trace; the
                // loop then moves on to the next resource.
                errorCount++;
                LOGGER.error("Failed to parse resistance profile JSON from resource {}", id, e);
            }
        }

        // --- PHASE 4: REGISTRATION ---
        ResistanceManager.reload(entityTypeProfiles);

        // --- PHASE 5: DIAGNOSTICS ---
        long duration = System.currentTimeMillis() - startTime;
        // For example, with three resources, one a JSON array, one failing validation and one
        // valid, the report shows loaded 1, skipped 1, errors 1.
        ResistanceLoadReport report = new ResistanceLoadReport(loadedCount, skippedCount, duplicateCount, warningCount, errorCount, duration);
        report.printReport();
    }

    // Reload entry point; delegates to apply
    @Override
    protected void m_5787_(@Nonnull Map<ResourceLocation, JsonElement> objectMap, @Nonnull ResourceManager manager, @Nonnull ProfilerFiller filler) {
        apply(objectMap, manager, filler);
    }
}
