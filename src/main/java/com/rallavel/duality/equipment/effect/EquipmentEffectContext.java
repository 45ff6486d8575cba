package com.rallavel.duality.equipment.effect;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * The inputs handed to every {@link EquipmentEffectType} and
 * {@link EquipmentCondition}: who is involved, what triggered, which item the
 * effect belongs to, and optional damage and element data.
 */
public final class EquipmentEffectContext {

    private final ServerPlayer wearer;
    private final LivingEntity target;
    private final EquipmentTrigger trigger;
    /** The equipment item the currently-executing effect belongs to. */
    private final ResourceLocation sourceItemId;
    private final DamageInteraction damage;
    /** The element this interaction involves, or null when there is none. */
    private final ResourceLocation elementId;

    /**
     * Private so every instance comes from a factory, and the factories decide which of damage and
     * element may be set.
     */
    private EquipmentEffectContext(@Nonnull ServerPlayer wearer,
                                   @Nullable LivingEntity target,
                                   @Nonnull EquipmentTrigger trigger,
                                   @Nonnull ResourceLocation sourceItemId,
                                   @Nullable DamageInteraction damage,
                                   @Nullable ResourceLocation elementId) {
        this.wearer = wearer;
        this.target = target;
        this.trigger = trigger;
        this.sourceItemId = sourceItemId;
        this.damage = damage;
        this.elementId = elementId;
    }

    /** Factory for combat triggers: a hit and a target, no element. */
    public static EquipmentEffectContext combat(@Nonnull ServerPlayer wearer,
                                                @Nullable LivingEntity target,
                                                @Nonnull EquipmentTrigger trigger,
                                                @Nonnull ResourceLocation sourceItemId,
                                                @Nonnull DamageInteraction damage) {
        // Only combat contexts carry a DamageInteraction; effects reading damage() elsewhere must
        // handle null.
        return new EquipmentEffectContext(wearer, target, trigger, sourceItemId, damage, null);
    }

    /** Factory for non-combat triggers: a target but no hit, no element. */
    public static EquipmentEffectContext simple(@Nonnull ServerPlayer wearer,
                                                @Nullable LivingEntity target,
                                                @Nonnull EquipmentTrigger trigger,
                                                @Nonnull ResourceLocation sourceItemId) {
        return new EquipmentEffectContext(wearer, target, trigger, sourceItemId, null, null);
    }

    /**
     * Factory for skill-triggered contexts: carries the target and the skill's
     * element, but no combat hit.
     */
    public static EquipmentEffectContext skill(@Nonnull ServerPlayer wearer,
                                               @Nullable LivingEntity target,
                                               @Nonnull EquipmentTrigger trigger,
                                               @Nonnull ResourceLocation sourceItemId,
                                               @Nullable ResourceLocation elementId) {
        // Skill contexts never carry damage, even for SKILL_DAMAGE triggers; they carry only the
        // element.
        return new EquipmentEffectContext(wearer, target, trigger, sourceItemId, null, elementId);
    }

    /**
     * Returns a copy of this context with {@link #sourceItemId()} replaced; the
     * rest of the context (wearer, target, damage, element) stays shared.
     */
    public EquipmentEffectContext withSource(@Nonnull ResourceLocation newSourceItemId) {
        // The DamageInteraction object is shared, not copied, so changes made through either
        // context are visible in both.
        return new EquipmentEffectContext(wearer, target, trigger, newSourceItemId, damage, elementId);
    }

    @Nonnull public ServerPlayer wearer() { return wearer; }
    @Nullable public LivingEntity target() { return target; }
    @Nonnull public EquipmentTrigger trigger() { return trigger; }

    /** The equipment item the currently-executing effect belongs to. */
    @Nonnull public ResourceLocation sourceItemId() { return sourceItemId; }

    /** Mutable damage data, or null for contexts built without a hit. */
    @Nullable public DamageInteraction damage() { return damage; }

    /** The element id this interaction involves, or null when there is none. */
    @Nullable public ResourceLocation elementId() { return elementId; }

    /** Convenience: the wearer's server level. */
    @Nonnull public ServerLevel level() { return wearer.m_284548_(); }

    /** Convenience: the wearer's random source. */
    @Nonnull public RandomSource random() { return wearer.m_217043_(); }
}
