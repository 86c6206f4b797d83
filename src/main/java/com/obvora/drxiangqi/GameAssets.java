/*
 * Holds the game's shared textures, sprite regions, sounds, music and avatar slots in static
 * fields, so any screen can read them without passing references around. loadAssets creates the
 * ui, board and stone textures, cuts fixed regions from each, picks three board sprites by device
 * country, loads the sounds and starts looping music. loadWorldAssets creates the world texture
 * and its dot and panel regions. reloadAssets uploads the loaded textures again and resumes music,
 * while disposeAssets frees textures and stops music. Sound and music follow the disable flags
 * held in GameActivity.saveData.
 */
package com.obvora.drxiangqi;

import com.obvora.drxiangqi.engine.AvatarTexture;
import com.obvora.drxiangqi.engine.PlayerAvatar;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;
import com.obvora.framework.gl.Texture;
import com.obvora.framework.gl.TextureRegion;
import com.obvora.framework.impl.GLGame;
import com.google.android.gms.common.images.ImageManager;

public class GameAssets {
	public static ImageManager imageManager;
	
	/**
	 * Created once when the class loads and never replaced in this class, so both player slots are
	 * non-null from the start.
	 */
	public static PlayerAvatar playerOne = new PlayerAvatar();
	public static PlayerAvatar playerTwo = new PlayerAvatar();
	/**
	 * Starts null, and resetArrays does not clear it, unlike the arrays below.
	 */
	public static PlayerAvatar ownLeaderboardEntry = null;
	/**
	 * The array references are final but their entries are not: resetArrays sets every slot back
	 * to null, so readers must check each entry for null.
	 */
	public final static PlayerAvatar[] leaderboardPlayers = new PlayerAvatar[100];
	public final static PlayerAvatar[] friendPlayers = new PlayerAvatar[50];
	/**
	 * Fixed capacity of 200; reloadAssets and disposeAssets walk every slot and act only on the
	 * non-null ones.
	 */
	public final static AvatarTexture[] avatarTextures = new AvatarTexture[200];

	/**
	 * Each texture stays null until its load method runs; the null checks in reloadAssets and
	 * disposeAssets depend on this.
	 */
	public static Texture boardTexture = null;
	public static Texture stoneTexture = null;
	public static Texture uiTexture = null;
	/**
	 * Assigned only by loadWorldAssets, not by loadAssets.
	 */
	public static Texture worldTexture = null;
	
	/**
	 * Each array is sized to the highest index written plus one: boardSprites 0 to 17, uiSprites 0
	 * to 82, stoneSprites 0 to 27, and the world arrays are filled by loops over their own
	 * lengths, so adding a region means enlarging its array too.
	 */
	public final static TextureRegion[] boardSprites = new TextureRegion[18];
	public final static TextureRegion[] uiSprites = new TextureRegion[83];
	public final static TextureRegion[] stoneSprites = new TextureRegion[28];
    public final static TextureRegion[] worldIcons = new TextureRegion[237];
	public final static TextureRegion[] worldButtons = new TextureRegion[9];
	public final static TextureRegion[] worldPanels = new TextureRegion[16];
	
	public static TextureRegion uiDivider;
	public static TextureRegion uiBanner;
	public static TextureRegion stoneBase;
	public static TextureRegion stoneMarker;
	public static TextureRegion blankSprite;
	public static TextureRegion cursorDotTop;
	public static TextureRegion cursorDotBottom;
	public static TextureRegion stoneLarge;
	public static TextureRegion stoneHighlight;
	public static TextureRegion stoneAlternate;
	public static TextureRegion stoneBadge;
	public static TextureRegion stoneMarkerSmall;
	public static TextureRegion worldDot;
	public static TextureRegion worldPanel;
	public static TextureRegion worldTitle;


	/**
	 * Looped background track, null until loadAssets sets it.
	 */
	public static Music chineseNewYearMusic = null;

	/**
	 * Each sound stays null until loadAssets runs; playSound skips null sounds, so playing one
	 * before loading does nothing instead of failing.
	 */
	public static Sound clickSound = null;
	public static Sound connectPlayerSound = null;
	public static Sound tickSound = null;
	public static Sound fanfareSound = null;
	public static Sound loseSound = null;
	public static Sound popupSound = null;
	public static Sound moveSound = null;
	public static Sound attackSound = null;
	public static Sound defendSound = null;
	public static Sound checkSound = null;
	public static Sound slideSound = null;
	
