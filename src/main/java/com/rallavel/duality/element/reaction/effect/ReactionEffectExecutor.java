/*
 * Applies a list of ReactionEffect descriptors to one living entity, scaling most of them by the
 * target's elemental resistances. For each effect it posts a cancelable pre event and picks the
 * element id used for resistance lookups. It then runs the branch for the effect's Type, records
 * the effect and posts an applied event. One finished event follows if anything was applied, and
 * ResistanceManager and ReactionRules supply the multipliers and immunity checks.
 */
package com.rallavel.duality.element.reaction.effect;

import com.rallavel.duality.element.resistance.ReactionRules;
import com.rallavel.duality.element.resistance.ResistanceManager;
import com.rallavel.duality.element.resistance.ResistanceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;

/**
 * Executes reaction effects on target entities with resistance integration.
 */
public final class ReactionEffectExecutor {

    /**
     * A fixed id lets the SLOW case detect a modifier it added earlier, so it does not add a
     * second one.
     */
    public static final UUID REACTION_SLOW_UUID = UUID.fromString("d832e12a-56fa-4b88-821e-128a509a25b3");
    private static final float REACTION_SOUND_MAX_VOLUME = 0.6f;
    private static final float REACTION_SOUND_DEFAULT_VOLUME = 0.5f;
    /**
     * Upper bound for SPAWN_PARTICLE counts; the lower bound of 1 is applied in the same
     * expression.
     */
    private static final int REACTION_MAX_PARTICLES = 16;

    private ReactionEffectExecutor() {}

