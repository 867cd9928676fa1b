package game.board;

import game.scene.FileUtils;
import app.game.Cell;
import app.game.GridPosition;

/**
 * Runs when a hit animation ends. A stuck cell is removed from the board, a frozen one gets its
 * frozen effect again, and the sprite leaves the temporary layer.
 */
class HitFinishTask implements Runnable {
    final HitAnimTask task;

    HitFinishTask(HitAnimTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Cell cell = task.cell;
        cell.hidden = false;
        if (cell.stuck) {
            cell.stuck = false;
            GridPosition pos = task.pos;
            task.controller.removeJewelAt(pos.row, pos.col, false, true,
                    0, true, true);
        } else {
            if (cell.frozen) {
                FileUtils.pulse(task.sprite, 0.1f);
            }
        }

        // A sprite on the second fruit layer goes back to the main layer: at the bottom for iced
        // or blocker cells, otherwise on top.
        if (task.sprite.getParent() == task.controller.fruitLayer2) {
            if (cell.iceLevel > 0 || cell.isType(Cell.TileType.blocker)) {
                task.controller.fruitLayer.addActorAt(0, task.sprite);
            } else {
                task.controller.fruitLayer.addActor(task.sprite);
            }
        }
    }
}
