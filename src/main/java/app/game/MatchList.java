/*
 * List of matched grid positions with a count that callers set apart from size(); containsPosition
 * matches by coordinates through sameAs.
 */
package app.game;

import java.util.ArrayList;

public class MatchList extends ArrayList<GridPosition> {
	private int count = 0;

	public int getCount() {
		return this.count;
	}

	public boolean containsPosition(GridPosition p) {
		for (GridPosition pos : this) {
			if (pos.sameAs(p))
				return true;
		}
		return false;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// Positions are joined with no separator, for example "Matches: (1, 2)(3, 4)".
		String result = new String("Matches: ");
		String formattedPosition;
		for (int i = 0; i < this.size(); i++) {
			formattedPosition = new String("(" + this.get(i).row + ", "
					+ this.get(i).col + ")");
			result += formattedPosition;
		}

		return result;
	}
}
