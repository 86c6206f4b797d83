package com.obvora.drxiangqi;

import com.obvora.drxiangqi.engine.Pulse;

/**
 * Holds the 9 × 10 grid of cells plus turn, selection, check and animation state. In a cell,
 * side is 0 (empty), 1 or 2, kind runs 0 to 6 (-1 empty, 6 the general) and direction is the
 * forward direction.
 */
public class XiangqiBoard {

    // =========================================================================
    // Board grid
    // Layout: 9 columns × 10 rows, index [col][row]
    // =========================================================================
    public final PieceAnimation[][] cells = new PieceAnimation[9][10];

    // =========================================================================
    // Selection & cursor state
    // =========================================================================
    public int selectedX, selectedY;   // currently selected piece
    public int anchorX, anchorY;       // selection anchor, set together with the selection

    // =========================================================================
    // King / check tracking
    // =========================================================================
    public int kingX, kingY;           // general of the side evaluated by evaluateState
    public int checkCount;             // attacks on a general found while scanning in report mode
    public int legalMoveCount;         // legal moves counted while marking targets
    public int stepBackX = -1;
    public int stepBackY = -1;

    // =========================================================================
    // Scoring
    // =========================================================================
    public float screenScale;
    public float baseScale;
    public float fontScale;
    public float redScore;
    public float blackScore;
    public String redScoreText;
    public String blackScoreText;

    // =========================================================================
    // Undo / previous-move tracking
    // =========================================================================
    public int undoToX, undoToY;       // last move destination
    public int undoFromX, undoFromY;   // last move origin
    public int moveToX, moveToY;       // destination of the last committed move
    public int prevFromX, prevFromY;   // origin of the last committed move

    // =========================================================================
    // Game state flags
    // =========================================================================
    public boolean redTurn;            // toggled by switchTurn
    public boolean online;
    public boolean flipped;
    public boolean gameOver;
    public boolean recording;
    public boolean unrated;
    public boolean smartMove;          // animate pieces to destination if true
    public boolean checkFlag;          // a marked target holds a general
    public int spareCountA;
    public int spareCountB;

    // =========================================================================
    // Move log
    // =========================================================================
    public int moveIndex;
    public int countThreshold;   // matching squares needed to count a stored position as repeated

    // =========================================================================
    // Animation state
    // =========================================================================
    public boolean pulsing;            // pulse animation active
    public boolean flashing;           // flash animation active
    public boolean blinking;           // blink animation active
    private boolean scaleCapped;          // pulse reached max scale
    /**
     * Pulse, flash and blink all use this; starting one restarts the elapsed time of any other
     * that is running.
     */
    private float timer;              // shared elapsed-time accumulator
    public float scale;              // current pulse scale
    public int animationPhase;

    // =========================================================================
    // Sub-systems
    // =========================================================================
    public final MoveHistory moveLog = new MoveHistory();
    public final Board positionHistory = new Board();
    public final PlayerStats localPlayer = new PlayerStats();
    public final PlayerStats remotePlayer = new PlayerStats();
    public final MoveTally capturedPieces = new MoveTally();
    public final Pulse flashEffect = new Pulse();

    // =========================================================================
    // Private state
    // =========================================================================
    private boolean pathBlocked;      // cannon scan has passed its screen piece
    private boolean generalThreatened;   // the tracked general was hit in report mode
    public int capturedKind;     // kind of the piece on the last destination square (-1 = none)

    // =========================================================================
    // Constructor
    // =========================================================================

