package com.obvora.drxiangqi;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.drxiangqi.engine.BoardSlot;
import com.obvora.drxiangqi.engine.EffectPool;
import com.obvora.drxiangqi.engine.FrameAnimation;
import com.obvora.drxiangqi.engine.GridCell;
import com.obvora.drxiangqi.engine.Particle;
import com.obvora.drxiangqi.engine.SelectionSlot;
import com.obvora.drxiangqi.engine.SlotPosition;
import com.obvora.drxiangqi.engine.TouchButtons;
import com.obvora.framework.FrameworkUtils;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.gl.Texture;
import com.obvora.framework.impl.GLScreen;

/**
 * Screen for a Xiangqi game. The numeric gameState selects which update routine runs, and touch
 * input is routed to the TouchButtons board.
 */
public class GameScreen extends GLScreen implements GestureDetector.OnGestureListener, View.OnTouchListener {
	public String message;
	public String hint;
	GestureDetector gestureDetector;
	boolean busy;
	int animStep;
	int counter;
	long lastTickTime;
	String label;
	int count;
	byte selectedEmote;
	int phase;
	int listOffset;
	boolean hasMove;
	boolean blinking;
	int gameState;
	int hoverIndex;
	boolean active;
	int banner;
	int chatButton;
	int mainGroupId;
	int altGroupId;
	int centerButtonId;
	int backButton;
	int exitSlot;
	int boardBackgroundId;
	float frameDelta;
	float animTime;
	float dimFactor;
	int countA;
	int countB;
	int countC;
	boolean loaded;
	float moveProgress;
	XiangqiBoard gameBoard;
	GridCell boardView;
	FrameAnimation bannerTop;
	FrameAnimation bannerBottom;
	SelectionSlot listState;
	SlotPosition checkersEffect;
	EffectPool historyLog;
	int selectedBoardIndex;
	int nameButtonA;
	int closeButtonId;
	int footerButton2Id;
	int dragButton;
	int footerButton3Id;
	int footerButton1Id;
	int hoverButton;
	int musicButtonId;
	int menuRow2Id;
	int menuRow3Id;
	int dialogButton1Id;
	int dialogButton2Id;
	int dialogButton3Id;
	int forfeitButton;
	int helpButton;
	int iconMidId;
	int iconLeftId;
	boolean ended;
	boolean gameOver;
	boolean hasTimer;
	boolean checked;
	boolean gameReset;
	boolean channelJoined;
	boolean flipped;
	boolean scoreReady;
	boolean dirty;
	boolean hasMessage;
	boolean isRedTurn;
	boolean flashing;
	boolean hasOpponentName;
	boolean leaveRequested;
	boolean animating;
	boolean hasLocalName;
	boolean visible;
	boolean drawOffered;
	boolean pending = false;
	int frameCount = 0;
	public TouchButtons board;
	SpriteBatcher spriteBatch;
	float camOffset;
	Texture textRenderer;
	Texture boldTextFont;

	void updatePlaying() {
		handleBoardTap();
		updateEmotes();
		// The back and exit buttons turn on after two seconds and are never turned off here.
		if (animTime > 2) {
			if (!board.touchAt(backButton).enabled)
				board.enable(backButton);
			if (!board.touchAt(exitSlot).enabled)
				board.enable(exitSlot);
		}
		// The back tap is consumed first, so on a frame with that tap, exit and the group buttons
		// are left for a later frame.
		if (board.consumeTap(backButton)) {
			// A short game without a hint raises counter in finishRatedGame, so leaving stops
			// setting channelJoined after two of them.
			if (phase != 7 && counter < 2) {
				channelJoined = true;
			}
		} else if (GameActivity.keepScreenOn && animTime > 3) {
			flipped = true;
		} else if (board.consumeTap(exitSlot)) {
			flipped = true;
		} else {
			// count records the open panel: 0 for none, 1 for main, 2 for alt. Tapping the open
			// panel's button closes it.
			if (board.consumeTap(mainGroupId)) {
				if (count == 1)
					count = 0;
				else
					count = 1;
			}
			if (board.consumeTap(altGroupId)) {
				if (count == 2)
					count = 0;
				else
					count = 2;
			}
			if (board.consumeTap(centerButtonId)) {
				count = 0;
			} else if (board.consumeTap(chatButton)) {
				toggleBoardSide();
			} else if (board.consumeTap(forfeitButton)) {
				// While a row pick for an emote is pending, this clears the pick instead of
				// toggling the side.
				if (!hasMove || animStep <= 0)
					toggleBoardSide();
				else
					animStep = 0;
			}
		}
	}

