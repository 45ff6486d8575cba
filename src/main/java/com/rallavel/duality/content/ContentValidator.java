/*
 * Checks one parsed content JSON object against per-type rules and returns every rule failure as a
 * ContentException in a list, rather than throwing for them. validate rejects a missing id up
 * front, then dispatches on the content type to a per-type method. Each per-type method calls the
 * shared require helpers, which all append to the same error list. Most helpers pass when their
 * field is absent, so only requireString makes a field mandatory. Types with no case in the
 * switch, such as THREAT or ENCOUNTER, always come back with an empty list.
 */
package com.rallavel.duality.content;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates all content definitions at load time.
 * Checks schema compliance, required fields, enum validity,
 * and numeric constraints.
 */
public final class ContentValidator {

    private ContentValidator() {}

    /**
     * Validate a JSON object against the appropriate schema for its content type.
     */
    public static List<ContentException> validate(String sourceId, String entryId,
                                                   JsonObject json, ContentSource.ContentType type) {
        // A fresh list is made on each call and returned even when empty, never null.
        List<ContentException> errors = new ArrayList<>();

        // 1. Check for entry ID presence
        if (entryId == null || entryId.isEmpty()) {
            errors.add(new ContentException(sourceId, entryId,
                ContentException.ContentErrorType.MISSING_ID, "Entry has no ID"));
            // Returning here means no type checks run for an entry without an id.
            return errors;
        }

        // 2. Type-specific validation
        switch (type) {
            // The switch has no default, so ENCOUNTER, THREAT, PRESENCE and WORLD_CONTENT pass
            // unchecked. A null type throws NullPointerException at the switch.
            case BOSS -> validateBoss(sourceId, entryId, json, errors);
            case LOOT -> validateLoot(sourceId, entryId, json, errors);
            case SOUND -> validateSound(sourceId, entryId, json, errors);
            case VFX -> validateVFX(sourceId, entryId, json, errors);
            case COMBAT_FEEL -> validateCombatFeel(sourceId, entryId, json, errors);
            case UI -> validateUI(sourceId, entryId, json, errors);
            case CODEX -> validateCodex(sourceId, entryId, json, errors);
            case ELITES -> validateElite(sourceId, entryId, json, errors);
            case WORLD_EVENT -> validateWorldEvent(sourceId, entryId, json, errors);
        }

        return errors;
    }

    // ===== BOSS VALIDATION =====

    private static void validateBoss(String src, String id, JsonObject json, List<ContentException> errors) {
        // Only displayName is mandatory; threatTier and maxPhaseCount are checked only when
        // present.
        requireString(json, "displayName", src, id, errors);
        requireValidEnum(json, "threatTier", src, id, errors,
            "COMMON", "UNCOMMON", "RARE", "EPIC", "LEGENDARY", "GODLIKE");
        requirePositiveInt(json, "maxPhaseCount", src, id, errors);
    }

    // ===== LOOT VALIDATION =====

    private static void validateLoot(String src, String id, JsonObject json, List<ContentException> errors) {
        requireString(json, "displayName", src, id, errors);
        requireValidEnum(json, "tier", src, id, errors,
            "ORDINARY", "EXCEPTIONAL", "RELIC", "ANCIENT", "MYTHIC", "TRANSCENDENT");
        // Values are matched ignoring case, so "relic" passes both the tier list and the type
        // list.
        requireValidEnum(json, "type", src, id, errors,
            "ITEM", "RELIC", "MATERIAL", "COSMETIC", "CODEX", "MEMORY",
            "WORLD_UNLOCK", "ACHIEVEMENT", "VOICE", "TITLE");
        // An absent weight passes, and 0 is accepted because only values below zero fail.
        if (json.has("weight")) {
            requireNonNegative(json, "weight", src, id, errors);
        }
    }

    // ===== SOUND VALIDATION =====

    private static void validateSound(String src, String id, JsonObject json, List<ContentException> errors) {
        requireValidEnum(json, "category", src, id, errors,
            "MUSIC", "AMBIENT", "VOICE", "COMBAT", "UI", "WORLD", "RELIC", "BOSS");
        requireValidEnum(json, "priority", src, id, errors,
            "LOW", "NORMAL", "HIGH", "CRITICAL");
        if (json.has("volume")) {
            // The bounds are inclusive: 0 and 1 pass, 1.5 fails.
            requireRange(json, "volume", 0f, 1f, src, id, errors);
        }
    }

    // ===== VFX VALIDATION =====

