package game.board;

import game.assets.Assets;
import app.thunder.AnimatedEffect;
import app.game.Cell;
import k6.f_2;
import k6.j_2;
import l6.b0_2;
import t5.r_2;

/**
 * Mummy behind a sliding door. An even phase means the door is open, an odd phase means it is
 * closed, and phase 5 drops the mummy.
 */
public class FlipMummy extends j_2 {
    private final float scale = 0.7f;
    private TextureImage flipDoor;
    private f_2 mummySprite;

    public FlipMummy(Cell jewel) {
        initView(jewel);
    }

    public static f_2 createMummySprite(boolean white) {
        j_2 group = new j_2();
        String mummyName;
        if (white) {
            mummyName = "flip_mummy_white";
        } else {
            mummyName = "flip_mummy_red";
        }
        r_2 region = Assets.getGameAtlas().l(mummyName);
        f_2 mummy = new TextureImage(region, region.c() * 0.7777778f, region.b() * 0.7777778f);
        group.K0(mummy);

        AnimatedEffect eye = new AnimatedEffect(Assets.getGameAtlas().k("mummy_eye"), 0.2f);
        eye.n0(0, 0);
        eye.t0(0.7777778f);
        eye.q0(8.555555f, 31.11111f);

        group.K0(eye);
        // The group is sized to the mummy image, so the eye overlay does not change its bounds.
        group.v0(mummy.J(), mummy.y());
        return group;
    }

    private void initView(Cell jewel) {
        r_2 region = Assets.getGameAtlas().l("flip_bg");
        TextureImage circle = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);
        K0(circle);

        // Phases 0 and 1 show the red mummy; later phases show the white one.
        mummySprite = createMummySprite(jewel.phase < 2);
        mummySprite.q0(20.222223f, 3.8888888f);
        K0(mummySprite);

        ClippedView doorGroup = new ClippedView();
        doorGroup.q0(15.555555f, 6.2222223f);

        region = Assets.getGameAtlas().l("flip_door");
        flipDoor = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);

        doorGroup.v0(flipDoor.J(), flipDoor.y());
        doorGroup.K0(flipDoor);
        K0(doorGroup);

        // On an even phase the door starts moved up by its full height, out of the clipped area,
        // so it looks open.
        if (jewel.phase % 2 == 0) {
            flipDoor.q0(0, doorGroup.y());
        }
        v0(70, 70);
    }

    public f_2 getMummySprite() {
        return mummySprite;
    }

    public void updateFlip(Cell jewel) {
        int phase = jewel.phase;
        if (phase % 2 == 0) {
            flipDoor.j(b0_2.k(0, flipDoor.y(),
                    0.7f));
        } else if (phase == 5) {
            mummySprite = null;
        } else if (phase % 2 == 1) {
            flipDoor.j(b0_2.k(0, 0, 0.7f));
            // A closed door with no mummy brings in a fresh white one, faded in behind the door.
            if (mummySprite == null) {
                mummySprite = createMummySprite(true);
                mummySprite.q0(20.222223f, 3.8888888f);
                mummySprite.k0(1f, 1f, 1f, 0f);
                // Inserts the mummy just before the door's group, so the door draws on top of it.
                N0(flipDoor.C(), mummySprite);
                mummySprite.j(b0_2.c(1f, 0.7f));
            }
        }
    }
}
