/*
 * Drives the launcher through game rules around the mod: relog, armor and fire immunity, reaction
 * sounds, mob targeting and screen keys. The tests read each command's reply by its typed line.
 * TargetProbe is started as the child JVM's main class for the targeting test. It registers a
 * Forge listener before handing over to the launcher, so target changes show up as [probe] lines
 * next to the launcher's own output.
 */
package launcher;

import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** What the game does around the mod (relog, damage rules, sounds, mob targets, verbs), typed into the launcher. */
class GameRulesJobsTest {

    /**
     * limit=1 makes each element apply hit one mob of that type.
     */
    private static final String SKELETON = "@e[type=minecraft:wither_skeleton,limit=1]", WITHER = "@e[type=minecraft:wither,limit=1]",
            ZOMBIE = "@e[type=minecraft:zombie,limit=1]";

    /** Another mod's part: prints each mob's new target as Forge reports it ([probe] lines), then starts the launcher. */
    public static final class TargetProbe {
        /**
         * The listener is added before Launcher.main runs, so it is in place before any mob can
         * pick a target.
         */
        public static void main(String[] args) throws Exception {
            // At LOWEST priority it runs after other listeners, so it prints the final target.
            // With receiveCancelled false it prints nothing for cancelled changes.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingChangeTargetEvent.class, e -> System.out.println("[probe] "
                    + e.getEntity().m_7755_().getString() + " targets " + (e.getNewTarget() == null ? "nothing" : e.getNewTarget().m_7755_().getString())));
            Launcher.main(args);
        }
    }

    @Test
    void relicStateCorruptionAndAlignmentSurviveARelog() {
        // All the state is built before relog, and hud and /duality alignment are typed after it,
        // so the checks see only what the relog kept.
        String out = LauncherSession.run("equip duality:the_call_of_god", "equip duality:dawn_ember charm", "key V 25",
                "tick 100", "key V 25", "summon minecraft:zombie", "struck", "tick 60", "relog", "tick 1", "hud",
                "/duality alignment");
        String hud = reply(out, "hud", 0); // the relic on, unholy with corruption 3, the charm's light 3
        // The "3%" line is the corruption of 3; the other line shows light 3, with 0 in each of
        // the other two counters.
        assertTrue(hud.contains("[hud] 3%") && hud.contains("[hud] 3L  0B  0D"), out);
        // The alignment command reports the same light 3 that the HUD shows after the relog.
        assertTrue(reply(out, "/duality alignment", 0).contains("Light:   3"), out);
    }

    @Test
    void magicDamageIgnoresArmorAndFireSparesTheFireImmune() {
        String out = LauncherSession.run("summon minecraft:wither_skeleton", "summon minecraft:wither",
                "/duality element apply " + SKELETON + " duality:fire", "/duality element apply " + WITHER + " duality:lightning",
                "/duality element apply " + WITHER + " duality:water", "list", "tick 25", "list");
        // The first list comes before any tick, and the wither has lost 300 - 298.5 = 1.5.
        assertTrue(reply(out, "list", 0).contains("minecraft:wither \"entity.minecraft.wither\" health 298.5/300.0"), out); // electro 3.0 x 0.5
        // The second list comes after 25 ticks of fire, and the fire-immune skeleton still has
        // full health.
        assertTrue(reply(out, "list", 1).contains("minecraft:wither_skeleton \"entity.minecraft.wither_skeleton\" health 20.0/20.0"), out);
    }

    @Test
    void theSteamReactionIsHeard() {
        String out = LauncherSession.run("summon minecraft:zombie", "/duality element apply " + ZOMBIE + " duality:fire",
                "/duality element apply " + ZOMBIE + " duality:water");
        // The sound is printed in the reply to the water apply, so the reaction fires when the
        // second element lands on the burning zombie.
        assertTrue(reply(out, "/duality element apply " + ZOMBIE + " duality:water", 0)
                .contains("[sound] minecraft:entity.generic.extinguish_fire (PLAYERS) vol=0.65"), out);
    }

    @Test
    void monstersTargetTheNearestPlayerAndLoseItWhileTheUmbralEdgeConceals() {
        // runMain runs TargetProbe as the child's main class, so [probe] lines appear in the
        // output.
        String out = LauncherSession.runMain(TargetProbe.class, "summon minecraft:zombie", "summon minecraft:skeleton", "tick 1",
                "give duality:umbral_edge", "attack skeleton", "tick 40", "tick 20");
        assertTrue(reply(out, "tick 1", 0).contains("[probe] entity.minecraft.zombie targets Player"), out);
        assertTrue(reply(out, "attack skeleton", 0).contains("[probe] entity.minecraft.zombie targets nothing"), out); // the kill conceals
        // No target change is printed in the 40 ticks after the kill.
        assertFalse(reply(out, "tick 40", 0).contains("[probe]"), out);
        // Within the next 20 ticks the zombie takes the player again, so the concealment ends
        // between 40 and 60 ticks after the kill.
        assertTrue(reply(out, "tick 20", 0).contains("[probe] entity.minecraft.zombie targets Player"), out);
    }

    @Test
    void aMobWithoutAttackDamageIsRefusedAndEscClosesTheCodex() {
        String out = LauncherSession.run("summon minecraft:creeper", "struck creeper", "key K", "esc", "hud", "esc");
        // A struck line naming a mob with no attack damage is refused, and the refusal names the
        // mob's id, type and health.
        assertTrue(out.contains("[launcher] struck creeper refused: #3 minecraft:creeper \"entity.minecraft.creeper\" health 20.0/20.0 has no attack damage"), out);
        assertTrue(reply(out, "esc", 0).contains("[launcher] esc: no screen open"), out);
        // The hud after the first esc shows no codex, so that esc closed the screen that key K
        // opened.
        assertFalse(reply(out, "hud", 0).contains("LIVING CODEX"), out);
        // Index 1 picks the second esc, which finds nothing open and is refused.
        assertTrue(reply(out, "esc", 1).contains("[launcher] esc refused: no screen is open"), out);
    }
}
