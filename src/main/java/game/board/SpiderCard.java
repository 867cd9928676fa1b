package game.board;

import game.assets.Assets;
import app.thunder.AnimatedEffect;
import app.game.Cell;
import k6.f_2;
import k6.j_2;
import l6.b0_2;
import t5.r_2;

/**
 * Spider behind a door: phase 0 is open, phase 1 is half closed, phase 2 is closed.
 */
public class SpiderCard extends j_2 {
    private final float scale = 0.7f;
    private TextureImage door;
    private AnimatedEffect spiderSprite;

    public SpiderCard(Cell jewel) {
        initView(jewel);
    }

    private void initView(Cell jewel) {
        r_2 region = Assets.getGameAtlas().l("spider_bg");
        TextureImage circle = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);
        K0(circle);

        spiderSprite = new AnimatedEffect(Assets.getEffectsAtlas().k("spider"), 0.1f);
        spiderSprite.n0(0, 0);
        spiderSprite.t0(0.7777778f);
        spiderSprite.q0(3.0f, 2.0f);
        K0(spiderSprite);

        ClippedView doorGroup = new ClippedView();
        doorGroup.q0(2.3333335f, 0.0f);

        region = Assets.getGameAtlas().l("spider_door");
        door = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);

        doorGroup.v0(door.J(), door.y());
        doorGroup.K0(door);
        K0(doorGroup);

        switch (jewel.phase) {
            case 0:
                // The door starts above the clipped group, out of view. Phases other than 0 to 2
                // leave it at its default place.
                door.q0(0, doorGroup.y());
                break;
            case 1:
                door.q0(0, doorGroup.y()/2f);
                break;
            case 2:
                door.q0(0, 0);
                break;
        }
        v0(70, 70);
    }

    public f_2 getSpiderSprite() {
        return spiderSprite;
    }

    public void updateDoor(Cell jewel) {
        switch (jewel.phase) {
            case 0:
                door.j(b0_2.k(0, door.y(),
                        0.7f));
                break;
            case 1:
                // The door is snapped up half its height first, so the move down to half height
                // shows as a slide.
                door.q0(0, door.y()/2f);
                door.j(b0_2.k(0, door.y()/2f, 0.7f));
                break;
            case 2:
                door.j(b0_2.k(0, 0, 0.7f));
                break;
        }
    }
}
