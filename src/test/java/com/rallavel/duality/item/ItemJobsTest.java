/*
 * Checks the mod's items in two ways. Scripted launcher runs search the printed output for the
 * visible effect of each weapon, essence, upgrade recipe and loot modifier. Direct calls to the
 * rule classes LegendaryRules, SoulreaperRules and WeaponStacks fix exact values, clamps and edge
 * cases with worked numbers. The launcher tests pass only if the matching message, HUD line or
 * entity state appears in the output.
 */
package com.rallavel.duality.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import launcher.LauncherSession;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** Legendary weapons, essences, relic, upgrade recipes and loot modifiers, through the launcher. */
class ItemJobsTest {

    @Test
    void relicEssencesAndEclipseBladeMarksDetonateOnlyAtFive() {
        // The first use comes after a single attack and is refused. Four more attacks, 11 ticks
        // apart, bring the marks to five, and then the HUD shows READY and the last use succeeds.
        String out = LauncherSession.run("equip duality:the_call_of_god",
                "give duality:corrupted_essence", "use", "give duality:blessed_essence", "use",
                "summon minecraft:warden", "give duality:eclipse_blade", "attack", "use",
                "tick 11", "attack", "tick 11", "attack", "tick 11", "attack", "tick 11", "attack", "hud", "use");
        // Job 1: the first equip message.
        assertTrue(out.contains("[actionbar] The Call of God is bound to you."), out);
        // Job 6: both essences act on use.
        assertTrue(out.contains("(+25 Corruption)") && out.contains("(-25 Corruption)"), out);
        // Job 2: refused before five marks, five marks show on the HUD, then the detonation fires.
        assertTrue(out.contains("[actionbar] The target needs 5 marks to detonate."), out);
        assertTrue(out.contains("[hud] READY"), out);
        assertTrue(out.contains("[launcher] use: SUCCESS"), out);
        // The launcher's closing line with status 0 is required as well, so the run must end
        // normally.
        assertTrue(out.contains("[exit 0]"), out);
    }

    @Test
    void upgradeRecipesMatchOnlyTheirExactGrids() {
        // Hand crafts combine the held item with the listed ones. A fire charm plus one essence
        // gives Improved, and Improved plus two essences gives Advanced. Improved plus one
        // essence, two charms with an essence, and the bow short of a weave and a fragment all
        // miss, for three misses. The two Eclipse Blade crafts move it to stage 2 and then 3 on
        // the unholy branch.
        String out = LauncherSession.run("give duality:fire_charm", "craft hand duality:greater_essence",
                "craft duality:improved_fire_charm duality:greater_essence",
                "craft duality:improved_fire_charm duality:greater_essence duality:greater_essence",
                "craft duality:fire_charm duality:fire_charm duality:greater_essence",
                "give duality:eclipse_blade", "craft hand duality:corrupted_core duality:void_shard duality:withered_heart",
                "craft hand duality:abyssal_forge_core duality:prismatic_gem duality:prismatic_gem duality:greater_essence",
                "give duality:aethernox_bow", "craft hand duality:aetheric_weave duality:celestial_ingot duality:chrono_fragment",
                "summon minecraft:warden", "give duality:leviathan_fang", "attack", "tick 11", "attack", "tick 11", "attack",
                "tick 11", "attack", "tick 11", "attack", "tick 11", "attack", "list");
        assertTrue(out.contains("main hand: 1 duality:improved_fire_charm"), out);
        assertTrue(out.contains("main hand: 1 duality:advanced_fire_charm"), out);
        // Wrong essence count for IMPROVED, two charms, a bow short of one weave and one fragment.
        assertEquals(3, out.split("craft: no recipe matches", -1).length - 1, out);
        assertTrue(out.contains("duality:eclipse_blade {DualityStage:2,DualityBranch:\"unholy\"}"), out);
        assertTrue(out.contains("duality:eclipse_blade {DualityStage:3,DualityBranch:\"unholy\"}"), out);
        // Job 4: Leviathan's sixth hit adds its deep wound (48 on 500 max health) as a duality:true_strike hit.
        assertTrue(out.contains("minecraft:warden \"entity.minecraft.warden\" health 410.0/500.0"), out);
        // No command in the script may report a failure.
        assertFalse(out.contains(" failed: "), out);
    }

    @Test
    void globalLootModifiersAddTheModsItemsToTheirTablesOnly() {
        String out = LauncherSession.run("loot minecraft:entities/wither", "loot minecraft:entities/zombie 50",
                "loot minecraft:chests/simple_dungeon 300", "loot minecraft:chests/woodland_mansion 3000");
        // The loader's count fixes how many modifiers ship, so adding or removing one changes the
        // expected 39.
        assertTrue(out.contains("Loaded 39 global loot modifiers"), out);
        // One wither roll must hold exactly one darkness charm and one nether soul, so the
        // assertion depends on both being certain drops for that table.
        assertTrue(out.contains("entities/wither x1: {duality:darkness_charm=1, duality:nether_soul=1}"), out);
        // Fifty zombie rolls must report nothing, so no modifier adds items to that table.
        assertTrue(out.contains("entities/zombie x50: nothing"), out);
        // The regex cuts the output down to the single dungeon summary line, so the checks that
        // follow cannot match text from another table's line.
        String dungeon = out.replaceAll("(?s).*(simple_dungeon x300: [^\n]*).*", "$1");
        assertTrue(dungeon.contains("duality:light_piece=") && dungeon.contains("duality:dark_piece=")
                && dungeon.contains("duality:the_call_of_god=") && dungeon.contains("_charm="), dungeon);
        // Three thousand mansion rolls give an item whose id ends in _sigil room to appear at
        // least once.
        assertTrue(out.matches("(?s).*woodland_mansion x3000: [^\n]*_sigil=.*"), out);
    }

