/*
 * Resolves bitmap fonts by short name through the AssetManager owned by the GameCore application
 * listener, always with linear min and mag filtering. initFonts queues a fixed font set and then
 * forces reloadFonts, which records the current prefix and queues the prefixed variant of each
 * name in fontNames. loadFont, reached through getFont, inserts that prefix into a listed name and
 * blocks until the font is loaded. A single shared instance is reached through getInstance, and
 * reset drops it so the next call builds a fresh one.
 */
package app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.cyrira.ru.jewelsancienttemple.GameCore;

import java.util.ArrayList;
import java.util.HashMap;

public class FontManager {

    private static FontManager instance = null;
    /**
     * Suffix inserted before the extension dot of listed font names; it starts empty and is
     * replaced by initFonts and reloadFonts.
     */
    private String fontPrefix = "";
    private ArrayList<String> fontNames;
    /**
     * Per-name fonts for getCachedFont; clearCache empties the map and sets the field back to
     * null.
     */
    private HashMap<String, BitmapFont> fontCache = null;
    private boolean cacheEnabled = false;

    private boolean isOverridden(String lang) {
        return false;
    }

    private BitmapFont loadFont(String name) {
        // Only names recorded in fontNames get the prefix: with prefix "_b", "fonts/Type1.fnt"
        // becomes "fonts/Type1_b.fnt". replace acts on every dot, so a name with another dot
        // before the extension would change there too.
        String fontName = "fonts/" + name + ".fnt";
        if (fontNames != null && fontNames.contains(fontName)) {
            fontName = fontName.replace(".", fontPrefix + ".");
        }

        // The cast requires the running application listener to be GameCore; any other listener
        // makes it throw ClassCastException.
        AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
        if (!manager.isLoaded(fontName)) {
            BitmapFontParameter param = new BitmapFontParameter();
            param.magFilter = param.minFilter = TextureFilter.Linear;
            manager.load(fontName, BitmapFont.class, param);
            // finishLoadingAsset blocks until this one font is loaded, so the get below can return
            // it even on the first request.
            manager.finishLoadingAsset(fontName);
        }

        return manager.get(fontName, BitmapFont.class);
    }

    /**
     * Creates the instance on the first call and returns that same object until reset clears it.
     */
    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    /**
     * Unloads the prefixed form of each name in fontNames that the AssetManager currently holds; a
     * null prefix does nothing, and names it does not hold are skipped.
     */
    private void unloadFontsWithPrefix(String prefix) {
        AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();
        if (prefix != null) {
            for (String fontName : fontNames) {
                if (manager.isLoaded(fontName.replace(".", prefix + "."))) {
                    manager.unload(fontName.replace(".", prefix + "."));
                }
            }
        }
    }

    private void clearCache() {
        if (fontCache != null) {
            fontCache.clear();
            fontCache = null;
        }
    }

    /**
     * Queues the fifteen fixed fonts without waiting; they finish loading only when the
     * AssetManager is updated or finished elsewhere.
     */
    public void initFonts(String prefix) {
        // Setting fontPrefix first makes the prefix equal inside reloadFonts, so the reload below
        // runs only because force is true, and with force the unload of the old prefix is skipped.
        fontPrefix = prefix;

        BitmapFontParameter param = new BitmapFontParameter();
        param.magFilter = param.minFilter = TextureFilter.Linear;

        AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

        manager.load("fonts/booster.fnt", BitmapFont.class, param);
        manager.load("fonts/Type1.fnt", BitmapFont.class, param);
        manager.load("fonts/Type2.fnt", BitmapFont.class, param);
        manager.load("fonts/Type3.fnt", BitmapFont.class, param);
        manager.load("fonts/Type4.fnt", BitmapFont.class, param);
        manager.load("fonts/Type5.fnt", BitmapFont.class, param);
        manager.load("fonts/Type6.fnt", BitmapFont.class, param);
        manager.load("fonts/icon_special.fnt", BitmapFont.class, param);
        manager.load("fonts/chain.fnt", BitmapFont.class, param);
        manager.load("fonts/play_level.fnt", BitmapFont.class, param);
        manager.load("fonts/fntTitle_white.fnt", BitmapFont.class, param);
        manager.load("fonts/fntScore.fnt", BitmapFont.class, param);
        manager.load("fonts/dialog_text.fnt", BitmapFont.class, param);
        manager.load("fonts/button.fnt", BitmapFont.class, param);
        manager.load("fonts/fntBoat.fnt", BitmapFont.class, param);

        // fontNames survives repeated initFonts calls and is only created when missing.
        if (fontNames == null)
            fontNames = new ArrayList<String>();

        reloadFonts(prefix, true);
    }

    public void reloadFonts(String prefix, boolean force) {
        if (!fontPrefix.equals(prefix) || force) {

            String oldPrefix = fontPrefix;
            fontPrefix = prefix;

            AssetManager manager = ((GameCore) Gdx.app.getApplicationListener()).getAssetManager();

            cacheEnabled = false;

            // When the new prefix is overridden, fonts are served through the cache and no
            // prefixed variants are queued; old prefixed fonts are unloaded only on a non-forced
            // switch away from a non-overridden prefix.
            if (fontPrefix != null && isOverridden(fontPrefix)) {
                cacheEnabled = true;
                if (force || isOverridden(oldPrefix)) {
                    return;
                }

                unloadFontsWithPrefix(oldPrefix);
                return;
            }

            // Leaving an overridden prefix drops the cache; otherwise a non-forced switch unloads
            // the old prefixed fonts before the new ones are queued.
            if (isOverridden(oldPrefix))
                clearCache();
            else if (!force)
                unloadFontsWithPrefix(oldPrefix);

            BitmapFontParameter param = new BitmapFontParameter();
            param.magFilter = param.minFilter = TextureFilter.Linear;
            // Queues, without waiting, the new-prefixed variant of each recorded name, so
            // "fonts/chain.fnt" with prefix "_b" becomes "fonts/chain_b.fnt".
            for (String fontName : fontNames) {
                manager.load(fontName.replace(".", fontPrefix + "."), BitmapFont.class, param);
            }
        }
    }

    /**
     * Only drops the shared reference; loaded fonts stay in the AssetManager, and holders of the
     * old instance keep using it.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Resolves the name through loadFont, which may block until the font is loaded.
     */
    public BitmapFont getFont(String name, String chars) {
        String fontName = "fonts/" + name + ".fnt";

        if (fontNames != null) {
            if (fontNames.contains(fontName)) {
            } else {
            }
        }

        return loadFont(name);
    }

    /**
     * The cache path applies only when caching is enabled and digitsOnly is set; otherwise each
     * call goes through getFont. A cache hit ignores chars, and a miss stores the font fetched
     * with a fixed digit and symbol set.
     */
    public BitmapFont getCachedFont(String name, String chars, boolean digitsOnly) {
        if (cacheEnabled && digitsOnly) {
            if (!fontCache.containsKey(name)) {
                BitmapFont font = getFont(name, "1234567890.-+:/\\ ");
                fontCache.put(name, font);
                return font;
            }

            return fontCache.get(name);
        } else {
            return getFont(name, chars);
        }
    }

    public boolean isCached() {
        return cacheEnabled;
    }
}
