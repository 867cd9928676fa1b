package game.board;

import game.assets.Assets;
import app.game.Cell;
import k6.f_2;
import k6.j_2;
import l6.b0_2;
import t5.r_2;

/**
 * Boat bobbing between two water layers. The label shows the cell's remaining count.
 */
public class BoatCard extends j_2 {
    TextLabel label;

    public BoatCard(Cell jewel) {
        r_2 region = Assets.getGameAtlas().l("water_back");
        f_2 back = new WaveSprite(region, 2.2f, region.c()*0.7777778f, region.b()*0.7777778f);
        K0(back);

        j_2 boat = new j_2();
        region = Assets.getGameAtlas().l("boat");
        f_2 image = new TextureImage(region, region.c()*0.7777778f, region.b()*0.7777778f);
        boat.K0(image);
        boat.v0(image.J(), image.y());
        boat.o0(4);
        K0(boat);

        label = new TextLabel(jewel.size + "", "fntBoat");
        label.v0(32, 22);
        label.q0(29, 33);
        label.setAlignment(1);
        boat.K0(label);
        // The boat tilts +5 and -5 degrees around origin 4, each swing taking 1.2 seconds.
        boat.j(b0_2.g(b0_2.D(b0_2.r(5, 1.2f), b0_2.r(-5, 1.2f))));

        region = Assets.getGameAtlas().l("water_front");
        f_2 front = new WaveSprite(region, 2.2f, region.c()*0.7777778f, region.b()*0.7777778f);
        K0(front);
        v0(140, 70);
    }

    public f_2 addRock(Cell jewel){
        // A space is shown in place of 0 or a negative count, so the label is blank but still
        // holds text.
        label.setText(jewel.size > 0 ? jewel.size + "" : " ");
        f_2 rock = new TextureImage(Assets.getGameAtlas().l("rock"), 63f, 55f);
        rock.q0(18, 15);
        K0(rock);
        return rock;
    }
}
