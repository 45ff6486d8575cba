/*
 * Defines a single sound event, state_switch, for the duality namespace, built from the vanilla
 * amethyst shimmer sound file rather than custom audio.
 */
package com.rallavel.duality.data;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.SoundDefinition;
import net.minecraftforge.common.data.SoundDefinitionsProvider;

public class ModSoundProvider extends SoundDefinitionsProvider {

    public ModSoundProvider(PackOutput output, ExistingFileHelper helper) {
        super(output, "duality", helper);
    }

    /**
     * The definition holds two entries of the same file, both at volume 0.6 and pitched 1.5 and
     * 0.5. SoundType.SOUND marks each entry as a file path, and the game picks one entry at random
     * each time the event plays, so only one pitch is heard per play.
     */
    @Override
    public void registerSounds() {
        // Sonido al cambiar de estado — chime sutil usando sonido vanilla
        add("state_switch", SoundDefinition.definition()
                .with(SoundDefinition.Sound.sound(new ResourceLocation("minecraft", "block/amethyst/shimmer"), SoundDefinition.SoundType.SOUND)
                        .volume(0.6)
                        .pitch(1.5))
                .with(SoundDefinition.Sound.sound(new ResourceLocation("minecraft", "block/amethyst/shimmer"), SoundDefinition.SoundType.SOUND)
                        .volume(0.6)
                        .pitch(0.5)));
    }
}
