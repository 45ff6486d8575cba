// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: only the right arm part is used.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart f_102811_ = new ModelPart();
}
