import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas that also listens for player events. Nearly all state is static, so it is
 * shared by every instance and kept when screens change.
 */
public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener{
	
    private static int pendingFrame = 0;
    public static long startTime = 0L;
    public static int state;
    public static int frameTimer;
    public static int animFrames2;
    public static int nextScreen;
    public static int animStep2;
    public static boolean needsRepaint;
    public static int counter;
    private static BitmapFont easyPanel;
    private static BitmapFont easyPanelAlt;
    private static BitmapFont menuPanel;
    public static boolean paused;
    public static boolean answerLocked2;
    public static boolean downPending;
    private static BitmapFont fontMain;
    private static BitmapFont iconSprite;
    private static BitmapFont answerFont;
    private static BitmapFont textFont;
    private static BitmapFont textFont2;
    private static BitmapFont captionFont;
    private static BitmapFont backgroundSprite;
    private static BitmapFont buttonSprite;
    private static BitmapFont cursorSprite;
    private static BitmapFont cursorSprite2;
    private static BitmapFont bannerSprite;
    private static BitmapFont helpPanel;
    private static BitmapFont cardSprite;
    private static BitmapFont helpPanelAlt;
    private static BitmapFont iconSprite2;
    private static BitmapFont boxSprite;
    private static BitmapFont boardSprite;
    public static boolean soundOn;
    public Image cachedImage = null;
    public static Image backgroundImage;
    public Image backgroundImage2 = null;
    public Image checkImage = null;
    public Image backBuffer2 = null;
    public Graphics backBufferGraphics = null;
    private Image footerImage = null;
    private static int[] cellValues;
    private static int[] buttonIds;
    private static final int[] groupSizes;
    private static int rowSizeA;
    private static int lastIndex;
    private static int pendingRequest;
    private static int colorB;
    private static int animationStep;
    private static int animCounter;
    private static int bonusTimer;
    private static int lastAnswerIndex;
    private static int hintIndex;
    private final int[][] typeCodes = {
        {78, 71, 76, 79, 70},
        {59, 52, 49, 50, 56},
        {25, 41, 40, 29, 34}
    };
    private final int[][] typeSubCodes = {
        {163, 165, 157, 159, 161},
        {153, 155, 147, 149, 151},
        {137, 139, 141, 143, 145}
    };
    private static int columnCount;
    private static int lineSpacing;
    private static int boxWidth;
    private static int boxHeight;
    private static int bonus;
    private static int bonusCount2;
    private static int columnCount2;
    private static int countdown;
    private static int bonusFactor;
    private static boolean[] answered2;
    private static int easyCount;
    private static int mediumCount;
    private static int hardCount;
    private static String[] easyQuestions;
    private static String[] easyAnswers;
    private static String[] mediumQuestions;
    private static String[] mediumAnswers;
    private static String[] hardQuestions;
    private static String[] hardAnswers;
    public static int[] highScores;
    public static int[] colorPalette;
    public static String[] labels;
    public static String[] labelTable;
    public static boolean pausedByHide;
    public static boolean firstPaint;
    public static Graphics screenGraphics;
    public static long gameStart;
    public static boolean firstPlayPending;
    public static boolean helpSeen;
    public static boolean skipIntro;
    public static String[] menuItems;
    public static String[] loadedStrings;
    public static int loadStep;
    private static int frameCount2;
    public static boolean canvasReady;
    public static int pendingKey;
    public static Random random;
    private static int dragStartY;
    private static int selectedIndex;
    private static boolean answerChosen;
    private static boolean answerShown;
    private static boolean questionActive;
    public static int[] answerOrder;
    private static boolean answerRemoved;
    private static boolean inputLocked;
    private static int hoverIndex;
    private static boolean timeUp;
    private static boolean newRound;
    private static boolean bonusGiven;
    public static boolean cancelRequested;
    public static boolean endRequested;
    private static boolean difficultyLocked;
    private static int[][] groupCells;
    private static int[] groupTypes;
    private static int[][] groupSubTypes;
    private static int boardWidth;
    private static int boardHeight;
    private static final int boardCells;
    public static int highlightColor;
    public static boolean failed;
    public static int failStage;
    private static boolean inGame;
    private static boolean fastMode;
    private static int menuIndex;
    private static boolean exitRequested;
    private static boolean menuReloaded;
    private static boolean hasTimer;
    private static BitmapFont animation;
    public static int currentTrack;
    public static final int[] trackTypes;
    public static byte[][] trackData;
    public static Player currentPlayer;
    public static int pendingTrack;
	
	// Reads the sound resources "/0", "/1", ... until a track type of -1 is reached.
	public static final void loadSoundData() {
		byte data[] = null;
		// At most 15 tracks. Resource i is named "/" followed by i.
		byte trackSound[][] = new byte[15][];
		try {
			int i = 0;
			for (; i < 15;) {
				// Loading stops at the first track type of -1. If any read throws, setSoundData is
				// skipped and trackData keeps its earlier value.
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
		
		if (isNavigable() && firstPaint)
			return;
		// Runs before the soundOn check, so a call with sound off still silences the current
		// track.
		stopPlayer();
		if (soundOn) {
			if (index < 0)
				return;
			startTrack(index, loop);
			// Copies whatever startTrack left in pendingTrack. That includes a track that was only
			// deferred because pausedByHide was set.
			currentTrack = pendingTrack;
		}
	}
	public static final void setSoundData(byte data2[][]) {
		trackData = data2;
	}
	
	public static final boolean createPlayer(int sound) {
		boolean flag;
		try {
			if (sound < 0 || trackData[sound] == null
					|| trackTypes[sound] == -1)
				return false;
			InputStream is = new ByteArrayInputStream(trackData[sound]);
			switch (trackTypes[sound]) {
			// Type 1 is AMR and type 0 is MIDI. Any other code creates no player here.
			case 1:
				currentPlayer = Manager.createPlayer(is, "audio/amr");
				break;
			case 0:
				currentPlayer = Manager.createPlayer(is, "audio/midi");
				break;
			
			}
			currentPlayer.realize();
			flag = true;
		} catch (Exception exception) {
			System.out.println("--Load-EX-");
			flag = false;
		}
		return flag;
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
				// While pausedByHide is set, the track is only recorded in pendingTrack, and no
				// player is created.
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
			// End-of-media events go to the listener held in Gloft1Ctr100.screen.
			currentPlayer.addPlayerListener(Gloft1Ctr100.screen);
			currentPlayer.setLoopCount(loopCount);
			if (currentPlayer != null) {
				// Only the first start waits 500 ms. The flag is cleared only if the sleep
				// completes.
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
			// With pendingTrack at -1 or out of range, this returns before touching currentPlayer.
			if (pendingTrack < 0
					|| pendingTrack > trackTypes.length) {
				return;
			}
			pendingTrack = -1;
			if (currentPlayer == null) {
				return;
			}
			// Stops only a started player. An exception from stop or close is swallowed, and the
			// reference is still dropped.
			if (currentPlayer.getState() == Player.STARTED)
				currentPlayer.stop();
			currentPlayer.close();
	
		} catch (Exception err) {
		}
		currentPlayer = null;
	}
	public static final boolean isLoaded() {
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
			// The end of track 6 or 7 sets paused, track 13 sets answerLocked2, and track 9 sets
			// downPending. Which track ended is read from currentTrack, not from the player
			// argument.
			if (currentTrack == 7 || currentTrack == 6) {
				paused = true;
				return;
			} else if (currentTrack == 13) {
				answerLocked2 = true;
				return;
			} else if (currentTrack == 9) {
				downPending = true;
				return;
			}
		}
	}
	// Loads one resource group per frame while drawing the progress bar.
	public final void drawMenu(Graphics graphics) {
		clearBackground(graphics);
		fontMain.drawFrame(graphics, 8, 88, 104, 0, 0, 0);
		cursorSprite2.drawFrame(graphics, 2, 88, 188, 0, 0, 0);
		
		graphics.setColor(0xffff0000);
		// The bar is up to 88 px wide, starting at x 44, so it is centred on the 176 px screen.
		// For example, 50 percent gives (50 * 88) / 100 = 44 px.
		graphics.fillRect(44, 188, (frameCount2 * 88) / 100, 1);
		// Each call runs one loading step, because counter is post-incremented. Counter values
		// with no case, such as 0 and 1, only redraw the bar. This method has no try block, so a
		// failing step throws out of the paint.
		switch (counter++) {
			
		case 2:
			frameCount2 = 5;
			loadLibrary("/fn");
			break;

		case 3:
			frameCount2 = 10;
			checkImage = loadImage("/getMore.png");
			break;

		case 4:
			frameCount2 = 15;
			captionFont = createSpriteWithFlag(0, 0,
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\243'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\300\301\302\303\304\310\311\312\306\313\314\315\316\317\317\322\323\324\325\326\331\332\333\334\334\307\347\340\341\342\343\344\350\351\352\353\353\354\355\356\357\357\362\363\364\365\366\371\372\373\374\374,.~\251?_\"\253\273*", true);
			break;
			case 5:
				frameCount2 = 20;
				break;
			
			case 6:
				frameCount2 = 25;
				break;

			case 7:
				frameCount2 = 30;
				break;
				
			case 8:
				frameCount2 = 35;
				break;
				
			case 9:
				frameCount2 = 40;
				break;
				
			case 10:
				frameCount2 = 45;
				break;
				
			case 11:
				frameCount2 = 50;
				break;
				
			case 12:
				frameCount2 = 60;
				iconSprite = createSpriteWithFlag(1, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\243|$/()-=;:?.", false);
				break;
	
			case 13:
				frameCount2 = 65;
				answerFont = createSpriteWithFlag(2, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\243|$/()-=;:?.", true);
				break;
			
			case 14:
				frameCount2 = 70;
				textFont = createSpriteWithFlag(3, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\251@_*#-$%+;+\300\301\302\303\304\310\311\312\306\313\314\315\316\317\317\307\347\322\323\324\325\326\331\332\333\334\334\243<>\"\253\273", true);
				break;
	
			case 15:
				frameCount2 = 75;
				textFont2 = createSpriteWithFlag(4, 0,
						"ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\251@_*#-$%+;+\300\301\302\303\304\310\311\312\306\313\314\315\316\317\317\307\347\322\323\324\325\326\331\332\333\334\334\243<>\"\253\273", true);
				break;
			
			case 16:
				frameCount2 = 80;
				break;
			
			case 17:
				frameCount2 = 85;
				releaseLibrary();
				break;
			
			case 18:
				frameCount2 = 90;
				Vector vector2 = new Vector();
				// menuItems must hold at least 198 entries, because the loop reads indexes 1 to
				// 197.
				menuItems = readStringTable("/strings0.str");
				for (int i = 1; i < 6 * 33; i++)
					vector2.addElement(menuItems[i]);
				break;
			
			case 19:
				frameCount2 = 98;
					cachedImage = loadImage("/endemolLogo.png");
					backgroundImage2 = loadImage("/new.png");
				break;
			
			// Last step: counter goes back to 0 so the next screen's loader starts from the
			// beginning, and startTime marks when that screen began.
			case 20:
				frameCount2 = 0;
				this.startScreen(2);
				counter = 0;
				startTime = System.currentTimeMillis();
				break;
			
		}
		needsRepaint = true;
	}
	
	
	private void drawHelp(Graphics graphics) {
		needsRepaint = true;
		
		try {
			clearBackground(graphics);
			// Unlike drawMenu, exceptions here are swallowed. The counter has already advanced by
			// then, so a step that throws is skipped, not retried.
			switch (counter++) {
			
			case 2:
				frameCount2 = 10;
				break;
				
			case 3:
				frameCount2 = 20;
				loadSoundData();
				break;
			
			case 4:
				frameCount2 = 40;
				loadLibrary("/s");
				menuPanel = createSprite(2, 0, null);
				releaseLibrary();
				// backgroundImage is static and loaded only once, so it survives later reloads.
				if (backgroundImage == null)
					backgroundImage = loadImage("/Igm.png");
				break;
	
			case 5:
				frameCount2 = 70;
			
			
				loadLibrary("/menu");
				cursorSprite = createSprite(0, 0, null);
				releaseLibrary();
			
	
				break;
	
			case 6:
				frameCount2 = 80;
				break;
				
			case 7:
				frameCount2 = 98;
				footerImage = loadImage("/helpScreenSeperator.png");
				break;
				
			case 8:
				frameCount2 = 99;
				pendingKey = -1;
				this.startScreen(8);
				nextScreen = 3;
				animStep2 = 1;
				System.currentTimeMillis();
				break;
				
			}
		} catch (Exception err) {
			
		}
		paintProgress(graphics);
		paintFooter(graphics);
	}
	
	public static final void paintFooter(Graphics graphics) {
		// Resets the clip to the whole 176x208 screen, in case an earlier draw narrowed it.
		graphics.setClip(0, 0, 176, 208);
		String s = getExpandedText(114);
		textFont2.setStyle(1);
		captionFont.drawTextBlock(graphics, s, 0, 182, 176, 2, 6, Graphics.HCENTER | Graphics.BOTTOM);
		textFont2.setStyle(0);
	}
	
	public final void paintProgress(Graphics graphics) {
		graphics.setColor(0xff000000);
		graphics.setClip(0, 0, 176, 208);
		cursorSprite2.drawFrame(graphics, 0, 88, 104, 0, 0, 0);
		textFont2.setStyle(1);
		// The percentage is drawn with iconSprite and cursorSprite2, and the footer uses
		// captionFont. These must already be set, by drawMenu's steps or elsewhere, before any
		// loader that calls paintProgress or paintFooter runs.
		drawTextCentered(graphics, (new StringBuffer(""))
				.append(frameCount2).toString(), 71, 106, 32, 32, 15, iconSprite);
		textFont2.setStyle(0);
		cursorSprite2.drawFrame(graphics, 2, 88, 188, 0, 0, 0);
		graphics.setColor(0xffff0000);
		graphics.fillRect(44, 188, (frameCount2 * 88) / 100, 1);
	}
	
	private void drawOptions(Graphics graphics) {
		needsRepaint = true;
		
		try {
			clearBackground(graphics);
			
			switch (counter++) {
			
			case 2:
				frameCount2 = 5;
				// Drops the menu-only images before the game sprites below are loaded.
				loadMenuImages(false);
				break;
			
			case 3:
				frameCount2 = 15;
				// Each sprite group is built only when null. Sprites left over from an earlier
				// game are reused; releaseScreens nulls most of them.
				if (easyPanel == null) {
					loadLibrary("/d");
					easyPanel = createSprite(0, 0, null);
					easyPanelAlt = createSprite(1, 0, null);
					releaseLibrary();
				}
				break;
			
			case 4:
				frameCount2 = 25;
				if (backgroundSprite == null) {
					loadLibrary("/host");
					backgroundSprite = createSprite(0, 0, null);
					releaseLibrary();
				}
				break;
			
			case 5:
				frameCount2 = 40;
				
				loadLibrary("/mob");
				if (cardSprite == null)
					cardSprite = createSpriteWithFlag(0, 0, null, false);
				if (boxSprite == null)
					boxSprite = createSprite(1, 0, null);
				releaseLibrary();
				break;
			
			case 6:
				frameCount2 = 50;
				if (bannerSprite == null) {
					loadLibrary("/qst");
					bannerSprite = createSprite(0, 0, null);
					iconSprite2 = createSprite(1, 0, null);
					buttonSprite = createSprite(2, 0, null);
					releaseLibrary();
				}
				break;
			
			case 7:
				frameCount2 = 60;
				if (helpPanel == null) {
					loadLibrary("/help");
					helpPanelAlt = createSprite(1, 0, null);
					releaseLibrary();
				}
				clearSlots();
				easyQuestions = null;
				easyAnswers = null;
				loadStep = 0;
				answerOrder = null;
				// loadStringArray returns the questions and leaves the answers in loadedStrings.
				// Each answer array must be taken, and loadedStrings cleared, before the next call
				// overwrites it.
				easyQuestions = loadStringArray("/Questions_Easy0.str", easyCount,
						131, 1);
				easyAnswers = loadedStrings;
				loadedStrings = null;
				break;
			
			case 8:
				frameCount2 = 70;
				mediumQuestions = null;
				mediumAnswers = null;
				mediumQuestions = loadStringArray("/Questions_Medium0.str",
						mediumCount, 186, 2);
				mediumAnswers = loadedStrings;
				loadedStrings = null;
	
				break;
			
			case 9:
				frameCount2 = 80;
				hardQuestions = null;
				hardAnswers = null;
				hardQuestions = loadStringArray("/Questions_Hard0.str", hardCount,
						209, 3);
				hardAnswers = loadedStrings;
				loadedStrings = null;
				saveFlags();
				break;
			
			case 10:
				frameCount2 = 80;
				break;

			case 11:
				frameCount2 = 90;
				resetGameState();
				// buildBackground draws with cardSprite, which step 5 loads, so it cannot run
				// earlier.
				buildBackground();
				System.currentTimeMillis();
				break;
				
			case 12:
				frameCount2 = 95;
				state = 0;
				pendingKey = -1;
				startTime	= System.currentTimeMillis();
				// fastMode selects failStage 0 with highlightColor 38; otherwise failStage 1 with
				// highlightColor 41.
				if (fastMode) {
					failStage = 0;
					highlightColor = 38;
				} else {
					highlightColor = 41;
					failStage = 1;
				}
				this.startScreen(14);
				// Screen 47 replaces 14 straight away. skipIntro is cleared, so the replacement
				// happens for one load only.
				if (skipIntro) {
					this.startScreen(47);
					skipIntro = false;
				}
				failed = true;
				canvasReady = true;
				frameCount2 = 99;
				nextScreen = 9;
				animStep2 = 1;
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
		// initBoard allocates only when buttonIds is null, so clearing it here forces a new board.
		buttonIds = null;
		initBoard();
		
		boxHeight = 100;
		bonus = 0;
		bonusCount2 = 0;
		columnCount2 = 1;
		countdown = 100;
		bonusFactor = 0;
		hoverIndex = 0;
		cancelRequested = false;
		menuIndex = 0;
		answerChosen = false;
		answerShown = false;
		selectedIndex = -1;
		newRound = true;
		dragStartY = 0;
		helpSeen = false;
		hasTimer = false;
		difficultyLocked = false;
		bonusGiven = false;
		endRequested = false;
		// These two arrays are allocated only on the first reset and keep their contents on later
		// ones.
		if (highScores == null) {
			highScores = new int[760];
			
			for (int i = 0; i < 760; i++) {
				highScores[i] = 2023824155;
			}
		}
		if (colorPalette == null) {
			colorPalette = new int[2500];
		}
		
		resetAll2();
	}
	
	private void initBoard() {
		if (buttonIds == null) {
			if (buttonIds == null) {
				buttonIds = new int[100];
				
				// Writes one entry per cell into a 100-slot array, so cellValues must not be
				// longer than 100. Cells are split into three bands by the running totals of
				// groupSizes: the first two sizes, sizes three to five, then the rest. Each band
				// draws its value from its own clampRange bounds.
				for (int k2 = 0; k2 < cellValues.length; k2++) {
					if (k2 <= groupSizes[0] + groupSizes[1] - 1)
						buttonIds[k2] = clampRange(animationStep, animCounter);
					else if (k2 <= groupSizes[0] + groupSizes[1] + groupSizes[2]
							+ groupSizes[3] + groupSizes[4] - 1)
						buttonIds[k2] = clampRange(pendingRequest,
								colorB);
					else
						buttonIds[k2] = clampRange(rowSizeA, lastIndex);
					
				}
				
			}
		}
		initGroups();
	}
	
	
	// Picks a run of five cells for each of the three groups and assigns their codes.
	private void initGroups() {
		groupCells = new int[3][5];
		groupSubTypes = new int[3][5];
		int i = 0;
		// groupTypes is not allocated here and must already hold at least three entries. Each
		// group draws from a separate band: 0–4, 5–9 and 10–14.
		groupTypes[i++] = clampRange(0, 4);
		groupTypes[i++] = clampRange(5, 9);
		groupTypes[i++] = clampRange(10, 14);
		
		for (int i2 = 0; i2 < groupCells.length; i2++) {
			int j2 = 0;
			if (i2 == 0)
				groupCells[i2][0] = clampRange(columnCount, 14);
			else if (i2 == 1)
				groupCells[i2][0] = clampRange(lineSpacing, 56);
			else
				groupCells[i2][0] = clampRange(boxWidth, 85);
			
			int k2 = 0;
			// Finds the first running total of groupSizes that reaches the start cell. If fewer
			// than five cells are left before that total, the start moves back so the run ends
			// just before it. For example, total 16 and start 14 give k3 = 2, so the start becomes
			// 11 and the cells are 11 to 15.
			do {
				if (k2 >= groupSizes.length)
					break;
				if ((j2 += groupSizes[k2]) >= groupCells[i2][0]) {
					int k3 = j2 - groupCells[i2][0];
					if (k3 < 5)
						groupCells[i2][0] -= 5 - k3;
					break;
				}
				k2++;
			} while (true);
			for (int j3 = 1; j3 < groupCells[i2].length; j3++)
				if (j3 == 3) {
					if (clampRange(0, 10) > 5)
						groupCells[i2][j3] = groupCells[i2][0] + groupSizes[k2];
					else
						groupCells[i2][j3] = groupCells[i2][j3 - 1] + 1;
				} else {
					groupCells[i2][j3] = groupCells[i2][j3 - 1] + 1;
				}
			
			for (int k3 = 0; k3 < groupCells[i2].length; k3++)
				if (groupTypes[i2] == hintIndex) {
					groupSubTypes[i2][k3] = typeSubCodes[i2][1];
					buttonIds[groupCells[i2][k3]] = typeCodes[i2][1];
				} else if (groupTypes[i2] == bonusTimer) {
					groupSubTypes[i2][k3] = typeSubCodes[i2][0];
					buttonIds[groupCells[i2][k3]] = typeCodes[i2][0];
				} else if (groupTypes[i2] == lastAnswerIndex) {
					groupSubTypes[i2][k3] = typeSubCodes[i2][1];
					buttonIds[groupCells[i2][k3]] = typeCodes[i2][1];
				} else {
					int l4 = clampRange(2, 4);
					groupSubTypes[i2][k3] = typeSubCodes[i2][l4];
					buttonIds[groupCells[i2][k3]] = typeCodes[i2][l4];
				}
			
		}
	}
	
	
	public final void buildBackground() {
		backBuffer2 = null;
		backBufferGraphics = null;
		backBuffer2 = Image.createImage(176, 208);
		backBufferGraphics = backBuffer2.getGraphics();
		backBufferGraphics.setColor(0xff000000);
		backBufferGraphics.fillRect(0, 0, 176, 208);
		cardSprite.drawFrame(backBufferGraphics, 0, 88, 104, 0, 0, 0);
		// setColor uses only the low 24 bits, so the 0x00 and 0xff prefixes on colours in this
		// file have no effect. This fills a 26 px band across the top.
		backBufferGraphics.setColor(0x00ffff45);
		backBufferGraphics.fillRect(0, 0, 176, 26);
		
		cardSprite.drawFrame(backBufferGraphics, 24, 88, 0, 0, 0, 0);
		
		for (int k3 = 0; k3 < cellValues.length; k3++) {
			int k1 = getCount(k3);
			drawSlotBack(backBufferGraphics, k1, k3);
		}
		
	}
	

	public final void paintMenuStep(boolean flag) {
		needsRepaint = true;
		try {
			clearBackground(screenGraphics);
			// Counter values 0, 3 and 11 have no step and only redraw. Screens are released at
			// step 2, before the menu images are reloaded at step 8.
			switch (counter++) {

			case 1:
				frameCount2 = 10;
				break;
				
			case 2:
				frameCount2 = 20;
				releaseScreens();
				break;
	
			case 4:
				frameCount2 = 30;
				break;
				
			case 5:
				frameCount2 = 40;
				break;
				
			case 6:
				frameCount2 = 50;
				break;
				
			case 7:
				frameCount2 = 60;
				break;
	
			case 8:
				frameCount2 = 70;
				loadMenuImages(true);
				break;
					
			case 9:
				frameCount2 = 80;
				break;
				
			case 10:
				frameCount2 = 90;
				break;

			case 12:
				frameCount2 = 99;
				// true returns to screen 9. false goes to screen 46 and marks the game as left.
				if (flag) {
					this.startScreen(9);
					nextScreen = 3;
					animStep2 = 1;
				} else {
					this.startScreen(46);
					exitRequested = true;
					menuReloaded = true;
					inGame = false;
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
	 * false drops only checkImage, cursorSprite and backgroundImage2; menuPanel stays. true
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
			
			if (checkImage == null) {
				checkImage = loadImage("/getMore.png");
			}
			if (backgroundImage2 == null) {
				backgroundImage2 = loadImage("/new.png");
	
			}
		} else {
			if (checkImage != null)
				checkImage = null;
			if (cursorSprite != null)
				cursorSprite = null;
			if (backgroundImage2 != null)
				backgroundImage2 = null;
		}
	}
	
	
	/**
	 * cardSprite, menuPanel, the fonts and the answer arrays are kept.
	 */
	public final void releaseScreens() {
		easyPanel = null;
		easyPanelAlt = null;
		backgroundSprite = null;
		boxSprite = null;
		bannerSprite = null;
		iconSprite2 = null;
		buttonSprite = null;
		helpPanel = null;
		helpPanelAlt = null;
		easyQuestions = null;
		mediumQuestions = null;
		hardQuestions = null;
		backBuffer2 = null;
		backBufferGraphics = null;
		boardSprite = null;
		animation = null;
	}
	
	
}
