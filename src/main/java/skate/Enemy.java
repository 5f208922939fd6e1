package skate;

import com.nokia.mid.ui.DirectGraphics;

/**
 * Represents one moving enemy instance in a level.
 */
public class Enemy implements GameData {

	public boolean active;
	public short posX;
	public short posY;
	public short screenX;
	public short screenY;
	public int tileIndex;
	public byte direction;
	public byte facing;
	public byte speed;
	public byte flags;
	public byte extraSpeed;
	public byte frame;
	public byte animIndex;
	public byte frameTimer;
	public short flashTimer;
	public byte[] walkable;
	public short aggression;
	public short waveIndexX;
	public short waveIndexY;
	public short startX;
	public short startY;
	public byte[] directions;
	public byte blockIndex;
	public byte baseFrame;
	public byte pathDirection;
	public short targetCol;
	public short targetRow;
	public byte state;
	public short maxMoveCount;
	public short moveCount;
	public short targetX;
	public short targetY;
	public int lastTileIndex;
	public byte pathId;
	public byte pathStep;
	public byte savedFrame;

	/**
	 * Deactivates this enemy and notifies the canvas at its position.
	 */
	public void deactivate() {
		active = false;
		SkateCanvas.addPopup(posX, posY);
	}

	/**
	 * Spawns an enemy from an object definition.
	 *
	 * @param data object definition bytes
	 */
	public void spawn(byte[] data) {
		active = true;
		// Enemies start at the centre of their spawn cell, e.g. column 3 with a 16-pixel cell
		// gives 3 * 16 + 8 = 56.
		posX = (short) (data[0] * cellSize[0] + cellSize[0] / 2);
		posY = (short) (data[1] * cellSize[1] + cellSize[1] / 2);
		startX = posX;
		startY = posY;
		direction = data[2];
		facing = direction;
		speed = enemyTypes[data[3]][0];
		flags = enemyTypes[data[3]][1];
		frame = enemyTypes[data[3]][2];
		baseFrame = frame;
		aggression = enemyTypes[data[3]][3];
		directions = new byte[4];
		// Spawn countdown: the enemy is hidden while flashTimer >= 8 and does not move until it
		// reaches 0.
		flashTimer = 30;
		blockIndex = 31;
		// The low 4 bits select the behaviour: 0 reverses, 1 picks directions, 2 moves in a wave
		// around its anchor, and 3 follows a route.
		if ((flags & 0xF) == 2) {
			waveIndexX = 0;
			waveIndexY = 64;
		}
		frameTimer = 2;
		animIndex = 0;
		walkable = enemyWalkable;
		if ((flags & 64) == 64) {
			walkable = waterWalkable;
		}
		extraSpeed = 0;
		if ((flags & 0xF) == 3) {
			state = 0;
			pathId = data[4];
			targetCol = data[0];
			targetRow = data[1];
			direction = enemyRoutes[pathId][0];
			pathStep = 1;
			pathDirection = direction;
		}
		tileIndex = tileIndexAt((short) 0, (short) 0);
		lastTileIndex = tileIndex;
		// This is the number of updates needed to cross one cell, e.g. 16 / 2 = 8. Speed must be
		// nonzero or this division throws.
		maxMoveCount = (short) (cellSize[0] / speed);
		moveCount = 0;
		updateScreenPos();
	}

	/**
	 * Updates the on-screen position.
	 */
	public void updateScreenPos() {
		screenX = (short) (posX - SkateCanvas.scrollX + SkateCanvas.boardOffsetX);
		// Only the horizontal axis scrolls.
		screenY = (short) (posY + SkateCanvas.boardOffsetY);
	}

