// Stand-in for Curios' CuriosApi: each living entity's curios inventory.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return LazyOptional.empty();
        ICuriosItemHandler inv;
        synchronized (INVENTORIES) {
            inv = INVENTORIES.computeIfAbsent(entity, ICuriosItemHandler::new);
        }
        return LazyOptional.of(() -> inv);
    }
}
