package ru.galnero.differences.fivedef.view;

import java.util.Random;

/**
 * Gives a particle a random speed (px per ms) in a random direction; angles are in degrees, 0 to
 * the right and 90 downwards.
 */
public class SpeedRangeInitializer implements ParticleInitializer {
    public final float minSpeed, maxSpeed;
    public final int minAngle, maxAngle;

    public SpeedRangeInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        // Speed is uniform in [minSpeed, maxSpeed).
        float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
        // Whole degrees with both ends included: 0..90 gives 91 choices. maxAngle below minAngle
        // makes nextInt throw.
        double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
        particle.speedX = (float) (speed * Math.cos(angle));
        // Positive y points down the screen, so 90 degrees moves a particle downwards.
        particle.speedY = (float) (speed * Math.sin(angle));
    }
}
