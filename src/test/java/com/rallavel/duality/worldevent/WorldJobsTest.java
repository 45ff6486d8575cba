/*
 * Covers world events, world memory, the codex and its screen, exploration, integrations and
 * Warden Depths in two ways. Launcher scripts are searched for their chat, command, HUD and entity
 * lines, and in-process calls exercise the planner, codex manager and discovery manager directly.
 * Scripted clicks such as CHRONICLE_TAB pick codex tabs by screen coordinates, so a change to the
 * screen size, GUI scale or tab spacing moves them. The last three tests build their own inputs
 * (seeded layouts, a bare player, a content profile) and check rules the scripted runs depend on.
 */
package com.rallavel.duality.worldevent;

import static launcher.LauncherSession.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.codex.CodexDiscoveryState;
import com.rallavel.duality.codex.CodexManager;
import com.rallavel.duality.exploration.DiscoveryManager;
import com.rallavel.duality.world.WorldContentProfile;
import com.rallavel.duality.world.WorldContentType;
import com.rallavel.duality.worldgen.WardenDepthTier;
import com.rallavel.duality.worldgen.WardenDepthsGenerator;
import com.rallavel.duality.worldgen.WardenDepthsLayout;

import java.util.UUID;

import launcher.LauncherSession;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

/** World events, world memory, the codex and its screen, exploration, integrations, Warden Depths. */
class WorldJobsTest {

    /** Screen 427x240 at GUI scale 2: tab i is clicked at x 40 + 59 i, y 45. */
    private static final String CHRONICLE_TAB = "click 340 45";

    @Test
    void runtimeEventsStartStopRefuseUnknownAndWriteTheChronicle() {
        // Blood Moon and Eclipse are started, an unknown id is refused, and the Eclipse is stopped
        // after 40 ticks. The relog comes before K opens the codex, so the chronicle entries have
        // to reach the screen through the login sync.
        String out = LauncherSession.run("/duality event start blood_moon", "/duality event start eclipse",
                "/duality event start no_such_event", "tick 40", "list", "/duality event stop eclipse",
                "relog", "key K", CHRONICLE_TAB, "hud");
        assertTrue(out.contains("[chat] §c§l[WORLD EVENT] The sky turns crimson... Blood Moon has begun."), out);
        assertTrue(out.contains("[cmd] Started runtime event: eclipse"), out);
        assertTrue(out.contains("[cmd-error] No event found with ID 'no_such_event'"), out);
        assertTrue(out.contains("[chat] §fLight returns to the realm. The Eclipse has concluded."), out);
        // chronicle entries written on start and end reach the codex screen after the login sync
        assertTrue(out.contains("[hud] The Crimson Horizon"), out);
        assertTrue(out.contains("[hud] CHRONICLE TIMELINE"), out);
        // count takes a regex, hence the escaped brackets; at least one HUD line must mention the
        // Eclipse.
        assertTrue(count(out, "\\[hud\\] .*Eclipse") >= 1, out);
    }

    @Test
    void profileEventsRunWavesEndWithLootAndCodexAndWavesRejectBadTypes() {
        // Forces four waves: warden (refused as a boss), arrow (refused as not a Mob), an unknown
        // id, and two zombies, the only mobs the next list may show. A presence surge then runs
        // 301 ticks, one past its first wave at 300. A forced periodic event runs 1205 ticks, past
        // its 1200, after the player moves to y 30.
        String out = LauncherSession.run("/duality debug forcewave warden 1", "/duality debug forcewave arrow 1",
                "/duality debug forcewave no_such_mob 1", "/duality debug forcewave zombie 2", "list",
                "/duality event start presence_surge", "tick 301", "list",
                "/duality debug forceperiodic periodic", "tp 0 30 0", "tick 1205", "hud");
        assertTrue(out.contains("mob type warden is excluded (boss)"), out);
        assertTrue(out.contains("mob type arrow is not a Mob"), out);
        assertTrue(out.contains("unknown mob type no_such_mob"), out);
        // The first list is cut at the presence surge command so later spawns cannot count toward
        // the two zombies.
        String firstList = out.substring(out.indexOf("> list"), out.indexOf("> /duality event start presence_surge"));
        assertEquals(2, count(firstList, "minecraft:zombie"), firstList);
        assertFalse(firstList.contains("minecraft:warden") || firstList.contains("minecraft:pig"), firstList);
        // a profile event started by id carries its profile, so its first wave comes after 300 ticks
        assertTrue(out.contains("[cmd] Started profile event: presence_surge"), out);
        // The second list is cut at the periodic command, and at least two skeletons there show
        // the surge's wave spawned.
        String secondList = out.substring(out.lastIndexOf("> list"), out.indexOf("> /duality debug forceperiodic"));
        // (a forced zombie that rolls rare or better raises a presence surge of its own, with its own wave)
        assertTrue(count(secondList, "minecraft:skeleton") >= 2, secondList);
        // the periodic profile ran for its 1200 ticks, then gave its loot and codex entry to the player near it
        String afterPeriodic = out.substring(out.lastIndexOf("> hud"));
        assertTrue(afterPeriodic.contains("restless_night unlocked"), afterPeriodic);
        assertTrue(afterPeriodic.contains("1x World Event Spoils"), afterPeriodic);
    }

