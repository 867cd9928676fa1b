package com.cyrira.ru.jewelsancienttemple;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: the game in an LWJGL3 window, with a stand-in for the phone's platform services.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Jewels Ancient Temple");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new GameCore(new DesktopPlatform()), config);
    }
}
