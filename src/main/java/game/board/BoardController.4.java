package game.board;

import app.audio.SoundManager;
import app.audio.SoundManager.SoundEffect;
import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;
import java.util.ArrayList;
import java.util.Hashtable;
import util.FileUtils;

/**
 * Drives one match-3 board: cell sprites in jewelGrid and tileSprites, the swap pair in
 * selectedCell and secondCell, and the step reached in state. Cells are read through board.tileAt,
 * and a row of -1 in selectedCell marks that no swapped pair is in play.
 */
public class BoardController extends k6.j_2 {
	private float boardOffsetX;
	private float boardOffsetY;
    private GridPosition selectedCell;
    private GridPosition secondCell;
    private double elapsedTime;
    private BoardCell[][] tileSprites;
    private BlockerView[][] jewelGrid;
    k6.j_2 fruitLayer;
    private k6.j_2 effectLayer;
    k6.j_2 fruitLayer2;
    private k6.j_2 animLayer;
    private CellListGroup cellPicker = new CellListGroup();
    private double fallSpeed = 3.0;
    private MatchList pendingCells = new MatchList();
    private GameView.NodeView boardListener = null;
    private int combo = 1;
	 private int boostLevel = 1;
    private boolean finished = false;
    private int turnCount = 0;
    private int comboCount2 = 0;
    private boolean isHintShown = false;
    private Board board;
	private final SoundManager soundPlayer;
    private double stateTimer;
    private ArrayList<k6.f_2> dropList;
    Hashtable<String, t5.h_2> textures;
	
	 enum BoardState{
	    None,
	    Init,
	    Wait,
	    PrepareWait,
	    CheckBoard,
	    AfterFall,
	    Swap,
	    Match,
	    Effect,
	    Fall,
	    MatchFail,
	    RefreshBoard,
	    RefreshBoardBegin,
	    RefreshBoardFinish,
	    RefreshFail,
	    AutoMove,
	    RandomSpecial,
	    Finish,
	    ExcuteAfterFall,
	    MoveFruitClimb,
	    StopUserMove,
	    Booster
    }
    private BoardState state;

