package app.game;

import java.util.ArrayList;

/**
 * The match groups found on the board, each a MatchList of positions.
 */
public class CellListGroup extends ArrayList<MatchList> {

	/**
	 * True when any group holds a position with the same row and col.
	 */
	public boolean contains(GridPosition p) {
		// Checks the groups in order and stops at the first group that holds p.
		for (MatchList group : this) {
			if (group.containsPosition(p))
				return true;
		}
		return false;
	}
}
