// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: only the humanoid parts are used.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
}
