package com.rallavel.duality.elite;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.registry.DualityConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;
import launcher.LauncherSession;
import org.junit.jupiter.api.Test;

/** Mob rarity, elites, their abilities and combat AI, run from the launcher. */
class EliteJobsTest {

    /** The launcher with the config's rarity weights set so that every natural spawn rolls Epic. */
    public static final class EpicWeights {
        public static void main(String[] args) throws Exception {
            // The weights must be set before Launcher.main, so the first natural spawn already
            // rolls with them. Only Epic has any weight.
            DualityConfig.rarityCommonWeight.set(0.0);
            DualityConfig.rarityUncommonWeight.set(0.0);
            DualityConfig.rarityRareWeight.set(0.0);
            DualityConfig.rarityEpicWeight.set(1.0);
            DualityConfig.rarityLegendaryWeight.set(0.0);
            DualityConfig.rarityGodlikeWeight.set(0.0);
            Launcher.main(args);
        }
    }

    /**
     * Group 1 is the entity id and group 2 is the max health.
     */
    private static final Pattern EPIC = Pattern.compile(
            "summoned #(\\d+) minecraft:zombie \"\\[Epic\\] entity.minecraft.zombie\" health [0-9.]+/([0-9.]+)");
    /**
     * (?s) lets .* span lines, because matches() must cover the whole reply.
     */
    private static final String ELITE = "(?s).*\\[hud\\] (Ancient|Infernal|Plague|Necrotic) Zombie.*";

    @Test
    void naturalSpawnsRollTheConfiguredRarityAndSomeBecomeElitesWhoseAiAndAbilitiesRunAndWhoseDefeatIsPosted() {
        try (LauncherSession game = LauncherSession.start(null, EpicWeights.class)) {
            // a command spawn and a wither are passed over by the rarity roll
            String first = game.type("summon minecraft:zombie", "spawn minecraft:wither");
            assertTrue(first.contains("minecraft:zombie \"entity.minecraft.zombie\" health 20.0/20.0"), first);
            assertTrue(first.contains("minecraft:wither \"entity.minecraft.wither\" health 300.0/300.0"), first);
            // a natural zombie is Epic (20 x 2.5 health); one in five becomes an elite, whose modifiers add more
            String elite = null;
            for (int i = 0; i < 60 && elite == null; i++) {
                String spawned = game.type("spawn minecraft:zombie");
                Matcher m = EPIC.matcher(spawned);
                assertTrue(m.find(), spawned);
                // A plain Epic zombie is exactly 50 max health, so only an elite's modifiers push
                // it strictly above. The loop gives up after 60 spawns.
                if (Float.parseFloat(m.group(2)) > 50.0F) elite = m.group(1);
            }
            assertNotNull(elite);
            // an elite that kills three times, players too, becomes a Living Legend
            String legend = "";
            for (int i = 0; i < 30 && !legend.contains("Living Legend"); i++) {
                legend = game.type("struck " + elite, "tick 20", "list");
                // The player may die to the elite's strikes. Respawning keeps later "struck"
                // commands hitting a living player.
                if (legend.contains("\"Player\" health 0.0/")) game.type("respawn");
            }
            assertTrue(legend.contains("Living Legend"), legend);
            // the elite is listed by the indicator, and the combat AI's decisions reach the HUD
            String ai = game.type("give duality:godslayers_pride", "tick 40", "hud");
            assertTrue(ai.matches(ELITE), ai);
            assertTrue(ai.contains("[hud] melee attack"), ai);
            String list = "";
            // The i == 0 term forces the first attack even though the list is still empty. After
            // that, the loop runs only while the elite is still listed.
            for (int i = 0; i < 30 && (i == 0 || list.contains("[entity] #" + elite + " ")); i++) {
                list = game.type("attack " + elite, "tick 10", "list");
                // the elite's abilities can kill the player: he respawns and takes up the sword again
                if (list.contains("\"Player\" health 0.0/")) game.type("respawn", "give duality:godslayers_pride");
            }
            assertFalse(list.contains("[entity] #" + elite + " "), list);
            String hud = game.type("hud");
            // Once the elite is dead, the HUD indicator no longer shows any elite zombie.
            assertFalse(hud.matches(ELITE), hud);
        }
    }
}
