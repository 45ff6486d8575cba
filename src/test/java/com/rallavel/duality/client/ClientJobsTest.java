/*
 * Drives the client side through launcher sessions and direct calls. It covers key presses feeding
 * the relic HUD and the codex screen, tooltips, entity renderers and combat feel presets, sounds
 * and world event banners, and finding boss phase VFX by tag. The launcher tests read command
 * replies out of the captured output. The last test instead fires a phase change event straight
 * into VFXManager and records which VFX profiles start.
 */
package com.rallavel.duality.client;

import static launcher.LauncherSession.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossEvents;
import com.rallavel.duality.boss.BossPhase;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.vfx.VFXEvents;
import com.rallavel.duality.vfx.VFXManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import launcher.LauncherSession;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

class ClientJobsTest {

    @Test
    void keysDriveTheRelicHudThroughPacketsAndTheCodexScreen() {
        // The # suffixes make each hud command distinct, so reply can find each one by its full
        // text.
        String out = LauncherSession.run("hud", "equip duality:the_call_of_god", "key V 10", "hud #short",
                "key K", "hud #codex");
        assertTrue(out.contains("Duality Client Bootstrap initialized") && out.contains("Renderers: ACTIVE"), out);
        assertFalse(reply(out, "hud", 0).contains("[hud]"), out);                 // nothing to show yet
        String shortHold = reply(out, "hud #short", 0);
        // Both ends of the balance gauge show after a short hold of V.
        assertTrue(shortHold.contains("[hud] Dark") && shortHold.contains("[hud] Light"), out); // balance gauge
        assertFalse(shortHold.contains("[hud] 0%"), out);                     // under 20 ticks: no switch
        assertTrue(reply(out, "hud #codex", 0).contains("[hud] LIVING CODEX & CHRONICLE"), out);
    }

    @Test
    void combatFeelCrosshairOverlayTooltipAndRenderers() {
        // The element overlay and debug modes are turned on before looking at the zombie, so the
        // debug hud names it as the target.
        String out = LauncherSession.run("summon minecraft:zombie", "give duality:eclipse_blade",
                "tooltip", "/duality element overlay on", "/duality element debug on",
                "look zombie", "hud #debug", "/duality test combatfeel stagger", "/duality test combatfeel heavy");
        assertTrue(out.contains("[launcher] entity renderer duality:skill_projectile: ProjectileRenderer"), out);
        assertTrue(out.contains("[launcher] entity renderer duality:bloom_core: BloomCoreRenderer"), out);
        assertTrue(reply(out, "tooltip", 0).contains("[tooltip] Tier: Legendary"), out);
        assertTrue(reply(out, "hud #debug", 0).contains("[hud] Target: entity.minecraft.zombie"), out);
        assertTrue(out.contains("[cmd] Triggered combatfeel preset 'stagger' on entity.minecraft.zombie"), out);
        // heavy is not a known preset, so its command must produce an error line instead of
        // triggering anything.
        assertTrue(out.contains("[cmd-error] Unknown preset: heavy"), out);
    }

    @Test
    void soundEventsReachTheSoundManagerAndAWorldEventShowsItsBannerUntilItStops() {
        // The event is stopped and then 100 ticks pass before the second banner check, so the
        // banner has time to go.
        List<String> lines = new ArrayList<>(List.of("/duality event start periodic", "tick", "hud #banner",
                "/duality event stop periodic", "tick 100", "hud #stopped",
                "summon minecraft:ender_dragon", "give duality:godslayers_pride"));
        // Seventeen hits 10 ticks apart is the attack count this test relies on to reach the
        // phase-2 music.
        for (int i = 0; i < 17; i++) lines.addAll(List.of("attack ender_dragon", "tick 10"));
        String out = LauncherSession.run(lines.toArray(String[]::new));
        // SFX channel: the world event's ambience, then the banner and toast; a stopped event hides its banner
        assertTrue(reply(out, "/duality event start periodic", 0).contains("[sound] duality:world.event_storm (AMBIENT)"), out);
        // Splitting on the banner text with limit -1 and subtracting one counts how often it
        // appears; "a X b X c" splits into 3 parts, which means 2 banners.
        assertEquals(2, reply(out, "hud #banner", 0).split("\\[hud\\] duality:periodic", -1).length - 1, out);
        assertFalse(reply(out, "hud #stopped", 0).contains("duality:periodic"), out);
        // music channel: the boss theme on spawn, the phase-2 theme once the dragon drops to 60%
        assertTrue(reply(out, "summon minecraft:ender_dragon", 0).contains("[sound] duality:music.boss (MUSIC)"), out);
        assertTrue(out.contains("[sound] duality:music.boss_phase_2 (MUSIC)"), out);
    }

    @Test
    void aBossPhaseChangeFindsThePhaseVfxByItsTag() {
        // Default profiles are registered first, so the phase VFX profile exists to be found.
        DefaultProfiles.registerAll();
        List<String> started = new ArrayList<>();
        // The listener records the id of every profile that starts, so the assertion sees
        // everything the phase change set off.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, VFXEvents.VFXStarted.class,
                e -> started.add(e.getProfile().getId().toString()));
        // The boss profile carries only the id test_boss, and the event moves from PHASE_2 to
        // PHASE_3.
        BossContext ctx = BossContext.builder().bossUuid(UUID.randomUUID()).phase(BossPhase.PHASE_3)
                .profile(BossProfile.builder().bossId(new ResourceLocation("duality", "test_boss")).build())
                .position(BlockPos.f_121853_).build();
        BossEvents.BossPhaseChanged event = new BossEvents.BossPhaseChanged(ctx, BossPhase.PHASE_2, BossPhase.PHASE_3);
        VFXManager.onBossPhaseChanged(event);
        // Exactly one VFX may start, and it is the one found by the phase_3 tag.
        assertEquals(List.of("duality:vfx.phase.phase_3"), started);
    }
}