	/**
	 * Sets every avatar, leaderboard and friend slot to null so earlier entries are dropped, then
	 * rebuilds blankSprite from six plain numbers with no texture argument.
	 */
	public static void resetArrays() {
    	for(int i = 0; i < avatarTextures.length; i++) {
    		avatarTextures[i] = null;
    	}       	
    	for(int i = 0; i < leaderboardPlayers.length; i++) {
    		leaderboardPlayers[i] = null;
    	}       	
    	for(int i = 0; i < friendPlayers.length; i++) {
    		friendPlayers[i] = null;
    	}
		blankSprite = new TextureRegion(128f, 128f, 0f, 0f, 128f, 128f);
	}	
	
	public static void playSound(Sound sound) {
		// Plays at full volume 1f only when the sound is loaded and the saved settings leave sound
		// on; otherwise the call has no effect.
		if(sound != null && !GameActivity.saveData.soundDisabled) {
			sound.play(1f);
		}
	}
	
	public static void loadAssets(GLGame game) { 
		// Each texture is created before any region is cut from it, because every TextureRegion
		// below takes its texture as the first argument.
		uiTexture = new Texture(game, "ui.png");
		
		// The sums and products in these arguments are plain arithmetic evaluated at load time,
		// for example 7+599 is 606 and 234f*2f is 468.
		uiDivider = new TextureRegion(uiTexture, 539, 7+599, 234f*2f, 1.5f*2f);
		uiBanner = new TextureRegion(uiTexture, 491f+33f, 609f, 249f*2f, 6f*2f);
		
		// Indices are assigned one by one in this list, so inserting or reordering a line changes
		// which region a caller gets for a given uiSprites index.
		uiSprites[0] = new TextureRegion(uiTexture, 291f+292f, 803f, 220f*2f, 51f*2f);
		uiSprites[1] = new TextureRegion(uiTexture, 403f+121f, 537+42f, 249f*2f, 21f*2f);
		uiSprites[2] = new TextureRegion(uiTexture, 403f+121f, 537+14f, 249f*2f, 1f*2f);
		uiSprites[3] = new TextureRegion(uiTexture, 403f+121f, 462+42f, 249f*2f, 21f*2f);
		// A few entries, such as 4, 5, 32, 38, 60, 61, 77 and 81, give both size figures without
		// the *2f factor, so those figures are used as they are.
		uiSprites[4] = new TextureRegion(uiTexture, 587f+82f, 275f+114f, 334f, 114f);
		uiSprites[5] = new TextureRegion(uiTexture, 587f+82f, 159f+114f, 334f, 114f);
		uiSprites[6] = new TextureRegion(uiTexture, 341f+243f, 45f, 218f*2f, 80f*2f);
		uiSprites[7] = new TextureRegion(uiTexture, 595f+35f, 5f, 196f*2f, 17f*2f);
		uiSprites[8] = new TextureRegion(uiTexture, 608f+11f, 24f-22f, 1f, 11f*2f);
		uiSprites[9] = new TextureRegion(uiTexture, 183f+374f, 909f, 233f*2f, 56f*2f);
		uiSprites[10] = new TextureRegion(uiTexture, 492f, 409f, 42f*2f, 42f*2f);
		uiSprites[11] = new TextureRegion(uiTexture, 584f, 409f, 42f*2f, 42f*2f);
		uiSprites[12] = new TextureRegion(uiTexture, 456f, 288f, 48f*2f, 49f*2f);
		uiSprites[13] = new TextureRegion(uiTexture, 425f, 400f, 31f*2f, 32f*2f);
		uiSprites[14] = new TextureRegion(uiTexture, 368f, 300f, 27f*2f, 361f*2f);
		uiSprites[15] = new TextureRegion(uiTexture, 317f, 328f, 25f*2f, 347f*2f);
		uiSprites[16] = new TextureRegion(uiTexture, 152f, 682f, 80f*2f, 169f*2f);
		uiSprites[17] = new TextureRegion(uiTexture, 317f, 150f, 131f*2f, 24f*2f);
		uiSprites[18] = new TextureRegion(uiTexture, 88f, 773f, 32f*2f, 23f*2f);
		uiSprites[19] = new TextureRegion(uiTexture, 90f, 704f, 31f*2f, 34f*2f);
		uiSprites[20] = new TextureRegion(uiTexture, 227f, 149f, 44f*2f, 44f*2f);
		uiSprites[21] = new TextureRegion(uiTexture, 227f, 238f, 44f*2f, 44f*2f);
		uiSprites[22] = new TextureRegion(uiTexture, 227f, 324f, 44f*2f, 44f*2f);
		uiSprites[23] = new TextureRegion(uiTexture, 227f, 412f, 44f*2f, 44f*2f);
		uiSprites[24] = new TextureRegion(uiTexture, 227f, 502f, 44f*2f, 44f*2f);
		uiSprites[25] = new TextureRegion(uiTexture, 227f, 593f, 44f*2f, 44f*2f);
		uiSprites[26] = new TextureRegion(uiTexture, 555f, 275f, 57f*2f, 59f*2f);
		uiSprites[27] = new TextureRegion(uiTexture, 427f, 624f, 136f*2f, 20f*2f);
		uiSprites[28] = new TextureRegion(uiTexture, 427f, 668f, 34f*2f, 34f*2f);
		uiSprites[29] = new TextureRegion(uiTexture, 502f, 669f, 34f*2f, 34f*2f);
		uiSprites[30] = new TextureRegion(uiTexture, 583f, 734f, 220f*2f, 33f*2f);
		uiSprites[31] = new TextureRegion(uiTexture, 583f, 666f, 220f*2f, 33f*2f);
		uiSprites[32] = new TextureRegion(uiTexture, 453f, 289f, 97f, 99f);
		uiSprites[33] = new TextureRegion(uiTexture, 88f, 606f, 38f*2f, 13f*2f);
		uiSprites[34] = new TextureRegion(uiTexture, 495f, 206f, 132f*2f, 31f*2f);
		uiSprites[35] = new TextureRegion(uiTexture, 759f, 206f, 132f*2f, 31f*2f);
		uiSprites[36] = new TextureRegion(uiTexture, 87f, 672f, 32f*2f, 15f*2f);
		uiSprites[37] = new TextureRegion(uiTexture, 428f, 741f, 44f*2f, 44f*2f);
		uiSprites[38] = new TextureRegion(uiTexture, 700f, 624f, 215f, 33f);
		uiSprites[39] = new TextureRegion(uiTexture, 434f, 902f, 57f*2f, 59f*2f);
		uiSprites[40] = new TextureRegion(uiTexture, 87f, 958f, 32f*2f, 32f*2f);
		uiSprites[41] = new TextureRegion(uiTexture, 88f, 774f, 30f*2f, 32f*2f);
		uiSprites[42] = new TextureRegion(uiTexture, 88f, 842f, 30f*2f, 32f*2f);
		uiSprites[43] = new TextureRegion(uiTexture, 428f, 535f, 44f*2f, 20f*2f);
		uiSprites[44] = new TextureRegion(uiTexture, 428f, 578f, 44f*2f, 20f*2f);
		uiSprites[45] = new TextureRegion(uiTexture, 167f, 560f, 25f*2f, 22f*2f);
		uiSprites[46] = new TextureRegion(uiTexture, 434f, 300f, 9f*2f, 34f*2f);
		uiSprites[47] = new TextureRegion(uiTexture, 567f, 2f, 18f*2f, 11f*2f);
		uiSprites[48] = new TextureRegion(uiTexture, 126f, 429f, 18f*2f, 18f*2f);
			
		uiSprites[49] = new TextureRegion(uiTexture, 174f, 253f, 12f*2f, 17f*2f);
		uiSprites[50] = new TextureRegion(uiTexture, 317f, 198f, 44f*2f, 44f*2f);
		uiSprites[51] = new TextureRegion(uiTexture, 407f, 198f, 44f*2f, 44f*2f);
		
		uiSprites[52] = new TextureRegion(uiTexture, 4f, 760f, 30f*2f, 131f*2f);
		uiSprites[53] = new TextureRegion(uiTexture, 120f, 140f, 226f*2f, 3.5f*2f);
		uiSprites[54] = new TextureRegion(uiTexture, 52f, 22f, 17f, 17f*2f);
		uiSprites[55] = new TextureRegion(uiTexture, 129f, 153f, 48f*2f, 16f*2f);
		uiSprites[56] = new TextureRegion(uiTexture, 44f, 186f, 90f*2f, 16f*2f);
		uiSprites[57] = new TextureRegion(uiTexture, 70f, 219f, 153f, 16f*2f);
		// 80*2f multiplies an int by a float, so the result is still the float 160, the same as
		// 80f*2f.
		uiSprites[58] = new TextureRegion(uiTexture, 423f, 832f, 80*2f, 34f*2f);
		uiSprites[59] = new TextureRegion(uiTexture, 47f, 154f, 10f*2f, 15f*2f);
		uiSprites[60] = new TextureRegion(uiTexture, 2f, 3f, 49f, 66f);
		uiSprites[61] = new TextureRegion(uiTexture, 2f, 84f, 46f, 68f);
		uiSprites[62] = new TextureRegion(uiTexture, 10f, 158f, 13f*2f, 28f*2f);
		uiSprites[63] = new TextureRegion(uiTexture, 115f, 252f, 15f*2f, 15f*2f);
		uiSprites[64] = new TextureRegion(uiTexture, 88f, 332f, 40f*2f, 37f*2f);
		uiSprites[65] = new TextureRegion(uiTexture, 167f, 295f, 29f*2f, 29f*2f);
		uiSprites[66] = new TextureRegion(uiTexture, 167f, 355f, 29f*2f, 29f*2f);
		uiSprites[67] = new TextureRegion(uiTexture, 167f, 535f, 29f*2f, 29f*2f);
		uiSprites[68] = new TextureRegion(uiTexture, 120f, 285f, 22f*2f, 22f*2f);
		uiSprites[69] = new TextureRegion(uiTexture, 85f, 285f, 16f*2f, 22f*2f);
		uiSprites[70] = new TextureRegion(uiTexture, 48f, 285f, 16f*2f, 22f*2f);
		uiSprites[71] = new TextureRegion(uiTexture, 1f, 285f, 22f*2f, 22f*2f);
		uiSprites[72] = new TextureRegion(uiTexture, 2f, 332f, 42f*2f, 42f*2f);
		uiSprites[73] = new TextureRegion(uiTexture, 34f, 221f, 15f*2f, 27f*2f);
		uiSprites[74] = new TextureRegion(uiTexture, 3f, 219f, 14f*2f, 14f*2f);
		uiSprites[75] = new TextureRegion(uiTexture, 605f, 14f, 5f*2f, 5f*2f);
		uiSprites[76] = new TextureRegion(uiTexture, 815f, 7f, 5f*2f, 5f*2f);
		uiSprites[77] = new TextureRegion(uiTexture, 6f, 421f, 114f, 50f);
		uiSprites[78] = new TextureRegion(uiTexture, 6f, 474f, 76f*2f, 24f*2f);
		uiSprites[79] = new TextureRegion(uiTexture, 6f, 525f, 78f*2f, 21f*2f);
		uiSprites[80] = new TextureRegion(uiTexture, 6f, 568f, 78*2f, 18*2f);
		uiSprites[81] = new TextureRegion(uiTexture, 585f, 129f, 129f, 22f);
		uiSprites[82] = new TextureRegion(uiTexture, 585f, 166f, 217f*2f, 19f*2f);
		
		// Both dot regions measure 1f*2f, so 2 by 2; they differ only in the second position
		// figure, 16 against 4.
		cursorDotTop = new TextureRegion(uiTexture, 610f, 16f, 1f*2f, 1f*2f);
		cursorDotBottom = new TextureRegion(uiTexture, 610f, 4f, 1f*2f, 1f*2f);
		
		// boardTexture is created only after every ui region exists; its own regions follow.
		boardTexture = new Texture(game, "board.png");
		boardSprites[0] = new TextureRegion(boardTexture, 192f+192f, 128f+127f, 315f*2f, 380f*2f);
		boardSprites[1] = new TextureRegion(boardTexture, 1f, 306f+309f, 320f, 400f);
		boardSprites[2] = new TextureRegion(boardTexture, 1f, 450f+455f, 320f, 110f);
		// 423.5f+1.5f sums to 425, so the halves cancel out; several board figures are written as
		// such sums.
		boardSprites[3] = new TextureRegion(boardTexture, 10f, 423.5f+1.5f, 43f*2f, 43f*2f);
		boardSprites[4] = new TextureRegion(boardTexture, 100f, 423.5f+1.5f, 43f*2f, 43f*2f);
		boardSprites[5] = new TextureRegion(boardTexture, 10f, 520f, 43f*2f, 43f*2f);
		boardSprites[6] = new TextureRegion(boardTexture, 100f, 520f, 43f*2f, 43f*2f);
		boardSprites[7] = new TextureRegion(boardTexture, 307f+4f, 495f+20f, 11f*2f, 11f*2f);
		boardSprites[8] = new TextureRegion(boardTexture, 316f+1f, 542f, 5f*2f, 5f*2f);
		boardSprites[9] = new TextureRegion(boardTexture, 10f, 515f, 11f*2f, 11f*2f);
		boardSprites[10] = new TextureRegion(boardTexture, 10f, 430f, 35f*2f, 35f*2f);
		boardSprites[11] = new TextureRegion(boardTexture, 42f+3f, 578f+7f, 5f*2f, 5f*2f);
		boardSprites[12] = new TextureRegion(boardTexture, 10f, 575f+10f, 11f*2f, 11f*2f);
		
		// sprites 13 to 15 depend on the device's country (Taiwan, mainland China, other)
		if (game.getApplicationContext().getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("TW")) {
	        // Taiwan branch; equalsIgnoreCase means the country code matches whatever its letter
	        // case.
	        boardSprites[13] = new TextureRegion(boardTexture, 82f, 180.5f+0.5f, 34f*2f, 35f*2f);
	        boardSprites[14] = new TextureRegion(boardTexture, 147f+3f, 255f, 68f*2f, 35f*2f);
	        boardSprites[15] = new TextureRegion(boardTexture, 149f+5f, 180.5f+0.5f, 68f*2f, 35f*2f);
		}
		else if (game.getApplicationContext().getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("CN")) {
			boardSprites[13] = new TextureRegion(boardTexture, 5f+5f, 180.5f+0.5f, 34f*2f, 35f*2f);
			boardSprites[14] = new TextureRegion(boardTexture, 5f+5f, 255f, 68f*2f, 35f*2f);
			boardSprites[15] = new TextureRegion(boardTexture, 149f+5f, 180.5f+0.5f, 68f*2f, 35f*2f);
		}
		else {
			// Any other country gets three regions with first size figures of 188, 334 and 307,
			// from 94f*2f, 167f*2f and 153.5f*2f.
			boardSprites[13] = new TextureRegion(boardTexture, 0f+5f, 0f+5f, 94f*2f, 26.5f*2f);
			boardSprites[14] = new TextureRegion(boardTexture, 3f+4f, 63.5f+4.5f, 167f*2f, 26.5f*2f);
			boardSprites[15] = new TextureRegion(boardTexture, 2f+4f, 123f+6f, 153.5f*2f, 26f*2f);
		}
		
		// Sprites 16 and 17 come after the branch, so they are the same in every country.
		boardSprites[16] = new TextureRegion(boardTexture, 187f, 347f, 118f, 118f);
		boardSprites[17] = new TextureRegion(boardTexture, 88f, 347f, 90f, 90f);
		
		stoneTexture = new Texture(game, "stone.png");
		
		// Cuts 28 equal squares, 14 per row on a 72 pitch, with the first row 72 below stoneBase;
		// for i = 15, i%14 is 1 and i/14 is 1, giving positions 82 and 154, each square 67 in
		// size.
		for (int i=0; i<28; i++)
			stoneSprites[i] = new TextureRegion(stoneTexture, (i%14)*72+10f, (i/14)*72+10f+72f, 33.5f*2f, 33.5f*2f); //stones
		// stoneBase sits at 10,10, in the row above the grid the loop cut.
		stoneBase = new TextureRegion(stoneTexture, 10f, 10f, 33.5f*2f, 33.5f*2f);
		stoneLarge = new TextureRegion(stoneTexture, 10f, 937f, 77f, 77f);
		stoneAlternate = new TextureRegion(stoneTexture, 96f, 936f+6f, 33.5f*2f, 33.5f*2f);
		stoneMarkerSmall = new TextureRegion(stoneTexture, 22f, 792f, 13f*2f, 13f*2f);
		stoneMarker = new TextureRegion(stoneTexture, 24f, 824f, 11f*2f, 11f*2f);
		stoneHighlight = new TextureRegion(stoneTexture, 386f, 940f+1f, 34f*2f, 34f*2f);
		stoneBadge = new TextureRegion(stoneTexture, 179f, 988f, 31f, 21f);
		
		// 237 icons, 20 per row, 50 apart across and 38 down, each 48 by 36; integer division runs
		// before the float multiply, so i = 45 gives column 5, row 2 and positions 252 and 78, and
		// the last index, 236, falls in row 11.
		for(int i = 0; i < worldIcons.length; i++) //world icons
			worldIcons[i] = new TextureRegion(worldTexture, 2f+i%20*50f, 2f+i/20*38f, 24f*2f, 18f*2f);
		
		// Nine 132-square buttons in a 3 by 3 grid, 140 apart from 600,600; i = 4 lands at
		// 740,740.
		for(int i = 0; i < worldButtons.length; i++) //world buttons
			worldButtons[i] = new TextureRegion(worldTexture, 600f+i%3*140f, 600f+i/3*140f, 66f*2f, 66f*2f);
		
		worldTitle = new TextureRegion(worldTexture, 250f, 600f, 343f, 82f); //world title
		
		// The file names are passed exactly as written, so the capital A in Attack.ogg is part of
		// that name.
		clickSound = game.getAudio().newSound("click.ogg");
		connectPlayerSound = game.getAudio().newSound("connectPlayer.ogg"); 
		tickSound = game.getAudio().newSound("tick.ogg");
		fanfareSound = game.getAudio().newSound("fanfare.ogg");
		loseSound = game.getAudio().newSound("lose.ogg");
		popupSound = game.getAudio().newSound("popup.ogg");
		moveSound = game.getAudio().newSound("move.ogg");
		attackSound = game.getAudio().newSound("Attack.ogg"); 
		defendSound = game.getAudio().newSound("defend.ogg");
		checkSound = game.getAudio().newSound("check.ogg");
		slideSound = game.getAudio().newSound("slide.ogg");
		
		chineseNewYearMusic = game.getAudio().newMusic("ChineseNewYear.ogg");		
		// A null result from newMusic skips looping, volume and playback entirely.
		if (chineseNewYearMusic != null) {
			// The track loops at volume 0.1 and is loaded even when music is off, so reloadAssets
			// can start it later once the setting allows.
			chineseNewYearMusic.setLooping(true);
			chineseNewYearMusic.setVolume(0.1f);
			
			if (!GameActivity.saveData.musicDisabled)
				chineseNewYearMusic.play();				
		}
	}
	
