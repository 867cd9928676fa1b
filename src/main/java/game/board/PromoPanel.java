package game.board;

import app.assets.Assets;
import app.assets.FileUtils;
import app.game.GameSettings;
import app.game.GameView;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a cross-promotion image; gameIds is shared, static, and filled asynchronously by the
 * install checks.
 */
public class PromoPanel extends k6.j_2 {
    private static final List<String> gameIds = new ArrayList<>();

    public PromoPanel(final String gameId) {
        super();

        // Hidden until the install check calls back; with no callback, the panel never appears.
        z0(false);

        final k6.j_2 panel = this;
        GameCore core = (GameCore) j5.i_2.a.o();

        core.checkGameInstalled(gameId, () -> {
            panel.z0(true);
            buildPanel(gameId);
        });
    }

    // Register promoted game
    private static void registerGame(String gameId) {
        GameCore core = (GameCore) j5.i_2.a.o();

        core.checkGameInstalled(gameId, new GameView.Runnable2() {
            @Override
            public void run() {
                GameCore core = (GameCore) j5.i_2.a.o();

                // A game is listed only when the install check calls back and its preference flag
                // is not set.
                if (!core.getPreferences().getBoolean(gameId))
                    gameIds.add(gameId);
            }
        });
    }

    public static void registerAllGames() {
        registerGame("com.cyrira.jewelsatlantic");
        registerGame("com.cyrira.bubbleprehistoric");
        registerGame("com.cyrira.jewelsblock");
        registerGame("com.cyrira.witchforest");
        registerGame("com.cyrira.jewelsancient2");
        registerGame("com.cyrira.fruitwonderland");
        registerGame("com.cyrira.fruitblock");
    }

    /**
     * Round-robin over the games: each one is shown up to 3 times, then every counter resets and
     * the first game is picked.
     */
    private String pickNextGame() {
        GameCore core = (GameCore) j5.i_2.a.o();
        GameSettings data = core.getPreferences();

        String nextGame = null;

        // Pick first game under limit
        for (final String gameId : gameIds) {
            if (data.getInt("display_" + gameId) < 3 && !data.getBoolean(gameId)) {
                nextGame = gameId;
                data.putInt("display_" + gameId, data.getInt("display_" + gameId) + 1);
                break;
            }
        }

        // Reset promo counter for all registered games
        if (gameIds.size() > 0 && nextGame == null) {
            for (final String gameId : gameIds)
                data.putInt("display_" + gameId, 0);

            // Pick first
            nextGame = gameIds.get(0);
        }

        return nextGame;
    }

    public static List<String> getGameList() {
        if (gameIds.size() == 0)
            PromoPanel.registerAllGames();

        return gameIds;
    }

    private void buildPanel(final String background) {
        if (background != null) {
            ImageButton image = new ImageButton(Assets.loadRegion("backgrounds/" + background + ".png"));

            image.setClickAction(l6.b0_2.v(new Runnable() {
                @Override
                public void run() {
                    GameCore core = (GameCore) j5.i_2.a.o();
                    core.openMarketPage(background);
                }
            }));

            K0(image);

            ImageButton closeImage = new ImageButton(Assets.getMenuAtlas().l("PRGame_close"));
            closeImage.q0(image.J() - closeImage.J() / 2, image.y() - closeImage.y());
            closeImage.setClickAction(l6.b0_2.v(new Runnable() {
                @Override
                public void run() {
                    b0();
                }
            }));

            K0(closeImage);

            v0(image.J(), image.y());
            o0(16);

            t0(0.8f);
        } else {
            z0(false);
            x0(k6.r_2.disabled);
        }
    }

    public PromoPanel() {
        super();

        if (gameIds.size() == 0)
            registerAllGames();

        String nextGame = pickNextGame();
        GameCore core = (GameCore) j5.i_2.a.o();
        GameSettings data = core.getPreferences();
        List<String> ids = new ArrayList<>(gameIds);

        // Skips games whose background is missing. ids is pruned but never read, so the loop
        // relies on pickNextGame returning null to end.
        while (!FileUtils.fileExists("backgrounds/" + nextGame + ".png")) {
            ids.remove(nextGame);

            nextGame = pickNextGame();
            if (nextGame == null) {
                // Counters are saved on both paths so the display counts persist.
                data.save();

                z0(false);

                return;
            }
        }

        data.save();

        buildPanel(nextGame);
    }
}
