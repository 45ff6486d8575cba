package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.Duality;
import com.rallavel.duality.equipment.effect.EquipmentConditionRegistry;
import com.rallavel.duality.equipment.effect.EquipmentEffectTypeRegistry;

/**
 * Registers Duality's built-in equipment effect types and conditions.
 *
 * <p>Fifteen effect types are registered: {@code duality:attribute} (passive
 * stats), {@code duality:element_damage}, {@code duality:element_resistance_penalty},
 * {@code duality:experience_bonus}, {@code duality:ignite},
 * {@code duality:mob_effect}, {@code duality:bonus_damage},
 * {@code duality:heal_wearer}, {@code duality:healing_penalty},
 * {@code duality:damage_scale}, {@code duality:mark_state},
 * {@code duality:stacking_proc}, {@code duality:threshold_ward},
 * {@code duality:mana_restore} and {@code duality:apply_element}. Plus five
 * conditions: {@code duality:chance}, {@code duality:mob_type},
 * {@code duality:state_active}, {@code duality:health_below}, and
 * {@code duality:target_health}.
 */
public final class BuiltinEquipmentEffects {

    private BuiltinEquipmentEffects() {}

    /** Register all built-in equipment effect types and conditions. */
    public static void registerAll() {
        // Types.
        EquipmentEffectTypeRegistry.register(AttributeEffectType.INSTANCE);
        // Each type is a singleton registered once here; adding a type means adding its INSTANCE
        // to this list and to the count in the class comment.
        EquipmentEffectTypeRegistry.register(ElementDamageEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(ElementResistancePenaltyType.INSTANCE);
        EquipmentEffectTypeRegistry.register(ExperienceBonusEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(IgniteEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(MobEffectApplyType.INSTANCE);
        EquipmentEffectTypeRegistry.register(BonusDamageEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(HealWearerEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(HealingPenaltyEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(DamageScaleEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(MarkStateEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(StackingProcEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(ThresholdWardEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(ManaRestoreEffectType.INSTANCE);
        EquipmentEffectTypeRegistry.register(ApplyElementEffectType.INSTANCE);

        // Conditions.
        EquipmentConditionRegistry.register(ChanceCondition.INSTANCE);
        // Conditions live in a separate registry from effect types, so an id may appear in both
        // without clashing.
        EquipmentConditionRegistry.register(MobTypeCondition.INSTANCE);
        EquipmentConditionRegistry.register(StateActiveCondition.INSTANCE);
        EquipmentConditionRegistry.register(HealthBelowCondition.INSTANCE);
        EquipmentConditionRegistry.register(TargetHealthCondition.INSTANCE);

        // Logs the registry sizes rather than the counts written here, so anything registered
        // elsewhere before this call is included.
        Duality.LOGGER.debug("BuiltinEquipmentEffects: {} effect types, {} conditions",
                EquipmentEffectTypeRegistry.size(),
                EquipmentConditionRegistry.size());
    }
}
