// Stand-in for Curios' CurioChangeEvent: fired when the stack in a curio slot changes.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;

public class CurioChangeEvent extends LivingEvent {
    private final ItemStack to;

    public CurioChangeEvent(LivingEntity living, String type, int index, ItemStack from, ItemStack to) {
        super(living);
        // Only the new stack is kept; Curios' event also keeps slot id, index and previous stack.
        this.to = to;
    }

    public ItemStack getTo() { return to; }
}
