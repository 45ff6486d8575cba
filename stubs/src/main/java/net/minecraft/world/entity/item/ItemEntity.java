// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: an item stack lying in the level, picked up by touching players.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    /** getItem. */
    public ItemStack m_32055_() {
        return item;
    }

    public void m_32060_() {
        this.pickupDelay = 10;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        // Despawns at 6000 ticks without Forge's ItemExpireEvent, which in the game can extend the
        // lifespan.
        if (!m_9236_().m_5776_() && (++age >= LIFETIME || item.m_41619_())) m_146870_();
    }

    /** A touching player takes what fits into the inventory; ItemPickupEvent reports what was taken. */
    public void m_6123_(Player player) {
        // Forge's cancellable EntityItemPickupEvent, posted in the game before insertion, is never
        // posted here.
        if (m_9236_().m_5776_() || pickupDelay > 0 || m_213877_()) return;
        ItemStack before = item.m_41777_();
        int count = item.m_41613_();
        if (player.m_150109_().m_36054_(item)) {
            ItemStack taken = before.m_41777_();
            taken.m_41764_(count - item.m_41613_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, taken));
            if (item.m_41619_()) m_146870_();
        }
    }
}
