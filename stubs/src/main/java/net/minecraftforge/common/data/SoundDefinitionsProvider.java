// Stand-in for Forge's SoundDefinitionsProvider: datagen collecting a mod's sound definitions.
package net.minecraftforge.common.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.data.PackOutput;

/**
 * Only collects definitions in memory; Forge's provider also writes them to sounds.json.
 */
public abstract class SoundDefinitionsProvider {
    private final String modId;
    private final Map<String, SoundDefinition> sounds = new LinkedHashMap<>();

    protected SoundDefinitionsProvider(PackOutput output, String modId, ExistingFileHelper helper) {
        this.modId = modId;
    }

    public abstract void registerSounds();

    protected void add(String soundEvent, SoundDefinition definition) {
        if (sounds.putIfAbsent(soundEvent, definition) != null) {
            throw new IllegalStateException("Sound event " + modId + ":" + soundEvent + " already defined");
        }
    }
}
