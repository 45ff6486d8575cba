/*
 * Optional-mod integration contract: isLoaded asks Forge's ModList whether getModId is present,
 * gating whether init runs.
 */
package com.rallavel.duality.compat;

import javax.annotation.Nonnull;

import net.minecraftforge.fml.ModList;

public interface CompatProvider {
    @Nonnull
    String getModId();
    
    default boolean isLoaded() {
        return ModList.get().isLoaded(getModId());
    }
    
    void init();
}
