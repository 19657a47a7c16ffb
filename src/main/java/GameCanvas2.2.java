import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas that runs the game loop and draws one screen at a time, chosen by
 * currentMenu. Almost all state is static, so it is shared across the whole program. Screen 48 is
 * the pause screen: it holds the interrupted screen in savedMenu and savedSubState.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener {
    public static long stateStartTime = 0L;
    public static int currentMenu;
    public static int subState;
    public static int savedMenu;
    public static int savedSubState;
    public static int soundToPlay;
    public static int soundLoops;
    public static boolean needsRepaint;
    public static int animCounter;
    private static BitmapFont defaultSprite;
    private static BitmapFont menuPanel;
    public static boolean requestSound1;
    public static boolean requestSound2;
    public static boolean requestSound3;
    private static BitmapFont fontMain;
    private static BitmapFont textFont;
    private static BitmapFont textFont2;
    private static BitmapFont captionFont;
    private static BitmapFont cursorSprite;
    private static BitmapFont gameSprite;
    private static BitmapFont itemSprite;
    private static BitmapFont effectSprite;
    private static BitmapFont panelSprite;
    private static BitmapFont hudSprite;
    private static BitmapFont overlaySprite;
    public static boolean soundOn;
    public Image splashImage = null;
    public static Image sharedImage;
    public Image backgroundImage2 = null;
    public Image checkImage = null;
    public Graphics bufferGraphics = null;
    private static final int[] colorTable;
    private static final int[] keyMap;
    private static final int[] rowTable;
    private static int hudTimer;
    private static int fadeStep;
    private static int sceneStep;
    public static String playerName;
    public static int[] highScores;
    public static String[] texts;
    public static String[] nameList;
    public static int[] savedData;
    public static int lineHeight;
    public static boolean paused;
    public static boolean visible;
    public static boolean justResumed;
    /**
     * Track to resume after the canvas is shown again. A value of -1 means nothing is pending.
     */
    private static int pendingTrack;
    /**
     * subState to restore on the pause screen after a hide. A value of -1 means start the pause
     * screen at 0.
     */
    private static int savedSubStateOnHide;
    public int actionCount = 0;
    public static boolean tickPaused;
    public static boolean quitRequested;
    public static Graphics screenGraphics;
    public static long pausedAt;
    public static long savedGameTime;
    public static long gameTime;
    public static boolean restartMusic;
    public String[] messages;
    private static boolean playIntroAnim;
    public static int menuCount;
    public static int[] menuItems2;
    public static int menuSelection;
    public static int menuHeight;
    public static int menuWidth;
    public static boolean continueAvailable;
    public static boolean recordsReset;
    public static int popupX;
    public static int popupY;
    public String typedCode = "";
    public boolean inCodeEntry = false;
    public static boolean cheatEnabled;
    public static boolean winCheatEnabled;
    public static boolean cheatActive;
    public static int cheatCounter;
    public int menuCursor = 0;
    public boolean inputLocked = false;
    public boolean nameEditing = false;
    public char pendingChar = ' ';
    public int charRepeatCount = 0;
    public int charRepeatIndex = 0;
    public int nameCursor = 0;
    public int lastKeyDigit = -1;
    public static boolean fullRedraw;
    public static int lastKey;
    public static int auxCount;
    public static int auxTotal;
    public static int auxIndex;
    public static long frameTime;
    public static int stateTicks;
    private static int pendingChoice;
    private static boolean keyRepeat;
    private static int inputDelay;
    private static boolean soundLoaded;
    private static boolean transitionDone;
    private static int pauseTicks;
    private static boolean optionsChanged;
    private static boolean scoreSaved;
    private static boolean levelCleared;
    public static int cheatLevel;
    private static boolean gameOver;
    private static int levelNumber;
    private static boolean vibrationOn;
    private static int timerValue;
    private static int bonusCounter;
    private static int popupTimer;
    private static int scrollSpeed;
    private static int lastScore;
    private static boolean clearOnEnter;
    private static int helpPage;
    private static boolean helpScrolled;
    private static int scrollOffset;
    private static boolean stateEntered;
    private static boolean refreshTitle;
    private static boolean recordsLoaded;
    private static boolean showArrows;
    private static boolean newGameSelected;
    private static boolean drawBackground;
    private int helpTopic;
    private static boolean recordsNeedRedraw;
    private static boolean recordsNeedLoad;
    private static String statusText;
    private static boolean moreGamesVisited;
    private static int selectedOption;
    private static long lastFrameTime;
    private static boolean animFinished;
    public static int currentTrack;
    public static Player player;

    /**
     * Called when the canvas loses the display. It stops audio and records what showNotify needs
     * to resume.
     */
    public final void hideNotify() {
        try {
            // If player is null, this call throws and the empty catch swallows it. The null check
            // further down guards the second stop.
            player.stop();
            player.close();
        } catch (Exception e) {}
        paused = true;
        visible = false;
        // Timed screens 2, 3 and 4 restart their clock here, and again in showNotify.
        if (currentMenu == 3 || currentMenu == 4 || currentMenu == 2) {
            stateStartTime = System.currentTimeMillis();
        }
        // Because && binds tighter than ||, screen 33 snapshots gameTime only when subState is 1.
        // The other three screens always snapshot it.
        if (currentMenu == 21 || currentMenu == 38 || currentMenu == 32 || currentMenu == 33 && subState == 1) {
            savedGameTime = gameTime;
        }
        if (currentMenu == 46 || currentMenu == 45 || currentMenu == 44 || currentMenu == 43 || currentMenu == 42 || currentMenu == 49) {
            if (currentMenu == 48) {
                savedSubStateOnHide = subState;
            } else {
                savedSubStateOnHide = -1;
            }
        }
        try {
            Thread.sleep(500L);
        } catch (Exception e) {}
        // Keeps the previous pending track when nothing is playing now.
        if (currentTrack != -1) {
            pendingTrack = currentTrack;
        }
        // Read as (track 8 on screen 9 or 48) or screen 51. Those cases drop the pending track;
        // every other case asks for music to restart.
        if (pendingTrack == 8 && (currentMenu == 9 || currentMenu == 48) || currentMenu == 51) {
            pendingTrack = -1;
        } else {
            restartMusic = true;
        }
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Runs only after hideNotify set paused, so a repeated show without a hide does nothing.
     */
    public final void showNotify() {
        if (!paused) {
            return;
        }
        lastKey = -1;
        visible = true;
        paused = false;
        tickPaused = false;
        needsRepaint = true;
        pauseTicks = 0;
        resetGame();
        if (currentMenu == 45) {
            helpScrolled = false;
        }
        if (currentMenu == 3 || currentMenu == 4 || currentMenu == 2) {
            stateStartTime = System.currentTimeMillis();
        }
        // If the canvas was hidden on the pause screen, unwrap to the screen underneath. That
        // screen can then be saved again below.
        if (currentMenu == 48) {
            currentMenu = savedMenu;
            subState = savedSubState;
        }
        if (currentMenu == 10) {
            menuCursor = 0;
        }
        justResumed = true;
        if (justResumed) {
            justResumed = false;
            // in-game states resume behind the pause screen
            if (isNavigable()) {
                savedMenu = currentMenu;
                savedSubState = subState;
                currentMenu = 48;
                if (savedSubStateOnHide != -1) {
                    subState = savedSubStateOnHide;
                } else {
                    subState = 0;
                }
                needsRepaint = true;
                haltPlayer();
                return;
            }
            if (pendingTrack != -1) {
                actionCount++;
                // Tracks 1 and 2 loop forever (-1). Any other track plays once, and only outside
                // screens 43-46, 13, 48, 49 and 51.
                if (pendingTrack != 1 && pendingTrack != 2) {
                    if ((currentMenu < 43 || currentMenu > 46) && currentMenu != 13 && currentMenu != 49 && currentMenu != 48 && currentMenu != 51) {
                        soundToPlay = pendingTrack;
                        soundLoops = 1;
                    }
                } else {
                    soundToPlay = pendingTrack;
                    soundLoops = -1;
                }
                pendingTrack = -1;
                // On screens 8, 9 and 51, silence after a resume makes paint queue the restart
                // music.
                if (getPlayingTrack() == -1 && (currentMenu == 8 || currentMenu == 9 || currentMenu == 51)) {
                    restartMusic = true;
                }
            }
        }
    }

    public final void run() {
        int frame = 0;
        while (!quitRequested) {
            // While the canvas is hidden, the loop keeps polling without ticking or painting.
            if (!isShown()) {
                continue;
            }
            Thread.yield();
            if (tickPaused) {
                continue;
            }
            System.currentTimeMillis();
            try {
                // serviceRepaints forces paint to finish before the 70 ms sleep. That caps the
                // loop near 1000 / 70 ≈ 14 frames a second.
                tick();
                repaint();
                serviceRepaints();
                Thread.sleep(70L);
                // Collects garbage when free heap falls under 20480 bytes (20 KB).
                if (Runtime.getRuntime().freeMemory() < 20480L) {
                    System.gc();
                }
            } catch (Exception e) {}
        }
        // Reached only after quitRequested is set. It ends the MIDlet.
        Gloft1Ctr100.instance.destroyApp(true);
    }

    public final void paint(Graphics graphics) {
        // After a resume, all timers restart from now, so time spent hidden is not counted as
        // elapsed play.
        if (justResumed) {
            needsRepaint = true;
            long currentTimeMillis = System.currentTimeMillis();
            lastFrameTime = currentTimeMillis;
            frameTime = currentTimeMillis;
            stateStartTime = currentTimeMillis;
        }
        screenGraphics = graphics;
        updateScene();
        // Screens that animate (6, 8, 51) set needsRepaint again while drawing, so they redraw
        // every frame.
        if (needsRepaint) {
            needsRepaint = false;
            drawScene(graphics);
        }
        // restartMusic stays set frame after frame until music is actually playing.
        if (isMusicPlaying()) {
            restartMusic = false;
        }
        // Sound requests are held, not dropped, while the pause screen is up. Their flags stay set
        // until it closes.
        if (currentMenu != 48) {
            if (requestSound1) {
                requestSound1 = false;
                soundToPlay = 1;
                soundLoops = -1;
            }
            if (requestSound3) {
                requestSound3 = false;
                soundToPlay = 3;
                soundLoops = 1;
            }
            // Checked last, so if several requests are set in one frame, track 2 wins over 3, and
            // 3 wins over 1.
            if (requestSound2) {
                requestSound2 = false;
                soundToPlay = 2;
                soundLoops = -1;
            }
        }
        if (restartMusic) {
            // Restart music is honoured only on screens 8, 9 and 51. Elsewhere the request is
            // discarded.
            if (currentMenu != 8 && currentMenu != 9 && currentMenu != 51) {
                restartMusic = false;
            } else {
                soundToPlay = 3;
                soundLoops = 1;
            }
        }
        // Each key press is consumed by exactly one paint.
        lastKey = -1;
    }

    public final void updateScene() {
        switch (currentMenu) {
            case 14:
                updateScene14();
                break;
            default:
                break;
        }
    }

    /**
     * Screens 25, 39 and 40 draw nothing. The in-game screens add the HUD after their scene.
     */
    public final void drawScene(Graphics graphics) {
        switch (currentMenu) {
            case 0:
                drawLogo(graphics);
                return;
            case 1:
                drawScene1(graphics);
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
            case 6:
                drawIntroScreen(graphics);
                needsRepaint = true;
                return;
            case 7:
                drawScene7(graphics);
                return;
            case 8:
                drawMenuIntro(graphics);
                flushFrame();
                return;
            case 9:
                drawMainMenu(graphics);
                return;
            case 10:
                drawScene10(graphics);
                flushFrame();
                return;
            case 12:
                drawScene12();
                return;
            case 13:
                drawScene13(graphics);
                return;
            case 14:
                drawScene14();
                drawHud();
                return;
            case 19:
                drawScene19();
                drawHud();
                return;
            case 21:
                drawScene21();
                drawHud();
                setViewport(134, 185);
                flushFrame();
                return;
            case 23:
                drawScene23();
                drawHud();
                flushFrame();
                return;
            case 24:
                drawScene24();
                drawHud();
                flushFrame();
                return;
            case 25:
                return;
            case 27:
                drawScene27();
                drawHud();
                flushFrame();
                return;
            case 31:
                drawScene31();
                drawHud();
                flushFrame();
                return;
            case 32:
                drawScene32();
                drawHud();
                flushFrame();
                return;
            case 33:
                drawScene33();
                drawHud();
                flushFrame();
                return;
            case 37:
                drawScene37();
                flushFrame();
                return;
            case 38:
                drawScene38();
                drawHud();
                flushFrame();
                return;
            case 39:
                return;
            case 40:
                return;
            case 41:
                drawScene41();
                drawHud();
                flushFrame();
                return;
            case 42:
                drawScene42();
                return;
            case 43:
                drawScene43();
                return;
            case 44:
                if (clearOnEnter) {
                    clearScreen();
                }
                drawScene44();
                return;
            case 45:
                drawScene45();
                return;
            case 46:
                drawScene46();
                return;
            case 47:
                drawScene47();
                drawHud();
                flushFrame();
                return;
            case 48:
                drawPauseMenu();
                return;
            case 49:
                drawChoiceScene(true);
                return;
            case 50:
                drawChoiceScene(false);
                break;
            case 51:
                {
                    boolean finished = MoreGames.update();
                    MoreGames.draw(screenGraphics);
                    if (MoreGames.stopSound) {
                        haltPlayer();
                        MoreGames.stopSound = false;
                    }
                    // pendingUrl is cleared only if platformRequest returns normally. If it
                    // throws, the request is retried on the next frame.
                    if (MoreGames.pendingUrl != null) {
                        try {
                            Gloft1Ctr100.instance.platformRequest(MoreGames.pendingUrl);
                            MoreGames.pendingUrl = null;
                        } catch (Exception e) {}
                    }
                    // Leaving the more-games screen marks it visited, stores the flag, and returns
                    // to the main menu (9).
                    if (finished) {
                        moreGamesVisited = true;
                        saveFlags();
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
     * These are exactly the screens that draw the HUD. showNotify sends them to the pause screen.
     */
    private static boolean isNavigable() {
        boolean inGame = false;
        switch (currentMenu) {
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

    /**
     * Draws through the Graphics kept from the last paint. 176x208 is the full screen used
     * throughout.
     */
    private void clearScreen() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 176, 208);
    }

    /**
     * Returns null when the image cannot be created, so callers must allow for a missing image.
     */
    private Image loadImage(String filename) {
        try {
            return Image.createImage(filename);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resets all per-screen state before the new screen's first frame. messages is not reset here.
     */
    public final void startScreen(int screenId) {
        fullRedraw = true;
        animCounter = 0;
        currentMenu = screenId;
        stateTicks = 0;
        lastKey = -1;
        selectedOption = -1;
        animFinished = false;
        subState = 0;
        stateStartTime = System.currentTimeMillis();
        stateEntered = true;
        scrollOffset = 0;
        needsRepaint = true;
        refreshTitle = true;
        drawBackground = true;
        transitionDone = false;
        pendingChoice = -1;
        showArrows = true;
        clearOnEnter = true;
        // Entering screen 21 with the cheat enabled arms it from a zero count.
        if (cheatEnabled && screenId == 21) {
            cheatCounter = 0;
            cheatActive = true;
            cheatLevel = 1;
        }
    }

    public final void drawLogo(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 176, 208);
        // The logo animation plays until drawAnimation reports it finished. Then the last frame
        // (8) is drawn once and screen 1 starts.
        if (!animFinished) {
            drawAnimation(graphics, fontMain, 0, currentMenu, 88, 104, 0, 0, 0, false);
            return;
        }
        fontMain.draw(graphics, 8, 88, 104, 0, 0, 0);
        startScreen(1);
        messages = null;
        animCounter = 0;
        needsRepaint = true;
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
    }

    public final void drawSplash(Graphics graphics) {
        clearBackground(graphics);
        graphics.drawImage(splashImage, 88, 104, 3);
    }

    public final void drawTitle(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 176, 208);
        fontMain.frames = null;
        // The wrapped text is cached in messages and shared between screens. It must be null on
        // entry, or the previous screen's lines are reused.
        if (messages == null) {
            messages = textFont2.wrap(getExpandedText(11), 176);
        }
        // textFont2 is shared, so mode 1 is set only for this text and put back to 0 after.
        textFont2.setMode(1);
        drawCenteredLines(messages, 6, lineHeight, textFont2, false);
        textFont2.setMode(0);
    }

    public final void drawSubtitle(Graphics graphics) {
        clearBackground(graphics);
        graphics.setClip(0, 0, 176, 208);
        if (messages == null) {
            messages = textFont2.wrap(getExpandedText(12), 176);
        }
        textFont2.setMode(1);
        drawCenteredLines(messages, 6, lineHeight, textFont2, false);
        textFont2.setMode(0);
    }

    public final void drawIntroScreen(Graphics graphics) {
        clearBackground(graphics);
        drawMessageScreen(graphics, 117);
    }

    public final void drawMessageScreen(Graphics graphics, int textId) {
        textFont.setMode(1);
        drawCenteredLines(textFont.wrap(getExpandedText(textId), 176), 6, lineHeight, textFont, false);
        graphics.setClip(0, 0, 176, 208);
        setViewport(137, 136);
        textFont.setMode(0);
    }

    public final void drawMenuIntro(Graphics graphics) {
        switch (subState) {
            case 0:
                menuPanel.draw(graphics, 20, 88, 101, 0, 0, 0);
                break;
            case 1:
                if (playIntroAnim) {
                    if (!animFinished) {
                        drawAnimation(graphics, menuPanel, 0, currentMenu, 88, 101, 0, 0, 0, false);
                    } else {
                        playIntroAnim = false;
                        menuPanel.draw(graphics, 25, 88, 101, 0, 0, 0);
                    }
                } else {
                    drawAnimation(graphics, menuPanel, 1, currentMenu, 88, 101, 0, 0, 0, true);
                }
                // blink the header
                if (animCounter++ < 5) {
                    drawHeader();
                    break;
                }
                if (animCounter > 10) {
                    animCounter = 0;
                }
                break;
            default:
                break;
        }
        needsRepaint = true;
    }

    /**
     * Builds the main menu in the order 2, 3, [5], 4, [6], 7, 8. Item 5 needs MoreGames; item 6
     * needs a save. With neither, the menu is 5 items: 2, 3, 4, 7, 8.
     */
    public final void initMenuItems() {
        continueAvailable = true;
        menuCount = MoreGames.enabled ? 7 : 6;
        loadSlots();
        statusText = "";
        // A first slot of -1 means there is no saved game, so the continue item (6) is dropped.
        if (savedData[0] == -1) {
            continueAvailable = false;
            menuCount--;
        }
        menuItems2 = new int[menuCount];
        int j = 0;
        menuItems2[j++] = 2;
        menuItems2[j++] = 3;
        if (MoreGames.enabled) {
            menuItems2[j++] = 5;
        }
        menuItems2[j++] = 4;
        if (continueAvailable) {
            menuItems2[j++] = 6;
        }
        menuItems2[j++] = 7;
        // j is menuCount - 1 here, so item 8 always fills the last slot.
        menuItems2[j] = 8;
        menuHeight = 136;
        menuWidth = 176;
    }

    /**
     * The first branch draws the whole menu. Later frames repaint only inside the clip around the
     * badge next to item 5.
     */
    public final void drawMainMenu(Graphics g) {
        if (fullRedraw) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            menuPanel.draw(g, 25, 88, 101, 0, 0, 0);
            cursorSprite.draw(g, 0, 88, 104, 0, 0, 3);
            int btnCount = 0;
            btnCount = menuItems2.length;
            for (int i = 0; i < btnCount; i++) {
                String itemText = getExpandedText(menuItems2[i]);
                // The sound item appends the on (9) or off (10) text.
                if (menuItems2[i] == 4) {
                    itemText = itemText + " " + (soundOn ? getExpandedText(9) : getExpandedText(10));
                }
                int textWidth = textFont.measure(itemText);
                int itemX = 88 - (textWidth >> 1);
                int offsetY = 0;
                int itemY;
                // Rows are 15 px apart and centred on y = 104. With 7 items, row 0 is at 104 -
                // 3*15 - 3 = 56 and row 3 at 101. With 6 items, row 0 is at 104 - 45 + 4 = 63.
                if (btnCount % 2 == 1) {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 - 3;
                } else {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 + 4;
                }
                if (menuSelection == i) {
                    cursorSprite.draw(g, 5, 88 - (textWidth >> 1), itemY + 3, 0, 0, 10);
                    cursorSprite.draw(g, 6, 88 + (textWidth >> 1), itemY + 3, 0, 0, 6);
                }
                if (menuItems2[i] != 5) {
                    textFont.setMode(0);
                } else {
                    // Item 5 is drawn as an image, not text. popupX stays -1 (no badge) once more
                    // games has been visited or while item 5 is selected.
                    popupX = -1;
                    textFont.setMode(1);
                    g.drawImage(checkImage, itemX + 10, itemY, 20);
                    if (backgroundImage2 != null && !moreGamesVisited && menuSelection != i) {
                        popupX = 88 - (textWidth >> 1) - backgroundImage2.getWidth() + 10;
                        popupY = itemY;
                    }
                }
                if (menuItems2[i] != 5) {
                    textFont.drawString(g, itemText, itemX, itemY);
                }
                if (menuItems2[i] == 5) {
                    g.drawImage(checkImage, itemX + 10, itemY, 20);
                }
            }
            drawSpriteAt(134, 135, captionFont, 7);
            fullRedraw = false;
            return;
        }
        // redraw only around the blinking badge
        if (popupX != -1) {
            g.setClip(popupX, popupY, backgroundImage2.getWidth(), backgroundImage2.getHeight());
            cursorSprite.draw(g, 0, 88, 104, 0, 0, 3);
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            menuPanel.draw(g, 25, 88, 101, 0, 0, 0);
            cursorSprite.draw(g, 0, 88, 104, 0, 0, 3);
            int btnCount = 0;
            btnCount = menuItems2.length;
            for (int i = 0; i < btnCount; i++) {
                String itemText = getExpandedText(menuItems2[i]);
                if (menuItems2[i] == 4) {
                    itemText = itemText + " " + (soundOn ? getExpandedText(9) : getExpandedText(10));
                }
                int textWidth = textFont.measure(itemText);
                int itemX = 88 - (textWidth >> 1);
                int offsetY = 0;
                int itemY;
                if (btnCount % 2 == 1) {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 - 3;
                } else {
                    itemY = 104 - ((btnCount >> 1) - i) * 15 + 4;
                }
                if (menuSelection == i) {
                    cursorSprite.draw(g, 5, 88 - (textWidth >> 1), itemY + 3, 0, 0, 10);
                    cursorSprite.draw(g, 6, 88 + (textWidth >> 1), itemY + 3, 0, 0, 6);
                }
                if (menuItems2[i] != 5) {
                    textFont.setMode(0);
                } else {
                    popupX = -1;
                    textFont.setMode(1);
                    g.drawImage(checkImage, itemX + 10, itemY, 20);
                    if (backgroundImage2 != null && !moreGamesVisited && menuSelection != i) {
                        popupX = 88 - (textWidth >> 1) - backgroundImage2.getWidth() + 10;
                        popupY = itemY;
                    }
                }
                if (menuItems2[i] != 5) {
                    textFont.drawString(g, itemText, itemX, itemY);
                }
                if (menuItems2[i] == 5) {
                    g.drawImage(checkImage, itemX + 10, itemY, 20);
                }
            }
            drawSpriteAt(134, 135, captionFont, 7);
            fullRedraw = false;
            // The badge shows while the counter is 0-3 (4 frames) and is hidden at 4-8 (5 frames),
            // a 9-frame blink.
            if (animCounter++ < 4) {
                g.drawImage(backgroundImage2, popupX, popupY, 20);
            } else if (animCounter > 8) {
                animCounter = 0;
            }
            g.setClip(0, 0, 176, 208);
        }
    }

    public final void handleInput2() {
        needsRepaint = true;
        switch (lastKey) {
            // Up and down wrap around. Up from row 0 goes to menuCount - 1.
            case 3:
            case 13:
                menuSelection = menuSelection == 0 ? menuCount - 1 : menuSelection - 1;
                needsRepaint = true;
                fullRedraw = true;
                break;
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
            // Key 12 starts a fresh code. Activating an item ends code entry.
            case 12:
                inCodeEntry = true;
                fullRedraw = true;
                typedCode = "";
                return;
            default:
                break;
        }
        // digit keys typed after key 12 form a cheat code
        if (lastKey >= 1 && lastKey <= 10 && inCodeEntry && typedCode.length() < 4 && !cheatEnabled) {
            typedCode = typedCode + (lastKey - 1);
            System.out.println("Str  :" + typedCode);
            if (typedCode.equals("1436")) {
                cheatEnabled = true;
                System.out.println("Enabled");
                return;
            }
            if (typedCode.equals("1437")) {
                winCheatEnabled = true;
                System.out.println("Win Enabled");
            }
        }
    }

    public final void activateItem() {
        // Switches on the item id, not its row, so rows can shift without changing what each item
        // does.
        switch (menuItems2[menuSelection]) {
            case 2:
                startScreen(10);
                newGameSelected = true;
                // Name entry starts locked when a player name exists, either already in memory or
                // loaded from storage.
                if (playerName.length() > 0) {
                    inputLocked = true;
                } else {
                    loadPlayerName();
                    if (playerName.length() > 0) {
                        inputLocked = true;
                    } else {
                        inputLocked = false;
                    }
                }
                menuCursor = 0;
                animCounter = 0;
                fullRedraw = true;
                charRepeatCount = 0;
                charRepeatIndex = 0;
                nameCursor = 0;
                lastKeyDigit = -1;
                nameEditing = false;
                needsRepaint = true;
                soundToPlay = 14;
                soundLoops = 1;
                return;
            case 3:
                startScreen(43);
                soundToPlay = 14;
                soundLoops = 1;
                return;
            case 4:
                // Turning sound on plays track 8 once as confirmation. Turning it off stops the
                // player at once.
                soundOn = !soundOn;
                if (soundOn) {
                    soundToPlay = 8;
                    soundLoops = 1;
                } else {
                    haltPlayer();
                }
                needsRepaint = true;
                return;
            case 5:
                // Only the first visit stores the visited flag, which hides the badge from then
                // on.
                if (!moreGamesVisited) {
                    moreGamesVisited = true;
                    saveFlags();
                    loadPlayerName();
                    drawIcon(4, 4);
                }
                MoreGames.reset();
                MoreGames.showMessage("CARICAMENTO...", 2);
                startScreen(51);
                needsRepaint = true;
                soundToPlay = 14;
                soundLoops = 1;
                return;
            case 6:
                startScreen(46);
                // These flags make the records screen load and draw from scratch.
                recordsNeedRedraw = true;
                recordsNeedLoad = true;
                recordsLoaded = false;
                recordsReset = true;
                soundToPlay = 14;
                soundLoops = 1;
                return;
            case 7:
                messages = null;
                helpTopic = 1;
                helpPage = 0;
                startScreen(45);
                soundToPlay = 14;
                soundLoops = 1;
                return;
            case 8:
                startScreen(42);
                soundToPlay = 14;
                soundLoops = 1;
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
        (font = new BitmapFont(name)).load(loadResource(resourceId), mode);
        return font;
    }
}
