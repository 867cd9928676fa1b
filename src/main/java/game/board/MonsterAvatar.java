package game.board;

import game.assets.Assets;
import app.game.Cell;
import k6.j_2;
import l6.b0_2;
import t5.r_2;

/**
 * 70 by 70 avatar with a scrolling body wave and a pulsing head. A stack count of 3 turns it 90
 * degrees.
 */
public class MonsterAvatar extends j_2 {
    public MonsterAvatar(Cell jewel) {
        final float scale = .7f;
        v0(100*scale, 100*scale);
        o0(1);
        String textureName = jewel.getType().toString();
        j_2 group = new j_2();
        group.v0(100*scale, 100*scale);
        K0(group);

        r_2 region = Assets.getGameAtlas().l(textureName + "_sp_body");
        WaveSprite body = new WaveSprite(region, 2.f*scale, region.c()*0.7777778f, region.b()*0.7777778f);
        body.q0((100*scale-body.J())/2f, (100*scale-body.y())/2f);
        group.K0(body);
        TextureImage head = new TextureImage(Assets.getGameAtlas().l(textureName + "_sp_head"), 100*scale, 100*scale);
        head.o0(1);
        // Head width pulses between 0.95 and 1 forever, each half taking 1.2 seconds.
        head.j(b0_2.g(b0_2.D(b0_2.z(0.95f, 1, 1.2f), b0_2.z(1, 1, 1.2f))));
        group.K0(head);

        switch(jewel.stackCount){
            case 3:
                group.f0(90);
                // After the 90 degree turn about the group's corner, it is shifted one full width
                // right so it stays inside the avatar.
                group.q0(100*scale, 0);
                break;
        }
    }
}
