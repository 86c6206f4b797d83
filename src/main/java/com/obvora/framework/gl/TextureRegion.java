package com.obvora.framework.gl;

/**
 * A rectangle of a texture in pixels, y from the top of the bitmap; its pixel size is its natural
 * draw size. The texture size is taken at construction.
 */
public class TextureRegion {
    final float u1, v1, u2, v2;
    final float width, height;

    public TextureRegion(Texture texture, float x, float y, float width, float height) {
        this(texture.width, texture.height, x, y, width, height);
    }

    public TextureRegion(float textureWidth, float textureHeight, float x, float y, float width, float height) {
        u1 = x / textureWidth;
        v1 = y / textureHeight;
        u2 = (x + width) / textureWidth;
        v2 = (y + height) / textureHeight;
        this.width = width;
        this.height = height;
    }
}
