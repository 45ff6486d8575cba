// Stand-in for Minecraft's net.minecraft.tags.FluidTags: the fluid tag the mod checks, with vanilla contents.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/**
 * Fixed: data tag files never add to it.
 */
public final class FluidTags {
    /** water. */
    public static final TagKey<Fluid> f_13131_ = new TagKey<>(new ResourceLocation("minecraft", "water"),
            "water", "flowing_water");

    private FluidTags() {}
}
