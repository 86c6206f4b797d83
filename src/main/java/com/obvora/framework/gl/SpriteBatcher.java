package com.obvora.framework.gl;

import com.obvora.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects textured quads of one texture and draws them in one call. Coordinates have the origin
 * at the screen centre and y growing downward; angles are in degrees. endBatch() draws what was
 * collected and keeps the texture, so sprites drawn after it go to the same texture.
 */
public class SpriteBatcher {
    public Texture texture;
    final GLGraphics glGraphics;
    final int maxSprites;
    final float[] verticesBuffer;
    final FloatBuffer vertices;
    final ShortBuffer indices;
    int numSprites;

    public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
        this.glGraphics = glGraphics;
        this.maxSprites = maxSprites;
        verticesBuffer = new float[maxSprites * 4 * 4];
        vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0, j = 0; i < maxSprites * 6; i += 6, j += 4) {
            indices.put(new short[] { (short) j, (short) (j + 1), (short) (j + 2), (short) (j + 2), (short) (j + 3), (short) j });
        }
        indices.flip();
    }

    /**
     * Draws what a batch still open holds, then starts one for the texture.
     */
    public void beginBatch(Texture texture) {
        endBatch();
        this.texture = texture;
    }

    public void endBatch() {
        if (numSprites == 0) return;
        GL10 gl = glGraphics.getGL();
        texture.bind();
        vertices.clear();
        vertices.put(verticesBuffer, 0, numSprites * 16);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertices);
        vertices.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertices);
        indices.position(0);
        gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        numSprites = 0;
    }

    /**
     * Centred at (x, y) at the region's pixel size.
     */
    public void drawSprite(float x, float y, TextureRegion region) {
        drawSprite(x, y, 1, 1, 0, region);
    }

    public void drawSprite(float x, float y, float angle, TextureRegion region) {
        drawSprite(x, y, 1, 1, angle, region);
    }

    /**
     * The region's size times the scales; a negative scale mirrors.
     */
    public void drawSprite(float x, float y, float scaleX, float scaleY, TextureRegion region) {
        drawSprite(x, y, scaleX, scaleY, 0, region);
    }

    /**
     * Scaled, then rotated by angle degrees about (x, y).
     */
    public void drawSprite(float x, float y, float scaleX, float scaleY, float angle, TextureRegion region) {
        if (numSprites == maxSprites) endBatch();
        float halfWidth = region.width * scaleX / 2;
        float halfHeight = region.height * scaleY / 2;
        float rad = angle * (float) Math.PI / 180;
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        int i = numSprites * 16;
        i = putVertex(i, x, y, -halfWidth, -halfHeight, cos, sin, region.u1, region.v1);
        i = putVertex(i, x, y, halfWidth, -halfHeight, cos, sin, region.u2, region.v1);
        i = putVertex(i, x, y, halfWidth, halfHeight, cos, sin, region.u2, region.v2);
        putVertex(i, x, y, -halfWidth, halfHeight, cos, sin, region.u1, region.v2);
        numSprites++;
    }

    /**
     * Unrotated; align 0 centres on x, 1 puts the left edge at x, 2 the right edge.
     */
    public void drawSpriteAligned(float x, float y, float scaleX, float scaleY, int align, TextureRegion region) {
        float halfWidth = Math.abs(region.width * scaleX) / 2;
        drawSprite(align == 1 ? x + halfWidth : align == 2 ? x - halfWidth : x, y, scaleX, scaleY, 0, region);
    }

    int putVertex(int i, float x, float y, float dx, float dy, float cos, float sin, float u, float v) {
        verticesBuffer[i] = x + dx * cos - dy * sin;
        verticesBuffer[i + 1] = y + dx * sin + dy * cos;
        verticesBuffer[i + 2] = u;
        verticesBuffer[i + 3] = v;
        return i + 4;
    }
}
