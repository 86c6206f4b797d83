/*
 * Robolectric tests of the saved-games list (state 9) and its replay view (state 5). playAndRecord
 * plays three local moves, stores the board's move log the given number of times and returns to
 * the main menu. The tests then open the list with the fourth menu button to watch, step through,
 * explore, star and trim those games.
 */
package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest {
    GameDriver d;
    GameScreen g;

    /** Main menu. */
    void start() {
        d = new GameDriver();
        d.toMainMenu();
        g = d.game();
    }

    /** Plays three moves of a local game and records the board's move log as a rated game end does. */
    void playAndRecord(String opponent, int games) {
        d.tap(g.restartButton);
        // Each row is from x, from y, to x, to y, used as one pair of cell taps.
        int[][] moves = {{1, 7, 4, 7}, {1, 2, 4, 2}, {4, 6, 4, 5}};
        for (int[] m : moves) {
            d.tapCell(m[0], m[1]);
            d.tapCell(m[2], m[3]);
            // Twenty frames of 0.05 s, one second in all, let each move finish before the next
            // tap.
            d.frames(20, 0.05f);
        }
        MoveHistory log = g.board.moveLog;
        log.iamWhite = g.board.localPlayer.whiteSide;
        log.oppRating = 9000;
        log.oppId = "opponent01";
        // Each stored game gets the opponent name followed by its index, so later asserts can tell
        // the games apart.
        for (int i = 0; i < games; i++) {
            log.oppName = opponent + i;
            GameActivity.saveData.addNotation(log);
        }
        g.setState(6);
        d.frames(1, 0.02f);
    }

    @Test
    public void watchesStepsStarsAndLeavesASavedGame() {
        start();
        playAndRecord("Opponent", 1);
        d.tap(g.fourthMenuButton);
        assertEquals(9, g.gameState);
        assertEquals(1, g.savedGamesList.count);
        d.tap(g.watchButton);
        assertEquals(5, g.gameState);
        // Watching starts before the first move, at y 0, and each next step adds one.
        assertEquals(0, g.replayCursor.y);
        assertEquals(3, g.replayCursor.slot);
        d.tap(g.nextMoveButton);
        assertEquals(1, g.replayCursor.y);
        d.tap(g.keepButton);
        d.frames(2, 0.3f);
        assertTrue(GameActivity.saveData.notations[0].keep);
        // The star is checked both in memory and in the copy read back from preferences.
        assertTrue(new SaveData(d.activity.getPreferences(0), "gamestate").notations[0].keep);
        d.tap(g.savedGamesButton);
        assertEquals(9, g.gameState);
    }

    @Test
    public void stepsBackWithASlideJumpsAndUndoesExploredMoves() {
        start();
        playAndRecord("Opponent", 1);
        d.tap(g.fourthMenuButton);
        d.tap(g.watchButton);
        d.tap(g.nextMoveButton);
        d.tap(g.nextMoveButton);
        d.frames(20, 0.05f);
        // After two steps the second move, from (1,2) to (4,2), is on the board.
        assertNotEquals(0, g.board.cells[4][2].side);
        // One step back: the second move's piece is home again and slides there from (4,2).
        d.tap(g.previousMoveButton);
        assertEquals(1, g.replayCursor.y);
        assertEquals(0, g.board.cells[4][2].side);
        assertNotEquals(0, g.board.cells[1][2].side);
        assertEquals(1, g.board.cells[1][2].phase);
        // Phase 1 with curX 4 means the piece is drawn from column 4, where it stood, while it
        // slides home; twenty frames later the phase is 0.
        assertEquals(4f, g.board.cells[1][2].curX, 0.01f);
        // stepBackX and stepBackY name the square the piece slides back to; a step forward sets
        // stepBackX to -1.
        assertEquals(1, g.board.stepBackX);
        assertEquals(2, g.board.stepBackY);
        d.frames(20, 0.05f);
        assertEquals(0, g.board.cells[1][2].phase);
        d.tap(g.nextMoveButton);
        assertEquals(2, g.replayCursor.y);
        assertEquals(-1, g.board.stepBackX);
        assertNotEquals(0, g.board.cells[4][2].side);
        d.tap(g.lastMoveButton);
        assertEquals(3, g.replayCursor.y);
        assertNotEquals(0, g.board.cells[4][5].side);
        // Exploring: the side to move plays on; the next step rebuilds the recorded position.
        d.tapCell(0, 3);
        d.tapCell(0, 4);
        assertTrue(g.replayCursor.visible);
        assertNotEquals(0, g.board.cells[0][4].side);
        d.tap(g.nextMoveButton);
        assertFalse(g.replayCursor.visible);
        assertEquals(3, g.replayCursor.y);
        // Stepping on hides the cursor, keeps y at 3 and rebuilds the recorded position, undoing
        // the explored move from (0,3) to (0,4).
        assertEquals(0, g.board.cells[0][4].side);
        assertNotEquals(0, g.board.cells[0][3].side);
        d.tap(g.firstMoveButton);
        assertEquals(0, g.replayCursor.y);
        // Back at y 0, the third move's piece is again on (4,6).
        assertEquals(0, g.board.cells[4][5].side);
        assertNotEquals(0, g.board.cells[4][6].side);
    }

    @Test
    public void keepsTheLastTwentyGamesAndTheStarredOnes() {
        start();
        playAndRecord("Old", 20);
        // Games are listed newest first, so index 19 holds Old0, the first one added.
        GameActivity.saveData.notations[19].keep = true;
        playAndRecord("New", 2);
        d.tap(g.fourthMenuButton);
        // Adding two games to twenty still leaves twenty. The starred Old0 stays last, and the two
        // oldest unstarred games, Old1 and Old2, are dropped. That puts Old3 at 18 and New1 at 0.
        assertEquals(20, g.savedGamesList.count);
        assertEquals("New1", GameActivity.saveData.notations[0].oppName);
        assertEquals("Old0", GameActivity.saveData.notations[19].oppName);
        assertEquals("Old3", GameActivity.saveData.notations[18].oppName);
    }
}
