/*
 * Reads every JSON file under duality/vision_bindings in the loaded datapacks, turns each into a
 * VisionSkillBinding and puts it into VisionBindingRegistry. On each reload it first clears the
 * registry, then parses, validates and converts each file in turn. Failures are logged and skip
 * only the file or slot concerned.
 */
package com.rallavel.duality.element.vision.loader;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.vision.VisionBindingRegistry;
import com.rallavel.duality.element.vision.VisionSkillBinding;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Datapack loader for vision_bindings.
 * <p>
 * Responsibilities:
 * <ul>
 *     <li>Load JSON binding definitions from {@code duality/vision_bindings/*.json}</li>
 *     <li>Validate structure using {@link VisionBindingValidator}</li>
 *     <li>Register validated bindings into {@link VisionBindingRegistry}</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class VisionBindingLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public static final VisionBindingLoader INSTANCE = new VisionBindingLoader();

    private VisionBindingLoader() {
        // The superclass collects the JSON files from this directory and passes them to apply
        // keyed by resource id.
        super(GSON, "duality/vision_bindings"); 
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Forge fires this event on every data reload, so the one shared instance is added each
        // time.
        event.addListener(INSTANCE);
        Duality.LOGGER.info("Registered VisionBindingLoader datapack reload listener.");
    }

    @Override
    protected void apply(@Nonnull Map<ResourceLocation, JsonElement> objectMap,
                         @Nonnull ResourceManager resourceManager,
                         @Nonnull ProfilerFiller profiler) {

        Duality.LOGGER.info("Loading Vision Skill Bindings from datapacks...");
        // Clearing first stops bindings from removed or changed files from lingering after a
        // reload.
        VisionBindingRegistry.clear();

        objectMap.forEach((fileId, json) -> {
            try {
                VisionBindingJson dto = GSON.fromJson(json, VisionBindingJson.class);

                // The validator rejects a null result and a missing or blank vision_id or
                // element_id; returning here skips only this file.
                if (!VisionBindingValidator.validate(dto, fileId)) {
                    return;
                }

                // An id that is not a valid resource location throws here, and the outer catch
                // then skips the whole file.
                ResourceLocation visionId = new ResourceLocation(dto.visionId());
                ResourceLocation elementId = new ResourceLocation(dto.elementId());
                Map<Integer, ResourceLocation> slots = new HashMap<>();

                if (dto.slots() != null) {
                    dto.slots().forEach((slotStr, skillIdStr) -> {
                        try {
                            // A key such as "a" fails to parse and only that slot is dropped. A
                            // bad skill id is also caught here, under the same log message. "1"
                            // and "01" both parse to 1, so one of them overwrites the other.
                            int slot = Integer.parseInt(slotStr);
                            slots.put(slot, new ResourceLocation(skillIdStr));
                        } catch (Exception e) {
                            Duality.LOGGER.warn("Invalid slot key '{}' in Vision Binding JSON {}", slotStr, fileId);
                        }
                    });
                }

                VisionSkillBinding binding = new VisionSkillBinding(visionId, elementId, slots);
                
                // Put into Registry
                VisionBindingRegistry.register(binding);

            } catch (Exception e) {
                Duality.LOGGER.error("Failed to parse Vision Binding JSON '{}': {}", fileId, e.getMessage(), e);
            }
        });

        // Files with the same vision_id overwrite each other, so this count can be lower than the
        // number of files loaded.
        Duality.LOGGER.info("Loaded {} Vision Skill Bindings.", VisionBindingRegistry.getAll().size());
    }
}
