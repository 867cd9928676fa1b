/*
 * Builds a 140 by 140 amulet piece: an animated halo at the centre, a scaled locker image centred
 * at the bottom, and a grid group over the locker holding four circles, each with a color icon
 * taken from the first four entries of cell.bundle. The icons are also kept in blockerIcons so
 * removeBlocker can hand one out by color, and playExitAnimation grows and fades the board before
 * removing its parent.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import game.scene.Assets;
import app.game.Cell;

public class AmuletBoard extends Group {
    /**
     * Icons in the order they were added (top, bottom, left, right); removeBlocker takes entries
     * out of this list only, and the actors stay in the grid.
     */
    private List<Actor> blockerIcons;

    public AmuletBoard(Cell cell) {
        AnimatedActor halo = new AnimatedActor("effects/amulet_halo.xml", Assets.getMainEffectPak());
        halo.setPosition(70, 70);
        addActor(halo);
        halo.resetAnimation();

        TextureRegion region = Assets.getMainIconPak().findRegion("big_s_locker");
        Actor locker = new TextureImage(region, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        locker.setPosition((140 - locker.getWidth())/2f,0);
        addActor(locker);

        Group grid = new Group();
        // The grid copies the locker's size and place, so blocker coordinates are measured from
        // the locker's lower-left corner.
        grid.setSize(locker.getWidth(),locker.getHeight());
        grid.setOrigin(1);
        grid.setPosition(locker.getX(),locker.getY());
        addActor(grid);

        blockerIcons = new ArrayList<>();
        // Needs at least four entries in cell.bundle; entry 0 goes on top (y 138), 1 at the
        // bottom, 2 on the left and 3 on the right.
        addBlocker(grid, cell.bundle.get(0), 58, 138);
        addBlocker(grid, cell.bundle.get(1), 58, 0);
        addBlocker(grid, cell.bundle.get(2), 0, 53);
        addBlocker(grid, cell.bundle.get(3), 118, 53);

        setSize(140,140);
    }

    private void addBlocker(Group grid, Cell.TileType color, float x, float y) {
        final float scale = 0.7777778f;
        TextureAtlas.AtlasRegion region = Assets.getMainIconPak().findRegion("color_blocker_circle");
        Actor circle = new TextureImage(region, 32.666668f, 32.666668f);
        // Coordinates arrive unscaled and are multiplied here, so (118, 53) lands at about (91.8,
        // 41.2).
        circle.setPosition(x*scale, y*scale);
        grid.addActor(circle);

        TextureAtlas.AtlasRegion iconRegion = Assets.getMainIconPak().findRegion(color.toString());
        TextureImage icon = new TextureImage(iconRegion, 28f, 28f);
        // The color is stored on the icon so removeBlocker can match it with ==, which needs the
        // same TileType instance.
        icon.setUserObject(color);
        icon.setPosition(circle.getX()+(circle.getWidth() - icon.getWidth())/2, circle.getY()+(circle.getHeight() - icon.getHeight())/2);
        grid.addActor(icon);
        blockerIcons.add(icon);
    }

    /**
     * Walks the list from the end, so with duplicate colors the most recently added icon goes
     * first; the icon leaves the list but stays on stage for the caller, and null comes back when
     * the list is empty or nothing matches.
     */
    public Actor removeBlocker(Cell.TileType color){
        if (blockerIcons.size() > 0){
            for(int i=blockerIcons.size()-1;i>=0; i--){
                if (color == blockerIcons.get(i).getUserObject()) {
                    Actor icon = blockerIcons.get(i);
                    blockerIcons.remove(i);
                    return icon;
                }
            }
        }
        return null;
    }

    public void playExitAnimation() {
        // The scale to 7 grows from the middle; the fade ends at 1.4 s, just before the 1.5 s
        // scale, and only then is the parent group, not this board, removed, so the board must
        // still have a parent at that point.
        setOrigin(1);
        addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(10*0.7f, 10*0.7f, 1.5f),
                        Actions.alpha(0.0f, 1.4f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getParent().remove();
                    }
                })));
    }
}
