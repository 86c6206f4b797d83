package com.obvora.framework.gl;

/**
 * Draws the digits of a number from a row of ten glyphs in ui.png, through the caller's open
 * batch of ui.png; it never begins or ends a batch itself. Other characters leave a gap.
 */
public class BitmapFont {
    final SpriteBatcher batcher;
    final TextureRegion[] glyphs = new TextureRegion[10];

    /**
     * Digit d is the 48x70 pixel glyph at (70 + 49 * d, glyphY) of the 1024x1024 ui.png.
     */
    protected BitmapFont(SpriteBatcher batcher, int glyphY) {
        this.batcher = batcher;
        for (int d = 0; d < 10; d++) {
            glyphs[d] = new TextureRegion(1024, 1024, 70 + 49 * d, glyphY, 48, 70);
        }
    }

    public void drawText(float x, float y, String text, int align, float scale) {
        drawText(x, y, text, align, scale, false);
    }

    /**
     * Vertically centred on y; align 0 centres on x, 1 puts the left edge at x, 2 the right edge.
     * Upside down, the same box shows the text turned 180 degrees.
     */
    public void drawText(float x, float y, String text, int align, float scale, boolean upsideDown) {
        int length = text.length();
        float advance = 48 * scale;
        float left = align == 1 ? x : align == 2 ? x - length * advance : x - length * advance / 2;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(upsideDown ? length - 1 - i : i);
            if (c < '0' || c > '9') continue;
            batcher.drawSprite(left + (i + 0.5f) * advance, y, scale, scale, upsideDown ? 180 : 0, glyphs[c - '0']);
        }
    }
}
