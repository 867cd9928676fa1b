package game.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.game.Cell;
import game.scene.Assets;

/**
 * One 70x70 board cell. Holds an optional key layout (tagged {@code KEY_TAG})
 * that may extend over neighbouring cells, and an optional cell-type overlay
 * (tagged {@code CELL_TYPE_TAG}). An x2 cell shows the x2 tile and its
 * animated effect instead.
 */
public class BoardCell extends Group {

    /**
     * Builds either the x2 look (tile plus effect) or the key layout and overlay, never both, then
     * sizes the cell to 70x70. Later updateCellType or updateKeyLayout calls act only on actors
     * found by tag.
     */
    public BoardCell(Cell data) {
        if (data.bonus == Cell.BonusKind.X2) {
            TextureAtlas.AtlasRegion bgRegion = Assets.getPlayScreenPak().findRegion("cell_x2");
            // A missing "cell_x2" region is skipped, so the cell can show the effect with no tile.
            if (bgRegion != null) {
                TextureImage bg = new TextureImage(bgRegion, 70, 70);
                bg.setUserObject(CELL_TYPE_TAG);
                addActor(bg);
            }
            // Animated x2 effect (effects/x2.xml).
            addX2Effect();
        } else {
            updateKeyLayout(data);
            updateCellType(data);
        }

        setSize(70.0F, 70.0F);
    }

    /** Adds the animated x2 effect, offset by -30 on y and tagged with
     *  CELL_TYPE_TAG so the cell-type refresh can remove it. */
    private void addX2Effect() {
        AnimatedActor effect = new AnimatedActor("effects/x2.xml", Assets.getMainEffectPak());
        effect.setPosition(0, -30.0F);
        effect.setUserObject(CELL_TYPE_TAG);
        addActor(effect);
    }

    /** Tag of the key layout group inside the BoardCell. */
    private static final String KEY_TAG      = "KEY_TAG";

    /** Removes every actor tagged {@code tag}; if {@code isNewCellType}, adds
     *  the region {@code regionName} under that tag. */
    private void replaceTaggedCell(boolean isNewCellType, String tag, String regionName) {
        // Every actor with the tag (an x2 cell has two) is removed before any replacement is
        // added.
        Actor oldCellType = findChildByTag(tag);
        while (oldCellType != null) {
            oldCellType.remove();
            oldCellType = findChildByTag(tag);
        }
        if (isNewCellType) {
            TextureAtlas.AtlasRegion newRegion = Assets.getPlayScreenPak().findRegion(regionName);
            // If the region is missing, the old actor is still removed, so the tag ends up with no
            // actor.
            if (newRegion != null) {
                TextureImage newCellType = new TextureImage(newRegion, 70, 70);
                newCellType.setUserObject(tag);
                addActor(newCellType);
            }
        }
    }

    private static final String CELL_TYPE_TAG = "CELL_TYPE_TAG";
    /**
     * Walk {@link #getChildren()} for the actor carrying {@code tag}. Returns null if missing.
     */
    public Actor findChildByTag(String tag) {
        // Children with no tag are skipped, so untagged actors never match.
        for (Actor a : getChildren()) {
            if (a.getUserObject() == null) continue;
            if (a.getUserObject().equals(tag)) return a;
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
            // Remove any existing overlay, and the x2 tile and its effect.
            replaceTaggedCell(false, CELL_TYPE_TAG, null);
        }
    }

