package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.Duality;
import com.rallavel.duality.equipment.effect.AttributeContribution;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code duality:attribute} — a passive stat contribution, applied while equipped.
 *
 * <p>Unlike the other built-in types this never executes on an event: it only
 * contributes through {@link #collectAttributes}.
 *
 * <p><strong>Params</strong>
 * <ul>
 *   <li><strong>attribute</strong> (<em>required</em>) — registry id of the Forge
 *       attribute to modify, e.g. {@code "minecraft:generic.attack_damage"}.</li>
 *   <li><strong>value</strong> (double) — the contribution magnitude.</li>
 *   <li><strong>operation</strong> (default {@code "ADDITION"}) — one of
 *       {@code ADDITION}, {@code MULTIPLY_BASE}, {@code MULTIPLY_TOTAL}.</li>
 *   <li><strong>slug</strong> (optional) — override of the modifier slug, which
 *       otherwise defaults to the attribute id's path.</li>
 * </ul>
 *
 * <p>Singleton — see {@link BuiltinEquipmentEffects#registerAll()}.
 */
public final class AttributeEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "attribute");
    public static final AttributeEffectType INSTANCE = new AttributeEffectType();

    private AttributeEffectType() {}

    @Override
    public @Nonnull ResourceLocation id() { return ID; }

    @Override
    public void collectAttributes(@Nonnull EffectParams params,
                                  @Nonnull Consumer<AttributeContribution> sink) {
        // Passive contribution: this runs when equipped stats are gathered, never on an event, and
        // skips itself rather than throwing on bad params.
        ResourceLocation attributeId = params.getId("attribute");
        if (attributeId == null) {
            Duality.LOGGER.warn("{}: missing 'attribute' param; contribution skipped", ID);
            return;
        }
        // An id that parses but names no registered attribute is skipped with a warning instead of
        // failing the whole item.
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        if (attribute == null) {
            Duality.LOGGER.warn("{}: unknown attribute {}; contribution skipped", ID, attributeId);
            return;
        }

        double value = params.getDouble("value", 0.0);
        // Values within 1e-6 of zero count as no contribution, so a zero or omitted value adds no
        // modifier at all.
        if (Math.abs(value) < 1e-6) return;

        AttributeModifier.Operation operation = parseOperation(params.getString("operation", "ADDITION"));
        // The slug defaults to the attribute path, so two attribute effects on the same attribute
        // without an explicit slug share one slug.
        String slug = params.getString("slug", attributeId.m_135815_());
        sink.accept(new AttributeContribution(attribute, value, operation, slug));
    }

    @Override
    public @Nonnull List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams params = effect.params();
        ResourceLocation attributeId = params.getId("attribute");
        double value = params.getDouble("value", 0.0);
        if (attributeId == null || Math.abs(value) < 1e-6) return List.of();

        // Any operation other than ADDITION is shown as a percent, e.g. value 0.15 with
        // MULTIPLY_BASE reads "+15%"; unknown names still apply as ADDITION but display as
        // percent.
        boolean multiplier = !"ADDITION".equalsIgnoreCase(params.getString("operation", "ADDITION"));
        String magnitude = multiplier ? EffectDescriptions.percent(value)
                : EffectDescriptions.flat(value);
        String label = attributeLabel(attributeId);
        String line = magnitude + " " + label;
        // A negative value is shown red as a drawback, a positive one green.
        return List.of(value < 0 ? EffectDescriptions.drawback(line)
                : EffectDescriptions.benefit(line));
    }

    /** Display label for the attribute: its translated name when registered. */
    private static String attributeLabel(@Nonnull ResourceLocation attributeId) {
        // Falls back to a title-cased path when the attribute is unregistered, so a tooltip can
        // still render for a skipped contribution.
        var attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        if (attribute != null) {
            return Component.m_237115_(attribute.m_22087_()).getString();
        }
        return EffectDescriptions.title(attributeId.m_135815_());
    }

    private static AttributeModifier.Operation parseOperation(@Nonnull String raw) {
        // Matching is case-insensitive; any unrecognised operation falls back to ADDITION.
        return switch (raw.toUpperCase(Locale.ROOT)) {
            case "MULTIPLY_BASE" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "MULTIPLY_TOTAL" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> AttributeModifier.Operation.ADDITION;
        };
    }
}
