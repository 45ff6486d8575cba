/*
 * Drives the launcher with scripted command lines and checks its printed output for how the mod's
 * gear behaves: the relic staying bound across death, the Aethernox Bow's charged shots, stack
 * counters reaching tooltips, the Soulreaper and Godslayer's Pride trackers, and armor sets and
 * artifacts. Each test builds one script, runs it through a single LauncherSession.run call and
 * searches the combined output. Assertions often slice that output at a marker line so they only
 * see what came after a given command.
 */
package com.rallavel.duality.item;

import static launcher.LauncherSession.health;
import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

/** The relic kept on death, the Aethernox Bow, stack tooltips, armor sets and artifacts. */
class ItemGearJobsTest {

    /**
     * Returns the output from the first occurrence of the marker onward. If the marker is missing,
     * indexOf gives -1 and substring throws StringIndexOutOfBoundsException, so the test fails
     * with that instead of an assertion message.
     */
    private static String after(String out, String marker) {
        return out.substring(out.indexOf(marker));
    }

    @Test
    void relicStaysBoundThroughDeathAndShowsInCodexAndChronicle() {
        // Equips the relic with a soul gem in the charm slot and tries to unequip the curio, then
        // respawns. It then opens the codex, searches for "call" and picks tabs by screen
        // position, so the two clicks depend on the codex screen layout.
        String out = LauncherSession.run("equip duality:the_call_of_god", "equip duality:soul_gem charm",
                "unequip curio", "respawn", "hud", "list",
                "key open_codex", "click 160 45", "type call", "hud", "click 335 45", "hud");
        // The relic's curio slot refuses to be emptied by hand.
        assertTrue(out.contains("unequip curio refused"), out);
        String reborn = after(out, "[launcher] respawned");
        assertTrue(reborn.contains("[hud] Light"), out); // the relic flag survives: the relic HUD is drawn
        String list = reply(out, "list", 0);
        // After the death the list holds the soul gem but not the relic, which shows the gem was
        // dropped while the relic stayed with the player.
        assertTrue(list.contains(" 1 duality:soul_gem") && !list.contains("duality:the_call_of_god"), out); // the gem fell, the relic stayed
        assertTrue(reborn.contains("[hud] [MASTERED]"), out); // codex entry duality:the_call_of_god
        assertTrue(reborn.contains("[hud] Bound to Divine Will"), out); // chronicle
    }

    @Test
    void aethernoxBlocksEndermanTeleportsAndStageThreeExtrasLandLater() {
        // The zombie is summoned at x 3 and the enderman at the origin, where the player then
        // stands and looks at the zombie, and the shot is drawn for 27 ticks before release. The
        // second use comes while the charged-shot cooldown still runs. The rest of the script
        // equips the relic, crafts two upgrades onto a fresh bow and shoots a warden summoned at z
        // 40.
        List<String> lines = new ArrayList<>(List.of("tp 3 0 0", "summon minecraft:zombie", "tp 0 0 0",
                "summon minecraft:enderman", "give duality:aethernox_bow", "look zombie", "use", "tick 27", "release",
                "tick 3", "list", "use",
                "equip duality:the_call_of_god", "key V 21", "key V 21", "give duality:aethernox_bow",
                "craft hand duality:aetheric_weave duality:aetheric_weave duality:celestial_ingot duality:chrono_fragment duality:chrono_fragment",
                "craft hand duality:abyssal_forge_core duality:dragon_soul duality:prismatic_gem",
                "tp 0 0 40", "summon minecraft:warden", "look warden", "use", "tick 10", "release", "tick 3", "list", "tick 12", "use",
                "tick 22", "release", "tick 1", "list", "tick 45", "list"));
        String out = LauncherSession.run(lines.toArray(String[]::new));
        // Holy lance: the enderman it passed through stayed put (teleport blocked) and was branded near the zombie.
        assertTrue(out.contains("minecraft:enderman \"entity.minecraft.enderman\" health 40.0/40.0 minecraft:glowing"), out);
        assertTrue(out.contains("[launcher] use: FAIL"), out); // refused while the charged-shot cooldown runs
        // Unholy at stage 3: the void bolt darkens, the execution weakens; the field, second discharge and the
        // detonation land over the next 45 ticks, not at release.
        assertTrue(out.contains("health 495.0/500.0 minecraft:darkness(40t)"), out);
        // Slices the output to start at the list printed one tick after the 22-tick draw is
        // released, so the weakness check and the release-time health only see the shot at the
        // warden.
        String released = after(out, "> tick 22");
        released = released.substring(released.indexOf("> list"));
        assertTrue(released.contains("minecraft:weakness("), out);
        // Compares the warden's health in the list right after release with the reading taken
        // across the rest of the slice. The drop must exceed 20, which shows the delayed effects
        // dealt real damage during the 45-tick wait.
        float atRelease = health(released.substring(0, released.indexOf("> tick 45")), "warden");
        assertTrue(health(released, "warden") < atRelease - 20.0F, out);
    }

