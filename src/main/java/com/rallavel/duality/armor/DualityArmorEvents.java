/*
 * Applies full-set armor passives to server players from Forge events. Each end-of-tick pass
 * resolves the tier through DualityArmorSets and turns it into DualityArmorPassives. It then syncs
 * two attribute modifiers and night vision before running regeneration and, for ECLIPSE, a
 * balanced pulse. Damage events repeat the same lookup to scale damage taken by a wearer and to
 * heal a wearer who deals damage. The tick and logout handlers share a synchronized set of players
 * granted night vision.
 */
package com.rallavel.duality.armor;

import com.rallavel.duality.alignment.DualityStateResolver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality")
public final class DualityArmorEvents {

    /**
     * Fixed UUIDs let applyAttribute find and replace its own modifiers on later ticks instead of
     * stacking new ones.
     */
    private static final UUID SPEED_ID = UUID.fromString("d0a11751-a121-4000-8000-000000000001");
    private static final UUID ATTACK_ID = UUID.fromString("d0a11751-a121-4000-8000-000000000002");

    /**
     * The 400-tick effect is reapplied whenever f_19797_ is a multiple of 200. The 400 limit is
     * also checked on removal, so a longer effect from elsewhere is kept.
     */
    private static final int NIGHT_VISION_DURATION = 400;
    private static final int NIGHT_VISION_REFRESH = 200;

    /**
     * In the BALANCED state the pulse adds 2 to m_6103_ whenever f_19797_ is a multiple of 100,
     * capped at 6; for example, 5 becomes 6, not 7.
     */
    private static final int ECLIPSE_PULSE_TICKS = 100;
    private static final float ECLIPSE_PULSE_AMOUNT = 2.0F;
    private static final float ECLIPSE_PULSE_CAP = 6.0F;

    /**
     * Records which players this class gave night vision, so only those lose it when the bonus
     * ends.
     */
    private static final Set<UUID> nightVisionGranted = Collections.synchronizedSet(new HashSet<>());

    private DualityArmorEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        DualityArmorTier tier = DualityArmorSets.fullSetTier(player);
        DualityArmorPassives set = passivesFor(player, tier);

        // Both syncs run before the empty check, so a player who just lost the set has the
        // modifiers and night vision taken away.
        syncAttributes(player, set);
        syncNightVision(player, set);

        if (set.isEmpty()) {
            return;
        }

        // Heals when f_19797_ is a multiple of regenCycleTicks and m_21223_ is below m_21233_;
        // hasRegeneration guarantees the divisor is positive.
        if (set.hasRegeneration() && player.f_19797_ % set.regenCycleTicks() == 0
                && player.m_21223_() < player.m_21233_()) {
            player.m_5634_(set.regenAmount());
        }

