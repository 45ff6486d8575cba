/*
 * Drives the element commands end to end through the launcher. Each test hands LauncherSession.run
 * a script of console and chat lines and gets back one transcript string. It then checks that
 * string for fragments printed by commands, the HUD, entity listings and reaction logs. Health
 * values come from LauncherSession.health. Several checks cut the transcript at an echoed ">
 * command" line so they only look at output from before or after that step.
 */
package com.rallavel.duality.element;

import static launcher.LauncherSession.health;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

/** The element jobs, each driven through the launcher as a player types them. */
class ElementJobsTest {
    /**
     * The limit=1 selector makes each command act on one zombie, so listings and reactions are
     * about a single target.
     */
    private static final String ZOMBIE = "@e[type=minecraft:zombie,limit=1]";

    @Test
    void elementCommandsApplyListRemoveAndRefuseAnUnknownElement() {
        // The bare ice apply passes 300, 2 and 3, and the listing shows them as duration, level
        // and stacks. The second remove runs after the first has already taken ice off, so it
        // should get the "does not have" reply. Wind goes on the player so that clear has
        // something to count.
        String out = LauncherSession.run("summon minecraft:zombie",
                "/duality element apply " + ZOMBIE + " duality:ice 300 2 3",
                "/duality element list " + ZOMBIE,
                "/duality element apply " + ZOMBIE + " duality:bogus",
                "/duality element remove " + ZOMBIE + " duality:ice",
                "/duality element remove " + ZOMBIE + " duality:ice",
                "/duality element apply @s duality:wind", "/duality element clear @s");
        // A command-applied element is listed with source ABILITY, and its full 300 of 300 ticks
        // remain because no tick has run.
        assertTrue(out.contains("ice Lvl 2 (3x) [300/300t] src: ABILITY"), out);
        assertTrue(out.contains("[cmd-error] Element 'duality:bogus' is not registered in ElementRegistry."), out);
        assertTrue(out.contains("[cmd] Removed duality:ice from"), out);
        assertTrue(out.contains("does not have element duality:ice"), out);
        // Wind is the only element on the player, so clear reports exactly 1.
        assertTrue(out.contains("[cmd] Cleared 1 elemental afflictions from Player"), out);
    }

    @Test
    void diagnosticsCommandsAndTheOverlayOnTheHud() {
        // Debug, tracing and the overlay are switched on before the earth apply and the first hud,
        // so the HUD has state to draw. The toggle turns the overlay off before the second hud.
        String out = LauncherSession.run("summon minecraft:zombie", "/duality element registry list",
                "/duality element debug on", "/duality element trace start " + ZOMBIE,
                "/duality element apply " + ZOMBIE + " duality:earth", "/duality element overlay on",
                "look zombie", "hud", "/duality element profile", "/duality element overlay toggle", "hud");
        assertTrue(out.contains("Registered Elements (9)"), out);
        // Earth is applied with no numbers, so the overlay shows the defaults: 200 ticks,
        // intensity 1, one stack.
        assertTrue(out.contains("[hud]   - EARTH: Duration: 200t | Intensity: 1 | Stacks: 1"), out);
        assertTrue(out.contains("=== Element Performance Profiling Summary ==="), out);
        // A split with limit -1 keeps empty trailing pieces, so pieces minus one is the exact
        // count of the header. A count of 1 means the second hud drew nothing.
        assertEquals(1, out.split("DUALITY ELEMENT STATE", -1).length - 1, out); // toggled off: drawn once
    }

    @Test
    void afflictionsTickAsTheirElementAndShowAsMobEffects() {
        // Light runs for 40 ticks. The first list shows 40t. After tick 31 one damage interval has
        // passed. After tick 10 more, 41 ticks have elapsed, past the 40-tick duration.
        String out = LauncherSession.run("summon minecraft:zombie",
                "/duality element apply " + ZOMBIE + " duality:light 40 1", "list", "tick 31", "list", "tick 10", "list");
        assertTrue(out.contains("minecraft:zombie \"entity.minecraft.zombie\" health 20.0/20.0 duality:light(40t)"), out);
        assertTrue(health(out, "zombie") < 20.0F, out); // light hurts the undead every 30 ticks
        // lastIndexOf picks the final listing, so an earlier listing that still shows light cannot
        // satisfy this check.
        assertFalse(out.substring(out.lastIndexOf("> list")).contains("duality:light"), out); // expired
    }

