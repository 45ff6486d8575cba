/*
 * Runs scripted launcher sessions and checks that what the player reads shows state the mod has
 * just set. Each test passes its commands to LauncherSession.run, and reply picks out the output
 * of one command, with the index telling which occurrence.
 */
package com.rallavel.duality;

import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertTrue;

import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

/** What the player reads shows what the mod has just set. */
class ReadBackJobsTest {

    @Test
    void theRelicsCodexEntryIsCompleteRightAfterTheFirstEquip() {
        // The equip, the K key, the click and typing "call" all happen before the hud, so the
        // entry must read as mastered right after this first equip.
        String out = LauncherSession.run("equip duality:the_call_of_god", "key K", "click 160 45", "type call", "hud");
        assertTrue(reply(out, "hud", 0).contains("[hud] [MASTERED]"), out);
    }

    @Test
    void theElementOverlayShowsTheTargetSyncedOnceItsSnapshotWentOut() {
        String out = LauncherSession.run("summon minecraft:zombie", "/duality element overlay on",
                "/duality element apply @e[type=minecraft:zombie,limit=1] duality:water 40 1", "look zombie",
                "tick 1", "hud", "tick 60", "hud");
        // One tick after the element is applied, the target's state has not been synced yet; the
        // extra 60 ticks let the snapshot go out before the second hud.
        assertTrue(reply(out, "hud", 0).contains("[hud]   Dirty State: DIRTY (Pending Sync)"), out);
        assertTrue(reply(out, "hud", 1).contains("[hud]   Dirty State: CLEAN (Synced)"), out);
    }

    @Test
    void theEclipseBladeTooltipTellsTheHealAKillGives() {
        String out = LauncherSession.run("give duality:eclipse_blade", "tooltip");
        // The heal amount of 4 is read straight from the tooltip text.
        assertTrue(out.contains("[tooltip] Unholy: kills heal 4 and add corruption"), out);
    }
}
