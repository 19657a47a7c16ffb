/*
 * Runs a quiz game show on a fixed 176 by 208 screen. A worker thread loops over tick and repaint:
 * tick serves any pending sound request and passes pendingKey to the key handler of the current
 * stage, then paint calls drawScene for that stage and clears pendingKey, so each key press
 * reaches at most one tick. Screens change through startScreen, which resets the per-screen
 * counters, timers and one-shot redraw flags that the draw and timer methods read from shared
 * static fields. Loader stages load one resource group per frame from packed libraries and from
 * length-prefixed string files, which hold the text table and the questions. The flags of
 * questions already used, the player name and the high scores are kept in a record store, and
 * every sound goes through one media player that tick starts from requestedSound.
 */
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
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.media.Manager;
import java.io.ByteArrayInputStream;

/**
 * Full-screen canvas that runs the game loop and draws one screen at a time, chosen by
 * stage. Almost all state is static, so it is shared across the whole program. Screen 48 is
 * the pause screen: it holds the interrupted screen in pausedStage and pausedState.
 * The layout constants assume a 176 by 208 screen, with x 88 as the horizontal centre. All drawing
 * goes through the static screenGraphics.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener
{
    /**
     * While above zero, key presses are dropped in queueKey.
     */
    private static int keyBlock = 0;
    /**
     * Millisecond timestamp that the timers of the current screen measure from. startScreen and
     * most transitions set it to now, and the name entry code also uses it as the time of the last
     * key tap.
     */
    public static long startTime = 0L;
    /**
     * Current screen id. tick, drawScene and updateTimers each switch on it, and startScreen is
     * the usual way to change it, because that also resets the screen's counters and flags.
     */
    public static int stage = 0;
    /**
     * Sub-step within the current screen, read by that screen's draw, key and timer code.
     * startScreen puts it back to 0.
     */
    public static int state = 0;
    public static int pausedStage = 0;
    public static int pausedState = 0;
    /**
     * Sound request served by the next tick: a track number starts that track, -1 stops the
     * player, and -2, which tick writes after every call, means nothing is pending.
     */
    public static int requestedSound = -1;
    /**
     * Loop count handed to the player together with the request. -1 keeps the track repeating and
     * 1 plays it once.
     */
    public static int requestedSoundLoops = -1;
    /**
     * paint calls drawScene only while this is set, and clears it first. Screens that animate
     * therefore set it again on every frame, and static screens set it only after a key changes
     * something.
     */
    public static boolean needsRepaint = true;
    /**
     * Shared frame counter. The loaders use it as their step number and the blinking texts as
     * their phase. startScreen resets it, so each screen starts counting from 0.
     */
    public static int counter = 0;
    /**
     * Edge and corner modules that drawBox tiles around a dialog panel. boxBottomSprite adds the
     * piece drawn under the box's bottom edge.
     */
    private static BitmapFont boxFrameSprite = null;
    private static BitmapFont boxBottomSprite = null;
    private static BitmapFont menuPanel = null;
    /**
     * Set by playerUpdate when certain tracks reach their end. paint turns each one into a sound
     * request, but not while the pause screen is up, so they wait there until the game resumes.
     */
    public static boolean sound1Pending = false;
    public static boolean sound2Pending = false;
    public static boolean sound3Pending = false;
    private static BitmapFont logoSprite = null;
    /**
     * Fonts for digits. numberFont draws the counts and prices; selectedNumberFont draws the value
     * that is highlighted on the stop-or-continue panel.
     */
    private static BitmapFont numberFont = null;
    private static BitmapFont selectedNumberFont = null;
    /**
     * textFont draws menus and messages, textFont2 the question, the answers and the host dialog,
     * and captionFont the footers and the long info and about texts.
     */
    private static BitmapFont textFont = null;
    private static BitmapFont textFont2 = null;
    private static BitmapFont captionFont = null;
    private static BitmapFont hostSprite = null;
    private static BitmapFont wheelSprite = null;
    private static BitmapFont cursorSprite = null;
    private static BitmapFont loadingSprite = null;
    private static BitmapFont bannerSprite = null;
    private static BitmapFont helpPanel = null;
    private static BitmapFont mobSprite = null;
    private static BitmapFont lifelineMenuSprite = null;
    private static BitmapFont introSprite = null;
    private static BitmapFont boxSprite = null;
    private static BitmapFont topPrizeSprite = null;
    /**
     * While false, playSound and startTrack start nothing. The sound question on the intro screen
     * and the sound items of both menus set it.
     */
    public static boolean soundOn = true;
    /**
     * Drawn by the splash stage and dropped when the intro screen hands over to the menu loader.
     */
    public Image producerLogoImage = null;
    /**
     * Static, so the menu loader loads it once and it stays loaded across games and returns to the
     * menu.
     */
    public static Image pauseIconImage = null;
    public static Image spotlightImage = null;
    public Image newBadgeImage = null;
    public Image moreGamesImage = null;
    /**
     * Offscreen image of the whole board with every cell in its resting look, built by
     * buildBackground. drawCenterImage copies it to the screen, which erases highlights before the
     * current ones are painted again.
     */
    public Image boardBuffer = null;
    /**
     * Graphics of boardBuffer. refreshSlots mode 2 draws result cells through it, so they become
     * part of the board image itself.
     */
    public Graphics backBufferGraphics = null;
    private Image separatorImage = null;
    private Image logoImage = null;

    /**
     * State of each of the 100 board cells: 0 open, 2 taken out this round, 1 taken out in an
     * earlier round, 4 marked as a member of the group being presented.
     */
    private static int[] cellValues;
    /**
     * Figure frame of each cell, chosen at random by initBoard and partly replaced by initGroups.
     * drawSlot adds 56 to it for the alternate look of a taken cell.
     */
    private static int[] cellFrames;
    /**
     * Cells in each board row, top row first. They add up to 100, the length of cellValues, which
     * getSlotRow, slotX and initBoard all rely on.
     */
    private static final int[] rowLengths = { 14, 15, 14, 14, 12, 12, 10, 9 };
    /**
     * Per-row value subtracted from each slot helper's base frame number, so a row picks the
     * background frame that matches its cell size.
     */
    private static final int[] rowSizeClass = { 1, 1, 2, 3, 4, 4, 5, 5 };
    /**
     * Per row: the x of the first cell and the column step. The step also serves as the clip width
     * of one cell.
     */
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
    /**
     * Clip height of one cell in each row, read together with cellBounds.
     */
    private static final int[] cellHeights = { 12, 12, 14, 16, 17, 15, 14, 14 };
    /**
     * Top y of each of the 100 cells in cell order. Cells of one board row share almost the same
     * value, which gives the rows their slight curve.
     */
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
    /**
     * Ranges of figure frames that initBoard draws from. The first two rows use the top range,
     * rows three to five the middle range and the last three rows the bottom range.
     */
    private static int bottomRowsFrameMin = 25;
    private static int bottomRowsFrameMax = 48;
    private static int middleRowsFrameMin = 49;
    private static int middleRowsFrameMax = 65;
    private static int topRowsFrameMin = 66;
    private static int topRowsFrameMax = 80;
    /**
     * Bounds of cycleTimer, which animateColorBands counts down from 5 and wraps back to 5 once it
     * drops below -40.
     */
    private static int cycleMax = 5;
    private static int cycleMin = -40;
    /**
     * Top-left corners of the five key boxes on the controls screen, in the order drawNumberPad
     * labels them: 2, 4, 8, 6 and 5.
     */
    public static int[][] keyBoxPositions =
    {
        { 79, 45 },
        { 23, 93 },
        { 79, 148 },
        { 134, 93 },
        { 79, 93 }
    };
    /**
     * Group type values that initGroups compares against. Type 0 takes frame variant 0, types 5
     * and 13 take variant 1, and every other type a random variant from 2 to 4.
     */
    private static int bonusTimer = 0;
    private static int lastAnswerIndex = 5;
    private static int hintIndex = 13;
    /**
     * For each group, the cell figure frame of each of five variants. groupBlinkFrames holds the
     * matching base frames that drawGroupSlot alternates with the frame after them.
     */
    private final int[][] groupCellFrames = { { 78, 71, 76, 79, 70 }, { 59, 52, 49, 50, 56 }, { 25, 41, 40, 29, 34 } };
    private final int[][] groupBlinkFrames = { { 163, 165, 157, 159, 161 }, { 153, 155, 147, 149, 151 }, { 137, 139, 141, 143, 145 } };
    /**
     * Lowest first cell of each group's run. initGroups picks the start between these values and
     * 14, 56 or 85.
     */
    private static int firstGroupStartMin = 0;
    private static int secondGroupStartMin = 29;
    private static int thirdGroupStartMin = 67;
    /**
     * Money won per opponent taken out at the current level. computeSpeedLevel sets it from
     * opponentValues; resetLevel and resetGameState put it back to 100.
     */
    private static int opponentValue = 100;
    /**
     * Money banked so far. It grows by eliminated cells times opponentValue after each reveal, and
     * 1000 or more is what opens the lifeline menu and the host's lifeline texts.
     */
    private static int prizeMoney = 0;
    /**
     * Count of questions answered correctly in this game.
     */
    private static int correctAnswers = 0;
    /**
     * 1-based number of the question in play. It runs through the easy, medium and hard lists in
     * that order and also sets the wheel's speed level.
     */
    private static int questionNumber = 1;
    /**
     * Opponents still in play. It starts at 100 and falls by one for each cell turned from 0 to 2.
     */
    private static int opponentsLeft = 100;
    /**
     * Cells taken out in the current round, recounted from cellValues when the board reveal
     * settles.
     */
    private static int eliminatedThisRound = 0;
    /**
     * One flag per question of each pool, with 131, 186 and 209 entries. A flag is set once its
     * question has been picked, and writeProgress stores the flags so later sessions avoid
     * repeats.
     */
    private static boolean[] easyUsed = null;
    private static boolean[] mediumUsed = null;
    private static boolean[] hardUsed = null;
    /**
     * True once stored progress has been read in this session. The exit screen saves progress and
     * the name record only when it is set.
     */
    private static boolean canSave = false;
    /**
     * Questions per tier in one game. The difficulty screen sets them, and each of its three
     * choices adds up to 18.
     */
    private static int easyCount = 5;
    private static int mediumCount = 9;
    private static int hardCount = 9;
    /**
     * The picked questions of each tier and, four strings per question, the three answer texts
     * followed by the code string that getAnswerIndex reads.
     */
    private static String[] easyQuestions = null;
    private static String[] easyAnswers = null;
    private static String[] mediumQuestions = null;
    private static String[] mediumAnswers = null;
    private static String[] hardQuestions = null;
    private static String[] hardAnswers = null;
    /**
     * Name typed on the name screen. loadNickname fills it from record 4, and accessScoreRecord
     * writes it into every score record.
     */
    public static String playerName = "";
    /**
     * Pixel blocks for the low-time tint, allocated once by resetGameState and refilled with one
     * of two colours every time the tint is drawn.
     */
    public static int[] edgeTintPixels = null;
    public static int[] tileTintPixels = null;
    public static boolean nameEntered = true;
    /**
     * High-score tables filled by loadHighScores: ten rows per category (money, questions,
     * eliminated), where an id of -1 marks an empty row.
     */
    public static String[] moneyRecordNames;
    public static String[] questionRecordNames;
    public static String[] eliminatedRecordNames;
    public static int[] moneyRecordIds;
    public static int[] eliminatedRecordIds;
    public static int[] questionRecordIds;
    public static int[] moneyRecordScores = null;
    public static int[] questionRecordScores = null;
    public static int[] eliminatedRecordScores = null;
    /**
     * Spacing value used by most text layouts. drawQuestionBox lowers it to 3 while it draws, and
     * drawAnswerText forces it back to 4.
     */
    public static int lineHeight = 4;
    /**
     * Set while the canvas is hidden. showNotify acts only when it is set, paintHud stops the
     * question timer, and startTrack only records the track instead of playing it.
     */
    public static boolean pausedByHide = false;
    /**
     * False while hidden. The intro screens wait for it before they move on to the next screen.
     */
    public static boolean ready = true;
    public static boolean firstPaint = false;
    /**
     * Track to play again when the game comes back from a hide or from the pause screen; -1 when
     * there is none.
     */
    private static int resumeTrack = -1;
    /**
     * State that the pause screen reopens with after a hide; -1 means it starts at 0.
     */
    private static int savedState = -1;
    public int musicResumeCount = 0;
    /**
     * While set, the run loop neither ticks nor paints. showNotify clears it.
     */
    public static boolean tickPaused = false;
    /**
     * Set to end the run loop. The loop then destroys the MIDlet if this canvas is still its
     * current screen.
     */
    public static boolean quitRequested = false;
    /**
     * Graphics that paint receives, kept in a static so every drawing helper can reach it without
     * a parameter.
     */
    public static Graphics screenGraphics = null;
    /**
     * Question clock. clockStart is when the answer timer started, pausedSeconds the seconds to
     * leave out, and clockSeconds the last reading of elapsedSeconds.
     */
    public static long clockStart = 0L;
    public static long pausedSeconds = 0L;
    public static long currentTime = 0L;
    /**
     * clockSeconds saved when the question is left for a pause or a lifeline, so
     * resumeQuestionClock can add the time away to pausedSeconds.
     */
    public static long lastTime = 0L;
    public static long clockSeconds = 0L;
    /**
     * Seconds handed back to the answer timer; each one adds a second to secondsLeft. timeToppedUp
     * marks that the lifeline just added some.
     */
    public static long extraSeconds = 0L;
    public static boolean timeToppedUp = false;
    public static boolean needsMenuRefresh = false;
    /**
     * While set, paint keeps requesting track 3 on the menu intro, the main menu and the promotion
     * screen until a track is actually playing.
     */
    public static boolean firstPlayPending = false;
    public String[] messages;
    /**
     * True until the menu intro's opening sequence has played once; after that the looping
     * sequence runs instead.
     */
    private static boolean titleIntroPlaying = true;
    /**
     * Main menu: the number of items, their text ids in display order, and the selected row.
     */
    public static int menuCount = 0;
    public static int[] menuValues;
    public static int menuSelection = 0;
    public static int menuHeight = 0;
    public static int menuWidth = 0;
    /**
     * False when no high score exists, which drops the records item from the main menu.
     */
    public static boolean hasRecords = true;
    /**
     * True when the records screen was opened from the main menu. It then offers the reset and
     * returns straight to the menu.
     */
    public static boolean recordsFromMenu = false;
    /**
     * Top-left of the blinking new badge beside the promotion item; badgeX -1 means no badge is
     * shown.
     */
    public static int badgeX = -1;
    public static int badgeY = -1;
    /**
     * Digits typed after key 12 on the main menu; handleMainMenuKey checks them against the two
     * codes.
     */
    public String typedCode = "";
    public boolean inCodeEntry = false;
    /**
     * testModeCheat shows the correct answer and lets key 12 step through the question files;
     * jackpotCheat sends the next game straight to the top prize screen.
     */
    public static boolean testModeCheat = false;
    public static boolean jackpotCheat = false;
    /**
     * Entries of the library last loaded: their count, byte offsets and contents. They are static,
     * so only one library is held at a time and each load replaces the last.
     */
    public static int libraryCount;
    public static int[] libraryOffsets;
    public static byte[][] libraryEntries;
    public static InputStream dataStream;
    /**
     * Every game text, indexed by text id. The startup loader reads it once.
     */
    public static String[] stringTable;
    /**
     * Answer strings of the questions loadStringArray picked, four per pick in pick order.
     */
    public static String[] loadedStrings;
    /**
     * Indices of the questions picked from one pool, kept in ascending order.
     */
    public static int[] selectedSlots;
    /**
     * Makes the browsing code load its block of questions again; in browse mode it also restarts
     * slotOccupied.
     */
    public static boolean firstLoad = true;
    private static boolean[] slotOccupied = null;
    /**
     * Number of picks copied into levelOrder in test mode so far.
     */
    public static int levelOrderCount = 0;
    /**
     * Percentage shown by the loader screens, 0 to 99.
     */
    private static int loadPercent = 0;
    /**
     * Selected item of the two-item name menu: 0 keeps the stored name, 1 starts a new one.
     */
    public int menuCursor = 0;
    /**
     * True while the name screen offers the stored name rather than the letter entry.
     */
    public boolean inNameMenu = false;
    /**
     * Set once the name holds nine letters; further letters are ignored until a delete clears it.
     */
    public boolean inputLocked = false;
    /**
     * Letter currently offered under the last digit key, not yet part of playerName.
     */
    public char keyChar = ' ';

    /**
     * Multi-tap letters of the number keys. Row k - 1 belongs to key index k, so key index 3, the
     * digit 2, cycles A, B, C and 2.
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
    /**
     * charRepeatCount is the size of the row being cycled and charRepeatIndex the next position in
     * it; nameCursor counts committed letters and lastKeyDigit is the key being cycled, or -1.
     */
    public int charRepeatCount = 0;
    public int charRepeatIndex = 0;
    public int nameCursor = 0;
    public int lastKeyDigit = -1;

    /**
     * Text ids of the two name-menu items.
     */
    public static final int[] menuIndices = { 136, 137 };
    /**
     * Set when a screen must draw itself whole on its next paint; the partial paths draw only what
     * changed.
     */
    public static boolean fullRedraw = true;
    /**
     * Index of the last key pressed, as keyToIndex returns it, or -1. paint, keyReleased and
     * startScreen clear it.
     */
    public static int pendingKey = -1;
    /**
     * captionLineHeight places the bottom text; pagerLinesPerPage is the number of lines every
     * pager shows per page.
     */
    public static int captionLineHeight = 9;
    public static int pagerLinesPerPage = 3;
    /**
     * First line of the page shown by the pagers. All pagers share it, which is why each one
     * restarts it when the stage or state differs from the last draw.
     */
    public static int pageStart = 0;
    public static Random random = new Random();
    /**
     * Lines on the current page, counted before drawing so the block can be centred.
     */
    private static int pagerLineCount = 0;
    /**
     * Stage, dialog step and state the pager last drew for; a difference restarts paging at the
     * first page.
     */
    public static int pagerStage = -1;
    public static int pagerDialogStep = -1;
    public static int pagerState = -1;
    /**
     * When the pager last turned a page.
     */
    public static long pagerTimestamp = 0L;
    /**
     * Milliseconds added for each page turn. startScreen resets it.
     */
    public static int pageTurnMillis = 0;

    /**
     * True while the dialog pager shows its last page. The dialog, reveal and lifeline code wait
     * for it before they move on.
     */
    public static boolean lastPageShown = false;
    /**
     * Extra x offset for the rest of a sentence once a rewritten word has been drawn; drawSentence
     * resets it at each sentence.
     */
    public int wordShift = 0;
    /**
     * speedLevelSet 0 means the wheel still has to choose speedLevel, which runs from 1 to 10.
     */
    private static int speedLevelSet = 0;
    private static int speedLevel = 1;
    /**
     * Money per opponent at speed levels 1 to 10.
     */
    private static final int[] opponentValues = { 50, 100, 150, 200, 250, 300, 400, 500, 700, 1000 };
    /**
     * animStep counts the wheel's spinning frames; animOffset is how far the host panel has slid,
     * 0 to 40 on the wheel and down from 176 in the reveal.
     */
    private static int animStep = 0;
    private static int animOffset = 0;
    /**
     * Wheel redraw marker: a negative value asks for the board and host to be redrawn, 0 for the
     * result frame to be drawn, and 1 once that is done.
     */
    private static int wheelDrawState = -1;
    /**
     * Highlighted answer slot, 0 to 2, or -1 before one is chosen.
     */
    private static int selectedIndex = -1;

    /**
     * Set when the stop offer opens because no lifeline is left. Stopping from that offer quarters
     * prizeMoney.
     */
    private static boolean lifelineUsed = false;

    /**
     * True once the lifeline menu has been opened for the current question, so a second press of
     * key 11 is ignored. The wheel clears it.
     */
    public static boolean audienceUsed = false;
    /**
     * Answers shown so far on a new question, 0 to 3.
     */
    private static int shownAnswerCount = 0;
    /**
     * The six orders of three answers. shuffleAnswers copies one row into shuffledOrder.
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
    /**
     * Entries 0 to 2 say which answer each slot shows; entry 3 holds the slot that shows the
     * correct answer.
     */
    private static byte[] shuffledOrder = { 0, 0, 0, 0 };

    /**
     * answersShuffled keeps the order for the rest of the question; revealClockStarted marks that
     * the reveal's wait has begun.
     */
    private static boolean answersShuffled = false;
    private static boolean revealClockStarted = false;
    /**
     * answerCommitted blocks further moves once an answer is locked; answerSelectable marks the
     * slots still offered.
     */
    public static boolean answerCommitted = false;
    public static boolean[] answerSelectable = { true, true, true, true };

    /**
     * cardsDirty and optionsDirty ask the question screens to redraw the cards and the answer
     * panel.
     */
    private static boolean cardsDirty = true;
    public static boolean optionsDirty = false;
    /**
     * When set, the flip count for the last open cell becomes 0 after a wrong answer.
     * chooseFlipCount clears it on every call.
     */
    public static boolean forceZero = false;
    /**
     * Seconds left to answer, from 25 down to 0.
     */
    public static long secondsLeft = 25L;
    /**
     * Frames the low-time digits stay visible per blink; paintHud sets it to the seconds left.
     */
    public static int blinkFrames = 0;
    /**
     * A move asked for by a key and carried out by the draw code, where screenGraphics is ready: 0
     * steps back and 1 forward.
     */
    private static int pendingAction = -1;
    private static boolean actionPending = false;
    /**
     * Text ids of the stop menu's two buttons; cursor 0 continues and any other value stops.
     */
    public static final int[] stopMenuLabels = { 196, 197 };
    /**
     * Selected button of the stop menu.
     */
    private static int cursor = 0;

    /**
     * stopOfferShown keeps the stop offer to once per question, stopMenuDirty redraws it, and
     * allAnswersShown is set once all three answers are out.
     */
    private static boolean stopOfferShown = false;
    private static boolean stopMenuDirty = true;
    private static boolean allAnswersShown = false;
    /**
     * Test browsing: reloadQuestions forces the next block of ten to load, and browsingQuestions
     * switches the question source from the game lists to questionTable.
     */
    public static boolean reloadQuestions = true;
    public static boolean browsingQuestions = false;
    /**
     * The block of ten questions loaded for browsing and, for each, its four strings in file
     * order.
     */
    public String[] currentQuestions = null;
    public String[][] questionTable = null;
    /**
     * browsePosition counts across all three pools; currentQuestion is the position inside the
     * tier; browseTier is 1, 2 or 3.
     */
    public static int browsePosition = 0;
    public static int currentQuestion = 0;
    public static int browseTier = 1;
    /**
     * Copies of the test-mode picks. levelOrder is what the test strip shows for the question in
     * play.
     */
    public static int[] browseOrder = null;
    public static int[] levelOrder = null;
    /**
     * Frame counters of the side scroll, the steam and the flash animations.
     */
    public static int scrollFrame = 0;
    public static int steamFrame = 0;
    public static int flashFrame = 0;

    /**
     * Set once slots have been generated for the reveal in progress.
     */
    private static boolean revealStarted = false;

    /**
     * Set once the remove-answer lifeline has removed its answer on screen 32.
     */
    private static boolean answerRemoved = false;

    /**
     * slotsGenerated is set once this round's cells have been chosen; helpResultCount is the
     * number the help lifeline reports.
     */
    private static boolean slotsGenerated = false;
    private static int helpResultCount = 0;
    /**
     * Cells and answer values of locked lifeline picks, read by refreshSlots and
     * confirmAnswerRemoved when they are set.
     */
    private static int[] lockedSlots = null;
    private static int[] lockedValues = null;
    /**
     * Cells recorded rather than marked when the help result is shown after a wrong answer;
     * refreshSlots mode 3 reads them.
     */
    private static int[] availableSlots = null;
    /**
     * revealedCount is the cells shown so far in the reveal; flippedCount is the cells picked this
     * round.
     */
    private static int revealedCount = 0;
    private static int flippedCount = 0;
    /**
     * Slot of the answer removed by the remove-answer lifeline.
     */
    private static int removedAnswer = -1;
    /**
     * When set, refreshSlots mode 2 paints into the board buffer instead of the screen.
     */
    private static boolean showingResult = false;
    /**
     * Frame counter of the reveal's closing box animation.
     */
    private static int animFrame = 0;
    /**
     * Asks the reveal screen to redraw the whole board on its next frame.
     */
    private static boolean redrawBoard = true;
    /**
     * lastFlipCount is the last chooseFlipCount result; lastOpponentTries counts the rounds chosen
     * with at most one open cell.
     */
    private static int lastFlipCount = 0;
    private static int lastOpponentTries = 0;
    /**
     * bonusGiven allows one large drop per game; openAtRoundStart holds the open cells at the time
     * the round's flips were chosen.
     */
    private static boolean bonusGiven = false;
    private static int openAtRoundStart = 0;
    /**
     * highlightedCount is the result cells painted so far; slotsThroughRow is the running cell
     * total getSlotRow leaves for slotX.
     */
    private static int highlightedCount = 0;
    private static int slotsThroughRow = 0;

    /**
     * Flips between 0 and 1 on every drawGroupSlot call.
     */
    private static int blinkFrame = 0;

    /**
     * Countdown kept by animateColorBands.
     */
    private static int cycleTimer = cycleMax;
    /**
     * Three colours per band of the top strip; animateColorBands reads rows 0 to 6.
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
    /**
     * fillRows is the number of bands still in the outgoing colour; the two indexes pick the
     * colour column; colorTick counts calls between steps.
     */
    public static int fillRows = 6;
    public static int incomingColorIndex = 1;
    public static int outgoingColorIndex = 0;
    public static int colorTick = 0;
    /**
     * Stop-or-continue choice, 1 or 2.
     */
    private static int continueChoice = 1;
    /**
     * Frames played of the choice panel's opening animation.
     */
    private static int frameCount = 0;
    /**
     * Counter the wheel's closing state uses to hold one frame before sliding out.
     */
    private static int animTarget = 7;
    /**
     * Asks drawStopOrContinue to redraw the board, host and text once.
     */
    private static boolean choicePanelDirty = true;
    /**
     * Highlighted row of the lifeline menu; 3 means not yet placed.
     */
    private static int lifelineCursor = 3;
    /**
     * blinkLocked and blinkOn drive the blink of screen 31; lockedMode makes refreshSlots and
     * eliminateAllSlots take lockedSlots into account.
     */
    private static boolean blinkLocked = false;
    private static boolean lockedMode = false;
    private static boolean blinkOn = false;
    /**
     * Per lifeline: whether it has been used, and the questionNumber it was used on.
     */
    private static boolean[] slotLocked = { false, false, false };
    private static int[] lifelineUsedOn = { 0, 0, 0 };
    /**
     * secondChanceActive makes a wrong pick remove that answer instead of ending the question;
     * endRequested makes the next confirm judge the answer.
     */
    public static boolean secondChanceActive = false;
    public static boolean endRequested = false;
    /**
     * Free lifelines when the menu was drawn, and the y of its first row.
     */
    private static int unusedLifelineCount = 0;
    private static int lifelineMenuTop = 0;
    /**
     * menuDirty redraws the lifeline menu; helpResultShown adds helpResultCount to the shown
     * opponent count.
     */
    private static boolean menuDirty = true;
    private static boolean helpResultShown = false;

    /**
     * Makes the help screen draw its message once.
     */
    private static boolean helpScreenDirty = true;

    /**
     * Set when a record's first byte is non-zero, and when a name is accepted.
     */
    private static boolean hasRecord = false;
    /**
     * Makes the loss board draw the board once.
     */
    private static boolean lossBoardPending = true;
    /**
     * Highlighted difficulty, 0 to 2.
     */
    private static int difficultyCursor = 1;
    /**
     * Text ids of the three difficulty choices.
     */
    public static final int[] difficultyItems = { 191, 192, 193 };
    /**
     * Set when an answer is committed; the three-column reveal draws its settled frame once and
     * clears it.
     */
    private static boolean answerLocked = true;
    /**
     * Makes the three-column reveal redraw the board and host once.
     */
    private static boolean backdropDirty = false;
    /**
     * Which of the three groups screen 41 is presenting.
     */
    private int currentGroup = 0;
    /**
     * Cell indices of the three groups, five each, chosen by initGroups.
     */
    private static int[][] groupCells;

    /**
     * Type of each group, which picks its caption, text 160 plus the type, and its frame variant.
     */
    private static int[] groupTypes = { 0, 1, 2 };
    /**
     * Blink base frame of each group member.
     */
    private static int[][] groupFrames;

    /**
     * roundStarted draws the board once on screen 41; spotActive marks that the clip around the
     * group is set this frame; groupCellsDrawn totals the group cells drawn.
     */
    private static boolean roundStarted = true;
    private static boolean spotActive = false;
    private static int groupCellsDrawn = 0;
    /**
     * Centres of the two spotlight images.
     */
    private static int leftSpotX;
    private static int leftSpotY;
    private static int rightSpotX;
    private static int rightSpotY;
    /**
     * spotPhase: -1 restart, 0 outward, 1 inward. spotInit asks for start positions on the next
     * call.
     */
    private static int spotPhase = -1;
    private static boolean spotInit = false;
    private static int spotTick = 0;
    /**
     * 1 moves the lights apart and 2 together; spotStepX and spotlightStepY are the per-frame
     * steps.
     */
    private static int spotDirection = 0;
    private static int spotStepX = 7;

    private static int spotlightStepY = 2;
    /**
     * Asks the controls and info screens to draw once after startScreen.
     */
    private static boolean pendingClear = true;
    /**
     * First line shown on the paged about and info screens.
     */
    private static int topLine = 0;
    /**
     * Lines of the about text per screen, 158 / (7 + 4) = 14, using lineHeight's starting value.
     */
    private static final int boardCells = 158 / (7 + lineHeight);
    private static final int scrollStep = boardCells;
    /**
     * Wrapped about text. aboutDrawn stops it being drawn again until a key changes the page;
     * appVersion fills the ##* placeholder.
     */
    private static String[] versionLines = null;
    private static boolean aboutDrawn = false;
    public static String appVersion = " ";
    public static int[] keyCodes = { 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 53 };
    /**
     * Free lifelines when the host last counted them; it picks the text 63 - lifelinesLeft.
     */
    public static int lifelinesLeft = 3;
    /**
     * Host dialog: dialogTextId is the text shown, dialogDirty redraws the panel, dialogStep is
     * the step advanceState acts on.
     */
    public static int dialogTextId = -1;
    public static boolean dialogDirty = false;
    public static int dialogStep = 0;
    /**
     * Text id the stop-or-continue screen shows, picked once per screen from 75 to 77.
     */
    private static int offerTextId;
    private static boolean pickOfferText = true;

    /**
     * Makes the dialog screen redraw the board on its first frame.
     */
    private static boolean tileResetPending = true;

    /**
     * Set when the host frame is first drawn; the stage-0 dialog then draws its icon once.
     */
    private static boolean overlayPending = false;
    /**
     * Set when the game ends with the money kept; the final step then goes to the records screen
     * instead of the main menu.
     */
    private static boolean endedWithWinnings = false;
    /**
     * False asks the dialog pager to turn one page; the pager sets it back to true.
     */
    private static boolean pageAdvanced = true;

    /**
     * True until the host has announced the banked amount once in this game.
     */
    private static boolean bonusPending = true;

    /**
     * Position and size of the host dialog panel, set by setDialogText.
     */
    private static int dialogX = 0;
    private static int textY = 0;
    private static int textW = 0;
    private static int textH = 0;
    /**
     * Selects the long intro in the game loader.
     */
    private static boolean fullIntro = true;
    /**
     * Wrapped lines of the current host text.
     */
    public String[] textLines;
    /**
     * Bit 0 draws the talking host frame and bit 1 repaints the panel region; advanceFrames sets
     * it to 4 to stop both.
     */
    private static int animFlags = 1;
    /**
     * Row of animFrames being shown; animTick counts ticks on that row and animCycles the full
     * passes made.
     */
    private static int talkFrameIndex = 0;
    private static int animTick = 0;
    /**
     * Talking host: each row is a sprite frame and the ticks it is held.
     */
    public static final int[][] animFrames =
    {
        { 9, 0 },
        { 10, 0 },
        { 8, 0 },
        { 9, 0 }
    };

    /**
     * Makes drawOverlay draw the host's base frame once.
     */
    private static boolean hostFramePending = true;
    public static int animCycles = 0;
    /**
     * Selected pause menu item. The controls and info screens also read it to know whether to
     * return to the pause screen.
     */
    private static int menuIndex = 0;
    public static final int[] menuIds = { 109, 110, 4, 112, 8 };
    /**
     * Info screen paging: lines per page, the page shown and the page count.
     */
    private int linesPerPage = 10;

    private int infoPage = 1;

    private int infoPageCount = 1;
    /**
     * recordsDirty redraws the table and recordsStale reloads and sorts it.
     */
    private static boolean recordsDirty = true;
    private static boolean recordsStale = true;
    /**
     * Table on the records screen: 0 money, 1 questions, 2 eliminated, -1 before the first draw.
     */
    private static int tableType = -1;
    /**
     * Layout of the records table.
     */
    private int rowHeight = 0;

    private int colX = 0;

    private int rowY = 0;

    private int textX = 0;

    private int textRowY = 0;

    /**
     * Screen the records back key leads to.
     */
    private int returnScreen = 0;
    /**
     * Cleared when the top prize is reached.
     */
    private static boolean hasTimer = false;

    /**
     * Number of rows filled in each records table.
     */
    private int[] rowCounts = null;

    private int[] rowSpans = null;

    /**
     * How many of this round's cells the final dialog shows.
     */
    private int revealLimit = 100;

    /**
     * Record store handle, open only inside one access method at a time and closed before it
     * returns.
     */
    private static RecordStore recordStore = null;
    /**
     * Name read from or written to a score record.
     */
    private static String recordText = "";
    /**
     * Values of the score record being written or read, with its category.
     */
    private int recordWinnings = 0;
    private int recordQuestions = 0;
    private int recordEliminated = 0;
    private int recordType = 0;
    /**
     * Set once the promotion item was opened; record 1 stores it and it hides the new badge.
     */
    private static boolean moreGamesVisited = false;
    /**
     * Length of the name in the record last read or written.
     */
    private static int textLength = 0;
    /**
     * drawAnimation's state: the sequence and key running, the frame count, the current frame, its
     * duration and start time, the sprite, whether it loops and whether it has ended.
     */
    private static int animSet = 0;
    private static int animIndex = -1;
    private static int animFrameCount = 0;
    private static int animFrameIndex = 0;
    private static int animDuration = 0;
    private static long animStartTime = 0L;
    private static BitmapFont animation = null;
    private static boolean animLoop = false;
    private static boolean animDone = false;
    /**
     * Track last started, -1 when none.
     */
    public static int currentTrack = -1;
    /**
     * Format of each sound resource: 0 MIDI and 1 AMR; -1 marks the end of the list at index 14.
     */
    public static final int[] trackTypes = { 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, -1 };

    /**
     * Bytes of each sound resource, loaded once by loadSoundData.
     */
    public static byte[][] trackData;
    /**
     * The single player in use; closePlayer releases it before another is made.
     */
    public static Player currentPlayer;

    /**
     * Track handed to the player, read back by closePlayer, isMusicPlaying and currentTrackId.
     */
    public static int pendingTrack = -1;

    /**
     * Each object built here is thrown away at once.
     */
    static
    {
        new Random();
        Font.getFont(0, 0, 0);
        new Vector<>();
    }

    public GameCanvas2()
    {
        // The canvas takes the whole screen, and all layout uses the fixed 176 by 208 size.
        setFullScreenMode(true);
        // Entries 0 and 1 of the "/s" library become the logo and loading sprites. The library
        // sits in static arrays, so it is released at once before anything else loads.
        loadLibrary("/s");
        logoSprite = createSprite(0, 0, null);
        loadingSprite = createSpriteWithFlag(1, 0, null, false);
        releaseLibrary();
        // Runs after the library is released, so the library is free by the time Promotion starts.
        Promotion.init(Gloft1Ctr100.instance);
        // Stage 0 draws the logo animation; startTime starts its clock before the loop thread
        // exists.
        stage = 0;
        startTime = System.currentTimeMillis();
        quitRequested = false;
        // The loop thread starts last, after everything it reads is in place.
        new Thread(this).start();
    }

    private static void drawInGameMenuIcon()
    {
        // The icon goes at 163, 199 in the bottom right corner; Graphics treats anchor 0 as top
        // left.
        screenGraphics.drawImage(pauseIconImage, 163, 199, 0);
    }

    // Draws one label at the left edge and another right-aligned on the bottom line.
    private static void drawSoftKeyLabels(int rightLabel, int leftLabel)
    {
        // Both labels use palette 1 on y 200; leftLabel sits 2 pixels from the left edge.
        textFont.setPalette(1);
        textFont.drawString(screenGraphics, stringTable[leftLabel], 2, 200);
        // Right-aligns to a 176-pixel width with a 2-pixel margin. For example, a label 40 pixels
        // wide starts at 176 - 40 - 2 = 134. Both arguments index stringTable and must be within its
        // bounds.
        int rightX = 176 - textFont.stringWidth(stringTable[rightLabel]) - 2;
        textFont.drawString(screenGraphics, stringTable[rightLabel], rightX, 200);
        textFont.setPalette(0);
    }

    private static void drawSoftKeyLabels(int rightLabel, int leftLabel, BitmapFont font, int text)
    {
        font.setPalette(1);
        font.drawString(screenGraphics, stringTable[leftLabel], 2, 199);
        // Measured with the font that draws it, so the right edge stays 2 pixels from the border
        // whatever font is passed in. The row is y 199, one pixel above the two-argument drawSoftKeyLabels's.
        int rightX = 176 - font.stringWidth(stringTable[rightLabel]) - 2;
        font.drawString(screenGraphics, stringTable[rightLabel], rightX, 199);
        font.setPalette(0);
    }

    public final void keyPressed(int keyCode)
    {
        // Stage 51 hands the raw key code to Promotion and skips both the keyBlock check and the
        // pendingKey mapping. Every other stage only records the mapped index.
        if (stage != 51)
        {
            queueKey(keyCode);
            return;
        }
        Promotion.handleKeyDown(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        // Releasing any key drops a key not yet handled, so a press counts only if a tick runs
        // before its release.
        pendingKey = -1;
        if (stage == 51)
        {
            Promotion.handleKeyUp(keyCode);
        }
    }

    public final void queueKey(int keyCode)
    {
        if (keyBlock > 0)
        {
            return;
        }
        // A later press before the next tick replaces an earlier one; only the last key is kept.
        pendingKey = keyToIndex(keyCode);
    }

    // Maps a device key code to the game's key index, or -1 for unknown keys.
    public final int keyToIndex(int keyCode)
    {
        // Digit codes 48 to 57 give 1 to 10, one more than the digit, which pressKey and the code
        // entry undo with index minus one. '*' gives 11 and '#' gives 12; the negative device
        // codes give 13 to 19.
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

    public final void hideNotify() {
        try {
            // If currentPlayer is null, this call throws and the empty catch swallows it. The null check
            // further down guards the second stop.
            currentPlayer.stop();
            currentPlayer.close();
        } catch (Exception e) {}
        // pausedByHide and ready tell the rest of the game the canvas is hidden: paintHud stops
        // the timer, startTrack only records tracks and the intro timers wait.
        pausedByHide = true;
        ready = false;
        // The intro screens restart their delay, so time spent hidden does not count toward it.
        if (stage == 3 || stage == 4 || stage == 2) {
            startTime = System.currentTimeMillis();
        }
        // Because && binds tighter than ||, screen 33 snapshots clockSeconds only when state is 1.
        // The other three screens always snapshot it.
        if (stage == 21 || stage == 38 || stage == 32 || stage == 33 && state == 1) {
            lastTime = clockSeconds;
        }
        if (stage == 46 || stage == 45 || stage == 44 || stage == 43 || stage == 42 || stage == 49) {
            if (stage == 48) {
                savedState = state;
            } else {
                savedState = -1;
            }
        }
        try {
            // Waits half a second before reading the track state below.
            Thread.sleep(500L);
        } catch (Exception e) {}
        // The track playing at hide time is kept for showNotify to start again.
        if (currentTrack != -1) {
            resumeTrack = currentTrack;
        }
        // Track 8 is not resumed on the main or pause menus, and nothing is resumed on the
        // promotion screen; in every other case the first-play request is raised for the return.
        if (resumeTrack == 8 && (stage == 9 || stage == 48) || stage == 51) {
            resumeTrack = -1;
        } else {
            firstPlayPending = true;
        }
        // Stops and closes the player if it still exists.
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                currentPlayer.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Runs only after hideNotify set pausedByHide, so a repeated show without a hide does nothing.
     */
    public final void showNotify() {
        if (!pausedByHide) {
            return;
        }
        // A key pressed while hidden is dropped, and every screen is asked to draw itself whole on
        // its next frame.
        pendingKey = -1;
        ready = true;
        pausedByHide = false;
        tickPaused = false;
        needsRepaint = true;
        blinkFrames = 0;
        requestFullRedraw();
        // The about screen draws its page again.
        if (stage == 45) {
            aboutDrawn = false;
        }
        // The same restart of the intro delays as in hideNotify.
        if (stage == 3 || stage == 4 || stage == 2) {
            startTime = System.currentTimeMillis();
        }
        // A hide during the pause screen first returns to the screen under it. When that is an
        // in-game screen, the check below puts the pause screen back with it stored again.
        if (stage == 48) {
            stage = pausedStage;
            state = pausedState;
        }
        // The name screen starts on its first menu item again.
        if (stage == 10) {
            menuCursor = 0;
        }
        firstPaint = true;
        if (firstPaint) {
            firstPaint = false;
            // in-game states resume behind the pause screen
            if (isInGameScreen()) {
                pausedStage = stage;
                pausedState = state;
                stage = 48;
                // The pause screen opens at savedState if one was kept, otherwise at 0, and the
                // player is stopped so no music plays behind it.
                if (savedState != -1) {
                    state = savedState;
                } else {
                    state = 0;
                }
                needsRepaint = true;
                haltPlayer();
                return;
            }
            // Tracks 1 and 2 resume looping anywhere; any other track resumes once, except on
            // screens 13, 43 to 46, 48, 49 and 51.
            if (resumeTrack != -1) {
                musicResumeCount++;
                if (resumeTrack != 1 && resumeTrack != 2) {
                    if ((stage < 43 || stage > 46) && stage != 13 && stage != 49 && stage != 48 && stage != 51) {
                        requestedSound = resumeTrack;
                        requestedSoundLoops = 1;
                    }
                } else {
                    requestedSound = resumeTrack;
                    requestedSoundLoops = -1;
                }
                resumeTrack = -1;
                // On the menu intro, main menu and promotion screens, nothing playing yet raises
                // the first-play request again.
                if (currentTrackId() == -1 && (stage == 8 || stage == 9 || stage == 51)) {
                    firstPlayPending = true;
                }
            }
        }
    }

    public final void run() {
        // A screen that the MIDlet has replaced ends its loop too.
        while (!quitRequested && (Gloft1Ctr100.screen == null || Gloft1Ctr100.screen == this)) {
            // While the canvas is hidden, the loop keeps polling without ticking or painting. It
            // yields on each pass, so that it sees the display show the canvas.
            if (!isShown()) {
                Thread.yield();
                continue;
            }
            Thread.yield();
            // tickPaused skips the frame but still yields, so the loop keeps spinning until it is
            // cleared.
            if (tickPaused) {
                continue;
            }
            System.currentTimeMillis();
            try {
                // Per frame: tick handles sound and keys, then repaint and serviceRepaints run
                // paint before the 70 ms sleep; the screens' own timers use wall-clock time.
                tick();
                repaint();
                serviceRepaints();
                Thread.sleep(70L);
                // Below 20 480 bytes of free memory a garbage collection is asked for. Any
                // exception from the frame is swallowed and the loop goes on.
                if (Runtime.getRuntime().freeMemory() < 20480L) {
                    System.gc();
                }
            } catch (Exception e) {}
        }
        // Ends the MIDlet when the game asked to quit; after destroyApp the screen is gone already.
        if (Gloft1Ctr100.screen == this) {
            Gloft1Ctr100.instance.destroyApp(true);
        }
    }

    public final void paint(Graphics graphics) {
        // firstPaint restarts the animation, pager and screen clocks from now.
        if (firstPaint) {
            needsRepaint = true;
            long currentTimeMillis = System.currentTimeMillis();
            animStartTime = currentTimeMillis;
            pagerTimestamp = currentTimeMillis;
            startTime = currentTimeMillis;
        }
        // All helpers draw through screenGraphics, so it is set before anything is drawn.
        screenGraphics = graphics;
        // updateScene runs every frame, even when drawScene is skipped.
        updateScene();
        if (needsRepaint) {
            needsRepaint = false;
            drawScene(graphics);
        }
        // firstPlayPending stays set frame after frame until music is actually playing.
        if (isMusicPlaying()) {
            firstPlayPending = false;
        }
        // On the pause screen the finished-track flags stay set and are served after the pause
        // ends. When several are set, the last assignment, track 2, wins.
        if (stage != 48) {
            if (sound1Pending) {
                sound1Pending = false;
                requestedSound = 1;
                requestedSoundLoops = -1;
            }
            if (sound3Pending) {
                sound3Pending = false;
                requestedSound = 3;
                requestedSoundLoops = 1;
            }
            if (sound2Pending) {
                sound2Pending = false;
                requestedSound = 2;
                requestedSoundLoops = -1;
            }
        }
        // The first-play request only matters on the menu intro, main menu and promotion screens;
        // elsewhere it is dropped.
        if (firstPlayPending) {
            if (stage != 8 && stage != 9 && stage != 51) {
                firstPlayPending = false;
            } else {
                requestedSound = 3;
                requestedSoundLoops = 1;
            }
        }
        // Clearing the key after drawing means each key is seen by at most one tick.
        pendingKey = -1;
    }

    public final void updateScene() {
        // Only the host dialog screen has per-frame logic here: its idle timeout.
        switch (stage) {
            case 14:
                checkIdleTimeout();
                break;
            default:
                break;
        }
    }

    /**
     * Screens 25, 39 and 40 draw nothing. The in-game screens add the in-game menu icon after
     * their scene.
     */
    public final void drawScene(Graphics graphics) {
        switch (stage) {
            case 0:
                drawLogo(graphics);
                return;
            case 1:
                drawStartupLoader(graphics);
                return;
            case 2:
                drawSplash(graphics);
                return;
            case 3:
                drawTitle(graphics);
                return;
            case 4:
                drawSubtitle(graphics);
                return;
            // The intro screen asks for another paint every frame.
            case 6:
                drawIntroScreen(graphics);
                needsRepaint = true;
                return;
            case 7:
                drawMenuLoader(graphics);
                return;
            case 8:
                drawMenuIntro(graphics);
                // Screens that call updateTimers from here advance their timed steps only on
                // frames they are drawn.
                updateTimers();
                return;
            case 9:
                drawMainMenu(graphics);
                return;
            case 10:
                drawNameEntry(graphics);
                updateTimers();
                return;
            case 12:
                drawMenuList();
                return;
            case 13:
                drawGameLoader(graphics);
                return;
            case 14:
                drawHostDialog();
                drawInGameMenuIcon();
                return;
            case 19:
                animateWheel();
                drawInGameMenuIcon();
                return;
            case 21:
                drawQuestionRound();
                drawInGameMenuIcon();
                drawSoftKeyLabels(134, 185);
                updateTimers();
                return;
            case 23:
                drawBoardReveal();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 24:
                drawStopOrContinue();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 25:
                return;
            case 27:
                drawLossBoard();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 31:
                paintMenu();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 32:
                showAnswerRemoved();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 33:
                paintHelpScreen();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 37:
                drawNamePrompt();
                updateTimers();
                return;
            case 38:
                drawThreeColumnQuestion();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 39:
                return;
            case 40:
                return;
            case 41:
                drawMobPresentation();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 42:
                drawExitConfirm();
                return;
            case 43:
                drawControlsScreen();
                return;
            case 44:
                // The info screen clears the screen only on its first draw after startScreen.
                if (pendingClear) {
                    clearScreen();
                }
                drawInfoScreen();
                return;
            case 45:
                drawAboutScreen();
                return;
            case 46:
                drawRecordsScreen();
                return;
            case 47:
                drawTopPrizeScreen();
                drawInGameMenuIcon();
                updateTimers();
                return;
            case 48:
                drawPauseMenu();
                return;
            case 49:
                // Both leave-game loaders share one method: true ends on the main menu, false on
                // the records screen.
                drawLeaveGameLoader(true);
                return;
            case 50:
                drawLeaveGameLoader(false);
                break;
            case 51:
                {
                    // Promotion runs its own update and paint. Its flags ask for the player to
                    // stop and for a link to be opened through the MIDlet.
                    boolean finished = Promotion.update();
                    Promotion.paint(screenGraphics);
                    if (Promotion.stopSound) {
                        haltPlayer();
                        Promotion.stopSound = false;
                    }
                    if (Promotion.exitUrl != null) {
                        try {
                            Gloft1Ctr100.instance.platformRequest(Promotion.exitUrl);
                            Promotion.exitUrl = null;
                        } catch (Exception e) {}
                    }
                    // When it finishes, the visit is stored and the main menu comes back.
                    if (finished) {
                        moreGamesVisited = true;
                        writeProgress();
                        startScreen(9);
                    }
                    needsRepaint = true;
                    return;
                }
            default:
                break;
        }
    }

    /**
     * These are exactly the screens that draw the in-game menu icon. showNotify sends them to the
     * pause screen.
     */
    private static boolean isInGameScreen() {
        boolean inGame = false;
        switch (stage) {
            case 14:
            case 19:
            case 21:
            case 23:
            case 24:
            case 27:
            case 31:
            case 32:
            case 33:
            case 38:
            case 41:
            case 47:
                inGame = true;
                break;
            default:
                break;
        }
        return inGame;
    }

    private void clearScreen() {
        // Fills the screen black through the current clip, so a caller that set a clip clears only
        // that part.
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 176, 208);
    }

    private Image loadImage(String filename) {
        // Any failure gives null, which callers store as it is.
        try {
            return Image.createImage(filename);
        } catch (Exception e) {
            return null;
        }
    }

    public final void startScreen(int screenId) {
        // Resets everything a screen reads on entry: the frame counter, the key, the animation
        // (animIndex -1 makes drawAnimation restart), the timers and the one-shot redraw flags.
        fullRedraw = true;
        counter = 0;
        stage = screenId;
        pageTurnMillis = 0;
        pendingKey = -1;
        animIndex = -1;
        animDone = false;
        state = 0;
        startTime = System.currentTimeMillis();
        pickOfferText = true;
        // lifelinesLeft is zeroed on each screen change; the host code counts it again before it
        // uses it.
        lifelinesLeft = 0;
        needsRepaint = true;
        tileResetPending = true;
        hostFramePending = true;
        revealClockStarted = false;
        selectedIndex = -1;
        pageAdvanced = true;
        pendingClear = true;
        // In test mode, entering the question screen restarts the test order and the browsing
        // tier.
        if (testModeCheat && screenId == 21) {
            levelOrderCount = 0;
            firstLoad = true;
            browseTier = 1;
        }
    }

    public final void drawLogo(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 176, 208);
        if (!animDone) {
            // Sequence 0 plays keyed by the stage, so it starts fresh on stage 0 and runs until
            // animDone.
            drawAnimation(graphics, logoSprite, 0, stage, 88, 104, 0, 0, 0, false);
            return;
        }
        // Once it ends, frame 8 stays on screen and the startup loader takes over.
        logoSprite.drawFrame(graphics, 8, 88, 104, 0, 0, 0);
        startScreen(1);
        messages = null;
        counter = 0;
        needsRepaint = true;
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
    }

    public final void drawSplash(Graphics graphics) {
        clearBackground(graphics);
        graphics.drawImage(producerLogoImage, 88, 104, 3);
    }

    public final void drawTitle(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 176, 208);
        // The logo's frame data is dropped; only the logo screen and the startup loader draw it.
        logoSprite.frames = null;
        // The text is wrapped once into messages; the timer clears messages when it moves on, so
        // the next screen wraps its own text.
        if (messages == null) {
            messages = textFont2.wrapText(getExpandedText(11), 176);
        }
        textFont2.setPalette(1);
        drawCenteredLines(messages, 6, lineHeight, textFont2, false);
        textFont2.setPalette(0);
    }

    public final void drawSubtitle(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 176, 208);
        if (messages == null) {
            messages = textFont2.wrapText(getExpandedText(12), 176);
        }
        textFont2.setPalette(1);
        drawCenteredLines(messages, 6, lineHeight, textFont2, false);
        textFont2.setPalette(0);
    }

    public final void drawIntroScreen(Graphics graphics) {
        clearBackground(graphics);
        drawMessageScreen(graphics, 117);
    }

    public final void drawMessageScreen(Graphics graphics, int textId) {
        textFont.setPalette(1);
        drawCenteredLines(textFont.wrapText(getExpandedText(textId), 176), 6, lineHeight, textFont, false);
        graphics.setClip(0, 0, 176, 208);
        drawSoftKeyLabels(137, 136);
        textFont.setPalette(0);
    }

    public final void drawMenuIntro(Graphics graphics) {
        switch (state) {
            // State 0 shows the still frame until updateTimers moves to state 1 after one second.
            case 0:
                menuPanel.drawFrame(graphics, 20, 88, 101, 0, 0, 0);
                break;
            case 1:
                // The opening sequence plays once, then sequence 1 loops.
                if (titleIntroPlaying) {
                    if (!animDone) {
                        drawAnimation(graphics, menuPanel, 0, stage, 88, 101, 0, 0, 0, false);
                    } else {
                        titleIntroPlaying = false;
                        menuPanel.drawFrame(graphics, 25, 88, 101, 0, 0, 0);
                    }
                } else {
                    drawAnimation(graphics, menuPanel, 1, stage, 88, 101, 0, 0, 0, true);
                }
                // blink the header
                if (counter++ < 5) {
                    drawBottomText();
                    break;
                }
                // Shown while counter is 0 to 4 and hidden from 5 to 10, after which the count
                // restarts: five frames on, six off.
                if (counter > 10) {
                    counter = 0;
                }
                break;
            default:
                break;
        }
        needsRepaint = true;
    }

    /**
     * Builds the main menu in the order 2, 3, [5], 4, [6], 7, 8. Item 5 needs Promotion; item 6
     * needs a record. With neither, the menu is 5 items: 2, 3, 4, 7, 8.
     */
    public final void initMenuItems() {
        hasRecords = true;
        menuCount = Promotion.enabled ? 7 : 6;
        // loadHighScores fills moneyRecordIds, whose first entry tells whether any record exists.
        loadHighScores();
        recordText = "";
        // A first slot of -1 means there is no record, so the records item (6) is dropped.
        if (moneyRecordIds[0] == -1) {
            hasRecords = false;
            menuCount--;
        }
        menuValues = new int[menuCount];
        int j = 0;
        menuValues[j++] = 2;
        menuValues[j++] = 3;
        if (Promotion.enabled) {
            menuValues[j++] = 5;
        }
        menuValues[j++] = 4;
        if (hasRecords) {
            menuValues[j++] = 6;
        }
        menuValues[j++] = 7;
        menuValues[j] = 8;
        menuHeight = 136;
        menuWidth = 176;
    }

    public final void drawMainMenu(Graphics g) {
        // A full redraw paints the panel, every item and the soft keys, then clears fullRedraw.
        if (fullRedraw) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            menuPanel.drawFrame(g, 25, 88, 101, 0, 0, 0);
            cursorSprite.drawFrame(g, 0, 88, 104, 0, 0, 3);
            int btnCount = menuValues.length;
            for (int i = 0; i < btnCount; i++) {
                String itemText = getExpandedText(menuValues[i]);
                if (menuValues[i] == 4) {
                    // The sound item shows its state with text 9 or 10.
                    itemText = itemText + " " + (soundOn ? getExpandedText(9) : getExpandedText(10));
                }
                int textWidth = textFont.stringWidth(itemText);
                int itemX = 88 - (textWidth >> 1);
                int itemY;
                // Items sit 15 pixels apart around y 104. With 7 items, item 0 is at 104 - 3 * 15
                // - 3 = 56 and item 6 at 146; with 6 items, item 0 is at 104 - 45 + 4 = 63.
                if (btnCount % 2 == 1) {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 - 3;
                } else {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 + 4;
                }
                // The two cursor frames bracket the selected item's text.
                if (menuSelection == i) {
                    cursorSprite.drawFrame(g, 5, 88 - (textWidth >> 1), itemY + 3, 0, 0, 10);
                    cursorSprite.drawFrame(g, 6, 88 + (textWidth >> 1), itemY + 3, 0, 0, 6);
                }
                if (menuValues[i] != 5) {
                    textFont.setPalette(0);
                } else {
                    // Item 5 is drawn as an image, not text. badgeX stays -1 (no badge) once more
                    // games has been visited or while item 5 is selected.
                    badgeX = -1;
                    textFont.setPalette(1);
                    g.drawImage(moreGamesImage, itemX + 10, itemY, 20);
                    if (newBadgeImage != null && !moreGamesVisited && menuSelection != i) {
                        badgeX = 88 - (textWidth >> 1) - newBadgeImage.getWidth() + 10;
                        badgeY = itemY;
                    }
                }
                if (menuValues[i] != 5) {
                    textFont.drawString(g, itemText, itemX, itemY);
                }
                if (menuValues[i] == 5) {
                    g.drawImage(moreGamesImage, itemX + 10, itemY, 20);
                }
            }
            drawSoftKeyLabels(134, 135, captionFont, 7);
            fullRedraw = false;
            return;
        }
        // redraw only around the blinking badge
        if (badgeX != -1) {
            // The clip is the badge rectangle, so the whole menu drawing below only repaints that
            // area.
            g.setClip(badgeX, badgeY, newBadgeImage.getWidth(), newBadgeImage.getHeight());
            cursorSprite.drawFrame(g, 0, 88, 104, 0, 0, 3);
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            menuPanel.drawFrame(g, 25, 88, 101, 0, 0, 0);
            cursorSprite.drawFrame(g, 0, 88, 104, 0, 0, 3);
            int btnCount = menuValues.length;
            for (int i = 0; i < btnCount; i++) {
                String itemText = getExpandedText(menuValues[i]);
                if (menuValues[i] == 4) {
                    itemText = itemText + " " + (soundOn ? getExpandedText(9) : getExpandedText(10));
                }
                int textWidth = textFont.stringWidth(itemText);
                int itemX = 88 - (textWidth >> 1);
                int itemY;
                if (btnCount % 2 == 1) {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 - 3;
                } else {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 + 4;
                }
                if (menuSelection == i) {
                    cursorSprite.drawFrame(g, 5, 88 - (textWidth >> 1), itemY + 3, 0, 0, 10);
                    cursorSprite.drawFrame(g, 6, 88 + (textWidth >> 1), itemY + 3, 0, 0, 6);
                }
                if (menuValues[i] != 5) {
                    textFont.setPalette(0);
                } else {
                    badgeX = -1;
                    textFont.setPalette(1);
                    g.drawImage(moreGamesImage, itemX + 10, itemY, 20);
                    if (newBadgeImage != null && !moreGamesVisited && menuSelection != i) {
                        badgeX = 88 - (textWidth >> 1) - newBadgeImage.getWidth() + 10;
                        badgeY = itemY;
                    }
                }
                if (menuValues[i] != 5) {
                    textFont.drawString(g, itemText, itemX, itemY);
                }
                if (menuValues[i] == 5) {
                    g.drawImage(moreGamesImage, itemX + 10, itemY, 20);
                }
            }
            drawSoftKeyLabels(134, 135, captionFont, 7);
            fullRedraw = false;
            // The badge shows while counter is 0 to 3 and hides until it passes 8, then the count
            // restarts: four frames on, five off.
            if (counter++ < 4) {
                g.drawImage(newBadgeImage, badgeX, badgeY, 20);
            } else if (counter > 8) {
                counter = 0;
            }
            g.setClip(0, 0, 176, 208);
        }
    }

    public final void handleMainMenuKey() {
        needsRepaint = true;
        switch (pendingKey) {
            // Index 3 (digit 2) and 13 move up, wrapping from the first item to the last.
            case 3:
            case 13:
                menuSelection = menuSelection == 0 ? menuCount - 1 : menuSelection - 1;
                needsRepaint = true;
                fullRedraw = true;
                break;
            // Digit 5 and indices 17 and 19 choose the item; any code being typed is abandoned.
            case 6:
            case 17:
            case 19:
                activateItem();
                fullRedraw = true;
                inCodeEntry = false;
                typedCode = "";
                break;
            case 9:
            case 14:
                menuSelection = menuSelection == menuCount - 1 ? 0 : menuSelection + 1;
                needsRepaint = true;
                fullRedraw = true;
                break;
            // Key 12 ('#') starts code entry; the digits that follow are appended below.
            case 12:
                inCodeEntry = true;
                fullRedraw = true;
                typedCode = "";
                return;
            default:
                break;
        }
        // digit keys typed after key 12 form a cheat code
        if (pendingKey >= 1 && pendingKey <= 10 && inCodeEntry && typedCode.length() < 4 && !testModeCheat) {
            // pendingKey - 1 is the digit pressed, so index 2 appends '1'.
            typedCode = typedCode + (pendingKey - 1);
            System.out.println("Str  :" + typedCode);
            if (typedCode.equals("1436")) {
                testModeCheat = true;
                System.out.println("Enabled");
                return;
            }
            if (typedCode.equals("1437")) {
                jackpotCheat = true;
                System.out.println("Win Enabled");
            }
        }
    }

    public final void activateItem() {
        switch (menuValues[menuSelection]) {
            // New game: the name screen opens, with the name menu if a name is known from memory
            // or from record 4.
            case 2:
                startScreen(10);
                bonusPending = true;
                if (playerName.length() > 0) {
                    inNameMenu = true;
                } else {
                    loadNickname();
                    if (playerName.length() > 0) {
                        inNameMenu = true;
                    } else {
                        inNameMenu = false;
                    }
                }
                menuCursor = 0;
                counter = 0;
                fullRedraw = true;
                charRepeatCount = 0;
                charRepeatIndex = 0;
                nameCursor = 0;
                lastKeyDigit = -1;
                inputLocked = false;
                needsRepaint = true;
                // Track 14 plays once on each menu choice that changes screen.
                requestedSound = 14;
                requestedSoundLoops = 1;
                return;
            case 3:
                startScreen(43);
                requestedSound = 14;
                requestedSoundLoops = 1;
                return;
            case 4:
                // Sound toggle: turning on plays track 8 once, turning off stops the player.
                soundOn = !soundOn;
                if (soundOn) {
                    requestedSound = 8;
                    requestedSoundLoops = 1;
                } else {
                    haltPlayer();
                }
                needsRepaint = true;
                return;
            case 5:
                // The first promotion visit is stored. saveScore with category 4 keeps all three
                // values 0 and writes the current name into record 4, or appends a record if there
                // is none.
                if (!moreGamesVisited) {
                    moreGamesVisited = true;
                    writeProgress();
                    loadNickname();
                    saveScore(4, 4);
                }
                // The promotion starts loading with the label its loading screen shows, then
                // screen 51 runs it.
                Promotion.reset();
                Promotion.startLoading("CARICAMENTO...", 2);
                startScreen(51);
                needsRepaint = true;
                requestedSound = 14;
                requestedSoundLoops = 1;
                return;
            case 6:
                // Records opened from the menu: the reset is offered and back returns here.
                startScreen(46);
                recordsDirty = true;
                recordsStale = true;
                endedWithWinnings = false;
                recordsFromMenu = true;
                requestedSound = 14;
                requestedSoundLoops = 1;
                return;
            case 7:
                // The about screen rebuilds its text from the top.
                messages = null;
                infoPage = 1;
                topLine = 0;
                startScreen(45);
                requestedSound = 14;
                requestedSoundLoops = 1;
                return;
            case 8:
                // Exit asks for confirmation on screen 42.
                startScreen(42);
                requestedSound = 14;
                requestedSoundLoops = 1;
                break;
            default:
                break;
        }
    }

    private BitmapFont createSprite(int resourceId, int mode, String name) {
        return createSpriteWithFlag(resourceId, mode, name, true);
    }

    private BitmapFont createSpriteWithFlag(int resourceId, int mode, String name, boolean flag) {
        BitmapFont font;
        (font = new BitmapFont(name)).load(getLibraryEntry(resourceId), mode);
        return font;
    }

	public static final void loadLibrary(String name)
	{
		try
		{
			// Entry count, then one 32-bit little-endian offset per entry
			dataStream = "".getClass().getResourceAsStream( name );
			// The count is two bytes and each offset four, all low byte first.
			libraryCount = dataStream.read() & 0xff;
			libraryCount += ((dataStream.read() & 0xff) << 8);
			libraryOffsets = new int[libraryCount];
			for( int i = 0; i < libraryCount; i++ )
			{
				libraryOffsets[i] = dataStream.read() & 0xff;
				libraryOffsets[i] += ((dataStream.read() & 0xff) << 8);
				libraryOffsets[i] += ((dataStream.read() & 0xff) << 16);
				libraryOffsets[i] += ((dataStream.read() & 0xff) << 24);
			}
			libraryEntries = new byte[libraryCount][];
			// Entry i spans offset i to offset i + 1, so the last offset only closes the entry
			// before it and libraryCount - 1 entries are read. Offsets 0, 120 and 300 give entries
			// of 120 and 180 bytes. A size of 0 leaves the entry null.
			for( int i = 0, size; i < libraryCount - 1; i++ )
			{
				size = libraryOffsets[i + 1] - libraryOffsets[i];
				if( size > 0 )
				{
					libraryEntries[i] = new byte[size];
					// Entries are read back to back in index order, so the data must follow the
					// offset table in that order.
					dataStream.read( libraryEntries[i] );
				}
			}
			dataStream.close();
			dataStream = null;
		}
		catch( Exception ex )
		{
			// On failure the message is built and dropped, and the arrays keep whatever was
			// filled.
			new StringBuffer().append( ex.getMessage() ).append( " Library " ).append( name ).append( " Can not be loaded." ).toString();
		}
	}

	public static final void releaseLibrary()
	{
		// Afterwards getLibraryEntry would dereference null, so sprites must be created before the
		// release.
		libraryOffsets = null;
		libraryEntries = null;
		libraryCount = 0;
		System.gc();
	}

	public static final byte[] getLibraryEntry(int index)
	{
		return libraryEntries[index];
	}

	public static final String[] readStringTable(String name)
	{
		String[] strings = null;
		int count = 0;
		int i = 0;
		try
		{
			// Layout: a two-byte count, then per string a two-byte length and its bytes, all low
			// byte first.
			InputStream inputStream = name.getClass().getResourceAsStream( name );
			byte bytes[] = new byte[2];
			inputStream.read( bytes );
			count = readUnsignedShort( bytes );
			strings = new String[count];
			for( i = 0; i < count; i++ )
			{
				byte lengthBytes[] = new byte[2];
				inputStream.read( lengthBytes );
				int length = readUnsignedShortAt( lengthBytes, 0 );
				byte textBytes[] = new byte[length];
				inputStream.read( textBytes );
				StringBuffer sb = new StringBuffer();
				sb.setLength( length );
				for( int j = 0; j < length; j++ )
				{
					// Each byte becomes the char of the same value, 0 to 255, with no other
					// decoding.
					sb.setCharAt( j, ( char )( textBytes[j] & 0xFF ) );
				}
				strings[i] = sb.toString();
			}
			inputStream.close();
		}
		catch( Exception ex )
		{
		}
		// On failure it returns the array filled so far, or null if the count was not read.
		return strings;
	}

	public static final int readUnsignedShort(byte[] bytes)
	{
		// Bytes 0x34 and 0x12 give 0x1234.
		return ( ( ( bytes[0] & 0xFF ) ) | ( ( bytes[1] & 0xFF ) << 8 ) );
	}

	public static final int readUnsignedShortAt(final byte[] bytes, int index)
	{
		return ( ( ( bytes[index] & 0xFF ) ) | ( ( bytes[index + 1] & 0xFF ) << 8 ) );
	}

	public static final void prepareUsedFlags(int type, int poolSize, int needed)
	{
		int j = 0;
		// Stored flags are read on the first call of the session, before any pool is touched.
		if( !canSave )
		{
			readProgress();
			canSave = true;
		}
		switch( type )
		{
			case 1:
				// A missing array starts with every question unused.
				if( easyUsed == null )
				{
					easyUsed = new boolean[131];
					for( j = 0; j < easyUsed.length; j++ )
					{
						easyUsed[j] = false;
					}
				}
				// The pool is refilled if fewer questions than needed are free.
				refillPoolIfShort( easyUsed, poolSize, needed );
				break;
			case 2:
				if( mediumUsed == null )
				{
					mediumUsed = new boolean[186];
					for( j = 0; j < mediumUsed.length; j++ )
					{
						mediumUsed[j] = false;
					}
				}
				refillPoolIfShort( mediumUsed, poolSize, needed );
				break;
			case 3:
				if( hardUsed == null )
				{
					hardUsed = new boolean[209];
					for( j = 0; j < hardUsed.length; j++ )
					{
						hardUsed[j] = false;
					}
				}
				refillPoolIfShort( hardUsed, poolSize, needed );
				break;
		}
	}

	public static final void refillPoolIfShort(boolean[] flags, int count, int need)
	{
		int free = 0;
		// Counting stops early once more than need are free.
		for( int i = 0; i < count; i++ )
		{
			if( !flags[i] )
			{
				free++;
			}
			if( free > need )
			{
				break;
			}
		}
		// With too few free, the whole pool is marked unused again. Pool 131, need 5 and 3 free
		// clears all 131; exactly 5 free keeps them.
		if( free < need )
		{
			for( int i = 0; i < count; i++ )
			{
				flags[i] = false;
			}
		}
	}

	public static final String[] loadStringArray(String name, int count, int poolSize, int kind)
	{
		String[] strings = null;
		// Room for four strings per pick.
		loadedStrings = new String[count * 4];
		// Argument order differs from the names: prepareUsedFlags gets the pool size (poolSize) as its
		// count and the pick count as its need, so at least count unused slots exist before
		// pickQuestionSlots picks from them.
		prepareUsedFlags( kind, poolSize, count );
		byte header[] = new byte[2];
		int total = 0;
		int slot = 0;
		int groupNo = 0;
		int i = 0, j = 0;
		pickQuestionSlots( count, poolSize, kind );
		// Questions sit in groups of five entries, the question and its four strings, so pick n
		// starts at entry 5n.
		int target = 5 * selectedSlots[0];
		try
		{
			InputStream input = name.getClass().getResourceAsStream( name );
			input.read( header );
			total = readUnsignedShort( header );
			strings = new String[count];
			// One forward pass finds every pick because selectedSlots is ascending. With picks 2
			// and 7, entries 10 and 35 are questions and 11 to 14 and 36 to 39 their strings.
			for( i = 0; i < total; i++ )
			{
				byte lenBytes[] = new byte[2];
				input.read( lenBytes );
				int len = readUnsignedShortAt( lenBytes, 0 );
				byte textData[] = new byte[len];
				input.read( textData );
				// A selected entry is followed by four more strings of its group
				if( i == target )
				{
					StringBuffer sb = new StringBuffer();
					sb.setLength( len );
					for( j = 0; j < len; j++ )
					{
						sb.setCharAt( j, ( char )( textData[j] & 0xFF ) );
					}
					strings[slot] = sb.toString();
					slot++;
					if( slot < selectedSlots.length )
					{
						target = 5 * selectedSlots[slot];
					}
					for( j = 0; j < 4; j++ )
					{
						byte lenBytes2[] = new byte[2];
						input.read( lenBytes2 );
						int len2 = readUnsignedShortAt( lenBytes2, 0 );
						byte textData2[] = new byte[len2];
						input.read( textData2 );
						StringBuffer sb2 = new StringBuffer();
						sb2.setLength( len2 );
						for( int m = 0; m < len2; m++ )
						{
							sb2.setCharAt( m, ( char )( textData2[m] & 0xFF ) );
						}
						loadedStrings[groupNo * 4 + j] = sb2.toString();
						// Counting these four reads keeps i in step with the entry numbering.
						i = i + 1;
					}
					groupNo++;
				}
				if( slot >= selectedSlots.length )
				{
					break;
				}
			}

			input.close();
		}
		catch( Exception ex )
		{
		}
		// Returns the question texts in pick order; after a read failure the rest stay null.
		return strings;
	}

	public static final void pickQuestionSlots(int pickCount, int poolSize, int kind)
	{
		int i = 0, j = 0;
		selectedSlots = null;
		selectedSlots = new int[pickCount];
		for( i = 0; i < selectedSlots.length; i++ )
		{
			// -1 marks a place not yet filled.
			selectedSlots[i] = -1;
		}
		// Used flags of this tier, prepared by prepareUsedFlags.
		boolean[] flags = getSlotFlags( kind );
		// Browsing in test mode hands out consecutive slots, starting at the first one not marked
		// in slotOccupied.
		if( testModeCheat && browsingQuestions )
		{
			if( firstLoad )
			{
				firstLoad = false;
				slotOccupied = null;
			}
			if( slotOccupied == null )
			{
				slotOccupied = new boolean[poolSize];
			}
			for( ; slotOccupied[j]; j++ )
				;
			i = 0;
			while( i < pickCount )
			{
				if( !slotOccupied[j] )
				{
					slotOccupied[j] = true;
					for( int z = j; z < poolSize; z++ )
					{
						if( selectedSlots[i] == -1 )
						{
							selectedSlots[i] = z;
							j = z + 1;
							break;
						}
					}
					if( j >= poolSize )
					{
						for( int z = j; z > poolSize - 2; z-- )
						{
							slotOccupied[--j] = false;
						}
					}
					i++;
				}
			}

		}
		else
		{
			// Draws distinct unused slots at random, keeping them sorted
			i = 0;
			// This loop only ends because prepareUsedFlags has left at least pickCount unused flags among
			// the first poolSize; with fewer it would keep drawing forever.
			while( i < pickCount )
			{
				int pick = randomBelow( poolSize );
				if( !flags[pick] )
				{
					for( j = 0; j < i && pick != selectedSlots[j]; j++ )
					{
						;
					}
					if( j != i )
					{
						continue;
					}
					// The pick is marked used, so writeProgress stores it and later games avoid it
					// until the pool is refilled.
					flags[pick] = true;
					// Insertion keeps the list ascending, as loadStringArray needs. With 40
					// already picked and 12 drawn, the swap gives 12 then 40.
					for( int z = 0; z < i; z++ )
					{
						if( pick < selectedSlots[z] )
						{
							int swap = selectedSlots[z];
							selectedSlots[z] = pick;
							pick = swap;
						}
					}
					selectedSlots[i] = pick;
					i++;
				}
			}
		}

		if( testModeCheat )
		{
			if( !browsingQuestions )
			{
				// Picks from successive calls are appended to levelOrder, and it is reallocated
				// only when levelOrderCount is 0. It holds at most 526 picks in total before levelOrderCount is
				// reset.
				if( levelOrderCount == 0 )
				{
					levelOrder = null;
					levelOrder = new int[526];
				}
				for( i = 0; i < selectedSlots.length; i++ )
				{
					levelOrder[levelOrderCount++] = selectedSlots[i];
				}
			}
			else
			{
				// Browsing keeps its own copy, with room for twice the picks.
				browseOrder = null;
				browseOrder = new int[2 * pickCount];
				for( i = 0; i < selectedSlots.length; i++ )
				{
					browseOrder[i] = selectedSlots[i];
				}
			}
		}
	}

	public static final boolean[] getSlotFlags(int type)
	{
		// Any type other than 2 or 3 gets the easy flags.
		if( type == 1 )
		{
			return easyUsed;
		}
		else if( type == 2 )
		{
			return mediumUsed;
		}
		else if( type == 3 )
		{
			return hardUsed;
		}
		return easyUsed;
	}

	private void drawCenteredLines(String[] texts, int lineHeight, int gap, BitmapFont font, boolean highlight)
	{
		int startY;
		// The block is centred on y 104. Three lines with lineHeight 6 and gap 4 start at 104 - 10
		// - 3 = 91, and each next line is 6 + gap lower, at 101 and 111.
		if( texts.length % 2 == 1 )
		{
			startY = 208 / 2 - ( ( texts.length - 1 ) * ( lineHeight + gap ) >> 1 ) - ( lineHeight >> 1 );
		}
		else
		{
			startY = 208 / 2 - ( texts.length * ( lineHeight + gap ) >> 1 );
		}
		for( int i = 0; i < texts.length; i++ )
		{
			// highlight draws from x 4 with anchor 20 instead of the full-width anchor 17.
			font.drawText( screenGraphics, texts[i], highlight ? 4 : 0, startY, 176, 208, lineHeight, highlight ? 20 : 17 );
			startY += 6 + gap;
		}
	}

	private void drawCenteredLinesAt(String[] texts, int x, int y, int width, int height, int lineHeight, int gap, BitmapFont font, boolean highlight)
	{
		int startX = x;
		int startY = y;
		if( texts.length % 2 == 1 )
		{
			// The same centring inside the box: two lines in a 56-pixel box with lineHeight 7 and
			// gap 3 start at y + 28 - 10 = y + 18.
			startY += ( height >> 1 ) - ( ( ( texts.length - 1 ) * ( lineHeight + gap ) >> 1 ) ) - ( lineHeight >> 1 );
		}
		else
		{
			startY += ( height >> 1 ) - ( texts.length * ( lineHeight + gap ) >> 1 );
		}
		for( int i = 0; i < texts.length; i++ )
		{
			font.drawText( screenGraphics, texts[i], startX, startY, width, height, lineHeight, 17 );
			startY += 3 * 2 + gap;
		}
	}

	public final void drawExitConfirm()
	{
		clearScreen();
		// Text 115 with the same soft keys as the intro screen.
		drawMessage( 115 );
	}

	private void handleExitConfirmKey()
	{
		switch( pendingKey )
		{
			// Key 18 returns to the main menu, freeing the game screens' sprites and reloading the
			// menu images first.
			case 18:
				releaseScreens();
				loadMenuImages( true );
				startScreen( 9 );
				break;

			case 19:
				// Key 19 quits. Progress and the name record are stored only if progress was read
				// this session.
				if( canSave )
				{
					writeProgress();
					saveScore( 4, 4 );
				}
				quitRequested = true;
				break;
		}

		needsRepaint = true;
	}

	private void commitPendingChar()
	{
		// After a second with no new tap, the offered letter is committed, unless the name already
		// has nine.
		if( lastKeyDigit > -1 && System.currentTimeMillis() - startTime > 1000 && playerName.length() != 9 )
		{
			charRepeatIndex = 0;
			charRepeatCount = 0;
			playerName += keyChar;
			keyChar = ' ';
			nameCursor++;
			lastKeyDigit = -1;
			if( nameCursor > 8 )
			{
				// Max 9 character
				inputLocked = true;
			}
			// startTime -1 lies far in the past; lastKeyDigit -1 is what keeps this from firing
			// again.
			startTime = -1;
			needsRepaint = true;
		}
	}

	private void handleNameEntryKey()
	{
		needsRepaint = true;
		if( !inNameMenu )
		{
			// Key 12 deletes: a pending letter is simply dropped, otherwise the last committed
			// letter goes.
			if( pendingKey == 12 )
			{
				if( playerName.length() > 0 || lastKeyDigit != -1 )
				{
					inputLocked = false;
					if( lastKeyDigit == -1 )
					{
						playerName = playerName.substring( 0, playerName.length() - 1 );
						nameCursor--;
					}
					lastKeyDigit = -1;
					keyChar = ' ';
					charRepeatIndex = 0;
					charRepeatCount = 0;
				}
			}
			else if( pendingKey == 19 )
			{
				// Key 19 accepts once at least three letters are committed; a pending letter is
				// appended first.
				if( playerName.length() > 3 - 1 )
				{
					if( lastKeyDigit != -1 )
					{
						charRepeatIndex = 0;
						charRepeatCount = 0;
						playerName += keyChar;
					}
					// The menu images are freed before the game loads, the name is saved with the
					// progress, and the difficulty screen follows.
					loadMenuImages( false );
					keyChar = ' ';
					hasRecord = true;
					recordText = playerName;
					playerName = recordText;
					startScreen( 12 );
					loadPercent = 0;
					writeProgress();
					saveScore( 4, 4 );
					haltPlayer();
				}
			}
			else
			{
				if( pendingKey == 18 )
				{
					// Key 18 restores a stored name and goes back to the name menu, or returns to
					// the main menu when there is none.
					if( recordText.length() > 0 )
					{
						System.out.println( "Player Name : " + recordText );
						playerName = recordText;
						charRepeatIndex = 0;
						charRepeatCount = 0;
						keyChar = ' ';
						nameCursor = 0;
						lastKeyDigit = -1;
						inputLocked = false;
						if( hasRecord )
						{
							inNameMenu = true;
							menuCursor = 0;
							fullRedraw = true;
						}
					}
					else
					{
						startScreen( 9 );
						playerName = "";
						keyChar = ' ';
					}
					return;
				}
				// Any other key goes to the multi-tap entry.
				pressKey( pendingKey );
			}
		}
		else if( pendingKey == 19 || pendingKey == 17 || pendingKey == 6 )
		{
			// Item 0 keeps the name and goes to the difficulty screen.
			if( menuCursor == 0 )
			{
				loadMenuImages( false );
				hasRecord = true;
				startScreen( 12 );
				loadPercent = 0;
				haltPlayer();
			}
			else
			{
				// Item 1 keeps the old name in recordText and starts an empty entry.
				recordText = playerName;
				playerName = "";
				inNameMenu = false;
				inputLocked = false;
				fullRedraw = true;
			}
		}
		else if( pendingKey == 18 )
		{
			startScreen( 9 );
		}
		else if( pendingKey == 13 || pendingKey == 14 || pendingKey == 3 || pendingKey == 9 )
		{
			// Up and down both toggle between the two items.
			if( menuCursor == 0 )
			{
				menuCursor = 1;
			}
			else
			{
				menuCursor = 0;
			}
		}
	}

	public final void pressKey(int k)
	{
		if( inputLocked )
			return;
		// A different digit commits the letter the previous key offered.
		if( lastKeyDigit != k && lastKeyDigit > -1 && k >= 1 && k <= 10 )
		{
			charRepeatCount = 0;
			playerName += keyChar;
			nameCursor++;
			charRepeatIndex = 0;
			startTime = -1;
		}
		if( playerName.length() >= 9 )
		{
			// Max 9 character
			lastKeyDigit = -1;
			inputLocked = true;
			return;
		}
		if( k < 1 || k > 10 )
			return;
		// Taps on one key cycle its row: key index 3 tapped five times offers A, B, C, 2 and then
		// A again. startTime marks the tap for commitPendingChar.
		lastKeyDigit = k;
		startTime = System.currentTimeMillis();
		if( charRepeatCount == 0 )
		{
			charRepeatCount = charTable[k - 1].length;
			counter = 0;
		}
		try
		{
			// If the position is past the row, its first letter is used.
			keyChar = charTable[k - 1][charRepeatIndex];
		}
		catch( Exception ex )
		{
			keyChar = charTable[k - 1][0];
		}
		charRepeatIndex++;
		if( charRepeatIndex >= charRepeatCount )
		{
			charRepeatIndex = 0;
		}
	}

	private void drawNameEntry(Graphics g)
	{
		textFont.setPalette( 1 );
		int xPos = 0;
		String[] lines = null;
		// fullRedraw triggers one full redraw and is cleared at the end, so later frames repaint
		// only the name area.
		if( fullRedraw )
		{
			clearScreen();
			String rawText;
			if( inNameMenu )
			{
				rawText = getExpandedText( 121 );
			}
			else
			{
				rawText = getExpandedText( 153 );
			}
			lines = textFont.wrapText( rawText, 150 );
			xPos = 0;
			int yPos = 40;
			for( int i = 0; i < lines.length; i++ )
			{
				// Each prompt line is centred, lineHeight + 7 pixels below the one before.
				xPos = 176 / 2 - ( textFont.stringWidth( lines[i] ) >> 1 );
				textFont.drawString( g, lines[i], xPos, yPos );
				yPos += lineHeight + 7;
			}
		}
		// The name row sits at 104 + 3 * lineHeight, which is 116 with lineHeight 4.
		int nameY = 208 / 2 + 3 * lineHeight;
		if( !inNameMenu )
		{
			int nameW = textFont.stringWidth( playerName );
			int nameX = 176 / 2 - ( nameW >> 1 );
			if( !fullRedraw )
			{
				// Partial redraw: clear the name row and the bottom strip, then draw the soft keys
				// again.
				g.setClip( -17, nameY, 210, 12 );
				clearScreen();
				g.setClip( 0, 0, 176, 208 );
				g.setClip( 0, 208 - 10, 176, 10 );
				clearScreen();
				// The left soft key reads text 135 once three letters are committed, otherwise
				// 134.
				drawSoftKeyLabels( 132, nameCursor > 2 ? 135 : 134 );
				g.setClip( 0, 0, 176, 208 );
			}
			g.setColor( 255, 255, 255 );
			if( playerName.length() > 0 )
			{
				textFont.setPalette( 1 );
				textFont.drawString( g, playerName, nameX, nameY );
				textFont.setPalette( 0 );
			}
			// The pending letter follows the name and is underlined 9 pixels below its top.
			if( !inputLocked )
			{
				textFont.setPalette( 1 );
				textFont.drawString( g, "" + keyChar, nameX + nameW, nameY );
				textFont.setPalette( 0 );
				g.drawLine( nameX + nameW, nameY + 7 + 2, nameX + nameW + textFont.stringWidth( "" + keyChar ), nameY + 7 + 2 );
			}
		}
		else
		{
			// Menu mode: the two items stack below the name row, and the selected one gets a red
			// box.
			int itemY = nameY + 2 * ( lineHeight + 7 );
			g.setClip( 28, itemY - 8, 120, 2 * ( lineHeight + 7 ) + 16 );
			clearScreen();
			g.setClip( 0, 0, 176, 208 );
			for( int i = 0; i < 2; i++ )
			{
				int w = textFont.stringWidth( stringTable[menuIndices[i]] );
				int x = 176 / 2 - ( w >> 1 );
				textFont.setPalette( 1 );
				textFont.drawString( g, stringTable[menuIndices[i]], x, itemY );
				textFont.setPalette( 0 );
				if( menuCursor == i )
				{
					g.setColor( 0xff0000 );
					g.drawRect( ( 176 - w >> 1 ) - 10, itemY - 4, w + 20, 15 );
				}
				itemY += 7 + 2 * lineHeight;
			}
		}
		if( fullRedraw )
		{
			if( !inNameMenu )
			{
				// The letter-count hint, with a rule above it, sits three rows from the bottom.
				String hint = "3 - 9 " + stringTable[120];
				xPos = textFont.stringWidth( hint );
				int hintY = 208 - 3 * ( lineHeight + 7 );
				g.drawLine( 176 / 2 - ( xPos >> 1 ), hintY, 176 / 2 + ( xPos >> 1 ), hintY );
				hintY += lineHeight;
				textFont.setPalette( 1 );
				textFont.drawString( g, hint, 176 / 2 - ( textFont.stringWidth( hint ) >> 1 ), hintY );
				textFont.setPalette( 0 );
				drawSoftKeyLabels( 132, nameCursor > 2 ? 135 : 134 );
			}
			else
			{
				textFont.setPalette( 1 );
				// The stored name is shown between quote marks.
				textFont.drawString( g, "''" + playerName + "''", 176 / 2 - ( textFont.stringWidth( "''" + playerName + "''" ) >> 1 ), nameY );
				textFont.setPalette( 0 );
				drawSoftKeyLabels( 132, 135 );
			}
			fullRedraw = false;
		}
		needsRepaint = true;
		textFont.setPalette( 0 );
	}

	public final void tick()
	{
		// Each case passes its own number on, so the switch decides which numbers play; the
		// request then becomes -2 so it is served once.
		switch( requestedSound )
		{
			case -1:
				haltPlayer();
				break;
			case 0:
				playSound( 0, requestedSoundLoops );
				break;
			case 1:
				playSound( 1, requestedSoundLoops );
				break;
			case 2:
				playSound( 2, requestedSoundLoops );
				break;
			case 3:
				playSound( 3, requestedSoundLoops );
				break;
			case 4:
				playSound( 4, requestedSoundLoops );
				break;
			case 6:
				playSound( 6, requestedSoundLoops );
				break;
			case 7:
				playSound( 7, requestedSoundLoops );
				break;
			case 8:
				playSound( 8, requestedSoundLoops );
				break;
			case 10:
				playSound( 10, requestedSoundLoops );
				break;
			case 11:
				playSound( 11, requestedSoundLoops );
				break;
			case 12:
				playSound( 12, requestedSoundLoops );
				break;
			case 13:
				playSound( 13, requestedSoundLoops );
				break;
			case 14:
				playSound( 14, requestedSoundLoops );
				break;
		}
		requestedSound = -2;
		switch( stage )
		{
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
				updateTimers();
				break;
			case 6:
				// The intro's sound question: key 19 turns sound on, 18 off, then the menu loader
				// runs and the logo images are freed.
				if( pendingKey == 18 || pendingKey == 19 )
				{
					soundOn = pendingKey == 19;
					startScreen( 7 );
					producerLogoImage = null;
					logoSprite = null;
				}
				break;
			case 8:
				// Any key leaves the menu intro: the stored setting is read and the main menu is
				// built.
				if( pendingKey != -1 )
				{
					readSetting();
					initMenuItems();
					startScreen( 9 );
				}
				break;
			case 9:
				handleMainMenuKey();
				break;
			case 10:
				handleNameEntryKey();
				break;
			case 12:
				handleDifficultyKey();
				break;
			case 13:
				needsRepaint = true;
				break;
			case 14:
				handleFirePress();
				break;
			case 16:
				needsRepaint = true;
				break;
			case 18:
				needsRepaint = true;
				break;
			case 19:
				onWheelKey();
				break;
			case 21:
			case 38:
				handleQuestionKey();
				break;
			case 23:
				updateGameState();
				break;
			case 24:
				handleStopOrContinueKey();
				break;
			case 27:
				handleLossBoardKey();
				break;
			case 31:
				handleFire();
				break;
			case 32:
				confirmAnswerRemoved();
				break;
			case 33:
				updateInput();
				break;
			case 41:
				skipIntro();
				break;
			case 42:
				handleExitConfirmKey();
				break;
			case 43:
				handleControlsKey();
				break;
			case 44:
				handleKeyInput();
				break;
			case 45:
				scrollVersionInfo();
				break;
			case 46:
				handleRecordsKey();
				break;
			case 47:
				handleTopPrizeKey();
				break;
			case 48:
				handlePauseKey();
				break;
		}
		if( stage >= 14 && stage <= 41 && pendingKey == 18 )
		{
			// On the question screens the elapsed seconds are saved, so the pause does not count
			// against the answer timer.
			if( stage == 21 || stage == 38 || stage == 33 && state == 1 )
			{
				lastTime = clockSeconds;
			}
			// Key 18 on stages 14 to 41 moves to stage 48 and keeps the old stage and state in
			// pausedStage and pausedState. The current track id is recorded before the player is
			// halted.
			pausedStage = stage;
			pausedState = state;
			startTime = System.currentTimeMillis();
			stage = 48;
			state = 0;
			needsRepaint = true;
			resumeTrack = currentTrackId();
			haltPlayer();
		}
	}

    /** Returns a random value in [0, bound). */
    public static final int randomBelow(int bound) {
        return Math.abs(new Random().nextInt()) % bound;
    }

    /** Returns a random value in [min, max). */
    public static final int randomRange(int min, int max) {
        return min + randomBelow(max - min);
    }

    /** Returns a random value in [min, max] using the shared generator. */
    public static final int randomInclusive(int min, int max) {
        // The shift makes the value non-negative; with 2 and 5 the result is 2 + x % 4, one of 2
        // to 5.
        return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
    }

    public final int elapsedSeconds() {
        long now = System.currentTimeMillis();
        // Whole seconds since clockStart minus the paused seconds: 12 500 ms after the start with
        // 3 paused gives 12 - 3 = 9.
        return (int) ((now - clockStart) / 1000L - pausedSeconds);
    }

    /** Draws a framed box filled with the given color, with a ">>" marker in the lower right corner. */
    private void drawBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width, height);
        // Module 0 is the horizontal edge piece and module 1 the vertical one; their sizes set the
        // tiling steps.
        int tileWidth = boxFrameSprite.moduleWidth(0);
        int sideHeight = boxFrameSprite.moduleHeight(1);
        int rowY = y + boxFrameSprite.moduleHeight(0);
        int colX = x;
        int sideWidth = boxFrameSprite.moduleWidth(1);
        graphics.setClip(0, 0, 176, 208);
        // The top edge tiles are clipped to leave 6 pixels at each end for the corners.
        graphics.setClip(x + 6, y, width - 12, height);
        int right = colX + width;
        for (; colX < right - 10; colX += tileWidth) {
            boxFrameSprite.drawModule(graphics, 0, 0, colX, y, 0, 0, 0);
        }
        graphics.setClip(0, 0, 176, 208);
        int bottom = rowY + height;
        graphics.setClip(x, y, width, height - 6);
        // Each row draws the left side, fills the inside with color and draws the mirrored right
        // side.
        for (; rowY < bottom - 10; rowY += sideHeight) {
            boxFrameSprite.drawModule(graphics, 0, 1, x, rowY, 0, 0, 0);
            graphics.setColor(color);
            graphics.fillRect(x + sideWidth, rowY, width - sideWidth, sideHeight);
            boxFrameSprite.drawModule(graphics, 0, 1, x + width, rowY, 1, 0, 0);
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setClip(x, y, width, height);
        // The corners are module 2 drawn with transform arguments 0 to 3.
        boxFrameSprite.drawModule(graphics, 0, 2, x, y, 0, 0, 0);
        boxFrameSprite.drawModule(graphics, 0, 2, x + width, y, 1, 0, 0);
        boxFrameSprite.drawModule(graphics, 0, 2, x, y + height, 2, 0, 0);
        boxFrameSprite.drawModule(graphics, 0, 2, x + width, y + height, 3, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.setClip(x + 6, y, width - 12, height);
        int bottomRight = x + width;
        for (int tileX = x; tileX < bottomRight - 10; tileX += tileWidth) {
            boxFrameSprite.drawModule(graphics, 0, 0, tileX, y + height, 2, 0, 0);
        }
        // The >> marker sits 12 pixels in from the right and 10 up from the bottom.
        textFont2.drawString(screenGraphics, ">>", x + width - 12, y + height - 10);
        graphics.setClip(0, 0, 176, 208);
        // boxBottomSprite is drawn at x 62 just over the bottom edge, whatever x the box has.
        boxBottomSprite.drawModule(graphics, 0, 0, 62, y + height - 2, 0, 0, 0);
    }

    /** Draws one page of centered lines; pages advance every four seconds. */
    private void drawPagedCentered(Graphics graphics, String[] lines, int x, int y, int width, int height, BitmapFont font) {
        // A change of stage or state restarts paging at the first page with a fresh timer.
        if (pagerStage != stage || pagerState != state) {
            pagerStage = stage;
            pagerState = state;
            pagerTimestamp = System.currentTimeMillis();
            pageStart = 0;
        }
        // Every 4 seconds the view moves one page forward if more lines remain. On the last page
        // it stays put and pageTurnMillis stops growing.
        if (System.currentTimeMillis() - pagerTimestamp > 4000L) {
            pagerTimestamp = System.currentTimeMillis();
            if (lines.length > pageStart + pagerLinesPerPage) {
                pageStart += pagerLinesPerPage;
                pageTurnMillis += 4000;
            }
        }
        // Lines on this page are counted first so the block can be centred.
        pagerLineCount = 0;
        for (int line = pageStart; line < pageStart + pagerLinesPerPage; line++) {
            if (line < lines.length) {
                pagerLineCount++;
            }
        }
        // Centring inside height: two lines in 25 pixels give (25 - 22) >> 1 = 1, so the first
        // line is at y + 1.
        int lineY = y + (height - (7 + lineHeight) * pagerLineCount >> 1);
        for (int line = pageStart; line < pageStart + pagerLinesPerPage; line++) {
            if (line < lines.length) {
                font.drawString(screenGraphics, lines[line], 88 - (font.stringWidth(lines[line]) >> 1), lineY);
                lineY += 7 + lineHeight;
            }
        }
    }

    /** Draws one page of dialog lines word by word; the page advances once per call sequence. */
    private void drawPagedDialog(Graphics graphics, String[] lines, int x, int y, int width, int height, BitmapFont font) {
        // Unlike the timed pagers, a change of dialogStep also restarts the dialog at its first
        // page.
        if (pagerStage != stage || pagerState != state || pagerDialogStep != dialogStep) {
            pagerStage = stage;
            pagerState = state;
            pagerDialogStep = dialogStep;
            pagerTimestamp = System.currentTimeMillis();
            pageStart = 0;
        }
        // When all lines fit on one page, the dialog is always at its last page. Otherwise the
        // flag stays set only while dialogStep is 15, opponentsLeft is 0 and no further page remains.
        if (lines.length <= pagerLinesPerPage) {
            lastPageShown = true;
        } else if (dialogStep != 15 || opponentsLeft != 0 || lines.length > pageStart + pagerLinesPerPage) {
            lastPageShown = false;
        }
        // A false pageAdvanced asks for one page turn; setting it back to true makes each request
        // turn once.
        if (!pageAdvanced) {
            pagerTimestamp = System.currentTimeMillis();
            if (lines.length > pageStart + pagerLinesPerPage) {
                pageStart += pagerLinesPerPage;
                pageTurnMillis += 4000;
                lastPageShown = false;
            } else {
                lastPageShown = true;
            }
            pageAdvanced = true;
            if (lines.length <= pageStart + pagerLinesPerPage) {
                lastPageShown = true;
            }
        }
        pagerLineCount = 0;
        for (int line = pageStart; line < pageStart + pagerLinesPerPage; line++) {
            if (line < lines.length) {
                pagerLineCount++;
            }
        }
        // One lineHeight is taken off for the gap after the last line: three lines in 48 pixels
        // give (48 - 29) >> 1 = 9.
        int lineY = y + (height - ((7 + lineHeight) * pagerLineCount - lineHeight) >> 1);
        for (int line = pageStart; line < pageStart + pagerLinesPerPage; line++) {
            if (line < lines.length) {
                if (line == lines.length - 1) {
                    // the last line gets a full stop unless it already ends with punctuation
                    if (!lines[line].endsWith("?") && !lines[line].endsWith("!") && !lines[line].endsWith(".")) {
                        // x comes from the line's width before the added mark.
                        drawSentence(screenGraphics, new StringBuffer().append(lines[line]).append(".").toString(), 88 - (font.stringWidth(lines[line]) >> 1), lineY);
                    } else {
                        drawSentence(screenGraphics, new StringBuffer().append(lines[line]).append(" ").toString(), 88 - (font.stringWidth(lines[line]) >> 1), lineY);
                    }
                } else {
                    drawSentence(screenGraphics, new StringBuffer().append(lines[line]).append(" ").toString(), 88 - (font.stringWidth(lines[line]) >> 1), lineY);
                }
                lineY += 7 + lineHeight;
            }
        }
    }

    /** Draws a single word, highlighting money amounts and prize words. */
    public final void drawWord(Graphics graphics, String word, int x, int y) {
        int extraOffset = 0;
        // Words without a money or prize marker are drawn in palette 0 and leave wordShift alone.
        if (word.toUpperCase().indexOf("L'ARGENT") <= -1 && !word.toUpperCase().startsWith("MUR")
                && word.toUpperCase().indexOf("VINCITA") <= -1 && word.indexOf("\u00a3") <= -1
                && !word.toUpperCase().startsWith("1CONTRO") && !word.startsWith("200.000") && !word.startsWith("1.000")
                && !word.startsWith("3JOLLY")) {
            textFont2.setPalette(0);
            textFont2.drawString(screenGraphics, word, x + wordShift, y);
            return;
        }
        if (word.toUpperCase().startsWith("1CONTRO")) {
            String rest = word.substring(7);
            word = new StringBuffer().append("1 CONTRO ").append(rest.toUpperCase()).toString();
            extraOffset = 5;
        } else if (word.startsWith("1.000")) {
            word = new StringBuffer().append(word).append(" \u00a3").toString();
        } else if (word.toUpperCase().startsWith("LEMUR")) {
            extraOffset = 3;
        } else if (word.toUpperCase().endsWith("\u00a3")) {
            // insert a thousands separator
            if (word.length() > 5) {
                // Amounts get a dot: 5000£ becomes 5.000£ and 50000£ becomes 50.000£, and the
                // amount before the sign is then followed by a spaced £.
                word = new StringBuffer().append(word.substring(0, 2)).append(".").append(word.substring(2, word.length()))
                        .toString();
            } else if (word.length() > 4) {
                word = new StringBuffer().append(word.substring(0, 1)).append(".").append(word.substring(1, word.length()))
                        .toString();
            }
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3 ").toString();
        } else if (word.toUpperCase().endsWith("\u00a3.")) {
            if (word.length() > 6) {
                word = new StringBuffer().append(word.substring(0, 2)).append(".").append(word.substring(2, word.length()))
                        .toString();
            } else if (word.length() > 5) {
                word = new StringBuffer().append(word.substring(0, 1)).append(".").append(word.substring(1, word.length()))
                        .toString();
            }
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3.").toString();
        } else if (word.toUpperCase().endsWith("\u00a3,")) {
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3,").toString();
        } else if (word.startsWith("3JOLLY")) {
            word = "3 JOLLY";
        } else if (word.startsWith("200.000")) {
            word = "200.000 \u00a3.";
            extraOffset = 14;
        }
        // Highlighted words use palette 2, and extraOffset then pushes the words that follow to
        // the right.
        textFont2.setPalette(2);
        textFont2.drawString(screenGraphics, word, x + wordShift, y);
        textFont2.setPalette(0);
        wordShift += extraOffset;
    }

    /** Draws a sentence word by word so that single words can be highlighted. */
    public final void drawSentence(Graphics graphics, String text, int x, int y) {
        wordShift = 0;
        int spaceIndex = text.indexOf(32);
        if (text.toUpperCase().indexOf("LEMUR") != -1) {
            x -= 6;
        }
        if (spaceIndex != -1) {
            int length = text.length();
            // Each pass draws the word before the next space, moves x by its width plus lineHeight
            // and cuts it off; the last word, which has no space, returns.
            for (int pos = 0; pos < length; pos++) {
                int nextSpace;
                if ((nextSpace = text.indexOf(32)) == -1) {
                    drawWord(graphics, text, x, y);
                    return;
                }
                pos = nextSpace + 1;
                drawWord(graphics, text.substring(0, nextSpace), x, y);
                x += textFont2.stringWidth(text.substring(0, nextSpace)) + lineHeight;
                text = text.substring(pos);
            }
        } else {
            drawWord(graphics, text, x, y);
        }
    }

    /** Draws one page of lines, either centered in the given width or left aligned. */
    private void drawPagedText(Graphics graphics, String[] lines, int x, int y, int width, int height, BitmapFont font, boolean centered) {
        if (pagerStage != stage || pagerState != state) {
            pagerStage = stage;
            pagerState = state;
            pagerTimestamp = System.currentTimeMillis();
            pageStart = 0;
        }
        if (System.currentTimeMillis() - pagerTimestamp > 4000L) {
            pagerTimestamp = System.currentTimeMillis();
            if (lines.length > pageStart + pagerLinesPerPage) {
                pageStart += pagerLinesPerPage;
                pageTurnMillis += 4000;
            }
        }
        pagerLineCount = 0;
        for (int line = pageStart; line < pageStart + pagerLinesPerPage; line++) {
            if (line < lines.length) {
                pagerLineCount++;
            }
        }
        int lineY = y + (height - (7 + lineHeight) * pagerLineCount >> 1);
        for (int line = pageStart; line < pageStart + pagerLinesPerPage; line++) {
            if (line < lines.length) {
                // centered puts each line in the middle of width; otherwise it starts at x.
                if (centered) {
                    font.drawString(screenGraphics, lines[line], x + ((width >> 1) - (font.stringWidth(lines[line]) >> 1)), lineY);
                } else {
                    font.drawString(screenGraphics, lines[line], x, lineY);
                }
                lineY += 7 + lineHeight;
            }
        }
    }

    private void drawTextCentered(Graphics graphics, String text, int x, int y, int width, int height, int textHeight, BitmapFont font) {
        // Centres the text in the box: in a 22 by 24 box at 81, 6 with textHeight 14 the text
        // starts at y 6 + 5 = 11.
        font.drawString(screenGraphics, text, x + (width >> 1) - (font.stringWidth(text) >> 1), y + (height - textHeight >> 1));
    }

    private void drawMenuLabel(Graphics graphics, int itemIndex, int y, BitmapFont font) {
        String label = stringTable[itemIndex];
        font.drawString(screenGraphics, label, 88 - (font.stringWidth(label) >> 1), y);
    }

    /** Advances and draws the wheel animation according to the current state. */
    public final void animateWheel() {
        audienceUsed = false;
        // speedLevelSet 0 means the speed level for this spin is not yet chosen. It is chosen once
        // and cleared only when the wheel closes or resetLevel runs.
        if (speedLevelSet == 0) {
            speedLevel = computeSpeedLevel();
            speedLevelSet = 1;
            counter = 0;
        }
        switch (state) {
            case 0:
                // State 0 slides the host panel 10 pixels right per frame until animOffset reaches
                // 40, repainting only the area it leaves.
                if (wheelDrawState >= 0 && animOffset < 40) {
                    repaintRegion(37 + animOffset, 52, 140, 156);
                } else {
                    redrawMobBoard();
                    wheelDrawState = 1;
                }
                if (animOffset < 40) {
                    animOffset += 10;
                    hostSprite.drawFrame(screenGraphics, 2, 88 + animOffset, 144, 0, 0, 0);
                    break;
                }
                // With the panel settled at x 138, the spin begins directly in state 2.
                hostSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                state = 2;
                animStep = 0;
                wheelDrawState = 1;
                animDone = false;
                break;
            case 1:
                // State 1 plays the wheel's start sequence at 45, 100.
                if (wheelDrawState < 0) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                    wheelDrawState = 0;
                }
                // Only the wheel's area on the left is restored each frame.
                repaintRegion(0, 33, 90, 124);
                hostSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                if (!animDone) {
                    drawAnimation(screenGraphics, wheelSprite, 0, 1, 45, 100, 0, 0, 0, false);
                    break;
                }
                state = 2;
                wheelSprite.drawFrame(screenGraphics, 5, 45, 100, 0, 0, 0);
                animDone = false;
                animStep = 0;
                break;
            case 2:
                if (wheelDrawState < 0) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                    wheelDrawState = 0;
                }
                repaintRegion(0, 33, 90, 124);
                wheelSprite.drawFrame(screenGraphics, animStep + 6, 45, 100, 0, 0, 0);
                // A higher speed level gives a shorter spin. The spin shows frames 6 upward and
                // leaves after 11 - speedLevel frames. Example: speedLevel 3 moves to state 3 on the 8th
                // frame.
                if (++animStep > 10 - speedLevel) {
                    state = 3;
                    wheelDrawState = 0;
                }
                screenGraphics.setClip(0, 0, 176, 208);
                break;
            case 3:
                if (wheelDrawState < 0) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                    wheelDrawState = 0;
                }
                // State 3 plays the stopping sequence of the speed level; when it ends, the result
                // frame and soft keys are drawn once.
                if (!animDone) {
                    drawAnimation(screenGraphics, wheelSprite, speedLevel + 0, 2, 45, 100, 0, 0, 0, false);
                } else if (wheelDrawState == 0) {
                    // Each speed level has its own result frame, 10 frames apart. Example: speedLevel
                    // 1 gives frame 25 and speedLevel 10 gives frame 115.
                    wheelSprite.drawFrame(screenGraphics, 25 + 10 * (speedLevel - 1), 45, 100, 0, 0, 0);
                    drawSoftKeyLabels(134, 131);
                    wheelDrawState = 1;
                }
                // The top colour bands keep moving while the game waits for a key.
                animateColorBands();
                break;
            case 4:
                // The first call after onWheelKey raises animTarget from 0 to 1 and pins it at 2.
                // The next call raises it to 3 and falls through. The panel therefore holds for
                // exactly one frame before sliding out.
                if (++animTarget <= 2) {
                    repaintRegion(0, 33, 90, 124);
                    animTarget = 2;
                    break;
                }
                if (wheelDrawState < 0) {
                    redrawMobBoard();
                    wheelDrawState = 0;
                } else {
                    repaintRegion(37 + animOffset, 52, 140, 156);
                }
                if (animOffset > 0) {
                    animOffset -= 10;
                    hostSprite.drawFrame(screenGraphics, 2, 88 + animOffset, 144, 0, 0, 0);
                    break;
                }
                hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                animOffset = 0;
                // Clearing speedLevelSet makes the next spin pick its speed level again.
                speedLevelSet = 0;
                // The panel is back at x 88; the host dialog follows with step 4 and text 64.
                startTime = System.currentTimeMillis();
                startScreen(14);
                dialogStep = 4;
                dialogTextId = 64;
                dialogDirty = true;
                fullRedraw = true;
                break;
            default:
                break;
        }
        updateTimers();
    }

    /** Handles the confirm keys while the wheel is shown. */
    public final void onWheelKey() {
        if (state == 3 && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            animTarget = 0;
            state++;
            wheelDrawState = 1;
            redrawMobBoard();
            hostSprite.drawFrame(screenGraphics, 0, 128, 144, 0, 0, 0);
            return;
        }
        if (state < 3 && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            state = 3;
            // A negative wheelDrawState tells the next state to call redrawMobBoard and redraw the panel.
            // animOffset 40 marks the panel as fully slid in, so skipping ahead leaves it in its
            // final position.
            wheelDrawState = -1;
            animOffset = 40;
        }
    }

    private int computeSpeedLevel() {
        if (questionNumber < 10) {
            // questionNumber must be at least 1, because level n reads opponentValues[n - 1]. Levels of
            // 10 and above are clamped to 10, so the result is always 1 to 10.
            opponentValue = opponentValues[questionNumber - 1];
            return questionNumber;
        }
        opponentValue = opponentValues[9];
        return 10;
    }

    public final void resetLevel() {
        speedLevelSet = 0;
        opponentValue = 100;
    }

    private void drawQuestionRound() {
        switch (state) {
            case 0:
                // When opponentsLeft reaches 1, the result screen is entered exactly once.
                // stopOfferShown stops this check from firing again.
                if (opponentsLeft == 1 && !stopOfferShown) {
                    state = 4;
                    stopOfferShown = true;
                    needsRepaint = true;
                    return;
                }
                // The area above y 50 is kept; only the lower part is restored each frame.
                screenGraphics.setClip(0, 50, 176, 158);
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                screenGraphics.setClip(0, 0, 176, 208);
                // The cards, the question and the letters are drawn once per cardsDirty.
                if (cardsDirty) {
                    bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    for (int i = 0; i < 3; i++) {
                        bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
                        bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
                    }
                    textFont2.setPalette(0);
                    drawQuestionBox();
                    if (testModeCheat) {
                        drawTestModeStrip();
                    }
                    cardsDirty = false;
                }

                // Answers appear one by one as updateTimers raises shownAnswerCount.
                for (int i = 0; i < shownAnswerCount; i++) {
                    if (answerSelectable[i]) {
                        drawAnswerText(i + 1, 1);
                    }
                }

                if (allAnswersShown) {
                    // The stage ends when two lifelines were used on this question or prizeMoney is under
                    // 1000. Otherwise the steam animation keeps playing every frame.
                    if (usedTwoLifelinesThisQuestion() || prizeMoney < 1000) {
                        allAnswersShown = false;
                        state++;
                        cardsDirty = true;
                    } else {
                        animateSteam();
                    }
                }

                drawScrollingBackground();
                break;

            case 1:
                // State 1 is the answer phase with the running timer.
                drawQuestionScreen();
                drawScrollingBackground();
                if (testModeCheat) {
                    drawTestModeStrip();
                }
                break;

            case 2:
            // States 2 and 3 animate the chosen answer and then reveal the correct one.
            case 3:
                drawAnswerReveal();
                drawScrollingBackground();
                break;

            case 4:
                // State 4 is the offer to stop.
                drawResultScreen();
                break;

            default:
                break;
        }
    }

    private void drawResultScreen() {
        screenGraphics.setClip(0, 50, 176, 158);
        bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
        if (cardsDirty) {
            bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
            boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            textFont2.setPalette(1);
            drawNumber(opponentsLeft, 4, 27, 20, 18, 12, textFont2);
            textFont2.setPalette(0);
            paintHud();
            cardsDirty = false;
        }
        // The message and buttons are drawn only when stopMenuDirty is set. Text 194 or 195 is chosen by
        // lifelineUsed and wrapped to 131 pixels.
        if (stopMenuDirty) {
            bannerSprite.drawFrame(screenGraphics, 76, 88, 118, 0, 0, 0);
            drawQuestionBox();
            textFont2.setPalette(1);

            String[] lines;
            if (lifelineUsed) {
                lines = textFont2.wrapText(getExpandedText(194), 131);
            } else {
                lines = textFont2.wrapText(getExpandedText(195), 131);
            }
            // Text starts at y 121 + lineHeight, each line lineHeight + 8 below the last; the
            // buttons follow one lineHeight lower.
            int curY = 121 + lineHeight;
            for (int i = 0; i < lines.length; i++) {
                int curX = 88 - (textFont2.stringWidth(lines[i]) >> 1);
                textFont2.drawString(screenGraphics, lines[i], curX, curY);
                curY += 7 + lineHeight + 1;
            }

            int buttonCount = stopMenuLabels.length;
            curY += lineHeight;
            for (int i = 0; i < buttonCount; i++) {
                String buttonLabel = stringTable[stopMenuLabels[i]];
                int curX = 88 - (textFont2.stringWidth(buttonLabel) >> 1);
                int menuY = curY + i * (7 + lineHeight);
                // The selected button gets a dark red box.
                if (cursor == i) {
                    screenGraphics.setColor(180, 0, 0);
                    screenGraphics.drawRect(27, menuY - 4, 121, 13);
                }
                textFont2.drawString(screenGraphics, buttonLabel, curX, menuY);
            }
            textFont2.setPalette(0);
            stopMenuDirty = false;
        }
        drawScrollingBackground();
    }

    public final void drawNumber(int value, int x, int y, int width, int height, int textHeight, BitmapFont font) {
        if (helpResultShown) {
            // While the help result is shown its count is added: 40 left plus 5 shows 45.
            value += helpResultCount;
        }
        drawTextCentered(screenGraphics, value + "", x, y, width, height, textHeight, font);
    }

    private void drawStatusBar() {
        // Draws the opponents box with its count, then the timer and money through paintHud.
        if (opponentsLeft != 100 && prizeMoney != 0) {
            boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            textFont2.setPalette(1);
            drawNumber(opponentsLeft, 4, 27, 20, 18, 12, textFont2);
            textFont2.setPalette(0);
            paintHud();
            return;
        }

        boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
        textFont2.setPalette(1);
        drawNumber(opponentsLeft, 4, 27, 20, 18, 12, textFont2);
        textFont2.setPalette(0);
        paintHud();
    }

    private void drawAnswerReveal()
    {
        screenGraphics.setClip(0, 50, 176, 158);
        bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
        // State 2 plays sequence 0 over the chosen card; slot n's card is at y 106 + 29n.
        if(selectedIndex != -1 && state == 2)
        {
            if(!animDone)
            {
                if(cardsDirty)
                {
                    bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    drawStatusBar();
                    bannerSprite.drawFrame(screenGraphics, 1, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                    textFont2.setPalette(0);
                    drawQuestionBox();
                    drawAnswerSlots();
                    cardsDirty = false;
                }
                drawAnimation(screenGraphics, bannerSprite, 0, 2, 88, 106 + 29 * selectedIndex - 2, 0, 0, 0, false);
                for(int i = 0; i < 3; i++)
                {
                    bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
                }

                // The last frame asks for a clean redraw on the next one.
                if(animDone)
                    cardsDirty = true;
            } else
            if(cardsDirty)
            {
                // The reveal wait starts on the first settled frame; updateTimers moves to state 3
                // a second later.
                if(!revealClockStarted)
                {
                    revealClockStarted = true;
                    startTime = System.currentTimeMillis();
                }
                cardsDirty = false;
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                drawStatusBar();
                textFont2.setPalette(0);
                drawQuestionBox();
                drawAnswerSlots();
            }
        }
        if(state == 3)
        {
            if(!animDone)
            {
                if(cardsDirty)
                {
                    bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    drawStatusBar();
                    textFont2.setPalette(0);
                    drawQuestionBox();
                    // A correct choice gets frame 3; a wrong one gets frame 2, with frame 3 on the
                    // correct card.
                    if(selectedIndex == getCorrectSlot(questionNumber))
                    {
                        bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                    } else
                    {
                        bannerSprite.drawFrame(screenGraphics, 2, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                        bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * getCorrectSlot(questionNumber), 0, 0, 0);
                    }
                    drawAnswerSlots();
                    // Palette 0 marks the correct answer's text and palette 3 a wrong choice.
                    drawAnswerText(getCorrectSlot(questionNumber) + 1, 0);
                    if(selectedIndex != getCorrectSlot(questionNumber))
                        drawAnswerText(selectedIndex + 1, 3);
                    cardsDirty = false;
                }
                drawAnimation(screenGraphics, bannerSprite, 1, 3, 88, 106 + 29 * getCorrectSlot(questionNumber) - 2, 0, 0, 0, false);
                for(int i = 0; i < 3; i++)
                {
                    if(getCorrectSlot(questionNumber) == i)
                        bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + i * 30, 0, 0, 0);
                    else
                        bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
                }

                if(animDone)
                    cardsDirty = true;
                // startTime follows the animation, so the wait after the reveal counts from its
                // last frame.
                startTime = System.currentTimeMillis();
            } else
            if(cardsDirty)
            {
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                drawStatusBar();
                drawQuestionBox();
                if(selectedIndex == getCorrectSlot(questionNumber))
                {
                    bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                } else
                {
                    bannerSprite.drawFrame(screenGraphics, 2, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * getCorrectSlot(questionNumber), 0, 0, 0);
                }
                // The settled reveal adds frame 30 on the correct card.
                bannerSprite.drawFrame(screenGraphics, 30, 88, 106 + 29 * getCorrectSlot(questionNumber) - 2, 0, 0, 0);
                drawAnswerText(getCorrectSlot(questionNumber) + 1, 0);
                cardsDirty = false;
                drawAnswerSlots();
                if(selectedIndex != getCorrectSlot(questionNumber))
                    drawAnswerText(selectedIndex + 1, 3);
            }

            if(endRequested)
                drawSoftKeyLabels(134, 185);
        }
        drawStatusBar();
    }

    private void drawAnswerSlots()
    {
        // Plain card frames, frame 7 on the correct slot once revealed, then the letters and the
        // answers still offered.
        for(int i = 0; i < 3; i++)
        {
            if(getCorrectSlot(questionNumber) == i && state == 3)
                bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + i * 30, 0, 0, 0);
            else
                bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
            bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
        }

        for(int i = 0; i < 3; i++)
            if(answerSelectable[i])
                drawAnswerText(i + 1, 1);

    }

    private void drawQuestionScreen()
    {
        bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
        // The flash plays once under the answers.
        animateFlash();
        if(optionsDirty)
        {
            bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
            bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
            drawAnswerPanel();
            optionsDirty = false;
        }
        // Animation 11 plays when opponentsLeft is not 100 and prizeMoney is not 0. Otherwise animation
        // 12 plays.
        if(opponentsLeft != 100 && prizeMoney != 0)
            if(!animDone)
            {
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
                textFont2.setPalette(1);
                drawNumber(opponentsLeft, 4, 27, 20, 18, 12, textFont2);
                textFont2.setPalette(0);
                drawAnimation(screenGraphics, boxSprite, 11, stage, 50, 0, 0, 0, 0, false);
                screenGraphics.setClip(0, 0, 176, 208);
                drawAnswerPanel();
                // The answer clock starts when the intro animation ends on a fresh question, where
                // secondsLeft is still 25.
                if(animDone && secondsLeft == 25L)
                {
                    clockStart = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else
            {
                if(cardsDirty)
                {
                    cardsDirty = false;
                    screenGraphics.setClip(0, 0, 176, 208);
                    drawAnswerPanel();
                }
                boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
                textFont2.setPalette(1);
                drawNumber(opponentsLeft, 4, 27, 20, 18, 12, textFont2);
                textFont2.setPalette(0);
                paintHud();
            }
        else
        {
            boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            textFont2.setPalette(1);
            drawNumber(opponentsLeft, 4, 27, 20, 18, 12, textFont2);
            textFont2.setPalette(0);
            drawAnswerPanel();
            if(!animDone)
            {
                drawAnimation(screenGraphics, boxSprite, 12, stage, 76, 0, 0, 0, 0, false);
                if(animDone && secondsLeft == 25L)
                {
                    clockStart = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else
            {
                paintHud();
            }
        }
        // Moves queued by keys are drawn here, where screenGraphics is ready.
        if(actionPending)
        {
            moveSelection(pendingAction);
            actionPending = false;
            pendingAction = -1;
        }
        drawSoftKeyLabels(134, 185);
        // Translucent tinted frame around the screen while little time is left
        if(secondsLeft <= 5L)
        {
            // edgeTintPixels is reused as a 20x38 pixel block, so it needs at least 760 entries. Nine
            // blocks across the top cover the 176-pixel width. Rows 1 to 5 at x 0 and x 156 form
            // the side bands. The colour depends on whether counter exceeds blinkFrames.
            if(counter > blinkFrames)
            {
                for(int i = 0; i < 760; i++)
                    edgeTintPixels[i] = 2018581409;

                for(int i = 0; i < 9; i++)
                    screenGraphics.drawRGB(edgeTintPixels, 0, 20, i * 20, 0, 20, 38, true);

                for(int i = 1; i < 6; i++)
                {
                    screenGraphics.drawRGB(edgeTintPixels, 0, 20, 0, i * 38, 20, 38, true);
                    screenGraphics.drawRGB(edgeTintPixels, 0, 20, 156, i * 38, 20, 38, true);
                }

            } else
            {
                for(int i = 0; i < 760; i++)
                    edgeTintPixels[i] = 2023824155;

                for(int i = 0; i < 9; i++)
                    screenGraphics.drawRGB(edgeTintPixels, 0, 20, i * 20, 0, 20, 38, true);

                for(int i = 1; i < 6; i++)
                {
                    screenGraphics.drawRGB(edgeTintPixels, 0, 20, 0, i * 38, 20, 38, true);
                    screenGraphics.drawRGB(edgeTintPixels, 0, 20, 156, i * 38, 20, 38, true);
                }

            }
            paintHud();
        }
    }

    private void updateAnswerTimer()
    {
        // The round lasts 25 seconds counted from extraSeconds. Lowering extraSeconds by one removes
        // one second of remaining time.
        clockSeconds = elapsedSeconds();
        // timeToppedUp is set when the lifeline lifted the time up to 6 seconds. If more than 5
        // seconds remain, one second is taken back here. With no second elapsed in between, 3 left
        // becomes 6 and then 5. The flag is always cleared.
        if(timeToppedUp)
        {
            if((25L - (clockSeconds - extraSeconds)) > 5L)
                extraSeconds--;
            timeToppedUp = false;
        }
        // clockSeconds 20 with extraSeconds 2 leaves 25 - 18 = 7 seconds.
        secondsLeft = 25L - (clockSeconds - extraSeconds);
        if(secondsLeft < 0L)
            secondsLeft = 0L;
        // At zero the answer is locked and the correct slot is revealed; judgeAnswer later treats
        // this as a timeout, since secondsLeft is 0.
        if(secondsLeft <= 0L)
        {
            startTime = System.currentTimeMillis();
            answerCommitted = true;
            state = 3;
            cardsDirty = true;
            answerLocked = true;
            animDone = false;
            selectedIndex = getCorrectSlot(questionNumber);
            answerSelectable[getCorrectSlot(questionNumber)] = false;
            needsRepaint = true;
            requestedSound = 11;
            requestedSoundLoops = 1;
        }
    }

    /**
     * Direction 0 steps back and direction 1 steps forward, both wrapping within slots 0 to 2.
     * Slots whose answerSelectable flag is false are skipped, so at least one flag must be true or the
     * loops never end. Any other direction moves to slot 0 unchecked.
     */
    private void moveSelection(int direction)
    {
        int next = 0;
        switch(direction)
        {
        case 0:
            // Stepping back from slot 0 with slot 2 disabled lands on 1.
            if((next = selectedIndex - 1) < 0)
                next = 2;

            while(!answerSelectable[next])
                if(--next < 0)
                    next = 2;

            break;

        case 1:
            for(next = (selectedIndex + 1) % 3; !answerSelectable[next]; next = (next + 1) % 3);
            break;
        }
        // The old slot is redrawn plain, then the new one highlighted.
        bannerSprite.drawFrame(screenGraphics, 37, 88, 106 + 29 * selectedIndex, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + selectedIndex * 30, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 34 + selectedIndex, 86, 105 + selectedIndex * 30, 0, 0, 0);
        drawAnswerText(selectedIndex + 1, 1);
        selectedIndex = next;
        bannerSprite.drawFrame(screenGraphics, 1, 88, 106 + 29 * selectedIndex, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + selectedIndex * 30, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 34 + selectedIndex, 86, 105 + selectedIndex * 30, 0, 0, 0);
        drawAnswerText(selectedIndex + 1, 1);
    }

    private void drawAnswerPanel()
    {
        // The selected card gets frame 1 and its letter frame 7.
        if(selectedIndex != -1)
            bannerSprite.drawFrame(screenGraphics, 1, 88, 106 + 29 * selectedIndex, 0, 0, 0);
        for(int i = 0; i < 3; i++)
        {
            bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
            if(selectedIndex != -1 && selectedIndex == i)
                bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + i * 30, 0, 0, 0);
            bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
        }

        // Only the first unlocked slot is examined. The prompt shows when prizeMoney is at least
        // 1000, the lifeline is unused and usedTwoLifelinesThisQuestion is false.
        int i;
label0:
        for(i = 0; i < slotLocked.length; i++)
        {
            if(slotLocked[i])
                continue;
            if(usedTwoLifelinesThisQuestion())
                break;
            if(prizeMoney >= 1000)
            {
                if(audienceUsed)
                    break;
                textFont2.setPalette(1);
                drawMenuLabel(screenGraphics, 155, 196, textFont2);
                textFont2.setPalette(0);
                break;
            }
            break label0;
        }

        // Label 159 shows when no lifeline is left and the menu was not opened.
        if(countUnlocked() == 0 && !audienceUsed)
        {
            textFont2.setPalette(1);
            drawMenuLabel(screenGraphics, 159, 196, textFont2);
            textFont2.setPalette(0);
        }
        textFont2.setPalette(0);
        if(optionsDirty)
            drawQuestionBox();
        for(int i2 = 0; i2 < 3; i2++)
            if(answerSelectable[i2])
                drawAnswerText(i2 + 1, 1);

    }

    public final String[] getQuestionLines(int width)
    {
        if(firstLoad && browsePosition == 0)
            reloadQuestions = true;
        int poolSize;
        String resourcePath;
        // browsePosition is split into three tiers. Below 132 is easy, below 318 is medium and
        // below 527 is hard. Anything past that wraps back to easy with the counter restarted at
        // 1.
        if(browsePosition < 132)
        {
            if(browseTier != 1)
            {
                reloadQuestions = true;
                firstLoad = true;
                GameCanvas2.currentQuestion = browsePosition;
            }
            browseTier = 1;
            poolSize = 131;
            resourcePath = "/Questions_Easy0.str";
        } else
        if(browsePosition < 318)
        {
            // Entering a new tier forces a reload. currentQuestion becomes the position within
            // the tier, so counter 132 gives 1.
            if(browseTier != 2)
            {
                reloadQuestions = true;
                firstLoad = true;
                GameCanvas2.currentQuestion = browsePosition - 131;
            }
            browseTier = 2;
            poolSize = 186;
            resourcePath = "/Questions_Medium0.str";
        } else
        if(browsePosition < 527)
        {
            if(browseTier != 3)
            {
                reloadQuestions = true;
                firstLoad = true;
                GameCanvas2.currentQuestion = (browsePosition - 131) - 186;
            }
            browseTier = 3;
            poolSize = 209;
            resourcePath = "/Questions_Hard0.str";
        } else
        {
            if(browseTier != 1)
            {
                reloadQuestions = true;
                firstLoad = true;
                GameCanvas2.currentQuestion = 1;
                browsePosition = 1;
            }
            browseTier = 1;
            poolSize = 131;
            resourcePath = "/Questions_Easy0.str";
        }
        // A reload picks ten questions of the tier and keeps each one's four strings in
        // questionTable.
        if(reloadQuestions)
        {
            questionTable = null;
            currentQuestions = null;
            currentQuestions = loadStringArray(resourcePath, 10, poolSize, browseTier);
            questionTable = new String[10][4];
            for(int i = 0; i < 10; i++)
            {
                questionTable[i][0] = loadedStrings[i * 4];
                questionTable[i][1] = loadedStrings[i * 4 + 1];
                questionTable[i][2] = loadedStrings[i * 4 + 2];
                questionTable[i][3] = loadedStrings[i * 4 + 3];
            }

            reloadQuestions = false;
            firstLoad = false;
        }
        String questionText;
        // Index 0 means no question has been asked yet. The text is then empty and browsingQuestions is
        // switched off.
        if(GameCanvas2.currentQuestion == 0)
        {
            browsingQuestions = false;
            questionText = "";
        } else
        {
            // Positions map into the block of ten: currentQuestion 13 shows entry 2.
            questionText = currentQuestions[(GameCanvas2.currentQuestion - 1) % 10];
        }
        if(!answersShuffled)
        {
            answersShuffled = true;
            shuffleAnswers(GameCanvas2.currentQuestion);
        }
        return textFont2.wrapText(questionText, width);
    }

    private String[] getCurrentQuestionLines(int width)
    {
        // With 5 easy and 7 medium, question 9 reads medium entry 9 - 5 - 1 = 3.
        String questionText = "";
        if(browsingQuestions)
            return getQuestionLines(width);
        // questionNumber is 1-based across the easy, medium and hard lists in that order. Past the
        // total it wraps to 1.
        if(questionNumber < easyCount + 1)
            questionText = easyQuestions[questionNumber - 1];
        else
        if(questionNumber < easyCount + mediumCount + 1)
            questionText = mediumQuestions[questionNumber - easyCount - 1];
        else
        if(questionNumber < easyCount + mediumCount + hardCount + 1)
            questionText = hardQuestions[(questionNumber - easyCount - mediumCount) - 1];
        else
        if(questionNumber > easyCount + mediumCount + hardCount)
        {
            questionNumber = 1;
            questionText = easyQuestions[questionNumber - 1];
        }
        if(!answersShuffled)
        {
            answersShuffled = true;
            shuffleAnswers(questionNumber);
        }
        return textFont2.wrapText(questionText, width);
    }

    private void shuffleAnswers(int number)
    {
        // One of the six orders is chosen, and entry 3 records where the correct answer landed:
        // with order 2, 0, 1 and correct answer 0, slot 1 holds it.
        int randomIndex = randomBelow(answerTable.length);
        int answerCode = getAnswerIndex(number);
        for(int i = 0; i < answerTable[0].length; i++)
        {
            shuffledOrder[i] = answerTable[randomIndex][i];
            if(shuffledOrder[i] == answerCode)
                shuffledOrder[3] = (byte)i;
        }

    }

    private String[] getTableLines(int row, int column, int width)
    {
        // Browsing shows the stored strings in file order, without the shuffle.
        int index = (row - 1) % 10;
        String answerText = questionTable[index][column - 1];
        return textFont2.wrapText(answerText, width);
    }

    private String[] getAnswerTextLines(int row, int column, int width)
    {
        int index = row;
        if(browsingQuestions)
            return getTableLines(row, column, width);
        String answerText;
        // Each question owns four strings, and slot c shows string shuffledOrder[c - 1]. Question
        // 2, slot 1 with shuffledOrder[0] = 2 reads entry 4 + 2 = 6.
        if(index < easyCount + 1)
            answerText = easyAnswers[(index - 1) * 4 + shuffledOrder[column - 1]];
        else
        if(questionNumber < easyCount + mediumCount + 1)
        {
            int offset = index - easyCount;
            answerText = mediumAnswers[(offset - 1) * 4 + shuffledOrder[column - 1]];
        } else
        {
            int offset = (index - easyCount) - mediumCount;
            answerText = hardAnswers[(offset - 1) * 4 + shuffledOrder[column - 1]];
        }
        return textFont2.wrapText(answerText, width);
    }

    public final int getCorrectSlot(int index)
    {
        // The argument is ignored. The correct slot comes only from the last shuffleAnswers call.
        return shuffledOrder[3];
    }

    public final int getAnswerIndex(int index)
    {
        int current = index;
        String codeText;
        // The question's fourth string holds its code; question 1 reads easyAnswers[3]. "1" gives
        // answer 0, "2" answer 1, anything else answer 2.
        if(current < easyCount + 1)
            codeText = easyAnswers[current * 4 - 1];
        else
        if(current < easyCount + mediumCount + 1)
        {
            int offset = current - easyCount;
            codeText = mediumAnswers[offset * 4 - 1];
        } else
        {
            int offset = current - easyCount - mediumCount;
            codeText = hardAnswers[offset * 4 - 1];
        }
        if(codeText.equals("1"))
            return 0;
        if(codeText.equals("2"))
            return 1;
        return 2;
    }

    private void handleQuestionKey()
    {
        // With no selection yet, this call selects the first offered slot and handles no key.
        if(selectedIndex == -1 && !answerCommitted)
        {
            for(int i = 0; i < answerSelectable.length; i++)
                if(answerSelectable[i])
                {
                    selectedIndex = i;
                    break;
                }

        } else
        {
            switch(pendingKey)
            {
            // Digits 2 and 4 and the up and left codes step back: the stop menu cursor in state 4,
            // a queued move in the answer phase.
            case 3:
            case 5:
            case 13:
            case 15:
                if(state == 4)
                {
                    cursor--;
                    if(cursor < 0)
                        cursor = stopMenuLabels.length - 1;
                    stopMenuDirty = true;
                }
                // The answer screen accepts moves only after its intro animation; the three-column
                // screen at any time.
                if(stage == 21 && state == 1 && !answerCommitted && animDone)
                {
                    actionPending = true;
                    pendingAction = 0;
                }
                if(stage == 38 && !answerCommitted)
                {
                    actionPending = true;
                    pendingAction = 0;
                }
                break;

            // Digits 6 and 8 and the down and right codes step forward the same way.
            case 7:
            case 9:
            case 14:
            case 16:
                if(state == 4)
                {
                    cursor++;
                    if(cursor > stopMenuLabels.length - 1)
                        cursor = 0;
                    stopMenuDirty = true;
                }
                if(stage == 21 && state == 1 && !answerCommitted && animDone)
                {
                    actionPending = true;
                    pendingAction = 1;
                }
                if(stage == 38 && !answerCommitted)
                {
                    actionPending = true;
                    pendingAction = 1;
                }
                break;

            // The lifeline can be used only once, needs prizeMoney of at least 1000, and works only
            // after the question animation has ended.
            case 11:
                if(!audienceUsed && prizeMoney >= 1000 && state == 1 && !answerCommitted && stage == 21 && animDone)
                {
                    // The loop acts once, for the first unused lifeline, unless two were already
                    // used on this question.
                    for(int i = 0; i < slotLocked.length; i++)
                    {
                        if(slotLocked[i])
                        {
                            continue;
                        }
                        if(usedTwoLifelinesThisQuestion())
                            break;
                        audienceUsed = true;
                        forceZero = true;
                        menuDirty = true;
                        startScreen(31);
                        lifelineCursor = 3;
                        lastTime = clockSeconds;
                        secondChanceActive = false;
                        helpResultShown = false;
                        requestedSound = 1;
                        requestedSoundLoops = -1;
                        // Lifts remaining time to 6 seconds. updateAnswerTimer then takes one back.
                        if(secondsLeft < 6L)
                        {
                            timeToppedUp = true;
                            extraSeconds += 6L - secondsLeft;
                        }
                        break;
                    }

                    // With no lifeline left, the stop offer opens instead.
                    if(countUnlocked() == 0)
                    {
                        lifelineUsed = true;
                        lastTime = clockSeconds;
                        stopMenuDirty = true;
                        state = 4;
                    }
                }
                break;

            case 6:
            case 17:
            case 19:
                if(testModeCheat)
                {
                    browsingQuestions = false;
                    firstLoad = true;
                    browseTier = 1;
                    browsePosition = 0;
                    currentQuestion = 0;
                    reloadQuestions = true;
                }
                // A wrong pick with secondChanceActive set removes that slot and moves to the next
                // available one instead of revealing.
                if(secondChanceActive && selectedIndex != getCorrectSlot(questionNumber) && !answerCommitted)
                {
                    answerSelectable[selectedIndex] = false;
                    secondChanceActive = false;
                    int next;
                    for(next = (selectedIndex + 1) % 3; !answerSelectable[next]; next = (next + 1) % 3);
                    selectedIndex = next;
                    optionsDirty = true;
                    cardsDirty = true;
                    requestedSound = 11;
                    requestedSoundLoops = 1;
                    break;
                }
                // Confirm in the answer phase locks the answer and starts the card animation, with
                // the music stopped.
                if(state == 1 && !answerCommitted && (stage == 21 && animDone || stage == 38))
                {
                    answerCommitted = true;
                    revealClockStarted = false;
                    state++;
                    answerLocked = true;
                    cardsDirty = true;
                    animDone = false;
                    startTime = System.currentTimeMillis();
                    secondChanceActive = false;
                    haltPlayer();
                }
                // Confirm after the reveal animation judges the answer.
                if(state == 3 && answerCommitted && animDone && !endRequested)
                {
                    judgeAnswer();
                    revealClockStarted = true;
                }
                if(endRequested)
                {
                    judgeAnswer();
                    revealClockStarted = true;
                    endRequested = false;
                }
                // Cursor 0 resumes play and rebuilds clockSeconds from the paused interval. Any
                // other cursor value ends the game.
                if(state == 4)
                    if(cursor == 0)
                    {
                        state = 1;
                        optionsDirty = true;
                        cardsDirty = true;
                        startTime = System.currentTimeMillis();
                        resumeQuestionClock();
                        clockSeconds = (startTime - lastTime) + pausedSeconds;
                    } else
                    {
                        startScreen(14);
                        dialogStep = 11;
                        startTime = System.currentTimeMillis();
                        fullRedraw = true;
                        dialogDirty = true;
                        // After the lifeline prizeMoney is quartered, so 2000 becomes 500.
                        if(lifelineUsed)
                        {
                            prizeMoney /= 4;
                            dialogTextId = 94;
                            lifelineUsed = false;
                        } else
                        {
                            dialogTextId = textByOpponentsLeft(opponentsLeft, 79);
                        }
                    }
                break;

            // Advancing to the next question. When currentQuestion moves to 11, 21 and so on,
            // (index-1)%10 is 0, which triggers loading the next block of 10.
            case 12:
                if(testModeCheat)
                {
                    resumeQuestionClock();
                    cardsDirty = true;
                    state = 0;
                    browsePosition++;
                    currentQuestion++;
                    if(currentQuestion != 1)
                    {
                        if((currentQuestion - 1) % 10 == 0)
                            reloadQuestions = true;
                        try
                        {
                            System.gc();
                            Thread.sleep(300L);
                        }
                        catch(Exception _ex) { }
                    }
                    browsingQuestions = true;
                }
                break;
            }
        }
        needsRepaint = true;
    }

	private void judgeAnswer()
	{
		// A timeout is checked before the answer, so a correct choice made after time runs out
		// still fails. On the first question dialogTextId is fixed at 105; later it is drawn
		// from 106..107 (randomRange leaves out its upper bound).
		if (secondsLeft <= 0L)
		{
			resetQuestionState();
			dialogStep = 12;
			startScreen(14);
			if (questionNumber == 1)
			{
				dialogTextId = 105;
			}
			else
			{
				dialogTextId = randomRange(106, 108);
			}
			dialogDirty = true;
			fullRedraw = true;
			requestedSound = 0;
			requestedSoundLoops = 1;
			return;
		}
		// A missing answer (-1) counts as wrong. Only this last branch advances questionNumber and
		// correctAnswers, and it starts the next screen with dialogStep 6 and requestedSound at 12
		// instead of 12 and 0.
		if (selectedIndex == -1 || selectedIndex != getCorrectSlot(questionNumber))
		{
			resetQuestionState();
			dialogStep = 12;
			startScreen(14);
			dialogTextId = textByOpponentsLeft(opponentsLeft, 86);
			dialogDirty = true;
			fullRedraw = true;
			requestedSound = 0;
			requestedSoundLoops = 1;
			return;
		}
		else
		{
			resetQuestionState();
			correctAnswers++;
			questionNumber++;
			dialogStep = 6;
			startScreen(14);
			dialogTextId = 72;
			dialogDirty = true;
			fullRedraw = true;
			requestedSound = 12;
			requestedSoundLoops = 1;
			return;
		}
	}

	private void resetQuestionState()
	{
		// Clears the choice and offers all three slots again; answersShuffled false makes the next
		// question shuffle anew.
		selectedIndex = -1;
		for (int i = 0; i < answerSelectable.length; i++)
		{
			answerSelectable[i] = true;
		}

		answerCommitted = false;
		shownAnswerCount = 0;
		revealClockStarted = false;
		answersShuffled = false;
		stopOfferShown = false;
		stopMenuDirty = true;
	}

	private void drawAnswerText(int index, int palette)
	{
		lineHeight = 4;
		textFont2.setPalette(palette);
		if (browsingQuestions)
		{
			drawPagedCentered(screenGraphics, getAnswerTextLines(currentQuestion, index, 131), 23, 112 + 30 * (index - 1), 131, 25, textFont2);
		}
		else
		{
			drawPagedCentered(screenGraphics, getAnswerTextLines(questionNumber, index, 131), 23, 112 + 30 * (index - 1), 131, 25, textFont2);
		}
		textFont2.setPalette(0);
		lineHeight = 4;
	}

	private void drawQuestionBox()
	{
		lineHeight = 3;
		String lines[] = getCurrentQuestionLines(127);
		// keep a space before a trailing question mark
		if (lines[lines.length - 1].endsWith("?"))
		{
			String text = lines[lines.length - 1].substring(0, lines[lines.length - 1].length() - 1);
			lines[lines.length - 1] = (new StringBuffer()).append(text).append(" ?").toString();
		}
		drawCenteredLinesAt(lines, 26, 52, 127, 56, 7, lineHeight, textFont2, false);
		lineHeight = 4;
	}

	private void drawTestModeStrip()
	{
		screenGraphics.setColor(0);
		screenGraphics.fillRect(76, 0, 100, 20);
		screenGraphics.setColor(0xffffff);
		int answer = 0;
		if (browsingQuestions)
		{
			answer = getCorrectSlot(currentQuestion);
		}
		else
		{
			answer = getCorrectSlot(questionNumber);
		}
		switch(answer)
		{
			case 0:
				screenGraphics.drawString("A", 161, 2, 0);
				break;
			case 1:
				screenGraphics.drawString("B", 161, 2, 0);
				break;
			case 2:
				screenGraphics.drawString("C", 161, 2, 0);
				break;
		}
		String tierLetter = "";
		if (!browsingQuestions)
		{
			if (questionNumber < easyCount + 1)
			{
				tierLetter = (new StringBuffer()).append(tierLetter).append("E").toString();
			}
			else
			if (questionNumber < easyCount + mediumCount + 1)
			{
				tierLetter = (new StringBuffer()).append(tierLetter).append("M").toString();
			}
			else
			if (questionNumber < easyCount + mediumCount + hardCount + 1)
			{
				tierLetter = (new StringBuffer()).append(tierLetter).append("H").toString();
			}
		}
		else
		{
			switch(browseTier)
			{
				case 1:
					tierLetter = (new StringBuffer()).append(tierLetter).append("E").toString();
					break;
				case 2:
					tierLetter = (new StringBuffer()).append(tierLetter).append("M").toString();
					break;
				case 3:
					tierLetter = (new StringBuffer()).append(tierLetter).append("H").toString();
					break;
			}
		}
		if (browsingQuestions)
		{
			screenGraphics.drawString((new StringBuffer()).append(tierLetter).append(currentQuestion).append(":").append(browsePosition).toString(), 76, 2, 0);
		}
		else
		{
			// levelOrder is indexed from 0, so questionNumber must be at least 1 here.
			screenGraphics.drawString((new StringBuffer()).append(tierLetter).append(levelOrder[questionNumber - 1] + 1).append(":").append(questionNumber).toString(), 76, 2, 0);
		}
	}

	private void drawScrollingBackground()
	{
		bannerSprite.drawAnimFrame(screenGraphics, 2, scrollFrame, 0, 134, 0, 0, 0);
		bannerSprite.drawAnimFrame(screenGraphics, 2, scrollFrame, 160, 134, 0, 0, 0);
		if (++scrollFrame >= bannerSprite.getFrameCount(2))
		{
			scrollFrame = 0;
		}
	}

	private void animateSteam()
	{
		if (++steamFrame < bannerSprite.getFrameCount(4))
		{
			if (prizeMoney >= 1000 && countUnlocked() != 0)
			{
				bannerSprite.drawAnimFrame(screenGraphics, 4, steamFrame, 88, 118, 0, 0, 0);
				return;
			}
			if (countUnlocked() == 0 && opponentsLeft != 1)
			{
				bannerSprite.drawAnimFrame(screenGraphics, 6, steamFrame, 88, 118, 0, 0, 0);
				return;
			}
		}
		else
		{
			steamFrame = 0;
			allAnswersShown = false;
			state++;
			needsRepaint = true;
			cardsDirty = true;
			optionsDirty = true;
		}
	}

	private void animateFlash()
	{
		// The flash plays once and then stays on frame 0 until flashFrame is reset.
		if (flashFrame < bannerSprite.getFrameCount(5))
		{
			bannerSprite.drawAnimFrame(screenGraphics, 5, flashFrame, 88, 142, 0, 0, 0);
			flashFrame++;
		}
		else
		{
			bannerSprite.drawAnimFrame(screenGraphics, 5, 0, 88, 142, 0, 0, 0);
		}
	}

	private void drawText(String s, int x, int y, int width, int height, int textHeight, BitmapFont font)
	{
		drawTextCentered(screenGraphics, s, x, y, width, height, textHeight, font);
	}

	public final void paintHud()
	{
		// The timer advances only in stages 21 and 38 while state is 1, and not while the game is
		// hidden (pausedByHide).
		if ((stage == 21 || stage == 38) && state == 1 && !pausedByHide)
		{
			updateAnswerTimer();
		}
		textFont2.setPalette(1);
		// Before the first round, or while prizeMoney is 0, only the timer box is shown. Otherwise the
		// prizeMoney value is drawn as well, and the timer moves right.
		if (opponentsLeft == 100 || prizeMoney == 0)
		{
			boxSprite.drawFrame(screenGraphics, 103, 76, 0, 0, 0, 0);
			if (secondsLeft <= 5L)
			{
				numberFont.setPalette(1);
			}
			if (secondsLeft <= 5L && secondsLeft > 0L)
			{
				// This equals secondsLeft. With 3 seconds left, the digits show for 3 frames, hide
				// for 4, and then the cycle restarts.
				blinkFrames = 5 - (5 - (int)secondsLeft);
				if (state == 2 || state == 3)
				{
					counter = 0;
				}
				// blink the remaining seconds
				if (counter++ < blinkFrames)
				{
					drawText((new StringBuffer()).append(secondsLeft).append("").toString(), 81, 6, 22, 24, 14, textFont2);
				}
				else
				if (counter > 2 * blinkFrames)
				{
					counter = 0;
				}
				numberFont.setPalette(0);
			}
			else
			{
				drawText((new StringBuffer()).append(secondsLeft).append("").toString(), 81, 6, 22, 24, 14, textFont2);
			}
			numberFont.setPalette(0);
		}
		else
		{
			boxSprite.drawFrame(screenGraphics, 98, 50, 0, 0, 0, 0);
			if (secondsLeft <= 5L)
			{
				numberFont.setPalette(1);
			}
			drawPriceText((new StringBuffer()).append(prizeMoney).append("").toString(), 59, 7, 56, 13, 14, textFont2);
			if (secondsLeft <= 5L && secondsLeft > 0L)
			{
				blinkFrames = 5 - (5 - (int)secondsLeft);
				if (state == 2 || state == 3)
				{
					counter = 0;
				}
				if (counter++ < blinkFrames)
				{
					drawText((new StringBuffer()).append(secondsLeft).append("").toString(), 117, 6, 22, 24, 14, textFont2);
				}
				else
				if (counter > 2 * blinkFrames)
				{
					counter = 0;
				}
			}
			else
			{
				drawText((new StringBuffer()).append(secondsLeft).append("").toString(), 117, 6, 22, 24, 14, textFont2);
			}
			numberFont.setPalette(0);
		}
		textFont2.setPalette(0);
	}

	public final void resumeQuestionClock()
	{
		// The time elapsed since lastTime is added to pausedSeconds. The total is clamped at 0, so
		// a clock that steps backwards cannot make it negative.
		currentTime = elapsedSeconds();
		pausedSeconds += currentTime - lastTime;
		if (pausedSeconds < 0L)
		{
			pausedSeconds = 0L;
		}
	}

	/**
	 * state drives a small state machine. 0 goes to 1 when the box animation ends. 1 goes to 4
	 * when flippedCount is 0 or less, otherwise to 2. 2 goes to 4 once revealedCount reaches
	 * flippedCount. Partial frames clip to the lower band, so every case restores the full 176x208
	 * clip.
	 */
	private void drawBoardReveal()
	{
		switch(state)
		{
			case 0:
				if (redrawBoard)
				{
					drawCenterImage();
					highlightSlots(-1);
					redrawBoard = false;
				}
				else
				{
					drawCenterImageClipped(0, 163, 176, 45);
				}
				drawAnimation(screenGraphics, boxSprite, 2, stage, 88, 177, 0, 0, 0, false);
				if (animDone)
				{
					boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
					boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
					if (opponentsLeft == 0)
					{
						boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
					}
					else
					{
						boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
					}
					state = 1;
					redrawBoard = true;
				}
				screenGraphics.setClip(0, 0, 176, 208);
				break;

			case 1:
				if (redrawBoard)
				{
					drawCenterImage();
					highlightSlots(-1);
					boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
					boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
					if (opponentsLeft == 0)
					{
						boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
					}
					else
					{
						boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
					}
					redrawBoard = false;
				}
				else
				{
					animateColorBands();
				}
				drawAnimation(screenGraphics, boxSprite, 4, 1, 75, 135, 0, 0, 0, false);
				if (animDone)
				{
					if (flippedCount <= 0)
					{
						state = 4;
						redrawBoard = true;
					}
					else
					{
						state = 2;
						redrawBoard = false;
					}
				}
				break;

			case 2:
				screenGraphics.setClip(0, 0, 176, 208);
				if (redrawBoard)
				{
					drawCenterImage();
					revealSlots(revealedCount);
					redrawBoard = false;
				}
				else
				{
					screenGraphics.setClip(0, 150, 176, 58);
				}
				highlightSlots(revealedCount);
				animateColorBands();
				drawAnimation(screenGraphics, boxSprite, 1, stage, 88, 177, 0, 0, 0, true);
				if (slotsGenerated)
				{
					boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
					if (opponentsLeft == 0)
					{
						boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
					}
					else
					{
						boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
					}
					boxSprite.drawFrame(screenGraphics, 73, 75, 135, 0, 0, 0);
					textFont2.setPalette(1);
					// Raising openAtRoundStart keeps the shown count at 0 instead of a negative number.
					if (openAtRoundStart - revealedCount < 0)
					{
						openAtRoundStart = revealedCount;
					}
					String s = (new StringBuffer()).append("").append(openAtRoundStart - revealedCount).toString();
					textFont2.setPalette(1);
					textFont2.drawString(screenGraphics, s, 88 - (textFont2.stringWidth(s) >> 1) + 1, 163);
					textFont2.setPalette(0);
					drawTextCentered(screenGraphics, (new StringBuffer()).append(revealedCount).append("").toString(), 40, 181, 37, 16, 14, numberFont);
					drawPriceText((new StringBuffer()).append(revealedCount * opponentValue).append("").toString(), 95, 181, 74, 16, 14, numberFont);
					if (revealedCount >= flippedCount)
					{
						state = 4;
						redrawBoard = true;
					}
				}
				else
				{
					drawCenterImage();
					highlightSlots(-1);
					updateGameState();
				}
				drawSoftKeyLabels(134, 131);
				screenGraphics.setClip(0, 0, 176, 208);
				break;

			case 3:
			case 4:
				screenGraphics.setClip(0, 0, 176, 208);
				if (redrawBoard)
				{
					drawCenterImage();
					revealSlots(revealedCount);
					eliminatedThisRound = 0;
					// eliminatedThisRound is recounted from the slots on each full redraw, not carried
					// over from revealedCount.
					for (int slot = 0; slot < cellValues.length; slot++)
					{
						if (cellValues[slot] == 2)
						{
							eliminatedThisRound++;
						}
					}

					redrawBoard = false;
					boxSprite.drawFrame(screenGraphics, 73, 75, 135, 0, 0, 0);
					textFont2.setPalette(1);
					String s1 = (new StringBuffer()).append("").append(openAtRoundStart - revealedCount).toString();
					textFont2.setPalette(1);
					textFont2.drawString(screenGraphics, s1, 88 - (textFont2.stringWidth(s1) >> 1) + 1, 163);
					textFont2.setPalette(0);
				}
				else
				{
					animateColorBands();
					screenGraphics.setClip(0, 163, 176, 45);
				}
				drawAnimation(screenGraphics, boxSprite, 1, stage, 88, 177, 0, 0, 0, true);
				boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
				if (opponentsLeft == 0)
				{
					boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
				}
				else
				{
					boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
				}
				drawTextCentered(screenGraphics, (new StringBuffer()).append(eliminatedThisRound).append("").toString(), 40, 181, 37, 16, 14, numberFont);
				if (opponentsLeft == 0)
				{
					drawPriceText("200000", 95, 181, 74, 16, 14, numberFont);
				}
				else
				{
					drawPriceText((new StringBuffer()).append(eliminatedThisRound * opponentValue).append("").toString(), 95, 181, 74, 16, 14, numberFont);
				}
				drawSoftKeyLabels(134, 131);
				screenGraphics.setClip(0, 0, 176, 208);
				break;

			case 5:
				if (++animFrame < 5)
				{
					drawCenterImage();
					refreshSlots(2);
					boxSprite.drawFrame(screenGraphics, 73 - animFrame, 75, 135, 0, 0, 0);
					drawStatus();
					return;
				}
				if (animOffset == 176)
				{
					refreshSlots(2);
					drawCenterImage();
					drawStatus();
				}
				if (animOffset <= 88)
				{
					if (redrawBoard)
					{
						drawCenterImage();
						hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
						redrawBoard = false;
						hostFramePending = true;
						animFlags = 1;
						drawOverlay();
						drawBox(screenGraphics, 3, 10, 170, 48, 0xffffff);
						textFont2.setPalette(0);
						String lines[] = textFont.wrapText(getExpandedText(103), 170);
						drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
						drawStatus();
						drawSoftKeyLabels(134, 131);
					}
					else
					{
						drawOverlay();
					}
					if (!pageAdvanced && !lastPageShown)
					{
						drawBox(screenGraphics, 3, 10, 170, 48, 0xffffff);
						textFont2.setPalette(0);
						String lines1[] = textFont2.wrapText(getExpandedText(103), 164);
						drawPagedDialog(screenGraphics, lines1, 3, 10, 170, 48, textFont2);
					}
				}
				else
				{
					// slide the panel in from the right
					if (redrawBoard)
					{
						drawCenterImage();
						redrawBoard = false;
					}
					else
					{
						repaintRegion(10 + animOffset - 51, 52, 140, 156);
					}
					hostSprite.drawFrame(screenGraphics, 2, animOffset, 144, 0, 0, 0);
					// Starting at 176, the offsets run 176, 166 ... 96, 86. The step that reaches
					// 88 or less sets redrawBoard, so the next frame draws the settled panel.
					animOffset -= 10;
					drawStatus();
					if (animOffset <= 88)
					{
						redrawBoard = true;
					}
				}
				break;

			case 6:
				if (redrawBoard)
				{
					drawCenterImage();
					hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
					redrawBoard = false;
					animFlags = 1;
					drawOverlay();
					drawBox(screenGraphics, 3, 10, 170, 48, 0xffffff);
					textFont2.setPalette(0);
					String lines2[] = textFont.wrapText(getExpandedText(104), 170);
					drawPagedDialog(screenGraphics, lines2, 3, 10, 170, 48, textFont2);
					drawSoftKeyLabels(134, 131);
				}
				else
				{
					drawOverlay();
				}
				if (!pageAdvanced && !lastPageShown)
				{
					drawBox(screenGraphics, 3, 10, 170, 48, 0xffffff);
					textFont2.setPalette(0);
					String lines3[] = textFont.wrapText(getExpandedText(104), 164);
					drawPagedDialog(screenGraphics, lines3, 3, 10, 170, 48, textFont2);
				}
				break;
		}
	}

	private void drawStatus()
	{
		boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
		boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
		if (opponentsLeft == 0)
		{
			boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
		}
		else
		{
			boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
		}
		drawTextCentered(screenGraphics, (new StringBuffer()).append(eliminatedThisRound).append("").toString(), 40, 181, 37, 16, 14, numberFont);
		drawPriceText((new StringBuffer()).append(prizeMoney).append("").toString(), 95, 181, 74, 16, 14, numberFont);
	}

	private static void clearSlots()
	{
		if (cellValues == null)
		{
			cellValues = new int[100];
		}
		for (int slot = 0; slot < cellValues.length; slot++)
		{
			cellValues[slot] = 0;
		}

	}

	private void lockRevealedSlots()
	{
		if (cellValues != null)
		{
			for (int slot = 0; slot < cellValues.length; slot++)
			{
				if (cellValues[slot] == 2)
				{
					cellValues[slot] = 1;
				}
			}

		}
		revealedCount = 0;
		highlightedCount = 0;
		flippedCount = 0;
		slotsGenerated = false;
		availableSlots = null;
	}

	private void resetBoardAndScore()
	{
		clearSlots();
		revealStarted = false;
		opponentsLeft = 100;
		prizeMoney = 0;
		showingResult = true;
		redrawBoard = true;
		slotsGenerated = false;
		forceZero = false;
		// clearSlots runs first, so lockRevealedSlots finds no state-2 slots here and only clears its
		// counters.
		lockRevealedSlots();
	}

	private int chooseFlipCount()
	{
		int lockedCount = 0;
		for (int slot = 0; slot < cellValues.length; slot++)
		{
			if (cellValues[slot] == 1)
			{
				lockedCount++;
			}
		}

		System.out.println((new StringBuffer()).append("---1-- ").append(lockedCount).toString());
		int openCount = cellValues.length - lockedCount;
		openAtRoundStart = openCount;
		System.out.println((new StringBuffer()).append("---2--- ").append(openAtRoundStart).toString());
		int flips = 0;
		randomBelow(100);
		if (openCount > 90)
		{
			int roll = 0;
			if (questionNumber <= 3)
			{
				roll = randomInclusive(0, 10);
			}
			else
			{
				roll = 10;
			}
			if (roll > 5)
			{
				flips = randomInclusive(2, 5);
			}
			else
			{
				flips = randomInclusive(4, 6);
			}
		}
		else
		if (openCount > 50)
		{
			int roll = 0;
			// For questionNumber above 10, roll stays 0, so only the two lowest outcomes below
			// remain possible.
			if (questionNumber <= 6)
			{
				roll = randomInclusive(3, 12);
			}
			else
			if (questionNumber <= 10)
			{
				roll = randomInclusive(0, 12);
			}
			if (roll >= 8)
			{
				flips = randomInclusive(4, 10);
			}
			else
			if (roll >= 3)
			{
				flips = randomInclusive(10, 14);
			}
			else
			if (!bonusGiven)
			{
				flips = randomInclusive(20, 24);
				bonusGiven = true;
			}
			else
			{
				flips = randomInclusive(14, 16);
			}
		}
		else
		if (openCount > 20)
		{
			int roll = 0;
			if (questionNumber <= 11)
			{
				roll = randomInclusive(0, 12);
			}
			if (roll >= 8)
			{
				flips = randomInclusive(5, 7);
			}
			else
			if (roll >= 3)
			{
				flips = randomInclusive(7, 10);
			}
			else
			if (!bonusGiven)
			{
				flips = randomInclusive(18, 19);
				bonusGiven = true;
			}
			else
			{
				flips = randomInclusive(8, 12);
			}
		}
		else
		if (openCount > 3)
		{
			int roll = 0;
			if (questionNumber <= 13)
			{
				roll = randomInclusive(0, 10);
			}
			if (roll >= 6)
			{
				flips = randomInclusive(3, 5);
			}
			else
			if (roll >= 0)
			{
				flips = randomInclusive(5, 7);
			}
			if (openCount - flips < 3)
			{
				int coin = randomInclusive(0, 10);
				flips = coin < 5 ? 2 : 3;
			}
		}
		else
		if (openCount > 1)
		{
			int coin = randomInclusive(0, 10);
			flips = coin < 5 ? 1 : 2;
			if (dialogStep == 13 && openCount - flips == 0)
			{
				flips = 0;
			}
		}
		else
		{
			int coin = randomInclusive(0, 10);
			flips = coin < 5 ? 1 : 0;
			// Each later override wins over the ones before it. After more than two tries the last
			// slot is forced, but a wrong answer with forceZero set, or dialogStep 13, still forces
			// 0.
			if (++lastOpponentTries > 2 || questionNumber > 14)
			{
				flips = 1;
			}
			if (forceZero && selectedIndex != getCorrectSlot(questionNumber))
			{
				flips = 0;
			}
			if (dialogStep == 13)
			{
				flips = 0;
			}
		}
		if (openCount < Math.abs(flips))
		{
			flips = openCount;
		}
		forceZero = false;
		if (stage == 33)
		{
			if (selectedIndex == getCorrectSlot(questionNumber))
			{
				// On a correct answer, helpResultCount is the number of slots left open after the
				// flips. For example, 100 slots, 40 in state 1 and 5 flips give 55.
				helpResultCount = (cellValues.length - lockedCount) - Math.abs(flips);
			}
			else
			if (flips != 0)
			{
				// With one flip the range would be 1..0, which randomInclusive cannot take, so the
				// upper bound is kept at 1 or more.
				helpResultCount = randomInclusive(1, Math.max(1, Math.abs(flips) / 2));
			}
		}
		return Math.abs(flips);
	}

	/**
	 * This paints at most one state-2 slot per call: the one at position highlightedCount among them.
	 * highlightedCount then becomes the smaller of limit and the count of state-2 slots. Raising limit
	 * by one each frame therefore adds one slot per frame. A limit of -1 paints nothing and sets
	 * highlightedCount to 0.
	 */
	private void highlightSlots(int limit)
	{
		int drawn = 0;
		for (int slot = 0; slot < cellValues.length; slot++)
		{
			int row = getSlotRow(slot);
			if (cellValues[slot] != 1 && limit != -1 && stage != 32 && drawn < limit && cellValues[slot] == 2)
			{
				// only the slot following the ones already drawn is painted
				if (highlightedCount == drawn)
				{
					screenGraphics.setClip(slotX(slot + 1, row), cellY[slot], cellBounds[row][1], cellHeights[row]);
					drawSlotHighlight(row, slot);
				}
				drawn++;
			}
		}

		highlightedCount = drawn;
	}

	private void revealSlots(int limit)
	{
		int drawn = 0;
		for (int slot = 0; slot < cellValues.length; slot++)
		{
			int row = getSlotRow(slot);
			if (cellValues[slot] != 1 && drawn < limit && cellValues[slot] == 2)
			{
				drawSlotHighlight(row, slot);
				drawn++;
			}
		}

	}

    private void refreshSlots(int mode) {
        for (int slot = 0; slot < cellValues.length; slot++) {
            int group = getSlotRow(slot);
            boolean matched = false;
            switch (mode) {
                case 1:
                    if (lockedMode && lockedSlots != null) {
                        for (int k = 0; k < lockedSlots.length; k++) {
                            if (lockedSlots[k] == slot && cellValues[slot] != 2) {
                                drawSlotMark(group, slot);
                                matched = true;
                            }
                        }
                    }
                    if (!matched && cellValues[slot] != 1 && cellValues[slot] == 0) {
                        drawSlotMark(group, slot);
                    }
                    break;
                case 2:
                    if (cellValues[slot] != 1 && cellValues[slot] == 2) {
                        if (showingResult == false) {
                            screenGraphics.setClip(slotX(slot + 1, group), cellY[slot], cellBounds[group][1], cellHeights[group]);
                            drawSlotHighlight(group, slot);
                        } else {
                            drawSlot(backBufferGraphics, group, slot, false);
                        }
                    }
                    break;
                case 3:
                    if (lockedMode && lockedSlots != null) {
                        for (int k = 0; k < lockedSlots.length; k++) {
                            if (lockedSlots[k] == slot && cellValues[slot] == 2) {
                                drawSlotMark(group, slot);
                                matched = true;
                            }
                        }
                    }
                    if (!matched && cellValues[slot] != 1 && isAvailable(slot)) {
                        drawSlotMark(group, slot);
                    }
                    break;
            }
        }
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private boolean isAvailable(int slot) {
        for (int k = 0; k < availableSlots.length; k++) {
            if (availableSlots[k] == slot) {
                return true;
            }
        }
        return false;
    }

    // Returns the row the slot belongs to; leaves the running slot total in slotsThroughRow.
    private int getSlotRow(int slot) {
        int result = 0;
        slotsThroughRow = 0;
        // Walks the row sizes in rowLengths until the running sum covers slot + 1. With rows of 3
        // and 4, slot 4 stops at row 1 with slotsThroughRow 7. A slot past the last row returns row 0,
        // with slotsThroughRow holding the grand total.
        for (int k = 0; k < rowLengths.length; k++) {
            slotsThroughRow += rowLengths[k];
            if (slotsThroughRow >= slot + 1) {
                result = k;
                break;
            }
        }
        return result;
    }

    /**
     * Every slot helper needs getSlotRow(slot) just before it, because slotX reads slotsThroughRow.
     * They differ in the base frame (20, 5, 10, 15) shifted by rowSizeClass[group].
     */
    private void drawSlotBack(Graphics graphics, int group, int slot) {
        mobSprite.drawFrame(graphics, 20 - rowSizeClass[group] + 1, slotX(slot + 1, group), cellY[slot], 0, 0, 0);
        mobSprite.drawFrame(graphics, cellFrames[slot], slotX(slot + 1, group), cellY[slot], 0, 0, 0);
    }

    private void drawSlotHighlight(int group, int slot) {
        screenGraphics.setClip(slotX(slot + 1, group), cellY[slot], 2 + cellBounds[group][1], cellHeights[group]);
        mobSprite.drawFrame(screenGraphics, 5 - rowSizeClass[group] + 1, slotX(slot + 1, group), cellY[slot], 0, 0, 0);
        mobSprite.drawFrame(screenGraphics, cellFrames[slot], slotX(slot + 1, group), cellY[slot], 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private void drawSlotMark(int group, int slot) {
        screenGraphics.setClip(slotX(slot + 1, group), cellY[slot], 1 + cellBounds[group][1], cellHeights[group]);
        mobSprite.drawFrame(screenGraphics, 10 - rowSizeClass[group] + 1, slotX(slot + 1, group), cellY[slot], 0, 0, 0);
        mobSprite.drawFrame(screenGraphics, cellFrames[slot], slotX(slot + 1, group), cellY[slot], 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws into graphics, and also onto the screen when alsoOnScreen is set. The cell frame used is
     * cellFrames[slot] + 56.
     */
    private void drawSlot(Graphics graphics, int row, int slot, boolean alsoOnScreen) {
        graphics.setClip(slotX(slot + 1, row), cellY[slot], 2 + cellBounds[row][1], cellHeights[row]);
        mobSprite.drawFrame(graphics, 15 - rowSizeClass[row] + 1, slotX(slot + 1, row), cellY[slot], 0, 0, 0);
        mobSprite.drawFrame(graphics, 56 + cellFrames[slot], slotX(slot + 1, row), cellY[slot], 0, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        if (alsoOnScreen == true) {
            screenGraphics.setClip(slotX(slot + 1, row), cellY[slot], 2 + cellBounds[row][1], cellHeights[row]);
            mobSprite.drawFrame(screenGraphics, 15 - rowSizeClass[row] + 1, slotX(slot + 1, row), cellY[slot], 0, 0, 0);
            mobSprite.drawFrame(screenGraphics, 56 + cellFrames[slot], slotX(slot + 1, row), cellY[slot], 0, 0, 0);
        }
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private void drawGroupSlot(int row, int slot, int index) {
        screenGraphics.setClip(slotX(slot + 1, row), cellY[slot], cellBounds[row][1], cellHeights[row]);
        mobSprite.drawFrame(screenGraphics, 10 - rowSizeClass[row] + 1, slotX(slot + 1, row), cellY[slot], 0, 0, 0);
        mobSprite.drawFrame(screenGraphics, groupFrames[currentGroup][index] + blinkFrame, slotX(slot + 1, row), cellY[slot], 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
        blinkFrame = (blinkFrame == 0) ? 1 : 0;
    }

    private void drawCenterImage() {
        screenGraphics.drawImage(boardBuffer, 88 - boardBuffer.getWidth() / 2, 104 - boardBuffer.getHeight() / 2, 0);
    }

    private void drawCenterImageClipped(int x, int y, int w, int h) {
        screenGraphics.setClip(x, y, w, h);
        screenGraphics.drawImage(boardBuffer, 88 - boardBuffer.getWidth() / 2, 104 - boardBuffer.getHeight() / 2, 0);
    }

    private void animateColorBands() {
        cycleTimer--;
        // Counts down and wraps to cycleMax once it drops below cycleMin.
        if (cycleTimer < cycleMin) {
            cycleTimer = cycleMax;
        }
        screenGraphics.setClip(0, 0, 176, 26);
        // Paints seven 3-pixel bands in the top strip. Bands with an index below fillRows use the
        // outgoing colour outgoingColorIndex, the rest the incoming incomingColorIndex. colorTable needs 7 rows
        // of at least 3 colours.
        for (int row = 6; row >= 0; row--) {
            if (fillRows > row) {
                screenGraphics.setColor(colorTable[row][outgoingColorIndex]);
            } else {
                screenGraphics.setColor(colorTable[row][incomingColorIndex]);
            }
            screenGraphics.fillRect(0, 0 + row * 3, 176, 3);
        }
        // The post-increment makes this fire every fifth call. fillRows steps 6, 4, 2, 0, and on
        // going negative restarts at 6 with the next colour, so the new colour climbs two bands
        // per step. incomingColorIndex cycles 0, 1, 2.
        if (colorTick++ > 3) {
            colorTick = 0;
            fillRows -= 2;
            if (fillRows < 0) {
                fillRows = 6;
                outgoingColorIndex = incomingColorIndex;
                incomingColorIndex++;
                if (incomingColorIndex > 2) {
                    incomingColorIndex = 0;
                    outgoingColorIndex = 2;
                }
            }
        }
        mobSprite.drawFrame(screenGraphics, 24, 88, 0, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private void markSlotsUsed(int[] slots) {
        flippedCount += slots.length;
        // With helpResultShown and a wrong selection, the picked cells are not marked. They are
        // recorded in availableSlots instead, which refreshSlots(3) reads through isAvailable.
        if (helpResultShown && selectedIndex != getCorrectSlot(questionNumber)) {
            availableSlots = new int[helpResultCount];
            for (int k = 0, n = 0; n < availableSlots.length; n++) {
                if (cellValues[slots[k]] == 0) {
                    availableSlots[n] = slots[k];
                    k += 2;
                }
            }
        } else {
            // Otherwise each picked free cell becomes 2, and opponentsLeft falls by one per cell,
            // never below zero.
            for (int k = 0; k < slots.length; k++) {
                if (cellValues[slots[k]] == 0) {
                    cellValues[slots[k]] = 2;
                    if (opponentsLeft > 0) {
                        opponentsLeft--;
                    }
                }
            }
        }
    }

    // X position of a slot within its row; slotsThroughRow must hold the row's running total.
    private int slotX(int slot, int row) {
        int pos;
        // Callers pass slot + 1 right after getSlotRow(slot), so slotsThroughRow holds the count of slots
        // up to and including this row. With rows of 3 and 4 slots, slot 4 gives 4 - (7 - 5) - 1 =
        // 1, the second column. Without a fresh getSlotRow for the same slot, the column is worked
        // out against another row.
        return (pos = cellBounds[row][0] + (rowLengths[row] - (slotsThroughRow - slot) - 1) * cellBounds[row][1]) + 0;
    }

    /**
     * After revealStarted is cleared, the next call only generates slots; later calls act on the
     * confirm keys 6, 17 or 19. States run 2, 4, 5, 6 and back to 2. The end-of-game branches in 4
     * and 6 are duplicates and must stay in sync.
     */
    private void updateGameState() {
        if (!revealStarted) {
            if (slotsGenerated == false) {
                generateSlots();
            }
            revealStarted = true;
        } else if (revealStarted && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            switch (state) {
                case 2:
                    state = 4;
                    startTime = System.currentTimeMillis();
                    redrawBoard = true;
                    // The reveal count revealedCount jumps to flippedCount, the cells flipped this round.
                    revealedCount = flippedCount;
                    break;
                case 4:
                    if (opponentsLeft == 0) {
                        refreshSlots(2);
                        lockRevealedSlots();
                        prizeMoney = 200000;
                        startScreen(47);
                        hasTimer = false;
                        fullRedraw = true;
                        dialogDirty = true;
                        revealStarted = false;
                        frameCount = 0;
                        break;
                    }
                    if (redrawBoard == false) {
                        state++;
                        redrawBoard = true;
                        // The reveal slides in from the right edge (176), and eliminatedThisRound *
                        // opponentValue is added to prizeMoney.
                        showingResult = true;
                        animFrame = 0;
                        highlightedCount = 0;
                        animOffset = 176;
                        prizeMoney += eliminatedThisRound * opponentValue;
                    }
                    break;
                case 5:
                    // Waits until the slide reaches mid-screen (88). Until lastPageShown is set, it
                    // only disables stepping.
                    if (animOffset <= 88) {
                        if (lastPageShown == false) {
                            pageAdvanced = false;
                        } else {
                            state++;
                            redrawBoard = true;
                        }
                    }
                    break;
                case 6:
                    if (lastPageShown == false) {
                        pageAdvanced = false;
                        break;
                    }
                    if (opponentsLeft == 0) {
                        refreshSlots(2);
                        lockRevealedSlots();
                        prizeMoney = 200000;
                        startScreen(47);
                        hasTimer = false;
                        fullRedraw = true;
                        dialogDirty = true;
                        revealStarted = false;
                        frameCount = 0;
                        break;
                    }
                    showingResult = true;
                    state = 2;
                    choicePanelDirty = true;
                    startScreen(24);
                    redrawBoard = true;
                    frameCount = 0;
                    continueChoice = 1;
                    revealStarted = false;
                    slotsGenerated = false;
                    lockRevealedSlots();
                    animTarget = 2;
                    requestedSound = 13;
                    requestedSoundLoops = 1;
                    break;
            }
        }
        needsRepaint = true;
    }

    private void eliminateAllSlots() {
        for (int slot = 0; slot < cellValues.length; slot++) {
            if (lockedMode) {
                if (lockedSlots != null) {
                    for (int n = 0; n < lockedSlots.length; n++) {
                        if ((lockedSlots[n] == slot && cellValues[slot] != 2) || cellValues[slot] == 1) {
                            continue;
                        }
                        cellValues[slot] = 2;
                    }
                }
            } else if (cellValues[slot] != 1) {
                cellValues[slot] = 2;
            }
        }
        opponentsLeft = 0;
    }

    private void removeWrongAnswer() {
        for (int k = 0; k < 3; k++) {
            if (getCorrectSlot(questionNumber) != k) {
                removedAnswer = k;
                break;
            }
        }
        answerSelectable[removedAnswer] = false;
    }

    private void drawMessage(String text) {
        boxSprite.drawFrame(screenGraphics, 91, 88, 173, 0, 0, 0);
        textFont.setPalette(1);
        textFont.drawString(screenGraphics, text, 88 - (textFont.stringWidth(text) >> 1), 181);
        drawSoftKeyLabels(134, 131);
    }

    private void showAnswerRemoved() {
        redrawMobBoard();
        if (!answerRemoved) {
            answerRemoved = true;
            removeWrongAnswer();
            startTime = System.currentTimeMillis();
        }
        drawMessage(String.valueOf(new StringBuffer().append("RISPOSTA ").append(answerLetter(removedAnswer)).append(" RIMOSSA")));
    }

    public final void confirmAnswerRemoved() {
        if (pendingKey == 19 || pendingKey == 17 || pendingKey == 6) {
            resumeQuestionClock();
            lockedMode = true;
            if (lockedSlots != null) {
                for (int n = 0; n < lockedSlots.length; n++) {
                    if (lockedValues[n] != getCorrectSlot(questionNumber)) {
                        cellValues[lockedSlots[n]] = 2;
                    }
                }
            }
            selectedIndex = -1;
            startScreen(21);
            state = 1;
            cardsDirty = true;
            optionsDirty = true;
            animDone = true;
            answerSelectable[removedAnswer] = false;
            pendingKey = -1;
        }
    }

    private void refreshScreen() {
        drawCenterImage();
        if (slotsGenerated == false) {
            generateSlots();
        }
        if (selectedIndex == getCorrectSlot(questionNumber)) {
            refreshSlots(1);
            return;
        }
        refreshSlots(3);
    }

    private void generateSlots() {
        int count;
        lastFlipCount = count = chooseFlipCount();
        try {
            if (count == 0) {
                slotsGenerated = true;
                return;
            }
            int n = 0;
            int[] slots = new int[count];
            // opponentsLeft drops by one for each cell turned from 0 to 2. When fewer than count are
            // left, the board is filled at once instead. The random loop below ends only after it
            // has found count distinct cells still at 0.
            if (opponentsLeft < count) {
                eliminateAllSlots();
            } else {
                // Pick distinct random free slots
                while (n < count) {
                    slots[n] = randomBelow(100);
                    boolean unique = true;
                    if (cellValues[slots[n]] == 0) {
                        for (int m = 0; m < n; m++) {
                            if (slots[m] == slots[n]) {
                                unique = false;
                            }
                        }
                        if (unique) {
                            n++;
                        }
                    }
                }
                markSlotsUsed(slots);
            }
        } catch (Exception ex) {
            System.out.println(String.valueOf(new StringBuffer().append(" ").append(ex)));
        }
        slotsGenerated = true;
    }

    private String answerLetter(int index) {
        String letter = " A ";
        switch (index) {
            case 0:
                letter = " A ";
                break;
            case 1:
                letter = " B ";
                break;
            case 2:
                letter = " C ";
                break;
        }
        return letter;
    }

    // Inserts a thousands dot and appends the pound sign.
    private void drawPriceText(String text, int x, int y, int w, int h, int lineGap, BitmapFont font) {
        if (text.length() > 5) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, 3)).append(".").append(text.substring(3, text.length())));
        } else if (text.length() > 4) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, 2)).append(".").append(text.substring(2, text.length())));
        } else if (text.length() > 3) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, 1)).append(".").append(text.substring(1, text.length())));
        }
        drawTextCentered(screenGraphics, String.valueOf(new StringBuffer().append(text).append(" £")), x, y, w, h, lineGap, font);
    }

    public final void drawStopOrContinue() {
        int textIndex = 0;
        // A new text from randomInclusive(75, 77) is chosen only when pickOfferText is set. State 0
        // always shows text 78.
        if (pickOfferText) {
            pickOfferText = false;
            offerTextId = randomInclusive(75, 77);
        }
        switch (state) {
            case 0:
                textIndex = 78;
                break;
            case 2:
                textIndex = offerTextId;
                break;
            default:
                textIndex = offerTextId;
                break;
        }
        // One-off redraw of the panel, cleared afterwards. handleStopOrContinueKey sets it again after a choice
        // change.
        if (choicePanelDirty) {
            screenGraphics.setClip(0, 0, 176, 208);
            redrawMobBoard();
            hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
            resetAnimation();
            setAnimFlags(1);
            if (state == 0) {
                System.out.println("--1--");
                drawBox(screenGraphics, 3, 10, 170, 48, 0xFFFFFF);
                textFont2.setPalette(0);
                String[] lines = textFont2.wrapText(getExpandedText(textIndex), 164);
                drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
            }
            choicePanelDirty = false;
        }
        drawOverlay();
        if (state == 0 || state == 1) {
            // Until animation 5 has played through, each call shows its next frame and returns.
            // handleStopOrContinueKey uses the same frame count to ignore confirm keys before then.
            if (++frameCount < boxSprite.getFrameCount(5)) {
                boxSprite.drawAnimFrame(screenGraphics, 5, frameCount, 88, 177, 0, 0, 0);
                return;
            }
            if (state == 0) {
                drawAnimation(screenGraphics, boxSprite, 1, stage, 88, 177, 0, 0, 0, true);
            } else {
                boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
            }
            drawSoftKeyLabels(134, 135);
            if (continueChoice == 1) {
                boxSprite.drawFrame(screenGraphics, 54, 90, 180, 0, 0, 0);
                boxSprite.drawFrame(screenGraphics, 57, 2, 180, 0, 0, 0);
                if (state == 1) {
                    if (animDone == false) {
                        drawAnimation(screenGraphics, boxSprite, 8, stage, 91, 181, 0, 0, 0, false);
                    } else {
                        startScreen(14);
                    }
                }
                drawTextCentered(screenGraphics, getExpandedText(139), 100, 172, 57, 32, 14, selectedNumberFont);
                drawPriceText(String.valueOf(new StringBuffer().append(prizeMoney).append("")), 7, 172, 74, 32, 14, numberFont);
                boxSprite.drawFrame(screenGraphics, 92, 155, 188, 0, 0, 0);
            }
            if (continueChoice == 2) {
                boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
                boxSprite.drawFrame(screenGraphics, 54, 2, 180, 0, 0, 0);
                if (state == 1) {
                    if (animDone == false) {
                        drawAnimation(screenGraphics, boxSprite, 8, stage, 3, 181, 0, 0, 0, false);
                    } else {
                        startScreen(14);
                    }
                }
                drawTextCentered(screenGraphics, getExpandedText(139), 100, 172, 57, 32, 14, numberFont);
                drawPriceText(String.valueOf(new StringBuffer().append(prizeMoney).append("")), 7, 172, 74, 32, 14, selectedNumberFont);
                boxSprite.drawFrame(screenGraphics, 92, 67, 188, 0, 0, 0);
            }
        }
    }

    private void handleStopOrContinueKey() {
        if (state == 2 && pendingKey != -1) {
            state = 0;
        }
        if (state == 0 && pendingKey != -1) {
            switch (pendingKey) {
                case 5:
                case 7:
                case 15:
                case 16:
                    if (continueChoice == 1) {
                        continueChoice = 2;
                    } else {
                        continueChoice = 1;
                    }
                    choicePanelDirty = true;
                    break;
                case 6:
                case 17:
                case 19:
                    if (frameCount >= boxSprite.getFrameCount(5)) {
                        animDone = false;
                        state = 1;
                        startTime = System.currentTimeMillis();
                        fullRedraw = true;
                        dialogDirty = true;
                        // Choice 1 uses a fixed dialogStep 10 and highlight 84; choice 2 derives
                        // dialogTextId from opponentsLeft.
                        if (continueChoice == 1) {
                            dialogStep = 10;
                            dialogTextId = 84;
                            requestedSound = 7;
                            requestedSoundLoops = 1;
                        } else {
                            dialogStep = 11;
                            dialogTextId = textByOpponentsLeft(opponentsLeft, 79);
                            requestedSound = 6;
                            requestedSoundLoops = 1;
                        }
                        needsRepaint = true;
                    }
                    break;
            }
        }
        needsRepaint = true;
    }

    // Returns the text with '}' shown as '£' and every "##x" placeholder replaced by its value.
    public static final String getExpandedText(int index) {
        String raw;
        String text;
        for (int pos = (text = (raw = stringTable[index]).replace('}', '£')).indexOf("##"); pos != -1; pos = text.indexOf("##")) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, text.indexOf(placeholderToken(text, pos)))).append(placeholderValue(placeholderToken(text, pos))).append(text.substring(text.indexOf(placeholderToken(text, pos)) + 3)));
        }
        return text;
    }

    public static final String placeholderToken(String text, int index) {
        char ch = text.charAt(index + 2);
        String token = null;
        switch (ch) {
            case '!':
                token = "##!";
                break;
            case '#':
                token = "###";
                break;
            case '$':
                token = "##$";
                break;
            case '%':
                token = "##%";
                break;
            case '&':
                token = "##&";
                break;
            case '*':
                token = "##*";
                break;
            case '/':
                token = "##/";
                break;
            case '@':
                token = "##@";
                break;
            case '£':
                token = "##£";
                break;
            default:
                token = "###";
                break;
        }
        return token;
    }

    public static final String placeholderValue(String token) {
        String key = token.trim();
        String value = "";
        if (key.equals("###")) {
            value = playerName;
        } else if (key.equals("##!")) {
            String amount;
            // A quarter of prizeMoney gets a thousands dot: 200000 / 4 = 50000 gives "50.000 £", and
            // 1500 gives "1.500 £". Three digits or fewer get no dot.
            if ((amount = String.valueOf(prizeMoney / 4)).length() > 4) {
                value = String.valueOf(new StringBuffer().append(amount.substring(0, 2)).append(".").append(amount.substring(2, amount.length())).append(" £"));
            } else if (amount.length() > 3) {
                value = String.valueOf(new StringBuffer().append(amount.substring(0, 1)).append(".").append(amount.substring(1, amount.length())).append(" £"));
            } else {
                value = String.valueOf(new StringBuffer().append(amount).append(" £"));
            }
        } else if (key.equals("##$")) {
            // "##$" and "##£" both give opponentValue.
            value = String.valueOf(new StringBuffer().append(String.valueOf(opponentValue)).append("£"));
        } else if (key.equals("##%")) {
            value = String.valueOf(opponentsLeft);
        } else if (key.equals("##@")) {
            value = String.valueOf(new StringBuffer().append(String.valueOf(prizeMoney)).append("£"));
        } else if (key.equals("##&")) {
            value = String.valueOf(eliminatedThisRound);
        } else if (key.equals("##£")) {
            value = String.valueOf(new StringBuffer().append(String.valueOf(opponentValue)).append("£"));
        } else if (key.equals("##/")) {
            value = String.valueOf(new StringBuffer().append(String.valueOf(eliminatedThisRound * opponentValue)).append("£"));
        } else if (key.equals("##*")) {
            value = appVersion;
        }
        return value;
    }

    private void paintMenu() {
        int freeRow = 0;
        switch (state) {
            case 0:
                if (menuDirty) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    // resetLifelines leaves lifelineCursor at 3, which is past the last row. It is wrapped
                    // to row 0 on the next full redraw.
                    if (lifelineCursor == 3) {
                        lifelineCursor = 0;
                    }
                    unusedLifelineCount = countUnlocked();
                    lifelineMenuTop = 178 - 20 * unusedLifelineCount;
                    for (int row = 0; row < unusedLifelineCount; row++) {
                        if (row == lifelineCursor) {
                            lifelineMenuSprite.drawFrame(screenGraphics, 1, 88, lifelineMenuTop + row * 26, 0, 0, 0);
                        } else {
                            lifelineMenuSprite.drawFrame(screenGraphics, 0, 88, lifelineMenuTop + row * 26, 0, 0, 0);
                        }
                    }
                    for (int slot = 0; slot < slotLocked.length; slot++) {
                        if (!slotLocked[slot]) {
                            textFont2.setPalette(1);
                            // freeRow counts only the free slots drawn so far, so labels stack with no
                            // gaps even when a slot between them is locked.
                            drawMenuLabel(screenGraphics, 54 + slot, lifelineMenuTop + freeRow * 26 + 10, textFont2);
                            textFont2.setPalette(0);
                            freeRow++;
                        }
                    }
                    // lifelineCursor is a row number. If the slot of that number is locked, the first
                    // free slot at or after it is described, and if none is free, no panel is
                    // drawn. Otherwise drawChoiceText maps the row to its slot.
                    if (slotLocked[lifelineCursor]) {
                        int freeSlot = lifelineCursor;
                        for (int slot = lifelineCursor; slot < slotLocked.length; slot++) {
                            if (!slotLocked[freeSlot]) {
                                drawBox(screenGraphics, 3, 10, 170, 48, 16777215);
                                textFont2.setPalette(0);
                                String[] lines = textFont.wrapText(getExpandedText(176 + freeSlot), 170);
                                drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                                break;
                            }
                            freeSlot++;
                        }
                    } else {
                        drawChoiceText();
                    }
                    resetAnimation();
                    hostFramePending = false;
                    setAnimFlags(1);
                    menuDirty = false;
                }
                drawSoftKeyLabels(134, 135);
                // After 4000 ms, and until lastPageShown is set, the description panel is redrawn on
                // every paint, not just when menuDirty is set.
                if (System.currentTimeMillis() - pagerTimestamp > 4000L && !lastPageShown) {
                    pageAdvanced = false;
                    drawChoiceText();
                }
                drawOverlay();
                break;
            case 1:
                if (menuDirty) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    for (int row = 0; row < unusedLifelineCount; row++) {
                        if (row == lifelineCursor) {
                            lifelineMenuSprite.drawFrame(screenGraphics, 1, 88, lifelineMenuTop + row * 26, 0, 0, 0);
                        } else {
                            lifelineMenuSprite.drawFrame(screenGraphics, 0, 88, lifelineMenuTop + row * 26, 0, 0, 0);
                        }
                    }
                    for (int slot = 0; slot < slotLocked.length; slot++) {
                        if (!slotLocked[slot]) {
                            textFont2.setPalette(1);
                            drawMenuLabel(screenGraphics, 54 + slot, lifelineMenuTop + freeRow * 26 + 10, textFont2);
                            textFont2.setPalette(0);
                            freeRow++;
                        }
                    }
                }
                if (!animDone) {
                    drawAnimation(screenGraphics, lifelineMenuSprite, 1, stage, 88, lifelineMenuTop + lifelineCursor * 26, 0, 0, 0, false);
                } else {
                    int labelRow;
                    for (int row = 0; row < unusedLifelineCount; row++) {
                        if (row == lifelineCursor) {
                            lifelineMenuSprite.drawFrame(screenGraphics, 1, 88, lifelineMenuTop + row * 26, 0, 0, 0);
                        } else {
                            lifelineMenuSprite.drawFrame(screenGraphics, 0, 88, lifelineMenuTop + row * 26, 0, 0, 0);
                        }
                    }
                    labelRow = 0;
                    for (int slot = 0; slot < slotLocked.length; slot++) {
                        if (!slotLocked[slot]) {
                            textFont2.setPalette(1);
                            drawMenuLabel(screenGraphics, 54 + slot, lifelineMenuTop + labelRow * 26 + 10, textFont2);
                            textFont2.setPalette(0);
                            labelRow++;
                        }
                    }
                    // Any exception while mapping the row to a slot is swallowed. The confirm
                    // frame and the reset of lifelineCursor and menuDirty below still run.
                    try {
                        int lockedCount = 0;
                        int slot = 0;
                        if (unusedLifelineCount == 3) {
                            startOption(lifelineCursor);
                            slotLocked[lifelineCursor] = true;
                            // The value stored is the current questionNumber, which
                            // usedTwoLifelinesThisQuestion later compares against.
                            lifelineUsedOn[lifelineCursor] = questionNumber;
                        } else if (unusedLifelineCount == 2) {
                            // map the highlighted row to its slot by skipping the locked ones before it
                            while (true) {
                                if (slot > lifelineCursor) {
                                    // lockedCount + (slot - 1) equals lockedCount + lifelineCursor. With
                                    // slot 0 locked and row 0 highlighted, lockedCount is 1, so
                                    // slot 1 is chosen. With slot 2 locked and row 1 highlighted,
                                    // lockedCount is 0, so slot 1 is chosen.
                                    startOption(lockedCount + (slot - 1));
                                    slotLocked[lockedCount + (slot - 1)] = true;
                                    lifelineUsedOn[lockedCount + (slot - 1)] = questionNumber;
                                    break;
                                }
                                if (slotLocked[slot]) {
                                    lockedCount++;
                                }
                                slot++;
                            }
                        } else if (unusedLifelineCount == 1) {
                            // Every free slot at or after lifelineCursor is locked and rated. With
                            // unusedLifelineCount at 1 there is at most one.
                            for (slot = lifelineCursor; slot < slotLocked.length; slot++) {
                                if (!slotLocked[slot]) {
                                    startOption(slot);
                                    slotLocked[slot] = true;
                                    lifelineUsedOn[slot] = questionNumber;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    lifelineMenuSprite.drawFrame(screenGraphics, 11, 88, lifelineMenuTop + lifelineCursor * 26, 0, 0, 0);
                    lifelineCursor = 0;
                    menuDirty = false;
                }
        }

    }

    private void drawChoiceText() {
        try {
            int slot = 0;
            int lockedCount = 0;
            drawBox(screenGraphics, 3, 10, 170, 48, 16777215);
            textFont2.setPalette(0);
            if (unusedLifelineCount == 3) {
                String[] lines = textFont.wrapText(getExpandedText(176 + lifelineCursor), 170);
                drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
            } else if (unusedLifelineCount == 2) {
                while (true) {
                    if (slot > lifelineCursor) {
                        String[] lines = textFont.wrapText(getExpandedText(176 + (lockedCount + (slot - 1))), 170);
                        drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                        break;
                    }
                    if (slotLocked[slot]) {
                        lockedCount++;
                    }
                    slot++;
                }
            } else if (unusedLifelineCount == 1) {
                int freeSlot = lifelineCursor;
                // Unlike the unusedLifelineCount 2 branch there is no break, so every free slot from
                // lifelineCursor onward gets drawn. With one free slot that is at most one.
                for (int index = lifelineCursor; index < slotLocked.length; index++) {
                    if (!slotLocked[freeSlot]) {
                        String[] lines = textFont.wrapText(getExpandedText(176 + freeSlot), 170);
                        drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                    }
                    freeSlot++;
                }
            }
        } catch (Exception ignored) {
        }

    }

    private void handleFire() {
        try {
            if (pendingKey == 6 && blinkLocked) {
                blinkLocked = false;
            } else if (pendingKey == -1 || !blinkLocked) {
                if (state != 1) {
                    switch (pendingKey) {
                        case 6:
                        case 17:
                        case 19:
                            // prizeMoney is reduced by 1000 with no lower bound, and state is advanced
                            // without a range check.
                            prizeMoney -= 1000;
                            state++;
                            requestedSound = 14;
                            requestedSoundLoops = 1;
                        default:
                    }

                    needsRepaint = true;
                }
            }
        } catch (Exception ignored) {
        }

    }

    private void startOption(int option) {
        switch (option) {
            case 0:
                endRequested = true;
                // The index from getCorrectSlot is both selected and marked false in answerSelectable.
                selectedIndex = getCorrectSlot(questionNumber);
                answerSelectable[getCorrectSlot(questionNumber)] = false;
                answerCommitted = true;
                revealClockStarted = false;
                // State 3 makes drawThreeColumnQuestion draw the reveal of the answer.
                state = 3;
                startTime = System.currentTimeMillis();
                helpResultShown = false;
                stage = 21;
                cardsDirty = true;
                needsRepaint = true;
                drawSoftKeyLabels(134, 134);
                requestedSound = 10;
                requestedSoundLoops = 1;
                break;
            case 1:
                secondChanceActive = true;
                startScreen(21);
                state = 1;
                cardsDirty = true;
                optionsDirty = true;
                animDone = true;
                resumeQuestionClock();
                requestedSound = 2;
                requestedSoundLoops = -1;
                break;
            case 2:
                startScreen(32);
                resumeQuestionClock();
                requestedSound = 2;
                requestedSoundLoops = -1;
                break;
            case 10:
                startTime = System.currentTimeMillis();
                startScreen(33);
                helpScreenDirty = true;
                state = 0;
                slotsGenerated = false;
                cardsDirty = true;
                requestedSound = 2;
                requestedSoundLoops = -1;
        }

    }

    public final int countUnlocked() {
        int count = 0;
        for (int slot = 0; slot < slotLocked.length; slot++) {
            if (!slotLocked[slot]) {
                count++;
            }
        }
        return count;
    }

    /**
     * True once two or more slots hold the current questionNumber. After resetLifelines every
     * value is 0, so if questionNumber is 0 the unlocked slots also count.
     */
    public final boolean usedTwoLifelinesThisQuestion() {
        int count = 0;
        for (int slot = 0; slot < lifelineUsedOn.length; slot++) {
            if (lifelineUsedOn[slot] == questionNumber) {
                count++;
            }
        }
        if (count >= 2) {
            return true;
        }
        return false;
    }

    public final void resetLifelines() {
        for (int slot = 0; slot < slotLocked.length; slot++) {
            slotLocked[slot] = false;
            lifelineUsedOn[slot] = 0;
        }
        lifelineCursor = 3;
    }

    public final void paintHelpScreen() {
        switch (state) {
            case 0:
                // helpScreenDirty makes these one-shot draws; case 0 then falls through to default,
                // which only breaks.
                if (helpScreenDirty) {
                    showMessage();
                    helpScreenDirty = false;
                    drawSoftKeyLabels(134, 131);
                }
            default:
                break;
            case 1:
                drawQuestionRound();
                break;
            case 2:
                if (helpScreenDirty) {
                    refreshScreen();
                    boxSprite.drawFrame(screenGraphics, 91, 88, 173, 0, 0, 0);
                    String text = new StringBuffer().append(stringTable[180]).append(" ").append(String.valueOf(helpResultCount)).toString();
                    textFont.setPalette(1);
                    textFont.drawString(screenGraphics, text, 88 - (textFont.stringWidth(text) >> 1), 182);
                    textFont.setPalette(0);
                    helpScreenDirty = false;
                    drawSoftKeyLabels(134, 131);
                }
        }

    }

    public final void showMessage() {
        redrawMobBoard();
        drawOverlay();
        drawBox(screenGraphics, 3, 10, 170, 48, 16777215);
        textFont2.setPalette(0);
        String[] lines = textFont.wrapText(getExpandedText(179), 170);
        drawPagedDialog(screenGraphics, lines, 3, 10, 170, 48, textFont2);
    }

    private void updateInput() {
        // In state 1 with nothing selected, this call only picks the first true entry of answerSelectable
        // and handles no key. If no entry is true, selectedIndex stays -1.
        if (state == 1 && selectedIndex == -1) {
            for (int index = 0; index < answerSelectable.length; index++) {
                if (answerSelectable[index]) {
                    selectedIndex = index;
                    break;
                }
            }
        } else {
            switch (pendingKey) {
                case 3:
                case 5:
                case 13:
                    if (state == 1) {
                        moveSelection(0);
                    }
                    break;
                case 6:
                case 17:
                case 19:
                    startTime = System.currentTimeMillis();
                    helpScreenDirty = true;
                    if (state == 0) {
                        cardsDirty = true;
                        optionsDirty = true;
                        ++state;
                        animDone = true;
                        resumeQuestionClock();
                    } else if (state == 2) {
                        cardsDirty = true;
                        startScreen(21);
                        state = 1;
                        optionsDirty = true;
                        animDone = true;
                        resumeQuestionClock();
                    } else {
                        ++state;
                        helpResultShown = true;
                        lastTime = clockSeconds;
                    }
                    break;
                case 7:
                case 9:
                case 14:
                    if (state == 1) {
                        moveSelection(1);
                    }
            }

            needsRepaint = true;
        }
    }

    private void drawNamePrompt() {
        screenGraphics.setColor(-16777216);
        screenGraphics.fillRect(0, 0, 176, 208);
        textFont.setPalette(1);
        drawCenteredLinesAt(
                textFont.wrapText(getExpandedText(153), 150),
                40, 40, 150, 35, 7, lineHeight + 4, textFont, false);
        screenGraphics.drawImage(logoImage, 60, 150, 0);
        String text;
        if (!inputLocked) {
            text = new StringBuffer().append(playerName).append(keyChar).toString();
        } else {
            text = playerName;
        }

        drawTextCentered(screenGraphics, text, 45, 150, 150, 25, 13, textFont);
        textFont.setPalette(0);
    }

    public final void resetForNewGame() {
        resetBoardAndScore();
        resetLevel();
        resetLifelines();
        resetQuestionState();
    }

    public final void drawLossBoard() {
        if (lossBoardPending) {
            drawCenterImage();
            refreshSlots(1);
            lossBoardPending = false;
            drawSoftKeyLabels(134, 131);
        }

        animateColorBands();
    }

    private void handleLossBoardKey() {
        if (pendingKey == 6 || pendingKey == 17 || pendingKey == 19) {
            startScreen(14);
            if (opponentsLeft == 1) {
                // The char literals widen to int: 97 when opponentsLeft is 1, otherwise 95.
                dialogTextId = '\u0061';
            } else {
                dialogTextId = '_';
            }

            dialogStep = 14;
            dialogDirty = true;
            fullRedraw = true;
            startTime = System.currentTimeMillis();
            pendingKey = -1;
        }

        needsRepaint = true;
    }

    public final void drawMenuList() {
        int spacing = 0;
        clearScreen();
        String[] lines = textFont.wrapText(getExpandedText(190), 176);
        for (int line = 0; line < lines.length; ++line) {
            int x = 88 - (textFont.stringWidth(lines[line]) >> 1);
            textFont.drawString(screenGraphics, lines[line], x, 40 + spacing + lineHeight * line);
            spacing += 7;
        }

        int y = 0;
        int x = 0;
        int itemCount = difficultyItems.length;
        textFont.setPalette(1);
        for (int item = 0; item < itemCount; ++item) {
            String label = stringTable[difficultyItems[item]];
            x = 88 - (textFont.stringWidth(label) >> 1);
            if (itemCount % 2 == 1) {
                y = 104 - ((itemCount >> 1) - item) * 15 - 3;
            } else {
                y = 104 - ((itemCount >> 1) - item) * 15 + 4;
            }

            if (difficultyCursor == item) {
                screenGraphics.setColor(180, 0, 0);
                screenGraphics.drawRect(27, y - 4, 122, 15);
            }

            textFont.drawString(screenGraphics, label, x, y);
        }
        textFont.setPalette(0);

        drawSoftKeyLabels(134, 135);
    }

    public final void handleDifficultyKey() {
        if (pendingKey != 13 && pendingKey != 3) {
            if (pendingKey == 14 || pendingKey == 9) {
                ++difficultyCursor;
                if (difficultyCursor > difficultyItems.length - 1) {
                    difficultyCursor = 0;
                }

                needsRepaint = true;
            } else if (pendingKey == 17 || pendingKey == 6 || pendingKey == 19) {
                // Each choice totals 18: 8+6+4, 5+7+6 and 4+5+9. An out-of-range difficultyCursor keeps
                // the previous counts but still starts screen 13.
                switch (difficultyCursor) {
                    case 0:
                        easyCount = 8;
                        mediumCount = 6;
                        hardCount = 4;
                        break;
                    case 1:
                        easyCount = 5;
                        mediumCount = 7;
                        hardCount = 6;
                        break;
                    case 2:
                        easyCount = 4;
                        mediumCount = 5;
                        hardCount = 9;
                        break;
                    default:
                        break;
                }
                // difficultyCursor is left at 1 whatever was chosen, so the next visit starts with that
                // entry highlighted.
                difficultyCursor = 1;
                startScreen(13);
            }
        } else {
            --difficultyCursor;
            if (difficultyCursor < 0) {
                difficultyCursor = difficultyItems.length - 1;
            }

            needsRepaint = true;
        }
    }

    public final void drawThreeColumnQuestion() {
        switch (state) {
            case 1:
                redrawMobBoard();
                int col;
                int row;
                if (secondsLeft <= 5L) {
                    // 2500 entries make one 50 by 50 ARGB tile; tileTintPixels must hold at least
                    // that many. A 5 by 5 grid of tiles covers 250 by 250, more than the screen.
                    // The tile colour depends on whether counter beats blinkFrames.
                    if (counter > blinkFrames) {
                        for (col = 0; col < 2500; ++col) {
                            tileTintPixels[col] = 2018581409;
                        }

                        for (col = 0; col < 5; ++col) {
                            for (row = 0; row < 5; ++row) {
                                screenGraphics.drawRGB(tileTintPixels, 0, 50, col * 50, row * 50, 50, 50, true);
                            }
                        }
                    } else {
                        for (col = 0; col < 2500; ++col) {
                            tileTintPixels[col] = 2023824155;
                        }

                        for (col = 0; col < 5; ++col) {
                            for (row = 0; row < 5; ++row) {
                                screenGraphics.drawRGB(tileTintPixels, 0, 50, col * 50, row * 50, 50, 50, true);
                            }
                        }
                    }
                }

                boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
                drawNumber(opponentsLeft, 5, 46, 20, 18, 12, numberFont);
                paintHud();
                hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 188, 176, 20);
                if (selectedIndex != -1) {
                    helpPanel.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
                }

                drawQuestionText();

                for (col = 0; col < 3; ++col) {
                    if (answerSelectable[col]) {
                        if (col == selectedIndex) {
                            drawAnswerColumn(col + 1, 4);
                        } else {
                            drawAnswerColumn(col + 1, 1);
                        }
                    }
                }
                textFont2.setPalette(1);
                textFont2.setPalette(0);

                drawSoftKeyLabels(134, 185);
                if (actionPending) {
                    moveCursor(pendingAction);
                    actionPending = false;
                    pendingAction = -1;
                }
                break;
            case 2:
                if (backdropDirty) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    backdropDirty = false;
                }

                if (selectedIndex != -1) {
                    screenGraphics.setClip(0, 113, 176, 95);
                    if (!animDone) {
                        hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                        screenGraphics.setClip(0, 113, 176, 95);
                        drawBackdrop();
                        helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
                        drawAnimation(screenGraphics, helpPanel, 0, 2, 8 + selectedIndex * 55, 148, 0, 0, 0, false);
                        drawOptions();
                    } else if (answerLocked) {
                        drawBackdrop();
                        helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
                        // startTime is taken once, on the first reveal frame after revealClockStarted
                        // was cleared.
                        if (!revealClockStarted) {
                            revealClockStarted = true;
                            startTime = System.currentTimeMillis();
                        }
                        helpPanel.drawFrame(screenGraphics, 16, 8 + selectedIndex * 55, 148, 0, 0, 0);
                        drawOptions();
                        answerLocked = false;
                    }
                    screenGraphics.setClip(0, 0, 176, 208);
                }
                break;
            case 3:
                if (backdropDirty) {
                    redrawMobBoard();
                    hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    backdropDirty = false;
                }

                if (!animDone) {
                    drawBackdrop();
                    drawSelector();
                    drawOptions();
                    drawAnimation(screenGraphics, helpPanel, 1, 3, 8 + getCorrectSlot(questionNumber) * 55, 148, 0, 0, 0, false);
                    drawAnswerColumn(getCorrectSlot(questionNumber) + 1, 2);
                    if (selectedIndex != getCorrectSlot(questionNumber)) {
                        drawAnswerColumn(selectedIndex + 1, 3);
                    }
                } else if (answerLocked) {
                    drawBackdrop();
                    drawSelector();
                    drawOptions();
                    helpPanel.drawFrame(screenGraphics, 27, 8 + getCorrectSlot(questionNumber) * 55, 148, 0, 0, 0);
                    drawAnswerColumn(getCorrectSlot(questionNumber) + 1, 2);
                    answerLocked = false;
                    if (selectedIndex != getCorrectSlot(questionNumber)) {
                        drawAnswerColumn(selectedIndex + 1, 3);
                    }
                }
                drawSoftKeyLabels(134, 185);
        }

    }

    private void drawSelector() {
        if (selectedIndex == getCorrectSlot(questionNumber)) {
            helpPanel.drawFrame(screenGraphics, 1, 8 + selectedIndex * 55, 148, 0, 0, 0);
        } else {
            helpPanel.drawFrame(screenGraphics, 29, 8 + selectedIndex * 55, 148, 0, 0, 0);
            helpPanel.drawFrame(screenGraphics, 1, 8 + getCorrectSlot(questionNumber) * 55, 148, 0, 0, 0);
        }

    }

    private void drawBackdrop() {
        boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
        drawNumber(opponentsLeft, 5, 46, 20, 18, 12, numberFont);
        paintHud();
        helpPanel.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
    }

    private void drawOptions() {
        drawQuestionText();

        for (int option = 0; option < 3; ++option) {
            if (answerSelectable[option]) {
                if (option == selectedIndex) {
                    drawAnswerColumn(option + 1, 4);
                } else {
                    drawAnswerColumn(option + 1, 1);
                }
            }
        }

    }

    private void moveCursor(int direction) {
        switch (direction) {
            case 0:
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 2;
                }

                // At least one entry of answerSelectable must be true, or this loop and the one under case
                // 1 never end. An index of -1 also works here: it steps to 2 in this branch and to
                // 0 in the other.
                while (!answerSelectable[selectedIndex]) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 2;
                    }
                }
                break;
            case 1:
                selectedIndex = (selectedIndex + 1) % 3;

                while (!answerSelectable[selectedIndex]) {
                    selectedIndex = (selectedIndex + 1) % 3;
                }
        }

        if (selectedIndex != -1) {
            helpPanel.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
            helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
        }

        drawQuestionText();

        for (int option = 0; option < 3; ++option) {
            if (answerSelectable[option]) {
                if (option == selectedIndex) {
                    drawAnswerColumn(option + 1, 4);
                } else {
                    drawAnswerColumn(option + 1, 1);
                }
            }
        }

    }

    private void drawAnswerColumn(int column, int palette) {
        textFont2.setPalette(palette);
        if (browsingQuestions) {
            // column is 1-based. Text starts at x 13, 68 or 123. In browsingQuestions the text comes from
            // currentQuestion instead of questionNumber.
            drawPagedText(screenGraphics, getAnswerTextLines(currentQuestion, column, 55), 13 + 55 * (column - 1), 148, 55, 40, textFont2, true);
        } else {
            drawPagedText(screenGraphics, getAnswerTextLines(questionNumber, column, 55), 13 + 55 * (column - 1), 148, 55, 40, textFont2, true);
        }

        // Other drawing code assumes palette 0, so it is restored after each column.
        textFont2.setPalette(0);
    }

    private void drawQuestionText() {
        textFont2.setPalette(2);
        String[] lines;
        if ((lines = getCurrentQuestionLines(146))[lines.length-1].endsWith("?")){
            String last = lines[lines.length-1].substring(0, lines[lines.length-1].length()-1);
            lines[lines.length-1] = last.concat(" ?");
        }
        drawPagedText(screenGraphics, lines, 8, 118, 146, 24, textFont2, false);
        textFont2.setPalette(0);
    }

    private void drawMobPresentation() {
        switch (state) {
            case 0:
                if (roundStarted) {
                    drawCenterImage();
                    int i = 0;
                    while (i < cellValues.length) {
                        getSlotRow(i);
                        i++;
                    }
                    roundStarted = false;
                    drawSoftKeyLabels(134, 131);
                }
                animateColorBands();
                break;
            case 1:
                if (roundStarted) {
                    drawCenterImage();
                    int i = 0;
                    while (i < cellValues.length) {
                        getSlotRow(i);
                        i++;
                    }
                    boxSprite.drawFrame(screenGraphics, 91, 88, 173, 0, 0, 0);
                    String caption = stringTable[160 + groupTypes[currentGroup]];
                    textFont.setPalette(1);
                    int captionWidth = textFont.stringWidth(caption);
                    // This centres the caption on x 88. A 40-pixel caption starts at x 68.
                    textFont.drawString(screenGraphics, caption, 88 - (captionWidth >> 1), 181);
                    drawSoftKeyLabels(134, 131);
                }
                screenGraphics.setClip(0, 0, 0, 0);
                int n = 0;
                for (int i = 0; i < cellValues.length; i++) {
                    int row = getSlotRow(i);
                    if (cellValues[i] == 4) {
                        // the clip is set around the first highlighted slot only
                        if (!spotActive) {
                            screenGraphics.setClip(slotX(i + 1, row) - 15, cellY[i] - 4, 90, 40);
                            spotActive = true;
                        }
                        drawGroupSlot(row, i, n++);
                        ++groupCellsDrawn;
                    }
                }
                animateColorBands();
                drawSpotlights();
                screenGraphics.setClip(0, 0, 176, 208);
                spotActive = false;
                break;
            default:
                break;
        }
    }

    private void drawSpotlights() {
        if (spotlightImage==null){
            spotlightImage = loadImage("/spotlite.png");
        }
        updateSpotlights();
        screenGraphics.drawImage(spotlightImage, leftSpotX, leftSpotY, 3);
        screenGraphics.drawImage(spotlightImage, rightSpotX, rightSpotY, 3);
    }

    private void updateSpotlights() {
        // spotPhase -1 restarts the cycle in inward mode, with positions set on the next call.
        if (spotPhase == -1) {
            spotPhase = 1;
            spotTick = 0;
            spotInit = true;
        }
        switch (spotPhase) {
            case 0:
                moveSpotlightOut();
                return;
            case 1:
                moveSpotlightIn();
                return;
            default:
                return;
        }
    }

    private void moveSpotlightOut() {
        if (spotInit) {
            spotInit = false;
            leftSpotX = 26;
            leftSpotY = 59;
            rightSpotX = 150;
            rightSpotY = 59;
            spotStepX = leftSpotX;
            return;
        }
        ++spotTick;
        if (spotTick % 1 == 0) {
            spotTick = 0;
            spotStepX += 5;
            // The vertical step is scaled to 150/164 of the horizontal one with integer division,
            // so spotStepX 31 gives 4650 / 164 = 28.
            spotlightStepY = spotStepX * 150 / 164;
            if (leftSpotX + 20 < 170) {
                leftSpotX = 26 + spotStepX;
                rightSpotX = 150 - spotStepX;
                if (leftSpotY + 20 < 189) {
                    leftSpotY = 59 + spotlightStepY;
                    rightSpotY = 59 + spotlightStepY;
                    return;
                }
            }
            else {
                // Setting spotPhase to -1 makes updateSpotlights reinitialise and switch to the
                // inward sweep on the next frame.
                spotPhase = -1;
            }
        }
    }

    private void moveSpotlightIn() {
        if (spotInit) {
            spotInit = false;
            leftSpotX = 68;
            leftSpotY = 59;
            rightSpotX = 108;
            rightSpotY = 59;
            spotDirection = 1;
            return;
        }
        // Step 1 moves the spotlights apart until the left one would pass x 26. Step 2 moves them
        // back until it would pass x 150. Both use the step sizes spotStepX and spotlightStepY kept
        // from the outward phase and drift down by spotlightStepY each frame. Reaching the bottom
        // limit resets the whole cycle.
        switch (spotDirection) {
            case 1: {
                spotTick = 0;
                if (leftSpotX - spotStepX > 26) {
                    leftSpotX -= spotStepX;
                    rightSpotX += spotStepX;
                    if (leftSpotY + 20 < 189) {
                        leftSpotY += spotlightStepY;
                        rightSpotY = leftSpotY;
                        return;
                    }
                    spotPhase = -1;
                    return;
                }
                else {
                    spotDirection = 2;
                    return;
                }
            }
            case 2: {
                spotTick = 0;
                if (leftSpotX + spotStepX < 150) {
                    leftSpotX += spotStepX;
                    rightSpotX -= spotStepX;
                    if (leftSpotY + 20 < 189) {
                        leftSpotY += spotlightStepY;
                        rightSpotY = leftSpotY;
                        return;
                    }
                    spotPhase = -1;
                    return;
                }
                else {
                    spotDirection = 1;
                    break;
                }
            }
            default:
                break;
        }
    }

    private void skipIntro() {
        if (pendingKey == 6 || pendingKey == 17 || pendingKey == 19) {
            dialogStep = 1;
            spotPhase = -1;
            startScreen(14);
            GameCanvas2.dialogTextId = 42;
            GameCanvas2.dialogDirty = true;
            GameCanvas2.fullRedraw = true;
            clearSlots();
            GameCanvas2.requestedSound = 1;
            GameCanvas2.requestedSoundLoops = -1;
        }
    }

    public final void drawControlsScreen() {
        if (GameCanvas2.pendingClear) {
            clearScreen();
            textFont.setPalette(1);
            drawTextCentered(screenGraphics, getExpandedText(15), 0, 15, 176, 7, 7, textFont);
            screenGraphics.drawImage(separatorImage, 88, 37, 3);
            screenGraphics.drawImage(separatorImage, 88, 186, 3);
            drawNumberPad();
            drawSoftKeyLabels(16, 14, captionFont, 7);
            textFont.setPalette(0);
            GameCanvas2.pendingClear = false;
        }
    }

    private void handleControlsKey() {
        switch (pendingKey) {
            case 18: {
                // Back to the pause screen when the controls were opened from it.
                startScreen(menuIds[menuIndex] == 110 ? 48 : 9);
                this.infoPage = 1;
                topLine = 0;
                infoPageCount = 0;
                break;
            }
            case 19: {
                infoPage = 1;
                topLine = 0;
                infoPageCount = 0;
                startScreen(44);
                infoPage = 1;
                break;
            }
            default:
                break;
        }
        GameCanvas2.needsRepaint = true;
    }

    public final void drawNumberPad() {
        String caption = " ";
        screenGraphics.setColor(-1);
        textFont2.setPalette(1);
        for (int i = 0; i < keyBoxPositions.length; ++i) {
            screenGraphics.drawRect(keyBoxPositions[i][0] - 3, keyBoxPositions[i][1], 20 + 1, 20 + 1);
            switch (i) {
                case 0: {
                    textFont.drawString(screenGraphics, "2", keyBoxPositions[i][0] + 5 + 1, keyBoxPositions[i][1] + 7);
                    caption = stringTable[124];
                    break;
                }
                case 1: {
                    textFont.drawString(screenGraphics, "4", keyBoxPositions[i][0] + 5 + 1, keyBoxPositions[i][1] + 7);
                    caption = stringTable[125];
                    break;
                }
                case 2: {
                    textFont.drawString(screenGraphics, "8", keyBoxPositions[i][0] + 5 + 1, keyBoxPositions[i][1] + 7);
                    caption = stringTable[127];
                    break;
                }
                case 3: {
                    textFont.drawString(screenGraphics, "6", keyBoxPositions[i][0] + 5 + 1, keyBoxPositions[i][1] + 7);
                    caption = stringTable[126];
                    break;
                }
                case 4: {
                    textFont.drawString(screenGraphics, "5", keyBoxPositions[i][0] + 5 + 1, keyBoxPositions[i][1] + 7);
                    caption = stringTable[128];
                    break;
                }
            }
            textFont2.drawString(screenGraphics, caption, keyBoxPositions[i][0] + 10 - (textFont2.stringWidth(caption) >> 1) - 1, keyBoxPositions[i][1] + 20 + 1 + 6);
        }
        textFont2.setPalette(0);
    }

    public final void drawInfoScreen() {
        if (GameCanvas2.pendingClear) {
            drawInfoPage(0, 0, 176, 208);
            drawSoftKeyLabels(1, 15, captionFont, 7);
            GameCanvas2.pendingClear = false;
        }
    }

    public final void drawInfoPage(final int x, final int y, final int width, final int height) {
        final int titleWidth = textFont.stringWidth(getExpandedText(14));
        textFont.setPalette(1);
        textFont.drawString(screenGraphics, getExpandedText(14), x + (width - titleWidth >> 1), y + height / 15);
        final String str = getExpandedText(17) + getExpandedText(18) + " \u00a3." + getExpandedText(19);
        final String[] lines = captionFont.wrapText(str, width * 8 / 9);
        this.linesPerPage = (height * 8 / 9 - 28) / (5 + lineHeight);
        this.infoPageCount = lines.length / this.linesPerPage;
        if (lines.length % this.linesPerPage != 0) {
            ++this.infoPageCount;
        }
        topLine = this.linesPerPage * (this.infoPage - 1);
        if (this.infoPageCount == 1) {
            drawCenteredLines(lines, 5, lineHeight, captionFont, false);
        }
        else {
            // arrows on both sides of the title show that there are more pages
            int arrowX = x + (width - titleWidth >> 1) + titleWidth + 7;
            int arrowY = y + height / 15;
            screenGraphics.setColor(16711680);
            screenGraphics.fillTriangle(arrowX, arrowY, arrowX, arrowY + 6, arrowX + 8, arrowY + 3);
            arrowX = x + (width - titleWidth >> 1) - 12;
            screenGraphics.fillTriangle(arrowX, arrowY, arrowX, arrowY + 6, arrowX - 8, arrowY + 3);
            for (int k = 0; k < this.linesPerPage; ++k) {
                if (topLine + k < lines.length) {
                    drawTextCentered(screenGraphics, lines[topLine + k], x, y + height / 9 + 14 + (lineHeight + 5) * k, width, 5, 5, captionFont);
                }
            }
        }
        textFont.setPalette(0);
    }

    private void handleKeyInput() {
        // Keys 5 and 15 go back a page and keys 7 and 16 go forward. Both wrap between page 1 and
        // infoPageCount, and the key is always consumed.
        switch (pendingKey) {
            case 5: {
                if (infoPage != 1) {
                    --this.infoPage;
                }
                else {
                    infoPage = infoPageCount;
                }
                GameCanvas2.pendingClear = true;
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 7: {
                if (infoPage != infoPageCount) {
                    ++this.infoPage;
                }
                else {
                    infoPage = 1;
                }
                GameCanvas2.pendingClear = true;
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 18: {
                startScreen(menuIds[menuIndex] == 110 ? 48 : 9);
                infoPage = 1;
                topLine = 0;
                infoPageCount = 0;
                break;
            }
            case 19: {
                infoPage = 1;
                topLine = 0;
                infoPageCount = 0;
                startScreen(43);
                infoPage = 1;
                topLine = 0;
                break;
            }
            case 15: {
                if (infoPage != 1) {
                    --this.infoPage;
                }
                else {
                    infoPage = infoPageCount;
                }
                GameCanvas2.pendingClear = true;
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 16: {
                if (infoPage != infoPageCount) {
                    ++this.infoPage;
                }
                else {
                    infoPage = 1;
                }
                pendingClear = true;
                needsRepaint = true;
                break;
            }
            default:
                break;
        }
        GameCanvas2.needsRepaint = true;
        pendingKey = -1;
    }

    public final void drawAboutScreen() {
        if (!GameCanvas2.aboutDrawn) {
            clearScreen();
            appVersion = Gloft1Ctr100.instance.getAppProperty("MIDlet-Version");
            if (GameCanvas2.versionLines == null) {
                String s = "";
                for (int i = 0; i < 12; ++i) {
                    s += getExpandedText(20 + i);
                }
                GameCanvas2.versionLines = captionFont.wrapText(s, 176);
            }
            drawVersionLines(captionFont);
            if (GameCanvas2.topLine + GameCanvas2.boardCells <= GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
                drawSoftKeyLabels(132, 131, captionFont, 7);
            }
            else {
                drawSoftKeyLabels(132, 134, captionFont, 7);
            }
        }
    }

    private void scrollVersionInfo() {
        switch (pendingKey) {
            case 18: {
                GameCanvas2.topLine = 0;
                GameCanvas2.versionLines = null;
                GameCanvas2.aboutDrawn = false;
                startScreen(9);
                break;
            }
            case 19: {
                GameCanvas2.topLine += GameCanvas2.scrollStep;
                GameCanvas2.aboutDrawn = false;
                GameCanvas2.needsRepaint = true;
                if (GameCanvas2.topLine + GameCanvas2.boardCells > GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
                    GameCanvas2.topLine = 0;
                    break;
                }
                break;
            }
        }
    }

    private void drawVersionLines(final BitmapFont font) {
        if (GameCanvas2.topLine + GameCanvas2.boardCells <= GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
            GameCanvas2.screenGraphics.setColor(-16777216);
            GameCanvas2.screenGraphics.fillRect(0, 20, 176, 158);
            int line = GameCanvas2.topLine;
            int row = 0;
            // Lines are drawn boardCells at a time from topLine, each lineHeight + 7 pixels
            // apart. Indices past the end of the text are skipped.
            while (line < GameCanvas2.topLine + GameCanvas2.boardCells) {
                if (line < GameCanvas2.versionLines.length) {
                    font.drawString(GameCanvas2.screenGraphics, GameCanvas2.versionLines[line], 88 - (font.stringWidth(GameCanvas2.versionLines[line]) >> 1), 20 + GameCanvas2.lineHeight + row * (GameCanvas2.lineHeight + 7));
                }
                ++line;
                ++row;
            }
            if (GameCanvas2.topLine + GameCanvas2.boardCells >= GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
                GameCanvas2.aboutDrawn = true;
            }
        }
    }

    public final void drawHostDialog() {
        if (GameCanvas2.tileResetPending) {
            redrawMobBoard();
            GameCanvas2.tileResetPending = false;
            GameCanvas2.dialogDirty = true;
        }
        else if ((GameCanvas2.animFlags & 0x2) != 0x0) {
            repaintRegion(37 + GameCanvas2.animOffset, 52, 140, 156);
        }
        // Stage 15 with opponentsLeft 0 rebuilds the board underneath. The overlay and the animation
        // are then drawn over it in that order.
        if (GameCanvas2.dialogStep == 15 && GameCanvas2.opponentsLeft == 0 && topPrizeSprite != null) {
            redrawMobBoard();
            revealSlots(revealLimit);
            drawStatus();
            hostSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
            if (!fullRedraw) {
                drawBox(screenGraphics, dialogX, textY, textW, textH, 16777215);
                textFont2.setPalette(0);
                drawPagedDialog(screenGraphics, textLines, dialogX, textY, textW, textH, textFont2);
            }
        }
        drawOverlay();
        if (GameCanvas2.dialogStep == 15 && GameCanvas2.opponentsLeft == 0 && topPrizeSprite != null) {
            drawAnimation(screenGraphics, topPrizeSprite, 0, GameCanvas2.stage, 88, 160, 0, 0, 0, true);
        }
        if (GameCanvas2.dialogStep != 9 && GameCanvas2.dialogDirty) {
            drawSoftKeyLabels(134, 131);
            redrawIfNeeded();
        }
        else {
            drawSoftKeyLabels(134, 131);
        }
        if (GameCanvas2.dialogStep == 0 && GameCanvas2.overlayPending) {
            introSprite.drawFrame(screenGraphics, 12, 88, 173, 0, 0, 0);
            GameCanvas2.overlayPending = false;
        }
        GameCanvas2.needsRepaint = true;
        if (!GameCanvas2.pageAdvanced && !GameCanvas2.lastPageShown) {
            GameCanvas2.dialogDirty = true;
        }
    }

    public final void redrawIfNeeded() {
        if (GameCanvas2.dialogDirty) {
            // fullRedraw means dialogTextId names a new label that must be wrapped again before
            // drawing.
            if (GameCanvas2.fullRedraw) {
                // dialogTextId is a label index. It is wrapped to 170 pixels, the width of the
                // dialog panel.
                setDialogText(GameCanvas2.dialogTextId, 170, -1);
                GameCanvas2.fullRedraw = false;
            }
            drawBox(GameCanvas2.screenGraphics, dialogX, textY, textW, textH, 16777215);
            GameCanvas2.textFont2.setPalette(0);
            drawPagedDialog(GameCanvas2.screenGraphics, textLines, dialogX, textY, textW, textH, GameCanvas2.textFont2);
            // The panel is redrawn only when dialogDirty is set. drawHostDialog sets it again each frame
            // until pageAdvanced or lastPageShown is true.
            GameCanvas2.dialogDirty = false;
        }
        checkIdleTimeout();
    }

    public final void checkIdleTimeout() {
        // After 3000 ms on one step, the dialog advances by itself once lastPageShown is set, except
        // at stage 8. Before that, the timer is simply restarted.
        if (System.currentTimeMillis() - GameCanvas2.startTime > 3000L && GameCanvas2.dialogStep != 8) {
            if (!GameCanvas2.lastPageShown) {
                GameCanvas2.startTime = System.currentTimeMillis();
                GameCanvas2.pageAdvanced = false;
            }
            else {
                advanceState();
            }
        }
    }

    public final void handleFirePress() {
        if (dialogStep != 9) {
            if (pendingKey == 6 || pendingKey == 17 || pendingKey == 19) {
                if (!GameCanvas2.lastPageShown) {
                    GameCanvas2.pageAdvanced = false;
                }
                else if ((GameCanvas2.animFlags & 0x2) == 0x0) {
                    advanceState();
                }
            }
        }
        else {
            toggleConfirmOption();
        }
    }

    public final void toggleConfirmOption() {
        switch (pendingKey) {
            case 5:
            case 7:
            case 15:
            case 16: {
                // continueChoice only ever takes the values 1 and 2.
                GameCanvas2.continueChoice = ((GameCanvas2.continueChoice == 1) ? 2 : 1);
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 6:
            case 17: {
                startScreen(14);
                GameCanvas2.startTime = System.currentTimeMillis();
                GameCanvas2.fullRedraw = true;
                GameCanvas2.dialogDirty = true;
                if (GameCanvas2.continueChoice == 1) {
                    GameCanvas2.dialogStep = 10;
                    GameCanvas2.dialogTextId = 84;
                }
                else {
                    GameCanvas2.dialogStep = 11;
                    // continueChoice is reset to 1, so the next choice starts on the first option.
                    GameCanvas2.dialogTextId = textByOpponentsLeft(GameCanvas2.opponentsLeft, 79);
                    GameCanvas2.continueChoice = 1;
                }
                GameCanvas2.needsRepaint = true;
                break;
            }
        }
    }

    public final void advanceState() {
        ++GameCanvas2.dialogTextId;
        GameCanvas2.fullRedraw = true;
        GameCanvas2.dialogDirty = true;
        if (GameCanvas2.animFlags != 1) {
            resetAnimation();
            GameCanvas2.animFlags = 1;
        }
        switch (GameCanvas2.dialogStep) {
            case 0: {
                if (GameCanvas2.dialogTextId > 40) {
                    GameCanvas2.dialogTextId = 41;
                    dialogStep = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas2.dialogTextId == 42) {
                    introSprite = null;
                    startScreen(41);
                    GameCanvas2.spotActive = false;
                    GameCanvas2.roundStarted = true;
                    this.currentGroup = 0;
                    GameCanvas2.blinkFrame = 0;
                    // Every cell of group 0 is marked 4, which drawMobPresentation in state 1 treats as
                    // highlighted.
                    for (int i = 0; i < GameCanvas2.groupCells[this.currentGroup].length; ++i) {
                        GameCanvas2.cellValues[GameCanvas2.groupCells[this.currentGroup][i]] = 4;
                    }
                    GameCanvas2.requestedSound = 12;
                    GameCanvas2.requestedSoundLoops = 1;
                }
                if (GameCanvas2.dialogTextId > 43) {
                    if (prizeMoney >= 1000) {
                        lifelinesLeft = countUnlocked();
                        // The label is chosen by result: lifelinesLeft 2 gives label 61.
                        GameCanvas2.dialogTextId = 63 - GameCanvas2.lifelinesLeft;
                        GameCanvas2.dialogStep = 3;
                        break;
                    }
                    startScreen(19);
                    GameCanvas2.animTarget = 3;
                    GameCanvas2.animOffset = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (prizeMoney >= 1000) {
                    lifelinesLeft = countUnlocked();
                    GameCanvas2.dialogTextId = 63 - GameCanvas2.lifelinesLeft;
                    GameCanvas2.dialogStep = 3;
                    break;
                }
                startScreen(19);
                GameCanvas2.animTarget = 3;
                GameCanvas2.animOffset = 0;
                break;
            }
            case 3: {
                startScreen(19);
                GameCanvas2.animTarget = 3;
                GameCanvas2.animOffset = 0;
                break;
            }
            case 4: {
                GameCanvas2.dialogStep = 5;
                if (GameCanvas2.questionNumber == 1) {
                    GameCanvas2.dialogTextId = 69;
                    break;
                }
                GameCanvas2.dialogTextId = randomInclusive(69, 70);
                break;
            }
            case 5: {
                GameCanvas2.cardsDirty = true;
                GameCanvas2.answersShuffled = false;
                GameCanvas2.helpResultShown = false;
                GameCanvas2.secondsLeft = 25L;
                GameCanvas2.extraSeconds = 0L;
                GameCanvas2.timeToppedUp = false;
                startScreen(21);
                GameCanvas2.requestedSound = 2;
                GameCanvas2.requestedSoundLoops = -1;
                break;
            }
            case 6: {
                startScreen(23);
                break;
            }
            case 7: {
                GameCanvas2.dialogStep = 8;
                GameCanvas2.dialogTextId = 78;
                break;
            }
            case 8: {
                GameCanvas2.dialogStep = 9;
                break;
            }
            case 10: {
                if (GameCanvas2.dialogTextId > 85) {
                    GameCanvas2.requestedSound = 1;
                    GameCanvas2.requestedSoundLoops = -1;
                    if (prizeMoney >= 1000) {
                        lifelinesLeft = countUnlocked();
                        if (GameCanvas2.bonusPending) {
                            if (prizeMoney >= 3000) {
                                GameCanvas2.dialogTextId = 59;
                            }
                            else if (prizeMoney >= 2000) {
                                GameCanvas2.dialogTextId = 58;
                            }
                            else if (prizeMoney >= 1000) {
                                GameCanvas2.dialogTextId = 57;
                            }
                            GameCanvas2.bonusPending = false;
                        }
                        else {
                            // The lifelines left (text 60 to 63), also with all three left under
                            // 3000, where the incremented label would be a wrong-answer text.
                            GameCanvas2.dialogTextId = 63 - GameCanvas2.lifelinesLeft;
                        }
                        GameCanvas2.dialogStep = 3;
                        break;
                    }
                    startScreen(19);
                    GameCanvas2.animTarget = 3;
                    GameCanvas2.animOffset = 0;
                    break;
                }
                break;
            }
            // This stage always sets endedWithWinnings, while stage 14 sets it only when opponentsLeft is
            // 0. Both go to stage 15, with label 102 when opponentsLeft is 0 and 99 otherwise.
            case 11: {
                GameCanvas2.endedWithWinnings = true;
                GameCanvas2.dialogStep = 15;
                if (GameCanvas2.opponentsLeft == 0) {
                    GameCanvas2.dialogTextId = 102;
                    GameCanvas2.requestedSound = 4;
                    GameCanvas2.requestedSoundLoops = 1;
                    break;
                }
                GameCanvas2.dialogTextId = 99;
                break;
            }
            case 12: {
                GameCanvas2.dialogStep = 13;
                GameCanvas2.dialogTextId = randomRange(91, 93);
                break;
            }
            case 13: {
                System.out.println("isGenerated : " + GameCanvas2.slotsGenerated);
                // Slots are generated only once per slotsGenerated flag. They are reset on every pass
                // through this stage.
                if (!GameCanvas2.slotsGenerated) {
                    generateSlots();
                }
                lockRevealedSlots();
                GameCanvas2.lossBoardPending = true;
                startScreen(27);
                break;
            }
            case 14: {
                GameCanvas2.dialogStep = 15;
                if (GameCanvas2.opponentsLeft == 0) {
                    GameCanvas2.dialogTextId = 102;
                    GameCanvas2.endedWithWinnings = true;
                    break;
                }
                GameCanvas2.dialogTextId = 99;
                break;
            }
            case 15: {
                if (GameCanvas2.endedWithWinnings) {
                    GameCanvas2.loadPercent = 0;
                    startScreen(50);
                    endRound();
                    break;
                }
                endRound();
                GameCanvas2.loadPercent = 0;
                startScreen(49);
                break;
            }
        }
        GameCanvas2.startTime = System.currentTimeMillis();
        GameCanvas2.needsRepaint = true;
    }

    private void setDialogText(final int textId, final int wrapWidth, final int n3) {
        this.textLines = null;
        this.textLines = textFont2.wrapText(getExpandedText(textId), wrapWidth);
        GameCanvas2.pageStart = 0;
        GameCanvas2.pagerTimestamp = System.currentTimeMillis();
        GameCanvas2.dialogX = 3;
        GameCanvas2.textY = 10;
        GameCanvas2.textW = 170;
        GameCanvas2.textH = 48;
    }

    private int textByOpponentsLeft(final int opponents, final int baseText) {
        // opponentsLeft falls into 20-wide bands: 81–100 adds 0, down to 21–40, which adds 3. Anything
        // at 20 or below, or above 100, adds 4. Countdown 55 with base 79 gives 81.
        if (opponents > 80 && opponents <= 100) {
            return baseText + 0;
        }
        if (opponents > 60 && opponents <= 80) {
            return baseText + 1;
        }
        if (opponents > 40 && opponents <= 60) {
            return baseText + 2;
        }
        if (opponents > 20 && opponents <= 40) {
            return baseText + 3;
        }
        return baseText + 4;
    }

    public final void resetAnimation() {
        GameCanvas2.talkFrameIndex = 0;
        GameCanvas2.animCycles = 0;
    }

    public final void setAnimFlags(final int flags) {
        GameCanvas2.animFlags = flags;
    }

    public final void drawOverlay() {
        // The frame is drawn once on init, and overlayPending lets drawHostDialog add icon frame 12 on
        // stage 0 after it.
        if (GameCanvas2.hostFramePending) {
            GameCanvas2.hostSprite.drawFrame(GameCanvas2.screenGraphics, 2, 88, 144, 0, 0, 0);
            GameCanvas2.hostFramePending = false;
            GameCanvas2.overlayPending = true;
        }
        if ((GameCanvas2.animFlags & 0x1) != 0x0) {
            // Each animFrames row is {sprite frame, hold ticks}; talkFrameIndex indexes the row and is
            // wrapped to 0 in advanceFrames.
            GameCanvas2.hostSprite.drawFrame(GameCanvas2.screenGraphics, GameCanvas2.animFrames[GameCanvas2.talkFrameIndex][0], 88, 144, 0, 0, 0);
            this.advanceFrames();
        }
    }

    public final void advanceFrames() {
        if (GameCanvas2.animCycles < 2 * GameCanvas2.pagerLinesPerPage) {
            // A frame advances only when the tick count before the increment exceeds its hold
            // value, so a frame held for 2 stays up for 4 calls (ticks 0, 1, 2, 3). After 2 *
            // pagerLinesPerPage full passes, the flags become 4, which clears bits 0 and 1 and stops
            // both the overlay and the region repaint.
            if (GameCanvas2.animTick++ > GameCanvas2.animFrames[GameCanvas2.talkFrameIndex][1]) {
                ++GameCanvas2.talkFrameIndex;
                GameCanvas2.animTick = 0;
            }
            if (GameCanvas2.talkFrameIndex > GameCanvas2.animFrames.length - 1) {
                ++GameCanvas2.animCycles;
                GameCanvas2.talkFrameIndex = 0;
            }
        }
        else {
            GameCanvas2.animFlags = 4;
        }
        GameCanvas2.needsRepaint = true;
    }

    public final void redrawMobBoard() {
        drawCenterImage();
        for (int i = 0; i < cellValues.length; ++i) {
            getSlotRow(i);
        }
    }

    public final void repaintRegion(final int x, int y, int w, int h) {
        drawCenterImageClipped(x, y, w, h);
        int i = 0;
        while (i < cellValues.length) {
            getSlotRow(i);
            ++i;
        }
        GameCanvas2.screenGraphics.setClip(0, 0, 176, 208);
    }

	// Advances the timed steps of the current screen.
	public final void updateTimers() {
		switch (stage) {
		case 0:
			System.currentTimeMillis();
			needsRepaint = true;
			return;
		case 2:
			// The intro screens chain 2, 3, 4, 6 after 3, 4 and 4 seconds, and each step also
			// waits for ready.
			if (System.currentTimeMillis() - startTime > 3000L && ready) {
				startScreen(3);
				startTime = System.currentTimeMillis();
				counter = 0;
				needsRepaint = true;
				return;
			}
			break;
		case 3:
			if (System.currentTimeMillis() - startTime > 4000L && ready) {
				startScreen(4);
				messages = null;
				startTime = System.currentTimeMillis();
				needsRepaint = true;
				return;
			}
			break;
		case 4:
			if (System.currentTimeMillis() - startTime > 4000L && ready) {
				startScreen(6);
				startTime = System.currentTimeMillis();
				messages = null;
				needsRepaint = true;
				return;
			}
			break;
		case 8:
			if (System.currentTimeMillis() - startTime > 1000L) {
				if (state == 0) {
					state++;
				}
				startTime = System.currentTimeMillis();
				return;
			}
			break;
		case 10:
			commitPendingChar();
			return;
		case 19:
			needsRepaint = true;
			return;
		case 21:
		case 38:
			// shownAnswerCount steps every 700 ms plus pagerLinesPerPage and stops at 3, which sets
			// allAnswersShown.
			if (state == 0 && System.currentTimeMillis() - startTime > 700 + pagerLinesPerPage) {
				shownAnswerCount++;
				startTime = System.currentTimeMillis();
				if (shownAnswerCount > 3) {
					shownAnswerCount = 3;
					allAnswersShown = true;
				}
			}
			if (state == 1 && System.currentTimeMillis() - startTime > 3000 + pagerLinesPerPage) {
				startTime = System.currentTimeMillis();
			}
			if (answerCommitted) {
				// Once revealClockStarted, the question's slot is switched off. Sound 10 plays if
				// selectedIndex matches that slot and sound 11 if it does not.
				if (state == 2 && System.currentTimeMillis() - startTime > 1000 + pagerLinesPerPage) {
					if (revealClockStarted) {
						state++;
						cardsDirty = true;
						backdropDirty = true;
						animDone = false;
						answerSelectable[getCorrectSlot(questionNumber)] = false;
						if (selectedIndex != getCorrectSlot(questionNumber)) {
							requestedSound = 11;
							requestedSoundLoops = 1;
						} else {
							requestedSound = 10;
							requestedSoundLoops = 1;
						}
					}
					startTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - startTime > 2000 + pagerLinesPerPage) {
					startTime = System.currentTimeMillis();
				}
				needsRepaint = true;
				return;
			}
			break;
		case 23:
			if (state == 2 && System.currentTimeMillis() - startTime > 1000L) {
				revealedCount++;
				startTime = System.currentTimeMillis();
				requestedSound = 8;
				requestedSoundLoops = 1;
			}
			if (state == 4 && !showingResult && System.currentTimeMillis() - startTime > 2000L) {
				showingResult = true;
				return;
			}
			break;
		case 24:
			if (state == 2 && System.currentTimeMillis() - startTime > 2000 + pagerLinesPerPage) {
				state++;
				choicePanelDirty = true;
			}
			needsRepaint = true;
			return;
		case 25:
			if (System.currentTimeMillis() - startTime > 2000 + pagerLinesPerPage) {
				// Two 2-second steps: when state reaches 2 the screen moves to 17.
				state++;
				if (state == 2) {
					startScreen(17);
				}
				startTime = System.currentTimeMillis();
			}
			needsRepaint = true;
			return;
		case 27:
			needsRepaint = true;
			return;
		case 31:
			if (System.currentTimeMillis() - startTime > 1500L) {
				if (!blinkLocked) {
					blinkOn = !blinkOn;
				}
				startTime = System.currentTimeMillis();
			}
			needsRepaint = true;
			return;
		case 33:
			needsRepaint = true;
			return;
		case 34:
			if (System.currentTimeMillis() - startTime > 4000 + pagerLinesPerPage) {
				// selectedIndex must be set before entering state 21, where it is compared against
				// the question's slot.
				selectedIndex = getCorrectSlot(questionNumber);
				answerCommitted = true;
				cardsDirty = true;
				startScreen(21);
				startTime = System.currentTimeMillis();
			}
			needsRepaint = true;
			return;
		case 37:
			commitPendingChar();
			needsRepaint = true;
			return;
		case 41:
			// After a 250 ms pause, two more rounds follow at 2-second intervals, each marking the
			// new round's cells with state 4, so groupCells needs at least three rows. After the
			// last round the screen goes to 14 with 42 queued as the next state.
			if (state == 0 && System.currentTimeMillis() - startTime > 250L) {
				state = 1;
				roundStarted = true;
				startTime = System.currentTimeMillis();
			} else if (state == 1 && currentGroup < 2 && System.currentTimeMillis() - startTime > 2000L) {
				roundStarted = true;
				clearSlots();
				currentGroup++;
				blinkFrame = 0;
				for (int i = 0; i < groupCells[currentGroup].length; i++) {
					cellValues[groupCells[currentGroup][i]] = 4;
				}
				startTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - startTime > 2000L) {
				dialogStep = 1;
				startScreen(14);
				dialogTextId = 42;
				dialogDirty = true;
				fullRedraw = true;
				clearSlots();
				requestedSound = 1;
				requestedSoundLoops = -1;
			}
			needsRepaint = true;
			return;
		case 45:
			if (System.currentTimeMillis() - startTime > 5000L) {
				startTime = System.currentTimeMillis();
				needsRepaint = true;
				return;
			}
			break;
		case 47:
			if (System.currentTimeMillis() - startTime > 2000L) {
				if (state == 0) {
					state++;
				}
				startTime = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
	}

	// Records 1 to 3 hold bit flags, one bit per question, after a two byte header.
	public static final void readProgress() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				byte[] record;
				// Only records whose first byte is 0 are decoded. The id picks the bit set, since
				// the enumeration's order is the store's own.
				if ((record = recordStore.getRecord(recordId))[0] == 0) {
					byte setting = record[1];
					if (recordId == 1) {
						moreGamesVisited = setting != 0;
					}
					switch (recordId) {
					case 1:
						if (easyUsed == null) {
							easyUsed = new boolean[131];
						}
						for (int bit = 0; bit < 131; bit++) {
							easyUsed[bit] = (record[2 + (bit >> 3)] & 1 << (bit & 7)) > 0;
						}
						continue;
					case 2:
						if (mediumUsed == null) {
							mediumUsed = new boolean[186];
						}
						for (int bit = 0; bit < 186; bit++) {
							mediumUsed[bit] = (record[2 + (bit >> 3)] & 1 << (bit & 7)) > 0;
						}
						continue;
					case 3:
						if (hardUsed == null) {
							hardUsed = new boolean[209];
						}
						for (int bit = 0; bit < 209; bit++) {
							hardUsed[bit] = (record[2 + (bit >> 3)] & 1 << (bit & 7)) > 0;
						}
						continue;
					default:
						continue;
					}
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Err in readDummy : ").append(e).toString());
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static final void readSetting() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				if (recordId == 1) {
					// Byte 1 of record 1 holds moreGamesVisited.
					moreGamesVisited = recordStore.getRecord(recordId)[1] != 0;
					break;
				}
			}
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static final void writeProgress() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			int isEmpty = 0;
			if (!enumeration.hasNextElement()) {
				isEmpty = 1;
			}
			for (int recordId = 1; recordId < 4; recordId++) {
				byte[] data = new byte[66];
				data[0] = 0;
				if (recordId == 1) {
					data[1] = moreGamesVisited ? (byte) 1 : (byte) 0;
				} else {
					data[1] = 0;
				}
				for (int pos = 2; pos < data.length; pos++) {
					data[pos++] = 0;
				}
				switch (recordId) {
				case 1:
					if (easyUsed != null) {
						for (int bit = 0; bit < 131; bit++) {
							if (easyUsed[bit]) {
								data[2 + (bit >> 3)] |= 1 << (bit & 7);
							}
						}
					}
					break;
				case 2:
					if (mediumUsed != null) {
						for (int bit = 0; bit < 186; bit++) {
							if (mediumUsed[bit]) {
								data[2 + (bit >> 3)] |= 1 << (bit & 7);
							}
						}
					}
					break;
				case 3:
					if (hardUsed != null) {
						for (int bit = 0; bit < 209; bit++) {
							if (hardUsed[bit]) {
								data[2 + (bit >> 3)] |= 1 << (bit & 7);
							}
						}
					}
					break;
				default:
					break;
				}
				if (isEmpty == 0) {
					recordStore.setRecord(recordId, data, 0, data.length);
				} else {
					recordStore.addRecord(data, 0, data.length);
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Err in write records ").append(e).toString());
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	// Score record layout: type, category, three 8-byte values, name length, name.
	private void accessScoreRecord(boolean write, int recordId) {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (write) {
				recordText = playerName;
				textLength = recordText.length();
				byte[] data = new byte[38];
				data[0] = 1;
				data[1] = (byte) recordType;
				recordType = 0;
				writeString(data, writeShort(data, writeInt(data, writeInt(data, writeInt(data, 2, recordWinnings), recordQuestions), recordEliminated), textLength), recordText);
				if (recordId != -1 && recordId > 3) {
					while (enumeration.hasNextElement()) {
						int nextRecordId = enumeration.nextRecordId();
						if (nextRecordId == recordId) {
							recordStore.setRecord(nextRecordId, data, 0, data.length);
							return;
						}
					}
				}
				recordStore.addRecord(data, 0, data.length);
			} else if (enumeration.hasNextElement()) {
				int nextRecordId = enumeration.nextRecordId();
				byte[] record;
				hasRecord = (record = recordStore.getRecord(nextRecordId))[0] != 0;
				recordType = record[1];
				recordWinnings = readInt(record, 2);
				recordQuestions = readInt(record, 10);
				recordEliminated = readInt(record, 18);
				textLength = readShort(record, 26);
				recordText = readString(record, 28, textLength);
			}
			enumeration.destroy();
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void saveScore(int recordId, int category) {
		recordWinnings = 0;
		recordQuestions = 0;
		recordEliminated = 0;
		switch (category) {
		case 1:
			recordWinnings = prizeMoney;
			recordType = 1;
			break;
		case 2:
			recordQuestions = questionNumber - 1;
			recordType = 2;
			break;
		case 3:
			recordEliminated = 100 - opponentsLeft;
			recordType = 3;
			break;
		default:
			break;
		}
		accessScoreRecord(true, recordId);
	}

	public final void loadHighScores() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (moneyRecordIds == null) {
				moneyRecordIds = new int[10];
			}
			if (moneyRecordNames == null) {
				moneyRecordNames = new String[10];
			}
			if (moneyRecordScores == null) {
				moneyRecordScores = new int[10];
			}
			if (questionRecordIds == null) {
				questionRecordIds = new int[10];
			}
			if (questionRecordNames == null) {
				questionRecordNames = new String[10];
			}
			if (questionRecordScores == null) {
				questionRecordScores = new int[10];
			}
			if (eliminatedRecordIds == null) {
				eliminatedRecordIds = new int[10];
			}
			if (eliminatedRecordNames == null) {
				eliminatedRecordNames = new String[10];
			}
			if (eliminatedRecordScores == null) {
				eliminatedRecordScores = new int[10];
			}
			for (int i = 0; i < 10; i++) {
				moneyRecordNames[i] = null;
				moneyRecordIds[i] = -1;
				moneyRecordScores[i] = 0;
				questionRecordNames[i] = null;
				questionRecordIds[i] = -1;
				questionRecordScores[i] = 0;
				eliminatedRecordNames[i] = null;
				eliminatedRecordIds[i] = -1;
				eliminatedRecordScores[i] = 0;
			}
			int pointsCount = 0;
			int questionsCount = 0;
			int eliminatedCount = 0;
			while (enumeration.hasNextElement()) {
				int nextRecordId;
				// Ids 1 to 3 hold progress and id 4 the playerName, so only ids above 4 are treated
				// as scores.
				if ((nextRecordId = enumeration.nextRecordId()) > 4) {
					byte[] record;
					hasRecord = (record = recordStore.getRecord(nextRecordId))[0] != 0;
					switch (record[1]) {
					case 1:
						if (pointsCount < 10) {
							moneyRecordScores[pointsCount] = readInt(record, 2);
							textLength = readShort(record, 26);
							recordText = readString(record, 28, textLength);
							moneyRecordIds[pointsCount] = nextRecordId;
							moneyRecordNames[pointsCount] = recordText;
							pointsCount++;
						}
						continue;
					case 2:
						if (questionsCount < 10) {
							questionRecordScores[questionsCount] = readInt(record, 10);
							textLength = readShort(record, 26);
							recordText = readString(record, 28, textLength);
							questionRecordIds[questionsCount] = nextRecordId;
							questionRecordNames[questionsCount] = recordText;
							questionsCount++;
						}
						continue;
					case 3:
						if (eliminatedCount < 10) {
							eliminatedRecordScores[eliminatedCount] = readInt(record, 18);
							textLength = readShort(record, 26);
							recordText = readString(record, 28, textLength);
							eliminatedRecordIds[eliminatedCount] = nextRecordId;
							eliminatedRecordNames[eliminatedCount] = recordText;
							eliminatedCount++;
						}
						continue;
					default:
						continue;
					}
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void loadNickname() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int nextRecordId;
				// The playerName comes from record id 4, read at the same name offsets as a score
				// record.
				if ((nextRecordId = enumeration.nextRecordId()) != 4) {
					continue;
				}
				byte[] record;
				hasRecord = (record = recordStore.getRecord(nextRecordId))[0] != 0;
				textLength = readShort(record, 26);
				playerName = readString(record, 28, textLength);
				break;
			}
			enumeration.destroy();
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void deleteScores() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int nextRecordId;
				if ((nextRecordId = enumeration.nextRecordId()) > 4) {
					recordStore.deleteRecord(nextRecordId);
					enumeration = recordStore.enumerateRecords(null, null, false);
				}
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
			return;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Err in deleteRecord ").append(e).toString());
			return;
		}
	}

	public static final int writeInt(byte[] data, int offset, int value) {
		data[offset++] = (byte) (value & 0xff);
		data[offset++] = (byte) (value >>> 8 & 0xff);
		data[offset++] = (byte) (value >>> 16 & 0xff);
		data[offset++] = (byte) (value >>> 24 & 0xff);
		data[offset++] = (byte) (value >>> 32 & 0xff);
		data[offset++] = (byte) (value >>> 40 & 0xff);
		data[offset++] = (byte) (value >>> 48 & 0xff);
		data[offset++] = (byte) (value >>> 56 & 0xff);
		return offset;
	}

	public static final int writeShort(byte[] data, int offset, int value) {
		data[offset++] = (byte) (value & 0xff);
		data[offset++] = (byte) (value >>> 8 & 0xff);
		return offset;
	}

	public static final int readInt(byte[] data, int offset) {
		return data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16 | (data[offset++] & 0xff) << 24
				| (data[offset++] & 0xff) << 32 | (data[offset++] & 0xff) << 40 | (data[offset++] & 0xff) << 48
				| (data[offset] & 0xff) << 56;
	}

	public static final int readShort(byte[] data, int offset) {
		return data[offset++] & 0xff | (data[offset] & 0xff) << 8;
	}

	public static final int writeString(byte[] data, int offset, String text) {
		byte[] bytes = text.getBytes();
		for (int i = 0; i < text.length(); i++) {
			data[offset++] = bytes[i];
		}
		return offset;
	}

	public static final String readString(byte[] data, int offset, int length) {
		return new String(data, offset, length);
	}

	public final void drawBottomText() {
		String text = getExpandedText(157);
		int x = 88 - (captionFont.stringWidth(text) >> 1);
		int y = 208 - 3 * captionLineHeight;
		captionFont.drawString(screenGraphics, text, x, y);
	}

	public final void drawMessage(int textId) {
		textFont.setPalette(1);
		drawCenteredLines(textFont.wrapText(getExpandedText(textId), 176), 6, lineHeight, textFont, false);
		drawSoftKeyLabels(137, 136);
		textFont.setPalette(0);
	}

	// Plays a frame sequence, restarting it whenever another sequence or key is requested.
	public final void drawAnimation(Graphics graphics, BitmapFont sprite, int sequence, int key, int x, int y, int anchor, int offsetX, int offsetY,
			boolean loop) {
		if (animIndex != key || animSet != sequence) {
			animation = sprite;
			animSet = sequence;
			animIndex = key;
			animFrameCount = animation.getFrameCount(sequence);
			animFrameIndex = 0;
			animDuration = animation.getFrameDuration(sequence, animFrameIndex);
			animLoop = loop;
			animStartTime = System.currentTimeMillis();
			animDone = false;
		}
		if (!animDone) {
			if (System.currentTimeMillis() - animStartTime > animDuration) {
				animFrameIndex++;
				if (animFrameIndex >= animFrameCount - 1) {
					if (animLoop) {
						animFrameIndex = 0;
					} else {
						animDone = true;
					}
				}
				if (!animDone) {
					animDuration = animation.getFrameDuration(sequence, animFrameIndex);
					animStartTime = System.currentTimeMillis();
				}
			}
			animation.drawAnimFrame(graphics, sequence, animFrameIndex, x, y, anchor, offsetX, offsetY);
		}
	}

	
	
	// Reads the sound resources "/0", "/1", ... until a track type of -1 is reached.
	public static final void loadSoundData() {
		byte data[] = null;
		byte trackSound[][] = new byte[15][];
		try {
			int i = 0;
			for (; i < 15;) {
				if (trackTypes[i] == -1)
					break;
				System.out.println("I = "+i);
				InputStream is = "a".getClass()
				.getResourceAsStream((new StringBuffer("/")).append(i)
						.toString());
				data = new byte[is.available()];
				is.read(data);
				trackSound[i] = data;
				is.close();
				i++;
			}
			setSoundData(trackSound);
		} catch (Exception exception) {
		}
	}
	public static final void stopPlayer() {
		closePlayer();
		currentTrack = -1;
	}
	
	public static final void haltPlayer() {
		stopPlayer();
	}
	public static final void playSound(int index, int loop) {
		
		if (isInGameScreen() && firstPaint)
			return;
		stopPlayer();
		if (soundOn) {
			if (index < 0)
				return;
			startTrack(index, loop);
			currentTrack = pendingTrack;
		}
	}
	public static final void setSoundData(byte tracks[][]) {
		trackData = tracks;
	}
	
	public static final boolean createPlayer(int sound) {
		boolean created;
		try {
			if (sound < 0 || trackData[sound] == null
					|| trackTypes[sound] == -1)
				return false;
			InputStream is = new ByteArrayInputStream(trackData[sound]);
			switch (trackTypes[sound]) {
			case 1:
				currentPlayer = Manager.createPlayer(is, "audio/amr");
				break;
			case 0:
				currentPlayer = Manager.createPlayer(is, "audio/midi");
				break;
			
			}
			currentPlayer.realize();
			created = true;
		} catch (Exception exception) {
			System.out.println("--Load-EX-");
			created = false;
		}
		return created;
	}
	public static final void startTrack(int sound, int loopCount) {
		if (!soundOn || sound < 0 || sound > trackTypes.length) {
			return;
		}
		try {
			if ((trackTypes[sound] == -1) || sound < 0) {
				return;
			}
				else {
				closePlayer();
				if (pausedByHide) {
					pendingTrack = sound;
					return;
				}
					else {
					if (createPlayer(sound))
						;
					else {
						return;
					}
				}
			}
			pendingTrack = sound;
			currentPlayer.addPlayerListener(Gloft1Ctr100.screen);
			currentPlayer.setLoopCount(loopCount);
			if (currentPlayer != null) {
				if (firstPlayPending) {
					try {
						Thread.sleep(500L);
						firstPlayPending = false;	
					} catch (Exception err) {}
				}
				currentPlayer.start();
			
				currentTrack = sound;
			}
		} catch (Exception exception) {
		}
	}
	public static final void closePlayer() {
		try {
			if (pendingTrack < 0
					|| pendingTrack > trackTypes.length) {
				return;
			}
			pendingTrack = -1;
			if (currentPlayer == null) {
				return;
			}
			if (currentPlayer.getState() == Player.STARTED)
				currentPlayer.stop();
			currentPlayer.close();
	
		} catch (Exception err) {
		}
		currentPlayer = null;
	}
	public static final boolean isMusicPlaying() {
		if (currentPlayer == null)
			return false;
		else if (pendingTrack < 0 || pendingTrack > trackTypes.length)
			return false;
		else if (!soundOn)
			return false;
		else if (pendingTrack == 8 || pendingTrack == 7 || pendingTrack == 10
				|| pendingTrack == 11 || pendingTrack == 6)
			return false;
		else if (currentPlayer.getState() == Player.STARTED)
			return true;
		return false;
	}
	public static final int currentTrackId() {
		if (currentPlayer == null)
			return -1;
		else if (pendingTrack < 0 || pendingTrack > trackTypes.length)
			return -1;
		else if (pendingTrack == 8 || pendingTrack == 7 || pendingTrack == 10
				|| pendingTrack == 11 || pendingTrack == 6)
			return -1;
		else if (currentPlayer.getState() == Player.STARTED)
			return pendingTrack;
		return -1;
	}
	public final void playerUpdate(Player player, String evt, Object data) {
		if (evt == "endOfMedia") {
			// The end of track 6 or 7 sets sound1Pending, track 13 sets sound2Pending, and track 9 sets
			// sound3Pending. Which track ended is read from currentTrack, not from the player
			// argument.
			if (currentTrack == 7 || currentTrack == 6) {
				sound1Pending = true;
				return;
			} else if (currentTrack == 13) {
				sound2Pending = true;
				return;
			} else if (currentTrack == 9) {
				sound3Pending = true;
				return;
			}
		}
	}
	// Loads one resource group per frame while drawing the progress bar.
	public final void drawStartupLoader(Graphics graphics) {
		clearBackground(graphics);
		logoSprite.drawFrame(graphics, 8, 88, 104, 0, 0, 0);
		loadingSprite.drawFrame(graphics, 2, 88, 188, 0, 0, 0);
		
		graphics.setColor(0xffff0000);
		graphics.fillRect(44, 188, (loadPercent * 88) / 100, 1);
		switch (counter++) {
			
		case 2:
			loadPercent = 5;
			loadLibrary("/fn");
			break;

		case 3:
			loadPercent = 10;
			moreGamesImage = loadImage("/getMore.png");
			break;

		case 4:
			loadPercent = 15;
			captionFont = createSpriteWithFlag(0, 0,
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\243'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\300\301\302\303\304\310\311\312\306\313\314\315\316\317\317\322\323\324\325\326\331\332\333\334\334\307\347\340\341\342\343\344\350\351\352\353\353\354\355\356\357\357\362\363\364\365\366\371\372\373\374\374,.~\251?_\"\253\273*", true);
			break;
			case 5:
				loadPercent = 20;
				break;
			
			case 6:
				loadPercent = 25;
				break;

			case 7:
				loadPercent = 30;
				break;
				
			case 8:
				loadPercent = 35;
				break;
				
			case 9:
				loadPercent = 40;
				break;
				
			case 10:
				loadPercent = 45;
				break;
				
			case 11:
				loadPercent = 50;
				break;
				
			case 12:
				loadPercent = 60;
				numberFont = createSpriteWithFlag(1, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\243|$/()-=;:?.", false);
				break;
	
			case 13:
				loadPercent = 65;
				selectedNumberFont = createSpriteWithFlag(2, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\243|$/()-=;:?.", true);
				break;
			
			case 14:
				loadPercent = 70;
				textFont = createSpriteWithFlag(3, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\251@_*#-$%+;+\300\301\302\303\304\310\311\312\306\313\314\315\316\317\317\307\347\322\323\324\325\326\331\332\333\334\334\243<>\"\253\273", true);
				break;
	
			case 15:
				loadPercent = 75;
				textFont2 = createSpriteWithFlag(4, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\251@_*#-$%+;+\300\301\302\303\304\310\311\312\306\313\314\315\316\317\317\307\347\322\323\324\325\326\331\332\333\334\334\243<>\"\253\273", true);
				break;
			
			case 16:
				loadPercent = 80;
				break;
			
			case 17:
				loadPercent = 85;
				releaseLibrary();
				break;
			
			case 18:
				loadPercent = 90;
				Vector vector2 = new Vector();
				// stringTable must hold at least 198 entries, because the loop reads indexes 1 to
				// 197.
				stringTable = readStringTable("/strings0.str");
				for (int i = 1; i < 6 * 33; i++)
					vector2.addElement(stringTable[i]);
				break;
			
			case 19:
				loadPercent = 98;
					producerLogoImage = loadImage("/endemolLogo.png");
					newBadgeImage = loadImage("/new.png");
				break;
			
			case 20:
				loadPercent = 0;
				this.startScreen(2);
				counter = 0;
				startTime = System.currentTimeMillis();
				break;
			
		}
		needsRepaint = true;
	}
	
	
	private void drawMenuLoader(Graphics graphics) {
		needsRepaint = true;
		
		try {
			clearBackground(graphics);
			// Unlike drawStartupLoader, exceptions here are swallowed. The counter has already advanced by
			// then, so a step that throws is skipped, not retried.
			switch (counter++) {
			
			case 2:
				loadPercent = 10;
				break;
				
			case 3:
				loadPercent = 20;
				loadSoundData();
				break;
			
			case 4:
				loadPercent = 40;
				loadLibrary("/s");
				menuPanel = createSprite(2, 0, null);
				releaseLibrary();
				// pauseIconImage is static and loaded only once, so it survives later reloads.
				if (pauseIconImage == null)
					pauseIconImage = loadImage("/Igm.png");
				break;
	
			case 5:
				loadPercent = 70;
			
			
				loadLibrary("/menu");
				cursorSprite = createSprite(0, 0, null);
				releaseLibrary();
			
	
				break;
	
			case 6:
				loadPercent = 80;
				break;
				
			case 7:
				loadPercent = 98;
				separatorImage = loadImage("/helpScreenSeperator.png");
				break;
				
			case 8:
				loadPercent = 99;
				pendingKey = -1;
				this.startScreen(8);
				requestedSound = 3;
				requestedSoundLoops = 1;
				System.currentTimeMillis();
				break;
				
			}
		} catch (Exception err) {
			
		}
		paintProgress(graphics);
		paintFooter(graphics);
	}
	
	public static final void paintFooter(Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		String s = getExpandedText(114);
		textFont2.setPalette(1);
		captionFont.drawText(graphics, s, 0, 182, 176, 2, 6, Graphics.HCENTER | Graphics.BOTTOM);
		textFont2.setPalette(0);
	}
	
	public final void paintProgress(Graphics graphics) {
		graphics.setColor(0xff000000);
		graphics.setClip(0, 0, 176, 208);
		loadingSprite.drawFrame(graphics, 0, 88, 104, 0, 0, 0);
		textFont2.setPalette(1);
		// The percentage is drawn with numberFont and loadingSprite, and the footer uses
		// captionFont. These must already be set, by drawStartupLoader's steps or elsewhere, before any
		// loader that calls paintProgress or paintFooter runs.
		drawTextCentered(graphics, (new StringBuffer(""))
				.append(loadPercent).toString(), 71, 106, 32, 32, 15, numberFont);
		textFont2.setPalette(0);
		loadingSprite.drawFrame(graphics, 2, 88, 188, 0, 0, 0);
		graphics.setColor(0xffff0000);
		graphics.fillRect(44, 188, (loadPercent * 88) / 100, 1);
	}
	
	private void drawGameLoader(Graphics graphics) {
		needsRepaint = true;
		
		try {
			clearBackground(graphics);
			
			switch (counter++) {
			
			case 2:
				loadPercent = 5;
				loadMenuImages(false);
				break;
			
			case 3:
				loadPercent = 15;
				if (boxFrameSprite == null) {
					loadLibrary("/d");
					boxFrameSprite = createSprite(0, 0, null);
					boxBottomSprite = createSprite(1, 0, null);
					releaseLibrary();
				}
				break;
			
			case 4:
				loadPercent = 25;
				if (hostSprite == null) {
					loadLibrary("/host");
					hostSprite = createSprite(0, 0, null);
					releaseLibrary();
				}
				break;
			
			case 5:
				loadPercent = 40;
				
				loadLibrary("/mob");
				if (mobSprite == null)
					mobSprite = createSpriteWithFlag(0, 0, null, false);
				if (boxSprite == null)
					boxSprite = createSprite(1, 0, null);
				releaseLibrary();
				break;
			
			case 6:
				loadPercent = 50;
				if (bannerSprite == null) {
					loadLibrary("/qst");
					bannerSprite = createSprite(0, 0, null);
					introSprite = createSprite(1, 0, null);
					wheelSprite = createSprite(2, 0, null);
					releaseLibrary();
				}
				break;
			
			case 7:
				loadPercent = 60;
				if (helpPanel == null) {
					loadLibrary("/help");
					helpPanel = createSprite(0, 0, null);
					lifelineMenuSprite = createSprite(1, 0, null);
					releaseLibrary();
				}
				clearSlots();
				easyQuestions = null;
				easyAnswers = null;
				levelOrderCount = 0;
				browseOrder = null;
				easyQuestions = loadStringArray("/Questions_Easy0.str", easyCount,
						131, 1);
				easyAnswers = loadedStrings;
				loadedStrings = null;
				break;
			
			case 8:
				loadPercent = 70;
				mediumQuestions = null;
				mediumAnswers = null;
				mediumQuestions = loadStringArray("/Questions_Medium0.str",
						mediumCount, 186, 2);
				mediumAnswers = loadedStrings;
				loadedStrings = null;
	
				break;
			
			case 9:
				loadPercent = 80;
				hardQuestions = null;
				hardAnswers = null;
				hardQuestions = loadStringArray("/Questions_Hard0.str", hardCount,
						209, 3);
				hardAnswers = loadedStrings;
				loadedStrings = null;
				writeProgress();
				break;
			
			case 10:
				loadPercent = 80;
				break;

			case 11:
				loadPercent = 90;
				resetGameState();
				// buildBackground draws with mobSprite, which step 5 loads, so it cannot run
				// earlier.
				buildBackground();
				System.currentTimeMillis();
				break;
				
			case 12:
				loadPercent = 95;
				state = 0;
				pendingKey = -1;
				startTime	= System.currentTimeMillis();
				// fullIntro selects dialogStep 0 with dialogTextId 38; otherwise dialogStep 1 with
				// dialogTextId 41.
				if (fullIntro) {
					dialogStep = 0;
					dialogTextId = 38;
				} else {
					dialogTextId = 41;
					dialogStep = 1;
				}
				this.startScreen(14);
				// Screen 47 replaces 14 straight away. jackpotCheat is cleared, so the replacement
				// happens for one load only.
				if (jackpotCheat) {
					this.startScreen(47);
					jackpotCheat = false;
				}
				dialogDirty = true;
				fullRedraw = true;
				loadPercent = 99;
				requestedSound = 9;
				requestedSoundLoops = 1;
				System.currentTimeMillis();
				break;
		
			}
			
		} catch (Exception err) {
		}
		
		paintProgress(graphics);
		paintFooter(graphics);
		needsRepaint = true;
	}
	
	
	private void resetGameState() {
		answerRemoved = false;
		// initBoard allocates only when cellFrames is null, so clearing it here forces a new board.
		cellFrames = null;
		initBoard();
		
		opponentValue = 100;
		prizeMoney = 0;
		correctAnswers = 0;
		questionNumber = 1;
		opponentsLeft = 100;
		eliminatedThisRound = 0;
		helpResultCount = 0;
		secondChanceActive = false;
		menuIndex = 0;
		lifelineUsed = false;
		audienceUsed = false;
		selectedIndex = -1;
		redrawBoard = true;
		speedLevelSet = 0;
		recordsFromMenu = false;
		hasTimer = false;
		helpResultShown = false;
		bonusGiven = false;
		endRequested = false;
		if (edgeTintPixels == null) {
			edgeTintPixels = new int[760];
			
			for (int i = 0; i < 760; i++) {
				edgeTintPixels[i] = 2023824155;
			}
		}
		if (tileTintPixels == null) {
			tileTintPixels = new int[2500];
		}
		
		resetForNewGame();
	}
	
	private void initBoard() {
		if (cellFrames == null) {
			if (cellFrames == null) {
				cellFrames = new int[100];
				
				// Writes one entry per cell into a 100-slot array, so cellValues must not be
				// longer than 100. Cells are split into three bands by the running totals of
				// rowLengths: the first two sizes, sizes three to five, then the rest. Each band
				// draws its value from its own randomInclusive bounds.
				for (int slot = 0; slot < cellValues.length; slot++) {
					if (slot <= rowLengths[0] + rowLengths[1] - 1)
						cellFrames[slot] = randomInclusive(topRowsFrameMin, topRowsFrameMax);
					else if (slot <= rowLengths[0] + rowLengths[1] + rowLengths[2]
							+ rowLengths[3] + rowLengths[4] - 1)
						cellFrames[slot] = randomInclusive(middleRowsFrameMin,
								middleRowsFrameMax);
					else
						cellFrames[slot] = randomInclusive(bottomRowsFrameMin, bottomRowsFrameMax);
					
				}
				
			}
		}
		initGroups();
	}
	
	
	// Picks a run of five cells for each of the three groups and assigns their codes.
	private void initGroups() {
		groupCells = new int[3][5];
		groupFrames = new int[3][5];
		int i = 0;
		groupTypes[i++] = randomInclusive(0, 4);
		groupTypes[i++] = randomInclusive(5, 9);
		groupTypes[i++] = randomInclusive(10, 14);
		
		for (int group = 0; group < groupCells.length; group++) {
			int rowEnd = 0;
			if (group == 0)
				groupCells[group][0] = randomInclusive(firstGroupStartMin, 14);
			else if (group == 1)
				groupCells[group][0] = randomInclusive(secondGroupStartMin, 56);
			else
				groupCells[group][0] = randomInclusive(thirdGroupStartMin, 85);
			
			int row = 0;
			// Finds the first running total of rowLengths that reaches the start cell. If fewer
			// than five cells are left before that total, the start moves back so the run ends
			// just before it. For example, total 16 and start 14 give k3 = 2, so the start becomes
			// 11 and the cells are 11 to 15.
			do {
				if (row >= rowLengths.length)
					break;
				if ((rowEnd += rowLengths[row]) >= groupCells[group][0]) {
					int k3 = rowEnd - groupCells[group][0];
					if (k3 < 5)
						groupCells[group][0] -= 5 - k3;
					break;
				}
				row++;
			} while (true);
			for (int member = 1; member < groupCells[group].length; member++)
				if (member == 3) {
					if (randomInclusive(0, 10) > 5)
						groupCells[group][member] = groupCells[group][0] + rowLengths[row];
					else
						groupCells[group][member] = groupCells[group][member - 1] + 1;
				} else {
					groupCells[group][member] = groupCells[group][member - 1] + 1;
				}
			
			for (int k3 = 0; k3 < groupCells[group].length; k3++)
				if (groupTypes[group] == hintIndex) {
					groupFrames[group][k3] = groupBlinkFrames[group][1];
					cellFrames[groupCells[group][k3]] = groupCellFrames[group][1];
				} else if (groupTypes[group] == bonusTimer) {
					groupFrames[group][k3] = groupBlinkFrames[group][0];
					cellFrames[groupCells[group][k3]] = groupCellFrames[group][0];
				} else if (groupTypes[group] == lastAnswerIndex) {
					groupFrames[group][k3] = groupBlinkFrames[group][1];
					cellFrames[groupCells[group][k3]] = groupCellFrames[group][1];
				} else {
					int variant = randomInclusive(2, 4);
					groupFrames[group][k3] = groupBlinkFrames[group][variant];
					cellFrames[groupCells[group][k3]] = groupCellFrames[group][variant];
				}
			
		}
	}
	
	
	public final void buildBackground() {
		boardBuffer = null;
		backBufferGraphics = null;
		boardBuffer = Image.createImage(176, 208);
		backBufferGraphics = boardBuffer.getGraphics();
		backBufferGraphics.setColor(0xff000000);
		backBufferGraphics.fillRect(0, 0, 176, 208);
		mobSprite.drawFrame(backBufferGraphics, 0, 88, 104, 0, 0, 0);
		backBufferGraphics.setColor(0x00ffff45);
		backBufferGraphics.fillRect(0, 0, 176, 26);
		
		mobSprite.drawFrame(backBufferGraphics, 24, 88, 0, 0, 0, 0);
		
		for (int slot = 0; slot < cellValues.length; slot++) {
			int row = getSlotRow(slot);
			drawSlotBack(backBufferGraphics, row, slot);
		}
		
	}
	

	public final void drawLeaveGameLoader(boolean toMainMenu) {
		needsRepaint = true;
		try {
			clearBackground(screenGraphics);
			switch (counter++) {

			case 1:
				loadPercent = 10;
				break;
				
			case 2:
				loadPercent = 20;
				releaseScreens();
				break;
	
			case 4:
				loadPercent = 30;
				break;
				
			case 5:
				loadPercent = 40;
				break;
				
			case 6:
				loadPercent = 50;
				break;
				
			case 7:
				loadPercent = 60;
				break;
	
			case 8:
				loadPercent = 70;
				loadMenuImages(true);
				break;
					
			case 9:
				loadPercent = 80;
				break;
				
			case 10:
				loadPercent = 90;
				break;

			case 12:
				loadPercent = 99;
				if (toMainMenu) {
					this.startScreen(9);
					requestedSound = 3;
					requestedSoundLoops = 1;
				} else {
					this.startScreen(46);
					recordsDirty = true;
					recordsStale = true;
					endedWithWinnings = false;
				}
				break;
			}
		} catch (Exception err) {
		}
		paintProgress(screenGraphics);
		paintFooter(screenGraphics);
		needsRepaint = true;
	}
	
	/**
	 * false drops only moreGamesImage, cursorSprite and newBadgeImage; menuPanel stays. true
	 * reloads only what is missing.
	 */
	public final void loadMenuImages(boolean load) {
		if (load) {
			if (menuPanel == null) {
				loadLibrary("/s");
				menuPanel = createSprite(2, 0, null);
				releaseLibrary();
			}
			if (cursorSprite == null) {
				loadLibrary("/menu");
				cursorSprite = createSprite(0, 0, null);
				releaseLibrary();
			}
			
			if (moreGamesImage == null) {
				moreGamesImage = loadImage("/getMore.png");
			}
			if (newBadgeImage == null) {
				newBadgeImage = loadImage("/new.png");
	
			}
		} else {
			if (moreGamesImage != null)
				moreGamesImage = null;
			if (cursorSprite != null)
				cursorSprite = null;
			if (newBadgeImage != null)
				newBadgeImage = null;
		}
	}
	
	
	/**
	 * mobSprite, menuPanel, the fonts and the answer arrays are kept.
	 */
	public final void releaseScreens() {
		boxFrameSprite = null;
		boxBottomSprite = null;
		hostSprite = null;
		boxSprite = null;
		bannerSprite = null;
		introSprite = null;
		wheelSprite = null;
		helpPanel = null;
		lifelineMenuSprite = null;
		easyQuestions = null;
		mediumQuestions = null;
		hardQuestions = null;
		boardBuffer = null;
		backBufferGraphics = null;
		topPrizeSprite = null;
		animation = null;
	}

    /**
     * Frees what the game holds when the MIDlet ends and puts back the statics that a newly built
     * screen relies on, so that a later startApp builds the game again from the logo. Setting
     * quitRequested ends the old game loop.
     */
    public static final void release() {
        quitRequested = true;
        stopPlayer();
        trackData = null;
        releaseLibrary();
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {}
        recordStore = null;
        dataStream = null;
        boxFrameSprite = boxBottomSprite = menuPanel = logoSprite = numberFont = selectedNumberFont = null;
        textFont = textFont2 = captionFont = hostSprite = wheelSprite = cursorSprite = null;
        loadingSprite = bannerSprite = helpPanel = mobSprite = lifelineMenuSprite = introSprite = null;
        boxSprite = topPrizeSprite = animation = null;
        pauseIconImage = spotlightImage = null;
        screenGraphics = null;
        stringTable = null;
        easyQuestions = mediumQuestions = hardQuestions = null;
        counter = 0;
        loadPercent = 0;
        stage = 0;
        state = 0;
        pendingKey = -1;
        currentTrack = -1;
        pendingTrack = -1;
        canSave = false;
        firstLoad = true;
        levelOrderCount = 0;
        System.gc();
    }

    /** Another displayable covered the screen: its next frame is drawn whole again. */
    private void requestFullRedraw() {
        fullRedraw = true;
        cardsDirty = true;
        menuDirty = true;
        dialogDirty = true;
        tileResetPending = true;
        hostFramePending = true;
        redrawBoard = true;
        choicePanelDirty = true;
        helpScreenDirty = true;
        roundStarted = true;
        optionsDirty = true;
        lossBoardPending = true;
        wheelDrawState = -1;
    }

    /** The pause screen (48): the menuIds items, drawn like the other menus. */
    private void drawPauseMenu() {
        clearScreen();
        textFont.setPalette(1);
        for (int item = 0; item < menuIds.length; ++item) {
            String label = stringTable[menuIds[item]];
            // The sound item appends the on (9) or off (10) text, as in the main menu.
            if (menuIds[item] == 4) {
                label = label + " " + (soundOn ? stringTable[9] : stringTable[10]);
            }
            int y = 104 - ((menuIds.length >> 1) - item) * 15 - 3;
            if (menuIndex == item) {
                screenGraphics.setColor(180, 0, 0);
                screenGraphics.drawRect(27, y - 4, 122, 15);
            }
            textFont.drawString(screenGraphics, label, 88 - (textFont.stringWidth(label) >> 1), y);
        }
        textFont.setPalette(0);
        drawSoftKeyLabels(134, 135);
    }

    /** Keys of the pause screen: up and down wrap, fire or the left soft key chooses. */
    private void handlePauseKey() {
        switch (pendingKey) {
            case 3:
            case 13:
                menuIndex = menuIndex == 0 ? menuIds.length - 1 : menuIndex - 1;
                needsRepaint = true;
                return;
            case 9:
            case 14:
                menuIndex = menuIndex == menuIds.length - 1 ? 0 : menuIndex + 1;
                needsRepaint = true;
                return;
            case 6:
            case 17:
            case 19:
                break;
            default:
                return;
        }
        needsRepaint = true;
        switch (menuIds[menuIndex]) {
            case 109:
                // Back to the kept screen and state; the question clock does not count the pause.
                stage = pausedStage;
                state = pausedState;
                startTime = System.currentTimeMillis();
                resumeQuestionClock();
                requestFullRedraw();
                if (resumeTrack != -1) {
                    playSound(resumeTrack, resumeTrack == 1 || resumeTrack == 2 ? -1 : 1);
                }
                return;
            case 110:
                // The controls page; its back key returns here while a game is paused.
                startScreen(43);
                return;
            case 4:
                soundOn = !soundOn;
                if (soundOn) {
                    requestedSound = 8;
                    requestedSoundLoops = 1;
                } else {
                    haltPlayer();
                }
                return;
            case 112:
                // Leaves the game for the main menu through the loader that reloads its images.
                loadPercent = 0;
                startScreen(49);
                return;
            case 8:
                startScreen(42);
                return;
        }
    }

    /**
     * Keeps the game's result in each category (1 money, 2 questions, 3 opponents eliminated):
     * at most ten records each, the lowest one giving way.
     */
    private void endRound() {
        loadHighScores();
        int[][] ids = { moneyRecordIds, questionRecordIds, eliminatedRecordIds };
        int[][] scores = { moneyRecordScores, questionRecordScores, eliminatedRecordScores };
        int[] results = { prizeMoney, questionNumber - 1, 100 - opponentsLeft };
        for (int category = 0; category < 3; ++category) {
            int lowest = 0;
            for (int row = 0; row < 10; ++row) {
                if (ids[category][row] == -1) {
                    lowest = row;
                    break;
                }
                if (scores[category][row] < scores[category][lowest]) {
                    lowest = row;
                }
            }
            if (ids[category][lowest] == -1 || results[category] > scores[category][lowest]) {
                saveScore(ids[category][lowest], category + 1);
            }
        }
        // The main menu offers the records once one exists.
        initMenuItems();
    }

    /** The records screen (46): one of the three tables at a time, with names and values. */
    private void drawRecordsScreen() {
        if (recordsStale) {
            recordsStale = false;
            loadHighScores();
            if (tableType < 0) {
                tableType = 0;
            }
            rowHeight = 13;
            rowY = 40;
            textX = 20;
            colX = 156;
            returnScreen = recordsFromMenu ? 9 : 49;
            rowCounts = new int[3];
            String[][] names = { moneyRecordNames, questionRecordNames, eliminatedRecordNames };
            int[][] scores = { moneyRecordScores, questionRecordScores, eliminatedRecordScores };
            for (int category = 0; category < 3; ++category) {
                while (rowCounts[category] < 10 && names[category][rowCounts[category]] != null) {
                    rowCounts[category]++;
                }
                // The store keeps them unsorted: the table shows the best first.
                for (int i = 1; i < rowCounts[category]; ++i) {
                    for (int j = i; j > 0 && scores[category][j] > scores[category][j - 1]; --j) {
                        int score = scores[category][j];
                        String name = names[category][j];
                        scores[category][j] = scores[category][j - 1];
                        names[category][j] = names[category][j - 1];
                        scores[category][j - 1] = score;
                        names[category][j - 1] = name;
                    }
                }
            }
        }
        if (!recordsDirty) {
            return;
        }
        recordsDirty = false;
        clearScreen();
        String[] names = tableType == 0 ? moneyRecordNames : tableType == 1 ? questionRecordNames : eliminatedRecordNames;
        int[] scores = tableType == 0 ? moneyRecordScores : tableType == 1 ? questionRecordScores : eliminatedRecordScores;
        String title = stringTable[181 + tableType];
        textFont.setPalette(1);
        textFont.drawString(screenGraphics, title, 88 - (textFont.stringWidth(title) >> 1), 14);
        textFont.setPalette(0);
        cursorSprite.drawFrame(screenGraphics, 5, 86 - (textFont.stringWidth(title) >> 1), 17, 0, 0, 10);
        cursorSprite.drawFrame(screenGraphics, 6, 90 + (textFont.stringWidth(title) >> 1), 17, 0, 0, 6);
        for (int row = 0; row < rowCounts[tableType]; ++row) {
            String value = String.valueOf(scores[row]);
            textFont.drawString(screenGraphics, (row + 1) + ". " + names[row], textX, rowY + row * rowHeight);
            textFont.drawString(screenGraphics, value, colX - textFont.stringWidth(value), rowY + row * rowHeight);
        }
        // The reset is offered when the screen was opened from the main menu.
        drawSoftKeyLabels(132, recordsFromMenu ? 184 : 134);
    }

    /** Keys of the records screen: left and right change table, the soft keys reset and leave. */
    private void handleRecordsKey() {
        switch (pendingKey) {
            case 5:
            case 15:
                tableType = tableType == 0 ? 2 : tableType - 1;
                break;
            case 7:
            case 16:
                tableType = tableType == 2 ? 0 : tableType + 1;
                break;
            case 19:
                if (!recordsFromMenu) {
                    return;
                }
                deleteScores();
                recordsStale = true;
                break;
            case 18:
                tableType = -1;
                loadPercent = 0;
                if (returnScreen == 9) {
                    initMenuItems();
                }
                startScreen(returnScreen);
                return;
            default:
                return;
        }
        recordsDirty = true;
        needsRepaint = true;
    }

    /** The top-prize screen (47): the whole mob is eliminated and the prize is 200 000. */
    private void drawTopPrizeScreen() {
        if (topPrizeSprite == null) {
            loadLibrary("/mob");
            topPrizeSprite = createSprite(2, 0, null);
            releaseLibrary();
            prizeMoney = 200000;
            opponentsLeft = 0;
        }
        redrawMobBoard();
        drawStatus();
        drawAnimation(screenGraphics, topPrizeSprite, 0, stage, 88, 104, 0, 0, 0, true);
        textFont.setPalette(1);
        drawMenuLabel(screenGraphics, 186, 60, textFont);
        textFont.setPalette(0);
        // After two seconds a key leads on.
        if (state == 1) {
            drawMenuLabel(screenGraphics, 157, 150, textFont);
        }
        needsRepaint = true;
    }

    /** Keys of the top-prize screen: once it has shown for two seconds, a key leads on to the host. */
    private void handleTopPrizeKey() {
        if (state == 1 && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            // The host's closing line; advanceState then ends the game with the records.
            startScreen(14);
            dialogStep = 15;
            dialogTextId = 102;
            endedWithWinnings = true;
            dialogDirty = true;
            fullRedraw = true;
            requestedSound = 4;
            requestedSoundLoops = 1;
        }
    }
}
