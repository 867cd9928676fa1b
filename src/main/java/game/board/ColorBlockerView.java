/*
 * Shows a 140×140 colour blocker: a background plus five circled tile icons on an inner group that
 * turns a full circle every 15 s. Each icon carries its TileType as its user object and is kept in
 * a list, so removeIcon can hand a matching one back to the caller. playRotation spins, enlarges
 * and fades the view, plays a sound, and finally removes the view's parent.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import game.scene.Assets;
import app.audio.SoundManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import app.game.Cell;

public class ColorBlockerView extends Group {
    /**
     * Icons are stored in creation order. removeIcon takes an icon out of this list but leaves its
     * actor on screen.
     */
    private List<Actor> icons;

    public ColorBlockerView(Cell cell) {
        addActor(new TextureImage(Assets.getMainIconPak().findRegion("color_blocker_bg"), 140, 140));

        Group group = new Group();
        group.setSize(140, 140);
        // With a centred origin, the forever rotation below turns the icon ring around the middle
        // of the blocker.
        group.setOrigin(1);
        addActor(group);

        icons = new ArrayList<>();

        // The bundle needs at least five entries; the positions are in 140-unit art space and
        // scaled by 7/9 in addColorIcon.
        addColorIcon(group, cell.bundle.get(0), 63, 119);
        addColorIcon(group, cell.bundle.get(1), 121, 76);
        addColorIcon(group, cell.bundle.get(2), 96, 4);
        addColorIcon(group, cell.bundle.get(3), 21, 4);
        addColorIcon(group, cell.bundle.get(4), 1, 76);

        group.addAction(Actions.forever(
                Actions.rotateBy(360, 15)
        ));

        setSize(140, 140);
    }

    private void addColorIcon(Group group, Cell.TileType type, float x, float y) {
        TextureRegion circleRegion = Assets.getMainIconPak().findRegion("color_blocker_circle");
        Actor circle = new TextureImage(circleRegion, circleRegion.getRegionWidth() * 0.7777778F, circleRegion.getRegionHeight() * 0.7777778F);
        // Scales art-space coordinates into view space; for example, (121, 76) lands at about
        // (94.1, 59.1).
        circle.setPosition(x * 0.7777778f, y * 0.7777778f);
        group.addActor(circle);


        TextureAtlas.AtlasRegion iconRegion = Assets.getMainIconPak().findRegion(type.toString());
        Actor icon = new TextureImage(iconRegion, 35, 35);
        icon.setUserObject(type);
        // Centres the 35×35 tile icon inside its circle.
        icon.setPosition(circle.getX() + (circle.getWidth() - icon.getWidth()) / 2, circle.getY() + (circle.getHeight() - icon.getHeight()) / 2);
        group.addActor(icon);
        icons.add(icon);
    }

    /**
     * Searches from the end of the list and returns the last icon whose TileType is the same as
     * type, dropping it from the list. Returns null when the list is empty or nothing matches.
     */
    public Actor removeIcon(Cell.TileType type) {
        if (icons.size() > 0) {
            for (int i = icons.size() - 1; i >= 0; i--) {
                if (type == icons.get(i).getUserObject()) {
                    Actor icon = icons.get(i);
                    icons.remove(i);
                    return icon;
                }
            }
        }
        return null;
    }

    public void playRotation() {
        setOrigin(1);

        // Over 1.5 s the view makes nine full turns and grows to 7× scale, while fading out within
        // 1.4 s. Only then is the parent removed, but the sound below starts immediately.
        addAction(Actions.sequence(Actions.parallel(Actions.rotateBy(360 * 9, 1.5f), Actions.scaleTo(7, 7, 1.5f), Actions.alpha(0, 1.4f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getParent().remove();
                    }
                })));

        ((GameCore) Gdx.app.getApplicationListener()).getSoundManager().playSound(SoundManager.SoundEffect.MagicRingFlyOut);
    }
}
