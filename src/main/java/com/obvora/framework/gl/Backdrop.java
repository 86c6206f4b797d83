package com.obvora.framework.gl;

import com.obvora.framework.impl.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The 2D camera: the whole surface shows 800 units from y -400 (top) to 400 (bottom), centred on
 * the origin, with the width following the surface's aspect ratio.
 */
public class Backdrop {
    final GLGraphics glGraphics;

    public Backdrop(GLGraphics glGraphics) {
        this.glGraphics = glGraphics;
    }

    public void load() {
        update();
    }

    public void reload() {
        update();
    }

    /**
     * Applies the viewport and projection for the current surface size.
     */
    public void update() {
        GL10 gl = glGraphics.getGL();
        int width = glGraphics.getWidth();
        int height = glGraphics.getHeight();
        float halfWidth = width * 400f / height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-halfWidth, halfWidth, 400, -400, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
}
