/*
 * Types equip, generate and loot lines into one launcher session per test and checks the printed
 * replies. The equip lines test the Curios slot rules. The loot lines test the chest loot tables
 * that the structure places.
 */
package launcher;

import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The Curios slots and the loot tables come from the mod's data. */
class CuriosLootJobsTest {

    @Test
    void curiosSlotsAndTheirTagsComeFromTheData() {
        // reply matches whole typed lines, so index 0 picks the first line, which names no slot,
        // and never the later fire_charm lines that add a slot.
        String out = LauncherSession.run("equip duality:fire_charm", "equip duality:fire_charm charm",
                "equip duality:eclipse_blade charm", "equip duality:holy_emblem charm", "equip duality:dawn_ember charm",
                "equip duality:water_charm charm", "equip duality:the_call_of_god", "equip duality:fire_charm ring");
        // With no slot named, the item is checked against slot curio and refused there.
        assertTrue(reply(out, "equip duality:fire_charm", 0).contains("refused: not in the curios tag of slot curio"), out);
        // Named with slot charm, the same item is accepted.
        assertTrue(out.contains("equip duality:fire_charm done"), out);
        assertTrue(out.contains("equip duality:eclipse_blade refused: not in the curios tag of slot charm"), out);
        assertTrue(out.contains("equip duality:holy_emblem refused: its canEquip refuses"), out); // light 0 < 8
        assertTrue(out.contains("equip duality:dawn_ember done"), out);  // an artifact, tagged curio: any slot
        // fire_charm and dawn_ember already fill both charm slots, so a third charm finds none
        // free.
        assertTrue(out.contains("equip duality:water_charm refused: no free charm slot"), out); // the charm bar is 2
        assertTrue(out.contains("equip duality:the_call_of_god done"), out);
        // A slot name the data does not define is refused before any tag check.
        assertTrue(out.contains("equip duality:fire_charm refused: no curios slot ring"), out);
    }

    @Test
    void wardenDepthsChestsKeepTheirTableAndLootRollsItsPools() {
        String out = LauncherSession.run("generate duality:warden_depths", "loot duality:chests/warden_depths/common 20");
        // DOTALL lets .* span lines, and the \n right after each table id makes both chest lines
        // end exactly at common and at boss.
        assertTrue(out.matches("(?s).*chest at [-0-9, ]+: duality:chests/warden_depths/common\n.*")
                && out.matches("(?s).*chest at [-0-9, ]+: duality:chests/warden_depths/boss\n.*"), out);
        String loot = reply(out, "loot duality:chests/warden_depths/common 20", 0);
        // Each rolled item appears as id=count, so both ingots must come up at least once in the
        // 20 rolls.
        assertTrue(loot.contains("minecraft:gold_ingot=") && loot.contains("minecraft:iron_ingot="), out);
    }
}
