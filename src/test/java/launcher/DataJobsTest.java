package launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 13: what the game takes from config files and tag data, and where it rains. */
class DataJobsTest {

    @Test
    void aConfigFileTurnsOnProfilingAndDiagnostics(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/duality-common.toml"),
                "[elemental_framework.debug]\nenable_profiling = true\n[renderer]\ndebug_profiling_enabled = true\n");
        String out = LauncherSession.runIn(dir.toFile(), Launcher.class, "tick 5", "/duality element profile");
        assertTrue(out.contains("[Diagnostics] Profiler: ON"), out);
        assertTrue(out.contains("[cmd]  - Keybind Input: Count=5,"), out);
    }
}
