// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor enum (which point of an entity to look from/at) is used.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        /**
         * FEET is absent here, unlike Minecraft's enum.
         */
        EYES
    }
}
