/*
 * Keeps a position and the index of the first null entry among the first 100 of
 * GameAssets.leaderboardPlayers, where 100 means all of them are set. reset() also zeroes x and y,
 * while findFreeSlot() rescans without touching them.
 */
package com.obvora.drxiangqi.engine;

import com.obvora.drxiangqi.GameAssets;

public class SlotPosition {
    public float x = 0;
    public float y = 0;
    public int freeIndex = 0;
	
	public void reset() {
		x = 0;
		y = 0;
		freeIndex = 0;
		for (int i = 0; i < 100; i++) {
			if (GameAssets.leaderboardPlayers[i] == null) {
				freeIndex = i;
				return;
			}
		}
		// Reached only when entries 0 to 99 are all non-null; a shorter array with no null in it
		// throws during the scan.
		freeIndex = 100;
	}
	
	// Finds the first empty piece slot, or 100 if all are taken
	public void findFreeSlot() {
		for (int i = 0; i < 100; i++) {
			if (GameAssets.leaderboardPlayers[i] == null) {
				freeIndex = i;
				return;
			}
		}
		freeIndex = 100;
	}
}
