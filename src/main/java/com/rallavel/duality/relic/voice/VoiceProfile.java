package com.rallavel.duality.relic.voice;

import com.rallavel.duality.relic.DialogueDB;

/**
 * Defines a voice profile for a relic.
 * Holds default volume, pitch, global cooldown, and event lookup.
 */
public class VoiceProfile {

    private final String relicId;
    private final String relicName;
    /**
     * Default volume and pitch are stored but VoiceManager plays at fixed 0.3 and 1.0 instead of
     * reading them.
     */
    private final float defaultVolume;
    private final float defaultPitch;
    /**
     * Minimum ticks between the start of one voice and acceptance of the next request, checked in
     * VoiceManager.request.
     */
    private final long globalCooldownTicks;

    public VoiceProfile(String relicId, String relicName, float defaultVolume,
                        float defaultPitch, long globalCooldownTicks) {
        this.relicId = relicId;
        this.relicName = relicName;
        this.defaultVolume = defaultVolume;
        this.defaultPitch = defaultPitch;
        this.globalCooldownTicks = globalCooldownTicks;
    }

    public String getRelicId() { return relicId; }
    public String getRelicName() { return relicName; }
    public float getDefaultVolume() { return defaultVolume; }
    public float getDefaultPitch() { return defaultPitch; }
    public long getGlobalCooldownTicks() { return globalCooldownTicks; }

    /**
     * Gets the event for a trigger.
     *
     * @param trigger the dialogue trigger
     * @return the voice event, or null if none
     */
    public VoiceEvent getVoiceEvent(DialogueDB.Trigger trigger) {
        // Ignores the profile's own fields: every profile resolves triggers through the same
        // shared registry.
        return VoiceRegistry.get(trigger);
    }

    /** Default Duality profile for the Call of God. */
    public static VoiceProfile duality() {
        return new VoiceProfile(
            "duality",
            "The Call of God",
            0.3f,
            1.0f,
            20 * 20
        );
    }

    /** Factory for custom profiles. */
    public static VoiceProfile create(String id, String name, float vol, float pitch, long cd) {
        return new VoiceProfile(id, name, vol, pitch, cd);
    }
}
