// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: a kind of damage (message id, hunger cost).
package net.minecraft.world.damagesource;

/**
 * Lacks vanilla's scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
