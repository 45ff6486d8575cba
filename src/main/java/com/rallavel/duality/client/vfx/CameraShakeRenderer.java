/*
 * Keeps a table of timed camera shakes and adds their summed jitter to the camera angles each
 * frame. The table is keyed by profile id, filled by shake(), read by the camera-angle event and
 * pruned at the end of each client tick. Each entry records a wall-clock start time, and both
 * handlers turn the profile's tick duration into milliseconds to decide whether it is still
 * running.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies camera shake via Forge's ComputeCameraAngles event.
 * Reads the camera preset from VFXProfile.getCameraPreset().
 *
 * Each active shake adds random yaw, pitch and roll jitter scaled by the
 * preset's intensity, fading out quadratically over the profile's duration.
 * Unknown or missing presets use a default intensity of 0.5.
 */
@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class CameraShakeRenderer {

    /**
     * Keyed by the profile id string, so starting a shake for a profile that is already shaking
     * replaces the entry and restarts its timer.
     */
    private static final Map<String, ShakeState> shakes = new LinkedHashMap<>();
    private static final RandomSource RNG = RandomSource.m_216327_();

    private CameraShakeRenderer() {}

    public static void shake(VFXProfile profile, VFXContext context) {
        ShakeParams params = resolveParams(profile.getCameraPreset());
        shakes.put(profile.getId().toString(), new ShakeState(profile, context, params, System.currentTimeMillis()));
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakes.isEmpty()) return;
        Camera camera = event.getCamera();
        if (camera == null || !camera.m_90593_()) return;

        double totalYaw = 0, totalPitch = 0, totalRoll = 0;
        long now = System.currentTimeMillis();
        boolean anyActive = false;

        for (ShakeState ss : shakes.values()) {
            // Ticks are converted at 50 ms each, so a 40-tick profile runs for 2000 ms; expired
            // entries stay in the map until the next tick-end prune and are skipped here
            // meanwhile.
            int durationMs = ss.profile.getDurationTicks() * 50;
            long elapsed = now - ss.startedAt;
            if (elapsed > durationMs) continue;

            anyActive = true;
            // For example, 1000 ms into a 2000 ms shake gives progress 0.5, easeIn 0.25 and decay
            // 0.75.
            float progress = (float) elapsed / durationMs;
            float decay = 1f - easeIn(progress);

            // Pitch and roll use the same jitter scaled to one half and three tenths of yaw's, and
            // all active shakes add together.
            totalYaw   += (RNG.m_188501_() - 0.5f) * ss.params.intensity * decay;
            totalPitch += (RNG.m_188501_() - 0.5f) * ss.params.intensity * decay * 0.5;
            totalRoll  += (RNG.m_188501_() - 0.5f) * ss.params.intensity * decay * 0.3;
        }

        // Angles are changed only when at least one shake is within its duration, so entries that
        // expired but are not yet pruned leave the camera as it was.
        if (anyActive) {
            event.setYaw((float)(event.getYaw() + totalYaw));
            event.setPitch((float)(event.getPitch() + totalPitch));
            event.setRoll((float)(event.getRoll() + totalRoll));
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Pruning runs once per tick, in the END phase only, using the same duration rule as the
        // camera handler.
        if (event.phase != TickEvent.Phase.END) return;
        long now = System.currentTimeMillis();
        shakes.values().removeIf(ss -> {
            int durationMs = ss.profile.getDurationTicks() * 50;
            return now - ss.startedAt > durationMs;
        });
    }

    /**
     * A null preset and an unknown name both give intensity 0.5; the frequency value is stored,
     * but the camera handler reads only intensity.
     */
    private static ShakeParams resolveParams(String preset) {
        if (preset == null) return new ShakeParams(0.5f, 1f);
        return switch (preset) {
            case "light_shake", "subtle"  -> new ShakeParams(0.3f, 0.5f);
            case "medium_shake"            -> new ShakeParams(0.7f, 1f);
            case "heavy_shake", "explosion"-> new ShakeParams(1.5f, 2f);
            case "boss_slam"               -> new ShakeParams(2.0f, 1.5f);
            case "balance_break"           -> new ShakeParams(0.8f, 3f);
            case "enraged"                 -> new ShakeParams(1.2f, 1f);
            default                        -> new ShakeParams(0.5f, 1f);
        };
    }

    private static float easeIn(float t) { return t * t; }

    private record ShakeParams(float intensity, float frequency) {}

    private static class ShakeState {
        final VFXProfile profile;
        final VFXContext context;
        final ShakeParams params;
        final long startedAt;
        ShakeState(VFXProfile profile, VFXContext context, ShakeParams params, long startedAt) {
            this.profile = profile; this.context = context; this.params = params; this.startedAt = startedAt;
        }
    }
}
