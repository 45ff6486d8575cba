/*
 * Gson maps each datapack vision binding file into this record, renaming vision_id and element_id;
 * the slot keys stay strings until the loader parses them.
 */
package com.rallavel.duality.element.vision.loader;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public record VisionBindingJson(
        // Expects JSON format: { "vision_id": "...", "element_id": "...", "slots": { "0": "...", "1": "..." } }
        @SerializedName("vision_id") String visionId,
        @SerializedName("element_id") String elementId,
        Map<String, String> slots // { "0": "my_skill_a", "1": "my_skill_b" }
) {}