    /**
     * Applies a collection of effects to the target using the supplied context.
     * Each effect can be cancelled through a pre event; types without a native
     * handler are still reported as applied.
     *
     * @param target the entity to apply effects to
     * @param effects the list of effects to apply
     * @param context the execution context containing reaction details
     */
    public static void executeEffects(LivingEntity target, List<ReactionEffect> effects,
                                      ReactionEffectContext context) {
        // This guard runs before anything is posted, so a rejected target gets no events at all.
        if (target == null || target.m_9236_().m_5776_() || !target.m_6084_()) {
            return;
        }

        if (effects == null || effects.isEmpty()) {
            return;
        }

        List<ReactionEffect> applied = new ArrayList<>();

        for (ReactionEffect effect : effects) {
            if (effect == null) {
                continue;
            }

            ReactionEffectEvents.ReactionEffectPreEvent preEvent =
                    new ReactionEffectEvents.ReactionEffectPreEvent(target, effect, context);
            // post returns true when a listener cancelled the pre event.
            if (MinecraftForge.EVENT_BUS.post(preEvent)) {
                continue;
            }

            // Use sourceElement if provided, otherwise use the reaction's id
            ResourceLocation effectiveId = effect.getSourceElement() != null
                    ? effect.getSourceElement()
                    : context.definition().getId();

            switch (effect.getType()) {
                case DIRECT_DAMAGE -> {
                    // ReactionRules turns the base amount into the resisted amount; a result of
                    // zero or less skips the hit.
                    float finalDamage = ReactionRules.calculateDamage(target, effectiveId, effect.getFloatParam());
                    if (finalDamage > 0.0f) {
                        target.f_19802_ = 0;
                        target.m_6469_(target.m_269291_().m_269425_(), finalDamage);
                    }
                }

                case HEAL -> {
                    float heal = effect.getFloatParam();
                    ResistanceProfile profile = ResistanceManager.getProfile(target);
                    // Healing ignores the element and uses only the profile's healing multiplier,
                    // so 4.0 with a multiplier of 0.5 heals 2.0.
                    float finalHeal = heal * profile.getHealingMultiplier();
                    if (finalHeal > 0.0f && target.m_21223_() < target.m_21233_()) {
                        target.m_5634_(finalHeal);
                    }
                }

                case SET_FIRE -> {
                    int seconds = effect.getIntParam();
                    ResistanceProfile profile = ResistanceManager.getProfile(target);
                    float mult = ResistanceManager.calculateMultiplier(target, effectiveId);
                    mult *= profile.getDamageOverTimeMultiplier();
                    // Seconds are scaled by both the element multiplier and the damage-over-time
                    // multiplier, then truncated. Five seconds with 0.5 and 1.2 gives 3. Three
                    // seconds with 0.3 and 1.0 gives 0.9, which truncates to 0, so no fire is set.
                    int finalSeconds = (int) Math.max(0, seconds * mult);
                    if (finalSeconds > 0) {
                        target.m_20254_(finalSeconds);
                    }
                }

                case FREEZE -> {
                    int ticks = effect.getIntParam();
                    int finalTicks = ReactionRules.calculateDuration(target, effectiveId, ticks);
                    if (finalTicks > 0) {
                        // Passes the larger of finalTicks and target.m_146888_(), so the value set
                        // is never below what m_146888_() returned.
                        target.m_146917_(Math.max(target.m_146888_(), finalTicks));
                    }
                }

                case SLOW -> {
                    double slowAmount = effect.getDoubleParam();
                    float mult = ResistanceManager.calculateMultiplier(target, effectiveId);
                    double finalSlow = slowAmount * mult;
                    AttributeInstance attr = target.m_21051_(Attributes.f_22279_);
                    // Only a negative scaled amount adds a modifier: -0.3 scaled by 0.5 gives a
                    // MULTIPLY_BASE of -0.15. A zero or positive amount, or an entity without the
                    // attribute, does nothing.
                    if (attr != null && finalSlow < 0.0) {
                        AttributeModifier existing = attr.m_22111_(REACTION_SLOW_UUID);
                        // While a modifier with REACTION_SLOW_UUID is present, later SLOW effects
                        // neither stack nor replace its amount, even when they are stronger.
                        if (existing == null) {
                            attr.m_22118_(
                                    new AttributeModifier(REACTION_SLOW_UUID, "Reaction Slow",
                                            finalSlow, AttributeModifier.Operation.MULTIPLY_BASE)
                            );
                        }
                    }
                }

                case KNOCKBACK -> {
                    double strength = effect.getDoubleParam();
                    float mult = ResistanceManager.calculateMultiplier(target, effectiveId);
                    double finalStrength = strength * mult;
                    // Resistance can cancel knockback entirely; a multiplier of zero leaves
                    // finalStrength at 0.0 and skips it.
                    if (finalStrength > 0.0) {
                        target.m_147240_(finalStrength, 0.5, 0.5);
                    }
                }

                case LIGHTNING_STRIKE -> {
                    // Immunity is a yes-or-no check here; partial resistance does not weaken the
                    // strike.
                    if (!ResistanceManager.hasImmunity(target, effectiveId)) {
                        LightningBolt lightning = EntityType.f_20465_.m_20615_(target.m_9236_());
                        if (lightning != null) {
                            lightning.m_20219_(target.m_20182_());
                            target.m_9236_().m_7967_(lightning);
                        }
                    }
                }

                case PLAY_SOUND -> {
                    ResourceLocation soundId = effect.getResourceParam();
                    if (soundId != null) {
                        SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(soundId);
                        if (sound != null) {
                            // A volume of 0.9 is capped to 0.6, and 0 uses 0.5; this includes any
                            // negative value, since the builder clamps it to 0. A pitch of zero or
                            // less becomes 1.0.
                            float volume = effect.getFloatParam() > 0.0f
                                    ? Math.min(REACTION_SOUND_MAX_VOLUME, effect.getFloatParam())
                                    : REACTION_SOUND_DEFAULT_VOLUME;
                            float pitch = effect.getDoubleParam() > 0.0 ? (float) effect.getDoubleParam() : 1.0f;
                            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), sound, SoundSource.PLAYERS, volume, pitch);
                        }
                    }
                }

                case SPAWN_PARTICLE -> {
                    ResourceLocation particleId = effect.getResourceParam();
                    if (particleId != null && target.m_9236_() instanceof ServerLevel serverLevel) {
                        ParticleType<?> pType = BuiltInRegistries.f_257034_.m_7745_(particleId);
                        // Only particle types that are themselves ParticleOptions pass, so types
                        // that need extra options data are skipped.
                        if (pType instanceof ParticleOptions options) {
                            // Clamps the count into the range 1 to 16, so 0 becomes 1 and 40
                            // becomes 16.
                            int count = Math.max(1, Math.min(REACTION_MAX_PARTICLES, effect.getIntParam()));
                            serverLevel.m_8767_(options, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                                    target.m_20189_(), count, 0.2, 0.3, 0.2, 0.02);
                        }
                    }
                }

                // SCREEN_SHAKE and CUSTOM_METADATA land here. Nothing happens to the target, yet
                // these effects are still added to applied and announced below.
                default -> {
                }
            }

            applied.add(effect);
            MinecraftForge.EVENT_BUS.post(new ReactionEffectEvents.ReactionEffectAppliedEvent(target, effect, context));
        }

        if (!applied.isEmpty()) {
            MinecraftForge.EVENT_BUS.post(new ReactionEffectEvents.ReactionEffectFinishedEvent(target, applied, context));
        }
    }
}