    @Test
    void worldMemoryAndCodexScreenShowKillsAndFirstNetherAndEndVisits() {
        // The summon, 25 tick-and-attack pairs and the nine closing commands fill all 60 slots
        // exactly (1 + 50 + 9). Adding a command means enlarging the array, or the write throws
        // ArrayIndexOutOfBoundsException.
        String[] lines = new String[60];
        int i = 0;
        lines[i++] = "summon minecraft:zombie";
        while (i < 50) {
            lines[i++] = "tick 20";
            lines[i++] = "attack zombie";
        }
        // Visits the Nether, the End, the Nether again and then the overworld, so the repeat
        // Nether visit is part of what the counts at the end cover.
        lines[i++] = "dimension minecraft:the_nether";
        lines[i++] = "dimension minecraft:the_end";
        lines[i++] = "dimension minecraft:the_nether";
        lines[i++] = "dimension minecraft:overworld";
        lines[i++] = "key K";
        lines[i++] = "type zomb";
        lines[i++] = "hud";
        lines[i++] = CHRONICLE_TAB;
        lines[i++] = "hud";
        String out = LauncherSession.run(java.util.Arrays.copyOf(lines, i));
        // The zombie listed as entity #3 must be gone, so the attacks killed it.
        assertFalse(out.contains("[entity] #3 minecraft:zombie"), out);
        // bestiary: the kill is counted and reveals the name
        assertTrue(out.contains("[hud] Kill Record: 1 / 200"), out);
        assertTrue(out.contains("[hud] [DISCOVERED]"), out);
        // Exactly one line each for the first Nether and first End entries, so the second Nether
        // visit adds no new one.
        assertEquals(1, count(out, "\\[hud\\] The First Steps Into Darkn"), out);
        assertEquals(1, count(out, "\\[hud\\] Realm of the End"), out);
    }

    @Test
    void integrationsRegisterAndValidateAtSetup() {
        // With no commands the run only starts up and shuts down, so everything checked here comes
        // from setup logging.
        String out = LauncherSession.run();
        assertTrue(out.contains("VanillaIntegration: registered 16 world content profiles"), out);
        // the vanilla profiles share their category's progression key: the validator reports each repeat
        assertTrue(out.contains("IntegrationValidator: 10 issues found across 16 profiles"), out);
        // Each integration logs a fixed count, so changing what it registers changes these
        // expected numbers.
        assertTrue(out.contains("CataclysmIntegration: 7 bosses registered"), out);
        assertTrue(out.contains("AlexsCavesIntegration: 5 biomes registered"), out);
        assertTrue(out.contains("BlueSkiesIntegration: 3 bosses registered"), out);
        assertTrue(out.contains("[exit 0]"), out);
    }

    @Test
    void wardenDepthsGeneratesAwakensPopulatesRoomsAndRaisesTheArenaWarden() {
        // After generating the structure, the player is moved to three spots and waits 40 ticks at
        // each, and the awakening, the room spawns and the arena warden must all show up before
        // the final list.
        String out = LauncherSession.run("generate duality:warden_depths", "tp 15 52 15", "tick 40",
                "/duality event list", "tp 0 33 -26", "tick 40", "tp 94 -57 106", "tick 40", "list");
        // the anchor keeps the whole descent above the world floor (-64): 108 + 6 blocks
        assertTrue(out.contains("[launcher] generated duality:warden_depths at 0, 50, 0:"), out);
        assertTrue(out.contains("RoomType:\"abyssal_arena\""), out);
        assertTrue(out.contains("Warden Depths awakened at"), out);
        assertTrue(out.contains("warden_depths_awakening §a[ACTIVE]"), out);
        String list = out.substring(out.lastIndexOf("> list"));
        // At least two zombies or spiders, and exactly one warden.
        assertTrue(count(list, "minecraft:(zombie|spider)") >= 2, list);
        assertEquals(1, count(list, "minecraft:warden"), list);
    }

