package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * {@code duality:apply_element} — directly applies an element buildup to the
 * wearer or the target.
 *
 * <p><strong>Params</strong>
 * <ul>
 *   <li><strong>element</strong> (String, <em>required</em>) — element id to
 *       apply, e.g. {@code "duality:frost"}.</li>
 *   <li><strong>duration</strong> (int ticks, default 100) — how long the buildup
 *       persists.</li>
 *   <li><strong>intensity</strong> (int, default 1) — buildup intensity passed to
 *       the element API.</li>
 *   <li><strong>self</strong> (boolean, default false) — {@code true} applies to
 *       the wearer instead of the target.</li>
 *   <li><strong>particle</strong> (String, default {@code ""}) — token from
 *       {@code EffectFeedback#particle}, spawned once at the recipient on a
 *       successful application.</li>
 *   <li><strong>sound</strong> (String, optional) — token from
 *       {@code EffectFeedback#sound}, played at the recipient on a successful
 *       application.</li>
 * </ul>
 *
 * <p>Singleton — see {@link BuiltinEquipmentEffects#registerAll()}.
 */
public final class ApplyElementEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "apply_element");
    public static final ApplyElementEffectType INSTANCE = new ApplyElementEffectType();

    private ApplyElementEffectType() {}

    @Override
    public @Nonnull ResourceLocation id() { return ID; }

    @Override
    public boolean execute(@Nonnull EquipmentEffectContext ctx, @Nonnull EffectParams params) {
        // The element id is the only required param; without it the effect does nothing and logs
        // the source item so the bad definition can be found.
        ResourceLocation element = params.getId("element");
        if (element == null) {
            Duality.LOGGER.warn("{}: missing or unparseable 'element' param on {}",
                    ID, ctx.sourceItemId());
            return false;
        }
        boolean self = params.getBoolean("self", false);
        LivingEntity recipient = self ? ctx.wearer() : ctx.target();
        // A missing or dead recipient ends the effect before any buildup is attempted, so a
        // self-targeted effect still needs a living wearer.
        if (recipient == null || !recipient.m_6084_()) return false;

        int duration = params.getInt("duration", 100);
        // A non-positive duration is rejected here and also hidden from the tooltip by describe,
        // so the two stay in step.
        if (duration <= 0) return false;
        int intensity = params.getInt("intensity", 1);

        // The affliction source is tied to the wearer's UUID and the source item, so the wearer
        // must be non-null even when self is false.
        boolean applied = ElementAPI.addElement(recipient, element, duration, intensity,
                AfflictionSource.itemEffect(ctx.wearer().m_20148_(), ctx.sourceItemId()));
        // Feedback only plays when the element API reports the buildup took hold; a refused
        // application returns false with no particle or sound.
        if (!applied) return false;

        EffectFeedback.pip(ctx.level(), recipient,
                EffectFeedback.particle(params.getString("particle", "")));
        // Sound is opt-in: without the key nothing plays, unlike the particle, which always spawns
        // and falls back to the default token.
        if (params.has("sound")) {
            EffectFeedback.play(ctx.level(), recipient.m_20182_(),
                    EffectFeedback.sound(params.getString("sound", "")), 0.3f, 1.5f);
        }
        return true;
    }

    @Override
    public @Nonnull List<Component> describe(@Nonnull EquipmentEffect effect) {
        EffectParams params = effect.params();
        ResourceLocation element = params.getId("element");
        int duration = params.getInt("duration", 100);
        // Mirrors execute's early exits so an effect that can never apply shows no tooltip line.
        if (element == null || duration <= 0) return List.of();

        String elementName = EffectDescriptions.title(element.m_135815_());
        int intensity = params.getInt("intensity", 1);
        String where = params.getBoolean("self", false) ? "yourself" : "the target";
        // Intensity is shown only above 1, e.g. intensity 2 with 200 ticks reads "Applies Frost 2
        // to the target for 10s".
        return List.of(EffectDescriptions.benefit(
                "Applies " + elementName + (intensity > 1 ? " " + intensity : "")
                        + " to " + where + " for " + EffectDescriptions.seconds(duration)));
    }
}
