/*
 * Checks that the content on disk matches what the code asks for, using the game's own loaders on
 * one game booted for the whole class. The first test parses every level file and builds a Board
 * from it. The second test scans the main Java source with regexes for asset and text names
 * written as string literals. It loads atlases, sprites, particle effects, fonts and English
 * strings, and gathers every name that does not resolve into one sorted list, so a single run
 * reports all gaps.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.GameDriver;
import app.audio.FontManager;
import app.audio.LanguageManager;
import app.game.Board;
import app.game.LevelManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.XmlReader;
import com.cyrira.ru.jewelsancienttemple.DesktopPlatform;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.Test;

/** Every shipped level and asset loads through the game's own loaders. */
public class AssetsTest {
    private static GameCore game;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.freshSettings();
        game = GameDriver.boot(new DesktopPlatform());
    }

    @Test
    public void everyShippedLevelLoadsAndBuildsItsBoard() {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        File[] files = new File("src/main/assets/levels").listFiles();
        assertTrue(files.length > 0);
        for (File file : files) {
            // Each file must be named <a>_Level<b>.xml, and any other file fails the test by name.
            // Group 2 is passed first: "3_Level12.xml" calls load(12, 3).
            Matcher m = Pattern.compile("(\\d+)_Level(\\d+)\\.xml").matcher(file.getName());
            assertTrue(file.getName(), m.matches());
            LevelManager level = new LevelManager();
            level.load(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
            // load() swallows its errors: a level that failed leaves these unset
            assertNotNull(file.getName(), level.scrolls);
            assertFalse(file.getName(), level.paths.isEmpty());
            // Building the board is itself the check: an exception from setLevel fails the test.
            new Board().setLevel(level);
        }
    }

    @Test
    public void everyPakSpriteFontEffectAndTextTheCodeNamesLoads() throws Exception {
        // boot() ran LoadingScene until the AssetManager had loaded the paks and fonts it queues
        assertTrue(game.getAssetManager().isFinished());
        assertTrue(game.getAssetManager().isLoaded("play_screen.pak") && game.getAssetManager().isLoaded("fonts/fntBoat.fnt"));
        String source = source();

        // Matches only calls of the form Assets.getXPak().findRegion("name") with a literal name.
        // Group 1 is the getter, invoked reflectively as a static no-argument method, and group 2
        // is the region looked up in the atlas it returns. Names built at runtime are not seen.
        Matcher region = Pattern.compile(
                "Assets\\.(get\\w+Pak)\\(\\)\\.(?:findRegion|findRegions|createSprites|createSprite)\\(\"([^\"]+)\"\\)")
                .matcher(source);
        List<String> missing = new ArrayList<>();
        while (region.find()) {
            TextureAtlas pak = (TextureAtlas) Assets.class.getMethod(region.group(1)).invoke(null);
            if (pak.findRegion(region.group(2)) == null) missing.add(region.group(1) + ":" + region.group(2));
        }
        // lucky.pak is opened by file name, which the regex above does not cover, so its region
        // names are listed by hand.
        TextureAtlas lucky = Assets.loadPak("lucky.pak");
        for (String name : new String[]{"on_circle", "bonus", "center_circle", "hand", "arrow", "btn_play", "btn_x2"}) {
            if (lucky.findRegion(name) == null) missing.add("lucky:" + name);
        }
        assertNotNull(Assets.getHomeBackground());
        assertNotNull(Assets.getLevelBackground());
        assertNotNull(Assets.getJewelsBackground());

        // sprites: name, pak (FileUtils.createSprite), and the frames each animation of the xml reads
        String[][] sprites = {{"hammer", "hammer"}, {"lion_congra", "win_congra"}, {"thunder_boom", "thunder_boom"},
                {"thunder_cloud", "cloud"}, {"coin", null}};
        for (String[] sprite : sprites) {
            TextureAtlas pak = sprite[1] == null ? Assets.getMainEffectPak() : Assets.loadPak("sprite/" + sprite[1] + ".pak");
            assertNotNull(sprite[1] == null ? FileUtils.createSpriteFromPak(sprite[0], pak)
                    : FileUtils.createSprite(sprite[0], sprite[1]));
            // Each <animation> element's frames attribute names a region that must exist in the
            // pak the sprite was built from.
            for (XmlReader.Element clip : new XmlReader().parse(Gdx.files.internal("sprite/" + sprite[0] + ".xml"))
                    .getChildrenByName("animation")) {
                if (pak.findRegion(clip.getAttribute("frames")) == null) missing.add(sprite[0] + ":" + clip.getAttribute("frames"));
            }
        }

        // particle effects with the pak each is loaded with; a missing image throws
        for (String name : new String[]{"Type1_dis", "Type2_dis", "Type3_dis", "Type4_dis", "Type5_dis", "Type6_dis",
                "celltype_break", "Box_break", "blocker_break", "ice_break", "superchain_break", "superchain_final_break",
                "findkey_break", "flipblocker_break", "bigblocker_break", "blocker_special_break", "chain_break",
                "color_locker_break", "congra", "x2", "explosion", "icon_special_bg", "point_boom", "special_bg",
                "amulet_halo", "win_star_bg2", "torch_fire", "gold_box_smoke", "level_bubble"}) {
            // torch_fire and gold_box_smoke use the dialog pak, level_bubble the level pak, and
            // all others the main effect pak. A load failure throws and fails the test at once
            // instead of joining the missing list.
            TextureAtlas pak = name.equals("torch_fire") || name.equals("gold_box_smoke") ? Assets.getDialogScreenPak()
                    : name.equals("level_bubble") ? Assets.getLevelPak() : Assets.getMainEffectPak();
            new ParticleEffect().load(Gdx.files.internal("effects/" + name + ".xml"), pak);
        }

        for (String font : new String[]{"booster", "button", "dialog_text", "fntBoat", "fntScore", "fntTitle",
                "fntTitle_white", "Type1", "Type2", "Type3", "Type4", "Type5", "Type6", "icon_special", "chain", "play_level"}) {
            assertNotNull(font, FontManager.getInstance().getFont(font, ""));
        }

        LanguageManager.getInstance().setLanguage("en");
        // Compared with real text because a missing key would read back as the key itself.
        assertEquals("Swap these two jewels to line up three of a kind.", LanguageManager.getInstance().getString("help_swap_1"));
        // a missing key reads back as the key itself, which some values also are ("coins")
        Set<String> keys = new HashSet<>();
        // Keys are read straight from lang/en.xml, so a value that equals its own key cannot hide
        // a missing entry.
        for (XmlReader.Element string : new XmlReader().parse(Gdx.files.internal("lang/en.xml")).getChildrenByName("string")) {
            keys.add(string.getAttribute("key"));
        }
        // Only getString calls with a literal key are checked.
        Matcher text = Pattern.compile("getString\\(\"([^\"]+)\"\\)").matcher(source);
        while (text.find()) {
            if (!keys.contains(text.group(1))) missing.add("en:" + text.group(1));
        }
        // The TreeSet sorts the names and drops duplicates, so a failure lists each missing name
        // once, in order; "[]" means nothing is missing.
        assertEquals("missing", "[]", new TreeSet<>(missing).toString());
    }

    /** The main code, to find the names it looks up as fixed strings. */
    private static String source() throws Exception {
        // Walks src/main/java relative to the working directory and joins every .java file's text
        // with newlines. try-with-resources closes the walk stream. The checked read exception is
        // wrapped because the map lambda cannot throw it.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            return files.filter(p -> p.toString().endsWith(".java")).map(p -> {
                try {
                    return new String(Files.readAllBytes(p), "UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }
}
