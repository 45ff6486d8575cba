package com.rallavel.duality.encounter;

import static launcher.LauncherSession.count;
import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;
import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

/** A boss's encounter starts on a player's first hit, and what listens to encounters runs. */
class EncounterJobsTest {

    /** The launcher with the mod's log at debug level, as Forge writes it to debug.log. */
    public static final class DebugLog {
        public static void main(String[] args) throws Exception {
            // This property must be set before Launcher.main, because the SLF4J simple logger
            // reads it when it initialises. The encounter lines counted below are debug messages.
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
            Launcher.main(args);
        }
    }

    @Test
    void aBossesFirstHitStartsItsEncounterItsKillIsAVictoryThatCreditsThePlayerAcrossARelogAndTheCodexShowsIt() {
        List<String> lines = new ArrayList<>(List.of("summon minecraft:ender_dragon", "give duality:godslayers_pride"));
        // Thirty rounds of attacks ten ticks apart are given to kill the dragon, and fifty rounds
        // for the wither.
        for (int i = 0; i < 30; i++) lines.addAll(List.of("attack ender_dragon", "tick 10"));
        lines.addAll(List.of("relog", "summon minecraft:wither", "give duality:godslayers_pride"));
        for (int i = 0; i < 50; i++) lines.addAll(List.of("attack wither", "tick 10"));
        lines.addAll(List.of("key K", "click 99 45", "type wither", "hud"));
        String out = LauncherSession.runMain(DebugLog.class, lines.toArray(String[]::new));
        // The first reply to "attack wither" is the hit that starts the encounter.
        assertTrue(reply(out, "attack wither", 0).contains("type=duality:boss threat=LEGENDARY"), out);
        // There is one start per boss, so later hits on the same boss do not start another
        // encounter.
        assertEquals(2, count(out, "Encounter started: "), out);
        // the combat AI runs for it: its chosen melee attacks are heard
        assertTrue(out.contains("Combat AI initialized: encounter=") && out.contains("profile=duality:judge"), out);
        assertTrue(out.contains("[sound] duality:combat.melee_hit"), out);
        assertEquals(2, count(out, "Encounter ended: \\S+ state=VICTORY"), out);
        // the first kill unlocks first_boss_defeat once; after the relog the saved data still holds it
        assertEquals(1, count(out, "unlocked milestone 'first_boss_defeat'"), out);
        // The dragon's milestone must come before the relog and the wither's after it. Both are
        // counted within one run, checking that the saved data carries across.
        assertTrue(out.indexOf("unlocked milestone 'first_dragon_kill'") < out.indexOf("[launcher] relogged"), out);
        assertTrue(out.indexOf("unlocked milestone 'first_wither_kill'") > out.indexOf("[launcher] relogged"), out);
        // the loot and codex discovery chimes
        assertTrue(out.contains("[sound] duality:ui.loot_drop") && out.contains("[sound] duality:ui.codex_discovery"), out);
        // the codex has the boss kill at once, without a level change
        assertTrue(reply(out, "hud", 0).contains("[hud] [MASTERED]"), out);
    }
}
