// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: the right arm and its pose; it poses nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart f_102811_ = new ModelPart();
    /** Right arm pose, read by the model's animation setup. */
    public ArmPose f_102816_;

    /** Forge extends this enum with {@link #create}; here it is a plain class, as nothing is posed. */
    public static final class ArmPose {
        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            return new ArmPose();
        }
    }
}