	/**
	 * The move buttons each rebuild the position first when boardView.visible is set, and then
	 * return without stepping.
	 */
	void updateReplay() {
		handleBoardTap();
		if (board.consumeTap(closeButtonId)) {
			GameActivity.gameState.notations[boardView.x].starred = !GameActivity.gameState.notations[boardView.x].starred;
			ended = true;
		} else if (board.consumeTap(footerButton3Id)) { // step one move forward
			gameBoard.selectedX = -1;
			gameBoard.selectedY = -1;
			gameBoard.smartMove = true;
			if (boardView.visible) {
				gameBoard.smartMove = false;
				if (boardView.y == 0)
					gameBoard.clearUndo();
				replayMoves(boardView.y);
				gameBoard.smartMove = true;
				boardView.visible = false;
				pending = false;
				return;

			}

			if (boardView.y < boardView.slot) {
				// squares are stored as y * 10 + x
				byte from = GameActivity.gameState.notations[boardView.x].sources[boardView.y];
				byte to = GameActivity.gameState.notations[boardView.x].targets[boardView.y];
				// For example, a stored 43 is x = 3, y = 4.
				gameBoard.sourceX = from % 10;
				gameBoard.sourceY = from / 10;
				gameBoard.makeMove(to % 10, to / 10);
				boardView.y += 1;
			}
			pending = false;
		} else if (board.consumeTap(footerButton1Id)) { // jump to the last move
			gameBoard.smartMove = false;
			gameBoard.checkFlag = true;
			if (boardView.y < boardView.slot) {
				if (boardView.visible) {
					gameBoard.smartMove = false;
					if (boardView.y == 0)
						gameBoard.clearUndo();
					replayMoves(boardView.y);
					gameBoard.smartMove = true;
					pending = false;
					boardView.visible = false;
					return;
				}
				while (boardView.y < boardView.slot) {
					// checkFlag stays true for every replayed move except the last one.
					if (boardView.y == boardView.slot - 1)
						gameBoard.checkFlag = false;
					byte from = GameActivity.gameState.notations[boardView.x].sources[boardView.y];
					byte to = GameActivity.gameState.notations[boardView.x].targets[boardView.y];
					gameBoard.sourceX = from % 10;
					gameBoard.sourceY = from / 10;
					gameBoard.makeMove(to % 10, to / 10);
					boardView.y += 1;

				}
				gameBoard.smartMove = true;
			}
			gameBoard.resetScales();
			pending = false;
			gameBoard.smartMove = true;
		} else if (board.consumeTap(footerButton2Id)) { // back to the start
			if (boardView.visible) {
				gameBoard.smartMove = false;
				if (boardView.y == 0)
					gameBoard.clearUndo();
				replayMoves(boardView.y);
				boardView.visible = false;
				gameBoard.smartMove = true;
				return;
			}
			startReplay();
			boardView.y = 0;
			gameBoard.smartMove = true;
			pending = false;
			gameBoard.clearUndo();
		} else if (board.consumeTap(dragButton)) { // step one move back
			// The last move's squares are read before replaying one fewer move, so the slide can
			// animate the move being stepped back.
			int r = gameBoard.moveFromX, i = gameBoard.moveFromY, j = gameBoard.moveToX, k = gameBoard.moveToY;
			gameBoard.selectedX = j;
			gameBoard.selectedY = k;
			gameBoard.smartMove = false;
			if (boardView.visible) {
				if (boardView.y == 0)
					gameBoard.clearUndo();
				replayMoves(boardView.y);
				boardView.visible = false;
				gameBoard.smartMove = true;
				return;
			} else if (boardView.y >= 1) {
				replayMoves(boardView.y - 1);

				gameBoard.smartMove = true;
				pending = false;
				if (boardView.y == 0)
					gameBoard.clearUndo();

				if (j != -1 && k != -1) {
					gameBoard.cells[j][k].startSlide(r, i, j, k);
				}

				return;
			}
		} else if (board.consumeTap(hoverButton)) {
			setState(9);
		} else
			return;
	}

