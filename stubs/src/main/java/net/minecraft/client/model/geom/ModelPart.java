// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a rotatable model part.
package net.minecraft.client.model.geom;

public class ModelPart {
    /** Rotation about X, radians. */
    public float f_104203_;
}