    // ── rules the jobs rest on ──

    @Test
    void everyPlannedRoomStaysWithinTheDescentTheAnchorReserves() {
        // Twenty fixed seeds make the plans repeatable. For each seed, the lowest room bound must
        // not go below the anchor's coordinate minus the total descent that WardenDepthTier
        // reserves.
        for (long seed = 0; seed < 20; seed++) {
            BlockPos anchor = new BlockPos(0, 100, 0);
            WardenDepthsLayout layout = WardenDepthsGenerator.plan(RandomSource.m_216335_(seed), anchor);
            int lowest = layout.rooms().stream().mapToInt(r -> r.bounds().m_162396_()).min().orElseThrow();
            assertTrue(lowest >= anchor.m_123342_() - WardenDepthTier.totalDescent(), "seed " + seed + ": " + lowest);
            // no two rooms share space inside their walls
            for (WardenDepthsLayout.Room a : layout.rooms()) {
                for (WardenDepthsLayout.Room b : layout.rooms()) {
                    BoundingBox x = a.bounds(), y = b.bounds();
                    // Two different rooms pass when they are apart on at least one of the three
                    // axis pairs, with one block of slack so walls may touch; a == b skips
                    // comparing a room with itself.
                    assertTrue(a == b || x.m_162395_() + 1 >= y.m_162399_() || y.m_162395_() + 1 >= x.m_162399_()
                            || x.m_162396_() + 1 >= y.m_162400_() || y.m_162396_() + 1 >= x.m_162400_()
                            || x.m_162398_() + 1 >= y.m_162401_() || y.m_162398_() + 1 >= x.m_162401_(),
                            "seed " + seed + ": " + a.type() + " / " + b.type());
                }
            }
        }
    }

    @Test
    void codexNeverDowngradesAndSurvivesSaveAndLoad() {
        // A bare player named Codex on a new server, so the codex manager can be driven for one
        // player without the launcher.
        ServerPlayer player = new ServerPlayer(new MinecraftServer().m_129783_(), "Codex");
        CodexManager.unlock(player, "bestiary.minecraft.zombie", CodexDiscoveryState.MASTERED, "test", null, null);
        // Unlocking at a lower state returns null and leaves MASTERED in place.
        assertNull(CodexManager.unlock(player, "bestiary.minecraft.zombie", CodexDiscoveryState.DISCOVERED, "test", null, null));
        CompoundTag saved = CodexManager.save(player);
        // An empty tag is taken as no saved entries, so the MASTERED state held in memory survives
        // the load.
        CodexManager.load(player, new CompoundTag()); // no entries: memory stays
        assertEquals(CodexDiscoveryState.MASTERED, CodexManager.getState(player, "bestiary.minecraft.zombie"));
        // "other" exists only in memory. Loading the earlier save replaces the whole set, so
        // "other" is gone and the zombie is MASTERED from the save.
        CodexManager.unlock(player, "other", CodexDiscoveryState.DISCOVERED, "test", null, null);
        CodexManager.load(player, saved); // a saved set replaces memory
        assertEquals(CodexDiscoveryState.MASTERED, CodexManager.getState(player, "bestiary.minecraft.zombie"));
        assertFalse(CodexManager.hasDiscovered(player, "other"));
    }

    @Test
    void discoveryCountsOncePerPlayerAndAffinity() {
        UUID pid = UUID.randomUUID();
        WorldContentProfile nether = WorldContentProfile.builder().contentId(new ResourceLocation("minecraft", "the_nether"))
                .displayName("The Nether").type(WorldContentType.DIMENSION).alignmentAffinity("DARK").build();
        // The same dimension is discovered twice, yet dark knowledge, from its DARK affinity,
        // rises only once, and another player's id shows no discovery, so records are kept per
        // player.
        DiscoveryManager.discover(pid, nether, "dimension");
        DiscoveryManager.discover(pid, nether, "dimension");
        assertTrue(DiscoveryManager.hasDiscovered(pid, nether.getContentId()));
        assertEquals(1, DiscoveryManager.getKnowledge(pid).darkKnowledge);
        assertFalse(DiscoveryManager.hasDiscovered(UUID.randomUUID(), nether.getContentId()));
    }
}
