/*
 * Fire afflictions set the entity on fire once when applied, for 5 seconds scaled by intensity.
 * After that they deal configured damage every fireTickInterval ticks. Nothing is left on the
 * entity, so removal has no cleanup.
 */
package com.rallavel.duality.element.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.tick.ElementBehavior;
import com.rallavel.duality.element.tick.ElementTickContext;
import com.rallavel.duality.element.tick.TickResult;

import net.minecraft.world.entity.LivingEntity;

public final class FireBehavior implements ElementBehavior {

    public static final FireBehavior INSTANCE = new FireBehavior();

    private FireBehavior() {
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        // The result is rounded and floored at 1: a scaled value of 0.3 rounds to 0 and is raised
        // to 1, so at least one second is always applied.
        int seconds = Math.max(1, Math.round(
                ElementBehavior.scaleByIntensity(5.0F, ElementBehavior.intensityOf(affliction))
        ));
        entity.m_20254_(seconds);
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        LivingEntity entity = context.entity();
        if (entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return TickResult.PASS;
        }

        // The interval falls back to 20 ticks when the config field is null.
        int interval = ElementConfig.fireTickInterval != null
                ? ElementConfig.fireTickInterval.get()
                : 20;

        // With interval 20, counters 20, 40, and so on deal damage; counter 0 is skipped by the >
        // 0 test.
        if (context.tickCounter() > 0 && context.tickCounter() % interval == 0) {
            float damage = ElementConfig.fireDamage != null
                    ? ElementConfig.fireDamage.get().floatValue()
                    : 1.5F;

            damage = ElementBehavior.scaleByIntensity(damage, context.affliction().getIntensity());

            // A configured or scaled damage of zero or less deals nothing, and the tick returns
            // PASS.
            if (damage > 0.0F) {
                entity.m_6469_(entity.m_269291_().m_269387_(), damage);
                return TickResult.MUTATED;
            }
        }

        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        // No cleanup needed.
    }
}
