package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drxiangqi.engine.BoardSlot;
import com.obvora.drxiangqi.engine.EffectPool;
import com.obvora.drxiangqi.engine.GridCell;
import com.obvora.drxiangqi.engine.MoveQueue;
import com.obvora.drxiangqi.engine.Particle;
import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.obvora.drxiangqi.engine.QueuedMove;
import com.obvora.drxiangqi.engine.ScrollList;
import com.obvora.drxiangqi.engine.SelectionSlot;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.drxiangqi.engine.Tween;
import com.obvora.framework.GameProvider;
import com.obvora.framework.gl.Backdrop;
import com.obvora.framework.gl.BitmapFont;
import com.obvora.framework.gl.ScoreFont;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.gl.TimerFont;
import com.obvora.framework.impl.GLScreen;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {
    public String profileUserId;
    public String inviteUserId;
    GestureDetector gestureDetector;
    StringBuffer textBuffer;
    ArrayList exitMenuItems;
    boolean gameFinished;
    int resultCode;
    int opponentIndex;
    int animStep;
    int retryCount;
    long lastEventTime;
    String statusText;
    int count;
    int selectedTab;
    int pageIndex;
    int scrollIndex;
    byte myColor;
    int phase;
    int subPhase;
    boolean stepAnimating;
    boolean forwardNavigation;
    int nextState;
    int previousState;
    int pendingState;
    boolean exitGridTapped;
    String moveLabelSuffix;
    String drawsLabel;
    String versionName;
    String[] channelNames;
    String[] menuLabels;
    String[] tipTexts;
    int playButton;
    int onlineButton;
    int rankingButton;
    int optionsButton;
    int helpButton;
    int moreGamesButton;
    int soundButton;
    int musicButton;
    int vibrationButton;
    int rateButton;
    int shareButton;
    int loginButton;
    int backButton;
    int chatButton;
    int boardBackgroundId;
    int sidePanelButton;
    int undoButton;
    int hintButton;
    int flipButton;
    int opponentListArea;
    float frameDelta;
    float animTime;
    float fadeAlpha;
    float shakeOffset;
    float scrollVelocity;
    float zoom;
    int myLevel;
    int myWins;
    int myLosses;
    int avatarIndex;
    float[] rowOffsets;
    String channelTitle;
    String userName;
    String[] rankNames;
    String[] gameNames;
    String languageCode;
    boolean soundOn;
    int closeResultButton;
    int exitResultButton;
    int exitYesButton;
    int exitNoButton;
    int exitGridArea;
    float flingVelocity;
    XiangqiBoard board2;
    GridCell boardView;
    SelectionSlot fromSelection;
    SelectionSlot toSelection;
    EffectPool effectPool;
    Tween tween;
    ScrollList ruleSet;
    MoveQueue moveQueue;
    int inviteButton;
    int refreshButton;
    int profileButton;
    int channelButton;
    int acceptButton;
    int declineButton;
    int sendButton;
    int chatInputArea;
    int chatListArea;
    int channelListArea;
    int rankingListArea;
    int prevPageButton;
    int nextPageButton;
    int easyButton;
    int normalButton;
    int hardButton;
    int startButton;
    int resignButton;
    int drawButton;
    int forfeitButton;
    int rematchButton;
    int leaveButton;
    int reportButton;
    int reviewButton;
    int homeButton;
    int statsButton;
    boolean musicOn;
    boolean vibrationOn;
    boolean signedIn;
    boolean connected;
    boolean loading;
    boolean paused;
    boolean waitingForOpponent;
    boolean myTurn;
    boolean boardFlipped;
    boolean boardReady;
    boolean hasTimer;
    boolean gameOver;
    boolean showHint;
    boolean inviteRequested;
    boolean rematchRequested;
    boolean rematchOffered;
    boolean profileRequested;
    boolean channelRequested;
    boolean leaveRequested;
    boolean exitConfirmed;
    boolean dirty;
    boolean visible;
    boolean gameReset;
    boolean queuePaused = false;
    float messageTimer = 0.0F;
    int messageCount = 0;
    Particle activeParticle = null;
    GameActivity activity;
    public TouchButtons board;
    Backdrop backdrop;
    SpriteBatcher spriteBatch;
    BitmapFont fontBatch;
    BitmapFont fontBold;
    float camOffset;
    float designWidth;
    float designHeight;
    float halfWidth;
    float halfHeight;
    float scale;
    float baseScale;
    float fontScale;
    TextRenderer textRenderer;
    TextRenderer boldTextFont;

    /**
     * Builds the screen in a fixed 800-unit-high design space whose width follows the device
     * aspect ratio, then enables GL state once before entering state 0.
     */
    public GameScreen(GameProvider game) {
        super(game);
        activity = (GameActivity) game;
        board = new TouchButtons();
        backdrop = new Backdrop(glGraphics);
        backdrop.load();
        spriteBatch = new SpriteBatcher(glGraphics, 150);
        fontBatch = new ScoreFont(spriteBatch);
        fontBold = new TimerFont(spriteBatch);
        camOffset = 0.0F;
        GL10 gl = glGraphics.getGL();
        int width = glGraphics.getWidth();
        int height = glGraphics.getHeight();
        // Worked example: a 1080x1920 surface gives designWidth 450 and scale 450/630 ≈ 0.714; a
        // 1920x1080 surface gives designWidth ≈ 1422 and scale ≈ 2.26.
        designWidth = width * 800.0F / height;
        designHeight = 800.0F;
        halfWidth = designWidth / 2.0F;
        halfHeight = 400.0F;
        scale = designWidth / 630.0F;
        // baseScale keeps the unclamped value; overlays such as the status strip stretch by it,
        // while fontScale takes the clamped one.
        baseScale = scale;
        // Caps scale at 576/760, so 760 * scale never exceeds 576; the 2.26 case above is clamped,
        // the 0.714 case is left alone.
        if (576.0F < 760.0F * scale) {
            scale = 0.75789475F;
        }
        fontScale = scale;
        // 800 / height converts device pixels to design units for text, matching designHeight.
        textRenderer = new TextRenderer(glGame, spriteBatch, 800.0F / height);
        boldTextFont = new TextRenderer(glGame, spriteBatch, 800.0F / height, true);
        gl.glEnable(3553);
        gl.glEnable(3042);
        gl.glBlendFunc(1, 771);
        // Runs last because state setup may already draw or use the batcher and fonts created
        // above.
        setState(0);
    }

    /**
     * glColor4f tints every later sprite and glyph, so each call to this is paired with resetColor
     * once the text is drawn.
     */
    private void setSoftTextColor() {
        glGraphics.getGL().glColor4f(0.87F, 0.86F, 0.79F, 1.0F);
    }

    private void resetColor() {
        glGraphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The first matching tap in the else-if chain wins; later buttons are not checked in that
     * frame.
     */
    private void updateExitDialog() {
        if (board.consumeTap(exitYesButton)) {
            exitConfirmed = true;
        } else if (board.consumeTap(exitNoButton)) {
            setState(previousState);
            // Returning with animTime 1 puts the restored screen past its opening slide, which in
            // the opponent list runs only while animTime < 0.2.
            animTime = 1.0F;
        } else if (board.consumeTap(exitGridArea)) {
            exitGridTapped = true;
        }
    }

    /**
     * Draws the screen the dialog was opened from as a backdrop, then a dimming layer, a 3x3 grid
     * of items and the Yes/No buttons.
     */
    private void drawExitDialog() {
        switch (previousState) {
            case 7:
                drawChannelScreen();
                break;
            case 8:
                drawOpponentList();
                break;
            case 9:
                drawRankingScreen();
                break;
            case 10:
                drawMainMenu();
                break;
            default:
                drawGameScreen();
                break;
        }
        // The dialog fades in one time unit after animTime reaches 1; dimming alpha is capped at
        // 0.8, and the buttons appear only once fade exceeds 1.
        float fade = animTime - 1.0F;
        GL10 gl = glGraphics.getGL();
        gl.glColor4f(1.0F, 1.0F, 1.0F, fade > 0.8F ? 0.8F : fade);
        spriteBatch.beginBatch(GameAssets.uiTexture);
        spriteBatch.drawSprite(0.0F, 0.0F, halfWidth + 1.0F, halfHeight + 1.0F, GameAssets.cursorDotBottom);
        spriteBatch.endBatch();
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (fade > 1.0F) {
            BoardSlot yesSlot = board.touches[exitYesButton];
            float yesShift;
            if (yesSlot.pressed) {
                yesShift = 3.0F;
            } else {
                yesShift = 0.0F;
            }
            spriteBatch.drawSprite(yesSlot.x + yesShift, yesShift + yesSlot.y, GameAssets.uiSprites[58]);
            BoardSlot noSlot = board.touches[exitNoButton];
            float noShift;
            if (noSlot.pressed) {
                noShift = 3.0F;
            } else {
                noShift = 0.0F;
            }
            spriteBatch.drawSprite(noSlot.x + noShift, noShift + noSlot.y, GameAssets.uiSprites[58]);
        }
        spriteBatch.endBatch();
        // the three rows slide in one after another
        rowOffsets[0] -= (-600.0F + rowOffsets[0]) * frameDelta * 8.0F + 0.01F;
        if (rowOffsets[0] > 600.0F) {
            rowOffsets[0] = 600.0F;
        }
        // A row starts moving only once the row above is within 100 units of rest, which staggers
        // the slide-in.
        if (rowOffsets[0] > 600.0F - 100.0F) {
            rowOffsets[1] -= (-600.0F + rowOffsets[1]) * frameDelta * 8.0F + 0.01F;
            if (rowOffsets[1] > 600.0F) {
                rowOffsets[1] = 600.0F;
            }
        }
        if (rowOffsets[1] > 600.0F - 100.0F) {
            rowOffsets[2] -= (-600.0F + rowOffsets[2]) * frameDelta * 8.0F + 0.01F;
            if (rowOffsets[2] > 600.0F) {
                rowOffsets[2] = 600.0F;
            }
        }
        // cell of the 3x3 grid under the finger, or -1
        int hovered;
        if (board.touches[exitGridArea].pressed) {
            // The grid spans -225..225 in both axes, so each cell is 150 units; for example touchX
            // 0 maps to gridX 225 and column 1.
            float cellSize = 2.0F * 225.0F / 3.0F;
            float gridX = board.touches[exitGridArea].touchX + 225.0F;
            float gridY = 225.0F + board.touches[exitGridArea].touchY;
            int column = (int) (gridX / cellSize);
            int row = (int) (gridY / cellSize);
            if (column < 0) {
                column = 0;
            }
            if (column > 3) {
                column = 3;
            }
            if (row < 0) {
                row = 0;
            }
            // Index order is row-major: top row 0..2, middle 3..5, bottom 6..8, matching the
            // hovered checks below.
            hovered = (row > 3 ? 3 : row) * 3 + column;
        } else {
            hovered = -1;
        }
        spriteBatch.beginBatch(GameAssets.worldTexture);
        // Rows rest at 400 - 600 = -200, 550 - 600 = -50 and 700 - 600 = 100, so they sit 150
        // units apart, one cell height.
        for (int column = 0; column < 3; column++) {
            float topShift;
            if (hovered == column) {
                topShift = 3.0F;
            } else {
                topShift = 0.0F;
            }
            // exitMenuItems must hold at least nine Pair entries with an Integer icon id first and
            // a String label second; an icon id outside the panel table is clamped into it, never
            // below 1.
            int topIcon = (Integer) ((Pair) exitMenuItems.get(column)).first;
            if (topIcon < 1) {
                topIcon = 1;
            }
            if (topIcon >= GameAssets.worldPanels.length) {
                topIcon = GameAssets.worldPanels.length - 1;
            }
            spriteBatch.drawSprite(column * 140 - 140 + topShift, topShift + (400.0F - rowOffsets[0]), GameAssets.worldPanels[topIcon]);
            float middleShift;
            if (hovered == column + 3) {
                middleShift = 3.0F;
            } else {
                middleShift = 0.0F;
            }
            int middleIcon = (Integer) ((Pair) exitMenuItems.get(column + 3)).first;
            if (middleIcon < 1) {
                middleIcon = 1;
            }
            if (middleIcon >= GameAssets.worldPanels.length) {
                middleIcon = GameAssets.worldPanels.length - 1;
            }
            spriteBatch.drawSprite(column * 140 - 140 + middleShift, middleShift + (550.0F - rowOffsets[1]), GameAssets.worldPanels[middleIcon]);
            float bottomShift;
            if (hovered == column + 6) {
                bottomShift = 3.0F;
            } else {
                bottomShift = 0.0F;
            }
            int bottomIcon = (Integer) ((Pair) exitMenuItems.get(column + 6)).first;
            if (bottomIcon < 1) {
                bottomIcon = 1;
            }
            if (bottomIcon >= GameAssets.worldPanels.length) {
                bottomIcon = GameAssets.worldPanels.length - 1;
            }
            spriteBatch.drawSprite(column * 140 - 140 + bottomShift, bottomShift + (700.0F - rowOffsets[2]), GameAssets.worldPanels[bottomIcon]);
        }
        spriteBatch.endBatch();
        // Labels go in a second loop after the sprite batch ends, placed 50 units below their
        // icons with the same press shift.
        for (int column = 0; column < 3; column++) {
            float topShift;
            if (hovered == column) {
                topShift = 3.0F;
            } else {
                topShift = 0.0F;
            }
            String topLabel = (String) ((Pair) exitMenuItems.get(column)).second;
            textRenderer.drawText(column * 140 - 140 + topShift, topShift + (400.0F - rowOffsets[0] + 50.0F), topLabel, 0, 18);
            float middleShift;
            if (hovered == column + 3) {
                middleShift = 3.0F;
            } else {
                middleShift = 0.0F;
            }
            String middleLabel = (String) ((Pair) exitMenuItems.get(column + 3)).second;
            textRenderer.drawText(column * 140 - 140 + middleShift, middleShift + (550.0F - rowOffsets[1] + 50.0F), middleLabel, 0, 18);
            float bottomShift;
            if (hovered == column + 6) {
                bottomShift = 3.0F;
            } else {
                bottomShift = 0.0F;
            }
            String bottomLabel = (String) ((Pair) exitMenuItems.get(column + 6)).second;
            textRenderer.drawText(column * 140 - 140 + bottomShift, bottomShift + (700.0F - rowOffsets[2] + 50.0F), bottomLabel, 0, 18);
        }
        if (fade > 1.0F) {
            textRenderer.drawText(0.0F, 215.0F, glGame.getString(R.string.AreYouSureToExit));
            gl.glColor4f(0.96862745F, 0.95686275F, 0.93333334F, 1.0F);
            BoardSlot yesSlot = board.touches[exitYesButton];
            float yesShift;
            if (yesSlot.pressed) {
                yesShift = 3.0F;
            } else {
                yesShift = 0.0F;
            }
            textRenderer.drawText(yesSlot.x + yesShift, yesShift + yesSlot.y, "Yes");
            BoardSlot noSlot = board.touches[exitNoButton];
            float noShift;
            if (noSlot.pressed) {
                noShift = 3.0F;
            } else {
                noShift = 0.0F;
            }
            textRenderer.drawText(noSlot.x + noShift, noShift + noSlot.y, "No");
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * A profile or invite request is raised only when the cursor points at a filled entry below
     * firstFreeIndex; otherwise the tap is dropped.
     */
    private void updateOpponentList() {
        if (board.consumeTap(profileButton)) {
            if (ruleSet.cursor >= 0 && ruleSet.cursor < ruleSet.firstFreeIndex && GameAssets.capturedPieces[ruleSet.cursor] != null) {
                profileUserId = GameAssets.capturedPieces[ruleSet.cursor].userId;
                profileRequested = true;
            }
        } else if (board.consumeTap(channelButton)) {
            channelRequested = true;
        } else if (board.consumeTap(inviteButton)) {
            if (ruleSet.cursor >= 0 && ruleSet.cursor < ruleSet.firstFreeIndex && GameAssets.capturedPieces[ruleSet.cursor] != null) {
                inviteUserId = GameAssets.capturedPieces[ruleSet.cursor].userId;
                inviteRequested = true;
            }
        } else {
            BoardSlot listSlot = board.touches[opponentListArea];
            // Flings slower than 100 in either direction snap to zero; faster ones decay by 5% per
            // frame.
            if (!(flingVelocity > 100.0F) && !(flingVelocity < -100.0F)) {
                flingVelocity = 0.0F;
            } else {
                flingVelocity *= 0.95F;
            }
            if (listSlot.released) {
                // a short drag counts as a tap on a row
                if (listSlot.currentY - listSlot.touchY < 10.0F && listSlot.touchY - listSlot.currentY < 10.0F) {
                    board.consumeTap(opponentListArea);
                    // Rows are 70 units high; adding the scroll position and 220 turns the touch
                    // point into a row index.
                    int row = (int) (listSlot.touchY + ruleSet.dragStartOffset + 220.0F) / 70;
                    if (row >= 0 && row <= ruleSet.firstFreeIndex) {
                        ruleSet.cursor = row;
                    }
                } else if (ruleSet.firstFreeIndex > 6) {
                    ruleSet.offsetX = ruleSet.dragStartOffset + listSlot.currentY - listSlot.touchY;
                    // The maximum scroll is firstFreeIndex * 70 - 464; with 10 entries that is
                    // 236.
                    if (ruleSet.offsetX > ruleSet.firstFreeIndex * 70 - 464) {
                        ruleSet.offsetX = ruleSet.firstFreeIndex * 70 - 464;
                    }
                    if (ruleSet.offsetX < 0.0F) {
                        ruleSet.offsetX = 0.0F;
                    }
                    // Storing the settled position makes the next drag start from where the list
                    // now is, not from where the last drag began.
                    ruleSet.dragStartOffset = ruleSet.offsetX;
                }
                listSlot.released = false;
            }
            if (listSlot.pressed) {
                if (ruleSet.firstFreeIndex > 6) {
                    ruleSet.offsetX = ruleSet.dragStartOffset + listSlot.currentY - listSlot.touchY;
                }
            } else {
                // When not held, the fling moves the list each frame. With six or fewer entries
                // the upper limit is negative, so the lower clamp pins the offset at 0; with 5
                // entries, 350 - 464 = -114 becomes 0.
                ruleSet.offsetX -= flingVelocity / 100.0F;
                if (ruleSet.offsetX > ruleSet.firstFreeIndex * 70 - 464) {
                    ruleSet.offsetX = ruleSet.firstFreeIndex * 70 - 464;
                }
                if (ruleSet.offsetX < 0.0F) {
                    ruleSet.offsetX = 0.0F;
                }
                ruleSet.dragStartOffset = ruleSet.offsetX;
            }
        }
    }

    private void updateResultButtons() {
        handleBoardTap();
        if (board.consumeTap(boardBackgroundId)) {
            // count tracks which side panel is open; a background tap toggles between none (0) and
            // panel 1.
            if (count == 1) {
                count = 0;
            } else {
                count = 1;
            }
        }
        if (board.consumeTap(reviewButton)) {
            showPopup(5);
        } else if (board.consumeTap(homeButton)) {
            toggleBoardSide();
        } else if (board.consumeTap(statsButton)) {
            showPopup(4);
        } else if (board.consumeTap(closeResultButton)) {
            toggleBoardSide();
        } else if (board.consumeTap(chatButton)) {
            toggleBoardSide();
        } else if (board.consumeTap(exitResultButton)) {
            toggleBoardSide();
        }
    }

    private void updateGameState() {
        if (!queuePaused) {
            // The queue is read under its own monitor, so any thread adding moves must lock the
            // same object; at most one move is taken per frame, and none while queuePaused is set.
            synchronized (moveQueue) {
                QueuedMove move = moveQueue.poll();
                if (move != null) {
                    animateMove(move.color, move.type, move.value);
                }
            }
        }
        handleBoardTap();
        updateTimers();
        // A red clock below zero ends the game with resultCode 3; the black check below still runs
        // in the same frame.
        if (board2.redClock.timeLeft < 0.0F) {
            resultCode = 3;
            gameFinished = true;
            finishGame(2);
        }
        // The black side gets 13 extra units of grace past zero; once that runs out, no buttons
        // are handled for the rest of the frame.
        if (board2.blackClock.timeLeft < -13.0F) {
            finishGame(5);
        } else {
            if (board.consumeTap(boardBackgroundId)) {
                if (count == 1) {
                    count = 0;
                } else {
                    count = 1;
                }
            }
            if (board.consumeTap(sidePanelButton)) {
                // Shares count with the background toggle, so opening panel 2 closes panel 1 and
                // only one panel shows at a time.
                if (count == 2) {
                    count = 0;
                } else {
                    count = 2;
                }
            }
            if (board.consumeTap(resignButton)) {
                resultCode = 5;
                gameFinished = true;
                finishGame(4);
            } else if (board.consumeTap(drawButton)) {
                toggleBoardSide();
            } else if (board.consumeTap(chatButton)) {
                toggleBoardSide();
            } else if (board.consumeTap(forfeitButton)) {
                // While a step animation is running, the first tap rewinds it to step 0 instead of
                // acting.
                if (stepAnimating && animStep > 0) {
                    animStep = 0;
                } else {
                    toggleBoardSide();
                }
            }
        }
    }

    private void drawOpponentList() {
        Resources resources = glGame.getResources();
        drawCorners();
        spriteBatch.beginBatch(GameAssets.uiTexture);
        // slide-in offset while the screen opens
        float slideX;
        // The list slides in over 0.2 time units from 600 units away: from the right when
        // navigating forward, from the left when going back; at animTime 0.1 it is 300 units off.
        if (animTime < 0.2F) {
            if (forwardNavigation) {
                slideX = 600.0F - animTime * 3000.0F;
            } else {
                slideX = animTime * 3000.0F - 600.0F;
            }
        } else {
            slideX = 0.0F;
        }
        spriteBatch.drawSprite(0.0F + slideX, 291.0F, GameAssets.uiSprites[1]);
        spriteBatch.drawSprite(0.0F + slideX, 47.0F, 1.0F, 223.0F, GameAssets.uiSprites[2]);
        spriteBatch.endBatch();
        // Draws at most 50 entries; rows above -210 are skipped, and the loop stops at the first
        // row below 330, since rows only move down as the index grows.
        for (int index = 0; index < ruleSet.firstFreeIndex && index <= 49; index++) {
            PlayerAvatar avatar = GameAssets.capturedPieces[index];
            if (avatar != null) {
                // Each row is 70 units below the previous one; index 2 at scroll 0 sits at y = 0.
                float rowY = index * 70 - 140 - ruleSet.offsetX;
                if (!(rowY < -210.0F)) {
                    if (rowY > 330.0F) {
                        break;
                    }
                    spriteBatch.beginBatch(GameAssets.uiTexture);
                    spriteBatch.drawSprite(0.0F + slideX, rowY, GameAssets.uiSprites[index == ruleSet.cursor ? 31 : 30]);
                    spriteBatch.drawSprite(-185.0F + slideX, rowY, 0.6F, 0.6F, GameAssets.uiSprites[10]);
                    // Rank icon, level and record are shown only for entries with a positive
                    // level.
                    if (avatar.level > 0) {
                        fontBatch.drawText(210.0F + slideX, rowY, Integer.toString(avatar.level), 2, 0.8F);
                    }
                    spriteBatch.endBatch();
                    if (avatar.level > 0) {
                        spriteBatch.beginBatch(GameAssets.worldTexture);
                        spriteBatch.drawSprite(-134.0F + slideX, rowY + 14.0F, 0.75F, 0.75F, GameAssets.worldIcons[avatar.rank]);
                        spriteBatch.endBatch();
                    }
                    setSoftTextColor();
                    textRenderer.drawText(-154.0F + slideX, rowY - 14.0F, avatar.getName(), 1, 24);
                    if (avatar.level > 0) {
                        // The buffer is cleared and reused so building this line does not allocate
                        // a new builder for every row on every frame.
                        textBuffer.setLength(0);
                        // Integer division; for example 1234 is shown as 123.
                        textBuffer.append(avatar.lastUpdated / 10);
                        textBuffer.append(" (");
                        textBuffer.append(avatar.wins);
                        textBuffer.append(moveLabelSuffix);
                        textBuffer.append(" ");
                        textBuffer.append(avatar.losses);
                        textBuffer.append(drawsLabel);
                        textBuffer.append(")");
                        textRenderer.drawText(-114.0F + slideX, rowY + 14.0F, textBuffer.toString(), 1, 24);
                    }
                    resetColor();
                    // The avatar is drawn between the frame sprite and its overlay so the overlay
                    // covers the avatar's edges.
                    avatar.draw(glGame, spriteBatch, -185.0F + slideX, rowY, 0.36F);
                    spriteBatch.beginBatch(GameAssets.uiTexture);
                    spriteBatch.drawSprite(-185.0F + slideX, rowY, 0.6F, 0.6F, GameAssets.uiSprites[12]);
                    spriteBatch.endBatch();
                }
            }
        }
        spriteBatch.beginBatch(GameAssets.boardTexture);
        spriteBatch.drawSprite(160.0F, 354.0F, GameAssets.boardSprites[2]);
        spriteBatch.drawSprite(-160.0F, 354.0F, -1.0F, 1.0F, GameAssets.boardSprites[2]);
        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.uiTexture);
        spriteBatch.drawSprite(0.0F + slideX, 305.0F, GameAssets.uiBanner);
        spriteBatch.drawSprite(0.0F + slideX, 298.0F, GameAssets.uiDivider);
        spriteBatch.drawSprite(0.0F + slideX, -287.0F, GameAssets.uiSprites[3]);
        spriteBatch.drawSprite(0.0F + slideX, -221.0F, 1.0F, 45.0F, GameAssets.uiSprites[2]);
        spriteBatch.drawSprite(0.0F + slideX, -178.0F, GameAssets.uiSprites[53]);
        BoardSlot inviteSlot = board.touches[inviteButton];
        float inviteShift;
        if (inviteSlot.pressed) {
            inviteShift = 3.0F;
        } else {
            inviteShift = 0.0F;
        }
        spriteBatch.drawSprite(inviteSlot.x + slideX + inviteShift, inviteShift + inviteSlot.y, GameAssets.uiSprites[51]);
        BoardSlot channelSlot = board.touches[channelButton];
        float channelShift;
        if (channelSlot.pressed) {
            channelShift = 3.0F;
        } else {
            channelShift = 0.0F;
        }
        spriteBatch.drawSprite(channelSlot.x + slideX + channelShift, channelShift + channelSlot.y, GameAssets.uiSprites[40]);
        spriteBatch.endBatch();
        if (ruleSet.cursor >= 0 && ruleSet.cursor <= ruleSet.firstFreeIndex) {
            PlayerAvatar selected = GameAssets.capturedPieces[ruleSet.cursor];
            if (selected != null) {
                spriteBatch.drawSprite(-184.0F + slideX, -230.0F, 0.9F, 0.9F, GameAssets.uiSprites[10]);
                spriteBatch.endBatch();
                if (selected.level > 0) {
                    spriteBatch.beginBatch(GameAssets.worldTexture);
                    spriteBatch.drawSprite(-118.0F + slideX, -214.0F, 0.8F, 0.8F, GameAssets.worldIcons[selected.rank]);
                    spriteBatch.endBatch();
                }
                setSoftTextColor();
                textRenderer.drawText(-140.0F + slideX, -246.0F, selected.getName(), 1, 24);
                if (selected.level > 0) {
                    textRenderer.drawText(-96.0F + slideX, -214.0F, gameNames[scoreToLevel(selected.lastUpdated)], 1, 24);
                }
                resetColor();
                selected.draw(glGame, spriteBatch, -184.0F + slideX, -230.0F, 0.54F);
                spriteBatch.beginBatch(GameAssets.uiTexture);
                spriteBatch.drawSprite(-184.0F + slideX, -230.0F, 0.9F, 0.9F, GameAssets.uiSprites[12]);
                spriteBatch.endBatch();
            }
        }
        setSoftTextColor();
        BoardSlot inviteLabelSlot = board.touches[inviteButton];
        float inviteLabelShift;
        if (inviteLabelSlot.pressed) {
            inviteLabelShift = 3.0F;
        } else {
            inviteLabelShift = 0.0F;
        }
        textRenderer.drawText(inviteLabelSlot.x + slideX + inviteLabelShift, inviteLabelShift + (inviteLabelSlot.y + 44.0F), resources.getString(R.string.Invite), 0, 21);
        BoardSlot channelLabelSlot = board.touches[channelButton];
        float channelLabelShift;
        if (channelLabelSlot.pressed) {
            channelLabelShift = 3.0F;
        } else {
            channelLabelShift = 0.0F;
        }
        textRenderer.drawText(channelLabelSlot.x + slideX + channelLabelShift, channelLabelShift + (channelLabelSlot.y + 44.0F), resources.getString(R.string.Channel), 0, 21);
        resetColor();
        drawMarkers();
    }

    void drawTitleScreen() {
        spriteBatch.beginBatch(GameAssets.worldTexture);
        spriteBatch.drawSprite(0.0F, 0.0F, halfWidth + 1.0F, halfHeight + 1.0F, GameAssets.worldDot);
        spriteBatch.drawSprite(0.0F, 0.0F, 0.625F, 0.625F, GameAssets.worldPanel);
        spriteBatch.drawSprite(-halfWidth + 148.0F, 364.0F, GameAssets.worldPanels[0]);
        // Panel 0 is drawn above as the title frame, so avatar panels start at index 1.
        spriteBatch.drawSprite(36.0F + -halfWidth, 364.0F, 0.75F, 0.75F, GameAssets.worldPanels[avatarIndex + 1]);
        spriteBatch.endBatch();
        // Text here is drawn in black, and the colour is then restored to white so later sprites
        // are not tinted.
        glGraphics.getGL().glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
        boldTextFont.drawText(-halfWidth + 68.0F, 348.0F, "Studio Example", 1, 18);
        boldTextFont.drawText(-halfWidth + 68.0F, 376.0F, channelTitle, 1, 22);
        glGraphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    void drawGameOverlay() {
        drawResult();
        GL10 gl = glGraphics.getGL();
        // A dark strip goes behind the status line only in the phases that show a message.
        switch (phase) {
            case 0:
            case 7:
            case 8:
            case 9:
                gl.glColor4f(1.0F, 1.0F, 1.0F, 0.7F);
                spriteBatch.beginBatch(GameAssets.uiTexture);
                spriteBatch.drawSprite(0.0F, -204.0F, 320.0F * baseScale, 40.0F, GameAssets.cursorDotBottom);
                spriteBatch.endBatch();
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                break;
            default:
                break;
        }
        // status text blinks
        if (animTime - (int) animTime < 0.7F) {
            Resources resources = glGame.getResources();
            if (phase == 9) {
                textRenderer.drawText(0.0F, -204.0F, resources.getString(R.string.YouAreDisconnected), 0, 27);
            } else if (phase == 7) {
                textRenderer.drawText(0.0F, -204.0F, resources.getString(R.string.RequestingForRematch), 0, 27);
            } else if (phase == 8) {
                textRenderer.drawText(0.0F, -204.0F, resources.getString(R.string.OpponentWantsRematch), 0, 27);
            } else if (phase == 0 && (board2.redClock.status != 1 || animTime > 3.0F)) {
                textRenderer.drawText(0.0F, -204.0F, resources.getString(R.string.OpponentHasLeftTheGame), 0, 27);
            }
        }
        drawOverlay();
        drawBanners();
    }
}