    @Test
    void leviathanProcsFromTheSixthHitCappedWoundAndTellOnlyOnTheFifth() {
        // The wound is 18 plus 6% of max health, kept within 18 to 60. For example, 100 gives 18 +
        // 6 = 24, 500 gives 48, 5000 would give 318 and is capped at 60, and a negative max health
        // still gets the 18 floor.
        assertEquals(24f, LegendaryRules.Leviathan.deepWound(100f), 1e-4);
        assertEquals(60f, LegendaryRules.Leviathan.deepWound(5000f), 1e-4);
        assertEquals(18f, LegendaryRules.Leviathan.deepWound(-10f), 1e-4);
        // Five hits never proc, seven with the flag set do, and six with it clear do not.
        // readyTell is true at five and false at six, so the tell comes on the hit before the
        // sixth-hit proc.
        assertFalse(LegendaryRules.Leviathan.procs(5, true));
        assertTrue(LegendaryRules.Leviathan.procs(7, true));
        assertFalse(LegendaryRules.Leviathan.procs(6, false));
        assertTrue(LegendaryRules.Leviathan.readyTell(5));
        assertFalse(LegendaryRules.Leviathan.readyTell(6));
    }

    @Test
    void chainDecaysAndEnergizeClampsAndTellsOnce() {
        // Each link multiplies the damage by 0.8, giving 12, 9.6 and then 7.68 at index 2; a
        // negative index gives 0.
        assertEquals(12f, LegendaryRules.Stormchain.linkDamage(0), 1e-4);
        assertEquals(7.68f, LegendaryRules.Stormchain.linkDamage(2), 1e-4);
        assertEquals(0f, LegendaryRules.Stormchain.linkDamage(-1), 1e-4);
        // Energy adds the hit's amount and caps at 100, so 90 + 25 gives 100, while a negative
        // gain leaves 40 as it is. armedTell is true going from 90 to 100 but not from 100 to 100,
        // so it tells once, when the bar first fills.
        assertEquals(100, LegendaryRules.Thunderheart.energizeAfterHit(90, 25));
        assertEquals(40, LegendaryRules.Thunderheart.energizeAfterHit(40, -5));
        assertTrue(LegendaryRules.Thunderheart.armedTell(90, 100));
        assertFalse(LegendaryRules.Thunderheart.armedTell(100, 100));
    }

    @Test
    void soulreaperThresholdClimbsWithSoulsUpToTheCap() {
        // gainSoul(10) stays at 10 and gainSoul(-5) gives 1, keeping the result between 1 and 10.
        assertEquals(10, SoulreaperRules.gainSoul(10));
        assertEquals(1, SoulreaperRules.gainSoul(-5));
        // The threshold is 5% plus 0.5 per soul, capped at 10%: 3 souls give 6.5 and 99 give 10.
        // Swapping comma for dot keeps the check passing under a locale that writes decimals with
        // a comma.
        assertEquals("6.5", SoulreaperRules.thresholdPercent(3).replace(',', '.'));
        assertEquals("10", SoulreaperRules.thresholdPercent(99));
        // At 0 souls, 10 of 200 is exactly 5% and executes while 10.1 does not; at 10 souls, 20 of
        // 200 reaches 10%. A zero max health never executes, even at 0 health.
        assertTrue(SoulreaperRules.isExecutable(10f, 200f, 0));
        assertFalse(SoulreaperRules.isExecutable(10.1f, 200f, 0));
        assertTrue(SoulreaperRules.isExecutable(20f, 200f, 10));
        assertFalse(SoulreaperRules.isExecutable(0f, 0f, 10));
    }

    @Test
    void weaponStacksCapPerOwnerAndLapse() {
        CompoundTag data = new CompoundTag();
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // Owner a adds eight stacks at tick 100 but is held at 6, and b adds one at tick 120. With
        // a 40-tick life, a's stacks still count at 139 and are gone at 141 (100 + 40 = 140),
        // while b's last until 160, so ownersIn lists only b.
        for (int i = 0; i < 8; i++) WeaponStacks.addIn(data, "k", a, 100, 6, 40);
        WeaponStacks.addIn(data, "k", b, 120, 6, 40);
        assertEquals(6, WeaponStacks.stacksIn(data, "k", a, 139));
        assertEquals(1, WeaponStacks.stacksIn(data, "k", b, 139));
        assertEquals(0, WeaponStacks.stacksIn(data, "k", a, 141));
        assertEquals(java.util.List.of(b), WeaponStacks.ownersIn(data, "k", 141));
    }
}
