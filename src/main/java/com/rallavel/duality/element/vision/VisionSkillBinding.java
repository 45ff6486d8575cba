package com.rallavel.duality.element.vision;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Domain Object for Vision Skill Bindings.
 * Maps Vision slots to specific Skill IDs for a given Element.
 */
public record VisionSkillBinding(
        @Nonnull ResourceLocation visionId,
        @Nonnull ResourceLocation elementId,
        @Nonnull Map<Integer, ResourceLocation> slotSkills
) {
    public VisionSkillBinding {
        Objects.requireNonNull(visionId, "Vision ID cannot be null");
        Objects.requireNonNull(elementId, "Element ID cannot be null");
        // A null map becomes empty, so getSkillForSlot never needs a null check on the map.
        slotSkills = (slotSkills == null) ? Collections.emptyMap()
                : Collections.unmodifiableMap(slotSkills);
    }

    /**
     * Returns the skill bound to the specific slot.
     *
     * @param slot the slot index
     * @return SkillId or null if not bound
     */
    @Nullable
    public ResourceLocation getSkillForSlot(int slot) {
        // The int slot is boxed to an Integer key; unbound slots return null.
        return slotSkills.get(slot);
    }
}