	private void resolveMatches() {
        board.clearFlags();
        soundPlayer.playSound(SoundEffect.MatchJewels);
        int size = cellPicker.size();
        for (int i = 0; i < size; i++) {
            MatchList matches = cellPicker.get(i);
            int size1 = matches.size();
            if (size1 > 2) {
                connectChain(matches);
            }
            stretchCells(matches, false);
            // A two-cell entry is the swapped pair itself, so two specials fire together. It is
            // handled only when both swap positions are set and both cells are occupied.
            if (size1 == 2) {
                // two swapped cells combine their effects
                if ((selectedCell.row != -1 && secondCell.row != -1) && (board.tileAt(selectedCell.row, selectedCell.col) != null && board.tileAt(secondCell.row, secondCell.col) != null)) {
                    Cell.TileType type = board.tileAt(selectedCell.row, selectedCell.col).getType();
                    Cell.TileType type2 = board.tileAt(secondCell.row, secondCell.col).getType();
                    if (type == Cell.TileType.icon_special || type2 == Cell.TileType.icon_special) {
                        if (type == Cell.TileType.icon_special) {
                            applyMove(selectedCell, secondCell);
                        } else {
                            applyMove(secondCell, selectedCell);
                        }
                    } else {
                        int firstStack = board.tileAt(selectedCell.row, selectedCell.col).stackCount;
                        int secondStack = board.tileAt(secondCell.row, secondCell.col).stackCount;
                        // Stacks are reset to 1 before removal so removeJewelAt does not fire
                        // these specials a second time through its own trigger path.
                        board.tileAt(selectedCell.row, selectedCell.col).stackCount = 1;
                        board.tileAt(secondCell.row, secondCell.col).stackCount = 1;
                        removeJewelAt(secondCell.row, secondCell.col, false, false, 400, true, true);
                        if (jewelGrid[selectedCell.row][selectedCell.col] != null) {
                            jewelGrid[selectedCell.row][selectedCell.col].probeIcon();
                        }
                        // The result depends on the stackCount of both cells: two line specials
                        // give a cross blast, two with 4 or more give a bomb, and otherwise a
                        // stack of 3 or 2 turns into a lightning or thunder strike at a pivot
                        // cell.
                        if (firstStack < 4 && secondStack < 4) {
                            spawnHorizontalBlast(secondCell.row, secondCell.col, type2);
                            spawnVerticalBlast(secondCell.row, secondCell.col, type2);
                        } else if (firstStack >= 4 && secondStack >= 4) {
                            detonateBomb(secondCell);
                        } else if (firstStack == 3 || secondStack == 3) {
                            removeJewelAt(selectedCell.row, selectedCell.col, false, false, 50, true, true);
                            GridPosition target = pickPivotCell();
                            spawnLightningStrike(target.row, target.col, type2, true);
                        } else if (firstStack == 2 || secondStack == 2) {
                            removeJewelAt(selectedCell.row, selectedCell.col, false, false, 50, true, true);
                            GridPosition target2 = pickPivotCell();
                            spawnThunderStrike(target2.row, target2.col, type2, true);
                        }
                    }
                }
            } else {
                // By default the new special lands in the middle of the match. For 5 cells, pivot
                // is 2.
                int pivot = matches.size() / 2;
                Cell.TileType matchType = board.tileAt(matches.get(0).row, matches.get(0).col).getType();
                int baseScore = 100;
                if (size1 >= 4) {
                    // prefer a swapped or charged cell as the place of the new special
                    for (int j = 0; j < size1; j++) {
                        GridPosition pos = matches.get(j);
                        Cell cell = board.tileAt(pos.row, pos.col);
                        if ((pos.sameAs(selectedCell) || pos.sameAs(secondCell) || (cell.charged && selectedCell.row == -1)) && !cell.active && !cell.doubled) {
                            pivot = j;
                            break;
                        }
                    }
                    GridPosition pos2 = matches.get(pivot);
                    if (board.tileAt(pos2.row, pos2.col).doubled) {
                        int j = 0;
                        while (true) {
                            if (j >= size1) {
                                break;
                            }
                            GridPosition pos3 = matches.get(j);
                            if (!board.tileAt(pos3.row, pos3.col).doubled) {
                                pivot = j;
                                break;
                            }
                            j++;
                        }
                    }
                    GridPosition pivotPos = matches.get(pivot);
                    Cell pivotCell = board.tileAt(pivotPos.row, pivotPos.col);
                    // A doubled pivot with a count other than -1 yields pivot -1. That skips
                    // special creation and sends every cell to the plain removal loop below.
                    if (pivotCell.doubled && matches.getCount() != -1) {
                        pivot = -1;
                    }
                    int pivotStack = pivotCell.stackCount;
                    if (matches.getCount() > 1) {
                        if (pivot >= 0) {
                            // A getCount of 6 makes a color special (icon_special) worth 200. Any
                            // other count above 1 becomes the pivot's stackCount, and counts 4 and
                            // 5 are worth 150.
                            if (matches.getCount() == 6) {
                                if (pivotCell.cleared && boardListener != null) {
                                    soundPlayer.playSound(SoundEffect.GetCoin);
                                    boardListener.accept(getTileView(pivotPos.row, pivotPos.col, true));
                                    pivotCell.cleared = false;
									if (board.levelState.coinsRemaining > 0 && board.isBoardIdle(true) && boardListener != null) {
										boardListener.clearChildren();
									}
                                }
                                pivotCell.setType(Cell.TileType.icon_special);
                                baseScore = 200;
                            } else {
                                pivotCell.stackCount = matches.getCount();
                                if (matches.getCount() == 4 || matches.getCount() == 5) {
                                    baseScore = 150;
                                }
								if (pivotCell.cleared && boardListener != null) {
                                    soundPlayer.playSound(SoundEffect.GetCoin);
									boardListener.accept(getTileView(pivotPos.row, pivotPos.col, true));
									pivotCell.cleared = false;
									if (board.levelState.coinsRemaining > 0 && board.isBoardIdle(true) && boardListener != null) {
										boardListener.clearChildren();
									}
								}
                            }
                            createSpecialFrom(matches, pivot);
                        }
                    } else {
                        for (int j = 0; j < matches.size(); j++) {
                            removeJewelAt(matches.get(j).row, matches.get(j).col, false, true, 0, true, true);
                        }
                    }
                    // pivotStack holds the pivot's stack from before it was overwritten, so an old
                    // special sitting in the new one's place still fires.
                    if (pivotStack > 1 && matches.getCount() > 1) {
                        if (pivotStack == 2) {
                            spawnHorizontalBlast(pivotPos.row, pivotPos.col, matchType);
                        } else if (pivotStack == 3) {
                            spawnVerticalBlast(pivotPos.row, pivotPos.col, matchType);
                        } else if (pivotStack == 4 || pivotStack == 5) {
                            detonateRocket(pivotPos);
                        }
                        pivotCell.specialFired = true;
                    }
                } else {
                    baseScore = 50;
                }
                // The score is combo times boostLevel times base. A plain 3-match at combo 2 with
                // boost 1 shows 2 * 50 * 1 = 100. When pivot is -1, matches.get(-1) is reached
                // here.
                showScorePopup(combo * baseScore * boostLevel, matches.get(pivot).row, matches.get(pivot).col, matchType);
                if (size1 == 3 || pivot == -1) {
                    for (int j = 0; j < size1; j++) {
                        GridPosition pos4 = matches.get(j);
                        removeJewelAt(pos4.row, pos4.col, false, true, 0, true, true);
                    }
                }
            }
        }
    }
		
