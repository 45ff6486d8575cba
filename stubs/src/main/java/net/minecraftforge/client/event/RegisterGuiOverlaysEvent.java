// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: collects mod HUD overlays in order.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    /** Layer ids in draw order; vanilla layers named as anchors appear too. */
    private final List<String> order = new ArrayList<>();
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    /**
     * Ids stay bare strings here; Forge keys overlays by the registering mod's namespace plus the
     * id.
     */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        if (overlays.containsKey(id)) throw new IllegalStateException("Overlay already registered: " + id);
        String anchor = other.toString();
        int at = order.indexOf(anchor);
        if (at < 0) {
            order.add(anchor);
            at = order.size() - 1;
        }
        while (at + 1 < order.size() && overlays.containsKey(order.get(at + 1))) at++;
        order.add(at + 1, id);
        overlays.put(id, overlay);
    }

    /** Launcher: registered overlays (id -> overlay) in draw order. */
    public Map<String, IGuiOverlay> getOverlays() {
        Map<String, IGuiOverlay> inOrder = new LinkedHashMap<>();
        for (String id : order) {
            IGuiOverlay o = overlays.get(id);
            if (o != null) inOrder.put(id, o);
        }
        return Collections.unmodifiableMap(inOrder);
    }
}
