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
	 * Every slot returns to state 0 at its own column and row.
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
		history[h][i][historyIndex].state = pieceAnimation.state;
		history[h][i][historyIndex].column = pieceAnimation.column;
		history[h][i][historyIndex].row = pieceAnimation.row;
	}
	
	public boolean isFlagSet(int i){
		return flags[i];
	}
	
	/**
	 * True only when state, column and row all match the slot j snapshot.
	 */
	public boolean matchesState(int h, int i, PieceAnimation pieceAnimation, int j) {
		boolean stateMatch = history[h][i][j].state == pieceAnimation.state;
		boolean columnMatch = history[h][i][j].column == pieceAnimation.column;
		boolean rowMatch = history[h][i][j].row == pieceAnimation.row;
		return stateMatch && columnMatch && rowMatch;
	}
}
