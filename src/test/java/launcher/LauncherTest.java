/*
 * A smoke test: one session loads the mod, runs a mod command, and hits a zombie with the eclipse
 * blade. It then checks the zombie lost health and the mark reached the HUD.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LauncherTest {

    @Test
    void loadsTheModRunsCommandsAndMeleeHitsReachTheModsHurtHandlers() {
        String out = LauncherSession.run("/duality alignment", "summon minecraft:zombie",
                "give duality:eclipse_blade", "attack zombie", "list", "tick", "hud");
        assertTrue(out.contains("Duality has been loaded!"), out);
        assertTrue(out.contains("[cmd] Light:"), out);
        // quit appends the child's exit code, so exit 0 means the launcher ended normally after
        // quit.
        assertTrue(out.contains("[exit 0]"), out);
        // find takes the first zombie line, which comes from list; its health must be below the
        // full 20.0.
        Matcher zombie = Pattern.compile("\\[entity\\] #\\d+ minecraft:zombie .* health ([0-9.]+)/20\\.0").matcher(out);
        assertTrue(zombie.find() && Float.parseFloat(zombie.group(1)) < 20.0F, out);
        // the blade's LivingHurtEvent handler marked the zombie, and the mark reached the HUD
        assertTrue(out.contains("[hud] \u263E") || out.contains("[hud] \u2600"), out);
    }
}