	/**
	 * After the GL context was recreated: uploads the same textures again, so every region keeps
	 * its texture, and resumes the music the pauses stopped.
	 */
	public static void reloadAssets() {
		// A texture is reloaded only if its load method has run; worldTexture stays null until
		// loadWorldAssets.
		if(boardTexture != null) boardTexture.reload();
		if(uiTexture != null) uiTexture.reload();
		if(stoneTexture != null) stoneTexture.reload();
		if(worldTexture != null) worldTexture.reload();
		
		// Avatars not loaded yet are loaded when first drawn.
		for(AvatarTexture texture: avatarTextures) {
			if(texture != null)
				texture.reload();
		}
		
		if (chineseNewYearMusic != null && !GameActivity.saveData.musicDisabled)
			chineseNewYearMusic.play();
	}
	
	/**
	 * The fields are not set back to null here, so after this call they still refer to the
	 * disposed textures.
	 */
	public static void disposeAssets() {
        if(boardTexture != null) boardTexture.dispose();	
        if(uiTexture != null) uiTexture.dispose();	
        if(stoneTexture != null) stoneTexture.dispose();	
        if(worldTexture != null) worldTexture.dispose();	
		
        for(AvatarTexture texture: avatarTextures) {
        	if(texture != null) 
        		texture.dispose();
        }
	
        // The track is stopped only while the setting has music enabled; with music disabled it is
        // left alone.
        if (chineseNewYearMusic != null) {
			if (!GameActivity.saveData.musicDisabled) 			
        		chineseNewYearMusic.stop();				
		}
	}
	
	/**
	 * Cuts worldDot, worldPanel and the worldPanels array from world.png; slot 0 is set on its own
	 * and the loop fills slots 1 to 15.
	 */
	public static void loadWorldAssets(GLGame game){ 
		worldTexture = new Texture(game, "world.png");

		// The figures are doubled here as well: 116f*2f gives 232 and 321f*2f gives 642.
		worldDot = new TextureRegion(worldTexture, 116f*2f, 321f*2f, 1f*2f, 1f*2f);
        worldPanel = new TextureRegion(worldTexture, 6f*2f, 775f, 286f, 85f*2f);				
		worldPanels[0] = new TextureRegion(worldTexture, 5f*2f, 475f*2f, 151f*2f, 36f*2f);
		// i runs from 0 to 14 and writes slot i+1, 12 per row 80 apart with rows 226 apart, so i =
		// 13 writes worldPanels[14] at 90 and 690.
		for(int i = 0; i < worldPanels.length - 1; i++)
			worldPanels[i+1] = new TextureRegion(worldTexture, 10f+i%12*80f, 464f+i/12*226f, 36f*2f, 36f*2f);
	}
}
