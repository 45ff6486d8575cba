// Stand-in for Minecraft's net.minecraft.world.level.Level: holds entities (by id, UUID, class, box), a flat block
// map (air by default) with its chests' block entities, game/day time, weather and difficulty; sounds and particles are not rendered.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    /** Every position of this flat world lies in plains. */
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")), new ResourceLocation("plains")), new Biome());
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    /** World state a server level shares with the client view of it (single player, one process). */
    protected static final class Shared {
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        final Map<Pos, BlockState> blocks = new HashMap<>();
        final Map<Pos, ChestBlockEntity> blockEntities = new LinkedHashMap<>();
        public long gameTime;
        public long dayTime;
        public int clearWeatherTime;
        public int rainTime;
        public boolean raining;
        public boolean thundering;
        public Difficulty difficulty = Difficulty.NORMAL;
        public BlockPos spawn = new BlockPos(0, 64, 0);

        public Shared() {
        }
    }

    private record Pos(int x, int y, int z) {
        static Pos of(BlockPos p) {
            return new Pos(p.m_123341_(), p.m_123342_(), p.m_123343_());
        }
    }

    protected final Shared shared;
    private final ResourceKey<Level> dimension;
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Shared shared) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.shared = shared;
    }

    /** The state a client view shares with the level it shows. */
    protected static Shared sharedOf(Level level) {
        return level.shared;
    }

    // ---- identity, server, registries ----

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** The server running this level; null for a client level. */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return PLAINS;
    }

    // ---- time, weather, difficulty ----

    public long m_46467_() {
        return shared.gameTime;
    }

    public long m_46468_() {
        return shared.dayTime;
    }

    public boolean m_46470_() {
        return shared.raining && shared.thundering;
    }

    /** Day while the sky is bright enough (sky darkening below 4). */
    public boolean m_46461_() {
        // Every dimension follows the clock here; in Minecraft a fixed-time dimension such as the
        // nether is never day.
        return skyDarken() < 4;
    }

    public Difficulty m_46791_() {
        return shared.difficulty;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(shared.difficulty, shared.dayTime);
    }

    /** How much the sky light is dimmed (0 at noon, 11 at midnight), more under rain and thunder. */
    private int skyDarken() {
        double d = ((shared.dayTime % 24000L) / 24000.0 - 0.25 + 1.0) % 1.0;
        double angle = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        // Clear noon gives 0 and midnight 11 here; Minecraft clamps the cosine term to ±0.2, so
        // its clear-sky range is 1 to 9.
        double bright = 1.0 - (Math.cos(angle * Math.PI * 2.0) * 2.0 + 0.5);
        bright = 1.0 - Math.max(0.0, Math.min(1.0, bright));
        if (shared.raining) bright *= 1.0 - 5.0 / 16.0;
        if (m_46470_()) bright *= 1.0 - 5.0 / 16.0;
        return (int) ((1.0 - bright) * 11.0);
    }

    // ---- blocks ----

    @Override
    public int m_141937_() {
        return MIN_Y;
    }

    @Override
    public int m_151558_() {
        return MAX_Y;
    }

    public BlockState m_8055_(BlockPos pos) {
        return shared.blocks.getOrDefault(Pos.of(pos), Blocks.f_50016_.m_49966_());
    }

    /** setBlock: air clears the position; outside the build range nothing changes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y) return false;
        if (state.isAir()) shared.blocks.remove(Pos.of(pos));
        else shared.blocks.put(Pos.of(pos), state);
        // Flags are ignored, and placing a chest, even over an identical state, gives it a fresh
        // empty block entity; Minecraft returns false for an unchanged state.
        shared.blockEntities.remove(Pos.of(pos));
        if (state.getBlock() == Blocks.f_50087_) shared.blockEntities.put(Pos.of(pos), new ChestBlockEntity(pos));
        return true;
    }

    /** The block entity at the position (chests only), or null. */
    public ChestBlockEntity blockEntity(BlockPos pos) {
        return shared.blockEntities.get(Pos.of(pos));
    }

    /** Every block entity of the level, in placing order. */
    public java.util.Collection<ChestBlockEntity> blockEntities() {
        return shared.blockEntities.values();
    }

    private boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<Pos, BlockState> e : shared.blocks.entrySet()) {
            Pos p = e.getKey();
            if (p.x == pos.m_123341_() && p.z == pos.m_123343_() && p.y > pos.m_123342_()
                    && e.getValue().getBlock().collides) return false;
        }
        return true;
    }

    /** Brightest of sky light (dimmed by time and weather) and block light fading one level per block. */
    public int m_46803_(BlockPos pos) {
        int light = canSeeSky(pos) ? 15 - skyDarken() : 0;
        for (Map.Entry<Pos, BlockState> e : shared.blocks.entrySet()) {
            Pos p = e.getKey();
            int dist = Math.abs(p.x - pos.m_123341_()) + Math.abs(p.y - pos.m_123342_()) + Math.abs(p.z - pos.m_123343_());
            // Block light passes through walls here, fading by Manhattan distance: emission 14
            // three blocks off gives 11. Minecraft's is stopped by opaque blocks.
            light = Math.max(light, e.getValue().getBlock().lightEmission - dist);
        }
        return Math.max(0, Math.min(15, light));
    }

    /** isRainingAt: only the overworld's dimension has weather (the nether and the end have no sky light). */
    public boolean m_46758_(BlockPos pos) {
        return shared.raining && dimension.equals(f_46428_) && canSeeSky(pos);
    }

    /** Walks the blocks the segment crosses and stops at the first one that collides. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from;
        Vec3 to = ctx.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        Direction face = nearest(-dx, -dy, -dz);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * tDeltaX);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * tDeltaY);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * tDeltaZ);
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            // Any colliding block counts as a full cube and the context's modes are ignored;
            // Minecraft clips against each block's shape.
            if (m_8055_(pos).getBlock().collides) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t),
                        face, pos, false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX; tMaxX += tDeltaX; x += stepX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY; tMaxY += tDeltaY; y += stepY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; tMaxZ += tDeltaZ; z += stepZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return new BlockHitResult(to, nearest(dx, dy, dz),
                BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // A same-id entity replaces the stored one and UUIDs go unchecked; Minecraft refuses an
        // entity whose UUID is already present.
        shared.entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Takes an entity out of this level without marking it removed (it changes dimension), posting the leave event. */
    public void moveOut(Entity entity) {
        shared.entities.remove(entity.m_19879_());
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Drops entities marked removed from storage, posting EntityLeaveLevelEvent for each. */
    protected void removeMarkedEntities() {
        for (Entity e : new ArrayList<>(shared.entities.values())) {
            if (e.m_213877_()) {
                shared.entities.remove(e.m_19879_());
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
            }
        }
    }

    /** Live (not removed) entities, in insertion order. */
    protected List<Entity> liveEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : shared.entities.values()) {
            if (!e.m_213877_()) out.add(e);
        }
        return out;
    }

    @Nullable
    public Entity m_6815_(int id) {
        Entity e = shared.entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_
                && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e != except && intersects(e.m_20191_(), box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (type.isInstance(e) && intersects(e.m_20191_(), box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    /** Entities of exactly this type in the box that pass the filter. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_142425_(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e.m_6095_() == type && intersects(e.m_20191_(), box) && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(uuid)) return p;
        }
        return null;
    }

    /**
     * getNearestPlayer: the closest non-spectator within maxDistance (negative = unlimited). The last flag asks
     * to skip creative players as well; this stand-in has no creative mode, so nobody more is skipped.
     */
    @Nullable
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean skipCreative) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    @Nullable
    public Player m_45930_(Entity entity, double maxDistance) {
        return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), maxDistance, false);
    }

    // ---- sounds (reach the one local client) and particles (nothing is drawn) ----

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** The server sends the sound to every player but {@code except}; on the client it plays for the player itself. */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        if (m_5776_() ? except == null : except != null) return;
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                sound.m_11660_(), source, volume, pitch, f_46441_, false, 0,
                net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
