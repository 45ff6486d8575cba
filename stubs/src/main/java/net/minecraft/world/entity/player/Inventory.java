// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots (hotbar first), 4 armor, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    final ItemStack[] items = new ItemStack[36];
    final ItemStack[] armor = new ItemStack[4];
    final ItemStack[] offhand = new ItemStack[1];
    public int f_35977_;

    public Inventory() {
        for (ItemStack[] part : new ItemStack[][] {items, armor, offhand}) {
            Arrays.fill(part, ItemStack.f_41583_);
        }
    }

    public ItemStack m_36056_() {
        return items[f_35977_];
    }

    /** Merges into matching stacks, then fills empty slots; true when any of the stack went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Merges from slot 0 upward; the game first tries the selected hotbar slot and the
        // offhand, which this stub never fills.
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
            ItemStack slot = items[i];
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && Objects.equals(slot.m_41783_(), stack.m_41783_())) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                if (moved > 0) {
                    slot.m_41764_(slot.m_41613_() + moved);
                    stack.m_41764_(stack.m_41613_() - moved);
                }
            }
        }
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                items[i] = placed;
                stack.m_41764_(stack.m_41613_() - moved);
            }
        }
        // No creative case: the game voids leftovers for instabuild players and reports success.
        return stack.m_41613_() < before;
    }

    /** Empties the slot that holds exactly this stack. */
    public void m_36057_(ItemStack stack) {
        for (ItemStack[] part : new ItemStack[][] {items, armor, offhand}) {
            for (int i = 0; i < part.length; i++) {
                if (part[i] == stack) {
                    part[i] = ItemStack.f_41583_;
                    return;
                }
            }
        }
    }
}
