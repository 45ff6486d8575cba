/*
 * Turns JSON content into domain profiles. parse reads one document into a JsonObject. load takes
 * a map of entry id to JSON for one content type, runs ContentValidator on each entry, and passes
 * valid entries to the builder method for that type, which registers the profile in that type's
 * registry. Failures from validation, from parsing or from an exception inside a builder are
 * recorded through ContentRegistry.addError rather than thrown, so one bad entry does not stop the
 * rest. The four get helpers supply the defaults for absent or JSON-null fields.
 */
package com.rallavel.duality.content;

import com.rallavel.duality.Duality;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.boss.BossRegistry;
import com.rallavel.duality.codex.CodexCategory;
import com.rallavel.duality.codex.CodexRegistry;
import com.rallavel.duality.combatfeel.CombatFeelCategory;
import com.rallavel.duality.combatfeel.CombatFeelPriority;
import com.rallavel.duality.combatfeel.CombatFeelProfile;
import com.rallavel.duality.combatfeel.CombatFeelRegistry;
import com.rallavel.duality.elite.EliteProfile;
import com.rallavel.duality.elite.EliteRegistry;
import com.rallavel.duality.loot.LootDefinition;
import com.rallavel.duality.loot.LootRegistry;
import com.rallavel.duality.loot.LootTier;
import com.rallavel.duality.loot.LootType;
import com.rallavel.duality.presence.PresenceLevel;
import com.rallavel.duality.sound.SoundCategory;
import com.rallavel.duality.sound.SoundPriority;
import com.rallavel.duality.sound.SoundProfile;
import com.rallavel.duality.sound.SoundRegistry;
import com.rallavel.duality.threat.ThreatTier;
import com.rallavel.duality.ui.UICategory;
import com.rallavel.duality.ui.UIPriority;
import com.rallavel.duality.ui.UIProfile;
import com.rallavel.duality.ui.UIRegistry;
import com.rallavel.duality.vfx.VFXCategory;
import com.rallavel.duality.vfx.VFXPriority;
import com.rallavel.duality.vfx.VFXProfile;
import com.rallavel.duality.vfx.VFXRegistry;
import com.rallavel.duality.worldevent.WorldEventProfile;
import com.rallavel.duality.worldevent.WorldEventRegistry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loads content definitions from JSON and registers them in
 * their respective domain registries.
 */
public final class ContentLoader {

    private ContentLoader() {}

