/*
 * Plays a three-second curve for amount. start picks a frame from 1 to 9, stored zero-based, and
 * each advance call moves amount along a piecewise linear path.
 */
package com.obvora.drxiangqi.engine;

/**
 * Drives amount through a three second bounce curve for frames 1 to 9
 */
public class FrameAnimation {
    public int frameIndex;
    public float amount;
    public boolean playing = false;
    float time = 0.0f;

    public void advance(float delta) {
        if (this.playing) {
            this.time += delta;
            // Amount rises from 0.1 to 1.1 by 0.5 s, wobbles between 1.1 and 0.9 until 0.8 s, and
            // holds at 1.0 until 2.7 s. It then swings from 1.0 to 1.2 and back, ending near 1.2
            // after 3 s.
            if (this.time < 0.5f) {
                this.amount = (this.time * 2.0f) + 0.1f;
            } else if (this.time < 0.6f) {
                this.amount = 2.1f - (this.time * 2.0f);
            } else if (this.time < 0.7f) {
                this.amount = -0.3f + (this.time * 2.0f);
            } else if (this.time < 0.8f) {
                this.amount = 2.5f - (this.time * 2.0f);
            } else if (this.time < 2.7f) {
                this.amount = 1.0f;
            } else if (this.time < 2.8f) {
                this.amount = -4.4f + (this.time * 2.0f);
            } else if (this.time < 2.9f) {
                this.amount = 6.8f - (this.time * 2.0f);
            } else {
                this.amount = -4.8f + (this.time * 2.0f);
            }
            // Past 3 seconds, playing stops and time resets, leaving amount at its last value.
            if (this.time > 3.0f) {
                this.playing = false;
                this.time = 0.0f;
            }
        }
    }

    public void start(int frame) {
        // Frames outside 1 to 9 are ignored.
        if (frame >= 1 && frame <= 9) {
            this.frameIndex = frame - 1;
            this.time = 0.0f;
            this.playing = true;
            this.amount = 0.1f;
        }
    }
}
