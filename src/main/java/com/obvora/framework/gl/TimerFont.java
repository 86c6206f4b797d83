package com.obvora.framework.gl;

/**
 * The highlighted digits of ui.png, in the glyph row below ScoreFont's.
 */
public class TimerFont extends BitmapFont {
    public TimerFont(SpriteBatcher batcher) {
        super(batcher, 70);
    }
}