    /**
     * Returns the root object, or null in two cases: the text is valid JSON but not an object (for
     * example a top-level array), or reading or parsing throws. Only the second case records a
     * PARSE_ERROR, and it uses an empty entry id because no entry is known yet.
     */
    public static JsonObject parse(Reader reader, String sourceId) {
        try {
            JsonElement el = JsonParser.parseReader(reader);
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (Exception e) {
            ContentRegistry.addError(new ContentException(sourceId, "",
                    ContentException.ContentErrorType.PARSE_ERROR, e.getMessage()));
            return null;
        }
    }

    /**
     * Returns how many entries were registered, leaving out entries that fail validation or throw
     * while building. For example, three entries where one has an unknown enum name give 2. Each
     * entry is validated and built on its own, and its errors are recorded before the loop moves
     * on.
     */
    public static int load(String sourceId, ContentSource.ContentType type,
                           Map<String, JsonObject> entries) {
        int loaded = 0;
        for (Map.Entry<String, JsonObject> e : entries.entrySet()) {
            String entryId = e.getKey();
            JsonObject json = e.getValue();
            // Validation runs before any builder, so an entry with validation errors never reaches
            // a registry, and all of its errors are recorded, not just the first.
            List<ContentException> errors = ContentValidator.validate(sourceId, entryId, json, type);
            if (!errors.isEmpty()) {
                for (ContentException err : errors) ContentRegistry.addError(err);
                continue;
            }
            try {
                // The switch uses the type of the whole batch, so every entry in the map is built
                // the same way; sourceId is passed through so some builders can store it in their
                // config.
                switch (type) {
                    case BOSS -> loadBoss(sourceId, entryId, json);
                    case LOOT -> loadLoot(sourceId, entryId, json);
                    case SOUND -> loadSound(sourceId, entryId, json);
                    case VFX -> loadVFX(sourceId, entryId, json);
                    case COMBAT_FEEL -> loadCombatFeel(sourceId, entryId, json);
                    case UI -> loadUI(sourceId, entryId, json);
                    case CODEX -> loadCodex(sourceId, entryId, json);
                    case ELITES -> loadElite(sourceId, entryId, json);
                    case WORLD_EVENT -> loadWorldEvent(sourceId, entryId, json);
                }
                loaded++;
            } catch (Exception ex) {
                ContentRegistry.addError(new ContentException(sourceId, entryId,
                        ContentException.ContentErrorType.PARSE_ERROR, ex.getMessage()));
            }
        }
        return loaded;
    }

    /**
     * The entry id becomes the profile's ResourceLocation, so an id without a colon lands in the
     * minecraft namespace.
     */
    private static void loadBoss(String src, String id, JsonObject j) {
        BossProfile.Builder b = BossProfile.builder()
                .bossId(new ResourceLocation(id))
                .displayName(getStr(j, "displayName", "Unknown"))
                .maxPhaseCount(getInt(j, "maxPhaseCount", 3));
        // Optional fields are set only when their key exists, so each default here applies only
        // when the key is present with a JSON null value. Names are upper-cased first, so
        // "legendary" resolves to ThreatTier.LEGENDARY; an unknown name throws and load reports
        // the entry.
        if (j.has("threatTier")) b.threatTier(ThreatTier.valueOf(getStr(j, "threatTier", "LEGENDARY").toUpperCase()));
        if (j.has("defaultPresence")) b.defaultPresence(PresenceLevel.valueOf(getStr(j, "defaultPresence", "DANGER").toUpperCase()));
        if (j.has("musicId")) b.musicId(new ResourceLocation(getStr(j, "musicId", "")));
        if (j.has("dialogueSet")) b.dialogueSet(getStr(j, "dialogueSet", "default"));
        if (j.has("lootTableId")) b.lootTableId(new ResourceLocation(getStr(j, "lootTableId", "")));
        // Each tag element is read with getAsString, so a nested array or object throws. Tags are
        // added before register, so such an entry never reaches the registry.
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        if (j.has("phases") && j.get("phases").isJsonObject()) {
            JsonObject phasesObj = j.getAsJsonObject("phases");
            // Each key of the phases object becomes a phase name, and its value must itself be an
            // object; otherwise getAsJsonObject throws and the whole boss is reported as an error.
            for (String phaseKey : phasesObj.keySet()) {
                JsonObject phaseJson = phasesObj.getAsJsonObject(phaseKey);
                // triggerHp and attackModifier default to 1.0 when absent. Unlike the helpers,
                // these inline reads do not treat a JSON null as absent, so a null value throws.
                b.addPhase(new BossProfile.PhaseData(
                        phaseKey,
                        phaseJson.has("triggerHp") ? phaseJson.get("triggerHp").getAsDouble() : 1.0,
                        getStr(phaseJson, "music", ""),
                        getStr(phaseJson, "aura", ""),
                        getStr(phaseJson, "combatFeel", ""),
                        phaseJson.has("attackModifier") ? phaseJson.get("attackModifier").getAsDouble() : 1.0
                ));
            }
        }
        // Stores the source id in the profile config, so the registered boss carries either the
        // folder name or the namespace:path it was loaded under.
        b.putConfig("source", src);
        // Registration is the last step, after every field has parsed, so a failure anywhere above
        // leaves the registry unchanged.
        BossRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded boss {}", id);
    }

    /**
     * Unlike the optional boss fields, tier and type are always resolved, with ORDINARY and ITEM
     * as fallbacks. A missing key is fine, but an unrecognised name makes the entry fail.
     * Quantities default to 1 and 1, and weight to 1.0.
     */
    private static void loadLoot(String src, String id, JsonObject j) {
        LootDefinition.Builder b = LootDefinition.builder()
                .lootId(new ResourceLocation(id))
                .displayName(getStr(j, "displayName", "Unknown"))
                .tier(LootTier.valueOf(getStr(j, "tier", "ORDINARY").toUpperCase()))
                .type(LootType.valueOf(getStr(j, "type", "ITEM").toUpperCase()))
                .weight(getFloat(j, "weight", 1.0f))
                .minQuantity(getInt(j, "minQuantity", 1))
                .maxQuantity(getInt(j, "maxQuantity", 1))
                .guaranteed(getBool(j, "guaranteed", false))
                .firstKillOnly(getBool(j, "firstKillOnly", false));
        // Each requirement is set only when its key exists, otherwise the builder keeps its own
        // value. Each bossTags element becomes one required boss tag.
        if (j.has("requiredThreat")) b.requiredThreat(ThreatTier.valueOf(getStr(j, "requiredThreat", "COMMON").toUpperCase()));
        if (j.has("requiredEncounterResult")) b.requiredEncounterResult(getStr(j, "requiredEncounterResult", ""));
        if (j.has("requiredAffinity")) b.requiredAffinity(getInt(j, "requiredAffinity", 0));
        if (j.has("bossTags") && j.get("bossTags").isJsonArray()) j.getAsJsonArray("bossTags").forEach(t -> b.addRequiredBossTag(t.getAsString()));
        LootRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded loot {}", id);
    }

    private static void loadSound(String src, String id, JsonObject j) {
        // An object with none of these keys gives AMBIENT and NORMAL, volume and pitch 1.0, no
        // loop, no cooldown, a 5-tick fade in, a 10-tick fade out and a radius of 16.
        SoundProfile.Builder b = SoundProfile.builder()
                .id(new ResourceLocation(id))
                .category(SoundCategory.valueOf(getStr(j, "category", "AMBIENT").toUpperCase()))
                .priority(SoundPriority.valueOf(getStr(j, "priority", "NORMAL").toUpperCase()))
                .volume(getFloat(j, "volume", 1.0f))
                .pitch(getFloat(j, "pitch", 1.0f))
                .loop(getBool(j, "loop", false))
                .cooldownTicks(getInt(j, "cooldownTicks", 0))
                .fadeInTicks(getInt(j, "fadeInTicks", 5))
                .fadeOutTicks(getInt(j, "fadeOutTicks", 10))
                .radius(getFloat(j, "radius", 16.0f));
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        SoundRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded sound {}", id);
    }

    private static void loadVFX(String src, String id, JsonObject j) {
        // Without overrides the effect is a PARTICLE at NORMAL priority lasting 20 ticks, with
        // radius 8, no loop and no entity following.
        VFXProfile.Builder b = VFXProfile.builder()
                .id(new ResourceLocation(id))
                .category(VFXCategory.valueOf(getStr(j, "category", "PARTICLE").toUpperCase()))
                .priority(VFXPriority.valueOf(getStr(j, "priority", "NORMAL").toUpperCase()))
                .durationTicks(getInt(j, "durationTicks", 20))
                .cooldownTicks(getInt(j, "cooldownTicks", 0))
                .radius(getFloat(j, "radius", 8.0f))
                .loop(getBool(j, "loop", false))
                .followEntity(getBool(j, "followEntity", false));
        // Each preset is passed only when its key exists. Because the default is null, a key
        // holding a JSON null passes null to the builder instead of leaving the preset unset.
        if (j.has("particlePreset")) b.particlePreset(getStr(j, "particlePreset", null));
        if (j.has("screenPreset")) b.screenPreset(getStr(j, "screenPreset", null));
        if (j.has("cameraPreset")) b.cameraPreset(getStr(j, "cameraPreset", null));
        if (j.has("shaderPreset")) b.shaderPreset(getStr(j, "shaderPreset", null));
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        VFXRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded vfx {}", id);
    }

    private static void loadCombatFeel(String src, String id, JsonObject j) {
        // Defaults are HIT_SPARK, NORMAL, 6 duration ticks, strength 1.0 and radius 2.0. The
        // optional preset follows the same present-only rule as the VFX presets.
        CombatFeelProfile.Builder b = CombatFeelProfile.builder()
                .id(new ResourceLocation(id))
                .category(CombatFeelCategory.valueOf(getStr(j, "category", "HIT_SPARK").toUpperCase()))
                .priority(CombatFeelPriority.valueOf(getStr(j, "priority", "NORMAL").toUpperCase()))
                .durationTicks(getInt(j, "durationTicks", 6))
                .cooldownTicks(getInt(j, "cooldownTicks", 0))
                .strength(getFloat(j, "strength", 1.0f))
                .radius(getFloat(j, "radius", 2.0f))
                .followEntity(getBool(j, "followEntity", false));
        if (j.has("preset")) b.preset(getStr(j, "preset", null));
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        CombatFeelRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded combatFeel {}", id);
    }

    private static void loadUI(String src, String id, JsonObject j) {
        // Defaults place a HUD element at top_center on layer 0 for 60 ticks, neither persistent
        // nor fullscreen. The anchor is kept as a raw string and is not checked against a set of
        // names.
        UIProfile.Builder b = UIProfile.builder()
                .id(new ResourceLocation(id))
                .category(UICategory.valueOf(getStr(j, "category", "HUD").toUpperCase()))
                .priority(UIPriority.valueOf(getStr(j, "priority", "NORMAL").toUpperCase()))
                .durationTicks(getInt(j, "durationTicks", 60))
                .anchor(getStr(j, "anchor", "top_center"))
                .layer(getInt(j, "layer", 0))
                .persistent(getBool(j, "persistent", false))
                .fullscreen(getBool(j, "fullscreen", false));
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        UIRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded ui {}", id);
    }

    private static void loadCodex(String src, String id, JsonObject j) {
        // Codex entries keep their id as a plain string, not a ResourceLocation, and derive
        // translation keys from it when none are given: an id of duality:ember yields
        // duality:ember.title and duality:ember.desc.
        CodexRegistry.Definition.Builder b = CodexRegistry.Definition.builder()
                .entryId(id)
                .titleKey(getStr(j, "titleKey", id + ".title"))
                .descriptionKey(getStr(j, "descriptionKey", id + ".desc"))
                .priority(getInt(j, "priority", 0))
                .isHidden(getBool(j, "isHidden", false));
        // The category name is mapped by hand to CodexCategory constants instead of through
        // valueOf, so an unknown name does not throw: "bosses" becomes BOSSES, while "misc" or a
        // missing key falls to CHRONICLE.
        String catStr = getStr(j, "category", "CHRONICLE").toUpperCase();
        ResourceLocation location = switch (catStr) {
            case "BESTIARY" -> CodexCategory.BESTIARY;
            case "BOSSES" -> CodexCategory.BOSSES;
            case "WORLD" -> CodexCategory.WORLD;
            case "THE_RELIC" -> CodexCategory.THE_RELIC;
            case "BALANCE" -> CodexCategory.BALANCE;
            case "SECRETS" -> CodexCategory.SECRETS;
            default -> CodexCategory.CHRONICLE;
        };
        b.category(location);
        CodexRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded codex {}", id);
    }

    private static void loadElite(String src, String id, JsonObject j) {
        // The four value groups are built first from flat top-level keys such as vfxSpawn and
        // soundDeath, then passed whole to the builder. Absent refs become empty strings, and the
        // indicator color defaults to #888888.
        EliteProfile.AiModifiers ai = new EliteProfile.AiModifiers(
                getStr(j, "aggression", "normal"),
                getStr(j, "combatRole", "bruiser"),
                getStr(j, "preferredDistance", "melee"),
                getStr(j, "movementStyle", "default")
        );
        EliteProfile.VfxRefs vfx = new EliteProfile.VfxRefs(
                getStr(j, "vfxSpawn", ""),
                getStr(j, "vfxAbility", ""),
                getStr(j, "vfxDeath", "")
        );
        EliteProfile.SoundRefs sfx = new EliteProfile.SoundRefs(
                getStr(j, "soundSpawn", ""),
                getStr(j, "soundAttack", ""),
                getStr(j, "soundAbility", ""),
                getStr(j, "soundDeath", ""),
                getStr(j, "soundAmbient", "")
        );
        EliteProfile.UiHints ui = new EliteProfile.UiHints(
                getStr(j, "indicatorColor", "#888888"),
                getBool(j, "showMiniBossBar", false)
        );
        // The threat tier is always resolved and defaults to RARE. targetMobType is stored as a
        // string here and is looked up in the entity registry only after registration.
        EliteProfile.Builder b = EliteProfile.builder()
                .eliteId(new ResourceLocation(id))
                .displayName(getStr(j, "displayName", "Unknown Elite"))
                .title(getStr(j, "title", ""))
                .rarity(getStr(j, "rarity", "rare"))
                .threatTier(ThreatTier.valueOf(getStr(j, "threatTier", "RARE").toUpperCase()))
                .targetMobType(getStr(j, "targetMobType", "minecraft:zombie"))
                .aiModifiers(ai).vfxRefs(vfx).soundRefs(sfx).uiHints(ui);
        if (j.has("codexEntryId")) b.codexEntryId(getStr(j, "codexEntryId", ""));
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        if (j.has("lootTags") && j.get("lootTags").isJsonArray()) j.getAsJsonArray("lootTags").forEach(t -> b.addLootTag(t.getAsString()));
        // Elements that are not objects are skipped without failing the entry. Each object yields
        // one modifier, with operation multiply and value 1.0 when those keys are missing.
        if (j.has("statModifiers") && j.get("statModifiers").isJsonArray()) {
            j.getAsJsonArray("statModifiers").forEach(e -> {
                if (e.isJsonObject()) {
                    JsonObject mod = e.getAsJsonObject();
                    b.addStatModifier(getStr(mod, "attribute", ""), getStr(mod, "operation", "multiply"), getFloat(mod, "value", 1.0f));
                }
            });
        }
        // Uses the same skip rule as the stat modifiers; a missing cooldownTicks gives 100 and a
        // missing magnitude gives 1.0.
        if (j.has("abilities") && j.get("abilities").isJsonArray()) {
            j.getAsJsonArray("abilities").forEach(e -> {
                if (e.isJsonObject()) {
                    JsonObject ab = e.getAsJsonObject();
                    b.addAbility(getStr(ab, "id", ""), getInt(ab, "cooldownTicks", 100), getFloat(ab, "magnitude", 1.0f));
                }
            });
        }
        b.putConfig("source", src);
        // The same built profile is registered twice: once on its own, and again paired with the
        // entity type resolved from targetMobType.
        EliteProfile built = b.build();
        EliteRegistry.register(built);
        ResourceLocation mobTypeRl = new ResourceLocation(getStr(j, "targetMobType", "minecraft:zombie"));
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(mobTypeRl);
        // When getValue returns null, the entity-type registration is skipped, but the elite stays
        // registered and the entry still counts as loaded.
        if (entityType != null) {
            EliteRegistry.register(built, entityType);
        }
        Duality.LOGGER.debug("ContentLoader: loaded elite {}", id);
    }

    private static void loadWorldEvent(String src, String id, JsonObject j) {
        // Without wave keys the config holds an empty mob type and zero counts and intervals. The
        // event itself defaults to 6000 ticks at threat EPIC.
        WorldEventProfile.WaveConfig waves = new WorldEventProfile.WaveConfig(
                getStr(j, "waveMobType", ""),
                getInt(j, "waveMobCount", 0),
                getInt(j, "waveIntervalTicks", 0),
                getInt(j, "waveCount", 0)
        );
        WorldEventProfile.VfxRefs vfx = new WorldEventProfile.VfxRefs(
                getStr(j, "vfxStart", ""), getStr(j, "vfxActive", ""), getStr(j, "vfxEnd", "")
        );
        WorldEventProfile.SoundRefs sfx = new WorldEventProfile.SoundRefs(
                getStr(j, "soundStart", ""), getStr(j, "soundActive", ""), getStr(j, "soundEnd", "")
        );
        WorldEventProfile.UiHints ui = new WorldEventProfile.UiHints(
                getStr(j, "bannerText", ""), getStr(j, "indicatorColor", "#FFFFFF")
        );
        WorldEventProfile.Builder b = WorldEventProfile.builder()
                .eventId(new ResourceLocation(id))
                .displayName(getStr(j, "displayName", "Unknown Event"))
                .eventType(getStr(j, "eventType", "environmental"))
                .durationTicks(getInt(j, "durationTicks", 6000))
                .threatTier(ThreatTier.valueOf(getStr(j, "threatTier", "EPIC").toUpperCase()))
                .waveConfig(waves)
                .vfxRefs(vfx).soundRefs(sfx).uiHints(ui)
                .triggerType(getStr(j, "triggerType", "reactive"))
                .triggerChance(j.has("triggerChance") ? j.get("triggerChance").getAsDouble() : 0.0)
                .triggerIntervalTicks(getInt(j, "triggerIntervalTicks", 0))
                .radius(j.has("radius") ? j.get("radius").getAsDouble() : 0.0)
                .centerStrategy(getStr(j, "centerStrategy", "player_random"));
        if (j.has("codexEntryId")) b.codexEntryId(getStr(j, "codexEntryId", ""));
        if (j.has("tags") && j.get("tags").isJsonArray()) j.getAsJsonArray("tags").forEach(t -> b.addTag(t.getAsString()));
        if (j.has("lootTags") && j.get("lootTags").isJsonArray()) j.getAsJsonArray("lootTags").forEach(t -> b.addLootTag(t.getAsString()));
        b.putConfig("source", src);
        WorldEventRegistry.register(b.build());
        Duality.LOGGER.debug("ContentLoader: loaded world event {}", id);
    }

    /* ── Helpers ─────────────────────────────────────────────────── */

    private static String getStr(JsonObject j, String key, String def) {
        // Every helper treats a missing key and a JSON null alike and returns the default. A
        // present value of the wrong kind is left to Gson, whose exception makes load record the
        // entry as an error.
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : def;
    }

    private static int getInt(JsonObject j, String key, int def) {
        // A string such as "12" is accepted by Gson's getAsInt, while "twelve" throws
        // NumberFormatException.
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsInt() : def;
    }

    private static float getFloat(JsonObject j, String key, float def) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsFloat() : def;
    }

    private static boolean getBool(JsonObject j, String key, boolean def) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsBoolean() : def;
    }
}
