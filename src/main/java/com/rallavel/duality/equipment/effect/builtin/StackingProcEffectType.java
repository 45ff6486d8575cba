package com.rallavel.duality.equipment.effect.builtin;

import com.rallavel.duality.Duality;
import com.rallavel.duality.element.AfflictionSource;
import com.rallavel.duality.element.ElementAPI;
import com.rallavel.duality.equipment.effect.EffectParams;
import com.rallavel.duality.equipment.effect.EffectStackStore;
import com.rallavel.duality.equipment.effect.EquipmentEffect;
import com.rallavel.duality.equipment.effect.EquipmentEffectContext;
import com.rallavel.duality.equipment.effect.EquipmentEffectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Builds charges on whatever the wearer strikes, until the {@code max}-th hit
 * spends them all on an elemental burst.
 *
 * <p>The {@link #DETONATING} guard keeps the burst's own damage from feeding the
 * counter again while the detonation is in progress.
 *
 * <p>Stacks are filed under the item's id and the effect's key (see
 * {@link EffectStackStore#qualify}). With {@code bind_target} set, a count on a
 * different target resets rather than carrying over.
 *
 * <p>Params:
 * <ul>
 *   <li>{@code key} (required) &mdash; name of the stack.</li>
 *   <li>{@code max} (default 10) &mdash; hits to build; at least 2.</li>
 *   <li>{@code damage} (default 6) &mdash; flat burst damage.</li>
 *   <li>{@code health_scale} (default 0) &mdash; burst damage as a fraction of the
 *       <em>holder's</em> max health. The flat and scaled parts add.</li>
 *   <li>{@code radius} (default 3.5, at least 0.5)</li>
 *   <li>{@code element}, {@code element_duration} (default 100), {@code
 *       element_intensity} (default 1)</li>
 *   <li>{@code window} (default 120) &mdash; ticks without a hit before the count
 *       empties.</li>
 *   <li>{@code bind_target} (default true) &mdash; whether switching targets
 *       resets the count.</li>
 *   <li>{@code particle}, {@code sound}.</li>
 * </ul>
 */
public final class StackingProcEffectType implements EquipmentEffectType {

    public static final ResourceLocation ID = new ResourceLocation("duality", "stacking_proc");
    public static final StackingProcEffectType INSTANCE = new StackingProcEffectType();

    /** Holders mid-burst: their detonation's own damage must not rebuild the count. */
    private static final Set<UUID> DETONATING = ConcurrentHashMap.newKeySet();

    private StackingProcEffectType() {
    }

    @Nonnull
    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean execute(@Nonnull final EquipmentEffectContext context,
                           @Nonnull final EffectParams params) {

        final String key = params.getString("key", "");
        if (key.isEmpty()) {
            Duality.LOGGER.warn("{}: missing 'key' param on {}", ID, context.sourceItemId());
            return false;
        }

        LivingEntity target = context.target();
        if (target == null || !target.m_6084_()) {
            return false;
        }
        final ServerPlayer wearer = context.wearer();
        // A hit landing while this wearer's burst is dealing damage is ignored, so the burst
        // cannot charge or re-trigger itself.
        if (DETONATING.contains(wearer.m_20148_())) {
            return false;
        }

        // A max below 2 is raised to 2, so at least one hit always builds before a burst.
        final int max = Math.max(2, params.getInt("max", 10));
        final String stackKey = EffectStackStore.qualify(context.sourceItemId(), key);
        final long now = context.level().m_46467_();
        // A null lock means charges carry across targets; otherwise the store is given the
        // target's UUID for the count.
        final UUID targetLock = params.getBoolean("bind_target", true)
                ? target.m_20148_() : null;

        final int charges = EffectStackStore.add(
                wearer.m_20148_(), stackKey, targetLock, now, params.getInt("window", 120));

        final ParticleOptions particle =
                EffectFeedback.particle(params.getString("particle", ""));
        // Below max, each hit only shows a pip and reports no proc.
        if (charges < max) {
            EffectFeedback.pip(context.level(), target, particle);
            return false;
        }

        // Charges are consumed before detonating, so a throw during the burst still leaves the
        // count spent.
        EffectStackStore.consume(wearer.m_20148_(), stackKey, now);
        detonate(context, params, target, particle);
        return true;
    }

    private void detonate(@Nonnull final EquipmentEffectContext context,
                          @Nonnull final EffectParams params,
                          @Nonnull final LivingEntity epicentre,
                          @Nonnull final ParticleOptions particle) {

        final ServerPlayer wearer = context.wearer();
        final ServerLevel level = context.level();

        final double radius = Math.max(0.5, params.getDouble("radius", 3.5));
        // Flat and scaled parts add: damage 6 with health_scale 0.25 on a 20-health holder gives 6
        // + 5 = 11.
        final float amount = (float)(params.getDouble("damage", 6.0)
                + params.getDouble("health_scale", 0.0) * wearer.m_21233_());
        final ResourceLocation element = params.getId("element");
        final int elementTicks = params.getInt("element_duration", 100);
        final int elementStrength = params.getInt("element_intensity", 1);

        final Vec3 centre = epicentre.m_20182_();
        EffectFeedback.burst(level, centre.m_82520_(0, epicentre.m_20206_() * 0.5, 0),
                particle, 24, radius * 0.4);
        EffectFeedback.ring(level, centre, particle, radius, 20);
        EffectFeedback.play(level, centre,
                EffectFeedback.sound(params.getString("sound", "detonate")), 0.7F, 1.2F);

        // Register to block the re-entrant hit, and clear in `finally` so a throw
        // anywhere below cannot leave the holder marked.
        DETONATING.add(wearer.m_20148_());
        try {
            // The box is only a broad pass; the filter below keeps entities whose position is
            // within radius of the epicentre's position, compared squared.
            AABB area = epicentre.m_20191_().m_82400_(radius);
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, area,
                    entity -> entity.m_6084_() && entity != wearer
                            && entity.m_20238_(centre) <= radius * radius)) {

                // Zero or negative totals skip the damage call yet still apply the element.
                if (amount > 0.0F) {
                    hit.m_6469_(wearer.m_269291_().m_269425_(), amount);
                }
                if (element != null && elementTicks > 0) {
                    ElementAPI.addElement(hit, element, elementTicks, elementStrength,
                            AfflictionSource.itemEffect(wearer.m_20148_(),
                                    context.sourceItemId()));
                }
            }
        } finally {
            DETONATING.remove(wearer.m_20148_());
        }
    }

    @Nonnull
    @Override
    public List<Component> describe(@Nonnull final EquipmentEffect effect) {
        EffectParams params = effect.params();
        // Uses the same clamps and defaults as execute so the tooltip matches what happens.
        final int max = Math.max(2, params.getInt("max", 10));
        final double flat = params.getDouble("damage", 6.0);
        final double percent = params.getDouble("health_scale", 0.0);
        final double radius = Math.max(0.5, params.getDouble("radius", 3.5));
        final int window = params.getInt("window", 120);

        StringBuilder burst = new StringBuilder();
        if (flat > 0) {
            burst.append(EffectDescriptions.amount(flat));
        }
        if (percent > 0) {
            burst.append(burst.length() > 0 ? " + " : "")
                 // Substring drops the leading character of the formatted percentage.
                 .append(EffectDescriptions.percent(percent).substring(1)).append(" of max health");
        }

        List<Component> lines = new ArrayList<>(3);
        lines.add(EffectDescriptions.benefit(
                "Every hit on one enemy builds a mark, up to " + max));
        lines.add(EffectDescriptions.benefit(
                "The " + max + ordinal(max) + " hit spends them all: "
                        + (burst.length() == 0 ? "an elemental burst" : burst + " damage")
                        + " in " + EffectDescriptions.amount(radius) + " blocks"));

        ResourceLocation element = params.getId("element");
        if (element != null && params.getInt("element_duration", 100) > 0) {
            lines.add(EffectDescriptions.benefit(
                    "The burst applies " + EffectDescriptions.title(element.m_135815_())));
        }
        // A window of 0 or less omits the fade line.
        if (window > 0) {
            lines.add(EffectDescriptions.drawback(
                    "Marks fade after " + EffectDescriptions.seconds(window)
                            + " and reset on a new target"));
        }
        return List.copyOf(lines);
    }

    /** English ordinal suffix; 11 to 13 (mod 100) always take "th". */
    private static String ordinal(final int n) {
        // Taking mod 100 first gives 111 "th" and 101 "st"; 112 "th", 22 "nd".
        final int mod = n % 100;
        if (mod >= 11 && mod <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
