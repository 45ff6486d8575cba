// Stand-in for Minecraft's net.minecraft.client.particle.Particle: type, position, motion and lifetime; not drawn.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    public final ParticleOptions type;
    public double x, y, z;
    public double xd, yd, zd;
    public int age;
    /**
     * The lifetime is fixed here; Minecraft picks a random one for each particle.
     */
    public int lifetime = 20;

    public Particle(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void m_107257_(int lifetime) {
        this.lifetime = lifetime;
    }
}
