package com.rallavel.duality.client.vfx;

import com.rallavel.duality.client.spellcircle.SpellCircleRenderer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks active spell casts per entity, raises the caster's right arm while a
 * cast is active, and triggers staged cast effects through {@link SpellVFXEngine}.
 *
 * <p>Cast progress comes from {@link SpellCircleRenderer#chargeProgressFor(int)} when
 * available; otherwise the sequence runs over a fixed window of
 * {@code MAX_CAST_TICKS} = 11 ticks.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class SpellCastAnimationController {

    /** Fallback cast window in ticks when no charge progress is reported. */
    private static final int MAX_CAST_TICKS = 11;

    /** Active per-entity cast sequences. */
    private static final Map<Integer, CastSequence> ACTIVE_CASTS = new ConcurrentHashMap<>();

    /** Sparse staged-cast refresh — keeps overlay particles without spamming every tick. */
    private static final int STAGE_EMIT_INTERVAL_TICKS = 3;
    private static final float STAGE_EMIT_DENSE_PROGRESS = 0.85F;

    /**
     * Right arm pose while casting: only the arm's X rotation is set, to about -90 degrees, so the
     * arm points roughly forward.
     */
    private static final HumanoidModel.ArmPose CAST_POSE = HumanoidModel.ArmPose.create("DUALITY_CAST", false,
            (model, entity, arm) -> model.f_102811_.f_104203_ = -1.57F);

    private SpellCastAnimationController() {}

    /**
     * Starts a cast sequence for the given entity. A second call for the same
     * entity id replaces the in-flight sequence.
     */
    public static void startCastSequence(int casterEntityId,
                                         @Nonnull ResourceLocation elementId,
                                         @Nonnull ResourceLocation skillId) {
        // Does nothing when no world is loaded, so no sequence and no stage-0 effect are started.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // Uses the world's game time as the start tick when the call is from the client level, and
        // 0 otherwise. With a start of 0, elapsed becomes the whole game time, so the fallback
        // timer ends the sequence on the next tick.
        int currentTick = mc.f_91073_.m_5776_() ? (int) mc.f_91073_.m_46467_() : 0;
        ACTIVE_CASTS.put(casterEntityId,
                new CastSequence(casterEntityId, elementId, skillId, currentTick));
        // Stage 0 is emitted right away. The tick loop never emits at elapsed 0, so this first
        // stage is not sent twice.
        SpellVFXEngine.triggerCastStage(casterEntityId, elementId, skillId, 0F);
    }

    /** True if the entity is within an active cast sequence window. */
    public static boolean isCasting(int entityId) {
        return ACTIVE_CASTS.containsKey(entityId);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Render hook: override arm pose for players while casting.
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (player == null) return;

        // Only override for actively casting entities. Other players keep default pose.
        if (!isCasting(player.m_19879_())) return;

        // This cast assumes the player renderer's model is a PlayerModel.
        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();
        // The model's animation setup runs after this event and poses the right arm from its arm
        // pose, so the rotation is set through CAST_POSE rather than on the arm here.
        model.f_102816_ = CAST_POSE;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Tick: emit cast stages and drop finished sequences.
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase so that each tick is processed once.
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE_CASTS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Paused games stop stage emission, but the game time used for elapsed keeps its value, so
        // sequences resume where they stopped.
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        int currentTick = (int) mc.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, CastSequence>> it =
                ACTIVE_CASTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, CastSequence> entry = it.next();
            CastSequence seq = entry.getValue();
            Entity caster = mc.f_91073_.m_6815_(seq.casterEntityId());
            // Sequences for entities that have despawned or died are dropped right away.
            if (caster == null || !caster.m_6084_()) {
                it.remove();
                continue;
            }

            int elapsed = currentTick - seq.startTick();
            float authoritative = SpellCircleRenderer.chargeProgressFor(seq.casterEntityId());
            float progress;
            // A negative charge progress means the circle renderer has no charge for this entity.
            // A non-negative value takes over, and the fixed window no longer ends the sequence.
            if (authoritative >= 0F) {
                progress = authoritative;
            } else {
                // In fallback mode the sequence lasts through elapsed 11 and is removed at 12.
                // Progress therefore reaches exactly 1.0 on the last emission.
                if (elapsed > MAX_CAST_TICKS) {
                    it.remove();
                    continue;
                }
                progress = elapsed / (float) MAX_CAST_TICKS;
            }

            if (!shouldEmitStage(elapsed, progress)) continue;

            SpellVFXEngine.triggerCastStage(seq.casterEntityId(), seq.elementId(),
                    seq.skillId(), progress);
        }
    }

    private static boolean shouldEmitStage(int elapsed, float progress) {
        // Nothing is emitted at elapsed 0 or below, because startCastSequence has already emitted
        // stage 0.
        if (elapsed <= 0) return false;
        // Near the end of the charge, refresh every tick; before that, every few ticks.
        if (progress >= STAGE_EMIT_DENSE_PROGRESS) return true;
        // Before 85% progress, stages go out every third tick. For example, elapsed 3, 6 and 9
        // emit, and 4 and 5 do not.
        return elapsed % STAGE_EMIT_INTERVAL_TICKS == 0;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids are only valid for one world session, so all sequences are dropped when the
        // player logs out.
        ACTIVE_CASTS.clear();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal types
    // ─────────────────────────────────────────────────────────────────────────

    /** {@code (casterEntityId, elementId, skillId, startTick)}. */
    private record CastSequence(int casterEntityId, ResourceLocation elementId,
                                ResourceLocation skillId, int startTick) {}
}
