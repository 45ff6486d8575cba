package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.equipment.effect.EquipmentTrigger;

import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Shared phrasing for equipment-effect tooltips — the single source for how
 * magnitudes, durations, and player-facing type/condition names are spelled, so
 * every line reads the same way.
 *
 * <p>Presentation-only; nothing here feeds back into gameplay values.
 */
public final class EffectDescriptions {

    private EffectDescriptions() {}

    /** A benefit line, colored green. */
    public static @Nonnull MutableComponent benefit(@Nonnull String line) {
        return Component.m_237113_(line).m_130940_(ChatFormatting.GREEN);
    }

    /** A drawback line, colored red. */
    public static @Nonnull MutableComponent drawback(@Nonnull String line) {
        return Component.m_237113_(line).m_130940_(ChatFormatting.RED);
    }

    /** A signed percent from a multiplier delta: 0.2 → "+20%", -0.25 → "-25%". */
    public static @Nonnull String percent(double delta) {
        // Takes a delta, not a multiplier: callers pass factor - 1, so 1.2 gives "+20%".
        double pct = delta * 100.0;
        return signed(pct) + "%";
    }

    /** A signed flat magnitude: 4 → "+4", -2 → "-2". */
    public static @Nonnull String flat(double amount) {
        return signed(amount);
    }

    /** An unsigned plain magnitude: 25 → "25", 2.5 → "2.5". */
    public static @Nonnull String amount(double amount) {
        return trim(amount);
    }

    /** Ticks rendered as seconds: 200 → "10s", 50 → "2.5s". */
    public static @Nonnull String seconds(int ticks) {
        return trim(ticks / 20.0) + "s";
    }

    private static String signed(double value) {
        String body = trim(Math.abs(value));
        // Zero counts as non-negative and renders "+0".
        return (value < 0 ? "-" : "+") + body;
    }

    private static String trim(double value) {
        // Near-whole values print with no decimals; others round to one decimal, so 2.25 prints as
        // "2.3" or "2.2" by HALF_UP formatting of the double.
        if (Math.abs(value - Math.rint(value)) < 1.0e-6) {
            return String.valueOf((long) Math.rint(value));
        }
        // Locale.ROOT keeps the decimal point a dot whatever the player's locale.
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    /** Human phrase for a trigger — "on hit", "on kill", "when you are hit", … */
    public static @Nonnull String triggerPhrase(@Nonnull EquipmentTrigger trigger) {
        return switch (trigger) {
            case ATTACK -> "on hit";
            case KILL -> "on kill";
            case DAMAGE_TAKEN -> "when you are hit";
            case SKILL_CAST -> "when you cast";
            case HEALING_RECEIVED -> "when you are healed";
            case XP_GAIN -> "on experience gained";
            // Every trigger not listed reads as "over time", including any added later.
            default -> "over time";
        };
    }

    /**
     * Title-cases a registry path or id: {@code "duality:frost"} and
     * {@code "frost"} both → {@code "Frost"}; {@code "health_below"} →
     * {@code "Health below"}.
     */
    public static @Nonnull String title(@Nonnull String pathOrId) {
        // The empty check guards charAt(0) below.
        if (pathOrId.isEmpty()) return pathOrId;
        // Only the first colon splits namespace from path.
        String path = pathOrId.contains(":")
                ? pathOrId.substring(pathOrId.indexOf(':') + 1)
                : pathOrId;
        String spaced = path.replace('_', ' ');
        // Everything after the first letter is lowercased, so "MAX_HEALTH" becomes "Max health".
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1).toLowerCase(java.util.Locale.ROOT);
    }
}
