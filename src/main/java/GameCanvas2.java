import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener
{
    /**
     * While above zero, key presses are dropped in setState.
     */
    private static int keyBlock = 0;
    public static long startTime = 0L;
    public static int stage = 0;
    public static int state = 0;
    public static int frameTimer = 0;
    public static int nextScreen = 0;
    public static int animFrames2 = -1;
    public static int animStep2 = -1;
    public static boolean needsRepaint = true;
    public static int counter = 0;
    private static BitmapFont easyPanel = null;
    private static BitmapFont easyPanelAlt = null;
    private static BitmapFont menuPanel = null;
    public static boolean paused = false;
    public static boolean answerLocked2 = false;
    public static boolean downPending = false;
    private static BitmapFont fontMain = null;
    private static BitmapFont iconSprite = null;
    private static BitmapFont answerFont = null;
    private static BitmapFont textFont = null;
    private static BitmapFont textFont2 = null;
    private static BitmapFont captionFont = null;
    private static BitmapFont backgroundSprite = null;
    private static BitmapFont buttonSprite = null;
    private static BitmapFont cursorSprite = null;
    private static BitmapFont cursorSprite2 = null;
    private static BitmapFont bannerSprite = null;
    private static BitmapFont helpPanel = null;
    private static BitmapFont cardSprite = null;
    private static BitmapFont helpPanelAlt = null;
    private static BitmapFont iconSprite2 = null;
    private static BitmapFont boxSprite = null;
    private static BitmapFont boardSprite = null;
    public static boolean soundOn = true;
    public Image cachedImage = null;
    public static Image backgroundImage = null;
    public static Image backBuffer = null;
    public Image backgroundImage2 = null;
    public Image checkImage = null;
    public Image backBuffer2 = null;
    public Graphics backBufferGraphics = null;
    private Image footerImage = null;
    private Image logoImage = null;

    private static int[] cellValues;
    private static int[] buttonIds;
    private static final int[] colorTable2 = { 14, 15, 14, 14, 12, 12, 10, 9 };
    private static final int[] keyMapB = { 1, 1, 2, 3, 4, 4, 5, 5 };
    private static final int[][] cellBounds =
    {
        { 18, 10 },
        { 13, 10 },
        { 10, 11 },
        { 3, 12 },
        { 10, 13 },
        { 4, 14 },
        { 17, 14 },
        { 24, 14 }
    };
    private static final int[] cellHeights = { 12, 12, 14, 16, 17, 15, 14, 14 };
    private static final int[] cellY =
    {
        29, 30, 30, 31, 31, 31, 31, 31, 31, 31,
        30, 29, 29, 28, 41, 42, 43, 43, 43, 43,
        43, 43, 43, 43, 43, 42, 41, 40, 39, 53,
        54, 55, 55, 55, 55, 55, 55, 55, 55, 55,
        54, 53, 52, 66, 67, 68, 68, 68, 68, 68,
        68, 68, 68, 68, 68, 67, 67, 83, 82, 82,
        82, 82, 82, 82, 82, 82, 82, 83, 83, 99,
        99, 98, 97, 97, 97, 97, 97, 97, 97, 98,
        99, 114, 114, 112, 112, 112, 112, 112, 113, 114,
        114, 130, 129, 129, 128, 128, 128, 128, 129, 129
    };
    private static int rowSizeA = 25;
    private static int lastIndex = 48;
    private static int pendingRequest = 49;
    private static int colorB = 65;
    private static int animationStep = 66;
    private static int animCounter = 80;
    private static int cycleMax = 5;
    private static int coinCount = -40;
    public static int[][] levelData =
    {
        { 79, 45 },
        { 23, 93 },
        { 79, 148 },
        { 134, 93 },
        { 79, 93 }
    };
    private static int bonusTimer = 0;
    private static int lastAnswerIndex = 5;
    private static int hintIndex = 13;
    private final int[][] layoutTableA = { { 78, 71, 76, 79, 70 }, { 59, 52, 49, 50, 56 }, { 25, 41, 40, 29, 34 } };
    private final int[][] layoutTableB = { { 163, 165, 157, 159, 161 }, { 153, 155, 147, 149, 151 }, { 137, 139, 141, 143, 145 } };
    private static int columnCount = 0;
    private static int lineSpacing = 29;
    private static int boxWidth = 67;
    private static int boxHeight = 100;
    private static int bonus = 0;
    private static int bonusCount2 = 0;
    private static int columnCount2 = 1;
    private static int countdown = 100;
    private static int bonusFactor = 0;
    private static boolean[] levelFlagsA = null;
    private static boolean[] answered2 = null;
    private static boolean[] levelFlagsC = null;
    private static boolean canSave = false;
    private static int easyCount = 5;
    private static int mediumCount = 9;
    private static int hardCount = 9;
    private static String[] easyQuestions = null;
    private static String[] easyAnswers = null;
    private static String[] mediumQuestions = null;
    private static String[] mediumAnswers = null;
    private static String[] hardQuestions = null;
    private static String[] hardAnswers = null;
    public static String playerName = "";
    public static int[] highScores = null;
    public static int[] colorPalette = null;
    public static boolean nameEntered = true;
    public static String[] labels;
    public static String[] lineNames;
    public static String[] labelTable;
    public static int[] rowUsed;
    public static int[] slot3RecordIds;
    public static int[] lineUsed;
    public static int[] rowScores = null;
    public static int[] lineScores = null;
    public static int[] slot3Values = null;
    public static int lineHeight = 4;
    public static boolean pausedByHide = false;
    public static boolean ready = true;
    public static boolean firstPaint = false;
    private static int pendingAction2 = -1;
    private static int savedAction = -1;
    public int actionCount = 0;
    public static boolean tickPaused = false;
    public static boolean exitRequested2 = false;
    public static Graphics screenGraphics = null;
    public static long gameStart = 0L;
    public static long elapsedTime = 0L;
    public static long currentTime = 0L;
    public static long lastTime = 0L;
    public static long currentTime2 = 0L;
    public static long stateTimer = 0L;
    public static boolean gameOver = false;
    public static boolean needsMenuRefresh = false;
    public static boolean firstPlayPending = false;
    public String[] messages;
    private static boolean dirty = true;
    public static int menuCount = 0;
    public static int[] menuValues;
    public static int menuSelection = 0;
    public static int menuHeight = 0;
    public static int menuWidth = 0;
    public static boolean hasSlot0 = true;
    public static boolean helpSeen = false;
    public static int popupX = -1;
    public static int popupY = -1;
    public String typedCode = "";
    public boolean inCodeEntry = false;
    public static boolean backPressed = false;
    public static boolean skipIntro = false;
    public static int libraryCount;
    public static int[] libraryOffsets;
    public static byte[][] encodedTexts;
    public static InputStream dataStream;
    public static String[] menuItems;
    public static String[] loadedStrings;
    public static int[] selectedSlots;
    public static boolean firstLoad = true;
    private static boolean[] slotOccupied = null;
    public static int loadStep = 0;
    private static int frameCount2 = 0;
    public int menuCursor = 0;
    public boolean inNameMenu = false;
    public boolean inputLocked = false;
    public char keyChar = ' ';

    /**
     * Multi-tap table indexed by keypad digit. Repeated presses step through a row, and the last
     * entry of each row is the digit itself. Key 1 gives '_' then '1', and keys 7 and 9 hold four
     * letters, so rows differ in length.
     */
    public static final char[][] charTable =
    {
        { '0' },
        { '_', '1' },
        { 'A', 'B', 'C', '2' },
        { 'D', 'E', 'F', '3' },
        { 'G', 'H', 'I', '4' },
        { 'J', 'K', 'L', '5' },
        { 'M', 'N', 'O', '6' },
        { 'P', 'Q', 'R', 'S', '7' },
        { 'T', 'U', 'V', '8' },
        { 'W', 'X', 'Y', 'Z', '9' }
    };
    public int charRepeatCount = 0;
    public int charRepeatIndex = 0;
    public int nameCursor = 0;
    /**
     * -1 matches no row of charTable, so the first digit typed can never count as a repeat.
     */
    public int lastKeyDigit = -1;

    public static final int[] menuIndices = { 136, 137 };
    public static boolean canvasReady = true;
    /**
     * -1 means no key is waiting. Otherwise it holds an index from keyToIndex.
     */
    public static int pendingKey = -1;
    public static int menuIndex2 = 9;
    public static int linesPerPage2 = 3;
    public static int pageStart = 0;
    public static Random random = new Random();
    private static int gridX = 0;
    public static int demoTimer = -1;
    public static int lastVariant = -1;
    public static int cheatCounter = -1;
    public static long menuTimestamp = 0L;
    public static int activeSlot = 0;

    public static boolean introDone = false;
    public int frameIndex = 0;
    private static int dragStartY = 0;
    private static int dragStartX = 1;
    /**
     * Ten entries, strictly increasing.
     */
    private static final int[] speedTable = { 50, 100, 150, 200, 250, 300, 400, 500, 700, 1000 };
    private static int animStep = 0;
    private static int animOffset = 0;
    private static int lastSelection = -1;
    private static int selectedIndex = -1;

    private static boolean lifelineUsed = false;

    public static boolean audienceUsed = false;
    private static int counterE = 0;
    /**
     * All six orderings of 0, 1 and 2, one per row.
     */
    private byte[][] answerTable =
    {
        { 0, 1, 2 },
        { 0, 2, 1 },
        { 1, 0, 2 },
        { 1, 2, 0 },
        { 2, 0, 1 },
        { 2, 1, 0 }
    };
    private static byte[] shuffledOrder = { 0, 0, 0, 0 };

    private static boolean hintUsed = false;
    private static boolean hintShown = false;
    public static boolean hidden = false;
    public static boolean[] answered = { true, true, true, true };

    private static boolean cardsDirty = true;
    public static boolean menuVisible = false;
    public static boolean forceZero = false;
    public static long idleTimeout = 25L;
    public static int bestScore = 0;
    private static int pendingAction = -1;
    private static boolean actionPending = false;
    public static final int[] menuPositions = { 196, 197 };
    private static int cursor = 0;

    private static boolean questionLoaded = false;
    private static boolean questionFresh = true;
    private static boolean questionAnswered = false;
    public static boolean reloadQuestions = true;
    public static boolean bonusMode = false;
    public String[] currentQuestions = null;
    public String[][] questionTable = null;
    public static int currentLevel = 0;
    public static int currentQuestion = 0;
    public static int bonusTier = 1;
    public static int[] answerOrder = null;
    public static int[] levelOrder = null;
    public static int topAnimFrame = 0;
    public static int middleAnimFrame = 0;
    public static int bottomAnimFrame = 0;

    private static boolean flagR = false;

    private static boolean flagS = false;

    private static boolean flagT = false;
    private static int hoverIndex = 0;
    private static int[] lockedSlots = null;
    private static int[] lockedValues = null;
    private static int[] availableSlots = null;
    private static int bonusCount = 0;
    private static int choiceB = 0;
    private static int choiceC = -1;
    private static boolean showingResult = false;
    private static int animFrame = 0;
    private static boolean answerVisible = true;
    private static int choiceE = 0;
    private static int choiceF = 0;
    private static boolean bonusGiven = false;
    private static int choiceG = 0;
    private static int choiceH = 0;
    private static int choiceI = 0;

    private static int activeTile = 0;

    /**
     * Takes its start value from cycleMax, which must stay declared above this line to be
     * initialised first (currently 5).
     */
    private static int cycleTimer = cycleMax;
    /**
     * Eight rows of three values, in identical consecutive pairs (rows 0 and 1, 2 and 3, and so
     * on).
     */
    public static final int[][] colorTable =
    {
        { 16777029, 12602367, 6801407 },
        { 16777029, 12602367, 6801407 },
        { 16777104, 15505919, 5878015 },
        { 16777104, 15505919, 5878015 },
        { 16771328, 8717055, 5869567 },
        { 16771328, 8717055, 5869567 },
        { 16764928, 8334541, 5075199 },
        { 16764928, 8334541, 5075199 }
    };
    public static int fillRows = 6;
    public static int colorIndexA = 1;
    public static int colorIndexB = 0;
    public static int colorTick = 0;
    private static int answerChoice = 1;
    private static int frameCount = 0;
    private static int animTarget = 7;
    private static boolean ballReady = true;
    private static int animHold = 3;
    private static boolean blinkLocked = false;
    private static boolean lockedMode = false;
    private static boolean blinkOn = false;
    private static boolean[] slotLocked = { false, false, false };
    private static int[] slotRating = { 0, 0, 0 };
    public static boolean cancelRequested = false;
    public static boolean endRequested = false;
    private static int animDelay = 0;
    private static int cursorPos = 0;
    private static boolean menuDirty = true;
    private static boolean difficultyLocked = false;

    private static boolean returnPending = true;

    private static boolean hasRecord = false;
    private static boolean resultsShown = true;
    private static int actionCode = 1;
    public static final int[] menuItems3 = { 191, 192, 193 };
    private static boolean answerLocked = true;
    private static boolean musicPlaying = false;
    private int scrollOffset = 0;
    private static int[][] gridCells;

    private static int[] groupTypes = { 0, 1, 2 };
    private static int[][] gridColors;

    private static boolean roundStarted = true;
    private static boolean spotActive = false;
    private static int bestRowY = 0;
    private static int bestRowX;
    private static int headerY;
    private static int creditsIndex;
    private static int spotY2;
    private static int lastAnswer = -1;
    private static boolean spotInit = false;
    private static int rowCount = 0;
    private static int rowStep = 0;
    private static int lastResult = 7;

    private static int boardWidth = 2;
    private static boolean pendingClear = true;
    private static int boardHeight = 0;
    /**
     * Evaluated once during class initialisation, after lineHeight (declared above) is already 4,
     * so this is 158 / (7 + 4) = 14 by integer division. Changing lineHeight at runtime leaves it
     * at 14; moving lineHeight below this line would make it 158 / 7 = 22.
     */
    private static final int boardCells = 158 / (7 + lineHeight);
    /**
     * Copies boardCells, so a scroll moves by exactly one board's worth of rows (14).
     */
    private static final int scrollStep = boardCells;
    private static String[] versionLines = null;
    private static boolean flagAm = false;
    public static String appVersion = " ";
    public static int[] keyCodes = { 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 53 };
    public static int resultCode = 3;
    public static int highlightColor = -1;
    public static boolean failed = false;
    public static int failStage = 0;
    private static int failTimer;
    private static boolean flagAn = true;

    private static boolean flagAo = true;

    private static boolean overlayPending = false;
    private static boolean flagAq = false;
    private static boolean flagAr = true;

    private static boolean bonusPending = true;

    private static int textX2 = 0;
    private static int textY = 0;
    private static int textW = 0;
    private static int textH = 0;
    private static boolean fastMode = true;
    public String[] textLines;
    private static int animFlags = 1;
    private static int animFrame3 = 0;
    private static int animTick = 0;
    public static final int[][] animFrames =
    {
        { 9, 0 },
        { 10, 0 },
        { 8, 0 },
        { 9, 0 }
    };

    private static boolean flagAu = true;
    public static int animCycles = 0;
    private static int menuIndex = 0;
    public static final int[] menuIds = { 109, 110, 4, 112, 8 };
    private int linesPerPage = 10;

    private int levelIndex = 1;

    private int optionCount = 1;
    private static boolean flagAw = true;
    private static boolean exitRequested = true;
    private static int tableType = -1;
    private int rowHeight = 0;

    private int colX = 0;

    private int rowY = 0;

    private int textX = 0;

    private int textRowY = 0;

    private int returnScreen = 0;
    private static boolean hasTimer = false;

    private int[] rowCounts = null;

    private int[] rowSpans = null;

    private int selectedPage = 100;

    private static RecordStore recordStore = null;
    private static String recordText = "";
    private int recordField1 = 0;
    private int recordField2 = 0;
    private int recordField3 = 0;
    private int recordType = 0;
    private static boolean flagAy = false;
    private static int textLength = 0;
    private static int animSet = 0;
    private static int animIndex = -1;
    private static int animFrameCount = 0;
    private static int animFrame2 = 0;
    private static int animDuration = 0;
    private static long animStartTime = 0L;
    private static BitmapFont animation = null;
    private static boolean animLoop = false;
    private static boolean animDone = false;
    public static int currentTrack = -1;
    public static final int[] trackTypes = { 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, -1 };

    public static byte[][] trackData;
    public static Player currentPlayer;

    public static int pendingTrack = -1;

    static
    {
        new Random();
        Font.getFont(0, 0, 0);
        new Vector<>();
        int[] spareOffsets = { 21, 32, 10 };
        String[] spareLetters = { "A", "B", "C" };
        int[][] spareFramesA = { { 0, 0 }, { 1, 0 }, { 2, 0 } };
        int[][] spareFramesB = { { 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 } };
        int[] spareLoops = { 1, 1, 1, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
        int[] spareFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    public GameCanvas2()
    {
        String[] introWords = { "1CONTRO", "200.000", "L'ARGENT", "\u00a3", "MUR", "3jolly" };
        int[] introWidths = { 14, 12, 8, 7, 4, 8 };
        int[] introSpacing = { 1, 1, 2, 1, 1, 2, 2, 2 };
        // Full-screen mode is set before anything is drawn, so the layout can use the fixed
        // 176-pixel width assumed by the drawing helpers.
        setFullScreenMode(true);
        // Both sprites must be created while the "/s" library is open. releaseLibrary follows only
        // after the last sprite has been read from it.
        loadLibrary("/s");
        fontMain = createSprite(0, 0, null);
        cursorSprite2 = createSpriteWithFlag(1, 0, null, false);
        releaseLibrary();
        // Runs after the library is released, so the library is free by the time Resources starts.
        Resources.init(Gloft1Ctr100.instance);
        stage = 0;
        // stage and startTime are set before the thread starts, so run() sees stage 0 and a valid
        // start time from its first tick.
        startTime = System.currentTimeMillis();
        // Started last, after every field it reads has been set.
        new Thread(this).start();
    }

    private static void clearPending()
    {
        // An anchor of 0 is treated as TOP | LEFT, so the image's top-left corner lands at (163,
        // 199), near the bottom-right corner.
        screenGraphics.drawImage(backgroundImage, 163, 199, 0);
    }

    // Draws one label at the left edge and another right-aligned on the bottom line.
    private static void setViewport(int about, int info)
    {
        int offsetX = 0;
        int offsetY = 0;
        // Style 1 stays in effect for both strings and is reset to 0 afterwards, so later text
        // drawn with textFont is not affected.
        textFont.setStyle(1);
        textFont.drawString(screenGraphics, menuItems[info], 2, 200);
        // Right-aligns to a 176-pixel width with a 2-pixel margin. For example, a label 40 pixels
        // wide starts at 176 - 40 - 2 = 134. Both arguments index menuItems and must be within its
        // bounds.
        int rightX = 176 - textFont.stringWidth(menuItems[about]) - 2;
        textFont.drawString(screenGraphics, menuItems[about], rightX, 200);
        textFont.setStyle(0);
    }

    private static void drawSpriteAt(int about, int info, BitmapFont font, int text)
    {
        int offsetX = 0;
        int offsetY = 0;
        textFont.setStyle(1);
        font.drawString(screenGraphics, menuItems[info], 2, 199);
        // Measured with the font that draws it, so the right edge stays 2 pixels from the border
        // whatever font is passed in. The row is y 199, one pixel above setViewport's.
        int rightX = 176 - font.stringWidth(menuItems[about]) - 2;
        font.drawString(screenGraphics, menuItems[about], rightX, 199);
        textFont.setStyle(0);
    }

    public final void keyPressed(int keyCode)
    {
        // Stage 51 hands the raw key code to Resources and skips both the keyBlock check and the
        // pendingKey mapping. Every other stage only records the mapped index.
        if (stage != 51)
        {
            setState(keyCode);
            return;
        }
        Resources.handleKeyDown(keyCode);
    }

    public final void keyReleased(int colX)
    {
        // Cleared in every stage, including 51. A press the loop has not read by the time the key
        // is released is lost.
        pendingKey = -1;
        if (stage == 51)
        {
            Resources.handleKeyUp(colX);
        }
    }

    public final void setState(int e)
    {
        // While keyBlock is positive, presses are dropped rather than queued.
        if (keyBlock > 0)
        {
            return;
        }
        // Only the latest press is kept. A second press before the first is read overwrites it,
        // and an unknown code overwrites it with -1.
        pendingKey = keyToIndex(e);
    }

    // Maps a device key code to the game's key index, or -1 for unknown keys.
    public final int keyToIndex(int keyCode)
    {
        // Digit keys '0' to '9' (codes 48 to 57) map to 1 to 10, i.e. digit + 1. For example, '5'
        // (53) gives 6. '*' gives 11 and '#' gives 12. The negative codes are the device's arrow,
        // select and soft keys and map to 13 to 19. Index 0 is never returned, and every unlisted
        // code gives -1.
        switch (keyCode)
        {
            case -7:
                return 18;
            case -6:
                return 19;
            case -5:
                return 17;
            case -4:
                return 16;
            case -3:
                return 15;
            case -2:
                return 14;
            case -1:
                return 13;
            case 35:
                return 12;
            case 42:
                return 11;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 3;
            case 51:
                return 4;
            case 52:
                return 5;
            case 53:
                return 6;
            case 54:
                return 7;
            case 55:
                return 8;
            case 56:
                return 9;
            case 57:
                return 10;
            default:
                return -1;
        }
    }
}
