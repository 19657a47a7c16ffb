import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas2 extends FullCanvas
implements Runnable, PlayerListener
{

    public static long startTime = 0;
    public static int stage;
    public static int state;
    public static int nextScreen;
    public static int animFrames2;
    public static int animStep2;
    public static boolean needsRepaint;
    public static int counter;
    private static BitmapFont easyPanelAlt;
    public static boolean paused;
    public static boolean answerLocked2;
    private static BitmapFont fontMain;
    private static BitmapFont textFont2;
    private static BitmapFont buttonSprite;
    private static BitmapFont cursorSprite;
    private static BitmapFont bannerSprite;
    private static BitmapFont boxSprite;
    public static Image backgroundImage;
    public static int[][] levelData;
    private static int lastAnswerIndex;
    private static int hintIndex;
    private static int columnCount;
    private static int lineSpacing;
    private static int boxWidth;
    private static int boxHeight;
    private static int bonus;
    private static int bonusCount2;
    private static int columnCount2;
    private static int countdown;
    private static int easyCount;
    private static int mediumCount;
    private static int hardCount;
    private static String[] easyQuestions;
    private static String[] easyAnswers;
    private static String[] mediumQuestions;
    private static String[] mediumAnswers;
    private static String[] hardQuestions;
    private static String[] hardAnswers;
    public static String playerName;
    public static int[] highScores;
    public static int[] colorPalette;
    public static Graphics screenGraphics;
    public static long gameStart;
    public static long elapsedTime;
    public static long lastTime;
    public static long currentTime2;
    public static long stateTimer;
    public static boolean gameOver;
    public static boolean backPressed;
    public static InputStream dataStream;
    public static String[] loadedStrings;
    public static boolean firstLoad;
    public static boolean canvasReady;
    public static int pendingKey;
    private static int selectedIndex;
    private static boolean lifelineUsed;
    public static boolean audienceUsed;
    private byte[][] answerTable;
    private static byte[] shuffledOrder;
    private static boolean answersShuffled;
    private static boolean revealTimerStarted;
    public static boolean hidden;
    public static boolean[] answered;
    public static boolean cardsDirty;
    public static boolean menuVisible;
    public static boolean forceZero;
    public static long timeLeft;
    public static int bestScore;
    private static int pendingAction;
    private static boolean actionPending;
    public static final int[] menuPositions;
    private static int cursor;
    private static boolean cursorDirty;
    public static boolean reloadQuestions;
    public static boolean bonusMode;
    public String[] currentQuestions;
    public String[][] questionTable;
    public static int questionCounter;
    public static int tierQuestionIndex;
    public static int bonusTier;
    private static boolean optionFlag;
    private static int animHold;
    private static boolean[] slotLocked;
    public static boolean cancelRequested;
    public static boolean endRequested;
    private static boolean menuDirty;
    private static boolean difficultyLocked;
    private static boolean answerLocked;
    public static int highlightColor;
    public static boolean failed;
    public static int failStage;
    private static boolean animDone;

    /**
     * State 2 shows the locked-in answer and state 3 reveals the correct one. cardsDirty causes
     * one full panel redraw. It is set again when the animation finishes so the final frame is
     * drawn completely.
     */
    private void drawMenu()
    {
        screenGraphics.setClip(0, 50, 176, 158);
        bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
        screenGraphics.setClip(0, 0, 176, 208);
        if(selectedIndex != -1 && state == 2)
        {
            if(!animDone)
            {
                if(cardsDirty)
                {
                    bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                    drawStatusBar();
                    // Answer slot y positions step by 29 for the bar and by 30 for the marker.
                    // Slot 2 gives 164 and 162.
                    bannerSprite.drawFrame(screenGraphics, 1, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                    textFont2.setPaletteIndex(0);
                    drawTitle2();
                    drawAnswerSlots();
                    cardsDirty = false;
                }
                drawAnimation(screenGraphics, bannerSprite, 0, 2, 88, 106 + 29 * selectedIndex - 2, 0, 0, 0, false);
                for(int i = 0; i < 3; i++)
                {
                    bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
                }

                if(animDone)
                    cardsDirty = true;
            } else
            if(cardsDirty)
            {
                // startTime is set only once after the lock-in animation ends, so the wait before
                // the reveal counts from that moment.
                if(!revealTimerStarted)
                {
                    revealTimerStarted = true;
                    startTime = System.currentTimeMillis();
                }
                cardsDirty = false;
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                drawStatusBar();
                textFont2.setPaletteIndex(0);
                drawTitle2();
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
                    textFont2.setPaletteIndex(0);
                    drawTitle2();
                    if(selectedIndex == getSelectedAnswer(columnCount2))
                    {
                        bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                    } else
                    {
                        bannerSprite.drawFrame(screenGraphics, 2, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                        bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * getSelectedAnswer(columnCount2), 0, 0, 0);
                    }
                    drawAnswerSlots();
                    drawMenuItem(getSelectedAnswer(columnCount2) + 1, 0);
                    if(selectedIndex != getSelectedAnswer(columnCount2))
                        drawMenuItem(selectedIndex + 1, 3);
                    cardsDirty = false;
                }
                drawAnimation(screenGraphics, bannerSprite, 1, 3, 88, 106 + 29 * getSelectedAnswer(columnCount2) - 2, 0, 0, 0, false);
                for(int i = 0; i < 3; i++)
                {
                    if(getSelectedAnswer(columnCount2) == i)
                        bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + i * 30, 0, 0, 0);
                    else
                        bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
                }

                if(animDone)
                    cardsDirty = true;
                // Restarted every frame while the reveal animates, so the following delay counts
                // from the animation's end.
                startTime = System.currentTimeMillis();
            } else
            if(cardsDirty)
            {
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
                drawStatusBar();
                drawTitle2();
                if(selectedIndex == getSelectedAnswer(columnCount2))
                {
                    bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                } else
                {
                    bannerSprite.drawFrame(screenGraphics, 2, 88, 106 + 29 * selectedIndex, 0, 0, 0);
                    bannerSprite.drawFrame(screenGraphics, 3, 88, 106 + 29 * getSelectedAnswer(columnCount2), 0, 0, 0);
                }
                bannerSprite.drawFrame(screenGraphics, 30, 88, 106 + 29 * getSelectedAnswer(columnCount2) - 2, 0, 0, 0);
                drawMenuItem(getSelectedAnswer(columnCount2) + 1, 0);
                cardsDirty = false;
                drawAnswerSlots();
                if(selectedIndex != getSelectedAnswer(columnCount2))
                    drawMenuItem(selectedIndex + 1, 3);
            }

            if(endRequested)
                setViewport(134, 185);
        }
        drawStatusBar();
    }

    private void drawAnswerSlots()
    {
        for(int i = 0; i < 3; i++)
        {
            if(getSelectedAnswer(columnCount2) == i && state == 3)
                bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + i * 30, 0, 0, 0);
            else
                bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
            bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
        }

        for(int i = 0; i < 3; i++)
            if(answered[i])
                drawMenuItem(i + 1, 1);

    }

    private void drawQuestionScreen()
    {
        bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
        animateFlash();
        if(menuVisible)
        {
            bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
            bannerSprite.drawFrame(screenGraphics, 0, 88, 118, 0, 0, 0);
            drawOptions2();
            menuVisible = false;
        }
        // Animation 11 plays when the countdown is not 100 and a bonus exists. Otherwise animation
        // 12 plays.
        if(countdown != 100 && bonus != 0)
            if(!animDone)
            {
                bannerSprite.drawFrame(screenGraphics, 38, 88, 111, 0, 0, 0);
                boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
                textFont2.setPaletteIndex(1);
                drawNumber(countdown, 4, 27, 20, 18, 12, textFont2);
                textFont2.setPaletteIndex(0);
                drawAnimation(screenGraphics, boxSprite, 11, stage, 50, 0, 0, 0, 0, false);
                screenGraphics.setClip(0, 0, 176, 208);
                drawOptions2();
                // The game clock restarts once the intro animation ends with the full 25 seconds
                // left, so the animation does not use up answer time.
                if(animDone && timeLeft == 25L)
                {
                    gameStart = System.currentTimeMillis();
                    elapsedTime = 0L;
                }
            } else
            {
                if(cardsDirty)
                {
                    cardsDirty = false;
                    screenGraphics.setClip(0, 0, 176, 208);
                    drawOptions2();
                }
                boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
                textFont2.setPaletteIndex(1);
                drawNumber(countdown, 4, 27, 20, 18, 12, textFont2);
                textFont2.setPaletteIndex(0);
                paintHud();
            }
        else
        {
            boxSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            textFont2.setPaletteIndex(1);
            drawNumber(countdown, 4, 27, 20, 18, 12, textFont2);
            textFont2.setPaletteIndex(0);
            drawOptions2();
            if(!animDone)
            {
                drawAnimation(screenGraphics, boxSprite, 12, stage, 76, 0, 0, 0, 0, false);
                if(animDone && timeLeft == 25L)
                {
                    gameStart = System.currentTimeMillis();
                    elapsedTime = 0L;
                }
            } else
            {
                paintHud();
            }
        }
        // The key handler only records the move. It is drawn here, over the freshly painted panel,
        // because drawing needs screenGraphics.
        if(actionPending)
        {
            moveSelection(pendingAction);
            actionPending = false;
            pendingAction = -1;
        }
        setViewport(134, 185);
        // Translucent tinted frame around the screen while little time is left
        if(timeLeft <= 5L)
        {
            // highScores is reused as a 20x38 pixel block, so it needs at least 760 entries. Nine
            // blocks across the top cover the 176-pixel width. Rows 1 to 5 at x 0 and x 156 form
            // the side bands. The colour depends on whether counter exceeds bestScore.
            if(counter > bestScore)
            {
                for(int i = 0; i < 760; i++)
                    highScores[i] = 2018581409;

                for(int i = 0; i < 9; i++)
                    screenGraphics.drawRGB(highScores, 0, 20, i * 20, 0, 20, 38, true);

                for(int i = 1; i < 6; i++)
                {
                    screenGraphics.drawRGB(highScores, 0, 20, 0, i * 38, 20, 38, true);
                    screenGraphics.drawRGB(highScores, 0, 20, 156, i * 38, 20, 38, true);
                }

            } else
            {
                for(int i = 0; i < 760; i++)
                    highScores[i] = 2023824155;

                for(int i = 0; i < 9; i++)
                    screenGraphics.drawRGB(highScores, 0, 20, i * 20, 0, 20, 38, true);

                for(int i = 1; i < 6; i++)
                {
                    screenGraphics.drawRGB(highScores, 0, 20, 0, i * 38, 20, 38, true);
                    screenGraphics.drawRGB(highScores, 0, 20, 156, i * 38, 20, 38, true);
                }

            }
            paintHud();
        }
    }

    private void updateTimer()
    {
        // The round lasts 25 seconds counted from stateTimer. Lowering stateTimer by one removes
        // one second of remaining time.
        currentTime2 = elapsedSeconds();
        // gameOver is set when the lifeline lifted the time up to 6 seconds. If more than 5
        // seconds remain, one second is taken back here. With no second elapsed in between, 3 left
        // becomes 6 and then 5. The flag is always cleared.
        if(gameOver)
        {
            if((25L - (currentTime2 - stateTimer)) > 5L)
                stateTimer--;
            gameOver = false;
        }
        timeLeft = 25L - (currentTime2 - stateTimer);
        if(timeLeft < 0L)
            timeLeft = 0L;
        // When time runs out, the screen goes straight to the reveal state and the selection jumps
        // to the correct slot.
        if(timeLeft <= 0L)
        {
            startTime = System.currentTimeMillis();
            hidden = true;
            state = 3;
            cardsDirty = true;
            answerLocked = true;
            animDone = false;
            selectedIndex = getSelectedAnswer(columnCount2);
            answered[getSelectedAnswer(columnCount2)] = false;
            needsRepaint = true;
            animFrames2 = 11;
            animStep2 = 1;
        }
    }

    /**
     * Direction 0 steps back and direction 1 steps forward, both wrapping within slots 0 to 2.
     * Slots whose answered flag is false are skipped, so at least one flag must be true or the
     * loops never end. Any other direction moves to slot 0 unchecked.
     */
    private void moveSelection(int direction)
    {
        int next = 0;
        switch(direction)
        {
        case 0:
            if((next = selectedIndex - 1) < 0)
                next = 2;

            while(!answered[next])
                if(--next < 0)
                    next = 2;

            break;

        case 1:
            for(next = (selectedIndex + 1) % 3; !answered[next]; next = (next + 1) % 3);
            break;
        }
        // The old slot is redrawn unhighlighted before selectedIndex changes, then the new slot is
        // drawn highlighted. Reversing this order would leave both highlighted.
        bannerSprite.drawFrame(screenGraphics, 37, 88, 106 + 29 * selectedIndex, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + selectedIndex * 30, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 34 + selectedIndex, 86, 105 + selectedIndex * 30, 0, 0, 0);
        drawMenuItem(selectedIndex + 1, 1);
        selectedIndex = next;
        bannerSprite.drawFrame(screenGraphics, 1, 88, 106 + 29 * selectedIndex, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + selectedIndex * 30, 0, 0, 0);
        bannerSprite.drawFrame(screenGraphics, 34 + selectedIndex, 86, 105 + selectedIndex * 30, 0, 0, 0);
        drawMenuItem(selectedIndex + 1, 1);
    }

    private void drawOptions2()
    {
        if(selectedIndex != -1)
            bannerSprite.drawFrame(screenGraphics, 1, 88, 106 + 29 * selectedIndex, 0, 0, 0);
        for(int i = 0; i < 3; i++)
        {
            bannerSprite.drawFrame(screenGraphics, 6, 78, 102 + i * 30, 0, 0, 0);
            if(selectedIndex != -1 && selectedIndex == i)
                bannerSprite.drawFrame(screenGraphics, 7, 78, 102 + i * 30, 0, 0, 0);
            bannerSprite.drawFrame(screenGraphics, 34 + i, 86, 105 + i * 30, 0, 0, 0);
        }

        // Only the first unlocked slot is examined. The prompt shows when the bonus is at least
        // 1000, the lifeline is unused and hasDuplicateRating is false.
        int i;
label0:
        for(i = 0; i < slotLocked.length; i++)
        {
            if(slotLocked[i])
                continue;
            if(hasDuplicateRating())
                break;
            if(bonus >= 1000)
            {
                if(audienceUsed)
                    break;
                textFont2.setPaletteIndex(1);
                drawIndexedText(screenGraphics, 155, 196, textFont2);
                textFont2.setPaletteIndex(0);
                break;
            }
            break label0;
        }

        // A second prompt appears when every slot is locked and the lifeline is still unused.
        if(countUnlocked() == 0 && !audienceUsed)
        {
            textFont2.setPaletteIndex(1);
            drawIndexedText(screenGraphics, 159, 196, textFont2);
            textFont2.setPaletteIndex(0);
        }
        textFont2.setPaletteIndex(0);
        if(menuVisible)
            drawTitle2();
        for(int i2 = 0; i2 < 3; i2++)
            if(answered[i2])
                drawMenuItem(i2 + 1, 1);

    }

    public final String[] getQuestionLines(int width)
    {
        Object buffer = null;
        int charCount = 0;
        Object currentQuestion = null;
        if(firstLoad && questionCounter == 0)
            reloadQuestions = true;
        int lineCount;
        String resourcePath;
        // questionCounter is split into three tiers. Below 132 is easy, below 318 is medium and
        // below 527 is hard. Anything past that wraps back to easy with the counter restarted at
        // 1.
        if(questionCounter < 132)
        {
            if(bonusTier != 1)
            {
                reloadQuestions = true;
                firstLoad = true;
                tierQuestionIndex = questionCounter;
            }
            bonusTier = 1;
            lineCount = 131;
            resourcePath = "/Questions_Easy0.str";
        } else
        if(questionCounter < 318)
        {
            // Entering a new tier forces a reload. tierQuestionIndex becomes the position within
            // the tier, so counter 132 gives 1.
            if(bonusTier != 2)
            {
                reloadQuestions = true;
                firstLoad = true;
                tierQuestionIndex = questionCounter - 131;
            }
            bonusTier = 2;
            lineCount = 186;
            resourcePath = "/Questions_Medium0.str";
        } else
        if(questionCounter < 527)
        {
            // Counter 318 gives 318-131-186 = 1, the first hard question.
            if(bonusTier != 3)
            {
                reloadQuestions = true;
                firstLoad = true;
                tierQuestionIndex = (questionCounter - 131) - 186;
            }
            bonusTier = 3;
            lineCount = 209;
            resourcePath = "/Questions_Hard0.str";
        } else
        {
            if(bonusTier != 1)
            {
                reloadQuestions = true;
                firstLoad = true;
                tierQuestionIndex = 1;
                questionCounter = 1;
            }
            bonusTier = 1;
            lineCount = 131;
            resourcePath = "/Questions_Easy0.str";
        }
        // Questions load in blocks of 10. Each questionTable row takes four consecutive loaded
        // strings, so row 2 gets entries 8 to 11.
        if(reloadQuestions)
        {
            questionTable = null;
            currentQuestions = null;
            currentQuestions = loadStringArray(resourcePath, 10, lineCount, bonusTier);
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
        // Index 0 means no question has been asked yet. The text is then empty and bonus mode is
        // switched off.
        if(tierQuestionIndex == 0)
        {
            bonusMode = false;
            questionText = "";
        } else
        {
            // Positions repeat every 10 within the loaded block, so index 13 reads entry 2.
            questionText = currentQuestions[(tierQuestionIndex - 1) % 10];
        }
        // Answers are shuffled only once per question, until answersShuffled is cleared again.
        if(!answersShuffled)
        {
            answersShuffled = true;
            setMode(tierQuestionIndex - 1);
        }
        return textFont2.wrapText(questionText, width);
    }

    private String[] getAnswerLines(int width)
    {
        String buffer = "";
        if(bonusMode)
            return getQuestionLines(width);
        // columnCount2 is 1-based across the easy, medium and hard lists in that order. Past the
        // total it wraps to 1.
        if(columnCount2 < easyCount + 1)
            buffer = easyQuestions[columnCount2 - 1];
        else
        if(columnCount2 < easyCount + mediumCount + 1)
            buffer = mediumQuestions[columnCount2 - easyCount - 1];
        else
        if(columnCount2 < easyCount + mediumCount + hardCount + 1)
            buffer = hardQuestions[(columnCount2 - easyCount - mediumCount) - 1];
        else
        if(columnCount2 > easyCount + mediumCount + hardCount)
        {
            columnCount2 = 1;
            buffer = easyQuestions[columnCount2 - 1];
        }
        if(!answersShuffled)
        {
            answersShuffled = true;
            setMode(columnCount2);
        }
        return textFont2.wrapText(buffer, width);
    }

    /**
     * Picks a random row of answerTable as the display order of the three answers. Slot 3 of
     * shuffledOrder then holds the display position where the correct answer's code landed. If the
     * code is not in the chosen row, slot 3 keeps its previous value.
     */
    private void setMode(int mode)
    {
        int randomIndex = randomBelow(answerTable.length);
        int answerCode = getAnswerIndex(mode);
        for(int i = 0; i < answerTable[0].length; i++)
        {
            shuffledOrder[i] = answerTable[randomIndex][i];
            // Example: if the row is {2,0,1} and answerCode is 0, the correct answer shows in
            // position 1, so shuffledOrder[3] becomes 1.
            if(shuffledOrder[i] == answerCode)
                shuffledOrder[3] = (byte)i;
        }

    }

    /**
     * row is reduced to its position within the loaded block of 10, and column picks one of the
     * four strings.
     */
    private String[] getTableLines(int row, int column, int width)
    {
        int index = (row - 1) % 10;
        Object buffer = null;
        String currentQuestion = questionTable[index][column - 1];
        return textFont2.wrapText(currentQuestion, width);
    }

    /**
     * row and column are 1-based. The column is mapped through shuffledOrder, so row 2 with
     * shuffledOrder[0] = 2 reads entry 6.
     */
    private String[] getAnswerTextLines(int row, int column, int width)
    {
        int index = row;
        Object buffer = null;
        if(bonusMode)
            return getTableLines(row, column, width);
        String currentQuestion;
        if(index < easyCount + 1)
            currentQuestion = easyAnswers[(index - 1) * 4 + shuffledOrder[column - 1]];
        else
        if(columnCount2 < easyCount + mediumCount + 1)
        {
            int offset = index - easyCount;
            currentQuestion = mediumAnswers[(offset - 1) * 4 + shuffledOrder[column - 1]];
        } else
        {
            int offset = (index - easyCount) - mediumCount;
            currentQuestion = hardAnswers[(offset - 1) * 4 + shuffledOrder[column - 1]];
        }
        return textFont2.wrapText(currentQuestion, width);
    }

    public final int getSelectedAnswer(int index)
    {
        // The argument is ignored. The correct slot comes only from the last setMode call.
        return shuffledOrder[3];
    }

    /**
     * Answers are stored four entries per question, and the last entry of each group is the
     * correct-answer code. For example, question 3 reads entry 3*4-1 = 11. Code "1" maps to 0 and
     * "2" maps to 1. Any other text maps to 2.
     */
    public final int getAnswerIndex(int index)
    {
        int current = index;
        Object buffer = null;
        String codeText;
        // current is a 1-based number across the easy, medium and hard lists in that order. The
        // medium and hard offsets subtract the earlier list sizes.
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

    /**
     * With no selection, a key press only selects the first available slot and does nothing else.
     */
    private void handleKey2()
    {
        if(selectedIndex == -1 && !hidden)
        {
            for(int i = 0; i < answered.length; i++)
                if(answered[i])
                {
                    selectedIndex = i;
                    break;
                }

        } else
        {
            switch(pendingKey)
            {
            // These codes move back. In state 4 they move the menu cursor with wrap-around. During
            // play they queue a move for the next paint.
            case 3:
            case 5:
            case 13:
            case 15:
                if(state == 4)
                {
                    cursor--;
                    if(cursor < 0)
                        cursor = menuPositions.length - 1;
                    cursorDirty = true;
                }
                if(stage == 21 && state == 1 && !hidden && animDone)
                {
                    actionPending = true;
                    pendingAction = 0;
                }
                if(stage == 38 && !hidden)
                {
                    actionPending = true;
                    pendingAction = 0;
                }
                break;

            // These codes move forward, mirroring the case above.
            case 7:
            case 9:
            case 14:
            case 16:
                if(state == 4)
                {
                    cursor++;
                    if(cursor > menuPositions.length - 1)
                        cursor = 0;
                    cursorDirty = true;
                }
                if(stage == 21 && state == 1 && !hidden && animDone)
                {
                    actionPending = true;
                    pendingAction = 1;
                }
                if(stage == 38 && !hidden)
                {
                    actionPending = true;
                    pendingAction = 1;
                }
                break;

            // The lifeline can be used only once, needs a bonus of at least 1000, and works only
            // after the question animation has ended.
            case 11:
                if(!audienceUsed && bonus >= 1000 && state == 1 && !hidden && stage == 21 && animDone)
                {
                    for(int i = 0; i < slotLocked.length; i++)
                    {
                        if(slotLocked[i])
                        {
                            continue;
                        }
                        if(hasDuplicateRating())
                            break;
                        audienceUsed = true;
                        forceZero = true;
                        menuDirty = true;
                        startScreen(31);
                        animHold = 3;
                        lastTime = currentTime2;
                        cancelRequested = false;
                        difficultyLocked = false;
                        animFrames2 = 1;
                        animStep2 = -1;
                        // Lifts remaining time to 6 seconds. updateTimer then takes one back.
                        if(timeLeft < 6L)
                        {
                            gameOver = true;
                            stateTimer += 6L - timeLeft;
                        }
                        break;
                    }

                    // With every slot locked, state 4 opens the menu. lastTime is stored so the
                    // clock can resume from it.
                    if(countUnlocked() == 0)
                    {
                        lifelineUsed = true;
                        lastTime = currentTime2;
                        cursorDirty = true;
                        state = 4;
                    }
                }
                break;

            case 6:
            case 17:
            case 19:
                if(backPressed)
                {
                    bonusMode = false;
                    firstLoad = true;
                    bonusTier = 1;
                    questionCounter = 0;
                    tierQuestionIndex = 0;
                    reloadQuestions = true;
                }
                // A wrong pick with cancelRequested set removes that slot and moves to the next
                // available one instead of revealing.
                if(cancelRequested && selectedIndex != getSelectedAnswer(columnCount2) && !hidden)
                {
                    answered[selectedIndex] = false;
                    cancelRequested = false;
                    int next;
                    for(next = (selectedIndex + 1) % 3; !answered[next]; next = (next + 1) % 3);
                    selectedIndex = next;
                    menuVisible = true;
                    cardsDirty = true;
                    animFrames2 = 11;
                    animStep2 = 1;
                    break;
                }
                // Locks in the answer. In stage 21 this requires the intro animation to have
                // finished.
                if(state == 1 && !hidden && (stage == 21 && animDone || stage == 38))
                {
                    hidden = true;
                    revealTimerStarted = false;
                    state++;
                    answerLocked = true;
                    cardsDirty = true;
                    animDone = false;
                    startTime = System.currentTimeMillis();
                    cancelRequested = false;
                    haltPlayer();
                }
                if(state == 3 && hidden && animDone && !endRequested)
                {
                    startNewGame();
                    revealTimerStarted = true;
                }
                if(endRequested)
                {
                    startNewGame();
                    revealTimerStarted = true;
                    endRequested = false;
                }
                // Cursor 0 resumes play and rebuilds currentTime2 from the paused interval. Any
                // other cursor value ends the game.
                if(state == 4)
                    if(cursor == 0)
                    {
                        state = 1;
                        menuVisible = true;
                        cardsDirty = true;
                        startTime = System.currentTimeMillis();
                        reloadAssets();
                        currentTime2 = (startTime - lastTime) + elapsedTime;
                    } else
                    {
                        startScreen(14);
                        failStage = 11;
                        startTime = System.currentTimeMillis();
                        canvasReady = true;
                        failed = true;
                        // After the lifeline the bonus is quartered, so 2000 becomes 500.
                        if(lifelineUsed)
                        {
                            bonus /= 4;
                            highlightColor = 94;
                            lifelineUsed = false;
                        } else
                        {
                            highlightColor = bonusByScore(countdown, 79);
                        }
                    }
                break;

            // Advancing to the next question. When tierQuestionIndex moves to 11, 21 and so on,
            // (index-1)%10 is 0, which triggers loading the next block of 10.
            case 12:
                if(backPressed)
                {
                    reloadAssets();
                    cardsDirty = true;
                    state = 0;
                    questionCounter++;
                    tierQuestionIndex++;
                    if(tierQuestionIndex != 1)
                    {
                        if((tierQuestionIndex - 1) % 10 == 0)
                            reloadQuestions = true;
                        // Collects garbage and pauses before the next question is fetched, which
                        // may reload a block.
                        try
                        {
                            System.gc();
                            Thread.sleep(300L);
                        }
                        catch(Exception _ex) { }
                    }
                    bonusMode = true;
                }
                break;
            }
        }
        needsRepaint = true;
    }
}
