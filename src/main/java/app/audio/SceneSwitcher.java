/*
 * Maps each scene type to a factory that builds a new page and hands it to the game as its current
 * screen.
 */
package app.audio;

import com.cyrira.ru.jewelsancienttemple.GameCore;
import app.play.BasePage;
import app.play.HardStagePage;
import app.play.HomePage;
import app.play.LevelStagePage;
import app.play.LoadingScene;
import app.play.OneMissionPage;

public final class SceneSwitcher {

    private final GameCore game;

    public SceneSwitcher(GameCore game) {
        this.game = game;
    }

    /**
     * Each call constructs a fresh page; no page object is reused between switches.
     */
    public void switchScene(final SceneType type) {
        game.setScreen(type.createScene());
    }

    /**
     * Each constant overrides the abstract createScene with its own page class, so every new scene
     * type must supply its own override.
     */
    public enum SceneType {
        LOADING {
            @Override
            public BasePage createScene() {
                return new LoadingScene();
            }
        },
        LUCKY {
            @Override
            public BasePage createScene() {
                return new HomePage();
            }
        },
        LEVEL {
            @Override
            public BasePage createScene() {
                return new LevelStagePage();
            }
        },
        LEVEL_HARD {
            @Override
            public BasePage createScene() {
                return new HardStagePage();
            }
        },
        ONE_MISSION {
            @Override
            public BasePage createScene() {
                return new OneMissionPage();
            }
        },;

        public abstract BasePage createScene();
    }

}
