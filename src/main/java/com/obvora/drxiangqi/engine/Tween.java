/*
 * Steps an int from one value to another over time. start() arms it; each update() adds deltaTime
 * to elapsed and sets current: it holds from until 0.5, moves linearly to reach to at 2.5, holds
 * to, and stops after 4.5.
 */
package com.obvora.drxiangqi.engine;

public class Tween {
	public int from;
	public int to;
	public int current;
	public boolean running = false;
	public float elapsed = 0;

	public void update(float deltaTime) {
		if (running) {
			elapsed += deltaTime;
			// Past 4.5, running is cleared and elapsed reset while current keeps to, so later
			// updates change nothing until start() runs again.
			if (elapsed > 4.5f) { 
				running = false;
				elapsed = 0;
			}
			else if (elapsed > 2.5f) {
				current = to;
			}
			else if (elapsed > 0.5f) {
				// For example, from 100, to 200 and elapsed 1.5 give 200 + (-100)(1.0)(0.5) + 0.5
				// = 150.5, cast to 150; the added 0.5 rounds non-negative results to the nearest
				// int.
				current = (int)(to + (from - to) * (2.5f - elapsed) * 0.5f + 0.5f);
			}
			else {
				current = from;
			}
		}
	}
	
	public void start(int from, int to) {
		this.from = from;
		this.to = to;
		current = from;
		elapsed = 0;
		running = true;
	}
}
