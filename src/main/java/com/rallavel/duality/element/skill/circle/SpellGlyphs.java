package com.rallavel.duality.element.skill.circle;

/**
 * Compact stroke glyphs for the casting circle. Each glyph is a flat float[]
 * of {@code x1,y1,x2,y2} pairs in glyph-local space centered at the origin
 * with extent roughly [-1,1].
 */
public final class SpellGlyphs {

    private SpellGlyphs() {}

    /**
     * Glyph ids are row indices into STROKES and run from 0 to count() - 1.
     */
    public static final int ASCEND = 0;
    public static final int DESCEND = 1;
    public static final int BIND = 2;
    public static final int SEVER = 3;
    public static final int KINDLE = 4;
    public static final int FLOW = 5;
    public static final int ROOT = 6;
    public static final int CROWN = 7;
    public static final int FRACTURE = 8;
    public static final int WARD = 9;
    public static final int LENS = 10;
    public static final int VEIL = 11;
    public static final int COIL = 12;
    public static final int ANVIL = 13;
    public static final int NEXUS = 14;
    public static final int GATE = 15;

    /**
     * Each row's position must match its constant above, since strokes() indexes by that value. A
     * row's length is always a multiple of four; a row with n strokes holds 4n floats, so ascend's
     * 12 values are 3 strokes.
     */
    private static final float[][] STROKES = {
        /* 0 ascend   */ {0, -1, 0, 1,  -0.5f, 0.4f, 0, 1,  0.5f, 0.4f, 0, 1},
        /* 1 descend  */ {0, -1, 0, 1,  -0.5f, -0.4f, 0, -1,  0.5f, -0.4f, 0, -1},
        /* 2 bind     */ {-0.8f, 0, 0.8f, 0,  -0.5f, -0.7f, -0.5f, 0.7f,  0.5f, -0.7f, 0.5f, 0.7f},
        /* 3 sever    */ {-0.8f, -0.8f, 0.8f, 0.8f,  -0.3f, 0.5f, 0.3f, -0.1f},
        /* 4 kindle   */ {-0.6f, -0.9f, -0.2f, 0.9f,  0, -0.9f, 0, 0.9f,  0.6f, -0.9f, 0.2f, 0.9f},
        /* 5 flow     */ {-0.8f, 0.6f, -0.2f, 0.1f, -0.2f, 0.1f, 0.2f, 0.6f,  0.2f, 0.6f, 0.8f, 0.1f,
                          -0.8f, -0.2f, -0.2f, -0.7f, -0.2f, -0.7f, 0.2f, -0.2f, 0.2f, -0.2f, 0.8f, -0.7f},
        /* 6 root     */ {0, 1, 0, -0.4f,  0, -0.4f, -0.7f, -1,  0, -0.4f, 0.7f, -1},
        /* 7 crown    */ {-0.8f, -0.6f, 0, 0.9f,  0, 0.9f, 0.8f, -0.6f},
        /* 8 fracture */ {-0.9f, 0.2f, -0.2f, 0.6f, -0.2f, 0.6f, 0.1f, -0.3f,
                          0.1f, -0.3f, 0.9f, 0.1f},
        /* 9 ward     */ {-0.8f, 0.5f, 0, -0.2f,  0, -0.2f, 0.8f, 0.5f,
                          -0.6f, -0.3f, 0, -0.9f,  0, -0.9f, 0.6f, -0.3f},
        /* 10 lens    */ {-0.9f, 0, 0, 0.5f,  0, 0.5f, 0.9f, 0,  0.9f, 0, 0, -0.5f,  0, -0.5f, -0.9f, 0},
        /* 11 veil    */ {-0.9f, 0.6f, 0.5f, 0.6f,  -0.5f, 0, 0.9f, 0,  -0.9f, -0.6f, 0.5f, -0.6f},
        /* 12 coil    */ {0.8f, 0, 0, 0.8f,  0, 0.8f, -0.7f, 0,  -0.7f, 0, 0, -0.6f,
                          0, -0.6f, 0.5f, 0,  0.5f, 0, 0, 0.3f},
        /* 13 anvil   */ {-0.8f, 0.7f, 0.8f, 0.7f,  0, 0.7f, 0, -0.8f,  -0.6f, -0.8f, 0.6f, -0.8f},
        /* 14 nexus   */ {0, -0.9f, 0, 0.9f,  -0.9f, 0, 0.9f, 0,  -0.5f, -0.5f, 0.5f, 0.5f,  -0.5f, 0.5f, 0.5f, -0.5f},
        /* 15 gate    */ {-0.7f, -0.9f, -0.7f, 0.3f,  0.7f, -0.9f, 0.7f, 0.3f,  -0.7f, 0.3f, 0, 0.8f,  0, 0.8f, 0.7f, 0.3f},
    };

    /** Number of glyphs in the set. */
    public static int count() { return STROKES.length; }

    /** Stroke data for glyph {@code index}; out-of-range indices fall back to the nexus glyph. */
    public static float[] strokes(int index) {
        // Negative or too-large indices return the nexus row instead of throwing. The returned
        // array is the shared row itself, so writing into it changes that glyph for every later
        // caller.
        if (index < 0 || index >= STROKES.length) return STROKES[NEXUS];
        return STROKES[index];
    }
}
