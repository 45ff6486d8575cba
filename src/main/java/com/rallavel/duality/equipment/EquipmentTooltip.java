/*
 * Builds the Duality tooltip sections for an equipment item: it resolves the item's profile
 * through EquipmentProfileLookup, then appends slot, rarity, alignment, origin, behaviour, curse
 * and lore lines in that fixed order. The origin, behaviour and lore sections first look for a key
 * under the caller's translation root and fall back to the profile's own strings. This lets
 * language files override profile data. The behaviour block can instead be built from the item's
 * cached effects. Each effect is rendered from its description key or its effect type, with the
 * descriptions of its registered conditions added after it. Ids with no profile add nothing.
 */
package com.rallavel.duality.equipment;

import com.rallavel.duality.alignment.Affinity;
import com.rallavel.duality.equipment.effect.ConditionSpec;
import com.rallavel.duality.equipment.effect.EquipmentCondition;
import com.rallavel.duality.equipment.effect.EquipmentConditionRegistry;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;
import com.rallavel.duality.equipment.effect.EquipmentEffectTypeRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * Appends Duality-specific tooltip sections (slot, rarity, alignment, origin,
 * behaviour, curse and lore) to managed equipment items.
 */
public final class EquipmentTooltip {

    private EquipmentTooltip() {}

    /**
     * Adds the item's tooltip sections. Translation keys are looked up
     * against {@code translationRoot}.
     */
    public static void append(@Nonnull ResourceLocation relicId,
                              @Nonnull String translationRoot,
                              @Nonnull String slotLabel,
                              @Nonnull ChatFormatting slotColor,
                              @Nonnull List<Component> tooltip) {
        // find checks artifacts before relics, so an id present in both registries shows the
        // artifact's data.
        EquipmentProfile profile = EquipmentProfileLookup.find(relicId);
        // The method returns before touching the list, so items with no profile keep their tooltip
        // as it was.
        if (profile == null) {
            return;
        }

        // Every managed item gets a slot line; its label and colour come from the caller, not from
        // the profile.
        tooltip.add(Component.m_237113_("Slot: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(slotLabel)
                        .m_130944_(slotColor, ChatFormatting.BOLD)));

        // rarity() parses the profile's text, trimmed and case-insensitive, with COMMON as the
        // fallback. For example, "legendary " becomes LEGENDARY in gold, while "shiny" or ""
        // becomes COMMON in white.
        EquipmentRarity rarity = profile.rarity();
        tooltip.add(Component.m_237113_("Rarity: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(rarity.label())
                        .m_130944_(rarity.color(), ChatFormatting.BOLD)));

        tooltip.add(affinityLine(profile.affinity()));

        String originKey = translationRoot + ".origin";
        // When the origin key is translated, only the translated text is shown, without the
        // "Origin: " prefix. When neither the key nor a profile label exists, no origin line is
        // added.
        if (hasTranslation(originKey)) {
            tooltip.add(Component.m_237115_(originKey)
                    .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        } else {
            String origin = profile.getOriginLabel();
            if (!origin.isEmpty()) {
                tooltip.add(Component.m_237113_("Origin: ")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(origin)
                                .m_130940_(ChatFormatting.DARK_AQUA)));
            }
        }

        // At most one of the three behaviour sources is used, and the block always sits between
        // the origin and curse lines.
        appendBehaviour(relicId, translationRoot, profile, tooltip);

        // The curse has no translation key; only the profile text is shown, and only when it is
        // not empty.
        String curse = profile.getCurse();
        if (!curse.isEmpty()) {
            tooltip.add(Component.m_237113_("Curse: ")
                    .m_130940_(ChatFormatting.DARK_RED)
                    .m_7220_(Component.m_237113_(curse).m_130940_(ChatFormatting.RED)));
        }

        appendLore(translationRoot, profile, tooltip);
    }

