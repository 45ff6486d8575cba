package com.rallavel.duality.equipment;

import com.rallavel.duality.Duality;
import com.rallavel.duality.armor.DualityArmorSets;
import com.rallavel.duality.equipment.effect.AttributeContribution;
import com.rallavel.duality.equipment.effect.DamageInteraction;
import com.rallavel.duality.equipment.effect.EffectCooldownStore;
import com.rallavel.duality.equipment.effect.EffectStackStore;
import com.rallavel.duality.equipment.effect.EffectStateStore;
import com.rallavel.duality.equipment.effect.EquipmentConditionRegistry;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;
import com.rallavel.duality.equipment.effect.EquipmentEffectTypeRegistry;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The equipment effect engine: tracks each player's managed equipment, reconciles passive
 * attribute modifiers on every poll, and dispatches triggered effects through the type
 * registry.
 *
 * <h2>Reconciliation</h2>
 * {@link #onEquipmentPoll} diffs the equipped set against the last poll: items no longer worn
 * have their passive modifiers removed, worn items get any missing ones added. Modifier UUIDs
 * are deterministic from (item, effect index, slug, attribute), so removal is exact.
 *
 * <h2>Dispatch</h2>
 * {@link #dispatch(EquipmentEffectContext)} runs every active effect whose trigger equals
 * {@code context.trigger()}. Multipliers are pulled via {@link #multiplierFor}.
 */
public final class EquipmentEffectEngine {

    /** Prefix for deterministic modifier UUID seeds. */
    private static final String UUID_NAMESPACE = "duality_equipment_modifier:";

    /** Per-player set of managed item ids active on the last poll. */
    private static final Map<UUID, Set<ResourceLocation>> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Static utility; not instantiable.
     */
    private EquipmentEffectEngine() {}

    // ---------------------------------------------------------------- reconciliation

    /**
     * Reconcile passives against the currently equipped items and dispatch TICK-trigger
     * effects.
     */
    public static void onEquipmentPoll(@Nonnull ServerPlayer player, @Nonnull Set<ResourceLocation> equipped) {
        UUID uuid = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        // Only managed items carry effects.
        Set<ResourceLocation> managed = new HashSet<>();
        for (ResourceLocation id : equipped) {
            if (EquipmentProfileLookup.isManaged(id)) managed.add(id);
        }
        // A player with no prior poll has an empty previous set, so nothing is removed.
        Set<ResourceLocation> previous = ACTIVE.getOrDefault(uuid, Collections.emptySet());

        // Removed items: deregister. Worn items: add any missing modifiers.
        for (ResourceLocation id : previous) {
            if (!managed.contains(id)) removePassives(player, id);
        }
        // Runs every poll for every worn item; reconcilePassives skips modifiers already present,
        // so repeats add nothing.
        for (ResourceLocation id : managed) {
            reconcilePassives(player, id);
        }
        // Stored before dispatch below, since dispatch reads ACTIVE to find the worn items.
        ACTIVE.put(uuid, managed);

        // Prunes per-player stores against the current game time each poll.
        EffectCooldownStore.prune(uuid, now);
        EffectStateStore.prune(uuid, now);
        EffectStackStore.prune(uuid, now);

        // TICK trigger fires once per poll; each effect's cooldownTicks is its rate limiter.
        if (!managed.isEmpty()) {
            // Skipped when nothing managed is worn, so unequipped players pay no dispatch cost.
            dispatch(EquipmentEffectContext.simple(player, null, EquipmentTrigger.TICK,
                PLACEHOLDER_SOURCE));
        }
    }

    /** Idempotent: add missing modifiers for one item's passive contributions. */
    private static void reconcilePassives(@Nonnull ServerPlayer player, @Nonnull ResourceLocation itemId) {
        forEachContribution(itemId, (modifierId, contribution) -> {
            AttributeInstance instance = player.m_21051_(contribution.attribute());
            // No instance: the attribute is foreign to this entity. Existing modifier: already applied.
            if (instance == null || instance.m_22111_(modifierId) != null) return;
            // Modifier name embeds the item path and slug; the id, not the name, is what removal
            // matches on.
            instance.m_22118_(new AttributeModifier(modifierId,
                "Duality:" + itemId.m_135815_() + ":" + contribution.slug(),
                contribution.value(), contribution.operation()));
        });
    }

    /** Remove every modifier this item's passive contributions registered. */
    private static void removePassives(@Nonnull ServerPlayer player, @Nonnull ResourceLocation itemId) {
        forEachContribution(itemId, (modifierId, contribution) -> {
            AttributeInstance instance = player.m_21051_(contribution.attribute());
            // Removing an absent modifier id is harmless, so this may run for items whose
            // modifiers were never added.
            if (instance != null) instance.m_22120_(modifierId);
        });
    }

    /**
     * Effect index is the position in effectsOf, so reordering a profile's effects changes every
     * modifier id and strands the old modifiers.
     */
    private static void forEachContribution(@Nonnull ResourceLocation itemId, @Nonnull ContributionVisitor visitor) {
        List<EquipmentEffect> effects = EquipmentProfileLookup.effectsOf(itemId);
        for (int i = 0; i < effects.size(); i++) {
            EquipmentEffect effect = effects.get(i);
            EquipmentEffectType type = EquipmentEffectTypeRegistry.get(effect.typeId());
            if (type == null) continue; // unknown type warned at dispatch
            final int index = i;
            type.collectAttributes(effect.params(), contribution ->
                visitor.visit(modifierId(itemId, index, contribution), contribution));
        }
    }

    @FunctionalInterface
    private interface ContributionVisitor {
        void visit(UUID modifierId, AttributeContribution contribution);
    }

    /** Deterministic: UUIDv3 of item + effect index + slug + attribute. */
    private static UUID modifierId(@Nonnull ResourceLocation itemId, int effectIndex,
                                   @Nonnull AttributeContribution contribution) {
        // An attribute with no registry key falls back to "unknown" in the seed, so two unkeyed
        // attributes with the same slug share an id.
        ResourceLocation attributeId = ForgeRegistries.ATTRIBUTES.getKey(contribution.attribute());
        String key = UUID_NAMESPACE + itemId + "#" + effectIndex
            + ":" + contribution.slug() + ":" + (attributeId != null ? attributeId : "unknown");
        // Name-based (MD5) UUID: the same key string always yields the same id across polls and
        // restarts.
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- dispatch

    /**
     * Run every active effect whose trigger matches {@code context.trigger()}, arming the
     * cooldown of each effect that acted.
     */
    public static void dispatch(@Nonnull EquipmentEffectContext context) {
        ServerPlayer player = context.wearer();
        // No poll yet or nothing managed worn: nothing to dispatch.
        Set<ResourceLocation> equipped = ACTIVE.get(player.m_20148_());
        if (equipped == null || equipped.isEmpty()) return;
        UUID uuid = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        for (ResourceLocation itemId : equipped) {
            List<EquipmentEffect> effects = EquipmentProfileLookup.effectsOf(itemId);
            for (int i = 0; i < effects.size(); i++) {
                EquipmentEffect effect = effects.get(i);
                // Identity compare on the trigger enum.
                if (effect.trigger() != context.trigger()) continue;
                EquipmentEffectType type = EquipmentEffectTypeRegistry.get(effect.typeId());
                if (type == null) {
                    Duality.LOGGER.warn("Unknown equipment effect type {} on {}",
                        effect.typeId(), itemId);
                    continue;
                }
                // Cooldown is keyed by player, item and effect index, so equal effects on
                // different items cool down separately.
                if (!EffectCooldownStore.isReady(uuid, itemId, i, now)) continue;

                // Each effect sees its own item as source instead of the placeholder passed in.
                EquipmentEffectContext scoped = context.withSource(itemId); // scope to this item
                if (!EquipmentConditionRegistry.allPass(effect, scoped)) continue;

                // Only arm the cooldown if the type acted, so a no-op doesn't silence the
                // effect for its whole window.
                if (type.execute(scoped, effect.params())) {
                    EffectCooldownStore.arm(uuid, itemId, i, now, effect.cooldownTicks());
                }
            }
        }
    }

    // ---------------------------------------------------------------- skill-calculator pulls

    /**
     * Summed multiplier the wearer's active equipment contributes for {@code trigger}/{@code
     * element}.
     */
    public static double multiplierFor(@Nonnull ServerPlayer player, @Nonnull EquipmentTrigger trigger,
                                       @Nullable ResourceLocation element) {
        // Returns 0 for a player with no active equipment, so callers can add it freely.
        Set<ResourceLocation> equipped = ACTIVE.get(player.m_20148_());
        if (equipped == null || equipped.isEmpty()) return 0.0;
        double total = 0.0;
        for (ResourceLocation itemId : equipped) {
            List<EquipmentEffect> effects = EquipmentProfileLookup.effectsOf(itemId);
            for (EquipmentEffect effect : effects) {
                if (effect.trigger() != trigger) continue;
                EquipmentEffectType type = EquipmentEffectTypeRegistry.get(effect.typeId());
                if (type == null) continue;
                // Fresh context per effect so conditions see the specific item as source.
                EquipmentEffectContext ctx = EquipmentEffectContext.skill(
                    player, null, trigger, itemId, element);
                if (!EquipmentConditionRegistry.allPass(effect, ctx)) continue;
                // Contributions are summed, not multiplied: two +0.1 effects give 0.2.
                total += type.contributeMultiplier(ctx, effect.params());
            }
        }
        return total;
    }

    /**
     * Element-damage bonus for one skill cast: equipment multipliers plus the full-set armor
     * bonus ({@link DualityArmorSets}).
     */
    public static double skillDamageBonus(@Nullable LivingEntity caster,
                                          @Nullable ResourceLocation element) {
        // Non-player or null casters get no bonus.
        if (!(caster instanceof ServerPlayer player)) return 0.0;
        return multiplierFor(player, EquipmentTrigger.SKILL_DAMAGE, element)
            + DualityArmorSets.damageBonus(player, element);
    }

    /** Same stack for element resistance. */
    public static double resistanceModifier(@Nullable LivingEntity target,
                                            @Nullable ResourceLocation targetElement) {
        if (!(target instanceof ServerPlayer player)) return 0.0;
        return multiplierFor(player, EquipmentTrigger.ELEMENT_RESISTANCE, targetElement)
            + DualityArmorSets.resistanceBonus(player, targetElement);
    }

    // ---------------------------------------------------------------- hook helpers

    /**
     * Dispatch a combat trigger for one damage event and return the amount as scaled by the
     * matching effects; the caller applies it.
     */
    public static float dispatchDamage(@Nonnull ServerPlayer player, @Nullable LivingEntity other,
                                       @Nonnull EquipmentTrigger trigger, float amount) {
        // Short-circuits before allocating, returning the input unchanged.
        if (ACTIVE.getOrDefault(player.m_20148_(), Set.of()).isEmpty()) return amount;
        // Second argument marks the damage-taken side.
        DamageInteraction interaction = new DamageInteraction(amount,
            trigger == EquipmentTrigger.DAMAGE_TAKEN);
        dispatch(EquipmentEffectContext.combat(player, other, trigger,
            PLACEHOLDER_SOURCE, interaction));
        // Effects mutate the interaction in place; its final amount is the result.
        return interaction.amount();
    }

    /** Drop all state for a logging-out player. */
    public static void clearPlayer(@Nonnull UUID uuid) {
        // All per-player state is dropped together, so a rejoining player starts with an empty
        // previous set.
        ACTIVE.remove(uuid);
        EffectCooldownStore.clear(uuid);
        EffectStateStore.clear(uuid);
        EffectStackStore.clear(uuid);
    }

    /** The managed items the wearer carried on the last poll. */
    @Nonnull
    public static Set<ResourceLocation> activeEquipment(@Nonnull UUID uuid) {
        // Read-only view; empty for unknown players.
        return Collections.unmodifiableSet(ACTIVE.getOrDefault(uuid, Collections.emptySet()));
    }

    /** Placeholder source for dispatches not bound to one item. */
    static final ResourceLocation PLACEHOLDER_SOURCE = new ResourceLocation("duality", "engine");
}
