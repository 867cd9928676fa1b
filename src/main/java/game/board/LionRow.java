/*
 * Shows one cell where each spawnLion call replaces the current lion picture with a new one. The
 * new picture is revealed in a fragment that grows from the previous fragment's height to the new
 * lion's height over one second. Index 0 is the last picture: it ends the sequence, and once its
 * reveal finishes a looping yellow glow is added behind the whole cell. Calls after that are
 * ignored.
 */
package game.board;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.thunder.AnimatedEffect;
import game.scene.Assets;

public class LionRow extends Group {

    private static final float CELL_SIZE = 70;
    private boolean finished;
    private Actor currentLion;

    public LionRow() {
        buildBackground();
    }

    private void buildBackground() {
        TextureRegion textureRegion = Assets.getMainIconPak().findRegion("lion_bg");
        // The background and every lion use the same scale factor, so they stay aligned inside the
        // cell.
        TextureImage textureImage = new TextureImage(textureRegion, textureRegion.getRegionWidth() * 0.7777778f, textureRegion.getRegionHeight() * 0.7777778f);
        addActor(textureImage);
        setSize(CELL_SIZE, CELL_SIZE);
    }

    public void spawnLion(int index) {
        if (finished) {
            return;
        }

        if (index == 0) {
            // The finished flag is set before the animation, so later calls return at once even
            // while this reveal is still running.
            finished = true;
        }

        // Окошко со львом начинается с высоты предыдущего льва и вырастает до высоты нового
        float fragmentHeight = currentLion != null ? currentLion.getHeight() : 1;

        ClippedView fragment= new ClippedView();
        fragment.setSize(CELL_SIZE, fragmentHeight);

        TextureRegion textureRegion = Assets.getMainIconPak().findRegion("lion" + index);
        TextureImage lion = new TextureImage(textureRegion, textureRegion.getRegionWidth() * 0.7777778f, textureRegion.getRegionHeight() * 0.7777778f);
        fragment.addActor(lion);

        fragment.addAction(Actions.sequence(
            Actions.sizeTo(CELL_SIZE, lion.getHeight(), 1),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        // This is checked when the animation ends, so only the index 0 reveal adds
                        // the glow.
                        AnimatedEffect glow = new AnimatedEffect(Assets.getMainEffectPak().createSprites("light_yellow"), .11f);
                        glow.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
                        glow.setOrigin(glow.getWidth() / 2f, 0);
                        glow.setScale(0.62222224f);
                        // With the origin at the bottom centre, scaling keeps the glow centred, so
                        // centring its unscaled width in the cell is enough.
                        glow.setPosition((CELL_SIZE - glow.getWidth()) / 2f, 5);
                        // Index 0 draws the glow beneath the background and the lion.
                        addActorAt(0, glow);
                    }
                }
            })
        ));
        addActor(fragment);

        if (currentLion != null) {
            // The old fragment is removed right away; its height was already read as the new
            // fragment's starting height.
            currentLion.remove();
        }
        currentLion = fragment;
    }
}
