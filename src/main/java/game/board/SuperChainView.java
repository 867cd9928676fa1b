/*
 * Shows the super chain art with a centred count label inside a 70-unit cell. The label sits in a
 * transformable Container so its scale can pop each time the count changes.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.game.Cell;

public class SuperChainView extends Group {
    private int count = 0;
    private boolean animating = false;
    private TextLabel countLabel;

    public SuperChainView(Cell data){
        setSize(70, 70);

        TextureRegion resource = Assets.getMainIconPak().findRegion("super_chain");
        addActor(new TextureImage(resource, resource.getRegionWidth() * 0.7777778F, resource.getRegionHeight() * 0.7777778F));

        countLabel = new TextLabel(data.superChainLevel+"", "booster");
        countLabel.setAlignment(1);

        Container labelActor = new Container(countLabel);
        labelActor.setSize(countLabel.getWidth(), countLabel.getHeight());
        labelActor.setPosition(33, 12);
        // Transform must be on for the container's scale actions to affect the label. The centred
        // origin makes the pop grow from the middle.
        labelActor.setTransform(true);
        labelActor.setOrigin(1);
        addActor(labelActor);
    }

    private void updateLabel(int value){
        countLabel.setText(""+value);
        // Pops the label to 1.5× over 0.3 s, then snaps back to 1 at once, since the second
        // scaleTo has no duration.
        countLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, .3f), Actions.scaleTo(1f, 1f)));
    }

    /**
     * BlockerView.updateSuperChain calls this with the cell's new level, including a level of zero
     * just before it removes the view.
     */
    public void setCount(int count){
        updateLabel(count);
    }
}
