package com.rallavel.duality.boss;

import static launcher.LauncherSession.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.encounter.EncounterAPI;
import com.rallavel.duality.encounter.EncounterEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import launcher.Launcher;
import launcher.LauncherSession;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

/** Bosses, encounters and progression, run from the launcher. */
class BossJobsTest {

    /** n melee hits on the target, 10 ticks apart (a hit lands once the hurt time has passed). */
    static List<String> hits(String target, int n, boolean hud) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            lines.add("attack " + target);
            lines.add("tick 10");
            if (hud) lines.add("hud");
        }
        return lines;
    }

    @Test
    void aDragonIsTrackedChangesPhaseEnragesAndItsDefeatUnlocksDropsAndRollsLoot() {
        List<String> lines = new ArrayList<>(List.of("summon minecraft:ender_dragon", "give duality:godslayers_pride", "hud"));
        lines.addAll(hits("ender_dragon", 30, true));
        lines.add("list");
        String out = LauncherSession.run(lines.toArray(String[]::new));
        assertTrue(out.contains("[hud] The Ender Dragon"), out);
        assertTrue(out.contains("[hud] PHASE 2") && out.contains("[hud] PHASE 3"), out);
        assertTrue(out.contains("[hud] ENRAGED"), out);
        assertTrue(out.indexOf("[hud] ENRAGED") > out.indexOf("[hud] PHASE 3"), out);
        assertTrue(out.contains("[hud] [DISCOVERED] bestiary") && out.contains("ender_dragon unlocked"), out);
        assertTrue(out.matches("(?s).*\\[hud\\] [234]x Dragon Scale.*"), out);
        assertTrue(out.contains("minecraft:item"), out);
        assertFalse(out.contains("BossProfile 'duality:ender_dragon' not loaded"), out);
        // the boss bar follows the phase changes: it no longer reads 100% once phase 2 is shown
        String afterPhase2 = out.substring(out.indexOf("[hud] PHASE 2"));
        assertFalse(afterPhase2.substring(0, afterPhase2.indexOf("> attack")).contains("[hud] 100%"), out);
    }

    /**
     * A caller, as another mod would be: it starts a boss encounter for each tracked boss that joins, and aborts the
     * player's running encounter when a new boss appears. It prints the encounter events it sees.
     */
    public static final class Caller {
        public static void main(String[] args) throws Exception {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, e -> {
                if (e.getLevel().m_5776_() || !(e.getEntity() instanceof LivingEntity boss) || !BossManager.isActive(boss.m_20148_())) return;
                ServerPlayer player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().get(0);
                UUID running = EncounterAPI.getActiveEncounter(player);
                if (running != null) EncounterAPI.abort(running, "new boss");
                EncounterAPI.startBossEncounter(player, boss);
            });
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EncounterEvents.Started.class,
                    e -> System.out.println("[caller] started " + e.getContext().getThreatTier()));
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EncounterEvents.Aborted.class,
                    e -> System.out.println("[caller] aborted: " + e.getReason()));
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EncounterEvents.Ended.class,
                    e -> System.out.println("[caller] ended victory=" + e.isVictory()));
            Launcher.main(args);
        }
    }

    @Test
    void encountersEndInVictoryOrAbortAndBossKillsCreditProgressionThatSurvivesARelog() {
        List<String> lines = new ArrayList<>(List.of("summon minecraft:warden", "summon minecraft:ender_dragon",
                "give duality:godslayers_pride"));
        lines.addAll(hits("ender_dragon", 30, false));
        lines.add("relog");
        lines.add("summon minecraft:wither");
        lines.add("give duality:godslayers_pride");
        lines.addAll(hits("wither", 50, false));
        String out = LauncherSession.runMain(Caller.class, lines.toArray(String[]::new));
        // warden encounter started, then aborted by the caller when the dragon came
        assertTrue(out.contains("[caller] started LEGENDARY"), out);
        assertTrue(out.indexOf("[caller] aborted: new boss") < out.indexOf("> give"), out);
        // the dragon's and the wither's deaths end their active encounters in victory
        assertEquals(2, count(out, Pattern.quote("[caller] ended victory=true")), out);
        assertTrue(out.contains("[launcher] relogged"), out);
        // the first kill unlocks first_boss_defeat once; after the relog the saved data still holds it
        assertEquals(1, count(out, Pattern.quote("unlocked milestone 'first_boss_defeat'")), out);
        assertTrue(out.indexOf("unlocked milestone 'first_dragon_kill'") < out.indexOf("[launcher] relogged"), out);
        assertTrue(out.indexOf("unlocked milestone 'first_wither_kill'") > out.indexOf("[launcher] relogged"), out);
    }
}
