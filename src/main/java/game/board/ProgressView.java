/*
 * Draws a horizontal bar showing a 0–100 percentage by cropping its own copy of the texture region
 * to that fraction of the full width.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ProgressView extends Group {
    private TextureImage bar;
    private float value = 100;

    public ProgressView(TextureRegion region) {
        // The region is copied, so cropping the bar leaves the caller's region untouched.
        bar = new TextureImage(new TextureRegion(region));
        addActor(bar);
        setSize(region.getRegionWidth(), region.getRegionHeight());

        setOrigin(1);
    }

    public void setProgress(float progress) {
        clearActions();
        applyProgress(progress);
    }

    /**
     * Clamps the input to 0–100, stores it, then crops both the texture region and the actor
     * width. For example, 40 on a 200-wide bar gives 80. setProgress also clears running actions
     * first.
     */
    public void applyProgress(float progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        value = progress;

        float barWidth = (progress / 100) * getWidth();


        bar.getRegion().setRegionWidth(MathUtils.round(barWidth));
        bar.setWidth(barWidth);
    }

}
