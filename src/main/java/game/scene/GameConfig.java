package game.scene;

public class GameConfig {
    public static int baseWidth = 300;
    public static int baseHeight = 150;
    public static int offsetY = 205;
    public static int atlasSize = 2096;
    public static int maxSlots = 10;
    /**
     * keepXmlAssets false means FileUtils swaps ".xml" paths for ".asq" and decodes them.
     */
    public static boolean keepXmlAssets = false;
    public static int fontSize = 14;
    /**
     * Multiplier applied by FileUtils.distance to raw stage distances.
     */
    public static float unitScale = 0.00328125f;
    public static String soundExtension = ".ogg";
    public static float powerTime = 10f;
    /**
     * Level counts of modes 0 to 3, as many as levels/<mode>_Level<n>.xml ship; maxLevel is the
     * normal map's (mode 3) count.
     */
    public static int MODE_A = 0;
    public static int MODE_B = 0;
    public static int MODE_C = 3;
    public static int MODE_D = 12;
    public static int maxLevel = 12;

    public enum ButtonKind {
        Normal,
        Random,
        Direct,
        Exit
    }
}
