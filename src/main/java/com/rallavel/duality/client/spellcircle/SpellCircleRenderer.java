package com.rallavel.duality.client.spellcircle;

import com.rallavel.duality.element.network.S2CSpellCirclePacket;
import com.rallavel.duality.element.skill.circle.SpellCircleDefinition;
import com.rallavel.duality.element.skill.circle.SpellCircleLayer;
import com.rallavel.duality.element.skill.circle.SpellCirclePhase;
import com.rallavel.duality.element.skill.circle.SpellCirclePlane;
import com.rallavel.duality.element.skill.circle.SpellCircleRegistry;
import com.rallavel.duality.element.skill.circle.SpellCircleRung;
import com.rallavel.duality.element.skill.circle.SpellGlyphs;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/*
 * The renderer. It owns the active circles (each keyed by the casting entity id so the latest packet
 * replaces or updates the prior one), advances nothing itself, and draws each circle with
 * SpellCircleGeometry using a per-phase opacity + scale envelope.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class SpellCircleRenderer {

    private static final Map<Integer, ActiveSpellCircle> ACTIVE = new ConcurrentHashMap<>();

    private static final float FADE_IN_TICKS = 3.0F;

    private static final float TICK_DEPTH = 0.055F;
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    private static final float HALF_PI = (float) (Math.PI / 2.0);
    /** Golden angle (rad) — gives different casters well-separated base orientations. */
    private static final float GOLDEN_ANGLE = 2.3999631F;
    /** Segment count for the core disc and its ring. */
    private static final int CORE_SEGMENTS = 24;

    private SpellCircleRenderer() {
    }

    /*
     * Entry point from the packet. A fresh circle replaces the ACTIVE entry when there is none yet,
     * when the packet is a CHARGING one, or when the caster switched to a different circle; otherwise
     * the existing entry is kept and only its phase is advanced.
     */
    public static void accept(S2CSpellCirclePacket packet) {
        if (packet == null) {
            return;
        }
        SpellCircleDefinition def = SpellCircleRegistry.byId(packet.circleId());
        if (def == null) {
            return;
        }
        ActiveSpellCircle active = ACTIVE.get(packet.casterEntityId());
        // A CHARGING packet always starts a new circle, even for the same definition, so a recast
        // restarts the charge instead of carrying over the old state. A later RELEASE or CANCELLED
        // packet for the same definition keeps the existing entry and only changes its phase.
        boolean createFresh = active == null
                || packet.phase() == SpellCirclePhase.CHARGING
                || active.definition != def;
        if (createFresh) {
            active = new ActiveSpellCircle(packet.casterEntityId(), def, packet.plane(),
                    packet.position(), packet.yaw(), packet.pitch(), packet.radius(), packet.charmRung());
            ACTIVE.put(packet.casterEntityId(), active);
        }
        active.enterPhase(packet.phase(), packet.startTick(), packet.endTick());
    }

    /** Drops any circle whose phase window has fully elapsed. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            // With no level loaded there is nothing to draw against, so stale circles are dropped
            // instead of kept until the next world.
            ACTIVE.clear();
            return;
        }
        long time = level.m_46467_();
        // ConcurrentHashMap iterators never throw ConcurrentModificationException, so puts from
        // accept during this sweep are tolerated. The sweep may or may not see those new entries.
        Iterator<ActiveSpellCircle> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            if (it.next().expired(time)) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onPlayerCloned(ClientPlayerNetworkEvent.Clone event) {
        ACTIVE.clear();
    }

    /** Drop every in-flight circle. */
    public static void clear() {
        ACTIVE.clear();
    }

    /** Returns the fraction (0..1) the caster's circle has charged. Negative if no circle is charging. */
    public static float chargeProgressFor(int casterEntityId) {
        ActiveSpellCircle active = ACTIVE.get(casterEntityId);
        if (active == null || active.phase() != SpellCirclePhase.CHARGING) {
            return -1.0F;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return -1.0F;
        }
        // Uses partial 0, so the value only advances whole ticks; this suits tick-rate readers
        // rather than per-frame drawing.
        return active.chargeProgress(level.m_46467_(), 0.0F);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        long time = level.m_46467_();
        float partial = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // All circles share one render type and one buffer, so they are batched into a single
        // draw.
        VertexConsumer vc = buffers.m_6299_(SpellCircleRenderTypes.SPELL_CIRCLE);
        for (ActiveSpellCircle active : ACTIVE.values()) {
            drawCircle(vc, pose, active, level, cam, time, partial);
        }
        /* Flush the batch so the circles are drawn before any later stage. */
        buffers.m_109912_(SpellCircleRenderTypes.SPELL_CIRCLE);
    }

    private static void drawCircle(VertexConsumer vc, PoseStack pose, ActiveSpellCircle active,
            ClientLevel level, Vec3 cam, long time, float partial) {
        float alpha = alphaFor(active, time, partial);
        // Circles that are effectively invisible are skipped before any matrix work.
        if (alpha <= 0.01F) {
            return;
        }
        float charge = active.chargeProgress(time, partial);
        float radius = active.radius * scaleFor(active, charge, time, partial);
        if (radius <= 0.0F) {
            return;
        }

        Vec3 anchor = active.renderPosition(level, partial);
        // Every push must be matched by the pop after drawLayers; the early returns above come
        // before the push so the stack stays balanced.
        pose.m_85836_();
        // The pose stack here is camera-relative, so the anchor is offset by the camera position
        // rather than used as an absolute world position.
        pose.m_85837_(anchor.f_82479_ - cam.f_82479_, anchor.f_82480_ - cam.f_82480_, anchor.f_82481_ - cam.f_82481_);
        orient(pose, active, level, partial);
        // Scaling comes last, so every layer is authored in unit space: radius 1.0 is the rim, and
        // a circle of radius 3 with scale 0.84 draws its rim 2.52 blocks from the anchor.
        pose.m_85841_(radius, radius, radius);

        Matrix4f mat = pose.m_85850_().m_252922_();
        // Converts game ticks plus the partial tick into seconds at 20 ticks per second, which is
        // the unit the definition's spin and pulse rates use in Hz.
        // Game time is wrapped to one 24000-tick day first, so the float stays small enough to keep
        // sub-tick resolution on long-running worlds.
        float t = ((time % 24000L) + partial) / 20.0F;
        drawLayers(vc, mat, active, charge, alpha, t);
        pose.m_85849_();
    }

    /* VERTICAL_AIM circles face along the caster's yaw/pitch; every other plane lies flat. */
    private static void orient(PoseStack pose, ActiveSpellCircle active, ClientLevel level, float partial) {
        if (active.plane == SpellCirclePlane.VERTICAL_AIM) {
            // The 180° offset and negated pitch turn the circle's face toward the caster's look
            // direction.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - active.renderYaw(level, partial)));
            pose.m_252781_(Axis.f_252529_.m_252977_(-active.renderPitch(level, partial)));
        } else {
            // Non-aimed planes are tipped −90° about X to lie flat instead of standing upright.
            pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        }
    }

    /* Draws every layer of the circle; each layer spins at its authored rate, offset by a per-caster
     * base angle so that different casters' circles don't line up. */
    private static void drawLayers(VertexConsumer vc, Matrix4f mat, ActiveSpellCircle active,
            float charge, float alpha, float t) {
        final SpellCircleDefinition def = active.definition;
        final SpellCirclePhase phase = active.phase();
        final int rung = active.charmRung;
        final int arcSegments = def.arcSegments();
        final float baseStrokeWidth = def.strokeWidth() * SpellCircleRung.strokeMultiplier(rung);
        final int tickDensity = SpellCircleRung.tickCount(
                def.tickCount(), rung);
        final int primary = def.primaryColor();
        final int accent = def.accentColor();
        final float flowSpeed = SpellCircleRung.spinMultiplier(rung);
        // Each caster id gets a base angle spread by the golden angle, so neighbouring ids don't
        // line up. For example, id 3 gives 3 × 2.39996 = 7.19989, and 7.19989 mod 2π = 0.9167 rad.
        final float phaseOffset = ((active.casterEntityId * GOLDEN_ANGLE) % TWO_PI);

        final float outerSpin = phaseOffset + TWO_PI * def.outerSpinHz() * flowSpeed * t;
        final float glyphSpin = phaseOffset + TWO_PI * def.glyphSpinHz() * flowSpeed * t;
        final float innerSpin = phaseOffset + TWO_PI * def.innerSpinHz() * flowSpeed * t;
        final float symbolSpin = phaseOffset + TWO_PI * def.symbolSpinHz() * flowSpeed * t;

        outerRing(vc, mat, phase, charge, alpha, outerSpin, arcSegments, baseStrokeWidth, tickDensity, primary, accent);
        ringStack(vc, mat, def, reveal(def, phase, charge, SpellCircleLayer.RING_STACK, alpha), outerSpin,
                arcSegments, baseStrokeWidth, primary, accent);
        glyphRing(vc, mat, def, phase, charge, alpha, glyphSpin, baseStrokeWidth, accent);
        innerRing(vc, mat, def, reveal(def, phase, charge, SpellCircleLayer.INNER_RING, alpha), innerSpin,
                arcSegments, baseStrokeWidth, primary, accent);
        spellSymbol(vc, mat, def, reveal(def, phase, charge, SpellCircleLayer.SPELL_SYMBOL, alpha), symbolSpin,
                baseStrokeWidth, primary);
        arcaneCore(vc, mat, def, reveal(def, phase, charge, SpellCircleLayer.ARCANE_CORE, alpha), charge, t,
                innerSpin, baseStrokeWidth);
    }

    /** Scales the circle's opacity by the layer's reveal for the current phase and charge. */
    private static float reveal(SpellCircleDefinition def, SpellCirclePhase phase, float charge,
            SpellCircleLayer layer, float alpha) {
        return alpha * layer.reveal(def, phase, charge);
    }

    /* OUTER CONTAINMENT RING — primary rim, accent trim (swept with the charge while CHARGING) and
     * inward radial ticks. */
    private static void outerRing(VertexConsumer vc, Matrix4f mat, SpellCirclePhase phase, float charge, float oA,
            float rotation, int arcSegments, float baseStrokeWidth, int tickDensity, int primary, int accent) {
        SpellCircleGeometry.ring(vc, mat, 1.0F, baseStrokeWidth, arcSegments, primary, oA, rotation);
        float trimR = 0.9065F;
        if (phase == SpellCirclePhase.CHARGING) {
            // The sweep is clamped to 0..2π, so a charge above 1 never overdraws and a negative
            // charge draws nothing.
            float trimSweep = TWO_PI * Math.max(0.0F, Math.min(1.0F, charge));
            SpellCircleGeometry.arcRing(vc, mat, trimR, baseStrokeWidth * 0.6F, arcSegments, accent, oA, rotation,
                    trimSweep);
        } else {
            /* RELEASE / CANCELLED: charging has finished, so the trim is drawn complete and counter-rotating. */
            SpellCircleGeometry.ring(vc, mat, trimR, baseStrokeWidth * 0.6F, arcSegments, accent, oA * 0.8F,
                    -rotation);
        }
        SpellCircleGeometry.radialTicks(vc, mat, 0.945F, TICK_DEPTH,
                baseStrokeWidth * 0.85F, tickDensity, accent, oA * 0.85F, rotation);
    }

    /* RINGS STACK — concentric rings stepping inward from the rim, alternating colour and direction,
     * stopping before the inner ring. */
    private static void ringStack(VertexConsumer vc, Matrix4f mat, SpellCircleDefinition def, float sA,
            float rotation, int arcSegments, float baseStrokeWidth, int primary, int accent) {
        int sCount = def.ringCount();
        if (sCount <= 0 || sA <= 0.01F) {
            return;
        }
        float spacing = def.ringSpacing();
        float bandFloor = def.innerRadius() + spacing * 0.5F;
        for (int i = 1; i <= sCount; i++) {
            // Rings step inward from the rim by spacing × i and stop half a spacing above the
            // inner radius. For example, with spacing 0.1 and innerRadius 0.5 the floor is 0.55,
            // so rings are drawn at 0.9, 0.8, 0.7 and 0.6.
            float ring = 1.0F - spacing * i;
            if (ring <= bandFloor) {
                break;
            }
            boolean counterRotating = (i & 1) == 0;
            // Odd i uses the primary colour and turns with the outer spin at 1 + 0.18i. Even i
            // uses the accent colour and turns against it at 1 + 0.30i, so i=1 gives 1.18 and i=2
            // gives −1.6.
            float iRate = counterRotating ? -(1.0F + 0.30F * i) : (1.0F + 0.18F * i);
            int iCol = counterRotating ? accent : primary;
            SpellCircleGeometry.ring(vc, mat, ring, baseStrokeWidth * (counterRotating ? 0.45F : 0.6F),
                    Math.max(24, arcSegments / 2), iCol, sA * (0.75F - 0.07F * i), rotation * iRate);
        }
    }

    /* GLYPH RING — the revealed glyphs laid out evenly around the glyph radius; the glyph being written
     * while charging is drawn brighter. */
    private static void glyphRing(VertexConsumer vc, Matrix4f mat, SpellCircleDefinition def, SpellCirclePhase phase,
            float charge, float alpha, float rotation, float baseStrokeWidth, int accent) {
        int glyphCount = def.glyphCount();
        if (glyphCount <= 0) {
            return;
        }
        int revealed = def.revealedGlyphs(charge, phase);
        float step = TWO_PI / glyphCount;
        float glyphRadius = def.glyphRingRadius();
        for (int i = 0; i < revealed; i++) {
            // Glyphs keep evenly spaced slots based on the full glyph count, so revealing more
            // glyphs fills slots without shifting the ones already shown.
            float angle = rotation + step * i;
            // Only the most recently revealed glyph counts as the one being written, and only
            // while CHARGING.
            boolean writing = phase == SpellCirclePhase.CHARGING && i == revealed - 1;
            SpellCircleGeometry.glyph(vc, mat, SpellGlyphs.strokes(def.glyphAt(i)),
                    (float) Math.cos(angle) * glyphRadius, (float) Math.sin(angle) * glyphRadius,
                    def.glyphScale(), angle - HALF_PI, baseStrokeWidth * 0.9F, accent,
                    alpha * (writing ? 1.0F : 0.8F));
        }
    }

    /* INNER GEOMETRY RING — a ring at the inner radius plus, from three chords up, a counter-rotating
     * chord lattice. */
    private static void innerRing(VertexConsumer vc, Matrix4f mat, SpellCircleDefinition def, float iA,
            float rotation, int arcSegments, float baseStrokeWidth, int primary, int accent) {
        float geoRadius = def.innerRadius();
        SpellCircleGeometry.ring(vc, mat, geoRadius, baseStrokeWidth * 0.8F, Math.max(24, arcSegments / 2), primary,
                iA * 0.9F, rotation);
        // Fewer than three chords cannot form a lattice, so only the ring is drawn.
        if (def.chordCount() >= 3) {
            SpellCircleGeometry.chordLattice(vc, mat, geoRadius, def.chordCount(),
                    baseStrokeWidth * 0.6F, accent, iA * 0.55F, -rotation);
        }
    }

    /* SPELL SYMBOL — the definition's star polygon; nothing below three points. */
    private static void spellSymbol(VertexConsumer vc, Matrix4f mat, SpellCircleDefinition def, float sA,
            float rotation, float baseStrokeWidth, int primary) {
        if (def.symbolPoints() < 3) {
            return;
        }
        SpellCircleGeometry.starPolygon(vc, mat, def.symbolPoints(), def.symbolSkip(), def.symbolRadius(),
                baseStrokeWidth * 0.95F, primary, sA * 0.95F, rotation);
    }

    /* CENTER — a pulsing core disc that brightens with charge, framed by a thin ring. */
    private static void arcaneCore(VertexConsumer vc, Matrix4f mat, SpellCircleDefinition def, float cA,
            float charge, float t, float rotation, float baseStrokeWidth) {
        // The core radius swings ±13% around its authored size, between 0.87× and 1.13×.
        float pulse = 1.0F + 0.13F * (float) Math.sin(TWO_PI * def.corePulseHz() * t);
        float coreRadius = def.coreRadius() * pulse;
        int centerCol = def.coreColor();
        // Core opacity rises from 0.30 of cA at no charge to 0.65 at full charge.
        SpellCircleGeometry.disc(vc, mat, coreRadius, CORE_SEGMENTS, centerCol, cA * (0.3F + 0.35F * charge));
        SpellCircleGeometry.ring(vc, mat, coreRadius * 1.4F, baseStrokeWidth * 0.7F, CORE_SEGMENTS, centerCol,
                cA * 0.75F, rotation);
    }

    /** Global opacity envelope: linear fade-in while CHARGING, a square fade-out during RELEASE and a
     *  linear dissolve during CANCELLED. */
    private static float alphaFor(ActiveSpellCircle active, long time, float partial) {
        float progress = active.phaseProgress(time, partial);
        // This switch covers every phase with no default, so adding a phase forces both envelopes
        // to be updated.
        return switch (active.phase()) {
            // The fade-in depends on elapsed ticks, not on phase progress, so it lasts 3 ticks
            // whatever the charge length. At 1.5 ticks elapsed, alpha is 0.5.
            case CHARGING -> Math.min(1.0F, active.phaseElapsedTicks(time, partial) / FADE_IN_TICKS);
            // Squaring progress keeps the circle bright early and drops it late. At half progress,
            // alpha is 1 − 0.25 = 0.75.
            case RELEASE -> Math.max(0.0F, 1.0F - progress * progress);
            // A cancelled circle starts at 0.85 opacity and fades linearly. At half progress it is
            // 0.425.
            case CANCELLED -> Math.max(0.0F, 1.0F - progress) * 0.85F;
        };
    }

    /* Scale envelope: grows slightly with charge while CHARGING, expands during RELEASE and shrinks
     * back during CANCELLED. */
    private static float scaleFor(ActiveSpellCircle active, float charge, long time, float partial) {
        float progress = active.phaseProgress(time, partial);
        return switch (active.phase()) {
            // Charge eases the circle from 0.84 to full size. At charge 0.5, easeOut gives 0.875,
            // so the scale is 0.98.
            case CHARGING -> 0.84F + 0.16F * easeOut(charge);
            // A release grows the circle up to 1.42× its radius. A cancel shrinks it linearly to
            // 0.7×.
            case RELEASE -> 1.0F + 0.42F * easeOut(progress);
            case CANCELLED -> 1.0F - 0.3F * progress;
        };
    }

    private static float easeOut(float t) {
        // The input is clamped to 0..1, and the cubic ease-out reaches 1 at t = 1 with zero slope.
        // For example, easeOut(0.5) = 1 − 0.5³ = 0.875.
        float c = Math.max(0.0F, Math.min(1.0F, t));
        float inv = 1.0F - c;
        return 1.0F - inv * inv * inv;
    }
}
