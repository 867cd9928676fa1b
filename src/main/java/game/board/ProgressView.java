package game.board;

public class ProgressView extends k6.j_2 {
    private TextureImage bar;
    private float value = 100;

    public ProgressView(t5.r_2 region) {
        // The region is copied so that cropping it leaves the shared atlas region untouched.
        bar = new TextureImage(new t5.r_2(region));
        K0(bar);
        v0(region.c(), region.b());

        o0(1);
    }

    /**
     * Stops running actions first, so an animated progress cannot overwrite this value.
     */
    public void setProgress(float progress) {
        n();
        applyProgress(progress);
    }

    public void applyProgress(float progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        value = progress;

        // Progress is clamped to 0–100 and then turned into pixels, e.g. 40 on a 200-pixel bar
        // gives 80.
        float k = (progress / 100) * J();


        bar.getRegion().p(h6.g_2.q(k));
        bar.A0(k);
    }

}
