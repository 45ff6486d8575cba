/*
 * Checks Forge events that the launcher fires, judged by what the mod's listeners print. Each hud
 * frame yields [view] fog lines while a world event runs. A boss enrage turns the camera. A relog
 * fires the client logout that shuts the renderers down.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Forge events the launcher fires where the game does, seen through what the mod's listeners change. */
class LauncherEventsTest {

    @Test
    void eachHudFrameFiresTheViewportEventsThatAWorldEventFogsAndABossEnrageShakes() {
        List<String> lines = new ArrayList<>(List.of("hud", "/duality event start blood_moon", "hud",
                "/duality event stop blood_moon", "summon minecraft:ender_dragon", "give duality:godslayers_pride"));
        // Twenty attack and tick 10 pairs with godslayers_pride run the dragon fight long enough
        // for the final hud to show the camera turned.
        for (int i = 0; i < 20; i++) lines.addAll(List.of("attack ender_dragon", "tick 10"));
        lines.add("hud");
        String out = LauncherSession.run(lines.toArray(String[]::new));
        // The text before the event starts holds the first hud frame, which must print no [view]
        // line at all.
        String beforeEvent = out.substring(0, out.indexOf("> /duality event start"));
        assertFalse(beforeEvent.contains("[view]"), out);
        // the blood moon palette blends 45% into the clear-day fog colour and pulls the fog in
        assertTrue(out.contains("[view] fog colour 0.638 0.490 0.572"), out);
        // The fog end, pulled in by the blood moon, is printed in the frame after the event
        // starts.
        assertTrue(out.contains("[view] fog ends at 158.4 blocks"), out);
        // lastIndexOf picks the final hud after the fight; the event was stopped before the fight,
        // so that frame prints no fog line.
        String afterFight = out.substring(out.lastIndexOf("> hud"));
        assertTrue(afterFight.contains("[view] camera turned"), out);
        assertFalse(afterFight.contains("[view] fog"), out);
    }

    @Test
    void relogFiresTheClientLogoutThatShutsTheRenderersDown() {
        String out = LauncherSession.run("tick 1", "relog");
        // If the shutdown line is missing, indexOf gives -1, which is never greater, so the
        // assertion fails.
        assertTrue(out.indexOf("RendererManager: shutting down all renderers") > out.indexOf("> relog"), out);
    }
}
