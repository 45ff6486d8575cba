package com.rallavel.duality.element.monster;

import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementIds;
import com.rallavel.duality.element.network.ElementSyncManager;
import com.rallavel.duality.mob.rarity.MobRarityManager;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the elemental_monsters settings: a monster is scaled by its distance from the origin when it
 * spawns, an eligible mob may be given an element (with the configured spell cooldown multiplier),
 * the capability is ticked, and a spellcaster tries a cast every spell_cast_interval_ticks.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class ElementalMonsterEvents {

    private ElementalMonsterEvents() {}

    /** LOWEST, so the rarity rolled by MobRarityEvents at LOW is already stored. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        // Once per spawn: apply compounds the generic resistance when it is called again.
        if (mob instanceof Enemy) MonsterDistanceScaling.apply(mob);
        // Distance scaling has already been applied whether or not these gates pass. The element
        // is given only when the feature is on, the rarity reaches the minimum and the random draw
        // is below elementalMonsterChance.
        if (!ElementConfig.enableElementalMonsters.get()
                || !MobRarityManager.getRarity(mob).isAtLeast(ElementConfig.minimumElementalRarity.get())
                || mob.m_217043_().m_188500_() >= ElementConfig.elementalMonsterChance.get()) return;
        // Copied to a list so the random index below can pick an element from it.
        List<ResourceLocation> elements = List.copyOf(ElementIds.getBuiltInElements());
        ElementalMonsterApi.declareElement(mob, elements.get(mob.m_217043_().m_188503_(elements.size())), 1,
                ElementalMonsterApi.hasSpellcastingRarity(mob));
        // Does nothing if the mob has no capability after declaring.
        ElementalMonsterApi.get(mob).ifPresent(cap ->
                cap.setCooldownMultiplier(ElementalMonsterSpellcaster.configuredCooldownMultiplier()));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        // With an interval of 40, a spellcaster tries to cast at entity tick counts 0, 40, 80 and
        // so on.
        ElementalMonsterApi.get(entity).ifPresent(cap -> {
            // A sync is marked only when tick reports a change.
            if (cap.tick()) ElementSyncManager.markMonsterDirty(entity);
            // One attempt per interval at most; the spell's own cooldown is checked by tryCast.
            if (cap.isSpellcaster() && entity instanceof Mob mob
                    && mob.f_19797_ % ElementConfig.monsterCastIntervalTicks.get() == 0) {
                ElementalMonsterSpellcaster.tryCast(mob);
            }
        });
    }
}
