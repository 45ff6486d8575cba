// Stand-in for Minecraft's net.minecraft.world.entity.Entity: plain position/level/data model, no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private RemovalReason removalReason;
    private boolean noGravity;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities;
    private boolean capsValid = true;
    protected boolean onGround;
    /** Set while a dying entity gathers its drops for LivingDropsEvent. */
    protected List<ItemEntity> capturedDrops;

    public int f_19797_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public boolean f_19794_;
    public double f_19790_, f_19791_, f_19792_;
    public int f_19802_;
    public boolean f_19864_;
    public boolean f_146808_;
    private static final ResourceLocation POWDER_SNOW = new ResourceLocation("minecraft", "powder_snow");

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        this.capabilities = event.getCapabilities();
    }

    // ---- data hooks the subclasses fill in ----

    protected void m_8097_() {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    /** Spawn packets go nowhere: client and server share one entity list in one process. */
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    /** Writes this entity as the game saves it (position, motion, UUID, Forge data and capabilities, own data). */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Minecraft saves position, motion and rotation as the lists Pos, Motion and Rotation,
        // saves Fire as a short, and adds air, fall distance and flags. This stub writes separate
        // X/Y/Z, MotionX/Y/Z, Yaw and Pitch keys, so its tags do not match game saves.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((key, cap) -> {
            if (cap instanceof INBTSerializable<?> saved) caps.m_128365_(key.toString(), saved.serializeNBT());
        });
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    /** Reads what {@link #m_20240_} wrote. */
    @SuppressWarnings("unchecked")
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        m_20256_(new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ")));
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        capabilities.forEach((key, cap) -> { // the mod's capabilities save compound tags
            if (cap instanceof INBTSerializable<?> saved && caps.m_128425_(key.toString(), 10)) {
                ((INBTSerializable<CompoundTag>) saved).deserializeNBT(caps.m_128469_(key.toString()));
            }
        });
        m_7378_(tag);
    }

    // ---- Forge ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (capsValid) {
            for (ICapabilityProvider provider : capabilities.values()) {
                LazyOptional<T> found = provider.getCapability(cap, side);
                if (found.isPresent()) return found;
            }
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    public void invalidateCaps() {
        // This only hides capabilities from later getCapability calls. Forge also runs the
        // invalidation listeners added during capability attachment, so LazyOptionals already
        // handed out stop being present; nothing here does that.
        capsValid = false;
    }

    public void reviveCaps() {
        capsValid = true;
    }

    // ---- identity ----

    public Level m_9236_() {
        return level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type.m_20675_());
    }

    public Component m_5446_() {
        // Minecraft adds team formatting and a hover event to the display name. Here it is the
        // plain name.
        return m_7755_();
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean m_7307_(Entity other) {
        // Teams are not modelled, so no two entities are ever allies here. Minecraft compares
        // their scoreboard teams.
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20147_() {
        return false;
    }

    /** isInvulnerableTo: removed entities, and fire damage to a fire-immune one. */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || m_5825_() && source.m_269533_(DamageTypeTags.IS_FIRE);
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_5825_() {
        return type.m_20672_();
    }

    /** Entities other than living ones take no damage in the stand-in. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // ---- position, rotation, motion ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** Height at the given fraction of the bounding box (0 feet, 1 top). */
    public double m_20227_(double fraction) {
        return y + m_20206_() * fraction;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_20219_(Vec3 pos) {
        m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        // Minecraft's setter stores the pitch unclamped and ignores non-finite values. This stub
        // clamps it to -90..90 and keeps NaN, because Math.max and Math.min pass NaN through.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float m_5675_(float partialTick) {
        // partialTick is ignored. Minecraft interpolates from the previous tick's rotation, which
        // this stub does not keep.
        return yRot;
    }

    public float m_5686_(float partialTick) {
        return xRot;
    }

    /** Turns to face the target, from the eyes or the feet. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Minecraft wraps both angles into -180..180 and also turns the head to the new yaw. Here
        // the yaw stays unwrapped (atan2 minus 90 gives -270..90), and no head rotation is set.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }

    /** Unit vector of the given pitch and yaw (degrees), as the game derives look direction. */
    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20154_() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 m_20252_(float partialTick) {
        return calculateViewVector(m_5686_(partialTick), m_5675_(partialTick));
    }

    public float m_20205_() {
        return type.width;
    }

    public float m_20206_() {
        return type.height;
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    public Vec3 m_20299_(float partialTick) {
        return m_146892_();
    }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_5997_(double dx, double dy, double dz) {
        m_20256_(deltaMovement.m_82520_(dx, dy, dz));
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- surroundings ----

    private boolean blockIs(BlockPos pos, BlockState state) {
        return level.m_8055_(pos) == state;
    }

    public boolean m_20069_() {
        // Only the default water state in the block at the feet counts. Minecraft checks fluid
        // contact over the whole bounding box, so flowing water and waterlogged blocks also count
        // there.
        return blockIs(m_20183_(), Blocks.f_49990_.m_49966_());
    }

    public boolean m_20077_() {
        return blockIs(m_20183_(), Blocks.f_49991_.m_49966_());
    }

    public boolean m_6069_() {
        return m_20069_() && m_204029_(FluidTags.f_13131_);
    }

    public boolean m_204029_(TagKey<Fluid> fluid) {
        Vec3 eye = m_146892_();
        BlockPos pos = BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        return blockIs(pos, (fluid == FluidTags.f_13131_ ? Blocks.f_49990_ : Blocks.f_49991_).m_49966_());
    }

    // ---- fire and freezing ----

    public boolean m_6060_() {
        return remainingFireTicks > 0 && !m_5825_();
    }

    public void m_20254_(int seconds) {
        // There is no Fire Protection reduction. Minecraft shortens a living entity's burn time by
        // its armour's Fire Protection before taking the maximum.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        ticksFrozen = ticks;
    }

    // ---- drops ----

    public ItemEntity m_19998_(ItemLike item) {
        return m_20000_(item, 0);
    }

    public ItemEntity m_20000_(ItemLike item, int yOffset) {
        return spawnDrop(new ItemStack(item), yOffset);
    }

    public ItemEntity m_19983_(ItemStack stack) {
        return spawnDrop(stack, 0);
    }

    private ItemEntity spawnDrop(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.m_5776_()) return null;
        ItemEntity drop = new ItemEntity(level, x, y + yOffset, z, stack);
        drop.m_32060_();
        if (capturedDrops != null) {
            capturedDrops.add(drop);
        } else {
            level.m_7967_(drop);
        }
        return drop;
    }

    protected void startCapturingDrops() {
        capturedDrops = new ArrayList<>();
    }

    // ---- ticking and removal ----

    /** Base tick: remembers the old position, counts ticks, burns, and thaws outside powder snow (nothing moves it). */
    public void m_8119_() {
        m_146867_();
        f_19797_++;
        if (!level.m_5776_() && remainingFireTicks > 0) {
            // Water only burns the fire down 4 ticks at a time here. Minecraft puts the fire out
            // at once on touching water, clears fire on the client, and ends freezing while an
            // entity burns; this stub does none of these.
            if (m_5825_() || m_20069_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !m_20077_()) {
                    m_6469_(m_269291_().m_269387_(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        // Minecraft sets this flag from the blocks the bounding box touches while moving, and
        // leaves thawing to living entities. Here only the block at the feet is checked, and every
        // entity thaws 2 ticks per tick.
        f_146808_ = POWDER_SNOW.equals(level.m_8055_(m_20183_()).getBlock().id); // inside a powder snow block
        if (!f_146808_ && ticksFrozen > 0) ticksFrozen = Math.max(0, ticksFrozen - 2);
    }

    public void m_146867_() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
    }

    /** The level the entity is in from now on (a dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed; the level drops removed entities from its storage. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        invalidateCaps();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
