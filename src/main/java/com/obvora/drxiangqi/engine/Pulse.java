package com.obvora.drxiangqi.engine;

/**
 * Heart-beat like pulsing between 0 and 0.8
 */
public class Pulse {
    boolean rising = false;
    public float value = 0.0f;
    public boolean running = false;
    float baseline = 0.0f;
    float timeSinceBounce = 0.0f;

    // Start a pulse
    public void start() {
        this.running = true;
    }

    // Logic to change value of the pulse
    public void update(float deltaTime) {
        if (this.running) {
            timeSinceBounce += deltaTime; // time since the last bounce
            if (this.value < 0.0f) { // bounce at the bottom
                this.timeSinceBounce = 0.0f;
                this.value = 0.0f;
                this.rising = true;
            }
            if (this.value > 0.8f) { // bounce at the top
                this.timeSinceBounce = 0.0f;
                this.value = 0.8f;
                this.rising = false;
            }
            if (this.rising) { // up and down loop logic for pulse
                this.value = this.value + timeSinceBounce * 0.17f;
            } else {
                this.value = this.value - timeSinceBounce * 0.17f;
            }
        }
    }

    // Stop and reset pulse
    public void stop() {
        this.running = false;
        this.value = 0.0f;
        this.timeSinceBounce = 0.0f;
    }
}
