package com.rallavel.duality.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * NBT progression of a Legendary weapon ({@code DualityStage}: 1 base, 2 advanced, 3 absolute).
 * The {@code DualityBranch} tag ("holy" / "unholy") is the alignment chosen at an upgrade
 * ({@link LegendaryUpgradeRecipe}). One accessor here keeps every reader using the same tag
 * the same way.
 */
public final class LegendaryStage {
    public static final int STAGE_BASE = 1;
    public static final int STAGE_ADVANCED = 2;
    public static final int STAGE_ABSOLUTE = 3;

    /** Alignment chosen at an upgrade: holy. */
    public static final String BRANCH_HOLY = "holy";
    /** Alignment chosen at an upgrade: unholy. */
    public static final String BRANCH_UNHOLY = "unholy";

    private static final String TAG_STAGE = "DualityStage";
    private static final String TAG_BRANCH = "DualityBranch";

    private LegendaryStage() {}

    /** The weapon's stage, or {@link #STAGE_BASE} when it carries no tag. */
    public static int of(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) return STAGE_BASE;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_STAGE)) return STAGE_BASE;
        int stage = tag.m_128451_(TAG_STAGE);
        // Stored values are clamped into 1..3, so a corrupt or hand-edited tag never reaches a
        // stage with no meaning.
        return stage < STAGE_BASE ? STAGE_BASE : Math.min(stage, STAGE_ABSOLUTE);
    }

    /** The weapon's chosen alignment ("holy" / "unholy"), or "" when none is set. */
    public static String branchOf(@Nullable ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        CompoundTag tag = stack.m_41783_();
        // A missing branch key reads as the default string from the tag, so callers compare
        // against the constants rather than testing for null.
        return tag == null ? "" : tag.m_128461_(TAG_BRANCH);
    }

    public static boolean isHolyBranch(@Nullable ItemStack stack) {
        return BRANCH_HOLY.equals(branchOf(stack));
    }

    public static boolean isUnholyBranch(@Nullable ItemStack stack) {
        return BRANCH_UNHOLY.equals(branchOf(stack));
    }

    /** A copy of {@code base} at {@code stage} (plus an optional branch), kept count 1. */
    public static ItemStack upgrade(ItemStack base, int stage, @Nullable String branch) {
        ItemStack out = base.m_41777_();
        // The upgraded result is always a single item, even if the grid stack held more.
        out.m_41764_(1);
        CompoundTag tag = out.m_41784_();
        tag.m_128405_(TAG_STAGE, stage);
        // A null or empty branch leaves any existing branch tag in place on the copy. This is how
        // the advanced-to-absolute step keeps holy or unholy.
        if (branch != null && !branch.isEmpty()) {
            tag.m_128359_(TAG_BRANCH, branch);
        }
        return out;
    }
}
