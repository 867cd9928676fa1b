package game.board;

import app.game.Cell;
import app.game.GridPosition;
import l6.b0_2;

/**
 * Updates the blocker icon, then bounces it: grows by 0.25 in 0.1 s, holds for 0.1 s, shrinks back
 * in 0.05 s, then finishes the hit.
 */
class HitAnimTask implements Runnable {
    final BoardController controller;
    final BlockerView sprite;
    final Cell cell;
    final GridPosition pos;

    HitAnimTask(BoardController controller, BlockerView sprite, Cell cell, GridPosition pos) {
        this.controller = controller;
        this.sprite = sprite;
        this.cell = cell;
        this.pos = pos;
    }

    @Override
    public void run() {
        sprite.updateIcon(cell);
        sprite.j(b0_2.F(b0_2.x(0.25f, 0.25f, 0.1f, h6.f_2.x),
                b0_2.e((0.1f)), b0_2.x(-0.25f, -0.25f, 0.05f, h6.f_2.x), b0_2.v(new HitFinishTask(this))));
    }
}
