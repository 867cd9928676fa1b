package game.board;

import java.util.ArrayList;
import java.util.List;

import game.assets.Assets;
import app.game.Cell;
import k6.f_2;
import k6.j_2;
import l6.b0_2;
import t5.o_2;
import t5.r_2;

/**
 * Shows a locked amulet with four colour blockers taken from the cell's bundle. The cell bundle
 * needs at least four entries.
 */
public class AmuletBoard extends j_2 {
    private List<f_2> blockerIcons;

    public AmuletBoard(Cell cell) {
        AnimatedActor halo = new AnimatedActor("effects/amulet_halo.xml", Assets.getEffectsAtlas());
        halo.q0(70, 70);
        K0(halo);
        halo.start();

        r_2 region = Assets.getGameAtlas().l("big_s_locker");
        f_2 locker = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);
        locker.q0((140 - locker.J())/2f,0);
        K0(locker);

        j_2 grid = new j_2();
        grid.v0(locker.J(),locker.y());
        grid.o0(1);
        grid.q0(locker.K(),locker.M());
        K0(grid);

        blockerIcons = new ArrayList<>();
        // Blocker order is top, bottom, left, right, in unscaled coordinates scaled inside
        // addBlocker.
        addBlocker(grid, cell.bundle.get(0), 58, 138);
        addBlocker(grid, cell.bundle.get(1), 58, 0);
        addBlocker(grid, cell.bundle.get(2), 0, 53);
        addBlocker(grid, cell.bundle.get(3), 118, 53);

        v0(140,140);
    }

    private void addBlocker(j_2 grid, Cell.TileType color, float x, float y) {
        final float scale = 0.7777778f;
        o_2.a_2 region = Assets.getGameAtlas().l("color_blocker_circle");
        f_2 circle = new TextureImage(region, 32.666668f, 32.666668f);
        circle.q0(x*scale, y*scale);
        grid.K0(circle);

        o_2.a_2 iconRegion = Assets.getGameAtlas().l(color.toString());
        TextureImage icon = new TextureImage(iconRegion, 28f, 28f);
        // The tile type is stored on the icon so removeBlocker can match it.
        icon.y0(color);
        // Centres the 28 by 28 icon on the 32.67 circle, which puts it about 2.3 in from each
        // edge.
        icon.q0(circle.K()+(circle.J() - icon.J())/2, circle.M()+(circle.y() - icon.y())/2);
        grid.K0(icon);
        blockerIcons.add(icon);
    }

    /**
     * Removes and returns the most recently added icon of that colour, or null if none matches.
     * Duplicate colours go one per call.
     */
    public f_2 removeBlocker(Cell.TileType color){
        if (blockerIcons.size() > 0){
            for(int i=blockerIcons.size()-1;i>=0; i--){
                if (color == blockerIcons.get(i).I()) {
                    f_2 icon = blockerIcons.get(i);
                    blockerIcons.remove(i);
                    return icon;
                }
            }
        }
        return null;
    }

    public void playExitAnimation() {
        // Origin 1 is taken as the centre, so the scale and fade grow around the middle.
        o0(1);
        j(b0_2.D(
                b0_2.n(
                        b0_2.z(10*0.7f, 10*0.7f, 1.5f),
                        b0_2.c(0.0f, 1.4f)),
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the parent group after the scale and fade finish.
                        C().b0();
                    }
                })));
    }
}