    /**
     * Rebuild the KeyLayout for this cell. Flushes the old layout (if any)
     * and creates a new one matching {@code cell.keyKind}. Nothing is added for
     * {@link Cell.KeyKind#None}.
     */
    public void updateKeyLayout(Cell cell) {
        // Flush stale layer first.
        Actor old = findChildByTag(KEY_TAG);
        if (old != null) old.remove();

        // Returning after the removal means a None key clears any earlier layout.
        if (cell.keyKind == Cell.KeyKind.None) return;

        // The layer is sized past 70x70 for multi-cell keys (up to 210x210), so it spreads over
        // neighbouring cells from this cell's origin.
        Group layer = new Group();
        layer.setUserObject(KEY_TAG);
        addActor(layer);

        TextureAtlas keyAtlas = Assets.getPlayScreenPak();
        // Unlike the overlay lookups, this region is not null-checked, so a missing
        // "celltype_gold" fails at the next line.
        TextureRegion keyRegion = keyAtlas.findRegion("celltype_gold");
        float regionWidth = keyRegion.getRegionWidth();
        float regionHeight = keyRegion.getRegionHeight();
        // Key images are 7/9 of the region size, e.g. a 90x90 region gives 70x70.
        float keyWidth = regionWidth * 0.7777778F;
        float keyHeight = regionHeight * 0.7777778F;

        switch (cell.keyKind) {
            case Key2H: {
                Actor k1 = new TextureImage(keyRegion, keyWidth, keyHeight);
                k1.setOrigin(0f, 0f);
                // Horizontal centre offset within a 140-wide span. With a regionHeight of 90 this
                // gives 90 + 25 = 115.
                float base = regionHeight + (140 - regionHeight) / 2;
                k1.setRotation(90f);
                k1.setPosition(base -k1.getWidth() / 2, 0);
                layer.addActor(k1);

                Actor k2 = new TextureImage(keyRegion, keyWidth, keyHeight);
                k2.setOrigin(0f, 0f);
                k2.setRotation(90f);
                int gap = 7;
                // The second key sits one 70-cell further along, plus a 7px gap.
                k2.setPosition(base - k2.getWidth() / 2 + (140 - k2.getHeight()) + gap, 0);
                layer.addActor(k2);
                layer.setSize(140.0F, 70.0F);
                break;
            }
            case Key2V: {
                Actor k1a = new TextureImage(keyRegion, keyWidth, keyHeight);
                k1a.setPosition(0f, 0f);
                layer.addActor(k1a);
                Actor k1b = new TextureImage(keyRegion, keyWidth, keyHeight);
                k1b.setPosition(0f, 140 - k1b.getHeight());
                layer.addActor(k1b);
                layer.setSize(70.0F, 140.0F);
                break;
            }
            case Key4: {
                // Key4 and Key9 enlarge the base size by 1.1 and 1.6. Later cases do not see this,
                // because each case leaves the switch with break.
                keyWidth *= 1.1f;
                keyHeight *= 1.1f;
                Actor k4 = new TextureImage(keyRegion, keyWidth, keyHeight);
                layer.addActor(k4);
                k4.setPosition(0, 0);
                Actor k5 = new TextureImage(keyRegion, keyWidth, keyHeight);
                layer.addActor(k5);
                k5.setPosition(140 - k5.getWidth(), 0);
                Actor k6 = new TextureImage(keyRegion, keyWidth, keyHeight);
                layer.addActor(k6);
                // Third key is centred horizontally and aligned to the top of the 140 span.
                k6.setPosition((140 - k6.getWidth()) / 2, 140 - k6.getHeight());
                layer.setSize(140.0F, 140.0F);
                break;
            }
            case Key6H: {
                Actor k1 = new TextureImage(keyRegion, 2.0f * keyWidth, 2.0f * keyHeight);
                k1.setOrigin(0f, 0f);
                k1.setRotation(90f);
                layer.addActor(k1);
                // Centred in a 210 span, then pulled back 30px.
                k1.setPosition(2 * regionHeight + (210 - 2 * regionHeight) / 2 -3 * 10, 0);
                layer.setSize(210.0F, 140.0F);
                break;
            }
            case Key6V: {
                Actor k6 = new TextureImage(keyRegion, 2.0f * keyWidth, 2.0f * keyHeight);
                layer.addActor(k6);
                k6.setPosition(0, (140 - regionHeight) / 2 -4);
                layer.setSize(140.0F, 210.0F);
                break;
            }
            case Key9: {
                keyWidth *= 1.6f;
                keyHeight *= 1.6f;
                Actor k1 = new TextureImage(keyRegion, keyWidth, keyHeight);
                layer.addActor(k1);
                k1.setPosition(0, 0);

                Actor k2 = new TextureImage(keyRegion, keyWidth, keyHeight);
                layer.addActor(k2);
                k2.setPosition(210.0F - k2.getWidth(), 0);

                Actor k5 = new TextureImage(keyRegion, keyWidth, keyHeight);
                layer.addActor(k5);
                k5.setPosition((210.0F - k5.getWidth()) / 2, 210.0F - k5.getHeight());

                layer.setSize(210.0F, 210.0F);
                break;
            }
            default:
                // None handled above; nothing to render.
                break;
        }
    }
}
