package com.obvora.drxiangqi.engine;

/**
 * One touchable zone of TouchButtons: a centre and half extents, with its press state
 */
public class BoardSlot {
    public int id;
    public boolean enabled;
    public int code;
    public float x;
    public float y;
    public float halfW;
    public float halfH;
    public String label;
    public boolean held;
    public boolean tapped;
    // Touch point relative to the centre: where the touch went down, and where it is now
    public float pressX;
    public float pressY;
    public float grabX;
    public float grabY;
}
