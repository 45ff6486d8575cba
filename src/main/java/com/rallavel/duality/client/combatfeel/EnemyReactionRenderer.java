package com.rallavel.duality.client.combatfeel;

import com.rallavel.duality.combatfeel.CombatFeelContext;
import com.rallavel.duality.combatfeel.CombatFeelProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies render-aware pose offsets to the target entity when damage events occur.
 *
 * <p>Reaction presets:
 * <ul>
 *   <li>{@code "flinch"} — slight backward movement, head down</li>
 *   <li>{@code "stagger"} — pronounced backward push with wobble</li>
 *   <li>{@code "knock_reaction"} — dramatic pushback</li>
 *   <li>{@code "death_pause"} — frozen with a slight tremble</li>
 *   <li>{@code "execution_pose"} — kneeling / forced pose</li>
 * </ul>
 *
 * <p>Uses a short duration to prevent accumulating permanent pose changes.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class EnemyReactionRenderer {

    // ── Active reaction state ────────────────────────────────────────
    private static final class ReactionState {
        /**
         * Holds a direct entity reference alongside the UUID map key.
         */
        final LivingEntity entity;
        final String preset;
        final int durationTicks;
        int elapsedTicks;
        final float strength;

        ReactionState(LivingEntity e, String preset, int dur, float str) {
            this.entity = e;
            this.preset = preset;
            this.durationTicks = dur;
            this.strength = str;
            this.elapsedTicks = 0;
        }
    }

    /**
     * One reaction per entity UUID; a new trigger replaces the running one and restarts it.
     */
    private static final Map<UUID, ReactionState> REACTIONS = new HashMap<>();
    /** Tracks which entities have been pushed and need a pop in onRenderLivingPost. */
    private static final Set<UUID> PUSHED_ENTITIES = new HashSet<>();
    /** Pre-allocated buffer for expired keys — avoids per-tick ArrayList allocation. */
    private static final List<UUID> EXPIRED_BUFFER = new ArrayList<>();

    private EnemyReactionRenderer() {}

    // ═════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ═════════════════════════════════════════════════════════════════

    /**
     * Starts an enemy reaction effect.
     *
     * @param profile the combat feel profile
     * @param context the trigger context (target entity)
     */
    public static void react(CombatFeelProfile profile, CombatFeelContext context) {
        LivingEntity target = context.getTargetEntity();
        if (target == null) return;

        // A null preset falls back to "flinch"; an unknown preset uses the default push in the
        // render handler.
        String preset = profile.getPreset() != null ? profile.getPreset() : "flinch";
        // Capped at 5 ticks so a long profile cannot hold a pose.
        int duration = Math.min(5, Math.max(1, profile.getDurationTicks())); // Max 5 ticks
        float strength = profile.getStrength();

        REACTIONS.put(target.m_20148_(), new ReactionState(target, preset, duration, strength));
    }

    /**
     * Starts a reaction on a specific entity.
     *
     * @param target   the entity to react
     * @param preset   the reaction preset
     * @param duration ticks (clamped to 1-5)
     * @param strength reaction intensity
     */
    public static void triggerDirect(LivingEntity target, String preset, int duration, float strength) {
        // The preset is not null-checked here; the switch on it in onRenderLivingPre throws on
        // null.
        if (target == null) return;
        int clampedDuration = Math.min(5, Math.max(1, duration));
        REACTIONS.put(target.m_20148_(), new ReactionState(target, preset, clampedDuration, strength));
    }

    /**
     * Clears reaction for an entity.
     */
    public static void clear(CombatFeelProfile profile, CombatFeelContext context) {
        LivingEntity target = context.getTargetEntity();
        if (target != null) {
            REACTIONS.remove(target.m_20148_());
            // Dropping the pushed flag here means a Post event between clear and render would skip
            // its pop; this runs outside rendering.
            PUSHED_ENTITIES.remove(target.m_20148_());
        }
    }

    /**
     * Clears all active reactions.
     */
    public static void clearAll() {
        REACTIONS.clear();
        PUSHED_ENTITIES.clear();
        EXPIRED_BUFFER.clear();
    }

    // ═════════════════════════════════════════════════════════════════
    //  RENDER MODIFIERS
    // ═════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (entity == null) return;

        ReactionState rs = REACTIONS.get(entity.m_20148_());
        if (rs == null) return;

        float progress = (float) rs.elapsedTicks / Math.max(1, rs.durationTicks);
        // Once elapsed reaches the duration the entity renders normally, with nothing pushed.
        if (progress >= 1.0F) return;

        // Reaction decays along an ease-in curve
        float decay = 1.0F - easeIn(progress);
        float s = rs.strength * decay;

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Recorded right after the push so the Post handler pops exactly once per push.
        PUSHED_ENTITIES.add(entity.m_20148_());

        // Apply reaction pose rotation
        switch (rs.preset) {
            case "flinch" -> {
                pose.m_252880_(0.0F, 0.0F, -0.04F * s);
                pose.m_252781_(Axis.f_252529_.m_252977_(-4.0F * s));
            }
            case "stagger" -> {
                // One full sine cycle over the reaction's lifetime, peaking at ±2 degrees scaled
                // by strength.
                float wobble = (float) Math.sin(progress * Math.PI * 2.0) * 2.0F * s;
                pose.m_252880_(0.0F, 0.0F, -0.08F * s);
                pose.m_252781_(Axis.f_252529_.m_252977_(-6.0F * s));
                pose.m_252781_(Axis.f_252403_.m_252977_(wobble));
            }
            case "knock_reaction" -> {
                pose.m_252880_(0.0F, -0.04F * s, -0.06F * s);
                pose.m_252781_(Axis.f_252529_.m_252977_(-8.0F * s));
            }
            // Fixed offsets ignore strength and decay, so the pose holds at full strength until it
            // expires.
            case "execution_pose" -> {
                // Kneeling / slumped forward
                pose.m_252880_(0.0F, -0.1F, 0.0F);
                pose.m_252781_(Axis.f_252529_.m_252977_(8.0F));
            }
            case "death_pause" -> {
                // Frozen, slight tremble
                float tremble = (float) Math.sin(System.currentTimeMillis() * 0.02) * 0.5F;
                pose.m_252781_(Axis.f_252403_.m_252977_(tremble));
            }
            default -> {
                pose.m_252880_(0.0F, 0.0F, -0.03F * s);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (entity == null) return;
        // remove() both checks and clears the flag, so each push is popped exactly once.
        if (PUSHED_ENTITIES.remove(entity.m_20148_())) {
            event.getPoseStack().m_85849_();
        }
    }

    // ═════════════════════════════════════════════════════════════════
    //  TICK
    // ═════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (REACTIONS.isEmpty()) return;

        EXPIRED_BUFFER.clear();
        for (Map.Entry<UUID, ReactionState> entry : REACTIONS.entrySet()) {
            ReactionState rs = entry.getValue();
            // As in CombatFeelRenderer, the entry is removed on the tick after it reaches its
            // duration.
            if (rs.elapsedTicks >= rs.durationTicks) {
                EXPIRED_BUFFER.add(entry.getKey());
                continue;
            }
            rs.elapsedTicks++;
        }
        for (int i = 0; i < EXPIRED_BUFFER.size(); i++) {
            UUID id = EXPIRED_BUFFER.get(i);
            REACTIONS.remove(id);
            // Also clears a pushed flag left behind by a Pre handler without a matching Post.
            PUSHED_ENTITIES.remove(id);
        }
    }

    // ═════════════════════════════════════════════════════════════════
    //  MATH
    // ═════════════════════════════════════════════════════════════════

    private static float easeIn(float t) {
        // Quadratic: 0.5 maps to 0.25.
        return t * t;
    }
}
