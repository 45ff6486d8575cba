// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: keeps the live client particles.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;
    public final List<Particle> particles = new ArrayList<>();

    /**
     * A particle is always made here; Minecraft returns null for types without a provider.
     */
    public Particle m_107370_(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
        Particle p = new Particle(type, x, y, z, xd, yd, zd);
        if (particles.size() >= MAX_PARTICLES) particles.remove(0);
        particles.add(p);
        return p;
    }
}
