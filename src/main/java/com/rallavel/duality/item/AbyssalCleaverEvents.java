package com.rallavel.duality.item;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Abyssal Cleaver event bridge ("Shred").
 *
 * <p>The on-hit half is in {@link AbyssalCleaverItem#m_7579_}; this class only
 * carries the <b>amplification</b> of damage dealt to a shredded target, applied
 * via {@link LegendaryRules.Abyssal#amplify} at {@link EventPriority#LOW}.
 *
 * <p>A stale shred mark is cleared lazily when the next damage event finds it
 * expired.
 */
@Mod.EventBusSubscriber(modid = "duality")
public final class AbyssalCleaverEvents {

    private AbyssalCleaverEvents() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Returns early when the level's m_5776_ check is true, so only the other side reads or
        // clears the mark.
        if (target.m_9236_().m_5776_()) return;

        long now = target.m_9236_().m_46467_();
        long expiresAt = AbyssalCleaverItem.shredExpiry(target);
        // shredExpiry returns 0 only when the tag is absent. A written expiry is now + 100, so it
        // is never 0.
        if (expiresAt == 0L) return;             // never shredded — fast path.

        // Whether the mark is still open is decided by LegendaryRules.Abyssal.active alone.
        boolean open = LegendaryRules.Abyssal.active(now, expiresAt);
        if (!open) {
            // Lazily clear the stale tag so no future hit reads it.
            target.getPersistentData().m_128473_(AbyssalCleaverItem.KEY_SHRED);
            return;
        }

        // The second amplify argument is fixed to true because reaching here means the mark is
        // active. The source checks only decide whether it applies.
        boolean applies = LegendaryRules.Abyssal.amplifies(
                event.getSource().m_7639_() instanceof LivingEntity,
                event.getSource().m_269533_(DamageTypeTags.f_268738_));
        float amplified = LegendaryRules.Abyssal.amplify(
                event.getAmount(), true, applies);
        // The amount is written only when amplify changed it.
        if (amplified != event.getAmount()) {
            event.setAmount(amplified);
        }
    }
}
