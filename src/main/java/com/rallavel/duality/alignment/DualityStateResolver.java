/*
 * Maps a player to a ResonantState by reading item counts and dominance from AlignmentManager and
 * the active state from the duality capability, then deciding in fromCounts. A null input or an
 * entity that is not a Player resolves to LIGHT.
 */
package com.rallavel.duality.alignment;

import com.rallavel.duality.capability.DualityCapability;
import com.rallavel.duality.state.DualityState;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Resolves the current Light/Dark/Balanced state for Duality systems. */
public final class DualityStateResolver {

    public enum ResonantState {
        LIGHT,
        BALANCED,
        DARK;

        public boolean isLight() { return this == LIGHT; }
        public boolean isDark() { return this == DARK; }
        public boolean isBalanced() { return this == BALANCED; }
    }

    private DualityStateResolver() {
    }

    /**
     * Resolve the Resonant state. Alignment gear owns it; without gear an active
     * unholy relic state gives Dark, otherwise Light.
     */
    public static @Nonnull ResonantState fromCounts(
            int lightAlign,
            int darkAlign,
            int balanceAlign,
            @Nullable AlignmentManager.Dominance dominance,
            boolean hasActiveUnholyRelicState) {
        // Any positive count means gear is present, and only then does dominance decide. Gear with
        // a null dominance therefore falls through to the relic check.
        boolean hasAlignmentGear = lightAlign > 0 || darkAlign > 0 || balanceAlign > 0;
        if (hasAlignmentGear && dominance != null) {
            return switch (dominance) {
                case LIGHT -> ResonantState.LIGHT;
                case DARK -> ResonantState.DARK;
                case BALANCED -> ResonantState.BALANCED;
            };
        }
        // With no gear, for example counts 0,0,0, an UNHOLY active state gives DARK and anything
        // else gives LIGHT.
        return hasActiveUnholyRelicState ? ResonantState.DARK : ResonantState.LIGHT;
    }

    public static @Nonnull ResonantState resolve(@Nullable Player player) {
        if (player == null) return ResonantState.LIGHT;
        // The array is read as light, dark and balanced at indices 0 to 2. A null array counts as
        // no gear.
        int[] counts = AlignmentManager.getItemCounts(player.m_20148_());
        int light = counts == null ? 0 : counts[0];
        int dark = counts == null ? 0 : counts[1];
        int balanced = counts == null ? 0 : counts[2];
        return fromCounts(
                light,
                dark,
                balanced,
                AlignmentManager.getDominance(player.m_20148_()),
                isUnholyRelicState(player));
    }

    public static @Nonnull ResonantState resolve(@Nullable LivingEntity entity) {
        return entity instanceof Player player
                ? resolve(player)
                : ResonantState.LIGHT;
    }

    private static boolean isUnholyRelicState(Player player) {
        // A player without the capability counts as not unholy.
        return player.getCapability(DualityCapability.PLAYER_DUALITY_DATA)
                .map(data -> data.getActiveState() == DualityState.UNHOLY)
                .orElse(false);
    }
}
