package game.board;

import actions.Actions;
import actions.TweenSequence;
import actions.XmlParser;
import assets.Assets;
import assets.FileUtils;
import app.audio.SoundManager;
import app.dialogs.MessageDialog;
import app.game.Board;
import app.game.Cell;
import app.game.CellListGroup;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;
import java.util.ArrayList;
import scene.Actor;
import scene.Group;
import scene.Touchable;
import app.thunder.BombExplosion;
import app.thunder.SmallBombExplosion;
import utils.Easing;
import utils.RandomUtil;
import utils.Vector2;

/**
 * Board view for one level: owns the cell actors, their layers and the state flag that steps the
 * turn flow.
 */
public class BoardController extends Group {
	
	enum BoardState {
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
		MoveFruitClimb, // co bong di chuyen hay ko
		StopUserMove, // co bat dung cho nguoi dung tac dong
		Booster
	}

    private Board board;
    
    private float boardOffsetX;
    private float boardOffsetY;
    private GridPosition selectedCell;
    private GridPosition secondCell;
    /**
     * Both grids are indexed [x][y] with y growing downward; screen y is (board.height - 1 - y) *
     * 70, so each cell is 70 units square.
     */
    private BoardCell[][] tileSprites;
    private BlockerView[][] jewelGrid;
    
    private Group baseLayer;
    Group fruitLayer, fruitLayer2;
    private Group effectLayer;
    private Group backgroundLayer;
    private Group animLayer;
    
    private MessageDialog bannerView;
    
    private final SoundManager soundPlayer;
    private boolean animating;
    private CellListGroup cellPicker = new CellListGroup();
    private double fallSpeed = 3;
    private double stateTimer;
    private GameView.NodeView boardListener = null;
    private ImageActor blurBackground;
    
    private int bonusCount = 0;
    private int comboStep = 0;
    private BoardState state;
    private BoardState lastState = BoardState.None;
    public boolean canInput = false;
    private boolean finished = false;
    private boolean bonusFourShowing;
    private boolean boosterUsed = false;
    private boolean checkPending2 = false;
    private int turnCount = 0;
    private int comboCount2 = 0;
    
    /**
     * Nudges every visible fruit 3 units in one of four directions and back over 0.07 s in total.
     * Left and right are each picked a quarter of the time, up and down a quarter each.
     */
    private void shakeFruits() {
    	for(int i = board.viewLeft; i < board.viewLeft + board.viewSize; i++) {
    		for(int j = board.viewTop; j < board.viewTop + board.viewSize; j++) {
    			if(jewelGrid[i][j] == null) continue;
    			boolean up = RandomUtil.nextBoolean();
    			float x = -3f, y = 0;
    			if(up) { // ben trai
    				if(!RandomUtil.nextBoolean()) { // ben phai
    					x = 3f;
    				}
    			} else { // tren
    				if(RandomUtil.nextBoolean()) { // xuong duoi
    					y = -3f;
    					x = 0f;
    				} else {
    					x = 0f;
    					y = 3f;
    				}
    			}
    			jewelGrid[i][j].addAction(Actions.sequence(
    					Actions.moveBy(x, y, 0.035f),
    					Actions.moveBy(-x, -y, 0.035f)));
    		}
    	}
    }
    
    private void idleStep() {
    	
    }
    
