/*
 * Loads Skill AI profiles from datapack JSON on each resource reload and serves them by id. The
 * loader registers itself through Forge's AddReloadListenerEvent. On apply, each file is mapped to
 * SkillAiJson, checked by SkillAiValidator, given defaults for absent fields and built into a
 * SkillAiProfile. The results replace the PROFILES map as a whole. Lookups of unknown ids fall
 * back to SkillAiProfile.DEFAULT.
 */
package com.rallavel.duality.element.ai.skill.loader;

import com.rallavel.duality.Duality;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Datapack reload listener that scans and registers custom Combat AI profiles.
 * Allows dynamic parameter adjustment without code recompilation.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class SkillAiLoader extends SimpleJsonResourceReloadListener {

    /**
     * The same Gson instance is handed to the superclass and used in apply to map each JsonElement
     * to SkillAiJson.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final SkillAiLoader INSTANCE = new SkillAiLoader();

    private static final Map<ResourceLocation, SkillAiProfile> PROFILES = new ConcurrentHashMap<>();

    private SkillAiLoader() {
        super(GSON, "duality/skill_ai");
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The single INSTANCE is added on every reload event, so one object handles all reloads.
        event.addListener(INSTANCE);
        Duality.LOGGER.info("Registered SkillAiLoader datapack reload listener.");
    }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> objectMap, @Nonnull ResourceManager resourceManager, @Nonnull ProfilerFiller profiler) {
        Duality.LOGGER.info("Loading datapack Skill AI profiles from data/*/duality/skill_ai/...");

        // Profiles are collected here first, so files that fail are simply absent from the swap at
        // the end.
        Map<ResourceLocation, SkillAiProfile> loaded = new HashMap<>();

        objectMap.forEach((fileId, json) -> {
            try {
                SkillAiJson dto = GSON.fromJson(json, SkillAiJson.class);
                if (!SkillAiValidator.validate(dto, fileId)) {
                    return;
                }

                // The map key comes from the JSON id field, not the file path. If two files share
                // an id, the one visited later overwrites the earlier one.
                ResourceLocation id = new ResourceLocation(dto.id());
                ResourceLocation prefElem = dto.preferredElement() != null ? new ResourceLocation(dto.preferredElement()) : null;

                // These fallbacks match DEFAULT's numbers, and the record constructor clamps any
                // out-of-range values from the file.
                SkillAiProfile profile = new SkillAiProfile(
                        id,
                        dto.attackWeight() != null ? dto.attackWeight() : 1.0,
                        dto.healWeight() != null ? dto.healWeight() : 1.2,
                        dto.buffWeight() != null ? dto.buffWeight() : 1.0,
                        dto.debuffWeight() != null ? dto.debuffWeight() : 1.0,
                        dto.escapeWeight() != null ? dto.escapeWeight() : 1.5,
                        dto.comboWeight() != null ? dto.comboWeight() : 1.5,
                        dto.ultimateWeight() != null ? dto.ultimateWeight() : 2.0,
                        prefElem,
                        dto.preferredRange() != null ? dto.preferredRange() : 12.0,
                        dto.retreatHp() != null ? dto.retreatHp() : 0.3,
                        dto.aggression() != null ? dto.aggression() : 1.0,
                        dto.randomness() != null ? dto.randomness() : 0.1
                );

                loaded.put(id, profile);
                Duality.LOGGER.debug("Loaded Skill AI profile: {}", id);
            } catch (Exception e) {
                Duality.LOGGER.error("Failed to parse Skill AI JSON profile '{}': {}", fileId, e.getMessage(), e);
            }
        });

        // The previous reload's profiles are discarded in full, so a profile removed from the
        // datapacks reverts to DEFAULT.
        PROFILES.clear();
        PROFILES.putAll(loaded);
        Duality.LOGGER.info("Successfully loaded {} Skill AI profiles from datapacks.", loaded.size());
    }

    @Nonnull
    public static SkillAiProfile getProfile(@Nonnull ResourceLocation id) {
        return PROFILES.getOrDefault(id, SkillAiProfile.DEFAULT);
    }

    @Nonnull
    public static Map<ResourceLocation, SkillAiProfile> getAllProfiles() {
        // The returned map is a read-only view of the live map, so it reflects later reloads.
        return Collections.unmodifiableMap(PROFILES);
    }
}
