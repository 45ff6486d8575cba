package com.rallavel.duality.element.vision.loader;

import com.rallavel.duality.Duality;

import net.minecraft.resources.ResourceLocation;

/**
 * Utility for validating bindings.
 */
public final class VisionBindingValidator {

    private VisionBindingValidator() {}

    /**
     * Validates JSON binding.
     * @return true if valid, false otherwise
     */
    public static boolean validate(VisionBindingJson json, ResourceLocation fileId) {
        // Gson can return null for a JSON null document, so this check guards the field access
        // below.
        if (json == null) {
            Duality.LOGGER.error("Vision Binding JSON is null: {}", fileId);
            return false;
        }
        // Blank strings are rejected because they cannot name a binding; whether the ids are well
        // formed is left to the loader.
        if (json.visionId() == null || json.visionId().isBlank()) {
            Duality.LOGGER.error("Missing 'vision_id' in JSON: {}", fileId);
            return false;
        }
        if (json.elementId() == null || json.elementId().isBlank()) {
            Duality.LOGGER.error("Missing 'element_id' in JSON: {}", fileId);
            return false;
        }
        // ResourceLocation format is not checked here; the loader handles that.
        return true;
    }
}
