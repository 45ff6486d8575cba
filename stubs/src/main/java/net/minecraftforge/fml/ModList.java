// Stand-in for Forge's ModList: the game, Forge, Duality and Curios (its stand-in in stubs/) are loaded.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Fixed answer; Forge checks the mods actually loaded.
     */
    private final Set<String> loaded = Set.of("minecraft", "forge", "duality", "curios");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
