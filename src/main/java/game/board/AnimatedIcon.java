/*
 * Wraps a BugSprite picked by the cell's type name in a 70×70 group, and passes attack start and
 * stop calls on to it.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.Group;

import app.thunder.BugSprite;
import app.game.Cell;

public class AnimatedIcon extends Group {
    BugSprite animation;

    public AnimatedIcon(Cell data) {
        animation = new BugSprite(data.getType().toString());
        animation.setOrigin(animation.getWidth()/2, animation.getHeight()/2);
        animation.setScale(0.7777778f);
        // Centres the unscaled sprite in the 70-unit cell. Because the origin is the sprite's
        // centre, the 7/9 scale then shrinks it evenly around that point.
        animation.setPosition((70 - animation.getWidth()) / 2, (70 - animation.getHeight()) / 2);
        addActor(animation);
        setSize(70, 70);
    }

    public void playAnimation(){
       animation.startAttack();
    }

    public void stopAnimation(){
        animation.stopAttack();
    }
}
