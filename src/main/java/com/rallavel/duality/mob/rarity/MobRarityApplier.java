/*
 * Turns a rarity into attribute modifiers and a name prefix on a living entity. apply replaces
 * four modifiers keyed by fixed UUIDs, calls m_21153_ with the entity's m_21233_ value and then
 * rewrites the name. reapplyVisuals only rewrites the name, and COMMON changes nothing in either
 * path.
 */
package com.rallavel.duality.mob.rarity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobRarityApplier {
    /**
     * Fixed ids let a later apply find and remove the modifier it added earlier instead of
     * stacking a second copy.
     */
    private static final UUID HP_MOD = UUID.fromString("a1b2c3d4-1001-4000-8000-000000000001");
    private static final UUID DMG_MOD = UUID.fromString("a1b2c3d4-1001-4000-8000-000000000002");
    private static final UUID SPD_MOD = UUID.fromString("a1b2c3d4-1001-4000-8000-000000000003");
    private static final UUID KB_MOD = UUID.fromString("a1b2c3d4-1001-4000-8000-000000000004");


    public static void apply(LivingEntity entity, MobRarity rarity){
        if (rarity == MobRarity.COMMON) return;
        // Each tier stores a factor around 1.0, so subtracting 1 gives the modifier amount: RARE's
        // HP factor 1.5 becomes 0.5.
        applyAttribute(entity, Attributes.f_22276_, HP_MOD, "Rarity HP", rarity.getHpMult() - 1.0);
        applyAttribute(entity, Attributes.f_22281_, DMG_MOD, "Rarity DMG", rarity.getDmgMult() - 1.0);
        applyAttribute(entity, Attributes.f_22279_, SPD_MOD, "Rarity SPD", rarity.getSpeedMult() - 1.0);
        applyAttribute(entity, Attributes.f_22278_, KB_MOD, "Rarity KB", rarity.getKbResist() - 1.0);
        entity.m_21153_(entity.m_21233_());
        updateName(entity, rarity);
    }

    public static void reapplyVisuals(LivingEntity entity, MobRarity rarity) {
        if (rarity == MobRarity.COMMON) return;
        updateName(entity, rarity);
    }

    private static void updateName(LivingEntity entity, MobRarity rarity) {
        // The name is built from the entity type's component rather than the current name, so
        // calling this again gives the same name instead of a doubled prefix.
        MutableComponent prefix = Component.m_237113_("[" + rarity.getDisplayName() + "] ").m_130940_(rarity.getColor());
        entity.m_6593_(prefix.m_7220_(entity.m_6095_().m_20676_()));
        // The flag passed is true only for EPIC, LEGENDARY and GODLIKE.
        entity.m_20340_(rarity.isAtLeast(MobRarity.EPIC));
    }

    private static void applyAttribute(LivingEntity entity, Attribute attr, UUID id, String name, double multiplier) {
        AttributeInstance instance = entity.m_21051_(attr);
        if (instance == null) return;
        // Removal happens even when nothing is re-added, so a factor of exactly 1.0, such as
        // UNCOMMON's knockback, clears any modifier left from an earlier apply.
        instance.m_22120_(id);
        if (Math.abs(multiplier) > 0.001) {
            instance.m_22125_(new AttributeModifier(id, name, multiplier, operationFor(attr)));
        }
    }

    /**
     * The attribute paired with knockback uses ADDITION, so LEGENDARY's 1.15 adds a flat 0.15; the
     * others use MULTIPLY_BASE, so an amount of 0.5 raises the base by half.
     */
    private static AttributeModifier.Operation operationFor(Attribute attr) {
        return attr == Attributes.f_22278_ ? AttributeModifier.Operation.ADDITION : AttributeModifier.Operation.MULTIPLY_BASE;
    }
}
