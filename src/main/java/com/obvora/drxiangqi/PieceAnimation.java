/*
 * Animates one piece through three effects, each advanced by a per-frame update call: a move to a
 * target point, a short glow fade, and a settle back to a saved rest point. startMove arms a move,
 * and updateMove eases curX/curY toward the target until it snaps there and returns false. The
 * move and the fade share the elapsed counter, and startMove and startFade each reset it.
 */
package com.obvora.drxiangqi;

public class PieceAnimation extends MoveTally {
    int style;
    int direction;
    int kind;
    int boardSlot;
    boolean flipped;
    float posX;
    float posY;
    boolean refused;
    boolean targeted;
    int phase;
    boolean fading;
    float glow;
    boolean moving;
    float curX;
    float curY;
    float targetX;
    float targetY;
    float scale;
    boolean longMove;
    boolean arrived;
    int side;
    boolean settling;
    float restX;
    float restY;
    int spriteIndex;
    float lift;
    float distance;
    int capturedSprite;
    int capturedDirection;
    /**
     * Seconds since startMove or startFade. Each easing step scales by it, so the steps grow
     * larger as the animation runs.
     */
    float elapsed;
    float settleTime;

    private void resetFade() {
        this.fading = false;
        this.glow = 1.0f;
        this.elapsed = 0.0f;
    }

    public float abs(float f) {
        return f >= 0.0f ? f : -f;
    }

    public int abs(int i) {
        return i >= 0 ? i : -i;
    }

    /**
     * Ends a move in its final state: exact target position, scale and lift at 1, and the captured
     * sprite cleared. After this, updateMove returns false.
     */
    public void snapToTarget() {
        this.curX = this.targetX;
        this.curY = this.targetY;
        this.phase = 0;
        this.scale = 1.0f;
        this.lift = 1.0f;
        this.moving = false;
        this.longMove = false;
        this.arrived = false;
        this.capturedSprite = -1;
        this.capturedDirection = 0;
        this.elapsed = 0.0f;
    }

    public void placeAt(int x, int y) {
        this.curX = x;
        this.curY = y;
        this.scale = 1.0f;
        this.moving = false;
        this.elapsed = 0.0f;
    }

    /**
     * A value of -1 in boardSlot, kind, spriteIndex and capturedSprite means nothing is placed
     * yet. Both curX/curY and posX/posY start at the given point.
     */
    public void init(int style, int x, int y) {
        this.side = 0;
        this.boardSlot = -1;
        this.moving = false;
        this.kind = -1;
        this.refused = false;
        this.targeted = false;
        this.arrived = false;
        this.longMove = false;
        this.style = style;
        this.elapsed = 0.0f;
        this.settleTime = 0.0f;
        this.scale = 1.0f;
        this.spriteIndex = -1;
        this.capturedSprite = -1;
        this.lift = 1.0f;
        this.direction = 0;
        this.capturedDirection = 0;
        this.phase = 0;
        this.glow = 1.0f;
        this.distance = 0.0f;
        this.curX = x;
        this.curY = y;
        this.posX = x;
        this.posY = y;
    }

    public void startMove(int fromX, int fromY, int toX, int toY) {
        this.phase = 1;
        this.elapsed = 0.0f;
        // A move is long when spriteIndex was non-negative at its start, or when it spans at least
        // 2 on either axis. Only short moves play the slide sound here; long ones play their sound
        // on arrival.
        this.capturedSprite = this.spriteIndex;
        this.capturedDirection = this.direction;
        this.lift = 1.0f;
        this.curX = fromX;
        this.curY = fromY;
        this.targetX = toX;
        this.targetY = toY;
        if (this.capturedSprite >= 0) {
            this.longMove = true;
        }
        if (abs(toX - fromX) >= 2 || abs(toY - fromY) >= 2) {
            this.longMove = true;
        }
        // Extra scale grows with the longer axis of the move, capped at 0.2
        this.distance = (abs(toX - fromX) >= abs(toY - fromY) ? abs(toX - fromX) : abs(toY - fromY)) * 0.1f;
        // Example: (0,0) to (3,1) gives 3 * 0.1 = 0.3, capped to 0.2, so the pop peaks at scale
        // 1.3 and lift 7.4. A move from (0,0) to (1,1) gives 0.1.
        if (this.distance > 0.2f) {
            this.distance = 0.2f;
        }
        this.moving = true;
        if (!this.longMove) {
            if (!GameActivity.saveData.soundDisabled) {
                GameAssets.slideSound.play(1.0f);
            }
        }
    }

    public void placePiece(boolean flipped, int direction, int x, int y, int kind) {
        this.kind = kind;
        this.curX = x;
        this.curY = y;
        this.flipped = flipped;
        this.direction = direction;
        // 14 slots per piece, the flipped ones offset by 7
        int base = this.style * 14;
        // Example: style 2, kind 3, flipped gives 28 + 3 + 7 = 38. Side is 2 for flipped pieces
        // and 1 otherwise.
        if (flipped) {
            this.side = 2;
            this.spriteIndex = base + kind + 7;
        } else {
            this.side = 1;
            this.spriteIndex = base + kind;
        }
    }

