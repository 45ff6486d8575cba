package com.rallavel.duality.client.spellcircle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Vertex-colour quad building blocks for spell circles.
 *
 * <p>All geometry is emitted as quads into a {@link VertexConsumer}, typically
 * one for {@link SpellCircleRenderTypes#SPELL_CIRCLE}. Positions are in a
 * local circle plane; callers supply the mapping to world space through the
 * {@link Matrix4f} pose.</p>
 *
 * Nothing in this class holds state; it is a set of geometric emitters.
 */
@OnlyIn(Dist.CLIENT)
public final class SpellCircleGeometry {

    /** Z coordinate of the local plane used by all circle primitives. */
    private static final float PLANE_Z = 0f;

    /** Minimum half-width, prevents degenerate thin quads at tiny scales. */
    private static final float MIN_HALF_WIDTH = 0.0005f;

    private SpellCircleGeometry() {}

    /**
     * Emit a filled annulus (ring band) between {@code inner} and
     * {@code outer}, tessellated into {@code seg} quads, and rotated
     * by {@code rotRad} within the circle plane.
     *
     * Coordinates are local circle-plane coordinates (in-plane X followed by in-plane Y).
     * The pose matrix maps them into world space.
     *
     * @param vc           target vertex consumer
     * @param pose         current pose-stack matrix
     * @param inner        inner radius (0 = filled disc)
     * @param outer        outer radius
     * @param seg          tessellation segments (must be >= 3)
     * @param rgb          packed 0xRRGGBB
     * @param alpha        0..1
     * @param rotRad       in-plane rotation (radians)
     */
    public static void annulus(VertexConsumer vc,
                               Matrix4f pose,
                               float inner,
                               float outer,
                               int seg,
                               int rgb,
                               float alpha,
                               float rotRad) {
        // Thin wrapper: a full turn starting at rotRad.
        arc(vc, pose, inner, outer, seg, rgb, alpha, rotRad, (float) (Math.PI * 2.0));
    }

    /**
     * Like {@link #annulus} but only covers the angular sub-range
     * {@code [startAngle, startAngle + sweep]}.
     */
    public static void arc(VertexConsumer vc,
                           Matrix4f pose,
                           float inner,
                           float outer,
                           int seg,
                           int rgb,
                           float alpha,
                           float startAngle,
                           float sweep) {
        // Skips empty or degenerate input: non-positive outer radius, fewer than 3 segments, or an
        // almost zero sweep.
        if (outer <= 0f || seg < 3 || Math.abs(sweep) < 1e-4f) return;
        float in = Math.max(0f, inner);
        // Step count scales with the swept fraction of a full circle.
        double fraction = seg * Math.abs(sweep) / (Math.PI * 2.0) - 1.0e-3;
        // Never fewer than 2 steps, even for very short arcs.
        int steps = Math.max(2, (int) Math.ceil(fraction));

        // Precompute cos/sin step deltas once for the whole arc.
        float deltaAngle = sweep / steps;
        float cosD = (float) Math.cos(deltaAngle);
        float sinD = (float) Math.sin(deltaAngle);
        float c = (float) Math.cos(startAngle);
        float s = (float) Math.sin(startAngle);

        for (int i = 0; i < steps; i++) {
            // Rotates by deltaAngle through the angle-sum formulas instead of calling cos and sin
            // per step; float error builds up over long loops.
            float nextC = c * cosD - s * sinD;
            float nextS = c * sinD + s * cosD;

            // Local circle-plane coordinates; uniform plane Z is baked into the vertex.
            float ix1 = c * in,    iy1 = s * in;
            float ox1 = c * outer, oy1 = s * outer;
            float ox2 = nextC * outer, oy2 = nextS * outer;
            float ix2 = nextC * in,    iy2 = nextS * in;

            // Inner radius 0 makes the two inner corners coincide, giving a triangle wedge.
            quad(vc, pose, ix1, iy1, ox1, oy1, ox2, oy2, ix2, iy2, rgb, alpha);
            c = nextC; s = nextS;
        }
    }

    /**
     * Emit a stroked ring of the given line width around {@code radius}.
     *
     * @param radius      mid-ring radius
     * @param thickness   line width (in blocks)
     * @param seg         tessellation segments
     */
    public static void ring(VertexConsumer vc,
                            Matrix4f pose,
                            float radius,
                            float thickness,
                            int seg,
                            int rgb,
                            float alpha,
                            float rotRad) {
        // A zero or negative thickness still draws a hairline 0.001 blocks wide.
        float half = Math.max(MIN_HALF_WIDTH, thickness * 0.5f);
        // A half-width larger than the radius gives a negative inner radius, which arc clamps to 0
        // and fills as a disc.
        annulus(vc, pose, radius - half, radius + half, seg, rgb, alpha, rotRad);
    }

    /**
     * Arc variant of {@link #ring} — a partial stroked ring.
     */
    public static void arcRing(VertexConsumer vc,
                               Matrix4f pose,
                               float radius,
                               float thickness,
                               int seg,
                               int rgb,
                               float alpha,
                               float startAngle,
                               float sweep) {
        float half = Math.max(MIN_HALF_WIDTH, thickness * 0.5f);
        arc(vc, pose, radius - half, radius + half, seg, rgb, alpha, startAngle, sweep);
    }

    /**
     * Emit {@code count} short radial ticks starting at {@code radius}, equally spaced
     * around the circle.
     *
     * @param length  how far each tick extends past {@code radius}
     */
    public static void radialTicks(VertexConsumer vc,
                                   Matrix4f pose,
                                   float radius,
                                   float length,
                                   float thickness,
                                   int count,
                                   int rgb,
                                   float alpha,
                                   float rotRad) {
        if (count <= 0 || length <= 0f) return;
        float half = Math.max(MIN_HALF_WIDTH, thickness * 0.5f);
        float outer = radius + length;
        // Ticks are evenly spaced, so with count 4 they sit a quarter turn apart, starting at
        // rotRad.
        float delta = (float) (Math.PI * 2.0 / count);
        float cosD = (float) Math.cos(delta);
        float sinD = (float) Math.sin(delta);
        float c = (float) Math.cos(rotRad);
        float s = (float) Math.sin(rotRad);
        for (int i = 0; i < count; i++) {
            // Build a thin rectangle for each tick along the radial direction.
            float ix = c * radius, iy = s * radius;
            float ox = c * outer,  oy = s * outer;
            segment(vc, pose, ix, iy, ox, oy, half, rgb, alpha);
            float nc = c * cosD - s * sinD;
            float ns = c * sinD + s * cosD;
            c = nc; s = ns;
        }
    }

    /**
     * Emit a set of strokes as thick "sticks".
     *
     * <p>The caller provides the {@code centerX/centerY} on the local circle plane
     * (local in-plane X followed by in-plane Y) and the {@code scale}. {@code rotRad}
     * rotates the glyph about its center within the plane.</p>
     *
     * @param strokes {@code [x1,y1, x2,y2]} quadruples, one per stroke, unscaled.
     */
    public static void glyph(VertexConsumer vc,
                             Matrix4f pose,
                             float[] strokes,
                             float centerX,
                             float centerY,
                             float scale,
                             float rotRad,
                             float thickness,
                             int rgb,
                             float alpha) {
        if (strokes == null || strokes.length < 4 || scale <= 0f) return;
        float half = Math.max(MIN_HALF_WIDTH, thickness * 0.5f);
        float c = (float) Math.cos(rotRad);
        float s = (float) Math.sin(rotRad);
        // Reads whole groups of four only; a trailing partial group is ignored.
        for (int i = 0; i + 3 < strokes.length; i += 4) {
            float x1 = strokes[i]     * scale;
            float y1 = strokes[i + 1] * scale;
            float x2 = strokes[i + 2] * scale;
            float y2 = strokes[i + 3] * scale;
            // Rotate within the plane, then translate to the glyph pivot.
            float rx1 = x1 * c - y1 * s;
            float ry1 = x1 * s + y1 * c;
            float rx2 = x2 * c - y2 * s;
            float ry2 = x2 * s + y2 * c;
            segment(vc, pose, centerX + rx1, centerY + ry1,
                    centerX + rx2, centerY + ry2, half, rgb, alpha);
        }
    }

    /**
     * Emit a regular star polygon inscribed in {@code radius}.
     *
     * @param points  number of outer vertices
     * @param skip    connectivity step (2 = star, 1 = polygon outline), clamped to {@code points / 2}
     * @param rotRad  in-plane rotation
     */
    public static void starPolygon(VertexConsumer vc,
                                   Matrix4f pose,
                                   int points,
                                   int skip,
                                   float radius,
                                   float thickness,
                                   int rgb,
                                   float alpha,
                                   float rotRad) {
        if (points < 3 || radius <= 0f) return;
        // The step is clamped to 1..points/2; for points 5 with skip 2 each vertex joins the one
        // two ahead, drawing a pentagram.
        int step = Math.max(1, Math.min(skip, points / 2));
        float half = Math.max(MIN_HALF_WIDTH, thickness * 0.5f);
        float delta = (float) (Math.PI * 2.0 / points);
        for (int i = 0; i < points; i++) {
            float a0 = rotRad + delta * i;
            // The modulo wraps the end vertex, so exactly points strokes are drawn and the figure
            // closes.
            float a1 = rotRad + delta * ((i + step) % points);
            float x1 = (float) Math.cos(a0) * radius;
            float y1 = (float) Math.sin(a0) * radius;
            float x2 = (float) Math.cos(a1) * radius;
            float y2 = (float) Math.sin(a1) * radius;
            segment(vc, pose, x1, y1, x2, y2, half, rgb, alpha);
        }
    }

    /**
     * Emit a chord lattice between {@code points} equally spaced around a
     * circle of {@code radius}: each vertex is joined to the one two steps ahead.
     *
     * @param points    number of vertices around the circle (at least 3)
     */
    public static void chordLattice(VertexConsumer vc,
                                    Matrix4f pose,
                                    float radius,
                                    int points,
                                    float thickness,
                                    int rgb,
                                    float alpha,
                                    float rotRad) {
        if (points < 3) return;
        // Same as a star polygon with step 2; for points 3 or 4 the clamp lowers the step to 1 and
        // points/2, respectively.
        starPolygon(vc, pose, points, 2, radius, thickness, rgb, alpha, rotRad);
    }

    /**
     * Solid filled disc.
     */
    public static void disc(VertexConsumer vc,
                            Matrix4f pose,
                            float radius,
                            int seg,
                            int rgb,
                            float alpha) {
        if (radius <= 0f || seg < 3) return;
        float delta = (float) (Math.PI * 2.0 / seg);
        float cosD = (float) Math.cos(delta);
        float sinD = (float) Math.sin(delta);
        float c = 1f, s = 0f;
        for (int i = 0; i < seg; i++) {
            float nextC = c * cosD - s * sinD;
            float nextS = c * sinD + s * cosD;
            // The centre is emitted twice, so each wedge is a quad with repeated vertices that
            // QUADS mode still draws as a triangle.
            float cx1 = 0, cy1 = 0;
            float ox1 = c * radius, oy1 = s * radius;
            float ox2 = nextC * radius, oy2 = nextS * radius;
            quad(vc, pose, cx1, cy1, ox1, oy1, ox2, oy2, cx1, cy1, rgb, alpha);
            c = nextC; s = nextS;
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────

    /**
     * Emit a single quad representing a thick 2-D segment from {@code (x1,y1)}
     * to {@code (x2,y2)} with a perpendicular half-width of {@code half}.
     */
    public static void segment(VertexConsumer vc,
                               Matrix4f pose,
                               float x1, float y1,
                               float x2, float y2,
                               float half,
                               int rgb,
                               float alpha) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than 1e-6 are skipped, because their direction cannot be normalised.
        if (len < 1.0e-6f) return;
        // Perpendicular (right-hand normal in the in-plane coordinate basis).
        float nx = -dy / len * half;
        float ny = dx / len * half;
        float ax = x1 + nx, ay = y1 + ny;
        float bx = x1 - nx, by = y1 - ny;
        float cx = x2 - nx, cy = y2 - ny;
        float dx2 = x2 + nx, dy2 = y2 + ny;
        quad(vc, pose, ax, ay, bx, by, cx, cy, dx2, dy2, rgb, alpha);
    }

    private static void quad(VertexConsumer vc,
                             Matrix4f pose,
                             float ax, float ay,
                             float bx, float by,
                             float cx, float cy,
                             float dx, float dy,
                             int rgb,
                             float alpha) {
        // Alpha is clamped to 0..1 and truncated; values below 1/255 give 0, so the quad is not
        // emitted.
        int a = (int) (Math.max(0f, Math.min(1f, alpha)) * 255f);
        if (a <= 0) return;
        // Only the low 24 bits are read; any top byte in rgb is ignored.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        vc.m_252986_(pose, ax, ay, PLANE_Z).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(pose, bx, by, PLANE_Z).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(pose, cx, cy, PLANE_Z).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(pose, dx, dy, PLANE_Z).m_6122_(r, g, b, a).m_5752_();
    }
}