    private void collectKey(int row, int col) {
        board.tileAt(row, col);
        k6.f_2 tileView = getTileView(row, col, true);
		if (tileView != null) {
			soundPlayer.playSound(SoundEffect.GetKey);
			((BlockerView)tileView).addBlockerCover();
		}
		if (boardListener != null) {
			boardListener.removeChild(tileView);
		}
    }


	private void attractJewels(final GridPosition gridPos) {
        float centerX = (gridPos.row + 0.5f) * 70.0f;
        // The grid's second index is flipped because screen y grows upward. With board.height 9
        // and col 0, the centre y is (8 - 0 + 0.5) * 70 = 595.
        float centerY = (((board.height - 1) - gridPos.col) + 0.5f) * 70.0f;
        int viewLeft = board.viewLeft;
        int viewRight = (viewLeft + board.viewSize) - 1;
        int viewTop = board.viewTop;
        int viewBottom = (viewTop + board.viewSize) - 1;
        for (int col = viewLeft; col <= viewRight; ++col) {
            for (int row = viewTop; row <= viewBottom; ++row) {
                if (board.inView(col, row)) {
                    final k6.f_2 actor = jewelGrid[col][row];
                    // The source cell and sprites already on fruitLayer2 are skipped, so no sprite
                    // gets two tweens running at once.
                    if (actor == null || (gridPos.row == col && gridPos.col == row) || actor.C() == fruitLayer2) continue;
                    float f7 = ((float)col + 0.5f) * 70.0f - centerX;
                    float f8 = (((float)(board.height - 1) - (float)row + 0.5f) * 70.0f - centerY);
                    float distance = (float)Math.sqrt(f7 * f7 + f8 * f8);
                    // The push falls off with distance: at 70 px the velocity is 9800 / 84 ≈
                    // 116.7, and at 140 px it is about 58.3. A distance of zero never occurs
                    // because the source cell itself is skipped.
                    float velocity = 9800.0f / (1.2f * distance);
                    fruitLayer2.K0(jewelGrid[col][row]);
					final GridPosition target = new GridPosition(col, row);
                    // push the jewel away, pause, then move it back to its cell
                    actor.j(l6.b0_2.F(l6.b0_2.i(f7 * velocity / distance, velocity * f8 / distance, 0.3f, h6.f_2.F), l6.b0_2.e(0.15f), l6.b0_2.l((float)col * 70.0f, (float)(board.height - 1 - row) * 70.0f, 0.3f, h6.f_2.E), l6.b0_2.v(new Runnable() {
                        @Override
                        public void run() {
                            if (!actor.P()) {
                                return;
                            }
                            // Still-blocked cells join their group instead of going back to
                            // fruitLayer. Sprites no longer attached (P() false) are left alone.
                            if (BoardController.this.board.tileAt(target.row, target.col).isBlocked() && actor.C().equals(BoardController.this.fruitLayer2)) {
                                BoardController.this.linkFruitToGroup(actor, target);
                                return;
                            }
                            BoardController.this.fruitLayer.K0(actor);
                        }
                    })));
                }
            }
        }
        // shake the board
        q0(boardOffsetX - 4.0f, boardOffsetY);
        j(l6.b0_2.D(l6.b0_2.q(8, l6.b0_2.D(l6.b0_2.h(8.0f, 0.0f, 0.035f), l6.b0_2.h(-8.0f, 0.0f, 0.035f))), l6.b0_2.v(new Runnable() {
		  @Override
            public void run() {
              q0(boardOffsetX, boardOffsetY);
            }})));
    }

	
    private void dropNewItems() {
        for (int j = 0; j < dropList.size(); ++j) {
            int rx, ry;
            // When a hint is shown, drops go first to the pending match cells, and only after
            // those run out to random cells.
            if (isHintShown && j < board.pendingMatches.size()) {
                rx = board.pendingMatches.get(j).row; ry = board.pendingMatches.get(j).col;
				board.applyCellDefaults(rx, ry);
            } else {
                Cell cell;
                // pick a random free regular cell that is not pending
                do {rx = h6.g_2.n(board.viewLeft, board.viewSize + board.viewLeft - 1); ry = h6.g_2.n(board.viewTop, board.viewSize + board.viewTop - 1); cell = board.tileAt(rx, ry);}
                while (!Cell.isRegularType(cell.getType()) || cell.rowLevel > 0 || cell.columnLevel > 0 || cell.value > 0 || board.pendingMatches.containsPosition(new GridPosition(rx, ry)));
				board.placeBlocker(rx, ry);
			}
            final TextureImage tex = (TextureImage)dropList.get(j);
            fruitLayer2.K0(tex);
            float targetX = (float)rx * 70.0f + (70.0f - tex.J()) / 2.0f;
            float targetY = (float)(board.height - 1 - ry) * 70.0f + (70.0f - tex.y()) / 2.0f;
            tex.n();
            final int cx = rx; final int cy = ry;
            tex.j(l6.b0_2.E(l6.b0_2.k(targetX, targetY, FileUtils.travelDuration(tex.K(), tex.M(), targetX, targetY)), l6.b0_2.c(0f, 0.15f), l6.b0_2.v(new Runnable() {
                @Override
                public void run() {
                    tex.b0();
					if (jewelGrid[cx][cy] != null) {
						jewelGrid[cx][cy].refresh(board.tileAt(cx, cy));
					}
                    // The last finished drop hands control on: with no match left the board is
                    // refreshed, otherwise play waits again. Pending CountdownActors hold this
                    // back until their effects end.
                    if (fruitLayer2.X0().c == 0) {
                        if (board.findAllMatches().isEmpty()) {
							state = BoardController.BoardState.RefreshBoard;
							return;
						}
						state = BoardController.BoardState.PrepareWait;
                    }
                }
            })));
        }
        dropList.clear();
    }

