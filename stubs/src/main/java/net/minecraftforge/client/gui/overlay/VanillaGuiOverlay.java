// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: the vanilla HUD layers the mod names.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        // Draws nothing here; Forge's hotbar layer draws the hotbar.
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", path), (gui, g, pt, w, h) -> {});
    }

    public ResourceLocation id() {
        return type.id();
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
