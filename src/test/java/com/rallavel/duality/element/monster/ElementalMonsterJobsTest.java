package com.rallavel.duality.element.monster;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;
import launcher.LauncherSession;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Natural spawns give some mobs an element, and an Epic or Legendary one casts at its target.
 * The configured spell cooldown multiplier and the distance scaling reach the monsters.
 */
class ElementalMonsterJobsTest {

    /** Prints, as another mod would read them, the elemental mobs that join and their hits on the player. */
    public static final class Watcher {
        /**
         * The listeners are registered before Launcher.main, so they are on the bus for every join
         * and hurt. LOWEST priority reads the mob after other handlers have run.
         */
        public static void main(String[] args) throws Exception {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, e -> {
                if (!e.getLevel().m_5776_() && e.getEntity() instanceof LivingEntity mob && ElementalMonsterApi.isElementalMonster(mob))
                    System.out.println("[watcher] " + mob.m_7755_().getString() + " carries " + ElementalMonsterApi.getElement(mob)
                            + " cooldown x" + ElementalMonsterApi.getCooldownMultiplier(mob));
            });
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class, e -> {
                if (e.getEntity() instanceof Player && e.getSource().m_7639_() instanceof LivingEntity mob
                        && ElementalMonsterApi.isElementalMonster(mob))
                    System.out.println("[watcher] the player is hit by " + ElementalMonsterApi.getElement(mob) + " " + e.getSource().m_19385_());
            });
            Launcher.main(args);
        }
    }

    @Test
    void naturalSpawnsGiveSomeMobsAnElementAndAnEpicOneCastsItsSkillAtThePlayer(@TempDir Path dir) throws IOException {
        // The config is written into the run directory before launch, so the watcher sees "x3.0".
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/duality-common.toml"),
                "[elemental_framework.elemental_monsters]\nspell_cooldown_multiplier = 3.0\n");
        // wardens roll Epic, so each one that is given an element (a 25% chance) is a spellcaster; each stands alone
        // 3 blocks from the player, so its skill finds the player
        List<String> lines = new ArrayList<>();
        // The wardens stand 40 blocks apart, from x = 40 to x = 1600. With a 25% chance each, the
        // chance that none of the 40 gets an element is 0.75^40, about 1 in 100,000.
        for (int i = 1; i <= 40; i++) lines.addAll(List.of("tp " + 40 * i + " 0 0", "spawn minecraft:warden", "tick 21"));
        String out = LauncherSession.runIn(dir.toFile(), Watcher.class, lines.toArray(String[]::new));
        // (?s) lets .* span lines.
        assertTrue(out.matches("(?s).*\\[watcher\\] \\[Epic\\] entity\\.minecraft\\.warden carries duality:\\w+ cooldown x3\\.0.*"), out);
        // the warden takes the player as its target and casts its element's skill at him
        assertTrue(out.matches("(?s).*\\[watcher\\] the player is hit by duality:\\w+ indirectMagic.*"), out);
    }

    @Test
    void aMonsterSpawnedFarFromTheOriginHasMoreHealth() {
        String out = LauncherSession.run("summon minecraft:zombie", "tp 2500 0 0", "summon minecraft:zombie", "tick 20", "list");
        assertTrue(out.contains("#3 minecraft:zombie \"entity.minecraft.zombie\" health 20.0/20.0"), out);
        // 20 × (1 + 2 × 0.1) = 24.
        assertTrue(out.contains("#4 minecraft:zombie \"entity.minecraft.zombie\" health 24.0/24.0"), out); // 2 steps of 0.1
    }
}