    private static void validateVFX(String src, String id, JsonObject json, List<ContentException> errors) {
        requireValidEnum(json, "category", src, id, errors,
            "PARTICLE", "SCREEN", "CAMERA", "AURA", "LIGHT", "TRAIL", "AREA", "ENTITY", "WORLD", "UI");
        requireValidEnum(json, "priority", src, id, errors,
            "LOW", "NORMAL", "HIGH", "CRITICAL");
    }

    // ===== COMBAT FEEL VALIDATION =====

    private static void validateCombatFeel(String src, String id, JsonObject json, List<ContentException> errors) {
        requireValidEnum(json, "category", src, id, errors,
            "HIT_STOP", "CAMERA_IMPULSE", "HIT_SPARK", "WEAPON_TRAIL",
            "GROUND_IMPACT", "ENEMY_REACTION", "PERFECT_DODGE",
            "PERFECT_PARRY", "COMBO_FINISH", "KILL_IMPACT",
            "LANDING_IMPACT", "EXECUTION");
        // This priority list adds EXECUTION, which the other priority checks reject.
        requireValidEnum(json, "priority", src, id, errors,
            "LOW", "NORMAL", "HIGH", "CRITICAL", "EXECUTION");
    }

    // ===== UI VALIDATION =====

    private static void validateUI(String src, String id, JsonObject json, List<ContentException> errors) {
        requireValidEnum(json, "category", src, id, errors,
            "HUD", "OVERLAY", "TOAST", "POPUP", "BOSS", "COMBAT", "BALANCE", "CODEX", "LOOT", "DEBUG");
        requireValidEnum(json, "priority", src, id, errors,
            "LOW", "NORMAL", "HIGH", "CRITICAL");
    }

    // ===== CODEX VALIDATION =====

    private static void validateCodex(String src, String id, JsonObject json, List<ContentException> errors) {
        requireString(json, "titleKey", src, id, errors);
        requireString(json, "descriptionKey", src, id, errors);
        requireValidEnum(json, "category", src, id, errors,
            "BESTIARY", "BOSSES", "WORLD", "THE_RELIC", "BALANCE", "CHRONICLE", "SECRETS");
    }

    // ===== ELITE VALIDATION =====

    private static void validateElite(String src, String id, JsonObject json, List<ContentException> errors) {
        requireString(json, "displayName", src, id, errors);
        requireString(json, "targetMobType", src, id, errors);
        requireValidEnum(json, "threatTier", src, id, errors,
            "COMMON", "UNCOMMON", "RARE", "EPIC", "LEGENDARY", "GODLIKE");
        if (json.has("rarity")) {
            // The listed values are lower-case, but the match ignores case, so "MYTHIC" passes as
            // well.
            requireValidEnum(json, "rarity", src, id, errors,
                "common", "uncommon", "rare", "epic", "legendary", "mythic");
        }
        // Validate stat modifiers if present
        if (json.has("statModifiers") && json.get("statModifiers").isJsonArray()) {
            // Only object elements that have a value field are checked; other elements are
            // ignored, as is a statModifiers that is not an array. Each failing modifier adds its
            // own error, all under the same entry id.
            json.getAsJsonArray("statModifiers").forEach(el -> {
                if (el.isJsonObject()) {
                    JsonObject mod = el.getAsJsonObject();
                    if (mod.has("value")) {
                        requireNonNegative(mod, "value", src, id, errors);
                    }
                }
            });
        }
    }

    // ===== WORLD EVENT VALIDATION =====

