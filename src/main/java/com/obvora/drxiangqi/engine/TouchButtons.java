package com.obvora.drxiangqi.engine;

import com.obvora.drxiangqi.GameActivity;
import com.obvora.drxiangqi.GameAssets;

/**
 * Manages up to 52 touchable zones
 * Handles press, drag, tap, enable, disable, hold
 */
public class TouchButtons {
    // Fields
    public BoardSlot[] touches = new BoardSlot[52]; // Touchable zones

    // Constructor for initialization
    public TouchButtons() {
        // Initialize 52 touchable zones
        for (int i = 0; i < 52; i++) {
            touches[i] = new BoardSlot();
        }
    }

    // Add a new touchable zone
    public int add(int id, int code, float x, float y, float halfW, float halfH) {
        return this.add(id, code, x, y, halfW, halfH, "");
    }

    public int add(int id, int code, float x, float y, float halfW, float halfH, String label) {
        // Adds a new touchable zone
        int i;
        for (i = 0; i < 52; i++) {
            if (touches[i].id == 0) {
                touches[i].id = id;
                touches[i].enabled = false;
                touches[i].code = code;
                touches[i].x = x;
                touches[i].y = y;
                touches[i].halfW = halfW;
                touches[i].halfH = halfH;
                touches[i].label = label;
                return i; // Return index of the added zone
            }
        }
        return -1; // No free slot found
    }

    // Release/reset all touch zones
    public void releaseAll() {
        // Release/Reset all touchable zones
        for (int i = 0; i < 52; i++) {
            touches[i].enabled = false;
            touches[i].held = false;
            touches[i].tapped = false;
        }
    }

    // Handle a press event at (x, y)
    public void press(float screenX, float screenY) {
        // Process press events on touchable zones
        for (int i = 0; i < 52; i++) {
            if (touches[i].id == 0) break; // break if no more touchable zones

            if (!touches[i].enabled) continue; // continue if the zone is disabled

            // Skip if the touch zone is outside of its valid area
            if (!(screenX < touches[i].x - touches[i].halfW - 32.0f)) {
                if (!(screenX > touches[i].x + touches[i].halfW + 32.0f)) {
                    if (!(screenY < touches[i].y - touches[i].halfH - 32.0f)) {
                        if (screenY > touches[i].y + touches[i].halfH + 32.0f) continue;

                        // Reset the held flag
                        touches[i].held = false;

                        // Check if the touch is within the slot's exact bounds
                        if (screenX > touches[i].x - touches[i].halfW &&
                                screenX < touches[i].x + touches[i].halfW &&
                                screenY > touches[i].y - touches[i].halfH &&
                                screenY < touches[i].y + touches[i].halfH) {
                            // Set the held state and store relative coordinates
                            touches[i].held = true;
                            touches[i].grabX = screenX - touches[i].x;
                            touches[i].grabY = screenY - touches[i].y;
                            touches[i].pressX = screenX - touches[i].x;
                            touches[i].pressY = screenY - touches[i].y;
                        }
                    }
                }
            }
        }
    }

    // Enable the given index
    public void enable(int index) {
        touches[index].enabled = true;
        touches[index].held = false;
        touches[index].tapped = false;
    }

    // Disable the given index
    public void disable(int index) {
        touches[index].enabled = false;
        touches[index].held = false;
        touches[index].tapped = false;
    }

    // Handle a drag event, while a press event is active
    public void drag(float screenX, float screenY) {
        // Process drag events on touchable zones
        for (int i = 0; i < 52; i++) {
            if (touches[i].id == 0) break; // break if no more touchable zones

            if (!touches[i].enabled) continue; // continue if the zone is disabled

            // Skip if the touch zone is outside of its valid area
            if (!(screenX < touches[i].x - touches[i].halfW - 32.0f)) {
                if (!(screenX > touches[i].x + touches[i].halfW + 32.0f)) {
                    if (!(screenY < touches[i].y - touches[i].halfH - 32.0f)) {
                        if (screenY > touches[i].y + touches[i].halfH + 32.0f) continue;

                        // Check if the touch is within the slot's exact bounds
                        if (screenX > touches[i].x - touches[i].halfW &&
                                screenX < touches[i].x + touches[i].halfW &&
                                screenY > touches[i].y - touches[i].halfH &&
                                screenY < touches[i].y + touches[i].halfH) {
                            touches[i].grabX = screenX - touches[i].x;
                            touches[i].grabY = screenY - touches[i].y;
                            boolean held = touches[i].held;
                            touches[i].held = true;
                            if (!held) {
                                touches[i].pressX = screenX - touches[i].x;
                                touches[i].pressY = screenY - touches[i].y;
                            }
                        } else {
                            touches[i].held = false;
                        }
                    }
                }
            }
        }
    }

    // Handle a release (tap) event
    public void tap(float screenX, float screenY) {
        // Process tap events on touchable zones
        for (int i = 0; i < 52; i++) {
            if (touches[i].id == 0) break; // break if no more touchable zones

            if (!touches[i].enabled) continue; // continue if the zone is disabled

            // Skip if the touch zone is outside of its valid area
            if (!(screenX < touches[i].x - touches[i].halfW - 32.0f)) {
                if (!(screenX > touches[i].x + touches[i].halfW + 32.0f)) {
                    if (!(screenY < touches[i].y - touches[i].halfH - 32.0f)) {
                        if (screenY > touches[i].y + touches[i].halfH + 32.0f) continue;

                        // Reset the held flag
                        touches[i].held = false;

                        // Check if the touch is within the slot's exact bounds
                        if (screenX > touches[i].x - touches[i].halfW &&
                                screenX < touches[i].x + touches[i].halfW &&
                                screenY > touches[i].y - touches[i].halfH &&
                                screenY < touches[i].y + touches[i].halfH) {
                            // Set the tapped flag and store relative coordinates
                            touches[i].tapped = true;
                            touches[i].grabX = screenX - touches[i].x;
                            touches[i].grabY = screenY - touches[i].y;
                        }
                    }
                }
            }
        }
    }

    // Returns true if the specified touch zone was tapped
    public boolean consumeTap(int tapIndex) {
        boolean tapped = touches[tapIndex].tapped;
        if (tapped && !GameActivity.saveData.soundDisabled) {
            GameAssets.clickSound.play(0.4f);
        }
        touches[tapIndex].tapped = false;
        return tapped;
    }

    public BoardSlot touchAt(int index) {
        return touches[index];
    }
}
