package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drxiangqi.engine.FrameAnimation;
import com.obvora.drxiangqi.engine.Rectangle;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.framework.gl.BitmapFont;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.impl.GLScreen;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main game screen: draws the board, the stones, the menu buttons, the banners and the end-of-game
 * result, and turns button taps into state changes in updateState().
 */
public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener
{

    public String message;
    String statusMessage;
    int tick;
    int state;
    boolean boardFlipped;
    int selected;
    boolean started;
    String[] bannerTexts;
    String[] labels;
    String[] pieceName;
    int firstMenuButton;
    int secondMenuButton;
    int thirdMenuButton;
    int fourthMenuButton;
    int fifthMenuButton;
    int restartButton;
    int animateButton;
    int transitionButton;
    int removeButton;
    int musicTouch;
    int rematchButton;
    int exitButton;
    float animTime;
    float animTime2;
    int xMarker;
    int redTimeLeft;
    int blackTimeLeft;
    boolean paused;
    XiangqiBoard board2;
    FrameAnimation topAnim;
    FrameAnimation botAnim;
    boolean loaded;
    boolean transitionAnimating;
    boolean animating;
    boolean active;
    boolean showHelp;
    boolean requestedMore;
    boolean pauseDown;
    boolean remove;
    boolean hasLocalName;
    boolean requestDraw;
    boolean requestLeave;
    boolean hasOpponentName;
    boolean turnButton;
    boolean endAnimating;
    boolean turnNotice;
    boolean ended = false;
    public TouchButtons board;
    SpriteBatcher spriteBatch;
    float screenHalfWidth;
    float bannerWidth;
    float scale;
    float scaleX;
    float scaleY;
    BitmapFont font;

    void updateState() {

        // The button is only enabled while connected
        if (GameActivity.connected) {
            if (!board.touches[musicTouch].enabled)
                board.enable(musicTouch);
        }
        else if (board.touches[musicTouch].enabled) {
            board.disable(musicTouch);
        }

        // endAnimating is set here, so the turn notice is raised once per game end, not on every
        // later call.
        if (animTime > 0.5f && turnButton && !endAnimating &&
                GameActivity.gameState.getState() == 5 &&
                GameActivity.gameState.counter > 0) {
            endAnimating = true;
            turnNotice = true;
        }

        // consumeTap clears the tap, so a restart tap made in state 4 or 5 is dropped, not
        // deferred.
        if (board.consumeTap(restartButton)) {
            if (state == 4 || state == 5) {
                return;
            }

            // The clock flag and counters are reset before restartGame() and setState(1), so the
            // restarted game starts from these values.
            board2.redClock.reversed = true;
            xMarker = 0;
            redTimeLeft = 0;
            blackTimeLeft = 0;
            restartGame();
            setState(1);

        }

        // The tap is consumed even when active is true, so that tap is discarded.
        if (board.consumeTap(animateButton) && !active) {
            animating = true;
        }

        if (board.consumeTap(transitionButton)) {
            transitionAnimating = true;
        }

        if (board.consumeTap(removeButton)) {
            remove = true;
        }

        // justTouched is cleared by hand so the tap acts once; it is cleared even while
        // disconnected.
        if (board.touches[musicTouch].justTouched) {
            board.touches[musicTouch].justTouched = false;
            if (GameActivity.connected) {
                if (!GameActivity.gameState.muted)
                    GameAssets.clickSound.play(0.4f);
                message = GameActivity.playerId;
                hasLocalName = true;

            }
        }

    }

    /**
     * One corner sprite is mirrored into all four corners by negative scales: (-1,1) flips it
     * horizontally, (1,-1) vertically, and (-1,-1) both ways.
     */
    void drawCorners() {

        spriteBatch.beginBatch(GameAssets.boardTexture);
        spriteBatch.drawSprite(160, 200, GameAssets.boardSprites[1]);
        spriteBatch.drawSprite(-160, 200, -1, 1, GameAssets.boardSprites[1]);
        spriteBatch.drawSprite(160, -200, 1, -1, GameAssets.boardSprites[1]);
        spriteBatch.drawSprite(-160, -200, -1, -1, GameAssets.boardSprites[1]);
        spriteBatch.endBatch();

    }

    /**
     * Draws the board, then all stones and markers, then overlays and coordinate labels. Stones
     * are drawn in two passes so that moving stones appear above resting ones.
     */
    void drawPieces() {

        int m = 0;

        spriteBatch.beginBatch(GameAssets.boardTexture);

        drawCorners();

        // Board
        spriteBatch.drawSprite(0, 0, scaleX, scaleY, GameAssets.boardSprites[0]);

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.stoneTexture);

        // Pass 1 draws only stones at rest (moveStep == 0). The grid is 9 columns by 10 rows.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 10; y++) {
                if (board2.cells[x][y].moveStep == 0) {
                    float i = board2.cells[x][y].drawX;
                    float j = board2.cells[x][y].drawY;
                    int k = board2.cells[x][y].piece;
                    int l = board2.cells[x][y].sprite;
                    m = board2.cells[x][y].side;
                    float sprScale = board2.cells[x][y].scale;

                    // Display previous move
                    if (board2.prevFromX == i && board2.prevFromY == j) {
                        // Cell to screen mapping used throughout: x' = ((x - 4) * 70 + 0.5) *
                        // scaleX, y' = ((y - 5) * 76 + 38.5) * scaleY. For example column 0 maps
                        // to -279.5 * scaleX and column 8 to 280.5 * scaleX, which centres the
                        // board on the origin.
                        spriteBatch.drawSprite(
                                (((board2.prevFromX - 4) * 70) + 0.5f) * scaleX,
                                (((board2.prevFromY - 5) * 76) + 38.5f) * scaleY,
                                GameAssets.stoneMarkerSmall);
                    }

                    // Each stone has three layers drawn in this order: stoneLarge raised 2 units,
                    // then the base, then the piece face. Swapping the order would draw the lower
                    // layer over the face.
                    if (k > 0 && l >= 0) {
                        spriteBatch
                                .drawSprite((((i - 4.0f) * 70) + 0.5f) * scaleX,
                                        ((j - 5.0f) * 76 + 38.5f) * scaleY + 2
                                                ,
                                        scale * sprScale,
                                        scale * sprScale,
                                        m == -1 ? 0 : 180,
                                        GameAssets.stoneLarge);
                        spriteBatch
                                .drawSprite((((i - 4.0f) * 70) + 0.5f) * scaleX,
                                        ((j - 5.0f) * 76 + 38.5f) * scaleY
                                                ,
                                        scale * sprScale,
                                        scale * sprScale,
                                        board2.playerIsRed ? 0 : m == -1 ? 0 : 180,
                                        GameAssets.stoneBase);

                    // Display previous move
                    if (board2.toX == i && board2.toY == j && !ended) {
                        // While the game has not ended, the stone at the last destination gets an
                        // extra overlay between its base and its face.
                        spriteBatch
                                .drawSprite((((i - 4.0f) * 70) + 0.5f) * scaleX,
                                        ((j - 5.0f) * 76 + 38.5f) * scaleY
                                                ,
                                        scale * sprScale,
                                        scale * sprScale,
                                        m == -1 ? 0 : 180,
                                        GameAssets.stoneAlternate);
                    }

                    spriteBatch
                            .drawSprite((((i - 4.0f) * 70) + 0.5f) * scaleX,
                                    ((j - 5.0f) * 76 + 38.5f) * scaleY
                                            ,
                                    scale * sprScale,
                                    scale * sprScale,
                                    board2.playerIsRed ? 0 : m == -1 ? 0 : 180,
                                    GameAssets.stoneSprites[l]);

                    }
                }
            }
        }

        // Pass 2 draws stones with moveStep > 0 after every resting stone, so they appear on top.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 10; y++) {
                if (board2.cells[x][y].moveStep > 0) {
                    float i = board2.cells[x][y].drawX;
                    float j = board2.cells[x][y].drawY;
                    int k = board2.cells[x][y].piece;
                    int l = board2.cells[x][y].sprite;
                    m = board2.cells[x][y].side;
                    int o = board2.cells[x][y].homeSide;
                    float sprScale = board2.cells[x][y].scale;

                    // A stone captured by a moving piece keeps drawing at its own cell (x, y),
                    // using homeSide for its rotation, until the move ends.
                    if (board2.cells[x][y].capturedSprite >= 0) {
                        if (board2.recording) {
                            // While recording, the captured stone is only drawn when its column
                            // differs from pendingCount and its row differs from moveCount.
                            if (x != board2.pendingCount && y != board2.moveCount) {
                                spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * scaleX,
                                        (((y - 5) * 76) + 38.5f) * scaleY + 2,
                                        scale,
                                        scale,
                                        board2.playerIsRed ? 0
                                                : o == -1 ? 0 : 180,
                                        GameAssets.stoneLarge);
                                spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * scaleX,
                                        (((y - 5) * 76) + 38.5f) * scaleY,
                                        scale,
                                        scale,
                                        board2.playerIsRed ? 0
                                                : o == -1 ? 0 : 180,
                                        GameAssets.stoneBase);
                                spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * scaleX,
                                        (((y - 5) * 76) + 38.5f) * scaleY,
                                        scale,
                                        scale,
                                        board2.playerIsRed ? 0
                                                : o == -1 ? 0 : 180,
                                        GameAssets.stoneSprites[board2.cells[x][y].capturedSprite]);
                            }
                        } else {
                            spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * scaleX,
                                    (((y - 5) * 76) + 38.5f) * scaleY + 2,
                                    scale,
                                    scale,
                                    board2.playerIsRed ? 0 : o == -1 ? 0 : 180,
                                    GameAssets.stoneLarge);
                            spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * scaleX,
                                    (((y - 5) * 76) + 38.5f) * scaleY,
                                    scale,
                                    scale,
                                    board2.playerIsRed ? 0 : o == -1 ? 0 : 180,
                                    GameAssets.stoneBase);
                            spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * scaleX,
                                    (((y - 5) * 76) + 38.5f) * scaleY,
                                    scale,
                                    scale,
                                    board2.playerIsRed ? 0 : o == -1 ? 0 : 180,
                                    GameAssets.stoneSprites[board2.cells[x][y].capturedSprite]);
                        }
                    }

                    if (k > 0 && l >= 0) {
                        spriteBatch.drawSprite(((((i - 4.0f) * 70) + 0.5f) * scaleX),
                                ((((j - 5.0f) * 76) + 38.5f) * scaleY + 1) + board2.cells[x][y].lift,
                                scale * sprScale,
                                scale * sprScale,
                                m == -1 ? 0 : 180,
                                GameAssets.stoneLarge);

                        spriteBatch.drawSprite(((((i - 4.0f) * 70) + 0.5f) * scaleX),
                                ((((j - 5.0f) * 76) + 38.5f) * scaleY),
                                scale * sprScale,
                                scale * sprScale,
                                board2.playerIsRed ? 0 : m == -1 ? 0 : 180,
                                GameAssets.stoneBase);

                        spriteBatch.drawSprite(((((i - 4.0f) * 70) + 0.5f) * scaleX),
                                ((((j - 5.0f) * 76) + 38.5f) * scaleY),
                                scale * sprScale,
                                scale * sprScale,
                                board2.playerIsRed ? 0 : m == -1 ? 0 : 180,
                                GameAssets.stoneSprites[l]);
                    }
                }
                // Display possible squares
                if (board2.cells[x][y].marked) {
                    float px = board2.cells[x][y].x;
                    float py = board2.cells[x][y].y;
                    spriteBatch.drawSprite((((px - 4.0f) * 70) + 0.5f) * scaleX,
                            (((py - 5.0f) * 76) + 38.5f) * scaleY, scale,
                            scale, m == -1 ? 0 : 180,
                            GameAssets.stoneMarker);
                }
            }
        }

        // Display selected square
        if (board2.selectedX != -1 && board2.selectedY != -1) {
            // Indexing is only reached when both selectedX and selectedY are not -1. selectScale
            // lets the highlight size differ from the stone size.
            float sprScale = board2.cells[board2.selectedX][board2.selectedY].selectScale;
            spriteBatch.drawSprite((((board2.selectedX - 4) * 70) + 0.5f) * scaleX,
                    (((board2.selectedY - 5) * 76) + 38.5f) * scaleY, scale * sprScale,
                    sprScale * scale, m == -1 ? 0 : 180,
                    GameAssets.stoneHighlight);
        }
        spriteBatch.endBatch();

        // The 0.35 grey tint takes effect when the batch is flushed at the endBatch below; the
        // tint is reset to white only after that flush.
        glGraphics.getGL().glColor4f(0.35f, 0.35f, 0.35f, 0.35f);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 10; y++) {
                if (board2.cells[x][y].hinted) {
                    float px = board2.cells[x][y].x;
                    float py = board2.cells[x][y].y;
                    spriteBatch.drawSprite((((px - 4.0f) * 70) + 0.5f) * scaleX,
                            (((py - 5.0f) * 76) + 38.5f) * scaleY,
                            scale, scale,
                            GameAssets.stoneMarker);
                }
            }
        }
        spriteBatch.endBatch();

        glGraphics.getGL().glColor4f(1, 1, 1, 1);

        spriteBatch.beginBatch(GameAssets.boardTexture);

        if (board2.pulsing) {
            spriteBatch.drawSprite(0, 0, scale * 1.5f * board2.scale, scale * 1.5f * board2.scale, GameAssets.boardSprites[13]);
        }

        // The flashing and blinking overlays each cover the board area (5.4 * scaleX by 6.42 *
        // scaleY) before drawing their own icon at 1.5 times scale.
        if (board2.flashing) {
            spriteBatch.drawSprite(0,
                    0,
                    5.4f * scaleX,
                    6.42f * scaleY,
                    GameAssets.boardSprites[16]);
            spriteBatch.drawSprite(0, 0, scale * 1.5f, scale * 1.5f, GameAssets.boardSprites[14]);
        }

        if (board2.blinking) {
            spriteBatch.drawSprite(0,
                    0,
                    5.4f * scaleX,
                    6.42f * scaleY,
                    GameAssets.boardSprites[16]);
            spriteBatch.drawSprite(0, 0, scale * 1.5f, scale * 1.5f, GameAssets.boardSprites[15]);
        }

        drawSelection();

        spriteBatch.endBatch();

        // Board coordinate labels
        if (board2.recording) {
            for (int x = 0; x < 9; x++) {
                int y;
                // When redClock.reversed is set, the column labels run in the opposite order:
                // column x shows labels[x] instead of labels[8 - x].
                if (board2.redClock.reversed) y = x;
                else y = 8 - x;
                // The label in the undoToX column is drawn larger (30 instead of 22). It is red
                // (0.85) or black depending on whether redTurn equals flipped, and that choice is
                // inverted when reversed is set.
                if (board2.undoToX == x) {
                    glGraphics.getGL().glColor4f(board2.redTurn == board2.flipped
                            ? board2.redClock.reversed ? 0 : 0.85f : board2.redClock.reversed ? 0.85f : 0, 0, 0, 1);
                    font.drawText((((x - 4) * 70) + 2) * scaleX, 360 * scaleY, labels[y], 0, (int) (30 * scale));
                    glGraphics.getGL().glColor4f(1, 1, 1, 1);
                } else {
                    font.drawText((((x - 4) * 70) + 2) * scaleX, 360 * scaleY, labels[y], 0, (int) (22 * scale));
                }
            }

            for (int y = 0; y < 10; y++) {
                int x;
                // Row labels mirror the same way: with reversed set, row 0 shows pieceName[9];
                // otherwise it shows pieceName[0].
                if (board2.redClock.reversed) x = 9 - y;
                else x = y;
                if (board2.undoToY == y) {
                    glGraphics.getGL().glColor4f(board2.redTurn == board2.flipped
                            ? board2.redClock.reversed ? 0 : 0.85f : board2.redClock.reversed ? 0.85f : 0, 0, 0, 1);
                    font.drawText(-298 * scaleX, ((y - 5) * 76 + 38 + 2) * scaleY,
                            pieceName[x], 0, (int) (30 * scale));
                    glGraphics.getGL().glColor4f(1, 1, 1, 1);
                } else {
                    font.drawText(-298 * scaleX, ((y - 5) * 76 + 38 + 2) * scaleY, pieceName[x], 0, (int) (22 * scale));
                }
            }

        }
        spriteBatch.endBatch();
    }

    /**
     * The fader overlay needs its own flush. The first endBatch draws the pending sprites in the
     * current colour, then the alpha tint is set, and the second endBatch draws the overlay with
     * that tint before white is restored.
     */
    void drawSelection() {

        float alpha = board2.fader.alpha;

        spriteBatch.endBatch();

        // All four channels are scaled by alpha, so alpha 0 leaves the overlay fully transparent.
        glGraphics.getGL().glColor4f(alpha, alpha, alpha, alpha);
        spriteBatch.drawSprite(0, 0, scaleX * 7, scaleY * 8.5f, GameAssets.boardSprites[17]);

        spriteBatch.endBatch();

        glGraphics.getGL().glColor4f(1, 1, 1, 1);
    }

    /**
     * Draws the five menu buttons. A pressed button shifts 3 units right and up, and its
     * background switches to sprite 39 when selected equals 6 to 10 for the first to fifth button
     * respectively.
     */
    void drawMarkers() {

        spriteBatch.beginBatch(GameAssets.uiTexture);

        Rectangle e = board.touches[firstMenuButton];
        float o = (e.pressed ? 3 : 0);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[selected == 6 ? 39 : 26]);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[21]);

        e = board.touches[secondMenuButton];

        o = (e.pressed ? 3 : 0);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[selected == 7 ? 39 : 26]);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[25]);

        e = board.touches[thirdMenuButton];

        o = (e.pressed ? 3 : 0);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[selected == 8 ? 39 : 26]);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[37]);

        e = board.touches[fourthMenuButton];

        o = (e.pressed ? 3 : 0);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[selected == 9 ? 39 : 26]);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[20]);

        e = board.touches[fifthMenuButton];
        o = (e.pressed ? 3 : 0);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[selected == 10 ? 39 : 26]);
        spriteBatch.drawSprite(e.x + o, e.y + o, 0.85f, 0.85f, GameAssets.uiSprites[23]);

        spriteBatch.endBatch();

    }

    /**
     * Screen/menu slide. During the first 0.5 s the offset is off = 120 - animTime * 240, so 120
     * at t = 0 and 0 at t = 0.5; selected 3 or 4 skip the slide.
     */
    void updateTransition() {

        if (animTime < 0.5f) {

            float off = 120 - animTime * 240;

            if (selected == 3 || selected == 4) {
                drawScreen(0);
            } else {
                drawScreen(off);
            }

        } else {
            // After that, boardFlipped picks which view goes out and which comes in. Before
            // animTime2 = 0.1 the outgoing view slides 0 to 120. Up to 0.22 the incoming view
            // slides 120 to 0 (220 - 100 = 120, then 220 - 220 = 0).
            if (boardFlipped) {
                if (animTime2 < 0.1f) {
                    drawScreen(animTime2 * 1200);
                } else {
                    if (animTime2 < 0.22f) {
                        drawMenu(220 - animTime2 * 1000);
                    } else {
                        drawMenu(0);
                    }
                }
            } else {
                if (animTime2 < 0.1f) {
                    drawMenu(animTime2 * 1200);
                } else {
                    if (animTime2 < 0.22f) {
                        drawScreen(220 - animTime2 * 1000);
                    } else {
                        drawScreen(0);
                    }
                }
            }
        }

    }

    /**
     * Banners are drawn only while an animation plays. The top title is flipped vertically (scale
     * 1, -1) to mirror the bottom one at y = -281.
     */
    void drawBanners() {

        if (topAnim.isPlaying || botAnim.isPlaying) {

            spriteBatch.beginBatch(GameAssets.worldTexture);
            if (topAnim.isPlaying) {
                spriteBatch.drawSprite(-180, 355, topAnim.pScale,
                        topAnim.pScale, GameAssets.worldButtons[topAnim.slot]);

                spriteBatch.drawSprite(-10, 281, 1, -1, GameAssets.worldTitle);
            }
            if (botAnim.isPlaying) {
                spriteBatch.drawSprite(-180, -355, botAnim.pScale,
                        botAnim.pScale, GameAssets.worldButtons[botAnim.slot]);

                spriteBatch.drawSprite(-10, -281, GameAssets.worldTitle);
            }
            spriteBatch.endBatch();

            // Banner text is drawn black after the sprite batch is flushed, so the text lies above
            // the banners.
            glGraphics.getGL().glColor4f(0, 0, 0, 1);
            if (topAnim.isPlaying)
                font.drawText(-164, 281, bannerTexts[topAnim.slot], 1, 24);
            if (botAnim.isPlaying)
                font.drawText(-164, -281, bannerTexts[botAnim.slot], 1, 24);
            glGraphics.getGL().glColor4f(1, 1, 1, 1);

        }

    }

    /**
     * End-of-game result timeline, driven by animTime in seconds: nothing before 0.5; bands and
     * result slide in until 1.0; pop-in until 1.7; fly-out until 2.0; the buttons appear after 2.
     */
    void drawResult() {

        drawPieces();

        updateTransition();

        float off = animTime;
        GL10 gl = glGraphics.getGL();
        spriteBatch.beginBatch(GameAssets.uiTexture);

        if (animTime < 0.5f) {
            // Show nothing
        } else if (animTime < 1.0f) {
            float delta = animTime - 0.5f;

            gl.glColor4f(1f, 1f, 1f, 0.5f);
            // The two bands enter from opposite sides: x = screenHalfWidth * (1 - 2 * delta),
            // which runs from screenHalfWidth at delta 0 to 0 at delta 0.5. The other band uses
            // the negated value.
            spriteBatch.drawSprite(screenHalfWidth - screenHalfWidth * delta * 2,
                    6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(screenHalfWidth * delta * 2 - screenHalfWidth,
                    -6, bannerWidth, 80, GameAssets.cursorDotBottom);
            // The bands are flushed at half alpha before colour is reset, so that tint does not
            // reach the result sprite.
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            spriteBatch.drawSprite(screenHalfWidth - screenHalfWidth * delta * 2,
                    -10, GameAssets.uiSprites[board2.redClock.resultSprite + 77]);
            spriteBatch.endBatch();

            if (board2.redClock.scoreChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                font.drawText(screenHalfWidth - screenHalfWidth * delta * 2,
                        40, board2.redClock.scoreText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }

        } else if (animTime < 1.4f) {
            float delta = animTime - 1.0f;

            gl.glColor4f(1f, 1f, 1f, 0.5f);
            spriteBatch.drawSprite(0, 6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(0, -6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            // The sprite grows from scale 1 to 1.6 (1.5 * 0.4 + 1) over 0.4 s.
            spriteBatch.drawSprite(0,
                    -10, 1.5f * delta + 1, 1.5f * delta + 1, GameAssets.uiSprites[board2.redClock.resultSprite + 77]);
            spriteBatch.endBatch();

            if (board2.redClock.scoreChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                font.drawText(0,
                        40, board2.redClock.scoreText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }

        } else if (animTime < 1.7f) {
            float delta = animTime - 1.4f;

            gl.glColor4f(1f, 1f, 1f, 0.5f);
            spriteBatch.drawSprite(0, 6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(0, -6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            // The sprite shrinks back from 1.6 to 1.0 (1.6 - 0.3 * 2) over 0.3 s, so each phase
            // begins where the previous one ended.
            spriteBatch.drawSprite(0,
                    -10, 1.6f - delta * 2, 1.6f - delta * 2, GameAssets.uiSprites[board2.redClock.resultSprite + 77]);
            spriteBatch.endBatch();

            if (board2.redClock.scoreChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                font.drawText(0,
                        40, board2.redClock.scoreText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }

        } else if (animTime < 2.0f) {
            float delta = animTime - 1.7f;

            // The band alpha falls from 0.5 to 0 (0.5 - 5 * 0.3 / 3) over the last 0.3 s.
            gl.glColor4f(1f, 1f, 1f, 0.5f - 5 * delta / 3);
            spriteBatch.drawSprite(0, 6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(0, -6, bannerWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            // The sprite moves from (0, -10) at delta 0 to (144, 336) at delta 0.3.
            spriteBatch.drawSprite(144 * delta / 0.3f,
                    346 * delta / 0.3f - 10,
                    GameAssets.uiSprites[board2.redClock.resultSprite + 77]);
            spriteBatch.endBatch();

            if (board2.redClock.scoreChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                // The score text moves from (0, 40) to (-30, 336), following the sprite.
                font.drawText(-delta * 100,
                        296 * delta / 0.3f + 40,
                        board2.redClock.scoreText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }
        }

        if (animTime > 2) {
            spriteBatch.beginBatch(GameAssets.uiTexture);

            // Rematch
            Rectangle e = board.getTouch(rematchButton);
            float o = (e.pressed ? 3 : 0);
            spriteBatch.drawSprite(e.x + o, e.y + o, GameAssets.uiSprites[26]);
            spriteBatch.drawSprite(e.x + o, o + e.y, GameAssets.uiSprites[24]);

            // Exit
            e = board.getTouch(exitButton);
            o = (e.pressed ? 3 : 0);
            spriteBatch.drawSprite(e.x + o, e.y + o, GameAssets.uiSprites[26]);
            spriteBatch.drawSprite(e.x + o, o + e.y, GameAssets.uiSprites[22]);

            spriteBatch.endBatch();
        }

        setSoftTextColor();

        // The button captions sit 56 units above each button and shift by the same 3-unit press
        // offset as the button.
        if (animTime > 2) {
            Resources res = context.getResources();
            Rectangle e = board.getTouch(rematchButton);
            float o = (e.pressed ? 3 : 0);
            font.drawText(
                    e.x + o,
                    o + (e.y + 56), res
                            .getString(com.obvora.drxiangqi.R.string.Rematch), 0,
                    24);
            e = board.getTouch(exitButton);
            o = (e.pressed ? 3 : 0);
            font.drawText(
                    e.x + o,
                    e.y + 56 + o, res.getString(com.obvora.drxiangqi.R.string.Exit), 0,
                    24);
        }

        resetColor();

    }

}
