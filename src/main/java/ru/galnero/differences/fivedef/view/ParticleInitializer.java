package ru.galnero.differences.fivedef.view;

import java.util.Random;

/** Sets a starting property of a particle when a ParticleSystem activates it. */
public interface ParticleInitializer {
    /**
     * Called in the order the initializers were added: after speed is reset to 0, before scale,
     * rotation and start are set.
     */
    void initParticle(Particle particle, Random random);
}
