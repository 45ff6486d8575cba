/*
 * Decides whether an equipment effect applies to the current target by comparing the target's mob
 * group with the group named in the "type" param, and gives the matching tooltip phrase. Both test
 * and describe read the same param through parse, so a name that parse rejects makes the condition
 * never hold and its description empty.
 */
package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentCondition;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;

/**
 * Holds only while the target is a {@link MobType} group such as undead. It suits
 * effects that are flavoured against a kind of foe rather than a particular one.
 *
 * <p>Params: {@code type} ("undead", "arthropod", "illager", "water", "undefined").
 */
public final class MobTypeCondition implements EquipmentCondition {

    public static final ResourceLocation ID = new ResourceLocation("duality", "mob_type");
    public static final MobTypeCondition INSTANCE = new MobTypeCondition();

    /**
     * The private constructor makes INSTANCE the only instance.
     */
    private MobTypeCondition() { }

    @Nonnull
    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean test(@Nonnull EquipmentEffectContext context, @Nonnull EffectParams params) {
        LivingEntity target = context.target();
        // With no target there is no group to compare, so the condition fails.
        if (target == null) {
            return false;
        }
        // A missing type falls back to "undead". An unknown name parses to null and fails the
        // test, while "Water" lowercases to "water" and matches.
        MobType required = parse(params.getString("type", "undead"));
        return required != null && target.m_6336_() == required;
    }

    @Nonnull
    @Override
    public String describe(@Nonnull EffectParams params) {
        String raw = params.getString("type", "undead");
        // An unknown name yields an empty description instead of a label.
        if (parse(raw) == null) {
            return "";
        }
        String label;
        switch (raw.toLowerCase(Locale.ROOT)) {
            case "arthropod" -> label = "Arthropods";
            case "illager" -> label = "Illagers";
            case "water" -> label = "Aquatic";
            case "undefined" -> label = "Unaligned";
            // Only "undead" can reach this default, because parse has already rejected every other
            // name.
            default -> label = "Undead";
        }
        return "vs " + label;
    }

    /**
     * Lowercasing with Locale.ROOT keeps matching independent of the default locale, so any mix of
     * case is accepted. Any name outside the five cases returns null.
     */
    @Nullable private static MobType parse(@Nonnull final String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "undead" -> MobType.f_21641_;
            case "arthropod" -> MobType.f_21642_;
            case "illager" -> MobType.f_21643_;
            case "water" -> MobType.f_21644_;
            case "undefined" -> MobType.f_21640_;
            default -> null;
        };
    }
}
