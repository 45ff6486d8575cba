/*
 * Each test sends one scripted session of launcher commands through LauncherSession.run and then
 * checks the single text that comes back. The reply helper picks the output of one occurrence of a
 * command, counting repeats of the same command from 0, so hud 1 below is the second hud. The
 * health helper and the local maxHealth helper read numbers from a list reply. Every assertion
 * passes the whole output as its message, so a failure prints the full session.
 */
package com.rallavel.duality.capability;

import static launcher.LauncherSession.health;
import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import launcher.LauncherSession;

/** The player's duality jobs, typed into the launcher as a player would. */
class DualityJobsTest {

    @Test
    void stateSwitchNeedsTheRelicAndUnholyKillsRewardWhileTheRelicWhispers() {
        // The first V switch runs before the relic is equipped, which makes it the refused one;
        // the later switches and attacks happen with the relic worn.
        String out = LauncherSession.run("key V 25", "hud", "equip duality:the_call_of_god", "key V 25", "hud",
                "tick 100", "key V 25", "give duality:abyssal_cleaver", "summon minecraft:zombie", "tick 20", "attack",
                "tick 20", "attack", "list");
        assertFalse(reply(out, "hud", 0).contains("%"), out);                 // refused: no state, no HUD
        assertTrue(reply(out, "equip duality:the_call_of_god", 0).contains("[actionbar] ..."), out);
        assertTrue(reply(out, "hud", 1).contains("[hud] 0%"), out);          // HOLY, corruption 0
        // the relic whispers within 100 ticks of the first equip: a line in the action bar, in one of its voices
        String whisper = reply(out, "tick 100", 0);
        assertTrue(whisper.contains("[actionbar] ") && whisper.contains("[sound] duality:relic_voice_"), out);
        String list = reply(out, "list", 0);
        assertFalse(list.contains("minecraft:zombie"), out);
        // The zombie missing from the list means the attacks killed it, and the strength and speed
        // entries are the reward for that kill.
        assertTrue(list.contains("minecraft:strength(") && list.contains("minecraft:speed("), out);
    }

    @Test
    void alignmentScoresCuriosAndRefusesTheWrongSideAndTooLowAScore() {
        // Order matters here. Dawn_ember alone gives light 3, too low for holy_emblem, and
        // pilgrims_charm raises it to 8, so the second emblem attempt passes and the score reaches
        // the 16 that alignment reports.
        String out = LauncherSession.run("equip duality:dawn_ember charm", "equip duality:holy_emblem charm",
                "equip duality:pilgrims_charm charm", "equip duality:ashen_cinder curio",
                "equip duality:holy_emblem curio", "/duality alignment", "tick 40", "hud");
        assertTrue(out.contains("[launcher] equip duality:holy_emblem refused: its canEquip refuses"), out); // light 3 < 8
        assertTrue(out.contains("[launcher] equip duality:holy_emblem done"), out);      // light 8
        assertTrue(out.contains("[launcher] equip duality:ashen_cinder refused: its canEquip refuses"), out); // dark vs LIGHT
        String scores = reply(out, "/duality alignment", 0);
        assertTrue(scores.contains("Light:   16") && scores.contains("Dominance: LIGHT")
                && scores.contains("Path: LIGHT"), out);
        assertTrue(out.contains("[hud] LIGHT DOMINANT") && out.contains("[hud] 16L  0B  0D"), out);
    }

    @Test
    void equinoxSlashOnlyFiresInABalanceBreakAndThenCoolsDown() {
        String out = LauncherSession.run("equip duality:the_call_of_god", "summon minecraft:zombie", "key R", "list",
                "key V 25", "tick 10", "attack", "tick 60", "attack", "tick 60", "attack", "tick 40",
                "summon minecraft:skeleton", "key R", "list", "summon minecraft:spider", "key R", "list");
        assertEquals(20.0F, health(reply(out, "list", 0), "minecraft:zombie"), 0.001F);  // no break: refused
        // Trace: 15 + 8/10*2 = 16.6 damage, and 20 - 16.6 leaves 3.4.
        assertEquals(3.4F, health(reply(out, "list", 1), "minecraft:skeleton"), 0.001F); // 15 + |8|/10*2
        // 16 is a spider's full health, so the second slash, still cooling down, dealt no damage.
        assertEquals(16.0F, health(reply(out, "list", 2), "minecraft:spider"), 0.001F);  // cooldown
    }

    @Test
    void resonanceSetsAndEquipmentEffectsFollowWhatIsWorn() {
        // The dark pieces are worn first for the tooltip and the kill. They are removed before the
        // relic, the two charms and the light pieces go on.
        String out = LauncherSession.run("equip duality:ashen_cinder charm", "equip duality:grave_token charm",
                "equip duality:shadow_fragment curio", "give duality:shadow_fragment", "tooltip",
                "give duality:abyssal_cleaver", "summon minecraft:zombie", "tick 20", "attack", "tick 20", "attack",
                "list", "unequip charm 0", "unequip charm 1", "unequip curio 0", "equip duality:the_call_of_god",
                "equip duality:fire_charm charm", "equip duality:water_charm charm", "equip duality:dawn_ember",
                "equip duality:pilgrims_charm", "equip duality:holy_emblem", "equip duality:golden_gospel",
                "equip duality:celestial_core", "list", "unequip curio 5", "list");
        String tip = reply(out, "tooltip", 0);
        assertTrue(tip.contains("Grants effect.minecraft.speed II (3s) on kill")
                && tip.contains("Curse: -10% Light Resistance"), out);
        assertTrue(reply(out, "list", 0).contains("minecraft:speed("), out);  // shadow fragment's kill effect
        // light 24 from the four light pieces opens the Legendary core; the relic and both charms stay worn
        String covenant = reply(out, "equip duality:celestial_core", 0);
        assertTrue(covenant.contains("Resonance ACTIVATED: Divine Covenant")
                && covenant.contains("unlocked milestone 'first_resonance'"), out);
        // Against the 20 read once the core is removed, 24 means the active covenant adds 4
        // maximum health.
        assertEquals(24.0F, maxHealth(reply(out, "list", 1)), 0.001F);
        assertTrue(reply(out, "unequip curio 5", 0).contains("Resonance DEACTIVATED: Divine Covenant"), out);
        assertEquals(20.0F, maxHealth(reply(out, "list", 2)), 0.001F);
    }

    private static float maxHealth(String list) {
        // Without DOTALL, .* stays on the player's line, and because it is greedy it reaches the
        // last 'health x/y' on that line. Group 1 is y, so 'health 18.0/24.0' gives 24.0.
        Matcher m = Pattern.compile("minecraft:player .* health [0-9.]+/([0-9.]+)").matcher(list);
        // Checking find first turns a missing player line into a failure that prints the list,
        // rather than an IllegalStateException from group.
        assertTrue(m.find(), list);
        return Float.parseFloat(m.group(1));
    }
}
