/*
 * Models a tile-matching board as a grid of Cell objects indexed [x][y], where a GridPosition's
 * row field holds x and its col field holds y. setLevel sizes the grid from the current mission
 * and generates each start area's cells from seven-digit level codes. It rerolls random cells
 * until no ready-made group remains and a move exists, then builds the slide lines with
 * registerPath. settleBoard moves tiles down those lines, diagonally around obstacles, and refills
 * line heads, using the movable table that adjustMovable rebuilds whenever dirty is set;
 * findGroups and findMatches scan only the viewSize square at viewLeft/viewTop.
 */
package app.game;

import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Board {

    /**
     * The tile types that may start or join a run in findGroups and that linkGroups pairs with
     * icon_special; icon_special is itself listed, so two special tiles also pair.
     */
    private static List<Cell.TileType> matchTypes = Arrays.asList(Cell.TileType.Type1, Cell.TileType.Type2, Cell.TileType.Type3, Cell.TileType.Type4, Cell.TileType.Type5, Cell.TileType.Type6, Cell.TileType.icon_special);
    /**
     * fillBoard appends here the line position of every doubled cell it populates.
     */
    public MatchList pendingMatches = new MatchList();
    /**
     * Parallel to lines by index, one entry per start flag: null marks a line that gets no refill,
     * otherwise the entry is the point one step before the line's first cell, where a refilled
     * tile's fall path begins.
     */
    public ArrayList<GridPosition> lineAnchors = new ArrayList<>();
    /**
     * Each line lists, in travel order, every cell a tile slides through from index 0 to its last
     * entry; registerPath builds them and stores on each cell both the line and the cell's own
     * entry in it.
     */
    public ArrayList<ArrayList<GridPosition>> lines = new ArrayList<>();
    public LevelManager level;
    public LevelManager.Mission levelState;
    /**
     * setLevel replaces width and height with the mission's col and row counts; the 9 here only
     * sizes the constructor's arrays.
     */
    public int width = 9;
    public int height = 9;
    /**
     * The view is a viewSize square whose corner is viewLeft in x and viewTop in y; group scans,
     * the hint search, idle checks and clearFlags stay inside it.
     */
    public int viewSize = 9;
    public int viewTop = 0;
    public int viewLeft = 0;
    /**
     * Set by setLevel from edge rows and columns made wholly of holes: each such top row subtracts
     * one and each bottom row adds one to horizontalShift, and left and right columns do the same
     * to verticalShift.
     */
    public int horizontalShift = 0;
    public int verticalShift = 0;
    public boolean shifted = false;
    /**
     * After setLevel this equals the number of start areas generated, one past the last index of
     * startPoints.
     */
    public int pathIndex = 0;
    /**
     * Area origins from the level manager's scrolls list: row gives viewLeft and col gives
     * viewTop.
     */
    public ArrayList<GridPosition> startPoints;
    private Cell[][] grid;
    /**
     * False for the leading run of inactive cells in an anchored line, true for the rest of that
     * line and for unanchored lines; settleBoard refills only empty cells marked false, and
     * switchAndFall moves tiles only into empty cells marked true.
     */
    private boolean[][] movable;
    private MatchList pool = new MatchList();
    /**
     * Set whenever a cell's active state may have changed; adjustMovable rebuilds movable only
     * while it is set, then clears it.
     */
    private boolean dirty;

    /**
     * Default 9 by 9 arrays; setLevel allocates new ones sized for the level.
     */
    public Board() {
        grid = new Cell[width][height];
        movable = new boolean[width][height];
    }

    private void randomPower() {
        LevelManager.Mission mission = levelState;
        int collectPower = mission.collectPower;
        if (collectPower > 0 && mission.collectPowerStart == collectPower) {
            GridPosition target = new GridPosition(-1, -1);
            int lineCount = lines.size();
            boolean found = false;

            for (int lineIndex = 0; lineIndex < lineCount && !found; ++lineIndex) {
                ArrayList<GridPosition> line = lines.get(lineIndex);
                int lineSize = line.size();
                for (int index = 0; index < lineSize && !found; ++index) {
                    int x = line.get(index).row;
                    int y = line.get(index).col;
                    Cell cell = grid[x][y];
                    LevelManager.Mission current = levelState;
                    int power = current.collectPower;
                    // The mission fields do not change inside the loop, so this repeats the test
                    // made above; the cell itself must be inactive and of a matchable type.
                    if (power > 0 && current.collectPowerStart == power && !cell.active && Cell.isMatchable(cell.getType())) {
                        // only the first two cells of a line can receive the power tile
                        if (index >= 2) {
                            break;
                        }
                        target.row = x;
                        target.col = y;
                        if (MathUtils.random(1, 4) == 1) {
                            found = true;
                        }
                    }
                }
            }

            // A row of -1 means no candidate was found. Decrementing collectPowerStart breaks the
            // equality tested at the top, so later calls place nothing more.
            if (target.row != -1) {
                --levelState.collectPowerStart;
                grid[target.row][target.col].init(Cell.TileType.Power);
            }
        }
    }

    /**
     * Turns the three other cells of a two-by-two tile anchored at (x, y) into Child cells
     * pointing back to it: (x+1, y), (x+1, y-1) and (x, y-1). Requires x + 1 < width and y >= 1.
     * In setLevel's scan row y-1 is already built, so those two are re-initialised in place, while
     * (x+1, y) does not exist yet and gets a new Cell; when the scan reaches it, its Child type
     * and parent are carried over.
     */
    private void addChildCells(int x, int y) {
        grid[x + 1][y] = new Cell(Cell.TileType.Child);
        grid[x + 1][y].parent = new GridPosition(x, y);
        grid[x + 1][y].marked = true;
        grid[x + 1][y - 1].init(Cell.TileType.Child);
        grid[x + 1][y - 1].parent = new GridPosition(x, y);
        grid[x + 1][y - 1].marked = true;
        grid[x][y - 1].init(Cell.TileType.Child);
        grid[x][y - 1].parent = new GridPosition(x, y);
        grid[x][y - 1].marked = true;
    }

    /**
     * Tries to move the solid tile at from diagonally when the straight step to `to` is blocked:
     * the destination is one of the two cells beside `to` across the direction of travel, and it
     * must be empty and movable. The direction comes from the flags of `to`'s line entry when they
     * are active, which happens just after a path break, and otherwise from the coordinate
     * difference. Example: from (3,2) to (3,3) gives stepX 0 and stepY 1, so (2,3) is tried, then
     * (4,3). Returns true when the tile moved.
     */
    private boolean switchAndFall(int fromX, int fromY, int toX, int toY) {
        boolean found;
        int stepX;
        int stepY;
        CellState flags = grid[toX][toY].linePosition.flags;
        if (flags != null && flags.isActive) {
            stepX = flags.offsetX != 0.0F ? 1 : 0;
            stepY = flags.offsetY != 0.0F ? 1 : 0;
        } else {
            stepX = Math.abs(toX - fromX);
            stepY = Math.abs(toY - fromY);
        }

        // the two cells beside the target, across the direction of the move
        int sideX = toX - stepY;
        int sideY = toY - stepX;
        int otherX = toX + stepY;
        int otherY = toY + stepX;
        // The first side lies below `to` in one coordinate, so only lower bounds are checked; it
        // is refused when it is already on the tile's fall path, so the tile does not step back,
        // or when it belongs to the same line object as the tile's cell.
        if (sideX >= 0 && sideY >= 0 && grid[sideX][sideY].isType(Cell.TileType.sqEmpty) && movable[sideX][sideY]) {
            if (grid[fromX][fromY].fallPath.contains(grid[sideX][sideY].linePosition)) {
                return false;
            }
            if (grid[fromX][fromY].line == grid[sideX][sideY].line) {
                return false;
            }

            found = true;
        } else if (otherX >= width || otherY >= height || !grid[otherX][otherY].isType(Cell.TileType.sqEmpty) || !movable[otherX][otherY]) {
            found = false;
            sideX = 0;
            sideY = 0;
        } else {
            if (grid[fromX][fromY].fallPath.contains(grid[otherX][otherY].linePosition)) {
                return false;
            }

            sideX = otherX;
            sideY = otherY;
            found = true;
        }

        if (found) {
            // After the swap the tile sits at (sideX, sideY) and the empty cell at from. A tile
            // making its first move gets its old position as the first path point so its animation
            // starts there; the new position is appended in every case.
            grid[fromX][fromY].swapWith(grid[sideX][sideY]);
            if (grid[sideX][sideY].fallPath.size() == 0) {
                grid[sideX][sideY].fell = true;
                grid[sideX][sideY].fallPath.add(grid[fromX][fromY].linePosition);
            }
            grid[sideX][sideY].fallPath.add(grid[sideX][sideY].linePosition);

            // Continues the fall: for each line containing the new position, except where it is
            // that line's last entry, slideSegment carries the tile further along.
            int lineCount = lines.size();
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                int position = lines.get(lineIndex).indexOf(grid[sideX][sideY].linePosition);
                if (position >= 0 && position < lines.get(lineIndex).size() - 1) {
                    slideSegment(position, lines.get(lineIndex));
                }
            }
        }
        return found;
    }

    /**
     * Applies one level code to an existing cell. Tile code 0 or a hole id keeps the type and
     * clears marked; any other id marks the cell fixed and re-initialises it, and non-matchable
     * types lose their chain, ice and super-chain layers. Each layer digit then applies only when
     * larger than the cell's current value. Example: "0130204" means tile 01, bonus 3, chain 0,
     * ice 2 and extra code 4.
     */
    private void populateCell(Cell cell, String code) {
        boolean wasActive = cell.active;
        if (code.length() < 7) {
            // A short code is right-padded with zeros to seven digits, so "12" becomes "1200000".
            // The layout is a two-digit tile code, then the bonus, chain level and ice level
            // digits, then a two-digit extra code.
            code = String.format("%-7s", code).replace(' ', '0');
        }

        int value = Integer.parseInt(code.substring(0, 2));
        if (value != 0 && !Cell.isHoleId(value)) {
            cell.marked = true;
            cell.init(Cell.tileFromId(value));
            if (!Cell.isMatchable(cell.getType())) {
                cell.chainLevel = 0;
                cell.iceLevel = 0;
                cell.superChainLevel = 0;
            }
        } else {
            cell.marked = false;
        }

        value = Integer.parseInt("" + code.charAt(2));
        // A bonus digit of 5 is skipped here, while generateCell applies it. Because the clearing
        // above runs first, a non-matchable cell still receives a chain or ice level when its
        // digit is above zero.
        if (value > cell.bonusLevel && value != 5) {
            cell.applyBonus(value, levelState.missionType);
        }

        value = Integer.parseInt("" + code.charAt(3));
        if (value > cell.chainLevel) {
            cell.setChainLevel(value);
        }

        value = Integer.parseInt("" + code.charAt(4));
        if (value > cell.iceLevel) {
            cell.setIceLevel(value);
        }

        value = Integer.parseInt(code.substring(5, 7));
        if (value > cell.superChainLevel) {
            cell.applyExtraCode(value);
        }
    }

    /**
     * Adds candidate unless it shares a position with a group already present. On the first
     * overlap found, the higher count wins, with ties keeping the existing group, and the method
     * returns at once, so the list is never iterated after it changes. Example: an existing
     * four-in-a-row with count 3 is replaced by an overlapping candidate with count 6.
     */
    private void groupAdd(CellListGroup groups, MatchList candidate) {
        int groupCount = groups.size();
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            MatchList existing = groups.get(groupIndex);
            int candidateSize = candidate.size();
            for (int posIndex = 0; posIndex < candidateSize; posIndex++) {
                if (existing.containsPosition(candidate.get(posIndex))) {
                    // overlapping groups: keep the one with the higher count
                    if (candidate.getCount() > existing.getCount()) {
                        groups.remove(existing);
                        groups.add(candidate);
                    }
                    return;
                }
            }
        }

        groups.add(candidate);
    }

    /**
     * Appends to path the corner points of the route from line[start] to line[end]: start only
     * when path is empty, then each intermediate entry that has flags or where the route turns,
     * then end. Example: line (0,0),(0,1),(0,2),(1,2),(2,2) with start 0 and end 4 adds (0,0),
     * (0,2) and (2,2), since only (0,2) keeps the previous row but not the next.
     */
    private void addRouteCorners(MatchList path, ArrayList<GridPosition> line, int start, int end) {
        if (path.size() == 0) {
            path.add(line.get(start));
        }

        // keep only the corner points of the route between start and end
        for (int index = start + 1; index < end; ++index) {
            if (grid[line.get(index).row][line.get(index).col].linePosition.flags != null || line.get(index).row == line.get(index - 1).row && line.get(index).row != line.get(index + 1).row || line.get(index).col == line.get(index - 1).col && line.get(index).col != line.get(index + 1).col) {
                path.add(line.get(index));
            }
        }

        path.add(line.get(end));
    }

    /**
     * For each line, walks from index 0 and marks cells not movable while they are inactive and
     * the line has an anchor; at the first active cell, or at once for an unanchored line, that
     * cell and every later one become movable. Example: an anchored line of inactive, inactive,
     * active, inactive gives false, false, true, true.
     */
    private void adjustMovable() {
        if (dirty) {
            dirty = false;
            int lineCount = lines.size();

            for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                ArrayList<GridPosition> line = lines.get(lineIndex);
                boolean anchored = lineAnchors.get(lineIndex) != null;
                int lineSize = line.size();

                for (int index = 0; index < lineSize; ++index) {
                    int x = line.get(index).row;
                    int y = line.get(index).col;
                    if (!grid[x][y].active && anchored) {
                        movable[x][y] = false;
                    } else {
                        for (int rest = index; rest < lineSize; ++rest) {
                            movable[line.get(rest).row][line.get(rest).col] = true;
                        }
                        break;
                    }
                }
            }

        }
    }

    private void setHole(Cell cell, int x, int y) {
        cell.isType(Cell.TileType.Hole);
    }

    /**
     * Builds a new cell from a level code padded as in populateCell. Tile code 0 draws a random
     * type from 1 to level.type and leaves the cell unmarked, so setLevel's recolouring may change
     * it; any other code marks it fixed. Holes skip the layer digits, and other cells take every
     * digit unconditionally, a bonus of 5 included.
     */
    private Cell generateCell(String code) {
        int length = code.length();
        boolean fixed = true;
        if (length < 7) {
            code = String.format("%-7s", code).replace(' ', '0');
        }

        int typeCode = Integer.parseInt(code.substring(0, 2));
        if (typeCode == 0) {
            typeCode = MathUtils.random(1, this.level.type);
            fixed = false;
        }

        Cell cell = new Cell(Cell.tileFromId(typeCode));
        cell.marked = fixed;
        if (!cell.isType(Cell.TileType.Hole)) {
            cell.applyBonus(Integer.parseInt("" + code.charAt(2)), this.levelState.missionType);
            cell.setChainLevel(Integer.parseInt("" + code.charAt(3)));
            cell.setIceLevel(Integer.parseInt("" + code.charAt(4)));
            cell.applyExtraCode(Integer.parseInt(code.substring(5, 7)));
        }

        return cell;
    }

    /**
     * If the solid tile at index has an empty cell or an open hole next, it moves to the farthest
     * empty cell reachable through empties and open holes, stopping at the first other cell.
     * Requires index + 1 < line.size(). Example: tile, empty, open hole, empty, tile puts the tile
     * at index 3, crossing the hole.
     */
    private void slideSegment(int index, ArrayList<GridPosition> line) {
        int x = line.get(index).row;
        int y = line.get(index).col;
        int next = index + 1;
        int nextY = line.get(next).col;
        int nextX = line.get(next).row;
        if (grid[x][y].isSolid() && (grid[nextX][nextY].isType(Cell.TileType.sqEmpty) || grid[nextX][nextY].isOpenHole())) {
            int size = line.size();
            int target = index;
            for (; next < size; next++) {
                if (grid[line.get(next).row][line.get(next).col].isType(Cell.TileType.sqEmpty)) {
                    target = next;
                } else if (!grid[line.get(next).row][line.get(next).col].isOpenHole()) {
                    break;
                }
            }
            if (target != index) {
                grid[x][y].swapWith(grid[line.get(target).row][line.get(target).col]);
                grid[line.get(target).row][line.get(target).col].fell = true;
                // The moved cell's fall path collects the corner points of the route it travelled,
                // from index to target.
                addRouteCorners(grid[line.get(target).row][line.get(target).col].fallPath, line, index, target);
            }
        }
    }

    /**
     * For a run of three or more, looks for same-type, ice-free cells lying across the run from
     * one member, taking the first member that has at least two such cells on its two sides
     * combined. Whether the first two members share row picks which coordinate the scan varies.
     * Four extra cells set count 6; otherwise, unless the count is already 6, both branches below
     * end in setCount(4). Example: run (2,5),(3,5),(4,5) with matching (2,4) and (2,3) gives count
     * 4 and five cells.
     */
    private void extendGroup(MatchList group) {
        MatchList extra = new MatchList();
        if (group.get(0).row == group.get(1).row) {
            for (int index = 0; index < group.size(); index++) {
                GridPosition position = group.get(index);

                for (int x = position.row - 1; x >= 0 && this.inView(x, position.col) && this.grid[position.row][position.col].isType(this.grid[x][position.col].getType()) && this.grid[x][position.col].iceLevel == 0; --x) {
                    extra.add(new GridPosition(x, position.col));
                }

                for (int x = position.row + 1; x < this.width && this.inView(x, position.col) && this.grid[position.row][position.col].isType(this.grid[x][position.col].getType()) && this.grid[x][position.col].iceLevel == 0; ++x) {
                    extra.add(new GridPosition(x, position.col));
                }

                if (extra.size() >= 2) {
                    break;
                }

                extra.clear();
            }
        } else {
            for (int index = 0; index < group.size(); index++) {
                GridPosition position = group.get(index);

                for (int y = position.col - 1; y >= 0 && this.inView(position.row, y) && this.grid[position.row][position.col].isType(this.grid[position.row][y].getType()) && this.grid[position.row][y].iceLevel == 0; --y) {
                    extra.add(new GridPosition(position.row, y));
                }

                for (int y = position.col + 1; y < this.height && this.inView(position.row, y) && this.grid[position.row][position.col].isType(this.grid[position.row][y].getType()) && this.grid[position.row][y].iceLevel == 0; ++y) {
                    extra.add(new GridPosition(position.row, y));
                }

                if (extra.size() >= 2) {
                    break;
                }

                extra.clear();
            }
        }

        if (extra.size() >= 2) {
            if (extra.size() == 4) {
                group.setCount(6);
            }

            if (group.getCount() != 6) {
                if (extra.get(0).row != group.get(0).row && extra.get(0).row != group.get(group.size() - 1).row) {
                    group.setCount(4);
                } else {
                    int direction = group.get(0).col - extra.get(0).col;

                    int index;
                    for (index = 1; index < extra.size() && (group.get(0).col - extra.get(index).col) * direction >= 0; ++index) {
                    }

                    group.setCount(4);
                }
            }

            group.addAll(extra);
        }
    }

    /**
     * For each member, collects up to reach cells (one, or two when longReach) of the same type
     * and without ice at increasing col. It adds nothing when a member of a three-cell group
     * yields two cells, when the member at index 1 yields none, or when the first member of a pair
     * yields none. Example with reach 1: pair (4,2),(5,2) with matching (4,3) and (5,3) becomes a
     * four-cell square.
     */
    private void extendBeyond(MatchList group, boolean longReach) {
        MatchList extra = new MatchList();
        int reach = longReach ? 2 : 1;

        for (int index = 0; index < group.size(); ++index) {
            GridPosition position = group.get(index);
            int added = 0;

            for (int y = position.col + 1; y <= position.col + reach && this.inView(position.row, y) && this.grid[position.row][position.col].isType(this.grid[position.row][y].getType()) && this.grid[position.row][y].iceLevel == 0; ++y) {
                extra.add(new GridPosition(position.row, y));
                added++;
            }

            if (group.size() == 3 && added == 2 || added == 0 && (index == 1 || index == 0 && group.size() == 2)) {
                return;
            }
        }

        group.addAll(extra);
    }

    /**
     * Expands each level path of corner points into a dense line by stepping one cell at a time
     * along each straight segment. An entry with row -1 marks a break: the entry before it gets
     * locked flags offset half a cell in its direction of travel, and the entry after it starts a
     * new segment with active flags offset half a cell away from the point that follows. A break
     * needs two points before it, and the point after it must be followed by one more. Every cell
     * on a path must exist before this runs.
     */
    private void registerPath() {
        if (!this.level.paths.isEmpty()) {
            int pathCount = this.level.paths.size();

            for (int pathNumber = 0; pathNumber < pathCount; ++pathNumber) {
                ArrayList<GridPosition> line = new ArrayList<>();
                this.lines.add(line);
                List<GridPosition> path = this.level.paths.get(pathNumber);
                line.add(path.get(0));
                int pathSize = path.size();

                for (int index = 1; index < pathSize; index++) {
                    float offset = -0.5F;
                    // an entry with row == -1 marks a break in the path
                    if (path.get(index).row == -1) {
                        CellState state = new CellState();
                        state.isLocked = true;
                        GridPosition previous = path.get(index - 1);
                        GridPosition beforePrevious = path.get(index - 2);
                        if (previous.row == beforePrevious.row) {
                            if (previous.col > beforePrevious.col) {
                                offset = 0.5F;
                            }

                            state.offsetY = offset;
                        } else {
                            if (previous.row > beforePrevious.row) {
                                offset = 0.5F;
                            }

                            state.offsetX = offset;
                        }

                        // The flags go on the GridPosition object held in the line, which becomes
                        // the cell's linePosition below, so switchAndFall reads them from there.
                        line.get(line.size() - 1).flags = state;
                    } else {
                        GridPosition current = path.get(index);
                        GridPosition previous = path.get(index - 1);
                        if (previous.row == -1) {
                            // The point after a break is added on its own; no cells are filled in
                            // between it and the point before the break.
                            line.add(new GridPosition(current.row, current.col));
                            CellState state = new CellState();
                            state.isActive = true;
                            GridPosition following = path.get(index + 1);
                            if (following.row == current.row) {
                                if (following.col <= current.col) {
                                    offset = 0.5F;
                                }

                                state.offsetY = offset;
                            } else {
                                if (following.row <= current.row) {
                                    offset = 0.5F;
                                }

                                state.offsetX = offset;
                            }

                            line.get(line.size() - 1).flags = state;
                        } else if (current.row == previous.row && current.col != previous.col) {
                            int y = previous.col;
                            while (y != current.col) {
                                y += current.col > previous.col ? 1 : -1;
                                line.add(new GridPosition(current.row, y));
                            }
                        } else if (current.col == previous.col && current.row != previous.row) {
                            int x = previous.row;
                            while (x != current.row) {
                                x += current.row > previous.row ? 1 : -1;
                                line.add(new GridPosition(x, current.col));
                            }
                        }
                    }
                }

                // A cell lying on two lines keeps the line assigned last.
                for (int index = 0; index < line.size(); ++index) {
                    this.grid[line.get(index).row][line.get(index).col].linePosition = line.get(index);
                    this.grid[line.get(index).row][line.get(index).col].line = line;
                }
            }

            // lines.get(index) requires at least as many lines as start flags.
            int flagCount = this.level.startFlags.size();

            for (int index = 0; index < flagCount; ++index) {
                if (this.level.startFlags.get(index).booleanValue()) {
                    ArrayList<GridPosition> line = this.lines.get(index);
                    // Example: first cells (3,0) then (3,1) give the anchor (3,-1), a point off
                    // the grid that this class uses as the first point of a refilled tile's fall
                    // path.
                    if (line.size() > 1) {
                        // anchor sits one step before the first cell, opposite to the second
                        this.lineAnchors.add(new GridPosition(line.get(0).row + (line.get(0).row - line.get(1).row), line.get(0).col + (line.get(0).col - line.get(1).col)));
                    } else {
                        this.lineAnchors.add(new GridPosition(line.get(0).row, line.get(0).col));
                    }
                } else {
                    this.lineAnchors.add(null);
                }
            }

        }
    }

    public static boolean isMatchType(Cell.TileType type) {
        return matchTypes.contains(type);
    }

    /**
     * Re-applies the current mission's codes to every cell lying on a line through populateCell,
     * after resetting each Start counter to its goal; cells on no line are not touched. Codes are
     * read as grid[y][x], so the mission's grid of codes must be non-null. Ends with dirty set so
     * settleBoard rebuilds movable, then calls randomPower.
     */
    public void fillBoard() {
        LevelManager.Mission mission = this.level.getCurrentMission();
        this.levelState = mission;
        mission.collectPowerStart = mission.collectPower;
        mission.collectPower2Start = mission.collectPower2;
        mission.findKeyStart = mission.findKey;
        mission.clearBlockerSpecialStart = mission.clearBlockerSpecial;
        int lineCount = lines.size();

        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            ArrayList<GridPosition> line = lines.get(lineIndex);
            int lineSize = line.size();

            for (int index = 0; index < lineSize; ++index) {
                int x = line.get(index).row;
                int y = line.get(index).col;
                String code = levelState.grid[y][x];
                populateCell(grid[x][y], code);
                if (grid[x][y].doubled) {
                    pendingMatches.add(grid[x][y].linePosition);
                }

                setHole(grid[x][y], x, y);
            }
        }

        dirty = true;
        randomPower();
    }

    /**
     * Puts a random obstacle on the cell at (x, y), which must lie inside the board since tileAt
     * returns null outside it. Kinds 1 and 2 set the chain level, kind 3 the ice level and kind 4
     * a blocker tile whose variant follows the strength; the cell is then made active.
     */
    public void placeBlocker(int x, int y) {
        Cell cell = tileAt(x, y);
        int kind = MathUtils.random(1, 4);
        int levelNumber = level.level;
        int strength;
        // Strength grows with level number: below 15 it is 1, below 40 it is 2, below 65 it is 2
        // or 3, and from 65 on 3 or 4. Example: level 50 with kind 3 gives ice level 2 or 3.
        if (levelNumber < 15) {
            strength = 1;
        } else if (levelNumber < 40) {
            strength = 2;
        } else if (levelNumber < 65) {
            strength = MathUtils.random(2, 3);
        } else {
            strength = MathUtils.random(3, 4);
        }

        switch (kind) {
            case 1:
            // Kinds 1 and 2 both set the chain level.
            case 2:
                cell.chainLevel = strength;
                break;
            case 3:
                cell.iceLevel = strength;
                break;
            case 4:
                Cell.TileType blocker = Cell.TileType.blocker;
                switch (strength) {
                    case 1:
                        blocker = Cell.TileType.blocker;
                        break;
                    case 2:
                        blocker = Cell.TileType.blocker2;
                        break;
                    case 3:
                        blocker = Cell.TileType.blocker3;
                        break;
                    case 4:
                        blocker = Cell.TileType.blocker4;
                }

                cell.init(blocker);
        }

        cell.active = true;
    }

    /**
     * Clears active for a cell with no chain, ice or super-chain layer that is neither monster,
     * blocker nor doubled. dirty is set only when active really goes from true to false, so
     * movable is rebuilt just when needed.
     */
    public void unmarkIfIdle(Cell cell) {
        if (cell.iceLevel == 0 && cell.chainLevel == 0 && cell.superChainLevel == 0 && !cell.isType(Cell.TileType.monster) && !cell.isType(Cell.TileType.blocker) && !cell.doubled) {
            if (cell.active) {
                dirty = true;
            }

            cell.active = false;
        }
    }

    /**
     * Clears the locked flag and super-chain source of every cell in the view window.
     */
    public void clearFlags() {
        int top = this.viewTop;
        int bottom = this.viewSize + top;

        for (int y = top; y < bottom; ++y) {
            int left = this.viewLeft;
            int right = this.viewSize + left;

            for (int x = left; x < right; ++x) {
                this.grid[x][y].locked = false;
                this.grid[x][y].superChainSource = null;
            }
        }
    }

    public MatchList findAllMatches() {
        return this.findMatches(true);
    }

    /**
     * Searches the view window for a swap that yields a group: each occupied cell is swapped with
     * its occupied neighbour at y - 1 and at x - 1, findSwapGroups is asked, and the swap is
     * undone. A hit fills result with the two swapped positions followed by the first group's
     * other members. Without randomize the first hit returns; with it, each hit returns on a
     * 1-in-4 roll and otherwise the last hit is kept. An empty result means no swap in the window
     * yields a group.
     */
    public MatchList findMatches(boolean randomize) {
        MatchList result = new MatchList();
        int left = this.viewLeft;
        int right = this.viewSize + left;

        for (int x = left; x < right; ++x) {
            int top = this.viewTop;
            int bottom = this.viewSize + top;

            for (int y = top; y < bottom; ++y) {
                GridPosition position = new GridPosition(x, y);
                if (this.grid[x][y].isOccupied()) {
                    if (y > 0 && this.inView(x, y - 1)) {
                        Cell neighbour = this.grid[x][y - 1];
                        if (neighbour != null && neighbour.isOccupied()) {
                            // try the swap, look for groups, then swap back
                            this.swapTiles(x, y, x, y - 1);
                            // findSwapGroups scans the whole window, so a group anywhere in it
                            // counts, not only one through the swapped cells. Trial swaps go
                            // through swapTiles, so a doubled cell sets dirty.
                            CellListGroup groups = this.findSwapGroups(position, new GridPosition(x, y - 1));
                            this.swapTiles(x, y, x, y - 1);
                            if (!groups.isEmpty()) {
                                result.clear();
                                result.add(position);
                                result.add(new GridPosition(x, y - 1));
                                MatchList first = groups.get(0);
                                int firstSize = first.size();

                                for (int index = 0; index < firstSize; index++) {
                                    GridPosition member = first.get(index);
                                    if (!result.containsPosition(member)) {
                                        result.add(member);
                                    }
                                }

                                if (MathUtils.random(1, 4) == 1 || !randomize) {
                                    return result;
                                }
                            }
                        }
                    }

                    if (x > 0) {
                        Cell neighbour = this.grid[x - 1][y];
                        if (neighbour != null && neighbour.isOccupied() && this.inView(x - 1, y)) {
                            this.swapTiles(x, y, x - 1, y);
                            CellListGroup groups = this.findSwapGroups(position, new GridPosition(x - 1, y));
                            this.swapTiles(x, y, x - 1, y);
                            if (!groups.isEmpty()) {
                                result.clear();
                                result.add(position);
                                result.add(new GridPosition(x - 1, y));
                                MatchList first = groups.get(0);
                                int firstSize = first.size();

                                for (int index = 0; index < firstSize; index++) {
                                    GridPosition member = first.get(index);
                                    if (!result.containsPosition(member)) {
                                        result.add(member);
                                    }
                                }

                                if (MathUtils.random(1, 4) == 1 || !randomize) {
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Exchanges two cells' contents and sets dirty when either holds a doubled cell after the
     * exchange, so movable is rebuilt before the next settle.
     */
    public void swapTiles(int x1, int y1, int x2, int y2) {
        this.grid[x1][y1].swapWith(this.grid[x2][y2]);
        if (this.grid[x1][y1].doubled || this.grid[x2][y2].doubled) {
            this.dirty = true;
        }
    }

    /**
     * Applies the next mission's code for (x, y) to the current cell, when a next mission exists.
     * A nonzero tile code that is not a hole id replaces the type. For matchable cells, a chain
     * digit above 0 makes the cell active with that chain level, first giving blocker, empty or
     * icon_special cells a random regular type; an ice digit raises ice only when higher. The
     * bonus and extra-code digits are not read here.
     */
    public void applyCellDefaults(int x, int y) {
        LevelManager.Mission nextMission = this.level.getNextMission();
        if (nextMission != null) {
            Cell cell = this.tileAt(x, y);
            String code = nextMission.grid[y][x];
            if (code.length() < 7) {
                code = String.format("%-7s", code).replace(' ', '0');
            }

            int value = Integer.parseInt(code.substring(0, 2));
            if (value != 0 && !Cell.isHoleId(value)) {
                cell.init(Cell.tileFromId(value));
            }

            if (Cell.isMatchable(cell.getType())) {
                value = Integer.parseInt("" + code.charAt(3));
                if (value > 0) {
                    if (cell.isType(Cell.TileType.blocker) || cell.isEmpty() || cell.isType(Cell.TileType.icon_special)) {
                        cell.init(Cell.tileFromId(MathUtils.random(1, this.level.type)));
                    }

                    cell.active = true;
                    cell.chainLevel = value;
                }

                value = Integer.parseInt("" + code.charAt(4));
                if (value > 0 && cell.iceLevel < value) {
                    cell.active = true;
                    cell.iceLevel = value;
                }

            }
        }
    }

    /**
     * Lets tiles settle until nothing moves. Each round slides tiles along every line in
     * firstLine..lastLine, refills unmovable empty cells of anchored lines in that range, then
     * allows at most one diagonal switchAndFall per line. The first and last lines with a diagonal
     * move become the next round's range; the first round covers all lines, and the loop ends
     * after a round with no diagonal move.
     */
    public void settleBoard() {
        this.adjustMovable();
        int lastLine = this.lines.size() - 1;
        // One fade-in delay per line, kept across rounds so later refills on the same line keep
        // counting up.
        ArrayList<Float> delays = new ArrayList<>(this.lines.size());

        for (int index = 0; index <= lastLine; ++index) {
            delays.add(0.0F);
        }

        int lineCount = this.lines.size();
        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            ArrayList<GridPosition> line = this.lines.get(lineIndex);
            int lineSize = line.size();

            // fell is cleared first so that only tiles moved during this call end up flagged.
            for (int index = 0; index < lineSize; ++index) {
                this.grid[line.get(index).row][line.get(index).col].fell = false;
            }
        }

        int firstLine = 0;
        boolean moved;
        do {
            for (int lineIndex = firstLine; lineIndex <= lastLine; ++lineIndex) {
                ArrayList<GridPosition> line = this.lines.get(lineIndex);

                // Slides start next to the line's end and work back toward index 0, so lower tiles
                // move first and leave room for those above.
                for (int index = line.size() - 2; index >= 0; --index) {
                    this.slideSegment(index, line);
                }
            }

            // emptyCount covers every line, not just the current range; the refill loop counts it
            // down and forces a pending power tile once it reaches zero.
            int emptyCount = 0;
            int allLines = this.lines.size();
            for (int lineIndex = 0; lineIndex < allLines; ++lineIndex) {
                ArrayList<GridPosition> line = this.lines.get(lineIndex);
                int lineSize = line.size();

                for (int index = 0; index < lineSize; ++index) {
                    if (this.grid[line.get(index).row][line.get(index).col].isType(Cell.TileType.sqEmpty)) {
                        emptyCount++;
                    }
                }
            }

            LevelManager.Mission mission = this.levelState;
            // remaining counts, over both power goals, tiles already placed but not yet collected.
            // A power tile may spawn this round only while some are still to be placed and either
            // none are waiting or a 1-in-5 roll hits. Example: collectPower 3 with one collected
            // and one still to place gives 3 - 1 - 1 = 1 waiting, so only the roll allows a spawn.
            int remaining = mission.collectPower - mission.collectPowerDone - mission.collectPowerStart + (mission.collectPower2 - mission.collectPower2Done - mission.collectPower2Start);
            int roll = MathUtils.random(1, 5);
            boolean spawnPower = this.levelState.collectPowerStart > 0 && (remaining == 0 || roll == 2);

            // refill empty cells at the start of every anchored line
            for (; firstLine <= lastLine; ++firstLine) {
                if (this.lineAnchors.get(firstLine) != null) {
                    ArrayList<GridPosition> line = this.lines.get(firstLine);

                    // Cells are visited from the line's end backwards, so the deepest empty cell
                    // gets delay 0. A refilled tile's fall path starts at the anchor and follows
                    // the route corners to its cell. While spawning is allowed, each refill
                    // becomes Power on a 1-in-4 roll or once emptyCount has fallen to zero, and at
                    // most one per round.
                    for (int index = line.size() - 1; index >= 0; --index) {
                        int x = line.get(index).row;
                        int y = line.get(index).col;
                        if (this.grid[x][y].isType(Cell.TileType.sqEmpty) && !this.movable[x][y]) {
                            Cell.TileType type = Cell.tileFromId(MathUtils.random(1, this.level.type));
                            --emptyCount;
                            if (spawnPower && (MathUtils.random(1, 4) == 2 || emptyCount <= 0)) {
                                type = Cell.TileType.Power;
                                --this.levelState.collectPowerStart;
                                spawnPower = false;
                            }

                            this.grid[x][y].init(type);
                            this.grid[x][y].refilled = true;
                            this.grid[x][y].fadeInDelay = delays.get(firstLine);
                            // Each refill on the same line starts with a later fadeInDelay, so
                            // new tiles fade in one after another. The values run 0, then 0.085,
                            // then 0.17, and so on.
                            delays.set(firstLine, delays.get(firstLine) + 0.085F);
                            this.grid[x][y].fallPath.clear();
                            this.grid[x][y].fell = true;
                            this.grid[x][y].fallPath.add(this.lineAnchors.get(firstLine));
                            this.addRouteCorners(this.grid[x][y].fallPath, line, 0, index);
                            Cell.isMatchable(type);
                        }
                    }
                }
            }

            int totalLines = this.lines.size();
            moved = false;
            lastLine = -1;
            firstLine = -1;

            for (int lineIndex = 0; lineIndex < totalLines; ++lineIndex) {
                ArrayList<GridPosition> line = this.lines.get(lineIndex);
                int end = line.size() - 1;

                // Diagonal pass: for each consecutive pair, a solid tile whose next cell is
                // neither empty nor an open hole tries switchAndFall; the first success ends that
                // line's scan and records the line in the next round's range.
                for (int index = 0; index < end; ) {
                    int fromX = line.get(index).row;
                    int fromY = line.get(index).col;
                    index++;
                    int toY = line.get(index).col;
                    int toX = line.get(index).row;
                    if (!this.grid[fromX][fromY].isSolid() || this.grid[toX][toY].isType(Cell.TileType.sqEmpty) || this.grid[toX][toY].isOpenHole() || !this.switchAndFall(fromX, fromY, toX, toY)) {
                        continue;
                    }

                    if (firstLine == -1) {
                        firstLine = lineIndex;
                    }

                    lastLine = lineIndex;
                    moved = true;
                    break;
                }
            }
        } while (moved);
    }

    /**
     * Returns at most one group, the first one findGroups meets.
     */
    public CellListGroup findAnyGroup() {
        return this.findGroups(false);
    }

    public CellListGroup findSwapGroups(GridPosition first, GridPosition second) {
        return this.linkGroups(first, second, false);
    }

    /**
     * Decides whether swapping first and second counts as a move by itself. When one is
     * icon_special and the other any match type, or both have stackCount of at least 2, the result
     * is one group holding just the two positions. Otherwise it falls back to findGroups over the
     * view. Example: icon_special swapped with a Type3 tile returns the pair with no scan.
     */
    public CellListGroup linkGroups(GridPosition first, GridPosition second, boolean collectAll) {
        Cell firstCell = grid[first.row][first.col];
        Cell.TileType special = Cell.TileType.icon_special;
        if ((!firstCell.isType(special) || !matchTypes.contains(grid[second.row][second.col].getType())) && (!grid[second.row][second.col].isType(special) || !matchTypes.contains(grid[first.row][first.col].getType()))) {
            if (grid[first.row][first.col].stackCount < 2 || grid[second.row][second.col].stackCount < 2) {
                return this.findGroups(collectAll);
            }
        }

        CellListGroup groups = new CellListGroup();
        MatchList pair = new MatchList();
        pair.add(first);
        pair.add(second);
        groups.add(pair);
        return groups;
    }

    /**
     * Scans the view window first along x within each y, then along y within each x. A run starts
     * at an ice-free match-type cell and grows while the next cell is the same type and ice-free;
     * runs of three or more become groups, and along x a pair becomes a group when extendBeyond
     * grows it to four or more. With collectAll false the first group found is returned; with it
     * true, runs along x are also extended and all groups are merged through groupAdd.
     */
    public CellListGroup findGroups(boolean collectAll) {
        CellListGroup groups = new CellListGroup();

        for (int y = this.viewTop; y < this.viewSize + this.viewTop; ++y) {
            int left = this.viewLeft;
            int end = this.viewSize + left;
            int lastStart = end - 2;

            // Runs start only before lastStart, leaving the final pair for the check after this
            // loop. Example: viewLeft 0 and viewSize 9 give end 9 and lastStart 7, so runs start
            // at x up to 6.
            for (int x = left; x < lastStart; ++x) {
                if (matchTypes.contains(this.grid[x][y].getType()) && this.grid[x][y].iceLevel == 0) {
                    MatchList run = new MatchList();
                    run.add(new GridPosition(x, y));

                    int next;
                    for (next = x + 1; next < end; ++next) {
                        if (!this.grid[x][y].isSameType(this.grid[next][y]) || this.grid[next][y].iceLevel != 0) {
                            break;
                        }

                        run.add(new GridPosition(next, y));
                    }

                    if (run.size() >= 3) {
                        // Runs of five or more get count 6. Runs of four get 3 when horizontal and
                        // 2 when vertical, and a horizontal run always has the same col in every
                        // cell.
                        if (run.size() >= 5) {
                            run.setCount(6);
                        } else if (run.size() == 4) {
                            run.setCount(run.get(0).col == run.get(1).col ? 3 : 2);
                        }

                        if (collectAll) {
                            this.extendGroup(run);
                            if (run.size() == 3) {
                                // A plain three-cell run that extendGroup left unchanged may still
                                // gain cells from extendBeyond with the long reach.
                                this.extendBeyond(run, collectAll);
                            }
                        }

                        this.groupAdd(groups, run);
                        if (!collectAll) {
                            return groups;
                        }
                    } else if (run.size() == 2) {
                        this.extendBeyond(run, collectAll);
                        if (run.size() >= 4) {
                            this.groupAdd(groups, run);
                            if (!collectAll) {
                                return groups;
                            }
                        }
                    }

                    // Skips the cells already in the run; the loop's increment then moves x past
                    // it. Example: matching cells at x 0 to 3 and a different one at 4 set x to 3,
                    // so the next start is 4.
                    x = next - 1;
                }
            }

            // the last pair of the row is not reached by the loop above
            if (isMatchType(this.grid[lastStart][y].getType()) && this.grid[lastStart][y].iceLevel == 0 && this.grid[lastStart][y].isSameType(this.grid[end - 1][y]) && this.grid[end - 1][y].iceLevel == 0) {
                MatchList pair = new MatchList();
                pair.add(new GridPosition(lastStart, y));
                pair.add(new GridPosition(end - 1, y));
                this.extendBeyond(pair, collectAll);
                if (pair.size() >= 4) {
                    this.groupAdd(groups, pair);
                    if (!collectAll) {
                        return groups;
                    }
                }
            }
        }

        // The pass along y checks plain runs only, with no pair or extension handling.
        for (int x = this.viewLeft; x < this.viewSize + this.viewLeft; ++x) {
            int top = this.viewTop;
            int end = this.viewSize + top;
            int lastStart = end - 2;

            for (int y = top; y < lastStart; ++y) {
                if (matchTypes.contains(this.grid[x][y].getType()) && this.grid[x][y].iceLevel == 0) {
                    MatchList run = new MatchList();
                    run.add(new GridPosition(x, y));

                    int next;
                    for (next = y + 1; next < end && this.grid[x][y].isSameType(this.grid[x][next]) && this.grid[x][next].iceLevel == 0; ++next) {
                        run.add(new GridPosition(x, next));
                    }

                    if (run.size() > 2) {
                        if (run.size() >= 5) {
                            run.setCount(6);
                        } else if (run.size() == 4) {
                            run.setCount(run.get(0).col == run.get(1).col ? 3 : 2);
                        }

                        this.groupAdd(groups, run);
                        if (!collectAll) {
                            return groups;
                        }
                    }

                    y = next - 1;
                }
            }
        }

        return groups;
    }

    /**
     * dirty is set when the cell was active before its reset, so movable is rebuilt.
     */
    public void resetCell(int x, int y) {
        Cell cell = this.grid[x][y];
        if (cell.active) {
            this.dirty = true;
        }

        cell.reset();
    }

    /**
     * Collects window cells holding a match type with stackCount 1 that are not active.
     */
    public ArrayList<GridPosition> findPlainJewels() {
        ArrayList<GridPosition> result = new ArrayList<>();
        int top = this.viewTop;
        int bottom = this.viewSize + top;

        for (int y = top; y < bottom; ++y) {
            int left = this.viewLeft;
            int right = this.viewSize + left;

            for (int x = left; x < right; ++x) {
                if (isMatchType(this.grid[x][y].getType()) && this.grid[x][y].stackCount == 1 && !this.grid[x][y].active) {
                    result.add(new GridPosition(x, y));
                }
            }
        }

        return result;
    }

    /**
     * Forces the next settleBoard to rebuild movable.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Loads the current mission of levelManager. Each start area's window is regenerated from
     * codes, retrying until no group of random cells survives at most ten recolour rounds and some
     * move exists; a retry restores the counters saved on the area's first pass. After all areas
     * it fills the remaining null cells with holes, links key blocks, folds surplus power tiles
     * into the goals, measures all-hole edges, drops the mission's codes and builds the lines.
     */
    public void setLevel(LevelManager levelManager) {
        this.pool.clear();
        this.lines.clear();
        this.lineAnchors.clear();
        this.level = levelManager;
        // startPoints is the level manager's own list, so the default (0, 0) start is added to
        // that list.
        this.startPoints = levelManager.scrolls;
        if (this.startPoints.isEmpty()) {
            this.startPoints.add(new GridPosition(0, 0));
        }

        this.pathIndex = 0;
        this.levelState = levelManager.getCurrentMission();
        // The arrays are made afresh for every level, so no cell of a previous level is read
        // below.
        this.height = this.levelState.row;
        this.width = this.levelState.col;
        this.grid = new Cell[this.width][this.height];
        this.movable = new boolean[this.width][this.height];

        this.dirty = true;
        this.viewTop = this.startPoints.get(0).col;
        this.viewLeft = this.startPoints.get(0).row;
        this.levelState.collectPowerStart = this.levelState.collectPower;
        this.levelState.collectPower2Start = this.levelState.collectPower2;
        this.levelState.findKeyStart = this.levelState.findKey;
        int savedBlockerSpecialStart = 0;
        int savedFindKeyStart = 0;
        int savedPowerStart = 0;
        int savedCellType = 0;
        // firstPass is true only for the first try at each area: setHole runs and the counters are
        // saved only then.
        boolean firstPass = true;

        boolean failed;
        do {
            int top = this.viewTop;
            int bottom = this.viewSize + top;
            int powerCount = 0;
            int power2Count = 0;

            for (int y = top; y < bottom; ++y) {
                int left = this.viewLeft;
                int right = this.viewSize + left;

                for (int x = left; x < right; ++x) {
                    String code = this.levelState.grid[y][x];
                    Cell.TileType previousType = Cell.TileType.sqEmpty;
                    Cell previous = this.grid[x][y];
                    GridPosition previousParent;
                    if (previous != null) {
                        previousType = previous.getType();
                        previousParent = this.grid[x][y].parent;
                    } else {
                        previousParent = null;
                    }

                    // The cell from the previous try, or from an overlapping earlier area, is read
                    // before being replaced, so Child parts placed by a neighbouring large tile
                    // survive.
                    this.grid[x][y] = this.generateCell(code);
                    // child cells placed by a neighbouring large tile survive regeneration
                    if (previousType == Cell.TileType.Child) {
                        this.grid[x][y].init(previousType);
                        this.grid[x][y].parent = previousParent;
                    }

                    // A Boat covers (x, y) and (x+1, y): the right cell is rebuilt as a marked
                    // Child of it, and when the scan reaches that cell the carry-over above keeps
                    // it Child. Requires x + 1 < width.
                    if (this.grid[x][y].isType(Cell.TileType.Boat)) {
                        this.grid[x + 1][y] = new Cell(Cell.TileType.Child);
                        Cell partner = this.grid[x + 1][y];
                        partner.marked = true;
                        partner.parent = new GridPosition(x, y);
                    } else if (!this.grid[x][y].isType(Cell.TileType.BigLocker) && !this.grid[x][y].isType(Cell.TileType.Skeleton) && !this.grid[x][y].isType(Cell.TileType.BigPyramid) && !this.grid[x][y].isType(Cell.TileType.ColorLocker) && !this.grid[x][y].isType(Cell.TileType.BigSLocker)) {
                        // Power and Power2 tiles are tallied for the deduction made when the area
                        // succeeds.
                        if (this.grid[x][y].isType(Cell.TileType.Power)) {
                            powerCount++;
                        } else if (this.grid[x][y].isType(Cell.TileType.Power2)) {
                            power2Count++;
                        }
                    } else {
                        this.addChildCells(x, y);
                    }

                    if (firstPass) {
                        this.setHole(this.grid[x][y], x, y);
                    }
                }
            }

            if (firstPass) {
                LevelManager.Mission mission = this.levelState;
                savedBlockerSpecialStart = mission.clearBlockerSpecialStart;
                savedFindKeyStart = mission.findKeyStart;
                savedPowerStart = mission.collectPowerStart;
                savedCellType = mission.cellType;
            }

            // recolour random cells until no ready-made group remains; a group of fixed cells only
            // stays as the level codes place it
            CellListGroup groups = this.findGroups(true);
            // Removing groups made wholly of marked cells leaves each remaining group with an
            // unmarked member, which the pick loop below needs in order to end.
            groups.removeIf(found -> found.stream().allMatch(p -> this.grid[p.row][p.col].marked));
            failed = false;
            if (!groups.isEmpty()) {
                int attempts = 0;

                do {
                    int groupCount = groups.size();
                    for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                        MatchList group = groups.get(groupIndex);
                        GridPosition picked;
                        do {
                            picked = group.get(MathUtils.random(0, group.size() - 1));
                        } while (this.grid[picked.row][picked.col].marked);

                        // The replacement must differ from the current colour, so the level needs
                        // at least two types.
                        int color = Cell.typeToValue(this.grid[picked.row][picked.col].getType());

                        int newCode;
                        do {
                            newCode = MathUtils.random(1, this.level.type);
                        } while (newCode == color);

                        this.grid[picked.row][picked.col].setType(Cell.tileFromId(newCode));
                    }

                    groups = this.findGroups(true);
                    groups.removeIf(found -> found.stream().allMatch(p -> this.grid[p.row][p.col].marked));
                    // After more than ten rounds the area is marked failed and rebuilt from its
                    // codes, with random cells drawn afresh.
                    if (++attempts > 10) {
                        failed = true;
                        break;
                    }
                } while (!groups.isEmpty());
            }

            // findAllMatches returns empty only when no swap yields a group, so an area without
            // any move is also rebuilt.
            if (this.findAllMatches().isEmpty()) {
                failed = true;
            }

            if (!failed) {
                ++this.pathIndex;
                LevelManager.Mission mission = this.levelState;
                // Power tiles placed by codes reduce how many remain to spawn; the result may go
                // below zero, which is settled after the loop.
                mission.collectPowerStart -= powerCount;
                mission.collectPower2Start -= power2Count;
                // Moves the window to the next start area and marks its first pass; after the last
                // area pathIndex equals startPoints.size().
                if (this.pathIndex < this.startPoints.size()) {
                    this.viewTop = this.startPoints.get(this.pathIndex).col;
                    this.viewLeft = this.startPoints.get(this.pathIndex).row;
                    firstPass = true;
                    continue;
                }
            } else {
                // Restores the counters saved on the first pass so the retry starts from the same
                // mission state.
                LevelManager.Mission mission = this.levelState;
                mission.clearBlockerSpecialStart = savedBlockerSpecialStart;
                mission.findKeyStart = savedFindKeyStart;
                mission.collectPowerStart = savedPowerStart;
                mission.cellType = savedCellType;
            }

            firstPass = false;
        } while (failed || firstPass);

        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                // Cells outside every area's window are still null here; they become holes so the
                // full-board scans below can read every cell.
                if (this.grid[x][y] == null) {
                    this.grid[x][y] = new Cell(Cell.TileType.Hole);
                }
            }
        }

        // Each keyed cell spans a block extending toward higher x and lower y from itself, and all
        // cells of the block share one list of its positions. Key6V gives 2 columns by 3 rows and
        // Key9 3 by 3 through the default of 3 rows. Example: Key4 at (2,5) links (2,5), (3,5),
        // (2,4) and (3,4).
        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                Cell.KeyKind keyKind = this.grid[x][y].keyKind;
                if (keyKind != Cell.KeyKind.None) {
                    int rows = 3;
                    int columns;
                    switch (keyKind) {
                        case Key2H:
                            columns = 2;
                            rows = 1;
                            break;
                        case Key2V:
                            columns = 1;
                            rows = 2;
                            break;
                        case Key4:
                            columns = 2;
                            rows = 2;
                            break;
                        case Key6H:
                            columns = 3;
                            rows = 2;
                            break;
                        case Key6V:
                            columns = 2;
                            break;
                        case Key9:
                            columns = 3;
                            break;
                        default:
                            columns = 1;
                            rows = 1;
                            break;
                    }

                    List<GridPosition> connections = new ArrayList<>();

                    for (int row = y; row > y - rows; --row) {
                        for (int column = x; column < x + columns; ++column) {
                            connections.add(new GridPosition(column, row));
                            this.grid[column][row].keyGroup = connections;
                        }
                    }
                }
            }
        }

        this.viewSize = 9;
        LevelManager.Mission mission = this.levelState;
        int powerStart = mission.collectPowerStart;
        // Surplus power tiles from codes raise the goal. Example: a goal of 3 with five placed
        // gives a start of -2, so collectPower becomes 5 and the start 0.
        if (powerStart < 0) {
            mission.collectPower -= powerStart;
            mission.collectPowerStart = 0;
        }

        int power2Start = mission.collectPower2Start;
        if (power2Start < 0) {
            mission.collectPower2 -= power2Start;
            mission.collectPower2Start = 0;
        }

        this.horizontalShift = 0;
        this.verticalShift = 0;
        // Edges are measured only on boards no larger than 9 by 9. Example: rows 0, 7 and 8 made
        // only of holes give horizontalShift -1 + 2 = 1. shifted is set by the row counts alone.
        if (this.height <= 9 && this.width <= 9) {
            // count rows and columns made only of holes at each edge
            topRows:
            for (int y = 0; y < this.height; ++y) {
                for (int x = 0; x < this.width; ++x) {
                    if (!this.grid[x][y].isType(Cell.TileType.Hole)) {
                        break topRows;
                    }
                }

                --this.horizontalShift;
                this.shifted = true;
            }

            bottomRows:
            for (int y = this.height - 1; y >= 0; --y) {
                for (int x = 0; x < this.width; ++x) {
                    if (!this.grid[x][y].isType(Cell.TileType.Hole)) {
                        break bottomRows;
                    }
                }

                ++this.horizontalShift;
                this.shifted = true;
            }

            leftColumns:
            for (int x = 0; x < this.width; ++x) {
                for (int y = 0; y < this.height; ++y) {
                    if (!this.grid[x][y].isType(Cell.TileType.Hole)) {
                        break leftColumns;
                    }
                }

                --this.verticalShift;
            }

            rightColumns:
            for (int x = this.width - 1; x >= 0; --x) {
                for (int y = 0; y < this.height; ++y) {
                    if (!this.grid[x][y].isType(Cell.TileType.Hole)) {
                        break rightColumns;
                    }
                }

                ++this.verticalShift;
            }
        }

        // The codes are dropped only after every read of them above; registerPath runs after the
        // null cells were filled because it writes line data into each path cell.
        this.levelState.grid = null;
        this.registerPath();
        this.randomPower();
    }

    public void onUpdate() {
    }

    /**
     * Bounds-checked access that returns null outside the board.
     */
    public Cell tileAt(int x, int y) {
        return x >= 0 && x < this.width && y >= 0 && y < this.height ? this.grid[x][y] : null;
    }

    /**
     * Both cells must be occupied and orthogonal neighbours. Example: (2,3) and (3,3) qualify,
     * while (2,3) and (3,4) are two steps apart and do not. Both positions must lie inside the
     * grid, since it is indexed directly.
     */
    public boolean canSwap(GridPosition first, GridPosition second) {
        Cell firstCell = this.grid[first.row][first.col];
        Cell secondCell = this.grid[second.row][second.col];
        return firstCell.isOccupied() && secondCell.isOccupied() && Math.abs(first.row - second.row) + Math.abs(first.col - second.col) == 1;
    }

    /**
     * Reports whether the window holds no unfinished work. With nextArea true it returns false
     * when no area follows the current one, that is when pathIndex is at or past the last index of
     * startPoints. Ice counts as busy only when the mission's skeleton goal is 0 or less.
     */
    public boolean isBoardIdle(boolean nextArea) {
        if (nextArea && this.pathIndex >= this.startPoints.size() - 1) {
            return false;
        } else {
            int top = this.viewTop;
            int size = this.viewSize;
            int bottom = top + size;
            int right = this.viewLeft + size;

            for (int y = top; y < bottom; ++y) {
                for (int x = this.viewLeft; x < right; ++x) {
                    Cell cell = this.grid[x][y];
                    // Any cell with remaining layers, size, a rock backplane bonus or an
                    // unfinished special tile keeps the board busy.
                    if (cell.chainLevel > 0 || this.levelState.skeleton <= 0 && cell.iceLevel > 0 || cell.superChainLevel > 0 || cell.size > 0 || cell.bonusLevel > 0 && cell.bonus == Cell.BonusKind.RockBackplane || cell.isPower() || this.grid[x][y].isType(Cell.TileType.ToxicBlockerSpecial) || this.grid[x][y].isType(Cell.TileType.Torch) || this.grid[x][y].isType(Cell.TileType.FlipOn) || this.grid[x][y].isType(Cell.TileType.Spider)) {
                        return false;
                    }

                    // Cleared or doubled cells are busy; with a stretch goal, every cell must also
                    // carry the Stretch bonus or be a Hole or TorchOn.
                    Cell current = this.grid[x][y];
                    if (current.cleared || current.doubled || this.levelState.stretch > 0 && current.bonus != Cell.BonusKind.Stretch && !current.isType(Cell.TileType.Hole) && !this.grid[x][y].isType(Cell.TileType.TorchOn)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Half-open ranges: with viewLeft 9 and viewSize 9 it accepts x from 9 to 17.
     */
    public boolean inView(int x, int y) {
        return x >= this.viewLeft && x < this.viewLeft + this.viewSize && y >= this.viewTop && y < this.viewTop + this.viewSize;
    }

    /**
     * Every done counter must reach its goal, except clearBlockerSpecial, whose remaining count
     * must be 0 or less. Then each collectCounts entry must reach the collectTargets entry at the
     * same index, so collectTargets needs at least as many entries.
     */
    public boolean isLevelComplete() {
        LevelManager.Mission mission = this.levelState;
        boolean goalsDone = mission.clearChainDone >= mission.clearChain && mission.superChainDone >= mission.superChain && mission.cellTypeDone >= mission.cellType && mission.clearIceDone >= mission.clearIce && mission.clearBlockerDone >= mission.clearBlocker && mission.superChainDone >= mission.superChain && mission.findKeyDone >= mission.findKey && mission.collectPowerDone >= mission.collectPower && mission.collectPower2Done >= mission.collectPower2 && mission.clearBoxDone >= mission.clearBox && mission.findGoldDone >= mission.findGold && mission.clearTorchDone >= mission.clearTorch && mission.clearFlipDone >= mission.clearFlip && mission.clearBigLockerDone >= mission.clearBigLocker && mission.clearBlockerSpecial <= 0 && mission.stretchDone >= mission.stretch && mission.pyramidDone >= mission.pyramid && mission.skeletonDone >= mission.skeleton && mission.clearSpiderDone >= mission.clearSpider && mission.collectCoinDone >= mission.collectCoin && mission.bigPyramidDone >= mission.bigPyramid && mission.colorLockerDone >= mission.colorLocker && mission.collectBugDone >= mission.collectBug && mission.collectRockDone >= mission.collectRock && mission.collectSLockerDone >= mission.collectSLocker && mission.bigSLockerDone >= mission.bigSLocker;
        boolean collected = true;

        for (int index = 0; index < this.levelState.collectCounts.size(); ++index) {
            if (this.levelState.collectCounts.get(index).intValue() < this.levelState.collectTargets.get(index).intValue()) {
                collected = false;
            }
        }

        return goalsDone && collected;
    }

    public boolean isLocked(int x, int y) {
        Cell cell = this.grid[x][y];
        // Sized cells, iced cells and these tile types cannot be moved by the player.
        return cell.size > 0 || cell.iceLevel > 0 || cell.isType(Cell.TileType.Torch) || this.grid[x][y].isType(Cell.TileType.Child) || this.grid[x][y].isType(Cell.TileType.LockerU) || this.grid[x][y].isType(Cell.TileType.FlipOn) || this.grid[x][y].isType(Cell.TileType.Spider);
    }
}
