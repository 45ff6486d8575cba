/*
 * Light afflictions set a HOLY_KEY flag in the affliction metadata. On Player entities they remove
 * five MobEffects, once, at application. On each tick, entities for which m_21222_() is true take
 * scaled damage every 30 ticks. onRemoved only deletes the flag.
 */
package com.rallavel.duality.element.behavior;

import com.rallavel.duality.element.ElementAffliction;
import com.rallavel.duality.element.ElementEvents;
import com.rallavel.duality.element.tick.ElementBehavior;
import com.rallavel.duality.element.tick.ElementTickContext;
import com.rallavel.duality.element.tick.TickResult;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class LightBehavior implements ElementBehavior {

    public static final LightBehavior INSTANCE = new LightBehavior();

    /**
     * Metadata key written as true in onApplied and deleted in onRemoved.
     */
    public static final String HOLY_KEY = "duality:holy_marked";

    private LightBehavior() {
    }

    @Override
    public void onApplied(LivingEntity entity, ElementAffliction affliction) {
        if (entity == null) {
            return;
        }

        // Set before the Player branch, so the affliction of every non-null entity gets the flag.
        if (affliction != null && affliction.getMetadata() != null) {
            affliction.getMetadata().m_128379_(HOLY_KEY, true);
        }

        // Effects are stripped only on application; effects gained later stay. There is no
        // m_5776_() check on this branch.
        if (entity instanceof Player) {
            entity.m_21195_(MobEffects.f_19614_);
            entity.m_21195_(MobEffects.f_19615_);
            entity.m_21195_(MobEffects.f_19597_);
            entity.m_21195_(MobEffects.f_19610_);
            entity.m_21195_(MobEffects.f_19613_);
        }
    }

    @Override
    public TickResult onTick(ElementTickContext context) {
        LivingEntity entity = context.entity();
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) {
            return TickResult.PASS;
        }

        // Counters 30, 60, 90 deal 1.5F scaled by intensity; other ticks, and entities where
        // m_21222_() is false, return PASS.
        if (entity.m_21222_() && context.tickCounter() > 0 && context.tickCounter() % 30 == 0) {
            entity.m_6469_(entity.m_269291_().m_269425_(),
                    ElementBehavior.scaleByIntensity(1.5F, context.affliction().getIntensity()));
            return TickResult.MUTATED;
        }

        return TickResult.PASS;
    }

    @Override
    public void onRemoved(LivingEntity entity, ElementAffliction affliction, ElementEvents.RemovalReason reason) {
        // Only the metadata is touched on removal; effects removed at application are not
        // restored.
        if (affliction != null
                && affliction.getMetadata() != null
                && affliction.getMetadata().m_128441_(HOLY_KEY)) {
            affliction.getMetadata().m_128473_(HOLY_KEY);
        }
    }
}
