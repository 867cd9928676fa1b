/*
 * Builds a 140 by 70 card with a scrolling back wave, a rocking boat that carries a count label,
 * and a front wave drawn over the boat; addRock later refreshes the count from the cell and drops
 * a rock image on top.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.game.Cell;

public class BoatCard extends Group {
    TextLabel label;

    public BoatCard(Cell jewel) {
        TextureRegion region = Assets.getMainIconPak().findRegion("water_back");
        Actor back = new WaveSprite(region, 2.2f, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        addActor(back);

        Group boat = new Group();
        region = Assets.getMainIconPak().findRegion("boat");
        Actor image = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        boat.addActor(image);
        boat.setSize(image.getWidth(), image.getHeight());
        // Origin alignment 4 is the bottom, so the boat rocks about its base.
        boat.setOrigin(4);
        addActor(boat);

        label = new TextLabel(jewel.size + "", "fntBoat");
        label.setSize(32, 22);
        label.setPosition(29, 33);
        label.setAlignment(1);
        boat.addActor(label);
        // Rotating +5 then -5 brings the angle back to 0 at the end of every 2.4 s cycle.
        boat.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(5, 1.2f), Actions.rotateBy(-5, 1.2f))));

        region = Assets.getMainIconPak().findRegion("water_front");
        Actor front = new WaveSprite(region, 2.2f, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        addActor(front);
        setSize(140, 70);
    }

    public Actor addRock(Cell jewel){
        // A size of 0 or less shows a blank instead of the number.
        label.setText(jewel.size > 0 ? jewel.size + "" : " ");
        Actor rock = new TextureImage(Assets.getMainIconPak().findRegion("rock"), 63f, 55f);
        rock.setPosition(18, 15);
        // Each call adds another rock above the front wave and hands it back to the caller.
        addActor(rock);
        return rock;
    }
}