    @Test
    void fireThenWaterSteamsWithCooldownAndWaterThenIceFreezes() {
        // The first fire and water pair reacts. The second pair comes straight after, inside the
        // steam cooldown. Tick 25 lets the cooldown run out before clear, and then water followed
        // by ice tests the freeze.
        String out = LauncherSession.run("summon minecraft:zombie",
                "/duality element apply " + ZOMBIE + " duality:fire", "/duality element apply " + ZOMBIE + " duality:water",
                "look zombie", "hud",
                "/duality element apply " + ZOMBIE + " duality:fire", "/duality element apply " + ZOMBIE + " duality:water",
                "/duality element list " + ZOMBIE, "tick 25", "/duality element clear " + ZOMBIE,
                "/duality element apply " + ZOMBIE + " duality:water", "/duality element apply " + ZOMBIE + " duality:ice",
                "/duality element list " + ZOMBIE);
        // This slice holds both fire and water pairs but nothing after the cooldown has expired.
        String beforeCooldownEnds = out.substring(0, out.indexOf("> tick 25"));
        // Splitting on the log prefix and subtracting one counts the steam reactions. Exactly one
        // means the second pair was refused by the cooldown.
        assertEquals(1, beforeCooldownEnds.split("REACTION_RESULT reaction=duality:steam ", -1).length - 1, out); // second pair within cooldown
        assertTrue(out.contains("[hud] Steam"), out);
        // Because the second pair did not react, the listing still shows both fire and water at
        // level 1.
        assertTrue(out.contains("  • fire Lvl 1") && out.contains("  • water Lvl 1"), out);
        assertTrue(out.contains("reaction=duality:frozen") && out.contains("stage=FROZEN_STATE_START"), out);
        // The final listing is empty, so the freeze used up both water and ice.
        assertTrue(out.substring(out.lastIndexOf("> /duality element list")).contains("(No active elemental afflictions)"), out);
    }

    @Test
    void resistanceProfilesBlockImmuneOrBlockedReactionsAndScaleDamage() {
        // Two selectors, so each apply can aim at one of the two summoned mobs.
        String skeleton = "@e[type=minecraft:wither_skeleton,limit=1]", wither = "@e[type=minecraft:wither,limit=1]";
        // Clear and tick 25 come before the lightning and water pair, so the wither starts it
        // without leftovers from the blocked water and ice attempt.
        String out = LauncherSession.run("summon minecraft:wither_skeleton", "summon minecraft:wither",
                "/duality element apply " + skeleton + " duality:water", "/duality element apply " + skeleton + " duality:fire",
                "/duality element apply " + wither + " duality:water", "/duality element apply " + wither + " duality:ice",
                "/duality element clear " + wither, "tick 25",
                "/duality element apply " + wither + " duality:lightning", "/duality element apply " + wither + " duality:water",
                "list");
        assertFalse(out.contains("reaction=duality:steam"), out); // fire-immune
        assertFalse(out.contains("reaction=duality:frozen"), out); // blocked for the wither
        assertTrue(out.contains("reaction=duality:electro"), out);
        // The wither's health starts at 300 here, so 300 minus its listed health is the damage
        // electro dealt.
        float dealt = 300.0F - health(out, "wither");
        // The upper bound 1.5 is 3.0 × 0.5. The lower bound leaves room for armour to cut that a
        // little.
        assertTrue(dealt > 1.0F && dealt <= 1.5F, out); // electro's 3.0 x 0.5, before armour
    }

