/*
 * Spawns client-side particle and sound effects for elemental spells, both for a cast in progress
 * and for an impact point. triggerCastStage reads the caster's position and facing, builds a
 * hand-level origin, and dispatches on the element id to a per-element renderer. That renderer
 * picks one of four phases from the progress value and calls shared shape helpers: orbital ring,
 * hexagram, inward spiral, helix and forward cone. triggerImpactVFX takes a fixed world position
 * and dispatches the same way to impact renderers, most of which reuse renderLayeredImpact. No
 * state is kept between calls, so each call emits only that moment's particles and sounds.
 */
package com.rallavel.duality.client.vfx;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Skill VFX engine — every animation tells the SPELL STORY from
 * the camera's POV. Four phases:
 *
 *   0.00–0.20 CHARGE   — energy gathers near the caster (slow, building)
 *   0.20–0.60 PEAK     — full visual intensity; ring orbits, helix spin
 *   0.60–0.80 RELEASE  — energy packs together NEAR THE PLAYER (yes —
 *                        towards the camera)
 *   0.80–1.00 FIRE     — explosive outward cone toward the target
 *
 * Elements get hand-tuned signature motion instead of "burst in front".
 */
@OnlyIn(Dist.CLIENT)
public final class SpellVFXEngine
{
    /**
     * Static utility holder, so instantiation is blocked.
     */
    private SpellVFXEngine() {}

    /**
     * Emits one phase's worth of cast effects for the given entity. It must be called again with
     * changing progress to play the full sequence, because nothing is remembered between calls.
     * Progress is not clamped: a value below 0.20 (including negatives) always draws CHARGE, and
     * anything at or above 0.80 (including values over 1) draws FIRE.
     */
    public static void triggerCastStage(int casterEntityId,
                                         @Nonnull ResourceLocation elementId,
                                         @Nonnull ResourceLocation skillId,
                                         float progress)
    {
        Minecraft mc = Minecraft.m_91087_();
        // Without a loaded level (f_91073_) there is nothing to spawn into, and every helper below
        // dereferences it, so the method bails out first.
        if (mc.f_91073_ == null) return;
        Entity caster = mc.f_91073_.m_6815_(casterEntityId);
        // An id that resolves to no entity, or one failing the m_6084_ check, produces no effect
        // rather than an error.
        if (caster == null || !caster.m_6084_()) return;

        // The look vector is reused by every renderer to orient rings and cones, so it is read
        // once here.
        Vec3 look = caster.m_20154_();
        // Hand position ~ 0.55 forward + 60 % of the caster's height up.
        Vec3 origin = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.6, 0)
                .m_82549_(look.m_82490_(0.55));

