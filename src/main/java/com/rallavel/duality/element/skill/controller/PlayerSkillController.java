package com.rallavel.duality.element.skill.controller;

import com.rallavel.duality.Duality;
import com.rallavel.duality.curios.CuriosSetup;
import com.rallavel.duality.element.combat.CombatFeedbackManager;
import com.rallavel.duality.element.debug.ElementProfiler;
import com.rallavel.duality.element.reaction.ReactionStateManager;
import com.rallavel.duality.element.skill.ElementSkill;
import com.rallavel.duality.element.skill.ElementSkillCastManager;
import com.rallavel.duality.element.skill.ElementSkillContext;
import com.rallavel.duality.element.skill.ElementSkillCooldownManager;
import com.rallavel.duality.element.skill.ElementSkillExecutor;
import com.rallavel.duality.element.skill.ElementSkillRegistry;
import com.rallavel.duality.element.skill.ElementSkillResult;
import com.rallavel.duality.element.skill.cast.CastState;
import com.rallavel.duality.item.ElementCharmItem;
import com.rallavel.duality.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side controller for the active player's skill state.
 * Manages vision for activation and skill execution.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class PlayerSkillController {

    private PlayerSkillController() {}

    // The charm bar occupies slots 10-11.
    public static final int CHARM_SLOT_BASE = 10;

    private static final Map<UUID, PlayerSkillState> PLAYER_STATES = new ConcurrentHashMap<>();

    @Nonnull
    public static PlayerSkillState getState(@Nonnull Player player) {
        // States are keyed by player UUID and created on first access. Nothing shown ever removes
        // an entry.
        return PLAYER_STATES.computeIfAbsent(player.m_20148_(), k -> new PlayerSkillState());
    }

    public static void handleCastInput(@Nonnull ServerPlayer player, int slotIndex, boolean isRelease, int chargeTicks) {
        try (ElementProfiler.Scope ignored = ElementProfiler.profile(ElementProfiler.Operation.PLAYER_CONTROLLER)) {
            PlayerSkillState state = getState(player);

            // A release never starts a cast, and a press while not IDLE is dropped.
            if (isRelease || state.getCastState() != CastState.IDLE) {
                return;
            }

            // Block a new cast request outright while any channel is in progress,
            // so a new cast can never replace the active channel's state.
            if (ElementSkillCastManager.isChannelActive(player)) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} slot={} result=FAIL failureCode=ALREADY_CHANNELING reason=A channel is already in progress", player.m_20148_(), slotIndex);
                player.m_5661_(Component.m_237115_("message.duality.cast.already_channeling"), true);
                return;
            }

            if (ReactionStateManager.isFrozen(player)) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} slot={} result=FAIL failureCode=FROZEN reason=Player is currently frozen", player.m_20148_(), slotIndex);
                player.m_5661_(Component.m_237113_("Cannot cast skills while Frozen!"), true);
                return;
            }

            Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=PLAYER_INPUT player={} slot={}", player.m_20148_(), slotIndex);

            // Only slots 10 and 11 are accepted. The charm lookup gets 0 or 1, the offset from
            // CHARM_SLOT_BASE.
            if (!isCharmSlot(slotIndex)) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} slot={} result=FAIL failureCode=INVALID_SLOT reason=Slot is not a charm slot", player.m_20148_(), slotIndex);
                return;
            }
            ElementCharmItem charm = resolveCharm(player, slotIndex - CHARM_SLOT_BASE);
            if (charm == null) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} slot={} result=FAIL failureCode=NO_CHARM_EQUIPPED reason=No element charm equipped in slot", player.m_20148_(), slotIndex);
                return;
            }

            ResourceLocation skillId = charm.getSkillId();
            ElementSkill skill = ElementSkillRegistry.lookup(skillId);
            if (skill == null) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} skill={} result=FAIL failureCode=UNREGISTERED_SKILL reason=Skill not registered", player.m_20148_(), skillId);
                player.m_5661_(Component.m_237113_("Skill not registered: " + skillId), true);
                return;
            }

            if (ElementSkillCooldownManager.isOnCooldown(player, skillId)) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} skill={} result=FAIL failureCode=ON_COOLDOWN reason=Skill is currently on cooldown", player.m_20148_(), skillId);
                player.m_5661_(Component.m_237113_("Skill on cooldown!"), true);
                return;
            }

            // The scaled cost is checked against current mana without rounding. The message rounds
            // the cost up, so 12.2 needed shows as 13.
            double manaCost = ElementSkillContext.scaleManaCost(skill.getManaCost(), charm.getManaCostMultiplier());
            if (state.getCurrentMana() < manaCost) {
                Duality.LOGGER.warn("[DUALITY-ELEMENT-TRACE] stage=SKILL_VALIDATION player={} skill={} result=FAIL failureCode=INSUFFICIENT_MANA reason=Not enough mana (current={} required={})", player.m_20148_(), skillId, state.getCurrentMana(), manaCost);
                player.m_5661_(Component.m_237113_("Insufficient Mana! (" + (int)state.getCurrentMana() + "/" + (int)Math.ceil(manaCost) + ")"), true);
                return;
            }

            // Mana is deducted before execution so the skill runs with the cost already paid.
            // Every branch below either refunds the cost or settles the charge record.
            state.setCurrentMana(state.getCurrentMana() - manaCost);
            // Stash the charged cost so a cancellation can refund the exact amount.
            state.recordManaCharge(skillId, manaCost);

            double comboBonus = 1.0;
            // A combo applies when the previous cast was at most 40 game ticks ago. comboBonus is
            // computed here but is not passed into the context.
            if (state.getLastCastSkillId() != null && player.m_9236_().m_46467_() - state.getLastCastTick() <= 40) {
                comboBonus = 1.5;
                CombatFeedbackManager.broadcastCombatPopup(player, "COMBO!", CombatFeedbackManager.PopupType.REACTION, 1.5);
            }

            ElementSkillContext context = ElementSkillContext.of(player, null)
                .withElementalApplication(charm.getApplicationIntensityBonus(), charm.getApplicationDurationMultiplier())
                .withCharmEfficiency(charm.getCooldownMultiplier(), charm.getManaCostMultiplier())
                .withCharmRung(charm.getTier().getRung())
                .withCharmPower(charm.getPowerMultiplier())
                // Apply the charm tier's cast-time bonus.
                .withCharmCastTime(charm.getTier().getCastTimeBonusTicks());

            ElementSkillResult result = ElementSkillExecutor.executeSkill(skillId, context);
            Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=SKILL_EXECUTION player={} slot={} skill={} success={}", player.m_20148_(), slotIndex, skillId, result.success());

            if (result.success()) {
                state.recordCast(skillId, player.m_9236_().m_46467_());
                // Checked after execution because a successful skill may have just started a
                // channel. In that case the charge stays recorded so an interrupt can refund it.
                if (ElementSkillCastManager.isChannelActive(player)) {
                    // Channel still in progress — keep the charged mana reserved until
                    // it ends so interrupts can refund it.
                    state.setCastState(CastState.CASTING);
                } else {
                    // Instant cast completed — the mana is permanently spent.
                    state.clearManaCharge();
                }
            } else {
                // Refund mana on failed execution and drop the charge record.
                state.setCurrentMana(state.getCurrentMana() + manaCost);
                state.clearManaCharge();
            }
            syncToClient(player);
        }
    }

    /**
     * Whether {@code slotIndex} is one of the two charm slots (10-11) that
     * drive the active element skill.
     */
    public static boolean isCharmSlot(int slotIndex) {
        return slotIndex >= CHARM_SLOT_BASE && slotIndex < CHARM_SLOT_BASE + 2;
    }

    @Nullable
    private static ElementCharmItem resolveCharm(@Nonnull ServerPlayer player, int charmSlot) {
        ItemStack stack = CuriosSetup.getCharmInSlot(player, charmSlot);
        // An empty stack or a non-charm item both count as no charm. The message shows the slot
        // 1-based, so charmSlot 0 displays as 1.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ElementCharmItem charm)) {
            player.m_5661_(Component.m_237110_("message.duality.charm.empty_slot", charmSlot + 1), true);
            return null;
        }
        return charm;
    }

    public static void interruptCast(@Nonnull ServerPlayer player, @Nonnull String reason) {
        // A channel that declared itself uninterruptible is never broken here,
        // whoever the caller is.
        if (ElementSkillCastManager.isChannelActive(player)) {
            if (ElementSkillCastManager.isChannelInterruptible(player)) {
                ElementSkillCastManager.interruptCast(player.m_20148_(), reason);
                CombatFeedbackManager.broadcastCombatPopup(player, "INTERRUPTED!", CombatFeedbackManager.PopupType.DAMAGE, 0.0);
            }
            return;
        }

        PlayerSkillState state = getState(player);
        // With no channel running but a non-IDLE state, the state is treated as a finished channel
        // and cleared.
        if (state.getCastState() != CastState.IDLE) {
            onChannelEnded(player);
        }
    }

    public static void onChannelEnded(@Nonnull LivingEntity caster) {
        if (!(caster instanceof ServerPlayer player)) return;

        PlayerSkillState state = getState(player);
        state.setCastState(CastState.IDLE);
        // The channel resolved — the mana was truly consumed.
        state.clearManaCharge();

        syncToClient(player);
    }

    /**
     * Refunds the exact mana that was charged for a cancelled skill. No-op for free
     * skills (mana cost &le; 0) and whenever this player's charge record has since
     * been cleared (e.g. by {@link #onChannelEnded}).
     */
    public static void refundChannelCost(@Nonnull LivingEntity caster, @Nonnull ElementSkill skill, @Nonnull String reason) {
        if (!(caster instanceof ServerPlayer player)) return;
        // Skills whose base cost is at most 0 are skipped before the record is even looked at.
        if (skill.getManaCost() <= 0) return;

        PlayerSkillState state = getState(player);
        // Pop the exact charged cost. consumeManaCharge returns -1 when nothing is
        // recorded, in which case there is nothing to refund.
        double recorded = state.consumeManaCharge(skill.getId());
        // Both -1 (no matching record) and a recorded cost of 0 land here without changing mana.
        if (recorded <= 0) {
            Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=CHANNEL_REFUND player={} skill={} mana=0.0 reason={} note=NO_CHARGE_RECORDED", player.m_20148_(), skill.getId(), reason);
            return;
        }

        state.setCurrentMana(state.getCurrentMana() + recorded);
        Duality.LOGGER.info("[DUALITY-ELEMENT-TRACE] stage=CHANNEL_REFUND player={} skill={} mana={} reason={}", player.m_20148_(), skill.getId(), recorded, reason);
        syncToClient(player);
    }

    /**
     * Safety net: reconcile the stored {@link CastState} with whether the channel
     * manager actually has a channel running. Heals both directions every player tick.
     */
    private static void reconcileCastState(@Nonnull ServerPlayer player, @Nonnull PlayerSkillState state) {
        boolean channeling = ElementSkillCastManager.isChannelActive(player);
        if (channeling) {
            // A channel is running — make sure the state isn't IDLE, so the cast
            // guard blocks any new cast mid-channel.
            if (state.getCastState() == CastState.IDLE) {
                state.setCastState(CastState.CASTING);
            }
        } else if (state.getCastState() != CastState.IDLE) {
            // Stored state says casting but no channel is registered. Reset so the
            // player can cast.
            state.setCastState(CastState.IDLE);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END, and only on the server side.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        PlayerSkillState state = getState(event.player);
        
        // Passive regen
        state.tickManaRegen();

        if (event.player instanceof ServerPlayer serverPlayer) {
            reconcileCastState(serverPlayer, state);

            // Periodic sync every 10 ticks
            if (event.player.f_19797_ % 10 == 0) {
                syncToClient(serverPlayer);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only hits above 4.0 try to interrupt, and an uninterruptible channel still survives
            // them. Energy is gained either way.
            if (event.getAmount() > 4.0f) {
                interruptCast(player, "Heavy damage");
            }
            // Passive energy gain from taking damage (scaled by amount)
            getState(player).addUltimateEnergy(event.getAmount() * 0.5);
        }
        
        // Passive energy gain from dealing damage
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            // An attacker gains 0.8 per point of damage dealt. A player hurting themselves gets
            // both gains.
            getState(attacker).addUltimateEnergy(event.getAmount() * 0.8);
        }
    }

    public static void syncToClient(@Nonnull ServerPlayer player) {
        PlayerSkillState state = getState(player);
        S2CPlayerSkillStatePacket packet = new S2CPlayerSkillStatePacket(
            state.getActiveVisionId().toString(),
            state.getCastState().ordinal(),
            state.getCurrentMana(),
            state.getMaxMana(),
            state.getUltimateEnergy()
        );
        // The packet carries the vision id as a string and the cast state as its ordinal. The
        // client stores these raw, so the CastState enum order has to match on both sides.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
