// Stand-in for Curios' CuriosApi: each living entity's curios inventory.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    static {
        // Curios' own handlers: curios drop by their rules on death, and the respawned player keeps the rest.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDropsEvent.class, e -> getCuriosInventory(
                e.getEntity()).ifPresent(inv -> inv.dropOnDeath(e.getSource(), e.getLootingLevel(), e.isRecentlyHit(), e.getDrops())));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.Clone.class, e -> getCuriosInventory(
                e.getEntity()).ifPresent(inv -> getCuriosInventory(e.getOriginal()).ifPresent(inv::copyFrom)));
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return LazyOptional.empty();
        ICuriosItemHandler inv;
        synchronized (INVENTORIES) {
            // Unlike Curios, every living entity gets an inventory here, an empty one when its
            // type has no slots, so the result is empty only for null.
            inv = INVENTORIES.computeIfAbsent(entity, ICuriosItemHandler::new);
        }
        return LazyOptional.of(() -> inv);
    }
}
