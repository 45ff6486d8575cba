// Stand-in for Minecraft's BuiltInRegistries: vanilla views reading the same storage as ForgeRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class BuiltInRegistries {
    public static final Registry<SoundEvent> f_256894_ = (Registry<SoundEvent>) ForgeRegistries.SOUND_EVENTS;
    public static final Registry<MobEffect> f_256974_ = (Registry<MobEffect>) ForgeRegistries.MOB_EFFECTS;
    public static final DefaultedMappedRegistry<Item> f_257033_ = (DefaultedMappedRegistry<Item>) ForgeRegistries.ITEMS;
    public static final Registry<ParticleType<?>> f_257034_ = (Registry<ParticleType<?>>) ForgeRegistries.PARTICLE_TYPES;
}
