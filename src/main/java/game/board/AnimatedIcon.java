package game.board;

import app.thunder.BugSprite;
import app.game.Cell;

/**
 * Animated gem sprite centred in a 70x70 cell and scaled by 7/9; it is named after the cell type.
 */
public class AnimatedIcon extends k6.j_2 {
    BugSprite animation;

    public AnimatedIcon(Cell data) {
        animation = new BugSprite(data.getType().toString());
        animation.n0(animation.J()/2, animation.y()/2);
        animation.t0(0.7777778f);
        animation.q0((70 - animation.J()) / 2, (70 - animation.y()) / 2);
        K0(animation);
        v0(70, 70);
    }

    public void playAnimation(){
       animation.play();
    }

    public void stopAnimation(){
        animation.stop();
    }
}