    private static void validateWorldEvent(String src, String id, JsonObject json, List<ContentException> errors) {
        requireString(json, "displayName", src, id, errors);
        requireString(json, "eventType", src, id, errors);
        requirePositiveInt(json, "durationTicks", src, id, errors);
        requireValidEnum(json, "threatTier", src, id, errors,
            "COMMON", "UNCOMMON", "RARE", "EPIC", "LEGENDARY", "GODLIKE");

        // Wave consistency
        if (json.has("waveMobType") && !json.get("waveMobType").getAsString().isEmpty()) {
            // The wave fields are checked only when waveMobType is a non-empty string. With an
            // empty or absent waveMobType, negative wave values are not reported.
            if (json.has("waveCount")) {
                requireNonNegativeInt(json, "waveCount", src, id, errors);
            }
            if (json.has("waveIntervalTicks")) {
                requireNonNegativeInt(json, "waveIntervalTicks", src, id, errors);
            }
        }

        // Trigger type validation
        if (json.has("triggerType")) {
            requireValidEnum(json, "triggerType", src, id, errors,
                "reactive", "periodic");
            // An enum failure above does not stop this code. This comparison is case-sensitive, so
            // "Periodic" passes the enum check but skips the periodic checks below.
            String triggerType = json.get("triggerType").getAsString();
            if ("periodic".equals(triggerType)) {
                if (json.has("triggerChance")) {
                    // The range is inclusive: 0.25 passes, -0.1 fails.
                    requireRange(json, "triggerChance", 0f, 1f, src, id, errors);
                }
                if (json.has("triggerIntervalTicks")) {
                    // An interval of 0 fails, because requirePositiveInt needs at least 1.
                    requirePositiveInt(json, "triggerIntervalTicks", src, id, errors);
                }
                if (json.has("radius")) {
                    requireNonNegative(json, "radius", src, id, errors);
                }
                if (json.has("centerStrategy")) {
                    requireValidEnum(json, "centerStrategy", src, id, errors,
                        "player_random", "world_spawn");
                }
            }
        }
    }

    // ===== VALIDATION HELPERS =====

    private static void requireNonNegativeInt(JsonObject json, String field, String src, String id,
                                                List<ContentException> errors) {
        if (!json.has(field)) return;
        // getAsInt throws from Gson on a value that is not numeric, instead of adding an error.
        int val = json.get(field).getAsInt();
        if (val < 0) {
            errors.add(new ContentException(src, id,
                ContentException.ContentErrorType.SCHEMA_VIOLATION,
                "Field '" + field + "' must be non-negative, got: " + val));
        }
    }

    private static void requireString(JsonObject json, String field, String src, String id,
                                       List<ContentException> errors) {
        // A null or an empty string fails. A number passes because getAsString returns its text,
        // e.g. 5 gives "5", while an object makes getAsString throw.
        if (!json.has(field) || json.get(field).isJsonNull() || json.get(field).getAsString().isEmpty()) {
            errors.add(new ContentException(src, id,
                ContentException.ContentErrorType.SCHEMA_VIOLATION,
                "Required field '" + field + "' is missing or empty"));
        }
    }

    private static void requireValidEnum(JsonObject json, String field, String src, String id,
                                          List<ContentException> errors, String... validValues) {
        // A present value must match one of validValues ignoring case. The error message lists the
        // values as written.
        if (!json.has(field)) return; // optional enum field
        // A JSON null in this field makes getAsString throw rather than record an error.
        String val = json.get(field).getAsString();
        boolean valid = false;
        for (String v : validValues) {
            if (v.equalsIgnoreCase(val)) { valid = true; break; }
        }
        if (!valid) {
            errors.add(new ContentException(src, id,
                ContentException.ContentErrorType.INVALID_ENUM,
                "Field '" + field + "' value '" + val + "' is not valid. Valid: " + String.join(", ", validValues)));
        }
    }

    private static void requirePositiveInt(JsonObject json, String field, String src, String id,
                                            List<ContentException> errors) {
        if (!json.has(field)) return;
        int val = json.get(field).getAsInt();
        // At the boundary, 1 passes while 0 and negatives fail.
        if (val < 1) {
            errors.add(new ContentException(src, id,
                ContentException.ContentErrorType.SCHEMA_VIOLATION,
                "Field '" + field + "' must be positive, got: " + val));
        }
    }

    private static void requireNonNegative(JsonObject json, String field, String src, String id,
                                            List<ContentException> errors) {
        if (!json.has(field)) return;
        // The value is read as a double, so fractional values such as 0.5 pass. -0.0 is not below
        // zero and also passes.
        double val = json.get(field).getAsDouble();
        if (val < 0) {
            errors.add(new ContentException(src, id,
                ContentException.ContentErrorType.SCHEMA_VIOLATION,
                "Field '" + field + "' must be non-negative, got: " + val));
        }
    }

    private static void requireRange(JsonObject json, String field, float min, float max,
                                      String src, String id, List<ContentException> errors) {
        if (!json.has(field)) return;
        // The comparison is in float, so a value like 1.00000001 rounds to 1.0f and passes the
        // upper bound.
        float val = json.get(field).getAsFloat();
        if (val < min || val > max) {
            errors.add(new ContentException(src, id,
                ContentException.ContentErrorType.SCHEMA_VIOLATION,
                "Field '" + field + "' must be in [" + min + ", " + max + "], got: " + val));
        }
    }
}
