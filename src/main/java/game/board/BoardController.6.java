package game.board;

import actions.Actions;
import assets.Assets;
import assets.FileUtils;
import app.audio.SoundManager;
import app.game.Board;
import app.game.Cell;
import app.game.GameView;
import app.game.GridPosition;
import app.game.MatchList;
import java.util.AbstractCollection;
import java.util.ArrayList;
import math.Easing;
import math.RandomUtil;
import math.Vector2;
import particles.ParticleActor;
import scene.Actor;
import scene.Group;
import app.thunder.LightningEffect;
import app.thunder.LightningLine;
import app.thunder.ThunderEffect;
import app.thunder.ThunderStorm;
import app.thunder.ThunderVertical;

public class BoardController extends Group {
    private GameView.NodeView boardListener = null;
    private Board board;
    private ParticleActor atlas;

    private boolean checkPending2 = false;
    private boolean dirty = false;
    private int turnCount = 0;
    private boolean finished = false;
    private double elapsedTime;
    private BoardState state;
    private GridPosition selectedCell;
    private BoardCell[][] tileSprites;
    Group fruitLayer2;
    private Group baseLayer;
    private Group animLayer;
    private boolean animating;
    private final SoundManager soundPlayer;

    private void applyMove(final GridPosition from, final GridPosition to) {
        this.soundPlayer.play(SoundManager.SoundEffect.ColorPop);
        Cell.TileType replacement = Cell.TileType.sqEmpty;
        int x;
        int y;
        if(to.row == -1) {
            // No target cell: use the most frequent color in view
            int[] colorCounts = new int[]{0, 0, 0, 0, 0, 0};

            for(x = this.board.viewLeft; x < this.board.viewLeft + this.board.viewSize; ++x) {
                for(y = this.board.viewTop; y < this.board.viewTop + this.board.viewSize; ++y) {
                    switch(this.board.tileAt(x, y).getType()) {
                        case Type1:
                            ++colorCounts[0];
                            break;
                        case Type2:
                            ++colorCounts[1];
                            break;
                        case Type3:
                            ++colorCounts[2];
                            break;
                        case Type4:
                            ++colorCounts[3];
                            break;
                        case Type5:
                            ++colorCounts[4];
                            break;
                        case Type6:
                            ++colorCounts[5];

                        default:
                    }
                }
            }

            int best = 0;

            // Ties keep the lower index, since only a strictly larger count replaces the current
            // best. If every count is zero, best stays 0 and the guard below leaves the
            // replacement as sqEmpty.
            for(int color = 1; color < 6; ++color) {
                if(colorCounts[color] > colorCounts[best]) {
                    best = color;
                }
            }

            if(colorCounts[best] > 0) {
                // Counter index 0 holds Type1, so best + 1 is passed as the color index.
                replacement = Cell.fromColorIndex(best + 1);
            }
        } else {
            replacement = this.board.tileAt(to.row, to.col).getType();
        }

        if(to.row != -1 && this.board.tileAt(to.row, to.col).isType(Cell.TileType.icon_special)) {
            // Two specials combined: colored cells are split alternately between both sources
            MatchList firstTargets = new MatchList();
            MatchList secondTargets = new MatchList();

            // Parity starts at 0, so the first colored cell goes to secondTargets. The scan runs x
            // outer and y inner. For example, 5 colored cells give 3 to secondTargets and 2 to
            // firstTargets.
            int parity = 0;
            for(x = this.board.viewLeft; x < this.board.viewLeft + this.board.viewSize; ++x) {
                for(y = this.board.viewTop; y < this.board.viewTop + this.board.viewSize; ++y) {
                    if(Cell.isColorType(this.board.tileAt(x, y).getType())) {
                        if(parity != 0) {
                            firstTargets.add(new GridPosition(x, y));
                        } else {
                            secondTargets.add(new GridPosition(x, y));
                        }

                        parity ^= 1;
                    }
                }
            }

            // Each special is removed before its own targets are handed to removeCells. Both
            // sources share the tile list built above, which was collected before any removal.
            this.removeJewelAt(from.row, from.col, false, false, 200, true, true);
            this.removeCells(from, 1, firstTargets);
            this.removeJewelAt(to.row, to.col, false, false, 200, true, true);
            this.removeCells(to, 1, secondTargets);
        } else {
            // With no target cell the stack count stays 1, so removeCells does not rewrite stack
            // counts on its targets.
            int stackCount = 1;
            if(to.row != -1) {
                stackCount = this.board.tileAt(to.row, to.col).stackCount;
            }

            MatchList targets = new MatchList();

            for(x = this.board.viewLeft; x < this.board.viewLeft + this.board.viewSize; ++x) {
                for(y = this.board.viewTop; y < this.board.viewTop + this.board.viewSize; ++y) {
                    // Every tile in view of the replacement type is targeted. When the replacement
                    // is sqEmpty, this collects the empty tiles.
                    if(this.board.tileAt(x, y).isType(replacement)) {
                        targets.add(new GridPosition(x, y));
                    }
                }
            }

            this.removeJewelAt(from.row, from.col, false, false, 200, true, true);
            this.removeCells(from, stackCount, targets);
        }

    }

