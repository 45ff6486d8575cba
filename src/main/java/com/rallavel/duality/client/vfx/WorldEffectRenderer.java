/*
 * Adjusts client fog for world effects and world events. apply stores a state per profile id, with
 * parameters resolved from the profile's shader preset. The fog handlers act whenever any state is
 * stored or ClientWorldEventState reports a known event, and the fog end and colour they set come
 * from that event's palette. activeEventTint gives callers an overlay colour for the same events.
 */
package com.rallavel.duality.client.vfx;

import com.rallavel.duality.client.ClientWorldEventState;
import com.rallavel.duality.vfx.VFXContext;
import com.rallavel.duality.vfx.VFXProfile;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "duality", value = Dist.CLIENT)
public final class WorldEffectRenderer {

    /**
     * Keyed by the profile id's string, so replaying a profile overwrites its entry; insertion
     * order is kept.
     */
    private static final Map<String, WorldState> effects = new LinkedHashMap<>();

    private WorldEffectRenderer() {}

    public static void apply(VFXProfile profile, VFXContext context) {
        // Resolve shader params from preset name and store them
        WorldParams params = resolveParams(profile.getShaderPreset());
        // The start time comes from the wall clock in milliseconds, not from game ticks.
        effects.put(profile.getId().toString(), new WorldState(profile, context, params, System.currentTimeMillis()));
    }

    // -------------------------------------------------------------------------
    // World event palette overrides
    // -------------------------------------------------------------------------

    /** Returns overriding params for the active world event, or null if no event is active. */
    private static WorldParams activeEventParams() {
        String eventId = ClientWorldEventState.getActiveEvent();
        // With no event this returns null, and an unknown event id also yields null through the
        // default case.
        if (eventId == null) return null;
        return switch (eventId) {
            case "blood_moon"        -> new WorldParams(0.50f, 0.05f, 0.05f, 0.35f);
            case "eclipse"           -> new WorldParams(0.05f, 0.05f, 0.08f, 0.70f);
            case "holy_rain"         -> new WorldParams(1.00f, 0.95f, 0.70f, 0.40f);
            case "corruption_storm"  -> new WorldParams(0.30f, 0.05f, 0.30f, 0.55f);
            default                  -> null;
        };
    }

    /** Returns the 32-bit ARGB tint for the active world event overlay, or 0 if no event. */
    public static int activeEventTint() {
        String eventId = ClientWorldEventState.getActiveEvent();
        // An unknown event id also gives 0, the same value as no event.
        if (eventId == null) return 0;
        return switch (eventId) {
            case "blood_moon"        -> 0x12CC0000;
            case "eclipse"           -> 0x25000010;
            case "holy_rain"         -> 0x15FFE070;
            case "corruption_storm"  -> 0x18AA00FF;
            default                  -> 0;
        };
    }

    // -------------------------------------------------------------------------
    // Fog override
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        WorldParams eventParams = activeEventParams();
        // Nothing is done unless an effect is stored or a known event is active.
        if (effects.isEmpty() && eventParams == null) return;

        if (eventParams != null) {
            // Shortens the far plane by half the event's fog density. Blood_moon at 0.35 gives far
            // × 0.825, and eclipse at 0.70 gives far × 0.65.
            float newEnd = event.getFarPlaneDistance() * (1.0f - eventParams.fogDensity * 0.5f);
            // Only apply if the fog end stays beyond 20% of the original far plane
            if (newEnd > event.getFarPlaneDistance() * 0.20f) {
                // With the four palettes above, the factor stays at or above 0.65, so the 20%
                // floor is not reached.
                event.setFarPlaneDistance(newEnd);
            }
        }
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        WorldParams eventParams = activeEventParams();
        if (effects.isEmpty() && eventParams == null) return;

        // Blend fog colour toward event palette
        if (eventParams != null) {
            // Moves each channel 45% of the way toward the palette. A red of 1.0 under blood_moon
            // becomes 1.0 × 0.55 + 0.5 × 0.45 = 0.775.
            float blend = 0.45f;
            event.setRed(  event.getRed()   * (1f - blend) + eventParams.r * blend);
            event.setGreen(event.getGreen() * (1f - blend) + eventParams.g * blend);
            event.setBlue( event.getBlue()  * (1f - blend) + eventParams.b * blend);
        }
    }

    private static WorldParams resolveParams(String preset) {
        // A null preset and any unrecognised preset both resolve to the same neutral grey with fog
        // density 0.2.
        if (preset == null) return new WorldParams(0.5f, 0.5f, 0.5f, 0.2f);
        return switch (preset) {
            case "storm_coming"  -> new WorldParams(0.2f, 0.2f, 0.3f, 0.6f);
            case "divine_light"  -> new WorldParams(1.0f, 0.9f, 0.6f, 0.3f);
            case "deep_dark"     -> new WorldParams(0.05f, 0.05f, 0.08f, 0.8f);
            case "blood_haze"    -> new WorldParams(0.6f, 0.05f, 0.05f, 0.35f);
            default              -> new WorldParams(0.5f, 0.5f, 0.5f, 0.2f);
        };
    }

    // -------------------------------------------------------------------------

    private record WorldParams(float r, float g, float b, float fogDensity) {}

    /**
     * A snapshot of one applied effect: its profile, context, resolved params and start time.
     */
    private static final class WorldState {
        final VFXProfile  profile;
        final VFXContext  context;
        final WorldParams params;
        final long        startedAt;

        WorldState(VFXProfile profile, VFXContext context, WorldParams params, long startedAt) {
            this.profile   = profile;
            this.context   = context;
            this.params    = params;
            this.startedAt = startedAt;
        }
    }
}
