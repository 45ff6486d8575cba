package com.rallavel.duality.element.skill.circle;

import java.util.Objects;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable, element-themed description of how one kind of spell
 * circle is drawn.
 *
 * <p>A definition captures the visual identity of a circle: which
 * colors it glows in, how fast its rings spin, where its glyphs
 * sit, how many chords its inner ring has, what its central symbol
 * looks like. It carries no geometry of its own.</p>
 *
 * @param id              unique identifier
 * @param elementId       element this circle visually belongs to
 * @param primaryColor    dominant ring / glyph color, {@code 0xRRGGBB}
 * @param accentColor     secondary color
 * @param coreColor       color of the core
 * @param strokeWidth     world-space width of a ring's line
 * @param arcSegments     segments per full revolution of a ring
 * @param outerSpinHz     boundary ring spin rate; sign sets rotation sense
 * @param tickCount       rune-tick count along the boundary
 * @param glyphs          glyph codes drawn around the glyph ring
 * @param glyphRingRadius radius the glyphs sit on, as a fraction of
 *                        the nominal circle radius
 * @param glyphSpinHz     rotation of the glyph ring
 * @param glyphScale      glyph cell size, as a fraction of radius
 * @param innerRadius     inner chord ring radius fraction
 * @param innerSpinHz     inner ring spin rate
 * @param chordCount      side count of the inner chord polygon
 *                        (5 = pentagon, 6 = hexagon, 0 = none)
 * @param symbolPoints    point count of the central symbol,
 *                        0 = none
 * @param symbolSkip      vertex skip of that symbol (2 → 5-pointed)
 * @param symbolRadius    symbol radius fraction
 * @param symbolSpinHz    symbol rotation rate
 * @param coreRadius      core radius fraction
 * @param corePulseHz     core pulse rate
 * @param ringCount       concentric filler rings between the
 *                        boundary and the inner ring (0..6)
 * @param ringSpacing     radial gap between those filler rings,
 *                        as a fraction of the nominal radius
 * @param progressiveLayers {@code true} to rise layer-by-layer
 *                        during charge; {@code false} (default) for
 *                        the whole-circle reveal
 */
