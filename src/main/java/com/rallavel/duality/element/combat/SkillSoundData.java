package com.rallavel.duality.element.combat;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Sound data for a skill's cast/travel/impact/loop phases.
 * Null = no sound for that phase.
 */
public record SkillSoundData(
    @Nullable ResourceLocation castSound,
    @Nullable ResourceLocation travelSound,
    @Nullable ResourceLocation impactSound,
    @Nullable ResourceLocation loopSound
) {
    /**
     * Shared instance with no sound in any phase.
     */
    public static final SkillSoundData EMPTY = new SkillSoundData(null, null, null, null);
}
