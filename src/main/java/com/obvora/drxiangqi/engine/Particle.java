/*
 * Plain record of one pooled effect: active flag, type, variant and lifetime.
 */
package com.obvora.drxiangqi.engine;

/**
 * Effects particles
 */
public class Particle {
    public boolean active;
    public byte kind;
    public byte variant;
    public float life;
}
