/*
 * Returns the SoundEvent of the VoiceEvent registered for a trigger, or a fixed vanilla sound when
 * none is registered.
 */
package com.rallavel.duality.relic;

import com.rallavel.duality.relic.voice.VoiceEvent;
import com.rallavel.duality.relic.voice.VoiceRegistry;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

@Deprecated
public final class VoiceMapper {

    public static SoundEvent getVoice(DialogueDB.Trigger trigger) {
        VoiceEvent event = VoiceRegistry.get(trigger);
        return event != null ? event.getSound() : SoundEvents.f_144243_;
    }
}
