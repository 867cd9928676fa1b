package game.board;

import app.game.Cell;
import assets.Assets;
import k6.f_2;
import k6.j_2;
import t5.o_2;
import t5.r_2;

/**
 * One 70x70 board cell. Holds an optional key layout (tagged {@code KEY_TAG})
 * that may extend over neighbouring cells, and an optional cell-type overlay
 * (tagged {@code CELL_TYPE_TAG}). An x2 cell shows the x2 tile and its
 * animated effect instead.
 */
public class BoardCell extends j_2 {

    /**
     * Builds either the x2 look (tile plus effect) or the key layout and overlay, never both, then
     * sizes the cell to 70x70. Later updateCellType or updateKeyLayout calls act only on actors
     * found by tag.
     */
    public BoardCell(Cell data) {
        if (data.bonus == Cell.BonusKind.X2) {
            o_2.a_2 bgRegion = Assets.boardAtlas().l("cell_x2");
            // A missing "cell_x2" region is skipped, so the cell can show the effect with no tile.
            if (bgRegion != null) {
                TextureImage bg = new TextureImage(bgRegion, 70, 70);
                bg.y0(CELL_TYPE_TAG);
                K0(bg);
            }
            // Animated x2 effect (effects/x2.xml).
            addX2Effect();
        } else {
            updateKeyLayout(data);
            updateCellType(data);
        }

        v0(70.0F, 70.0F);
    }

    /** Adds the animated x2 effect, offset by -30 on y and tagged with
     *  CELL_TYPE_TAG so the cell-type refresh can remove it. */
    private void addX2Effect() {
        AnimatedActor a = new AnimatedActor("effects/x2.xml", Assets.effectsAtlas());
        a.q0(0, -30.0F);
        a.y0(CELL_TYPE_TAG);
        K0(a);
    }

    /** Tag of the key layout group inside the BoardCell. */
    private static final String KEY_TAG      = "KEY_TAG";

    /** Removes the actor tagged {@code tag}; if {@code isNewCellType}, adds
     *  the region {@code regionName} under that tag. */
    private void replaceTaggedCell(boolean isNewCellType, String tag, String regionName) {
        // At most one actor per tag is kept: the first match is removed before any replacement is
        // added. A second actor with the same tag would survive.
        f_2 oldCellType = findChildByTag(tag);
        if (oldCellType != null) {
            oldCellType.b0();
        }
        if (isNewCellType) {
            o_2.a_2 newRegion = Assets.boardAtlas().l(regionName);
            // If the region is missing, the old actor is still removed, so the tag ends up with no
            // actor.
            if (newRegion != null) {
                TextureImage newCellType = new TextureImage(newRegion, 70, 70);
                newCellType.y0(tag);
                K0(newCellType);
            }
        }
    }

    private static final String CELL_TYPE_TAG = "CELL_TYPE_TAG";
    /**
     * Walk {@link #X0()} for the actor carrying {@code tag}. Returns null if missing.
     */
    public f_2 findChildByTag(String tag) {
        // Children with no tag are skipped, so untagged actors never match.
        for (f_2 a : X0()) {
            if (a.I() == null) continue;
            if (a.I().equals(tag)) return a;
        }
        return null;
    }

    public void updateCellType(Cell cell) {
        // BonusKind values with no branch here leave any current overlay in place.
        if (cell.bonus == Cell.BonusKind.RockBackplane) {
            // Region names are built from the level, e.g. level 2 gives "cell_type2". A level with
            // no region removes the overlay and adds nothing.
            replaceTaggedCell(true, CELL_TYPE_TAG, "cell_type" + cell.bonusLevel);
        } else if (cell.bonus == Cell.BonusKind.Stretch) {
            replaceTaggedCell(true, CELL_TYPE_TAG, "stretch");
        } else if (cell.bonus == Cell.BonusKind.FindKey) {
            replaceTaggedCell(true, CELL_TYPE_TAG, "find_key" + cell.bonusLevel);
        } else if (cell.bonus == Cell.BonusKind.None) {
            // Remove any existing overlay.
            f_2 old = findChildByTag(CELL_TYPE_TAG);
            if (old != null) old.b0();
        }
    }