	/**
	 * Updates enemy movement and animation state.
	 */
	public void update() {
		if (!active) {
			return;
		}
		extraSpeed = 0;
		if (flashTimer != 0) {
			// the spawn countdown pauses between 9 and 10 while the player stands next to the enemy
			if ((tileIndex != SkateCanvas.currentTile && tileIndex != SkateCanvas.currentTile - 1 && tileIndex != SkateCanvas.currentTile + 1 && tileIndex != SkateCanvas.currentTile - 34 - 1
					&& tileIndex != SkateCanvas.currentTile - 34 && tileIndex != SkateCanvas.currentTile - 34 + 1 && tileIndex != SkateCanvas.currentTile + 34 - 1 && tileIndex != SkateCanvas.currentTile + 34
					&& tileIndex != SkateCanvas.currentTile + 34 + 1)
					|| flashTimer > 10 || flashTimer <= 8) {
				flashTimer--;
			}
		}
		if ((SkateCanvas.freezeTimer == 0
				|| SkateCanvas.invulnTimer != 0 && (flags & 64) != 64 && (flags & 0xF) != 2)
				&& --frameTimer == 0) {
			// Frame 11 is a one-period transition frame that resolves to savedFrame.
			if (frame == 11) {
				frame = savedFrame;
			}
			frameTimer = 2;
			// Wave enemies animate every other update instead of every third.
			if ((flags & 0xF) == 2) {
				frameTimer--;
			}
			if (++animIndex == 2) {
				animIndex = 0;
			}
		}
		if (SkateCanvas.freezeTimer == 0 && flashTimer == 0) {
			if ((flags & 64) == 64) {
				if (checkObjectCollision() != 0) {
					// Bit-64 enemies show frame 11 for one animation period before switching to
					// savedFrame. A hit moves toward frame 16 and no hit moves back toward
					// baseFrame.
					if (frame == baseFrame) {
						frame = 11;
						savedFrame = 16;
						frameTimer = 2;
						animIndex = 0;
					}
				} else if (frame != baseFrame && frame != 11) {
					frame = 11;
					savedFrame = baseFrame;
					frameTimer = 2;
					animIndex = 0;
				}
			}
			think();
			if ((flags & 0xF) == 2) {
				short prevX = posX;
				// The offset is screenWidth / 2 scaled by entry / 65535. X uses one step per
				// update, so it has a 128-update period. Y steps by 2, so it has a 64-update
				// period and starts 64 entries ahead.
				posX = (short) (startX + SkateCanvas.screenWidth / 2 * SkateCanvas.sineTable[waveIndexX] / 65535);
				posY = (short) (startY + SkateCanvas.screenHeight / 4 * SkateCanvas.sineTable[waveIndexY] / 65535);
				waveIndexX++;
				if (waveIndexX >= 128) {
					waveIndexX = 0;
				}
				waveIndexY += 2;
				if (waveIndexY >= 128) {
					waveIndexY = 0;
				}
				// Wave enemies never set direction, so facing is taken from the horizontal drift.
				if (posX < prevX) {
					facing = dirLeft;
				} else if (posX > prevX) {
					facing = dirRight;
				}
			} else {
				if ((flags & 32) == 32 && detectPlayer()) {
					extraSpeed = 2;
				}
				// This assignment overrides the detection boost, so a speed-1 enemy moves at 2
				// during invulnerability, not 3.
				if (SkateCanvas.invulnTimer != 0 && speed == 1) {
					extraSpeed = 1;
				}
				if (direction == dirRight) {
					posX += speed + extraSpeed;
				} else if (direction == dirLeft) {
					posX -= speed + extraSpeed;
				} else if (direction == dirUp) {
					posY -= speed + extraSpeed;
				} else if (direction == dirDown) {
					posY += speed + extraSpeed;
				}
				tileIndex = tileIndexAt((short) 0, (short) 0);
				// Probes half a cell ahead in the direction of travel. A blocked probe snaps the
				// enemy to its current tile centre.
				if (direction == dirRight) {
					snapToTile((short) (cellSize[0] / 2), (short) 0);
				} else if (direction == dirLeft) {
					snapToTile((short) -(cellSize[0] / 2), (short) 0);
				} else if (direction == dirUp) {
					snapToTile((short) 0, (short) -(cellSize[1] / 2));
				} else if (direction == dirDown) {
					snapToTile((short) 0, (short) (cellSize[1] / 2));
				}
			}
		}
		updateScreenPos();
	}

	/**
	 * Sets movement direction after tile boundary correction.
	 *
	 * @param dir new direction
	 */
	private void setDirection(byte dir) {
		if (dir != direction) {
			direction = dir;
			if (direction == dirRight || direction == dirLeft) {
				facing = direction;
			}
			// Turns happen only at the tile centre computed in reachedTarget, which keeps movement
			// on the grid lines. facing changes only for horizontal directions.
			posX = targetX;
			posY = targetY;
		}
		lastTileIndex = tileIndex;
	}