    public XiangqiBoard() {
        this.online      = false;
        this.unrated        = false;
        this.recording        = false;
        this.gameOver         = false;
        this.smartMove        = true;
        this.checkFlag        = false;
        this.pathBlocked      = false;
        this.generalThreatened= false;
        this.pulsing          = false;
        this.flashing         = false;
        this.blinking         = false;
        this.scaleCapped      = false;
        this.timer            = 0;
        this.scale            = 1f;

        // Every cell is created here and the array is final, so cells never holds null.
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 10; j++)
                this.cells[i][j] = new PieceAnimation();
    }

    // =========================================================================
    // Piece animation helpers
    // =========================================================================

    private void stopBlinking() {
        this.blinking = false;
        this.timer = 0;
    }

    private void restoreCellPair(int fromCol, int fromRow, int toCol, int toRow,
                                   int fromSide, int toSide, int fromKind, int toKind) {
        this.cells[fromCol][fromRow].side = fromSide;
        this.cells[toCol][toRow].side     = toSide;
        this.cells[fromCol][fromRow].kind  = fromKind;
        this.cells[toCol][toRow].kind      = toKind;
    }

    private void tallyCapture(int pieceKind) {
        // The captured kind goes to one of two counters, chosen by whether redTurn matches
        // localPlayer.whiteSide.
        if (pieceKind != 6 /* general */) {
            if (this.redTurn == this.localPlayer.whiteSide)
                this.capturedPieces.incrementFirst(pieceKind);
            else
                this.capturedPieces.incrementSecond(pieceKind);
        }
    }

    private void recordMove(int fromCol, int fromRow, int toCol, int toRow) {
        // Squares pack as row * 10 + col, so (col 4, row 9) becomes 94; every square fits in 0..99
        // and so in a byte.
        this.moveLog.fromSquares[this.moveIndex] = (byte) (fromRow * 10 + fromCol);
        this.moveLog.toSquares[this.moveIndex]  = (byte) (toRow   * 10 + toCol);
        this.moveIndex++;
    }

    /**
     * With redTurn set, 2 maps to 1 and 1 to 2; without it each value maps to itself. handleTap
     * and evaluateState treat turnSide(1) as the side that moves.
     */
    private int turnSide(int relativeSide) {
        if (this.redTurn) {
            return (relativeSide == 2) ? 1 : 2;
        } else {
            return (relativeSide == 2) ? 2 : 1;
        }
    }

    // =========================================================================
    // Timer / animation updates  (call once per frame)
    // =========================================================================

    private void updateScale(float timeDelta) {
        // scale grows by the accumulated timer, not by the frame delta, so growth speeds up each
        // frame. Past 1.2 it snaps to 1 until timer passes 1, and stopPulse then sets it to 0.
        if (this.pulsing) {
            this.timer += timeDelta;
            if (this.timer > 1) {
                stopPulse();
            } else if (!this.scaleCapped) {
                if (this.scale > 1.2f) this.scaleCapped = true;
                else                   this.scale      += this.timer;
            } else {
                this.scale = 1f;
            }
        }
    }

    private void updateFlash(float timeDelta) {
        if (this.flashing) {
            this.timer += timeDelta;
            // Flash and blink each end once timer passes 3.
            if (this.timer > 3) stopFlash();
        }
    }

    private void updateBlink(float timeDelta) {
        if (this.blinking) {
            this.timer += timeDelta;
            if (this.timer > 3) stopBlinking();
        }
    }

    private void startPulse() {
        this.timer      = 0;
        this.scale      = 0;
        this.scaleCapped= false;
        this.pulsing    = true;
    }

    private void stopPulse() {
        this.pulsing    = false;
        this.scaleCapped= false;
        this.timer      = 0;
        this.scale      = 0;
    }

    private void startFlash() {
        this.flashing = true;
        this.timer    = 0;
    }

    private void stopFlash() {
        this.flashing = false;
        this.timer    = 0;
    }

    private void startBlink() {
        this.blinking = true;
        this.timer    = 0;
    }

    // =========================================================================
    // Input & selection
    // =========================================================================

    public int tap(int x, int y) {
        return handleTap(x, y);
    }

    public void selectAt(int x, int y, int side) {
        this.cells[x][y].startFade();
        refreshPositions();
        markMoves(x, y, side);
    }

    // =========================================================================
    // Move validation
    // =========================================================================

    public void scanRay(int x, int y, int stepX, int stepY, int maxDist, boolean reportOnly) {
        // If the first step is already off the board, the ray is skipped and pathBlocked is left
        // untouched.
        if (isOffBoard(x + stepX, y + stepY)) return;
        // dist runs from 0 to maxDist inclusive, and checkStep returns true to end the ray early.
        // Once a square is off the board, every farther square on the ray is too.
        for (int i = 0; i < maxDist + 1; i++)
            if (checkStep(x, y, stepX, stepY, i, reportOnly)) break;
        // Reset after each ray, so a cannon screen found on one line does not carry into the next
        // direction.
        this.pathBlocked = false;
    }

    public void generateMove(int x, int y, int stepX, int stepY, boolean reportOnly) {
        int rowDir = this.cells[x][y].direction;
        int maxDist;

        // stepX and stepY are each -1, 0 or 1. Each case drops the directions the piece cannot use
        // and sets how far scanRay may go; rowDir is the piece's direction value, used as its forward
        // direction.
        switch (this.cells[x][y].kind) {

            case 0:
                // Soldier: straight ahead before the river, sideways as well after it
                if (!isAcrossRiver(y, stepY, rowDir)) {
                    if (stepX != 0 || stepY != rowDir) return;
                    maxDist = 1;
                } else {
                    // Beyond the river: forward or sideways, never diagonal or backward.
                    if (stepX == 1  && stepY == rowDir) return;
                    if (stepX == -1 && stepY == rowDir) return;
                    if (stepY != rowDir && stepY != 0)  return;
                    maxDist = 1;
                }
                break;

            case 1:
                // Cannon: orthogonal lines
                if ((stepX==1  && stepY==1)  || (stepX==-1 && stepY==-1) ||
                    (stepX==1  && stepY==-1) || (stepX==-1 && stepY==1))   return;
                // Diagonals are refused, and 9 steps reach the far end of any file.
                maxDist = 9;
                break;

            case 2:
                // Rook: orthogonal lines
                if ((stepX==1  && stepY==1)  || (stepX==-1 && stepY==-1) ||
                    (stepX==1  && stepY==-1) || (stepX==-1 && stepY==1))   return;
                maxDist = 9;
                break;

            case 3:
                // Horse: one orthogonal step, then the diagonal leap
                if ((stepX==1  && stepY==1)  || (stepX==-1 && stepY==-1) ||
                    (stepX==1  && stepY==-1) || (stepX==-1 && stepY==1))   return;
                maxDist = 2;
                break;

            case 4:
                // Elephant: two steps diagonally, not beyond the river
                if (!isAcrossRiver(y, stepY, rowDir) && stepX != 0 && stepY != 0)
                    maxDist = 2;
                else return;
                break;

            case 5:
                // Advisor: one diagonal step inside the palace
                if (isInPalace(x, y, stepX, stepY, rowDir) && stepX != 0 && stepY != 0)
                    maxDist = 1;
                else return;
                break;

            case 6:
                // General: one orthogonal step inside the palace
                if (!isInPalace(x, y, stepX, stepY, rowDir) ||
                    (stepX==1 && stepY==1) || (stepX==-1 && stepY==-1) ||
                    (stepX==1 && stepY==-1)|| (stepX==-1 && stepY==1))
                    return;
                maxDist = 1;
                break;

            default:
                maxDist = 0;
                break;

        }

        scanRay(x, y, stepX, stepY, maxDist, reportOnly);

    }

    public boolean isInPalace(int x, int y, int stepX, int stepY, int rowDir) {
        // Tests the destination: columns 3 to 5, and rows 7 to 9 for rowDir -1 or rows 0 to 2
        // otherwise. Example: a rowDir 1 piece on (4,2) stepping (0,1) reaches row 3 and is
        // refused.
        if (x + stepX < 3 || x + stepX > 5) return false;
        if (rowDir == -1) {
            if (y + stepY > 9 || y + stepY < 7) return false;
        } else {
            if (y + stepY > 2 || y + stepY < 0) return false;
        }
        return true;
    }

    public boolean checkHorseLeap(int x, int y, int stepX, int stepY,
                                   int targetX, int targetY, int dist, int kind, boolean reportOnly) {
        if (dist == 1) {
            // An occupied leg ends the ray with true; an empty one lets the scan reach dist 2.
            if (this.cells[targetX][targetY].side != 0) return true;
        } else {
            for (int j = -1; j < 2; j++) {
                if (j == 0) continue;
                int checkX = targetX + stepX * j;
                int checkY = targetY + stepY * j;
                if (isOffBoard(checkX, checkY)) continue;
                // Own pieces are skipped. Outside report mode empty squares and enemy pieces are
                // highlighted; in report mode only an enemy general is counted.
                if (this.cells[x][y].side == this.cells[checkX][checkY].side)
                    continue;
                if (this.cells[x][y].side != this.cells[checkX][checkY].side) {
                    if (this.cells[checkX][checkY].side == 0) {
                        if (!reportOnly) addHighlight(x, y, checkX, checkY, kind, dist, reportOnly);
                    } else if (!reportOnly) {
                        addHighlight(x, y, checkX, checkY, kind, dist, reportOnly);
                    } else if (this.cells[checkX][checkY].kind == 6 &&
                               this.cells[x][y].side != this.cells[checkX][checkY].side) {
                        this.checkCount++;
                        if (checkX == this.kingX && checkY == this.kingY)
                            this.generalThreatened = true;
                    }
                }
            }
        }
        // Always false at dist 2, but the maxDist of 2 set in generateMove ends the ray there
        // anyway.
        return false;
    }

    public boolean checkStep(int x, int y, int stepX, int stepY, int dist, boolean reportOnly) {

        if (isOffBoard(stepX * dist + x, stepY * dist + y)) return false;

        int kind = this.cells[x][y].kind;
        // Skipping dist 0 keeps a piece from treating its own square as the first square of the
        // ray; a cannon would otherwise take itself as its screen. Only kind 6 looks at its own
        // square.
        if (kind != 6 && dist == 0) return false;

        int targetX = x + stepX * dist;
        int targetY = y + stepY * dist;

        switch (kind) {

            case 3:
                // Kind 3 moves in two stages: dist 1 is the leg and dist 2 is two squares out,
                // where checkHorseLeap tries the squares one step to each side. Example: from
                // (1,0) with step (0,1), the leg is (1,1) and the landings are (0,2) and (2,2).
                if      (stepX == 0) return checkHorseLeap(x, y, 1, 0, targetX, targetY, dist, kind, reportOnly);
                else if (stepY == 0) return checkHorseLeap(x, y, 0, 1, targetX, targetY, dist, kind, reportOnly);
                else                 return false;

            case 1:
                return scanPath(x, y, targetX, targetY, dist, kind, reportOnly);

            default:
                return checkTarget(x, y, targetX, targetY, dist, kind, reportOnly);

        }
    }

    public boolean scanPath(int x, int y, int targetX, int targetY, int dist, int kind, boolean reportOnly) {
        // Empty squares before the screen are plain moves, and the first occupied square of either
        // colour becomes the screen. Empty squares past it are skipped. The first piece past it is
        // a capture if it has the other side, and the ray stops there either way.
        if (!this.pathBlocked) {
            // No screen yet – the first occupied square becomes the screen
            if (this.cells[targetX][targetY].side != 0) {
                this.pathBlocked = true;
                return false;
            }
            // exposesGeneral, reached through addHighlight, runs nested scans, and each of their
            // scanRay calls ends by clearing pathBlocked. This only works because highlights are
            // added here while pathBlocked is still false, and past the screen only right before
            // the ray stops.
            if (!reportOnly) addHighlight(x, y, targetX, targetY, kind, dist, reportOnly);
        } else {
            // Screen already passed – this square is the first piece beyond it
            if (this.cells[targetX][targetY].side != 0) {
                if (this.cells[x][y].side != this.cells[targetX][targetY].side) {
                    if (!reportOnly) {
                        addHighlight(x, y, targetX, targetY, kind, dist, reportOnly);
                    } else if (this.cells[targetX][targetY].kind == 6 &&
                               this.cells[x][y].side != this.cells[targetX][targetY].side) {
                        this.checkCount++;
                        if (targetX == this.kingX && targetY == this.kingY)
                            this.generalThreatened = true;
                    }
                }
                return true; // stop scanning
            }
            // Empty beyond the screen – keep scanning
            return false;
        }
        return false;
    }

    public boolean checkTarget(int x, int y, int targetX, int targetY, int dist, int kind, boolean reportOnly) {

        // Horse/elephant: an occupied first step blocks the move
        if (isHorseOrElephant(kind)) {
            // Only kind 4 gets here, since kind 3 goes through checkHorseLeap. The first diagonal
            // square is a blocking point, never a landing.
            if (dist == 1 && this.cells[targetX][targetY].side != 0) return true;
            if (dist == 1 &&  this.cells[targetX][targetY].side == 0) return false;
        }

        // Mover and target share a side: an own piece on any other square stops the ray.
        if ( this.cells[x][y].side ==  this.cells[targetX][targetY].side) {
            // Same colour
            if (x != targetX || y != targetY) {
                return true;
            }
            // Origin square
            if (reportOnly) {
                if ( this.cells[targetX][targetY].kind == 6 &&
                     this.cells[x][y].side !=  this.cells[targetX][targetY].side) {
                    if (targetX == this.kingX && targetY == this.kingY) {
                        this.generalThreatened = true;
                        return true;
                    }
                    return false;
                }
            } else {
                addHighlight(x, y, targetX, targetY, kind, dist, reportOnly);
                return false;
            }
        } else if ( this.cells[x][y].side !=  this.cells[targetX][targetY].side) {
            // Enemy colour or empty
            if ( this.cells[targetX][targetY].side != 0) {
                if (!reportOnly) {
                    addHighlight(x, y, targetX, targetY, kind, dist, reportOnly);
                    return true;
                } else if ( this.cells[targetX][targetY].kind == 6) {
                    this.checkCount++;
                    if (targetX == this.kingX && targetY == this.kingY) {
                        this.generalThreatened = true;
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                if (!reportOnly) addHighlight(x, y, targetX, targetY, kind, dist, reportOnly);
            }
        }
        return false;
    }

    public void addHighlight(int x, int y, int targetX, int targetY, int kind, int dist, boolean reportOnly) {

        // exposesGeneral returns true when the move would expose the mover's general, so this branch
        // is the allowed case. The square is marked targeted and counted in legalMoveCount; otherwise
        // it is marked refused and not counted.
        if (!exposesGeneral(x, y, targetX, targetY)) {

            // For kinds 3 and 4 only dist 2 is a landing, so dist 1 is never marked.
            if (isHorseOrElephant(kind)) {
                if (dist > 1) {
                    // checkFlag is raised whenever a marked target holds a general, whether the
                    // mark ends up targeted or refused.
                    if (this.cells[targetX][targetY].kind == 6) this.checkFlag = true;
                    this.cells[targetX][targetY].targeted = true;
                    if (!reportOnly) this.cells[targetX][targetY].beginSettle(this.selectedX, this.selectedY);
                }
            } else {
                if (targetX != x || targetY != y) {
                    if (this.cells[targetX][targetY].kind == 6) this.checkFlag = true;
                    this.cells[targetX][targetY].targeted = true;
                    if (!reportOnly) this.cells[targetX][targetY].beginSettle(this.selectedX, this.selectedY);
                }
            }

            if (!reportOnly && (targetX != x || targetY != y)) this.legalMoveCount++;

        } else {
            // Move would leave own general exposed
            if (isHorseOrElephant(kind)) {
                if (dist > 1) {
                    if (this.cells[targetX][targetY].kind == 6) this.checkFlag = true;
                    this.cells[targetX][targetY].refused = true;
                    if (!reportOnly) this.cells[targetX][targetY].beginSettle(this.selectedX, this.selectedY);
                }
            } else {
                if (x != targetX || y != targetY) {
                    if (this.cells[targetX][targetY].kind == 6) this.checkFlag = true;
                    this.cells[targetX][targetY].refused = true;
                    if (!reportOnly) this.cells[targetX][targetY].beginSettle(this.selectedX, this.selectedY);
                }
            }
        }
    }

    public boolean markMoves(int x, int y, int side) {
        if (isOffBoard(x, y)) return false;
        if (this.cells[x][y].side == side) {
            for (int j = -1; j < 2; j++)
                for (int k = -1; k < 2; k++)
                    generateMove(x, y, j, k, false);
        }
        return false;
    }

    public int handleTap(int x, int y) {

        // turnSide(1) is 2 while redTurn holds and 1 otherwise; only pieces of that side can
        // be selected here.
        int moverSide = turnSide(1);

        if (this.cells[x][y].side == moverSide) {
            // Tapped a piece of the side to move
            if (noSelection()) {
                setSelection(x, y, true);
                selectAt(x, y, moverSide);
            } else if (this.selectedX == x && this.selectedY == y) {
                clearSelection();
                clearMoveMarks();
            } else {
                setSelection(x, y, true);
                clearMoveMarks();
                selectAt(x, y, moverSide);
            }
        } else {
            // Tapped any other square
            if (this.cells[x][y].targeted) { return 1; }  // marked target
            if (!noSelection()) { clearSelection(); clearMoveMarks(); }
        }
        return 0;
    }

    // =========================================================================
    // Move execution
    // =========================================================================

    public void setSelection(int x, int y, boolean setAnchor) {
        this.selectedX = x;
        this.selectedY = y;
        if (setAnchor) {
            this.anchorX = x;
            this.anchorY = y;
        }
    }

    /**
     * Moves the selected piece to (x,y) and evaluates the result.
     * Returns 1 when play goes on, 2 or 3 for the evaluateState outcomes,
     * 4 on a repeated position and 5 on a drawn or exhausted game.
     */
    public int commitMove(int x, int y) {
        int result = 2;
        this.prevFromX = this.selectedX;
        this.prevFromY = this.selectedY;
        this.moveToX   = x;
        this.moveToY   = y;
        applyMove(x, y);
        // Runs after applyMove but still reads selectedX/selectedY as the origin, because
        // applyMove never changes the selection.
        recordMove(this.selectedX, this.selectedY, x, y);
        if (this.recording) {
            this.undoToX   = this.moveToX;
            this.undoToY   = this.moveToY;
            this.undoFromX = this.selectedX;
            this.undoFromY = this.selectedY;
        }
        // With gameOver set, no evaluation runs and the move goes straight on to the move limit
        // check.
        if (!this.gameOver) {
            int state = evaluateState();
            if (state == 2) {
                startFlash();
                resetTurnState();
                if (this.recording) {
                    switchTurn();
                }
                return result;
            }
            if (state == 3) {
                startBlink();
                resetTurnState();
                if (this.recording) {
                    switchTurn();
                }
                return 3;
            }
            // Stored before isRepeatedPosition, so the position just reached is one of the 11 slots it
            // compares against.
            storeBoardState();
            if (isRepeatedPosition()) {
                resetTurnState();
                if (this.recording) {
                    switchTurn();
                }
                return 4;
            }
            if (isGameOver()) {
                resetTurnState();
                if (this.recording) {
                    switchTurn();
                }
                return 5;
            }
            // checkFlag here is what the second pass of evaluateState left: the side that just
            // moved has a marked target on a general.
            if (this.checkFlag && this.smartMove) {
                if (!GameActivity.saveData.soundDisabled) {
                    GameAssets.checkSound.play(1.0f);
                }
                startPulse();
            }
        }
        refreshPositions();
        // At 300 recorded moves the game ends with 5 and the turn is not switched.
        if (this.moveIndex >= 300) {
            result = 5;
        } else {
            switchTurn();
            result = 1;
        }
        return result;
    }

    public void startNewGame(boolean online, boolean flipped) {

        this.moveLog.clearNotation();
        this.online = online;
        this.flipped     = flipped;

        this.localPlayer.resetForSide(flipped);
        this.remotePlayer.resetForSide(!flipped);

        this.positionHistory.reset();

        for (int i = 0; i < 9; i++) {
            for (int y = 0; y < 10; y++) {

                this.cells[i][y].init(GameActivity.saveData.stoneStyle, i, y);

                // The second argument 1 fills rows 0 to 3 and -1 fills rows 6 to 9. The last
                // argument is the kind: 0 on even columns of rows 3 and 6, 1 on columns 1 and 7 of
                // rows 2 and 7, and 2,3,4,5,6,5,4,3,2 across rows 0 and 9.
                if (i % 2 == 0 && y == 3)
                    this.cells[i][y].placePiece(!flipped, 1, i, y, 0);
                if (i % 2 == 0 && y == 6)
                    this.cells[i][y].placePiece(flipped,  -1, i, y, 0);

                if ((i==1||i==7) && y==2)
                    this.cells[i][y].placePiece(!flipped, 1, i, y, 1);
                if ((i==1||i==7) && y==7)
                    this.cells[i][y].placePiece(flipped,  -1, i, y, 1);

                if (y == 0) {
                    if (i==0||i==8) this.cells[i][y].placePiece(!flipped, 1, i, y, 2);
                    if (i==1||i==7) this.cells[i][y].placePiece(!flipped, 1, i, y, 3);
                    if (i==2||i==6) this.cells[i][y].placePiece(!flipped, 1, i, y, 4);
                    if (i==3||i==5) this.cells[i][y].placePiece(!flipped, 1, i, y, 5);
                    if (i==4)       this.cells[i][y].placePiece(!flipped, 1, i, y, 6);
                } else if (y == 9) {
                    if (i==0||i==8) this.cells[i][y].placePiece(flipped, -1, i, y, 2);
                    if (i==1||i==7) this.cells[i][y].placePiece(flipped, -1, i, y, 3);
                    if (i==2||i==6) this.cells[i][y].placePiece(flipped, -1, i, y, 4);
                    if (i==3||i==5) this.cells[i][y].placePiece(flipped, -1, i, y, 5);
                    if (i==4)       this.cells[i][y].placePiece(flipped, -1, i, y, 6);
                }
            }
        }

        this.flashEffect.stop();
        this.redTurn             = true;
        this.scaleCapped         = false;
        this.pulsing             = false;
        this.flashing            = false;
        this.blinking            = false;
        this.capturedKind        = -1;
        this.timer               = 0;
        // -1 means no last move and no selection.
        this.moveToX             = -1;
        this.moveToY             = -1;
        this.prevFromX           = -1;
        this.prevFromY           = -1;
        this.selectedX           = -1;
        this.selectedY           = -1;
        this.gameOver            = false;
        // 90 = 9 × 10, so a stored position counts as repeated only when every square matches.
        this.countThreshold      = 90;
        this.moveIndex           = 0;

        resetScores();
        resetTurnState();
        recalcScores();
        clearFlashes();

        this.capturedPieces.reset();
    }

    // =========================================================================
    // Scores
    // =========================================================================

    public void resetScores() {
        this.redScore   = 0;
        this.blackScore = 0;
    }

    public void recalcScores() {
        resetScores();
        for (int i = 0; i < 9; i++) {
            for (int y = 0; y < 10; y++) {
                // Sides are told apart by direction: -1 adds to redScore and 1 to blackScore, while
                // empty squares (direction 0) add nothing.
                if (this.cells[i][y].direction == -1)
                    this.redScore   += pieceValue(i, y, -1);
                else if (this.cells[i][y].direction == 1)
                    this.blackScore += pieceValue(i, y, 1);
            }
        }
        // String.valueOf on a float keeps the decimal, so 48 shows as "48.0".
        this.redScoreText   = String.valueOf(this.redScore);
        this.blackScoreText = String.valueOf(this.blackScore);
    }

    // =========================================================================
    // Turn management
    // =========================================================================

    public void resetTurnState() {
        clearSelection();
        this.kingX            = -1;
        this.kingY            = -1;
        this.checkCount       = 0;
        this.legalMoveCount   = 0;
        this.pathBlocked      = false;
        this.generalThreatened= false;
        this.checkFlag        = false;
        clearMoveMarks();
    }

    /** Finalises a turn after a move has been confirmed. */
    public void switchTurn() {

        // Both clocks get the outgoing turn's value before redTurn flips.
        this.localPlayer.addTime(this.redTurn, 10);
        this.remotePlayer.addTime(this.redTurn, 10);
        this.redTurn = !this.redTurn;
        resetTurnState();
        recalcScores();
    }

    // =========================================================================
    // Undo
    // =========================================================================

    public void clearUndo() {
        this.undoToX   = -1;
        this.undoToY   = -1;
        this.undoFromX = -1;
        this.undoFromY = -1;
    }

    /**
     * Advances all piece animations one tick.
     * @param frameDelta seconds since last frame
     * @return true if any piece is still in motion
     */
    public boolean advanceCells(float frameDelta) {
        // Every cell's move, fade and settle run each frame, even after a moving cell has been
        // found.
        boolean anyMoving = false;
        for (int i = 0; i < 9; i++) {
            for (int y = 0; y < 10; y++) {
                boolean moving = this.cells[i][y].updateMove(frameDelta);
                this.cells[i][y].updateFade(frameDelta);
                this.cells[i][y].updateSettle(frameDelta);
                if (moving) anyMoving = true;
            }
        }
        return anyMoving;
    }

    public void clearMoveMarks() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                this.cells[i][j].targeted = false;
                this.cells[i][j].refused   = false;
            }
        }
    }

    public void clearFlashes() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                // Only positive phases are reset; zero and negative values are kept.
                if (this.cells[i][j].phase > 0)
                    this.cells[i][j].phase = 0;
            }
        }
    }

    // =========================================================================
    // Miscellaneous helpers
    // =========================================================================

    public void refreshPositions() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                this.cells[i][j].posX = i; this.cells[i][j].posY = j;
                this.cells[i][j].restX= i; this.cells[i][j].restY= j;
            }
        }
    }

    public void resetScales() {
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 10; j++)
                this.cells[i][j].lift = 1.0f;
    }

    public void updateAnimations(float timeDelta) {
        updateScale(timeDelta);
        updateFlash(timeDelta);
        updateBlink(timeDelta);
        this.flashEffect.update(timeDelta);
    }

    /** Runs both clocks and plays the countdown cues of the first clock. */
    public void updateClocks(float timeDelta) {
        // Each cue fires once, on the frame where localPlayer.timeLeft crosses its mark: previous
        // 6.01 and now 5.99 plays one tick. A frame landing exactly on a mark plays nothing for
        // it. The flash start and stop also sit inside the sound check.
        float previous = this.localPlayer.timeLeft;
        this.localPlayer.tick(this.redTurn, timeDelta);
        this.remotePlayer.tick(this.redTurn, timeDelta);
        if (!GameActivity.saveData.soundDisabled) {
            if (previous > 7.0f && this.localPlayer.timeLeft < 7.0f) {
                this.flashEffect.start();
            }
            if (previous > 6.0f && this.localPlayer.timeLeft < 6.0f) {
                GameAssets.tickSound.play(0.5f);
            }
            if (previous > 5.0f && this.localPlayer.timeLeft < 5.0f) {
                GameAssets.tickSound.play(0.5f);
            }
            if (previous > 4.0f && this.localPlayer.timeLeft < 4.0f) {
                GameAssets.tickSound.play(0.5f);
            }
            if (previous > 3.0f && this.localPlayer.timeLeft < 3.0f) {
                GameAssets.tickSound.play(1.0f);
            }
            if (previous > 2.0f && this.localPlayer.timeLeft < 2.0f) {
                GameAssets.tickSound.play(1.0f);
            }
            if (previous > 1.0f && this.localPlayer.timeLeft < 1.0f) {
                GameAssets.tickSound.play(1.0f);
            }
            if (previous < 0.0f) {
                this.flashEffect.stop();
            }
        }
    }

    /**
     * -1,-1 is the no-selection value set by clearSelection and startNewGame.
     */
    public boolean noSelection() {
        return this.selectedX == -1 && this.selectedY == -1;
    }

    public boolean isOffBoard(int x, int y) {
        if (x < 0 || x > 8) return true;
        if (y < 0 || y > 9) return true;
        return false;
    }

    /**
     * Scans the moves of the piece at (x,y) in report mode and returns true
     * if any of them reaches a general.
     */
    public boolean isSquareAttacked(int x, int y) {
        // checkCount is not cleared here, so the result counts everything since the last reset.
        // Callers must zero it first, as exposesGeneral does before it returns.
        if (isOffBoard(x, y)) return false;
        for (int i = -1; i < 2; i++)
            for (int j = -1; j < 2; j++)
                generateMove(x, y, i, j, true);
        if (this.checkCount > 0) return true;
        return false;
    }

    // =========================================================================
    // Game state helpers
    // =========================================================================

    public void clearSelection() {
        // Leaves anchorX and anchorY as they were.
        setSelection(-1, -1, false);
    }

    public boolean applyMove(int x, int y) {
        if (this.smartMove)
            this.cells[x][y].startMove(this.selectedX, this.selectedY, x, y);
        else
            this.cells[x][y].placeAt(x, y);

        this.flashEffect.stop();

        // Counted only on a capture, when both destination and origin are occupied. tallyCapture
        // skips a captured kind 6.
        if (this.cells[x][y].side != 0 &&
            this.cells[this.selectedX][this.selectedY].side != 0)
            tallyCapture(this.cells[x][y].kind);

        // Taken before the destination is overwritten; an empty destination gives -1, because
        // emptied squares get kind -1.
        this.capturedKind               = this.cells[x][y].kind;
        this.cells[x][y].side  = this.cells[this.selectedX][this.selectedY].side;
        this.cells[x][y].spriteIndex = this.cells[this.selectedX][this.selectedY].spriteIndex;
        this.cells[x][y].kind  = this.cells[this.selectedX][this.selectedY].kind;
        this.cells[x][y].direction    = this.cells[this.selectedX][this.selectedY].direction;
        // An emptied square is side 0, kind -1, direction 0. recalcScores skips direction 0, and
        // generateMove marks nothing for kind -1.
        this.cells[this.selectedX][this.selectedY].side         = 0;
        this.cells[this.selectedX][this.selectedY].spriteIndex        = -1;
        this.cells[this.selectedX][this.selectedY].capturedSprite      = -1;
        this.cells[this.selectedX][this.selectedY].kind         = -1;
        this.cells[this.selectedX][this.selectedY].direction           = 0;
        this.cells[this.selectedX][this.selectedY].capturedDirection       = 0;
        return false;
    }

    public boolean isRepeatedPosition() {
        int repeatCount = 0;
        int sampleGap = 0;
        int firstRepeat = -1;
        int flaggedRun   = 0;
        // Each of the 11 history slots counts as a repeat when at least countThreshold squares
        // match. With the default 90, that is the whole 9 × 10 board.
        for (int i = 0; i < 11; i++) {
            int matchCount = 0;
            for (int x = 0; x < 9; x++)
                for (int y = 0; y < 10; y++)
                    if (this.positionHistory.matchesState(x, y, this.cells[x][y], i))
                        matchCount++;
            // From the first repeat on, every second slot is sampled; a first repeat at slot 0
            // samples slots 2, 4, 6, 8 and 10. A sampled slot with its flag set extends
            // flaggedRun, and one without resets it.
            if (firstRepeat > -1) sampleGap++;
            if (matchCount >= this.countThreshold) {
                repeatCount++;
                if (firstRepeat == -1) firstRepeat = i;
            }
            if (sampleGap >= 2) {
                flaggedRun = this.positionHistory.isCheckFlagSet(i) ? flaggedRun + 1 : 0;
                sampleGap = 0;
            }
        }
        // True needs more than two repeating slots and three flagged samples in a row. Slots are
        // read in ring order from storeBoardState, not move order.
        return repeatCount > 2 && flaggedRun > 2;
    }

    // =========================================================================
    // Board recording
    // =========================================================================

    /** Stores the current position and check flag in the next history slot. */
    public void storeBoardState() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                this.positionHistory.recordState(i, j, this.cells[i][j]);
            }
        }
        // The flag records checkFlag at store time, after evaluateState has run. historyIndex wraps
        // from 10 back to 0, so only the last 11 stored positions are kept.
        this.positionHistory.checkFlags[this.positionHistory.historyIndex] = this.checkFlag;
        this.positionHistory.historyIndex++;
        if (this.positionHistory.historyIndex >= 11) {
            this.positionHistory.historyIndex = 0;
        }
    }

    /**
     * Any one material pattern ends the game, and commitMove then returns 5.
     */
    public boolean isGameOver() {
        if (isElephantsOnly())      return true;
        if (isCannonsOnly())        return true;
        if (isAdvisorsOnly())       return true;
        if (isGeneralOnly())        return true;
        if (isInsufficientMaterial()) return true;
        return false;
    }

    /**
     * Kinds 3 and 4 are the pieces whose dist 1 square is only a blocking point.
     */
    public boolean isHorseOrElephant(int kind) {
        switch (kind) {
            case 3:
            case 4: return true;
            default: return false;
        }
    }

    /**
     * True when each side holds only kinds 4, 5 and 6, with at least one of each.
     */
    public boolean isInsufficientMaterial() {
        int redElephantCount = 0, redAdvisorCount = 0, redGeneralCount = 0;
        int redPieceCount = 0, blackPieceCount = 0, blackElephantCount = 0, blackAdvisorCount = 0, blackGeneralCount = 0;

        int x = 0, y = 0;
        // Walks all 90 squares, x running 0 to 8 before y advances; the other material checks use
        // the same walk.
        while (x < 9 && y < 10) {
            if (this.cells[x][y].side == 2) {
                if (this.cells[x][y].kind == 6) {
                    blackGeneralCount++;
                } else if (this.cells[x][y].kind == 4) {
                    blackElephantCount++;
                } else if (this.cells[x][y].kind == 5) {
                    blackAdvisorCount++;
                } else {
                    blackPieceCount++;
                }
            }
            if (this.cells[x][y].side == 1) {
                if (this.cells[x][y].kind == 6) {
                    redGeneralCount++;
                } else if (this.cells[x][y].kind == 4) {
                    redElephantCount++;
                } else if (this.cells[x][y].kind == 5) {
                    redAdvisorCount++;
                } else {
                    redPieceCount++;
                }
            }
            x++;
            if (x >= 9) { x = 0; y++; }
        }

        if (redPieceCount <= 0 && blackPieceCount <= 0) {
            if (blackElephantCount > 0 && blackAdvisorCount > 0 && blackGeneralCount > 0 &&
                    redElephantCount > 0 && redAdvisorCount > 0 && redGeneralCount > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True when each side holds only kinds 4 and 6, with at least one of each.
     */
    public boolean isElephantsOnly() {
        int redElephantCount = 0, redGeneralCount = 0, redPieceCount = 0;
        int blackPieceCount = 0, blackElephantCount = 0, blackGeneralCount = 0;

        int x = 0, y = 0;
        while (x < 9 && y < 10) {
            if (this.cells[x][y].side == 2) {
                if (this.cells[x][y].kind == 6) {
                    blackGeneralCount++;
                } else if (this.cells[x][y].kind == 4) {
                    blackElephantCount++;
                } else {
                    blackPieceCount++;
                }
            }
            if (this.cells[x][y].side == 1) {
                if (this.cells[x][y].kind == 6) {
                    redGeneralCount++;
                } else if (this.cells[x][y].kind == 4) {
                    redElephantCount++;
                } else {
                    redPieceCount++;
                }
            }
            x++;
            if (x >= 9) { x = 0; y++; }
        }

        if (redPieceCount <= 0 && blackPieceCount <= 0) {
            if (blackElephantCount > 0 && blackGeneralCount > 0 && redElephantCount > 0 && redGeneralCount > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True when each side holds exactly one kind 1, at least one kind 6 and nothing else.
     */
    public boolean isCannonsOnly() {
        int redPieceCount = 0, redCannonCount = 0, redGeneralCount = 0;
        int blackPieceCount = 0, blackCannonCount = 0, blackGeneralCount = 0;

        int x = 0, y = 0;
        while (x < 9 && y < 10) {
            if (this.cells[x][y].side == 2) {
                if (this.cells[x][y].kind == 6) {
                    blackGeneralCount++;
                } else if (this.cells[x][y].kind == 1) {
                    blackCannonCount++;
                } else {
                    blackPieceCount++;
                }
            }
            if (this.cells[x][y].side == 1) {
                if (this.cells[x][y].kind == 6) {
                    redGeneralCount++;
                } else if (this.cells[x][y].kind == 1) {
                    redCannonCount++;
                } else {
                    redPieceCount++;
                }
            }
            x++;
            if (x >= 9) { x = 0; y++; }
        }

        if (redPieceCount > 0 || blackPieceCount > 0 ||
            blackCannonCount != 1 || blackGeneralCount <= 0 ||
            redCannonCount != 1 || redGeneralCount <= 0) {
            return false;
        }
        return true;
    }

    /**
     * True when each side holds only kinds 5 and 6, with at least one of each.
     */
    public boolean isAdvisorsOnly() {
        int redPieceCount = 0, redAdvisorCount = 0, redGeneralCount = 0;
        int blackPieceCount = 0, blackAdvisorCount = 0, blackGeneralCount = 0;

        int x = 0, y = 0;
        while (x < 9 && y < 10) {
            if (this.cells[x][y].side == 2) {
                if (this.cells[x][y].kind == 6) {
                    blackGeneralCount++;
                } else if (this.cells[x][y].kind == 5) {
                    blackAdvisorCount++;
                } else {
                    blackPieceCount++;
                }
            }
            if (this.cells[x][y].side == 1) {
                if (this.cells[x][y].kind == 6) {
                    redGeneralCount++;
                } else if (this.cells[x][y].kind == 5) {
                    redAdvisorCount++;
                } else {
                    redPieceCount++;
                }
            }
            x++;
            if (x >= 9) { x = 0; y++; }
        }

        if (redPieceCount > 0 || blackPieceCount > 0 ||
            blackAdvisorCount <= 0 || blackGeneralCount <= 0 ||
            redAdvisorCount <= 0 || redGeneralCount <= 0) {
            return false;
        }
        return true;
    }

    /**
     * True when both sides hold only kind 6 pieces.
     */
    public boolean isGeneralOnly() {
        int redGeneralCount = 0, redPieceCount = 0;
        int blackGeneralCount = 0, blackPieceCount = 0;

        int x = 0, y = 0;
        while (x < 9 && y < 10) {
            if (this.cells[x][y].side == 2) {
                if (this.cells[x][y].kind == 6) {
                    blackGeneralCount++;
                } else {
                    blackPieceCount++;
                }
            }
            if (this.cells[x][y].side == 1) {
                if (this.cells[x][y].kind == 6) {
                    redGeneralCount++;
                } else {
                    redPieceCount++;
                }
            }
            x++;
            if (x >= 9) { x = 0; y++; }
        }

        if (redPieceCount > 0 || blackPieceCount > 0) return false;
        if (redGeneralCount > 0 && redPieceCount == 0 &&
            blackGeneralCount > 0 && blackPieceCount == 0) {
            return true;
        }
        return false;
    }

    public float pieceValue(int x, int y, int rowDir) {
        // Kinds 4 and 5, and a kind 0 beyond the river, keep the default of 2, while kind 6 and
        // empty squares fall to 0. A full starting side sums to 5×1 + 2×4.5 + 2×9 + 2×4 + 4×2 =
        // 48.
        float val = 2;

        switch (this.cells[x][y].kind) {

            case 0:
                // Kind 0 is worth 1 until it stands beyond the river.
                if (!isAcrossRiver(y, 0, rowDir)) val = 1;
                break;

            case 1: val = 4.5f; break;
            case 2: val = 9;    break;
            case 3: val = 4;    break;

            case 4:
            case 5: break;

            default: val = 0; break;
        }
        return val;
    }

    // =========================================================================
    // Evaluation & check detection
    // =========================================================================

    /**
     * Evaluates the board after a move.
     *
     * First pass: marks the moves of the side to move next and locates its general.
     * Second pass: marks the moves of the side that just moved.
     */
    public int evaluateState() {
        // nextSide is the side to move next and movedSide the side that just moved, because
        // commitMove calls this before switchTurn.
        int nextSide  = turnSide(2);
        int movedSide = turnSide(1);

        this.legalMoveCount   = 0;
        this.generalThreatened= false;
        this.checkFlag        = false;
        this.kingX            = -1;
        this.kingY            = -1;

        // First pass: mark the next side's moves; locate its general
        for (int i = 0; i < 9; i++) {
            for (int y = 0; y < 10; y++) {
                if (this.cells[i][y].side == nextSide) {
                    // kingX and kingY are set only when the scan reaches the general, so pieces
                    // scanned before it see -1 and cannot raise generalThreatened.
                    if (this.cells[i][y].kind == 6) {
                        this.kingX = i;
                        this.kingY = y;
                    }
                    markMoves(i, y, nextSide);
                }
            }
        }

        // Snapshot before the second pass, which also raises legalMoveCount and sets checkFlag for
        // the side that just moved.
        boolean wasThreatened = this.generalThreatened;
        int     priorMoves    = this.legalMoveCount;

        // Second pass: does the side that just moved reach a general?
        this.generalThreatened = false;
        this.checkFlag         = false;

        // This pass leaves its marks on the board too; resetTurnState clears them.
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 10; j++)
                if (this.cells[i][j].side == movedSide)
                    markMoves(i, j, movedSide);

        // Result 2: the next side has no legal move, its tracked general's square was reached
        // during the legality trials, and the side that moved has a marked target on a general.
        if (wasThreatened && priorMoves == 0 && this.checkFlag)
            return 2;
        if (priorMoves == 0 && !this.checkFlag)
            return 3;   // no legal moves, general not attacked
        return 0;
    }

    // =========================================================================
    // Move legality simulation
    // =========================================================================

    /**
     * Returns true if the given move would leave the mover's general attacked
     * or facing the other general on an open file.
     *
     * The board is temporarily modified, then restored before returning.
     */
    public boolean exposesGeneral(int fromX, int fromY, int toX, int toY) {
        boolean sameSquare;
        if (this.cells[fromX][fromY].kind != 6) {
            if (fromX == toX && fromY == toY) return false;
            sameSquare = false;
        } else {
            // A general's own square (from equals to) is still checked, with the board left
            // unchanged; for any other piece that case returns false.
            sameSquare = fromX == toX && fromY == toY;
        }

        int savedFromSide, savedToSide, savedFromKind, savedToKind;
        if (!sameSquare) {
            savedFromSide =  this.cells[fromX][fromY].side; savedFromKind = this.cells[fromX][fromY].kind;
            savedToSide   =  this.cells[toX][toY].side;   savedToKind   = this.cells[toX][toY].kind;
             // Only side and kind are written for the trial, so restoreCellPair, which
             // resets those two fields on both squares, undoes it completely. On a capture,
             // savedToSide and savedToKind hold the captured piece.
             this.cells[fromX][fromY].side = 0;
             this.cells[toX][toY].side  = savedFromSide;
             this.cells[fromX][fromY].kind  = -1;
             this.cells[toX][toY].kind    = savedFromKind;
        } else {
            savedFromKind = -1; savedToKind = -1; savedFromSide = -1; savedToSide = -1;
        }

        // Every piece not of the mover's side is scanned in report mode. The mover now sits on
        // (toX,toY), so comparing against that square picks the other side. isSquareAttacked
        // leaves checkCount raised, so it is zeroed before each return.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 10; j++) {
                if ( this.cells[i][j].side !=  this.cells[toX][toY].side &&
                     this.cells[i][j].side != 0 && isSquareAttacked(i, j)) {
                    if (!sameSquare)
                        restoreCellPair(fromX, fromY, toX, toY, savedFromSide, savedToSide, savedFromKind, savedToKind);
                    this.checkCount = 0;
                    return true;
                }
            }
        }

        boolean exposed;
        // Checked with the trial move still applied; both paths restore the board and zero
        // checkCount.
        if (areGeneralsFacing()) {
            if (!sameSquare)
                restoreCellPair(fromX, fromY, toX, toY, savedFromSide, savedToSide, savedFromKind, savedToKind);
            this.checkCount = 0;
            exposed = true;
        } else {
            if (!sameSquare)
                restoreCellPair(fromX, fromY, toX, toY, savedFromSide, savedToSide, savedFromKind, savedToKind);
            this.checkCount = 0;
            exposed = false;
        }

        return exposed;
    }

    /**
     * Returns true if the two generals share a clear file (flying-general rule).
     */
    public boolean areGeneralsFacing() {
        int redGeneralY = -1, redGeneralX = -1;
        int blackGeneralY = -1, blackGeneralX = -1;

        for (int i = 0; i < 9; i++) {
            for (int y = 0; y < 10; y++) {
                if (this.cells[i][y].kind == 6) {
                    if (this.cells[i][y].side == 1) {
                        redGeneralY = y; redGeneralX = i;
                    } else if (this.cells[i][y].side == 2) {
                        blackGeneralY = y; blackGeneralX = i;
                    }
                }
            }
        }

        // Counts occupied non-general squares from the lower general's row up to just below the
        // upper one. Example: generals on column 4 at rows 0 and 9 scan rows 0 to 8.
        if (redGeneralX == blackGeneralX) {
            int blockers = 0;
            int gap = (redGeneralY > blackGeneralY) ? blackGeneralY : redGeneralY;
            int limit = (redGeneralY > blackGeneralY) ? redGeneralY : blackGeneralY;
            while (gap < limit) {
                if (this.cells[redGeneralX][gap].kind != 6 &&
                    this.cells[redGeneralX][gap].side != 0)
                    blockers++;
                gap++;
            }
            return blockers <= 0;
        }
        return false;
    }

    // =========================================================================
    // Static helpers
    // =========================================================================

    /** Returns true if row y + stepY lies beyond the river for a piece moving in direction rowDir. */
    public boolean isAcrossRiver(int y, int stepY, int rowDir) {
        // Example: rowDir 1 from row 4 with stepY 1 reaches row 5 > 4, so true; with stepY 0 it is
        // false.
        return rowDir == -1 ? (y + stepY < 5) : (y + stepY > 4);
    }
}
