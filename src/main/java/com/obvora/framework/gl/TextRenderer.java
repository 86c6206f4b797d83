package com.obvora.framework.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obvora.framework.impl.GLGame;
import com.obvora.framework.impl.GLGraphics;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws strings in the system typeface: each string and size is rendered once, white, with Canvas
 * into a texture of its own, and drawn through the batcher in a batch of its own, tinted by the
 * current GL colour. Sizes are text heights in design units; unitsPerPixel converts them to
 * surface pixels so the text stays sharp.
 */
public class TextRenderer {
    final GLGraphics glGraphics;
    final SpriteBatcher batcher;
    final float unitsPerPixel;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final HashMap<String, Line> lines = new HashMap<String, Line>();
    GL10 linesGL;

    public TextRenderer(GLGame game, SpriteBatcher batcher, float unitsPerPixel) {
        this(game, batcher, unitsPerPixel, false);
    }

    public TextRenderer(GLGame game, SpriteBatcher batcher, float unitsPerPixel, boolean bold) {
        glGraphics = game.getGLGraphics();
        this.batcher = batcher;
        this.unitsPerPixel = unitsPerPixel;
        paint.setColor(Color.WHITE);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Centred on (x, y) at the caption size 27.
     */
    public void drawText(float x, float y, String text) {
        drawText(x, y, text, 0, 27, 0);
    }

    public void drawText(float x, float y, String text, int align, int size) {
        drawText(x, y, text, align, size, 0);
    }

    /**
     * Vertically centred on y; align 0 centres on x, 1 puts the left edge at x, 2 the right edge.
     * The text is turned by angle degrees about the centre of that box.
     */
    public void drawText(float x, float y, String text, int align, int size, float angle) {
        Line line = getLine(text, size);
        float halfWidth = line.region.width * unitsPerPixel / 2;
        batcher.beginBatch(line);
        batcher.drawSprite(align == 1 ? x + halfWidth : align == 2 ? x - halfWidth : x, y,
                unitsPerPixel, unitsPerPixel, angle, line.region);
        batcher.endBatch();
    }

    Line getLine(String text, int size) {
        if (glGraphics.getGL() != linesGL || lines.size() == 256) dispose();
        String key = size + " " + text;
        Line line = lines.get(key);
        if (line == null) {
            paint.setTextSize(size / unitsPerPixel);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int width = (int) Math.ceil(paint.measureText(text));
            int height = (int) Math.ceil(metrics.descent - metrics.ascent);
            Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
            line = new Line(glGraphics);
            line.upload(bitmap);
            line.region = new TextureRegion(line, 0, 0, width, height);
            lines.put(key, line);
        }
        return line;
    }

    static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) p <<= 1;
        return p;
    }

    /**
     * Frees the textures of the strings drawn so far; those made under an earlier GL context
     * went with it.
     */
    public void dispose() {
        if (glGraphics.getGL() == linesGL) {
            for (Line line : lines.values()) line.dispose();
        }
        lines.clear();
        linesGL = glGraphics.getGL();
    }

    /**
     * The texture of one rendered string and the region the string covers in it.
     */
    static class Line extends Texture {
        TextureRegion region;

        Line(GLGraphics glGraphics) {
            this.glGraphics = glGraphics;
            minFilter = GL10.GL_LINEAR;
            magFilter = GL10.GL_LINEAR;
        }
    }
}