public record SpellCircleDefinition(
    @Nonnull ResourceLocation id,
    @Nonnull ResourceLocation elementId,
    int primaryColor,
    int accentColor,
    int coreColor,
    float strokeWidth,
    int arcSegments,
    float outerSpinHz,
    int tickCount,
    @Nonnull int[] glyphs,
    float glyphRingRadius,
    float glyphSpinHz,
    float glyphScale,
    float innerRadius,
    float innerSpinHz,
    int chordCount,
    int symbolPoints,
    int symbolSkip,
    float symbolRadius,
    float symbolSpinHz,
    float coreRadius,
    float corePulseHz,
    int ringCount,
    float ringSpacing,
    boolean progressiveLayers
) {

    /** Hard upper bound on {@link #ringCount}; caps the rendered ring stack. */
    public static final int MAX_CONCENTRIC_RINGS = 6;

    public SpellCircleDefinition {
        Objects.requireNonNull(id, "Circle id cannot be null");
        Objects.requireNonNull(elementId, "Element id cannot be null");
        // Defensive copy in and out: the array is the one place a
        // record component leaks a mutable reference.
        glyphs = glyphs == null ? new int[0] : glyphs.clone();

        // Clamp the geometry into sane ranges so a malformed
        // definition degrades to a plainer circle instead of
        // throwing inside the render loop. The fractions default to
        // the canonical layout when authored as non-positive.
        strokeWidth = Math.max(0.002F, strokeWidth);
        // Fewer than 12 segments per revolution is raised to 12, so a ring never degrades below a
        // dodecagon.
        arcSegments = Math.max(12, arcSegments);
        // Each fraction fallback equals the Builder default for that layer, so a non-positive
        // value authored through the builder matches an unset one.
        glyphRingRadius = clampFraction(glyphRingRadius, 0.78F);
        glyphScale = Math.max(0.01F, glyphScale);
        innerRadius = clampFraction(innerRadius, 0.55F);
        symbolRadius = clampFraction(symbolRadius, 0.34F);
        coreRadius = clampFraction(coreRadius, 0.16F);
        // Negative counts become zero, meaning no ticks and no chords; there is no upper cap on
        // either.
        tickCount = Math.max(0, tickCount);
        chordCount = Math.max(0, chordCount);
        // Fewer than three points is not a shape; drop the symbol.
        symbolPoints = symbolPoints < 3 ? 0 : symbolPoints;
        // Skip is floored at 1, a plain polygon, so a zero skip cannot make the renderer step in
        // place. It is not checked against symbolPoints.
        symbolSkip = Math.max(1, symbolSkip);
        // The ring stack is capped and defaults to off; the spacing
        // falls back to a sane gap when authored as non-positive or
        // non-finite.
        ringCount = Math.max(0, Math.min(MAX_CONCENTRIC_RINGS, ringCount));
        // Spacing is capped at 0.4 of the radius. For example, 0.6 becomes 0.4, while NaN,
        // infinity and -1 all become 0.10.
        ringSpacing = (!Float.isFinite(ringSpacing) || ringSpacing <= 0.0F)
            ? 0.10F : Math.min(0.4F, ringSpacing);
    }

    /**
     * Resolves a fractional radius, replacing a non-positive or
     * non-finite authored value with the layout's canonical
     * fraction so no definition can collapse a layer to nothing.
     */
    private static float clampFraction(float value, float fallback) {
        // NaN fails every comparison, so it is checked for explicitly; otherwise it would pass
        // Math.min and reach the renderer.
        if (!Float.isFinite(value) || value <= 0.0F) {
            return fallback;
        }
        // Values above 1 are capped so no layer extends past the boundary ring.
        return Math.min(1.0F, value);
    }

    /** A defensive copy of {@link #glyphs}. */
    @Nonnull
    public int[] glyphs() {
        return glyphs.clone();
    }

    /** Number of authored glyphs. */
    public int glyphCount() {
        return glyphs.length;
    }

    /**
     * Glyph at {@code index}; an out-of-range index reads the first
     * glyph.
     *
     * @return the glyph code, or 0 when none are authored
     */
    public int glyphAt(int index) {
        if (glyphs.length == 0) {
            return 0;
        }
        if (index < 0 || index >= glyphs.length) {
            // Falling back to the first glyph means a caller indexing past the end repeats glyph 0
            // instead of throwing.
            return glyphs[0];
        }
        return glyphs[index];
    }

    /**
     * Number of glyphs that have risen by {@code chargeProgress} of
     * a revealing circle's charge.
     *
     * <p>Outside {@link SpellCirclePhase#CHARGING} the whole band is
     * present regardless of progress; while charging at least one
     * glyph is shown.</p>
     *
     * @param chargeProgress normalised charge progress, clamped to
     *                       0..1
     * @param phase          current phase
     * @return glyphs to draw, between 0 and {@link #glyphCount()}
     */
    public int revealedGlyphs(float chargeProgress, @Nonnull SpellCirclePhase phase) {
        if (glyphs.length == 0) {
            return 0;
        }
        if (phase != SpellCirclePhase.CHARGING) {
            return glyphs.length;
        }
        float clamped = Math.max(0.0F, Math.min(1.0F, chargeProgress));
        // The count is rounded up with a floor of 1. For example, 8 glyphs at progress 0.3 gives
        // ceil(2.4) = 3, and at progress 0 it still gives 1.
        return Math.max(1, (int) Math.ceil(clamped * glyphs.length));
    }

    /**
     * Starts building a definition.
     *
     * @param id        circle id
     * @param elementId element this circle belongs to
     * @return a builder pre-loaded with neutral defaults
     */
    public static Builder builder(@Nonnull ResourceLocation id,
                                  @Nonnull ResourceLocation elementId) {
        return new Builder(id, elementId);
    }

    /**
     * Fluent builder for {@link SpellCircleDefinition}. Defaults
     * describe a neutral white circle so a half-specified element
     * still renders legibly.
     */
    public static final class Builder {

        private final ResourceLocation id;
        private final ResourceLocation elementId;
        private int primaryColor = 0xFFFFFF;
        private int accentColor = 0xFFFFFF;
        private int coreColor = 0xFFFFFF;
        private float strokeWidth = 0.018F;
        private int arcSegments = 96;
        private float outerSpinHz = 0.08F;
        private int tickCount = 24;
        /**
         * Glyphs default to an empty array, so a builder that never calls glyphRing draws no glyph
         * band.
         */
        private int[] glyphs = new int[0];
        private float glyphRingRadius = 0.78F;
        private float glyphSpinHz = -0.12F;
        private float glyphScale = 0.11F;
        private float innerRadius = 0.55F;
        private float innerSpinHz = 0.18F;
        private int chordCount = 0;
        private int symbolPoints = 0;
        private int symbolSkip = 2;
        private float symbolRadius = 0.34F;
        private float symbolSpinHz = -0.05F;
        private float coreRadius = 0.16F;
        private float corePulseHz = 0.9F;
        private int ringCount = 0;
        private float ringSpacing = 0.10F;
        private boolean progressiveLayers = false;

        private Builder(@Nonnull ResourceLocation id, @Nonnull ResourceLocation elementId) {
            this.id = Objects.requireNonNull(id);
            this.elementId = Objects.requireNonNull(elementId);
        }

        public Builder colors(int primary, int accent, int core) {
            this.primaryColor = primary;
            this.accentColor = accent;
            this.coreColor = core;
            return this;
        }

        public Builder stroke(float width) {
            this.strokeWidth = width;
            return this;
        }

        public Builder arcSegments(int segments) {
            this.arcSegments = segments;
            return this;
        }

        public Builder outerRing(float spinHz, int ticks) {
            this.outerSpinHz = spinHz;
            this.tickCount = ticks;
            return this;
        }

        public Builder glyphRing(float radius, float spinHz, float scale, int... glyphIndices) {
            this.glyphRingRadius = radius;
            this.glyphSpinHz = spinHz;
            this.glyphScale = scale;
            // Varargs arrays are cloned so the caller's later writes do not reach the builder.
            this.glyphs = glyphIndices == null ? new int[0] : glyphIndices.clone();
            return this;
        }

        public Builder innerRing(float radius, float spinHz, int chords) {
            this.innerRadius = radius;
            this.innerSpinHz = spinHz;
            this.chordCount = chords;
            return this;
        }

        public Builder symbol(int points, int skip, float radius, float spinHz) {
            this.symbolPoints = points;
            this.symbolSkip = skip;
            this.symbolRadius = radius;
            this.symbolSpinHz = spinHz;
            return this;
        }

        public Builder core(float radius, float pulseHz) {
            this.coreRadius = radius;
            this.corePulseHz = pulseHz;
            return this;
        }

        /**
         * Sets the concentric-ring stack: {@code count} plain
         * circles between the boundary and the inner ring, each
         * {@code spacing} of the nominal radius from the last.
         */
        public Builder ringStack(int count, float spacing) {
            this.ringCount = count;
            this.ringSpacing = spacing;
            return this;
        }

        /**
         * {@code true} — progressive: layers rise as the cast
         * charges (boundary at 0, ring stack, inner ring, symbol,
         * then core last). {@code false} (default) — the whole
         * circle is present the moment charging starts.
         */
        public Builder progressiveLayers(boolean progressive) {
            this.progressiveLayers = progressive;
            return this;
        }

        public SpellCircleDefinition build() {
            return new SpellCircleDefinition(id, elementId, primaryColor, accentColor,
                coreColor, strokeWidth, arcSegments, outerSpinHz, tickCount, glyphs,
                glyphRingRadius, glyphSpinHz, glyphScale, innerRadius, innerSpinHz,
                chordCount, symbolPoints, symbolSkip, symbolRadius, symbolSpinHz,
                coreRadius, corePulseHz, ringCount, ringSpacing, progressiveLayers);
        }

        /**
         * Duplicates this builder's settings, colors included, under
         * a new id and the same element.
         *
         * @param newId id for the duplicated circle
         * @return a new builder seeded with this builder's settings
         */
        public Builder copyFor(@Nonnull ResourceLocation newId) {
            Builder copy = new Builder(newId, elementId);
            copy.primaryColor = primaryColor;
            copy.accentColor = accentColor;
            copy.coreColor = coreColor;
            copy.strokeWidth = strokeWidth;
            copy.arcSegments = arcSegments;
            copy.outerSpinHz = outerSpinHz;
            copy.tickCount = tickCount;
            // The glyph array is cloned so the copy and this builder do not share it.
            copy.glyphs = glyphs.clone();
            copy.glyphRingRadius = glyphRingRadius;
            copy.glyphSpinHz = glyphSpinHz;
            copy.glyphScale = glyphScale;
            copy.innerRadius = innerRadius;
            copy.innerSpinHz = innerSpinHz;
            copy.chordCount = chordCount;
            copy.symbolPoints = symbolPoints;
            copy.symbolSkip = symbolSkip;
            copy.symbolRadius = symbolRadius;
            copy.symbolSpinHz = symbolSpinHz;
            copy.coreRadius = coreRadius;
            copy.corePulseHz = corePulseHz;
            copy.ringCount = ringCount;
            copy.ringSpacing = ringSpacing;
            copy.progressiveLayers = progressiveLayers;
            return copy;
        }
    }
}