	/**
	 * v is a result code. Code 9 gives the opposite winner of codes 7 and 8, and codes 2 and 4 are
	 * losses.
	 */
	void finishLocalGame(int v) {
		boolean win = false, draws = false;
		switch (v) {
		case 1:

			// If both spare counts are zero, the spareCountA test runs last and its result stands.
			if (gameBoard.spareCountB == 0) {
				win = !gameBoard.redClock.whiteSide;
			}
			if (gameBoard.spareCountA == 0) {
				win = gameBoard.redClock.whiteSide;
			}
			break;
		case 2:
			break;
		case 3:
			win = true;
			break;
		case 4:
			break;
		case 5:
			win = true;
			break;
		case 6:
			draws = true;
			break;
		case 7:
			if (gameBoard.redTurn) {
				win = gameBoard.redClock.whiteSide;
			} else {
				win = !gameBoard.redClock.whiteSide;
			}
			break;
		case 8:
			if (gameBoard.redTurn) {
				win = gameBoard.redClock.whiteSide;
			} else {
				win = !gameBoard.redClock.whiteSide;
			}
			break;
		case 9:
			if (gameBoard.redTurn) {
				win = !gameBoard.redClock.whiteSide;
			} else {
				win = gameBoard.redClock.whiteSide;
			}
			break;
		}
		gameBoard.resetTurnState();
		gameBoard.flashEffect.clear();
		// peakRank uses 0 for the winner, 1 for the loser, 2 for a draw and 3 for a game with no
		// moves. A game with no moves changes no tally.
		if (gameBoard.moveIndex < 1) {
			gameBoard.redClock.peakRank = 3;
			gameBoard.blackClock.peakRank = 3;
		} else {
			if (draws) {
				countC += 1;
				gameBoard.redClock.peakRank = 2;
				gameBoard.blackClock.peakRank = 2;
			} else if (win) {
				countA += 1;
				gameBoard.redClock.peakRank = 0;
				gameBoard.blackClock.peakRank = 1;
				if (!GameActivity.gameState.soundDisabled)
					GameAssets.fanfareSound.play(0.7f);
			} else {
				countB += 1;
				gameBoard.redClock.peakRank = 1;
				gameBoard.blackClock.peakRank = 0;
				if (!GameActivity.gameState.soundDisabled)
					GameAssets.loseSound.play(1.0f);
			}
		}
		setState(3);
	}

