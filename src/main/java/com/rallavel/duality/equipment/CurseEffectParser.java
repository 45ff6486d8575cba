package com.rallavel.duality.equipment;

import com.rallavel.duality.Duality;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentTrigger;
import com.rallavel.duality.equipment.effect.builtin.ElementResistancePenaltyType;
import com.rallavel.duality.equipment.effect.builtin.HealingPenaltyEffectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;

/**
 * Converts the free-text {@link EquipmentProfile#getCurse} field into silent
 * {@link EquipmentEffect}s.
 *
 * <h2>Recognised shapes</h2>
 * <ul>
 *   <li>{@code <value>% ...healing...} -- a healing penalty of value/100 on
 *       {@code HEALING_RECEIVED}.</li>
 *   <li>{@code <value>% ...res...} -- an element resistance penalty of value/100 on
 *       {@code ELEMENT_RESISTANCE}; the element is the clause's first word, or
 *       {@code universal} when that word is {@code res}/{@code resistance}.</li>
 * </ul>
 *
 * <p>Clauses without a leading percentage are skipped; percentage clauses of any other kind
 * are logged with a {@code warn}.
 */
public final class CurseEffectParser {

    // Clause shape: optional sign, number, %, then a keyword phrase.
    // Fields are free-text and comma-separated by convention.
    private static final Pattern CLAUSE = Pattern.compile(
        "^\\s*([+-]?\\d+(?:\\.\\d+)?)\\s*%\\s*(.+?)\\s*$");

    /**
     * Static utility; not instantiable.
     */
    private CurseEffectParser() {}

    /**
     * Parse every recognised clause of {@code curse} into cursed effects.
     *
     * @param owner diagnostic only -- warned on unrecognised clauses
     */
    @Nonnull
    public static List<EquipmentEffect> parse(@Nonnull String curse, @Nonnull ResourceLocation owner) {
        // An empty curse yields no effects without splitting.
        if (curse.isEmpty()) {
            return List.of();
        }
        List<EquipmentEffect> effects = new ArrayList<>(2);
        // Each comma-separated piece is parsed on its own; a percentage applies only to its own
        // clause.
        for (String clause : curse.split(",")) {
            Matcher m = CLAUSE.matcher(clause);
            if (!m.matches()) {
                // Clauses with no leading number, such as plain text, are dropped without a
                // warning.
                continue; // no leading percentage -- no magnitude to parse
            }
            // Example: "-10%" gives -0.1, "12.5%" gives 0.125.
            double value = Double.parseDouble(m.group(1)) / 100.0; // 25% -> 0.25 (negatives carry through)
            String body = m.group(2).toLowerCase(java.util.Locale.ROOT);
            // "healing" is checked first, so a clause naming both healing and res becomes a
            // healing penalty only.
            if (body.contains("healing")) {
                effects.add(EquipmentEffect.builder(HealingPenaltyEffectType.ID)
                    .trigger(EquipmentTrigger.HEALING_RECEIVED)
                    .param("value", value)
                    .silent()
                    .build());
            } else if (body.contains("res")) {
                effects.add(EquipmentEffect.builder(ElementResistancePenaltyType.ID)
                    .trigger(EquipmentTrigger.ELEMENT_RESISTANCE)
                    .param("element", scopeOf(body))
                    .param("value", value)
                    .silent()
                    .build());
            } else {
                com.rallavel.duality.Duality.LOGGER.warn(
                    "CurseEffectParser: {} declares '{}' with no recognised effect kind",
                    owner, clause.trim());
            }
        }
        // Returns an immutable copy of the collected effects.
        return List.copyOf(effects);
    }

    /** First keyword of the clause ("fire res" -> fire, "res" -> universal). */
    @Nonnull
    private static String scopeOf(@Nonnull String body) {
        // Body is already trimmed and lowercase here, so the first token is the clause's first
        // word.
        String head = body.split("\\s+")[0];
        // Example: "fire res" gives "fire"; "res" or "resistance" alone gives "universal".
        return (head.equals("res") || head.equals("resistance")) ? "universal" : head;
    }
}
