/*
 * Holds one recorded game: the local side, the result, opponent details, and up to 300 moves
 * stored as parallel from/to square arrays. A -1 marks unused move slots.
 */
package com.obvora.drxiangqi;

import com.obvora.drxiangqi.engine.PlayerAvatar;

public class MoveHistory
{
	public boolean iamWhite;
	public int win;
	public int oppRating;
	public int oppCountry;
	public String oppName;
	public String oppId;
	/**
	 * SaveData.addNotation reads this flag when choosing which stored game to drop.
	 */
	public boolean keep;
	final public PlayerAvatar opponentEntry;
	public byte[] toSquares;
	public byte[] fromSquares;
	public MoveHistory()
	{
		keep = false;
		
		// max 300 moves
		toSquares = new byte[300];
		fromSquares = new byte[300];
		
		opponentEntry = new PlayerAvatar();
		
		// set to negative 1 to indicate end of list
		int i;
		for(i=0; i<300; i++)
		{
			toSquares[i] = -1;
			fromSquares[i] = -1;
		}
	}
	
	public int countMoves()
	{
		int i;
		for(i=0; i<300; i++)
		{
			// The list ends at the first slot where either square falls outside 0..100. For
			// example, a -1 at index 12 gives 12 moves.
			if(toSquares[i] < 0 || toSquares[i] > 100 || fromSquares[i] < 0 || fromSquares[i] > 100)
			{
				return i;
			}
		}
		return 300;
	}
	
	public void clearNotation()
	{
		int i;
		for(i=0; i<300; i++)
		{
			toSquares[i] = -1;
			fromSquares[i] = -1;
		}
	}
}
