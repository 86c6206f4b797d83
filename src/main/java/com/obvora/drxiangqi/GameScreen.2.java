package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drxiangqi.engine.BoardSlot;
import com.obvora.drxiangqi.engine.GridCell;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.framework.gl.Font;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.impl.GLScreen;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {
	
	// gesture detector
	GestureDetector gestureDetector;
	StringBuffer textBuffer;
	ArrayList entries;
	boolean dragging;
	int bannerSlot;
	
	// sliding transition
	boolean slideLeft;
	String[] pieceNames;
	int stoneButtonId;
	int backButtonId;
	float animTime;
	float elapsed;
	
	// game objects
	XiangqiBoard board2;
	GridCell boardView;

	int closeButtonId;
	int footerButton1Id;
	int footerButton2Id;
	int footerButton3Id;
	int focusButton;
	int hoverButton;
	int optionButton1Id;
	int optionButton2Id;
	int menuButtonId;
	int signOutButtonId;
	int signInButtonId;
	int resetStatsButtonId;
	
	// game variables
	boolean paused;
	boolean menuShown;
	boolean boardShown;
	boolean markersShown;
	boolean sliding;
	boolean bannerShown;
	boolean overlayShown;
	boolean ended2 = false;
	 
	// holder activity
	GameActivity activity;

	// touch control area
	public TouchButtons board;
	
	// batchers
	SpriteBatcher spriteBatch;
	Font fontBatch;
	Font fontBold;
	
	// layout parameters
	float screenWidth;
	float halfWidth;
	float designHeight;
	
	TextRenderer textRenderer;
	
	/**
	 * Draws the footer buttons, names, scores and captured stones. boardView.x must be a valid
	 * index into notations.
	 */
	void drawBoard() {
		drawPieces();
		
		// game footer
		spriteBatch.beginBatch(GameAssets.uiTexture);
		spriteBatch.drawSprite(0.0f,  600 - 256.0f, GameAssets.uiSprites[9]);
		spriteBatch.drawSprite(0.0f,  -600 + 256.0f, 180.0f, GameAssets.uiSprites[9]);
		BoardSlot slot = board.touchAt(footerButton1Id);
		// A pressed button is drawn offset by 3 on both axes.
		float cancelsq = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + cancelsq, slot.y + cancelsq, 0.9f, 0.9f, GameAssets.uiSprites[71]);
		slot = board.touchAt(footerButton2Id);
		cancelsq = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + cancelsq, slot.y + cancelsq, 0.9f, 0.9f, GameAssets.uiSprites[70]);
		slot = board.touchAt(footerButton3Id);
		cancelsq = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + cancelsq, slot.y + cancelsq, 0.9f, 0.9f, GameAssets.uiSprites[69]);
		slot = board.touchAt(focusButton);
		cancelsq = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + cancelsq, slot.y + cancelsq, 0.9f, 0.9f, GameAssets.uiSprites[68]);
		slot = board.touchAt(closeButtonId);
		cancelsq = slot.pressed ? 3.0f : 0.0f;
		// Sprite 66 or 65 is picked by the keep flag of the shown notation.
		spriteBatch.drawSprite(slot.x + cancelsq - 5, slot.y + cancelsq - 5, 0.77f, 0.77f, GameAssets.uiSprites[GameActivity.gameState.notations[boardView.x].keep ? 66 : 65]);
		slot = board.touchAt(hoverButton);
		cancelsq = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + cancelsq + 5, slot.y + cancelsq - 5, 0.77f, 0.77f, GameAssets.uiSprites[67]);
		spriteBatch.drawSprite(0.0f,  600 - 250.0f, GameAssets.uiSprites[59]);
		
		// The number is drawn in bold only while boardView is visible.
		if (boardView.visible)
			fontBold.drawText(-9.0f,  598 - 250.0f, Integer.toString(boardView.y), 2, 0.45f);
		else
			fontBatch.drawText(-9.0f,  598 - 250.0f, Integer.toString(boardView.y), 2, 0.45f);
		fontBatch.drawText(9.0f,  598 - 250.0f, Integer.toString(boardView.slot), 1, 0.45f);
		
		// score background
		spriteBatch.drawSprite(0.0f,  1 + -600 + 220.0f, GameAssets.uiSprites[47]);
		spriteBatch.endBatch();
		
		// The score text below is drawn in black.
		glGraphics.getGL().glColor4f(0, 0, 0, 1);

		// draw player name and score
		spriteBatch.endBatch();
		int xh = 20;
		// The longer of the two names sets one font size for both. Above 17 characters the size is
		// 360/length, floored at 12. For example, 24 characters gives 15, and 40 characters gives
		// 9, which is raised to 12.
		int xxh = GameActivity.gameState.notations[boardView.x].oppName.length() > board2.redClock.displayName.length() ? GameActivity.gameState.notations[boardView.x].oppName.length() : board2.redClock.displayName.length();
		if (xxh > 17)
			xh = 360 / xxh;
		if (xh < 12) xh = 12;
		textRenderer.drawText(-54,  -600 + 220.0f, GameActivity.gameState.notations[boardView.x].iamWhite ? board2.redScoreText : board2.blackScoreText, 2, 22);
		// The two names use different greys, and colour is reset before the last score.
		glGraphics.getGL().glColor4f(0.23f, 0.23f, 0.23f, 1);
		textRenderer.drawText(-104,  -600 + 220.0f, GameActivity.gameState.notations[boardView.x].iamWhite ? GameActivity.gameState.notations[boardView.x].oppName : board2.redClock.displayName, 2, xh);
		glGraphics.getGL().glColor4f(0.9f, 0.9f, 0.9f, 1);
		textRenderer.drawText(107,  -600 + 220.0f, GameActivity.gameState.notations[boardView.x].iamWhite ? board2.redClock.displayName : GameActivity.gameState.notations[boardView.x].oppName, 1, xh);
		resetColor();
		textRenderer.drawText(57,  -600 + 220.0f, GameActivity.gameState.notations[boardView.x].iamWhite ? board2.blackScoreText : board2.redScoreText, 1, 22);
		
		spriteBatch.endBatch();

		// draw captured stones
		spriteBatch.beginBatch(GameAssets.stoneTexture);
		// Each stone style owns a block of 14 sprites, made of two runs of 7. Index = style*14 +
		// (0 or 7) + kind.
		int ofs2 = GameActivity.gameState.stoneStyle;
		spriteBatch.drawSprite(-35, -600 + 220, 0.5f, 0.5f, GameAssets.stoneLarge);
		spriteBatch.drawSprite(-35, -600 + 220, 0.5f, 0.5f, GameAssets.stoneBase);
		spriteBatch.drawSprite(-35, -600 + 220, 0.5f, 0.5f, GameAssets.stoneSprites[ofs2 * 14 + 6]);
		spriteBatch.drawSprite(37, -600 + 220, 0.5f, 0.5f, GameAssets.stoneLarge);
		spriteBatch.drawSprite(37, -600 + 220, 0.5f, 0.5f, GameAssets.stoneBase);
		spriteBatch.drawSprite(37, -600 + 220, 0.5f, 0.5f, GameAssets.stoneSprites[ofs2 * 14 + 6 + 7]);
		// The two capture rows swap sides with whiteSide. 45 - 180 is -135.
		int ofs = board2.redClock.whiteSide ? 93 : 45 - 180;
		int ofs3 = board2.redClock.whiteSide ? 45 - 180 : 93;
		
		int count = 0;
		int count2 = 0;
		for (int k = 0; k < 6; k++) {
			if (board2.soundPlayer.firstCounts[k] > 0) count++;
			if (board2.soundPlayer.secondCounts[k] > 0) count2++;
		}
		
		int xof = 0;
		int xof2 = 0;
		for (int idx = 0; idx < 6; idx++) {
			int o2 = board2.soundPlayer.firstCounts[idx];
			if (o2 > 0) {
				// Captured kinds are packed and centred on ofs. With count present kinds, the
				// first sits at ofs - (count-1)*14 (+7 when count is odd), then steps 36. For
				// example, count = 3 gives ofs-21, ofs+15, ofs+51.
				spriteBatch.drawSprite(ofs - (count - 1) * 14 + (count % 2 == 0 ? 0 : 7) + (idx - xof) * 36, -600 + 276, 0.501f, 0.501f, GameAssets.stoneLarge);
				spriteBatch.drawSprite(ofs - (count - 1) * 14 + (count % 2 == 0 ? 0 : 7) + (idx - xof) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneBase);
				spriteBatch.drawSprite(ofs - (count - 1) * 14 + (count % 2 == 0 ? 0 : 7) + (idx - xof) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneSprites[(board2.redClock.whiteSide ? 0 : 7) + (idx + ofs2 * 14)]);
			}
			// The badge check sits outside the o2 > 0 test, so it is drawn for capturedKind even
			// when that kind has a zero count.
			if (idx == board2.capturedKind && board2.redTurn != board2.flipped)
				spriteBatch.drawSprite(ofs - (count - 1) * 14 + (count % 2 == 0 ? 0 : 7) + (idx - xof) * 36, -600 + 255, 0.5f, 0.5f, 180.0f, GameAssets.stoneBadge);
			// xof counts the empty kinds seen so far, so the present kinds close up with no gaps.
			// It is bumped after drawing, so the current index is not shifted by itself.
			xof += o2 == 0 ? 1 : 0;
			
			o2 = board2.soundPlayer.secondCounts[idx];
			if (o2 > 0) {
				spriteBatch.drawSprite(ofs3 - (count2 - 1) * 14 + (count2 % 2 == 0 ? 0 : 7) + (idx - xof2) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneLarge);
				spriteBatch.drawSprite(ofs3 - (count2 - 1) * 14 + (count2 % 2 == 0 ? 0 : 7) + (idx - xof2) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneBase);
				spriteBatch.drawSprite(ofs3 - (count2 - 1) * 14 + (count2 % 2 == 0 ? 0 : 7) + (idx - xof2) * 36, -600 + 275, 0.501f, 0.501f, GameAssets.stoneSprites[(board2.redClock.whiteSide ? 7 : 0) + (idx + ofs2 * 14)]);
			}
			if (idx == board2.capturedKind && board2.redTurn == board2.flipped)
				spriteBatch.drawSprite(ofs3 - (count2 - 1) * 14 + (count2 % 2 == 0 ? 0 : 7) + (idx - xof2) * 36, -600 + 255, 0.5f, 0.5f, 180.0f, GameAssets.stoneBadge);
			xof2 += o2 == 0 ? 1 : 0;
		}
		spriteBatch.endBatch();
		
		// The text pass must repeat exactly the same packing as the stone pass, so both skip
		// counters start again from zero.
		xof = 0;
		xof2 = 0;
		for (int idx = 0; idx < 6; idx++) {
			int o2 = board2.soundPlayer.firstCounts[idx];
			if (o2 > 0)
				textRenderer.drawText(ofs - (count - 1) * 14 + (count % 2 == 0 ? 0 : 7) + (idx - xof) * 37 + 12, -600 + 285, pieceNames[o2 - 1], 0, 17);
			xof += o2 == 0 ? 1 : 0;
			
			o2 = board2.soundPlayer.secondCounts[idx];
			if (o2 > 0)
				textRenderer.drawText(ofs3 - (count2 - 1) * 14 + (count2 % 2 == 0 ? 0 : 7) + (idx - xof2) * 37 + 12, -600 + 285, pieceNames[o2 - 1], 0, 17);
			xof2 += o2 == 0 ? 1 : 0;
		}
	}

	/**
	 * Order matters: pieces first, then the transition, then the overlay on top.
	 */
	void drawHud ( ) {
		drawPieces();
		updateTransition();
		
		drawOverlay();
	}
	
	void drawMatchStart ( ) {
		drawPieces();
		
		// match start animation if started
		if (animTime < 2) {
			GL10 gl = glGraphics.getGL();
			gl.glColor4f(1, 1, 1, 0.7f);
			float xx;
			// The bars ease in as halfWidth*(1-t)^2, hold still from t=1 to 1.9, then leave at
			// 10*halfWidth per second. At t = 2 they are back at halfWidth. For example, with
			// halfWidth = 240 and t = 0.5, xx = 60.
			if (animTime < 1) xx = halfWidth * (1 - animTime) * (1 - animTime);
			else if (animTime < 1.9f) xx = 0;
			else xx = halfWidth * 10 * (animTime - 1.9f);
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawSprite(-xx - halfWidth / 2, 0, halfWidth / 2, 28.0f,  GameAssets.cursorDotBottom);
			spriteBatch.drawSprite(halfWidth / 2 + xx, 0, halfWidth / 2, 28.0f,  GameAssets.cursorDotTop);
			spriteBatch.endBatch();
			// draw flag and names
			gl.glColor4f(1, 1, 1, 1);
			spriteBatch.beginBatch(GameAssets.worldTexture);
			spriteBatch.drawSprite(xx + 30, 0, 0.8f, 0.8f, GameAssets.worldIcons[board2.redClock.whiteSide ? board2.redClock.flagIndex : board2.blackClock.flagIndex]);
			spriteBatch.drawSprite(-xx - 30, 0, 0.8f, 0.8f, GameAssets.worldIcons[board2.redClock.whiteSide ? board2.blackClock.flagIndex : board2.redClock.flagIndex]);
			spriteBatch.endBatch();
			textRenderer.drawText(-xx - 60, 0, board2.redClock.whiteSide ? board2.blackClock.displayName : board2.redClock.displayName, 2, 27);
			gl.glColor4f(0, 0, 0, 1);
			textRenderer.drawText(60 + xx, 0, board2.redClock.whiteSide ? board2.redClock.displayName : board2.blackClock.displayName, 1, 27);
			gl.glColor4f(1, 1, 1, 1);
		}

		// This runs after the intro so the overlay and banners are drawn on top of it.
		updateTransition();
		drawOverlay();
		drawBanners();
	}

	void drawMenu ( ) {

		float xx = 0;
		if (animTime < 0.2f)
			xx = slideLeft ? 600 - 3000 * animTime : 3000 * animTime - 600;
		drawCorners();
		spriteBatch.beginBatch(GameAssets.boardTexture);
		spriteBatch.drawSprite(160, 600 - 246, GameAssets.boardSprites[2]);
		// The same corner sprite is mirrored with an x scale of -1.
		spriteBatch.drawSprite(-160, 600 - 246, -1, 1, GameAssets.boardSprites[2]);
		spriteBatch.endBatch();
		
		spriteBatch.beginBatch(GameAssets.uiTexture);
		
		spriteBatch.drawSprite(0 + xx, -287, GameAssets.uiSprites[3]);
		spriteBatch.drawSprite(0 + xx, 291, GameAssets.uiSprites[1]);
		// The middle sprite is stretched 268 times vertically between the top and bottom pieces.
		spriteBatch.drawSprite(0 + xx, 2, 1, 268, GameAssets.uiSprites[2]);
		spriteBatch.drawSprite(0 + xx, 600 - 392, GameAssets.uiSprites[6]);
		
		// option toggles
		BoardSlot slot = board.buttons[optionButton1Id];
		float pressOffset = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x - 20.0f + xx + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[60]);
		// Sprite 63 or 62 shows the toggle state.
		if (GameActivity.gameState.firstOptionOn)
			spriteBatch.drawSprite(slot.x + 27.0f + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[63]);
		else
			spriteBatch.drawSprite(slot.x + 27.0f + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[62]);
		slot = board.buttons[optionButton2Id];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x - 20.0f + xx + pressOffset, slot.y + pressOffset, GameAssets.uiSprites[61]);
		if (GameActivity.gameState.secondOptionOn)
			spriteBatch.drawSprite(slot.x + 30.0f + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[63]);
		else
			spriteBatch.drawSprite(slot.x + 30.0f + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[62]);
		slot = board.buttons[menuButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[64]);
		slot = board.buttons[signOutButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		if (slot.visible)
			spriteBatch.drawSprite(slot.x + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[34]);
		slot = board.buttons[signInButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		if (slot.visible)
			spriteBatch.drawSprite(slot.x + xx + pressOffset, pressOffset + slot.y, GameAssets.uiSprites[34]);
		slot = board.buttons[resetStatsButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		if (slot.visible)
			spriteBatch.drawSprite(slot.x + xx + pressOffset, pressOffset + slot.y, 270.0f, GameAssets.uiSprites[52]);
		spriteBatch.endBatch();
		
		// stone style button
		spriteBatch.beginBatch(GameAssets.stoneTexture);
		int ofs2 = GameActivity.gameState.stoneStyle;
		slot = board.buttons[stoneButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		spriteBatch.drawSprite(slot.x + xx + pressOffset, slot.y + pressOffset + 1.0f, 1.08f, 1.08f, GameAssets.stoneLarge);
		spriteBatch.drawSprite(slot.x + xx + pressOffset, slot.y + pressOffset, 1.08f, 1.08f, GameAssets.stoneBase);
		spriteBatch.drawSprite(slot.x + xx + pressOffset, slot.y + pressOffset, 1.08f, 1.08f, GameAssets.stoneSprites[ofs2 * 14 + 6]);
		spriteBatch.endBatch();
		
		// button labels
		Resources resources = glGame.getResources();
		slot = board.buttons[signOutButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		if (slot.visible)
			textRenderer.drawText(slot.x + 30.0f + xx + pressOffset, pressOffset + slot.y, resources.getString(R.string.SignOut), 0, 27);
		slot = board.buttons[signInButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		if (slot.visible)
			textRenderer.drawText(slot.x + 30.0f + xx + pressOffset, pressOffset + slot.y, resources.getString(R.string.SignIn), 0, 27);
		slot = board.buttons[resetStatsButtonId];
		pressOffset = slot.pressed ? 3.0f : 0.0f;
		if (slot.visible)
			textRenderer.drawText(slot.x + 30.0f + xx + pressOffset, slot.y + pressOffset, resources.getString(R.string.ResetStats), 0, 27);
		drawMarkers();
	}

	void drawWaiting ( ) {
		
		float appearRatio = 0.5f;
		float maxAlpha = 0.7f;
		
		// Nothing is drawn for the first 0.7 s.
		if (elapsed < 0.7f) {
			return;
		}
		// The dot turns 180 degrees per second.
		float dotAngle = elapsed * 180.0f;
		spriteBatch.beginBatch(GameAssets.uiTexture);
		float xx;
		float yy;
		if (elapsed < 5.5f) {
			// fade in the dimmed backdrop
			float t = elapsed - 0.7f;
			// Scale grows 0.5 per second and caps at 1 at elapsed 2.7. Alpha reaches its 0.7 cap
			// at elapsed 2.1.
			appearRatio = t * 0.5f > 1.0f ? 1.0f : t * 0.5f;
			float alpha = t * 0.5f;
			alpha = !(alpha > 0.7f) ? alpha : maxAlpha;
			glGraphics.getGL().glColor4f(1, 1, 1, alpha);
			spriteBatch.drawSprite(0, 0, halfWidth + 1.0f, designHeight + 1.0f, GameAssets.cursorDotBottom);
			// The batch is flushed while the dimmed alpha is still set, before the colour goes
			// back to opaque.
			spriteBatch.endBatch();
			glGraphics.getGL().glColor4f(1, 1, 1, 1);
			yy = 0.0f;
			xx = 0.0f;
		} else if (elapsed < 6.0f) {
			// move the spinner to the corner and fade out the backdrop
			float t = elapsed - 5.5f;
			// Over 0.5 s the spinner moves toward the corner. At t = 0.5, yy = -264, matching the
			// resting position. Scale falls from 1 to 0.5, the same 0.5 the resting branch keeps.
			xx = (screenWidth - 60.0f) * t;
			yy = -t * 528.0f;
			appearRatio = 1.0f - t;
			// 1 - 2t starts above the cap, so it is held at 0.7, and it reaches 0 at t = 0.5.
			float alpha = 1.0f - t * 2.0f;
			alpha = !(alpha > 0.7f) ? alpha : maxAlpha;
			glGraphics.getGL().glColor4f(1, 1, 1, alpha);
			spriteBatch.drawSprite(0, 0, halfWidth + 1.0f, designHeight + 1.0f, GameAssets.cursorDotBottom);
			spriteBatch.endBatch();
			glGraphics.getGL().glColor4f(1, 1, 1, 1);
		} else {
			xx = halfWidth - 30.0f;
			yy = -264.0f;
		}
		spriteBatch.drawSprite(xx, yy, appearRatio, appearRatio, GameAssets.uiSprites[72]);
		spriteBatch.drawSprite(xx, yy, appearRatio, appearRatio, GameAssets.uiSprites[12]);
		spriteBatch.drawSprite(xx, yy,  appearRatio, appearRatio, dotAngle, GameAssets.uiSprites[73]);
		
		// The back icon appears only once the spinner has settled in the corner and the back
		// button is visible.
		if (elapsed > 6.0f && board.buttons[backButtonId].visible) {
			spriteBatch.drawSprite(xx + 20, yy - 20,  0.6f, 0.6f, GameAssets.uiSprites[74]);
		}
		
		spriteBatch.endBatch();
		// text
		if (elapsed > 1.5f && elapsed < 5.5f)
			textRenderer.drawText(0, 70, glGame.getResources().getString(R.string.WaitingForPlayer), 0, 30);
	}

}