        // Dispatch uses the string from m_135815_, so only these exact lower-case names get
        // signature effects; any other id falls through to the generic scatter. The generic branch
        // does not receive the caster.
        switch (elementId.m_135815_())
        {
            case "fire"    -> renderFireCast   (mc, caster, origin, look, progress);
            case "ice"     -> renderIceCast    (mc, caster, origin, look, progress);
            case "lightning" -> renderLightningCast(mc, caster, origin, look, progress);
            case "water"   -> renderWaterCast  (mc, caster, origin, look, progress);
            case "earth"   -> renderEarthCast  (mc, caster, origin, look, progress);
            case "nature"  -> renderNatureCast (mc, caster, origin, look, progress);
            case "light"   -> renderLightCast  (mc, caster, origin, look, progress);
            case "darkness"-> renderDarknessCast(mc, caster, origin, look, progress);
            case "wind"    -> renderWindCast   (mc, caster, origin, look, progress);
            default        -> renderGenericCast(mc, origin, look, progress);
        }
    }

    /**
     * Impact effects are anchored at raw coordinates rather than an entity, so they still work
     * when the target is gone; only a missing level stops them.
     */
    public static void triggerImpactVFX(double x, double y, double z,
                                         @Nonnull ResourceLocation elementId,
                                         @Nonnull ResourceLocation skillId)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 pos = new Vec3(x, y, z);

        // Same element keys as the cast dispatch, so an element added to one switch also needs a
        // branch in the other.
        switch (elementId.m_135815_())
        {
            case "fire"    -> renderFireImpact   (mc, pos);
            case "ice"     -> renderIceImpact    (mc, pos);
            case "lightning" -> renderLightningImpact(mc, pos);
            case "water"   -> renderWaterImpact  (mc, pos);
            case "earth"   -> renderEarthImpact  (mc, pos);
            case "nature"  -> renderNatureImpact (mc, pos);
            case "light"   -> renderLightImpact  (mc, pos);
            case "darkness"-> renderDarknessImpact(mc, pos);
            case "wind"    -> renderWindImpact   (mc, pos);
            default        -> renderGenericImpact(mc, pos);
        }
    }

    // ── Spell-story helpers ───────────────────────────────────────────────

    /** Right-pointing horizontal vector perpendicular to look (for spiral). */
    private static Vec3 getRightVector(Vec3 look)
    {
        // cross(look, +Y) is robust enough; if looking straight up or down
        // we fall back to +X.
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        // The cross product with +Y shrinks to near zero when look is almost vertical. The 1.0e-4
        // test on m_82556_ catches that before it would yield a degenerate axis, and +X is
        // substituted.
        if (right.m_82556_() < 1.0e-4) right = new Vec3(1, 0, 0);
        // Normalised so that the radius arguments passed to the shape helpers are true distances
        // from origin.
        return right.m_82541_();
    }

    /** Up-pointing angular vector orthogonal to look. */
    private static Vec3 getUpVector(Vec3 look, Vec3 right)
    {
        // Crossing right with look gives the third axis of a frame around the look direction.
        // Rings built from right and up therefore always face the camera direction instead of
        // lying flat in world XZ.
        return right.m_82537_(look).m_82541_();
    }

    /** Spawn N particles in a thin ring at given orbital radius around origin. */
    private static void renderOrbitalRing(Minecraft mc, Vec3 origin,
                                           Vec3 right, Vec3 up,
                                           double radius, int count,
                                           ParticleOptions particle, double speedMult)
    {
        // A count of 0 or less spawns nothing. Otherwise the particles are evenly spaced: count 8
        // gives a 45° step, count 6 gives 60°.
        for (int i = 0; i < count; i++)
        {
            double a = 2.0 * Math.PI * i / (double) count;
            // The offset is a point on a circle of the given radius in the right/up plane, centred
            // on origin.
            Vec3 offset = right.m_82490_(Math.cos(a) * radius)
                    .m_82549_(up.m_82490_(Math.sin(a) * radius));
            // Velocity is the same offset scaled by speedMult, so motion is purely radial. A
            // positive multiplier pushes particles outward and a negative one pulls them in. For
            // example, radius 0.5 with 0.04 gives speed 0.02 outward, and radius 0.2 with -0.08
            // gives 0.016 inward.
            mc.f_91073_.m_7106_(particle,
                    origin.f_82479_ + offset.f_82479_, origin.f_82480_ + offset.f_82480_, origin.f_82481_ + offset.f_82481_,
                    offset.f_82479_ * speedMult, offset.f_82480_ * speedMult, offset.f_82481_ * speedMult);
        }
    }

    /** Hexagonal star pattern — used by Ice. 6 corner points. */
    private static void renderHexagonalStar(Minecraft mc, Vec3 origin,
                                             Vec3 right, Vec3 up,
                                             double radius, ParticleOptions particle)
    {
        // Six corners spaced 60° apart on a circle of the given radius.
        int points = 6;
        for (int i = 0; i < points; i++)
        {
            double a1 = 2.0 * Math.PI * i / points;
            // The second point is two corners ahead (120°). Even starting corners trace triangle
            // 0→2→4 and odd ones trace 1→3→5, and together the two overlapping triangles form the
            // six-pointed star.
            double a2 = 2.0 * Math.PI * (i + 2) / points;
            Vec3 p1 = right.m_82490_(Math.cos(a1) * radius).m_82549_(up.m_82490_(Math.sin(a1) * radius));
            Vec3 p2 = right.m_82490_(Math.cos(a2) * radius).m_82549_(up.m_82490_(Math.sin(a2) * radius));
            // connect each point to the one two steps ahead → 6-pointed star
            for (int t = 0; t <= 2; t++)
            {
                // f takes the values 0, 0.5 and 1, so each edge gets its two endpoints plus a
                // midpoint. That is 18 spawns in all, with every corner drawn twice because it
                // ends one edge and starts another.
                double f = t / 2.0;
                Vec3 p = p1.m_165921_(p2, f);
                mc.f_91073_.m_7106_(particle,
                        origin.f_82479_ + p.f_82479_, origin.f_82480_ + p.f_82480_, origin.f_82481_ + p.f_82481_,
                        0, 0.01, 0);
            }
        }
    }

    /** Inward spiral — used by Darkness. Particles move toward origin. */
    private static void renderInwardSpiral(Minecraft mc, Vec3 origin,
                                            Vec3 right, Vec3 up, int count,
                                            ParticleOptions primary, ParticleOptions secondary)
    {
        for (int i = 0; i < count; i++)
        {
            // t runs from 0 up to (count-1)/count, never reaching 1, so the spiral stops just
            // short of two full turns and just outside radius 0.1.
            double t = (double) i / count;
            double angle = t * Math.PI * 4.0;        // 2 turns
            // Worked value: with count 12, i = 0 sits at radius 1.0 and i = 11 at 0.9/12 + 0.1 =
            // 0.175.
            double radius = (1.0 - t) * 0.9 + 0.1;   // shrinks from 1.0 toward 0.1
            Vec3 offset = right.m_82490_(Math.cos(angle) * radius)
                    .m_82549_(up.m_82490_(Math.sin(angle) * radius));
            // Inward velocity (-offset)
            Vec3 vel = offset.m_82490_(-0.15);
            // Particles alternate between the two types by index parity, so count 12 gives six of
            // each.
            ParticleOptions p = (i % 2 == 0) ? primary : secondary;
            mc.f_91073_.m_7106_(p,
                    origin.f_82479_ + offset.f_82479_, origin.f_82480_ + offset.f_82480_, origin.f_82481_ + offset.f_82481_,
                    vel.f_82479_, vel.f_82480_, vel.f_82481_);
        }
    }

    /** Helix — used by Nature / Water. 2 turns along the look axis. */
    private static void renderHelix(Minecraft mc, Vec3 origin, Vec3 look,
                                     Vec3 right, Vec3 up, double radius, int count,
                                     ParticleOptions particle)
    {
        for (int i = 0; i < count; i++)
        {
            double t = (double) i / count;
            double angle = t * Math.PI * 4.0;
            // dz spreads the particles along the look axis from -0.4 toward +0.4 around origin.
            // With count 10 the last one sits at (0.9 - 0.5) * 0.8 = 0.32. The radius stays
            // constant, unlike the inward spiral.
            double dz = (t - 0.5) * 0.8;
            Vec3 axis = look.m_82490_(dz);
            Vec3 ringOffset = right.m_82490_(Math.cos(angle) * radius)
                    .m_82549_(up.m_82490_(Math.sin(angle) * radius));
            Vec3 p = origin.m_82549_(axis).m_82549_(ringOffset);
            // Helix particles only drift upward at 0.01; the spiral shape comes from placement,
            // not motion.
            mc.f_91073_.m_7106_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0.01, 0);
        }
    }

    /** Cone outward — used during release stage. */
    private static void renderConeRelease(Minecraft mc, Vec3 origin, Vec3 look,
                                           int count, double speed,
                                           ParticleOptions primary, ParticleOptions secondary)
    {
        // Every particle starts at origin. The cone shape comes only from the randomised velocity
        // directions.
        for (int i = 0; i < count; i++)
        {
            // Random spread around look so the cone fans out a bit
            Vec3 spread = look.m_82520_(
                    (Math.random() - 0.5) * 0.35,
                    (Math.random() - 0.5) * 0.35,
                    (Math.random() - 0.5) * 0.35
            ).m_82541_().m_82490_(speed);

            // Even indices get primary and odd ones get secondary, so count 10 gives five of each.
            ParticleOptions p = (i % 2 == 0) ? primary : secondary;
            // The jitter is at most ±0.175 per component before re-normalising. The spread angle
            // therefore depends on how long look is, while every particle leaves at exactly the
            // given speed.
            mc.f_91073_.m_7106_(p, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    spread.f_82479_, spread.f_82480_, spread.f_82481_);
        }
    }

    /** Layered impact: bright flash + ring + secondary detail. */
    private static void renderLayeredImpact(Minecraft mc, Vec3 pos,
                                             ParticleOptions flashCore,
                                             ParticleOptions ringParticle,
                                             ParticleOptions secondaryDebris)
    {
        // Core flash
        mc.f_91073_.m_7106_(flashCore, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 0, 0, 0);
        // 14-particle expanding ring
        int ringCount = 14;
        // Fourteen ring particles are spaced about 25.7° apart in the world XZ plane, independent
        // of any look direction.
        for (int i = 0; i < ringCount; i++)
        {
            double a = 2.0 * Math.PI * i / ringCount;
            // The ring direction has length 0.55. Particles spawn at 0.2 of that (0.11 from
            // centre) and move out at 0.12 of it (0.066 horizontal speed) while rising at 0.03, so
            // the ring visibly expands from a tight start.
            double rx = Math.cos(a) * 0.55, rz = Math.sin(a) * 0.55;
            mc.f_91073_.m_7106_(ringParticle,
                    pos.f_82479_ + rx * 0.2, pos.f_82480_ + 0.2, pos.f_82481_ + rz * 0.2,
                    rx * 0.12, 0.03, rz * 0.12);
        }
        // A few scattered secondary particles
        for (int i = 0; i < 8; i++)
        {
            // Debris is placed in a box ±0.4 horizontally and 0 to 0.8 above pos. Velocity is 5%
            // of that offset, so each piece drifts away from the base point; a piece spawned 0.8
            // up rises at 0.04.
            double rx = (Math.random() - 0.5) * 0.8;
            double ry = Math.random() * 0.8;
            double rz = (Math.random() - 0.5) * 0.8;
            mc.f_91073_.m_7106_(secondaryDebris,
                    pos.f_82479_ + rx, pos.f_82480_ + ry, pos.f_82481_ + rz,
                    rx * 0.05, ry * 0.05, rz * 0.05);
        }
    }

    // ── Fire ──────────────────────────────────────────────────────────────
    private static void renderFireCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        // These phase boundaries (0.20, 0.60, 0.80) are repeated in every element renderer, so
        // changing the timing means editing each one.
        if (p < 0.20f)
        {
            // CHARGE — single particle at origin
            mc.f_91073_.m_7106_(ParticleTypes.f_123756_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.02, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — ring orbits origin at radius 0.5, inner ring counter-moves
            renderOrbitalRing(mc, origin, right, up, 0.5, 8, ParticleTypes.f_123744_, 0.04);
            // The inner ring gets a negative multiplier: it shrinks while the outer 0.5 ring
            // expands, giving the counter-motion.
            renderOrbitalRing(mc, origin, right, up, 0.3, 6, ParticleTypes.f_175834_, -0.04);
        }
        else if (p < 0.80f)
        {
            // RELEASE — particles drawn in toward origin (gather near player)
            mc.f_91073_.m_7106_(ParticleTypes.f_123756_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.05, 0);
            // A tighter ring pulled inward at twice the peak speed, plus a faster-rising core
            // particle, reads as energy condensing at the hand.
            renderOrbitalRing(mc, origin, right, up, 0.2, 8, ParticleTypes.f_123744_, -0.08);
        }
        else
        {
            // FIRE — explosive cone toward camera forward (look)
            renderConeRelease(mc, origin, look, 10, 0.38, ParticleTypes.f_123744_, ParticleTypes.f_123756_);
        }
    }
    /**
     * Three-layer impact with fire-themed particle types and no sound.
     */
    private static void renderFireImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123756_, ParticleTypes.f_123744_, ParticleTypes.f_123777_);
    }

    // ── Ice ───────────────────────────────────────────────────────────────
    private static void renderIceCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        // Ice holds its charge particle still (zero velocity), whereas fire's charge drifts
        // upward.
        if (p < 0.20f)
        {
            // CHARGE — single motionless particle held at the hand
            mc.f_91073_.m_7106_(ParticleTypes.f_123751_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — hexagonal geometric star
            renderHexagonalStar(mc, origin, right, up, 0.55, ParticleTypes.f_175821_);
        }
        else if (p < 0.80f)
        {
            // RELEASE — pull in toward origin (icicle gathers)
            mc.f_91073_.m_7106_(ParticleTypes.f_123751_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
            // A 0.25 ring collapses inward at 0.015, slightly wider and slower than the 0.2/-0.08
            // rings used by fire and lightning.
            renderOrbitalRing(mc, origin, right, up, 0.25, 8, ParticleTypes.f_175821_, -0.06);
        }
        else
        {
            // FIRE — forward shard cone
            renderConeRelease(mc, origin, look, 8, 0.35, ParticleTypes.f_175821_, ParticleTypes.f_123751_);
        }
    }
    /**
     * Same layered impact shape as fire with ice particle types; no sound.
     */
    private static void renderIceImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123751_, ParticleTypes.f_175821_, ParticleTypes.f_123797_);
    }

    // ── Lightning ─────────────────────────────────────────────────────────
    private static void renderLightningCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        if (p < 0.20f)
        {
            // CHARGE — core particle at the hand
            mc.f_91073_.m_7106_(ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — electric ring with sparks at 4 quadrants
            for (int i = 0; i < 4; i++)
            {
                // Four sparks sit at 90° steps on a 0.45 circle in the look-facing plane. Each
                // gets random velocity up to ±0.1 per axis, so the ring crackles rather than holds
                // shape.
                double a = 2 * Math.PI * i / 4.0;
                Vec3 ps = origin.m_82549_(right.m_82490_(Math.cos(a) * 0.45)).m_82549_(up.m_82490_(Math.sin(a) * 0.45));
                mc.f_91073_.m_7106_(ParticleTypes.f_175830_, ps.f_82479_, ps.f_82480_, ps.f_82481_,
                        (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.2);
            }
            // This sound plays on roughly 35% of peak-phase calls, so how often it is heard
            // depends on how often the caller invokes this method.
            if (Math.random() < 0.35)
                mc.f_91073_.m_6263_(mc.f_91074_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                        SoundEvents.f_11739_, SoundSource.PLAYERS, 0.45f, 1.6f);
        }
        else if (p < 0.80f)
        {
            // RELEASE — energy folds back TOWARDS PLAYER (the gathering of power)
            mc.f_91073_.m_7106_(ParticleTypes.f_123747_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
            renderOrbitalRing(mc, origin, right, up, 0.2, 8, ParticleTypes.f_175830_, -0.08);
        }
        else
        {
            // FIRE — forward lightning cone
            renderConeRelease(mc, origin, look, 10, 0.45, ParticleTypes.f_175830_, ParticleTypes.f_123747_);
            // Unlike the peak crackle, this sound fires on every FIRE-phase call, not at random.
            mc.f_91073_.m_6263_(mc.f_91074_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    SoundEvents.f_12521_, SoundSource.PLAYERS, 0.85f, 1.2f);
        }
    }
    private static void renderLightningImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123747_, ParticleTypes.f_175830_, ParticleTypes.f_123815_);
        // Lightning's impact is one of only two impacts that add sound on top of the particles.
        mc.f_91073_.m_6263_(mc.f_91074_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS, 0.95f, 1.0f);
    }

    // ── Water ─────────────────────────────────────────────────────────────
    private static void renderWaterCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        // Water has no comments on its phases, but it follows the same CHARGE/PEAK/RELEASE/FIRE
        // branches as the other elements.
        if (p < 0.20f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123803_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.01, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — helix along the look axis
            renderHelix(mc, origin, look, right, up, 0.45, 10, ParticleTypes.f_123804_);
        }
        else if (p < 0.80f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123803_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.04, 0);
            // Release pairs a rising core particle with a 0.2 ring moving inward at 0.01.
            renderOrbitalRing(mc, origin, right, up, 0.2, 8, ParticleTypes.f_123804_, -0.05);
        }
        else
        {
            renderConeRelease(mc, origin, look, 10, 0.35, ParticleTypes.f_123769_, ParticleTypes.f_123803_);
        }
    }
    private static void renderWaterImpact(Minecraft mc, Vec3 pos)
    {
        // The same particle type serves as both flash core and ring, so only the debris layer
        // differs.
        renderLayeredImpact(mc, pos, ParticleTypes.f_123769_, ParticleTypes.f_123769_, ParticleTypes.f_123761_);
    }

    // ── Earth ─────────────────────────────────────────────────────────────
    private static void renderEarthCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        // Earth centres its first three phases on the caster's base position instead of the hand
        // origin. It builds no right/up frame, because its ring lies flat on the ground.
        Vec3 feet = caster.m_20182_();   // EARTH is grounded — uses caster's feet
        if (p < 0.20f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123757_, feet.f_82479_, feet.f_82480_ + 0.1, feet.f_82481_, 0, 0.02, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — terrain ring rising from the ground around player
            for (int i = 0; i < 8; i++)
            {
                // Eight particles 45° apart on a 0.65 world-XZ circle, 0.1 above the base, each
                // rising at 0.05; the ring ignores the look direction.
                double a = 2 * Math.PI * i / 8.0;
                double rx = Math.cos(a) * 0.65, rz = Math.sin(a) * 0.65;
                mc.f_91073_.m_7106_(ParticleTypes.f_123759_, feet.f_82479_ + rx, feet.f_82480_ + 0.1, feet.f_82481_ + rz,
                        0, 0.05, 0);
            }
        }
        else if (p < 0.80f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123759_, feet.f_82479_, feet.f_82480_ + 0.1, feet.f_82481_, 0, 0.08, 0);
        }
        else
        {
            // Only FIRE switches back to the hand origin, so the burst leaves from the hand toward
            // the target while the earlier phases stay on the ground.
            mc.f_91073_.m_7106_(ParticleTypes.f_123812_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
            renderConeRelease(mc, origin, look, 8, 0.32, ParticleTypes.f_123759_, ParticleTypes.f_123797_);
        }
    }
    private static void renderEarthImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123812_,
                ParticleTypes.f_123759_, ParticleTypes.f_123797_);
    }

    // ── Nature ────────────────────────────────────────────────────────────
    private static void renderNatureCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        if (p < 0.20f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123748_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.02, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — vine spiral (helix)
            renderHelix(mc, origin, look, right, up, 0.5, 10, ParticleTypes.f_123749_);
        }
        else if (p < 0.80f)
        {
            // Nature's release is a single rising particle with no inward ring, unlike most other
            // elements.
            mc.f_91073_.m_7106_(ParticleTypes.f_123748_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.04, 0);
        }
        else
        {
            renderConeRelease(mc, origin, look, 10, 0.30, ParticleTypes.f_123749_, ParticleTypes.f_175833_);
        }
    }
    private static void renderNatureImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123748_, ParticleTypes.f_123749_, ParticleTypes.f_175826_);
    }

    // ── Light ─────────────────────────────────────────────────────────────
    private static void renderLightCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        if (p < 0.20f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123751_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — 6-point light ring + occasional chime
            renderOrbitalRing(mc, origin, right, up, 0.35, 6, ParticleTypes.f_123810_, 0.01);
            // With the same 35% roll per call, the two sounds always play together when they play
            // at all.
            if (Math.random() < 0.35)
            {
                mc.f_91073_.m_6263_(mc.f_91074_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                        SoundEvents.f_11739_, SoundSource.PLAYERS, 0.40f, 1.8f);
                mc.f_91073_.m_6263_(mc.f_91074_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.45f, 1.5f);
            }
        }
        else if (p < 0.80f)
        {
            // RELEASE — light gathers towards player (sun collapsing in)
            mc.f_91073_.m_7106_(ParticleTypes.f_123751_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
            renderOrbitalRing(mc, origin, right, up, 0.2, 8, ParticleTypes.f_123810_, -0.05);
        }
        else
        {
            // FIRE — radiant burst
            renderConeRelease(mc, origin, look, 10, 0.40, ParticleTypes.f_123810_, ParticleTypes.f_123751_);
            // Two sounds are layered on every FIRE-phase call, each with its own volume and pitch.
            mc.f_91073_.m_6263_(mc.f_91074_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 0.85f, 1.6f);
            mc.f_91073_.m_6263_(mc.f_91074_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    SoundEvents.f_12049_, SoundSource.PLAYERS, 0.50f, 1.7f);
        }
    }
    private static void renderLightImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123751_, ParticleTypes.f_123810_, ParticleTypes.f_175827_);
        // Two sounds are stacked on the layered particles, the most audio of any impact.
        mc.f_91073_.m_6263_(mc.f_91074_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.95f, 1.9f);
        mc.f_91073_.m_6263_(mc.f_91074_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_11700_, SoundSource.PLAYERS, 0.60f, 1.8f);
    }

    // ── Darkness ──────────────────────────────────────────────────────────
    private static void renderDarknessCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        if (p < 0.20f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123765_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — INWARD SPIRAL dark particles (collapse towards the hand)
            renderInwardSpiral(mc, origin, right, up, 12, ParticleTypes.f_123746_, ParticleTypes.f_123765_);
        }
        else if (p < 0.80f)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123765_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0, 0);
            // This is the tightest and fastest-collapsing release ring: radius 0.15 at -0.1, an
            // inward speed of 0.015.
            renderOrbitalRing(mc, origin, right, up, 0.15, 8, ParticleTypes.f_123746_, -0.1);
        }
        else
        {
            renderConeRelease(mc, origin, look, 10, 0.38, ParticleTypes.f_123745_, ParticleTypes.f_123765_);
        }
    }
    private static void renderDarknessImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123765_, ParticleTypes.f_123746_, ParticleTypes.f_123755_);
    }

    // ── Wind ──────────────────────────────────────────────────────────────
    private static void renderWindCast(Minecraft mc, Entity caster, Vec3 origin, Vec3 look, float p)
    {
        Vec3 right = getRightVector(look);
        Vec3 up    = getUpVector(look, right);

        if (p < 0.20f)
        {
            // Wind's charge is one upward-drifting particle at the hand.
            mc.f_91073_.m_7106_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.02, 0);
        }
        else if (p < 0.60f)
        {
            // PEAK — big air ring orbiting outside
            renderOrbitalRing(mc, origin, right, up, 0.5, 10, ParticleTypes.f_123796_, 0.08);
        }
        else if (p < 0.80f)
        {
            // RELEASE — single rising puff at the hand (gathering before the gust)
            mc.f_91073_.m_7106_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0, 0.05, 0);
        }
        else
        {
            // Wind and lightning share the fastest cone speed, 0.45.
            renderConeRelease(mc, origin, look, 10, 0.45, ParticleTypes.f_123796_, ParticleTypes.f_123759_);
        }
    }
    private static void renderWindImpact(Minecraft mc, Vec3 pos)
    {
        renderLayeredImpact(mc, pos, ParticleTypes.f_123759_, ParticleTypes.f_123796_, ParticleTypes.f_123766_);
    }

    // ── Generic fallback ──────────────────────────────────────────────────
    private static void renderGenericCast(Minecraft mc, Vec3 origin, Vec3 look, float progress)
    {
        // The generic cast has no phases: every call emits four particles jittered within ±0.25 on
        // each axis around origin, rising at 0.02.
        for (int i = 0; i < 4; i++)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123797_,
                    origin.f_82479_ + (Math.random() - 0.5) * 0.5,
                    origin.f_82480_ + (Math.random() - 0.5) * 0.5,
                    origin.f_82481_ + (Math.random() - 0.5) * 0.5,
                    0, 0.02, 0);
        }
    }
    private static void renderGenericImpact(Minecraft mc, Vec3 pos)
    {
        // The generic impact places six particles within ±0.3 horizontally and up to 0.6 above
        // pos, all rising at 0.05 with no ring or flash.
        for (int i = 0; i < 6; i++)
        {
            mc.f_91073_.m_7106_(ParticleTypes.f_123797_,
                    pos.f_82479_ + (Math.random() - 0.5) * 0.6,
                    pos.f_82480_ + Math.random() * 0.6,
                    pos.f_82481_ + (Math.random() - 0.5) * 0.6,
                    0, 0.05, 0);
        }
    }
}