    private void killSpider(int row, int col) {
        Cell cell = board.tileAt(row, col);
        // Only a spider in phase 0 dies. Any other phase leaves the cell untouched.
        if (cell.phase == 0) {
            k6.f_2 tileView = getTileView(row, col, true);
            if (boardListener != null) {
                soundPlayer.playSound(SoundEffect.KillSpider);
                // This assumes the tile view is a BlockerView with a SpiderCard under "ICON_TAG"
                // whenever boardListener is set.
                SpiderCard spiderCard = (SpiderCard)((BlockerView) tileView).findChildByTag("ICON_TAG");
                boardListener.onExit(spiderCard.getSpiderSprite());
            }
            ((BlockerView)tileView).playFadeOut();
            AnimatedActor actor = new AnimatedActor(textures.get("flipblocker_break"));
            actor.q0(((float) row + 0.5f) * 70.0f, ((((float) (board.height - 1)) - col + 0.5f) * 70.0f));
            effectLayer.K0(actor);
            actor.J0();
            fruitLayer2.K0(new CountdownActor());
            jewelGrid[row][col] = null;
            board.resetCell(row, col);
            if (board.isBoardIdle(true) && this.boardListener != null) {
                this.boardListener.clearChildren();
            }
        }
    }

	private void activateSpecial(GridPosition pos, Cell.BoostKind boostKind) {
        board.clearFlags();
        // Special is left out here so that a color pop started during a running state keeps its
        // timer and state until the Effect reset below.
        if (boostKind != Cell.BoostKind.Special) {
            stateTimer = 0.0d;
            state = BoardState.None;
        }
        Cell tileAt = board.tileAt(pos.row, pos.col);
        Cell.TileType regularType = Cell.TileType.Type1;
        if (tileAt != null && Cell.isRegularType(tileAt.getType())) {
        	regularType = tileAt.getType();
        }
        if (boostKind == Cell.BoostKind.Hammer) {
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
            soundPlayer.playSound(SoundEffect.Hammer);
        } else if (boostKind == Cell.BoostKind.Boom) {
            detonateRocket(pos);
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
        } else if (boostKind == Cell.BoostKind.ThunderH) {
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
            spawnHorizontalBlast(pos.row, pos.col, regularType);
        } else if (boostKind == Cell.BoostKind.ThunderV) {
            // This snaps col down to the start of its viewSize block. With viewSize 8, col 13
            // becomes 8.
            pos.col = board.viewSize * (pos.col / board.viewSize);
            removeJewelAt(pos.row, pos.col, false, true, 50, true, true);
            spawnVerticalBlast(pos.row, pos.col, regularType);
        } else if (boostKind == Cell.BoostKind.Special) {
            Cell.TileType type2 = board.tileAt(pos.row, pos.col).getType();
            soundPlayer.playSound(SoundEffect.ColorPop);
            MatchList arrayList = new MatchList();
            // Only the visible viewSize by viewSize window is searched for cells of the chosen
            // type.
            int viewRight = board.viewLeft + board.viewSize;
            for (int x = board.viewLeft; x < viewRight; x++) {
                int viewBottom = board.viewTop + board.viewSize;
                for (int y = board.viewTop; y < viewBottom; y++) {
                    if (board.tileAt(x, y).isType(type2)) {
                        arrayList.add(new GridPosition(x, y));
                    }
                }
            }
            removeCells(pos, 1, arrayList);
        } else if (boostKind == Cell.BoostKind.Nova) {
            removeJewelAt(pos.row, pos.col, false, true, 50,true,true);
            spawnAreaBlast(pos.row, pos.col, Cell.TileType.Type1);
        }
        // Resets the chain counters so the following effect cascade starts a fresh combo.
        turnCount = 1;
        comboCount2 = 1;
        stateTimer = 0.0d;
        state = BoardState.Effect;
        applyNextStep();
    }

