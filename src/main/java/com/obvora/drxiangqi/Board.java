package com.obvora.drxiangqi;

/**
 * Saved snapshots of a 9-column, 10-row xiangqi board, with room for 11 positions.
 */
public class Board {
	// indexed as [column][row][saved position]
	public final PieceAnimation[][][] history;
	/**
	 * One flag per saved position. It is cleared by reset and only read here.
	 */
	public boolean[] checkFlags;
	/**
	 * Selects the slot recordState writes to, and must stay within 0..10.
	 */
	public int historyIndex;
	
	public Board(){
		history = new PieceAnimation[9][10][11];
		checkFlags = new boolean[11];
		for(int i = 0; i < history.length; i++) 
			for(int j = 0; j < history[0].length; j++) 
				for(int x = 0; x < 11; x++)
					history[i][j][x] = new PieceAnimation();
	}
	
	/**
	 * Every slot returns to side 0 at its own column and row.
	 */
	public void reset() {
		historyIndex = 0;
		for(int i = 0; i < checkFlags.length; i++) {
			checkFlags[i] = false;
			for(int x = 0; x < history.length; x++) //column
				for(int y = 0; y < history[0].length; y++) { //row
					history[x][y][i].init(0, x, y);
				}
		}
	}
	
	/**
	 * Copies the three fields instead of the object, so the caller may reuse cell. col and
	 * row give the square.
	 */
	public void recordState(int col, int row, PieceAnimation cell) {
		history[col][row][historyIndex].side = cell.side;
		history[col][row][historyIndex].kind = cell.kind;
		history[col][row][historyIndex].direction = cell.direction;
	}
	
	public boolean isCheckFlagSet(int slot){
		return checkFlags[slot];
	}
	
	/**
	 * True only when side, kind and direction all match the slot snapshot.
	 */
	public boolean matchesState(int col, int row, PieceAnimation cell, int slot) {
		boolean sideMatch = history[col][row][slot].side == cell.side;
		boolean kindMatch = history[col][row][slot].kind == cell.kind;
		boolean directionMatch = history[col][row][slot].direction == cell.direction;
		return sideMatch && kindMatch && directionMatch;
	}
}
