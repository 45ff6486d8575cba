// Stand-in for Forge's ForgeRegistries: the game registries (same storage as BuiltInRegistries).
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
    /**
     * Unlike Forge, each constant is a plain MappedRegistry made at class load rather than a
     * ForgeRegistry, and only these registries exist.
     */
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("sound_event")));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("mob_effect")));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new DefaultedMappedRegistry<>("minecraft:pig", ResourceKey.m_135788_(new ResourceLocation("entity_type")));
    public static final IForgeRegistry<Item> ITEMS = new DefaultedMappedRegistry<>("minecraft:air", ResourceKey.m_135788_(new ResourceLocation("item")));
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("particle_type")));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("attribute")));
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("recipe_serializer")));

    public static class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }
}
