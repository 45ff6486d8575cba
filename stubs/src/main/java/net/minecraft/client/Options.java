// Stand-in for Minecraft's net.minecraft.client.Options: the few client settings the mod reads.
package net.minecraft.client;

public class Options {
    /** Hide GUI (F1). */
    public boolean f_92062_;
    public CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    public CameraType m_92176_() {
        return cameraType;
    }
}