	/**
	 * Checks AABB collision against dynamic hazards.
	 *
	 * @return collision flags
	 */
	private byte checkObjectCollision() {
		byte hit = 0;
		blockIndex = 31;
		int offX = 0;
		int offY = 0;
		if (direction == dirRight || direction == dirLeft) {
			offX += cellSize[0];
		} else if (direction == dirUp || direction == dirDown) {
			offY += cellSize[1];
		}
		// The hazards array uses 5 shorts per entry: a tile index, then x and y offsets within
		// that tile.
		for (int i = 0; i < SkateCanvas.hazardCount; i++) {
			hit = 0;
			// The hitbox is widened by one cell on both sides along the movement axis.
			int left = posX - hitboxSize[0] / 2 - offX;
			int top = posY - hitboxSize[1] / 2 - offY;
			int rx = SkateCanvas.hazards[i * 5] % 34;
			int ry = SkateCanvas.hazards[i * 5] / 34;
			short hazX = (short) (rx * cellSize[0] + SkateCanvas.hazards[i * 5 + 1]);
			short hazY = (short) (ry * cellSize[1] + SkateCanvas.hazards[i * 5 + 2]);
			if (left > hazX) {
				if (left < hazX + cellSize[0]) {
					hit |= 1;
				}
			} else if (hazX < left + hitboxSize[0] + offX * 2) {
				hit |= 1;
			}
			if (top > hazY) {
				if (top < hazY + cellSize[1]) {
					hit |= 2;
				}
			} else if (hazY < top + hitboxSize[1] + offY * 2) {
				hit |= 2;
			}
			if (hit == 3) {
				blockIndex = (byte) i;
				break;
			}
		}
		// Only a hit on both axes (3) counts. blockIndex stays 31 when nothing is hit.
		if (hit != 3) {
			hit = 0;
		}
		return hit;
	}

	/**
	 * Checks whether this enemy can see the player.
	 *
	 * @return true when the player is detected
	 */
	private boolean detectPlayer() {
		boolean found;
		if ((flags & 0xF) == 3) {
			found = detectPlayerMulti();
		} else {
			found = detectPlayerSingle();
		}
		return found;
	}

	/**
	 * Single-direction player detection.
	 *
	 * @return true when the player is detected
	 */
	private boolean detectPlayerSingle() {
		int col = posX / cellSize[0];
		int row = posY / cellSize[1];
		boolean found = false;
		if (SkateCanvas.invulnTimer == 0) {
			if (direction == dirRight) {
				found = lookRight(col);
			} else if (direction == dirLeft) {
				found = lookLeft(col);
			} else if (direction == dirUp) {
				found = lookUp(row);
			} else if (direction == dirDown) {
				found = lookDown(row);
			}
		}
		return found;
	}

	/**
	 * Three-direction detection used by route enemies.
	 *
	 * @return true when the player is detected
	 */
	private boolean detectPlayerMulti() {
		int col = posX / cellSize[0];
		int row = posY / cellSize[1];
		boolean found = false;
		if (SkateCanvas.invulnTimer == 0) {
			if (direction == dirRight) {
				found = lookRight(col);
				if (!found) {
					found = lookUp(row);
				}
				if (!found) {
					found = lookDown(row);
				}
			} else if (direction == dirLeft) {
				found = lookLeft(col);
				if (!found) {
					found = lookUp(row);
				}
				if (!found) {
					found = lookDown(row);
				}
			} else if (direction == dirUp) {
				found = lookUp(row);
				if (!found) {
					found = lookRight(col);
				}
				if (!found) {
					found = lookLeft(col);
				}
			} else if (direction == dirDown) {
				found = lookDown(row);
				if (!found) {
					found = lookRight(col);
				}
				if (!found) {
					found = lookLeft(col);
				}
			}
		}
		return found;
	}

