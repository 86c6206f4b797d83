package com.obvora.drxiangqi;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.obvora.drxiangqi.engine.ScrollPanel;
import com.obvora.framework.gl.Font;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.TextRenderer;
import com.obvora.framework.impl.GLScreen;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener
{
	public String labelWin;
	public String labelLose;
	GestureDetector gestureDetector; // gesture detector
	StringBuffer textBuffer;
	String pleaseWait;
	int count; // which player's stats are shown (1 or 2)
	byte moveCode;
	boolean slideLeft; // slide direction of the leaderboard animation
	boolean animating;
	String moveLabelSuffix, drawsLabel;
	float animTime;
	String[] countryNames, gameNames;
	boolean ended;
	XiangqiBoard board2;
	ScrollPanel checkersEffect;
	boolean newRecord;
	boolean clockTick;
	boolean hasMessage;
	boolean busy;
	boolean online;
	boolean remotelyPlayed;
	boolean timerReversed;
	boolean showCap;
	boolean leaveRequested;
	boolean undoRequested;
	boolean rematchRequested;
	boolean localGame;
	boolean requestIcon;
	boolean loaded;
	boolean flashing = false;
	SpriteBatcher spriteBatch;
	Font fontBatch, fontBold;
	TextRenderer textRenderer;

	/** draw dashboards and player stats */
	void drawPlayerStats() {
		// Any other count draws nothing. 1 shows the red player, 2 the black.
		if (count>=1 && count<=2) {
			PlayerStats p;
			if (count==1) p=board2.redClock;
			else p=board2.blackClock;
			spriteBatch.beginBatch(GameAssets.uiTexture);
			final GL10 gl=glGraphics.getGL();
			spriteBatch.drawScaled(0f, -156f, 0.82f, 0.8f, GameAssets.uiSprites[3]); // dashboard
			spriteBatch.drawScaled(0f, 148f, 0.82f, 0.8f, GameAssets.uiSprites[1]); // dashboard
			spriteBatch.drawScaled(0f, -4f, 0.82f, 136f, GameAssets.uiSprites[2]);
			spriteBatch.drawSprite(160f, -136f, GameAssets.uiSprites[63]); // stats
			spriteBatch.endBatch();
			spriteBatch.beginBatch(GameAssets.worldTexture);
			spriteBatch.drawScaled(-160f, -108f, 0.625f, 0.625f, GameAssets.worldIcons[p.country]); // country flag
			spriteBatch.endBatch();
			setSoftTextColor();
			final int len=p.name.length();
			// Names of 15 characters or more get an integer size of 360/len. For example, 20
			// characters give 18.
			textRenderer.drawText(-176f, -136f, p.name, 1, len<15?24:360/len);	// name, shrunk for long names
			textRenderer.drawText(-134f, -108f, countryNames[p.country], 1, 21); // country
			Resources resources=glGame.getResources();
			textRenderer.drawText(-176f, -81f, p.title, 1, 21);
			// The score is shown divided by 10 with integer division. For example, 1537 shows as
			// 153.
			textBuffer.setLength(0); textBuffer.append(gameNames[scoreToLevel(p.score)]).append(" ("); textBuffer.append(p.score/10).append(")");
			textRenderer.drawText(-176f, -54f, textBuffer.toString(), 
				1, 21); // level name and score
			if(p.rank>0) { // only a positive rank is shown
				textBuffer.setLength(0); textBuffer.append(resources.getString(R.string.Rank)).append(" : "); textBuffer.append(p.rank);
				textRenderer.drawText(176f, -54f, textBuffer.toString(), 2, 21);
			}
			textRenderer.drawText(-176f, -6f, p.latestStats, 1, 21);	// stats (latest stats)
			textRenderer.drawText(-176f, 40f, p.overallStats, 1, 21);	// stats (overall stats)
			textRenderer.drawText(-176f, 86f, p.darkStats, 1, 21);	// stats (dark stats)
			textRenderer.drawText(-176f, 132f, p.lightStats, 1, 21);	// stats (light stats)
			// Labels are drawn in dark brown. The white at the end keeps later drawing from being
			// tinted.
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
		// Slides the panel in over 0.2 s at 3000 units per second, so it travels 600 units. With
		// slideLeft it moves from +600 toward 0, otherwise from -600. For example, at animTime 0.1
		// the offset is 300 or -300.
		if (animTime<0.2f) offset=slideLeft?600f-animTime*3000f:animTime*3000f-600f;
		else offset=0f;
		spriteBatch.drawSprite(offset, 291f, GameAssets.uiSprites[1]);
		spriteBatch.drawScaled(offset, 47f, 1f, 223f, GameAssets.uiSprites[2]);
		spriteBatch.endBatch();
		// No more than 100 rows are drawn, whatever checkersEffect.count says.
		for(int i=0;i<checkersEffect.count&&i<=99;i++) {
			final PlayerAvatar p=GameAssets.pieces[i];
			// A null entry still keeps its 70-unit slot, leaving a gap.
			if(p==null) continue;
			// Rows are 70 units apart and row 0 sits at -140 before scrolling. For example, with
			// scrollY 200, row 5 lands at 10.
			final float y=i*70-140-checkersEffect.scrollY;
			// y grows with i, so rows above the view are skipped but the first row below it ends
			// the loop.
			if(y<-210f) continue;
			else if(y>330f) break;
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawSprite(offset, y, GameAssets.uiSprites[30]); // item border
			spriteBatch.drawScaled(-185f+offset, y, 0.6f, 0.6f, GameAssets.uiSprites[10]); // gem icon
			fontBatch.drawText(210f+offset, y, Integer.toString(p.rank), 2, 0.8f); // rank
			spriteBatch.endBatch();
			spriteBatch.beginBatch(GameAssets.worldTexture);
			// Flags come from another texture, so each row closes and reopens the batch.
			spriteBatch.drawScaled(-134f+offset, y+14f, 0.75f, 0.75f, GameAssets.worldIcons[p.country]); // country flag
			spriteBatch.endBatch();
			final int len=p.getName().length();
			// Shrinks the font as the name grows. For example, 23 to 29 characters give 22, and 31
			// or 32 give 20.
			final int size=len>34?17:(len>32?18:(len>30?20:(len>29?21:(len>22?22:24))));
			setSoftTextColor();
			textRenderer.drawText(-154f+offset, y-14f, p.getName(), 1, size);
			
			textBuffer.setLength(0); textBuffer.append(p.score/10).append(" ("); textBuffer.append(p.wins).append(moveLabelSuffix);
			textBuffer.append(" ").append(p.losses).append(drawsLabel).append(")");
			textRenderer.drawText(-114f+offset, y+14f, textBuffer.toString(), 1, 24);
			resetColor();
			// The gem icon is drawn under the avatar and the crack over it, so this order sets the
			// layering.
			p.drawAvatar(glGame, spriteBatch, -185f+offset, y, 0.36f); // draw avatar
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawScaled(-185f+offset, y, 0.6f, 0.6f, GameAssets.uiSprites[12]); // gem icon crack
			spriteBatch.endBatch();
		}
		spriteBatch.beginBatch(GameAssets.boardTexture);
		spriteBatch.drawSprite(160f, 354f, GameAssets.boardSprites[2]);
		// An x-scale of -1 mirrors the corner piece for the left side.
		spriteBatch.drawScaled(-160f, 354f, -1f, 1f, GameAssets.boardSprites[2]); // mirrored
		spriteBatch.endBatch();
		spriteBatch.beginBatch(GameAssets.uiTexture);
		spriteBatch.drawSprite(offset, 305f, GameAssets.uiBanner); // top banner
		spriteBatch.drawSprite(offset, 298f, GameAssets.uiDivider); // top divider
		spriteBatch.drawSprite(offset, -287f, GameAssets.uiSprites[3]);
		spriteBatch.drawScaled(offset, -221f, 1f, 45f, GameAssets.uiSprites[2]);
		spriteBatch.drawSprite(offset, -178f, GameAssets.uiSprites[53]); // divider
		spriteBatch.endBatch();
		// selected player
		final PlayerAvatar p=GameAssets.selectedPiece;
		if(p!=null) {
			// Shrinks the rank text as it gains digits. For example, 250 uses 0.8 and 12345 uses
			// 0.5.
			final float unitScale=p.rank<100?1f:(p.rank<1000?0.8f:(p.rank<10000?0.6f:0.5f));
			spriteBatch.drawScaled(-184f+offset, -230f, 0.9f, 0.9f, GameAssets.uiSprites[10]); // gem icon
			fontBold.drawText(216f+offset, -230f, Integer.toString(p.rank), 2, unitScale); // rank
			spriteBatch.endBatch();
			spriteBatch.beginBatch(GameAssets.worldTexture);
			spriteBatch.drawScaled(-118f+offset, -214f, 0.8f, 0.8f, GameAssets.worldIcons[p.country]); // country flag
			spriteBatch.endBatch();
			setSoftTextColor();
			textRenderer.drawText(-140f+offset, -246f, p.getName(), 1, 24);
			
			textBuffer.setLength(0); textBuffer.append(p.score/10).append(" ("); textBuffer.append(p.wins).append(moveLabelSuffix);
			textBuffer.append(" ").append(p.losses).append(drawsLabel).append(")");
			textRenderer.drawText(-96f+offset, -214f, textBuffer.toString(), 1, 24);
			resetColor();
			p.drawAvatar(glGame, spriteBatch, -184f+offset, -230f, 0.54f); // draw avatar
			
			spriteBatch.beginBatch(GameAssets.uiTexture);
			spriteBatch.drawScaled(-184f+offset, -230f, 0.9f, 0.9f, GameAssets.uiSprites[12]); // gem icon crack
			spriteBatch.endBatch();
		}
		drawMarkers();
	}
}