    public void startFade() {
        this.elapsed = 0.0f;
        this.glow = 1.3f;
        this.fading = true;
    }

    public boolean updateMove(float delta) {
        if (this.moving) {
            this.elapsed += delta;
            float dx = abs(this.targetX - this.curX);
            float dy = abs(this.targetY - this.curY);
            float remaining = dx;
            if (dx < dy) {
                remaining = dy;
            }
            // The move is done once the larger axis gap is under 0.1. The check sound plays if a
            // sprite was captured, otherwise the move sound plays if the move was long, and then
            // snapToTarget ends the move.
            if (remaining < 0.1f) {
                if (!GameActivity.saveData.soundDisabled) {
                    if (this.capturedSprite >= 0) {
                        GameAssets.checkSound.play(1.0f);
                    } else if (this.longMove) {
                        GameAssets.moveSound.play(1.0f);
                    }
                }
                snapToTarget();
            } else if (this.longMove) {
                // Long moves run in two stages. First, scale and lift grow toward their peaks.
                // arrived is set only once scale has been clamped at its peak with less than 0.2
                // left to travel, and after that both ease back toward 1.
                if (!this.arrived) {
                    stepToward(this.capturedSprite > -1 ? 2.0f : 1.0f);
                    float maxScale = 1.1f + this.distance;
                    if (this.scale > maxScale) {
                        this.scale = maxScale;
                        float leftX = abs(this.targetX - this.curX);
                        float leftY = abs(this.targetY - this.curY);
                        float left = leftX;
                        if (leftX < leftY) {
                            left = leftY;
                        }
                        if (left < 0.2f) {
                            this.arrived = true;
                        }
                    } else {
                        // The step fraction is elapsed * 10, so after 0.1 seconds scale passes
                        // maxScale, and the clamp branch catches it on the next call.
                        this.scale = this.scale + ((maxScale - this.scale) * this.elapsed * 10.0f);
                    }
                    float maxLift = 7.0f + (this.distance * 2.0f);
                    if (this.lift > maxLift) {
                        this.lift = maxLift;
                    } else {
                        this.lift = this.lift + ((maxLift - this.lift) * this.elapsed * 2.0f);
                    }
                } else {
                    stepToward(this.capturedSprite > -1 ? 2.0f : 1.0f);
                    if (this.scale < 1.0f) {
                        this.scale = 1.0f;
                    } else {
                        this.scale += (1.0f - this.scale) * this.elapsed * 10.0f;
                    }
                    if (this.lift < 1.0f) {
                        this.lift = 1.0f;
                    } else {
                        this.lift += (1.0f - this.lift) * this.elapsed * 2.0f;
                    }
                }
            } else {
                stepToward(2.0f);
            }
        }
        return this.moving;
    }

    public void beginSettle(int x, int y) {
        this.restX = this.posX;
        this.restY = this.posY;
        this.posX = x;
        this.posY = y;
        this.settleTime = 0.0f;
        this.settling = true;
    }

    public void finishSettle() {
        this.settling = false;
        this.posX = this.restX;
        this.posY = this.restY;
        this.settleTime = 0.0f;
    }

    /**
     * Covers elapsed * speed of the remaining gap. Example: after 0.1 seconds at speed 2, the
     * piece closes 20% of what is left.
     */
    public void stepToward(float speed) {
        this.curX += (this.targetX - this.curX) * this.elapsed * speed;
        this.curY += (this.targetY - this.curY) * this.elapsed * speed;
    }

    public void updateFade(float deltaTime) {
        if (this.fading) {
            this.elapsed += deltaTime;
            // After 0.2 seconds the fade ends with a click and resetFade. Until then, glow drops
            // by elapsed on each call and is held at 1 once it gets there.
            if (this.elapsed > 0.2f) {
                if (!GameActivity.saveData.soundDisabled) {
                    GameAssets.clickSound.play(0.4f);
                }
                resetFade();
            } else if (this.glow <= 1.0f) {
                this.glow = 1.0f;
            } else {
                this.glow -= this.elapsed;
            }
        }
    }

    public void updateSettle(float delta) {
        if (this.settling) {
            this.settleTime += delta;
            float dx = abs(this.restX - this.posX);
            float dy = abs(this.restY - this.posY);
            float remaining = dx;
            if (dx < dy) {
                remaining = dy;
            }
            // Finishes when within 0.05 on the larger axis and restores restX/restY exactly.
            // Otherwise each step closes settleTime * 5 of the gap.
            if (remaining < 0.05f) {
                finishSettle();
            } else {
                this.posX += (this.restX - this.posX) * this.settleTime * 5.0f;
                this.posY += (this.restY - this.posY) * this.settleTime * 5.0f;
            }
        }
    }
}