	/**
	 * This runs only in state 2 and ignores calls from any other state. Unlike the local game, the
	 * record is skipped only for a negative moveIndex.
	 */
	public void finishRatedGame(int v) {
		if (gameState != 2)
			return;
		boolean win = false;
		boolean draws = false;
		switch (v) {
		case 1:

			if (gameBoard.spareCountA == gameBoard.spareCountB) {
				draws = true;
			} else if (gameBoard.spareCountA > gameBoard.spareCountB) {
				if (!gameBoard.redClock.whiteSide) {
					win = true;
				}
			} else {
				if (gameBoard.redClock.whiteSide) {
					win = true;
				}
			}
			break;
		case 2:
			break;
		case 3:
			win = true;
			break;
		case 4:
			break;
		case 5:
			win = true;
			break;
		case 6:
			draws = true;
			break;
		case 7:
			if (gameBoard.redTurn) {
				win = gameBoard.redClock.whiteSide;
			} else {
				win = !gameBoard.redClock.whiteSide;
			}
			break;
		case 8:
			if (gameBoard.redTurn) {
				win = gameBoard.redClock.whiteSide;
			} else {
				win = !gameBoard.redClock.whiteSide;
			}
			break;
		case 9:
			if (gameBoard.redTurn) {
				win = !gameBoard.redClock.whiteSide;
			} else {
				win = gameBoard.redClock.whiteSide;
			}

			break;
		}
		gameBoard.resetTurnState();
		gameBoard.flashEffect.clear();
		GameActivity.gameState.minusRating = 0;
		if (gameBoard.moveIndex < 0) {
			gameBoard.redClock.peakRank = 3;
			gameBoard.blackClock.peakRank = 3;
		} else {
			// Games under 12 moves without a hint are counted toward the back-button limit in
			// updatePlaying.
			if (!gameBoard.hintShown && gameBoard.moveIndex < 12)
				counter++;
			// ratingGap holds the player's rating from getRating.
			int ratingGap = GameActivity.gameState.getRating();
			float blackEaseFactor = FrameworkUtils.getEaseFactor(
					gameBoard.blackClock.rating, ratingGap);
			float defaultSpeed = FrameworkUtils.getDefaultSpeed(ratingGap);
			if (draws) {
				// Side tallies skip games where a hint was shown, but addLastStat always records
				// the result.
				if (!gameBoard.hintShown) {
					if (gameBoard.redClock.whiteSide) {
						GameActivity.gameState.whiteDraws += 1;
					} else {
						GameActivity.gameState.blackDraws += 1;
					}
				}
				GameActivity.gameState.addLastStat(1);
				gameBoard.redClock.peakRank = 2;
				gameBoard.blackClock.peakRank = 2;
			} else if (win) {
				if (!gameBoard.hintShown) {
					if (gameBoard.redClock.whiteSide) {
						GameActivity.gameState.whiteWins += 1;
					} else {
						GameActivity.gameState.blackWins += 1;
					}
				}
				GameActivity.gameState.addLastStat(2);
				gameBoard.redClock.peakRank = 0;
				gameBoard.blackClock.peakRank = 1;
				// For example, with defaultSpeed 40 and ease 0.25, a win gives (int)(40 * 0.75) =
				// 30. The thresholds stack, so at rating 12000 that becomes 15, then 5, then -3,
				// and it is raised to 1.
				int adjustment = (int) (defaultSpeed * (1 - blackEaseFactor));
				// smaller gains at high ratings
				if (ratingGap >= 12000) {
					adjustment /= 2;
				}
				if (ratingGap >= 11000) {
					adjustment -= 10;
				}
				if (ratingGap >= 10000) {
					adjustment -= 8;
				}
				// A win always gains at least 1 point, unless a hint was shown, which makes it 0.
				if (adjustment < 1) {
					adjustment = 1;
				}
				if (gameBoard.hintShown) {
					adjustment = 0;
				}
				gameBoard.redClock.setRating(adjustment);
				GameActivity.gameState.rating += adjustment;
				// The sign of streak gives its kind: positive counts wins and negative counts
				// losses. A result of the other kind restarts the streak at 1 or -1.
				if (GameActivity.gameState.streak < 0) {
					GameActivity.gameState.streak = 1;
				} else {
					GameActivity.gameState.streak++;
				}
				if (!GameActivity.gameState.soundDisabled)
					GameAssets.fanfareSound.play(0.7f);
			} else {
				if (!gameBoard.hintShown) {
					if (gameBoard.redClock.whiteSide) {
						GameActivity.gameState.whiteLosses += 1;
					} else {
						GameActivity.gameState.blackLosses += 1;
					}
				}
				GameActivity.gameState.addLastStat(3);
				gameBoard.redClock.peakRank = 1;
				gameBoard.blackClock.peakRank = 0;
				// With the same numbers, a loss costs (int)(40 * 0.25) = 10.
				int adjustment = (int) (defaultSpeed * blackEaseFactor);
				if (adjustment < 1) {
					adjustment = 1;
				}
				if (gameBoard.hintShown) {
					adjustment = 0;
				}
				gameBoard.redClock.setRating(-adjustment);
				GameActivity.gameState.rating -= adjustment;
				if (GameActivity.gameState.streak > 0) {
					GameActivity.gameState.streak = -1;
				} else {
					GameActivity.gameState.streak--;
				}
				if (!GameActivity.gameState.soundDisabled && !GameActivity.paused)
					GameAssets.loseSound.play(1.0f);
			}

			gameBoard.moveLog.whiteSide = gameBoard.redClock.whiteSide;
			gameBoard.moveLog.opponentLevel = gameBoard.blackClock.level;
			gameBoard.moveLog.opponentStyle = gameBoard.blackClock.style;
			gameBoard.moveLog.opponentDepth = gameBoard.blackClock.depth;
			gameBoard.moveLog.opponentRating = gameBoard.blackClock.rating;
			gameBoard.moveLog.result = gameBoard.redClock.peakRank;
			GameActivity.gameState.addNotation(gameBoard.moveLog);
			saveProgress();
			gameOver = true;
			scoreReady = true;
			lastTickTime = GameActivity.gameState.getRating();
			// The first two counters are added as ints before the first "-". This gives, for
			// example, "5-3-1-4" for wins, losses, draws and level.
			label = GameActivity.gameState.blackWins + GameActivity.gameState.whiteWins + "-"
					+ (GameActivity.gameState.blackLosses + GameActivity.gameState.whiteLosses)
					+ "-"
					+ (GameActivity.gameState.blackDraws + GameActivity.gameState.whiteDraws)
					+ "-" + gameBoard.redClock.level;
		}
		loaded = true;
		setState(4);
	}

