package com.rallavel.duality.elite;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;
import org.junit.jupiter.api.Test;

/** Mob rarity, elites, their abilities and combat AI, run from the launcher. */
class EliteJobsTest {

    private static final Pattern SUMMONED = Pattern.compile("summoned #(\\d+) minecraft:zombie \"(.*)\" health [0-9.]+/([0-9.]+)");
    /** Max health of a zombie by rarity alone (20 x the tier's health multiplier); anything else carries elite modifiers. */
    private static final Set<Float> RARITY_ONLY = Set.of(20f, 24f, 30f, 50f, 100f, 300f);

    private PrintWriter in;
    private BufferedReader out;
    private final StringBuilder all = new StringBuilder();

    /** Sends the lines, `hud` and `list`, and returns what came back up to the player's line of that list. */
    private String send(String... lines) throws Exception {
        for (String l : lines) in.println(l);
        in.println("hud");
        in.println("list");
        in.flush();
        StringBuilder sb = new StringBuilder();
        boolean listed = false;
        for (String l; (l = out.readLine()) != null; ) {
            sb.append(l).append('\n');
            listed |= l.equals("> list");
            if (listed && l.startsWith("[entity] #1 ")) break;
        }
        all.append(sb);
        return sb.toString();
    }

    @Test
    void naturalSpawnsRollRarityAndSomeBecomeElitesWhoseAiAndAbilitiesRunAndWhoseDefeatIsPosted() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Launcher.class.getName())
                .redirectErrorStream(true).start();
        in = new PrintWriter(p.getOutputStream(), true, StandardCharsets.UTF_8);
        out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        try {
            // a command spawn and a wither are passed over by the rarity roll
            String first = send("summon minecraft:zombie", "spawn minecraft:wither");
            assertTrue(first.contains("minecraft:zombie \"entity.minecraft.zombie\" health 20.0/20.0"), first);
            assertTrue(first.contains("minecraft:wither \"entity.minecraft.wither\" health 300.0/300.0"), first);
            List<String> elites = new ArrayList<>();
            for (int round = 0; round < 40 && (round < 3 || elites.isEmpty()); round++) {
                String got = send(Collections.nCopies(10, "spawn minecraft:zombie").toArray(String[]::new));
                Matcher m = SUMMONED.matcher(got);
                while (m.find()) {
                    if (!RARITY_ONLY.contains(Float.parseFloat(m.group(3)))) elites.add(m.group(1));
                }
            }
            assertFalse(elites.isEmpty(), all.toString());
            String rolled = all.toString();
            assertTrue(rolled.contains("\"[Uncommon] entity.minecraft.zombie\" health 24.0/24.0"), rolled);
            // the elite is listed by the indicator, and after 40 ticks the combat AI's decisions reach the HUD
            String ai = send("give duality:godslayers_pride", "tick 40");
            assertTrue(ai.matches("(?s).*\\[hud\\] (Ancient|Infernal|Plague|Necrotic) Zombie.*"), ai);
            assertTrue(ai.contains("[hud] melee attack"), ai);
            String after = "";
            for (String elite : elites) {
                for (int i = 0; i < 80 && (i == 0 || after.contains("[entity] #" + elite + " ")); i++) {
                    after = send("attack " + elite, "tick 10", "attack " + elite, "tick 10");
                    // the elite's abilities can kill the player: it respawns and takes up the sword again
                    if (after.contains("[entity] #1 minecraft:player \"Player\" health 0.0/")) {
                        send("respawn", "give duality:godslayers_pride");
                    }
                }
                assertFalse(after.matches("(?s).*\\[entity\\] #" + elite + " .*"), after);
            }
            assertFalse(after.substring(after.lastIndexOf("> hud"), after.lastIndexOf("> list")).matches("(?s).*(Ancient|Infernal|Plague|Necrotic) Zombie.*"), after);
        } finally {
            in.println("quit");
            in.flush();
            p.waitFor();
        }
    }
}
