package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drxiangqi.ui.BoardButtons;
import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.obvora.drxiangqi.ui.ScrollList;
import com.obvora.drxiangqi.ui.TouchButton;
import com.obvora.framework.FrameworkUtils;
import com.obvora.framework.gl.Backdrop;
import com.obvora.framework.gl.NumberFont;
import com.obvora.framework.gl.SpriteBatch;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.impl.GLScreen;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen extends GLScreen
        implements GestureDetector.OnGestureListener, View.OnTouchListener {
    public String message;
    public String hint;
    boolean busy = false;
    boolean ended;
    boolean reviewing;
    boolean noTimer;
    boolean boardReady;
    boolean preround;
    boolean loaded;
    boolean active;
    boolean blinking;
    boolean ended2;
    boolean dirty;
    boolean leaveRequested;
    boolean gameOver;
    boolean redTurn2;
    boolean hasTimer;
    boolean flipped;
    boolean slideLeft;
    boolean animating;
    boolean animating2;
    boolean hasOpponentName;
    boolean redTurn;
    boolean flashing;

    int resp;
    byte status;
    String[] gameNames;

    int activeSlot;

    float animTime;
    int animStep;
    int counter;

    StringBuffer textBuffer;
    String label;
    int count;


    public BoardButtons board;
    XiangqiBoard board2;
    int checkEvent;

    GestureDetector gestureDetector;

    ScrollList listState;
    int mainGroupId, altGroupId, forfeitButton, resignButton, drawButton, helpButton, iconLeftId,
            iconMidId, numButtonA, backTopId, numButtonC, bottomRightId, chatButton, leftButton;
    int bottomPieceIndex, selectedBoardIndex;
    int helpButtonId, lowerStatsButtonId;
    int gameState;

    Backdrop backdrop;
    SpriteBatch spriteBatch;
    NumberFont fontBold;


    TextRenderer textRenderer, boldTextFont;

    void drawOpponentList() {
        this.drawCorners();
        spriteBatch.beginBatch(GameAssets.uiTexture);
        // horizontal slide-in offset while the screen opens
        float f = 0;
        // Slide-in over the first 0.2 s: at animTime 0 the offset is 600 (or -600), at 0.1 it is
        // 300, and from 0.2 on it is 0. The side depends on slideLeft.
        if (animTime < 0.2f) {
            if (slideLeft) {
                f = 600 - animTime * 3000;
            } else {
                f = animTime * 3000 - 600;
            }
        }
        spriteBatch.drawSprite(0 + f, 291, GameAssets.uiSprites[1]);
        spriteBatch.drawSprite(0 + f, 47, 1, 223, GameAssets.uiSprites[2]);
        spriteBatch.endBatch();

        // At most 20 entries; the first null entry ends the list, so entries must be packed from
        // index 0.
        for (int i = 0; i < 20; ++i) {
            PlayerEntry notation = GameActivity.gameState.notations[i];
            if (notation == null) break;
            // Rows are 70 units apart and scroll by listState.x. With x = 0, row 0 sits at -140
            // and row 3 at 70.
            float y = -140 + i * 70 - listState.x;
            // Rows above -210 would overlap the top banner, so they are skipped rather than ending
            // the loop; later rows may still be visible.
            if (y < -300 + 90) {
                continue;
            }
            // Rows only move further down as i grows, so the first row past 330 ends the loop.
            if (y > 330) break;
            spriteBatch.beginBatch(GameAssets.uiTexture);
            // The highlighted background marks the row at listState.index.
            spriteBatch.drawSprite(0 + f, y, GameAssets.uiSprites[i == listState.index ? 31 : 30]);
            spriteBatch.drawSprite(-185 + f, y, 0.6f, 0.6f, GameAssets.uiSprites[notation.challenger ? 11 : 10]);
            spriteBatch.endBatch();

            spriteBatch.beginBatch(GameAssets.worldTexture);
            spriteBatch.drawSprite(-134 + f, y + 14, 0.75f, 0.75f, GameAssets.worldIcons[notation.iconIndex]);
            spriteBatch.endBatch();
            setSoftTextColor();
            textRenderer.drawText(-154 + f, y - 14, FrameworkUtils.wrapText(notation.name, 20), 1, 24);
            textRenderer.drawText(-114 + f, y + 14, gameNames[scoreToLevel(notation.rating)], 1, 24);
            resetColor();

            // The avatar draws between batches, so the uiTexture batch is ended before it and
            // reopened after.
            notation.avatar.draw(glGame, spriteBatch, -185 + f, y, 0.36f);
            spriteBatch.beginBatch(GameAssets.uiTexture);

            spriteBatch.drawSprite(140 + f, y, GameAssets.uiSprites[notation.flagIndex + 77]);
            spriteBatch.drawSprite(-185 + f, y, 0.6f, 0.6f, GameAssets.uiSprites[12]);
            if (notation.hasBadge)
                spriteBatch.drawSprite(40 + f, y - 2, GameAssets.uiSprites[49]);
            spriteBatch.endBatch();
        }

        spriteBatch.beginBatch(GameAssets.boardTexture);
        spriteBatch.drawSprite(160, 354, GameAssets.boardSprites[2]);
        // The same corner sprite is drawn again, mirrored by an x scale of -1, at the opposite
        // side.
        spriteBatch.drawSprite(-160, 354, -1, 1, GameAssets.boardSprites[2]);

        spriteBatch.endBatch();

        spriteBatch.beginBatch(GameAssets.uiTexture);
        spriteBatch.drawSprite(0 + f, 305, GameAssets.uiBanner);
        spriteBatch.drawSprite(0 + f, 298, GameAssets.uiDivider);
        spriteBatch.drawSprite(0 + f, -287, GameAssets.uiSprites[3]);
        spriteBatch.drawSprite(0 + f, -221, 1, 45, GameAssets.uiSprites[2]);

        spriteBatch.drawSprite(0 + f, -178, GameAssets.uiSprites[53]);
        TouchButton k = board.touches[selectedBoardIndex];
        // A pressed button is shifted 3 units in both axes as press feedback. The same offset is
        // applied to its label below.
        final float d = k.pressed ? 3 : 0;
        spriteBatch.drawSprite(k.x + f + d, k.y + d, GameAssets.uiSprites[50]);
        spriteBatch.endBatch();
        Resources res = glGame.getResources();
        // Only an index within 0..count is looked up, and a null entry draws no details panel.
        if (listState.index >= 0 && listState.index <= listState.count) {
            final PlayerEntry notation = GameActivity.gameState.notations[listState.index];
            if (notation != null) {
                spriteBatch.drawSprite(-184 + f, -230, 0.9f, 0.9f, GameAssets.uiSprites[notation.challenger ? 11 : 10]);
                spriteBatch.endBatch();
                spriteBatch.beginBatch(GameAssets.worldTexture);
                spriteBatch.drawSprite(-118 + f, -230 + 16, 0.80f, 0.80f, GameAssets.worldIcons[notation.iconIndex]);
                spriteBatch.endBatch();
                setSoftTextColor();
                textRenderer.drawText(-140 + f, -230 - 16, notation.name, 1, 24);
                textBuffer.setLength(0);
                textBuffer.append(res.getString(R.string.Rating));
                textBuffer.append(" ");
                // Rating is shown divided by 10 with integer division, e.g. 1537 shows as 153.
                textBuffer.append(notation.rating / 10);
                textRenderer.drawText(-96 + f, -230 + 16, textBuffer.toString(), 1, 24);
                resetColor();

                notation.avatar.draw(glGame, spriteBatch, -184 + f, -230, 0.54f);
                spriteBatch.beginBatch(GameAssets.uiTexture);
                spriteBatch.drawSprite(-184 + f, -230, 0.9f, 0.9f, GameAssets.uiSprites[12]);
                spriteBatch.endBatch();
            }
        }
        setSoftTextColor();
        k = board.touches[selectedBoardIndex];
        final float g = k.pressed ? 3 : 0;
        textRenderer.drawText(k.x + f + g, k.y + 44 + g, res.getString(R.string.Watch), 0, 21);
        resetColor();
        drawMarkers();
    }

    void drawStatsScreen() {
        final SaveData game = GameActivity.gameState;
        GL10 gl = glGraphics.getGL();

        drawCorners();
        spriteBatch.beginBatch(GameAssets.boardTexture);
        spriteBatch.drawSprite(160, 354, GameAssets.boardSprites[2]);
        spriteBatch.drawSprite(-160, 354, -1, 1, GameAssets.boardSprites[2]);


        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.uiTexture);

        // Left-side buttons slide in from -600 while the panel below slides in from +600, both
        // over 0.2 s.
        float f1;
        if (animTime < 0.2f) {
            f1 = animTime * 3000 - 600;
        } else
            f1 = 0;
        TouchButton k = board.touches[activeSlot];
        final float d2 = k.pressed ? 3 : 0;
        spriteBatch.drawSprite(k.x + f1 + d2, k.y + d2, GameAssets.uiSprites[5]);
        k = board.touches[bottomPieceIndex];
        final float d3 = k.pressed ? 3 : 0;
        spriteBatch.drawSprite(f1 + k.x + d3, k.y + d3, GameAssets.uiSprites[4]);

        float f;
        if (animTime < 0.2f) {
            f = 600 - animTime * 3000;
        } else
            f = 0;
        spriteBatch.drawSprite(0 + f, -51, GameAssets.uiSprites[3]);
        spriteBatch.drawSprite(0 + f, 291, GameAssets.uiSprites[1]);
        spriteBatch.drawSprite(0 + f, 120, 1, 150, GameAssets.uiSprites[2]);
        spriteBatch.drawSprite(-170 + f, -2, GameAssets.uiSprites[10]);

        spriteBatch.drawSprite(0 + f, 50, GameAssets.uiSprites[53]);

        spriteBatch.drawSprite(0 + f, 114, GameAssets.uiSprites[0]);
        spriteBatch.drawSprite(0 + f, 230, GameAssets.uiSprites[0]);

        k = board.touches[helpButtonId];
        final float d4 = k.pressed ? 3 : 0;
        spriteBatch.drawSprite(k.x + f + d4, k.y + d4, GameAssets.uiSprites[19]);
        k = board.touches[lowerStatsButtonId];
        final float d5 = k.pressed ? 3 : 0;
        spriteBatch.drawSprite(k.x + f + d5, k.y + d5, GameAssets.uiSprites[18]);

        // f1 is reused here for the right-hand column: a slower slide from 300 at 0 s to 0 at 0.3
        // s, e.g. 100 at 0.2 s.
        if (animTime < 0.3f) {
            f1 = 300 - animTime * 1000;
        } else
            f1 = 0;

        spriteBatch.drawSprite(170 + f1, -294, GameAssets.uiSprites[17]);
        spriteBatch.drawSprite(168 + f1, -126, GameAssets.uiSprites[16]);
        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.worldTexture);
        spriteBatch.drawSprite(-96 + f, -32, 0.80f, 0.80f, GameAssets.worldIcons[board2.redClock.name]);
        spriteBatch.endBatch();

        Resources res = glGame.getResources();
        setSoftTextColor();
        textRenderer.drawText(-200 + f, 97, board2.redClock.latestStats, 1, 24);
        textRenderer.drawText(-200 + f, 146, board2.redClock.overallStats, 1, 24);
        textRenderer.drawText(-200 + f, 213, board2.redClock.darkStats, 1, 24);
        textRenderer.drawText(-200 + f, 262, board2.redClock.lightStats, 1, 24);
        GameAssets.playerOne.draw(glGame, spriteBatch, -170 + f, -2, 0.6f);
        // The same value picks the level name and is shown divided by 10 as the rating.
        final int diff2 = game.getRatingChange();
        textRenderer.drawText(-74 + f, -32, gameNames[scoreToLevel(diff2)], 1, 24);
        textBuffer.setLength(0);
        textBuffer.append(res.getString(R.string.Rating));
        textBuffer.append(" ");
        textBuffer.append(diff2 / 10);
        textRenderer.drawText(-116 + f, -2, textBuffer.toString(), 1, 24);
        textRenderer.drawText(-116 + f, 28, board2.redClock.title, 1, 24);
        resetColor();
        // Headings are tinted dark brown. The color is reset to white afterwards, because the GL
        // color tints everything drawn later.
        gl.glColor4f(0.16f, 0.12f, 0.09f, 1);
        boldTextFont.drawText(-170 + f, 75, res.getString(R.string.LatestStats), 1, 18);
        boldTextFont.drawText(-170 + f, 124, res.getString(R.string.OverallStats), 1, 18);
        boldTextFont.drawText(-170 + f, 191, res.getString(R.string.DarkStats), 1, 18);
        boldTextFont.drawText(-170 + f, 240, res.getString(R.string.LightStats), 1, 18);
        gl.glColor4f(1, 1, 1, 1);

        spriteBatch.beginBatch(GameAssets.uiTexture);

        spriteBatch.drawSprite(-170 + f, -2, GameAssets.uiSprites[12]);

        final PlayerAvatar playerAvatar = GameAssets.selectedPiece;
        spriteBatch.drawSprite(167 + f1, -256, 1, 1, 0, GameAssets.uiSprites[33]);

        final int streak1 = GameActivity.gameState.streak;
        // The digits show the magnitude, and the sprite picks the sign: 44 for a negative streak,
        // 43 otherwise.
        int absolute = Math.abs(streak1);
        // Longer numbers are drawn smaller to fit the same slot: under 100 at scale 1, under 1000
        // at 0.8, else 0.6.
        final float e1 = absolute < 100 ? 1 : absolute < 1000 ? 0.8f : 0.6f;
        spriteBatch.drawSprite(167 + f1, -134, GameAssets.uiSprites[streak1 < 0 ? 44 : 43]);
        fontBold.drawText(167 + f1, -72, Integer.toString(absolute), 0, e1);

        if (playerAvatar != null) {
            int second = playerAvatar.count;
            // Same fitting for the count, shrinking from 1.2 for one digit to 0.3 for seven or
            // more.
            final float e4 = second < 10 ? 1.2f : second < 100 ? 1 : second < 1000 ? 0.7f
                    : second < 10000 ? 0.55f : second < 100000 ? 0.43f : second < 1000000 ? 0.36f : 0.3f;
            fontBold.drawText(167 + f1, -204, Integer.toString(second), 0, e4);
        } else
            spriteBatch.drawSprite(167 + f1, -204, GameAssets.uiSprites[36]);
        spriteBatch.endBatch();
        drawMarkers();
    }

    @Override
    public void resume() {
        // Textures are reloaded before GL state is set on resume.
        backdrop.reload();
        glGraphics.getGL().glEnable(GL10.GL_TEXTURE_2D);
        glGraphics.getGL().glEnable(GL10.GL_BLEND);
        // This blend mode expects textures with premultiplied alpha.
        glGraphics.getGL().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    float animTime2;

    /**
     * Flips between the board controls and the side panel. Restarting animTime2 and animStep
     * replays the transition from its start.
     */
    public void toggleBoardSide() {
        flipped = !flipped;
        animTime2 = 0;
        animStep = 0;

        if (flipped) {
            board.disable(mainGroupId);
            board.disable(altGroupId);
            board.disable(chatButton);
            board.enable(forfeitButton);
            // Which panel buttons appear depends on gameState. States 2 and 4 share the icon and
            // help buttons, and only state 2 adds resign and draw.
            if (gameState == 2) {
                board.enable(resignButton);
                board.enable(drawButton);
                board.enable(iconLeftId);
                board.enable(iconMidId);
                board.enable(helpButton);
            } else if (gameState == 4) {
                board.enable(iconLeftId);
                board.enable(iconMidId);
                board.enable(helpButton);
            } else if (gameState == 1) {
                board.enable(numButtonA);
                board.enable(backTopId);
                board.enable(numButtonC);
                board.enable(bottomRightId);
                board.enable(chatButton);
                board.enable(leftButton);
            }
        } else {
            board.disable(resignButton);
            board.disable(drawButton);
            board.disable(forfeitButton);
            board.disable(iconLeftId);
            board.disable(iconMidId);
            board.disable(helpButton);
            board.disable(numButtonA);
            board.disable(backTopId);
            board.disable(numButtonC);
            board.disable(bottomRightId);
            board.enable(mainGroupId);
            board.enable(altGroupId);
            board.enable(chatButton);

            // leftButton is re-enabled here only in state 1.
            if (gameState == 1) {
                board.enable(leftButton);
            }
        }
    }
}
