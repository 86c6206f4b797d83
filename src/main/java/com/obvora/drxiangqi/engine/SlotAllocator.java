package com.obvora.drxiangqi.engine;

import com.obvora.drxiangqi.GameAssets;

/**
 * Finds next free or available slots
 */
public class SlotAllocator {
    public int cursor;
    public int firstFreeIndex;
    public float offsetX;
    public float offsetY;

    // Counts the leading filled entries; the cursor starts at 0 when there are any
    public void scan() {
        this.cursor = -1;
        this.firstFreeIndex = 0;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        int i = 0;
        while (i < 50 && GameAssets.friendPlayers[i] != null) {
            i++;
        }
        this.firstFreeIndex = i;
        if (this.firstFreeIndex > 0) {
            this.cursor = 0;
        }
    }

    public void findFree() {
        int i = 0;
        while (i < 50) {
            if (GameAssets.friendPlayers[i] != null) {
                i++;
            } else {
                this.firstFreeIndex = i;
                return;
            }
        }
        this.firstFreeIndex = 50;
    }
}
