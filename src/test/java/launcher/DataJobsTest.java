/*
 * Checks what the game takes from data files. A TOML config in a temporary working directory turns
 * profiling on. A leviathan_fang strike is checked against the wither's armor. Rain is checked to
 * apply no environment element in the nether.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the game takes from config files and tag data, and where it rains. */
class DataJobsTest {

    @Test
    void aConfigFileTurnsOnProfilingAndDiagnostics(@TempDir Path dir) throws IOException {
        // runIn starts the launcher with this directory as its working directory, which is where
        // the game looks for config/.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/duality-common.toml"),
                "[elemental_framework.debug]\nenable_profiling = true\n[renderer]\ndebug_profiling_enabled = true\n");
        String out = LauncherSession.runIn(dir.toFile(), Launcher.class, "tick 5", "/duality element profile");
        assertTrue(out.contains("[Diagnostics] Profiler: ON"), out);
        // tick 5 is typed before the profile command, so the keybind input section reports five
        // counts.
        assertTrue(out.contains("[cmd]  - Keybind Input: Count=5,"), out);
    }

    @Test
    void leviathansTrueStrikeIgnoresTheWithersArmor() {
        // The hits come to 6 x 6.776 = 40.656, plus 18 + 18 = 36 from the wound. That is 76.656 in
        // all, so 300 - 76.656 = 223.344 is left.
        String out = LauncherSession.run("summon minecraft:wither", "give duality:leviathan_fang", "attack", "tick 11",
                "attack", "tick 11", "attack", "tick 11", "attack", "tick 11", "attack", "tick 11", "attack", "list");
        // Six armor-reduced hits of 7 (6.776 each) and the unreduced deep wound, 18 + 6% of 300.
        assertTrue(out.contains("minecraft:wither \"entity.minecraft.wither\" health 223.344/300.0"), out);
    }

    @Test
    void itRainsOnlyInTheOverworld() {
        String out = LauncherSession.run("dimension minecraft:the_nether", "weather rain", "tick 20", "/duality element list @s");
        // After twenty rainy ticks in the nether, no element listed on the player has the
        // ENVIRONMENT source.
        assertFalse(out.contains("src: ENVIRONMENT"), out);
    }
}
