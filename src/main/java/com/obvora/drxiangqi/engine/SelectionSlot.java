package com.obvora.drxiangqi.engine;

import com.obvora.drxiangqi.GameActivity;

public class SelectionSlot {
    public float x = 0;
    public float y = 0;
    public int index;
    public int count = 0;
	
	public void reset() {
		// index stays -1 when notations[0] is null; count stops at the first null and never
		// exceeds 20.
		index = -1;
		count = 0;
		x = 0;
		y = 0;
		// Count the entries up to the first empty one
		for (int i = 0; i < 20; i++) {
			if (GameActivity.saveData.notations[i] != null) count++;
			else break;
		}
		if (count > 0) {
			index = 0;
		}
	}
}