    @Test
    void stackWeaponsFeedTheirTooltipsThroughTheSyncPacket() {
        // Three struck commands 11 ticks apart while blocking with the Voidforged Aegis, two with
        // Everguard, and three attacks on a warden with the Bloodfire Reaver each build a counter
        // that the next tooltip prints.
        String out = LauncherSession.run("summon minecraft:zombie", "give duality:voidforged_aegis", "look zombie", "use",
                "tick 5", "struck", "tick 11", "struck", "tick 11", "struck", "tick 5", "list", "tooltip", "release",
                "give duality:everguard", "struck", "tick 11", "struck", "tick 5", "tooltip",
                "summon minecraft:warden", "give duality:bloodfire_reaver", "attack warden", "tick 11", "attack warden",
                "tick 11", "attack warden", "tick 5", "tooltip");
        // Each blocked hit prints a line ending in "health 20.0/20.0: false". Splitting with limit
        // -1 keeps trailing empty pieces, so the number of pieces minus one counts the occurrences
        // exactly, here three.
        assertEquals(3, out.split("health 20.0/20.0: false", -1).length - 1, out); // three blocked hits
        assertTrue(out.contains("minecraft:player \"Player\" health 20.0/20.0"), out);
        assertTrue(out.contains("[tooltip] Ward: 3/6"), out);
        assertTrue(out.contains("[tooltip] Brace: 2/6"), out);
        assertTrue(out.contains("[tooltip] Seething: 3/5"), out);
    }

    @Test
    void soulreaperReapsABossSoulAndGodslayersTakesItsTrophy() {
        // Forty attack-and-wait rounds on the wither, then thirty on the dragon with Godslayer's
        // Pride, are what the two tooltip checks rely on to have killed each boss once.
        List<String> lines = new ArrayList<>(List.of("give duality:soulreaper", "summon minecraft:wither"));
        for (int i = 0; i < 40; i++) lines.addAll(List.of("attack wither", "tick 10"));
        lines.addAll(List.of("tooltip", "give duality:godslayers_pride", "summon minecraft:ender_dragon"));
        for (int i = 0; i < 30; i++) lines.addAll(List.of("attack ender_dragon", "tick 10"));
        lines.add("tooltip");
        String out = LauncherSession.run(lines.toArray(String[]::new));
        // One soul raises the execute threshold from 5% to 5.5%, and one trophy counts toward a
        // cap of 15.
        assertTrue(out.contains("[tooltip] Souls: 1 (execute below 5.5%)"), out);
        assertTrue(out.contains("[tooltip] Trophies: 1/15"), out);
    }

    @Test
    void armorIsWornByUseSetsActAndArtifactsAreGatedByAlignment() {
        // Each armor piece is put on by holding it and using it. After a 20-tick settle, four
        // strikes 11 ticks apart bring health low enough for the set's ward to fire.
        List<String> lines = new ArrayList<>(List.of("summon minecraft:warden",
                "give duality:eclipse_helmet", "use", "give duality:eclipse_chestplate", "use",
                "give duality:eclipse_leggings", "use", "give duality:eclipse_boots", "use", "tick 20"));
        for (int i = 0; i < 4; i++) lines.addAll(List.of("struck", "tick 11"));
        lines.addAll(List.of("list", "equip duality:soul_gem charm", "tick 1", "list",
                "give duality:sunfire_emblem", "tooltip"));
        String out = LauncherSession.run(lines.toArray(String[]::new));
        // Matching the exact three-line sequence pins the CONSUME answer to the use made while the
        // boots were in the main hand.
        assertTrue(out.contains("[launcher] main hand: 1 duality:eclipse_boots\n> use\n[launcher] use: CONSUME"), out);
        assertTrue(out.contains("minecraft:absorption("), out); // the Eclipse ward fired below 30% health
        assertTrue(out.contains("[tooltip] ✗ Requires at least 8 Light Alignment (Rare)."), out);
        assertTrue(after(out, "soul_gem done").contains("/24.0"), out); // +4 max health from the soul gem
    }
}