        if (tier == DualityArmorTier.ECLIPSE) {
            eclipseBalancePulse(player);
        }
    }

    /**
     * A null tier means no full set. Only ECLIPSE depends on the resonant state from stateOf;
     * every other tier is given null.
     */
    private static DualityArmorPassives passivesFor(ServerPlayer player, DualityArmorTier tier) {
        if (tier == null) {
            return DualityArmorPassives.NONE;
        }
        if (tier == DualityArmorTier.ECLIPSE) {
            return tier.passives(DualityArmorSets.stateOf(player));
        }
        return tier.passives(null);
    }

    private static void eclipseBalancePulse(ServerPlayer player) {
        if (DualityArmorSets.stateOf(player) != DualityStateResolver.ResonantState.BALANCED) {
            return;
        }
        if (player.f_19797_ % ECLIPSE_PULSE_TICKS != 0 || EclipseWard.isActive(player)) {
            return;
        }
        float current = player.m_6103_();
        if (current >= ECLIPSE_PULSE_CAP) {
            return;
        }
        player.m_7911_(Math.min(ECLIPSE_PULSE_CAP, current + ECLIPSE_PULSE_AMOUNT));
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20186_() + 1.1D, player.m_20189_(), 3,
                    0.35D, 0.35D, 0.35D, 0.01D);
        }
    }

    /**
     * LOW priority lets normal-priority listeners adjust the amount first. The victim and attacker
     * checks are independent, so damage between two wearers runs both paths.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            onWearerDamaged(event, victim);
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            onWearerDealtDamage(event, attacker);
        }
    }

    private static void onWearerDamaged(LivingDamageEvent event, ServerPlayer victim) {
        // Damage from sources in the f_268738_ tag is left untouched.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        DualityArmorTier tier = DualityArmorSets.fullSetTier(victim);
        DualityArmorPassives set = passivesFor(victim, tier);
        if (set.isEmpty()) {
            return;
        }

        float amount = event.getAmount();

        // Reduction is multiplicative: 0.2 turns 10 damage into 8.
        if (set.damageReduction() > 0.0D) {
            amount = (float) (amount * (1.0D - set.damageReduction()));
        }

        // The ward mitigates first, then tests the resulting health; if it triggers, the already
        // reduced amount is mitigated again as active.
        if (set.eclipseWard()) {
            amount = EclipseWard.mitigate(amount, EclipseWard.isActive(victim));
            float healthAfterHit = victim.m_21223_() - amount;
            if (EclipseWard.shouldTrigger(healthAfterHit, victim.m_21233_(),
                    EclipseWard.isActive(victim), EclipseWard.isOnCooldown(victim))) {
                EclipseWard.trigger(victim);
                amount = EclipseWard.mitigate(amount, true);
            }
        }

        // The amount is written back only if it changed by more than 1e-5, and it is clamped so it
        // is never negative.
        if (Math.abs(amount - event.getAmount()) > 1.0E-5F) {
            event.setAmount(Math.max(0.0F, amount));
        }
    }

    private static void onWearerDealtDamage(LivingDamageEvent event, ServerPlayer attacker) {
        LivingEntity victim = event.getEntity();
        // Self-damage gives no lifesteal, and neither does a hit where m_7640_ is not the attacker
        // itself.
        if (victim == null || victim == attacker) {
            return;
        }
        if (event.getSource().m_7640_() != attacker) {
            return;
        }
        DualityArmorTier tier = DualityArmorSets.fullSetTier(attacker);
        DualityArmorPassives set = passivesFor(attacker, tier);
        if (!set.hasLifesteal()) {
            return;
        }
        if (attacker.m_21223_() >= attacker.m_21233_()) {
            return;
        }
        // For example, 10 damage with fraction 0.1 and cap 0.5 heals min(0.5, 1.0) = 0.5.
        float healed = Math.min(set.lifestealCap(),
                (float) (event.getAmount() * set.lifestealFraction()));
        if (healed > 0.0F) {
            attacker.m_5634_(healed);
        }
    }

    private static void syncAttributes(ServerPlayer player, DualityArmorPassives set) {
        applyAttribute(player, Attributes.f_22279_, SPEED_ID,
                "Duality armor speed", set.movementSpeedFactor(),
                AttributeModifier.Operation.MULTIPLY_BASE);
        applyAttribute(player, Attributes.f_22281_, ATTACK_ID,
                "Duality armor attack", set.attackDamageBonus(),
                AttributeModifier.Operation.ADDITION);
    }

    private static void applyAttribute(ServerPlayer player, Attribute attribute, UUID id,
                                       String name, double value,
                                       AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.m_22111_(id);
        // A magnitude below 1e-9 means no bonus, so any existing modifier is removed. An equal
        // existing modifier is kept; a different one is removed and added again with the new
        // value.
        boolean present = Math.abs(value) >= 1.0E-9D;
        if (!present) {
            if (existing != null) {
                instance.m_22120_(id);
            }
            return;
        }
        if (existing != null) {
            if (Math.abs(existing.m_22218_() - value) < 1.0E-9D) {
                return;
            }
            instance.m_22120_(id);
        }
        instance.m_22118_(new AttributeModifier(id, name, value, operation));
    }

    private static void syncNightVision(ServerPlayer player, DualityArmorPassives set) {
        UUID playerId = player.m_20148_();
        if (set.nightVision()) {
            if (player.f_19797_ % NIGHT_VISION_REFRESH == 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_,
                        NIGHT_VISION_DURATION, 0, true, false));
                nightVisionGranted.add(playerId);
            }
            return;
        }
        // remove returns false for players this class never granted it to, so their night vision
        // is left alone.
        if (!nightVisionGranted.remove(playerId)) {
            return;
        }
        MobEffectInstance active = player.m_21124_(MobEffects.f_19611_);
        // Only an effect whose m_19557_ is 400 or less is removed, so a longer one from elsewhere
        // survives.
        if (active != null && active.m_19557_() <= NIGHT_VISION_DURATION) {
            player.m_21195_(MobEffects.f_19611_);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        nightVisionGranted.remove(event.getEntity().m_20148_());
    }
}
