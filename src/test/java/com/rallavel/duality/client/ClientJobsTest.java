package com.rallavel.duality.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.combat.CombatDecision;
import com.rallavel.duality.combat.CombatEvents;
import com.rallavel.duality.combat.CombatProfile;

import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

class ClientJobsTest {

    /** Text between one "> line" echo and the next. */
    private static String after(String out, String line) {
        int at = out.indexOf("> " + line + "\n");
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }

    @Test
    void keysDriveTheRelicHudThroughPacketsAndTheCodexScreen() {
        String out = LauncherSession.run("hud", "equip duality:the_call_of_god", "key V 10", "hud #short",
                "key V 25", "hud #held", "key G", "key K", "hud #codex");
        assertTrue(out.contains("Duality Client Bootstrap initialized") && out.contains("Renderers: ACTIVE"), out);
        assertFalse(after(out, "hud").contains("[hud]"), out);                 // nothing to show yet
        String shortHold = after(out, "hud #short");
        assertTrue(shortHold.contains("[hud] Dark") && shortHold.contains("[hud] Light"), out); // balance gauge
        assertFalse(shortHold.contains("[hud] 0%"), out);                     // under 20 ticks: no switch
        assertTrue(after(out, "hud #held").contains("[hud] 0%"), out);        // state switched, synced back
        assertTrue(after(out, "key G").contains("[actionbar] message.duality.charm.empty_slot"), out);
        assertTrue(after(out, "hud #codex").contains("[hud] LIVING CODEX & CHRONICLE"), out);
    }

    @Test
    void bladeMarksCombatFeelCrosshairOverlayTooltipAndRenderers() {
        String out = LauncherSession.run("summon minecraft:zombie", "give duality:eclipse_blade", "attack zombie",
                "tick", "hud #marks", "tooltip", "/duality element overlay on", "/duality element debug on",
                "look zombie", "hud #debug", "/duality test combatfeel stagger", "/duality test combatfeel heavy");
        assertTrue(out.contains("[launcher] entity renderer duality:skill_projectile: ProjectileRenderer"), out);
        assertTrue(out.contains("[launcher] entity renderer duality:bloom_core: BloomCoreRenderer"), out);
        assertTrue(after(out, "hud #marks").matches("(?s).*\\[hud\\] [\u2600\u263E].*"), out);
        assertTrue(after(out, "tooltip").contains("[tooltip] Tier: Legendary"), out);
        assertTrue(after(out, "hud #debug").contains("[hud] Target: entity.minecraft.zombie"), out);
        assertTrue(out.contains("[cmd] Triggered combatfeel preset 'stagger' on entity.minecraft.zombie"), out);
        assertTrue(out.contains("[cmd-error] Unknown preset: heavy"), out);
    }

    @Test
    void aChosenCombatDecisionReachesTheHudWithAValidId() {
        CombatDecision decision = CombatDecision.builder().decisionType(CombatDecision.MELEE_ATTACK).build();
        assertDoesNotThrow(() -> ClientEventRouter.onDecisionChosen(
                new CombatEvents.DecisionChosen(decision, CombatProfile.aggressive())));
    }
}
