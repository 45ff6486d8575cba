// Stand-in for Minecraft's net.minecraft.client.Camera: a position and yaw/pitch the launcher sets.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position = new Vec3(0, 0, 0);
    public float yRot;
    public float xRot;
    public boolean initialized;

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        // Each call builds a new quaternion, whereas Minecraft returns the one rotation it stores.
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    public boolean m_90593_() {
        return initialized;
    }
}
