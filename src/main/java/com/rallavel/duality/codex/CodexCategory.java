/*
 * Holds the fixed ResourceLocation keys, all in the duality namespace, that group codex entries.
 * The first group names book sections and the second names entry types. CodexEntry's builder falls
 * back to CHRONICLE, and CodexAPI filters entries by comparing these keys with equals.
 */
package com.rallavel.duality.codex;

import net.minecraft.resources.ResourceLocation;

/**
 * Category identifiers for the Duality Codex, defined as {@link ResourceLocation} constants.
 */
public final class CodexCategory {

    /**
     * The class holds only constants, so it cannot be instantiated.
     */
    private CodexCategory() {}

    // ── Built-in book categories ──────────────────────────────────────────────
    public static final ResourceLocation CHRONICLE   = new ResourceLocation("duality", "chronicle");
    public static final ResourceLocation BESTIARY    = new ResourceLocation("duality", "bestiary");
    public static final ResourceLocation BOSSES      = new ResourceLocation("duality", "bosses");
    public static final ResourceLocation WORLD       = new ResourceLocation("duality", "world");
    public static final ResourceLocation THE_RELIC   = new ResourceLocation("duality", "the_relic");
    public static final ResourceLocation BALANCE     = new ResourceLocation("duality", "balance");
    public static final ResourceLocation SECRETS     = new ResourceLocation("duality", "secrets");

    // ── Entry-type categories (semantic grouping within entries) ───────────────
    public static final ResourceLocation MOBS        = new ResourceLocation("duality", "mobs");
    /**
     * These share a namespace with the book categories above, so each path must differ from theirs
     * for the keys to compare unequal.
     */
    public static final ResourceLocation RELICS      = new ResourceLocation("duality", "relics");
    public static final ResourceLocation ARTIFACTS   = new ResourceLocation("duality", "artifacts");
    public static final ResourceLocation LOCATIONS   = new ResourceLocation("duality", "locations");
    public static final ResourceLocation EVENTS      = new ResourceLocation("duality", "events");
}
