package app.audio;

import com.cyrira.ru.jewelsancienttemple.GameCore;
import app.scene.LevelHardScene;
import app.scene.LevelScene;
import app.scene.LoadingScene;
import app.scene.LuckyScene;
import app.scene.OneMissionScene;
import app.scene.Scene;

/**
 * Maps each SceneType to a new scene instance and hands it to the game; nothing is reused between
 * switches.
 */
public final class SceneSwitcher {

    private final GameCore game;

    public SceneSwitcher(GameCore game) {
        this.game = game;
    }

    /**
     * Each call constructs a fresh scene, so state is never carried over from a previous scene of
     * the same type.
     */
    public void switchScene(final SceneType type) {
        game.setScene(type.createScene());
    }

    /**
     * Each constant supplies its own factory; adding a type requires implementing createScene.
     */
    public enum SceneType {
        LOADING {
            @Override
            public Scene createScene() {
                return new LoadingScene();
            }
        },
        LUCKY {
            @Override
            public Scene createScene() {
                return new LuckyScene();
            }
        },
        LEVEL {
            @Override
            public Scene createScene() {
                return new LevelScene();
            }
        },
        LEVEL_HARD {
            @Override
            public Scene createScene() {
                return new LevelHardScene();
            }
        },
        ONE_MISSION {
            @Override
            public Scene createScene() {
                return new OneMissionScene();
            }
        },;

        public abstract Scene createScene();
    }

}
