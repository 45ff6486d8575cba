/*
 * Adds extra item drops when a player kills a mob of RARE rarity or higher. A single chance check,
 * scaled by the looting level, decides whether anything drops. If it passes, the tier's roll count
 * picks that many items at random from the tier's pool, with repeats possible, and adds them to
 * the event's drop list. COMMON and UNCOMMON mobs, non-player kills and mobs without a stored
 * rarity get nothing.
 */
package com.rallavel.duality.mob.rarity;

import com.rallavel.duality.Duality;
import com.rallavel.duality.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "duality")
public final class MobRarityLoot {

    /**
     * Each tier draws only from its own pool; a higher tier does not also draw from lower pools.
     */
    private static final List<RegistryObject<Item>> RARE_POOL = List.of(
            ModItems.LUNAR_DUST,
            ModItems.CHRONO_FRAGMENT,
            ModItems.AETHERIC_WEAVE,
            ModItems.TITANIUM_PLATE,
            ModItems.SOUL_INFUSED_LEATHER,
            ModItems.CELESTIAL_STRING,
            ModItems.RADIANT_CRYSTAL,
            ModItems.SACRED_ALLOY,
            ModItems.ANCIENT_MECHANISM
    );

    private static final List<RegistryObject<Item>> EPIC_POOL = List.of(
            ModItems.SOLAR_ESSENCE,
            ModItems.VOID_SHARD,
            ModItems.CELESTIAL_INGOT,
            ModItems.ABYSSAL_FORGE_CORE,
            ModItems.PRISMATIC_GEM,
            ModItems.ARTIFACT_CORE,
            ModItems.CORRUPTED_ESSENCE,
            ModItems.BLESSED_ESSENCE
    );

    private static final List<RegistryObject<Item>> LEGENDARY_POOL = List.of(
            ModItems.SUNFIRE_EMBLEM,
            ModItems.VOID_HEART,
            ModItems.CELESTIAL_CHARM,
            ModItems.ABYSSAL_TALISMAN,
            ModItems.CHRONO_PENDANT,
            ModItems.AETHER_RING,
            ModItems.SHADOW_BAND,
            ModItems.SOUL_GEM,
            ModItems.HOLY_CREST,
            ModItems.DARK_AMULET,
            ModItems.RELIC_FRAGMENT
    );

    private static final List<RegistryObject<Item>> GODLIKE_POOL = List.of(
            ModItems.RELIC_OF_SOL,
            ModItems.RELIC_OF_LUNA,
            ModItems.RELIC_OF_AETHER,
            ModItems.RELIC_OF_ABYSS,
            ModItems.RELIC_OF_TIME,
            ModItems.RELIC_OF_WAR,
            ModItems.RELIC_OF_STORMS,
            ModItems.RELIC_OF_FROST,
            ModItems.RELIC_OF_FLAMES,
            ModItems.RELIC_OF_BLOOD,
            ModItems.RELIC_OF_LIGHTNING,
            ModItems.RELIC_OF_SHADOWS,
            ModItems.EQUINOX_CROWN,
            ModItems.TITAN_CORE,
            ModItems.PHANTOM_MIRROR
    );

    private MobRarityLoot() {}

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (!MobRarityManager.hasRarity(entity)) return;

        MobRarity rarity = MobRarityManager.getRarity(entity);
        if (!rarity.isAtLeast(MobRarity.RARE)) return;

        // Credit requires the damage source's entity to be a ServerPlayer, the same rule used for
        // souls on death.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer)) return;

        int looting = event.getLootingLevel();
        List<RegistryObject<Item>> pool = poolFor(rarity);
        if (pool.isEmpty()) return;

        double chance = chanceFor(rarity, looting);
        RandomSource random = entity.m_217043_();
        // One gate draw covers the whole batch: if it fails nothing drops, and if it passes every
        // roll yields an item.
        if (random.m_188500_() >= chance) return;

        int rolls = rollCount(rarity);
        for (int i = 0; i < rolls; i++) {
            // Each roll picks an index independently, so LEGENDARY's two rolls can return the same
            // item twice.
            Item item = pool.get(random.m_188503_(pool.size())).get();
            addDrop(event, entity, new ItemStack(item));
        }

        Duality.LOGGER.debug("Rarity loot: {} dropped {}x from {} pool (looting={}, chance={})",
                entity.m_6095_().m_20675_(), rolls, rarity, looting, chance);
    }

    /**
     * Looting interpolates the drop chance linearly across [base, max] over looting 0→3+.
     * Above looting 3 the chance saturates at max; below looting 0 it sits at base.
     */
    private static double chanceFor(MobRarity rarity, int looting) {
        // RARE's band starts at 0.00, so a RARE mob with looting 0 gets chance 0, and the gate in
        // onLivingDrops returns for any non-negative draw.
        double[] bands = switch (rarity) {
            case RARE      -> new double[]{0.00, 0.45};
            case EPIC      -> new double[]{0.20, 0.45};
            case LEGENDARY -> new double[]{0.45, 0.60};
            case GODLIKE   -> new double[]{0.50, 0.60};
            default        -> null;
        };
        if (bands == null) return 0.0;
        // Example: EPIC at looting 2 gives t = 2/3 and chance 0.20 + 0.25 × 2/3 ≈ 0.367; looting 5
        // clamps to t = 1, giving 0.45.
        double t = Math.min(1.0, Math.max(0, looting) / 3.0);
        return bands[0] + (bands[1] - bands[0]) * t;
    }

    private static List<RegistryObject<Item>> poolFor(MobRarity rarity) {
        return switch (rarity) {
            case RARE      -> RARE_POOL;
            case EPIC      -> EPIC_POOL;
            case LEGENDARY -> LEGENDARY_POOL;
            case GODLIKE   -> GODLIKE_POOL;
            default        -> List.of();
        };
    }

    /**
     * Once the gate passes, LEGENDARY drops 2 items, GODLIKE 3, and RARE and EPIC 1 each.
     */
    private static int rollCount(MobRarity rarity) {
        return switch (rarity) {
            case LEGENDARY -> 2;
            case GODLIKE   -> 3;
            default        -> 1;
        };
    }

    private static void addDrop(LivingDropsEvent event, LivingEntity entity, ItemStack stack) {
        // Placed at the mob's position half a block up, and added to the event's list so it is
        // handled along with the mob's regular drops.
        ItemEntity drop = new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), stack);
        drop.m_32060_();
        event.getDrops().add(drop);
    }
}
