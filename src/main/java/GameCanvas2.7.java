import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener {
    public static long startTime = 0L;
    public static int stage;
    public static int state;
    public static int frameTimer;
    public static int nextScreen;
    public static int animFrames2;
    public static int animStep2;
    public static boolean needsRepaint;
    public static int counter;
    private static BitmapFont iconSprite;
    public static boolean answerLocked;
    private static BitmapFont cursorSprite;
    private static BitmapFont easyPanelAlt;
    private static BitmapFont answerFont;
    private static BitmapFont textFont;
    private static BitmapFont textFont2;
    private static BitmapFont fontMain;
    private static BitmapFont bannerSprite;
    private static BitmapFont cardSprite;
    private static BitmapFont boxSprite;
    private static BitmapFont slotSprite;
    private static BitmapFont uiSprite;
    public static Image cachedImage;
    public Image backBuffer = null;
    public Image backBuffer2 = null;
    public Graphics backBufferGraphics = null;
    private static int[] cellValues;
    private static int[] buttonIds;
    private static final int[] colorTable2;
    private static final int[] keyMapB;
    private static final int[][] cellBounds;
    private static final int[] cellHeights;
    private static final int[] cellY;
    private static int cycleMax;
    private static int coinCount;
    private static int boxHeight;
    private static int bonus;
    private static int columnCount2;
    private static int countdown;
    private static int bonusFactor;
    private static boolean[] levelFlagsA;
    public static String playerName;
    public static String[] labels;
    public static Graphics screenGraphics;
    private static boolean dirty;
    public static byte[][] encodedTexts;
    public static String[] menuItems;
    public static boolean canvasReady;
    public static int pendingKey;
    private static int keyTimer;
    public static boolean introDone;
    private static int dragStartX;
    private static int dragStartY;
    private static int animOffset;
    private static int animTarget;
    private static int selectedIndex;
    private static int lastSelection;
    public static boolean[] answered;
    public static boolean cardsDirty;
    public static boolean menuVisible;
    private static int timerMin;
    private static int timerSec;
    public static int scrollOffset;
    public static int scrollLimit;
    private static boolean slotsReady;
    private static boolean answerRemoved;
    private static boolean slotsGenerated;
    private static int hoverIndex;
    private static int[] lockedSlots;
    private static int[] lockedValues;
    private static int[] availableSlots;
    private static int bonusCountAtStart;
    private static int bonusCount;
    private static int removedAnswer;
    private static boolean revealMode;
    private static int revealStep;
    private static boolean transitionPending;
    private static int flipCount;
    private static int animStep;
    private static int slotTotal;
    private static int frameToggle;
    private static int cycleCounter;
    public static final int[][] colorTable;
    public static int fillRows;
    public static int colorIndexA;
    public static int colorIndexB;
    public static int colorTick;
    private static int answerChoice;
    private static int animFrame;
    private static int phase;
    private static boolean ballReady;
    private static boolean lockedMode;
    private static boolean lockOnFlipCount;
    private int groupIndex;
    private static int[][] groupSubTypes;
    public static String customText;
    public static int highlightColor;
    public static boolean failed;
    public static int failStage;
    private static int cachedValue;
    private static boolean pickNewText;
    private static boolean stepEnabled;
    private static boolean hasTimer;
    private static boolean animDone;

    /**
     * Cell value 0 is the only one generateSlots picks, markSlotsUsed turns 0 into 2, and 1 is
     * never overwritten here. Mode 1 draws locked cells not yet at 2 plus all 0 cells. Mode 2
     * draws cells at 2. Mode 3 draws locked cells at 2 plus cells listed in availableSlots.
     */
    private void refreshSlots(int mode) {
        for (int slot = 0; slot < cellValues.length; slot++) {
            int group = getCount(slot);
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
                    // A slot already drawn as locked is skipped by this general rule.
                    if (!matched && cellValues[slot] != 1 && cellValues[slot] == 0) {
                        drawSlotMark(group, slot);
                    }
                    break;
                case 2:
                    if (cellValues[slot] != 1 && cellValues[slot] == 2) {
                        // Outside reveal mode the used cell is drawn straight to the screen;
                        // during reveal it goes into the back buffer only.
                        if (revealMode == false) {
                            screenGraphics.setClip(indexOf2(slot + 1, group), cellY[slot], cellBounds[group][1], cellHeights[group]);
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
        // Restores the full 176x208 clip so later drawing is not cut to one cell.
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

    // Returns the row the slot belongs to; leaves the running slot total in slotTotal.
    private int getCount(int slot) {
        int result = 0;
        slotTotal = 0;
        // Walks the row sizes in colorTable2 until the running sum covers slot + 1. With rows of 3
        // and 4, slot 4 stops at row 1 with slotTotal 7. A slot past the last row returns row 0,
        // with slotTotal holding the grand total.
        for (int k = 0; k < colorTable2.length; k++) {
            slotTotal += colorTable2[k];
            if (slotTotal >= slot + 1) {
                result = k;
                break;
            }
        }
        return result;
    }

    /**
     * Every slot helper needs getCount(slot) just before it, because indexOf2 reads slotTotal.
     * They differ in the base frame (20, 5, 10, 15) shifted by keyMapB[group].
     */
    private void drawSlotBack(Graphics graphics, int group, int slot) {
        slotSprite.drawFrame(graphics, 20 - keyMapB[group] + 1, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        slotSprite.drawFrame(graphics, buttonIds[slot], indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
    }

    private void drawSlotHighlight(int group, int slot) {
        screenGraphics.setClip(indexOf2(slot + 1, group), cellY[slot], 2 + cellBounds[group][1], cellHeights[group]);
        slotSprite.drawFrame(screenGraphics, 5 - keyMapB[group] + 1, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        slotSprite.drawFrame(screenGraphics, buttonIds[slot], indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private void drawSlotMark(int group, int slot) {
        screenGraphics.setClip(indexOf2(slot + 1, group), cellY[slot], 1 + cellBounds[group][1], cellHeights[group]);
        slotSprite.drawFrame(screenGraphics, 10 - keyMapB[group] + 1, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        slotSprite.drawFrame(screenGraphics, buttonIds[slot], indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws into graphics, and also onto the screen when flag is set. The button frame used is
     * buttonIds[slot] + 56.
     */
    private void drawSlot(Graphics graphics, int group, int slot, boolean flag) {
        graphics.setClip(indexOf2(slot + 1, group), cellY[slot], 2 + cellBounds[group][1], cellHeights[group]);
        slotSprite.drawFrame(graphics, 15 - keyMapB[group] + 1, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        slotSprite.drawFrame(graphics, 56 + buttonIds[slot], indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        if (flag == true) {
            screenGraphics.setClip(indexOf2(slot + 1, group), cellY[slot], 2 + cellBounds[group][1], cellHeights[group]);
            slotSprite.drawFrame(screenGraphics, 15 - keyMapB[group] + 1, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
            slotSprite.drawFrame(screenGraphics, 56 + buttonIds[slot], indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        }
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private void drawRow(int group, int slot, int index) {
        screenGraphics.setClip(indexOf2(slot + 1, group), cellY[slot], cellBounds[group][1], cellHeights[group]);
        slotSprite.drawFrame(screenGraphics, 10 - keyMapB[group] + 1, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        slotSprite.drawFrame(screenGraphics, groupSubTypes[groupIndex][index] + frameToggle, indexOf2(slot + 1, group), cellY[slot], 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
        // Alternates after every call, so successive draws flip between two frames of the same
        // sub-type.
        frameToggle = (frameToggle == 0) ? 1 : 0;
    }

    private void drawCenterImage() {
        // 88,104 is the centre of the 176x208 screen.
        screenGraphics.drawImage(backBuffer2, 88 - backBuffer2.getWidth() / 2, 104 - backBuffer2.getHeight() / 2, 0);
    }

    /**
     * Leaves this clip set; the caller must restore it.
     */
    private void drawCenterImageClipped(int x, int y, int w, int h) {
        screenGraphics.setClip(x, y, w, h);
        screenGraphics.drawImage(backBuffer2, 88 - backBuffer2.getWidth() / 2, 104 - backBuffer2.getHeight() / 2, 0);
    }

    private void updateCycleTimer() {
        cycleCounter--;
        // Counts down and wraps to cycleMax once it drops below coinCount.
        if (cycleCounter < coinCount) {
            cycleCounter = cycleMax;
        }
        screenGraphics.setClip(0, 0, 176, 26);
        // Paints seven 3-pixel bands in the top strip. Bands with an index below fillRows use the
        // outgoing colour colorIndexB, the rest the incoming colorIndexA. colorTable needs 7 rows
        // of at least 3 colours.
        for (int row = 6; row >= 0; row--) {
            if (fillRows > row) {
                screenGraphics.setColor(colorTable[row][colorIndexB]);
            } else {
                screenGraphics.setColor(colorTable[row][colorIndexA]);
            }
            screenGraphics.fillRect(0, 0 + row * 3, 176, 3);
        }
        // The post-increment makes this fire every fifth call. fillRows steps 6, 4, 2, 0, and on
        // going negative restarts at 6 with the next colour, so the new colour climbs two bands
        // per step. colorIndexA cycles 0, 1, 2.
        if (colorTick++ > 3) {
            colorTick = 0;
            fillRows -= 2;
            if (fillRows < 0) {
                fillRows = 6;
                colorIndexB = colorIndexA;
                colorIndexA++;
                if (colorIndexA > 2) {
                    colorIndexA = 0;
                    colorIndexB = 2;
                }
            }
        }
        slotSprite.drawFrame(screenGraphics, 24, 88, 0, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
    }

    private void markSlotsUsed(int[] slots) {
        bonusCount += slots.length;
        // With lockOnFlipCount and a wrong selection, the picked cells are not marked. They are
        // recorded in availableSlots instead, which refreshSlots(3) reads through isAvailable.
        if (lockOnFlipCount && selectedIndex != correctAnswer(columnCount2)) {
            availableSlots = new int[hoverIndex];
            for (int k = 0, n = 0; n < availableSlots.length; n++) {
                if (cellValues[slots[k]] == 0) {
                    availableSlots[n] = slots[k];
                    k += 2;
                }
            }
        } else {
            // Otherwise each picked free cell becomes 2, and countdown falls by one per cell,
            // never below zero.
            for (int k = 0; k < slots.length; k++) {
                if (cellValues[slots[k]] == 0) {
                    cellValues[slots[k]] = 2;
                    if (countdown > 0) {
                        countdown--;
                    }
                }
            }
        }
    }

    // X position of a slot within its row; slotTotal must hold the row's running total.
    private int indexOf2(int slot, int group) {
        int pos;
        // Callers pass slot + 1 right after getCount(slot), so slotTotal holds the count of slots
        // up to and including this row. With rows of 3 and 4 slots, slot 4 gives 4 - (7 - 5) - 1 =
        // 1, the second column. Without a fresh getCount for the same slot, the column is worked
        // out against another row.
        return (pos = cellBounds[group][0] + (colorTable2[group] - (slotTotal - slot) - 1) * cellBounds[group][1]) + 0;
    }

    /**
     * After slotsReady is cleared, the next call only generates slots; later calls act on the
     * confirm keys 6, 17 or 19. States run 2, 4, 5, 6 and back to 2. The end-of-game branches in 4
     * and 6 are duplicates and must stay in sync.
     */
    private void updateGameState() {
        if (!slotsReady) {
            if (slotsGenerated == false) {
                generateSlots();
            }
            slotsReady = true;
        } else if (slotsReady && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            switch (state) {
                case 2:
                    state = 4;
                    startTime = System.currentTimeMillis();
                    transitionPending = true;
                    // Keeps bonusCount as it was when the round started.
                    bonusCountAtStart = bonusCount;
                    break;
                case 4:
                    // No free cell is left: the rest are marked used, the prize is fixed at 200000
                    // and screen 47 starts.
                    if (countdown == 0) {
                        refreshSlots(2);
                        resetSlots2();
                        bonus = 200000;
                        startScreen(47);
                        hasTimer = false;
                        canvasReady = true;
                        failed = true;
                        slotsReady = false;
                        animFrame = 0;
                        break;
                    }
                    if (transitionPending == false) {
                        state++;
                        transitionPending = true;
                        // The reveal slides in from the right edge (176), and bonusFactor *
                        // boxHeight is added to bonus.
                        revealMode = true;
                        revealStep = 0;
                        animStep = 0;
                        animOffset = 176;
                        bonus += bonusFactor * boxHeight;
                    }
                    break;
                case 5:
                    // Waits until the slide reaches mid-screen (88). Until introDone is set, it
                    // only disables stepping.
                    if (animOffset <= 88) {
                        if (introDone == false) {
                            stepEnabled = false;
                        } else {
                            state++;
                            transitionPending = true;
                        }
                    }
                    break;
                case 6:
                    if (introDone == false) {
                        stepEnabled = false;
                        break;
                    }
                    if (countdown == 0) {
                        refreshSlots(2);
                        resetSlots2();
                        bonus = 200000;
                        startScreen(47);
                        hasTimer = false;
                        canvasReady = true;
                        failed = true;
                        slotsReady = false;
                        animFrame = 0;
                        break;
                    }
                    // Starts a new round. slotsGenerated is cleared so the next call deals fresh
                    // slots.
                    revealMode = true;
                    state = 2;
                    ballReady = true;
                    startScreen(24);
                    transitionPending = true;
                    animFrame = 0;
                    answerChoice = 1;
                    slotsReady = false;
                    slotsGenerated = false;
                    resetSlots2();
                    phase = 2;
                    animFrames2 = 13;
                    animStep2 = 1;
                    break;
            }
        }
        needsRepaint = true;
    }

    private void resetSlots() {
        for (int slot = 0; slot < cellValues.length; slot++) {
            if (lockedMode) {
                // In lockedMode with null lockedSlots, no cell changes.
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
        // Zeroed in every mode, so the next confirm in state 4 or 6 ends the game.
        countdown = 0;
    }

    private void pickFreeSlot() {
        // Removes the lowest of A, B, C that is not correct: A, or B when A is the correct answer.
        for (int k = 0; k < 3; k++) {
            if (correctAnswer(columnCount2) != k) {
                removedAnswer = k;
                break;
            }
        }
        answered[removedAnswer] = false;
    }

    private void drawMessage(String text) {
        uiSprite.drawFrame(screenGraphics, 91, 88, 173, 0, 0, 0);
        textFont.setStyle(1);
        int width = textFont.stringWidth(text);
        textFont.drawString(screenGraphics, text, 88 - (width >> 1), 181);
        setViewport(134, 131);
    }

    private void showAnswerRemoved() {
        resetTiles();
        // Only the first call picks the answer and stamps startTime; later frames just redraw the
        // message.
        if (!answerRemoved) {
            answerRemoved = true;
            pickFreeSlot();
            startTime = System.currentTimeMillis();
        }
        drawMessage(String.valueOf(new StringBuffer().append("RISPOSTA ").append(answerLetter(removedAnswer)).append(" RIMOSSA")));
    }

    public final void pauseGame() {
        // Same confirm keys as updateGameState. The key is consumed at the end by setting
        // pendingKey to -1.
        if (pendingKey == 19 || pendingKey == 17 || pendingKey == 6) {
            reloadAssets();
            lockedMode = true;
            if (lockedSlots != null) {
                for (int n = 0; n < lockedSlots.length; n++) {
                    // lockedValues runs parallel to lockedSlots. Each lock on a wrong answer marks
                    // its cell used.
                    if (lockedValues[n] != correctAnswer(columnCount2)) {
                        cellValues[lockedSlots[n]] = 2;
                    }
                }
            }
            selectedIndex = -1;
            startScreen(21);
            state = 1;
            cardsDirty = true;
            menuVisible = true;
            animDone = true;
            answered[removedAnswer] = false;
            pendingKey = -1;
        }
    }

    private void refreshScreen() {
        drawCenterImage();
        if (slotsGenerated == false) {
            generateSlots();
        }
        if (selectedIndex == correctAnswer(columnCount2)) {
            refreshSlots(1);
            return;
        }
        refreshSlots(3);
    }

    private void generateSlots() {
        int count;
        flipCount = count = chooseFlipCount();
        try {
            // No flips this round; it is still marked generated so callers do not call again.
            if (count == 0) {
                slotsGenerated = true;
                return;
            }
            int n = 0;
            int[] slots = new int[count];
            // countdown drops by one for each cell turned from 0 to 2. When fewer than count are
            // left, the board is filled at once instead. The random loop below ends only after it
            // has found count distinct cells still at 0.
            if (countdown < count) {
                resetSlots();
            } else {
                // Pick distinct random free slots
                while (n < count) {
                    // Any value randomBelow(100) returns is used directly as a cellValues index.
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
            // Errors are only printed. slotsGenerated is still set below, so a failed pick is not
            // retried.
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
        // Only strings of 4 to 6 characters are grouped exactly: "1500" gives "1.500 £" and
        // "200000" gives "200.000 £". Longer strings get a single dot after the third character.
        if (text.length() > 5) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, 3)).append(".").append(text.substring(3, text.length())));
        } else if (text.length() > 4) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, 2)).append(".").append(text.substring(2, text.length())));
        } else if (text.length() > 3) {
            text = String.valueOf(new StringBuffer().append(text.substring(0, 1)).append(".").append(text.substring(1, text.length())));
        }
        drawTextCentered(screenGraphics, String.valueOf(new StringBuffer().append(text).append(" £")), x, y, w, h, lineGap, font);
    }

    public final void renderScreen() {
        int textIndex = 0;
        // A new text from pickTextIndex(75, 77) is chosen only when pickNewText is set. State 0
        // always shows text 78.
        if (pickNewText) {
            pickNewText = false;
            cachedValue = pickTextIndex(75, 77);
        }
        switch (state) {
            case 0:
                textIndex = 78;
                break;
            case 2:
                textIndex = cachedValue;
                break;
            default:
                textIndex = cachedValue;
                break;
        }
        // One-off redraw of the panel, cleared afterwards. handleKey sets it again after a choice
        // change.
        if (ballReady) {
            screenGraphics.setClip(0, 0, 176, 208);
            resetTiles();
            fontMain.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
            resetAnimation();
            setAnimFlags(1);
            if (state == 0) {
                System.out.println("--1--");
                drawPanel(screenGraphics, 3, 10, 170, 48, 0xFFFFFF);
                textFont2.setStyle(0);
                String[] lines = textFont2.wrapText(getExpandedText(textIndex), 164);
                drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
            }
            ballReady = false;
        }
        drawOverlay();
        if (state == 0 || state == 1) {
            // Until animation 5 has played through, each call shows its next frame and returns.
            // handleKey uses the same frame count to ignore confirm keys before then.
            if (++animFrame < uiSprite.getFrameCount(5)) {
                uiSprite.drawAnimFrame(screenGraphics, 5, animFrame, 88, 177, 0, 0, 0);
                return;
            }
            if (state == 0) {
                drawAnimation(screenGraphics, uiSprite, 1, stage, 88, 177, 0, 0, 0, true);
            } else {
                uiSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
            }
            setViewport(134, 135);
            // Choices 1 and 2 swap which panel gets frame 54 or 57, and which font draws text 139
            // and the price.
            if (answerChoice == 1) {
                uiSprite.drawFrame(screenGraphics, 54, 90, 180, 0, 0, 0);
                uiSprite.drawFrame(screenGraphics, 57, 2, 180, 0, 0, 0);
                if (state == 1) {
                    if (animDone == false) {
                        drawAnimation(screenGraphics, uiSprite, 8, stage, 91, 181, 0, 0, 0, false);
                    } else {
                        startScreen(14);
                    }
                }
                drawTextCentered(screenGraphics, getExpandedText(139), 100, 172, 57, 32, 14, answerFont);
                drawPriceText(String.valueOf(new StringBuffer().append(bonus).append("")), 7, 172, 74, 32, 14, easyPanelAlt);
                uiSprite.drawFrame(screenGraphics, 92, 155, 188, 0, 0, 0);
            }
            if (answerChoice == 2) {
                uiSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
                uiSprite.drawFrame(screenGraphics, 54, 2, 180, 0, 0, 0);
                if (state == 1) {
                    if (animDone == false) {
                        drawAnimation(screenGraphics, uiSprite, 8, stage, 3, 181, 0, 0, 0, false);
                    } else {
                        startScreen(14);
                    }
                }
                drawTextCentered(screenGraphics, getExpandedText(139), 100, 172, 57, 32, 14, easyPanelAlt);
                drawPriceText(String.valueOf(new StringBuffer().append(bonus).append("")), 7, 172, 74, 32, 14, answerFont);
                uiSprite.drawFrame(screenGraphics, 92, 67, 188, 0, 0, 0);
            }
        }
    }

    private void handleKey() {
        // Any key in state 2 drops back to state 0 and is handled there in the same call.
        if (state == 2 && pendingKey != -1) {
            state = 0;
        }
        if (state == 0 && pendingKey != -1) {
            switch (pendingKey) {
                // These keys toggle between choice 1 and 2.
                case 5:
                case 7:
                case 15:
                case 16:
                    if (answerChoice == 1) {
                        answerChoice = 2;
                    } else {
                        answerChoice = 1;
                    }
                    ballReady = true;
                    break;
                case 6:
                case 17:
                case 19:
                    if (animFrame >= uiSprite.getFrameCount(5)) {
                        animDone = false;
                        state = 1;
                        startTime = System.currentTimeMillis();
                        canvasReady = true;
                        failed = true;
                        // Choice 1 uses a fixed failStage 10 and highlight 84; choice 2 derives
                        // highlightColor from countdown.
                        if (answerChoice == 1) {
                            failStage = 10;
                            highlightColor = 84;
                            animFrames2 = 7;
                            animStep2 = 1;
                        } else {
                            failStage = 11;
                            highlightColor = bonusByScore(countdown, 79);
                            animFrames2 = 6;
                            animStep2 = 1;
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
        // '}' becomes '£' before scanning, so a raw "##}" is read as the "##£" placeholder. Each
        // pass replaces one token, so a substituted value that itself contains "##" is expanded
        // again. Every "##" needs a character after it, or placeholderToken's charAt throws.
        for (int pos = (text = (raw = menuItems[index]).replace('}', '£')).indexOf("##"); pos != -1; pos = text.indexOf("##")) {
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
        // An unknown token yields "". A null playerName comes out as "null" once appended to the
        // StringBuffer.
        if (key.equals("###")) {
            value = playerName;
        } else if (key.equals("##!")) {
            String amount;
            // A quarter of bonus gets a thousands dot: 200000 / 4 = 50000 gives "50.000 £", and
            // 1500 gives "1.500 £". Three digits or fewer get no dot.
            if ((amount = String.valueOf(bonus / 4)).length() > 4) {
                value = String.valueOf(new StringBuffer().append(amount.substring(0, 2)).append(".").append(amount.substring(2, amount.length())).append(" £"));
            } else if (amount.length() > 3) {
                value = String.valueOf(new StringBuffer().append(amount.substring(0, 1)).append(".").append(amount.substring(1, amount.length())).append(" £"));
            } else {
                value = String.valueOf(new StringBuffer().append(amount).append(" £"));
            }
        } else if (key.equals("##$")) {
            // "##$" and "##£" both give boxHeight.
            value = String.valueOf(new StringBuffer().append(String.valueOf(boxHeight)).append("£"));
        } else if (key.equals("##%")) {
            value = String.valueOf(countdown);
        } else if (key.equals("##@")) {
            value = String.valueOf(new StringBuffer().append(String.valueOf(bonus)).append("£"));
        } else if (key.equals("##&")) {
            value = String.valueOf(bonusFactor);
        } else if (key.equals("##£")) {
            value = String.valueOf(new StringBuffer().append(String.valueOf(boxHeight)).append("£"));
        } else if (key.equals("##/")) {
            value = String.valueOf(new StringBuffer().append(String.valueOf(bonusFactor * boxHeight)).append("£"));
        } else if (key.equals("##*")) {
            value = customText;
        }
        return value;
    }

}
