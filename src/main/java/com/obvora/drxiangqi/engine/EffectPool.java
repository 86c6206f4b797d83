/*
 * Keeps ten reusable particles in an array that works as a queue. spawn activates the first
 * inactive slot, and takeFirst hands out the front particle, deactivating it and rotating it to
 * the back.
 */
package com.obvora.drxiangqi.engine;

/**
 * Fixed-size queue of effect particles
 */
public class EffectPool {
    Particle[] particles = new Particle[10];

    // Constructor for initializing the pool
    public EffectPool() {
        for (int i = 0; i < 10; i++) {
            this.particles[i] = new Particle();
        }
    }

    // Takes the first particle in the pool
    public Particle takeFirst() {
        Particle p = null;
        // Returns null unless the front particle is active.
        if (this.particles[0].active) {
            p = this.particles[0];
            p.active = false;
            for (int i = 0; i < 9; i++) {
                this.particles[i] = this.particles[i + 1];
            }
            this.particles[9] = p;
        }
        return p;
    }

    // Spawns a new particle
    public void spawn(byte particleType, byte particleSubType, float particleLife) {
        // When all ten particles are active, the spawn request is dropped without effect.
        for (int i = 0; i < 10; i++) {
            if (!this.particles[i].active) {
                this.particles[i].active = true;
                this.particles[i].kind = particleType;
                this.particles[i].variant = particleSubType;
                this.particles[i].life = particleLife;
                return;
            }
        }
    }

    // Clears all particles
    public void releaseAll() {
        for (int i = 0; i < 10; i++) {
            this.particles[i].active = false;
        }
    }
}
