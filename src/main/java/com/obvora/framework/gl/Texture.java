package com.obvora.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.obvora.framework.impl.GLGame;
import com.obvora.framework.impl.GLGraphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture loaded from a PNG asset (fromFile), or filled by a subclass; reload() builds it
 * again after the GL context was lost.
 */
public class Texture {
    protected GLGraphics glGraphics;
    protected int textureId;
    protected int width;
    protected int height;
    protected int minFilter;
    protected int magFilter;
    protected boolean fromFile;
    GLGame game;
    String fileName;

    protected Texture() {
    }

    public Texture(GLGame game, String fileName) {
        this.game = game;
        this.fileName = fileName;
        glGraphics = game.getGLGraphics();
        fromFile = true;
        minFilter = GL10.GL_LINEAR;
        magFilter = GL10.GL_LINEAR;
        reload();
    }

    public void reload() {
        if (!fromFile) return;
        try {
            InputStream in = game.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            upload(bitmap);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
        }
    }

    /**
     * Makes a new GL texture of the bitmap (uploaded with premultiplied alpha) and takes its size.
     */
    void upload(Bitmap bitmap) {
        GL10 gl = glGraphics.getGL();
        int[] textureIds = new int[1];
        gl.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        setFilters(minFilter, magFilter);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bitmap.recycle();
    }

    /**
     * Keeps the filters and sets them on the bound texture.
     */
    public void setFilters(int minFilter, int magFilter) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        GL10 gl = glGraphics.getGL();
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    public void bind() {
        glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    /**
     * A texture never loaded has no glGraphics and nothing to free.
     */
    public void dispose() {
        if (glGraphics == null) return;
        glGraphics.getGL().glDeleteTextures(1, new int[] { textureId }, 0);
    }
}