    @Test
    void burningAndALightningStrikeGiveEnvironmentalElements() {
        // Tick 1 lets the summoned bolt strike the zombie. Tick 11 gives burning time to add its
        // fire.
        String out = LauncherSession.run("summon minecraft:zombie", "summon minecraft:lightning_bolt", "tick 1",
                "/duality element list " + ZOMBIE, "tick 11", "/duality element list " + ZOMBIE);
        // The pattern leaves the level and remaining ticks open but fixes one stack, a 100-tick
        // maximum and ENVIRONMENT as the source.
        assertTrue(Pattern.compile("• lightning Lvl \\d \\(1x\\) \\[\\d+/100t\\] src: ENVIRONMENT").matcher(out).find(), out);
        // the strike also set it alight: burning adds environmental fire, which reacts with the lightning
        assertTrue(out.contains("reaction=duality:overcharge target=") && out.contains("incoming=duality:fire existing=duality:lightning"), out);
    }

    @Test
    void afflictionsKeepThroughALevelChangeButNotThroughDeathAndRespawn() {
        // Ice is given 600 ticks and then the player changes dimension before the first listing.
        // The second listing follows a respawn and one tick.
        String out = LauncherSession.run("/duality element apply @s duality:ice 600", "dimension minecraft:the_nether",
                "/duality element list @s", "respawn", "tick 1", "/duality element list @s");
        // The slice before respawn holds only the listing taken after the dimension change.
        String before = out.substring(0, out.indexOf("> respawn"));
        assertTrue(before.contains("• ice Lvl 1 (1x) [600/600t] src: ABILITY"), out); // saved at leave, restored at join
        assertTrue(out.contains("[launcher] respawned #1 minecraft:player"), out);
        assertTrue(out.substring(out.indexOf("> respawn")).contains("(No active elemental afflictions)"), out); // death cleared them
    }

    @Test
    void lavaWaterPowderSnowVegetationAndRainGiveEnvironmentalElements() {
        // Each zombie is summoned near a block of lava, water, powder snow or leaves. The player
        // is then moved to x 50.5, away from all four, before ticking. Rain then runs for 20 more
        // ticks with the player listed after.
        String out = LauncherSession.run("tp 0.5 64 0.5", "summon minecraft:zombie", "setblock 3 64 0 minecraft:lava",
                "tp 10.5 64 0.5", "summon minecraft:zombie", "setblock 13 64 0 minecraft:water",
                "tp 20.5 64 0.5", "summon minecraft:zombie", "setblock 23 64 0 minecraft:powder_snow",
                "tp 30.5 64 0.5", "summon minecraft:zombie", "setblock 34 64 0 minecraft:oak_leaves",
                "tp 50.5 64 0.5", "tick 20", "list", "weather rain", "tick 20", "/duality element list @s");
        // The matcher walks the summon lines in order, so the n-th zombie pairs with the n-th
        // element in the loop.
        Matcher id = Pattern.compile("summoned #(\\d+) minecraft:zombie").matcher(out);
        for (String element : new String[] {"fire", "water", "ice", "nature"}) {
            assertTrue(id.find(), out);
            // The entity line for that zombie id must show the element followed by its tick count
            // in parentheses.
            assertTrue(Pattern.compile("\\[entity\\] #" + id.group(1) + " minecraft:zombie .* duality:" + element + "\\(").matcher(out).find(), element + "\n" + out);
        }
        // Rain gave the player environmental water with a 100-tick maximum, which reads 98 at
        // listing time.
        assertTrue(out.contains("• water Lvl 1 (1x) [98/100t] src: ENVIRONMENT"), out); // the rain on the player
    }

    @Test
    void aLightAlignedAttackerDealsDoubleToADarkVictim() {
        // The player attacks once, then after 20 ticks takes light and attacks again. Both hits
        // land on the same zombie.
        String out = LauncherSession.run("summon minecraft:zombie", "attack zombie", "list", "tick 20",
                "/duality element apply @s duality:light", "attack zombie", "list");
        // Only the listing before tick 20 is read, so first is the damage from the unaligned hit.
        float first = 20.0F - health(out.substring(0, out.indexOf("> tick 20")), "zombie");
        // Total loss minus the first hit gives the second. For example, first 1.0 and final health
        // 17.0 gives 20 − 1 − 17 = 2.0.
        float second = 20.0F - first - health(out, "zombie");
        // A 0.05 tolerance absorbs float rounding in the listed health.
        assertEquals(2.0F * first, second, 0.05F, out);
    }
}
