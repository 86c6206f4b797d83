package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drxiangqi.objects.Button;
import com.obvora.drxiangqi.engine.EffectPool;
import com.obvora.drxiangqi.engine.FrameAnimation;
import com.obvora.drxiangqi.engine.GridCell;
import com.obvora.drxiangqi.engine.SelectionSlot;
import com.obvora.drxiangqi.engine.SlotAllocator;
import com.obvora.drxiangqi.engine.SlotPosition;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.drxiangqi.engine.Tween;
import com.obvora.framework.FrameworkUtils;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.impl.GLScreen;

import java.util.ArrayList;

public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {

    public String label;
    StringBuffer textBuffer;
    ArrayList<Pair<Integer, String>> entries;
    int hoverRow;
    int animStep;
    long lastTickTime;
    String hint;
    int count;
    byte bottomPieceIndex;
    int gameState;
    boolean loaded;
    String moveLabelSuffix;
    String drawsLabel;
    String chatText;
    String[] bannerLabels;
    String[] alphabetLabels;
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
    int rightButtonId;
    int musicButtonId;
    int chatButton;
    int mainGroupId;
    int altGroupId;
    int centerButtonId;
    int backButton;
    int exitSlot;
    int boardBackgroundId;
    float frameDelta;
    float animTime;
    float animTime2;
    float dimFactor;
    float[] animOffsets;
    String inviteText;
    String[] borderNamesKo;
    String gLabel;
    boolean animating;
    int bottomRightId;
    int leftButton;
    int leftTabId;
    int noButton;
    int centerPanelId;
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
    int topLeftButtonId;
    int dragButton;
    int bannerId;
    int closeButtonId;
    int footerButton1Id;
    int footerButton2Id;
    int footerButton3Id;
    int focusButton;
    int hoverButton;
    int menuRow1Id;
    int menuRow2Id;
    int menuRow3Id;
    int dialogButton1Id;
    int dialogButton2Id;
    int dialogButton3Id;
    int resignButton;
    int drawButton;
    int forfeitButton;
    int iconLeftId;
    int iconMidId;
    int helpButton;
    int numButtonA;
    int backTopId;
    int numButtonC;
    boolean paused;
    boolean gameOver;
    boolean waiting;
    boolean chatVisible;
    boolean menuVisible;
    boolean dialogOpen;
    boolean touchLocked;
    boolean firstFrame;
    boolean needsRefresh;
    boolean visible;
    boolean ended2 = false;
    Tween pendingDialog = null;
    public TouchButtons board;
    SpriteBatcher spriteBatch;
    float screenWidth, designWidth, halfWidth, designHeight, scale, baseScale, fontScale;
    TextRenderer textRenderer;

    /**
     * Rebuilds the position of game boardView.x by replaying its first movecount moves from a
     * reset board. With movecount 0 or less, no move is replayed and skipEffects is left true.
     */
    void replayMoves(int movecount) {
        resetBoard();
        boardView.y = 0;
        board2.skipEffects = true;
        while(boardView.y < movecount) {
            // only the last replayed move is played with its effects
            if(boardView.y == movecount - 1)
                board2.skipEffects = false;
            // Each stored square is one byte, row*10 + column. For example, 47 is column 7, row 4.
            // Rows 0..9 and columns 0..8 keep every value at or below 98.
            byte x = GameActivity.gameState.games[boardView.x].moveFrom[boardView.y];
            board2.selectedX = x % 10;
            board2.selectedY = x / 10;
            x = GameActivity.gameState.games[boardView.x].moveTo[boardView.y];
            board2.makeMove(x % 10, x / 10);
            ++boardView.y;
        }
    }

    public void setTurnMode(boolean bRed) {
        // 1 for red and 2 otherwise; initLayout resets it to 0.
        if (bRed) hoverRow = 1;
        else hoverRow = 2;
    }

    // one level per 2000 points, from 0 up to 12
    int scoreToLevel(int score) {
        // Negative scores also give level 0. 24000 gives 12 by division, and 23999 gives 11.
        if(score < 2000)
            return 0;
        if(score > 24000)
            return 12;
        return score/2000;
    }

    /**
     * Consumes one pending board tap, then advances the clocks, animations and board by
     * frameDelta.
     */
    void handleBoardTap() {
        if(board.touches[boardButtonId].clicked) {
            board.touches[boardButtonId].clicked = false;
            // A tap while count is positive only clears count and does not reach the board.
            if(count>0)
                count=0;
            else if (gameState != 4 && gameState != 3 &&
                    (!board2.networkGame || board2.turn == board2.redClock.side)) {
                // touch position to board column (0..8) and row (0..9)
                int x = (int)(board.touches[boardButtonId].touchX / 70.0f / baseScale + 4.5f);
                int y = (int)(board.touches[boardButtonId].touchY / 76.0f / fontScale + 5.0f);
                // Clamping keeps edge taps on the board; the (int) cast truncates toward zero, so
                // small negative values already become 0.
                if(x<0) x=0;
                if(x>8) x=8;
                if(y<0) y=0;
                if(y>9) y=9;
                int response = board2.tap(x, y);
                if(response==1)
                    handleTouch(true, x, y);
            }
        }
        // The clocks run only in states 1 and 2; animation and board updates run in every state.
        if(gameState == 2 || gameState == 1) {
            board2.updateClock(frameDelta);
        }
        // ended2 is overwritten every frame, so it holds only the latest result of animate.
        ended2 = board2.animate(frameDelta);
        board2.update(frameDelta);
        animTime2 += frameDelta;
    }

    /**
     * Draws the top and bottom bars and their buttons. heightOffset moves the upper group further
     * up and the lower group further down. Sprites are grouped per texture batch (uiTexture, then
     * worldTexture), and the labels are drawn last.
     */
    void drawMenu(float heightOffset) {
        float yOffset;
        spriteBatch.beginBatch(Assets.uiTexture);
        spriteBatch.drawSprite(0, 344+heightOffset, Assets.uiSprites[9]);
        // The bottom bar is the top bar sprite rotated 180 degrees and mirrored in y.
        spriteBatch.drawRotatedSprite(0, -344-heightOffset, 180, Assets.uiSprites[9]);
        spriteBatch.drawSprite(210, 344 + heightOffset, Assets.uiSprites[46]);
        if(gameState == 1)
            spriteBatch.drawSprite(210, -344 - heightOffset, Assets.uiSprites[46]);

        Button button = board.touches[resignButton];
        if(button.visible) {
            // A pressed button is drawn 3 units right and up to look pushed.
            yOffset = button.pressed?3:0;
            spriteBatch.drawSprite(button.x + yOffset, button.y - heightOffset + yOffset, Assets.uiSprites[58]);
        }
        button = board.touches[ drawButton];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            spriteBatch.drawSprite(button.x + yOffset, button.y - heightOffset + yOffset, Assets.uiSprites[58]);
        }
        button = board.touches[ numButtonA];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            spriteBatch.drawSprite(button.x + yOffset, button.y - heightOffset + yOffset, Assets.uiSprites[58]);
        }
        button = board.touches[backTopId];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            spriteBatch.drawSprite(button.x + yOffset, button.y - heightOffset + yOffset, Assets.uiSprites[58]);
        }
        button = board.touches[numButtonC];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            spriteBatch.drawSprite(button.x + yOffset, button.y + heightOffset + yOffset, Assets.uiSprites[58]);
        }
        button = board.touches[bottomRightId];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            spriteBatch.drawSprite(button.x + yOffset, button.y + heightOffset + yOffset, Assets.uiSprites[58]);
        }

        spriteBatch.endBatch();

        spriteBatch.beginBatch(Assets.worldTexture);

        button = board.touches[iconLeftId];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            // Icon frames come in triples per animStep. For example, animStep 2 uses 3, 4 and 5
            // for the three icons. Below 1, the fixed frames 0, 4 and 8 are used.
            int x = animStep < 1 ? 0 : animStep * 3 - 3;
            spriteBatch.drawSprite(button.x + yOffset, button.y + heightOffset + yOffset, Assets.worldButtons[x]);
        }
        button = board.touches[iconMidId];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            int x = animStep < 1 ? 4 : animStep * 3 - 2;
            spriteBatch.drawSprite(button.x + yOffset, button.y + heightOffset + yOffset, Assets.worldButtons[x]);
        }
        button = board.touches[ helpButton];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            int x = animStep < 1 ? 8 : animStep * 3 - 1;
            spriteBatch.drawSprite(button.x + yOffset, button.y + heightOffset + yOffset, Assets.worldButtons[x]);
        }
        spriteBatch.endBatch();

        Resources R = activity.getResources();
        setSoftTextColor();
        button = board.touches[resignButton];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            textRenderer.drawText(button.x + yOffset, button.y - heightOffset + yOffset, R.getString(com.obvora.drxiangqi.R.string.Resign),
                    0, 27);
        }
        button = board.touches[ drawButton];
        if(button.visible) {
            yOffset = button.pressed?3:0;
            textRenderer.drawText(button.x + yOffset, button.y - heightOffset + yOffset, R.getString(com.obvora.drxiangqi.R.string.Back),
                    0, 27);
        }
        button = board.touches[ numButtonA];
        if(button.visible) {
            // The upside-down labels shift 1 in x and 3 in y when pressed, while their sprites
            // shift 3 in both.
            yOffset = button.pressed?1:0;
            // Drawn rotated 180 degrees, so it reads upside down relative to the lower labels.
            textRenderer.drawRotatedText(button.x + yOffset, button.y - heightOffset + yOffset*3, R.getString(com.obvora.drxiangqi.R.string.Resign),
                    0, 27, 180);
        }
        button = board.touches[backTopId];
        if(button.visible) {
            yOffset = button.pressed?1:0;
            textRenderer.drawRotatedText(button.x + yOffset, button.y - heightOffset + yOffset*3, R.getString(com.obvora.drxiangqi.R.string.Back),
                    0, 27, 180);
        }
        button = board.touches[ numButtonC];
        if(button.visible) {
            yOffset = button.pressed?1:0;
            textRenderer.drawText(button.x + yOffset, button.y + heightOffset + yOffset*3, R.getString(com.obvora.drxiangqi.R.string.Resign),
                    0, 27);
        }
        button = board.touches[ bottomRightId];
        if(button.visible) {
            yOffset = button.pressed?1:0;
            textRenderer.drawText(button.x + yOffset, button.y + heightOffset + yOffset*3, R.getString(com.obvora.drxiangqi.R.string.Back),
                    0, 27);
        }
        resetColor();
    }

    /**
     * Resets the view state, derives scales from the screen aspect, creates the board and helpers,
     * loads the labels and registers every touch area. Each board.add returns the id later used to
     * index board.touches.
     */
    void initLayout() {
        visible = false;
        animTime = 0;
        dimFactor = 0;
        hoverRow = 0;

        // Width in units where the screen height is 800. For example, a 480x800 screen gives 480
        // and a 1080x1920 screen gives 450.
        screenWidth = screen.getWidth() * 800.0f / screen.getHeight();
        designWidth = 800;
        halfWidth = (screenWidth) / 2;
        designHeight = 400;
        scale = screenWidth / 630;
        baseScale = scale;
        // The cap makes 760*scale exactly 576 (576/760 = 0.75789475). For example, screenWidth 480
        // gives scale 0.762, which is capped. baseScale keeps the uncapped value, so
        // board2.offsetY and the board button width may differ from fontScale and offsetX.
        if(576 < 760 * scale) {
            scale = 0.75789475f;
        }
        fontScale = scale;
        board2 = new XiangqiBoard();
        board2.offsetX = scale;
        board2.offsetY = baseScale;
        board2.zoom = fontScale;
        pendingDialog = new Tween();
        boardView = new GridCell();
        listState = new SelectionSlot();
        checkersEffect = new SlotPosition();
        ruleSet = new SlotAllocator();
        bannerTop = new FrameAnimation();
        bannerBottom = new FrameAnimation();
        textBuffer = new StringBuffer("");
        historyLog = new EffectPool();
        Resources R = activity.getResources();
        board2.redClock.countryCode = FrameworkUtils.getCountryCode(this.inviteText);

        loadCountryNames();

        animOffsets = new float[3];
        entries = new ArrayList<Pair<Integer, String>>();
        entries.add(new Pair<Integer, String>(1, R.getString(com.obvora.drxiangqi.R.string.DrPipe)));
        entries.add(new Pair<Integer, String>(2, R.getString(com.obvora.drxiangqi.R.string.DrDriving)));
        entries.add(new Pair<Integer, String>(3, R.getString(com.obvora.drxiangqi.R.string.DrJanggi)));
        entries.add(new Pair<Integer, String>(4, R.getString(com.obvora.drxiangqi.R.string.DrReversi)));
        entries.add(new Pair<Integer, String>(5, R.getString(com.obvora.drxiangqi.R.string.DrGomoku)));
        entries.add(new Pair<Integer, String>(6, R.getString(com.obvora.drxiangqi.R.string.DrChess)));
        entries.add(new Pair<Integer, String>(7, R.getString(com.obvora.drxiangqi.R.string.DrComputer)));
        entries.add(new Pair<Integer, String>(8, R.getString(com.obvora.drxiangqi.R.string.DrCheckers)));
        entries.add(new Pair<Integer, String>(9, R.getString(com.obvora.drxiangqi.R.string.DrShogi)));
        entries.add(new Pair<Integer, String>(10, R.getString(com.obvora.drxiangqi.R.string.DrRocket)));
        entries.add(new Pair<Integer, String>(11, R.getString(com.obvora.drxiangqi.R.string.DrPair)));
        // Ids are not contiguous (12 is absent), so look entries up by id rather than by list
        // position.
        entries.add(new Pair<Integer, String>(13, R.getString(com.obvora.drxiangqi.R.string.DrParking4)));
        entries.add(new Pair<Integer, String>(14, R.getString(com.obvora.drxiangqi.R.string.DrSudoku)));
        entries.add(new Pair<Integer, String>(15, R.getString(com.obvora.drxiangqi.R.string.Dr1010)));

        // Nine labels, one per board column (0..8).
        alphabetLabels = new String[9];
        alphabetLabels[0] = R.getString(com.obvora.drxiangqi.R.string.alphabet1);
        alphabetLabels[1] = R.getString(com.obvora.drxiangqi.R.string.alphabet2);
        alphabetLabels[2] = R.getString(com.obvora.drxiangqi.R.string.alphabet3);
        alphabetLabels[3] = R.getString(com.obvora.drxiangqi.R.string.alphabet4);
        alphabetLabels[4] = R.getString(com.obvora.drxiangqi.R.string.alphabet5);
        alphabetLabels[5] = R.getString(com.obvora.drxiangqi.R.string.alphabet6);
        alphabetLabels[6] = R.getString(com.obvora.drxiangqi.R.string.alphabet7);
        alphabetLabels[7] = R.getString(com.obvora.drxiangqi.R.string.alphabet8);
        alphabetLabels[8] = R.getString(com.obvora.drxiangqi.R.string.alphabet9);

        // Ten labels, one per board row (0..9).
        pieceNames = new String[10];
        pieceNames[0] = "1";
        pieceNames[1] = "2";
        pieceNames[2] = "3";
        pieceNames[3] = "4";
        pieceNames[4] = "5";
        pieceNames[5] = "6";
        pieceNames[6] = "7";
        pieceNames[7] = "8";
        pieceNames[8] = "9";
        pieceNames[9] = "10";
        gLabel = R.getString(com.obvora.drxiangqi.R.string.G);
        moveLabelSuffix = R.getString(com.obvora.drxiangqi.R.string.W);
        drawsLabel = R.getString(com.obvora.drxiangqi.R.string.L);
        chatText = R.getString(com.obvora.drxiangqi.R.string.D);
        // Thirteen names, indices 0..12, the same range scoreToLevel returns.
        borderNamesKo = new String[13];
        borderNamesKo[0]="Class J";
        borderNamesKo[1]="Class I";
        borderNamesKo[2]="Class H";
        borderNamesKo[3]="Class G";
        borderNamesKo[4]="Class F";
        borderNamesKo[5]="Class E";
        borderNamesKo[6]="Class D";
        borderNamesKo[7]="Class C";
        borderNamesKo[8]="Class B";
        borderNamesKo[9]="Class A";
        borderNamesKo[10]="Expert";
        borderNamesKo[11]="National Master";
        borderNamesKo[12]="Senior Master";

        bannerLabels = new String[9];
        bannerLabels[0] = R.getString(com.obvora.drxiangqi.R.string.Hello);
        bannerLabels[1] = R.getString(com.obvora.drxiangqi.R.string.NiceToMeetYou);
        bannerLabels[2] = R.getString(com.obvora.drxiangqi.R.string.GoodBye);
        bannerLabels[3] = R.getString(com.obvora.drxiangqi.R.string.GoodMove);
        bannerLabels[4] = R.getString(com.obvora.drxiangqi.R.string.OhMyGod);
        bannerLabels[5] = R.getString(com.obvora.drxiangqi.R.string.OneMoreGame);
        bannerLabels[6] = R.getString(com.obvora.drxiangqi.R.string.Congratulations);
        bannerLabels[7] = R.getString(com.obvora.drxiangqi.R.string.ThankYou);
        bannerLabels[8] = R.getString(com.obvora.drxiangqi.R.string.ILoveYou);

        // Spacing of the five buttons at y 352, 20% of the width clamped to 90..98. For example,
        // width 480 gives 96.
        float pitch = screenWidth*.2f;
        if (pitch < 90) pitch = 90;
        if (pitch > 98) pitch = 98;
        refreshPlayers();
        // The board button's half-size matches the tap mapping in handleBoardTap: 315/70 = 4.5
        // columns each side (9 columns) and 380/76 = 5 rows each side (10 rows). Change these
        // sizes together with the divisors there.
        boardButtonId = board.add(1, -1, 0, 0, baseScale*315, fontScale*380);
        chatButton = board.add(1, -1, 200, 348, 30, 52);
        leftButton = board.add(1, -1, 200, -348, 30, 52);
        mainGroupId= board.add(1, -1, -200, 355, 54, 60);
        altGroupId = board.add(1, -1, -200, -355, 54, 60);

        centerButtonId = board.add(1, -1, 0, -60, 190, 180);
        backButton = board.add(1, -1, -100, 208, 70, 70);
        exitSlot= board.add(1, -1, 100, 208, 70, 70);

        keyButton1Id = board.add(1, -1, -pitch*2, 352, 44, 48);
        hitX = board.add(1, -1, -pitch, 352, 44, 48);
        hitY = board.add(1, -1, 0, 352, 44, 48);
        doubleTapTime = board.add(1, -1, pitch, 352, 44, 48);
        keyButton5Id = board.add(1, -1, pitch*2, 352, 44, 48);

        checkEvent = board.add(1, -1, -77, -238, 160, 56);
        activeSlot= board.add(1, -1, -77, -125, 160, 58);
        musicButtonId = board.add(1, -1, -170, -2, 60, 60);
        helpButtonId = board.add(1, -1, 168, 114, 50, 50);
        rightButtonId = board.add(1, -1, 169, 230, 50, 50);
        boardBackgroundId = board.add(1, -1, 0, 56, 230, 230);

        topLeftButtonId = board.add(1, -1, -182, -240, 40, 50);
        // selectedBoardIndex and dragButton occupy the same rectangle.
        selectedBoardIndex = board.add(1, -1, 182, -240, 40, 50);
        dragButton = board.add(1, -1, 182, -240, 40, 50);
        inviteButton = board.add(1, -1, 96, -240, 40, 50);
        bannerId = board.add(1, -1, 0, 155, 211, 38);
        closeButtonId = board.add(1, -1, -200, -368, 38, 38);
        hoverButton = board.add(1, -1, 200, -368, 38, 38);

        footerButton1Id = board.add(1, -1, -176, 348, 38, 34);
        footerButton2Id = board.add(1, -1, -96, 348, 38, 34);
        footerButton3Id = board.add(1, -1, 96, 348, 38, 34);
        focusButton = board.add(1, -1, 176, 348, 38, 34);

        resignButton = board.add(1, -1, -108, -350, 70, 46);
        drawButton = board.add(1, -1, 108, -350, 70, 46);
        numButtonA = board.add(1, -1, -116, -350, 70, 46);
        backTopId = board.add(1, -1, 84, -350, 70, 46);
        numButtonC = board.add(1, -1, -116, 350, 70, 46);
        bottomRightId = board.add(1, -1, 84, 350, 70, 46);

        forfeitButton = board.add(1, -1, 195, 350, 30, 46);
        iconLeftId = board.add(1, -1, -160, 347, 56, 54);
        iconMidId = board.add(1, -1, -40, 347, 56, 54);
        helpButton = board.add(1, -1, 80, 347, 56, 54);

        menuRow1Id = board.add(1, -1, -170, -210, 50, 50);
        menuRow2Id = board.add(1, -1, -50, -210, 50, 50);
        bannerSlot= board.add(1, -1, 66.6f, -210, 50, 50);
        menuRow3Id = board.add(1, -1, 180, -210, 50, 50);

        // dialogButton1Id and dialogButton2Id occupy the same rectangle.
        dialogButton1Id = board.add(1, -1, 0, -80, 130, 30);
        dialogButton2Id = board.add(1, -1, 0, -80, 130, 30);
        dialogButton3Id = board.add(1, -1, 0, 40, 130, 30);

        backButtonId = board.add(1, -1, halfWidth - 20, -264, 20, 20);
        leftTabId = board.add(1, -1, -100, 300, 70, 46);
        noButton = board.add(1, -1, 100, 300, 70, 46);
        centerPanelId = board.add(1, -1, 0, -50, 225, 225);

        textRenderer.drawText(0,-500,R.getString(com.obvora.drxiangqi.R.string.WaitingForPlayer),0,30);

    }

    @Override
    public void update2(float deltaTime) {

    }
}
