package com.rallavel.duality.curios;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Curios access for the element charm bar.
 */
public final class CuriosSetup {

    /** Curios slot type that holds the element charms; its first two slots form the charm bar. */
    public static final String CHARM_SLOT = "charm";

    /**
     * Holds only static helpers; it is never instantiated.
     */
    private CuriosSetup() {}

    /**
     * The stack in the given charm slot (0-based), or an empty stack when the player has no
     * curios inventory, no charm slot type, or fewer slots than the index.
     */
    public static ItemStack getCharmInSlot(ServerPlayer player, int charmSlot) {
        // A player with no curios inventory falls through to the empty stack from orElse.
        return CuriosApi.getCuriosInventory(player)
                .map(curiosInv -> {
                    var handler = curiosInv.getCurios().get(CHARM_SLOT);
                    // A negative or too-large index returns the empty stack here instead of being
                    // passed to the slot handler.
                    if (handler == null || charmSlot < 0 || charmSlot >= handler.getSlots()) {
                        return ItemStack.f_41583_;
                    }
                    return handler.getStacks().getStackInSlot(charmSlot);
                })
                .orElse(ItemStack.f_41583_);
    }
}
