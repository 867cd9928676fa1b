package game.board;

import assets.Assets;
import app.game.Cell;

/**
 * Super chain lock that shows the remaining count as text over the chain image.
 */
public class SuperChainView extends k6.j_2 {
    private int count = 0;
    private boolean animating = false;
    private TextLabel countLabel;

    public SuperChainView(Cell data){
        v0(70, 70);

        t5.r_2 resource = Assets.getGameAtlas().l("super_chain");
        K0(new TextureImage(resource, resource.c() * 0.7777778F, resource.b() * 0.7777778F));

        countLabel = new TextLabel(data.value+"", "booster");
        countLabel.O0(1);

        m6.d_2 labelActor = new m6.d_2(countLabel);
        labelActor.v0(countLabel.J(), countLabel.y());
        labelActor.q0(33, 12);
        labelActor.g1(true);
        labelActor.o0(1);
        K0(labelActor);
    }

    private void updateLabel(int value){
        countLabel.T0(""+value);
        // Each new value pops the label's parent to 1.5x over 0.3 seconds and then snaps it back
        // to 1.
        countLabel.C().j(l6.b0_2.D(l6.b0_2.z(1.5f, 1.5f, .3f), l6.b0_2.y(1f, 1f)));
    }

    public void setCount(int count){
        updateLabel(count);
    }
}
