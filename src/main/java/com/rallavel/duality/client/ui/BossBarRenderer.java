/*
 * Draws a single boss health bar centred near the top of the HUD, driven by static state that
 * update and setHp change and that the overlay handler reads and animates. update takes the boss
 * context and an action string: spawn, phase and enrage actions install or refresh currentBoss,
 * and "defeated" clears it only when the UUIDs match. Drawing happens after the hotbar overlay,
 * only while a boss is set and no screen is open. Each frame eases the shown fraction toward the
 * target and decays the flash. Phase text fades by world game time.
 */
package com.rallavel.duality.client.ui;

import com.rallavel.duality.boss.BossContext;
import com.rallavel.duality.boss.BossProfile;
import com.rallavel.duality.boss.BossState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders a boss HP bar near the top of the screen, with phase change
 * notices and an enrage indicator.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class BossBarRenderer {

    private BossBarRenderer() {}

    /**
     * Null means no bar is drawn; only one boss is held at a time, so a different boss simply
     * replaces it.
     */
    private static BossContext currentBoss;
    /**
     * The fraction actually drawn; it trails targetHpFraction through the easing step in the
     * render handler.
     */
    private static float displayHp = 1f;
    private static float targetHpFraction = 1f;
    private static float flashAlpha = 0f;       // damage flash
    private static float phaseAlpha = 0f;       // phase change text fade
    private static String phaseText = "";
    private static long phaseStartTime;
    private static long lastDamageTime;

    private static final int BAR_WIDTH = 200;
    private static final int BAR_HEIGHT = 8;
    /**
     * Each frame closes 15% of the remaining gap: easing from 1.0 toward 0.5 shows 0.925 after one
     * frame and about 0.861 after two.
     */
    private static final float HP_LERP = 0.15f;
    /**
     * Decay runs before drawing, so a 0.3 damage flash is drawn at 0.22, 0.14 and 0.06 and is gone
     * on the fourth frame.
     */
    private static final float FLASH_DECAY = 0.08f;
    /**
     * Phase text alpha falls linearly from 1 to 0 over this many world ticks; for example, 10
     * ticks after the change it is 0.75.
     */
    private static final int PHASE_DISPLAY_TICKS = 40;

    public static void update(BossContext context, String action) {
        switch (action) {
            case "spawned", "phase_changed", "enraged" -> {
                // The first boss, or one with a different UUID, snaps both values, so the bar does
                // not slide from the previous boss's level.
                if (currentBoss == null || !currentBoss.getBossUuid().equals(context.getBossUuid())) {
                    // New boss — set instantly
                    displayHp = context.getHpPercent();
                    targetHpFraction = context.getHpPercent();
                } else {
                    // For the same boss the new value goes through setHp, which may start the
                    // damage flash and lets the bar ease.
                    setHp(context.getCurrentHp(), context.getMaxHp());
                }
                currentBoss = context;
                if (action.equals("phase_changed")) {
                    // Underscores become spaces and the result is upper-cased; for example,
                    // "second_wind" from m_135815_() shows as "SECOND WIND".
                    phaseText = context.getPhase().m_135815_().replace("_", " ").toUpperCase();
                    phaseAlpha = 1f;
                    // The start is world game time, or 0 with no level; the render handler
                    // subtracts it from the current time to fade the text.
                    phaseStartTime = Minecraft.m_91087_().f_91073_ != null
                            ? Minecraft.m_91087_().f_91073_.m_46467_() : 0;
                }
                if (action.equals("enraged")) {
                    // Enrage reuses the damage-flash overlay at twice its strength.
                    flashAlpha = 0.6f;
                }
            }
            case "defeated" -> {
                // A defeat reported for any other boss leaves the current bar in place.
                if (currentBoss != null && currentBoss.getBossUuid().equals(context.getBossUuid())) {
                    currentBoss = null;
                }
            }
            default -> {
            }
        }
    }

    /** Sets the target HP fraction; the displayed value eases toward it while rendering. */
    public static void setHp(float currentHp, float maxHp) {
        // A zero or negative max gives 0 instead of dividing.
        float newPercent = maxHp > 0 ? currentHp / maxHp : 0f;
        // Only a drop of more than 0.02 below the shown fraction flashes: with 0.50 shown, a new
        // 0.49 does not flash but 0.47 does, and healing never flashes.
        if (newPercent < displayHp - 0.02f) {
            // Damage taken — flash
            flashAlpha = 0.3f;
            lastDamageTime = Minecraft.m_91087_().f_91073_ != null
                    ? Minecraft.m_91087_().f_91073_.m_46467_() : 0;
        }
        // displayHp eases toward the target fraction each frame.
        targetHpFraction = newPercent;
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Because this runs once per frame, the easing and decay are tied to frame rate, not to
        // ticks.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (currentBoss == null) return;

        Minecraft mc = Minecraft.m_91087_();
        // Returning while a screen is open also pauses the easing and decay, since both run below
        // this check.
        if (mc.f_91080_ != null || mc.f_91073_ == null) return;

        long tick = mc.f_91073_.m_46467_();
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int y = 35;

        // Smooth HP lerp
        displayHp += (targetHpFraction - displayHp) * HP_LERP;
        flashAlpha = Math.max(0, flashAlpha - FLASH_DECAY);

        BossProfile profile = currentBoss.getProfile();
        // The colours from resolveColor are 24-bit, so OR-ing in the alpha byte makes the fill
        // opaque.
        int color = 0xFF000000 | resolveColor(profile);
        // The darkened result is thrown away, so the fill uses the colour from resolveColor, made opaque.
        darken(color, 0.5f);

        int x = (w - BAR_WIDTH) / 2;

        // Background
        g.m_280509_(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0xCC000000);
        g.m_280509_(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0x44000000);

        // HP fill
        int fillW = (int)(BAR_WIDTH * displayHp);
        // The width is truncated toward zero; for example, displayHp 0.337 fills 67 of the 200
        // pixels.
        g.m_280509_(x, y, x + fillW, y + BAR_HEIGHT, color);

        // Damage flash overlay
        if (flashAlpha > 0.01f) {
            // The flash is white, with alpha taken from flashAlpha (0.3 gives 76), and covers only
            // the filled part.
            int flashColor = ((int)(flashAlpha * 255) << 24) | 0xFFFFFF;
            g.m_280509_(x, y, x + fillW, y + BAR_HEIGHT, flashColor);
        }

        // Boss name above bar
        Component name = Component.m_237113_(profile.getDisplayName());
        int nameW = mc.f_91062_.m_92852_(name);
        g.m_280430_(mc.f_91062_, name, (w - nameW) / 2, y - 12, 0xFFFFFF);

        // HP percentage text
        String hpText = String.format("%.0f%%", displayHp * 100);
        // The percentage is the eased value rounded by %.0f, so it counts down together with the
        // bar.
        int hpW = mc.f_91062_.m_92895_(hpText);
        g.m_280488_(mc.f_91062_, hpText, (w - hpW) / 2, y + BAR_HEIGHT + 2, 0xCCCCCC);

        // Phase change notification
        if (phaseAlpha > 0.01f) {
            // Elapsed time is counted in world ticks, so this fade does not depend on frame rate,
            // unlike the HP easing.
            long elapsed = tick - phaseStartTime;
            phaseAlpha = Math.max(0, 1f - (float)elapsed / PHASE_DISPLAY_TICKS);

            int phaseW = mc.f_91062_.m_92895_(phaseText);
            g.m_280488_(mc.f_91062_, phaseText, (w - phaseW) / 2, y - 24,
                    ((int)(phaseAlpha * 255) << 24) | 0xFFD700);
        }

        // Enrage indicator
        if (currentBoss.getState() == BossState.ENRAGED) {
            String enrage = "ENRAGED";
            int eW = mc.f_91062_.m_92895_(enrage);
            g.m_280488_(mc.f_91062_, enrage, (w - eW) / 2, y - 36, 0xFF3333);
        }
    }

    private static int resolveColor(BossProfile profile) {
        // Tags take priority over the threat tier and use their own shades: a "godlike" tag gives
        // 0xFF4400, while tier GODLIKE alone gives 0xFF2200.
        if (profile.hasTag("godlike")) return 0xFF4400;
        if (profile.hasTag("legendary")) return 0xFFAA00;
        return switch (profile.getThreatTier()) {
            case GODLIKE -> 0xFF2200;
            case LEGENDARY -> 0xFF8800;
            case EPIC -> 0xAA44FF;
            default -> 0xCC3333;
        };
    }

    /**
     * Scales each channel by the factor and sets full alpha; for example, 0xFF8800 at 0.5 becomes
     * 0xFF7F4400.
     */
    private static int darken(int color, float factor) {
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int g = (int)(((color >> 8) & 0xFF) * factor);
        int b = (int)((color & 0xFF) * factor);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
