/*
 * Refreshes a blocker's icon for its cell, then pulses the sprite up by 0.25 and back, so its
 * scale ends where it began. The pulse ends by running a HitFinishTask that reads this task's
 * controller, sprite, cell and position fields.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;

import app.game.Cell;
import app.game.GridPosition;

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
        sprite.addAction(Actions.sequence(Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.sine),
                Actions.delay(0.1f), Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine), Actions.run(new HitFinishTask(this))));
    }
}
