// Stand-in for Forge's ForgeEventFactory: helpers that fire Forge events around vanilla actions.
package net.minecraftforge.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ForgeEventFactory {
    /** Fires FinalizeSpawn; unless cancelled, runs the mob's own finalizeSpawn. Returns the spawn group data. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
                                                 MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, spawnType);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        // The original arguments pass through unchanged; in Forge the event carries difficulty and
        // spawn data that listeners may replace.
        return mob.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
    }

}
