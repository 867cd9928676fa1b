/*
 * Shows a spider behind a door that slides within a ClippedView: phase 0 puts the door a full
 * height up, phase 1 half a height, and phase 2 at 0 over the spider. The constructor places the
 * door at once and updateDoor animates to the same places over 0.7 s; any other phase leaves the
 * door at 0 when built and untouched by updateDoor.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.thunder.AnimatedEffect;
import app.game.Cell;

public class SpiderCard extends Group {
    private final float scale = 0.7f;
    private TextureImage door;
    private AnimatedEffect spiderSprite;

    public SpiderCard(Cell jewel) {
        initView(jewel);
    }

    private void initView(Cell jewel) {
        TextureRegion region = Assets.getMainIconPak().findRegion("spider_bg");
        TextureImage circle = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        addActor(circle);

        spiderSprite = new AnimatedEffect(Assets.getMainEffectPak().createSprites("spider"), 0.1f);
        // A 0,0 origin makes the scale shrink toward the lower-left, so the spider stays at (3,
        // 2).
        spiderSprite.setOrigin(0, 0);
        spiderSprite.setScale(0.7777778f);
        spiderSprite.setPosition(3.0f, 2.0f);
        addActor(spiderSprite);

        ClippedView doorGroup = new ClippedView();
        doorGroup.setPosition(2.3333335f, 0.0f);

        region = Assets.getMainIconPak().findRegion("spider_door");
        door = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);

        doorGroup.setSize(door.getWidth(), door.getHeight());
        doorGroup.addActor(door);
        addActor(doorGroup);

        // A door h high starts at y = h, h / 2 or 0 for phases 0, 1 and 2.
        switch (jewel.phase) {
            case 0:
                door.setPosition(0, doorGroup.getHeight());
                break;
            case 1:
                door.setPosition(0, doorGroup.getHeight()/2f);
                break;
            case 2:
                door.setPosition(0, 0);
                break;
        }
        setSize(70, 70);
    }

    /**
     * Gives callers the spider animation itself, separate from the door.
     */
    public Actor getSpiderSprite() {
        return spiderSprite;
    }

    public void updateDoor(Cell jewel) {
        switch (jewel.phase) {
            case 0:
                door.addAction(Actions.moveTo(0, door.getHeight(),
                        0.7f));
                break;
            case 1:
                // Phase 1 follows the closed phase 2, so the door starts from its closed place and
                // slides up to half its height.
                door.setPosition(0, 0);
                door.addAction(Actions.moveTo(0, door.getHeight()/2f, 0.7f));
                break;
            case 2:
                door.addAction(Actions.moveTo(0, 0, 0.7f));
                break;
        }
    }
}
