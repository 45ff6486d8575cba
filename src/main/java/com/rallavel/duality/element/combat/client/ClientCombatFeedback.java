package com.rallavel.duality.element.combat.client;

import com.rallavel.duality.client.render.ReactionTextRenderer;
import com.rallavel.duality.element.combat.CombatFeedbackManager;
import com.rallavel.duality.element.combat.S2CCombatPopupPacket;
import com.rallavel.duality.element.debug.ElementProfiler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client-side combat feedback: floating combat popups and camera shake.
 */
public final class ClientCombatFeedback {

    private ClientCombatFeedback() {}

    // ─── Constants ───
    private static final int EXECUTE_COLOR = 0xE53935;

    // ─── Camera Shake ───
    private static float cameraShakeIntensity = 0.0f;
    private static int cameraShakeTicks = 0;

    /**
     * Handle floating combat popup packet from server.
     */
    public static void handlePopup(S2CCombatPopupPacket pkt) {
        try (ElementProfiler.Scope scope = ElementProfiler.profile(ElementProfiler.Operation.HUD)) {
            // Camera shake when local player is hit
            if (Minecraft.m_91087_().f_91074_ != null
                    && pkt.entityId() == Minecraft.m_91087_().f_91074_.m_19879_()) {
                // Every popup aimed at the local player causes a shake of 0.3 for 5 ticks,
                // whatever the popup type.
                triggerCameraShake(0.3f, 5);
            }

            // Floating text via ReactionTextRenderer
            if (pkt.typeOrdinal() == CombatFeedbackManager.PopupType.EXECUTE.ordinal()) {
                ReactionTextRenderer.addFloatingText(
                        pkt.entityId(), pkt.x(), pkt.y(), pkt.z(),
                        Component.m_237113_(pkt.text()).m_130940_(ChatFormatting.BOLD),
                        EXECUTE_COLOR
                );
            }
        }
    }

    /**
     * Trigger a camera shake effect.
     */
    public static void triggerCameraShake(float intensity, int durationTicks) {
        // A new shake replaces the one in progress instead of adding to it, so a weaker hit can
        // shorten or soften a stronger shake.
        cameraShakeIntensity = intensity;
        cameraShakeTicks = durationTicks;
    }

    /**
     * Called each client tick to update camera shake state.
     */
    public static void clientTick() {
        // Intensity stays fixed for the whole duration and drops to zero on the tick the counter
        // reaches zero. A non-positive duration leaves intensity set until the next trigger.
        if (cameraShakeTicks > 0) {
            cameraShakeTicks--;
            if (cameraShakeTicks == 0) {
                cameraShakeIntensity = 0.0f;
            }
        }
    }

    public static float getCameraShakeIntensity() {
        return cameraShakeIntensity;
    }
}
