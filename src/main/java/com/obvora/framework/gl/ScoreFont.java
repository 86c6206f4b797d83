package com.obvora.framework.gl;

/**
 * The light digits of ui.png, in its top glyph row.
 */
public class ScoreFont extends BitmapFont {
    public ScoreFont(SpriteBatcher batcher) {
        super(batcher, 0);
    }
}