    /**
     * Runs only while fewer flip doors have been cleared than the level needs. Phases toggle 0<->1
     * and 2<->3, phase 5 closes to 1, and any other phase is left alone but still gets its icon
     * refreshed.
     */
    private void flipDoors() {
    	if(board.levelState.clearFlipDone < board.levelState.clearFlip) {
        	for(int i = board.viewTop; i < board.viewTop + board.viewSize; i++) {
        		for(int j = board.viewLeft; j < board.viewLeft + board.viewSize; j++) {
        			// tileAt takes (x, y), so the inner j is the column and the outer i is the row
        			// here, the opposite of shakeFruits.
        			Cell cell = board.tileAt(j, i);
        			if(cell.isType(Cell.TileType.FlipOn)) {
        				if(cell.phase == 0) {
        					cell.phase = 1;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
        				} else if(cell.phase == 1) {
        					cell.phase = 0;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorOpen);
        				} else if(cell.phase == 2) {
        					cell.phase = 3;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
        				} else if(cell.phase == 3) {
        					cell.phase = 2;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorOpen);
        				} else if(cell.phase == 5) {
        					cell.phase = 1;
        					soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
        				}
        				Actor actor = this.getTileView(j, i, true);
        				if(actor != null) {
        					BlockerView blocker = (BlockerView) actor;
        					blocker.updateIcon(cell);
        				}
        			}
        		}
        	}
    	}
    }
    
    private ArrayList<GridPosition> fallingCells = new ArrayList<>();
    
    /**
     * Fires up to four bonus picks per call, each taking a random cell out of fallingCells so no
     * cell is picked twice. fallingCells must hold at least as many entries as picks made, since
     * nextInt(0, size - 1) is used as an index.
     */
    private void explodeRandomCells() {
    	soundPlayer.playSound(SoundManager.SoundEffect.MoveRemain);
    	for(int i = 0; bonusCount > 0 && i < 4; i++) {
    		int index = RandomUtil.nextInt(0, fallingCells.size() - 1);
    		final GridPosition pos = fallingCells.get(index);
    		fallingCells.remove(index);
			final Actor view = getTileView(pos.row, pos.col, true);
			if(view != null) {
				if(fruitLayer2 != null) {
					fruitLayer2.addActor(view);
					if(boardListener != null) {
						boardListener.setState(view, new GameView.Runnable2() {
							@Override
							public void run() {
								showScorePopup(500, pos.row, pos.col, board.tileAt(pos.row, pos.col).getType());
								// Gives the picked cell a stack count of 2 to 4, assuming
								// nextInt's upper bound is inclusive as its other uses here
								// suggest.
								board.tileAt(pos.row, pos.col).stackCount = RandomUtil.nextInt(2, 4);
								BlockerView blocker = (BlockerView) view;
								blocker.updateIcon(board.tileAt(pos.row, pos.col));
								Easing easing = Easing.smooth;
								blocker.addAction(Actions.sequence(
										Actions.scaleTo(0.25f, 0.25f, 0.1f, easing),
										Actions.delay(0.1f),
										Actions.scaleTo(-0.25f, -0.25f, 0.05f, easing)));
								// Moves the view back from fruitLayer2 to fruitLayer once its pop
								// animation is set up.
								fruitLayer.addActor(view);
							}
						});
					}
				}
			}
			if(boardListener != null) {
				boardListener.setVisible(false);
			}
			--bonusCount;
		}
    }
    
    /**
     * Each call counts a spider's phase down 2, 1, 0 and then wraps back to 2. The sound is picked
     * before the wrap, so the step from 0 to -1 plays DoorClose.
     */
    private void moveSpiders() {
		if(board.levelState.clearSpiderDone < board.levelState.clearSpider) {
    		for(int i = board.viewTop; i < board.viewTop + board.viewSize; i++) {
    			for(int j = board.viewLeft; j < board.viewLeft + board.viewSize; j++) {
    				Cell cell = board.tileAt(j, i);
    				if(cell.isType(Cell.TileType.Spider)) {
    					cell.phase--;
    					if(cell.phase == 0) {
    						soundPlayer.playSound(SoundManager.SoundEffect.DoorOpen);
    					} else {
    						soundPlayer.playSound(SoundManager.SoundEffect.DoorClose);
    					}
    					if(cell.phase < 0) {
        					cell.phase = 2;
        				}
        				Actor actor = this.getTileView(j, i, true);
        				if(actor != null) {
        					BlockerView blocker = (BlockerView) actor;
        					blocker.updateIcon(cell);
        				}
    				}
    			}
    		}
		}
    }
    
    /**
     * Each fruit's position is packed as x * board.height + y and unpacked with / and %. For
     * example, with height 9, cell (2, 5) becomes 23.
     */
    private boolean shuffleBoard() {
    	// Centre of the visible window in screen units. For viewLeft 0 and viewSize 9, x = 4 * 70
    	// = 280.
    	float x = ((board.viewLeft + (board.viewSize - 1))/2f) * 70f;
    	float y = (board.height -1 - ((board.viewTop + (board.viewSize - 1))/2f)) * 70f;
    	ArrayList<Integer> pos = new ArrayList<>();
    	for(int i = board.viewLeft; i < board.viewLeft + board.viewSize; i++) {
    		for(int j = board.viewTop; j < board.viewTop + board.viewSize; j++) {
    			Cell cell = board.tileAt(i, j);
    			// Only plain matchable cells with a stack count of 1 that are not active are
    			// shuffled; the other cells keep their place.
    			if(Cell.isMatchableType(cell.getType()) && !cell.active && cell.stackCount == 1) {
    				pos.add(i*board.height + j);
    				Actor actor = getTileView(i, j, true);
                    if(actor != null) {
                    	fruitLayer2.addActor(actor);
    					float rx = RandomUtil.nextFloat(0, 35), ry = RandomUtil.nextFloat(0, 35);
                        final BlockerView blocker = (BlockerView) actor;
    					blocker.addAction(Actions.sequence(
    									Actions.moveTo(x,y, 0.3f),
    									Actions.moveBy(-rx,-ry,0.05f),
    									Actions.repeat(4, Actions.sequence(
    											Actions.moveBy(rx*2,ry*2,0.1f),
    											Actions.moveBy(-rx*2,-ry*2,0.1f))),
    											Actions.moveBy(rx,ry,0.05f),
    									Actions.run(new Runnable() {
											@Override
											public void run() {
												fruitLayer.addActor(blocker);
											}
    									})));
                    }
    			}
    		}
    	}
    	
    	boolean success = false;
    	int attemp = 0;
    	// Randomly swaps model cells and their views together so jewelGrid stays matched to the
    	// board. A shuffle is kept only when there is no ready-made group and at least one
    	// possible match exists.
    	do {
        	int count = pos.size();
            for(int i = 0; i < count; i++) {
                int j = RandomUtil.nextInt(0, count-1);
                if(i != j) {
                	int x0 = pos.get(i)/board.height;
                    int y0 = pos.get(i)%board.height;
                    int x1 = pos.get(j)/board.height;
                    int y1 = pos.get(j)%board.height;
        			board.tileAt(x0, y0).swapWith(board.tileAt(x1, y1));
        			BlockerView item = jewelGrid[x0][y0];
        			jewelGrid[x0][y0] = jewelGrid[x1][y1];
        			jewelGrid[x1][y1] = item;
                }
            }
        	if(board.findAnyGroup().isEmpty() && !board.findAllMatches().isEmpty()) {
        		success = true;
        	}
        	attemp++;
        	// Gives up after 40 tries and returns false. The model stays in its last shuffled
        	// state, even though the jump animation has already started.
        	if(attemp == 40) { // Không tìm thấy kết quả trong 40 lần thử coi như kẹt
        		return false;
        	}
    	} while(!success);
    	
    	return true;
    }
    
    /**
     * Every cell in the group that has no left link is tied to the first cell with chainPower > 0.
     * A chain effect slides from that cell to the start cell, taking 0.2 s per cell of
     * straight-line distance, and then breaks the chain at the source.
     */
    private void connectChain(final MatchList group) {
        GridPosition chainStart = null;
        for (int k = 0; k < group.size(); k++) {
            GridPosition c = group.get(k);
            if (board.tileAt(c.row, c.col).chainPower > 0) {
                chainStart = c;
                break;
            }
        }
        
        if (chainStart != null) {
            for (int k = 0; k < group.size(); k++) {
                GridPosition c = group.get(k);
                final GridPosition chainSource;
                if (board.tileAt(c.row, c.col).left == null) {
                    board.tileAt(c.row, c.col).left = chainSource = chainStart;
                    final Gem chainEffectActor = new Gem(Assets.gameAtlas().findRegion("super_chain_back"), 70f, 70f);
                    chainEffectActor.setPosition(c.row * 70f, (board.height - 1 - c.col) * 70f);
                    effectLayer.addActorAt(0, chainEffectActor); 
                    float distance = (float) Math.sqrt((chainStart.col - c.col)
                            * (chainStart.col - c.col) + (chainStart.row - c.row)
                            * (chainStart.row - c.row));
                    
                    chainEffectActor.addAction(Actions.sequence(Actions.delay(0.15f),
                    		Actions.moveTo(chainStart.row
                                    * 70f, (board.height - 1 - chainStart.col)
                                    * 70f, distance * 0.2f),
                    		Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    chainEffectActor.remove();
                                    breakSuperChain(chainSource.row, chainSource.col);
                                }
                            })));
                }
            }
        }
    }
    
    /**
     * Slides each plain fruit view to its model cell over 0.3 s, drawn on fruitLayer2 while moving
     * and put back on fruitLayer when it arrives.
     */
    private void dropFruits() {
    	for(int i = board.viewLeft; i < board.viewLeft + board.viewSize; i++) {
    		for(int j = board.viewTop; j < board.viewTop + board.viewSize; j++) {
    			Cell cell = board.tileAt(i, j);
    			if(!Cell.isMatchableType(cell.getType()) || cell.active || cell.stackCount != 1) continue;
    			Actor actor = getTileView(i, j, true);
    			if(actor != null) {
    				float y = (board.height - 1 - j) * 70f;
                    final BlockerView blocker = (BlockerView) actor;
                    fruitLayer2.addActor(blocker);
                    blocker.addAction(Actions.sequence(Actions.moveToEased(i * 70f,y, 0.3f, Easing.fast),
    				        Actions.run(new Runnable() {
    					@Override
    					public void run() {
    						fruitLayer.addActor(blocker);
    					}
    	        	})));
    			}
    		}
    	}
    }
    
    /**
     * A cell is invalid when it is off the board or is an active hole.
     */
    private boolean isValidCell(int x, int y) {
        if(x < 0 || x >= board.width || y < 0 || y >= board.height ||
                (board.tileAt(x, y).isType(Cell.TileType.Hole) && board.tileAt(x, y).active)) {
            return false;
        }
        
        return true;
    }
    
    // Pans the board along the start points, then switches the view and rechecks the board
  	private void runCycleAnimation() {
  	    boosterUsed = false;
  	    turnCount = 1;
  	    comboCount2 = 0;
  		// With several start points, pans through every point after the current one, 1.5 s each,
  		// going forward from index 0 and backward otherwise. At the end the path index flips
  		// between the first and last point.
  		if(board.startPoints.size() > 1) {
    		TweenSequence sequence = new XmlParser();
    		int index = board.pathIndex;
    		int step = (index == 0 ? 1 : -1);
    		index += step;
    		while(index >= 0 && index < board.startPoints.size()) {
    			float desX = 0 - board.startPoints.get(index).row * 70f;
    			desX -= board.startPoints.get(index).row != 0 ? (0 * 70f) : 0;
    			
    			float desY = 0 * 70f;
    			desY -= (board.height - board.viewSize - board.startPoints.get(index).col) * 70f;
    			desY -= board.startPoints.get(index).col == 0 && board.height > board.viewSize ? (0 * 70f) : 0;
    			
    			sequence.add(Actions.moveTo(desX, desY, 1.5f));
    			index += step;
    		}
    		addAction(Actions.sequence(
    				Actions.delay(0.3f),
    				sequence,
    				Actions.run(new Runnable() {
						@Override
						public void run() {
							// The view, the offsets and the CheckBoard state are only updated once
							// the pan has finished, so the board is not rechecked halfway through
							// the move.
							board.pathIndex = (board.pathIndex == 0 ? (board.startPoints.size()-1) : 0);
		  					board.viewTop = board.startPoints.get(board.pathIndex).col;
		  					board.viewLeft = board.startPoints.get(board.pathIndex).row;
		  					board.onUpdate();
		  					checkPending2 = true;
		  					state = BoardState.CheckBoard;
		  					boardOffsetX = computeBoardOffsetX();
		  					boardOffsetY = computeBoardOffsetY();
						}
  					})
    				));
  		} else {
  			board.onUpdate();
  			checkPending2 = true;
		    state = BoardState.CheckBoard;
		    boardOffsetX = computeBoardOffsetX();
			boardOffsetY = computeBoardOffsetY();
  		}
  	}
    
    private void detonateBomb(final GridPosition bombCell) {
        final GridPosition centerCell;
        centerCell = new GridPosition(bombCell);
        
        BombExplosion expo = new BombExplosion(centerCell, board, new GameView.PickListener() {
        	@Override
        	public void onPick(int x, int y) {
        		// The centre cell is skipped here, so removing the bomb itself is left to the
        		// caller.
        		if(!(centerCell.row == x && centerCell.col == y)) {
        			removeJewelAt(x, y, true, true, 50, true, true);
        		}
        	}
        });
        
        stretchCells(expo.getCells(), false);
        animLayer.addActor(expo);
        soundPlayer.playSound(SoundManager.SoundEffect.Explostion);
        attractJewels(bombCell);
    }
    
    private void detonateRocket(final GridPosition rocket) {
        final GridPosition centerCell = new GridPosition(rocket);
        SmallBombExplosion expo = new SmallBombExplosion(centerCell, board, new GameView.PickListener() {
        	@Override
        	public void onPick(int x, int y) {
        		if(!(centerCell.row == x && centerCell.col == y)) {
        			removeJewelAt(x, y, true, true, 50, true, true);
        		}
        	}
        });
        
        stretchCells(expo.getCells(), false);
        animLayer.addActor(expo);
        soundPlayer.playSound(SoundManager.SoundEffect.Explostion);
        attractJewels(rocket);
    }
    
    // Minh hoa mui ten
  	private void animateArrows() {
  		for(int k = 0, size = board.level.paths.size(); k < size; k++) {
  			ArrayList<GridPosition> path = board.level.paths.get(k);
  			TweenSequence tonum = new XmlParser();
  			tonum.add(Actions.fadeTo(1f, 0.2f));
  			int x = 0, y = 0;
  			if(board.lineAnchors.get(k) != null) {
  				x = board.lineAnchors.get(k).row;
  	  			y = board.lineAnchors.get(k).col;
  			} else {
  				x = path.get(0).row;
	  			y = path.get(0).col;
			}
  			final Gem arrow = new Gem(Assets.effectsAtlas().findRegion("arrow"));
  			arrow.setTouchable(Touchable.disabled);
  			arrow.setColor(1, 1, 1, 0);
  			arrow.setOrigin(arrow.getWidth()/2f, arrow.getWidth()/2f);
  	  		arrow.setPosition(x * 70f + (70f - arrow.getWidth())/2f, (board.height - 1 - y) * 70f + (70f - arrow.getWidth())/2f);
  			for(int i = 1; i < path.size(); i++) {
  				if(!(path.get(i).row == -1)) {
  					int sx = path.get(i-1).row - path.get(i).row;
  					int sy = path.get(i-1).col - path.get(i).col;
  					if(sy > 0) {
  						tonum.add(Actions.rotateTo(180));
  					} else {
	  					if(sx > 0) {
		  	  				tonum.add(Actions.rotateTo(-90));
	  					} else if(sx < 0){
	  	  	  				tonum.add(Actions.rotateTo(90));
	  					} else {
	  						tonum.add(Actions.rotateTo(0));
	  					}
  					}
  					float desX = path.get(i).row * 70f + (70f - arrow.getWidth())/2f;
  	  	  			float desY = (board.height - 1 - path.get(i).col) * 70f + (70f - arrow.getWidth())/2f;
  	  	  			if(path.get(i-1).row != -1) {
  	  	  				// Move time is 0.11 s per cell of Manhattan distance from the previous
  	  	  				// point.
  	  	  				tonum.add(Actions.moveTo(desX, desY, (Math.abs(path.get(i).row - x) + Math.abs(path.get(i).col - y)) * 0.11f));
  	  	  			} else {
  	  	  				tonum.add(Actions.setPosition(desX, desY));
  	  	  				tonum.add(Actions.fadeTo(1f, 0.1f));
  	  	  			}
  				} else {
  					tonum.add(Actions.fadeTo(0f, 0.1f));
  				}
  				x = path.get(i).row;
  	  			y = path.get(i).col;
  			}
  			tonum.add(Actions.fadeTo(0f, 0.2f));
  			tonum.add(Actions.run(new Runnable() {
				@Override
				public void run() {
					arrow.remove();
				}
  			}));
  			arrow.addAction(tonum);
  	        effectLayer.addActor(arrow);
  		}
    }
    
    // Shows the current step's help message and brings its cells to the effect layer
    private void showLevelMessage() {
        if(board.levelState.hasObjective) {
            if(bannerView != null) {
                bannerView.remove();
                bannerView = null;
            }
            int index = board.levelState.chainIndex;
            
            // Level 150, step 1, is flagged as extra. In that step only FlipOn cells are lifted to
            // the effect layer, and no cells shake.
            if(board.level.level == 150 && index == 1) {
                board.levelState.isExtra = true;
            }
            if(index >= board.levelState.cellGroups.size()) {
                board.levelState.hasObjective = false;
                return;
            }
        	if(boardListener !=  null) {
        		boardListener.update();
        	}
        	String mess = board.levelState.helpTexts.get(index);
            GridPosition targetCell = board.levelState.goalCells.get(index);
            effectLayer.addActor(blurBackground);
            Vector2 mGoal = toBoardCoords(new Vector2(targetCell.row - computeBoardOffsetX(), targetCell.col));
            bannerView = new MessageDialog(mess, mGoal.x, mGoal.y);
            
            bannerView.setOnClose(new GameView.Runnable2() {
                @Override
                public void run() {
                	applyNextStep();
                }
            });
            // boardListener is not null-checked here, unlike just above.
            boardListener.addChild(bannerView);
            
            
            // Them hieu ung animation
            MatchList chain = board.levelState.cellGroups.get(index);
            for(int i = 0; i < chain.size(); i++) {
                GridPosition cell = chain.get(i);
                Actor wall = getTileView(cell.row, cell.col,false);
                if(wall != null) {
                    effectLayer.addActor(wall);
                }
    			Actor actor = getTileView(cell.row, cell.col, true);
                if(actor != null) {
                    if(board.level.level != 150 || index != 1) {
                        effectLayer.addActor(actor);
                    } else if(board.tileAt(cell.row, cell.col).isType(Cell.TileType.FlipOn)) {
                        effectLayer.addActor(actor);
                    }
                    // Normally the first two cells shake. For hidden steps only the first cell
                    // shakes, and never on levels 8 or 9.
                    if(i <= 1 && !board.levelState.isExtra && !board.levelState.isHidden || i == 0 && board.levelState.isHidden && board.level.level!= 8 && board.level.level != 9) {
                        actor.addAction(Actions.forever(FileUtils.shake(0.4f, 3)));
                    }
                }
            }
        }
    }
	
	/**
	 * The score is always reported to the listener and added to comboStep, but sqEmpty tiles get
	 * no floating label.
	 */
	private void showScorePopup(int score, int col, int row, Cell.TileType element) {
		if (boardListener != null) {
			boardListener.setTarget(col, row, score);
			comboStep += score;
		}
		
		if (element == Cell.TileType.sqEmpty)
			return;

		float y = (board.height - 1 - row) * 70f;
		final TextLabel label = new TextLabel("" + score, element.toString());
		
		label.setPosition((col + 0.5f) * 70f - label.getWidth()/2, y);

		label.setScale(0.85f);
		FileUtils.animate(label, Actions.run(new Runnable() {
			@Override
			public void run() {
				label.remove();
			}
		}));
		backgroundLayer.addActor(label);
	}
}
