import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener {
    public static long stageStartTime = 0L;
    public static int gameMode;
    public static int state;
    public static int mode;
    public static int subMode;
    public static boolean needsRepaint;
    public static int frameCounter;
    private static BitmapFont frameSprite;
    private static BitmapFont footerSprite;
    public static boolean menuActive;
    private static BitmapFont textFont2;
    private static BitmapFont overlaySprite;
    private static BitmapFont panelSprite;
    private static BitmapFont spinSprite;
    private static BitmapFont bannerSprite;
    private static BitmapFont boxSprite;
    private static int tick;
    public static int[][] levelData;
    private static int posX;
    private static int posY;
    private static int stepCount;
    private static int stepLimit;
    private static int soundVolume;
    private static int bonus;
    private static int columnCount2;
    private static int countdown;
    private static int holdTime;
    private static int holdCount;
    private static int holdStep;
    public static String[] textLines;
    public static int lineHeight;
    public static Graphics screenGraphics;
    public static long gameStart;
    public static long elapsedTime;
    private static boolean initialized;
    public static boolean backPressed;
    public static InputStream dataStream;
    public static String[] menuItems;
    public static boolean stateChanged;
    public static int pendingKey;
    public static int linesPerPage;
    public static int pageStart;
    public static Random random;
    private static int visibleLineCount;
    public static int lastGameMode;
    public static int lastMenuState;
    public static int lastState;
    public static long pageTimestamp;
    public static int scrollTime;
    public static boolean lastPageReached;
    public int wordOffset;
    private static int keyLockMask;
    private static int sliderX;
    private static final int[] speedTable;
    private static int mediumCount;
    private static int groupCount;
    private static int columnCount;
    private static boolean lifelineUsed;
    public static boolean spinPending;
    private static int answeredCount;
    private static boolean loaded;
    public static boolean[] answered;
    public static boolean cardsDirty;
    public static final int[] menuPositions;
    private static int cursor;
    private static boolean resultShown;
    private static boolean dirty;
    private static boolean bonusPending;
    private static int numberOffset;
    private static int exitDelay;
    private static boolean addOffset;
    public static int musicVolume;
    public static boolean fullRedraw;
    public static int menuState;
    private static boolean pageAdvanced;
    private static boolean introAnimDone;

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
        // Shifting right by one unsigned clears the sign bit, so the remainder is never negative
        // and the result stays within [min, max]. Example: min 3, max 5 gives 3 + n % 3, which is
        // 3, 4 or 5. Needs the shared random to be set and max >= min.
        return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
    }

    public final int elapsedSeconds() {
        long now = System.currentTimeMillis();
        return (int) ((now - gameStart) / 1000L - elapsedTime);
    }

    /** Draws a framed box filled with the given color, with a ">>" marker in the lower right corner. */
    private void drawBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width, height);
        int tileWidth = frameSprite.moduleWidth(0);
        int sideHeight = frameSprite.moduleHeight(1);
        int rowY = y + frameSprite.moduleHeight(0);
        int colX = x;
        int sideWidth = frameSprite.moduleWidth(1);
        // Every section resets the clip to the full 176x208 screen before narrowing it again.
        graphics.setClip(0, 0, 176, 208);
        // The 6-pixel inset on both sides keeps the top edge tiles from painting over the corner
        // pieces. Tiling stops 10 pixels short of the right edge for the same reason.
        graphics.setClip(x + 6, y, width - 12, height);
        int right = colX + width;
        for (; colX < right - 10; colX += tileWidth) {
            frameSprite.drawModule(graphics, 0, 0, colX, y, 0, 0, 0);
        }
        graphics.setClip(0, 0, 176, 208);
        int bottom = rowY + height;
        graphics.setClip(x, y, width, height - 6);
        // The side pieces and the fill go in rows of the side module's height. The clip ends 6
        // pixels short so the bottom corners stay clear.
        for (; rowY < bottom - 10; rowY += sideHeight) {
            frameSprite.drawModule(graphics, 0, 1, x, rowY, 0, 0, 0);
            graphics.setColor(color);
            graphics.fillRect(x + sideWidth, rowY, width - sideWidth, sideHeight);
            frameSprite.drawModule(graphics, 0, 1, x + width, rowY, 1, 0, 0);
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setClip(x, y, width, height);
        // The four corners use the same module, with transforms 0 to 3 to put one in each corner.
        frameSprite.drawModule(graphics, 0, 2, x, y, 0, 0, 0);
        frameSprite.drawModule(graphics, 0, 2, x + width, y, 1, 0, 0);
        frameSprite.drawModule(graphics, 0, 2, x, y + height, 2, 0, 0);
        frameSprite.drawModule(graphics, 0, 2, x + width, y + height, 3, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.setClip(x + 6, y, width - 12, height);
        int bottomRight = x + width;
        for (int tileX = x; tileX < bottomRight - 10; tileX += tileWidth) {
            frameSprite.drawModule(graphics, 0, 0, tileX, y + height, 2, 0, 0);
        }
        textFont2.drawString(screenGraphics, ">>", x + width - 12, y + height - 10);
        graphics.setClip(0, 0, 176, 208);
        footerSprite.drawModule(graphics, 0, 0, 62, y + height - 2, 0, 0, 0);
    }

    /** Draws one page of centered lines; pages advance every four seconds. */
    private void drawPagedCentered(Graphics graphics, String[] lines, int x, int y, int width, int height, BitmapFont font) {
        // A change of gameMode or state restarts paging at the first page with a fresh timer.
        if (lastGameMode != gameMode || lastState != state) {
            lastGameMode = gameMode;
            lastState = state;
            pageTimestamp = System.currentTimeMillis();
            pageStart = 0;
        }
        // Every 4 seconds the view moves one page forward if more lines remain. On the last page
        // it stays put and scrollTime stops growing.
        if (System.currentTimeMillis() - pageTimestamp > 4000L) {
            pageTimestamp = System.currentTimeMillis();
            if (lines.length > pageStart + linesPerPage) {
                pageStart += linesPerPage;
                scrollTime += 4000;
            }
        }
        visibleLineCount = 0;
        for (int line = pageStart; line < pageStart + linesPerPage; line++) {
            if (line < lines.length) {
                visibleLineCount++;
            }
        }
        // Shift binds looser than minus, so this is (height - block height) / 2. Example: height
        // 60, lineHeight 3 and 4 visible lines give (60 - 40) >> 1 = 10 pixels of top margin.
        int lineY = y + (height - (7 + lineHeight) * visibleLineCount >> 1);
        for (int line = pageStart; line < pageStart + linesPerPage; line++) {
            if (line < lines.length) {
                // 88 is half of the 176-pixel screen width. Lines are centered on the screen
                // whatever x and width are passed.
                font.drawString(screenGraphics, lines[line], 88 - (font.stringWidth(lines[line]) >> 1), lineY);
                lineY += 7 + lineHeight;
            }
        }
    }

    /** Draws one page of dialog lines word by word; the page advances once per call sequence. */
    private void drawPagedDialog(Graphics graphics, String[] lines, int x, int y, int width, int height, BitmapFont font) {
        // Unlike the timed pagers, a change of menuState also restarts the dialog at its first
        // page.
        if (lastGameMode != gameMode || lastState != state || lastMenuState != menuState) {
            lastGameMode = gameMode;
            lastState = state;
            lastMenuState = menuState;
            pageTimestamp = System.currentTimeMillis();
            pageStart = 0;
        }
        // When all lines fit on one page, the dialog is always at its last page. Otherwise the
        // flag stays set only while menuState is 15, countdown is 0 and no further page remains.
        if (lines.length <= linesPerPage) {
            lastPageReached = true;
        } else if (menuState != 15 || countdown != 0 || lines.length > pageStart + linesPerPage) {
            lastPageReached = false;
        }
        // Dialog pages move on only when pageAdvanced is false, never on a timer. Each time it is
        // cleared, the next call advances at most one page and sets it again.
        if (!pageAdvanced) {
            pageTimestamp = System.currentTimeMillis();
            if (lines.length > pageStart + linesPerPage) {
                pageStart += linesPerPage;
                scrollTime += 4000;
                lastPageReached = false;
            } else {
                lastPageReached = true;
            }
            pageAdvanced = true;
            if (lines.length <= pageStart + linesPerPage) {
                lastPageReached = true;
            }
        }
        visibleLineCount = 0;
        for (int line = pageStart; line < pageStart + linesPerPage; line++) {
            if (line < lines.length) {
                visibleLineCount++;
            }
        }
        // One lineHeight is taken off so the gap after the last line does not count toward the
        // height. Example: height 60, lineHeight 3, 4 lines gives (60 - 37) >> 1 = 11.
        int lineY = y + (height - ((7 + lineHeight) * visibleLineCount - lineHeight) >> 1);
        for (int line = pageStart; line < pageStart + linesPerPage; line++) {
            if (line < lines.length) {
                if (line == lines.length - 1) {
                    // the last line gets a full stop unless it already ends with punctuation
                    if (!lines[line].endsWith("?") && !lines[line].endsWith("!") && !lines[line].endsWith(".")) {
                        // The centering uses the width of the line without the added full stop or
                        // space, so the appended character hangs past the centered text.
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
        // Only words that match a money or prize pattern are drawn in palette 2. Every other word
        // is drawn in palette 0 and returns here.
        if (word.toUpperCase().indexOf("L'ARGENT") <= -1 && !word.toUpperCase().startsWith("MUR")
                && word.toUpperCase().indexOf("VINCITA") <= -1 && word.indexOf("\u00a3") <= -1
                && !word.toUpperCase().startsWith("1CONTRO") && !word.startsWith("200.000") && !word.startsWith("1.000")
                && !word.startsWith("3JOLLY")) {
            textFont2.setPalette(0);
            textFont2.drawString(screenGraphics, word, x + wordOffset, y);
            return;
        }
        if (word.toUpperCase().startsWith("1CONTRO")) {
            // 7 is the length of "1CONTRO". Example: "1CONTROx" is drawn as "1 CONTRO X".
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
                word = new StringBuffer().append(word.substring(0, 2)).append(".").append(word.substring(2, word.length()))
                        .toString();
            } else if (word.length() > 4) {
                word = new StringBuffer().append(word.substring(0, 1)).append(".").append(word.substring(1, word.length()))
                        .toString();
            }
            // 163 is the code point of the pound sign U+00A3, so this cuts off the sign and
            // everything after it.
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3 ").toString();
        } else if (word.toUpperCase().endsWith("\u00a3.")) {
            // The trailing full stop adds one character, so each threshold is one higher than in
            // the branch above. Example: "25000£." becomes "25.000 £.".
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
            // Amounts followed by a comma get a space before the sign but no thousands dot.
            String amount = word.substring(0, word.indexOf(163));
            word = new StringBuffer().append(amount).append(" \u00a3,").toString();
        } else if (word.startsWith("3JOLLY")) {
            word = "3 JOLLY";
        } else if (word.startsWith("200.000")) {
            word = "200.000 \u00a3.";
            extraOffset = 14;
        }
        textFont2.setPalette(2);
        textFont2.drawString(screenGraphics, word, x + wordOffset, y);
        textFont2.setPalette(0);
        // Extra spacing adds up across the words of one sentence and shifts every later word
        // right. drawSentence resets it at the start of each sentence.
        wordOffset += extraOffset;
    }

    /** Draws a sentence word by word so that single words can be highlighted. */
    public final void drawSentence(Graphics graphics, String text, int x, int y) {
        wordOffset = 0;
        // 32 is the space character. Text without a space is drawn as one word.
        int spaceIndex = text.indexOf(32);
        if (text.toUpperCase().indexOf("LEMUR") != -1) {
            // Sentences containing "LEMUR" start 6 pixels further left.
            x -= 6;
        }
        if (spaceIndex != -1) {
            int length = text.length();
            for (int pos = 0; pos < length; pos++) {
                int nextSpace;
                // Once no space remains, the rest of the text is drawn as the final word and the
                // loop ends.
                if ((nextSpace = text.indexOf(32)) == -1) {
                    drawWord(graphics, text, x, y);
                    return;
                }
                pos = nextSpace + 1;
                drawWord(graphics, text.substring(0, nextSpace), x, y);
                // Words are spaced by their own width plus lineHeight pixels.
                x += textFont2.stringWidth(text.substring(0, nextSpace)) + lineHeight;
                text = text.substring(pos);
            }
        } else {
            drawWord(graphics, text, x, y);
        }
    }

    /** Draws one page of lines, either centered in the given width or left aligned. */
    private void drawPagedText(Graphics graphics, String[] lines, int x, int y, int width, int height, BitmapFont font, boolean centered) {
        if (lastGameMode != gameMode || lastState != state) {
            lastGameMode = gameMode;
            lastState = state;
            pageTimestamp = System.currentTimeMillis();
            pageStart = 0;
        }
        if (System.currentTimeMillis() - pageTimestamp > 4000L) {
            pageTimestamp = System.currentTimeMillis();
            if (lines.length > pageStart + linesPerPage) {
                pageStart += linesPerPage;
                scrollTime += 4000;
            }
        }
        visibleLineCount = 0;
        for (int line = pageStart; line < pageStart + linesPerPage; line++) {
            if (line < lines.length) {
                visibleLineCount++;
            }
        }
        int lineY = y + (height - (7 + lineHeight) * visibleLineCount >> 1);
        for (int line = pageStart; line < pageStart + linesPerPage; line++) {
            if (line < lines.length) {
                if (centered) {
                    // Centered text is centered inside x to x + width, not on the screen.
                    font.drawString(screenGraphics, lines[line], x + ((width >> 1) - (font.stringWidth(lines[line]) >> 1)), lineY);
                } else {
                    font.drawString(screenGraphics, lines[line], x, lineY);
                }
                lineY += 7 + lineHeight;
            }
        }
    }

    private void drawTextCentered(Graphics graphics, String text, int x, int y, int width, int height, int textHeight, BitmapFont font) {
        // Text is centered horizontally in the box, and vertically by (height - textHeight) / 2.
        font.drawString(screenGraphics, text, x + (width >> 1) - (font.stringWidth(text) >> 1), y + (height - textHeight >> 1));
    }

    private void drawMenuLabel(Graphics graphics, int itemIndex, int y, BitmapFont font) {
        String label = menuItems[itemIndex];
        int labelWidth = font.stringWidth(label);
        font.drawString(screenGraphics, label, 88 - (labelWidth >> 1), y);
    }

    /** Advances and draws the wheel animation according to the current state. */
    public final void animateWheel() {
        spinPending = false;
        // keyLockMask 0 means the speed level for this spin is not yet chosen. It is chosen once
        // and cleared only when the wheel closes or resetLevel runs.
        if (keyLockMask == 0) {
            sliderX = computeSpeedLevel();
            keyLockMask = 1;
            frameCounter = 0;
        }
        switch (state) {
            case 0:
                if (columnCount >= 0 && groupCount < 40) {
                    repaintRegion(37 + groupCount, 52, 140, 156);
                } else {
                    resetTiles();
                    columnCount = 1;
                }
                if (groupCount < 40) {
                    groupCount += 10;
                    panelSprite.drawFrame(screenGraphics, 2, 88 + groupCount, 144, 0, 0, 0);
                    break;
                }
                panelSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                state = 2;
                mediumCount = 0;
                columnCount = 1;
                introAnimDone = false;
                break;
            case 1:
                if (columnCount < 0) {
                    resetTiles();
                    panelSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                    columnCount = 0;
                }
                repaintRegion(0, 33, 90, 124);
                panelSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                if (!introAnimDone) {
                    playAnimation(screenGraphics, spinSprite, 0, 1, 45, 100, 0, 0, 0, false);
                    break;
                }
                state = 2;
                spinSprite.drawFrame(screenGraphics, 5, 45, 100, 0, 0, 0);
                introAnimDone = false;
                mediumCount = 0;
                break;
            case 2:
                if (columnCount < 0) {
                    resetTiles();
                    panelSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                    columnCount = 0;
                }
                repaintRegion(0, 33, 90, 124);
                spinSprite.drawFrame(screenGraphics, mediumCount + 6, 45, 100, 0, 0, 0);
                // A higher speed level gives a shorter spin. The spin shows frames 6 upward and
                // leaves after 11 - sliderX frames. Example: sliderX 3 moves to state 3 on the 8th
                // frame.
                if (++mediumCount > 10 - sliderX) {
                    state = 3;
                    columnCount = 0;
                }
                screenGraphics.setClip(0, 0, 176, 208);
                break;
            case 3:
                if (columnCount < 0) {
                    resetTiles();
                    panelSprite.drawFrame(screenGraphics, 0, 138, 144, 0, 0, 0);
                    columnCount = 0;
                }
                if (!introAnimDone) {
                    playAnimation(screenGraphics, spinSprite, sliderX + 0, 2, 45, 100, 0, 0, 0, false);
                } else if (columnCount == 0) {
                    // Each speed level has its own result frame, 10 frames apart. Example: sliderX
                    // 1 gives frame 25 and sliderX 10 gives frame 115.
                    spinSprite.drawFrame(screenGraphics, 25 + 10 * (sliderX - 1), 45, 100, 0, 0, 0);
                    setViewport(134, 131);
                    columnCount = 1;
                }
                handleWheelResult();
                break;
            case 4:
                // The first call after onWheelKey raises exitDelay from 0 to 1 and pins it at 2.
                // The next call raises it to 3 and falls through. The panel therefore holds for
                // exactly one frame before sliding out.
                if (++exitDelay <= 2) {
                    repaintRegion(0, 33, 90, 124);
                    exitDelay = 2;
                    break;
                }
                if (columnCount < 0) {
                    resetTiles();
                    columnCount = 0;
                } else {
                    repaintRegion(37 + groupCount, 52, 140, 156);
                }
                if (groupCount > 0) {
                    groupCount -= 10;
                    panelSprite.drawFrame(screenGraphics, 2, 88 + groupCount, 144, 0, 0, 0);
                    break;
                }
                panelSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
                groupCount = 0;
                // Clearing keyLockMask makes the next spin pick its speed level again.
                keyLockMask = 0;
                stageStartTime = System.currentTimeMillis();
                changeScreen(14);
                menuState = 4;
                musicVolume = 64;
                fullRedraw = true;
                stateChanged = true;
                break;
            default:
                break;
        }
        updateBoard();
    }

    /** Handles the confirm keys while the wheel is shown. */
    public final void onWheelKey() {
        // Keys 6, 17 and 19 confirm. In state 3 they start the exit slide. Before state 3 they
        // skip straight to the result.
        if (state == 3 && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            exitDelay = 0;
            state++;
            columnCount = 1;
            resetTiles();
            panelSprite.drawFrame(screenGraphics, 0, 128, 144, 0, 0, 0);
            return;
        }
        if (state < 3 && (pendingKey == 6 || pendingKey == 17 || pendingKey == 19)) {
            state = 3;
            // A negative columnCount tells the next state to call resetTiles and redraw the panel.
            // groupCount 40 marks the panel as fully slid in, so skipping ahead leaves it in its
            // final position.
            columnCount = -1;
            groupCount = 40;
        }
    }

    private int computeSpeedLevel() {
        if (columnCount2 < 10) {
            // columnCount2 must be at least 1, because level n reads speedTable[n - 1]. Levels of
            // 10 and above are clamped to 10, so the result is always 1 to 10.
            soundVolume = speedTable[columnCount2 - 1];
            return columnCount2;
        }
        soundVolume = speedTable[9];
        return 10;
    }

    public final void resetLevel() {
        keyLockMask = 0;
        soundVolume = 100;
    }

    private void initLevel() {
        switch (state) {
            case 0:
                // When the countdown reaches 1, the result screen is entered exactly once.
                // resultShown stops this check from firing again.
                if (countdown == 1 && !resultShown) {
                    state = 4;
                    resultShown = true;
                    needsRepaint = true;
                    return;
                }
                screenGraphics.setClip(0, 50, 176, 158);
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                screenGraphics.setClip(0, 0, 176, 208);
                // The static card layout is redrawn only when cardsDirty is set. The answered
                // items and the background are drawn every frame.
                if (cardsDirty) {
                    bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    for (int i = 0; i < 3; i++) {
                        bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
                        bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
                    }
                    textFont2.setPalette(0);
                    drawTitle2();
                    if (backPressed) {
                        drawHud();
                    }
                    cardsDirty = false;
                }

                for (int i = 0; i < answeredCount; i++) {
                    if (answered[i]) {
                        drawMenuItem(i + 1, 1);
                    }
                }

                if (bonusPending) {
                    // The bonus stage ends when a duplicate rating exists or the bonus is under
                    // 1000. Otherwise the steam animation keeps playing every frame.
                    if (hasDuplicateRating() || bonus < 1000) {
                        bonusPending = false;
                        state++;
                        cardsDirty = true;
                    } else {
                        animateSteam();
                    }
                }

                drawScrollingBackground();
                break;

            case 1:
                drawQuestionScreen();
                drawScrollingBackground();
                if (backPressed) {
                    drawHud();
                }
                break;

            case 2:
            case 3:
                drawMenu();
                drawScrollingBackground();
                break;

            case 4:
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
            drawNumber(countdown, 4, 27, 20, 18, 12, textFont2);
            textFont2.setPalette(0);
            paintHud();
            cardsDirty = false;
        }
        // The message and buttons are drawn only when dirty is set. Text 194 or 195 is chosen by
        // lifelineUsed and wrapped to 131 pixels.
        if (dirty) {
            bannerSprite.drawFrame(screenGraphics, 76, 88, 118, 0, 0, 0);
            drawTitle2();
            textFont2.setPalette(1);

            String[] lines;
            if (lifelineUsed) {
                lines = textFont2.wrapText(getExpandedText(194), 131);
            } else {
                lines = textFont2.wrapText(getExpandedText(195), 131);
            }
            int curY = 0;
            curY = 121 + lineHeight;
            for (int i = 0; i < lines.length; i++) {
                int curX = 88 - (textFont2.stringWidth(lines[i]) >> 1);
                textFont2.drawString(screenGraphics, lines[i], curX, curY);
                curY += 7 + lineHeight + 1;
            }

            int buttonCount = 0;
            buttonCount = menuPositions.length;
            curY += lineHeight;
            for (int i = 0; i < buttonCount; i++) {
                String buttonLabel = menuItems[menuPositions[i]];
                int curX = 88 - (textFont2.stringWidth(buttonLabel) >> 1);
                int menuY = curY + i * (7 + lineHeight);
                // A red frame marks the button at the cursor.
                if (cursor == i) {
                    screenGraphics.setColor(180, 0, 0);
                    screenGraphics.drawRect(27, menuY - 4, 121, 13);
                }
                textFont2.drawString(screenGraphics, buttonLabel, curX, menuY);
            }
            textFont2.setPalette(0);
            dirty = false;
        }
        drawScrollingBackground();
    }

    public final void drawNumber(int value, int x, int y, int width, int height, int textHeight, BitmapFont font) {
        // The offset changes only the number shown, not the value the caller holds.
        if (addOffset) {
            value += numberOffset;
        }
        drawTextCentered(screenGraphics, value + "", x, y, width, height, textHeight, font);
    }

    private void drawStatusBar() {
        if (countdown != 100 && bonus != 0) {
            boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            textFont2.setPalette(1);
            drawNumber(countdown, 4, 27, 20, 18, 12, textFont2);
            textFont2.setPalette(0);
            paintHud();
            return;
        }

        boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
        textFont2.setPalette(1);
        drawNumber(countdown, 4, 27, 20, 18, 12, textFont2);
        textFont2.setPalette(0);
        paintHud();
    }
}
