// Stand-in for Minecraft's net.minecraft.world.InteractionResult: outcome of a use/interaction.
package net.minecraft.world;

/**
 * Lacks vanilla's CONSUME_PARTIAL.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
