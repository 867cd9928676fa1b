/*
 * Builds a 70 by 70 monster from regions named after the cell's type: a waving body centred in an
 * inner group and a head that keeps squeezing its width, with a stack count of 3 turning the inner
 * group a quarter turn.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.scene.Assets;
import app.game.Cell;

public class MonsterAvatar extends Group {
    public MonsterAvatar(Cell jewel) {
        final float scale = .7f;
        setSize(100*scale, 100*scale);
        setOrigin(1);
        String textureName = jewel.getType().toString();
        Group group = new Group();
        group.setSize(100*scale, 100*scale);
        addActor(group);

        TextureRegion region = Assets.getMainIconPak().findRegion(textureName + "_sp_body");
        WaveSprite body = new WaveSprite(region, 2.f*scale, region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
        // Centres the body with (70 - w) / 2 on each axis.
        body.setPosition((100*scale-body.getWidth())/2f, (100*scale-body.getHeight())/2f);
        group.addActor(body);
        TextureImage head = new TextureImage(Assets.getMainIconPak().findRegion(textureName + "_sp_head"), 100*scale, 100*scale);
        head.setOrigin(1);
        head.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f, 1, 1.2f), Actions.scaleTo(1, 1, 1.2f))));
        group.addActor(head);

        switch(jewel.stackCount){
            case 3:
                group.rotateBy(90);
                // The quarter turn about the group's 0,0 origin moves its content to x from -70 to
                // 0; shifting by 70 puts it back inside the avatar.
                group.setPosition(100*scale, 0);
                break;
        }
    }
}
