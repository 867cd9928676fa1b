package game.board;

import java.util.ArrayList;
import java.util.List;

import assets.Assets;
import app.audio.SoundManager;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import app.game.Cell;

/**
 * Blocker of size 140 showing five colour slots on a ring that slowly turns; icons are matched to
 * colours by their tile type tag.
 */
public class ColorBlockerView extends k6.j_2 {
    private List<k6.f_2> icons;

    public ColorBlockerView(Cell cell) {
        K0(new TextureImage(Assets.getGameAtlas().l("color_blocker_bg"), 140, 140));

        k6.j_2 group = new k6.j_2();
        group.v0(140, 140);
        group.o0(1);
        K0(group);

        icons = new ArrayList<>();

        // The bundle needs at least five entries; the positions are in 140-unit art space and
        // scaled by 7/9 in addIconImage.
        addColorIcon(group, cell.bundle.get(0), 63, 119);
        addColorIcon(group, cell.bundle.get(1), 121, 76);
        addColorIcon(group, cell.bundle.get(2), 96, 4);
        addColorIcon(group, cell.bundle.get(3), 21, 4);
        addColorIcon(group, cell.bundle.get(4), 1, 76);

        // One full turn every 15 seconds, forever.
        group.j(l6.b0_2.g(
                l6.b0_2.r(360, 15)
        ));

        v0(140, 140);
    }

    private void addColorIcon(k6.j_2 group, Cell.TileType type, float x, float y) {
        t5.r_2 resource = Assets.getGameAtlas().l("color_blocker_circle");
        k6.f_2 image = new TextureImage(resource, resource.c() * 0.7777778F, resource.b() * 0.7777778F);
        image.q0(x * 0.7777778f, y * 0.7777778f);
        group.K0(image);


        t5.o_2.a_2 res = Assets.getGameAtlas().l(type.toString());
        k6.f_2 image2 = new TextureImage(res, 35, 35);
        image2.y0(type);
        image2.q0(image.K() + (image.J() - image2.J()) / 2, image.M() + (image.y() - image2.y()) / 2);
        group.K0(image2);
        icons.add(image2);
    }

    /**
     * Removes the last icon of that type from the list only; the actor stays on screen, and null
     * is returned when none matches.
     */
    public k6.f_2 removeIcon(Cell.TileType type) {
        if (icons.size() > 0) {
            for (int i = icons.size() - 1; i >= 0; i--) {
                if (type == icons.get(i).I()) {
                    k6.f_2 icon = icons.get(i);
                    icons.remove(i);
                    return icon;
                }
            }
        }
        return null;
    }

    public void playRotation() {
        o0(1);

        // Spins nine turns while growing sevenfold and fading out, and then removes the parent.
        j(l6.b0_2.D(l6.b0_2.o(l6.b0_2.r(360 * 9, 1.5f), l6.b0_2.z(7, 7, 1.5f), l6.b0_2.c(0, 1.4f)),
                l6.b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        C().b0();
                    }
                })));

        ((GameCore) j5.i_2.a.o()).getSoundManager().play(SoundManager.SoundEffect.MagicRingFlyOut);
    }
}
