// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob: a mob that turns hostile when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
    boolean m_21660_();
}
