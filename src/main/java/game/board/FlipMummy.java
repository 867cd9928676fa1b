/*
 * Shows a mummy behind a sliding door: a round background, a white or red mummy sprite with an
 * animated eye, and the door inside a ClippedView laid over it. The cell's phase drives the door
 * by parity, with even phases sliding it up by its own height and odd phases sliding it back to 0
 * over the mummy. Phase 5 drops the mummy reference, and a later odd phase creates a new white
 * mummy that fades in beneath the door.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.thunder.AnimatedEffect;
import app.game.Cell;

public class FlipMummy extends Group {
    private final float scale = 0.7f;
    private TextureImage flipDoor;
    private Actor mummySprite;

    public FlipMummy(Cell jewel) {
        initView(jewel);
    }

    /**
     * Builds a group sized to the mummy image with the eye animation on top; the same code serves
     * the first view and the mummy brought back in updateFlip.
     */
    public static Actor createMummySprite(boolean white) {
        Group group = new Group();
        String mummyName;
        if (white) {
            mummyName = "flip_mummy_white";
        } else {
            mummyName = "flip_mummy_red";
        }
        TextureRegion region = Assets.getMainIconPak().findRegion(mummyName);
        Actor mummy = new TextureImage(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
        group.addActor(mummy);

        AnimatedEffect eye = new AnimatedEffect(Assets.getMainIconPak().createSprites("mummy_eye"), 0.2f);
        // A 0,0 origin makes the scale shrink toward the eye's lower-left corner, so its set
        // position stays put.
        eye.setOrigin(0, 0);
        eye.setScale(0.7777778f);
        eye.setPosition(8.555555f, 31.11111f);

        group.addActor(eye);
        group.setSize(mummy.getWidth(), mummy.getHeight());
        return group;
    }

    private void initView(Cell jewel) {
        TextureRegion region = Assets.getMainIconPak().findRegion("flip_bg");
        TextureImage circle = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        addActor(circle);

        // Phases 0 and 1 (one hit) show the white mummy, like the one brought back at phase 1;
        // phases 2 and 3 (two hits) show the red one.
        mummySprite = createMummySprite(jewel.phase < 2);
        mummySprite.setPosition(20.222223f, 3.8888888f);
        addActor(mummySprite);

        ClippedView doorGroup = new ClippedView();
        doorGroup.setPosition(15.555555f, 6.2222223f);

        region = Assets.getMainIconPak().findRegion("flip_door");
        flipDoor = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);

        doorGroup.setSize(flipDoor.getWidth(), flipDoor.getHeight());
        doorGroup.addActor(flipDoor);
        addActor(doorGroup);

        // Even phases start with the door raised by the group's height, fully outside the group's
        // bounds; odd phases keep it at 0.
        if (jewel.phase % 2 == 0) {
            flipDoor.setPosition(0, doorGroup.getHeight());
        }
        setSize(70, 70);
    }

    public Actor getMummySprite() {
        return mummySprite;
    }

    public void updateFlip(Cell jewel) {
        int phase = jewel.phase;
        if (phase % 2 == 0) {
            flipDoor.addAction(Actions.moveTo(0, flipDoor.getHeight(),
                    0.7f));
        } else if (phase == 5) {
            mummySprite = null;
        } else if (phase % 2 == 1) {
            flipDoor.addAction(Actions.moveTo(0, 0, 0.7f));
            if (mummySprite == null) {
                mummySprite = createMummySprite(true);
                mummySprite.setPosition(20.222223f, 3.8888888f);
                // Starts transparent and reaches full alpha over the door's 0.7 s slide;
                // addActorBefore keeps it below the door group in draw order.
                mummySprite.setColor(1f, 1f, 1f, 0f);
                addActorBefore(flipDoor.getParent(), mummySprite);
                mummySprite.addAction(Actions.alpha(1f, 0.7f));
            }
        }
    }
}
