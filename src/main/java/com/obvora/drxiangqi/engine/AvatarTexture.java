package com.obvora.drxiangqi.engine;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.obvora.framework.gl.Texture;
import com.obvora.framework.impl.GLGame;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture built from a bitmap; set the bitmap before loading
 */
public class AvatarTexture extends Texture {
    // Fields
    public boolean loaded = false;
    public Bitmap bitmap = null;
    public String playerId;

    // Constructor
    public AvatarTexture(String playerId) {
        this.loaded = false;
        this.playerId = playerId;
    }

    // Load the bitmap as texture
    @Override
    public void reload() {
        if (this.bitmap != null && this.loaded) {
            GL10 gl = glGraphics.getGL();
            int[] textureIds = new int[1]; // Generate a Texture ID
            gl.glGenTextures(1, textureIds, 0); // Generate the texture
            this.textureId = textureIds[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId); // Bind the texture
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,
                    Bitmap.createScaledBitmap(this.bitmap, this.width, this.height, true), 0); // Load the bitmap
            setFilters(this.minFilter, this.magFilter); // Restore the filters
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0); // Unbind the texture
        }
    }

    public void setBitmap(Bitmap newBitmap) {
        this.bitmap = newBitmap;
    }

    public void loadTexture(GLGame game) {
        if (this.bitmap != null) {
            this.glGraphics = game.getGLGraphics();
            this.fromFile = false;
            GL10 gl = this.glGraphics.getGL();

            int[] textureIds = new int[1]; // Generate a Texture ID
            gl.glGenTextures(1, textureIds, 0); // Generate the texture
            this.textureId = textureIds[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId); // Bind the texture

            // Load the bitmap
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,
                    Bitmap.createScaledBitmap(this.bitmap, 128, 128, true), 0);
            setFilters(GL10.GL_LINEAR, GL10.GL_LINEAR); // Linear filtering

            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0); // Unbind the texture

            this.width = 128;
            this.height = 128;
            this.loaded = true; // Mark as loaded
        }
    }
}