	/**
	 * Plays at most 10 queued items per call and stops early when the queue is empty.
	 */
	void drainMoveQueue() {
		if (historyLog != null) {
			for (int i = 0; i < 10; i++) {
				Particle item = historyLog.takeFirst();
				if (item == null)
					return;
				animateMove(item.kind, item.variant, item.life);
			}
		}
	}

	void startReplay() {
		pending = false;
		count = 0;
		boolean whiteSide = GameActivity.gameState.notations[boardView.x].whiteSide;
		gameBoard.recording = true;
		gameBoard.startNewGame(false, whiteSide);
	}

	/**
	 * Keeps the current side. startReplay instead uses the side stored with the notation and turns
	 * recording on.
	 */
	void restartGame() {
		pending = false;
		count = 0;
		gameBoard.smartMove = true;
		boolean flipped = gameBoard.redClock.whiteSide;
		gameBoard.recording = false;
		gameBoard.startNewGame(false, flipped);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		moveProgress = velocityY;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false only when there is no board yet, once loading is over.
		boolean undo = true;
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(
					activity.getApplicationContext(), this);
		// Only states 7, 8 and 9 feed the detector, so only there can a fling set moveProgress.
		if (gameState == 7 || gameState == 8 || gameState == 9)
			gestureDetector.onTouchEvent(event);

		// screen coordinates are mapped to an 800 unit high space centred on the view
		int width = glGraphics.getWidth();
		int height = glGraphics.getHeight();
		int action = event.getActionMasked();
		float x, y;
		if (gameState == 0) {
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_POINTER_UP
					|| action == MotionEvent.ACTION_OUTSIDE
					|| action == MotionEvent.ACTION_CANCEL) {
				active = true;
			}
		} else if (board == null) {
			undo = false;
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				int pointerIndex = event.getActionIndex();
				// For example, on a 1600 x 800 view, the centre maps to (0, 0) and the top-right
				// corner to (800, -400).
				x = event.getX(pointerIndex) * 800.0f / height - width * 400.0f / height;
				y = event.getY(pointerIndex) * 800.0f / height - 400.0f;
				board.press(x, y);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP: {
				int pointerIndex = event.getActionIndex();
				x = event.getX(pointerIndex) * 800.0f / height - width * 400.0f / height;
				y = event.getY(pointerIndex) * 800.0f / height - 400.0f;
				board.tap(x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int pointerCount = event.getPointerCount();
				// Every active pointer is passed to drag each time.
				for (int i = 0; i < pointerCount; i++) {
					x = event.getX(i) * 800.0f / height - width * 400.0f / height;
					y = event.getY(i) * 800.0f / height - 400.0f;
					board.drag(x, y);
				}
				break;
			}
			default:
				break;
			}
		}
		return undo;
	}

	void updateEmotes() {
		bannerTop.advance(frameDelta);
		bannerBottom.advance(frameDelta);
		int events = 0;
		if (board.consumeTap(helpButton))
			events = 1;
		if (board.consumeTap(iconMidId))
			events = 2;
		if (board.consumeTap(iconLeftId))
			events = 3;
		if (events >= 1 && events <= 3) {
			// the first tap picks a row, the second a column of the 3x3 grid
			if (animStep < 1) {
				animStep = events;
				return;
			}
			// && binds tighter than ||. So state 4 always allows an emote. Otherwise it needs more
			// than 5 since the last one (dimFactor) and fewer than 3 sent.
			if (gameState == 4 || camOffset > dimFactor + 5
					&& hoverIndex < 3) {
				dimFactor = camOffset;
				// For example, animStep 2 and events 3 give 3 + 6 - 3 = 6. The result runs from 1
				// to 9.
				byte emote = (byte) (events + animStep * 3 - 3);
				if (emote > 0 && emote < 10) {
					selectedEmote = emote;
					bannerTop.start(emote);
					hoverIndex += 1;
				}
			}
			// The side is toggled on every second tap, even when the emote was refused.
			toggleBoardSide();
		}
	}

	void updateSetup() {
		handleBoardTap();
		if (board.consumeTap(mainGroupId)) {
			if (count == 1)
				count = 0;
			else
				count = 1;
		}
		if (board.consumeTap(backButton)) {
			// Flipping the side restarts the game with the new side before leaving for state 1.
			gameBoard.redClock.whiteSide = !gameBoard.redClock.whiteSide;
			restartGame();
			setState(1);
		}
		if (board.consumeTap(exitSlot)) {
			setState(6);
		}
	}

	/**
	 * Rows are 70 units apart. The scroll limit is freeIndex * 70 - 464, so 10 entries allow up to
	 * 236. x is the live offset and y the offset saved when a drag ends.
	 */
	void updateListScroll() {
		BoardSlot touch = board.touches[this.boardBackgroundId];
		// fling velocity decays until it drops below the threshold
		if (moveProgress > 100 || moveProgress < -100) {
			// Each frame drifts moveProgress / 100. A fling of 1000 moves 10, then 9.5, and stops
			// once the speed is 100 or less.
			moveProgress *= 0.95f;
		} else
			moveProgress = 0;
		if (touch.released) {
			if (checkersEffect.freeIndex > 6) {
				checkersEffect.x = checkersEffect.y + touch.currentY - touch.startY;
				if (checkersEffect.x > checkersEffect.freeIndex * 70 - 464) {
					// Pulling more than 84 past the end sets hasMessage, unless the list has 100
					// or more entries. Pulling more than 70 above the top sets leaveRequested.
					if (checkersEffect.x > checkersEffect.freeIndex * 70 - 380
							&& checkersEffect.freeIndex < 100)
						hasMessage = true;
					checkersEffect.x = checkersEffect.freeIndex * 70 - 464;
				}
				if (checkersEffect.x < 0) {
					if (checkersEffect.x < -70) {
						leaveRequested = true;
					}
					checkersEffect.x = 0;
				}
				checkersEffect.y = checkersEffect.x;
			}
			touch.released = false;
		}
		if (touch.pressed) {
			if (checkersEffect.freeIndex > 6)
				checkersEffect.x = checkersEffect.y + touch.currentY - touch.startY;
		} else {
			checkersEffect.x -= moveProgress / 100;
			if (checkersEffect.x > checkersEffect.freeIndex * 70 - 464) {

				// With six or fewer entries this limit is negative, so the next clamp leaves x at
				// 0.
				checkersEffect.x = checkersEffect.freeIndex * 70 - 464;
			}
			if (checkersEffect.x < 0)
				checkersEffect.x = 0;
			checkersEffect.y = checkersEffect.x;
		}
		if (board.touches[this.nameButtonA].released) {
			board.touches[this.nameButtonA].released = false;
			if (GameActivity.connected && GameAssets.selectedPiece != null) {
				if (!GameActivity.gameState.soundDisabled)
					GameAssets.clickSound.play(0.4f);
				message = GameActivity.playerId;
				hasLocalName = true;
			}
		}
	}

	void updateNotationList() {
		if (board.consumeTap(selectedBoardIndex)) {
			if (listState.index >= 0 && listState.index < listState.count
					&& GameActivity.gameState.notations[listState.index] != null) {
				boardView.visible = false;
				boardView.x = listState.index;
				boardView.y = 0;
				boardView.slot = GameActivity.gameState.notations[boardView.x]
						.moveCount();
				gameBoard.clearUndo();
				startReplay();
				setState(5);
			}
		} else {
			BoardSlot touch = board.touches[this.boardBackgroundId];
			if (moveProgress > 100 || moveProgress < -100) {
				moveProgress *= 0.95f;
			} else
				moveProgress = 0;
			if (touch.released) {
				// a short drag counts as a tap on a row
				if (touch.currentY - touch.startY < 10f && touch.startY - touch.currentY < 10f) {
					board.consumeTap(this.boardBackgroundId);

					// The cast covers the whole sum, and integer division truncates toward zero.
					// For example, startY 0 with scroll 140 gives 360 / 70 = 5. A sum between -69
					// and 0 still selects row 0.
					int row = (int) (touch.startY + listState.y + 220) / 70;
					if (row >= 0 && row < listState.count) {
						listState.index = row;
					}

				} else if (listState.count > 6) {
					listState.x = listState.y + touch.currentY - touch.startY;
					if (listState.x > listState.count * 70 - 464) {

						listState.x = listState.count * 70 - 464;
					}
					if (listState.x < 0)
						listState.x = 0;
					listState.y = listState.x;
				}
				touch.released = false;
			}
			if (touch.pressed) {
				if (listState.count > 6)
					listState.x = listState.y + touch.currentY - touch.startY;
			} else {
				listState.x -= moveProgress / 100;
				if (listState.x > listState.count * 70 - 464) {

					listState.x = listState.count * 70 - 464;
				}
				if (listState.x < 0)
					listState.x = 0;
				listState.y = listState.x;
			}
		}
	}

	void updateMenu() {
		if (GameActivity.connected) {
			if (board.touches[this.dialogButton2Id].enabled) {
				board.disable(this.dialogButton2Id);
			}
			if (!board.touches[this.dialogButton1Id].enabled) {
				board.enable(this.dialogButton1Id);
			}
			// The third dialog button is offered only when saved state is loaded, the rating is
			// under 10000 and fewer than 3 resets were used.
			if (GameActivity.stateLoaded
					&& GameActivity.gameState.getRating() < 10000
					&& GameActivity.gameState.resetCount < 3) {
				if (!board.touches[this.dialogButton3Id].enabled) {
					board.enable(this.dialogButton3Id);
				}
			} else {
				if (board.touches[this.dialogButton3Id].enabled) {
					board.disable(this.dialogButton3Id);
				}
			}
		} else {
			if (board.touches[this.dialogButton1Id].enabled) {
				board.disable(this.dialogButton1Id);
			}
			if (board.touches[this.dialogButton3Id].enabled) {
				board.disable(this.dialogButton3Id);
			}
			if (!GameActivity.connecting) {
				if (!board.touches[this.dialogButton2Id].enabled) {
					board.enable(this.dialogButton2Id);
				}
			} else {
				if (board.touches[this.dialogButton2Id].enabled) {
					board.disable(this.dialogButton2Id);
				}
			}
		}
		if (board.consumeTap(this.menuRow3Id)) {
			active = true;
		}
		if (board.consumeTap(this.musicButtonId)) {
			boolean wasDisabled = GameActivity.gameState.musicDisabled;
			GameActivity.gameState.musicDisabled = !wasDisabled;
			if (wasDisabled)
				GameAssets.chineseNewYearMusic.play();
			else
				GameAssets.chineseNewYearMusic.pause();
			ended = true;
		} else if (board.consumeTap(this.menuRow2Id)) {
			GameActivity.gameState.soundDisabled = !GameActivity.gameState.soundDisabled;
			ended = true;
		} else if (board.consumeTap(this.banner)) {
			// stoneStyle cycles between 0 and 1.
			if (GameActivity.gameState.stoneStyle >= 1)
				GameActivity.gameState.stoneStyle = 0;
			else
				GameActivity.gameState.stoneStyle += 1;
			ended = true;
		} else if (board.touches[this.dialogButton1Id].enabled
				&& board.consumeTap(dialogButton1Id)) {
			// Each dialog button is disabled as it is tapped, so its action fires once until
			// updateMenu enables it again.
			board.disable(dialogButton1Id);
			isRedTurn = true;
		} else {
			if (board.touches[this.dialogButton2Id].enabled
					&& board.consumeTap(dialogButton2Id)) {
				board.disable(dialogButton2Id);
				flashing = true;
			}
			if (board.touches[this.dialogButton3Id].enabled
					&& board.consumeTap(dialogButton3Id)) {
				board.disable(dialogButton3Id);
				hasOpponentName = true;
			}
		}
	}

	void updateLoading() {
		frameCount += 1;
		// The first two frames do no work. Assets load on frame 3 and the layout is built on frame
		// 4.
		if (frameCount == 3) {
			GameAssets.loadAssets(activity);
		} else if (frameCount == 4) {
			initLayout();
		} else if (frameCount > 4
				&& animTime > 2.5f
				&& (animTime > 7 || GameActivity.stateLoaded || (!GameActivity.connected && !GameActivity.connecting))) {
			setState(6);
			listOffset = 100;
			visible = true;
		}
	}

	@Override
	public void dispose() {
		if (textRenderer != null) {
			textRenderer.dispose();
		}
		if (boldTextFont != null) {
			boldTextFont.dispose();
		}
		// The sprite batch only drops its texture reference here. The two textures above are the
		// ones disposed.
		if (spriteBatch != null) {
			spriteBatch.texture = null;
		}
	}

}
