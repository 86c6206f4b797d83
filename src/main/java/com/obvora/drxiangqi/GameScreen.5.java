package com.obvora.drxiangqi;

import android.view.GestureDetector;
import android.view.View;

import com.obvora.framework.FrameworkUtils;
import com.obvora.framework.gl.BitmapFont;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.impl.GLScreen;
import com.obvora.drxiangqi.engine.EffectPool;
import com.obvora.drxiangqi.engine.FrameAnimation;
import com.obvora.drxiangqi.engine.GridCell;
import com.obvora.drxiangqi.engine.SelectionSlot;
import com.obvora.drxiangqi.engine.SlotAllocator;
import com.obvora.drxiangqi.engine.SlotPosition;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.drxiangqi.engine.Tween;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen state machine driven by gameState 0 to 11: update() runs that state's update and present
 * pair each frame, and setState() switches states and enables only that state's buttons on the
 * board.
 */
public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {

    public String message;
    public String hint;
    GestureDetector gestureDetector;
    StringBuffer textBuffer;
    ArrayList entries;
    boolean gameActive;
    int hoveredRow;
    int hoverRow;
    int menuPressState;
    String statusText;
    int count;
    int movePending;
    int pendingMoveIndex;
    int moveSourceIndex;
    byte pendingMove;
    int soundDelayTimer;
    int listOffset;
    boolean boardFlipped;
    boolean slideLeft;
    int gameState;
    int previousState;
    int hoverIndex;
    boolean isLoaded;
    String moveLabelSuffix;
    String drawsLabel;
    String chatText;
    String[] pieceNames;
    int boardButtonId;
    int bannerSlot;
    int backButtonId;
    int keyButton1Id;
    int hitX;
    int hitY;
    int doubleTapTime;
    int keyButton5Id;
    int checkEvent;
    int activeSlot;
    int helpButtonId;
    int bottomPieceIndex;
    int chatButton;
    int mainGroupId;
    int altGroupId;
    int centerButtonId;
    int backButton;
    int exitSlot;
    int listButtonId;
    float frameDelta;
    float animTime;
    float elapsed;
    int countA;
    int countB;
    int countC;
    int avatarIndex;
    float[] animOffsets;
    String channelTitle;
    String[] gameNames;
    boolean loaded;
    int leftButton;
    int noButton;
    int centerPanelId;
    int leftTabId2;
    float scrollOffset;
    XiangqiBoard board2;
    GridCell boardView;
    FrameAnimation bannerTop;
    FrameAnimation bannerBottom;
    SelectionSlot listState;
    SlotPosition checkersEffect;
    SlotAllocator ruleSet;
    EffectPool historyLog;
    int inviteButton;
    int selectedBoardIndex;
    int nameButtonA;
    int channelButton;
    int footerButton1Id;
    int footerButton2Id;
    int footerButton3Id;
    int focusButton;
    int hoverButton;
    int dragButton;
    int menuRow1Id;
    int menuRow2Id;
    int menuRow3Id;
    int dialogButton1Id;
    boolean checked;
    boolean dirty;
    boolean ended;
    boolean active2;
    boolean isInitialized;
    boolean flashing;
    boolean blinking;
    boolean hasMove;
    boolean hasMessage;
    boolean ready;
    boolean drawOffered;
    boolean ready2;
    boolean visible2;
    boolean visible;
    boolean animating;
    boolean animating3;
    boolean animating4;
    boolean animating2;
    boolean channelJoined;
    boolean gameReset = false;
    Tween pendingDialog = null;
    GameActivity activity;
    public TouchButtons board;
    SpriteBatcher spriteBatch;
    BitmapFont fontBatch;
    float camOffset;
    TextRenderer textRenderer;

    /**
     * Applies a move to board2 and reacts to its result code. Codes 2 to 5 raise game events 7, 8,
     * 9 and 6; those are sent when playerIsRed, shown only in local state 1, and otherwise
     * dropped. Any other code, including 0, toggles the board side while boardFlipped is set.
     */
    public int handleTouch(boolean flag, int i, int j) {
        int k;
        k = board2.makeMove(i, j);

        // Records the move only for a nonzero result on the red player's own move (flag true).
        // Both squares use the row * 10 + column index.
        if (k != 0 && board2.playerIsRed && flag) {
            // For example, anchorX 4 and anchorY 9 give 94.
            pendingMoveIndex = board2.anchorX + board2.anchorY * 10;
            moveSourceIndex = (j * 10 + i);
            movePending = 1;
        }

        if (gameState == 5 && k != 0) {
            boardView.visible = true;
        }

        if (k == 2) {
            if (board2.playerIsRed) {
                sendGameEvent(7);
            } else if (gameState == 1) {
                showGameEvent(7);
            }
        } else if (k == 3) {
            if (board2.playerIsRed) {
                sendGameEvent(8);
            } else if (gameState == 1) {
                showGameEvent(8);
            }
        } else if (k == 4) {
            if (board2.playerIsRed) {
                sendGameEvent(9);
            } else if (gameState == 1) {
                showGameEvent(9);
            }
        } else if (k == 5) {
            if (board2.playerIsRed) {
                sendGameEvent(6);
            } else if (gameState == 1) {
                showGameEvent(6);
            }
        } else if (boardFlipped) {
            toggleBoardSide();
        }
        return k;
    }

    public void refreshPlayers() {
        // Returns without changes if the board, the red clock or the shared game state is missing,
        // so all red stats are updated together or not at all.
        if (board2 == null || board2.redClock == null || GameActivity.gameState == null)
            return;
        board2.redClock.displayName = GameActivity.playerName;
        board2.redClock.rankedStatsBlack = GameActivity.gameState.getRating();
        board2.redClock.streak = GameActivity.gameState.streak;
        board2.redClock.ratedWins = GameActivity.gameState.ratedWins;
        board2.redClock.unratedWins = GameActivity.gameState.unratedWins;
        board2.redClock.ratedLosses = GameActivity.gameState.ratedLosses;
        board2.redClock.unratedLosses = GameActivity.gameState.unratedLosses;
        board2.redClock.ratedDraws = GameActivity.gameState.ratedDraws;
        board2.redClock.unratedDraws = GameActivity.gameState.unratedDraws;

        int i = 0;
        int j = 0;
        int l = 0;
        // Tallies the last 10 results: 1 counts as a draw, 2 as a win, 3 as a loss, and any other
        // value is ignored. recentResults must hold at least 10 entries.
        for (int k = 0; k < 10; k++) {
            switch (GameActivity.gameState.recentResults[k]) {
                case 1:
                    j++;
                    break;
                case 2:
                    i++;
                    break;
                case 3:
                    l++;
                    break;
            }
        }
        board2.redClock.draws = j;
        board2.redClock.wins = i;
        board2.redClock.losses = l;
        board2.redClock.updateStatTexts(glGame.getResources());
        // A rank of 0 or less leaves the clock's existing rank unchanged.
        if (GameAssets.selectedPiece != null && GameAssets.selectedPiece.rank > 0) {
            board2.redClock.rank = GameAssets.selectedPiece.rank;
        }
    }

    /**
     * Replays an opponent move, only in online state 2. Squares are row * 10 + column and are
     * mirrored for this side. Square 3 becomes column 8 - 3 = 5, row 9 - 0 = 9.
     */
    public void animateMove(byte moveFrom, byte moveTo, float playTime) {
        if (gameState == 2) {
            count = 0;

            board2.setSelection(8 - moveFrom % 10, 9 - moveFrom / 10, false);
            // flag is false, so the opponent's move is never stored as a pending move.
            handleTouch(false, 8 - moveTo % 10, 9 - moveTo / 10);
            // The black shake timer becomes playTime plus the gap since the last move, capped at
            // 3. With a previous 10 and a playTime of 14, the gap is 4, capped to 3, giving 17. A
            // gap of zero or less leaves it at playTime.
            float last = playTime - board2.blackClock.shakeTimer;
            board2.blackClock.shakeTimer = playTime;
            if (last > 0) {
                float f = (last > 3.0F) ? 3.0f : last;
                PlayerInfo blackInfo = board2.blackClock;
                blackInfo.shakeTimer = f + blackInfo.shakeTimer;
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        // Only frameDelta is capped at 0.1 s. camOffset and animTime still advance by the raw
        // deltaTime.
        frameDelta = deltaTime;
        if (frameDelta > .1F) {
            frameDelta = .1F;
        }

        camOffset += deltaTime;
        animTime += deltaTime;

        GL10 gl10 = glGraphics.getGL();

        // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT. The clear color set next takes
        // effect from the following frame's clear.
        gl10.glClear(16640);
        gl10.glClearColor(0, 0, 0, 1.0F);

        // A state outside 0 to 11 draws nothing but the overlays below.
        switch (gameState) {
            case 0:
                updateSplash();
                presentSplash();
                break;
            case 1:
                updateLocalGame();
                presentLocalGame();
                break;
            case 2:
                updateOnlineGame();
                presentOnlineGame();
                break;
            case 3:
                updateResult();
                presentResult();
                break;
            case 4:
                updateOnlineResult();
                presentOnlineResult();
                break;
            case 5:
                updatePractice();
                presentPractice();
                break;
            case 6:
                updateMenu();
                presentMenu();
                break;
            case 7:
                updateGuide();
                presentGuide();
                break;
            case 8:
                updatePieceGuide();
                presentPieceGuide();
                break;
            case 9:
                updateRecords();
                presentRecords();
                break;
            case 10:
                updateOptions();
                presentOptions();
                break;
            case 11:
                updateQuiz();
                presentQuiz();
                break;
        }

        if (active2) {
            // The popup timer advances only once listOffset has reached exactly 100.
            if (listOffset == 100) elapsed += frameDelta;
            presentRatingPopup();
        }

        if (pendingDialog != null) {
            pendingDialog.update(frameDelta);
            // The countdown dialog is drawn only in online result state 4 and is stopped in every
            // other state.
            if (gameState != 4) pendingDialog.running = false;
            if (pendingDialog.running) {
                spriteBatch.beginBatch(GameAssets.uiTexture);
                // The dimmed backdrop is drawn at 60% alpha. Full alpha is restored before the
                // countdown sprite and text.
                gl10.glColor4f(1.0F, 1.0F, 1.0F, 0.6F);
                spriteBatch.drawSprite(0.0F, -10.0F, 180.0F, 110.0F, GameAssets.worldDot);
                spriteBatch.endBatch();
                gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                spriteBatch.drawSprite(0.0F, -50.0F, GameAssets.uiRegions[55]);
                fontBatch.drawText(0.0F, 10.0F, Integer.toString(pendingDialog.current), 0, 1.0F);
                spriteBatch.endBatch();
            }
        }

        int i;
        // Navigation buttons are read only when listOffset is at least 100.
        if (board != null && listOffset >= 100) {
            // The back button also closes the rating popup
            if (board.touches[backButtonId].clicked) {
                board.touches[backButtonId].clicked = false;
                if (active2) {
                    active2 = false;
                    hasMove = true;
                }
            }

            // Each tap calls setState right away. If several are tapped in one frame, the last
            // check wins.
            if (board.consumeTap(keyButton1Id)) setState(6);

            if (board.consumeTap(hitX)) setState(7);

            if (board.consumeTap(hitY)) setState(8);
            if (board.consumeTap(doubleTapTime)) setState(9);

            if (board.consumeTap(keyButton5Id)) {
                setState(10);
            }
        }

        if (hoverRow > 0) {
            // hoverRow is cleared before endGame so the request fires once. A value of 1 passes
            // true, and any other positive value passes false.
            i = hoverRow == 1 ? 1 : 0;
            hoverRow = 0;
            endGame(i != 0);
        }
    }

    /**
     * slideLeft is true when moving to a higher-numbered state. animTime restarts at 0 on every
     * change, except that state 11 sets it to 1.
     */
    public void setState(int i) {
        previousState = gameState;
        gameState = i;

        if (gameState > previousState) {
            slideLeft = true;
        } else {
            slideLeft = false;
        }

        animTime = 0;

        switch (gameState) {
            case 0:
                // nextInt(15) already yields 0 to 14. Index 11 is replaced by 12, so 12 is picked
                // with odds of 2 in 15 and the case 11 title is never reached from here.
                avatarIndex = GameActivity.random.nextInt(15);
                if (avatarIndex == 11) avatarIndex = 12;
                if (avatarIndex < 0) avatarIndex = 0;
                if (avatarIndex > 14) avatarIndex = 12;
                switch (avatarIndex) {
                    case 0:
                    default:
                        channelTitle = glGame.getResources().getString(R.string.DrPipe);
                        break;

                    case 1:
                        channelTitle = glGame.getResources().getString(R.string.DrDriving);
                        break;

                    case 2:
                        channelTitle = glGame.getResources().getString(R.string.DrJanggi);
                        break;

                    case 3:
                        channelTitle = glGame.getResources().getString(R.string.DrReversi);
                        break;

                    case 4:
                        channelTitle = glGame.getResources().getString(R.string.DrGomoku);
                        break;

                    case 5:
                        channelTitle = glGame.getResources().getString(R.string.DrChess);
                        break;

                    case 6:
                        channelTitle = glGame.getResources().getString(R.string.DrComputer);
                        break;

                    case 7:
                        channelTitle = glGame.getResources().getString(R.string.DrCheckers);
                        break;

                    case 8:
                        channelTitle = glGame.getResources().getString(R.string.DrShogi);
                        break;

                    case 9:
                        channelTitle = glGame.getResources().getString(R.string.DrRocket);
                        break;

                    case 10:
                        channelTitle = glGame.getResources().getString(R.string.DrPair);
                        break;

                    case 11:
                        channelTitle = glGame.getResources().getString(R.string.DrXiangqi);
                        break;

                    case 12:
                        channelTitle = glGame.getResources().getString(R.string.DrParking4);
                        break;

                    case 13:
                        channelTitle = glGame.getResources().getString(R.string.DrSudoku);
                        break;

                    case 14:
                        channelTitle = glGame.getResources().getString(R.string.Dr1010);
                        break;
                }

                break;

            case 1:
                // Each state first releases all buttons, so only the ones enabled below respond.
                board.releaseAll();

                bannerTop.playing = false;
                bannerBottom.playing = false;

                boardFlipped = false;

                board.enable(boardButtonId);
                board.enable(chatButton);
                board.enable(leftButton);

                if (GameActivity.connected) {
                    board.enable(mainGroupId);
                }
                break;

            case 2:
                board.releaseAll();

                // The connect sound is skipped when coming back from result state 4 or when muted.
                if (previousState != 4 && !GameActivity.gameState.muted) {
                    GameAssets.connectPlayerSound
                            .play(0.6F);
                }

                // The pending rating change is computed once, before the hint is shown. It is
                // avgSpeed * ease factor, truncated, with a minimum of 1. For example, 20 * 0.3
                // gives 6, and 20 * 0.01 truncates to 0 and becomes 1. The sign is positive only
                // when the red clock is on the white side.
                if (!board2.hintShown) {
                    if (board2.playerIsRed) {
                        int rank = GameActivity.gameState.getRating();

                        float increment =
                                FrameworkUtils.getEaseFactor(board2.blackClock.rankedStatsBlack, rank);

                        int avgSpeed = FrameworkUtils.getDefaultSpeed(rank);

                        int delta = (int) (avgSpeed * increment);
                        if (delta < 1) delta = 1;
                        if (board2.redClock.whiteSide) {
                            GameActivity.gameState.pendingDelta = delta;
                        } else {
                            GameActivity.gameState.pendingDelta = -delta;
                        }
                        loaded = true;
                    }
                }

                active2 = false;

                bannerTop.playing = false;
                bannerBottom.playing = false;

                board.enable(boardButtonId);
                board.enable(mainGroupId);
                board.enable(altGroupId);
                board.enable(chatButton);
                break;

            case 3:
                board.releaseAll();

                count = 0;

                boardFlipped = false;

                bannerTop.playing = false;
                bannerBottom.playing = false;

                if (GameActivity.connected) {
                    board.enable(mainGroupId);
                }

                board.enable(backButton);
                board.enable(exitSlot);
                break;

            case 4:
                board.releaseAll();

                historyLog.clear();

                count = 0;

                boardFlipped = false;

                board.enable(mainGroupId);
                board.enable(altGroupId);
                board.enable(centerButtonId);
                board.enable(chatButton);

                break;

            case 5:
                board.releaseAll();

                board.enable(boardButtonId);
                board.enable(footerButton1Id);
                board.enable(footerButton2Id);
                board.enable(footerButton3Id);
                board.enable(focusButton);
                board.enable(hoverButton);
                board.enable(dragButton);

                break;

            case 6:
                board.releaseAll();
                board.enable(hitX);
                board.enable(hitY);
                board.enable(doubleTapTime);
                board.enable(keyButton5Id);
                board.enable(checkEvent);
                board.enable(activeSlot);
                board.enable(helpButtonId);
                board.enable(bottomPieceIndex);
                board.enable(backButtonId);
                break;

            case 7:
                board.releaseAll();

                scrollOffset = 0.0F;
                checkersEffect.reset();

                board.enable(listButtonId);
                board.enable(nameButtonA);
                board.enable(keyButton1Id);
                board.enable(hitY);
                board.enable(doubleTapTime);
                board.enable(keyButton5Id);
                board.enable(backButtonId);

                break;

            case 8:
                board.releaseAll();

                scrollOffset = 0.0F;

                ruleSet.scan();

                board.enable(listButtonId);
                board.enable(nameButtonA);
                board.enable(inviteButton);
                board.enable(channelButton);
                board.enable(keyButton1Id);
                board.enable(hitX);
                board.enable(doubleTapTime);
                board.enable(keyButton5Id);
                board.enable(backButtonId);
                break;

            case 9:
                board.releaseAll();

                scrollOffset = 0.0F;

                listState.reset();

                GameActivity.gameState.prepare();

                board.enable(listButtonId);
                board.enable(selectedBoardIndex);
                board.enable(keyButton1Id);
                board.enable(hitX);
                board.enable(hitY);
                board.enable(keyButton5Id);
                board.enable(backButtonId);
                break;

            case 10:
                board.releaseAll();

                board.enable(keyButton1Id);
                board.enable(hitX);
                board.enable(hitY);
                board.enable(doubleTapTime);
                board.enable(menuRow1Id);
                board.enable(menuRow2Id);
                board.enable(bannerSlot);
                board.enable(menuRow3Id);
                board.enable(dialogButton1Id);
                board.enable(backButtonId);

                break;

            case 11:

                // This overrides the reset to 0 done above, so the quiz starts with its timer at
                // 1.
                animTime = 1.0F;

                // entries are shuffled each time the quiz is entered.
                Collections.shuffle(entries);

                animOffsets[2] = animOffsets[1] = animOffsets[0] = 0.0F;

                board.releaseAll();
                board.enable(noButton);
                board.enable(centerPanelId);
                board.enable(leftTabId2);
                break;

            default:
                break;
        }
    }

    public void attachTouch(View view) {
        view.setOnTouchListener(this);
    }

    void endGame(boolean inviteChallenge) {
        // These four strings are drawn at y -500, below the lowest y this screen otherwise uses
        // (-382). They are drawn before the new game replaces the clocks.
        textRenderer.drawText(
                0.0F, -500.0F,
                board2.redClock.displayName, 0, 27);
        textRenderer.drawText(
                0.0F, -500.0F,
                board2.blackClock.displayName, 0, 27);
        textRenderer.drawText(
                0.0F, -500.0F,
                gameNames[scoreToLevel(board2.redClock.rankedStatsBlack)], 0, 27);
        textRenderer.drawText(
                0.0F, -500.0F,
                gameNames[scoreToLevel(board2.blackClock.rankedStatsBlack)], 0, 27);

        count = 0;

        hoverIndex = 0;

        board2.recording = false;
        board2.smartMove = true;

        // Must run before setState(2). That state reads hintShown, playerIsRed and both clocks
        // from the new game.
        board2.startNewGame(true, inviteChallenge);

        boardFlipped = false;

        animating2 = true;

        setState(2);
    }

    @Override
    public void pause() {
    }

    /**
     * i pushes the top panel up and the bottom panel down by the same amount, which keeps the two
     * panels mirrored.
     */
    void drawScreen(float i) {
        GL10 gl10 = glGraphics.getGL();

        spriteBatch.beginBatch(GameAssets.uiTexture);

        spriteBatch.drawSprite(
                0.0F, 344.0F + i, GameAssets.uiRegions[9]);
        spriteBatch.drawSprite(
                0.0F, -344.0F - i, 180.0F, GameAssets.uiRegions[9]);
        spriteBatch.drawSprite(
                26.0F, 382.0F + i, GameAssets.uiRegions[7]);
        spriteBatch.drawSprite(
                26.0F, -382.0F - i, GameAssets.uiRegions[7]);

        float tmpY = 0.0F;
        float blackRingTimer = 0.0F;

        // Short shake of the player icons right after their timer value changes
        if ((board2.redClock.shakeTimer < 7.0F) && (board2.redClock.shakeTimer >= 0.0F)) {
            float remainder = board2.redClock.shakeTimer - (int) board2.redClock.shakeTimer;
            if (remainder < 0.3F) {
                if (remainder > 0.26F)
                    tmpY = -2.0F;
                else if (remainder > 0.15F)
                    tmpY = 6.0F;
                else if (remainder > 0.1F)
                    tmpY = -1.0F;
                else if (remainder > 0.0F) {
                    tmpY = 3.0F;
                }
            }
        }

        // The bottom icon shakes only in local state 1.
        if ((gameState == 1) && (board2.blackClock.shakeTimer < 7.0F) && (board2.blackClock.shakeTimer >= 0.0F)) {
            float remainder = board2.blackClock.shakeTimer - (int) board2.blackClock.shakeTimer;
            if (remainder < 0.3F) {
                if (remainder > 0.26F)
                    blackRingTimer = -2.0F;
                else if (remainder > 0.15F)
                    blackRingTimer = 6.0F;
                else if (remainder > 0.1F)
                    blackRingTimer = -1.0F;
                else if (remainder > 0.0F) {
                    blackRingTimer = 3.0F;
                }
            }
        }

        // Energy is truncated for display and floored at 0.
        int displayRedEffect = (int) board2.redClock.energy;
        int displayBlackEffect = (int) board2.blackClock.energy;
        if (displayRedEffect < 0) displayRedEffect = 0;
        if (displayBlackEffect < 0) displayBlackEffect = 0;

        if ((gameState == 2) || (gameState == 1)) {
            spriteBatch.drawSprite(210.0F, 332.0F + i, GameAssets.uiRegions[46]);

            if (gameState == 1) {
                spriteBatch.drawSprite(210.0F, -332.0F - i, GameAssets.uiRegions[46]);
            }

            fontBatch.drawText(
                    208.0F, 382.0F + i,
                    Integer.toString(displayRedEffect), 2, 0.33F);
            if (gameState == 1) {
                fontBatch.drawText(
                        208.0F, -382.0F - i,
                        Integer.toString(displayBlackEffect), 2, 0.33F, true);
            } else {
                fontBatch.drawText(
                        208.0F, -382.0F - i,
                        Integer.toString(displayBlackEffect), 2, 0.33F);
            }
        }

        float redEnergyBarWidth = 386.0F;
        float blackEnergyBarWidth;

        if ((gameState == 1) || (gameState == 2)) {
            // Bar width scales with energy, reaching 386 at energy 50. For example, 25 gives 193.
            // Outside states 1 and 2 the bar is full width, and a width of zero or less draws
            // nothing.
            redEnergyBarWidth = 386.0F * board2.redClock.energy / 50.0F;
        }
        if (redEnergyBarWidth > 0.0F) {
            spriteBatch.drawSprite(-166.0F, 382.0F + i, redEnergyBarWidth, 1.0F, 1, GameAssets.uiRegions[8]);
        }

        blackEnergyBarWidth = 386.0F;

        if ((gameState == 1) || (gameState == 2)) {
            blackEnergyBarWidth = 386.0F * board2.blackClock.energy / 50.0F;
        }
        if (blackEnergyBarWidth > 0.0F) {
            spriteBatch.drawSprite(-166.0F, -382.0F - i, blackEnergyBarWidth, 1.0F, 1, GameAssets.uiRegions[8]);
        }

        spriteBatch.drawSprite(-180.0F, 355.0F + i - tmpY, GameAssets.uiRegions[board2.redClock.whiteSide ? 10 : 11]);

        // When not playerIsRed, the bottom panel is rotated 180 degrees so it faces the second
        // player across the device.
        spriteBatch.drawSprite(-180.0F, -355.0F - i + blackRingTimer, board2.playerIsRed ? 0.0F : 180.0F, GameAssets.uiRegions[board2.blackClock.whiteSide ? 10 : 11]);

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.worldTexture);
        spriteBatch.drawSprite(-110.0F, 310.0F + i, 0.575F, 0.575F, GameAssets.worldIcons[board2.redClock.iconIndex]);

        spriteBatch.drawSprite(-110.0F, -310.0F - i, 0.575F, 0.575F, board2.playerIsRed ? 0.0F : 180.0F, GameAssets.worldIcons[(board2.playerIsRed) ? board2.blackClock.iconIndex : board2.redClock.iconIndex]);
        spriteBatch.endBatch();

        setSoftTextColor();

        textRenderer.drawText(
                20.0F, 310.0F + i,
                board2.redClock.displayName, 1, 20);

        textRenderer.drawText(
                20.0F, -310.0F - i,
                (board2.playerIsRed) ? board2.blackClock.displayName : "Player 2", 1, 20, (board2.playerIsRed) ? 0.0F : 180.0F);

        textBuffer.setLength(0);

        // Online play shows the level name. Local play shows the countA, countB and countC
        // tallies, and the bottom panel swaps countA and countB.
        if (board2.playerIsRed) {
            textBuffer.append(gameNames[scoreToLevel(board2.redClock.rankedStatsBlack)]);
        } else {
            textBuffer.append(countA);
            textBuffer.append(moveLabelSuffix);
            textBuffer.append(" ");
            textBuffer.append(countB);
            textBuffer.append(drawsLabel);
            textBuffer.append(" ");
            textBuffer.append(countC);
            textBuffer.append(chatText);
        }

        textRenderer.drawText(
                -91.0F, 310.0F + i,
                textBuffer.toString(), 1, 20);

        textRenderer.drawText(
                160.0F, 310.0F + i,
                board2.redScoreText, 1, 20);

        textRenderer.drawText(
                160.0F, -310.0F - i,
                board2.blackScoreText, 1, 20, (board2.playerIsRed) ? 0.0F : 180.0F);

        textBuffer.setLength(0);

        if (board2.playerIsRed) {
            textBuffer.append(gameNames[scoreToLevel(board2.blackClock.rankedStatsBlack)]);
        } else {
            textBuffer.append(countB);
            textBuffer.append(moveLabelSuffix);
            textBuffer.append(" ");
            textBuffer.append(countA);
            textBuffer.append(drawsLabel);
            textBuffer.append(" ");
            textBuffer.append(countC);
            textBuffer.append(chatText);
        }

        textRenderer.drawText(
                -91.0F, -310.0F - i,
                textBuffer.toString(), 1, 20, (board2.playerIsRed) ? 0.0F : 180.0F);

        resetColor();

        if (board2.playerIsRed) {
            GameAssets.playerTwo.draw(glGame, spriteBatch, -180.0F, -355.0F - i + blackRingTimer, 0.6F);
        }
        GameAssets.playerOne.draw(glGame, spriteBatch, -180.0F, 355.0F + i - tmpY, 0.6F);

        spriteBatch.beginBatch(GameAssets.uiTexture);

        spriteBatch.drawSprite(-180.0F, 355.0F + i - tmpY, GameAssets.uiRegions[12]);

        spriteBatch.drawSprite(-180.0F, -355.0F - i + blackRingTimer, GameAssets.uiRegions[12]);

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.stoneTexture);

        int selection = GameActivity.gameState.pieceSet;
        // stoneSprites holds 14 sprites per piece set. An offset of 7 selects the other side's
        // row. For example, set 1, kind 2 and offset 7 give index 23.
        int redRowOffset = (board2.flipped) ? 0 : 7;
        int blackRowOffset = (board2.flipped) ? 7 : 0;
        int capturedKind = board2.capturedKind;
        int redMissingSlots = 0;
        int blackMissingSlots = 0;

        // Captured pieces; empty kinds are skipped so the row stays packed
        for (int type = 0; type < 6; type++) {
            int redCount = board2.capturedPieces.firstCounts[type];
            if (redCount > 0) {
                spriteBatch.drawSprite(
                        (type - redMissingSlots) * 43 - 110.0F, 343.0F + i + 1.0F, 0.6F, 0.6F, GameAssets.stoneLarge);
                spriteBatch.drawSprite(
                        (type - redMissingSlots) * 43 - 110.0F, 343.0F + i, 0.6F, 0.6F, GameAssets.stoneBase);
                spriteBatch.drawSprite(
                        (type - redMissingSlots) * 43 - 110.0F, 343.0F + i, 0.6F, 0.6F, GameAssets.stoneSprites[selection * 14 + type + redRowOffset]);
            }
            // The badge marks capturedKind on the red row when redTurn differs from flipped, and
            // on the black row otherwise.
            if ((type == capturedKind) && (board2.redTurn != board2.flipped)) {
                spriteBatch.drawSprite(
                        -109.5F + ((capturedKind - redMissingSlots) * 43), 363.0F + i, 0.5F, 0.5F, GameAssets.stoneBadge);
            }
            redMissingSlots += ((redCount == 0) ? 1 : 0);

            int blackCount = board2.capturedPieces.secondCounts[type];
            if (blackCount > 0) {
                spriteBatch.drawSprite(
                        (type - blackMissingSlots) * 43 - 110.0F, -346.0F - i + 1.0F, 0.6F, 0.6F, GameAssets.stoneLarge);
                spriteBatch.drawSprite(
                        (type - blackMissingSlots) * 43 - 110.0F, -346.0F - i, 0.6F, 0.6F, (board2.playerIsRed) ? 0.0F : 180.0F, GameAssets.stoneBase);
                spriteBatch.drawSprite(
                        (type - blackMissingSlots) * 43 - 110.0F, -346.0F - i, 0.6F, 0.6F, (board2.playerIsRed) ? 0.0F : 180.0F, GameAssets.stoneSprites[selection * 14 + type + blackRowOffset]);
            }
            if ((type == capturedKind) && (board2.redTurn == board2.flipped))
                spriteBatch.drawSprite(
                        -111.0F + (capturedKind - blackMissingSlots) * 43, -364.0F - i, 0.5F, 0.5F, 180.0F, GameAssets.stoneBadge);
            blackMissingSlots += ((blackCount == 0) ? 1 : 0);
        }
        spriteBatch.endBatch();

        setSoftTextColor();

        // Both counters are reset. redMissingSlots is reused here as the skip count for the black
        // row.
        int x = redMissingSlots = blackMissingSlots = 0;
        for (int type = 0; type < 6; type++) {
            int redCount = board2.capturedPieces.firstCounts[type];
            if (redCount > 0) {
                // pieceNames is indexed by count - 1, so every count drawn must be from 1 up to
                // the length of pieceNames.
                textRenderer.drawText(
                        -95 + (type - x) * 43, 343.0F + i + 12.0F, pieceNames[(redCount - 1)], 0, 19);
            }
            x += ((redCount == 0) ? 1 : 0);

            int blackCount = board2.capturedPieces.secondCounts[type];
            if (blackCount > 0) {
                textRenderer.drawText(
                        ((board2.playerIsRed) ? -95 : -125) + (type - redMissingSlots) * 43, -346.0F - i + ((board2.playerIsRed) ? 12 : -12), pieceNames[(blackCount - 1)], 0, 19, (board2.playerIsRed) ? 0.0F : 180.0F);
            }

            redMissingSlots += ((blackCount == 0) ? 1 : 0);
        }
        resetColor();

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.uiTexture);

        // Result icons appear only in result states 3 and 4, after 2 s. They come from uiRegions
        // starting at index 77.
        if (((gameState == 3) || (gameState == 4)) && (animTime > 2.0F)) {
            spriteBatch.drawSprite(
                    146.0F, 342.0F + i, GameAssets.uiRegions[(board2.redClock.resultIndex + 77)]);
            spriteBatch.drawSprite(
                    146.0F, -342.0F - i, GameAssets.uiRegions[(board2.blackClock.resultIndex + 77)]);
        }

        if ((gameState == 2) || (gameState == 1)) {
            gl10.glColor4f(1.0F, 1.0F, 1.0F, 0.5F);
            // A half-transparent highlight covers the bottom panel when redTurn equals the red
            // clock's side, and the top panel otherwise.
            if (board2.redTurn == board2.redClock.whiteSide) {
                spriteBatch.drawSprite(0.0F, -344.0F - i, 233.0F, 56.0F, GameAssets.worldDot);
            } else {
                spriteBatch.drawSprite(0.0F, 344.0F + i, 233.0F, 56.0F, GameAssets.worldDot);
            }
            spriteBatch.endBatch();

            gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }

        spriteBatch.endBatch();
    }
}
