// Stand-in for Forge's MobSpawnEvent: events about a mob being spawned, incl. FinalizeSpawn (cancelling skips finalizeSpawn).
package net.minecraftforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends LivingEvent {
    private final Mob mob;

    /**
     * The level is dropped here; Forge's MobSpawnEvent keeps it for listeners.
     */
    public MobSpawnEvent(Mob mob, ServerLevel level) {
        super(mob);
        this.mob = mob;
    }

    @Override
    public Mob getEntity() { return mob; }

    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;

        public FinalizeSpawn(Mob mob, ServerLevel level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() { return spawnType; }
    }
}
