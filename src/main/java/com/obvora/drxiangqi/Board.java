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
	public boolean[] flags;
	/**
	 * Selects the slot recordState writes to, and must stay within 0..10.
	 */
	public int historyIndex;
	
	public Board(){
		history = new PieceAnimation[9][10][11];
		flags = new boolean[11];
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
		for(int i = 0; i < flags.length; i++) {
			flags[i] = false;
			for(int x = 0; x < history.length; x++) //column
				for(int y = 0; y < history[0].length; y++) { //row
					history[x][y][i].init(0, x, y);
				}
		}
	}
	
	/**
	 * Copies the three fields instead of the object, so the caller may reuse pieceAnimation. h is
	 * the column and i is the row.
	 */
	public void recordState(int h, int i, PieceAnimation pieceAnimation) {
		history[h][i][historyIndex].side = pieceAnimation.side;
		history[h][i][historyIndex].kind = pieceAnimation.kind;
		history[h][i][historyIndex].direction = pieceAnimation.direction;
	}
	
	public boolean isFlagSet(int i){
		return flags[i];
	}
	
	/**
	 * True only when side, kind and direction all match the slot j snapshot.
	 */
	public boolean matchesState(int h, int i, PieceAnimation pieceAnimation, int j) {
		boolean sideMatch = history[h][i][j].side == pieceAnimation.side;
		boolean kindMatch = history[h][i][j].kind == pieceAnimation.kind;
		boolean directionMatch = history[h][i][j].direction == pieceAnimation.direction;
		return sideMatch && kindMatch && directionMatch;
	}
}
