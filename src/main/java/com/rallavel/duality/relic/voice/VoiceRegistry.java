/*
 * Binds each dialogue trigger to a sound, a priority and a cooldown category, all in one static
 * block that runs when the class is first used. VoiceProfile.getVoiceEvent looks triggers up here,
 * and VoiceManager.request uses the result to pick the sound, test the category cooldown and
 * compare priority with the voice already playing. Triggers missing from the table get no voice at
 * all.
 */
package com.rallavel.duality.relic.voice;

import com.rallavel.duality.registry.ModSounds;
import com.rallavel.duality.relic.DialogueDB;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;

/**
 * Registry of Trigger -> VoiceEvent bindings.
 * Maps DialogueDB triggers to a SoundEvent, priority and cooldown category.
 */
public final class VoiceRegistry {

    /**
     * Holds one VoiceEvent per trigger, filled only by the static block, so it is read-only
     * afterwards. A trigger that was never registered has no entry, and lookups for it return
     * null.
     */
    private static final Map<DialogueDB.Trigger, VoiceEvent> EVENTS = new EnumMap<>(DialogueDB.Trigger.class);

    static {
        // Critical priority
        register(DialogueDB.Trigger.FIRST_EQUIP, ModSounds.RELIC_VOICE_FIRST.get(), VoicePriority.CRITICAL, VoiceCategory.IDLE);
        // Boss encounters and boss kills share the BOSS category, which lasts 2000 ms, or 40
        // ticks. Once any BOSS voice plays, isOnCooldown rejects every other BOSS trigger for that
        // player until 40 ticks pass, since it checks now - last < 40.
        register(DialogueDB.Trigger.BOSS_ENCOUNTER, ModSounds.RELIC_VOICE_ANCIENT.get(), VoicePriority.CRITICAL, VoiceCategory.BOSS);
        register(DialogueDB.Trigger.BOSS_ENCOUNTER_DANGEROUS, ModSounds.RELIC_VOICE_DARK.get(), VoicePriority.CRITICAL, VoiceCategory.BOSS);
        // BALANCE lasts 36000 / 50 = 720 ticks. Every balance trigger below shares it, so after a
        // break is voiced, an overload or equilibrium whisper within 720 ticks is dropped rather
        // than queued.
        register(DialogueDB.Trigger.BALANCE_BREAK, ModSounds.RELIC_VOICE_BREAK.get(), VoicePriority.CRITICAL, VoiceCategory.BALANCE);
        // This uses the same sound as the balance break but sits in COMBAT. Its 30-tick cooldown
        // therefore runs on its own and neither blocks nor is blocked by balance whispers.
        register(DialogueDB.Trigger.EQUINOX_SLASH, ModSounds.RELIC_VOICE_BREAK.get(), VoicePriority.CRITICAL, VoiceCategory.COMBAT);
        // The death triggers all sit in COMBAT at 1500 / 50 = 30 ticks. Two deaths voiced less
        // than 30 ticks apart play only the first, and so does any other COMBAT trigger in that
        // window.
        register(DialogueDB.Trigger.PLAYER_DEATH_FIRST, ModSounds.RELIC_VOICE_DEATH.get(), VoicePriority.CRITICAL, VoiceCategory.COMBAT);
        register(DialogueDB.Trigger.PLAYER_DEATH_SECOND, ModSounds.RELIC_VOICE_DEATH.get(), VoicePriority.CRITICAL, VoiceCategory.COMBAT);
        register(DialogueDB.Trigger.PLAYER_DEATH_THIRD, ModSounds.RELIC_VOICE_DEATH.get(), VoicePriority.CRITICAL, VoiceCategory.COMBAT);
        register(DialogueDB.Trigger.PLAYER_DEATH_MANY, ModSounds.RELIC_VOICE_ANCIENT.get(), VoicePriority.CRITICAL, VoiceCategory.COMBAT);

        // High priority, then medium balance and first-time events
        register(DialogueDB.Trigger.FIRST_BOSS_KILL_EASY, ModSounds.RELIC_VOICE_VICTORY.get(), VoicePriority.HIGH, VoiceCategory.BOSS);
        register(DialogueDB.Trigger.FIRST_BOSS_KILL_HARD, ModSounds.RELIC_VOICE_VICTORY.get(), VoicePriority.HIGH, VoiceCategory.BOSS);
        register(DialogueDB.Trigger.BOSS_KILL_EASY, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.HIGH, VoiceCategory.BOSS);
        register(DialogueDB.Trigger.BOSS_KILL_HARD, ModSounds.RELIC_VOICE_VICTORY.get(), VoicePriority.HIGH, VoiceCategory.BOSS);
        register(DialogueDB.Trigger.BOSS_KILL_EXTREME, ModSounds.RELIC_VOICE_BREAK.get(), VoicePriority.HIGH, VoiceCategory.BOSS);
        // HIGH has level 3. canInterrupt needs a strictly greater level, so this can interrupt
        // MEDIUM or LOW but not a CRITICAL voice that is playing.
        register(DialogueDB.Trigger.PERFECT_BALANCE_FIRST, ModSounds.RELIC_VOICE_LIGHT.get(), VoicePriority.HIGH, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.PERFECT_BALANCE_REPEAT, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.HIGH, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.OVERLOAD_LIGHT, ModSounds.RELIC_VOICE_OVERLOAD.get(), VoicePriority.HIGH, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.OVERLOAD_DARK, ModSounds.RELIC_VOICE_OVERLOAD.get(), VoicePriority.HIGH, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.BALANCE_EXTREME_100, ModSounds.RELIC_VOICE_OVERLOAD.get(), VoicePriority.HIGH, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.BALANCE_EXTREME_SUSTAINED, ModSounds.RELIC_VOICE_ANCIENT.get(), VoicePriority.HIGH, VoiceCategory.BALANCE);
        // These three balance triggers are MEDIUM while the overloads are HIGH. Since canInterrupt
        // needs a strictly greater level, an overload (3 > 2) can cut them off, but they can never
        // cut off an overload.
        register(DialogueDB.Trigger.BALANCE_SUBTLE_WARNING, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.MEDIUM, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.BALANCE_RECOVERY, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.MEDIUM, VoiceCategory.BALANCE);
        register(DialogueDB.Trigger.BALANCE_EQUILIBRIUM, ModSounds.RELIC_VOICE_LIGHT.get(), VoicePriority.MEDIUM, VoiceCategory.BALANCE);
        // The affinity milestones rise in priority: 25 is LOW, 50 and 75 are MEDIUM, 100 is HIGH.
        // All share AFFINITY at 4000 / 50 = 80 ticks.
        register(DialogueDB.Trigger.AFFINITY_100, ModSounds.RELIC_VOICE_BREAK.get(), VoicePriority.HIGH, VoiceCategory.AFFINITY);
        register(DialogueDB.Trigger.FIRST_EQUIP_DELAYED, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.MEDIUM, VoiceCategory.IDLE);
        register(DialogueDB.Trigger.FIRST_KILL, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.MEDIUM, VoiceCategory.COMBAT);

        // Medium priority
        register(DialogueDB.Trigger.ENTER_NETHER, ModSounds.RELIC_VOICE_DARK.get(), VoicePriority.MEDIUM, VoiceCategory.EXPLORATION);
        register(DialogueDB.Trigger.ENTER_END, ModSounds.RELIC_VOICE_ANCIENT.get(), VoicePriority.MEDIUM, VoiceCategory.EXPLORATION);
        register(DialogueDB.Trigger.DIMENSION_RETURN, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.MEDIUM, VoiceCategory.EXPLORATION);
        register(DialogueDB.Trigger.AFFINITY_50, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.MEDIUM, VoiceCategory.AFFINITY);
        register(DialogueDB.Trigger.AFFINITY_75, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.MEDIUM, VoiceCategory.AFFINITY);
        register(DialogueDB.Trigger.IMPROVEMENT, ModSounds.RELIC_VOICE_WARM.get(), VoicePriority.MEDIUM, VoiceCategory.AFFINITY);
        register(DialogueDB.Trigger.COMBO_LARGE, ModSounds.RELIC_VOICE_VICTORY.get(), VoicePriority.MEDIUM, VoiceCategory.COMBAT);
        register(DialogueDB.Trigger.KILL_STREAK, ModSounds.RELIC_VOICE_DARK.get(), VoicePriority.MEDIUM, VoiceCategory.COMBAT);
        register(DialogueDB.Trigger.THUNDERSTORM_FIRST, ModSounds.RELIC_VOICE_DARK.get(), VoicePriority.MEDIUM, VoiceCategory.EXPLORATION);
        register(DialogueDB.Trigger.LOW_HEALTH, ModSounds.RELIC_VOICE_DARK.get(), VoicePriority.MEDIUM, VoiceCategory.COMBAT);

        // Low priority ambient
        register(DialogueDB.Trigger.EXPLORATION, ModSounds.RELIC_VOICE_ANCIENT.get(), VoicePriority.LOW, VoiceCategory.EXPLORATION);
        // LOW has level 1, the lowest, so canInterrupt is false for these against any active
        // voice.
        register(DialogueDB.Trigger.SUNRISE_FIRST, ModSounds.RELIC_VOICE_LIGHT.get(), VoicePriority.LOW, VoiceCategory.EXPLORATION);
        register(DialogueDB.Trigger.PLAYER_AFK, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.LOW, VoiceCategory.IDLE);
        register(DialogueDB.Trigger.LONG_SESSION, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.LOW, VoiceCategory.IDLE);
        register(DialogueDB.Trigger.AFFINITY_25, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.LOW, VoiceCategory.AFFINITY);
        register(DialogueDB.Trigger.EQUIP_ECLIPSE_BLADE, ModSounds.RELIC_VOICE_CURIOUS.get(), VoicePriority.LOW, VoiceCategory.COMBAT);
        register(DialogueDB.Trigger.SILENCE, ModSounds.RELIC_VOICE_ANCIENT.get(), VoicePriority.LOW, VoiceCategory.IDLE);
    }

    /**
     * Uses Map.put, so registering a trigger a second time replaces its earlier binding instead of
     * adding a second one. The trigger is also stored inside the VoiceEvent it maps to.
     */
    private static void register(DialogueDB.Trigger trigger, SoundEvent sound,
                                  VoicePriority priority, VoiceCategory category) {
        EVENTS.put(trigger, new VoiceEvent(trigger, sound, priority, category));
    }

    /**
     * Returns null for an unregistered trigger, and VoiceManager.request then returns without
     * sending any whisper.
     */
    public static VoiceEvent get(DialogueDB.Trigger trigger) {
        return EVENTS.get(trigger);
    }

    /**
     * Reports true only for triggers that register bound in the static block.
     */
    public static boolean has(DialogueDB.Trigger trigger) {
        return EVENTS.containsKey(trigger);
    }

    /**
     * Counts distinct bound triggers, which is 43 with the calls above. Several triggers share a
     * sound, so this is not a count of sounds.
     */
    public static int size() {
        return EVENTS.size();
    }
}
