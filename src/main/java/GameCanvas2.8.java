import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * The layout constants assume a 176 by 208 screen, with x 88 as the horizontal centre. All drawing
 * goes through the static screenGraphics.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable,
        PlayerListener {

    public static long startTime = 0L;
    public static int stage;
    public static int state;
    public static int currentScreen;
    public static int nextScreen;
    public static int animStep2;
    public static boolean needsRepaint;
    public static int counter;
    public static boolean answerLocked2;
    private static BitmapFont iconSprite;
    private static BitmapFont textFont;
    private static BitmapFont textFont2;
    private static BitmapFont backgroundSprite;
    private static BitmapFont buttonSprite;
    private static BitmapFont helpPanelAlt;
    private static BitmapFont helpPanel;
    private static BitmapFont cardSprite;
    private static BitmapFont cursorSprite;
    private static BitmapFont iconSprite2;
    private static BitmapFont boxSprite;
    private static BitmapFont boardSprite;
    public static Image backgroundImage;
    public Image imgCenter = null;
    private Image logoImage = null;
    private static int[] buttonIds;
    private static final int[] colorTable2;
    private static int colorB;
    private static int coinCount;
    private static int bonus;
    private static int columnCount2;
    private static int animFrames2;
    private static int easyCount;
    private static int mediumCount;
    private static int hardCount;
    public static String playerName;
    public static int[] colorPalette;
    public static String[] labels;
    public static int lineHeight;
    public static Graphics screenGraphics;
    public static long lastTime;
    public static long currentTime2;
    private static boolean dirty;
    public static InputStream dataStream;
    public static String[] menuItems;
    public boolean inputLocked = false;
    public char keyChar = ' ';
    public static boolean canvasReady;
    public static int pendingKey;
    public static long menuTimestamp;
    public static boolean introDone;
    private static int dragStartY;
    private static int animStep;
    private static int dragStartX;
    private static int selectedIndex;
    private static boolean timerStarted;
    public static boolean hidden;
    public static boolean[] answered;
    public static boolean cardsDirty;
    public static boolean menuVisible;
    public static long timeLeft;
    public static int bestScore;
    private static int pendingAction;
    private static boolean actionPending;
    public static boolean bonusMode;
    public static int bonusRow;
    public static int bonusColumn;
    private static boolean roundActive;
    private static int hoverIndex;
    private static int bonusCount;
    private static int choiceScore;
    private static int choiceStreak;
    private static int animFrame;
    private static int choiceTotal;
    private static int choiceLimit;
    private static int choiceOffset;
    private static int choiceStep;
    private static int choiceTimer;
    private static int activeTile;
    private static int animHold;
    private static boolean blinkLocked;
    /**
     * slotLocked and slotRating are parallel arrays indexed by slot; a rating is written when its
     * slot is locked.
     */
    private static boolean[] slotLocked;
    private static int[] slotRating;
    public static boolean cancelRequested;
    public static boolean endRequested;
    private static int countdown;
    private static int cursorPos;
    private static boolean menuDirty;
    private static boolean answerLocked;
    private static boolean returnPending;
    private static boolean resultsShown;
    private static int actionCode;
    public static final int[] menuItems3;
    private static boolean revealPending;
    private static boolean musicPlaying;
    public static int highlightColor;
    public static boolean failed;
    public static int failStage;
    private static boolean hintVisible;
    private static boolean menuAnimPending;
    private static boolean animDone;

    private void paintMenu() {
        int i = 0;
        switch (state) {
            case 0:
                if (menuDirty) {
                    resetTiles();
                    backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    // resetSlots3 leaves animHold at 3, which is past the last row. It is wrapped
                    // to row 0 on the next full redraw.
                    if (animHold == 3) {
                        animHold = 0;
                    }
                    countdown = countUnlocked();
                    // Rows are 26 px apart, and the start moves down as fewer slots stay free.
                    // Three free slots give rows at 118, 144 and 170. One free slot gives a single
                    // row at 158.
                    cursorPos = 178 - 20 * countdown;
                    for (int row = 0; row < countdown; row++) {
                        if (row == animHold) {
                            cursorSprite.drawFrame(screenGraphics, 1, 88, cursorPos + row * 26, 0, 0, 0);
                        } else {
                            cursorSprite.drawFrame(screenGraphics, 0, 88, cursorPos + row * 26, 0, 0, 0);
                        }
                    }
                    for (int slot = 0; slot < slotLocked.length; slot++) {
                        if (!slotLocked[slot]) {
                            textFont2.setPalette(1);
                            // i counts only the free slots drawn so far, so labels stack with no
                            // gaps even when a slot between them is locked.
                            drawIndexedText(screenGraphics, 54 + slot, cursorPos + i * 26 + 10, textFont2);
                            textFont2.setPalette(0);
                            i++;
                        }
                    }
                    // animHold is a row number but indexes slots here. If that slot is locked, the
                    // first free slot at or after it is described. If none is free, no panel is
                    // drawn.
                    if (slotLocked[animHold]) {
                        int freeSlot = animHold;
                        for (int slot = animHold; slot < slotLocked.length; slot++) {
                            if (!slotLocked[freeSlot]) {
                                drawPanel(screenGraphics, 3, 10, 170, 48, 16777215);
                                textFont2.setPalette(0);
                                String[] lines = textFont.wrapText(getExpandedText(176 + freeSlot), 170);
                                drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                                break;
                            }
                            freeSlot++;
                        }
                    } else {
                        drawPanel(screenGraphics, 3, 10, 170, 48, 16777215);
                        textFont2.setPalette(0);
                        String[] lines = textFont.wrapText(getExpandedText(176 + animHold), 170);
                        drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                    }
                    resetAnimation();
                    menuAnimPending = false;
                    setAnimFlags(1);
                    menuDirty = false;
                }
                setViewport(134, 135);
                // After 4000 ms, and until introDone is set, the description panel is redrawn on
                // every paint, not just when menuDirty is set.
                if (System.currentTimeMillis() - menuTimestamp > 4000L && !introDone) {
                    hintVisible = false;
                    drawChoiceText();
                }
                drawOverlay();
                break;
            case 1:
                if (menuDirty) {
                    resetTiles();
                    backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    for (int row = 0; row < countdown; row++) {
                        if (row == animHold) {
                            cursorSprite.drawFrame(screenGraphics, 1, 88, cursorPos + row * 26, 0, 0, 0);
                        } else {
                            cursorSprite.drawFrame(screenGraphics, 0, 88, cursorPos + row * 26, 0, 0, 0);
                        }
                    }
                    for (int slot = 0; slot < slotLocked.length; slot++) {
                        if (!slotLocked[slot]) {
                            textFont2.setPalette(1);
                            drawIndexedText(screenGraphics, 54 + slot, cursorPos + i * 26 + 10, textFont2);
                            textFont2.setPalette(0);
                            i++;
                        }
                    }
                }
                if (!animDone) {
                    drawAnimation(screenGraphics, cursorSprite, 1, stage, 88, cursorPos + animHold * 26, 0, 0, 0, false);
                } else {
                    int labelRow;
                    for (int row = 0; row < countdown; row++) {
                        if (row == animHold) {
                            cursorSprite.drawFrame(screenGraphics, 1, 88, cursorPos + row * 26, 0, 0, 0);
                        } else {
                            cursorSprite.drawFrame(screenGraphics, 0, 88, cursorPos + row * 26, 0, 0, 0);
                        }
                    }
                    labelRow = 0;
                    for (int slot = 0; slot < slotLocked.length; slot++) {
                        if (!slotLocked[slot]) {
                            textFont2.setPalette(1);
                            drawIndexedText(screenGraphics, 54 + slot, cursorPos + labelRow * 26 + 10, textFont2);
                            textFont2.setPalette(0);
                            labelRow++;
                        }
                    }
                    // Any exception while mapping the row to a slot is swallowed. The confirm
                    // frame and the reset of animHold and menuDirty below still run.
                    try {
                        int lockedCount = 0;
                        int slot = 0;
                        if (countdown == 3) {
                            startOption(animHold);
                            slotLocked[animHold] = true;
                            // The rating stored is the current columnCount2, which
                            // hasDuplicateRating later compares against.
                            slotRating[animHold] = columnCount2;
                        } else if (countdown == 2) {
                            // map the highlighted row to its slot by skipping the locked ones before it
                            while (true) {
                                if (slot > animHold) {
                                    // lockedCount + (slot - 1) equals lockedCount + animHold. With
                                    // slot 0 locked and row 0 highlighted, lockedCount is 1, so
                                    // slot 1 is chosen. With slot 2 locked and row 1 highlighted,
                                    // lockedCount is 0, so slot 1 is chosen.
                                    startOption(lockedCount + (slot - 1));
                                    slotLocked[lockedCount + (slot - 1)] = true;
                                    slotRating[lockedCount + (slot - 1)] = columnCount2;
                                    break;
                                }
                                if (slotLocked[slot]) {
                                    lockedCount++;
                                }
                                slot++;
                            }
                        } else if (countdown == 1) {
                            // Every free slot at or after animHold is locked and rated. With
                            // countdown at 1 there is at most one.
                            for (slot = animHold; slot < slotLocked.length; slot++) {
                                if (!slotLocked[slot]) {
                                    startOption(slot);
                                    slotLocked[slot] = true;
                                    slotRating[slot] = columnCount2;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    cursorSprite.drawFrame(screenGraphics, 11, 88, cursorPos + animHold * 26, 0, 0, 0);
                    // menuDirty is cleared, so case 1 skips its full redraw on later paints until
                    // something sets it again.
                    animHold = 0;
                    menuDirty = false;
                }
        }

    }

    private void drawChoiceText() {
        try {
            int slot = 0;
            int lockedCount = 0;
            drawPanel(screenGraphics, 3, 10, 170, 48, 16777215);
            textFont2.setPalette(0);
            if (countdown == 3) {
                String[] lines = textFont.wrapText(getExpandedText(176 + animHold), 170);
                drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
            } else if (countdown == 2) {
                while (true) {
                    if (slot > animHold) {
                        String[] lines = textFont.wrapText(getExpandedText(176 + (lockedCount + (slot - 1))), 170);
                        drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                        break;
                    }
                    if (slotLocked[slot]) {
                        lockedCount++;
                    }
                    slot++;
                }
            } else if (countdown == 1) {
                int freeSlot = animHold;
                // Unlike the countdown 2 branch there is no break, so every free slot from
                // animHold onward gets drawn. With one free slot that is at most one.
                for (int index = animHold; index < slotLocked.length; index++) {
                    if (!slotLocked[freeSlot]) {
                        String[] lines = textFont.wrapText(getExpandedText(176 + freeSlot), 170);
                        drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
                    }
                    freeSlot++;
                }
            }
        } catch (Exception ignored) {
        }

    }

    private void handleFire() {
        try {
            // The first confirm press while blinkLocked is set only clears the lock.
            if (pendingKey == 6 && blinkLocked) {
                blinkLocked = false;
            } else if (pendingKey == -1 || !blinkLocked) {
                if (state != 1) {
                    switch (pendingKey) {
                        case 6:
                        case 17:
                        case 19:
                            // bonus is reduced by 1000 with no lower bound, and state is advanced
                            // without a range check.
                            bonus -= 1000;
                            state++;
                            nextScreen = 14;
                            animStep2 = 1;
                        default:
                    }

                    // A repaint is requested for any key outside state 1, not only for 6, 17 and
                    // 19.
                    needsRepaint = true;
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Only 0, 1, 2 and 10 do anything; other values leave all state unchanged.
     */
    private void startOption(int option) {
        switch (option) {
            case 0:
                endRequested = true;
                // The index from getSelectedAnswer is both selected and marked false in answered.
                selectedIndex = getSelectedAnswer(columnCount2);
                answered[getSelectedAnswer(columnCount2)] = false;
                hidden = true;
                timerStarted = false;
                // State 3 makes paintGame2 draw the reveal of the answer.
                state = 3;
                startTime = System.currentTimeMillis();
                answerLocked = false;
                stage = 21;
                cardsDirty = true;
                needsRepaint = true;
                setViewport(134, 134);
                nextScreen = 10;
                animStep2 = 1;
                break;
            case 1:
                cancelRequested = true;
                startScreen(21);
                state = 1;
                cardsDirty = true;
                menuVisible = true;
                animDone = true;
                reloadAssets();
                nextScreen = 2;
                animStep2 = -1;
                break;
            case 2:
                startScreen(32);
                reloadAssets();
                nextScreen = 2;
                animStep2 = -1;
                break;
            case 10:
                startTime = System.currentTimeMillis();
                startScreen(33);
                returnPending = true;
                state = 0;
                roundActive = false;
                cardsDirty = true;
                nextScreen = 2;
                animStep2 = -1;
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
     * True once two or more slots hold the current columnCount2 as rating. After resetSlots3 every
     * rating is 0, so if columnCount2 is 0 the unlocked slots also count.
     */
    public final boolean hasDuplicateRating() {
        int count = 0;
        for (int slot = 0; slot < slotRating.length; slot++) {
            if (slotRating[slot] == columnCount2) {
                count++;
            }
        }
        if (count >= 2) {
            return true;
        }
        return false;
    }

    public final void resetSlots3() {
        for (int slot = 0; slot < slotLocked.length; slot++) {
            slotLocked[slot] = false;
            slotRating[slot] = 0;
        }
        // 3 is past the last row index; paintMenu turns it back into row 0 before drawing.
        animHold = 3;
    }

    public final void paintHelpScreen() {
        int offset;
        switch (state) {
            case 0:
                // returnPending makes these one-shot draws; case 0 then falls through to default,
                // which only breaks.
                if (returnPending) {
                    showMessage();
                    returnPending = false;
                    setViewport(134, 131);
                }
            default:
                break;
            case 1:
                initLevel();
                break;
            case 2:
                if (returnPending) {
                    offset = 0;
                    refreshScreen();
                    boxSprite.drawFrame(screenGraphics, 91, 88, 173, 0, 0, 0);
                    // The label is centred on x 88 by subtracting half its width.
                    String text = new StringBuffer().append(menuItems[180]).append(" ").append(String.valueOf(hoverIndex)).toString();
                    textFont.setPalette(1);
                    int width = textFont.stringWidth(text);
                    textFont.drawString(screenGraphics, text, 88 - (width >> 1), 182);
                    textFont.setPalette(0);
                    returnPending = false;
                    setViewport(134, 131);
                }
        }

    }

    public final void showMessage() {
        resetTiles();
        drawOverlay();
        drawPanel(screenGraphics, 3, 10, 170, 48, 16777215);
        textFont2.setPalette(0);
        String[] lines = textFont.wrapText(getExpandedText(179), 170);
        drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
    }

    private void updateInput() {
        // In state 1 with nothing selected, this call only picks the first true entry of answered
        // and handles no key. If no entry is true, selectedIndex stays -1.
        if (state == 1 && selectedIndex == -1) {
            for (int index = 0; index < answered.length; index++) {
                if (answered[index]) {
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
                    returnPending = true;
                    if (state == 0) {
                        cardsDirty = true;
                        menuVisible = true;
                        ++state;
                        animDone = true;
                        reloadAssets();
                    } else if (state == 2) {
                        cardsDirty = true;
                        startScreen(21);
                        state = 1;
                        menuVisible = true;
                        animDone = true;
                        reloadAssets();
                    } else {
                        ++state;
                        answerLocked = true;
                        lastTime = currentTime2;
                    }
                    break;
                case 7:
                case 9:
                case 14:
                    if (state == 1) {
                        moveSelection(1);
                    }
            }

            // Set for every key in this branch, including keys that change nothing.
            needsRepaint = true;
        }
    }

    private void drawTitle() {
        screenGraphics.setColor(-16777216);
        // Clears the whole 176 by 208 screen to black before the title is drawn.
        screenGraphics.fillRect(0, 0, 176, 208);
        textFont.setPalette(1);
        drawCenteredLinesAt(
                textFont.wrapText(getExpandedText(153), 150),
                40, 40, 150, 35, 7, lineHeight + 4, textFont, false);
        screenGraphics.drawImage(logoImage, 60, 150, 0);
        String text;
        if (!inputLocked) {
            // While input is open, keyChar is shown after the name as the character being entered.
            text = new StringBuffer().append(playerName).append(keyChar).toString();
        } else {
            text = playerName;
        }

        drawTextCentered(screenGraphics, text, 45, 150, 150, 25, 13, textFont);
        textFont.setPalette(0);
    }

    public final void resetAll2() {
        resetAll();
        resetLevel();
        resetSlots3();
        resetState();
    }

    public final void resumeIfPending() {
        if (resultsShown) {
            drawCenterImage();
            moveHighlight(1);
            resultsShown = false;
            setViewport(134, 131);
        }

        updateCycleTimer();
    }

    private void startPendingGame() {
        if (pendingKey == 6 || pendingKey == 17 || pendingKey == 19) {
            startScreen(14);
            if (animFrames2 == 1) {
                // The char literals widen to int: 97 when animFrames2 is 1, otherwise 95.
                highlightColor = '\u0061';
            } else {
                highlightColor = '_';
            }

            failStage = 14;
            failed = true;
            canvasReady = true;
            startTime = System.currentTimeMillis();
            // Consumes the key so the same press is not handled again.
            pendingKey = -1;
        }

        needsRepaint = true;
    }

    public final void drawMenuList() {
        int spacing = 0;
        Object unusedObject = null;
        clearScreen();
        String[] lines = textFont.wrapText(getExpandedText(190), 220);
        for (int line = 0; line < lines.length; ++line) {
            int x = 88 - (textFont.stringWidth(lines[line]) >> 1);
            // Each wrapped line sits 7 px lower than plain lineHeight spacing, so line n is at 40
            // + n * (lineHeight + 7).
            textFont.drawString(screenGraphics, lines[line], x, 40 + spacing + lineHeight * line);
            spacing += 7;
        }

        int y = 0;
        int x = 0;
        int itemCount = menuItems3.length;
        textFont.setPalette(1);
        for (int item = 0; item < itemCount; ++item) {
            String label = menuItems[menuItems3[item]];
            x = 88 - (textFont.stringWidth(label) >> 1);
            if (itemCount % 2 == 1) {
                // Items are 15 px apart around y 104. Three items give y 86, 101 and 116. Four
                // items give y 78, 93, 108 and 123.
                y = 104 - ((itemCount >> 1) - item) * 15 - 3;
            } else {
                y = 104 - ((itemCount >> 1) - item) * 15 + 4;
            }

            // The highlight rectangle starts 4 px above the text baseline and is 15 px tall,
            // matching the item spacing.
            if (actionCode == item) {
                screenGraphics.setColor(180, 0, 0);
                screenGraphics.drawRect(27, y - 4, 122, 15);
            }

            textFont.drawString(screenGraphics, label, x, y);
        }
        textFont.setPalette(0);

        setViewport(134, 135);
    }

    public final void handleDifficultyKey() {
        // Keys 13 and 3 move up and wrap to the last item. Keys 14 and 9 move down and wrap to 0.
        // Other keys are ignored without a repaint.
        if (pendingKey != 13 && pendingKey != 3) {
            if (pendingKey == 14 || pendingKey == 9) {
                ++actionCode;
                if (actionCode > menuItems3.length - 1) {
                    actionCode = 0;
                }

                needsRepaint = true;
            } else if (pendingKey == 17 || pendingKey == 6 || pendingKey == 19) {
                // Each choice totals 18: 8+6+4, 5+7+6 and 4+5+9. An out-of-range actionCode keeps
                // the previous counts but still starts screen 13.
                switch (actionCode) {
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
                // actionCode is left at 1 whatever was chosen, so the next visit starts with that
                // entry highlighted.
                actionCode = 1;
                startScreen(13);
            }
        } else {
            --actionCode;
            if (actionCode < 0) {
                actionCode = menuItems3.length - 1;
            }

            needsRepaint = true;
        }
    }

    public final void paintGame2() {
        switch (state) {
            case 1:
                resetTiles();
                int col;
                int row;
                if (timeLeft <= 5L) {
                    // 2500 entries make one 50 by 50 ARGB tile; colorPalette must hold at least
                    // that many. A 5 by 5 grid of tiles covers 250 by 250, more than the screen.
                    // The tile colour depends on whether counter beats bestScore.
                    if (counter > bestScore) {
                        for (col = 0; col < 2500; ++col) {
                            colorPalette[col] = 2018581409;
                        }

                        for (col = 0; col < 5; ++col) {
                            for (row = 0; row < 5; ++row) {
                                screenGraphics.drawRGB(colorPalette, 0, 50, col * 50, row * 50, 50, 50, true);
                            }
                        }
                    } else {
                        for (col = 0; col < 2500; ++col) {
                            colorPalette[col] = 2023824155;
                        }

                        for (col = 0; col < 5; ++col) {
                            for (row = 0; row < 5; ++row) {
                                screenGraphics.drawRGB(colorPalette, 0, 50, col * 50, row * 50, 50, 50, true);
                            }
                        }
                    }
                }

                boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
                drawNumber(animFrames2, 5, 46, 20, 18, 12, iconSprite);
                paintHud();
                backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 188, 176, 20);
                if (selectedIndex != -1) {
                    helpPanel.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    // Answer columns are 55 px wide and start at x 8, so the three highlights sit
                    // at 8, 63 and 118.
                    helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
                }

                drawPromptText();

                for (col = 0; col < 3; ++col) {
                    if (answered[col]) {
                        if (col == selectedIndex) {
                            drawSlot(col + 1, 4);
                        } else {
                            drawSlot(col + 1, 1);
                        }
                    }
                }
                textFont2.setPalette(1);
                textFont2.setPalette(0);

                setViewport(134, 185);
                // A cursor move queued during the frame is applied only after the full redraw, so
                // it is drawn on top of it.
                if (actionPending) {
                    moveCursor(pendingAction);
                    actionPending = false;
                    pendingAction = -1;
                }
                break;
            case 2:
                if (musicPlaying) {
                    resetTiles();
                    backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    musicPlaying = false;
                }

                if (selectedIndex != -1) {
                    // Only the answer area, from y 113 to the bottom, is repainted while the
                    // reveal runs. The clip is restored to the whole screen afterwards.
                    screenGraphics.setClip(0, 113, 176, 95);
                    if (!animDone) {
                        backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                        screenGraphics.setClip(0, 113, 176, 95);
                        drawBackdrop();
                        helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
                        drawAnimation(screenGraphics, helpPanel, 0, 2, 8 + selectedIndex * 55, 148, 0, 0, 0, false);
                        drawOptions();
                    } else if (revealPending) {
                        drawBackdrop();
                        helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
                        // startTime is taken once, on the first reveal frame after timerStarted
                        // was cleared.
                        if (!timerStarted) {
                            timerStarted = true;
                            startTime = System.currentTimeMillis();
                        }
                        helpPanel.drawFrame(screenGraphics, 16, 8 + selectedIndex * 55, 148, 0, 0, 0);
                        drawOptions();
                        revealPending = false;
                    }
                    screenGraphics.setClip(0, 0, 176, 208);
                }
                break;
            case 3:
                if (musicPlaying) {
                    resetTiles();
                    backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                    musicPlaying = false;
                }

                if (!animDone) {
                    drawBackdrop();
                    drawSelector();
                    drawOptions();
                    drawAnimation(screenGraphics, helpPanel, 1, 3, 8 + getSelectedAnswer(columnCount2) * 55, 148, 0, 0, 0, false);
                    drawSlot(getSelectedAnswer(columnCount2) + 1, 2);
                    // The correct answer is drawn with palette 2. A different chosen answer is
                    // also drawn, with palette 3.
                    if (selectedIndex != getSelectedAnswer(columnCount2)) {
                        drawSlot(selectedIndex + 1, 3);
                    }
                } else if (revealPending) {
                    drawBackdrop();
                    drawSelector();
                    drawOptions();
                    helpPanel.drawFrame(screenGraphics, 27, 8 + getSelectedAnswer(columnCount2) * 55, 148, 0, 0, 0);
                    drawSlot(getSelectedAnswer(columnCount2) + 1, 2);
                    revealPending = false;
                    if (selectedIndex != getSelectedAnswer(columnCount2)) {
                        drawSlot(selectedIndex + 1, 3);
                    }
                }
                setViewport(134, 185);
        }

    }

    private void drawSelector() {
        if (selectedIndex == getSelectedAnswer(columnCount2)) {
            helpPanel.drawFrame(screenGraphics, 1, 8 + selectedIndex * 55, 148, 0, 0, 0);
        } else {
            helpPanel.drawFrame(screenGraphics, 29, 8 + selectedIndex * 55, 148, 0, 0, 0);
            helpPanel.drawFrame(screenGraphics, 1, 8 + getSelectedAnswer(columnCount2) * 55, 148, 0, 0, 0);
        }

    }

    private void drawBackdrop() {
        boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
        drawNumber(animFrames2, 5, 46, 20, 18, 12, iconSprite);
        paintHud();
        helpPanel.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
    }

    private void drawOptions() {
        drawPromptText();

        for (int option = 0; option < 3; ++option) {
            if (answered[option]) {
                if (option == selectedIndex) {
                    drawSlot(option + 1, 4);
                } else {
                    drawSlot(option + 1, 1);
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

                // At least one entry of answered must be true, or this loop and the one under case
                // 1 never end. An index of -1 also works here: it steps to 2 in this branch and to
                // 0 in the other.
                while (!answered[selectedIndex]) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 2;
                    }
                }
                break;
            case 1:
                selectedIndex = (selectedIndex + 1) % 3;

                while (!answered[selectedIndex]) {
                    selectedIndex = (selectedIndex + 1) % 3;
                }
        }

        if (selectedIndex != -1) {
            helpPanel.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
            helpPanel.drawFrame(screenGraphics, 28, 8 + selectedIndex * 55, 148, 0, 0, 0);
        }

        drawPromptText();

        for (int option = 0; option < 3; ++option) {
            if (answered[option]) {
                if (option == selectedIndex) {
                    drawSlot(option + 1, 4);
                } else {
                    drawSlot(option + 1, 1);
                }
            }
        }

    }

    private void drawSlot(int slot, int palette) {
        textFont2.setPalette(palette);
        if (bonusMode) {
            // slot is 1-based. Text starts at x 13, 68 or 123. In bonusMode the text comes from
            // bonusColumn instead of columnCount2.
            drawAlignedLines(screenGraphics, getAnswerTextLines(bonusColumn, slot, 55), 13 + 55 * (slot - 1), 148, 55, 40, textFont2, true);
        } else {
            drawAlignedLines(screenGraphics, getAnswerTextLines(columnCount2, slot, 55), 13 + 55 * (slot - 1), 148, 55, 40, textFont2, true);
        }

        // Other drawing code assumes palette 0, so it is restored after each slot.
        textFont2.setPalette(0);
    }

}
