package com.obvora.drxiangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local two-player game (states 1 and 3) and the rules engine under it. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {

    private static GameDriver start() {
        GameDriver d = new GameDriver();
        d.toMainMenu();
        return d;
    }

    /**
     * A fresh game, then the position drawn by rows (row 0 at the top): upper case is the bottom
     * player (moves first), lower case the top player; p c r h e a k are the kinds 0 to 6.
     */
    private static void setUp(XiangqiBoard b, String... rows) {
        b.startNewGame(false, true);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 9; x++) {
                char c = rows[y].charAt(x);
                b.cells[x][y].init(0, x, y);
                boolean bottom = Character.isUpperCase(c);
                if (c != '.')
                    b.cells[x][y].placePiece(bottom, bottom ? -1 : 1, x, y, "pcrheak".indexOf(Character.toLowerCase(c)));
            }
        }
    }

    /** The squares (column, row) marked as targets, then those refused, in reading order. */
    private static String marks(XiangqiBoard b) {
        StringBuilder s = new StringBuilder(), h = new StringBuilder(" |");
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 9; x++) {
                if (b.cells[x][y].targeted) s.append(" ").append(x).append(y);
                if (b.cells[x][y].refused) h.append(" ").append(x).append(y);
            }
        }
        return s.append(h).toString();
    }

    private static String marksOf(XiangqiBoard b, int x, int y) {
        b.resetTurnState();
        b.tap(x, y);
        return marks(b);
    }

    private static int sprite(int kind, boolean side2) {
        return GameActivity.saveData.stoneStyle * 14 + kind + (side2 ? 7 : 0);
    }

    private static void move(GameDriver d, int... squares) {
        for (int i = 0; i < squares.length; i += 2) d.tapCell(squares[i], squares[i + 1]);
    }

    @Test
    public void localGamePlayedByTaps() {
        GameDriver d = start();
        GameScreen g = d.game();
        XiangqiBoard b = g.board;
        d.tap(g.restartButton);
        assertEquals(1, g.gameState);

        // The bottom player moves first: the cannon's targets include the capture over the screen.
        d.tapCell(1, 7);
        assertEquals(" 10 13 14 15 16 07 27 37 47 57 67 18 |", marks(b));
        d.tapCell(4, 7);
        assertEquals(sprite(1, true), b.cells[4][7].spriteIndex);
        assertEquals(-1, b.cells[1][7].spriteIndex);
        assertFalse(b.redTurn);
        // The stone is lifted in flight, never higher than 7.4, and comes to rest (phase 0).
        for (int i = 0; i < 12; i++) {
            d.frames(1, 0.07f);
            assertTrue(b.cells[4][7].lift < 7.5f);
        }
        assertEquals(0, b.cells[4][7].phase);

        // A top piece on the file, then the cannon takes the centre soldier with check.
        move(d, 2, 0, 4, 2, 4, 7, 4, 3);
        assertEquals(sprite(0, false), b.cells[4][3].capturedSprite);
        assertEquals(sprite(1, true), b.cells[4][3].spriteIndex);
        assertEquals(1, b.capturedPieces.firstCounts[0]);
        assertTrue(b.pulsing);
        d.frames(30, 0.02f);
        assertEquals(-1, b.cells[4][3].capturedSprite);

        // In check, the top horse's moves are refused, and tapping one moves nothing.
        d.tapCell(1, 0);
        assertEquals(" | 31 02 22", marks(b));
        d.tapCell(2, 2);
        assertEquals(3, b.cells[1][0].kind);
        assertEquals(3, b.moveIndex);

        // The in-game menu: back, then the top player resigns.
        d.tap(g.bottomPanelButton);
        assertTrue(g.panelOpen);
        d.tap(g.bottomBackButton);
        assertFalse(g.panelOpen);
        d.tap(g.bottomPanelButton);
        d.tap(g.topResignButton);
        assertEquals(3, g.gameState);
        assertEquals(1, g.localWins);
        assertEquals(0, g.localLosses);
        d.frames(20, 0.05f);

        // Rematch: sides swap, so the top player moves first; then the bottom player resigns.
        d.tap(g.rematchButton);
        assertEquals(1, g.gameState);
        d.tapCell(1, 7);
        assertEquals(-1, b.selectedX);
        move(d, 1, 2, 4, 2);
        assertEquals(sprite(1, true), b.cells[4][2].spriteIndex);
        d.tap(g.bottomPanelButton);
        d.tap(g.bottomResignButton);
        assertEquals(3, g.gameState);
        assertEquals(1, g.localWins);
        assertEquals(1, g.localLosses);
        d.tap(g.exitButton);
        assertEquals(6, g.gameState);
    }

    @Test
    public void piecesMoveByTheirRulesAndNeverExposeTheirGeneral() {
        GameDriver d = start();
        XiangqiBoard b = d.game().board;
        setUp(b, "....k....", ".........", ".......r.", "......P..", ".........",
                "......E..", "P......P.", ".....A.Cp", ".........", "RHE..K...");
        // General: one step inside the palace, never onto the open file of the other general.
        assertEquals(" 58 | 49", marksOf(b, 5, 9));
        // Advisor: one diagonal step, inside the palace.
        assertEquals(" 48 |", marksOf(b, 5, 7));
        // Soldier: straight ahead before the river, sideways too after it, never back.
        assertEquals(" 05 |", marksOf(b, 0, 6));
        assertEquals(" 62 53 73 |", marksOf(b, 6, 3));
        // Horse: a piece on the leg (2,9) or (0,9) blocks that way.
        assertEquals(" 07 27 |", marksOf(b, 1, 9));
        // Elephant: two diagonal steps, not across the river, not over a piece on the eye (7,6).
        assertEquals(" 07 47 |", marksOf(b, 2, 9));
        assertEquals(" 47 |", marksOf(b, 6, 5));
        // Cannon: captures only over one screen, never the piece next to it; slides up to a piece.
        assertEquals(" 72 67 78 79 |", marksOf(b, 7, 7));
        // Rook: slides up to its own pieces.
        assertEquals(" 07 08 |", marksOf(b, 0, 9));
        // The top player's pieces are not the bottom player's to select.
        assertEquals(" |", marksOf(b, 4, 0));

        // The rook is the only piece between the generals and the horse is pinned by the rook.
        setUp(b, "....k....", ".........", ".........", ".........", ".........",
                "....R....", ".........", ".........", ".........", "r.H.K....");
        assertEquals(" 40 41 42 43 44 46 47 48 | 05 15 25 35 55 65 75 85", marksOf(b, 4, 5));
        assertEquals(" | 17 37 08 48", marksOf(b, 2, 9));
        assertEquals(" 48 39 59 |", marksOf(b, 4, 9));
    }

    @Test
    public void gamesEndByMateStalemateRepetitionAndMaterial() {
        GameDriver d = start();
        GameScreen g = d.game();
        XiangqiBoard b = g.board;
        d.tap(g.restartButton);

        // Mate: the rook closes row 0, the other covers row 1, the generals may not face.
        setUp(b, "...k.....", ".......R.", ".........", ".........", ".........",
                "R........", ".........", ".........", ".........", "....K....");
        move(d, 0, 5, 0, 0);
        assertTrue(b.flashing);
        assertEquals(3, g.gameState);
        assertEquals(1, g.localWins);
        d.tap(g.rematchButton);

        // Stalemate: the top general is not in check and has no move; the side to move loses.
        setUp(b, "...k.....", ".........", "........R", ".........", ".........",
                ".........", ".........", ".........", ".........", "....K....");
        move(d, 8, 2, 8, 1);
        assertTrue(b.blinking);
        assertEquals(2, g.localWins);
        d.tap(g.rematchButton);

        // Perpetual check: the third repeat of the checking position loses for the checker.
        setUp(b, "...k.....", ".........", ".........", ".........", ".........",
                "........R", ".........", ".........", ".........", ".....K...");
        move(d, 8, 5, 8, 0);
        for (int i = 0; i < 9 && g.gameState == 1; i++)
            move(d, 3, i % 2, 3, 1 - i % 2, 8, i % 2, 8, 1 - i % 2);
        assertEquals(11, b.moveIndex);
        assertEquals(2, g.localWins);
        assertEquals(1, g.localLosses);
        d.tap(g.rematchButton);

        // Material: the general takes the last other piece; two bare generals are a draw.
        setUp(b, "...k.....", ".........", ".........", ".........", ".........",
                ".........", ".........", ".........", "....p....", "....K....");
        move(d, 4, 9, 4, 8);
        assertEquals(3, g.gameState);
        assertEquals(1, g.localDraws);

        // The other drawn material: elephants only, one cannon each, advisors only, and
        // elephants with advisors.
        String[][] draws = {{"..ek.....", "..E.K...."}, {"...k.c...", "....K.C.."},
                {"...k.a...", "...AK...."}, {"..ek.a...", "..EAK...."}};
        for (String[] rows : draws) {
            setUp(b, rows[0], ".........", ".........", ".........", ".........",
                    ".........", ".........", ".........", "....p....", rows[1]);
            b.setSelection(4, 9, true);
            assertEquals(rows[1], 5, b.commitMove(4, 8));
        }
    }
}
