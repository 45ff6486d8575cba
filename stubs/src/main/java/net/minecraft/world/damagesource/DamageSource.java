// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a damage type plus the direct and causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** getEntity: the entity responsible (the shooter for a projectile). */
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity: the entity that actually hit (the projectile itself). */
    public Entity m_7640_() { return directEntity; }

    /** isIndirect: the hit came through another entity than the one responsible. */
    public boolean m_269014_() { return causingEntity != directEntity; }

    /** getMsgId. */
    public String m_19385_() { return type.m_203334_().msgId(); }

    /** is(TagKey): whether this source's damage type is in the tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type instanceof Holder.Reference<DamageType> ref && tag.contains(ref.m_205785_().m_135782_());
    }

    /** is(ResourceKey): whether this source's damage type is the given one. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> ref && ref.m_205785_().m_135782_().equals(key.m_135782_());
    }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
