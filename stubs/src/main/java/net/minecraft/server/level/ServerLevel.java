// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's level; ticks time, weather and
// entities, keeps world data and structure starts; particle sends reach no screen.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Players farther than this from a particle burst are not sent it. */
    private static final double PARTICLE_RANGE = 32.0;
    /** How far the entity tracker shows an entity to a player (8 chunks, as for most mobs). */
    private static final double TRACKING_RANGE = 128.0;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, new Shared());
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    /** addFreshEntity; the entity tracker shows a newcomer to the players in range, and a joining player what is in range (Forge's StartTracking). */
    @Override
    public boolean m_7967_(Entity entity) {
        // Tracking starts only on joining here; Minecraft also starts it as entities move into
        // range.
        if (!super.m_7967_(entity)) return false;
        for (Entity other : liveEntities()) {
            if (other == entity || other.m_20280_(entity) > TRACKING_RANGE * TRACKING_RANGE) continue;
            if (other instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
            if (entity instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, other));
        }
        return true;
    }

    public BlockPos m_220360_() {
        return shared.spawn;
    }

    /** setWeatherParameters: clear-weather countdown, rain/thunder countdown and the current state. */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        shared.clearWeatherTime = clearTime;
        shared.rainTime = weatherTime;
        shared.raining = raining;
        shared.thundering = thundering;
    }

    /** One tick: time advances, weather counts down, every live entity ticks, removed ones leave. */
    public void tick() {
        shared.gameTime++;
        // Day time always advances, unlike Minecraft, where the daylight-cycle game rule can stop
        // it.
        shared.dayTime++;
        // Weather here only counts down; unlike Minecraft, it never starts rain or thunder on its
        // own.
        if (shared.clearWeatherTime > 0) {
            shared.clearWeatherTime--;
            shared.raining = false;
            shared.thundering = false;
        } else if (shared.rainTime > 0 && --shared.rainTime == 0) {
            shared.raining = false;
            shared.thundering = false;
        }
        for (Entity e : liveEntities()) {
            if (!e.m_213877_()) e.m_8119_();
        }
        removeMarkedEntities();
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        for (Entity e : liveEntities()) {
            if (e.m_20148_().equals(uuid)) return e;
        }
        return null;
    }

    public Iterable<Entity> m_8583_() {
        return liveEntities();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : m_6907_()) {
            if (filter.test(p)) out.add(p);
        }
        return out;
    }

    /** sendParticles: returns how many players were near enough to be sent the burst. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            if (p.m_20275_(x, y, z) < PARTICLE_RANGE * PARTICLE_RANGE) sent++;
        }
        return sent;
    }
}
