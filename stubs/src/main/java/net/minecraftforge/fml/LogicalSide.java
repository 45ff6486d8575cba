// Stand-in for Forge's LogicalSide: which logical side a tick belongs to.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
