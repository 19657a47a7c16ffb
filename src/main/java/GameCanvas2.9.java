import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener {
    public static long startTime = 0;
    public static int stage;
    public static int state;
    public static int frameTimer;
    public static int nextScreen;
    public static int animFrames2;
    public static int animDirection;
    public static boolean needsRepaint;
    public static boolean paused;
    private static BitmapFont fontMain;
    private static BitmapFont textFont;
    private static BitmapFont textFont2;
    private static BitmapFont captionFont;
    private static BitmapFont backgroundSprite;
    private static BitmapFont bannerSprite;
    private static BitmapFont iconSprite2;
    private static BitmapFont boxSprite;
    private static BitmapFont boardSprite;
    public static Image backBuffer;
    public Image backgroundImage2 = null;
    private Image footerImage = null;
    private static int[] cellValues;
    private static final int[] slotX;
    private static final int[] slotW;
    private static final int[] slotY;
    private static int colorB;
    public static int[][] levelData;
    private static int bonus;
    private static int columnCount2;
    private static int countdown;
    private static boolean canSave;
    public static int[] colorPalette;
    public static String[] labels;
    public static int lineHeight;
    public static Graphics screenGraphics;
    public static long stateTimer;
    public static boolean gameOver;
    private static boolean dirty;
    public static String[] menuItems;
    private static int frameCount2;
    public static boolean canvasReady;
    public static int pendingKey;
    public static int linesPerPage2;
    public static int pageStart;
    private static int gridX;
    public static int demoTimer;
    public static int lastVariant;
    public static int cheatCounter;
    public static long menuTimestamp;
    public static int activeSlot;
    public static boolean introDone;
    public int rowOffset;
    private static int dragStartX;
    private static int animStep;
    private static int animOffset;
    private static boolean cardSelected;
    public static boolean cardsDirty;
    public static long timeLeft;
    public static int bestScore;
    private static int cursor;
    public static int levelCounter;
    public static int roundCounter;
    private static boolean generated;
    private static boolean viewed;
    private static int activeTile;
    private static int cycleTimer;
    private static int answerChoice;
    private static int frameCount;
    private static int animTarget;
    private static int animHold;
    private static int animDelay;
    private static int cursorPos;
    private static boolean difficultyLocked;
    private static boolean resultsShown;
    private static int actionCode;
    private int groupIndex;
    private static int[][] groupCells;
    private static int[] groupTypes;
    private static boolean roundStarted;
    private static boolean spotActive;
    private static int bestRowY;
    private static int bestRowX;
    private static int headerY;
    private static int creditsIndex;
    private static int spotY2;
    private static int lastAnswer;
    private static boolean spotInit;
    private static int rowCount;
    private static int rowStep;
    private static int lastResult;
    private static int boardWidth;
    private static boolean pendingClear;
    private static int boardHeight;
    private static final int boardCells;
    private static final int scrollStep;
    private static String[] versionLines;
    private static boolean aboutShown;
    public static String appVersion;
    public static int resultCode;
    public static int highlightColor;
    public static boolean failed;
    public static int failStage;
    private static boolean tilesPending;
    private static boolean overlayPending;
    private static boolean perfectScore;
    private static boolean autoAdvance;
    private static boolean bonusPending;
    private static int textX2;
    private static int textY;
    private static int textW;
    private static int textH;
    public String[] textLines;
    private static int animFlags;
    private static int animFrame3;
    private static int animTick;
    public static final int[][] animFrames;
    private static boolean overlayInitPending;
    public static int animCycles;
    private int linesPerPage;
    private int levelIndex;
    private int optionCount;
    private int selectedPage;

    private void drawQuestionText() {
        textFont2.setStyle(2);
        String[] lines;
        // The wrapped text must hold at least one line, because the last index is read directly. A
        // trailing "?" is split from its word as " ?".
        if ((lines = getAnswerLines(146))[lines.length-1].endsWith("?")){
            String last = lines[lines.length-1].substring(0, lines[lines.length-1].length()-1);
            lines[lines.length-1] = last.concat(" ?");
        }
        drawAlignedLines(screenGraphics, lines, 8, 118, 146, 24, textFont2, false);
        // The style is put back to 0 because other text drawn with textFont2 assumes it.
        textFont2.setStyle(0);
    }

    private void drawGame2() {
        switch (state) {
            case 0:
                // The full board redraw happens only on the first frame after roundStarted is set.
                // Later frames redraw only what changes.
                if (roundStarted) {
                    clearSlots();
                    int i = 0;
                    while (i < cellValues.length) {
                        getCount(i);
                        i++;
                    }
                    roundStarted = false;
                    setViewport(134, 131);
                }
                updateCycleTimer();
                break;
            case 1:
                if (roundStarted) {
                    clearSlots();
                    int i = 0;
                    while (i < cellValues.length) {
                        getCount(i);
                        i++;
                    }
                    boxSprite.drawFrame(screenGraphics, 91, 88, 173, 0, 0, 0);
                    String string = menuItems[160 + groupTypes[groupIndex]];
                    textFont.setStyle(1);
                    int w2 = textFont.stringWidth(string);
                    // This centres the caption on x 88. A 40-pixel string starts at x 68.
                    textFont.drawString(screenGraphics, string, 88 - (w2 >> 1), 181);
                    setViewport(134, 131);
                }
                // An empty clip suppresses all drawing until the first highlighted slot sets a
                // real clip. The full 176x208 clip is restored after the spotlights are drawn.
                screenGraphics.setClip(0, 0, 0, 0);
                int n = 0;
                for (int i = 0; i < cellValues.length; i++) {
                    int count = getCount(i);
                    // Cells holding 4 are the ones advanceState marks for the current group. n
                    // numbers them in drawing order, starting at 0.
                    if (cellValues[i] == 4) {
                        // the clip is set around the first highlighted slot only
                        if (!spotActive) {
                            screenGraphics.setClip(indexOf2(i + 1, count) - 15, slotY[i] - 4, 90, 40);
                            spotActive = true;
                        }
                        drawRow(count, i, n++);
                        ++bestRowY;
                    }
                }
                updateCycleTimer();
                drawSpotlights();
                screenGraphics.setClip(0, 0, 176, 208);
                // This is cleared so the next frame sets the clip again around its first
                // highlighted slot.
                spotActive = false;
                break;
            default:
                break;
        }
    }

    private void drawSpotlights() {
        // The image is loaded on first use and kept. Both spotlights draw it centred on their
        // point (anchor 3).
        if (backBuffer==null){
            backBuffer = loadImage("/spotlite.png");
        }
        updateSpotlights();
        screenGraphics.drawImage(backBuffer, bestRowX, headerY, 3);
        screenGraphics.drawImage(backBuffer, creditsIndex, spotY2, 3);
    }

    private void updateSpotlights() {
        // lastAnswer -1 restarts the cycle in inward mode, with positions set on the next call.
        if (lastAnswer == -1) {
            lastAnswer = 1;
            rowCount = 0;
            spotInit = true;
        }
        switch (lastAnswer) {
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
            bestRowX = 26;
            headerY = 59;
            creditsIndex = 150;
            spotY2 = 59;
            lastResult = bestRowX;
            return;
        }
        ++rowCount;
        // Any count is divisible by 1, so the step below runs on every call.
        if (rowCount % 1 == 0) {
            rowCount = 0;
            lastResult += 5;
            // The vertical step is scaled to 150/164 of the horizontal one with integer division,
            // so lastResult 31 gives 4650 / 164 = 28.
            boardWidth = lastResult * 150 / 164;
            if (bestRowX + 20 < 170) {
                // The two spotlights mirror each other about x 88, which is half the 176-pixel
                // width: 26 + d on the left and 150 - d on the right.
                bestRowX = 26 + lastResult;
                creditsIndex = 150 - lastResult;
                if (headerY + 20 < 189) {
                    headerY = 59 + boardWidth;
                    spotY2 = 59 + boardWidth;
                    return;
                }
            }
            else {
                // Setting lastAnswer to -1 makes updateSpotlights reinitialise and switch to the
                // inward sweep on the next frame.
                lastAnswer = -1;
            }
        }
    }

    private void moveSpotlightIn() {
        if (spotInit) {
            spotInit = false;
            // The spotlights start 20 pixels either side of x 88.
            bestRowX = 68;
            headerY = 59;
            creditsIndex = 108;
            spotY2 = 59;
            rowStep = 1;
            return;
        }
        // Step 1 moves the spotlights apart until the left one would pass x 26. Step 2 moves them
        // back until it would pass x 150. Both use the step sizes lastResult and boardWidth kept
        // from the outward phase and drift down by boardWidth each frame. Reaching the bottom
        // limit resets the whole cycle.
        switch (rowStep) {
            case 1: {
                rowCount = 0;
                if (bestRowX - lastResult > 26) {
                    bestRowX -= lastResult;
                    creditsIndex += lastResult;
                    if (headerY + 20 < 189) {
                        headerY += boardWidth;
                        spotY2 = headerY;
                        return;
                    }
                    lastAnswer = -1;
                    return;
                }
                else {
                    rowStep = 2;
                    return;
                }
            }
            case 2: {
                rowCount = 0;
                if (bestRowX + lastResult < 150) {
                    bestRowX += lastResult;
                    creditsIndex -= lastResult;
                    if (headerY + 20 < 189) {
                        headerY += boardWidth;
                        spotY2 = headerY;
                        return;
                    }
                    lastAnswer = -1;
                    return;
                }
                else {
                    rowStep = 1;
                    break;
                }
            }
            default:
                break;
        }
    }

    private void skipIntro() {
        // Keys 6, 17 and 19 all skip. Stage 1 at label 42 is entered with the dialog flagged for
        // rewrapping and redrawing.
        if (pendingKey == 6 || pendingKey == 17 || pendingKey == 19) {
            failStage = 1;
            lastAnswer = -1;
            startScreen(14);
            GameCanvas2.highlightColor = 42;
            GameCanvas2.failed = true;
            GameCanvas2.canvasReady = true;
            resetDialog();
            GameCanvas2.animFrames2 = 1;
            GameCanvas2.animDirection = -1;
        }
    }

    public final void drawControlsScreen() {
        // The screen is drawn once per pendingClear request, not on every frame.
        if (GameCanvas2.pendingClear) {
            clearScreen();
            textFont.setStyle(1);
            drawTextCentered(screenGraphics, labels_get(15), 0, 15, 176, 7, 7, textFont);
            screenGraphics.drawImage(footerImage, 88, 37, 3);
            screenGraphics.drawImage(footerImage, 88, 186, 3);
            drawNumberPad();
            drawSpriteAt(16, 14, captionFont, 7);
            textFont.setStyle(0);
            GameCanvas2.pendingClear = false;
        }
    }

    private void handleMenuKey() {
        // Leaving the menu resets paging to page 1, so the info pages reopen at the start.
        switch (pendingKey) {
            case 18: {
                startScreen(9);
                this.levelIndex = 1;
                boardHeight = 0;
                optionCount = 0;
                break;
            }
            case 19: {
                levelIndex = 1;
                boardHeight = 0;
                optionCount = 0;
                startScreen(44);
                levelIndex = 1;
                break;
            }
            default:
                break;
        }
        GameCanvas2.needsRepaint = true;
    }

    public final void drawNumberPad() {
        String s = " ";
        screenGraphics.setColor(-1);
        textFont2.setStyle(1);
        for (int i = 0; i < levelData.length; ++i) {
            // The box is 21 pixels square and starts 3 pixels left of the entry's x.
            screenGraphics.drawRect(levelData[i][0] - 3, levelData[i][1], 20 + 1, 20 + 1);
            // Only the first five entries get a digit. Captions 126 and 127 are swapped against
            // the loop order, so each stays paired with its digit. Any further entry reuses the
            // previous caption.
            switch (i) {
                case 0: {
                    textFont.drawString(screenGraphics, "2", levelData[i][0] + 5 + 1, levelData[i][1] + 7);
                    s = menuItems[124];
                    break;
                }
                case 1: {
                    textFont.drawString(screenGraphics, "4", levelData[i][0] + 5 + 1, levelData[i][1] + 7);
                    s = menuItems[125];
                    break;
                }
                case 2: {
                    textFont.drawString(screenGraphics, "8", levelData[i][0] + 5 + 1, levelData[i][1] + 7);
                    s = menuItems[127];
                    break;
                }
                case 3: {
                    textFont.drawString(screenGraphics, "6", levelData[i][0] + 5 + 1, levelData[i][1] + 7);
                    s = menuItems[126];
                    break;
                }
                case 4: {
                    textFont.drawString(screenGraphics, "5", levelData[i][0] + 5 + 1, levelData[i][1] + 7);
                    s = menuItems[128];
                    break;
                }
            }
            // The caption is centred under the box, 27 pixels below its top.
            textFont2.drawString(screenGraphics, s, levelData[i][0] + 10 - (textFont2.stringWidth(s) >> 1) - 1, levelData[i][1] + 20 + 1 + 6);
        }
        textFont2.setStyle(0);
    }

    public final void redrawTitle() {
        if (GameCanvas2.pendingClear) {
            drawInfoPage(0, 0, 176, 208);
            drawSpriteAt(1, 15, captionFont, 7);
            GameCanvas2.pendingClear = false;
        }
    }

    public final void drawInfoPage(final int n, final int n2, final int n3, final int n4) {
        final int l = textFont.stringWidth(labels_get(14));
        textFont.setStyle(1);
        textFont.drawString(screenGraphics, labels_get(14), n + (n3 - l >> 1), n2 + n4 / 15);
        final String str = labels_get(17) + labels_get(18) + " \u00a3." + labels_get(19);
        final String[] lines = captionFont.wrapText(str, n3 * 8 / 9);
        // For a 208-pixel page and lineHeight 8 this gives (184 - 28) / 13 = 12 lines. A
        // lineHeight that brings the result to 0 makes the page count below divide by zero.
        this.linesPerPage = (n4 * 8 / 9 - 28) / (5 + lineHeight);
        // This is the page count rounded up, so 30 lines at 12 per page give 3 pages. With no
        // lines the count stays 0 and only the arrows are drawn.
        this.optionCount = lines.length / this.linesPerPage;
        if (lines.length % this.linesPerPage != 0) {
            ++this.optionCount;
        }
        boardHeight = this.linesPerPage * (this.levelIndex - 1);
        if (this.optionCount == 1) {
            drawCenteredLines(lines, 5, lineHeight, captionFont, false);
        }
        else {
            // arrows on both sides of the title show that there are more pages
            int i = n + (n3 - l >> 1) + l + 7;
            int j = n2 + n4 / 15;
            screenGraphics.setColor(16711680);
            screenGraphics.fillTriangle(i, j, i, j + 6, i + 8, j + 3);
            i = n + (n3 - l >> 1) - 12;
            screenGraphics.fillTriangle(i, j, i, j + 6, i - 8, j + 3);
            for (int k = 0; k < this.linesPerPage; ++k) {
                if (boardHeight + k < lines.length) {
                    drawTextCentered(screenGraphics, lines[boardHeight + k], n, n2 + n4 / 9 + 14 + (lineHeight + 5) * k, n3, 5, 5, captionFont);
                }
            }
        }
        textFont.setStyle(0);
    }

    private void handleKeyInput() {
        // Keys 5 and 15 go back a page and keys 7 and 16 go forward. Both wrap between page 1 and
        // optionCount, and the key is always consumed.
        switch (pendingKey) {
            case 5: {
                if (levelIndex != 1) {
                    --this.levelIndex;
                }
                else {
                    levelIndex = optionCount;
                }
                GameCanvas2.pendingClear = true;
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 7: {
                if (levelIndex != optionCount) {
                    ++this.levelIndex;
                }
                else {
                    levelIndex = 1;
                }
                GameCanvas2.pendingClear = true;
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 18: {
                startScreen(9);
                levelIndex = 1;
                boardHeight = 0;
                optionCount = 0;
                break;
            }
            case 19: {
                levelIndex = 1;
                boardHeight = 0;
                optionCount = 0;
                startScreen(43);
                levelIndex = 1;
                boardHeight = 0;
                break;
            }
            case 15: {
                if (levelIndex != 1) {
                    --this.levelIndex;
                }
                else {
                    levelIndex = optionCount;
                }
                GameCanvas2.pendingClear = true;
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 16: {
                if (levelIndex != optionCount) {
                    ++this.levelIndex;
                }
                else {
                    levelIndex = 1;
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
        if (!GameCanvas2.aboutShown) {
            clearScreen();
            // The version comes from the standard MIDlet-Version application property.
            appVersion = ((MIDlet)Gloft1Ctr100.instance).getAppProperty("MIDlet-Version");
            // The twelve labels from 20 to 31 are joined and wrapped once. The result is cached
            // until the screen is left with key 18.
            if (GameCanvas2.versionLines == null) {
                String s = "";
                for (int i = 0; i < 12; ++i) {
                    s += labels_get(20 + i);
                }
                GameCanvas2.versionLines = captionFont.wrapText(s, 176);
            }
            drawVersionLines(captionFont);
            if (GameCanvas2.boardHeight + GameCanvas2.boardCells <= GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
                drawSpriteAt(132, 131, captionFont, 7);
            }
            else {
                drawSpriteAt(132, 134, captionFont, 7);
            }
        }
    }

    private void scrollVersionInfo() {
        switch (pendingKey) {
            case 18: {
                GameCanvas2.boardHeight = 0;
                GameCanvas2.versionLines = null;
                GameCanvas2.aboutShown = false;
                startScreen(9);
                break;
            }
            case 19: {
                GameCanvas2.boardHeight += GameCanvas2.scrollStep;
                GameCanvas2.aboutShown = false;
                GameCanvas2.needsRepaint = true;
                // Scrolling wraps back to the top once the window is more than scrollStep past the
                // last line.
                if (GameCanvas2.boardHeight + GameCanvas2.boardCells > GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
                    GameCanvas2.boardHeight = 0;
                    break;
                }
                break;
            }
        }
    }

    private void drawVersionLines(final BitmapFont font) {
        // The band from y 20 to 178 is filled with black, since the colour's low 24 bits are 0,
        // before the visible lines are redrawn.
        if (GameCanvas2.boardHeight + GameCanvas2.boardCells < GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
            GameCanvas2.screenGraphics.setColor(-16777216);
            GameCanvas2.screenGraphics.fillRect(0, 20, 176, 158);
            int n = GameCanvas2.boardHeight;
            int n2 = 0;
            // Lines are drawn boardCells at a time from boardHeight, each lineHeight + 7 pixels
            // apart. Indices past the end of the text are skipped.
            while (n < GameCanvas2.boardHeight + GameCanvas2.boardCells) {
                if (n < GameCanvas2.versionLines.length) {
                    font.drawString(GameCanvas2.screenGraphics, GameCanvas2.versionLines[n], 88 - (font.stringWidth(GameCanvas2.versionLines[n]) >> 1), 20 + GameCanvas2.lineHeight + n2 * (GameCanvas2.lineHeight + 7));
                }
                ++n;
                ++n2;
            }
            if (GameCanvas2.boardHeight + GameCanvas2.boardCells >= GameCanvas2.versionLines.length + GameCanvas2.scrollStep) {
                GameCanvas2.aboutShown = true;
            }
        }
    }

    public final void paintGame() {
        // A pending tile reset redraws the whole board, so the dialog is flagged to be drawn again
        // on top.
        if (GameCanvas2.tilesPending) {
            resetTiles();
            GameCanvas2.tilesPending = false;
            GameCanvas2.failed = true;
        }
        else if ((GameCanvas2.animFlags & 0x2) != 0x0) {
            repaintRegion(37 + GameCanvas2.animOffset, 52, 140, 156);
        }
        // Stage 15 with countdown 0 rebuilds the board underneath. The overlay and the animation
        // are then drawn over it in that order.
        if (GameCanvas2.failStage == 15 && GameCanvas2.countdown == 0 && boardSprite != null) {
            resetTiles();
            initStars(selectedPage);
            refreshBoard();
            backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
            if (!canvasReady) {
                drawPanel(screenGraphics, textX2, textY, textW, textH, 16777215);
                textFont2.setStyle(0);
                drawTextList(screenGraphics, textLines, textX2, textY, textW, textH, textFont2);
            }
        }
        drawOverlay();
        if (GameCanvas2.failStage == 15 && GameCanvas2.countdown == 0 && boardSprite != null) {
            drawAnimation(screenGraphics, boardSprite, 0, GameCanvas2.stage, 88, 160, 0, 0, 0, true);
        }
        if (GameCanvas2.failStage != 9 && GameCanvas2.failed) {
            setViewport(134, 131);
            redrawIfNeeded();
        }
        else {
            setViewport(134, 131);
        }
        if (GameCanvas2.failStage == 0 && GameCanvas2.overlayPending) {
            iconSprite2.drawFrame(screenGraphics, 12, 88, 173, 0, 0, 0);
            GameCanvas2.overlayPending = false;
        }
        // A repaint is requested on every paint, so this screen redraws continuously.
        GameCanvas2.needsRepaint = true;
        if (!GameCanvas2.autoAdvance && !GameCanvas2.introDone) {
            GameCanvas2.failed = true;
        }
    }

    public final void redrawIfNeeded() {
        if (GameCanvas2.failed) {
            // canvasReady means highlightColor names a new label that must be wrapped again before
            // drawing.
            if (GameCanvas2.canvasReady) {
                // highlightColor is a label index. It is wrapped to 170 pixels, the width of the
                // dialog panel.
                setDialogText(GameCanvas2.highlightColor, 170, -1);
                GameCanvas2.canvasReady = false;
            }
            drawPanel(GameCanvas2.screenGraphics, textX2, textY, textW, textH, 16777215);
            GameCanvas2.textFont2.setStyle(0);
            drawTextList(GameCanvas2.screenGraphics, textLines, textX2, textY, textW, textH, GameCanvas2.textFont2);
            // The panel is redrawn only when failed is set. paintGame sets it again each frame
            // until autoAdvance or introDone is true.
            GameCanvas2.failed = false;
        }
        checkIdleTimeout();
    }

    public final void checkIdleTimeout() {
        // After 3000 ms on one step, the dialog advances by itself once introDone is set, except
        // at stage 8. Before that, the timer is simply restarted.
        if (System.currentTimeMillis() - GameCanvas2.startTime > 3000L && GameCanvas2.failStage != 8) {
            if (!GameCanvas2.introDone) {
                GameCanvas2.startTime = System.currentTimeMillis();
                GameCanvas2.autoAdvance = false;
            }
            else {
                advanceState();
            }
        }
    }

    public final void handleFirePress() {
        if (failStage != 9) {
            if (pendingKey == 6 || pendingKey == 17 || pendingKey == 19) {
                if (!GameCanvas2.introDone) {
                    GameCanvas2.autoAdvance = false;
                }
                else if ((GameCanvas2.animFlags & 0x2) == 0x0) {
                    advanceState();
                }
            }
        }
        else {
            // Stage 9 is a two-way choice, and keys there move the choice instead of advancing.
            toggleConfirmOption();
        }
    }

    public final void toggleConfirmOption() {
        switch (pendingKey) {
            case 5:
            case 7:
            case 15:
            case 16: {
                // answerChoice only ever takes the values 1 and 2.
                GameCanvas2.answerChoice = ((GameCanvas2.answerChoice == 1) ? 2 : 1);
                GameCanvas2.needsRepaint = true;
                break;
            }
            case 6:
            case 17: {
                startScreen(14);
                GameCanvas2.startTime = System.currentTimeMillis();
                GameCanvas2.canvasReady = true;
                GameCanvas2.failed = true;
                if (GameCanvas2.answerChoice == 1) {
                    GameCanvas2.failStage = 10;
                    GameCanvas2.highlightColor = 84;
                }
                else {
                    GameCanvas2.failStage = 11;
                    // answerChoice is reset to 1, so the next choice starts on the first option.
                    GameCanvas2.highlightColor = bonusByScore(GameCanvas2.countdown, 79);
                    GameCanvas2.answerChoice = 1;
                }
                GameCanvas2.needsRepaint = true;
                break;
            }
        }
    }

    public final void advanceState() {
        // The label index moves on by one before the stage logic runs, so a stage that sets no
        // label shows the next label in sequence.
        ++GameCanvas2.highlightColor;
        GameCanvas2.canvasReady = true;
        GameCanvas2.failed = true;
        // Any other animation state is replaced by the overlay animation (bit 0), restarted from
        // its first frame.
        if (GameCanvas2.animFlags != 1) {
            resetAnimation();
            GameCanvas2.animFlags = 1;
        }
        switch (GameCanvas2.failStage) {
            case 0: {
                if (GameCanvas2.highlightColor > 40) {
                    GameCanvas2.highlightColor = 41;
                    failStage = 1;
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas2.highlightColor == 42) {
                    iconSprite2 = null;
                    startScreen(41);
                    GameCanvas2.spotActive = false;
                    GameCanvas2.roundStarted = true;
                    this.groupIndex = 0;
                    GameCanvas2.activeTile = 0;
                    // Every cell of group 0 is marked 4, which drawGame2 in state 1 treats as
                    // highlighted.
                    for (int i = 0; i < GameCanvas2.groupCells[this.groupIndex].length; ++i) {
                        GameCanvas2.cellValues[GameCanvas2.groupCells[this.groupIndex][i]] = 4;
                    }
                    GameCanvas2.animFrames2 = 12;
                    GameCanvas2.animDirection = 1;
                }
                if (GameCanvas2.highlightColor > 43) {
                    if (bonus >= 1000) {
                        resultCode = countUnlocked();
                        // The label is chosen by result: resultCode 2 gives label 61.
                        GameCanvas2.highlightColor = 63 - GameCanvas2.resultCode;
                        GameCanvas2.failStage = 3;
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
                if (bonus >= 1000) {
                    resultCode = countUnlocked();
                    GameCanvas2.highlightColor = 63 - GameCanvas2.resultCode;
                    GameCanvas2.failStage = 3;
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
                GameCanvas2.failStage = 5;
                if (GameCanvas2.columnCount2 == 1) {
                    GameCanvas2.highlightColor = 69;
                    break;
                }
                GameCanvas2.highlightColor = clampRange(69, 70);
                break;
            }
            case 5: {
                GameCanvas2.cardsDirty = true;
                GameCanvas2.cardSelected = false;
                GameCanvas2.difficultyLocked = false;
                GameCanvas2.timeLeft = 25L;
                GameCanvas2.stateTimer = 0L;
                GameCanvas2.gameOver = false;
                startScreen(21);
                GameCanvas2.animFrames2 = 2;
                GameCanvas2.animDirection = -1;
                break;
            }
            case 6: {
                startScreen(23);
                break;
            }
            case 7: {
                GameCanvas2.failStage = 8;
                GameCanvas2.highlightColor = 78;
                break;
            }
            case 8: {
                GameCanvas2.failStage = 9;
                break;
            }
            case 10: {
                if (GameCanvas2.highlightColor > 85) {
                    GameCanvas2.animFrames2 = 1;
                    GameCanvas2.animDirection = -1;
                    if (bonus >= 1000) {
                        resultCode = countUnlocked();
                        if (GameCanvas2.bonusPending) {
                            if (bonus >= 3000) {
                                GameCanvas2.highlightColor = 59;
                            }
                            else if (bonus >= 2000) {
                                GameCanvas2.highlightColor = 58;
                            }
                            else if (bonus >= 1000) {
                                GameCanvas2.highlightColor = 57;
                            }
                            GameCanvas2.bonusPending = false;
                        }
                        else {
                            // When resultCode is 3, the label is replaced only when the bonus
                            // reaches 3000. Otherwise the incremented label is kept.
                            if (GameCanvas2.resultCode != 3) {
                                GameCanvas2.highlightColor = 63 - GameCanvas2.resultCode;
                            }
                            if (bonus >= 3000 && GameCanvas2.resultCode == 3) {
                                GameCanvas2.highlightColor = 63 - GameCanvas2.resultCode;
                            }
                        }
                        GameCanvas2.failStage = 3;
                        break;
                    }
                    startScreen(19);
                    GameCanvas2.animTarget = 3;
                    GameCanvas2.animOffset = 0;
                    break;
                }
                break;
            }
            // This stage always sets perfectScore, while stage 14 sets it only when countdown is
            // 0. Both go to stage 15, with label 102 when countdown is 0 and 99 otherwise.
            case 11: {
                GameCanvas2.perfectScore = true;
                GameCanvas2.failStage = 15;
                if (GameCanvas2.countdown == 0) {
                    GameCanvas2.highlightColor = 102;
                    GameCanvas2.animFrames2 = 4;
                    GameCanvas2.animDirection = 1;
                    break;
                }
                GameCanvas2.highlightColor = 99;
                break;
            }
            case 12: {
                GameCanvas2.failStage = 13;
                GameCanvas2.highlightColor = randomBetween(91, 93);
                break;
            }
            case 13: {
                System.out.println("isGenerated : " + GameCanvas2.generated);
                // Slots are generated only once per generated flag. They are reset on every pass
                // through this stage.
                if (!GameCanvas2.generated) {
                    generateSlots();
                }
                resetSlots2();
                GameCanvas2.resultsShown = true;
                startScreen(27);
                break;
            }
            case 14: {
                GameCanvas2.failStage = 15;
                if (GameCanvas2.countdown == 0) {
                    GameCanvas2.highlightColor = 102;
                    GameCanvas2.perfectScore = true;
                    break;
                }
                GameCanvas2.highlightColor = 99;
                break;
            }
            case 15: {
                if (GameCanvas2.perfectScore) {
                    GameCanvas2.frameCount2 = 0;
                    startScreen(50);
                    endRound();
                    break;
                }
                endRound();
                GameCanvas2.frameCount2 = 0;
                startScreen(49);
                break;
            }
        }
        // The 3-second idle clock restarts here, so an auto-advance happens at most once every 3
        // seconds.
        GameCanvas2.startTime = System.currentTimeMillis();
        GameCanvas2.needsRepaint = true;
    }

    private void setDialogText(final int n, final int n2, final int n3) {
        // Text is placed in a fixed 170x48 panel at (3, 10), and paging restarts at its first
        // line.
        this.textLines = null;
        this.textLines = textFont2.wrapText(labels_get(n), n2);
        GameCanvas2.pageStart = 0;
        GameCanvas2.menuTimestamp = System.currentTimeMillis();
        GameCanvas2.textX2 = 3;
        GameCanvas2.textY = 10;
        GameCanvas2.textW = 170;
        GameCanvas2.textH = 48;
    }

    private int bonusByScore(final int n, final int n2) {
        // countdown falls into 20-wide bands: 81–100 adds 0, down to 21–40, which adds 3. Anything
        // at 20 or below, or above 100, adds 4. Countdown 55 with base 79 gives 81.
        if (n > 80 && n <= 100) {
            return n2 + 0;
        }
        if (n > 60 && n <= 80) {
            return n2 + 1;
        }
        if (n > 40 && n <= 60) {
            return n2 + 2;
        }
        if (n > 20 && n <= 40) {
            return n2 + 3;
        }
        return n2 + 4;
    }

    public final void resetAnimation() {
        GameCanvas2.animFrame3 = 0;
        GameCanvas2.animCycles = 0;
    }

    public final void setAnimFlags(final int n) {
        GameCanvas2.animFlags = n;
    }

    public final void drawOverlay() {
        // The frame is drawn once on init, and overlayPending lets paintGame add icon frame 12 on
        // stage 0 after it.
        if (GameCanvas2.overlayInitPending) {
            GameCanvas2.backgroundSprite.drawFrame(GameCanvas2.screenGraphics, 2, 88, 144, 0, 0, 0);
            GameCanvas2.overlayInitPending = false;
            GameCanvas2.overlayPending = true;
        }
        if ((GameCanvas2.animFlags & 0x1) != 0x0) {
            // Each animFrames row is {sprite frame, hold ticks}; animFrame3 indexes the row and is
            // wrapped to 0 in advanceFrames.
            GameCanvas2.backgroundSprite.drawFrame(GameCanvas2.screenGraphics, GameCanvas2.animFrames[GameCanvas2.animFrame3][0], 88, 144, 0, 0, 0);
            this.advanceFrames();
        }
    }

    public final void advanceFrames() {
        if (GameCanvas2.animCycles < 2 * GameCanvas2.linesPerPage2) {
            // A frame advances only when the tick count before the increment exceeds its hold
            // value, so a frame held for 2 stays up for 4 calls (ticks 0, 1, 2, 3). After 2 *
            // linesPerPage2 full passes, the flags become 4, which clears bits 0 and 1 and stops
            // both the overlay and the region repaint.
            if (GameCanvas2.animTick++ > GameCanvas2.animFrames[GameCanvas2.animFrame3][1]) {
                ++GameCanvas2.animFrame3;
                GameCanvas2.animTick = 0;
            }
            if (GameCanvas2.animFrame3 > GameCanvas2.animFrames.length - 1) {
                ++GameCanvas2.animCycles;
                GameCanvas2.animFrame3 = 0;
            }
        }
        else {
            GameCanvas2.animFlags = 4;
        }
        GameCanvas2.needsRepaint = true;
    }

    public final void resetTiles() {
        clearSlots();
        for (int i = 0; i < cellValues.length; ++i) {
            getCount(i);
        }
    }

    public final void repaintRegion(final int x, int y, int w, int h) {
        // After the clipped centre image, every cell is drawn again, and the clip is restored to
        // the full 176x208 screen.
        drawCenterImageClipped(x, y, w, h);
        int i = 0;
        while (i < cellValues.length) {
            getCount(i);
            ++i;
        }
        GameCanvas2.screenGraphics.setClip(0, 0, 176, 208);
    }
}
