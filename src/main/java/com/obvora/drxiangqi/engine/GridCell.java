/*
 * Plain holder of a grid position, a slot index and a visibility flag.
 */
package com.obvora.drxiangqi.engine;

public class GridCell {
    public int x;
    public int y;
    public int slot;
    public boolean visible;
}
