package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.LivingEntity;

/**
 * {@code duality:bonus_damage} — deals a flat amount of damage to the attack
 * target, using one of the wearer's vanilla damage sources.
 *
 * <p><strong>Params</strong>
 * <ul>
 *   <li><strong>amount</strong> (float, default 4.0) — flat damage dealt.</li>
 *   <li><strong>source</strong> (string, default {@code "magic"}) — see the
 *       mapping below.</li>
 * </ul>
 *
 * <p><strong>{@code source} mapping</strong>
 * <ul>
 *   <li>{@code "magic"} (default, and any unknown value) → magic damage.</li>
 *   <li>{@code "lightning"} → lightning bolt damage.</li>
 *   <li>{@code "generic"} → generic damage.</li>
 * </ul>
 *
 * <p>Singleton — see {@link BuiltinEquipmentEffects#registerAll()}.
 */
public final class BonusDamageEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "bonus_damage");
    public static final BonusDamageEffectType INSTANCE = new BonusDamageEffectType();

    private BonusDamageEffectType() {}

    @Override
    public @Nonnull ResourceLocation id() { return ID; }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext ctx, @Nonnull EffectParams params) {
        LivingEntity target = ctx.target();
        // Needs a living target; with no target (non-attack contexts) nothing happens.
        if (target == null || !target.m_6084_()) return false;

        float amount = params.getFloat("amount", 4.0F);
        // Zero or negative amounts do nothing, and describe hides them the same way.
        if (amount <= 0f) return false;

        // Damage sources come from the wearer's own set; the attacker is not attached, so the hit
        // is not attributed to the wearer.
        DamageSources sources = ctx.wearer().m_269291_();
        // Unknown source names fall back to magic, matching the default and the tooltip wording
        // below.
        DamageSource source = switch (params.getString("source", "magic").toLowerCase(Locale.ROOT)) {
            case "lightning" -> sources.m_269548_();
            case "generic" -> sources.m_269264_();
            default -> sources.m_269425_();
        };
        // The return value of the damage call is ignored, so this reports success even when the
        // target is immune or invulnerable.
        target.m_6469_(source, amount);
        return true;
    }

    @Override
    public @Nonnull List<Component> describe(@Nonnull EquipmentEffect effect) {
        float amount = effect.params().getFloat("amount", 4.0F);
        if (amount <= 0f) return List.of();
        String kind = switch (effect.params().getString("source", "magic").toLowerCase(Locale.ROOT)) {
            case "lightning" -> " lightning damage";
            case "generic" -> " bonus damage";
            default -> " magic damage";
        };
        return List.of(EffectDescriptions.benefit(
                "Deals " + EffectDescriptions.amount(amount) + kind + " on hit"));
    }
}