    private void removeCells(final GridPosition pos, final int count, final MatchList resultList) {
        Cell.BonusKind bonusKind = this.board.tileAt(pos.row, pos.col).bonus;
        Cell.BonusKind stretch = Cell.BonusKind.Stretch;
        // A Stretch bonus on the source is copied to the first target. stretchCells then finds
        // that cell and spreads Stretch over the whole list.
        if(bonusKind == stretch && resultList.size() > 0
                && this.board.tileAt(resultList.get(0).row, resultList.get(0).col).bonus != stretch) {
            this.board.tileAt(resultList.get(0).row, resultList.get(0).col).bonus = stretch;
            this.board.tileAt(resultList.get(0).row, resultList.get(0).col).changed = true;
        }

        // This runs before the lightning starts, so the bonus marks are already on the cells when
        // they are removed.
        this.stretchCells(resultList, false);

        int index;
        for(index = 0; index < resultList.size(); ++index) {
            final GridPosition s = resultList.get(index);
            // Empty cells get no pulse. The same filter in the callback keeps them from being
            // removed.
            if(!this.board.tileAt(s.row, s.col).isType(Cell.TileType.sqEmpty)) {
                Actor tileView = this.getTileView(s.row, s.col, true);
                if(tileView instanceof BlockerView) {
                    ((BlockerView)tileView).pulseIcon();
                }
            }
        }

        // Target tiles are removed only when the lightning effect calls back, not here.
        LightningEffect effect = new LightningEffect(pos, resultList, this.board, new GameView.Callback() {
            @Override
            public void run() {
                for (int cellIndex = 0; cellIndex < resultList.size(); ++cellIndex) {
                    GridPosition s = (GridPosition) resultList.get(cellIndex);
                    if (!BoardController.this.board.tileAt(s.row, s.col).isType(Cell.TileType.sqEmpty)) {
                        Actor tileView = BoardController.this.getTileView(s.row, s.col, true);
                        if (tileView instanceof BlockerView) {
                            ((BlockerView) tileView).resetIconScale();
                        }

                        // Each target is removed with a value of 50, against 200 for the source
                        // tiles.
                        BoardController.this.removeJewelAt(s.row, s.col, false, true, 50, true, true);
                    }
                }

            }
        });
        this.animLayer.addActor(effect);
        // A count of 4 or 5 is copied onto every target. Any other count above 1 gives each target
        // RandomUtil.between(2, 3) instead.
        if(count > 1) {
            for(index = 0; index < resultList.size(); ++index) {
                GridPosition target = resultList.get(index);
                if(count == 4 || count == 5) {
                    this.board.tileAt(target.row, target.col).stackCount = count;
                } else {
                    this.board.tileAt(target.row, target.col).stackCount = RandomUtil.between(2, 3);
                }

                Actor tileView = this.getTileView(target.row, target.col, true);
                if(tileView != null) {
                    // Any non-null view fetched here is cast to BlockerView.
                    BlockerView blockerView = (BlockerView)tileView;
                    blockerView.updateIcon(this.board.tileAt(target.row, target.col));
                    // Each pulse scales up by 0.25 and back down over 0.2s. Three repeats take
                    // 0.6s and leave the scale unchanged.
                    blockerView.addAction(Actions.repeat(3, Actions.sequence(Actions.scaleBy(0.25F, 0.25F, 0.1F, Easing.smooth), Actions.scaleBy(-0.25F, -0.25F, 0.1F, Easing.smooth))));
                }
            }
        }

    }

