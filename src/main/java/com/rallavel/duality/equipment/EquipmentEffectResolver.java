package com.rallavel.duality.equipment;

import com.rallavel.duality.Duality;
import com.rallavel.duality.artifact.effect.ArtifactEffect;
import com.rallavel.duality.artifact.effect.ArtifactEffectRegistry;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;
import com.rallavel.duality.equipment.effect.builtin.AttributeEffectType;
import com.rallavel.duality.equipment.effect.builtin.DamageScaleEffectType;
import com.rallavel.duality.equipment.effect.builtin.ElementDamageEffectType;
import com.rallavel.duality.equipment.effect.builtin.ExperienceBonusEffectType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Merges a profile's declarative {@link EquipmentEffect} list with the legacy effects in
 * {@link EquipmentProfile#getEffects()} (converted via {@link ArtifactEffectRegistry}) and the
 * effects parsed from its curse text.
 */
public final class EquipmentEffectResolver {

    private EquipmentEffectResolver() {}

    /**
     * The profile's complete effect list: declared {@code equipment} entries first, then
     * effects converted from the legacy {@code effects} ids, then the {@code curse} field's
     * clauses as cursed effects.
     */
    @Nonnull
    public static List<EquipmentEffect> resolve(@Nonnull EquipmentProfile profile) {
        // Declared effects come first, which fixes their indices ahead of legacy and curse
        // effects.
        List<EquipmentEffect> resolved = new ArrayList<>(profile.getEquipmentEffects());
        for (String legacyId : profile.getEffects()) {
            EquipmentEffect converted = convertLegacy(legacyId);
            if (converted != null) {
                resolved.add(converted);
            } else {
                // No registered legacy effect under this id.
                Duality.LOGGER.warn(
                    "EquipmentEffectResolver: {} references unknown legacy effect '{}'",
                    profile.getEquipmentId(), legacyId);
            }
        }
        // Curse effects go last, so adding a curse clause doesn't shift earlier indices.
        resolved.addAll(CurseEffectParser.parse(profile.getCurse(), profile.getEquipmentId()));
        return List.copyOf(resolved);
    }

    /**
     * Convert one legacy effect id to its typed effect, or null if no legacy effect is
     * registered under it.
     */
    @Nullable
    private static EquipmentEffect convertLegacy(@Nonnull String legacyId) {
        ArtifactEffect legacy = ArtifactEffectRegistry.get(legacyId);
        if (legacy == null) {
            return null;
        }
        double value = legacy.value();
        // Switch expression with no default: adding a legacy type fails to compile until it is
        // handled here.
        return switch (legacy.type()) {
            // Per-element skill damage bonus.
            case DAMAGE_BONUS -> EquipmentEffect.builder(ElementDamageEffectType.ID)
                .trigger(EquipmentTrigger.SKILL_DAMAGE)
                .param("element", legacy.element())
                .param("value", value)
                .build();

            case EXPERIENCE_BONUS -> EquipmentEffect.builder(ExperienceBonusEffectType.ID)
                .trigger(EquipmentTrigger.XP_GAIN)
                .param("value", value)
                .build();

            // Defense is a damage-taken scale with factor (1 - value).
            case DEFENSE_BONUS -> defense(value);

            // Generic attribute shims -- the trigger is irrelevant for the passive
            // layer (collectAttributes ignores it); PASSIVE states the truth.
            case MOVEMENT_SPEED -> attribute("minecraft:generic.movement_speed", value,
                "MULTIPLY_BASE", "spd");
            case MAX_HEALTH -> attribute("minecraft:generic.max_health", value,
                "ADDITION", "hp");
            case KNOCKBACK_RESIST -> attribute("minecraft:generic.knockback_resistance", value,
                "ADDITION", "kb");
            case ARMOR_TOUGHNESS -> attribute("minecraft:generic.armor_toughness", value,
                "ADDITION", "tgh");
        };
    }

    /**
     * A value above 1 makes the factor negative.
     */
    private static EquipmentEffect defense(double value) {
        return EquipmentEffect.builder(DamageScaleEffectType.ID)
            .trigger(EquipmentTrigger.DAMAGE_TAKEN)
            .param("factor", 1.0 - value)
            .build();
    }

    /**
     * The operation is passed by its name string for the effect type to interpret.
     */
    private static EquipmentEffect attribute(@Nonnull String attributeId, double value,
                                             @Nonnull String operation,
                                             @Nonnull String slug) {
        return EquipmentEffect.builder(AttributeEffectType.ID)
            .trigger(EquipmentTrigger.PASSIVE)
            .param("attribute", attributeId)
            .param("value", value)
            .param("operation", operation)
            .param("slug", slug)
            .build();
    }
}