    /**
     * The "how it behaves" block. A translated {@code .desc} wins; otherwise
     * the lines derived from the item's effects are shown, and failing those
     * the profile's passive summary.
     */
    private static void appendBehaviour(@Nonnull ResourceLocation relicId,
                                        @Nonnull String translationRoot,
                                        @Nonnull EquipmentProfile profile,
                                        @Nonnull List<Component> tooltip) {
        String descKey = translationRoot + ".desc";
        // A translated description wins even when the item has effects, so the effect lines are
        // never shown for such items.
        if (hasTranslation(descKey)) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237115_(descKey)
                    .m_130940_(ChatFormatting.GREEN));
            return;
        }

        // This goes through the per-id effect cache, so the first tooltip resolves the effects and
        // later tooltips reuse them until EquipmentSetup clears the cache.
        List<Component> derived = describeEffects(relicId);
        // If every effect is silent or of an unregistered type, the list is empty and the passive
        // summary is used instead.
        if (!derived.isEmpty()) {
            tooltip.add(Component.m_237119_());
            tooltip.addAll(derived);
            return;
        }

        String summary = profile.getPassiveSummary();
        if (!summary.isEmpty()) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237113_(summary).m_130940_(ChatFormatting.GREEN));
        }
    }

    /**
     * The italic lore block: a translated {@code .lore} when present,
     * otherwise the profile's description.
     */
    private static void appendLore(@Nonnull String translationRoot,
                                   @Nonnull EquipmentProfile profile,
                                   @Nonnull List<Component> tooltip) {
        String loreKey = translationRoot + ".lore";
        if (hasTranslation(loreKey)) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237115_(loreKey)
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            return;
        }
        String description = profile.getDescription();
        if (!description.isEmpty()) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237113_(description)
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /** Whether the current language has an entry for {@code key}. */
    private static boolean hasTranslation(@Nonnull String key) {
        return Language.m_128107_().m_6722_(key);
    }

    /**
     * The effects an item produces, as tooltip-ready lines: an effect's
     * description key when it carries one, otherwise its type's rendering via
     * {@link EquipmentEffectType#describe}. Silent effects and effects of
     * unknown type are skipped. Each line is followed by the effect's
     * conditions, joined with commas.
     */
    @Nonnull
    public static List<Component> describeEffects(@Nonnull ResourceLocation relicId) {
        // Lines follow the order of the resolved effect list.
        List<Component> lines = new ArrayList<>();
        for (EquipmentEffect effect : EquipmentProfileLookup.effectsOf(relicId)) {
            if (effect.isSilent()) {
                continue;
            }
            // The qualifier is worked out before the branch, so lines from a description key and
            // lines rendered by the type both carry it.
            String qualifier = qualifierOf(effect);
            if (effect.hasDescription()) {
                lines.add(qualify(Component.m_237115_(effect.descriptionKey())
                        .m_130940_(ChatFormatting.GREEN), qualifier));
                continue;
            }
            EquipmentEffectType type = EquipmentEffectTypeRegistry.get(effect.typeId());
            if (type == null) {
                continue;
            }
            // The qualifier is added to every line the type returns. For example, two lines with
            // qualifier "at night" both end in " (at night)".
            for (Component line : type.describe(effect)) {
                lines.add(qualify(line.m_6881_(), qualifier));
            }
        }
        return lines;
    }

    /**
     * Joins the descriptions of an effect's known conditions with commas, or
     * returns the empty string when none has a description.
     */
    @Nonnull
    private static String qualifierOf(@Nonnull EquipmentEffect effect) {
        StringBuilder joined = new StringBuilder();
        // Unregistered condition ids and conditions with empty text are skipped without leaving a
        // gap. For example, texts "A", "" and "C" join to "A, C".
        for (ConditionSpec spec : effect.conditions()) {
            EquipmentCondition condition = EquipmentConditionRegistry.get(spec.conditionId());
            if (condition == null) {
                continue;
            }
            String text = condition.describe(spec.params());
            if (text.isEmpty()) {
                continue;
            }
            // The separator goes only between entries, never before the first one.
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(text);
        }
        return joined.toString();
    }

    private static Component qualify(@Nonnull MutableComponent line, @Nonnull String qualifier) {
        // An empty qualifier returns the line as it is, so effects without conditions get no empty
        // parentheses.
        if (qualifier.isEmpty()) {
            return line;
        }
        return line.m_7220_(Component.m_237113_(" (" + qualifier + ")")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static Component affinityLine(Affinity affinity) {
        // Each of the four Affinity constants shown maps to a fixed bold line with its own colour.
        return switch (affinity) {
            case LIGHT -> Component.m_237113_("Alignment: \u2600 LIGHT")
                    .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD);
            case DARK -> Component.m_237113_("Alignment: \ud83c\udf19 DARK")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
            case BALANCED -> Component.m_237113_("Alignment: \u262f BALANCED")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD);
            case NEUTRAL -> Component.m_237113_("Alignment: \u2696 NEUTRAL")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.BOLD);
        };
    }
}
