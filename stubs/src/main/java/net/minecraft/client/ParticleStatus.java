// Stand-in for Minecraft's net.minecraft.client.ParticleStatus: the particle amount setting.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
