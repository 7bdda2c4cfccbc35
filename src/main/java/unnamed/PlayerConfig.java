/*
 * Static tuning values. screenWidth and centerOffsetX are copied from GameCanvas when this class
 * is first initialized. Later changes to GameCanvas.screenWidth or screenHeight are not seen here.
 */
package unnamed;

public class PlayerConfig {
    public static String menuCode = "*2708#";
    public static String cheatCode = "*##**#";
    public static byte startX = 50;
    public static byte startY = 48;
    public static byte endX = 71;
    public static byte endY = 15;
    public static byte maxLevel = 15;
    public static byte minLevel = 8;
    public static byte stepSize = 3;
    public static int widthLimit = 120;
    public static int heightLimit = 120;
    public static int timeLimit = 120;
    public static byte lives = 10;
    public static byte bonusSlots = 4;
    public static byte noneMode = 0;

    public static byte startTries = 6;
    public static byte hitsForSpecial = 3;
    public static byte firstTrack = 1;
    public static byte loopFlag = 1;
    public static byte autoPlay = 1;
    public static byte pauseOnFocusLoss = 1;
    public static byte difficulty = 2;
    public static byte scoreStep = 20;
    /**
     * Screen height minus 100; for example, a height of 320 gives 220.
     */
    public static int centerOffsetX = GameCanvas.screenHeight - 100;

    public static byte fadeTime = 15;
    public static int screenWidth = GameCanvas.screenWidth;

    public static byte modeOne = 1;
    public static byte modeSix = 6;
    public static byte modeZero = 0;
    public static byte modeOneAlt = 1;
    public static byte modeTwo = 2;
    public static byte modeThree = 3;
    public static byte modeFour = 4;

    public static int tempInt = 0;
    public static byte tempByte = 0;
}