	/**
	 * Looks right for the player until a blocked tile is found.
	 *
	 * @param col current column
	 * @return true when the player is visible
	 */
	private boolean lookRight(int col) {
		boolean found = false;
		// Step 0 is the enemy's own tile, so sharing a tile with the player counts as seen. The
		// scan stops at the board edge or the first tile that is not walkable.
		for (int step = 0; step < 34 - col && walkable[tileValueAt((short) (cellSize[0] * step), (short) 0) & 255] != 0; step++) {
			if (tileIndex + step == SkateCanvas.currentTile) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks left for the player until a blocked tile is found.
	 *
	 * @param col current column
	 * @return true when the player is visible
	 */
	private boolean lookLeft(int col) {
		boolean found = false;
		for (int step = 0; step < col && walkable[tileValueAt((short) (-(cellSize[0] * step)), (short) 0) & 255] != 0; step++) {
			if (tileIndex - step == SkateCanvas.currentTile) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks up for the player until a blocked tile is found.
	 *
	 * @param row current row
	 * @return true when the player is visible
	 */
	private boolean lookUp(int row) {
		boolean found = false;
		for (int step = 0; step < row && walkable[tileValueAt((short) 0, (short) (-(cellSize[1] * step))) & 255] != 0; step++) {
			if (tileIndex - step * 34 == SkateCanvas.currentTile) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks down for the player until a blocked tile is found.
	 *
	 * @param row current row
	 * @return true when the player is visible
	 */
	private boolean lookDown(int row) {
		boolean found = false;
		// The board has 7 rows, matching the bound in tileIndexAt.
		for (int step = 0; step < 7 - row && walkable[tileValueAt((short) 0, (short) (cellSize[1] * step)) & 255] != 0; step++) {
			if (tileIndex + step * 34 == SkateCanvas.currentTile) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Snaps the entity position back to the tile center when blocked.
	 *
	 * @param dx x offset
	 * @param dy y offset
	 */
	private void snapToTile(short dx, short dy) {
		short tile = tileValueAt(dx, dy);
		if (walkable[tile & 255] == 0) {
			posX = (short) (tileIndex % 34 * cellSize[0] + cellSize[0] / 2);
			posY = (short) (tileIndex / 34 * cellSize[1] + cellSize[1] / 2);
			onBlocked();
		}
	}

	/**
	 * Calculates the tile index offset from the entity position.
	 *
	 * @param dx x offset
	 * @param dy y offset
	 * @return tile index or -1 when outside the board
	 */
	private int tileIndexAt(short dx, short dy) {
		int row = (posY + dy) / cellSize[1];
		int index = -1;
		// The board is 34 columns by 7 rows, indexed as row * 34 + col.
		if (row < 7 && posY + dy >= 0) {
			int col = (posX + dx) / cellSize[0];
			if (col < 34 && posX + dx >= 0) {
				index = row * 34 + col;
			}
		}
		return index;
	}

	/**
	 * Returns the tile id located at an offset from the entity position.
	 *
	 * @param dx x offset
	 * @param dy y offset
	 * @return tile id or 0 when outside the board
	 */
	private short tileValueAt(short dx, short dy) {
		int index = tileIndexAt(dx, dy);
		short value = 0;
		if (index != -1) {
			value = SkateCanvas.tileGrid[index];
		}
		// Off-board positions read as tile id 0, so whether they are walkable depends on
		// walkable[0].
		return value;
	}

	/**
	 * Draws the enemy when it is visible and active.
	 *
	 * @param g graphics context
	 */
	public void paint(DirectGraphics g) {
		if (!active || flashTimer >= 8) {
			return;
		}
		int flip = 0;
		if (facing == dirRight) {
			// Sprites face left by default.
			flip = DirectGraphics.FLIP_HORIZONTAL;
		}
		int dx = screenX - cornerOffset[0];
		int dy = screenY - cornerOffset[1];
		boolean showBody = true;
		// The sprite is drawn only when its top-left corner places part of it on screen.
		if (dx > -spriteSize[0] && dx <= SkateCanvas.screenWidth && dy > -spriteSize[1] && dy <= SkateCanvas.screenHeight) {
			if ((flags & 0xF) == 2) {
				g.drawPixels(SkateCanvas.effectSheet.pixelRows[1], miscTransparency[0], 0, SkateCanvas.effectSheet.frameSizes[2], screenX, screenY + 9, SkateCanvas.effectSheet.frameSizes[2], SkateCanvas.effectSheet.frameSizes[3], flip, 4444);
			} else if (SkateCanvas.invulnTimer != 0 && (flags & 64) != 64) {
				showBody = false;
				// Near the end of invulnerability, invulnBlinkPattern decides per frame whether the
				// normal body shows, which makes it blink.
				if (SkateCanvas.invulnTimer < invulnBlinkPattern.length) {
					animIndex = 0;
					if (invulnBlinkPattern[SkateCanvas.invulnFrame] == 1) {
						showBody = true;
					}
				}
			}
			if (showBody) {
				// Each pose has two animation frames, selected by animIndex.
				g.drawImage(SkateCanvas.enemySheet.images[frame * 2 + animIndex], dx, dy, 0, flip);
			} else {
				g.drawImage(SkateCanvas.enemySheet.images[30 + animIndex], dx, dy, 0, flip);
			}
			if (flashTimer > 1) {
				// This runs only for flashTimer 2..7, since 8 and above returns early. 7 gives
				// frame 2 - (3 - 1) = 0 and 2 gives frame 2 - (1 - 1) = 2, so the overlay steps 0,
				// 1, 2 as the countdown ends.
				g.drawImage(SkateCanvas.itemSheet.images[2 - (flashTimer / 2 - 1)], dx, dy, 0, 0);
			}
		}
	}

	/**
	 * Updates AI state for direction changes or patrol routes.
	 */
	private void think() {
		if ((flags & 0xF) == 3) {
			if (reachedTarget()) {
				if (SkateCanvas.invulnTimer != 0) {
					state = 1;
				}
				// Invulnerability switches a route enemy into state 1 at its next tile target.
				patrol();
			}
		} else if ((flags & 0xF) == 1) {
			if (reachedTarget()) {
				setDirection(chooseDirection(aggression));
			}
		} else if ((flags & 0xF) == 2) {
			chasePlayer(aggression);
		} else if ((flags & 0xF) == 0 && reachedTarget()) {
			reverseDirection(false);
		}
	}

	/**
	 * Checks whether the enemy has reached the current movement target.
	 *
	 * @return true when the target tile was reached
	 */
	private boolean reachedTarget() {
		boolean reached = false;
		if ((flags & 0xF) == 2) {
			// waved enemies do not use grid targets
		} else if (lastTileIndex == tileIndex && moveCount <= maxMoveCount) {
			moveCount++;
		} else {
			moveCount = 0;
			targetX = (short) (tileIndex % 34 * cellSize[0] + cellSize[0] / 2);
			targetY = (short) (tileIndex / 34 * cellSize[1] + cellSize[1] / 2);
			if (direction == dirRight || direction == dirLeft) {
				if (Math.abs(targetX - posX) <= speed) {
					reached = true;
				}
			} else if (Math.abs(targetY - posY) <= speed) {
				reached = true;
			}
		}
		return reached;
	}

	/**
	 * Moves the wave anchor one step toward the player when chase can activate.
	 *
	 * @param chance chase chance percent
	 */
	private void chasePlayer(int chance) {
		if ((flags & 16) == 16 && SkateCanvas.randomBelow(100) <= chance) {
			if (SkateCanvas.playerX < startX) {
				startX--;
			} else if (SkateCanvas.playerX > startX) {
				startX++;
			}
			if (SkateCanvas.playerY < startY) {
				startY--;
			} else if (SkateCanvas.playerY > startY) {
				startY++;
			}
		}
	}

	/**
	 * Runs route patrol and chase-return behavior.
	 */
	private void patrol() {
		byte arriveA = dirRight;
		byte arriveB = dirUp;
		byte arriveC = dirDown;
		// State 0 follows the route, state 1 chases for up to 8 decisions, and state 2 heads back
		// to the spawn cell in targetCol/targetRow.
		if (state == 1) {
			setDirection(chooseDirection(aggression));
			// pathStep counts chase decisions here. The counter is reused as the route index once
			// the enemy is back home.
			if (++pathStep == 8) {
				state = 2;
			}
		} else if (state == 2) {
			if (pathDirection == dirLeft) {
				arriveA = dirLeft;
			} else if (pathDirection == dirUp) {
				arriveC = dirLeft;
			} else if (pathDirection == dirDown) {
				arriveB = dirLeft;
			}
			// Accepts any arrival direction except the opposite of the route's first direction.
			// For example, with pathDirection 3 the set becomes {3, 1, 2}, so arriving while
			// moving 4 does not count as home.
			if (tileIndex == targetRow * 34 + targetCol && (direction == arriveA || direction == arriveB || direction == arriveC)) {
				setDirection(enemyRoutes[pathId][0]);
				// Route step 0 was just applied, so the next route step is 1.
				pathStep = 1;
				state = 0;
			} else {
				setDirection(chooseDirection(80));
			}
		} else {
			if ((flags & 16) == 16 && detectPlayer()) {
				setDirection(chooseDirection(aggression));
				state = 1;
				pathStep = 0;
			} else {
				setDirection(enemyRoutes[pathId][pathStep]);
				if (++pathStep == enemyRoutes[pathId].length) {
					pathStep = 0;
				}
			}
		}
	}

	/**
	 * Chooses a movement direction from flags, player position, and openings.
	 *
	 * @param bias biased roll value
	 * @return selected direction
	 */
	private byte chooseDirection(int bias) {
		byte chosen = direction;
		int preferA = dirLeft;
		int preferB = dirLeft;
		int dx = SkateCanvas.playerX - posX;
		// For a route enemy that is returning and not fleeing, the goal is its spawn-cell centre
		// instead of the player.
		int dy = SkateCanvas.playerY - posY;
		if ((flags & 0xF) == 3 && state == 2 && SkateCanvas.invulnTimer == 0) {
			dx = targetCol * cellSize[0] + cellSize[0] / 2 - posX;
			dy = targetRow * cellSize[1] + cellSize[1] / 2 - posY;
		}
		short openCount = getOpenDirections(directions, false);
		// At a dead end only the reverse can be open. Reverse is allowed here and the first open
		// direction is taken.
		if (openCount == 0) {
			openCount = getOpenDirections(directions, true);
			chosen = directions[0];
		} else if ((flags & 64) != 64 && SkateCanvas.invulnTimer != 0) {
			if (Math.abs(dx) < Math.abs(dy)) {
				preferA = dirLeft;
				preferB = dirUp;
				if (Math.abs(dx) < cellSize[0] / 2) {
					preferA = direction;
					preferB = dirLeft;
					if (dx < 0) {
						preferB = dirRight;
					}
				} else {
					if (dx < 0) {
						preferA = dirRight;
					}
					if (dy < 0) {
						preferB = dirDown;
					}
				}
			} else {
				preferA = dirUp;
				preferB = dirLeft;
				if (Math.abs(dy) < cellSize[1] / 2) {
					preferA = direction;
					preferB = dirUp;
					if (dy < 0) {
						preferB = dirDown;
					}
				} else {
					if (dy < 0) {
						preferA = dirDown;
					}
					if (dx < 0) {
						preferB = dirRight;
					}
				}
			}
			// This rescans with reverse allowed, so fleeing may turn back. It overwrites
			// directions and passes the new count.
			chosen = pickDirection(getOpenDirections(directions, true), preferA, preferB);
		} else if ((flags & 16) == 16 && (SkateCanvas.randomBelow(100) <= Math.abs(bias) || extraSpeed != 0)) {
			if (Math.abs(dx) > Math.abs(dy)) {
				preferA = dirRight;
				preferB = dirDown;
				if (dx < 0) {
					preferA = dirLeft;
				}
				if (dy < 0) {
					preferB = dirUp;
				}
			} else {
				preferA = dirDown;
				preferB = dirRight;
				if (dy < 0) {
					preferA = dirUp;
				}
				if (dx < 0) {
					preferB = dirLeft;
				}
			}
			// A negative bias flips both preferences, so the enemy moves away from the player
			// instead of toward it.
			if (bias < 0) {
				if (preferA == dirUp) {
					preferA = dirDown;
				} else if (preferA == dirDown) {
					preferA = dirUp;
				} else if (preferA == dirLeft) {
					preferA = dirRight;
				} else if (preferA == dirRight) {
					preferA = dirLeft;
				}
				if (preferB == dirUp) {
					preferB = dirDown;
				} else if (preferB == dirDown) {
					preferB = dirUp;
				} else if (preferB == dirLeft) {
					preferB = dirRight;
				} else if (preferB == dirRight) {
					preferB = dirLeft;
				}
			}
			chosen = pickDirection(openCount, preferA, preferB);
		} else if (SkateCanvas.randomBelow(100) <= Math.abs(bias)) {
			chosen = directions[SkateCanvas.randomBelow(openCount - 1)];
		}
		return chosen;
	}

	/**
	 * Reverses direction according to the current AI behavior.
	 *
	 * @param hitWall true when the reversal is caused by a wall
	 */
	private void reverseDirection(boolean hitWall) {
		if (SkateCanvas.invulnTimer != 0) {
			// During invulnerability the enemy reverses only when it is heading toward the player.
			// Outside invulnerability it reverses only on a wall hit.
			if (direction == dirRight && SkateCanvas.playerX >= posX) {
				direction = dirLeft;
				facing = direction;
			} else if (direction == dirLeft && SkateCanvas.playerX <= posX) {
				direction = dirRight;
				facing = direction;
			} else if (direction == dirUp && SkateCanvas.playerY <= posY) {
				direction = dirDown;
			} else if (direction == dirDown && SkateCanvas.playerY >= posY) {
				direction = dirUp;
			}
		} else if (hitWall) {
			if (direction == dirRight) {
				direction = dirLeft;
				facing = direction;
			} else if (direction == dirLeft) {
				direction = dirRight;
				facing = direction;
			} else if (direction == dirUp) {
				direction = dirDown;
			} else if (direction == dirDown) {
				direction = dirUp;
			}
		}
	}

	/**
	 * Picks the best open direction from requested direction priorities.
	 *
	 * @param count number of available directions
	 * @param preferA first requested direction
	 * @param preferB second requested direction
	 * @return selected direction
	 */
	private byte pickDirection(short count, int preferA, int preferB) {
		// 31 marks that no direction has been chosen yet.
		byte selected = 31;
		for (int i = 0; i < count; i++) {
			if (preferA == directions[i]) {
				selected = directions[i];
				break;
			}
		}
		if (selected == 31) {
			for (int i = 0; i < count; i++) {
				if (preferB == directions[i]) {
					selected = directions[i];
					break;
				}
			}
		}
		// During invulnerability the opposite of each preference is tried next. The default of 3
		// covers preferA 4.
		if (selected == 31 && SkateCanvas.invulnTimer != 0) {
			int alt = dirLeft;
			if (preferA == dirLeft) {
				alt = dirRight;
			} else if (preferA == dirUp) {
				alt = dirDown;
			} else if (preferA == dirDown) {
				alt = dirUp;
			}
			for (int i = 0; i < count; i++) {
				if (alt == directions[i]) {
					selected = directions[i];
					break;
				}
			}
		}
		if (selected == 31 && SkateCanvas.invulnTimer != 0) {
			int alt = dirLeft;
			if (preferB == dirLeft) {
				alt = dirRight;
			} else if (preferB == dirUp) {
				alt = dirDown;
			} else if (preferB == dirDown) {
				alt = dirUp;
			}
			for (int i = 0; i < count; i++) {
				if (alt == directions[i]) {
					selected = directions[i];
					break;
				}
			}
		}
		if (selected == 31) {
			selected = directions[SkateCanvas.randomBelow(count - 1)];
		}
		return selected;
	}

	/**
	 * Collects walkable directions around the enemy.
	 *
	 * @param out output direction array
	 * @param allowReverse true to include the reverse direction
	 * @return number of directions written
	 */
	private byte getOpenDirections(byte[] out, boolean allowReverse) {
		// Writes up to 4 entries in the order 4, 3, 1, 2, each checked one full cell away. The
		// reverse of the current direction is left out unless allowReverse is true.
		byte index = 0;
		if (direction != dirLeft || allowReverse) {
			short tile = tileValueAt(cellSize[0], (short) 0);
			if (walkable[tile & 255] != 0) {
				out[index++] = dirRight;
			}
		}
		if (direction != dirRight || allowReverse) {
			short tile = tileValueAt((short) (-cellSize[0]), (short) 0);
			if (walkable[tile & 255] != 0) {
				out[index++] = dirLeft;
			}
		}
		if (direction != dirDown || allowReverse) {
			short tile = tileValueAt((short) 0, (short) (-cellSize[1]));
			if (walkable[tile & 255] != 0) {
				out[index++] = dirUp;
			}
		}
		if (direction != dirUp || allowReverse) {
			short tile = tileValueAt((short) 0, cellSize[1]);
			if (walkable[tile & 255] != 0) {
				out[index++] = dirDown;
			}
		}
		return index;
	}

	/**
	 * Handles blocked movement according to the AI behavior.
	 */
	private void onBlocked() {
		if ((flags & 0xF) == 0) {
			reverseDirection(true);
		} else if ((flags & 0xF) == 1 || (flags & 0xF) == 3 && state == 2) {
			setDirection(chooseDirection(100));
		}
	}
}
