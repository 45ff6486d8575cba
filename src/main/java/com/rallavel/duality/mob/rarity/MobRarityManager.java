/*
 * Reads and writes rarity data in each entity's persistent CompoundTag: the tier name, a rolled
 * flag, an announced flag and a soul count.
 */
package com.rallavel.duality.mob.rarity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class MobRarityManager {

    private static final String TAG_RARITY    = "duality_rarity";
    private static final String TAG_SOULS     = "duality_souls";
    private static final String TAG_ROLLED    = "duality_rarity_rolled";
    private static final String TAG_ANNOUNCED = "duality_rarity_announced";

    public static boolean hasRarity(LivingEntity entity) {
        CompoundTag pdata = entity.getPersistentData();
        // Both the name and a true rolled flag are needed, so a tier name written without the flag
        // does not count.
        return pdata.m_128441_(TAG_RARITY) && pdata.m_128471_(TAG_ROLLED);
    }

    /**
     * Falls back to COMMON when the key is absent or holds a name no constant matches, so a bad
     * value never throws.
     */
    public static MobRarity getRarity(LivingEntity entity) {
        CompoundTag pdata = entity.getPersistentData();
        if (!pdata.m_128441_(TAG_RARITY)) return MobRarity.COMMON;
        try {
            return MobRarity.valueOf(pdata.m_128461_(TAG_RARITY));
        } catch (IllegalArgumentException e) {
            return MobRarity.COMMON;
        }
    }

    public static void setRarity(LivingEntity entity, MobRarity rarity) {
        CompoundTag pdata = entity.getPersistentData();
        // Stored by constant name, so renaming a constant turns old saved values into COMMON on
        // read.
        pdata.m_128359_(TAG_RARITY, rarity.name());
        pdata.m_128379_(TAG_ROLLED, true);
    }

    public static int getSouls(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(TAG_SOULS);
    }

    public static void setSouls(LivingEntity entity, int souls) {
        entity.getPersistentData().m_128405_(TAG_SOULS, souls);
    }

    /**
     * Reads then writes the count on the entity passed; MobRarityEvents passes the killing player,
     * so souls build up on the player, not the mob.
     */
    public static void addSouls(LivingEntity entity, int souls) {
        setSouls(entity, getSouls(entity) + souls);
    }

    public static boolean hasAnnounced(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(TAG_ANNOUNCED);
    }

    public static void markAnnounced(LivingEntity entity) {
        entity.getPersistentData().m_128379_(TAG_ANNOUNCED, true);
    }
}
