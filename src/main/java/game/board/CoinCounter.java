package game.board;

import assets.Assets;
import h6.f_2;
import l6.b0_2;
import t5.r_2;

public class CoinCounter extends ImageButton {

    TextureImage background;
    private TextLabel countLabel;
    private int count = 0;
    private float baseScale = 1.0f;
    private int slot;
    float currentScale = 1.0f;

    public CoinCounter(r_2 region) {
        super(region);

        layoutParts(region);
    }

    /**
     * The count label is drawn over the badge background, offset 6px up.
     */
    private void layoutParts(r_2 region) {
        background = new TextureImage(Assets.uiAtlas().l("bg_number_coin"));
        background.x0(k6.r_2.disabled);
        background.q0(-17, -10);
        K0(background);

        countLabel = new TextLabel(count + "", "booster");
        countLabel.v0(background.J(), background.y());
        countLabel.q0(background.K(), background.M() + 6);
        countLabel.O0(1);
        K0(countLabel);

        // Widen to fit the badge background when it extends past the icon,
        // centring the icon in the new width.
        if (background.K() + background.J() > image.J()) {
            A0(background.K() + background.J());
            image.B0((J() - image.J()) / 2);
        } else {
            A0(image.J());
        }
        // The height is always the icon height, even if the badge extends past it.
        m0(image.y());
        o0(1);
    }

    public void pulse2() {
        // Runs once: scale 1.3 to 1.0, a short pause, then back to 1.3. It ends enlarged until
        // playSettleAnimation.
        final float s = 1.3f;
        image.j(b0_2.g(
                b0_2.E(
                        b0_2.A(s, 1.0f, 0.8f, f_2.x),
                        b0_2.e(0.05f),
                        b0_2.A(1.0f, s, 0.8f, f_2.x)
                )));
    }

    public int getCount() {
        return count;
    }

    public void playSettleAnimation(){
        // Clears any running actions first, so a pulse cannot fight the settle back to scale 1.
        image.n();
        image.j(b0_2.z(1, 1, 0.2f));
    }

    private String iconName = "";
    private boolean locked = false;

    public void setLocked(boolean locked) {
        this.locked = locked;
        // setCount runs first so the icon matches the new lock state. The visibility below then
        // overrides it; when locked, the label and background stay hidden.
        setCount(count);
        if (this.locked) {
            background.z0( false);
            countLabel.z0( false);
        } else {
            background.z0( true);
            countLabel.z0( count > 0);
        }

    }

    public void setCount(int value) {
        count = value;
        countLabel.T0("" + count);
        // Until an icon name is set, only the label text changes.
        if (!iconName.equals("")) {
            if (count == 0) {
                countLabel.z0( false);
                image.O0(Assets.uiAtlas().l(iconName + "_dis"));
                background.O0(Assets.uiAtlas().l("bg_number_coin_dis"));
                // At zero, the disabled icon is recentred, as its width may differ.
                image.B0((J() - image.J()) / 2);
            } else {
                countLabel.z0( true);
                if (locked) {
                    image.O0(Assets.uiAtlas().l(iconName + "_dis"));
                } else {
                    image.O0(Assets.uiAtlas().l(iconName));
                }
                background.O0(Assets.uiAtlas().l("bg_number_coin"));
            }
        }
    }

    public void setSlot(int value) {
        slot = value;
    }

    public void setIconName(String name) {
        iconName = name;
    }
}
