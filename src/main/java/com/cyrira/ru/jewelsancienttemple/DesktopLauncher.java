package com.cyrira.ru.jewelsancienttemple;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import app.game.GameSettings;

/**
 * Desktop start: the game in an LWJGL3 window, with a stand-in for the phone's platform services.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Match-3");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new GameCore(new DesktopPlatform()) {
            @Override
            public void create() {
                // What PikachuActivity.onCreate records on each launch: the launch count, and that the
                // game comes from the loading screen (so it opens on the daily wheel).
                GameSettings preferences = getPreferences();
                // A missing count reads as 0, so the first launch stores 1.
                preferences.putInt("launch_count", preferences.getIntOr("launch_count", 0) + 1);
                preferences.putBoolean("IsFromLoadingScreen", true);
                preferences.save();
                // This runs after the values are saved, so they are already stored when the game
                // is created.
                super.create();
            }
        }, config);
    }
}
