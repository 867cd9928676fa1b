package game.scene;

public class GameConfig {
    public static int baseWidth = 300;
    public static int baseHeight = 150;
    public static int offsetY = 205;
    /**
     * keepXmlAssets false means FileUtils swaps ".xml" paths for ".asq" and decodes them.
     */
    public static int atlasSize = 2096;
    public static int maxSlots = 10;
    public static boolean keepXmlAssets = false;
    public static int fontSize = 14;
    /**
     * Multiplier applied by FileUtils.distance to raw stage distances.
     */
    public static float unitScale = 0.00328125f;
    public static String soundExtension = ".ogg";
    public static float powerTime = 10f;

    public enum ButtonKind {
        Normal,
        Random,
        Direct,
        Exit
    }
}
