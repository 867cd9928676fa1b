/*
 * Plain mutable holder for a cell's active and locked flags and its x/y offsets.
 */
package app.game;

public class CellState {
	public boolean isActive;
	public boolean isLocked;
	public float offsetX, offsetY;
}
