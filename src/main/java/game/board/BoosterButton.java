/*
 * Shows a booster icon with a count badge (a background image with a centred label) laid over its
 * lower left corner, and sizes the button so the badge fits. setCount swaps the icon and the badge
 * between normal and "_dis" regions by count and the locked flag, but only after setIconName has
 * set a non-empty name. setLocked stores the flag, reapplies the count, then shows or hides the
 * badge. pulseIcon starts an endless scale loop on the icon, which playSettleAnimation clears and
 * eases back to 1.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import game.scene.Assets;

public class BoosterButton extends ImageButton {

    TextureImage background;
    private TextLabel countLabel;
    private int count = 0;
    private float baseScale = 1.0f;
    private int slot;
    float currentScale = 1.0f;

    public BoosterButton(TextureRegion region) {
        super(region);

        layoutParts(region);
    }

    private void layoutParts(TextureRegion region) {
        background = new TextureImage(Assets.getDialogScreenPak().findRegion("bg_number_coin"));
        background.setTouchable(Touchable.disabled);
        background.setPosition(-17, -10);
        addActor(background);

        // The label starts as "0" because count is still 0 at construction.
        countLabel = new TextLabel(count + "", "booster");
        countLabel.setSize(background.getWidth(), background.getHeight());
        countLabel.setPosition(background.getX(), background.getY() + 6);
        countLabel.setAlignment(1);
        addActor(countLabel);

        // Widen to fit the badge background when it extends past the icon,
        // centring the icon in the new width.
        if (background.getX() + background.getWidth() > image.getWidth()) {
            // For example, a badge 90 wide at x -17 ends at 73; past a 64-wide icon, the button
            // becomes 73 wide and the icon moves to x 4.5.
            setWidth(background.getX() + background.getWidth());
            image.setX((getWidth() - image.getWidth()) / 2);
        } else {
            setWidth(image.getWidth());
        }
        setHeight(image.getHeight());
        // Origin 1 is the centre alignment, so any scaling of the button pivots about its middle.
        setOrigin(1);
    }

    public void pulseIcon() {
        // Loops forever: 1.3 wide, a short pause, then 1.3 tall, until playSettleAnimation clears
        // it.
        final float s = 1.3f;
        image.addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(s, 1.0f, 0.8f, Interpolation.sine),
                        Actions.delay(0.05f),
                        Actions.scaleTo(1.0f, s, 0.8f, Interpolation.sine)
                )));
    }

    public int getCount() {
        return count;
    }

    public void playSettleAnimation(){
        image.clearActions();
        image.addAction(Actions.scaleTo(1, 1, 0.2f));
    }

    private String iconName = "";
    private boolean locked = false;

    public void setLocked(boolean locked) {
        this.locked = locked;
        // setCount runs first so the icon region matches the new locked state before the badge
        // visibility is set.
        setCount(count);
        if (this.locked) {
            background.setVisible( false);
            countLabel.setVisible( false);
        } else {
            background.setVisible( true);
            countLabel.setVisible( count > 0);
        }

    }

    public void setCount(int value) {
        count = value;
        countLabel.setText("" + count);
        // With no icon name, only the label text changes; the regions and the label visibility are
        // left as they were.
        if (!iconName.equals("")) {
            if (count == 0) {
                countLabel.setVisible( false);
                image.applyRegion(Assets.getDialogScreenPak().findRegion(iconName + "_dis"));
                background.applyRegion(Assets.getDialogScreenPak().findRegion("bg_number_coin_dis"));
                // The icon is centred again in the current width after its region is swapped.
                image.setX((getWidth() - image.getWidth()) / 2);
            } else {
                countLabel.setVisible( true);
                // A locked button with a positive count shows the disabled icon and a visible
                // label here; setLocked hides the badge afterwards.
                if (locked) {
                    image.applyRegion(Assets.getDialogScreenPak().findRegion(iconName + "_dis"));
                } else {
                    image.applyRegion(Assets.getDialogScreenPak().findRegion(iconName));
                }
                background.applyRegion(Assets.getDialogScreenPak().findRegion("bg_number_coin"));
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