    /**
     * Rebuild the KeyLayout for this cell. Flushes the old layout (if any)
     * and creates a new one matching {@code cell.keyKind}. Nothing is added for
     * {@link Cell.KeyKind#None}.
     */
    public void updateKeyLayout(Cell cell) {
        // Flush stale layer first.
        f_2 old = findChildByTag(KEY_TAG);
        if (old != null) old.b0();

        // Returning after the removal means a None key clears any earlier layout.
        if (cell.keyKind == Cell.KeyKind.None) return;

        // The layer is sized past 70x70 for multi-cell keys (up to 210x210), so it spreads over
        // neighbouring cells from this cell's origin.
        j_2 layer = new j_2();
        layer.y0(KEY_TAG);
        K0(layer);

        o_2 keyAtlas = Assets.boardAtlas();
        // Unlike the overlay lookups, this region is not null-checked, so a missing
        // "celltype_gold" fails at the next line.
        r_2 keyRegion = keyAtlas.l("celltype_gold");
        float regionWidth = keyRegion.c();
        float regionHeight = keyRegion.b();
        // Key images are 7/9 of the region size, e.g. a 90x90 region gives 70x70.
        float subJ = regionWidth * 0.7777778F;
        float jewelH = regionHeight * 0.7777778F;

        switch (cell.keyKind) {
            case Key2H: {
                f_2 k1 = new TextureImage(keyRegion, subJ, jewelH);
                k1.n0(0f, 0f);
                // Horizontal centre offset within a 140-wide span. With a regionHeight of 90 this
                // gives 90 + 25 = 115.
                float base = regionHeight + (140 - regionHeight) / 2;
                k1.s0(90f);
                k1.q0(base -k1.J() / 2, 0);
                layer.K0(k1);

                f_2 k2 = new TextureImage(keyRegion, subJ, jewelH);
                k2.n0(0f, 0f + 0f);
                k2.s0(90f);
                int gap = 7;
                // The second key sits one 70-cell further along, plus a 7px gap.
                k2.q0(base - k2.J() / 2 + (140 - k2.y()) + gap, 0);
                layer.K0(k2);
                layer.v0(140.0F, 70.0F);
                break;
            }
            case Key2V: {
                f_2 k1a = new TextureImage(keyRegion, subJ, jewelH);
                k1a.q0(0f, 0f);
                layer.K0(k1a);
                f_2 k1b = new TextureImage(keyRegion, subJ, jewelH);
                k1b.q0(0f, 140 - k1b.y());
                layer.K0(k1b);
                layer.v0(70.0F, 140.0F);
                break;
            }
            case Key4: {
                // Key4 and Key9 enlarge the base size by 1.1 and 1.6. Later cases do not see this,
                // because each case leaves the switch with break.
                subJ *= 1.1f;
                jewelH *= 1.1f;
                f_2 k4 = new TextureImage(keyRegion, subJ, jewelH);
                layer.K0(k4);
                k4.q0(0, 0);
                f_2 k5 = new TextureImage(keyRegion, subJ, jewelH);
                layer.K0(k5);
                k5.q0(140 - k5.J(), 0);
                f_2 k6 = new TextureImage(keyRegion, subJ, jewelH);
                layer.K0(k6);
                // Third key is centred horizontally and aligned to the top of the 140 span.
                k6.q0((float) (140 - k6.J()) / 2, 140 - k6.y());
                layer.v0(140.0F, 140.0F);
                break;
            }
            case Key6H: {
                f_2 k1 = new TextureImage(keyRegion, 2.0f * subJ, 2.0f * jewelH);
                k1.n0(0f, 0f);
                k1.s0(90f);
                layer.K0(k1);
                // Centred in a 210 span, then pulled back 30px.
                k1.q0(2 * regionHeight + (210 - 2 * regionHeight) / 2 -3 * 10, 0);
                layer.v0(210.0F, 140.0F);
                break;
            }
            case Key6V: {
                f_2 k6 = new TextureImage(keyRegion, 2.0f * subJ, 2.0f * jewelH);
                layer.K0(k6);
                k6.q0(0, (140 - regionHeight) / 2 -4);
                layer.v0(140.0F, 210.0F);
                break;
            }
            case Key9: {
                subJ *= 1.6f;
                jewelH *= 1.6f;
                f_2 k1 = new TextureImage(keyRegion, subJ, jewelH);
                layer.K0(k1);
                k1.q0(0, 0);

                f_2 k2 = new TextureImage(keyRegion, subJ, jewelH);
                layer.K0(k2);
                k2.q0(210.0F - k2.J(), 0);

                f_2 k5 = new TextureImage(keyRegion, subJ, jewelH);
                layer.K0(k5);
                k5.q0((float) (210.0F - k5.J()) / 2, 210.0F - k5.y());

                layer.v0(210.0F, 210.0F);
                break;
            }
            default:
                // None handled above; nothing to render.
                break;
        }
    }
}
