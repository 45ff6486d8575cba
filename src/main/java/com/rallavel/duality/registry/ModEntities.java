/*
 * Declares the mod's two entity types in a deferred register under the duality namespace. Nothing
 * is built until register(bus) attaches the register to the mod event bus and Forge runs the
 * builder suppliers.
 */
package com.rallavel.duality.registry;

import com.rallavel.duality.element.projectile.SkillProjectile;
import com.rallavel.duality.element.reaction.entity.BloomCore;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "duality");

    /**
     * Each builder receives the entity's constructor reference, which the type uses to create
     * instances. It is finished with the same id string it is registered under: skill_projectile
     * here and bloom_core below.
     */
    public static final RegistryObject<EntityType<SkillProjectile>> SKILL_PROJECTILE =
            ENTITY_TYPES.register("skill_projectile", () ->
                    EntityType.Builder.<SkillProjectile>m_20704_(SkillProjectile::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_("skill_projectile")
            );

    public static final RegistryObject<EntityType<BloomCore>> BLOOM_CORE =
            ENTITY_TYPES.register("bloom_core", () ->
                    EntityType.Builder.<BloomCore>m_20704_(BloomCore::new, MobCategory.MISC)
                            .m_20699_(0.4f, 0.4f)
                            .m_20702_(32)
                            .m_20717_(4)
                            .m_20712_("bloom_core")
            );

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