    /**
     * Removes whatever sits at (row, col) and runs the reaction of its kind: ice, chain lock,
     * super chain, big locker, key, torch, spider and so on. Only the regular-type branch scores
     * and fires specials, and only when commit is true does it clear the cell and drop its sprite
     * from jewelGrid.
     */
    final void removeJewelAt(int row, int col, boolean skipNeighbors, boolean triggerSpecials, int score, boolean showFade, boolean commit) {
        Cell cell = board.tileAt(row, col);
        k6.f_2 tileView;
        k6.f_2 tileView2 = jewelGrid[row][col];
        if (tileView2 != null && tileView2.C() == fruitLayer2) {
            if (cell.isBlocked()) {
                linkFruitToGroup(jewelGrid[row][col], new GridPosition(row, col));
            } else {
                fruitLayer.K0(jewelGrid[row][col]);
            }
        }
        if (cell.pinned) {
            releaseStretch(row, col);
        }
        if (cell.rowLevel > 0) {
            breakIce(row, col, true);
        } else if (cell.columnLevel > 0) {
            breakChainLock(row, col);
        } else if (cell.value > 0) {
            // Only the head of a super chain (left null) breaks it. Links further along are
            // ignored here.
            if (cell.left == null) {
				breakSuperChain(row, col);
			}
        } else if (cell.size > 0) {
			// A big locker passes its first bundled type to breakTile, and any other tile passes
			// sqEmpty.
			breakTile(cell.isType(Cell.TileType.BigSLocker) && cell.bundle.size() > 0 ? cell.bundle.get(0) : Cell.TileType.sqEmpty, row, col, true);
        } else if (Cell.isRegularType(cell.getType())) {
            breakKeyOrBackplane(row, col);
            // A doubled cell only loses its double layer here: it is flagged and animated, but
            // stays on the board.
            if (cell.doubled) {
                cell.flagged = true;
                tileView = getTileView(row, col, true);
                if (tileView instanceof BlockerView) {
                    ((AnimatedIcon) ((BlockerView)(tileView)).findChildByTag("ICON_TAG")).playAnimation();
                }
            } else {
                int i3 = cell.stackCount;
                tileView = getTileView(row, col, true);
                if (tileView instanceof BlockerView) {
                    // This branch is skipped only when committing a hidden cell that holds a
                    // special (stackCount above 1 or icon_special). That cell is marked stuck and
                    // the method returns at once: no score, no neighbour hits, no reset.
                    if (!commit || (i3 <= 1 && !cell.isType(Cell.TileType.icon_special)) || !cell.hidden) {
						int missionIndex = board.levelState.missionTypes.indexOf(cell.getType());
						if (missionIndex < 0 || board.levelState.missionProgress.get(missionIndex) >= board.levelState.missionGoals.get(missionIndex)) {
							// The break animation is looked up as the tile type name plus "_dis",
							// so every regular type needs a texture under that key. The
							// CountdownActor added to fruitLayer2 keeps that layer from emptying
							// until the effect ends.
							if (!cell.isType(Cell.TileType.icon_special) && showFade && commit) {
								AnimatedActor actor = new AnimatedActor(textures.get(cell.getType() + "_dis"));
								actor.q0(((float) row + 0.5f) * 70.0f, ((((float) (board.height - 1)) - col + 0.5f) * 70.0f));
								effectLayer.K0(actor);
								actor.J0();
								fruitLayer2.K0(new CountdownActor());
							}
						} else if (boardListener != null) {
							soundPlayer.playSound(SoundEffect.GetJewelMission);
							boardListener.animate(tileView, cell.getType(), cell.bonus == Cell.BonusKind.X2);
						}
                        if (commit) {
                            ((BlockerView)(tileView)).playFadeOut();
                        }
                    } else {
                        cell.stuck = true;
                        return;
                    }
                }
                if (triggerSpecials && commit) {
                    if (i3 > 1) {
                        if (i3 == 2) {
                            spawnHorizontalBlast(row, col, cell.getType());
                        } else if (i3 == 3) {
                            spawnVerticalBlast(row, col, cell.getType());
                        } else if (i3 == 4 || i3 == 5) {
                            detonateRocket(new GridPosition(row, col));
                        }
                        // Firing a special adds 200 to the score shown for this cell.
                        score += 200;
                    } else if (cell.isType(Cell.TileType.icon_special)) {
                        applyMove(new GridPosition(row, col), new GridPosition(-1, -1));
                    }
                }
                if (!cell.isType(Cell.TileType.sqEmpty)) {
                    if (score > 0) {
                        showScorePopup(score * combo * boostLevel, row, col, cell.getType());
                    }
                    if (!skipNeighbors) {
                        activateNeighbors(row, col);
                    }
                    if (commit) {
                        finishCellRemoval(row, col);
                    }
					if (cell.cleared && boardListener != null) {
						soundPlayer.playSound(SoundEffect.GetCoin);
						boardListener.accept(tileView);
						cell.cleared = false;
						if (board.levelState.coinsRemaining > 0 && board.isBoardIdle(true) && boardListener != null) {
							boardListener.clearChildren();
						}
					}
                    if (commit) {
                        board.resetCell(row, col);
                    }
                }
                if (commit) {
					jewelGrid[row][col] = null;
				}
            }
        } else if (cell.isEmpty() && cell.bonusLevel > 0) {
            breakKeyOrBackplane(row, col);
        } else if (cell.isType(Cell.TileType.Torch)) {
            lightTorch(row, col);
        } else if (cell.isType(Cell.TileType.Child)) {
            // a child cell hits the big locker it belongs to
            Cell.TileType type = Cell.TileType.sqEmpty;
            // A child cell's right field points to its parent locker, and the hit is passed on to
            // that parent.
            if (board.tileAt(cell.right.row, cell.right.col).isType(Cell.TileType.BigSLocker) && !board.tileAt(cell.right.row, cell.right.col).bundle.isEmpty()) {
                type  = board.tileAt(cell.right.row, cell.right.col).bundle.get(0);
            }
            breakTile(type, cell.right.row, cell.right.col, true);
        } else if (cell.isType(Cell.TileType.LockerU)) {
				collectKey(row, col);
        } else if (cell.isType(Cell.TileType.FlipOn)) {
            breakFlipBlocker(row, col);
        } else if (cell.isType(Cell.TileType.Spider)) {
            killSpider(row, col);
        }
	}
}
