package com.rallavel.duality.boss;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

/** Bosses, run from the launcher. */
class BossJobsTest {

    /** n melee hits on the target, 10 ticks apart (a hit lands once the hurt time has passed). */
    static List<String> hits(String target, int n, boolean hud) {
        List<String> lines = new ArrayList<>();
        // Two or three commands per hit, so hits("x", 30, true) gives 90 lines.
        for (int i = 0; i < n; i++) {
            lines.add("attack " + target);
            lines.add("tick 10");
            if (hud) lines.add("hud");
        }
        return lines;
    }

    @Test
    void aDragonIsTrackedChangesPhaseEnragesAndItsDefeatUnlocksDropsAndRollsLoot() {
        List<String> lines = new ArrayList<>(List.of("summon minecraft:ender_dragon", "give duality:godslayers_pride", "hud"));
        // A hud after every hit, so each phase change and the enrage show up in some hud output.
        lines.addAll(hits("ender_dragon", 30, true));
        // five toasts show at once: the unlock may wait for the loot toasts (60 ticks), then shows for 80
        lines.addAll(List.of("tick 70", "hud", "list"));
        String out = LauncherSession.run(lines.toArray(String[]::new));
        assertTrue(out.contains("[hud] The Ender Dragon"), out);
        assertTrue(out.contains("[hud] PHASE 2") && out.contains("[hud] PHASE 3"), out);
        assertTrue(out.contains("[hud] ENRAGED"), out);
        // Compares first occurrences: the enrage must first appear after phase 3 first appears.
        assertTrue(out.indexOf("[hud] ENRAGED") > out.indexOf("[hud] PHASE 3"), out);
        assertTrue(out.contains("[hud] [DISCOVERED] bestiary") && out.contains("ender_dragon unlocked"), out);
        // (?s) lets .* cross line breaks, so a drop count of 2, 3 or 4 may sit anywhere in the
        // output.
        assertTrue(out.matches("(?s).*\\[hud\\] [234]x Dragon Scale.*"), out);
        assertTrue(out.contains("minecraft:item"), out);
        assertFalse(out.contains("BossProfile 'duality:ender_dragon' not loaded"), out);
        // the boss bar follows the phase changes: it no longer reads 100% once phase 2 is shown
        String afterPhase2 = out.substring(out.indexOf("[hud] PHASE 2"));
        // Only the output between the first PHASE 2 and the next attack command is searched.
        assertFalse(afterPhase2.substring(0, afterPhase2.indexOf("> attack")).contains("[hud] 100%"), out);
    }
}
