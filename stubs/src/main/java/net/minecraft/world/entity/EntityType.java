// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: factory, size, category and default attributes; vanilla types register by id.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike the game, which keeps default attributes in a separate DefaultAttributes map and has each
 * mob class report its own mob type, this stub stores both on the type. It also builds skeletons,
 * spiders, creepers and most other vanilla monsters as plain Monster rather than their own
 * classes.
 */
public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static final EntityType<Zombie> f_20501_ = EntityType.<Zombie>vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F)
            .mobType(MobType.f_21641_).attr(Attributes.f_22276_, 20).attr(Attributes.f_22281_, 3).attr(Attributes.f_22284_, 2).attr(Attributes.f_22279_, 0.23);
    public static final EntityType<Monster> f_20524_ = EntityType.<Monster>vanilla("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F)
            .mobType(MobType.f_21641_).attr(Attributes.f_22276_, 20).attr(Attributes.f_22281_, 2).attr(Attributes.f_22279_, 0.25);
    public static final EntityType<Monster> f_20479_ = EntityType.<Monster>vanilla("spider", Monster::new, MobCategory.MONSTER, 1.4F, 0.9F)
            .mobType(MobType.f_21642_).attr(Attributes.f_22276_, 16).attr(Attributes.f_22281_, 2).attr(Attributes.f_22279_, 0.3);
    public static final EntityType<Monster> f_20558_ = EntityType.<Monster>vanilla("creeper", Monster::new, MobCategory.MONSTER, 0.6F, 1.7F)
            .attr(Attributes.f_22276_, 20).attr(Attributes.f_22279_, 0.25);
    public static final EntityType<Monster> f_20495_ = EntityType.<Monster>vanilla("witch", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F)
            .attr(Attributes.f_22276_, 26).attr(Attributes.f_22279_, 0.25);
    public static final EntityType<EnderMan> f_20566_ = EntityType.<EnderMan>vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F)
            .attr(Attributes.f_22276_, 40).attr(Attributes.f_22281_, 7).attr(Attributes.f_22279_, 0.3);
    public static final EntityType<Monster> f_20526_ = EntityType.<Monster>vanilla("slime", Monster::new, MobCategory.MONSTER, 1.04F, 1.04F)
            .attr(Attributes.f_22276_, 4).attr(Attributes.f_22281_, 2).attr(Attributes.f_22279_, 0.3);
    public static final EntityType<Monster> f_20455_ = EntityType.<Monster>vanilla("guardian", Monster::new, MobCategory.MONSTER, 0.85F, 0.85F)
            .mobType(MobType.f_21644_).attr(Attributes.f_22276_, 30).attr(Attributes.f_22281_, 6).attr(Attributes.f_22279_, 0.5);
    public static final EntityType<Monster> f_20500_ = EntityType.<Monster>vanilla("zoglin", Monster::new, MobCategory.MONSTER, 1.4F, 1.4F)
            .mobType(MobType.f_21641_).attr(Attributes.f_22276_, 40).attr(Attributes.f_22281_, 6).attr(Attributes.f_22279_, 0.3)
            .attr(Attributes.f_22278_, 0.6);
    public static final EntityType<Monster> f_20493_ = EntityType.<Monster>vanilla("vindicator", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F)
            .mobType(MobType.f_21643_).attr(Attributes.f_22276_, 24).attr(Attributes.f_22281_, 5).attr(Attributes.f_22279_, 0.35);
    public static final EntityType<Monster> f_20497_ = EntityType.<Monster>vanilla("wither_skeleton", Monster::new, MobCategory.MONSTER, 0.7F, 2.4F)
            .mobType(MobType.f_21641_).fireImmune().attr(Attributes.f_22276_, 20).attr(Attributes.f_22281_, 4).attr(Attributes.f_22279_, 0.25);
    public static final EntityType<WitherBoss> f_20496_ = EntityType.<WitherBoss>vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F)
            .mobType(MobType.f_21641_).fireImmune().attr(Attributes.f_22276_, 300).attr(Attributes.f_22284_, 4).attr(Attributes.f_22279_, 0.6);
    public static final EntityType<EnderDragon> f_20565_ = EntityType.<EnderDragon>vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F)
            .fireImmune().attr(Attributes.f_22276_, 200);
    public static final EntityType<Warden> f_217015_ = EntityType.<Warden>vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F)
            .fireImmune().attr(Attributes.f_22276_, 500).attr(Attributes.f_22281_, 30).attr(Attributes.f_22279_, 0.3)
            .attr(Attributes.f_22278_, 1);
    public static final EntityType<LightningBolt> f_20465_ = EntityType.<LightningBolt>vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Player> f_20532_ = EntityType.<Player>vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F)
            .attr(Attributes.f_22281_, 1).attr(Attributes.f_22283_, 4).attr(Attributes.f_22286_, 0).attr(Attributes.f_22279_, 0.1);
    public static final EntityType<ItemEntity> f_20461_ = EntityType.<ItemEntity>vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Arrow> f_20548_ = EntityType.<Arrow>vanilla("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    final float width;
    final float height;
    private boolean fireImmune;
    private MobType mobType = MobType.f_21640_;
    /** Base values a living entity of this type starts with, on top of the living defaults. */
    final Map<Attribute, Double> defaultAttributes = new LinkedHashMap<>();
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category,
                                                            float width, float height) {
        EntityType<T> type = new EntityType<>(factory, category, width, height);
        type.descriptionId = "entity.minecraft." + name;
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    private EntityType<T> mobType(MobType mobType) {
        this.mobType = mobType;
        return this;
    }

    private EntityType<T> fireImmune() {
        this.fireImmune = true;
        return this;
    }

    private EntityType<T> attr(Attribute attribute, double value) {
        defaultAttributes.put(attribute, value);
        return this;
    }

    MobType mobType() {
        return mobType;
    }

    public boolean m_20672_() {
        return fireImmune;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** Creates the entity at the block (centred), finalizes a mob's spawn and adds it to the level. */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        // The game's spawn also sets a mob's head and body yaw to the random yaw and plays its
        // ambient sound. Here head yaw is left unset and no sound plays.
        T entity = m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        }
        level.m_7967_(entity);
        return entity;
    }

    public MobCategory m_20674_() {
        return category;
    }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    @Override
    public String toString() {
        return m_20675_();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Tracking range only matters for network sync, which the stand-in does not do. */
        public Builder<T> m_20702_(int chunks) {
            return this;
        }

        /** Update interval only matters for network sync, which the stand-in does not do. */
        public Builder<T> m_20717_(int ticks) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            // The id is ignored here, while the game's build uses it to look up the data-fixer
            // type.
            return new EntityType<>(factory, category, width, height);
        }
    }
}
