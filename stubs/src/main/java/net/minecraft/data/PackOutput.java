// Stand-in for Minecraft's net.minecraft.data.PackOutput: the data-generation output handed to providers (never run here).
package net.minecraft.data;

public class PackOutput {
}
