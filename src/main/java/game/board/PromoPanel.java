/*
 * Shows a panel promoting another game: an image that opens that game's market page and a close
 * button that removes the panel. A static list of game ids fills through install-check callbacks.
 * The no-argument constructor picks the next id by per-game display counters kept in the settings,
 * skips ids with no background file and saves the settings. The one-argument form shows a given id
 * once its install check calls back.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import game.scene.Assets;
import game.scene.FileUtils;
import app.game.GameSettings;
import app.game.GameView;
import com.cyrira.ru.jewelsancienttemple.GameCore;
import java.util.ArrayList;
import java.util.List;

public class PromoPanel extends Group {
    /**
     * Shared by all panels and filled only from the install-check callbacks, in callback order.
     */
    private static final List<String> gameIds = new ArrayList<>();

    public PromoPanel(final String gameId) {
        super();

        // Hidden until the install-check callback builds the panel; it stays hidden if that never
        // calls back.
        setVisible(false);

        GameCore core = (GameCore) Gdx.app.getApplicationListener();

        core.checkGameInstalled(gameId, () -> {
            setVisible(true);
            buildPanel(gameId);
        });
    }

    // Register promoted game
    private static void registerGame(String gameId) {
        GameCore core = (GameCore) Gdx.app.getApplicationListener();

        core.checkGameInstalled(gameId, new GameView.Callback() {
            @Override
            public void run() {
                GameCore core = (GameCore) Gdx.app.getApplicationListener();

                // A game is listed only when the install check calls back, its preference flag
                // is not set and it is not listed yet.
                if (!core.getPreferences().getBoolean(gameId) && !gameIds.contains(gameId))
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

    private String pickNextGame() {
        GameCore core = (GameCore) Gdx.app.getApplicationListener();
        GameSettings data = core.getPreferences();

        String nextGame = null;

        // Pick first game under limit
        for (final String gameId : gameIds) {
            // The first game in list order with fewer than 3 displays and no set flag wins, and
            // its count goes up by one: with counts 3, 3, 1 the third is picked and goes to 2.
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
        // Returns the shared list itself, registering games first when it is empty.
        if (gameIds.size() == 0)
            PromoPanel.registerAllGames();

        return gameIds;
    }

    private void buildPanel(final String gameId) {
        if (gameId != null) {
            ImageButton image = new ImageButton(Assets.loadBackground("backgrounds/" + gameId + ".png"));

            image.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameCore core = (GameCore) Gdx.app.getApplicationListener();
                    core.openMarketPage(gameId);
                }
            }));

            addActor(image);

            ImageButton closeImage = new ImageButton(Assets.getLevelPak().findRegion("PRGame_close"));
            // The close button overhangs the right edge by half its width and is flush with the
            // top.
            closeImage.setPosition(image.getWidth() - closeImage.getWidth() / 2, image.getHeight() - closeImage.getHeight());
            closeImage.setClickAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // This remove is the panel's own, so closing takes the whole panel off its
                    // parent.
                    remove();
                }
            }));

            addActor(closeImage);

            setSize(image.getWidth(), image.getHeight());
            // 16 is Align.right, so the 0.8 scale shrinks the panel toward its right edge.
            setOrigin(16);

            setScale(0.8f);
        } else {
            setVisible(false);
            setTouchable(Touchable.disabled);
        }
    }

    public PromoPanel() {
        super();

        if (gameIds.size() == 0)
            registerAllGames();

        String nextGame = pickNextGame();
        GameCore core = (GameCore) Gdx.app.getApplicationListener();
        GameSettings data = core.getPreferences();
        List<String> ids = new ArrayList<>(gameIds);

        // Skips games whose background is missing; the loop ends once every game was tried.
        while (!FileUtils.fileExists("backgrounds/" + nextGame + ".png")) {
            ids.remove(nextGame);

            nextGame = pickNextGame();
            // Counters bumped by the rejected picks are still saved before the panel hides itself.
            if (nextGame == null || ids.isEmpty()) {
                data.save();

                setVisible(false);

                return;
            }
        }

        // Saving writes the counter bumped by pickNextGame.
        data.save();

        buildPanel(nextGame);
    }
}
