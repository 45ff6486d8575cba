// Stand-in for Forge's ShieldBlockEvent: fired when a shield blocks damage; carries the amount blocked; cancelling stops the block.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private final float blocked;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        // Source dropped, unlike Forge's getDamageSource().
        this.blocked = blocked;
    }

    public float getBlockedDamage() { return blocked; }
}
