/*
 * Drives the whole Xiangqi interface on one OpenGL screen: loading and title, a two-player game on
 * one device, online rated games, result views, saved-game replay, the main menu, leaderboard,
 * friend list, saved-games list, options and an exit dialog. Each frame, update runs one update
 * method and one draw method chosen by gameState. setState switches screens by zeroing animTime
 * and enabling the new screen's buttons. onTouch maps raw touches into an 800-unit-high design
 * space, with positive y toward the bottom of the view, and passes them to TouchButtons, whose
 * taps the update methods consume. Outcomes leave through fields such as the *Requested flags,
 * moveToSend, emoteToSend and scoreToSubmit, which this class sets but never reads or clears;
 * opponent moves arrive through the locked moveQueue, and a match start arrives through
 * finishMatch.
 */
package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.drxiangqi.engine.BoardSlot;
import com.obvora.drxiangqi.engine.EffectPool;
import com.obvora.drxiangqi.engine.FrameAnimation;
import com.obvora.drxiangqi.engine.GridCell;
import com.obvora.drxiangqi.engine.Particle;
import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.obvora.drxiangqi.engine.SelectionSlot;
import com.obvora.drxiangqi.engine.SlotAllocator;
import com.obvora.drxiangqi.engine.SlotPosition;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.drxiangqi.engine.Tween;
import com.obvora.framework.FrameworkUtils;
import com.obvora.framework.GameProvider;
import com.obvora.framework.gl.Backdrop;
import com.obvora.framework.gl.BitmapFont;
import com.obvora.framework.gl.ScoreFont;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.gl.TimerFont;
import com.obvora.framework.impl.GLScreen;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Filled just before profileRequested is raised. In the friend list it holds the selected
     * friend's playerId; in the leaderboard and on the main menu it holds GameActivity.playerId.
     */
    public String profilePlayerId;
    /**
     * Holds the selected friend's playerId whenever inviteRequested is raised. It is only set when
     * the friend cursor points at a filled row of friendPlayers.
     */
    public String invitedPlayerId;
    GestureDetector gestureDetector;
    StringBuffer textBuffer;
    /**
     * Icon id and label pairs for the exit dialog grid. initLayout adds fourteen of them,
     * setState(11) shuffles them, and drawExitDialog shows only the first nine, three per row.
     */
    ArrayList<Pair<Integer, String>> entries;
    /**
     * Raised together with resignReason just before finishRatedGame ends an online game: reason 3
     * when the local clock runs out, reason 5 when the resign button is tapped.
     */
    boolean resignRequested;
    int resignReason;
    /**
     * Deferred match start: finishMatch stores 1 or 2 here, and the next update clears it and
     * calls endGame, so the game always starts from inside the frame loop.
     */
    int pendingMatchSide;
    /**
     * Selected row of the 3 by 3 emote grid, 1 to 3, or 0 while no row is picked. togglePanel
     * resets it, and so does the forfeit button while the panel is open.
     */
    int emoteRow;
    /**
     * Number of finished rated games shorter than 12 moves. Once it reaches 2, the rematch button
     * in updateOnlineResult stops raising readyRequested; nothing in this class lowers it again.
     */
    int counter;
    /**
     * Set after each rated result to the rating from getRating. scoreTag travels with it and holds
     * total wins, total losses, total draws and the country code joined by dashes.
     */
    long scoreToSubmit;
    String scoreTag;
    /**
     * Which stats overlay drawPlayerStats shows: 0 for none, 1 for localPlayer, 2 for
     * remotePlayer. Any tap on the board while it is positive only closes the overlay.
     */
    int statsPanel;
    /**
     * Set to 1 together with sentMoveFrom and sentMoveTo whenever the local player commits a move
     * in an online game. Nothing in this class clears it.
     */
    int moveToSend;
    int sentMoveFrom;
    int sentMoveTo;
    /**
     * Emote number from 1 to 9, computed by updateEmotes each time an emote passes the timing and
     * count checks.
     */
    byte emoteToSend;
    /**
     * Never assigned in this class, only read. Values 0, 7, 8 and 9 choose the status line of the
     * online result screen, 7 also blocks the rematch request, and 4 or 5 make the main menu
     * ignore its restart button.
     */
    int phase;
    /**
     * Stays at its initial 0 until updateLoading finishes, then holds 100. update reads the
     * navigation buttons and advances the matchmaking timer only from that point on.
     */
    int loadProgress;
    /**
     * True while drawMenu's side panel (resign, back and emote buttons) replaces the player panels
     * that drawScreen draws. togglePanel flips it, and setState for states 1, 3 and 4 and endGame
     * force it back to false.
     */
    boolean panelOpen;
    /**
     * True when the new state number is higher than the old one. The list and options screens then
     * slide in from +600 instead of from -600.
     */
    boolean slideLeft;
    /**
     * Current screen, 0 to 11, as dispatched in update. previousState keeps the screen before the
     * last setState; the exit dialog draws that screen underneath itself and returns to it.
     */
    int gameState;
    int previousState;
    /**
     * Emotes sent during the current online game. endGame resets it, and updateEmotes accepts no
     * more than 3 except in state 4.
     */
    int emotesSent;
    boolean moreGamesRequested;
    String winsLabel;
    String lossesLabel;
    String drawsLabel;
    String[] emoteLabels;
    String[] columnLabels;
    String[] numberLabels;
    int boardButtonId;
    int stoneButtonId;
    int backButtonId;
    int firstMenuButton;
    int secondMenuButton;
    int thirdMenuButton;
    int fourthMenuButton;
    int fifthMenuButton;
    int restartButton;
    int autoMatchButton;
    int achievementsButton;
    int storeButton;
    int ownProfileButton;
    int bottomPanelButton;
    int bottomAvatarButton;
    int topAvatarButton;
    int statsPanelCloseArea;
    int rematchButton;
    int exitButton;
    int listButtonId;
    /**
     * deltaTime capped at 0.1 s by update. Board animations, clocks, list flings and slide steps
     * use it, so one long frame moves them by at most a tenth of a second.
     */
    float frameDelta;
    /**
     * Seconds since the last setState, which zeroes it. setState(11) and the exit dialog's No
     * button put it at 1 instead. Every timed intro and slide-in reads it.
     */
    float animTime;
    /**
     * Matchmaking overlay timer. It grows only while matchmaking is set and loadProgress is 100,
     * drawWaiting keys every stage of its animation to it, and this class never resets it.
     */
    float elapsed;
    /**
     * Seconds since the last togglePanel, advanced in handleBoardTap. updateTransition uses it to
     * time the 0.22 s swap between the player panels and the side panel.
     */
    float panelSlideTime;
    /**
     * The clock value when the last emote was accepted. It enforces the 5 second gap between
     * emotes outside state 4.
     */
    float lastEmoteTime;
    /**
     * Tallies for the current run of local two-player games. drawScreen shows them in both panels,
     * finishLocalGame adds to them, and the main menu restart button sets all three back to 0.
     */
    int localWins;
    int localLosses;
    int localDraws;
    /**
     * Random title-screen choice made by setState(0). It selects channelTitle and the badge
     * worldPanels[avatarIndex + 1] that drawTitleScreen draws.
     */
    int avatarIndex;
    /**
     * Slide offsets of the three exit grid rows, each easing from 0 toward 600. setState(11)
     * zeroes all three so the rows slide in again every time the dialog opens.
     */
    float[] animOffsets;
    String channelTitle;
    String countryCode;
    String[] countryNames;
    String[] levelNames;
    String gamesLabel;
    /**
     * Raised when a rated game's pending rating change is set up and again when a rated game ends.
     * This class never reads or clears it.
     */
    boolean throttledSaveRequested;
    int bottomBackButton;
    int topPanelButton;
    int exitYesButton;
    int exitNoButton;
    int exitGridArea;
    /**
     * Vertical fling speed taken from onFling, which only receives events in states 7, 8 and 9.
     * The list update methods drift the scroll by a hundredth of it each frame and let it decay.
     */
    float flingVelocity;
    XiangqiBoard board;
    /**
     * Replay cursor. x is the index into saveData.notations, y the number of moves applied, slot
     * the move count of that game, and visible marks that a board tap changed the position, so the
     * next step button must rebuild it first.
     */
    GridCell replayCursor;
    FrameAnimation ownEmote;
    FrameAnimation opponentEmote;
    /**
     * Saved-games list state: x is the current scroll, y the scroll when the current drag began,
     * index the selected row and count the number of rows.
     */
    SelectionSlot savedGamesList;
    /**
     * Leaderboard list state: x is the current scroll, y the scroll when the current drag began,
     * and freeIndex the number of loaded rows.
     */
    SlotPosition leaderboardList;
    /**
     * Friend list state: offsetX is the current scroll, offsetY the scroll when the current drag
     * began, cursor the selected row and firstFreeIndex the number of rows.
     */
    SlotAllocator friendsList;
    /**
     * Queue of incoming moves. As animateMove reads them, kind carries the from square, variant
     * the to square and life the mover's remaining time. Every access locks the queue object
     * itself.
     */
    EffectPool moveQueue;
    int inviteButton;
    int watchButton;
    int profileButton;
    int channelButton;
    int bannerId;
    int keepButton;
    int firstMoveButton;
    int previousMoveButton;
    int nextMoveButton;
    int lastMoveButton;
    int savedGamesButton;
    int optionButton1Id;
    int optionButton2Id;
    int menuButtonId;
    int signOutButtonId;
    int signInButtonId;
    int resetStatsButtonId;
    int resignButton;
    int drawButton;
    int forfeitButton;
    int iconLeftId;
    int iconMidId;
    int iconRightId;
    int topResignButton;
    int topBackButton;
    int bottomResignButton;
    boolean saveRequested;
    boolean checkAchievementsRequested;
    boolean achievementsRequested;
    boolean autoMatchRequested;
    boolean matchmaking;
    boolean readyRequested;
    boolean leaveMatchRequested;
    boolean stateMessageRequested;
    boolean leaveRoomRequested;
    boolean moreScoresRequested;
    boolean signOutRequested;
    boolean connectRequested;
    boolean resetRequested;
    boolean inviteRequested;
    boolean topScoresRequested;
    boolean storePageRequested;
    boolean profileRequested;
    boolean channelInputRequested;
    boolean visible;
    boolean leaveRequested;
    boolean onlineGameStarted;
    boolean endAnimating;
    boolean rateDialogRequested;
    /**
     * Latest return value of board.advanceCells. While it is true, updateOnlineGame takes no
     * queued move and drawPieces hides the last-move marker.
     */
    boolean queuePaused = false;
    float lastMessageTime = 0.0F;
    int frameCount = 0;
    /**
     * Counter that update draws as a popup only while running in state 4. update stops it in any
     * other state, so leaving the result screen ends the popup.
     */
    Tween rankCounter = null;
    GameActivity activity;
    public TouchButtons buttons;
    Backdrop backdrop;
    SpriteBatcher spriteBatch;
    BitmapFont scoreFont;
    BitmapFont timerFont;
    /**
     * Total seconds since construction, uncapped. updateEmotes compares it with lastEmoteTime.
     */
    float clock;
    /**
     * Design space: the height is fixed at 800 units and the width stretches with the screen's
     * aspect ratio, so one design unit equals height / 800 pixels.
     */
    float designWidth;
    float designHeight;
    float halfWidth;
    float halfHeight;
    /**
     * scale and fontScale hold the capped board scale; baseScale keeps the uncapped designWidth /
     * 630. Board x positions multiply by baseScale, and board y positions by fontScale.
     */
    float scale;
    float baseScale;
    float fontScale;
    TextRenderer textRenderer;
    TextRenderer boldTextFont;

    public GameScreen(GameProvider game) {
        super(game);
        activity = (GameActivity) game;
        buttons = new TouchButtons();
        backdrop = new Backdrop(glGraphics);
        backdrop.load();
        spriteBatch = new SpriteBatcher(glGraphics, 150);
        scoreFont = new ScoreFont(spriteBatch);
        timerFont = new TimerFont(spriteBatch);
        clock = 0.0F;
        GL10 gl = glGraphics.getGL();
        int width = glGraphics.getWidth();
        int height = glGraphics.getHeight();
        // For example, a 1080 by 1920 portrait view gives designWidth 450 and scale 450 / 630 =
        // 0.714. 760 * 0.714 is 543, under 576, so no cap applies.
        designWidth = width * 800.0F / height;
        designHeight = 800.0F;
        halfWidth = designWidth / 2.0F;
        halfHeight = 400.0F;
        scale = designWidth / 630.0F;
        baseScale = scale;
        // initLayout repeats these sizing steps on the fourth loading frame, so the values set
        // here serve only the first frames and the title screen.
        if (576.0F < 760.0F * scale) {
            scale = 0.75789475F;
        }
        fontScale = scale;
        // 800 / height converts pixels to design units, the same factor onTouch applies to
        // touches. The second renderer differs only by its extra true argument.
        textRenderer = new TextRenderer(glGame, spriteBatch, 800.0F / height);
        boldTextFont = new TextRenderer(glGame, spriteBatch, 800.0F / height, true);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // A source factor of GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colours premultiplied by
        // alpha. That is why tints here scale all four channels together, as drawSelection and the
        // refused-square markers do. resume sets the same state again.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // previousState picks up the default 0, so slideLeft is false and the title avatar is
        // chosen before the first frame.
        setState(0);
    }

    /**
     * Sets the warm off-white tint used for most list and panel text. It stays in force for every
     * following draw until resetColor sets opaque white again.
     */
    private void setSoftTextColor() {
        glGraphics.getGL().glColor4f(0.87F, 0.86F, 0.79F, 1.0F);
    }

    private void resetColor() {
        glGraphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Handles the exit dialog. Yes raises leaveRequested, No goes back to the screen the dialog
     * opened over, and a tap on the game grid raises moreGamesRequested. The else-if chain acts on
     * at most one of them per frame.
     */
    private void updateExitDialog() {
        if (buttons.consumeTap(exitYesButton)) {
            leaveRequested = true;
        } else if (buttons.consumeTap(exitNoButton)) {
            setState(previousState);
            // animTime 1.0 is already past every 0.2 s slide-in, so the restored screen appears in
            // place at once instead of sliding in again.
            animTime = 1.0F;
        } else if (buttons.consumeTap(exitGridArea)) {
            moreGamesRequested = true;
        }
    }

    /**
     * Draws the exit dialog over a fresh drawing of previousState's screen: a dimming layer, the
     * Yes and No buttons and the 3 by 3 grid taken from entries. fade counts up from 0 because
     * setState(11) puts animTime at 1. The dimming alpha follows fade up to 0.8, and the buttons
     * and question appear once fade passes 1, one second after the dialog opens.
     */
    private void drawExitDialog() {
        switch (previousState) {
            case 7:
                drawLeaderboard();
                break;
            case 8:
                drawFriendList();
                break;
            case 9:
                drawSavedGames();
                break;
            case 10:
                drawOptions();
                break;
            default:
                drawMainMenu();
                break;
        }
        float fade = animTime - 1.0F;
        GL10 gl = glGraphics.getGL();
        gl.glColor4f(1.0F, 1.0F, 1.0F, fade > 0.8F ? 0.8F : fade);
        spriteBatch.beginBatch(GameAssets.uiTexture);
        spriteBatch.drawSprite(0.0F, 0.0F, halfWidth + 1.0F, halfHeight + 1.0F, GameAssets.cursorDotBottom);
        spriteBatch.endBatch();
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (fade > 1.0F) {
            // The Yes and No sprites go into the batch that the dimming layer opened, so they
            // share its texture.
            BoardSlot yesSlot = buttons.touches[exitYesButton];
            float yesShift;
            if (yesSlot.held) {
                yesShift = 3.0F;
            } else {
                yesShift = 0.0F;
            }
            spriteBatch.drawSprite(yesSlot.x + yesShift, yesShift + yesSlot.y, GameAssets.uiSprites[58]);
            BoardSlot noSlot = buttons.touches[exitNoButton];
            float noShift;
            if (noSlot.held) {
                noShift = 3.0F;
            } else {
                noShift = 0.0F;
            }
            spriteBatch.drawSprite(noSlot.x + noShift, noShift + noSlot.y, GameAssets.uiSprites[58]);
        }
        spriteBatch.endBatch();
        // the three rows slide in one after another
        animOffsets[0] -= (-600.0F + animOffsets[0]) * frameDelta * 8.0F + 0.01F;
        // Each step adds 8 * frameDelta of the remaining gap to 600 and subtracts 0.01. With
        // frameDelta 0.1, row 0 goes 0, 479.99, 575.99, 595.19. Because frameDelta is capped at
        // 0.1, one step covers at most 80% of the gap.
        if (animOffsets[0] > 600.0F) {
            animOffsets[0] = 600.0F;
        }
        // The next row starts moving only once this one passes 500. With frameDelta 0.1 that is
        // the second frame, so the rows arrive one after another.
        if (animOffsets[0] > 600.0F - 100.0F) {
            animOffsets[1] -= (-600.0F + animOffsets[1]) * frameDelta * 8.0F + 0.01F;
            if (animOffsets[1] > 600.0F) {
                animOffsets[1] = 600.0F;
            }
        }
        if (animOffsets[1] > 600.0F - 100.0F) {
            animOffsets[2] -= (-600.0F + animOffsets[2]) * frameDelta * 8.0F + 0.01F;
            if (animOffsets[2] > 600.0F) {
                animOffsets[2] = 600.0F;
            }
        }
        // cell of the 3x3 grid under the finger, or -1
        int hovered;
        if (buttons.touches[exitGridArea].held) {
            // The grid spans -225..225 in both axes, so each cell is 150 units; for example grabX
            // 0 maps to gridX 225 and column 1.
            float cellSize = 2.0F * 225.0F / 3.0F;
            float gridX = buttons.touches[exitGridArea].grabX + 225.0F;
            float gridY = 225.0F + buttons.touches[exitGridArea].grabY;
            int column = (int) (gridX / cellSize);
            int row = (int) (gridY / cellSize);
            if (column < 0) {
                column = 0;
            }
            if (column > 2) {
                column = 2;
            }
            if (row < 0) {
                row = 0;
            }
            // Both indexes are clamped into 0 to 2 before being combined. For example, grabX 100
            // and grabY -100 give gridX 325 and gridY 125, so column 2, row 0 and hovered 2.
            hovered = (row > 2 ? 2 : row) * 3 + column;
        } else {
            hovered = -1;
        }
        spriteBatch.beginBatch(GameAssets.worldTexture);
        for (int column = 0; column < 3; column++) {
            float topShift;
            // A hovered cell's icon and label both shift by 3 units, the same press offset every
            // button on these screens uses.
            if (hovered == column) {
                topShift = 3.0F;
            } else {
                topShift = 0.0F;
            }
            // entries must hold at least nine Pair entries with an Integer icon id first and
            // a String label second; an icon id outside the panel table is clamped into it, never
            // below 1.
            int topIcon = entries.get(column).first;
            if (topIcon < 1) {
                topIcon = 1;
            }
            if (topIcon >= GameAssets.worldPanels.length) {
                topIcon = GameAssets.worldPanels.length - 1;
            }
            // At offset 600 the rows rest at y -200, -50 and 100, and the columns sit at x -140, 0
            // and 140. While an offset is still 0, its row sits at y 400, 550 or 700.
            spriteBatch.drawSprite(column * 140 - 140 + topShift, topShift + (400.0F - animOffsets[0]), GameAssets.worldPanels[topIcon]);
            float middleShift;
            if (hovered == column + 3) {
                middleShift = 3.0F;
            } else {
                middleShift = 0.0F;
            }
            int middleIcon = entries.get(column + 3).first;
            if (middleIcon < 1) {
                middleIcon = 1;
            }
            if (middleIcon >= GameAssets.worldPanels.length) {
                middleIcon = GameAssets.worldPanels.length - 1;
            }
            spriteBatch.drawSprite(column * 140 - 140 + middleShift, middleShift + (550.0F - animOffsets[1]), GameAssets.worldPanels[middleIcon]);
            float bottomShift;
            if (hovered == column + 6) {
                bottomShift = 3.0F;
            } else {
                bottomShift = 0.0F;
            }
            int bottomIcon = entries.get(column + 6).first;
            if (bottomIcon < 1) {
                bottomIcon = 1;
            }
            if (bottomIcon >= GameAssets.worldPanels.length) {
                bottomIcon = GameAssets.worldPanels.length - 1;
            }
            spriteBatch.drawSprite(column * 140 - 140 + bottomShift, bottomShift + (700.0F - animOffsets[2]), GameAssets.worldPanels[bottomIcon]);
        }
        spriteBatch.endBatch();
        // Labels go in a second loop after endBatch, 50 units below each icon. They use the same
        // hover shift, so each label moves with its icon.
        for (int column = 0; column < 3; column++) {
            float topShift;
            if (hovered == column) {
                topShift = 3.0F;
            } else {
                topShift = 0.0F;
            }
            String topLabel = entries.get(column).second;
            textRenderer.drawText(column * 140 - 140 + topShift, topShift + (400.0F - animOffsets[0] + 50.0F), topLabel, 0, 18);
            float middleShift;
            if (hovered == column + 3) {
                middleShift = 3.0F;
            } else {
                middleShift = 0.0F;
            }
            String middleLabel = entries.get(column + 3).second;
            textRenderer.drawText(column * 140 - 140 + middleShift, middleShift + (550.0F - animOffsets[1] + 50.0F), middleLabel, 0, 18);
            float bottomShift;
            if (hovered == column + 6) {
                bottomShift = 3.0F;
            } else {
                bottomShift = 0.0F;
            }
            String bottomLabel = entries.get(column + 6).second;
            textRenderer.drawText(column * 140 - 140 + bottomShift, bottomShift + (700.0F - animOffsets[2] + 50.0F), bottomLabel, 0, 18);
        }
        // The question and the Yes and No labels appear at the same one-second point as the button
        // sprites drawn earlier.
        if (fade > 1.0F) {
            textRenderer.drawText(0.0F, 215.0F, glGame.getString(R.string.AreYouSureToExit));
            gl.glColor4f(0.96862745F, 0.95686275F, 0.93333334F, 1.0F);
            BoardSlot yesSlot = buttons.touches[exitYesButton];
            float yesShift;
            if (yesSlot.held) {
                yesShift = 3.0F;
            } else {
                yesShift = 0.0F;
            }
            textRenderer.drawText(yesSlot.x + yesShift, yesShift + yesSlot.y, "Yes");
            BoardSlot noSlot = buttons.touches[exitNoButton];
            float noShift;
            if (noSlot.held) {
                noShift = 3.0F;
            } else {
                noShift = 0.0F;
            }
            textRenderer.drawText(noSlot.x + noShift, noShift + noSlot.y, "No");
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Handles the friend list. Profile and Invite act only when cursor lies in 0 to firstFreeIndex
     * - 1 and that friendPlayers slot is filled. When neither button nor Channel fired, the frame
     * goes to scrolling and row picking instead.
     */
    private void updateFriendList() {
        if (buttons.consumeTap(profileButton)) {
            if (friendsList.cursor >= 0 && friendsList.cursor < friendsList.firstFreeIndex && GameAssets.friendPlayers[friendsList.cursor] != null) {
                profilePlayerId = GameAssets.friendPlayers[friendsList.cursor].playerId;
                profileRequested = true;
            }
        } else if (buttons.consumeTap(channelButton)) {
            channelInputRequested = true;
        } else if (buttons.consumeTap(inviteButton)) {
            if (friendsList.cursor >= 0 && friendsList.cursor < friendsList.firstFreeIndex && GameAssets.friendPlayers[friendsList.cursor] != null) {
                invitedPlayerId = GameAssets.friendPlayers[friendsList.cursor].playerId;
                inviteRequested = true;
            }
        } else {
            BoardSlot listSlot = buttons.touches[listButtonId];
            // Speeds within plus or minus 100 stop at once; faster flings lose 5% per frame.
            if (!(flingVelocity > 100.0F) && !(flingVelocity < -100.0F)) {
                flingVelocity = 0.0F;
            } else {
                flingVelocity *= 0.95F;
            }
            if (listSlot.tapped) {
                // a short drag counts as a tap on a row
                if (listSlot.grabY - listSlot.pressY < 10.0F && listSlot.pressY - listSlot.grabY < 10.0F) {
                    buttons.consumeTap(listButtonId);
                    // For example, pressY -150 with offsetY 70 gives (-150 + 70 + 220) / 70 = 2. A
                    // row index at or beyond firstFreeIndex is ignored, and the cursor keeps its
                    // old row.
                    int row = (int) (listSlot.pressY + friendsList.offsetY + 220.0F) / 70;
                    if (row >= 0 && row < friendsList.firstFreeIndex) {
                        friendsList.cursor = row;
                    }
                } else if (friendsList.firstFreeIndex > 6) {
                    // A longer drag commits the scroll. The drag distance is added to the scroll
                    // at drag start, clamped to 0 up to firstFreeIndex * 70 - 464 (236 for ten
                    // friends), and stored as the new start. A list of six or fewer rows never
                    // scrolls.
                    friendsList.offsetX = friendsList.offsetY + listSlot.pressY - listSlot.grabY;
                    if (friendsList.offsetX > friendsList.firstFreeIndex * 70 - 464) {
                        friendsList.offsetX = friendsList.firstFreeIndex * 70 - 464;
                    }
                    if (friendsList.offsetX < 0.0F) {
                        friendsList.offsetX = 0.0F;
                    }
                    friendsList.offsetY = friendsList.offsetX;
                }
                listSlot.tapped = false;
            }
            // While the finger is down the scroll follows it without clamping; clamping waits for
            // the release or for the fling step below.
            if (listSlot.held) {
                if (friendsList.firstFreeIndex > 6) {
                    friendsList.offsetX = friendsList.offsetY + listSlot.pressY - listSlot.grabY;
                }
            } else {
                // With no finger down, the fling drifts the scroll by flingVelocity / 100. The
                // clamp and the anchor update run every frame, so the stored start always matches
                // the shown scroll.
                friendsList.offsetX -= flingVelocity / 100.0F;
                if (friendsList.offsetX > friendsList.firstFreeIndex * 70 - 464) {
                    friendsList.offsetX = friendsList.firstFreeIndex * 70 - 464;
                }
                if (friendsList.offsetX < 0.0F) {
                    friendsList.offsetX = 0.0F;
                }
                friendsList.offsetY = friendsList.offsetX;
            }
        }
    }

    /**
     * Runs a two-player game on one device: board input, the stats toggle, and then at most one of
     * six panel buttons per frame through the else-if chain. The top resign button sits on the
     * rotated top panel, so it passes 5 and finishLocalGame records a win for localPlayer. The
     * bottom one passes 4, which is a loss.
     */
    private void updateLocalGame() {
        handleBoardTap();
        if (buttons.consumeTap(bottomAvatarButton)) {
            // statsPanel tracks which side panel is open; a background tap toggles between none (0) and
            // panel 1.
            if (statsPanel == 1) {
                statsPanel = 0;
            } else {
                statsPanel = 1;
            }
        }
        if (buttons.consumeTap(topResignButton)) {
            finishLocalGame(5);
        } else if (buttons.consumeTap(topBackButton)) {
            togglePanel();
        } else if (buttons.consumeTap(bottomResignButton)) {
            finishLocalGame(4);
        } else if (buttons.consumeTap(bottomBackButton)) {
            togglePanel();
        } else if (buttons.consumeTap(bottomPanelButton)) {
            togglePanel();
        } else if (buttons.consumeTap(topPanelButton)) {
            togglePanel();
        }
    }

    /**
     * Runs an online game. It applies at most one queued opponent move per frame, takes board
     * input, advances emotes, checks both clocks and then reads the panel buttons.
     */
    private void updateOnlineGame() {
        // queuePaused holds the previous frame's advanceCells result, so a queued move waits for
        // as long as that call last returned true.
        if (!queuePaused) {
            // The lock matches the one in skipAnimations, so the two never take items from the
            // queue at the same time.
            synchronized (moveQueue) {
                Particle move = moveQueue.takeFirst();
                if (move != null) {
                    animateMove(move.kind, move.variant, move.life);
                }
            }
        }
        handleBoardTap();
        updateEmotes();
        // A red clock below zero ends the game with resignReason 3; the black check below still runs
        // in the same frame.
        if (board.localPlayer.timeLeft < 0.0F) {
            resignReason = 3;
            resignRequested = true;
            // finishRatedGame moves to state 4, so the remote clock call below then returns at
            // once through its gameState guard.
            finishRatedGame(2);
        }
        // The remote clock must fall 13 below zero before the game ends with reason 5, which
        // finishRatedGame counts as a win for localPlayer.
        if (board.remotePlayer.timeLeft < -13.0F) {
            finishRatedGame(5);
        } else {
            if (buttons.consumeTap(bottomAvatarButton)) {
                if (statsPanel == 1) {
                    statsPanel = 0;
                } else {
                    statsPanel = 1;
                }
            }
            if (buttons.consumeTap(topAvatarButton)) {
                // Shares statsPanel with the background toggle, so opening panel 2 closes panel 1 and
                // only one panel shows at a time.
                if (statsPanel == 2) {
                    statsPanel = 0;
                } else {
                    statsPanel = 2;
                }
            }
            if (buttons.consumeTap(resignButton)) {
                resignReason = 5;
                resignRequested = true;
                finishRatedGame(4);
            } else if (buttons.consumeTap(drawButton)) {
                // drawButton only swaps panels; drawMenu labels it with the Back string.
                togglePanel();
            } else if (buttons.consumeTap(bottomPanelButton)) {
                togglePanel();
            } else if (buttons.consumeTap(forfeitButton)) {
                // While an emote row is open, the first tap here only closes the row; a second tap
                // closes the panel.
                if (panelOpen && emoteRow > 0) {
                    emoteRow = 0;
                } else {
                    togglePanel();
                }
            }
        }
    }

    /**
     * Draws the friend list: a sliding frame, the first 50 rows, fixed top and bottom decorations,
     * the Invite and Channel buttons, and a detail block for the selected friend.
     */
    private void drawFriendList() {
        Resources resources = glGame.getResources();
        drawCorners();
        spriteBatch.beginBatch(GameAssets.uiTexture);
        // slide-in offset while the screen opens
        float slideX;
        // For example, at animTime 0.1 the frame sits 300 units to the right when slideLeft is set
        // and 300 to the left otherwise. From 0.2 s on it rests at 0.
        if (animTime < 0.2F) {
            if (slideLeft) {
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
        for (int index = 0; index < friendsList.firstFreeIndex && index <= 49; index++) {
            PlayerAvatar avatar = GameAssets.friendPlayers[index];
            if (avatar != null) {
                // Rows are 70 units apart and scroll by offsetX. Rows above -210 are skipped, and
                // the loop ends at the first row past 330, which is safe because rowY only grows
                // with index.
                float rowY = index * 70 - 140 - friendsList.offsetX;
                if (!(rowY < -210.0F)) {
                    if (rowY > 330.0F) {
                        break;
                    }
                    spriteBatch.beginBatch(GameAssets.uiTexture);
                    spriteBatch.drawSprite(0.0F + slideX, rowY, GameAssets.uiSprites[index == friendsList.cursor ? 31 : 30]);
                    spriteBatch.drawSprite(-185.0F + slideX, rowY, 0.6F, 0.6F, GameAssets.uiSprites[10]);
                    // Rank, flag and the score line appear only for friends with a positive rank.
                    // The score is shown divided by 10, followed by the win and loss counts.
                    if (avatar.rank > 0) {
                        scoreFont.drawText(210.0F + slideX, rowY, Integer.toString(avatar.rank), 2, 0.8F);
                    }
                    spriteBatch.endBatch();
                    if (avatar.rank > 0) {
                        spriteBatch.beginBatch(GameAssets.worldTexture);
                        spriteBatch.drawSprite(-134.0F + slideX, rowY + 14.0F, 0.75F, 0.75F, GameAssets.worldIcons[avatar.country]);
                        spriteBatch.endBatch();
                    }
                    setSoftTextColor();
                    textRenderer.drawText(-154.0F + slideX, rowY - 14.0F, avatar.getName(), 1, 24);
                    if (avatar.rank > 0) {
                        textBuffer.setLength(0);
                        textBuffer.append(avatar.score / 10);
                        textBuffer.append(" (");
                        textBuffer.append(avatar.wins);
                        textBuffer.append(winsLabel);
                        textBuffer.append(" ");
                        textBuffer.append(avatar.losses);
                        textBuffer.append(lossesLabel);
                        textBuffer.append(")");
                        textRenderer.drawText(-114.0F + slideX, rowY + 14.0F, textBuffer.toString(), 1, 24);
                    }
                    resetColor();
                    // The avatar is drawn between the gem background and its frame sprite, so it
                    // appears inside the frame.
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
        BoardSlot inviteSlot = buttons.touches[inviteButton];
        float inviteShift;
        if (inviteSlot.held) {
            inviteShift = 3.0F;
        } else {
            inviteShift = 0.0F;
        }
        spriteBatch.drawSprite(inviteSlot.x + slideX + inviteShift, inviteShift + inviteSlot.y, GameAssets.uiSprites[51]);
        BoardSlot channelSlot = buttons.touches[channelButton];
        float channelShift;
        if (channelSlot.held) {
            channelShift = 3.0F;
        } else {
            channelShift = 0.0F;
        }
        spriteBatch.drawSprite(channelSlot.x + slideX + channelShift, channelShift + channelSlot.y, GameAssets.uiSprites[40]);
        spriteBatch.endBatch();
        // The detail block uses the same cursor check as updateFriendList. It shows the level from
        // scoreToLevel(score) instead of the score line.
        if (friendsList.cursor >= 0 && friendsList.cursor < friendsList.firstFreeIndex) {
            PlayerAvatar selected = GameAssets.friendPlayers[friendsList.cursor];
            if (selected != null) {
                spriteBatch.drawSprite(-184.0F + slideX, -230.0F, 0.9F, 0.9F, GameAssets.uiSprites[10]);
                spriteBatch.endBatch();
                if (selected.rank > 0) {
                    spriteBatch.beginBatch(GameAssets.worldTexture);
                    spriteBatch.drawSprite(-118.0F + slideX, -214.0F, 0.8F, 0.8F, GameAssets.worldIcons[selected.country]);
                    spriteBatch.endBatch();
                }
                setSoftTextColor();
                textRenderer.drawText(-140.0F + slideX, -246.0F, selected.getName(), 1, 24);
                if (selected.rank > 0) {
                    textRenderer.drawText(-96.0F + slideX, -214.0F, levelNames[scoreToLevel(selected.score)], 1, 24);
                }
                resetColor();
                selected.draw(glGame, spriteBatch, -184.0F + slideX, -230.0F, 0.54F);
                spriteBatch.beginBatch(GameAssets.uiTexture);
                spriteBatch.drawSprite(-184.0F + slideX, -230.0F, 0.9F, 0.9F, GameAssets.uiSprites[12]);
                spriteBatch.endBatch();
            }
        }
        setSoftTextColor();
        BoardSlot inviteLabelSlot = buttons.touches[inviteButton];
        float inviteLabelShift;
        if (inviteLabelSlot.held) {
            inviteLabelShift = 3.0F;
        } else {
            inviteLabelShift = 0.0F;
        }
        textRenderer.drawText(inviteLabelSlot.x + slideX + inviteLabelShift, inviteLabelShift + (inviteLabelSlot.y + 44.0F), resources.getString(R.string.Invite), 0, 21);
        BoardSlot channelLabelSlot = buttons.touches[channelButton];
        float channelLabelShift;
        if (channelLabelSlot.held) {
            channelLabelShift = 3.0F;
        } else {
            channelLabelShift = 0.0F;
        }
        textRenderer.drawText(channelLabelSlot.x + slideX + channelLabelShift, channelLabelShift + (channelLabelSlot.y + 44.0F), resources.getString(R.string.Channel), 0, 21);
        resetColor();
        drawMarkers();
    }

    /**
     * Draws the title screen: a backdrop, a centred panel, the badge worldPanels[avatarIndex + 1]
     * and channelTitle near the left edge at y 364. The text is drawn in black, and white is
     * restored afterwards.
     */
    void drawTitleScreen() {
        spriteBatch.beginBatch(GameAssets.worldTexture);
        spriteBatch.drawSprite(0.0F, 0.0F, halfWidth + 1.0F, halfHeight + 1.0F, GameAssets.worldDot);
        spriteBatch.drawSprite(0.0F, 0.0F, 0.625F, 0.625F, GameAssets.worldPanel);
        spriteBatch.drawSprite(-halfWidth + 148.0F, 364.0F, GameAssets.worldPanels[0]);
        spriteBatch.drawSprite(36.0F + -halfWidth, 364.0F, 0.75F, 0.75F, GameAssets.worldPanels[avatarIndex + 1]);
        spriteBatch.endBatch();
        glGraphics.getGL().glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
        boldTextFont.drawText(-halfWidth + 68.0F, 348.0F, "Studio Example", 1, 18);
        boldTextFont.drawText(-halfWidth + 68.0F, 376.0F, channelTitle, 1, 22);
        glGraphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the online result: the shared result view, then, for phase 0, 7, 8 or 9, a dim band
     * and a blinking status line at y -204, and finally the stats overlay and emote bubbles.
     */
    void drawOnlineResult() {
        drawResult();
        GL10 gl = glGraphics.getGL();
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
            } else if (phase == 0 && (board.localPlayer.result != 1 || animTime > 3.0F)) {
                textRenderer.drawText(0.0F, -204.0F, resources.getString(R.string.OpponentHasLeftTheGame), 0, 27);
            }
        }
        drawPlayerStats();
        drawBanners();
    }

    /**
     * Applies a move to board and reacts to its result code. Codes 2 to 5 raise game events 7, 8,
     * 9 and 6; those are sent when online, shown only in local state 1, and otherwise
     * dropped. Any other code, including 0, toggles the panel while panelOpen is set.
     */
    public int handleTouch(boolean ownMove, int column, int row) {
        // commitMove takes only the destination square. The origin is whatever selection the board
        // already holds, set by board.tap, by setSelection in animateMove, or by the replay code.
        int result = board.commitMove(column, row);

        // Records the move only for a nonzero result on the red player's own move (ownMove true).
        // Both squares use the row * 10 + column index.
        if (result != 0 && board.online && ownMove) {
            sentMoveFrom = board.anchorX + board.anchorY * 10;
            sentMoveTo = (row * 10 + column);
            moveToSend = 1;
        }

        if (gameState == 5 && result != 0) {
            replayCursor.visible = true;
        }

        // Each end code is handled once. Online games go to finishRatedGame, local games in state
        // 1 go to finishLocalGame, and any other state, such as replay, ignores the code.
        if (result == 2) {
            if (board.online) {
                finishRatedGame(7);
            } else if (gameState == 1) {
                finishLocalGame(7);
            }
        } else if (result == 3) {
            if (board.online) {
                finishRatedGame(8);
            } else if (gameState == 1) {
                finishLocalGame(8);
            }
        } else if (result == 4) {
            if (board.online) {
                finishRatedGame(9);
            } else if (gameState == 1) {
                finishLocalGame(9);
            }
        } else if (result == 5) {
            if (board.online) {
                finishRatedGame(6);
            } else if (gameState == 1) {
                finishLocalGame(6);
            }
        } else if (panelOpen) {
            togglePanel();
        }
        return result;
    }

    /**
     * Copies the stored player data into board.localPlayer and rebuilds its display texts. It
     * returns without doing anything until board, localPlayer and saveData all exist, so calls
     * before initLayout are harmless.
     */
    public void refreshPlayers() {
        if (board == null || board.localPlayer == null || GameActivity.saveData == null)
            return;
        board.localPlayer.displayName = GameActivity.playerName;
        board.localPlayer.rating = GameActivity.saveData.getRating();
        board.localPlayer.streak = GameActivity.saveData.streak;
        board.localPlayer.blackWins = GameActivity.saveData.blackWins;
        board.localPlayer.whiteWins = GameActivity.saveData.whiteWins;
        board.localPlayer.blackLosses = GameActivity.saveData.blackLosses;
        board.localPlayer.whiteLosses = GameActivity.saveData.whiteLosses;
        board.localPlayer.blackDraws = GameActivity.saveData.blackDraws;
        board.localPlayer.whiteDraws = GameActivity.saveData.whiteDraws;

        int wins = 0;
        int draws = 0;
        int losses = 0;
        // Tallies the last 10 results: 1 counts as a draw, 2 as a win, 3 as a loss, and any other
        // value is ignored. lastStats must hold at least 10 entries.
        for (int k = 0; k < 10; k++) {
            switch (GameActivity.saveData.lastStats[k]) {
                case 1:
                    draws++;
                    break;
                case 2:
                    wins++;
                    break;
                case 3:
                    losses++;
                    break;
            }
        }
        board.localPlayer.draws = draws;
        board.localPlayer.wins = wins;
        board.localPlayer.losses = losses;
        // updateStatTexts runs only after every counter above is set, so the texts match the
        // values of this call.
        board.localPlayer.updateStatTexts(glGame.getResources());
        // A missing leaderboard entry or a rank of 0 or less leaves the previous rank in place.
        if (GameAssets.ownLeaderboardEntry != null && GameAssets.ownLeaderboardEntry.rank > 0) {
            board.localPlayer.rank = GameAssets.ownLeaderboardEntry.rank;
        }
    }

    /**
     * Applies one queued opponent move, and only in state 2. Squares arrive as row * 10 + column
     * on the sender's board and are mirrored with 8 - column and 9 - row. For example, moveFrom 12
     * selects column 6, row 8.
     */
    public void animateMove(byte moveFrom, byte moveTo, float playTime) {
        if (gameState == 2) {
            statsPanel = 0;

            board.setSelection(8 - moveFrom % 10, 9 - moveFrom / 10, false);
            // ownMove is false, so the opponent's move is never stored as a pending move.
            handleTouch(false, 8 - moveTo % 10, 9 - moveTo / 10);
            // The opponent's clock is set to the time they sent, plus any gain over the old value,
            // capped at 3. For example, old 20 and sent 22 give 24; old 20 and sent 30 give 33. A
            // sent value below the old one is taken as is.
            float gap = playTime - board.remotePlayer.timeLeft;
            board.remotePlayer.timeLeft = playTime;
            if (gap > 0) {
                board.remotePlayer.timeLeft += (gap > 3.0F) ? 3.0f : gap;
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        // Only frameDelta is capped at 0.1 s. clock and animTime still advance by the raw
        // deltaTime.
        frameDelta = deltaTime;
        if (frameDelta > .1F) {
            frameDelta = .1F;
        }

        clock += deltaTime;
        animTime += deltaTime;

        GL10 gl10 = glGraphics.getGL();

        // The clear color set next takes effect from the following frame's clear.
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl10.glClearColor(0, 0, 0, 1.0F);

        // The case is chosen before its update method runs. If that update calls setState, the
        // draw call in the same case still runs this frame, but with the new state's values, such
        // as animTime 0 and the new buttons.
        switch (gameState) {
            case 0:
                updateLoading();
                drawTitleScreen();
                break;
            case 1:
                updateLocalGame();
                drawLocalGame();
                break;
            case 2:
                updateOnlineGame();
                drawOnlineGame();
                break;
            case 3:
                updateLocalResult();
                drawResult();
                drawPlayerStats();
                break;
            case 4:
                updateOnlineResult();
                drawOnlineResult();
                break;
            case 5:
                updateReplay();
                drawReplay();
                break;
            case 6:
                updateMainMenu();
                drawMainMenu();
                break;
            case 7:
                updateLeaderboard();
                drawLeaderboard();
                break;
            case 8:
                updateFriendList();
                drawFriendList();
                break;
            case 9:
                updateSavedGames();
                drawSavedGames();
                break;
            case 10:
                updateOptions();
                drawOptions();
                break;
            case 11:
                updateExitDialog();
                drawExitDialog();
                break;
        }

        // The matchmaking overlay and the rating popup are drawn after the screen, so they appear
        // on top of it.
        if (matchmaking) {
            // The popup timer advances only once loadProgress has reached exactly 100.
            if (loadProgress == 100) elapsed += frameDelta;
            drawWaiting();
        }

        if (rankCounter != null) {
            rankCounter.update(frameDelta);
            if (gameState != 4) rankCounter.running = false;
            if (rankCounter.running) {
                spriteBatch.beginBatch(GameAssets.uiTexture);
                gl10.glColor4f(1.0F, 1.0F, 1.0F, 0.6F);
                spriteBatch.drawSprite(0.0F, -10.0F, 180.0F, 110.0F, GameAssets.worldDot);
                spriteBatch.endBatch();
                gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                spriteBatch.drawSprite(0.0F, -50.0F, GameAssets.uiSprites[55]);
                scoreFont.drawText(0.0F, 10.0F, Integer.toString(rankCounter.current), 0, 1.0F);
                spriteBatch.endBatch();
            }
        }

        // Navigation buttons are read only when loadProgress is at least 100.
        if (buttons != null && loadProgress >= 100) {
            // The back button also closes the rating popup
            if (buttons.touches[backButtonId].tapped) {
                buttons.touches[backButtonId].tapped = false;
                if (matchmaking) {
                    matchmaking = false;
                    leaveRoomRequested = true;
                }
            }

            // These five taps open the main menu, leaderboard, friend list, saved games and
            // options (states 6 to 10) from whatever screen is showing.
            if (buttons.consumeTap(firstMenuButton)) setState(6);

            if (buttons.consumeTap(secondMenuButton)) setState(7);

            if (buttons.consumeTap(thirdMenuButton)) setState(8);
            if (buttons.consumeTap(fourthMenuButton)) setState(9);

            if (buttons.consumeTap(fifthMenuButton)) {
                setState(10);
            }
        }

        if (pendingMatchSide > 0) {
            // pendingMatchSide is cleared before endGame so the request fires once. A value of 1 passes
            // true, and any other positive value passes false.
            boolean playsRed = pendingMatchSide == 1;
            pendingMatchSide = 0;
            endGame(playsRed);
        }
    }

    /**
     * Switches screens. It records previousState, sets slideLeft from the direction of the change,
     * zeroes animTime, and then runs the new state's setup. For most states that setup begins with
     * buttons.releaseAll and enables only the buttons the new screen reads.
     */
    public void setState(int state) {
        previousState = gameState;
        gameState = state;

        if (gameState > previousState) {
            slideLeft = true;
        } else {
            slideLeft = false;
        }

        animTime = 0;

        switch (gameState) {
            case 0:
                // nextInt(15) gives 0 to 14, and 11 is moved to 12, so 12 comes up twice as often
                // as each other value.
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
                buttons.releaseAll();

                // Both emote animations are stopped, so bubbles left from an earlier online game
                // do not show over the local board.
                ownEmote.playing = false;
                opponentEmote.playing = false;

                panelOpen = false;

                buttons.enable(boardButtonId);
                buttons.enable(bottomPanelButton);
                buttons.enable(topPanelButton);

                // The stats button is enabled only while GameActivity.connected is set.
                if (GameActivity.connected) {
                    buttons.enable(bottomAvatarButton);
                }
                break;

            case 2:
                buttons.releaseAll();

                // The join sound is skipped when the game comes from the online result screen
                // (state 4) and whenever sound is turned off.
                if (previousState != 4 && !GameActivity.saveData.soundDisabled) {
                    GameAssets.connectPlayerSound
                            .play(0.6F);
                }

                // The pending rating change is computed once, before the game starts. It is
                // maxChange * expected score, truncated, with a minimum of 1. For example, 20 * 0.3
                // gives 6, and 20 * 0.01 truncates to 0 and becomes 1. The sign is positive only
                // when the local player is on the white side.
                if (!board.unrated) {
                    if (board.online) {
                        int rating = GameActivity.saveData.getRating();

                        float expectedScore =
                                FrameworkUtils.getExpectedScore(board.remotePlayer.rating, rating);

                        float maxChange = FrameworkUtils.getMaxRatingChange(rating);

                        int delta = (int) (maxChange * expectedScore);
                        if (delta < 1) delta = 1;
                        if (board.localPlayer.whiteSide) {
                            // finishRatedGame sets minusRating back to 0 when the game ends,
                            // before it applies the final change.
                            GameActivity.saveData.minusRating = delta;
                        } else {
                            GameActivity.saveData.minusRating = -delta;
                        }
                        throttledSaveRequested = true;
                    }
                }

                matchmaking = false;

                ownEmote.playing = false;
                opponentEmote.playing = false;

                buttons.enable(boardButtonId);
                buttons.enable(bottomAvatarButton);
                buttons.enable(topAvatarButton);
                buttons.enable(bottomPanelButton);
                break;

            case 3:
                buttons.releaseAll();

                statsPanel = 0;

                panelOpen = false;

                ownEmote.playing = false;
                opponentEmote.playing = false;

                if (GameActivity.connected) {
                    buttons.enable(bottomAvatarButton);
                }

                buttons.enable(rematchButton);
                buttons.enable(exitButton);
                break;

            case 4:
                buttons.releaseAll();

                // Opponent moves still queued from the finished game are dropped here.
                moveQueue.releaseAll();

                statsPanel = 0;

                panelOpen = false;

                buttons.enable(bottomAvatarButton);
                buttons.enable(topAvatarButton);
                // statsPanelCloseArea is enabled only on the online result screen, where
                // updateOnlineResult reads it.
                buttons.enable(statsPanelCloseArea);
                buttons.enable(bottomPanelButton);

                break;

            case 5:
                buttons.releaseAll();

                // Replay enables the board, so taps can change the position, and enables the four
                // step buttons, Keep and the button back to the list.
                buttons.enable(boardButtonId);
                buttons.enable(firstMoveButton);
                buttons.enable(previousMoveButton);
                buttons.enable(nextMoveButton);
                buttons.enable(lastMoveButton);
                buttons.enable(savedGamesButton);
                buttons.enable(keepButton);

                break;

            case 6:
                buttons.releaseAll();
                // Each of the five menu screens (states 6 to 10) enables the menu icons of the
                // other four and leaves its own icon out.
                buttons.enable(secondMenuButton);
                buttons.enable(thirdMenuButton);
                buttons.enable(fourthMenuButton);
                buttons.enable(fifthMenuButton);
                buttons.enable(restartButton);
                buttons.enable(autoMatchButton);
                buttons.enable(achievementsButton);
                buttons.enable(storeButton);
                buttons.enable(backButtonId);
                break;

            case 7:
                buttons.releaseAll();

                // Each list screen zeroes any leftover fling and resets or rescans its own list
                // state on entry.
                flingVelocity = 0.0F;
                leaderboardList.reset();

                buttons.enable(listButtonId);
                buttons.enable(profileButton);
                buttons.enable(firstMenuButton);
                buttons.enable(thirdMenuButton);
                buttons.enable(fourthMenuButton);
                buttons.enable(fifthMenuButton);
                buttons.enable(backButtonId);

                break;

            case 8:
                buttons.releaseAll();

                flingVelocity = 0.0F;

                friendsList.scan();

                buttons.enable(listButtonId);
                buttons.enable(profileButton);
                buttons.enable(inviteButton);
                buttons.enable(channelButton);
                buttons.enable(firstMenuButton);
                buttons.enable(secondMenuButton);
                buttons.enable(fourthMenuButton);
                buttons.enable(fifthMenuButton);
                buttons.enable(backButtonId);
                break;

            case 9:
                buttons.releaseAll();

                flingVelocity = 0.0F;

                savedGamesList.reset();

                GameActivity.saveData.loadNotationCaches();

                buttons.enable(listButtonId);
                buttons.enable(watchButton);
                buttons.enable(firstMenuButton);
                buttons.enable(secondMenuButton);
                buttons.enable(thirdMenuButton);
                buttons.enable(fifthMenuButton);
                buttons.enable(backButtonId);
                break;

            case 10:
                buttons.releaseAll();

                buttons.enable(firstMenuButton);
                buttons.enable(secondMenuButton);
                buttons.enable(thirdMenuButton);
                buttons.enable(fourthMenuButton);
                buttons.enable(optionButton1Id);
                buttons.enable(optionButton2Id);
                buttons.enable(stoneButtonId);
                buttons.enable(menuButtonId);
                buttons.enable(signOutButtonId);
                buttons.enable(backButtonId);

                break;

            case 11:

                // animTime starts at 1, so drawExitDialog's fade, animTime - 1, starts at 0.
                animTime = 1.0F;

                // Shuffling all fourteen entries lets the nine grid cells show a different
                // selection and order each time the dialog opens.
                Collections.shuffle(entries);

                // Zeroed offsets put the rows back at their start positions, so they slide in
                // again.
                animOffsets[2] = animOffsets[1] = animOffsets[0] = 0.0F;

                buttons.releaseAll();
                buttons.enable(exitNoButton);
                buttons.enable(exitGridArea);
                buttons.enable(exitYesButton);
                break;

            default:
                break;
        }
    }

    /**
     * Routes the view's raw touch events to onTouch.
     */
    public void attach(View view) {
        view.setOnTouchListener(this);
    }

    /**
     * Starts an online game for the side chosen through finishMatch. The two names and two level
     * labels are drawn at y -500, outside the -400 to 400 range that onTouch maps the view onto.
     * The per-game counters, board flags and panel are then reset before the switch to state 2.
     */
    void endGame(boolean playsRed) {
        textRenderer.drawText(
                0.0F, -500.0F,
                board.localPlayer.displayName, 0, 27);
        textRenderer.drawText(
                0.0F, -500.0F,
                board.remotePlayer.displayName, 0, 27);
        textRenderer.drawText(
                0.0F, -500.0F,
                levelNames[scoreToLevel(board.localPlayer.rating)], 0, 27);
        textRenderer.drawText(
                0.0F, -500.0F,
                levelNames[scoreToLevel(board.remotePlayer.rating)], 0, 27);

        statsPanel = 0;

        emotesSent = 0;

        // recording false turns off the coordinate labels that drawPieces shows only while
        // recording, which startReplay turns on for replays.
        board.recording = false;
        board.smartMove = true;

        // Must run before setState(2). That state reads unrated, online and both clocks
        // from the new game.
        board.startNewGame(true, playsRed);

        panelOpen = false;

        onlineGameStarted = true;

        setState(2);
    }

    @Override
    public void pause() {
    }

    /**
     * heightOffset pushes the top panel up and the bottom panel down by the same amount, which
     * keeps the two panels mirrored.
     */
    void drawScreen(float heightOffset) {
        GL10 gl10 = glGraphics.getGL();

        spriteBatch.beginBatch(GameAssets.uiTexture);

        // Panel backgrounds: the localPlayer panel at +344, and the remotePlayer panel at -344
        // turned by 180.
        spriteBatch.drawSprite(
                0.0F, 344.0F + heightOffset, GameAssets.uiSprites[9]);
        spriteBatch.drawSprite(
                0.0F, -344.0F - heightOffset, 180.0F, GameAssets.uiSprites[9]);
        spriteBatch.drawSprite(
                26.0F, 382.0F + heightOffset, GameAssets.uiSprites[7]);
        spriteBatch.drawSprite(
                26.0F, -382.0F - heightOffset, GameAssets.uiSprites[7]);

        float redShake = 0.0F;
        float blackShake = 0.0F;

        // Short shake of the player icons right after their timer value changes
        if ((board.localPlayer.timeLeft < 7.0F) && (board.localPlayer.timeLeft >= 0.0F)) {
            // For example, timeLeft 5.2 leaves remainder 0.2, which falls in the step above 0.15,
            // so the icon moves 6 units. Values of 7 or more and negative values never shake.
            float remainder = board.localPlayer.timeLeft - (int) board.localPlayer.timeLeft;
            if (remainder < 0.3F) {
                if (remainder > 0.26F)
                    redShake = -2.0F;
                else if (remainder > 0.15F)
                    redShake = 6.0F;
                else if (remainder > 0.1F)
                    redShake = -1.0F;
                else if (remainder > 0.0F) {
                    redShake = 3.0F;
                }
            }
        }

        // The remotePlayer icon shakes only in the local game, state 1.
        if ((gameState == 1) && (board.remotePlayer.timeLeft < 7.0F) && (board.remotePlayer.timeLeft >= 0.0F)) {
            float remainder = board.remotePlayer.timeLeft - (int) board.remotePlayer.timeLeft;
            if (remainder < 0.3F) {
                if (remainder > 0.26F)
                    blackShake = -2.0F;
                else if (remainder > 0.15F)
                    blackShake = 6.0F;
                else if (remainder > 0.1F)
                    blackShake = -1.0F;
                else if (remainder > 0.0F) {
                    blackShake = 3.0F;
                }
            }
        }

        // The counters show the whole part of shownTimeLeft, never below 0; for example, 12.9
        // shows 12.
        int redEnergy = (int) board.localPlayer.shownTimeLeft;
        int blackEnergy = (int) board.remotePlayer.shownTimeLeft;
        if (redEnergy < 0) redEnergy = 0;
        if (blackEnergy < 0) blackEnergy = 0;

        if ((gameState == 2) || (gameState == 1)) {
            spriteBatch.drawSprite(210.0F, 332.0F + heightOffset, GameAssets.uiSprites[46]);

            if (gameState == 1) {
                spriteBatch.drawSprite(210.0F, -332.0F - heightOffset, GameAssets.uiSprites[46]);
            }

            scoreFont.drawText(
                    208.0F, 382.0F + heightOffset,
                    Integer.toString(redEnergy), 2, 0.33F);
            if (gameState == 1) {
                scoreFont.drawText(
                        208.0F, -382.0F - heightOffset,
                        Integer.toString(blackEnergy), 2, 0.33F, true);
            } else {
                scoreFont.drawText(
                        208.0F, -382.0F - heightOffset,
                        Integer.toString(blackEnergy), 2, 0.33F);
            }
        }

        // Bars are drawn at their full width of 386 outside play. In states 1 and 2 they scale
        // with shownTimeLeft / 50, so 25 gives 193, and a value of 0 or less draws no bar.
        float redEnergyBarWidth = 386.0F;

        if ((gameState == 1) || (gameState == 2)) {
            redEnergyBarWidth = 386.0F * board.localPlayer.shownTimeLeft / 50.0F;
        }
        if (redEnergyBarWidth > 0.0F) {
            spriteBatch.drawSpriteAligned(-166.0F, 382.0F + heightOffset, redEnergyBarWidth, 1.0F, 1, GameAssets.uiSprites[8]);
        }

        float blackEnergyBarWidth = 386.0F;

        if ((gameState == 1) || (gameState == 2)) {
            blackEnergyBarWidth = 386.0F * board.remotePlayer.shownTimeLeft / 50.0F;
        }
        if (blackEnergyBarWidth > 0.0F) {
            spriteBatch.drawSpriteAligned(-166.0F, -382.0F - heightOffset, blackEnergyBarWidth, 1.0F, 1, GameAssets.uiSprites[8]);
        }

        // The avatar badge uses sprite 10 when the player is on whiteSide and 11 otherwise.
        spriteBatch.drawSprite(-180.0F, 355.0F + heightOffset - redShake, GameAssets.uiSprites[board.localPlayer.whiteSide ? 10 : 11]);

        // When not online, the bottom panel is rotated 180 degrees so it faces the second
        // player across the device.
        spriteBatch.drawSprite(-180.0F, -355.0F - heightOffset + blackShake, board.online ? 0.0F : 180.0F, GameAssets.uiSprites[board.remotePlayer.whiteSide ? 10 : 11]);

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.worldTexture);
        spriteBatch.drawSprite(-110.0F, 310.0F + heightOffset, 0.575F, 0.575F, GameAssets.worldIcons[board.localPlayer.country]);

        // In a local game both panels show localPlayer's flag.
        spriteBatch.drawSprite(-110.0F, -310.0F - heightOffset, 0.575F, 0.575F, board.online ? 0.0F : 180.0F, GameAssets.worldIcons[(board.online) ? board.remotePlayer.country : board.localPlayer.country]);
        spriteBatch.endBatch();

        setSoftTextColor();

        textRenderer.drawText(
                20.0F, 310.0F + heightOffset,
                board.localPlayer.displayName, 1, 20);

        // Without an online opponent, the second name is the fixed text Player 2, rotated with its
        // panel.
        textRenderer.drawText(
                20.0F, -310.0F - heightOffset,
                (board.online) ? board.remotePlayer.displayName : "Player 2", 1, 20, (board.online) ? 0.0F : 180.0F);

        textBuffer.setLength(0);

        // Online play shows the level name. Local play shows the localWins, localLosses and localDraws
        // tallies, and the bottom panel swaps localWins and localLosses.
        if (board.online) {
            textBuffer.append(levelNames[scoreToLevel(board.localPlayer.rating)]);
        } else {
            textBuffer.append(localWins);
            textBuffer.append(winsLabel);
            textBuffer.append(" ");
            textBuffer.append(localLosses);
            textBuffer.append(lossesLabel);
            textBuffer.append(" ");
            textBuffer.append(localDraws);
            textBuffer.append(drawsLabel);
        }

        textRenderer.drawText(
                -91.0F, 310.0F + heightOffset,
                textBuffer.toString(), 1, 20);

        textRenderer.drawText(
                160.0F, 310.0F + heightOffset,
                board.redScoreText, 1, 20);

        textRenderer.drawText(
                160.0F, -310.0F - heightOffset,
                board.blackScoreText, 1, 20, (board.online) ? 0.0F : 180.0F);

        textBuffer.setLength(0);

        if (board.online) {
            textBuffer.append(levelNames[scoreToLevel(board.remotePlayer.rating)]);
        } else {
            textBuffer.append(localLosses);
            textBuffer.append(winsLabel);
            textBuffer.append(" ");
            textBuffer.append(localWins);
            textBuffer.append(lossesLabel);
            textBuffer.append(" ");
            textBuffer.append(localDraws);
            textBuffer.append(drawsLabel);
        }

        textRenderer.drawText(
                -91.0F, -310.0F - heightOffset,
                textBuffer.toString(), 1, 20, (board.online) ? 0.0F : 180.0F);

        resetColor();

        // playerTwo's avatar is drawn only online; playerOne's avatar is drawn in both modes.
        if (board.online) {
            GameAssets.playerTwo.draw(glGame, spriteBatch, -180.0F, -355.0F - heightOffset + blackShake, 0.6F);
        }
        GameAssets.playerOne.draw(glGame, spriteBatch, -180.0F, 355.0F + heightOffset - redShake, 0.6F);

        spriteBatch.beginBatch(GameAssets.uiTexture);

        spriteBatch.drawSprite(-180.0F, 355.0F + heightOffset - redShake, GameAssets.uiSprites[12]);

        spriteBatch.drawSprite(-180.0F, -355.0F - heightOffset + blackShake, GameAssets.uiSprites[12]);

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.stoneTexture);

        int stoneStyle = GameActivity.saveData.stoneStyle;
        // stoneSprites holds 14 sprites per style, 7 per colour, so the index is stoneStyle * 14 +
        // type + 0 or 7. For example, style 1, type 2 and offset 7 give 23.
        int redRowOffset = (board.flipped) ? 0 : 7;
        int blackRowOffset = (board.flipped) ? 7 : 0;
        int capturedKind = board.capturedKind;
        int redMissingSlots = 0;
        int blackMissingSlots = 0;

        // Captured pieces; empty kinds are skipped so the row stays packed
        for (int type = 0; type < 6; type++) {
            // For counts 2, 0, 1 in the first three kinds, type 0 draws at x -110 and type 2,
            // after one skipped kind, at (2 - 1) * 43 - 110 = -67.
            int redCount = board.capturedPieces.firstCounts[type];
            if (redCount > 0) {
                spriteBatch.drawSprite(
                        (type - redMissingSlots) * 43 - 110.0F, 343.0F + heightOffset + 1.0F, 0.6F, 0.6F, GameAssets.stoneLarge);
                spriteBatch.drawSprite(
                        (type - redMissingSlots) * 43 - 110.0F, 343.0F + heightOffset, 0.6F, 0.6F, GameAssets.stoneBase);
                spriteBatch.drawSprite(
                        (type - redMissingSlots) * 43 - 110.0F, 343.0F + heightOffset, 0.6F, 0.6F, GameAssets.stoneSprites[stoneStyle * 14 + type + redRowOffset]);
            }
            // The badge marks board.capturedKind on the localPlayer row at +343 when redTurn
            // differs from flipped, and on the remotePlayer row at -346 otherwise. It is drawn
            // even when that kind's count is 0.
            if ((type == capturedKind) && (board.redTurn != board.flipped)) {
                spriteBatch.drawSprite(
                        -109.5F + ((capturedKind - redMissingSlots) * 43), 363.0F + heightOffset, 0.5F, 0.5F, GameAssets.stoneBadge);
            }
            redMissingSlots += ((redCount == 0) ? 1 : 0);

            int blackCount = board.capturedPieces.secondCounts[type];
            if (blackCount > 0) {
                spriteBatch.drawSprite(
                        (type - blackMissingSlots) * 43 - 110.0F, -346.0F - heightOffset + 1.0F, 0.6F, 0.6F, GameAssets.stoneLarge);
                spriteBatch.drawSprite(
                        (type - blackMissingSlots) * 43 - 110.0F, -346.0F - heightOffset, 0.6F, 0.6F, (board.online) ? 0.0F : 180.0F, GameAssets.stoneBase);
                spriteBatch.drawSprite(
                        (type - blackMissingSlots) * 43 - 110.0F, -346.0F - heightOffset, 0.6F, 0.6F, (board.online) ? 0.0F : 180.0F, GameAssets.stoneSprites[stoneStyle * 14 + type + blackRowOffset]);
            }
            if ((type == capturedKind) && (board.redTurn == board.flipped))
                spriteBatch.drawSprite(
                        -111.0F + (capturedKind - blackMissingSlots) * 43, -364.0F - heightOffset, 0.5F, 0.5F, 180.0F, GameAssets.stoneBadge);
            blackMissingSlots += ((blackCount == 0) ? 1 : 0);
        }
        spriteBatch.endBatch();

        setSoftTextColor();

        // Both counters are reset for the labels.
        redMissingSlots = blackMissingSlots = 0;
        for (int type = 0; type < 6; type++) {
            int redCount = board.capturedPieces.firstCounts[type];
            if (redCount > 0) {
                // numberLabels is indexed by count - 1, so every count drawn must be from 1 up to
                // the length of numberLabels.
                textRenderer.drawText(
                        -95 + (type - redMissingSlots) * 43, 343.0F + heightOffset + 12.0F, numberLabels[(redCount - 1)], 0, 19);
            }
            redMissingSlots += ((redCount == 0) ? 1 : 0);

            int blackCount = board.capturedPieces.secondCounts[type];
            if (blackCount > 0) {
                textRenderer.drawText(
                        ((board.online) ? -95 : -125) + (type - blackMissingSlots) * 43, -346.0F - heightOffset + ((board.online) ? 12 : -12), numberLabels[(blackCount - 1)], 0, 19, (board.online) ? 0.0F : 180.0F);
            }

            blackMissingSlots += ((blackCount == 0) ? 1 : 0);
        }
        resetColor();

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.uiTexture);

        // Result icons appear only in result states 3 and 4, after 2 s. They come from uiSprites
        // starting at index 77.
        if (((gameState == 3) || (gameState == 4)) && (animTime > 2.0F)) {
            spriteBatch.drawSprite(
                    146.0F, 342.0F + heightOffset, GameAssets.uiSprites[(board.localPlayer.result + 77)]);
            spriteBatch.drawSprite(
                    146.0F, -342.0F - heightOffset, GameAssets.uiSprites[(board.remotePlayer.result + 77)]);
        }

        if ((gameState == 2) || (gameState == 1)) {
            gl10.glColor4f(1.0F, 1.0F, 1.0F, 0.5F);
            if (board.redTurn == board.localPlayer.whiteSide) {
                spriteBatch.drawSprite(0.0F, -344.0F - heightOffset, 233.0F, 56.0F, GameAssets.worldDot);
            } else {
                spriteBatch.drawSprite(0.0F, 344.0F + heightOffset, 233.0F, 56.0F, GameAssets.worldDot);
            }
            spriteBatch.endBatch();

            gl10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }

        spriteBatch.endBatch();
    }

    /**
     * Rebuilds the position of game replayCursor.x by replaying its first moveCount moves from a
     * reset board. With moveCount 0 or less, no move is replayed and board.gameOver is left true.
     */
    void replayMoves(int moveCount) {
        startReplay();
        replayCursor.y = 0;
        board.gameOver = true;
        while(replayCursor.y < moveCount) {
            // only the last replayed move is played with its effects
            if(replayCursor.y == moveCount - 1)
                board.gameOver = false;
            byte square = GameActivity.saveData.notations[replayCursor.x].fromSquares[replayCursor.y];
            // Squares are stored as row * 10 + column; for example, 47 selects column 7, row 4.
            board.selectedX = square % 10;
            board.selectedY = square / 10;
            square = GameActivity.saveData.notations[replayCursor.x].toSquares[replayCursor.y];
            board.commitMove(square % 10, square / 10);
            ++replayCursor.y;
        }
    }

    /**
     * Only records the side. update calls endGame on its next frame and clears the request, so if
     * this is called several times before then, the last side wins.
     */
    public void finishMatch(boolean playsRed) {
        if (playsRed) pendingMatchSide = 1;
        else pendingMatchSide = 2;
    }

    // one level per 2000 points, from 0 up to 12
    int scoreToLevel(int score) {
        if(score < 2000)
            return 0;
        if(score > 24000)
            return 12;
        // For example, 9999 gives 4, and 24000 gives 12, the same level as the cap gives anything
        // above it.
        return score/2000;
    }

    /**
     * Turns a board tap into a move attempt, then advances the clocks during play and the board
     * animations on every call. A tap reaches the board only outside the result states and,
     * online, only when redTurn equals localPlayer.whiteSide.
     */
    void handleBoardTap() {
        if(buttons.touches[boardButtonId].tapped) {
            buttons.touches[boardButtonId].tapped = false;
            // A tap while statsPanel is positive only clears statsPanel and does not reach the board.
            if(statsPanel>0)
                statsPanel=0;
            else if (gameState != 4 && gameState != 3 &&
                    (!board.online || board.redTurn == board.localPlayer.whiteSide)) {
                // touch position to board column (0..8) and row (0..9)
                int x = (int)(buttons.touches[boardButtonId].grabX / 70.0f / baseScale + 4.5f);
                // For example, grabX 0 with baseScale 1 gives 4.5, column 4; grabY -190 with
                // fontScale 1 gives 2.5, row 2. The clamps keep taps beyond the board's edge on
                // the outer squares.
                int y = (int)(buttons.touches[boardButtonId].grabY / 76.0f / fontScale + 5.0f);
                if(x<0) x=0;
                if(x>8) x=8;
                if(y<0) y=0;
                if(y>9) y=9;
                // Only a tap result of 1 becomes a move, and it is passed as the local player's
                // own move.
                if(board.tap(x, y)==1)
                    handleTouch(true, x, y);
            }
        }
        if(gameState == 2 || gameState == 1) {
            // Clocks advance only in states 1 and 2; the result and replay screens still run the
            // animation steps below.
            board.updateClocks(frameDelta);
        }
        // queuePaused is overwritten every frame, so it holds only the latest result of advanceCells.
        queuePaused = board.advanceCells(frameDelta);
        board.updateAnimations(frameDelta);
        panelSlideTime += frameDelta;
    }

    /**
     * Draws the side panel that replaces the player panels: backgrounds, only the enabled buttons,
     * the emote icons for the current row and the button labels. Top buttons move by -heightOffset
     * and bottom ones by +heightOffset, so both halves slide away from the centre as the offset
     * grows.
     */
    void drawMenu(float heightOffset) {
        float pressShift;
        spriteBatch.beginBatch(GameAssets.uiTexture);
        spriteBatch.drawSprite(0, 344+heightOffset, GameAssets.uiSprites[9]);
        spriteBatch.drawSprite(0, -344-heightOffset, 180, GameAssets.uiSprites[9]);
        spriteBatch.drawSprite(210, 344 + heightOffset, GameAssets.uiSprites[46]);
        if(gameState == 1)
            spriteBatch.drawSprite(210, -344 - heightOffset, GameAssets.uiSprites[46]);

        BoardSlot button = buttons.touches[resignButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            spriteBatch.drawSprite(button.x + pressShift, button.y - heightOffset + pressShift, GameAssets.uiSprites[58]);
        }
        button = buttons.touches[ drawButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            spriteBatch.drawSprite(button.x + pressShift, button.y - heightOffset + pressShift, GameAssets.uiSprites[58]);
        }
        button = buttons.touches[ topResignButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            spriteBatch.drawSprite(button.x + pressShift, button.y - heightOffset + pressShift, GameAssets.uiSprites[58]);
        }
        button = buttons.touches[topBackButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            spriteBatch.drawSprite(button.x + pressShift, button.y - heightOffset + pressShift, GameAssets.uiSprites[58]);
        }
        button = buttons.touches[bottomResignButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            spriteBatch.drawSprite(button.x + pressShift, button.y + heightOffset + pressShift, GameAssets.uiSprites[58]);
        }
        button = buttons.touches[bottomBackButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            spriteBatch.drawSprite(button.x + pressShift, button.y + heightOffset + pressShift, GameAssets.uiSprites[58]);
        }

        spriteBatch.endBatch();

        spriteBatch.beginBatch(GameAssets.worldTexture);

        button = buttons.touches[iconLeftId];
        if(button.enabled) {
            pressShift = button.held?3:0;
            // Icon frames come in triples per emoteRow. For example, emoteRow 2 uses 3, 4 and 5
            // for the three icons. Below 1, the fixed frames 0, 4 and 8 are used.
            int frame = emoteRow < 1 ? 0 : emoteRow * 3 - 3;
            spriteBatch.drawSprite(button.x + pressShift, button.y + heightOffset + pressShift, GameAssets.worldButtons[frame]);
        }
        button = buttons.touches[iconMidId];
        if(button.enabled) {
            pressShift = button.held?3:0;
            int frame = emoteRow < 1 ? 4 : emoteRow * 3 - 2;
            spriteBatch.drawSprite(button.x + pressShift, button.y + heightOffset + pressShift, GameAssets.worldButtons[frame]);
        }
        button = buttons.touches[ iconRightId];
        if(button.enabled) {
            pressShift = button.held?3:0;
            int frame = emoteRow < 1 ? 8 : emoteRow * 3 - 1;
            spriteBatch.drawSprite(button.x + pressShift, button.y + heightOffset + pressShift, GameAssets.worldButtons[frame]);
        }
        spriteBatch.endBatch();

        Resources resources = activity.getResources();
        setSoftTextColor();
        button = buttons.touches[resignButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            textRenderer.drawText(button.x + pressShift, button.y - heightOffset + pressShift, resources.getString(R.string.Resign),
                    0, 27);
        }
        button = buttons.touches[ drawButton];
        if(button.enabled) {
            pressShift = button.held?3:0;
            textRenderer.drawText(button.x + pressShift, button.y - heightOffset + pressShift, resources.getString(R.string.Back),
                    0, 27);
        }
        button = buttons.touches[ topResignButton];
        if(button.enabled) {
            // Labels of the four local-game buttons shift 1 unit in x and 3 in y when pressed,
            // while their sprites shift 3 both ways.
            pressShift = button.held?1:0;
            textRenderer.drawText(button.x + pressShift, button.y - heightOffset + pressShift*3, resources.getString(R.string.Resign),
                    0, 27, 180);
        }
        button = buttons.touches[topBackButton];
        if(button.enabled) {
            pressShift = button.held?1:0;
            textRenderer.drawText(button.x + pressShift, button.y - heightOffset + pressShift*3, resources.getString(R.string.Back),
                    0, 27, 180);
        }
        button = buttons.touches[ bottomResignButton];
        if(button.enabled) {
            pressShift = button.held?1:0;
            textRenderer.drawText(button.x + pressShift, button.y + heightOffset + pressShift*3, resources.getString(R.string.Resign),
                    0, 27);
        }
        button = buttons.touches[ bottomBackButton];
        if(button.enabled) {
            pressShift = button.held?1:0;
            textRenderer.drawText(button.x + pressShift, button.y + heightOffset + pressShift*3, resources.getString(R.string.Back),
                    0, 27);
        }
        resetColor();
    }

    /**
     * Builds all per-run objects, called from updateLoading on the fourth loading frame. It
     * recomputes the sizes, creates the board, cursors and list states, loads the label tables and
     * registers every button. Fields such as board, entries and the button ids exist only after it
     * runs, and updateLoading leaves state 0 only after that frame.
     */
    void initLayout() {
        visible = false;
        animTime = 0;
        lastEmoteTime = 0;
        pendingMatchSide = 0;

        designWidth = glGraphics.getWidth() * 800.0f / glGraphics.getHeight();
        designHeight = 800;
        halfWidth = (designWidth) / 2;
        halfHeight = 400;
        scale = designWidth / 630;
        baseScale = scale;
        // The cap makes 760*scale exactly 576 (576/760 = 0.75789475). For example, designWidth 480
        // gives scale 0.762, which is capped. baseScale keeps the uncapped value, so
        // board.offsetY and the board button width may differ from fontScale and offsetX.
        if(576 < 760 * scale) {
            scale = 0.75789475f;
        }
        fontScale = scale;
        board = new XiangqiBoard();
        board.screenScale = scale;
        board.baseScale = baseScale;
        board.fontScale = fontScale;
        rankCounter = new Tween();
        replayCursor = new GridCell();
        savedGamesList = new SelectionSlot();
        leaderboardList = new SlotPosition();
        friendsList = new SlotAllocator();
        ownEmote = new FrameAnimation();
        opponentEmote = new FrameAnimation();
        textBuffer = new StringBuffer("");
        moveQueue = new EffectPool();
        Resources resources = activity.getResources();
        board.localPlayer.country = FrameworkUtils.getCountryCode(this.countryCode);

        loadCountryNames();

        animOffsets = new float[3];
        entries = new ArrayList<Pair<Integer, String>>();
        entries.add(new Pair<Integer, String>(1, resources.getString(R.string.DrPipe)));
        entries.add(new Pair<Integer, String>(2, resources.getString(R.string.DrDriving)));
        entries.add(new Pair<Integer, String>(3, resources.getString(R.string.DrJanggi)));
        entries.add(new Pair<Integer, String>(4, resources.getString(R.string.DrReversi)));
        entries.add(new Pair<Integer, String>(5, resources.getString(R.string.DrGomoku)));
        entries.add(new Pair<Integer, String>(6, resources.getString(R.string.DrChess)));
        entries.add(new Pair<Integer, String>(7, resources.getString(R.string.DrComputer)));
        entries.add(new Pair<Integer, String>(8, resources.getString(R.string.DrCheckers)));
        entries.add(new Pair<Integer, String>(9, resources.getString(R.string.DrShogi)));
        entries.add(new Pair<Integer, String>(10, resources.getString(R.string.DrRocket)));
        entries.add(new Pair<Integer, String>(11, resources.getString(R.string.DrPair)));
        entries.add(new Pair<Integer, String>(13, resources.getString(R.string.DrParking4)));
        entries.add(new Pair<Integer, String>(14, resources.getString(R.string.DrSudoku)));
        entries.add(new Pair<Integer, String>(15, resources.getString(R.string.Dr1010)));

        columnLabels = new String[9];
        columnLabels[0] = resources.getString(R.string.alphabet1);
        columnLabels[1] = resources.getString(R.string.alphabet2);
        columnLabels[2] = resources.getString(R.string.alphabet3);
        columnLabels[3] = resources.getString(R.string.alphabet4);
        columnLabels[4] = resources.getString(R.string.alphabet5);
        columnLabels[5] = resources.getString(R.string.alphabet6);
        columnLabels[6] = resources.getString(R.string.alphabet7);
        columnLabels[7] = resources.getString(R.string.alphabet8);
        columnLabels[8] = resources.getString(R.string.alphabet9);

        // Ten labels cover counts 1 to 10; drawScreen and drawReplay index them by count - 1.
        numberLabels = new String[10];
        numberLabels[0] = "1";
        numberLabels[1] = "2";
        numberLabels[2] = "3";
        numberLabels[3] = "4";
        numberLabels[4] = "5";
        numberLabels[5] = "6";
        numberLabels[6] = "7";
        numberLabels[7] = "8";
        numberLabels[8] = "9";
        numberLabels[9] = "10";
        gamesLabel = resources.getString(R.string.G);
        winsLabel = resources.getString(R.string.W);
        lossesLabel = resources.getString(R.string.L);
        drawsLabel = resources.getString(R.string.D);
        // Thirteen names, matching scoreToLevel's range of 0 to 12.
        levelNames = new String[13];
        levelNames[0]="Class J";
        levelNames[1]="Class I";
        levelNames[2]="Class H";
        levelNames[3]="Class G";
        levelNames[4]="Class F";
        levelNames[5]="Class E";
        levelNames[6]="Class D";
        levelNames[7]="Class C";
        levelNames[8]="Class B";
        levelNames[9]="Class A";
        levelNames[10]="Expert";
        levelNames[11]="National Master";
        levelNames[12]="Senior Master";

        // Nine labels, one per emote of the 3 by 3 grid; drawBanners indexes them by each
        // animation's frameIndex.
        emoteLabels = new String[9];
        emoteLabels[0] = resources.getString(R.string.Hello);
        emoteLabels[1] = resources.getString(R.string.NiceToMeetYou);
        emoteLabels[2] = resources.getString(R.string.GoodBye);
        emoteLabels[3] = resources.getString(R.string.GoodMove);
        emoteLabels[4] = resources.getString(R.string.OhMyGod);
        emoteLabels[5] = resources.getString(R.string.OneMoreGame);
        emoteLabels[6] = resources.getString(R.string.Congratulations);
        emoteLabels[7] = resources.getString(R.string.ThankYou);
        emoteLabels[8] = resources.getString(R.string.ILoveYou);

        // The menu icons are spaced at 20% of designWidth, kept within 90 to 98. designWidth 450
        // gives 90, and 480 gives 96.
        float pitch = designWidth*.2f;
        if (pitch < 90) pitch = 90;
        if (pitch > 98) pitch = 98;
        // refreshPlayers can run only now that board exists; if called earlier it returns without
        // effect.
        refreshPlayers();
        // buttons.add returns an id that later indexes buttons.touches. The board button's size
        // follows baseScale and fontScale, the same factors that place the drawn squares.
        boardButtonId = buttons.add(1, -1, 0, 0, baseScale*315, fontScale*380);
        bottomPanelButton = buttons.add(1, -1, 200, 348, 30, 52);
        topPanelButton = buttons.add(1, -1, 200, -348, 30, 52);
        bottomAvatarButton= buttons.add(1, -1, -200, 355, 54, 60);
        topAvatarButton = buttons.add(1, -1, -200, -355, 54, 60);

        statsPanelCloseArea = buttons.add(1, -1, 0, -60, 190, 180);
        rematchButton = buttons.add(1, -1, -100, 208, 70, 70);
        exitButton= buttons.add(1, -1, 100, 208, 70, 70);

        firstMenuButton = buttons.add(1, -1, -pitch*2, 352, 44, 48);
        secondMenuButton = buttons.add(1, -1, -pitch, 352, 44, 48);
        thirdMenuButton = buttons.add(1, -1, 0, 352, 44, 48);
        fourthMenuButton = buttons.add(1, -1, pitch, 352, 44, 48);
        fifthMenuButton = buttons.add(1, -1, pitch*2, 352, 44, 48);

        restartButton = buttons.add(1, -1, -77, -238, 160, 56);
        autoMatchButton= buttons.add(1, -1, -77, -125, 160, 58);
        ownProfileButton = buttons.add(1, -1, -170, -2, 60, 60);
        achievementsButton = buttons.add(1, -1, 168, 114, 50, 50);
        storeButton = buttons.add(1, -1, 169, 230, 50, 50);
        listButtonId = buttons.add(1, -1, 0, 56, 230, 230);

        profileButton = buttons.add(1, -1, -182, -240, 40, 50);
        // watchButton and channelButton occupy the same rectangle.
        watchButton = buttons.add(1, -1, 182, -240, 40, 50);
        channelButton = buttons.add(1, -1, 182, -240, 40, 50);
        inviteButton = buttons.add(1, -1, 96, -240, 40, 50);
        bannerId = buttons.add(1, -1, 0, 155, 211, 38);
        keepButton = buttons.add(1, -1, -200, -368, 38, 38);
        savedGamesButton = buttons.add(1, -1, 200, -368, 38, 38);

        firstMoveButton = buttons.add(1, -1, -176, 348, 38, 34);
        previousMoveButton = buttons.add(1, -1, -96, 348, 38, 34);
        nextMoveButton = buttons.add(1, -1, 96, 348, 38, 34);
        lastMoveButton = buttons.add(1, -1, 176, 348, 38, 34);

        resignButton = buttons.add(1, -1, -108, -350, 70, 46);
        drawButton = buttons.add(1, -1, 108, -350, 70, 46);
        topResignButton = buttons.add(1, -1, -116, -350, 70, 46);
        topBackButton = buttons.add(1, -1, 84, -350, 70, 46);
        bottomResignButton = buttons.add(1, -1, -116, 350, 70, 46);
        bottomBackButton = buttons.add(1, -1, 84, 350, 70, 46);

        forfeitButton = buttons.add(1, -1, 195, 350, 30, 46);
        iconLeftId = buttons.add(1, -1, -160, 347, 56, 54);
        iconMidId = buttons.add(1, -1, -40, 347, 56, 54);
        iconRightId = buttons.add(1, -1, 80, 347, 56, 54);

        optionButton1Id = buttons.add(1, -1, -170, -210, 50, 50);
        optionButton2Id = buttons.add(1, -1, -50, -210, 50, 50);
        stoneButtonId= buttons.add(1, -1, 66.6f, -210, 50, 50);
        menuButtonId = buttons.add(1, -1, 180, -210, 50, 50);

        // signOutButtonId and signInButtonId occupy the same rectangle.
        signOutButtonId = buttons.add(1, -1, 0, -80, 130, 30);
        signInButtonId = buttons.add(1, -1, 0, -80, 130, 30);
        resetStatsButtonId = buttons.add(1, -1, 0, 40, 130, 30);

        // The back button sits 20 units inside the right edge at y -264, close to where
        // drawWaiting parks the spinner at (halfWidth - 30, -264).
        backButtonId = buttons.add(1, -1, halfWidth - 20, -264, 20, 20);
        exitYesButton = buttons.add(1, -1, -100, 300, 70, 46);
        exitNoButton = buttons.add(1, -1, 100, 300, 70, 46);
        exitGridArea = buttons.add(1, -1, 0, -50, 225, 225);

        // Drawn at y -500, outside the -400 to 400 range onTouch maps, so no text shows on screen.
        textRenderer.drawText(0,-500,resources.getString(R.string.WaitingForPlayer),0,30);

    }

    /**
     * Left empty: update both handles input and draws the frame.
     */
    @Override
    public void render(float deltaTime) {

    }

	/**
	 * Handles the online result. Board animations and emotes keep running, Rematch and Exit become
	 * tappable after 2 s, and the stats and panel buttons act only on frames where neither of
	 * those fired.
	 */
	void updateOnlineResult() {
		handleBoardTap();
		updateEmotes();
		if (animTime > 2) {
			if (!buttons.touchAt(rematchButton).enabled)
				buttons.enable(rematchButton);
			if (!buttons.touchAt(exitButton).enabled)
				buttons.enable(exitButton);
		}
		if (buttons.consumeTap(rematchButton)) {
			// A short rated game raises counter in finishRatedGame, so leaving stops
			// setting readyRequested after two of them.
			if (phase != 7 && counter < 2) {
				readyRequested = true;
			}
		} else if (GameActivity.keepScreenOn && animTime > 3) {
			leaveMatchRequested = true;
		} else if (buttons.consumeTap(exitButton)) {
			leaveMatchRequested = true;
		} else {
			// statsPanel records the open panel: 0 for none, 1 for main, 2 for alt. Tapping the open
			// panel's button closes it.
			if (buttons.consumeTap(bottomAvatarButton)) {
				if (statsPanel == 1)
					statsPanel = 0;
				else
					statsPanel = 1;
			}
			if (buttons.consumeTap(topAvatarButton)) {
				if (statsPanel == 2)
					statsPanel = 0;
				else
					statsPanel = 2;
			}
			// A tap on the central area closes any open overlay; otherwise at most one panel
			// button acts this frame.
			if (buttons.consumeTap(statsPanelCloseArea)) {
				statsPanel = 0;
			} else if (buttons.consumeTap(bottomPanelButton)) {
				togglePanel();
			} else if (buttons.consumeTap(forfeitButton)) {
				if (!panelOpen || emoteRow <= 0)
					togglePanel();
				else
					emoteRow = 0;
			}
		}
	}

	/**
	 * The move buttons each rebuild the position first when replayCursor.visible is set, and then
	 * return without stepping.
	 */
	void updateReplay() {
		handleBoardTap();
		// Keep toggles whether this saved game is kept and asks for a save.
		if (buttons.consumeTap(keepButton)) {
			GameActivity.saveData.notations[replayCursor.x].keep = !GameActivity.saveData.notations[replayCursor.x].keep;
			saveRequested = true;
		} else if (buttons.consumeTap(nextMoveButton)) { // step one move forward
			// -1 matches no column or row, so drawPieces' recording branch draws every captured
			// stone.
			board.stepBackX = -1;
			board.stepBackY = -1;
			board.smartMove = true;
			// After a board tap, this press only rebuilds the saved position at the current move
			// and applies no step.
			if (replayCursor.visible) {
				board.smartMove = false;
				if (replayCursor.y == 0)
					board.clearUndo();
				// replayMoves counts the cursor back up to the value it was given, so
				// replayCursor.y ends where it started.
				replayMoves(replayCursor.y);
				board.smartMove = true;
				replayCursor.visible = false;
				queuePaused = false;
				return;

			}

			// Steps only while moves remain; at the end a tap does nothing but clear queuePaused.
			if (replayCursor.y < replayCursor.slot) {
				// squares are stored as y * 10 + x
				byte from = GameActivity.saveData.notations[replayCursor.x].fromSquares[replayCursor.y];
				byte to = GameActivity.saveData.notations[replayCursor.x].toSquares[replayCursor.y];
				board.selectedX = from % 10;
				board.selectedY = from / 10;
				board.commitMove(to % 10, to / 10);
				replayCursor.y += 1;
			}
			queuePaused = false;
		} else if (buttons.consumeTap(lastMoveButton)) { // jump to the last move
			board.smartMove = false;
			board.gameOver = true;
			if (replayCursor.y < replayCursor.slot) {
				if (replayCursor.visible) {
					board.smartMove = false;
					if (replayCursor.y == 0)
						board.clearUndo();
					replayMoves(replayCursor.y);
					board.smartMove = true;
					queuePaused = false;
					replayCursor.visible = false;
					return;
				}
				while (replayCursor.y < replayCursor.slot) {
					// board.gameOver stays true for every replayed move except the last one.
					if (replayCursor.y == replayCursor.slot - 1)
						board.gameOver = false;
					byte from = GameActivity.saveData.notations[replayCursor.x].fromSquares[replayCursor.y];
					byte to = GameActivity.saveData.notations[replayCursor.x].toSquares[replayCursor.y];
					board.selectedX = from % 10;
					board.selectedY = from / 10;
					board.commitMove(to % 10, to / 10);
					replayCursor.y += 1;

				}
				board.smartMove = true;
			}
			// resetScales and the flag resets run even when the cursor was already at the last
			// move.
			board.resetScales();
			queuePaused = false;
			board.smartMove = true;
		} else if (buttons.consumeTap(firstMoveButton)) { // back to the start
			if (replayCursor.visible) {
				board.smartMove = false;
				if (replayCursor.y == 0)
					board.clearUndo();
				replayMoves(replayCursor.y);
				replayCursor.visible = false;
				board.smartMove = true;
				return;
			}
			// startReplay resets the board to the saved game's start with the saved side, and the
			// undo history is cleared as well.
			startReplay();
			replayCursor.y = 0;
			board.smartMove = true;
			queuePaused = false;
			board.clearUndo();
		} else if (buttons.consumeTap(previousMoveButton)) { // step one move back
			// The last move's squares are copied first, because replayMoves rebuilds the board
			// before they are used below.
			int toX = board.moveToX, toY = board.moveToY, fromX = board.prevFromX, fromY = board.prevFromY;
			board.stepBackX = fromX;
			board.stepBackY = fromY;
			board.smartMove = false;
			if (replayCursor.visible) {
				if (replayCursor.y == 0)
					board.clearUndo();
				replayMoves(replayCursor.y);
				replayCursor.visible = false;
				board.smartMove = true;
				return;
			} else if (replayCursor.y >= 1) {
				// Rebuilds the game one move shorter, then starts a move on the cell at the copied
				// from square when one was recorded (not -1).
				replayMoves(replayCursor.y - 1);

				board.smartMove = true;
				queuePaused = false;
				if (replayCursor.y == 0)
					board.clearUndo();

				if (fromX != -1 && fromY != -1) {
					board.cells[fromX][fromY].startMove(toX, toY, fromX, fromY);
				}

				return;
			}
		} else if (buttons.consumeTap(savedGamesButton)) {
			// The list button goes back to the saved-games screen.
			setState(9);
		} else
			return;
	}

	/**
	 * code is a result code. Code 9 gives the opposite winner of codes 7 and 8, and codes 2 and 4
	 * are losses.
	 */
	void finishLocalGame(int code) {
		boolean win = false, draw = false;
		switch (code) {
		case 1:

			// Code 1 decides by spareCountB and spareCountA reaching 0. A is checked last, so when
			// both are 0 the spareCountA branch decides.
			if (board.spareCountB == 0) {
				win = !board.localPlayer.whiteSide;
			}
			if (board.spareCountA == 0) {
				win = board.localPlayer.whiteSide;
			}
			break;
		case 2:
			break;
		case 3:
			win = true;
			break;
		case 4:
			break;
		case 5:
			win = true;
			break;
		case 6:
			draw = true;
			break;
		case 7:
			if (board.redTurn) {
				win = board.localPlayer.whiteSide;
			} else {
				win = !board.localPlayer.whiteSide;
			}
			break;
		case 8:
			if (board.redTurn) {
				win = board.localPlayer.whiteSide;
			} else {
				win = !board.localPlayer.whiteSide;
			}
			break;
		case 9:
			if (board.redTurn) {
				win = !board.localPlayer.whiteSide;
			} else {
				win = board.localPlayer.whiteSide;
			}
			break;
		}
		// The board's turn state and flash effect are cleared before the result view opens.
		board.resetTurnState();
		board.flashEffect.stop();
		// result uses 0 for the winner, 1 for the loser, 2 for a draw and 3 for a game with no
		// moves. A game with no moves changes no tally.
		if (board.moveIndex < 1) {
			board.localPlayer.result = 3;
			board.remotePlayer.result = 3;
		} else {
			if (draw) {
				localDraws += 1;
				board.localPlayer.result = 2;
				board.remotePlayer.result = 2;
			} else if (win) {
				localWins += 1;
				board.localPlayer.result = 0;
				board.remotePlayer.result = 1;
				if (!GameActivity.saveData.soundDisabled)
					GameAssets.fanfareSound.play(0.7f);
			} else {
				localLosses += 1;
				board.localPlayer.result = 1;
				board.remotePlayer.result = 0;
				if (!GameActivity.saveData.soundDisabled)
					GameAssets.loseSound.play(1.0f);
			}
		}
		// The tallies change before setState(3), so the result screen shows the new counts.
		setState(3);
	}

	/**
	 * Ends an online game once: the state 2 guard makes later calls return, because setState(4)
	 * runs at the end. It works out win, loss or draw, updates the side tallies, last-ten stats,
	 * rating and streak, stores the game, and raises the save, achievement, message and score
	 * flags.
	 */
	public void finishRatedGame(int reason) {
		if (gameState != 2)
			return;
		boolean win = false;
		boolean draw = false;
		switch (reason) {
		case 1:

			// Code 1 is a draw when the spare counts are equal. Otherwise, with spareCountA
			// larger, localPlayer wins only when not on whiteSide, and with spareCountB larger
			// only when on whiteSide.
			if (board.spareCountA == board.spareCountB) {
				draw = true;
			} else if (board.spareCountA > board.spareCountB) {
				if (!board.localPlayer.whiteSide) {
					win = true;
				}
			} else {
				if (board.localPlayer.whiteSide) {
					win = true;
				}
			}
			break;
		case 2:
			break;
		case 3:
			win = true;
			break;
		case 4:
			break;
		case 5:
			win = true;
			break;
		case 6:
			draw = true;
			break;
		case 7:
			if (board.redTurn) {
				win = board.localPlayer.whiteSide;
			} else {
				win = !board.localPlayer.whiteSide;
			}
			break;
		case 8:
			if (board.redTurn) {
				win = board.localPlayer.whiteSide;
			} else {
				win = !board.localPlayer.whiteSide;
			}
			break;
		case 9:
			if (board.redTurn) {
				win = !board.localPlayer.whiteSide;
			} else {
				win = board.localPlayer.whiteSide;
			}

			break;
		}
		board.resetTurnState();
		board.flashEffect.stop();
		// The change that setState(2) set up is cleared here, before the final change is applied
		// below.
		GameActivity.saveData.minusRating = 0;
		if (board.moveIndex < 0) {
			board.localPlayer.result = 3;
			board.remotePlayer.result = 3;
		} else {
			// Rated games under 12 moves are counted toward the back-button limit in
			// updateOnlineResult.
			if (!board.unrated && board.moveIndex < 12)
				counter++;
			// rating holds the player's rating from getRating.
			int rating = GameActivity.saveData.getRating();
			float expectedScore = FrameworkUtils.getExpectedScore(
					board.remotePlayer.rating, rating);
			float maxChange = FrameworkUtils.getMaxRatingChange(rating);
			if (draw) {
				// Side tallies skip unrated games, but addLastStat always records
				// the result.
				if (!board.unrated) {
					if (board.localPlayer.whiteSide) {
						GameActivity.saveData.whiteDraws += 1;
					} else {
						GameActivity.saveData.blackDraws += 1;
					}
				}
				GameActivity.saveData.addLastStat(1);
				board.localPlayer.result = 2;
				board.remotePlayer.result = 2;
			} else if (win) {
				if (!board.unrated) {
					if (board.localPlayer.whiteSide) {
						GameActivity.saveData.whiteWins += 1;
					} else {
						GameActivity.saveData.blackWins += 1;
					}
				}
				GameActivity.saveData.addLastStat(2);
				board.localPlayer.result = 0;
				board.remotePlayer.result = 1;
				// For example, with maxChange 40 and ease 0.25, a win gives (int)(40 * 0.75) =
				// 30. The thresholds stack, so at rating 12000 that becomes 15, then 5, then -3,
				// and it is raised to 1.
				int adjustment = (int) (maxChange * (1 - expectedScore));
				// smaller gains at high ratings
				if (rating >= 12000) {
					adjustment /= 2;
				}
				if (rating >= 11000) {
					adjustment -= 10;
				}
				if (rating >= 10000) {
					adjustment -= 8;
				}
				// A win always gains at least 1 point, unless the game is unrated, which makes it 0.
				if (adjustment < 1) {
					adjustment = 1;
				}
				if (board.unrated) {
					adjustment = 0;
				}
				board.localPlayer.setRatingChange(adjustment);
				GameActivity.saveData.rating += adjustment;
				// Streaks count wins as positive and losses as negative: a win after losses
				// restarts at 1, and a loss after wins restarts at -1.
				if (GameActivity.saveData.streak < 0) {
					GameActivity.saveData.streak = 1;
				} else {
					GameActivity.saveData.streak++;
				}
				if (!GameActivity.saveData.soundDisabled)
					GameAssets.fanfareSound.play(0.7f);
			} else {
				if (!board.unrated) {
					if (board.localPlayer.whiteSide) {
						GameActivity.saveData.whiteLosses += 1;
					} else {
						GameActivity.saveData.blackLosses += 1;
					}
				}
				GameActivity.saveData.addLastStat(3);
				board.localPlayer.result = 1;
				board.remotePlayer.result = 0;
				// A loss costs maxChange * expectedScore, truncated, and at least 1; for example,
				// 40 * 0.25 costs 10. An unrated game costs 0.
				int adjustment = (int) (maxChange * expectedScore);
				if (adjustment < 1) {
					adjustment = 1;
				}
				if (board.unrated) {
					adjustment = 0;
				}
				board.localPlayer.setRatingChange(-adjustment);
				GameActivity.saveData.rating -= adjustment;
				if (GameActivity.saveData.streak > 0) {
					GameActivity.saveData.streak = -1;
				} else {
					GameActivity.saveData.streak--;
				}
				// The loss sound is also skipped while GameActivity.paused is set.
				if (!GameActivity.saveData.soundDisabled && !GameActivity.paused)
					GameAssets.loseSound.play(1.0f);
			}

			// The finished game is copied into moveLog with the opponent's details and this
			// player's result code, then added to the saved notations.
			board.moveLog.iamWhite = board.localPlayer.whiteSide;
			board.moveLog.oppCountry = board.remotePlayer.country;
			board.moveLog.oppName = board.remotePlayer.displayName;
			board.moveLog.oppId = board.remotePlayer.playerId;
			board.moveLog.oppRating = board.remotePlayer.rating;
			board.moveLog.win = board.localPlayer.result;
			GameActivity.saveData.addNotation(board.moveLog);
			saveRequested = true;
			checkAchievementsRequested = true;
			stateMessageRequested = true;
			scoreToSubmit = GameActivity.saveData.getRating();
			// The first term adds blackWins and whiteWins as ints before any string is joined. For
			// example, 7 and 5 wins, 3 losses, 1 draw and country 45 give 12-3-1-45.
			scoreTag = GameActivity.saveData.blackWins + GameActivity.saveData.whiteWins + "-"
					+ (GameActivity.saveData.blackLosses + GameActivity.saveData.whiteLosses)
					+ "-"
					+ (GameActivity.saveData.blackDraws + GameActivity.saveData.whiteDraws)
					+ "-" + board.localPlayer.country;
		}
		// The save request and the move to state 4 run even when the result block above was
		// skipped.
		throttledSaveRequested = true;
		setState(4);
	}

	/**
	 * Applies up to ten queued moves at once under the queue lock and stops at the first empty
	 * take. animateMove acts on them only in state 2.
	 */
	void skipAnimations() {
		if (moveQueue != null) synchronized (moveQueue) {
			for (int i = 0; i < 10; i++) {
				Particle item = moveQueue.takeFirst();
				if (item == null)
					return;
				animateMove(item.kind, item.variant, item.life);
			}
		}
	}

	/**
	 * Resets the board to the start of the saved game at replayCursor.x, using its saved side and
	 * with recording on so coordinate labels show. Callers set replayCursor.y themselves.
	 */
	void startReplay() {
		queuePaused = false;
		statsPanel = 0;
		boolean whiteSide = GameActivity.saveData.notations[replayCursor.x].iamWhite;
		board.recording = true;
		board.startNewGame(false, whiteSide);
	}

	/**
	 * Resets the board for another game with localPlayer on the same side as before and recording
	 * off. Callers flip whiteSide first when the sides should swap.
	 */
	void restartGame() {
		queuePaused = false;
		statsPanel = 0;
		board.smartMove = true;
		boolean whiteSide = board.localPlayer.whiteSide;
		board.recording = false;
		board.startNewGame(false, whiteSide);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Stores only the vertical speed, which the list update methods turn into scrolling. Returning
	 * false leaves the event unconsumed by this listener.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		flingVelocity = velocityY;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Feeds raw touches to TouchButtons in design coordinates. On the title screen any release
	 * raises moreGamesRequested instead. With no buttons object the event is reported as not
	 * handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(
					activity.getApplicationContext(), this);
		// Only states 7, 8 and 9 feed the detector, so only there can a fling set flingVelocity.
		if (gameState == 7 || gameState == 8 || gameState == 9)
			gestureDetector.onTouchEvent(event);

		// screen coordinates are mapped to an 800 unit high space centred on the view
		int width = glGraphics.getWidth();
		int height = glGraphics.getHeight();
		int action = event.getActionMasked();
		float x, y;
		if (gameState == 0) {
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_POINTER_UP
					|| action == MotionEvent.ACTION_OUTSIDE
					|| action == MotionEvent.ACTION_CANCEL) {
				moreGamesRequested = true;
			}
		} else if (buttons == null) {
			handled = false;
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				int pointerIndex = event.getActionIndex();
				// For example, a 1080 by 1920 view touched at (540, 960) maps to (0, 0). Positive
				// y is lower on the screen, because getY grows downward.
				x = event.getX(pointerIndex) * 800.0f / height - width * 400.0f / height;
				y = event.getY(pointerIndex) * 800.0f / height - 400.0f;
				buttons.press(x, y);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP: {
				int pointerIndex = event.getActionIndex();
				x = event.getX(pointerIndex) * 800.0f / height - width * 400.0f / height;
				y = event.getY(pointerIndex) * 800.0f / height - 400.0f;
				buttons.tap(x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Every pointer of a move event is passed to drag, so each finger's position
				// reaches TouchButtons.
				int pointerCount = event.getPointerCount();
				for (int i = 0; i < pointerCount; i++) {
					x = event.getX(i) * 800.0f / height - width * 400.0f / height;
					y = event.getY(i) * 800.0f / height - 400.0f;
					buttons.drag(x, y);
				}
				break;
			}
			default:
				break;
			}
		}
		return handled;
	}

	/**
	 * Advances both emote animations and reads the three icon buttons. When more than one is
	 * tapped in the same frame, the last one checked wins: right, then middle, then left.
	 */
	void updateEmotes() {
		ownEmote.advance(frameDelta);
		opponentEmote.advance(frameDelta);
		int choice = 0;
		if (buttons.consumeTap(iconLeftId))
			choice = 1;
		if (buttons.consumeTap(iconMidId))
			choice = 2;
		if (buttons.consumeTap(iconRightId))
			choice = 3;
		if (choice >= 1 && choice <= 3) {
			// the first tap picks a row, the second a column of the 3x3 grid
			if (emoteRow < 1) {
				emoteRow = choice;
				return;
			}
			// && binds tighter than ||. So state 4 always allows an emote. Otherwise it needs more
			// than 5 since the last one (lastEmoteTime) and fewer than 3 sent.
			if (gameState == 4 || clock > lastEmoteTime + 5
					&& emotesSent < 3) {
				lastEmoteTime = clock;
				// For example, emoteRow 2 and choice 3 give 3 + 6 - 3 = 6. The result runs from 1
				// to 9.
				byte emote = (byte) (choice + emoteRow * 3 - 3);
				if (emote > 0 && emote < 10) {
					emoteToSend = emote;
					ownEmote.start(emote);
					emotesSent += 1;
				}
			}
			// A sent emote and a refused one both close the panel, and togglePanel also resets
			// emoteRow.
			togglePanel();
		}
	}

	/**
	 * Rematch swaps sides, restarts and returns to state 1 with the tallies kept; Exit returns to
	 * the main menu. Both taps are read in the same frame, so an Exit tap overrides a Rematch tap.
	 */
	void updateLocalResult() {
		handleBoardTap();
		if (buttons.consumeTap(bottomAvatarButton)) {
			if (statsPanel == 1)
				statsPanel = 0;
			else
				statsPanel = 1;
		}
		if (buttons.consumeTap(rematchButton)) {
			board.localPlayer.whiteSide = !board.localPlayer.whiteSide;
			restartGame();
			setState(1);
		}
		if (buttons.consumeTap(exitButton)) {
			setState(6);
		}
	}

	/**
	 * Scrolls the leaderboard the same way as the friend and saved-game lists, adds
	 * pull-past-the-end requests, and opens the player's own profile when signed in with a
	 * leaderboard entry.
	 */
	void updateLeaderboard() {
		BoardSlot touch = buttons.touches[this.listButtonId];
		// fling velocity decays until it drops below the threshold
		if (flingVelocity > 100 || flingVelocity < -100) {
			// Each frame drifts flingVelocity / 100. A fling of 1000 moves 10, then 9.5, and stops
			// once the speed is 100 or less.
			flingVelocity *= 0.95f;
		} else
			flingVelocity = 0;
		if (touch.tapped) {
			if (leaderboardList.freeIndex > 6) {
				leaderboardList.x = leaderboardList.y + touch.pressY - touch.grabY;
				// For example, with 20 rows the scroll stops at 20 * 70 - 464 = 936, and a release
				// past 1020 asks for more scores.
				if (leaderboardList.x > leaderboardList.freeIndex * 70 - 464) {
					// Pulling more than 84 past the end sets moreScoresRequested, unless the list has 100
					// or more entries. Pulling more than 70 above the top sets topScoresRequested.
					if (leaderboardList.x > leaderboardList.freeIndex * 70 - 380
							&& leaderboardList.freeIndex < 100)
						moreScoresRequested = true;
					leaderboardList.x = leaderboardList.freeIndex * 70 - 464;
				}
				if (leaderboardList.x < 0) {
					if (leaderboardList.x < -70) {
						topScoresRequested = true;
					}
					leaderboardList.x = 0;
				}
				leaderboardList.y = leaderboardList.x;
			}
			touch.tapped = false;
		}
		if (touch.held) {
			if (leaderboardList.freeIndex > 6)
				leaderboardList.x = leaderboardList.y + touch.pressY - touch.grabY;
		} else {
			// With no finger down, the fling drifts the scroll and the clamp runs every frame.
			leaderboardList.x -= flingVelocity / 100;
			if (leaderboardList.x > leaderboardList.freeIndex * 70 - 464) {

				leaderboardList.x = leaderboardList.freeIndex * 70 - 464;
			}
			if (leaderboardList.x < 0)
				leaderboardList.x = 0;
			leaderboardList.y = leaderboardList.x;
		}
		if (buttons.touches[this.profileButton].tapped) {
			buttons.touches[this.profileButton].tapped = false;
			if (GameActivity.connected && GameAssets.ownLeaderboardEntry != null) {
				if (!GameActivity.saveData.soundDisabled)
					GameAssets.clickSound.play(0.4f);
				profilePlayerId = GameActivity.playerId;
				profileRequested = true;
			}
		}
	}

	/**
	 * Watch opens the selected saved game in replay; otherwise the list scrolls and picks rows the
	 * same way as the friend list.
	 */
	void updateSavedGames() {
		if (buttons.consumeTap(watchButton)) {
			if (savedGamesList.index >= 0 && savedGamesList.index < savedGamesList.count
					&& GameActivity.saveData.notations[savedGamesList.index] != null) {
				// The cursor starts at move 0 out of slot total moves, with visible false because
				// no board tap has changed the position yet.
				replayCursor.visible = false;
				replayCursor.x = savedGamesList.index;
				replayCursor.y = 0;
				replayCursor.slot = GameActivity.saveData.notations[replayCursor.x]
						.countMoves();
				board.clearUndo();
				startReplay();
				setState(5);
			}
		} else {
			BoardSlot touch = buttons.touches[this.listButtonId];
			if (flingVelocity > 100 || flingVelocity < -100) {
				flingVelocity *= 0.95f;
			} else
				flingVelocity = 0;
			if (touch.tapped) {
				// a short drag counts as a tap on a row
				if (touch.grabY - touch.pressY < 10f && touch.pressY - touch.grabY < 10f) {
					buttons.consumeTap(this.listButtonId);

					// The cast covers the whole sum, and integer division truncates toward zero.
					// For example, pressY 0 with scroll 140 gives 360 / 70 = 5. A sum between -69
					// and 0 still selects row 0.
					int row = (int) (touch.pressY + savedGamesList.y + 220) / 70;
					if (row >= 0 && row < savedGamesList.count) {
						savedGamesList.index = row;
					}

				} else if (savedGamesList.count > 6) {
					savedGamesList.x = savedGamesList.y + touch.pressY - touch.grabY;
					if (savedGamesList.x > savedGamesList.count * 70 - 464) {

						savedGamesList.x = savedGamesList.count * 70 - 464;
					}
					if (savedGamesList.x < 0)
						savedGamesList.x = 0;
					savedGamesList.y = savedGamesList.x;
				}
				touch.tapped = false;
			}
			if (touch.held) {
				if (savedGamesList.count > 6)
					savedGamesList.x = savedGamesList.y + touch.pressY - touch.grabY;
			} else {
				savedGamesList.x -= flingVelocity / 100;
				if (savedGamesList.x > savedGamesList.count * 70 - 464) {

					savedGamesList.x = savedGamesList.count * 70 - 464;
				}
				if (savedGamesList.x < 0)
					savedGamesList.x = 0;
				savedGamesList.y = savedGamesList.x;
			}
		}
	}

	/**
	 * Keeps the sign-in, sign-out and reset buttons in step with the connection every frame, then
	 * handles one option tap. Reset stays enabled only while state is loaded, the rating is under
	 * 10000 and resetCount is under 3.
	 */
	void updateOptions() {
		if (GameActivity.connected) {
			if (buttons.touches[this.signInButtonId].enabled) {
				buttons.disable(this.signInButtonId);
			}
			if (!buttons.touches[this.signOutButtonId].enabled) {
				buttons.enable(this.signOutButtonId);
			}
			if (GameActivity.stateLoaded
					&& GameActivity.saveData.getRating() < 10000
					&& GameActivity.saveData.resetCount < 3) {
				if (!buttons.touches[this.resetStatsButtonId].enabled) {
					buttons.enable(this.resetStatsButtonId);
				}
			} else {
				if (buttons.touches[this.resetStatsButtonId].enabled) {
					buttons.disable(this.resetStatsButtonId);
				}
			}
		} else {
			if (buttons.touches[this.signOutButtonId].enabled) {
				buttons.disable(this.signOutButtonId);
			}
			if (buttons.touches[this.resetStatsButtonId].enabled) {
				buttons.disable(this.resetStatsButtonId);
			}
			if (!GameActivity.connecting) {
				if (!buttons.touches[this.signInButtonId].enabled) {
					buttons.enable(this.signInButtonId);
				}
			} else {
				if (buttons.touches[this.signInButtonId].enabled) {
					buttons.disable(this.signInButtonId);
				}
			}
		}
		if (buttons.consumeTap(this.menuButtonId)) {
			moreGamesRequested = true;
		}
		if (buttons.consumeTap(this.optionButton1Id)) {
			// Music starts playing when it was off and pauses when it is turned off, then the new
			// setting is saved.
			boolean wasDisabled = GameActivity.saveData.musicDisabled;
			GameActivity.saveData.musicDisabled = !wasDisabled;
			if (wasDisabled)
				GameAssets.chineseNewYearMusic.play();
			else
				GameAssets.chineseNewYearMusic.pause();
			saveRequested = true;
		} else if (buttons.consumeTap(this.optionButton2Id)) {
			GameActivity.saveData.soundDisabled = !GameActivity.saveData.soundDisabled;
			saveRequested = true;
		} else if (buttons.consumeTap(this.stoneButtonId)) {
			// The stone style cycles 0, 1, 0; any value of 1 or more goes back to 0.
			if (GameActivity.saveData.stoneStyle >= 1)
				GameActivity.saveData.stoneStyle = 0;
			else
				GameActivity.saveData.stoneStyle += 1;
			saveRequested = true;
		} else if (buttons.touches[this.signOutButtonId].enabled
				&& buttons.consumeTap(signOutButtonId)) {
			// Each dialog button is disabled as it is tapped, so its action fires once until
			// updateOptions enables it again.
			buttons.disable(signOutButtonId);
			signOutRequested = true;
		} else {
			if (buttons.touches[this.signInButtonId].enabled
					&& buttons.consumeTap(signInButtonId)) {
				buttons.disable(signInButtonId);
				connectRequested = true;
			}
			if (buttons.touches[this.resetStatsButtonId].enabled
					&& buttons.consumeTap(resetStatsButtonId)) {
				buttons.disable(resetStatsButtonId);
				resetRequested = true;
			}
		}
	}

	/**
	 * Spreads startup over frames: assets load on frame 3 and initLayout runs on frame 4. The move
	 * to the main menu comes after 2.5 s, once state is loaded, 7 s have passed, or no connection
	 * is active or being made.
	 */
	void updateLoading() {
		frameCount += 1;
		if (frameCount == 3) {
			GameAssets.loadAssets(activity);
		} else if (frameCount == 4) {
			initLayout();
		} else if (frameCount > 4
				&& animTime > 2.5f
				&& (animTime > 7 || GameActivity.stateLoaded || (!GameActivity.connected && !GameActivity.connecting))) {
			setState(6);
			loadProgress = 100;
			visible = true;
		}
	}

	/**
	 * Releases both text renderers and drops the batcher's texture reference. Each step is skipped
	 * when its object was never created.
	 */
	@Override
	public void dispose() {
		if (textRenderer != null) {
			textRenderer.dispose();
		}
		if (boldTextFont != null) {
			boldTextFont.dispose();
		}
		if (spriteBatch != null) {
			spriteBatch.texture = null;
		}
	}

    /**
     * Handles the main menu buttons and shows the rate prompt at most once. The prompt needs an
     * online game started this run, exactly 5 total games and a positive streak; endAnimating
     * keeps it from firing again.
     */
    void updateMainMenu() {

        // The button is only enabled while connected
        if (GameActivity.connected) {
            if (!buttons.touches[ownProfileButton].enabled)
                buttons.enable(ownProfileButton);
        }
        else if (buttons.touches[ownProfileButton].enabled) {
            buttons.disable(ownProfileButton);
        }

        if (animTime > 0.5f && onlineGameStarted && !endAnimating &&
                GameActivity.saveData.getTotalGames() == 5 &&
                GameActivity.saveData.streak > 0) {
            endAnimating = true;
            rateDialogRequested = true;
        }

        if (buttons.consumeTap(restartButton)) {
            // While phase is 4 or 5, a restart tap also ends this call early, so the other buttons
            // are not read that frame.
            if (phase == 4 || phase == 5) {
                return;
            }

            // A new local session starts with localPlayer on whiteSide and all tallies at 0.
            board.localPlayer.whiteSide = true;
            localWins = 0;
            localLosses = 0;
            localDraws = 0;
            restartGame();
            setState(1);

        }

        // The tap is consumed even while matchmaking, so that tap is discarded.
        if (buttons.consumeTap(autoMatchButton) && !matchmaking) {
            autoMatchRequested = true;
        }

        if (buttons.consumeTap(achievementsButton)) {
            achievementsRequested = true;
        }

        if (buttons.consumeTap(storeButton)) {
            storePageRequested = true;
        }

        // tapped is cleared by hand so the tap acts once; it is cleared even while
        // disconnected.
        if (buttons.touches[ownProfileButton].tapped) {
            buttons.touches[ownProfileButton].tapped = false;
            if (GameActivity.connected) {
                if (!GameActivity.saveData.soundDisabled)
                    GameAssets.clickSound.play(0.4f);
                profilePlayerId = GameActivity.playerId;
                profileRequested = true;

            }
        }

    }

    /**
     * Draws one corner sprite four times at (plus or minus 160, plus or minus 200), mirrored with
     * negative x and y factors.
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
     * Draws the board and everything on it: resting stones first, then moving stones and capture
     * remnants on top, markers, the selection highlight, dimmed refused squares, the board
     * overlays, and coordinate labels while recording. direction keeps the value of the last cell
     * read, which also orients the markers and the highlight.
     */
    void drawPieces() {

        int direction = 0;

        spriteBatch.beginBatch(GameAssets.boardTexture);

        drawCorners();

        // Board
        spriteBatch.drawSprite(0, 0, baseScale, fontScale, GameAssets.boardSprites[0]);

        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.stoneTexture);

        // Pass 1 draws only stones at rest (phase == 0). The grid is 9 columns by 10 rows.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 10; y++) {
                if (board.cells[x][y].phase == 0) {
                    float curX = board.cells[x][y].curX;
                    float curY = board.cells[x][y].curY;
                    int side = board.cells[x][y].side;
                    int sprite = board.cells[x][y].spriteIndex;
                    direction = board.cells[x][y].direction;
                    float sprScale = board.cells[x][y].scale;

                    // Display previous move
                    if (board.prevFromX == curX && board.prevFromY == curY) {
                        // Cell to screen mapping used throughout: x' = ((x - 4) * 70 + 0.5) *
                        // baseScale, y' = ((y - 5) * 76 + 38.5) * fontScale. For example column 0 maps
                        // to -279.5 * baseScale and column 8 to 280.5 * baseScale, which centres the
                        // board on the origin.
                        spriteBatch.drawSprite(
                                (((board.prevFromX - 4) * 70) + 0.5f) * baseScale,
                                (((board.prevFromY - 5) * 76) + 38.5f) * fontScale,
                                GameAssets.stoneMarkerSmall);
                    }

                    if (side > 0 && sprite >= 0) {
                        // Each stone stacks stoneLarge 2 units down, stoneBase, and the face
                        // sprite. Offline, base and face turn 180 unless direction is -1; online
                        // they stay upright.
                        spriteBatch
                                .drawSprite((((curX - 4.0f) * 70) + 0.5f) * baseScale,
                                        ((curY - 5.0f) * 76 + 38.5f) * fontScale + 2
                                                ,
                                        scale * sprScale,
                                        scale * sprScale,
                                        direction == -1 ? 0 : 180,
                                        GameAssets.stoneLarge);
                        spriteBatch
                                .drawSprite((((curX - 4.0f) * 70) + 0.5f) * baseScale,
                                        ((curY - 5.0f) * 76 + 38.5f) * fontScale
                                                ,
                                        scale * sprScale,
                                        scale * sprScale,
                                        board.online ? 0 : direction == -1 ? 0 : 180,
                                        GameAssets.stoneBase);

                    // Display previous move
                    if (board.moveToX == curX && board.moveToY == curY && !queuePaused) {
                        spriteBatch
                                .drawSprite((((curX - 4.0f) * 70) + 0.5f) * baseScale,
                                        ((curY - 5.0f) * 76 + 38.5f) * fontScale
                                                ,
                                        scale * sprScale,
                                        scale * sprScale,
                                        direction == -1 ? 0 : 180,
                                        GameAssets.stoneAlternate);
                    }

                    spriteBatch
                            .drawSprite((((curX - 4.0f) * 70) + 0.5f) * baseScale,
                                    ((curY - 5.0f) * 76 + 38.5f) * fontScale
                                            ,
                                    scale * sprScale,
                                    scale * sprScale,
                                    board.online ? 0 : direction == -1 ? 0 : 180,
                                    GameAssets.stoneSprites[sprite]);

                    }
                }
            }
        }

        // Pass 2 draws stones with phase > 0 after every resting stone, so they appear on top.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 10; y++) {
                if (board.cells[x][y].phase > 0) {
                    float curX = board.cells[x][y].curX;
                    float curY = board.cells[x][y].curY;
                    int side = board.cells[x][y].side;
                    int sprite = board.cells[x][y].spriteIndex;
                    direction = board.cells[x][y].direction;
                    int capturedDirection = board.cells[x][y].capturedDirection;
                    float sprScale = board.cells[x][y].scale;

                    // A stone captured by a moving piece keeps drawing at its own cell (x, y),
                    // using capturedDirection for its rotation, until the move ends.
                    if (board.cells[x][y].capturedSprite >= 0) {
                        if (board.recording) {
                            // While recording, the captured stone is only drawn when its column
                            // differs from stepBackX and its row differs from stepBackY.
                            if (x != board.stepBackX && y != board.stepBackY) {
                                spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * baseScale,
                                        (((y - 5) * 76) + 38.5f) * fontScale + 2,
                                        scale,
                                        scale,
                                        board.online ? 0
                                                : capturedDirection == -1 ? 0 : 180,
                                        GameAssets.stoneLarge);
                                spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * baseScale,
                                        (((y - 5) * 76) + 38.5f) * fontScale,
                                        scale,
                                        scale,
                                        board.online ? 0
                                                : capturedDirection == -1 ? 0 : 180,
                                        GameAssets.stoneBase);
                                spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * baseScale,
                                        (((y - 5) * 76) + 38.5f) * fontScale,
                                        scale,
                                        scale,
                                        board.online ? 0
                                                : capturedDirection == -1 ? 0 : 180,
                                        GameAssets.stoneSprites[board.cells[x][y].capturedSprite]);
                            }
                        } else {
                            spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * baseScale,
                                    (((y - 5) * 76) + 38.5f) * fontScale + 2,
                                    scale,
                                    scale,
                                    board.online ? 0 : capturedDirection == -1 ? 0 : 180,
                                    GameAssets.stoneLarge);
                            spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * baseScale,
                                    (((y - 5) * 76) + 38.5f) * fontScale,
                                    scale,
                                    scale,
                                    board.online ? 0 : capturedDirection == -1 ? 0 : 180,
                                    GameAssets.stoneBase);
                            spriteBatch.drawSprite((((x - 4) * 70) + 0.5f) * baseScale,
                                    (((y - 5) * 76) + 38.5f) * fontScale,
                                    scale,
                                    scale,
                                    board.online ? 0 : capturedDirection == -1 ? 0 : 180,
                                    GameAssets.stoneSprites[board.cells[x][y].capturedSprite]);
                        }
                    }

                    if (side > 0 && sprite >= 0) {
                        // A moving stone's shadow layer also shifts by its cell's lift.
                        spriteBatch.drawSprite(((((curX - 4.0f) * 70) + 0.5f) * baseScale),
                                ((((curY - 5.0f) * 76) + 38.5f) * fontScale + 1) + board.cells[x][y].lift,
                                scale * sprScale,
                                scale * sprScale,
                                direction == -1 ? 0 : 180,
                                GameAssets.stoneLarge);

                        spriteBatch.drawSprite(((((curX - 4.0f) * 70) + 0.5f) * baseScale),
                                ((((curY - 5.0f) * 76) + 38.5f) * fontScale),
                                scale * sprScale,
                                scale * sprScale,
                                board.online ? 0 : direction == -1 ? 0 : 180,
                                GameAssets.stoneBase);

                        spriteBatch.drawSprite(((((curX - 4.0f) * 70) + 0.5f) * baseScale),
                                ((((curY - 5.0f) * 76) + 38.5f) * fontScale),
                                scale * sprScale,
                                scale * sprScale,
                                board.online ? 0 : direction == -1 ? 0 : 180,
                                GameAssets.stoneSprites[sprite]);
                    }
                }
                // Display possible squares
                if (board.cells[x][y].targeted) {
                    float px = board.cells[x][y].posX;
                    float py = board.cells[x][y].posY;
                    spriteBatch.drawSprite((((px - 4.0f) * 70) + 0.5f) * baseScale,
                            (((py - 5.0f) * 76) + 38.5f) * fontScale, scale,
                            scale, direction == -1 ? 0 : 180,
                            GameAssets.stoneMarker);
                }
            }
        }

        // Display selected square
        if (board.selectedX != -1 && board.selectedY != -1) {
            // Indexing is only reached when both selectedX and selectedY are not -1. glow
            // lets the highlight size differ from the stone size.
            float sprScale = board.cells[board.selectedX][board.selectedY].glow;
            spriteBatch.drawSprite((((board.selectedX - 4) * 70) + 0.5f) * baseScale,
                    (((board.selectedY - 5) * 76) + 38.5f) * fontScale, scale * sprScale,
                    sprScale * scale, direction == -1 ? 0 : 180,
                    GameAssets.stoneHighlight);
        }
        spriteBatch.endBatch();

        // Refused squares reuse stoneMarker tinted to 0.35 in all four channels, which under the
        // premultiplied blend draws it at 35% strength.
        glGraphics.getGL().glColor4f(0.35f, 0.35f, 0.35f, 0.35f);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 10; y++) {
                if (board.cells[x][y].refused) {
                    float px = board.cells[x][y].posX;
                    float py = board.cells[x][y].posY;
                    spriteBatch.drawSprite((((px - 4.0f) * 70) + 0.5f) * baseScale,
                            (((py - 5.0f) * 76) + 38.5f) * fontScale,
                            scale, scale,
                            GameAssets.stoneMarker);
                }
            }
        }
        spriteBatch.endBatch();

        glGraphics.getGL().glColor4f(1, 1, 1, 1);

        spriteBatch.beginBatch(GameAssets.boardTexture);

        // The pulsing icon is scaled by board.scale on top of 1.5 times scale.
        if (board.pulsing) {
            spriteBatch.drawSprite(0, 0, scale * 1.5f * board.scale, scale * 1.5f * board.scale, GameAssets.boardSprites[13]);
        }

        // The flashing and blinking overlays each cover the board area (5.4 * baseScale by 6.42 *
        // fontScale) before drawing their own icon at 1.5 times scale.
        if (board.flashing) {
            spriteBatch.drawSprite(0,
                    0,
                    5.4f * baseScale,
                    6.42f * fontScale,
                    GameAssets.boardSprites[16]);
            spriteBatch.drawSprite(0, 0, scale * 1.5f, scale * 1.5f, GameAssets.boardSprites[14]);
        }

        if (board.blinking) {
            spriteBatch.drawSprite(0,
                    0,
                    5.4f * baseScale,
                    6.42f * fontScale,
                    GameAssets.boardSprites[16]);
            spriteBatch.drawSprite(0, 0, scale * 1.5f, scale * 1.5f, GameAssets.boardSprites[15]);
        }

        // drawSelection ends this batch itself and draws its overlay with the flash alpha.
        drawSelection();

        spriteBatch.endBatch();

        // Board coordinate labels
        if (board.recording) {
            for (int x = 0; x < 9; x++) {
                int label;
                // When localPlayer.whiteSide is set, the column labels run in the opposite order:
                // column x shows labels[x] instead of labels[8 - x].
                if (board.localPlayer.whiteSide) label = x;
                else label = 8 - x;
                // The label in the undoToX column is drawn larger (30 instead of 22). It is red
                // (0.85) or black depending on whether redTurn equals flipped, and that choice is
                // inverted when localPlayer.whiteSide is set.
                if (board.undoToX == x) {
                    glGraphics.getGL().glColor4f(board.redTurn == board.flipped
                            ? board.localPlayer.whiteSide ? 0 : 0.85f : board.localPlayer.whiteSide ? 0.85f : 0, 0, 0, 1);
                    textRenderer.drawText((((x - 4) * 70) + 2) * baseScale, 360 * fontScale, columnLabels[label], 0, (int) (30 * scale));
                    glGraphics.getGL().glColor4f(1, 1, 1, 1);
                } else {
                    textRenderer.drawText((((x - 4) * 70) + 2) * baseScale, 360 * fontScale, columnLabels[label], 0, (int) (22 * scale));
                }
            }

            for (int y = 0; y < 10; y++) {
                int label;
                // Row labels mirror the same way: with localPlayer.whiteSide set, row 0 shows
                // numberLabels[9]; otherwise it shows numberLabels[0].
                if (board.localPlayer.whiteSide) label = 9 - y;
                else label = y;
                if (board.undoToY == y) {
                    glGraphics.getGL().glColor4f(board.redTurn == board.flipped
                            ? board.localPlayer.whiteSide ? 0 : 0.85f : board.localPlayer.whiteSide ? 0.85f : 0, 0, 0, 1);
                    textRenderer.drawText(-298 * baseScale, ((y - 5) * 76 + 38 + 2) * fontScale,
                            numberLabels[label], 0, (int) (30 * scale));
                    glGraphics.getGL().glColor4f(1, 1, 1, 1);
                } else {
                    textRenderer.drawText(-298 * baseScale, ((y - 5) * 76 + 38 + 2) * fontScale, numberLabels[label], 0, (int) (22 * scale));
                }
            }

        }
        spriteBatch.endBatch();
    }

    /**
     * Draws a board-wide overlay tinted by flashEffect.value in all four channels, so under the
     * premultiplied blend 0 hides it and 1 shows it fully.
     */
    void drawSelection() {

        float alpha = board.flashEffect.value;

        spriteBatch.endBatch();

        glGraphics.getGL().glColor4f(alpha, alpha, alpha, alpha);
        spriteBatch.drawSprite(0, 0, baseScale * 7, fontScale * 8.5f, GameAssets.boardSprites[17]);

        spriteBatch.endBatch();

        glGraphics.getGL().glColor4f(1, 1, 1, 1);
    }

    /**
     * Draws the five menu buttons. A pressed button shifts 3 units right and up, and its
     * background switches to sprite 39 when gameState equals 6 to 10 for the first to fifth button
     * respectively.
     */
    void drawMarkers() {

        spriteBatch.beginBatch(GameAssets.uiTexture);

        BoardSlot slot = buttons.touches[firstMenuButton];
        float pressOffset = (slot.held ? 3 : 0);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[gameState == 6 ? 39 : 26]);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[21]);

        slot = buttons.touches[secondMenuButton];

        pressOffset = (slot.held ? 3 : 0);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[gameState == 7 ? 39 : 26]);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[25]);

        slot = buttons.touches[thirdMenuButton];

        pressOffset = (slot.held ? 3 : 0);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[gameState == 8 ? 39 : 26]);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[37]);

        slot = buttons.touches[fourthMenuButton];

        pressOffset = (slot.held ? 3 : 0);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[gameState == 9 ? 39 : 26]);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[20]);

        slot = buttons.touches[fifthMenuButton];
        pressOffset = (slot.held ? 3 : 0);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[gameState == 10 ? 39 : 26]);
        spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.85f, 0.85f, GameAssets.uiSprites[23]);

        spriteBatch.endBatch();

    }

    /**
     * Screen/menu slide. During the first 0.5 s the offset is off = 120 - animTime * 240, so 120
     * at t = 0 and 0 at t = 0.5; gameState 3 or 4 skips the slide.
     */
    void updateTransition() {

        if (animTime < 0.5f) {

            float off = 120 - animTime * 240;

            if (gameState == 3 || gameState == 4) {
                drawScreen(0);
            } else {
                drawScreen(off);
            }

        } else {
            // After that, panelOpen picks which view goes out and which comes in. Before
            // panelSlideTime = 0.1 the outgoing view slides 0 to 120. Up to 0.22 the incoming view
            // slides 120 to 0 (220 - 100 = 120, then 220 - 220 = 0).
            if (panelOpen) {
                if (panelSlideTime < 0.1f) {
                    drawScreen(panelSlideTime * 1200);
                } else {
                    if (panelSlideTime < 0.22f) {
                        drawMenu(220 - panelSlideTime * 1000);
                    } else {
                        drawMenu(0);
                    }
                }
            } else {
                if (panelSlideTime < 0.1f) {
                    drawMenu(panelSlideTime * 1200);
                } else {
                    if (panelSlideTime < 0.22f) {
                        drawScreen(220 - panelSlideTime * 1000);
                    } else {
                        drawScreen(0);
                    }
                }
            }
        }

    }

    /**
     * Draws the emote bubbles: the local player's beside the avatar at +355 with a vertically
     * flipped title sprite, and the opponent's beside the avatar at -355. Each bubble's label is
     * drawn in black.
     */
    void drawBanners() {

        if (ownEmote.playing || opponentEmote.playing) {

            spriteBatch.beginBatch(GameAssets.worldTexture);
            if (ownEmote.playing) {
                spriteBatch.drawSprite(-180, 355, ownEmote.amount,
                        ownEmote.amount, GameAssets.worldButtons[ownEmote.frameIndex]);

                spriteBatch.drawSprite(-10, 281, 1, -1, GameAssets.worldTitle);
            }
            if (opponentEmote.playing) {
                spriteBatch.drawSprite(-180, -355, opponentEmote.amount,
                        opponentEmote.amount, GameAssets.worldButtons[opponentEmote.frameIndex]);

                spriteBatch.drawSprite(-10, -281, GameAssets.worldTitle);
            }
            spriteBatch.endBatch();

            glGraphics.getGL().glColor4f(0, 0, 0, 1);
            if (ownEmote.playing)
                textRenderer.drawText(-164, 281, emoteLabels[ownEmote.frameIndex], 1, 24);
            if (opponentEmote.playing)
                textRenderer.drawText(-164, -281, emoteLabels[opponentEmote.frameIndex], 1, 24);
            glGraphics.getGL().glColor4f(1, 1, 1, 1);

        }

    }

    /**
     * Draws the board, the panels and a timed result banner. Nothing shows for 0.5 s; the bands
     * and icon slide in until 1 s, the icon grows and settles until 1.7 s, then flies to the panel
     * while the bands fade by 2 s. Rematch and Exit show after that.
     */
    void drawResult() {

        drawPieces();

        updateTransition();

        GL10 gl = glGraphics.getGL();
        spriteBatch.beginBatch(GameAssets.uiTexture);

        if (animTime < 0.5f) {
            // Show nothing
        } else if (animTime < 1.0f) {
            float delta = animTime - 0.5f;

            gl.glColor4f(1f, 1f, 1f, 0.5f);
            // The two bands enter from opposite sides: x = designWidth * (1 - 2 * delta),
            // which runs from designWidth at delta 0 to 0 at delta 0.5. The other band uses
            // the negated value.
            spriteBatch.drawSprite(designWidth - designWidth * delta * 2,
                    6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(designWidth * delta * 2 - designWidth,
                    -6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            spriteBatch.drawSprite(designWidth - designWidth * delta * 2,
                    -10, GameAssets.uiSprites[board.localPlayer.result + 77]);
            spriteBatch.endBatch();

            if (board.localPlayer.ratingChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                textRenderer.drawText(designWidth - designWidth * delta * 2,
                        40, board.localPlayer.ratingText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }

        } else if (animTime < 1.4f) {
            float delta = animTime - 1.0f;

            gl.glColor4f(1f, 1f, 1f, 0.5f);
            spriteBatch.drawSprite(0, 6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(0, -6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            // Scale 1 + 1.5 * delta reaches 1.6 at delta 0.4, where the next stage starts; that
            // stage ends at 1.6 - 2 * 0.3 = 1.0.
            spriteBatch.drawSprite(0,
                    -10, 1.5f * delta + 1, 1.5f * delta + 1, GameAssets.uiSprites[board.localPlayer.result + 77]);
            spriteBatch.endBatch();

            if (board.localPlayer.ratingChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                textRenderer.drawText(0,
                        40, board.localPlayer.ratingText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }

        } else if (animTime < 1.7f) {
            float delta = animTime - 1.4f;

            gl.glColor4f(1f, 1f, 1f, 0.5f);
            spriteBatch.drawSprite(0, 6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(0, -6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            spriteBatch.drawSprite(0,
                    -10, 1.6f - delta * 2, 1.6f - delta * 2, GameAssets.uiSprites[board.localPlayer.result + 77]);
            spriteBatch.endBatch();

            if (board.localPlayer.ratingChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                textRenderer.drawText(0,
                        40, board.localPlayer.ratingText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }

        } else if (animTime < 2.0f) {
            float delta = animTime - 1.7f;

            // Band alpha falls from 0.5 to 0 over these 0.3 s.
            gl.glColor4f(1f, 1f, 1f, 0.5f - 5 * delta / 3);
            spriteBatch.drawSprite(0, 6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.drawSprite(0, -6, halfWidth, 80, GameAssets.cursorDotBottom);
            spriteBatch.endBatch();
            gl.glColor4f(1f, 1f, 1f, 1f);

            // At delta 0.3 the icon reaches (144, 336), near the (146, 342) where drawScreen shows
            // the result icon after 2 s.
            spriteBatch.drawSprite(144 * delta / 0.3f,
                    346 * delta / 0.3f - 10,
                    GameAssets.uiSprites[board.localPlayer.result + 77]);
            spriteBatch.endBatch();

            if (board.localPlayer.ratingChange != 0) {
                gl.glColor4f(1, 0.8f, 0, 1);
                textRenderer.drawText(-delta * 100,
                        296 * delta / 0.3f + 40,
                        board.localPlayer.ratingText, 0, 30);
                gl.glColor4f(1f, 1f, 1f, 1f);
            }
        }

        // The buttons and their labels appear at 2 s, the same moment updateOnlineResult enables
        // them.
        if (animTime > 2) {
            spriteBatch.beginBatch(GameAssets.uiTexture);

            // Rematch
            BoardSlot slot = buttons.touchAt(rematchButton);
            float pressOffset = (slot.held ? 3 : 0);
            spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[26]);
            spriteBatch.drawSprite(slot.x + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[24]);

            // Exit
            slot = buttons.touchAt(exitButton);
            pressOffset = (slot.held ? 3 : 0);
            spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[26]);
            spriteBatch.drawSprite(slot.x + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[22]);

            spriteBatch.endBatch();
        }

        setSoftTextColor();

        if (animTime > 2) {
            Resources res = glGame.getResources();
            BoardSlot slot = buttons.touchAt(rematchButton);
            float pressOffset = (slot.held ? 3 : 0);
            textRenderer.drawText(
                    slot.x + pressOffset,
                    pressOffset + (slot.y + 56), res
                            .getString(R.string.Rematch), 0,
                    24);
            slot = buttons.touchAt(exitButton);
            pressOffset = (slot.held ? 3 : 0);
            textRenderer.drawText(
                    slot.x + pressOffset,
                    slot.y + 56 + pressOffset, res.getString(R.string.Exit), 0,
                    24);
        }

        resetColor();

    }

	/**
	 * Draws the footer buttons, names, scores and captured stones. replayCursor.x must be a valid
	 * index into notations.
	 */
	void drawReplay() {
		drawPieces();
		
		// game footer
		spriteBatch.beginBatch(GameAssets.uiTexture);
		spriteBatch.drawSprite(0.0f,  600 - 256.0f, GameAssets.uiSprites[9]);
		spriteBatch.drawSprite(0.0f,  -600 + 256.0f, 180.0f, GameAssets.uiSprites[9]);
		BoardSlot slot = buttons.touchAt(firstMoveButton);
		float pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.9f, 0.9f, GameAssets.uiSprites[71]);
		slot = buttons.touchAt(previousMoveButton);
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.9f, 0.9f, GameAssets.uiSprites[70]);
		slot = buttons.touchAt(nextMoveButton);
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.9f, 0.9f, GameAssets.uiSprites[69]);
		slot = buttons.touchAt(lastMoveButton);
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + pressOffset, slot.y + pressOffset, 0.9f, 0.9f, GameAssets.uiSprites[68]);
		slot = buttons.touchAt(keepButton);
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + pressOffset - 5, slot.y + pressOffset - 5, 0.77f, 0.77f, GameAssets.uiSprites[GameActivity.saveData.notations[replayCursor.x].keep ? 66 : 65]);
		slot = buttons.touchAt(savedGamesButton);
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + pressOffset + 5, slot.y + pressOffset - 5, 0.77f, 0.77f, GameAssets.uiSprites[67]);
		spriteBatch.drawSprite(0.0f,  600 - 250.0f, GameAssets.uiSprites[59]);
		
		// The number is drawn in bold only while replayCursor is visible.
		if (replayCursor.visible)
			timerFont.drawText(-9.0f,  598 - 250.0f, Integer.toString(replayCursor.y), 2, 0.45f);
		else
			scoreFont.drawText(-9.0f,  598 - 250.0f, Integer.toString(replayCursor.y), 2, 0.45f);
		scoreFont.drawText(9.0f,  598 - 250.0f, Integer.toString(replayCursor.slot), 1, 0.45f);
		
		// score background
		spriteBatch.drawSprite(0.0f,  1 + -600 + 220.0f, GameAssets.uiSprites[47]);
		spriteBatch.endBatch();
		
		glGraphics.getGL().glColor4f(0, 0, 0, 1);

		// draw player name and score
		spriteBatch.endBatch();
		// Names shrink for long text: past 17 characters, the longer of the two names sets the
		// size to 360 / length, with a floor of 12. 24 characters give 15, and 40 give 12.
		int nameSize = 20;
		int nameLength = GameActivity.saveData.notations[replayCursor.x].oppName.length() > board.localPlayer.displayName.length() ? GameActivity.saveData.notations[replayCursor.x].oppName.length() : board.localPlayer.displayName.length();
		if (nameLength > 17)
			nameSize = 360 / nameLength;
		if (nameSize < 12) nameSize = 12;
		// iamWhite decides which score and which name go on each side of the footer.
		textRenderer.drawText(-54,  -600 + 220.0f, GameActivity.saveData.notations[replayCursor.x].iamWhite ? board.redScoreText : board.blackScoreText, 2, 22);
		glGraphics.getGL().glColor4f(0.23f, 0.23f, 0.23f, 1);
		textRenderer.drawText(-104,  -600 + 220.0f, GameActivity.saveData.notations[replayCursor.x].iamWhite ? GameActivity.saveData.notations[replayCursor.x].oppName : board.localPlayer.displayName, 2, nameSize);
		glGraphics.getGL().glColor4f(0.9f, 0.9f, 0.9f, 1);
		textRenderer.drawText(107,  -600 + 220.0f, GameActivity.saveData.notations[replayCursor.x].iamWhite ? board.localPlayer.displayName : GameActivity.saveData.notations[replayCursor.x].oppName, 1, nameSize);
		resetColor();
		textRenderer.drawText(57,  -600 + 220.0f, GameActivity.saveData.notations[replayCursor.x].iamWhite ? board.blackScoreText : board.redScoreText, 1, 22);
		
		spriteBatch.endBatch();

		// draw captured stones
		spriteBatch.beginBatch(GameAssets.stoneTexture);
		int stoneStyle = GameActivity.saveData.stoneStyle;
		spriteBatch.drawSprite(-35, -600 + 220, 0.5f, 0.5f, GameAssets.stoneLarge);
		spriteBatch.drawSprite(-35, -600 + 220, 0.5f, 0.5f, GameAssets.stoneBase);
		spriteBatch.drawSprite(-35, -600 + 220, 0.5f, 0.5f, GameAssets.stoneSprites[stoneStyle * 14 + 6]);
		spriteBatch.drawSprite(37, -600 + 220, 0.5f, 0.5f, GameAssets.stoneLarge);
		spriteBatch.drawSprite(37, -600 + 220, 0.5f, 0.5f, GameAssets.stoneBase);
		spriteBatch.drawSprite(37, -600 + 220, 0.5f, 0.5f, GameAssets.stoneSprites[stoneStyle * 14 + 6 + 7]);
		// firstX is 93 or -135, swapped with secondX by localPlayer.whiteSide.
		int firstX = board.localPlayer.whiteSide ? 93 : 45 - 180;
		int secondX = board.localPlayer.whiteSide ? 45 - 180 : 93;
		
		int firstKinds = 0;
		int secondKinds = 0;
		for (int k = 0; k < 6; k++) {
			if (board.capturedPieces.firstCounts[k] > 0) firstKinds++;
			if (board.capturedPieces.secondCounts[k] > 0) secondKinds++;
		}
		
		int firstGaps = 0;
		int secondGaps = 0;
		for (int idx = 0; idx < 6; idx++) {
			int captured = board.capturedPieces.firstCounts[idx];
			if (captured > 0) {
				// Captured kinds are packed and centred on firstX. With firstKinds present kinds,
				// the first sits at firstX - (firstKinds-1)*14 (+7 when firstKinds is odd), then
				// steps 36. For example, firstKinds = 3 gives firstX-21, firstX+15, firstX+51.
				spriteBatch.drawSprite(firstX - (firstKinds - 1) * 14 + (firstKinds % 2 == 0 ? 0 : 7) + (idx - firstGaps) * 36, -600 + 276, 0.501f, 0.501f, GameAssets.stoneLarge);
				spriteBatch.drawSprite(firstX - (firstKinds - 1) * 14 + (firstKinds % 2 == 0 ? 0 : 7) + (idx - firstGaps) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneBase);
				spriteBatch.drawSprite(firstX - (firstKinds - 1) * 14 + (firstKinds % 2 == 0 ? 0 : 7) + (idx - firstGaps) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneSprites[(board.localPlayer.whiteSide ? 0 : 7) + (idx + stoneStyle * 14)]);
			}
			// The badge check sits outside the captured > 0 test, so it is drawn for capturedKind even
			// when that kind has a zero count.
			if (idx == board.capturedKind && board.redTurn != board.flipped)
				spriteBatch.drawSprite(firstX - (firstKinds - 1) * 14 + (firstKinds % 2 == 0 ? 0 : 7) + (idx - firstGaps) * 36, -600 + 255, 0.5f, 0.5f, 180.0f, GameAssets.stoneBadge);
			// firstGaps counts the empty kinds seen so far, so the present kinds close up with no
			// gaps. It is bumped after drawing, so the current index is not shifted by itself.
			firstGaps += captured == 0 ? 1 : 0;
			
			captured = board.capturedPieces.secondCounts[idx];
			if (captured > 0) {
				spriteBatch.drawSprite(secondX - (secondKinds - 1) * 14 + (secondKinds % 2 == 0 ? 0 : 7) + (idx - secondGaps) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneLarge);
				spriteBatch.drawSprite(secondX - (secondKinds - 1) * 14 + (secondKinds % 2 == 0 ? 0 : 7) + (idx - secondGaps) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneBase);
				spriteBatch.drawSprite(secondX - (secondKinds - 1) * 14 + (secondKinds % 2 == 0 ? 0 : 7) + (idx - secondGaps) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneSprites[(board.localPlayer.whiteSide ? 7 : 0) + (idx + stoneStyle * 14)]);
			}
			if (idx == board.capturedKind && board.redTurn == board.flipped)
				spriteBatch.drawSprite(secondX - (secondKinds - 1) * 14 + (secondKinds % 2 == 0 ? 0 : 7) + (idx - secondGaps) * 36, -600 + 255, 0.5f, 0.5f, 180.0f, GameAssets.stoneBadge);
			secondGaps += captured == 0 ? 1 : 0;
		}
		spriteBatch.endBatch();
		
		firstGaps = 0;
		secondGaps = 0;
		for (int idx = 0; idx < 6; idx++) {
			int captured = board.capturedPieces.firstCounts[idx];
			if (captured > 0)
				textRenderer.drawText(firstX - (firstKinds - 1) * 14 + (firstKinds % 2 == 0 ? 0 : 7) + (idx - firstGaps) * 36 + 12, -600 + 285, numberLabels[captured - 1], 0, 17);
			firstGaps += captured == 0 ? 1 : 0;
			
			captured = board.capturedPieces.secondCounts[idx];
			if (captured > 0)
				textRenderer.drawText(secondX - (secondKinds - 1) * 14 + (secondKinds % 2 == 0 ? 0 : 7) + (idx - secondGaps) * 36 + 12, -600 + 285, numberLabels[captured - 1], 0, 17);
			secondGaps += captured == 0 ? 1 : 0;
		}
	}

	/**
	 * Draws a local game: board, panel transition and stats overlay, with no intro and no emotes.
	 */
	void drawLocalGame ( ) {
		drawPieces();
		updateTransition();
		
		drawPlayerStats();
	}
	
	/**
	 * Draws an online game: the board, a 2 s intro with names and flags on sliding bars, then the
	 * panels, the stats overlay and the emote bubbles.
	 */
	void drawOnlineGame ( ) {
		drawPieces();
		
		// match start animation if started
		if (animTime < 2) {
			GL10 gl = glGraphics.getGL();
			gl.glColor4f(1, 1, 1, 0.7f);
			float barOffset;
			// The bars ease in as halfWidth*(1-t)^2, hold still from t=1 to 1.9, then leave at
			// 10*halfWidth per second. At t = 2 they are back at halfWidth. For example, with
			// halfWidth = 240 and t = 0.5, barOffset = 60.
			if (animTime < 1) barOffset = halfWidth * (1 - animTime) * (1 - animTime);
			else if (animTime < 1.9f) barOffset = 0;
			else barOffset = halfWidth * 10 * (animTime - 1.9f);
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawSprite(-barOffset - halfWidth / 2, 0, halfWidth / 2, 28.0f,  GameAssets.cursorDotBottom);
			spriteBatch.drawSprite(halfWidth / 2 + barOffset, 0, halfWidth / 2, 28.0f,  GameAssets.cursorDotTop);
			spriteBatch.endBatch();
			// draw flag and names
			gl.glColor4f(1, 1, 1, 1);
			spriteBatch.beginBatch(GameAssets.worldTexture);
			// The flag at barOffset + 30 belongs to whichever player is on whiteSide and the one
			// at -barOffset - 30 to the other; the names follow the same split.
			spriteBatch.drawSprite(barOffset + 30, 0, 0.8f, 0.8f, GameAssets.worldIcons[board.localPlayer.whiteSide ? board.localPlayer.country : board.remotePlayer.country]);
			spriteBatch.drawSprite(-barOffset - 30, 0, 0.8f, 0.8f, GameAssets.worldIcons[board.localPlayer.whiteSide ? board.remotePlayer.country : board.localPlayer.country]);
			spriteBatch.endBatch();
			textRenderer.drawText(-barOffset - 60, 0, board.localPlayer.whiteSide ? board.remotePlayer.displayName : board.localPlayer.displayName, 2, 27);
			gl.glColor4f(0, 0, 0, 1);
			textRenderer.drawText(60 + barOffset, 0, board.localPlayer.whiteSide ? board.localPlayer.displayName : board.remotePlayer.displayName, 1, 27);
			gl.glColor4f(1, 1, 1, 1);
		}

		updateTransition();
		drawPlayerStats();
		drawBanners();
	}

	/**
	 * Draws the options page: the sliding frame, the music and sound toggles showing sprite 63
	 * when on and 62 when off, the more-games button, whichever of sign-in, sign-out and reset are
	 * enabled, and the current stone style.
	 */
	void drawOptions ( ) {

		float slideOffset = 0;
		if (animTime < 0.2f)
			slideOffset = slideLeft ? 600 - 3000 * animTime : 3000 * animTime - 600;
		drawCorners();
		spriteBatch.beginBatch(GameAssets.boardTexture);
		spriteBatch.drawSprite(160, 600 - 246, GameAssets.boardSprites[2]);
		spriteBatch.drawSprite(-160, 600 - 246, -1, 1, GameAssets.boardSprites[2]);
		spriteBatch.endBatch();
		
		spriteBatch.beginBatch(GameAssets.uiTexture);
		
		spriteBatch.drawSprite(0 + slideOffset, -287, GameAssets.uiSprites[3]);
		spriteBatch.drawSprite(0 + slideOffset, 291, GameAssets.uiSprites[1]);
		spriteBatch.drawSprite(0 + slideOffset, 2, 1, 268, GameAssets.uiSprites[2]);
		spriteBatch.drawSprite(0 + slideOffset, 600 - 392, GameAssets.uiSprites[6]);
		
		// option toggles
		BoardSlot slot = buttons.touches[optionButton1Id];
		float pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x - 20.0f + slideOffset + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[60]);
		if (!GameActivity.saveData.musicDisabled)
			spriteBatch.drawSprite(slot.x + 27.0f + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[63]);
		else
			spriteBatch.drawSprite(slot.x + 27.0f + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[62]);
		slot = buttons.touches[optionButton2Id];
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x - 20.0f + slideOffset + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[61]);
		if (!GameActivity.saveData.soundDisabled)
			spriteBatch.drawSprite(slot.x + 30.0f + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[63]);
		else
			spriteBatch.drawSprite(slot.x + 30.0f + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[62]);
		slot = buttons.touches[menuButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[64]);
		slot = buttons.touches[signOutButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		if (slot.enabled)
			spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[34]);
		slot = buttons.touches[signInButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		if (slot.enabled)
			spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[34]);
		slot = buttons.touches[resetStatsButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		if (slot.enabled)
			spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, pressOffset + slot.y, 270.0f, GameAssets.uiSprites[52]);
		spriteBatch.endBatch();
		
		// stone style button
		spriteBatch.beginBatch(GameAssets.stoneTexture);
		int stoneStyle = GameActivity.saveData.stoneStyle;
		slot = buttons.touches[stoneButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, slot.y + pressOffset + 1.0f, 1.08f, 1.08f, GameAssets.stoneLarge);
		spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, slot.y + pressOffset, 1.08f, 1.08f, GameAssets.stoneBase);
		// The preview uses stoneStyle * 14 + 6, the seventh sprite of the current style.
		spriteBatch.drawSprite(slot.x + slideOffset + pressOffset, slot.y + pressOffset, 1.08f, 1.08f, GameAssets.stoneSprites[stoneStyle * 14 + 6]);
		spriteBatch.endBatch();
		
		// button labels
		Resources resources = glGame.getResources();
		slot = buttons.touches[signOutButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		if (slot.enabled)
			textRenderer.drawText(slot.x + 30.0f + slideOffset + pressOffset, pressOffset + slot.y, resources.getString(R.string.SignOut), 0, 27);
		slot = buttons.touches[signInButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		if (slot.enabled)
			textRenderer.drawText(slot.x + 30.0f + slideOffset + pressOffset, pressOffset + slot.y, resources.getString(R.string.SignIn), 0, 27);
		slot = buttons.touches[resetStatsButtonId];
		pressOffset = slot.held ? 3.0f : 0.0f;
		if (slot.enabled)
			textRenderer.drawText(slot.x + 30.0f + slideOffset + pressOffset, slot.y + pressOffset, resources.getString(R.string.ResetStats), 0, 27);
		drawMarkers();
	}

	/**
	 * Draws the matchmaking overlay from elapsed. Nothing shows for 0.7 s; a dim backdrop and
	 * growing spinner follow up to 5.5 s, then a half-second move to the corner, then a small
	 * spinner at rest with a back badge once the back button is enabled. The spinner turns 180
	 * degrees per second.
	 */
	void drawWaiting ( ) {
		
		float appearRatio = 0.5f;
		float maxAlpha = 0.7f;
		
		if (elapsed < 0.7f) {
			return;
		}
		float dotAngle = elapsed * 180.0f;
		spriteBatch.beginBatch(GameAssets.uiTexture);
		float spinnerX;
		float spinnerY;
		if (elapsed < 5.5f) {
			// fade in the dimmed backdrop
			float t = elapsed - 0.7f;
			// appearRatio reaches 1 at elapsed 2.7, and the backdrop alpha stops rising at 0.7
			// from elapsed 2.1.
			appearRatio = t * 0.5f > 1.0f ? 1.0f : t * 0.5f;
			float alpha = t * 0.5f;
			alpha = !(alpha > 0.7f) ? alpha : maxAlpha;
			glGraphics.getGL().glColor4f(1, 1, 1, alpha);
			spriteBatch.drawSprite(0, 0, halfWidth + 1.0f, halfHeight + 1.0f, GameAssets.cursorDotBottom);
			spriteBatch.endBatch();
			glGraphics.getGL().glColor4f(1, 1, 1, 1);
			spinnerY = 0.0f;
			spinnerX = 0.0f;
		} else if (elapsed < 6.0f) {
			// move the spinner to the corner and fade out the backdrop
			float t = elapsed - 5.5f;
			// Over 0.5 s the spinner moves toward the corner. At t = 0.5, spinnerY = -264, matching
			// the resting position. Scale falls from 1 to 0.5, the same 0.5 the resting branch keeps.
			spinnerX = (designWidth - 60.0f) * t;
			spinnerY = -t * 528.0f;
			appearRatio = 1.0f - t;
			// Alpha starts at 1 but is capped to 0.7, so the backdrop holds 0.7 until t = 0.15 and
			// reaches 0 at t = 0.5.
			float alpha = 1.0f - t * 2.0f;
			alpha = !(alpha > 0.7f) ? alpha : maxAlpha;
			glGraphics.getGL().glColor4f(1, 1, 1, alpha);
			spriteBatch.drawSprite(0, 0, halfWidth + 1.0f, halfHeight + 1.0f, GameAssets.cursorDotBottom);
			spriteBatch.endBatch();
			glGraphics.getGL().glColor4f(1, 1, 1, 1);
		} else {
			spinnerX = halfWidth - 30.0f;
			spinnerY = -264.0f;
		}
		spriteBatch.drawSprite(spinnerX, spinnerY, appearRatio, appearRatio, GameAssets.uiSprites[72]);
		spriteBatch.drawSprite(spinnerX, spinnerY, appearRatio, appearRatio, GameAssets.uiSprites[12]);
		spriteBatch.drawSprite(spinnerX, spinnerY,  appearRatio, appearRatio, dotAngle, GameAssets.uiSprites[73]);
		
		if (elapsed > 6.0f && buttons.touches[backButtonId].enabled) {
			spriteBatch.drawSprite(spinnerX + 20, spinnerY - 20,  0.6f, 0.6f, GameAssets.uiSprites[74]);
		}
		
		spriteBatch.endBatch();
		// text
		if (elapsed > 1.5f && elapsed < 5.5f)
			textRenderer.drawText(0, 70, glGame.getResources().getString(R.string.WaitingForPlayer), 0, 30);
	}

    /**
     * Draws the saved-games page: up to 20 rows from saveData.notations, stopping at the first
     * empty slot, then the frame, the Watch button and a detail block for the selected game.
     */
    void drawSavedGames() {
        this.drawCorners();
        spriteBatch.beginBatch(GameAssets.uiTexture);
        // horizontal slide-in offset while the screen opens
        float offset = 0;
        if (animTime < 0.2f) {
            if (slideLeft) {
                offset = 600 - animTime * 3000;
            } else {
                offset = animTime * 3000 - 600;
            }
        }
        spriteBatch.drawSprite(0 + offset, 291, GameAssets.uiSprites[1]);
        spriteBatch.drawSprite(0 + offset, 47, 1, 223, GameAssets.uiSprites[2]);
        spriteBatch.endBatch();

        for (int i = 0; i < 20; ++i) {
            MoveHistory notation = GameActivity.saveData.notations[i];
            if (notation == null) break;
            // Rows are 70 units apart and scroll by savedGamesList.x. With x = 0, row 0 sits at -140
            // and row 3 at 70.
            float y = -140 + i * 70 - savedGamesList.x;
            // Rows above -210 are skipped, and the loop stops at the first row past 330.
            if (y < -300 + 90) {
                continue;
            }
            if (y > 330) break;
            spriteBatch.beginBatch(GameAssets.uiTexture);
            // The highlighted background marks the row at savedGamesList.index.
            spriteBatch.drawSprite(0 + offset, y, GameAssets.uiSprites[i == savedGamesList.index ? 31 : 30]);
            // The side badge uses sprite 11 when iamWhite is set and 10 otherwise, the reverse of
            // the choice drawScreen makes from whiteSide.
            spriteBatch.drawSprite(-185 + offset, y, 0.6f, 0.6f, GameAssets.uiSprites[notation.iamWhite ? 11 : 10]);
            spriteBatch.endBatch();

            spriteBatch.beginBatch(GameAssets.worldTexture);
            spriteBatch.drawSprite(-134 + offset, y + 14, 0.75f, 0.75f, GameAssets.worldIcons[notation.oppCountry]);
            spriteBatch.endBatch();
            setSoftTextColor();
            textRenderer.drawText(-154 + offset, y - 14, FrameworkUtils.wrapText(notation.oppName, 20), 1, 24);
            textRenderer.drawText(-114 + offset, y + 14, levelNames[scoreToLevel(notation.oppRating)], 1, 24);
            resetColor();

            notation.opponentEntry.draw(glGame, spriteBatch, -185 + offset, y, 0.36f);
            spriteBatch.beginBatch(GameAssets.uiTexture);

            // The result icon comes from uiSprites starting at 77, indexed by the stored result
            // code.
            spriteBatch.drawSprite(140 + offset, y, GameAssets.uiSprites[notation.win + 77]);
            spriteBatch.drawSprite(-185 + offset, y, 0.6f, 0.6f, GameAssets.uiSprites[12]);
            if (notation.keep)
                spriteBatch.drawSprite(40 + offset, y - 2, GameAssets.uiSprites[49]);
            spriteBatch.endBatch();
        }

        spriteBatch.beginBatch(GameAssets.boardTexture);
        spriteBatch.drawSprite(160, 354, GameAssets.boardSprites[2]);
        spriteBatch.drawSprite(-160, 354, -1, 1, GameAssets.boardSprites[2]);

        spriteBatch.endBatch();

        spriteBatch.beginBatch(GameAssets.uiTexture);
        spriteBatch.drawSprite(0 + offset, 305, GameAssets.uiBanner);
        spriteBatch.drawSprite(0 + offset, 298, GameAssets.uiDivider);
        spriteBatch.drawSprite(0 + offset, -287, GameAssets.uiSprites[3]);
        spriteBatch.drawSprite(0 + offset, -221, 1, 45, GameAssets.uiSprites[2]);

        spriteBatch.drawSprite(0 + offset, -178, GameAssets.uiSprites[53]);
        BoardSlot slot = buttons.touches[watchButton];
        final float pressOffset = slot.held ? 3 : 0;
        spriteBatch.drawSprite(slot.x + offset + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[50]);
        spriteBatch.endBatch();
        Resources res = glGame.getResources();
        if (savedGamesList.index >= 0 && savedGamesList.index <= savedGamesList.count) {
            final MoveHistory notation = GameActivity.saveData.notations[savedGamesList.index];
            if (notation != null) {
                spriteBatch.drawSprite(-184 + offset, -230, 0.9f, 0.9f, GameAssets.uiSprites[notation.iamWhite ? 11 : 10]);
                spriteBatch.endBatch();
                spriteBatch.beginBatch(GameAssets.worldTexture);
                spriteBatch.drawSprite(-118 + offset, -230 + 16, 0.80f, 0.80f, GameAssets.worldIcons[notation.oppCountry]);
                spriteBatch.endBatch();
                setSoftTextColor();
                textRenderer.drawText(-140 + offset, -230 - 16, notation.oppName, 1, 24);
                textBuffer.setLength(0);
                textBuffer.append(res.getString(R.string.Rating));
                textBuffer.append(" ");
                // The opponent's rating is shown divided by 10, as ratings are on the other
                // screens.
                textBuffer.append(notation.oppRating / 10);
                textRenderer.drawText(-96 + offset, -230 + 16, textBuffer.toString(), 1, 24);
                resetColor();

                notation.opponentEntry.draw(glGame, spriteBatch, -184 + offset, -230, 0.54f);
                spriteBatch.beginBatch(GameAssets.uiTexture);
                spriteBatch.drawSprite(-184 + offset, -230, 0.9f, 0.9f, GameAssets.uiSprites[12]);
                spriteBatch.endBatch();
            }
        }
        setSoftTextColor();
        slot = buttons.touches[watchButton];
        final float labelOffset = slot.held ? 3 : 0;
        textRenderer.drawText(slot.x + offset + labelOffset, slot.y + 44 + labelOffset, res.getString(R.string.Watch), 0, 21);
        resetColor();
        drawMarkers();
    }

    /**
     * Draws the main menu: restart and auto-match buttons sliding in from the left, the profile
     * and stats block from the right, a right-hand column with rank and streak badges, and the
     * menu markers.
     */
    void drawMainMenu() {
        final SaveData saveData = GameActivity.saveData;
        GL10 gl = glGraphics.getGL();

        drawCorners();
        spriteBatch.beginBatch(GameAssets.boardTexture);
        spriteBatch.drawSprite(160, 354, GameAssets.boardSprites[2]);
        spriteBatch.drawSprite(-160, 354, -1, 1, GameAssets.boardSprites[2]);


        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.uiTexture);

        float sideOffset;
        if (animTime < 0.2f) {
            // The left buttons start 600 to the left and the main block 600 to the right; both are
            // in place by 0.2 s.
            sideOffset = animTime * 3000 - 600;
        } else
            sideOffset = 0;
        BoardSlot slot = buttons.touches[restartButton];
        final float restartOffset = slot.held ? 3 : 0;
        spriteBatch.drawSprite(slot.x + sideOffset + restartOffset, slot.y + restartOffset, GameAssets.uiSprites[5]);
        slot = buttons.touches[autoMatchButton];
        final float activeOffset = slot.held ? 3 : 0;
        spriteBatch.drawSprite(sideOffset + slot.x + activeOffset, slot.y + activeOffset, GameAssets.uiSprites[4]);

        float offset;
        if (animTime < 0.2f) {
            offset = 600 - animTime * 3000;
        } else
            offset = 0;
        spriteBatch.drawSprite(0 + offset, -51, GameAssets.uiSprites[3]);
        spriteBatch.drawSprite(0 + offset, 291, GameAssets.uiSprites[1]);
        spriteBatch.drawSprite(0 + offset, 120, 1, 150, GameAssets.uiSprites[2]);
        spriteBatch.drawSprite(-170 + offset, -2, GameAssets.uiSprites[10]);

        spriteBatch.drawSprite(0 + offset, 50, GameAssets.uiSprites[53]);

        spriteBatch.drawSprite(0 + offset, 114, GameAssets.uiSprites[0]);
        spriteBatch.drawSprite(0 + offset, 230, GameAssets.uiSprites[0]);

        slot = buttons.touches[achievementsButton];
        final float helpOffset = slot.held ? 3 : 0;
        spriteBatch.drawSprite(slot.x + offset + helpOffset, slot.y + helpOffset, GameAssets.uiSprites[19]);
        slot = buttons.touches[storeButton];
        final float rightOffset = slot.held ? 3 : 0;
        spriteBatch.drawSprite(slot.x + offset + rightOffset, slot.y + rightOffset, GameAssets.uiSprites[18]);

        // sideOffset is reused here for the right-hand column: a slower slide from 300 at 0 s to 0
        // at 0.3 s, e.g. 100 at 0.2 s.
        if (animTime < 0.3f) {
            sideOffset = 300 - animTime * 1000;
        } else
            sideOffset = 0;

        spriteBatch.drawSprite(170 + sideOffset, -294, GameAssets.uiSprites[17]);
        spriteBatch.drawSprite(168 + sideOffset, -126, GameAssets.uiSprites[16]);
        spriteBatch.endBatch();
        spriteBatch.beginBatch(GameAssets.worldTexture);
        spriteBatch.drawSprite(-96 + offset, -32, 0.80f, 0.80f, GameAssets.worldIcons[board.localPlayer.country]);
        spriteBatch.endBatch();

        Resources res = glGame.getResources();
        setSoftTextColor();
        textRenderer.drawText(-200 + offset, 97, board.localPlayer.totalText, 1, 24);
        textRenderer.drawText(-200 + offset, 146, board.localPlayer.overallSummary, 1, 24);
        textRenderer.drawText(-200 + offset, 213, board.localPlayer.blackSummary, 1, 24);
        textRenderer.drawText(-200 + offset, 262, board.localPlayer.whiteSummary, 1, 24);
        GameAssets.playerOne.draw(glGame, spriteBatch, -170 + offset, -2, 0.6f);
        final int rating = saveData.getRating();
        textRenderer.drawText(-74 + offset, -32, levelNames[scoreToLevel(rating)], 1, 24);
        textBuffer.setLength(0);
        textBuffer.append(res.getString(R.string.Rating));
        textBuffer.append(" ");
        textBuffer.append(rating / 10);
        textRenderer.drawText(-116 + offset, -2, textBuffer.toString(), 1, 24);
        textRenderer.drawText(-116 + offset, 28, board.localPlayer.streakText, 1, 24);
        resetColor();
        gl.glColor4f(0.16f, 0.12f, 0.09f, 1);
        boldTextFont.drawText(-170 + offset, 75, res.getString(R.string.LatestStats), 1, 18);
        boldTextFont.drawText(-170 + offset, 124, res.getString(R.string.OverallStats), 1, 18);
        boldTextFont.drawText(-170 + offset, 191, res.getString(R.string.DarkStats), 1, 18);
        boldTextFont.drawText(-170 + offset, 240, res.getString(R.string.LightStats), 1, 18);
        gl.glColor4f(1, 1, 1, 1);

        spriteBatch.beginBatch(GameAssets.uiTexture);

        spriteBatch.drawSprite(-170 + offset, -2, GameAssets.uiSprites[12]);

        final PlayerAvatar playerAvatar = GameAssets.ownLeaderboardEntry;
        spriteBatch.drawSprite(167 + sideOffset, -256, 1, 1, 0, GameAssets.uiSprites[33]);

        final int streak = GameActivity.saveData.streak;
        int absolute = Math.abs(streak);
        // Streak digits shrink as the number grows: under 100 at scale 1, under 1000 at 0.8,
        // otherwise 0.6. A negative streak switches the badge to sprite 44.
        final float streakScale = absolute < 100 ? 1 : absolute < 1000 ? 0.8f : 0.6f;
        spriteBatch.drawSprite(167 + sideOffset, -134, GameAssets.uiSprites[streak < 0 ? 44 : 43]);
        timerFont.drawText(167 + sideOffset, -72, Integer.toString(absolute), 0, streakScale);

        if (playerAvatar != null) {
            int rank = playerAvatar.rank;
            // For example, rank 250 draws at 0.7 and rank 12345 at 0.43. Without a leaderboard
            // entry, a placeholder sprite is drawn instead.
            final float rankScale = rank < 10 ? 1.2f : rank < 100 ? 1 : rank < 1000 ? 0.7f
                    : rank < 10000 ? 0.55f : rank < 100000 ? 0.43f : rank < 1000000 ? 0.36f : 0.3f;
            timerFont.drawText(167 + sideOffset, -204, Integer.toString(rank), 0, rankScale);
        } else
            spriteBatch.drawSprite(167 + sideOffset, -204, GameAssets.uiSprites[36]);
        spriteBatch.endBatch();
        drawMarkers();
    }

    /**
     * Reloads the backdrop and sets the same texture and blend state the constructor set, so
     * drawing after a resume matches drawing after construction.
     */
    @Override
    public void resume() {
        backdrop.reload();
        glGraphics.getGL().glEnable(GL10.GL_TEXTURE_2D);
        glGraphics.getGL().glEnable(GL10.GL_BLEND);
        glGraphics.getGL().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Flips between the board controls and the side panel. Restarting panelSlideTime and emoteRow
     * replays the transition from its start.
     */
    public void togglePanel() {
        panelOpen = !panelOpen;
        panelSlideTime = 0;
        emoteRow = 0;

        // In state 1, bottomPanelButton is disabled above and enabled again below, so both panel
        // buttons keep working while the panel is open.
        if (panelOpen) {
            buttons.disable(bottomAvatarButton);
            buttons.disable(topAvatarButton);
            buttons.disable(bottomPanelButton);
            buttons.enable(forfeitButton);
            if (gameState == 2) {
                buttons.enable(resignButton);
                buttons.enable(drawButton);
                buttons.enable(iconLeftId);
                buttons.enable(iconMidId);
                buttons.enable(iconRightId);
            } else if (gameState == 4) {
                buttons.enable(iconLeftId);
                buttons.enable(iconMidId);
                buttons.enable(iconRightId);
            } else if (gameState == 1) {
                buttons.enable(topResignButton);
                buttons.enable(topBackButton);
                buttons.enable(bottomResignButton);
                buttons.enable(bottomBackButton);
                buttons.enable(bottomPanelButton);
                buttons.enable(topPanelButton);
            }
        } else {
            // Closing disables every panel-only button, whatever the state, and enables the avatar
            // and panel buttons again.
            buttons.disable(resignButton);
            buttons.disable(drawButton);
            buttons.disable(forfeitButton);
            buttons.disable(iconLeftId);
            buttons.disable(iconMidId);
            buttons.disable(iconRightId);
            buttons.disable(topResignButton);
            buttons.disable(topBackButton);
            buttons.disable(bottomResignButton);
            buttons.disable(bottomBackButton);
            buttons.enable(bottomAvatarButton);
            buttons.enable(topAvatarButton);
            buttons.enable(bottomPanelButton);

            // topPanelButton is re-enabled here only in state 1.
            if (gameState == 1) {
                buttons.enable(topPanelButton);
            }
        }
    }

	/** draw dashboards and player stats */
	void drawPlayerStats() {
		// Any other statsPanel draws nothing. 1 shows the red player, 2 the black.
		if (statsPanel>=1 && statsPanel<=2) {
			PlayerStats p;
			if (statsPanel==1) p=board.localPlayer;
			else p=board.remotePlayer;
			spriteBatch.beginBatch(GameAssets.uiTexture);
			final GL10 gl=glGraphics.getGL();
			spriteBatch.drawSprite(0f, -156f, 0.82f, 0.8f, GameAssets.uiSprites[3]); // dashboard
			spriteBatch.drawSprite(0f, 148f, 0.82f, 0.8f, GameAssets.uiSprites[1]); // dashboard
			spriteBatch.drawSprite(0f, -4f, 0.82f, 136f, GameAssets.uiSprites[2]);
			spriteBatch.drawSprite(160f, -136f, GameAssets.uiSprites[63]); // stats
			spriteBatch.endBatch();
			spriteBatch.beginBatch(GameAssets.worldTexture);
			spriteBatch.drawSprite(-160f, -108f, 0.625f, 0.625f, GameAssets.worldIcons[p.country]); // country flag
			spriteBatch.endBatch();
			setSoftTextColor();
			// Names of 15 or more characters shrink to 360 / length; 20 characters give 18.
			final int len=p.displayName.length();
			textRenderer.drawText(-176f, -136f, p.displayName, 1, len<15?24:360/len);	// name, shrunk for long names
			textRenderer.drawText(-134f, -108f, countryNames[p.country], 1, 21); // country
			Resources resources=glGame.getResources();
			textRenderer.drawText(-176f, -81f, p.streakText, 1, 21);
			// The level comes from scoreToLevel, and the rating is shown divided by 10.
			textBuffer.setLength(0); textBuffer.append(levelNames[scoreToLevel(p.rating)]).append(" ("); textBuffer.append(p.rating/10).append(")");
			textRenderer.drawText(-176f, -54f, textBuffer.toString(), 
				1, 21); // level name and score
			if(p.rank>0) { // only a positive rank is shown
				textBuffer.setLength(0); textBuffer.append(resources.getString(R.string.Rank)).append(" : "); textBuffer.append(p.rank);
				textRenderer.drawText(176f, -54f, textBuffer.toString(), 2, 21);
			}
			textRenderer.drawText(-176f, -6f, p.totalText, 1, 21);	// stats (latest stats)
			textRenderer.drawText(-176f, 40f, p.overallSummary, 1, 21);	// stats (overall stats)
			textRenderer.drawText(-176f, 86f, p.blackSummary, 1, 21);	// stats (dark stats)
			textRenderer.drawText(-176f, 132f, p.whiteSummary, 1, 21);	// stats (light stats)
			resetColor(); gl.glColor4f(0.16f, 0.12f, 0.09f, 1f);
			/* Draw the labels of the stats */
			textRenderer.drawText(-138f, -27f, resources.getString(R.string.LatestStats), 1, 18);
			textRenderer.drawText(-138f, 19f, resources.getString(R.string.OverallStats), 1, 18);
			textRenderer.drawText(-138f, 65f, resources.getString(R.string.DarkStats), 1, 18);
			textRenderer.drawText(-138f, 111f, resources.getString(R.string.LightStats), 1, 18);
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
	}
	

	/** Draw the leaderboard view */
	void drawLeaderboard() {
		drawCorners();
		spriteBatch.beginBatch(GameAssets.uiTexture);
		float offset;
		if (animTime<0.2f) offset=slideLeft?600f-animTime*3000f:animTime*3000f-600f;
		else offset=0f;
		spriteBatch.drawSprite(offset, 291f, GameAssets.uiSprites[1]);
		spriteBatch.drawSprite(offset, 47f, 1f, 223f, GameAssets.uiSprites[2]);
		spriteBatch.endBatch();
		// No more than 100 rows are drawn, whatever leaderboardList.freeIndex says.
		for(int i=0;i<leaderboardList.freeIndex&&i<=99;i++) {
			final PlayerAvatar p=GameAssets.leaderboardPlayers[i];
			if(p==null) continue;
			// Rows are 70 units apart and row 0 sits at -140 before scrolling. For example, with
			// leaderboardList.x 200, row 5 lands at 10.
			final float y=i*70-140-leaderboardList.x;
			if(y<-210f) continue;
			else if(y>330f) break;
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawSprite(offset, y, GameAssets.uiSprites[30]); // item border
			spriteBatch.drawSprite(-185f+offset, y, 0.6f, 0.6f, GameAssets.uiSprites[10]); // gem icon
			scoreFont.drawText(210f+offset, y, Integer.toString(p.rank), 2, 0.8f); // rank
			spriteBatch.endBatch();
			spriteBatch.beginBatch(GameAssets.worldTexture);
			spriteBatch.drawSprite(-134f+offset, y+14f, 0.75f, 0.75f, GameAssets.worldIcons[p.country]); // country flag
			spriteBatch.endBatch();
			final int len=p.getName().length();
			// Longer names get smaller text: 31 characters give 20, and 35 or more give 17.
			final int size=len>34?17:(len>32?18:(len>30?20:(len>29?21:(len>22?22:24))));
			setSoftTextColor();
			textRenderer.drawText(-154f+offset, y-14f, p.getName(), 1, size);
			
			textBuffer.setLength(0); textBuffer.append(p.score/10).append(" ("); textBuffer.append(p.wins).append(winsLabel);
			textBuffer.append(" ").append(p.losses).append(lossesLabel).append(")");
			textRenderer.drawText(-114f+offset, y+14f, textBuffer.toString(), 1, 24);
			resetColor();
			p.draw(glGame, spriteBatch, -185f+offset, y, 0.36f); // draw avatar
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawSprite(-185f+offset, y, 0.6f, 0.6f, GameAssets.uiSprites[12]); // gem icon crack
			spriteBatch.endBatch();
		}
		spriteBatch.beginBatch(GameAssets.boardTexture);
		spriteBatch.drawSprite(160f, 354f, GameAssets.boardSprites[2]);
		spriteBatch.drawSprite(-160f, 354f, -1f, 1f, GameAssets.boardSprites[2]); // mirrored
		spriteBatch.endBatch();
		spriteBatch.beginBatch(GameAssets.uiTexture);
		spriteBatch.drawSprite(offset, 305f, GameAssets.uiBanner); // top banner
		spriteBatch.drawSprite(offset, 298f, GameAssets.uiDivider); // top divider
		spriteBatch.drawSprite(offset, -287f, GameAssets.uiSprites[3]);
		spriteBatch.drawSprite(offset, -221f, 1f, 45f, GameAssets.uiSprites[2]);
		spriteBatch.drawSprite(offset, -178f, GameAssets.uiSprites[53]); // divider
		spriteBatch.endBatch();
		// selected player
		final PlayerAvatar p=GameAssets.ownLeaderboardEntry;
		if(p!=null) {
			// Own rank digits shrink by size band: under 100 at scale 1, under 1000 at 0.8, under
			// 10000 at 0.6, otherwise 0.5.
			final float rankScale=p.rank<100?1f:(p.rank<1000?0.8f:(p.rank<10000?0.6f:0.5f));
			spriteBatch.drawSprite(-184f+offset, -230f, 0.9f, 0.9f, GameAssets.uiSprites[10]); // gem icon
			timerFont.drawText(216f+offset, -230f, Integer.toString(p.rank), 2, rankScale); // rank
			spriteBatch.endBatch();
			spriteBatch.beginBatch(GameAssets.worldTexture);
			spriteBatch.drawSprite(-118f+offset, -214f, 0.8f, 0.8f, GameAssets.worldIcons[p.country]); // country flag
			spriteBatch.endBatch();
			setSoftTextColor();
			textRenderer.drawText(-140f+offset, -246f, p.getName(), 1, 24);
			
			textBuffer.setLength(0); textBuffer.append(p.score/10).append(" ("); textBuffer.append(p.wins).append(winsLabel);
			textBuffer.append(" ").append(p.losses).append(lossesLabel).append(")");
			textRenderer.drawText(-96f+offset, -214f, textBuffer.toString(), 1, 24);
			resetColor();
			p.draw(glGame, spriteBatch, -184f+offset, -230f, 0.54f); // draw avatar
			
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawSprite(-184f+offset, -230f, 0.9f, 0.9f, GameAssets.uiSprites[12]); // gem icon crack
			spriteBatch.endBatch();
		}
		drawMarkers();
	}

    /**
     * Fills 237 names indexed by country number, the same index that drawPlayerStats reads through
     * p.country and that worldIcons uses for flags. Several indexes reuse the UnitedNations
     * string.
     */
    void loadCountryNames() {
        final Resources res = activity.getResources();
        countryNames = new String[237];
        countryNames[0] = res.getString(R.string.UnitedNations);
        countryNames[1] = res.getString(R.string.UnitedNations);
        countryNames[2] = res.getString(R.string.Albania);
        countryNames[3] = res.getString(R.string.Algeria);
        countryNames[4] = res.getString(R.string.AmericanSamoa);
        countryNames[5] = res.getString(R.string.Andorra);
        countryNames[6] = res.getString(R.string.Angola);
        countryNames[7] = res.getString(R.string.Anguilla);
        countryNames[8] = res.getString(R.string.Antarctica);
        countryNames[9] = res.getString(R.string.AntiguaAndBarbuda);
        countryNames[10] = res.getString(R.string.UnitedNations);
        countryNames[11] = res.getString(R.string.Argentina);
        countryNames[12] = res.getString(R.string.Armenia);
        countryNames[13] = res.getString(R.string.Aruba);
        countryNames[14] = res.getString(R.string.Hello);
        countryNames[15] = res.getString(R.string.Australia);
        countryNames[16] = res.getString(R.string.Austria);
        countryNames[17] = res.getString(R.string.Azerbaijan);
        countryNames[18] = res.getString(R.string.Bahamas);
        countryNames[19] = res.getString(R.string.Bahrain);
        countryNames[20] = res.getString(R.string.Bangladesh);
        countryNames[21] = res.getString(R.string.Barbados);
        countryNames[22] = res.getString(R.string.Belarus);
        countryNames[23] = res.getString(R.string.Belgium);
        countryNames[24] = res.getString(R.string.Belize);
        countryNames[25] = res.getString(R.string.Benin);
        countryNames[26] = res.getString(R.string.Bermuda);
        countryNames[27] = res.getString(R.string.Bhutan);
        countryNames[28] = res.getString(R.string.Bolivia);
        countryNames[29] = res.getString(R.string.BosniaAndHerzegovina);
        countryNames[30] = res.getString(R.string.Botswana);
        countryNames[31] = res.getString(R.string.Brazil);
        countryNames[32] = res.getString(R.string.Brunei);
        countryNames[33] = res.getString(R.string.Bulgaria);
        countryNames[34] = res.getString(R.string.BurkinaFaso);
        countryNames[35] = res.getString(R.string.Burundi);
        countryNames[36] = res.getString(R.string.Cambodia);
        countryNames[37] = res.getString(R.string.Cameroon);
        countryNames[38] = res.getString(R.string.Canada);
        countryNames[39] = res.getString(R.string.CapeVerde);
        countryNames[40] = res.getString(R.string.UnitedNations);
        countryNames[41] = res.getString(R.string.CaymanIslands);
        countryNames[42] = res.getString(R.string.CentralAfricanRepublic);
        countryNames[43] = res.getString(R.string.Chad);
        countryNames[44] = res.getString(R.string.Chile);
        countryNames[45] = res.getString(R.string.China);
        countryNames[46] = res.getString(R.string.UnitedNations);
        countryNames[47] = res.getString(R.string.Colombia);
        countryNames[48] = res.getString(R.string.UnitedNations);
        countryNames[49] = res.getString(R.string.Comoros);
        countryNames[50] = res.getString(R.string.Congo);
        countryNames[51] = res.getString(R.string.DRCongo);
        countryNames[52] = res.getString(R.string.CookIslands);
        countryNames[53] = res.getString(R.string.CostaRica);
        countryNames[54] = res.getString(R.string.CoteDlvoire);
        countryNames[55] = res.getString(R.string.Croatia);
        countryNames[56] = res.getString(R.string.Cuba);
        countryNames[57] = res.getString(R.string.Cyprus);
        countryNames[58] = res.getString(R.string.CzechRepublic);
        countryNames[59] = res.getString(R.string.Denmark);
        countryNames[60] = res.getString(R.string.Djibouti);
        countryNames[61] = res.getString(R.string.Dominica);
        countryNames[62] = res.getString(R.string.DominicanRepublic);
        countryNames[63] = res.getString(R.string.Hello);
        countryNames[64] = res.getString(R.string.Ecuador);
        countryNames[65] = res.getString(R.string.Egypt);
        countryNames[66] = res.getString(R.string.ElSalvador);
        countryNames[67] = res.getString(R.string.Hello);
        countryNames[68] = res.getString(R.string.EquatorialGuinea);
        countryNames[69] = res.getString(R.string.Eritrea);
        countryNames[70] = res.getString(R.string.Estonia);
        countryNames[71] = res.getString(R.string.Ethiopia);
        countryNames[72] = res.getString(R.string.EuropeanUnion);
        countryNames[73] = res.getString(R.string.FaroeIslands);
        countryNames[74] = res.getString(R.string.Fiji);
        countryNames[75] = res.getString(R.string.Finland);
        countryNames[76] = res.getString(R.string.France);
        countryNames[77] = res.getString(R.string.Gabon);
        countryNames[78] = res.getString(R.string.Gambia);
        countryNames[79] = res.getString(R.string.Georgia);
        countryNames[80] = res.getString(R.string.Germany);
        countryNames[81] = res.getString(R.string.Ghana);
        countryNames[82] = res.getString(R.string.Gibraltar);
        countryNames[83] = res.getString(R.string.Greece);
        countryNames[84] = res.getString(R.string.Grenada);
        countryNames[85] = res.getString(R.string.Guam);
        countryNames[86] = res.getString(R.string.Guatemala);
        countryNames[87] = res.getString(R.string.Guinea);
        countryNames[88] = res.getString(R.string.GuineaBissau);
        countryNames[89] = res.getString(R.string.Guyana);
        countryNames[90] = res.getString(R.string.Haiti);
        countryNames[91] = res.getString(R.string.Honduras);
        countryNames[92] = res.getString(R.string.HongKong);
        countryNames[93] = res.getString(R.string.Hungary);
        countryNames[94] = res.getString(R.string.Iceland);
        countryNames[95] = res.getString(R.string.India);
        countryNames[96] = res.getString(R.string.Indonesia);
        countryNames[97] = res.getString(R.string.Iran);
        countryNames[98] = res.getString(R.string.Iraq);
        countryNames[99] = res.getString(R.string.Ireland);
        countryNames[100] = res.getString(R.string.UnitedNations);
        countryNames[101] = res.getString(R.string.Israel);
        countryNames[102] = res.getString(R.string.Italy);
        countryNames[103] = res.getString(R.string.Jamaica);
        countryNames[104] = res.getString(R.string.Japan);
        countryNames[105] = res.getString(R.string.Jersey);
        countryNames[106] = res.getString(R.string.Jordan);
        countryNames[107] = res.getString(R.string.Kazakhstan);
        countryNames[108] = res.getString(R.string.Kenya);
        countryNames[109] = res.getString(R.string.Kiribati);
        countryNames[110] = res.getString(R.string.Kuwait);
        countryNames[111] = res.getString(R.string.Kyrgyzstan);
        countryNames[112] = res.getString(R.string.Laos);
        countryNames[113] = res.getString(R.string.Latvia);
        countryNames[114] = res.getString(R.string.Lebanon);
        countryNames[115] = res.getString(R.string.Lesotho);
        countryNames[116] = res.getString(R.string.Liberia);
        countryNames[117] = res.getString(R.string.Libya);
        countryNames[118] = res.getString(R.string.Liechtenstein);
        countryNames[119] = res.getString(R.string.Lithuania);
        countryNames[120] = res.getString(R.string.Luxembourg);
        countryNames[121] = res.getString(R.string.Macau);
        countryNames[122] = res.getString(R.string.Macedonia);
        countryNames[123] = res.getString(R.string.Madagascar);
        countryNames[124] = res.getString(R.string.Malawi);
        countryNames[125] = res.getString(R.string.Malaysia);
        countryNames[126] = res.getString(R.string.Maldives);
        countryNames[127] = res.getString(R.string.Mali);
        countryNames[128] = res.getString(R.string.Malta);
        countryNames[129] = res.getString(R.string.MarshallIslands);
        countryNames[130] = res.getString(R.string.Mauritania);
        countryNames[131] = res.getString(R.string.Mauritius);
        countryNames[132] = res.getString(R.string.Mexico);
        countryNames[133] = res.getString(R.string.Micronesia);
        countryNames[134] = res.getString(R.string.Moldova);
        countryNames[135] = res.getString(R.string.Monaco);
        countryNames[136] = res.getString(R.string.Mongolia);
        countryNames[137] = res.getString(R.string.Montenegro);
        countryNames[138] = res.getString(R.string.Montserrat);
        countryNames[139] = res.getString(R.string.Morocco);
        countryNames[140] = res.getString(R.string.Mozambique);
        countryNames[141] = res.getString(R.string.Myanmar);
        countryNames[142] = res.getString(R.string.Namibia);
        countryNames[143] = res.getString(R.string.UnitedNations);
        countryNames[144] = res.getString(R.string.Nauru);
        countryNames[145] = res.getString(R.string.Nepal);
        countryNames[146] = res.getString(R.string.UnitedNations);
        countryNames[147] = res.getString(R.string.Netherlands);
        countryNames[148] = res.getString(R.string.NewZealand);
        countryNames[149] = res.getString(R.string.Nicaragua);
        countryNames[150] = res.getString(R.string.Niger);
        countryNames[151] = res.getString(R.string.Nigeria);
        countryNames[152] = res.getString(R.string.NorthKorea);
        countryNames[153] = res.getString(R.string.UnitedNations);
        countryNames[154] = res.getString(R.string.UnitedNations);
        countryNames[155] = res.getString(R.string.Norway);
        countryNames[156] = res.getString(R.string.UnitedNations);
        countryNames[157] = res.getString(R.string.Oman);
        countryNames[158] = res.getString(R.string.UnitedNations);
        countryNames[159] = res.getString(R.string.Pakistan);
        countryNames[160] = res.getString(R.string.Palau);
        countryNames[161] = res.getString(R.string.Palestine);
        countryNames[162] = res.getString(R.string.Panama);
        countryNames[163] = res.getString(R.string.PapuaNewGuinea);
        countryNames[164] = res.getString(R.string.Paraguay);
        countryNames[165] = res.getString(R.string.Peru);
        countryNames[166] = res.getString(R.string.Philippines);
        countryNames[167] = res.getString(R.string.Poland);
        countryNames[168] = res.getString(R.string.Portugal);
        countryNames[169] = res.getString(R.string.PuertoRico);
        countryNames[170] = res.getString(R.string.Qatar);
        countryNames[171] = res.getString(R.string.UnitedNations);
        countryNames[172] = res.getString(R.string.Romania);
        countryNames[173] = res.getString(R.string.Russia);
        countryNames[174] = res.getString(R.string.Rwanda);
        countryNames[175] = res.getString(R.string.SaintLucia);
        countryNames[176] = res.getString(R.string.Samoa);
        countryNames[177] = res.getString(R.string.SanMarino);
        countryNames[178] = res.getString(R.string.SaoTomeAndPrincipe);
        countryNames[179] = res.getString(R.string.SaudiArabia);
        countryNames[180] = res.getString(R.string.UnitedNations);
        countryNames[181] = res.getString(R.string.Senegal);
        countryNames[182] = res.getString(R.string.Serbia);
        countryNames[183] = res.getString(R.string.Seychelles);
        countryNames[184] = res.getString(R.string.SierraLeone);
        countryNames[185] = res.getString(R.string.Singapore);
        countryNames[186] = res.getString(R.string.Slovakia);
        countryNames[187] = res.getString(R.string.Slovenia);
        countryNames[188] = res.getString(R.string.SolomonIslands);
        countryNames[189] = res.getString(R.string.Hello);
        countryNames[190] = res.getString(R.string.Somalia);
        countryNames[191] = res.getString(R.string.SouthAfrica);
        countryNames[192] = res.getString(R.string.Korea);
        countryNames[193] = res.getString(R.string.Spain);
        countryNames[194] = res.getString(R.string.SriLanka);
        countryNames[195] = res.getString(R.string.SaintKittsAndNevis);
        countryNames[196] = res.getString(R.string.SaintVincentAndTheGrenadines);
        countryNames[197] = res.getString(R.string.Sudan);
        countryNames[198] = res.getString(R.string.Suriname);
        countryNames[199] = res.getString(R.string.Swaziland);
        countryNames[200] = res.getString(R.string.Sweden);
        countryNames[201] = res.getString(R.string.Switzerland);
        countryNames[202] = res.getString(R.string.Syria);
        countryNames[203] = res.getString(R.string.FrenchPolynesia);
        countryNames[204] = res.getString(R.string.Taiwan);
        countryNames[205] = res.getString(R.string.Tajikistan);
        countryNames[206] = res.getString(R.string.Tanzania);
        countryNames[207] = res.getString(R.string.Thailand);
        countryNames[208] = res.getString(R.string.TimorLeste);
        countryNames[209] = res.getString(R.string.Togo);
        countryNames[210] = res.getString(R.string.Tonga);
        countryNames[211] = res.getString(R.string.TrinidadAndTobago);
        countryNames[212] = res.getString(R.string.Tunisia);
        countryNames[213] = res.getString(R.string.Turkey);
        countryNames[214] = res.getString(R.string.Turkmenistan);
        countryNames[215] = res.getString(R.string.TurksAndCaicosIslands);
        countryNames[216] = res.getString(R.string.Tuvalu);
        countryNames[217] = res.getString(R.string.Uganda);
        countryNames[218] = res.getString(R.string.Ukraine);
        countryNames[219] = res.getString(R.string.UnitedArabEmirates);
        countryNames[220] = res.getString(R.string.UnitedKingdom);
        countryNames[221] = res.getString(R.string.UnitedNations);
        countryNames[222] = res.getString(R.string.UnitedStates);
        countryNames[223] = res.getString(R.string.Uruguay);
        countryNames[224] = res.getString(R.string.Uzbekistan);
        countryNames[225] = res.getString(R.string.Vanuatu);
        countryNames[226] = res.getString(R.string.VaticanCityState);
        countryNames[227] = res.getString(R.string.Venezuela);
        countryNames[228] = res.getString(R.string.VietNam);
        countryNames[229] = res.getString(R.string.VirginIslands);
        countryNames[230] = res.getString(R.string.VirginIslandsUS);
        countryNames[231] = res.getString(R.string.Greenland);
        countryNames[232] = res.getString(R.string.WesternSahara);
        countryNames[233] = res.getString(R.string.Yemen);
        countryNames[234] = res.getString(R.string.Zambia);
        countryNames[235] = res.getString(R.string.Zimbabwe);
        countryNames[236] = res.getString(R.string.Afghanistan);
    }
}
