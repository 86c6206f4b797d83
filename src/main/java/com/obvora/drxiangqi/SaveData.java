/*
 * Holds the player's persistent settings, side-by-side win/loss/draw totals, the last 10 results
 * and up to 20 recorded games. It converts them to and from a JSON string encrypted with
 * AesCipher. toString builds and encrypts the JSON and caches the result in json, which
 * SnapshotSaveCallback writes out. loadFrom reverses this: it starts from resetAll defaults and
 * keeps every field read before any failure. In memory the rating carries GameActivity.sessionId
 * added on; the JSON and getRating use the plain number.
 */
package com.obvora.drxiangqi;

import android.content.SharedPreferences;

import com.obvora.drxiangqi.engine.AesCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData
{
	public boolean musicDisabled = false;
	public boolean soundDisabled = false;
	public boolean cachesLoaded = false;
	public boolean longGame = false;
	public int stoneStyle = 0;
	
	public int streak = 0;
	public int rating = 0;
	public int blackWins = 0;
	public int whiteWins = 0;
	public int blackLosses = 0;
	public int whiteLosses = 0;
	public int blackDraws = 0;
	public int whiteDraws = 0;
	
	public int minusRating = 0;
	public int resetCount = 0;
	public int dissolveWins = 0;
	/**
	 * The last 10 results, oldest at index 0. Each is saved in 2 bits of iLastStats, so any value
	 * above 3 loses its high bits when saved.
	 */
	public final int[] lastStats = new int[10];
	
	/**
	 * The newest game sits at index 0. toString stops at the first null, so entries are expected
	 * to be packed from the front.
	 */
	public final MoveHistory[] notations = new MoveHistory[20];
	/**
	 * The last string produced by toString; it is null until toString has run on this object.
	 */
	public String json = null;
	
	public String myId = "";
	
	public SaveData()
	{
	}
	
	public SaveData(byte[] buffer)
	{
		// A null buffer leaves every field at its declared initial value, such as rating 0, rather
		// than at resetAll's defaults.
		if(buffer!=null)
			loadFrom(new String(buffer));
	}
	
	public SaveData(SharedPreferences prefs, String keyName)
	{
		// A missing key yields an empty string, which loadFrom treats as no data after resetting
		// to defaults.
		loadFrom(prefs.getString(keyName,""));
	}
	
	public int getRating()
	{
		// Removes the session offset that loadFrom and resetAll add. For example, with sessionId
		// 40 and an in-memory 1240 it returns 1200.
		return rating-GameActivity.sessionId;
	}
	
	/**
	 * Drops lastStats[0], shifts the rest down, appends stat at index 9.
	 */
	public void addLastStat(int stat)
	{
		int j;
		for(j=0; j<9; j++)
		{
			lastStats[j]=lastStats[j+1];
		}
		lastStats[9] = stat;
	}
	
	public void saveTo(SharedPreferences prefs, String keyName)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(keyName, this.toString());
		// commit writes synchronously; toString above also refreshes the cached json.
		editor.commit();
	}
	
	public void addNotation(MoveHistory input)
	{
		int i=-1;
		// find a slot to insert current game
		for(i=19; i>=0; i--)
		{
			// Searches from the end for the last slot that is empty or not marked keep. That slot
			// is dropped, and every entry before it shifts down one place.
			if(notations[i]==null || !notations[i].keep)
				break;
		}
		// If all 20 entries are kept, i ends at -1 and the game is not stored. For example, with
		// slots 18 and 19 kept and 17 free, entries 0..16 move to 1..17 and the copy goes to 0.
		if(i>=0)
		{
			for(; i>0; i--)
			{
				notations[i]=notations[i-1];
			}
			
			// store a copy of input
			notations[0] = new MoveHistory();
			notations[0].iamWhite = input.iamWhite;
			notations[0].keep = false;
			notations[0].win = input.win;
			notations[0].oppRating = input.oppRating;
			notations[0].oppCountry = input.oppCountry;
			notations[0].oppName = input.oppName;
			notations[0].oppId = input.oppId;
			notations[0].opponentEntry.setPlayer(input.oppName, input.oppId);
			int j;
			// Copies exactly 300 entries, so both input arrays must hold at least 300 bytes.
			for(j=0; j<300; j++)
			{
				notations[0].toSquares[j] = input.toSquares[j];
				notations[0].fromSquares[j] = input.fromSquares[j];
			}
		}
	}
	
	// convert a string to current object
	public void loadFrom(String s)
	{
		// Defaults are set first, so any early return leaves a fresh profile rather than old or
		// partial data.
		resetAll();
		if(s==null || s.trim().equals(""))
			return;
		
		int i;
		String decryptedString;
		try
		{
			// A decryption failure is handled the same way as an empty save.
			decryptedString = AesCipher.decrypt("6034", s);
		}catch (Exception e){
			return;
		}
		if(decryptedString==null || decryptedString.trim().equals(""))
			return;
			
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(decryptedString);
		}catch(JSONException e)
		{
			return;
		}
			
		try
		{
			String version = jsonObj.getString("version");
			// Any other version throws before further fields are read. The catch below swallows
			// it, and the later block still reads iMinusRating, myID and iStoneStyle.
			if(!version.equals("1.0"))
				throw new RuntimeException("Unexpected loot format " + version);
	
			musicDisabled = jsonObj.getBoolean("musicDisabled");
			soundDisabled = jsonObj.getBoolean("soundDisabled");

			longGame = jsonObj.getBoolean("bLongGame");

			streak = jsonObj.getInt("iStreak");
			// The saved value has no session offset; adding sessionId here matches the subtraction
			// in toString and getRating.
			rating = jsonObj.getInt("iRating") + GameActivity.sessionId;
			blackWins = jsonObj.getInt("iBWin");
			whiteWins = jsonObj.getInt("iWWin");
			
			blackLosses = jsonObj.getInt("iBLose");
			whiteLosses = jsonObj.getInt("iWLose");
			blackDraws = jsonObj.getInt("iBDraw");
			whiteDraws = jsonObj.getInt("iWDraw");
			resetCount = jsonObj.getInt("iReset");
			dissolveWins = jsonObj.getInt("iDissWin");
			
			// unpack 20 bits into lastStats[10], 2 bits each
			int packedStats;
			packedStats = jsonObj.getInt("iLastStats");
			// Two bits per result: packedStats = 13 (1101) gives lastStats[0] = 1, lastStats[1] = 3.
			int mask = 3;
			for(i=0; i<10; i++)
			{
				lastStats[i] = (((mask<<(i*2)))&packedStats)>>(i*2);
			}
			
			// load 20 MoveHistory entries
			JSONObject notationObj;
			String notationString = "notation";
			for(i=0; i<20; i++)
			{
				// A missing notationN object throws and ends the main block. toString omits every
				// entry after the first null, so a save with fewer than 20 games stops here, with
				// the earlier entries already filled.
				notationObj = jsonObj.getJSONObject(notationString+i);
				notations[i] = new MoveHistory();
				
				notations[i].iamWhite = notationObj.getBoolean("bIamWhite");
				notations[i].keep = notationObj.getBoolean("bKeep");
				notations[i].win = notationObj.getInt("iWin");
				notations[i].oppRating = notationObj.getInt("oppRating");
				notations[i].oppCountry = notationObj.getInt("oppCountry");
				notations[i].oppName = notationObj.getString("oppName");
				notations[i].oppId = notationObj.getString("oppID");

				notations[i].toSquares = notationObj.getString("notation").getBytes();
				notations[i].fromSquares = notationObj.getString("lnotation").getBytes();
			}
		}catch(JSONException e)
		{
			// missing fields are skipped
		}catch(NumberFormatException nfe)
		{
		}catch(Exception err2)
		{
		}
		
		// fix data if needed
		try
		{
			// This runs even if the main block failed part way. A non-zero iMinusRating counts one
			// more loss (white if positive, black if negative), lowers rating by its magnitude (30
			// or -30 both subtract 30), adds result 3 to lastStats and extends or starts a losing
			// streak.
			minusRating = jsonObj.getInt("iMinusRating");
			if(minusRating!=0)
			{
				if(minusRating>0)
				{
					whiteLosses++;
					rating-=minusRating;
				}
				else if(minusRating<0)
				{
					blackLosses++;
					rating+=minusRating;
				}
				
				addLastStat(3);
				// A positive streak becomes -1; a zero or negative streak drops by one, so -2
				// becomes -3.
				if(streak>0)
					streak=-1;
				else
					streak--;
			}
			
			myId = jsonObj.getString("myID");
			// Reached only when myID is present; otherwise minusRating keeps its loaded value.
			minusRating=0;
			stoneStyle = jsonObj.getInt("iStoneStyle");
		}catch(Exception err3)
		{
		}
	} 
	
	public int getTotalGames()
	{
		return blackWins+whiteWins+blackLosses+whiteLosses+blackDraws+whiteDraws;
	}
	
	public void loadNotationCaches()
	{
		// Runs once per object, filling each stored game's opponentEntry from its saved name and
		// id and stopping at the first null.
		if(!cachesLoaded)
		{
			int i;
			for(i=0; i<20; i++)
			{
				if(notations[i]!=null)
					notations[i].opponentEntry.setPlayer(notations[i].oppName, notations[i].oppId);
				else
					break;
			}
			cachesLoaded = true;
		}
	}
	
	/**
	 * Unlike resetAll, this keeps rating, dissolveWins and settings, and counts one more reset.
	 */
	public void newGame()
	{
		// clear all stats but keep settings
		streak = 0;
		blackWins = 0;
		whiteWins = 0;
		blackLosses = 0;
		whiteLosses = 0;
		blackDraws = 0;
		whiteDraws = 0;
		minusRating = 0;
		resetCount++;
		
		int i;
		for(i=0; i<10; i++)
			lastStats[i] = 0;
		for(i=0; i<20; i++)
			notations[i] = null;
	}
	
	public void resetAll()
	{
		musicDisabled = false;
		soundDisabled = false;
		longGame = false;
		if(GameActivity.asianLocale)
			stoneStyle = 0;
		else
			stoneStyle = 1;
		
		streak = 0;
		// The starting rating is 8000 plus the session offset, so getRating reports 8000.
		rating = GameActivity.sessionId + 8000;
		blackWins = 0;
		whiteWins = 0;
		blackLosses = 0;
		whiteLosses = 0;
		blackDraws = 0;
		whiteDraws = 0;
		minusRating = 0;
		resetCount = 0;
		dissolveWins = 0;
		
		int i;
		for(i=0; i<10; i++)
			lastStats[i] = 0;
		for(i=0; i<20; i++)
			notations[i] = null;
	}
	
	@Override
	public String toString()
	{
		try 
		{
			JSONObject jsonObj = new JSONObject();
			int i;
	
			jsonObj.put("version", "1.0");
			
			jsonObj.put("musicDisabled", musicDisabled);
			jsonObj.put("soundDisabled", soundDisabled);
			
			jsonObj.put("bLongGame", longGame);
			jsonObj.put("iStoneStyle", stoneStyle);
				
			jsonObj.put("iStreak", streak);
			jsonObj.put("iRating", rating-GameActivity.sessionId);
			jsonObj.put("iBWin", blackWins);
			jsonObj.put("iWWin", whiteWins);
			
			jsonObj.put("iBLose", blackLosses);
			jsonObj.put("iWLose", whiteLosses);
			jsonObj.put("iBDraw", blackDraws);
			jsonObj.put("iWDraw", whiteDraws);
			jsonObj.put("iMinusRating", minusRating);
			jsonObj.put("iReset", resetCount);
			jsonObj.put("iDissWin", dissolveWins);
			jsonObj.put("myID", myId);
			
			// pack lastStats[10] into a 20 bit integer
			int bits;
			int packedStats;
			packedStats=0;
			// Each value keeps only its low 2 bits and is placed at bit offset 2*i. For example,
			// lastStats[0]=2 and lastStats[2]=1 give 2 + (1<<4) = 18.
			for(i=0; i<10; i++)
			{
				bits=lastStats[i]&3; // 0011 binary
				bits=bits<<(i*2);
				packedStats+=bits;
			}
			jsonObj.put("iLastStats", packedStats);
			
			// include up to 20 MoveHistory entries
			JSONObject notationObj;
			String notationString = "notation";
			for(i=0; i<20; i++)
			{
				// Writing stops at the first null, so no entry after a gap is saved.
				if(notations[i]==null)
					break;
				notationObj = new JSONObject();
				
				notationObj.put("bIamWhite", notations[i].iamWhite);
				notationObj.put("bKeep", notations[i].keep);
				notationObj.put("iWin", notations[i].win);
				notationObj.put("oppRating", notations[i].oppRating);
				notationObj.put("oppCountry", notations[i].oppCountry);
				notationObj.put("oppName", notations[i].oppName);
				notationObj.put("oppID", notations[i].oppId);
				
				notationObj.put("notation", new String(notations[i].toSquares));
				notationObj.put("lnotation", new String(notations[i].fromSquares));
				
				jsonObj.put(notationString+i, notationObj);
			}
			
			// The encrypted string is cached in json before it is returned; SnapshotSaveCallback
			// writes that cached field.
			json = AesCipher.encrypt("6034", jsonObj.toString());

			return json;
		}
		catch(JSONException e)
		{
			// error converting to a string
			e.printStackTrace();
			
			// Every failure is rethrown unchecked, so saveTo propagates it before putString runs
			// and nothing partial is stored.
			throw new RuntimeException("Error converting save data to JSON.", e);
		}catch(Exception err2)
		{
			throw new RuntimeException("Error converting save data to JSON.", err2);
		}
	}
} // SaveData
