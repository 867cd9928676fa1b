/*
 * Row and column pair, -1 and -1 until set, carrying a CellState; sameAs compares coordinates
 * only.
 */
package app.game;

public class GridPosition {
	public int row = -1;
	public int col = -1;
	public CellState flags;

	public boolean sameAs(GridPosition other) {
		return row == other.row && col == other.col;
	}

	public GridPosition(GridPosition other) {
		row = other.row;
		col = other.col;
		// Copies share the same CellState object.
		flags = other.flags;
	}

	public GridPosition() {
	}

	public GridPosition(int r, int c) {
		row = r;
		col = c;
	}
}
