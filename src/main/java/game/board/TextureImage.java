package game.board;

/**
 * An image whose drawable follows the atlas region it holds; a null region leaves the previous
 * drawable and size untouched.
 */
public class TextureImage extends m6.e_2 {
    protected t5.r_2 region;

    public TextureImage(t5.r_2 region) {

        applyRegion(region);
    }

    public t5.r_2 getRegion() {
        return region;
    }

    /**
     * Replaces only the drawable and keeps the current size, unlike applyRegion, which resizes to
     * the region.
     */
    public void setRegion(t5.r_2 newregion) {
        region = newregion;
        if (region != null) {
            super.L0(new n6.l_2(region));
        }

    }

    public void applyRegion(t5.r_2 region) {
        this.region = region;
        if (region != null) {
            super.L0(new n6.l_2(region));
            v0(region.c(), region.b());
            o0(1);
        }
    }

    public void applyRegionSized(t5.r_2 region, float width, float height) {
        this.region = region;
        if (region != null) {
            super.L0(new n6.l_2(region));
            v0(width, height);
            o0(1);
        }
    }

    public TextureImage(t5.r_2 region, float width, float height) {
        applyRegionSized(region, width, height);
    }
}