    private BlockerView createTileView(final int row, final int col, final float x, final float y, final boolean animated) {
        BlockerView view = new BlockerView(this.board.tileAt(row, col), animated);
        view.setPosition(x, y);
        return view;
    }

    // Spreads the Stretch bonus over the cells of a match
    private void stretchCells(MatchList list, boolean spreadForward) {
        if(this.board.levelState.stretchGoal != 0) {
            int size = list.size();
            boolean seenStretch = false;

            GridPosition found = null;
            GridPosition s;
            int index;
            for(index = 0; index < size; ++index) {
                s = (GridPosition)list.get(index);
                Cell.BonusKind current = this.board.tileAt(s.row, s.col).bonus;
                Cell.BonusKind stretch = Cell.BonusKind.Stretch;
                if(current != stretch) {
                    // This branch only matters in forward mode, because in backward mode the loop
                    // stops at the first Stretch cell.
                    if(seenStretch && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.Hole) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.Torch) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.TorchOn) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.Pyramid) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.PyramidOn) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.LockerU) && this.board.tileAt(s.row, s.col).bonus != stretch) {
                        this.board.tileAt(s.row, s.col).bonus = stretch;
                        this.board.tileAt(s.row, s.col).changed = true;
                    }
                    continue;
                }

                if(!spreadForward) {
                    found = s;
                    break;
                }

                seenStretch = true;
            }

            // Only backward mode sets found, so this second pass runs only there.
            if(found != null) {
                for(size = list.size(), index = 0; index < size; ++index) {
                    s = (GridPosition)list.get(index);
                    if(!this.board.tileAt(s.row, s.col).isType(Cell.TileType.Hole) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.TorchOn) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.Torch) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.Pyramid) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.PyramidOn) && !this.board.tileAt(s.row, s.col).isType(Cell.TileType.LockerU) && this.board.tileAt(s.row, s.col).bonus != Cell.BonusKind.Stretch) {
                        this.board.tileAt(s.row, s.col).bonus = Cell.BonusKind.Stretch;
                        this.board.tileAt(s.row, s.col).changed = true;
                    }
                }
            }

        }
    }

    private void spawnHorizontalBlast(final int col, final int row, Cell.TileType tileType) {
        // Cells are 70 units square, and rows are flipped so that row 0 is drawn at the top. For
        // example, with a height of 9, row 0 has its center at y = 8.5 * 70 = 595.
        float x = (col + 0.5F) * 70.0F;
        float y = (this.board.height - 1 - row + 0.5F) * 70.0F;
        final TextureImage glow = new TextureImage(Assets.getInstance().getRegion("light_special"));
        glow.setPosition(x - glow.getWidth() / 2.0F, y - glow.getHeight() / 2.0F);
        glow.setOrigin(1);
        glow.setScale(0.3F);
        glow.setColor(1.0F, 1.0F, 1.0F, 0.8F);
        // The glow grows from 0.3 to 8 times its size over 0.6s. Alpha starts fading after 0.15s
        // and reaches 0.2 at 0.5s. The glow is removed only after the longer 0.6s branch ends.
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0F, 8.0F, 0.6F), Actions.sequence(Actions.delay(0.15F), Actions.alpha(0.2F, 0.35F))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.fruitLayer2.addActor(glow);
        Vector2 screenPos = this.localToStageCoordinates(new Vector2(x, y));
        ParticleActor hLeft = new ParticleActor(this.atlas);
        hLeft.setPosition(screenPos.x, screenPos.y);
        hLeft.start();
        this.boardListener.addEffect(hLeft);
        ParticleActor hRight = new ParticleActor(this.atlas);
        hRight.setPosition(screenPos.x, screenPos.y);
        hRight.rotate(180.0F);
        hRight.start();
        this.boardListener.addEffect(hRight);
        // The lines start half a cell (35 units) below the cell center.
        screenPos = this.localToStageCoordinates(new Vector2(x, y - 35.0F));
        final Group lineLeft = ThunderEffect.createLine(tileType, screenPos.x, screenPos.y, true);
        // 800 units in 1.1428572s is 700 units per second. The vertical blast uses the same speed,
        // with 1344 units in 1.92s.
        lineLeft.addAction(Actions.sequence(Actions.moveBy(-800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineLeft.remove();
            }
        })));
        this.boardListener.addEffect(lineLeft);
        final Group lineRight = ThunderEffect.createLine(tileType, screenPos.x, screenPos.y, false);
        lineRight.setRotation(180.0F);
        lineRight.addAction(Actions.sequence(Actions.moveBy(800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineRight.remove();
            }
        })));
        this.boardListener.addEffect(lineRight);
        ThunderEffect thunderEffect = new ThunderEffect(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                // The blast's own cell is skipped, so only the other picked cells are removed
                // here.
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        // Stretch is spread within each cell group separately, so a Stretch cell only marks cells
        // in its own group.
        ArrayList groups = thunderEffect.getCellGroups();

        for(int index = 0; index < groups.size(); ++index) {
            this.stretchCells((MatchList)groups.get(index), false);
        }

        this.animLayer.addActor(thunderEffect);
        this.soundPlayer.play(SoundManager.SoundEffect.Thunder);
    }

    private void lightTorch(int row, int col) {
        this.soundPlayer.play(SoundManager.SoundEffect.FireOn);
        this.board.tileAt(row, col).init(Cell.TileType.TorchOn);
        Actor tv = this.getTileView(row, col, true);
        if(tv instanceof BlockerView) {
            ((BlockerView)tv).updateIcon(this.board.tileAt(row, col));
        }

        if(this.boardListener != null) {
            this.boardListener.onTorchLit(tv);
        }

        // The idle check runs after the torch is lit, so lighting the last torch can report the
        // board as idle at once.
        if(this.board.isBoardIdle(true) && this.boardListener != null) {
            this.boardListener.onIdle();
        }

    }

    private void updateTileSprite(int row, int col) {
        Actor tileView = this.getTileView(row, col, false);
        if(this.board.tileAt(row, col).bonus != Cell.BonusKind.None) {
            if(tileView == null) {
                BoardCell sprite = new BoardCell(this.board.tileAt(row, col));
                sprite.setPosition((float)row * 70.0F, (float)(this.board.height - 1 - col) * 70.0F);
                // Index 0 puts the bonus sprite beneath everything else already in the base layer.
                this.baseLayer.addActorAt(0, sprite);
                this.tileSprites[row][col] = sprite;
            }

        } else {
            // Without a bonus, any existing sprite is dropped and its slot is cleared, so the next
            // bonus creates a fresh sprite.
            if(tileView != null) {
                tileView.remove();
                this.tileSprites[row][col] = null;
            }

        }
    }

    private void spawnAreaBlast(final int col, final int row, Cell.TileType tileType) {
        final ThunderStorm storm = new ThunderStorm(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        ArrayList diagonals = storm.getDiagonals();
        AbstractCollection<GridPosition> resultList = new MatchList();

        // Each diagonal spreads Stretch on its own, the same way line blasts handle their groups.
        for(int index = 0; index < diagonals.size(); ++index) {
            MatchList diagonal = (MatchList) diagonals.get(index);
            this.stretchCells(diagonal, false);
            resultList.addAll(diagonal);
        }

        this.animLayer.addActor(storm);
        this.soundPlayer.play(SoundManager.SoundEffect.Thunder);
    }

    private void spawnVerticalBlast(final int col, final int row, Cell.TileType tileType) {
        float x = (col + 0.5F) * 70.0F;
        float y = (this.board.height - 1 - row + 0.5F) * 70.0F;
        final TextureImage glow = new TextureImage(Assets.getInstance().getRegion("light_special"));
        glow.setPosition(x - glow.getWidth() / 2.0F, y - glow.getHeight() / 2.0F);
        glow.setOrigin(1);
        glow.setScale(0.3F);
        glow.setColor(1.0F, 1.0F, 1.0F, 0.8F);
        glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(8.0F, 8.0F, 0.6F), Actions.sequence(Actions.delay(0.15F), Actions.alpha(0.2F, 0.35F))), Actions.run(new Runnable() {
            @Override
            public void run() {
                glow.remove();
            }
        })));
        this.fruitLayer2.addActor(glow);

        Vector2 screenPos = this.localToStageCoordinates(new Vector2(x, y));
        ParticleActor vUp = new ParticleActor(this.atlas);
        vUp.setPosition(screenPos.x, screenPos.y);
        vUp.rotate(90.0F);
        vUp.start();
        this.boardListener.addEffect(vUp);
        ParticleActor vDown = new ParticleActor(this.atlas);
        vDown.setPosition(screenPos.x, screenPos.y);
        vDown.rotate(-90.0F);
        vDown.start();
        this.boardListener.addEffect(vDown);
        screenPos = this.localToStageCoordinates(new Vector2(x, y - 35.0F));
        final Group line = ThunderEffect.createLine(tileType, screenPos.x, screenPos.y, true);
        // The lines are rotated by 90 and -90 degrees so they travel up and down the column
        // instead of across the row.
        line.setRotation(90.0F);
        line.addAction(Actions.sequence(Actions.moveBy(0.0F, -1344.0F, 1.9200001F), Actions.run(new Runnable() {
            @Override
            public void run() {
                line.remove();
            }
        })));
        this.boardListener.addEffect(line);
        final Group lineDown = ThunderEffect.createLine(tileType, screenPos.x, screenPos.y, true);
        lineDown.setRotation(-90.0F);
        lineDown.addAction(Actions.sequence(Actions.moveBy(0.0F, 1344.0F, 1.9200001F), Actions.run(new Runnable() {
            @Override
            public void run() {
                lineDown.remove();
            }
        })));
        this.boardListener.addEffect(lineDown);
        ThunderVertical thunderVertical = new ThunderVertical(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        ArrayList list = thunderVertical.getCellGroups();

        for(int index = 0; index < list.size(); ++index) {
            this.stretchCells((MatchList)list.get(index), false);
        }
        this.animLayer.addActor(thunderVertical);
        this.soundPlayer.play(SoundManager.SoundEffect.Thunder);
    }

    private void spawnThunderStrike(final int col, final int row, final Cell.TileType tileType, boolean withFollowUp) {
        float colF = (float)col;
        float x = (colF + 0.5F) * 70.0F;
        float y = (this.board.height - 1 - row + 0.5F) * 70.0F;
        if(withFollowUp) {
            final TextureImage glow = new TextureImage(Assets.getInstance().getRegion("light_special"));
            // This glow is centered on the cell's top-right corner rather than its center, because
            // x is (col + 1) * 70 and y has no half-cell offset.
            glow.setPosition((colF + 1.0F) * 70.0F - glow.getWidth() / 2.0F, (this.board.height - 1 - row) * 70.0F - glow.getHeight() / 2.0F);
            glow.setOrigin(1);
            glow.setScale(0.3F);
            glow.setColor(1.0F, 1.0F, 1.0F, 0.8F);
            // This glow is larger and slower than the line-blast glow: it grows to 9 times its
            // size over 0.8s.
            glow.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9.0F, 9.0F, 0.8F), Actions.sequence(Actions.delay(0.15F), Actions.alpha(0.35F, 0.4F))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    glow.remove();
                }
            })));
            this.fruitLayer2.addActor(glow);
        }

        Vector2 screenPos = this.localToStageCoordinates(new Vector2(x, y));
        ParticleActor cloud = new ParticleActor(this.atlas);
        cloud.setPosition(screenPos.x, screenPos.y);
        cloud.start();
        this.boardListener.addEffect(cloud);
        ParticleActor cloudTop = new ParticleActor(this.atlas);
        cloudTop.setPosition(screenPos.x, screenPos.y);
        cloudTop.rotate(180.0F);
        cloudTop.start();
        this.boardListener.addEffect(cloudTop);
        // The thunder cloud sits one cell above the target
        float cloudY = (this.board.height - 1 - row - 1 + 0.5F) * 70.0F;
        screenPos = this.localToStageCoordinates(new Vector2(x, cloudY));
        ParticleActor thunderCloud = FileUtils.createEffect("thunder_cloud", "cloud");
        thunderCloud.setPosition(screenPos.x, screenPos.y);
        thunderCloud.start();
        this.boardListener.addEffect(thunderCloud);
        ParticleActor thunderCloudFlipped = FileUtils.createEffect("thunder_cloud", "cloud");
        thunderCloudFlipped.setPosition(screenPos.x, screenPos.y);
        thunderCloudFlipped.rotate(180.0F);
        thunderCloudFlipped.start();
        this.boardListener.addEffect(thunderCloudFlipped);
        screenPos = this.localToStageCoordinates(new Vector2(x, cloudY - 35.0F));
        final Group mainLine = LightningLine.createLine(tileType, screenPos.x, screenPos.y, true);
        mainLine.addAction(Actions.sequence(Actions.moveBy(-800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                mainLine.remove();
            }
        })));
        this.boardListener.addEffect(mainLine);
        final Group leftLine = LightningLine.createLine(tileType, screenPos.x, screenPos.y, false);
        leftLine.setRotation(180.0F);
        leftLine.addAction(Actions.sequence(Actions.moveBy(800.0F, 0.0F, 1.1428572F), Actions.run(new Runnable() {
            @Override
            public void run() {
                leftLine.remove();
            }
        })));
        this.boardListener.addEffect(leftLine);
        LightningLine strike = new LightningLine(col, row, tileType, this.board, new GameView.PickListener() {
            @Override
            public void onPick(int pickedCol, int pickedRow) {
                if (col != pickedCol || row != pickedRow) {
                    BoardController.this.removeJewelAt(pickedCol, pickedRow, true, true, 50, true, true);
                }

            }
        });
        // Here the stretch work is skipped unless the goal is positive, whereas stretchCells
        // itself only checks for nonzero.
        if(this.board.levelState.stretchGoal > 0) {
            Cell.BonusKind current = this.board.tileAt(col, row).bonus;
            Cell.BonusKind stretch = Cell.BonusKind.Stretch;
            if(current == stretch) {
                // The cell below is checked with inView before it is read. Only Hole is excluded
                // here, unlike the longer exclusion list in stretchCells.
                int below = row + 1;
                if(this.board.inView(col, below)) {
                    Cell bottom = this.board.tileAt(col, below);
                    if(!bottom.isType(Cell.TileType.Hole) && bottom.bonus != stretch) {
                        bottom.bonus = stretch;
                        bottom.changed = true;
                    }
                }
            }

            ArrayList groups = strike.getCellGroups();
            for(int index = 0; index < groups.size(); ++index) {
                this.stretchCells((MatchList)groups.get(index), false);
            }
        }

        if(withFollowUp) {
            // Only a strike with a follow-up schedules another strike, and that strike is passed
            // false, so the chain ends after one repeat.
            strike.setOnFinish(new GameView.Callback() {
                @Override
                public void run() {
                    BoardController.this.spawnLightningStrike(col, row, tileType, false);
                }
            });
        }

        this.animLayer.addActor(strike);
        this.soundPlayer.play(SoundManager.SoundEffect.Thunder);
    }
}
