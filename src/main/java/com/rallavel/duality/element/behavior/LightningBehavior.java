/*
 * Lightning afflictions act only on tick: every lightningTickInterval ticks (default 20) they deal
 * lightningDamage (default 1.5) scaled by intensity. Application and removal do nothing, and the
 * only state used between ticks is the context's tickCounter.
 */
package com.rallavel.duality.element.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementConfig;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.tick.ElementBehavior;
import com.rallavel.duality.element.tick.ElementTickContext;
import com.rallavel.duality.element.tick.TickResult;

import net.minecraft.world.entity.LivingEntity;

public final class LightningBehavior implements ElementBehavior {

    public static final LightningBehavior INSTANCE = new LightningBehavior();

    private LightningBehavior() {
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        LivingEntity entity = context.entity();
        if (entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return TickResult.PASS;
        }

        // Falls back to 20 ticks when the config field is null.
        int interval = ElementConfig.lightningTickInterval != null
                ? ElementConfig.lightningTickInterval.get()
                : 20;

        // With interval 20, counters 20, 40, 60 deal damage; counter 0 never does because of the >
        // 0 test.
        if (context.tickCounter() > 0 && context.tickCounter() % interval == 0) {
            float damage = ElementConfig.lightningDamage != null
                    ? ElementConfig.lightningDamage.get().floatValue()
                    : 1.5F;

            damage = ElementBehavior.scaleByIntensity(damage, context.affliction().getIntensity());

            // Zero or negative damage after scaling deals nothing and returns PASS.
            if (damage > 0.0F) {
                // Uses the same m_269425_() damage source as LightBehavior.
                entity.m_6469_(entity.m_269291_().m_269425_(), damage);
                return TickResult.MUTATED;
            }
        }

        return TickResult.PASS;
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        // No special application logic.
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        // No cleanup needed.
    }
}
