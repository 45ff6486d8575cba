package com.rallavel.duality.relic.voice;

import com.rallavel.duality.relic.DialogueDB;

import net.minecraft.sounds.SoundEvent;

/**
 * Binds a DialogueDB trigger to a SoundEvent.
 * This is the core data holder for the voice system.
 *
 * Voice events define which sound to play for each trigger.
 */
public class VoiceEvent {

    /**
     * Every field is final and set once in the constructor; nothing here checks for null, so
     * lookups trust whatever VoiceRegistry registers.
     */
    private final DialogueDB.Trigger trigger;
    private final SoundEvent sound;
    private final VoicePriority priority;
    private final VoiceCategory category;

    /**
     * Creates a new voice event.
     *
     * @param trigger  the trigger this event responds to
     * @param sound    the sound to play
     * @param priority how important this voice moment is
     * @param category the cooldown category
     */
    public VoiceEvent(DialogueDB.Trigger trigger, SoundEvent sound,
                      VoicePriority priority, VoiceCategory category) {
        this.trigger = trigger;
        this.sound = sound;
        this.priority = priority;
        this.category = category;
    }

    public DialogueDB.Trigger getTrigger() { return trigger; }
    /**
     * The sound played by VoiceManager.playNow; priority decides interruption and category selects
     * the cooldown slot.
     */
    public SoundEvent getSound() { return sound; }
    public VoicePriority getPriority() { return priority; }
    public VoiceCategory getCategory() { return category; }
}
