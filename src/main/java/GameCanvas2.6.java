import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener
{

	// =======================================================================
	// State and fields
	// =======================================================================
	public static long startTime = 0L;
	public static int stage;
	public static int menuIndex;
	public static int frameTimer;
	public static int nextScreen;
	public static int animFrames2;
	public static int animStep2;
	public static boolean needsRepaint;
	public static int counter;
	private static SpriteSheet easyPanelAlt;
	public static boolean paused;
	public static boolean answerLocked2;
	private static SpriteSheet fontMain;
	private static SpriteSheet iconSprite;
	private static SpriteSheet textFont;
	private static SpriteSheet textFont2;
	private static SpriteSheet captionFont;
	private static SpriteSheet backgroundSprite;
	private static SpriteSheet buttonSprite;
	private static SpriteSheet cursorSprite;
	private static SpriteSheet bannerSprite;
	private static SpriteSheet boxSprite;
	public static Image backgroundImage;
	private static int slotStates[];
	private static final int slotSizes[][];
	private static final int slotHeights[];
	private static final int slotTops[];
	public static int easyLevels[][];
	private static int answerValue;
	private static int boxHeight;
	private static int bonus;
	private static int availableSlots2;
	private static int answerCount2;
	private static int countdown;
	private static int bonusFactor;
	private static int easyCount;
	private static int mediumCount;
	private static int hardCount;
	public static int valueTable[];
	public static String aboutLines[];
	public static int lineHeight;
	public static boolean firstPaint;
	private static int pendingAction2;
	private static int savedAction;
	public static Graphics screenGraphics;
	public static long originalTime;
	public static long currentTime;
	public static long lastTime;
	private static int frameCount2;
	public static boolean canvasReady;
	private static int gridX;
	public static boolean introDone;
	private static int dragStartY;
	private static int dragStartX;
	private static int animStep;
	private static int animOffset;
	private static int selectedIndex;
	private static int roundCounter;
	private static boolean choiceMarked;
	private static boolean choiceConfirmed;
	public static boolean hidden;
	public static boolean vis[];
	public static boolean cardsDirty;
	public static boolean menuVisible;
	public static boolean forceZero;
	public static long timeLeft;
	public static int bestScore;
	private static boolean roundOver;
	private static boolean roundActive;
	private static boolean steamPlaying;
	public static boolean bonusMode;
	public static int bonusTotal;
	public static int bonusQuestion;
	public static int bonusTier;
	public static int levelOrder[];
	public static int topAnimFrame;
	public static int middleAnimFrame;
	public static int bottomAnimFrame;
	private static boolean roundStarted;
	private static boolean revealFinished;
	private static int hoverIndex;
	private static int availableSlots[];
	private static int bonusCount;
	private static int revealTarget;
	private static boolean firstRound;
	private static int animFrame;
	// set when the next frame has to redraw the whole scene
	private static boolean fullRedraw;
	private static int lastSlotTries;
	private static boolean bonusGiven;
	private static int slotsLeft;
	private static int drawnCount;
	public static int highlightColor;
	public static boolean failed;
	public static int failStage;
	private static boolean messageClosed;
	private static int animFlags;
	private static boolean resultShown;
	private static boolean animDone;

	private void startNewGame()
	{
		// A timeout is checked before the answer, so a correct choice made after time runs out
		// still fails. On the first question highlightColor is fixed at 105; later it is drawn
		// from 106..108.
		if (timeLeft <= 0L)
		{
			resetState();
			failStage = 12;
			startScreen(14);
			if (answerCount2 == 1)
			{
				highlightColor = 105;
			}
			else
			{
				highlightColor = randomBetween(106, 108);
			}
			failed = true;
			canvasReady = true;
			animFrames2 = 0;
			animStep2 = 1;
			return;
		}
		// A missing answer (-1) counts as wrong. Only this last branch advances answerCount2 and
		// availableSlots2, and it starts the next screen with failStage 6 and animFrames2 at 12
		// instead of 12 and 0.
		if (selectedIndex == -1 || selectedIndex != getSelectedAnswer(answerCount2))
		{
			resetState();
			failStage = 12;
			startScreen(14);
			highlightColor = bonusByScore(countdown, 86);
			failed = true;
			canvasReady = true;
			animFrames2 = 0;
			animStep2 = 1;
			return;
		}
		else
		{
			resetState();
			availableSlots2++;
			answerCount2++;
			failStage = 6;
			startScreen(14);
			highlightColor = 72;
			failed = true;
			canvasReady = true;
			animFrames2 = 12;
			animStep2 = 1;
			return;
		}
	}

	private void resetState()
	{
		// -1 means no answer has been chosen yet.
		selectedIndex = -1;
		for (int i = 0; i < vis.length; i++)
		{
			vis[i] = true;
		}

		hidden = false;
		roundCounter = 0;
		choiceConfirmed = false;
		choiceMarked = false;
		roundOver = false;
		roundActive = true;
	}

	private void drawMenuItem(int index, int palette)
	{
		lineHeight = 4;
		textFont2.setPalette(palette);
		if (bonusMode)
		{
			// Index 1 is drawn at y 112, and each next answer is 30 px lower (142, 172).
			drawTextLines(screenGraphics, getAnswerTextLines(bonusQuestion, index, 131), 23, 112 + 30 * (index - 1), 131, 25, textFont2);
		}
		else
		{
			drawTextLines(screenGraphics, getAnswerTextLines(answerCount2, index, 131), 23, 112 + 30 * (index - 1), 131, 25, textFont2);
		}
		textFont2.setPalette(0);
		lineHeight = 4;
	}

	private void drawTitle2()
	{
		// The title uses a tighter line spacing; the default of 4 is restored afterwards for other
		// text.
		lineHeight = 3;
		String lines[] = getAnswerLines(127);
		// keep a space before a trailing question mark
		if (lines[lines.length - 1].endsWith("?"))
		{
			String text = lines[lines.length - 1].substring(0, lines[lines.length - 1].length() - 1);
			lines[lines.length - 1] = (new StringBuffer()).append(text).append(" ?").toString();
		}
		drawCenteredLinesAt(lines, 26, 52, 127, 56, 7, lineHeight, textFont2, false);
		lineHeight = 4;
	}

	private void drawHud()
	{
		screenGraphics.setColor(0);
		screenGraphics.fillRect(76, 0, 100, 20);
		screenGraphics.setColor(0xffffff);
		int answer = 0;
		if (bonusMode)
		{
			answer = getSelectedAnswer(bonusQuestion);
		}
		else
		{
			answer = getSelectedAnswer(answerCount2);
		}
		// Only answers 0..2 have a letter; any other value leaves the spot blank.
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
		String s = "";
		if (!bonusMode)
		{
			// Questions are numbered from 1. With 5 easy and 5 medium, questions 1..5 show E and
			// 6..10 show M. Past the hard range no letter is shown.
			if (answerCount2 < easyCount + 1)
			{
				s = (new StringBuffer()).append(s).append("E").toString();
			}
			else
			if (answerCount2 < easyCount + mediumCount + 1)
			{
				s = (new StringBuffer()).append(s).append("M").toString();
			}
			else
			if (answerCount2 < easyCount + mediumCount + hardCount + 1)
			{
				s = (new StringBuffer()).append(s).append("H").toString();
			}
		}
		else
		{
			switch(bonusTier)
			{
				case 1:
					s = (new StringBuffer()).append(s).append("E").toString();
					break;
				case 2:
					s = (new StringBuffer()).append(s).append("M").toString();
					break;
				case 3:
					s = (new StringBuffer()).append(s).append("H").toString();
					break;
			}
		}
		if (bonusMode)
		{
			screenGraphics.drawString((new StringBuffer()).append(s).append(bonusQuestion).append(":").append(bonusTotal).toString(), 76, 2, 0);
		}
		else
		{
			// levelOrder is indexed from 0, so answerCount2 must be at least 1 here.
			screenGraphics.drawString((new StringBuffer()).append(s).append(levelOrder[answerCount2 - 1] + 1).append(":").append(answerCount2).toString(), 76, 2, 0);
		}
	}

	private void drawScrollingBackground()
	{
		bannerSprite.drawAnimFrame(screenGraphics, 2, topAnimFrame, 0, 134, 0, 0, 0);
		bannerSprite.drawAnimFrame(screenGraphics, 2, topAnimFrame, 160, 134, 0, 0, 0);
		// The banner is drawn twice, 160 px apart, so it covers the width. The frame wraps to 0 at
		// the end.
		if (++topAnimFrame >= bannerSprite.getFrameCount(2))
		{
			topAnimFrame = 0;
		}
	}

	private void animateSteam()
	{
		// The counter is incremented before drawing, so frame 0 is skipped after a reset. When
		// neither condition holds, nothing is drawn but the animation still advances.
		if (++middleAnimFrame < bannerSprite.getFrameCount(4))
		{
			if (bonus >= 1000 && countUnlocked() != 0)
			{
				bannerSprite.drawAnimFrame(screenGraphics, 4, middleAnimFrame, 88, 118, 0, 0, 0);
				return;
			}
			if (countUnlocked() == 0 && countdown != 1)
			{
				bannerSprite.drawAnimFrame(screenGraphics, 6, middleAnimFrame, 88, 118, 0, 0, 0);
				return;
			}
		}
		else
		{
			// When the steam ends, the menu moves to the next state and the cards and menu are
			// marked for repainting.
			middleAnimFrame = 0;
			steamPlaying = false;
			menuIndex++;
			needsRepaint = true;
			cardsDirty = true;
			menuVisible = true;
		}
	}

	private void animateFlash()
	{
		// The flash plays once and then stays on frame 0 until bottomAnimFrame is reset.
		if (bottomAnimFrame < bannerSprite.getFrameCount(5))
		{
			bannerSprite.drawAnimFrame(screenGraphics, 5, bottomAnimFrame, 88, 142, 0, 0, 0);
			bottomAnimFrame++;
		}
		else
		{
			bannerSprite.drawAnimFrame(screenGraphics, 5, 0, 88, 142, 0, 0, 0);
		}
	}

	private void drawText(String s, int x, int y, int width, int height, int align, SpriteSheet font)
	{
		drawTextCentered(screenGraphics, s, x, y, width, height, align, font);
	}

	public final void paintHud()
	{
		// The timer advances only in stages 21 and 38 while menuIndex is 1, and not on the first
		// paint.
		if ((stage == 21 || stage == 38) && menuIndex == 1 && !firstPaint)
		{
			updateTimer();
		}
		textFont2.setPalette(1);
		// Before the first round, or while bonus is 0, only the timer box is shown. Otherwise the
		// bonus value is drawn as well, and the timer moves right.
		if (countdown == 100 || bonus == 0)
		{
			boxSprite.drawFrame(screenGraphics, 103, 76, 0, 0, 0, 0);
			if (timeLeft <= 5L)
			{
				iconSprite.setPalette(1);
			}
			if (timeLeft <= 5L && timeLeft > 0L)
			{
				// This equals timeLeft. With 3 seconds left, the digits show for 3 frames, hide
				// for 4, and then the cycle restarts.
				bestScore = 5 - (5 - (int)timeLeft);
				// In menu states 2 and 3 the counter is held at 0, so the digits stay visible
				// instead of blinking.
				if (menuIndex == 2 || menuIndex == 3)
				{
					counter = 0;
				}
				// blink the remaining seconds
				if (counter++ < bestScore)
				{
					drawText((new StringBuffer()).append(timeLeft).append("").toString(), 81, 6, 22, 24, 14, textFont2);
				}
				else
				if (counter > 2 * bestScore)
				{
					counter = 0;
				}
				iconSprite.setPalette(0);
			}
			else
			{
				drawText((new StringBuffer()).append(timeLeft).append("").toString(), 81, 6, 22, 24, 14, textFont2);
			}
			iconSprite.setPalette(0);
		}
		else
		{
			boxSprite.drawFrame(screenGraphics, 98, 50, 0, 0, 0, 0);
			if (timeLeft <= 5L)
			{
				iconSprite.setPalette(1);
			}
			drawPriceText((new StringBuffer()).append(bonus).append("").toString(), 59, 7, 56, 13, 14, textFont2);
			if (timeLeft <= 5L && timeLeft > 0L)
			{
				bestScore = 5 - (5 - (int)timeLeft);
				if (menuIndex == 2 || menuIndex == 3)
				{
					counter = 0;
				}
				if (counter++ < bestScore)
				{
					drawText((new StringBuffer()).append(timeLeft).append("").toString(), 117, 6, 22, 24, 14, textFont2);
				}
				else
				if (counter > 2 * bestScore)
				{
					counter = 0;
				}
			}
			else
			{
				drawText((new StringBuffer()).append(timeLeft).append("").toString(), 117, 6, 22, 24, 14, textFont2);
			}
			iconSprite.setPalette(0);
		}
		textFont2.setPalette(0);
	}

	public final void reloadAssets()
	{
		// The time elapsed since lastTime is added to originalTime. The total is clamped at 0, so
		// a clock that steps backwards cannot make it negative.
		currentTime = getTimeTicks();
		originalTime += currentTime - lastTime;
		if (originalTime < 0L)
		{
			originalTime = 0L;
		}
	}

	/**
	 * menuIndex drives a small state machine. 0 goes to 1 when the box animation ends. 1 goes to 4
	 * when revealTarget is 0 or less, otherwise to 2. 2 goes to 4 once bonusCount reaches
	 * revealTarget. Partial frames clip to the lower band, so every case restores the full 176x208
	 * clip.
	 */
	private void updateAnim()
	{
		switch(menuIndex)
		{
			case 0:
				if (fullRedraw)
				{
					drawCenterImage();
					highlightSlots(-1);
					fullRedraw = false;
				}
				else
				{
					drawCenterImageClipped(0, 163, 176, 45);
				}
				playSpriteAnim(screenGraphics, boxSprite, 2, stage, 88, 177, 0, 0, 0, false);
				if (animDone)
				{
					boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
					boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
					if (countdown == 0)
					{
						boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
					}
					else
					{
						boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
					}
					menuIndex = 1;
					fullRedraw = true;
				}
				screenGraphics.setClip(0, 0, 176, 208);
				break;

			case 1:
				if (fullRedraw)
				{
					drawCenterImage();
					highlightSlots(-1);
					boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
					boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
					if (countdown == 0)
					{
						boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
					}
					else
					{
						boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
					}
					fullRedraw = false;
				}
				else
				{
					updateCycleTimer();
				}
				playSpriteAnim(screenGraphics, boxSprite, 4, 1, 75, 135, 0, 0, 0, false);
				if (animDone)
				{
					if (revealTarget <= 0)
					{
						menuIndex = 4;
						fullRedraw = true;
					}
					else
					{
						menuIndex = 2;
						fullRedraw = false;
					}
				}
				break;

			case 2:
				screenGraphics.setClip(0, 0, 176, 208);
				if (fullRedraw)
				{
					drawCenterImage();
					revealSlots(bonusCount);
					fullRedraw = false;
				}
				else
				{
					screenGraphics.setClip(0, 150, 176, 58);
				}
				highlightSlots(bonusCount);
				updateCycleTimer();
				playSpriteAnim(screenGraphics, boxSprite, 1, stage, 88, 177, 0, 0, 0, true);
				if (revealFinished)
				{
					boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
					if (countdown == 0)
					{
						boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
					}
					else
					{
						boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
					}
					boxSprite.drawFrame(screenGraphics, 73, 75, 135, 0, 0, 0);
					textFont2.setPalette(1);
					// Raising slotsLeft keeps the shown count at 0 instead of a negative number.
					if (slotsLeft - bonusCount < 0)
					{
						slotsLeft = bonusCount;
					}
					String s = (new StringBuffer()).append("").append(slotsLeft - bonusCount).toString();
					textFont2.setPalette(1);
					int width = textFont2.stringWidth(s);
					textFont2.drawString(screenGraphics, s, 88 - (width >> 1) + 1, 163);
					textFont2.setPalette(0);
					drawTextCentered(screenGraphics, (new StringBuffer()).append(bonusCount).append("").toString(), 40, 181, 37, 16, 14, iconSprite);
					drawPriceText((new StringBuffer()).append(bonusCount * boxHeight).append("").toString(), 95, 181, 74, 16, 14, iconSprite);
					if (bonusCount >= revealTarget)
					{
						menuIndex = 4;
						fullRedraw = true;
					}
				}
				else
				{
					drawCenterImage();
					highlightSlots(-1);
					updateGameState();
				}
				setViewport(134, 131);
				screenGraphics.setClip(0, 0, 176, 208);
				break;

			case 3:
			case 4:
				screenGraphics.setClip(0, 0, 176, 208);
				if (fullRedraw)
				{
					drawCenterImage();
					revealSlots(bonusCount);
					bonusFactor = 0;
					// bonusFactor is recounted from the slots on each full redraw, not carried
					// over from bonusCount.
					for (int slot = 0; slot < slotStates.length; slot++)
					{
						if (slotStates[slot] == 2)
						{
							bonusFactor++;
						}
					}

					fullRedraw = false;
					boxSprite.drawFrame(screenGraphics, 73, 75, 135, 0, 0, 0);
					textFont2.setPalette(1);
					String s1 = (new StringBuffer()).append("").append(slotsLeft - bonusCount).toString();
					textFont2.setPalette(1);
					int width = textFont2.stringWidth(s1);
					textFont2.drawString(screenGraphics, s1, 88 - (width >> 1) + 1, 163);
					textFont2.setPalette(0);
				}
				else
				{
					updateCycleTimer();
					screenGraphics.setClip(0, 163, 176, 45);
				}
				playSpriteAnim(screenGraphics, boxSprite, 1, stage, 88, 177, 0, 0, 0, true);
				boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
				if (countdown == 0)
				{
					boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
				}
				else
				{
					boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
				}
				drawTextCentered(screenGraphics, (new StringBuffer()).append(bonusFactor).append("").toString(), 40, 181, 37, 16, 14, iconSprite);
				if (countdown == 0)
				{
					drawPriceText("200000", 95, 181, 74, 16, 14, iconSprite);
				}
				else
				{
					drawPriceText((new StringBuffer()).append(bonusFactor * boxHeight).append("").toString(), 95, 181, 74, 16, 14, iconSprite);
				}
				setViewport(134, 131);
				screenGraphics.setClip(0, 0, 176, 208);
				break;

			case 5:
				// The first four frames (animFrame 1..4) step the box frame down from 72 to 69.
				// After that the panel slides in.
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
					if (fullRedraw)
					{
						drawCenterImage();
						backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
						fullRedraw = false;
						resultShown = true;
						animFlags = 1;
						updateDialog();
						drawPanel(screenGraphics, 3, 10, 170, 48, 0xffffff);
						textFont2.setPalette(0);
						String lines[] = textFont.wrapText(getExpandedText(103), 170);
						drawTextList(screenGraphics, lines, 3, 10, 170, 48, textFont2);
						drawStatus();
						setViewport(134, 131);
					}
					else
					{
						updateDialog();
					}
					if (!messageClosed && !introDone)
					{
						drawPanel(screenGraphics, 3, 10, 170, 48, 0xffffff);
						textFont2.setPalette(0);
						String lines1[] = textFont2.wrapText(getExpandedText(103), 164);
						drawTextList(screenGraphics, lines1, 3, 10, 170, 48, textFont2);
					}
				}
				else
				{
					// slide the panel in from the right
					if (fullRedraw)
					{
						drawCenterImage();
						fullRedraw = false;
					}
					else
					{
						// Only the strip the panel just left is repainted, which avoids a full
						// background redraw on every step.
						repaintRegion(10 + animOffset - 51, 52, 140, 156);
					}
					backgroundSprite.drawFrame(screenGraphics, 2, animOffset, 144, 0, 0, 0);
					// Starting at 176, the offsets run 176, 166 ... 96, 86. The step that reaches
					// 88 or less sets fullRedraw, so the next frame draws the settled panel.
					animOffset -= 10;
					drawStatus();
					if (animOffset <= 88)
					{
						fullRedraw = true;
					}
				}
				break;

			case 6:
				if (fullRedraw)
				{
					drawCenterImage();
					backgroundSprite.drawFrame(screenGraphics, 2, 88, 144, 0, 0, 0);
					fullRedraw = false;
					animFlags = 1;
					updateDialog();
					drawPanel(screenGraphics, 3, 10, 170, 48, 0xffffff);
					textFont2.setPalette(0);
					String lines2[] = textFont.wrapText(getExpandedText(104), 170);
					drawTextList(screenGraphics, lines2, 3, 10, 170, 48, textFont2);
					setViewport(134, 131);
				}
				else
				{
					updateDialog();
				}
				if (!messageClosed && !introDone)
				{
					drawPanel(screenGraphics, 3, 10, 170, 48, 0xffffff);
					textFont2.setPalette(0);
					String lines3[] = textFont.wrapText(getExpandedText(104), 164);
					drawTextList(screenGraphics, lines3, 3, 10, 170, 48, textFont2);
				}
				break;
		}
	}

	private void drawStatus()
	{
		boxSprite.drawFrame(screenGraphics, 34, 88, 177, 0, 0, 0);
		boxSprite.drawFrame(screenGraphics, 0, 15, 180, 0, 0, 0);
		if (countdown == 0)
		{
			boxSprite.drawFrame(screenGraphics, 105, 75, 180, 0, 0, 0);
		}
		else
		{
			boxSprite.drawFrame(screenGraphics, 57, 90, 180, 0, 0, 0);
		}
		drawTextCentered(screenGraphics, (new StringBuffer()).append(bonusFactor).append("").toString(), 40, 181, 37, 16, 14, iconSprite);
		drawPriceText((new StringBuffer()).append(bonus).append("").toString(), 95, 181, 74, 16, 14, iconSprite);
	}

	/**
	 * The 100-slot array is created on first use and then reused, so its length stays 100.
	 */
	private static void clearSlots()
	{
		if (slotStates == null)
		{
			slotStates = new int[100];
		}
		for (int slot = 0; slot < slotStates.length; slot++)
		{
			slotStates[slot] = 0;
		}

	}

	/**
	 * Slots revealed in the last round (state 2) become state 1, so chooseFlipCount counts them as
	 * closed next time.
	 */
	private void resetSlots2()
	{
		if (slotStates != null)
		{
			for (int slot = 0; slot < slotStates.length; slot++)
			{
				if (slotStates[slot] == 2)
				{
					slotStates[slot] = 1;
				}
			}

		}
		bonusCount = 0;
		drawnCount = 0;
		revealTarget = 0;
		revealFinished = false;
		availableSlots = null;
	}

	private void resetAll()
	{
		clearSlots();
		roundStarted = false;
		countdown = 100;
		bonus = 0;
		firstRound = true;
		fullRedraw = true;
		revealFinished = false;
		forceZero = false;
		// clearSlots runs first, so resetSlots2 finds no state-2 slots here and only clears its
		// counters.
		resetSlots2();
	}

	/**
	 * The tiers depend on how many slots are not in state 1. The result is always between 0 and
	 * that open count. For example, 60 open and a roll of 5 gives 10..14 flips.
	 */
	private int chooseFlipCount()
	{
		int lockedCount = 0;
		for (int slot = 0; slot < slotStates.length; slot++)
		{
			if (slotStates[slot] == 1)
			{
				lockedCount++;
			}
		}

		System.out.println((new StringBuffer()).append("---1-- ").append(lockedCount).toString());
		int openCount = slotStates.length - lockedCount;
		slotsLeft = openCount;
		System.out.println((new StringBuffer()).append("---2--- ").append(slotsLeft).toString());
		int flips = 0;
		// The return value is not used here; the call only advances whatever state randomBelow
		// keeps.
		randomBelow(100);
		if (openCount > 90)
		{
			int roll = 0;
			if (answerCount2 <= 3)
			{
				roll = clampRange(0, 10);
			}
			else
			{
				roll = 10;
			}
			if (roll > 5)
			{
				flips = clampRange(2, 5);
			}
			else
			{
				flips = clampRange(4, 6);
			}
		}
		else
		if (openCount > 50)
		{
			int roll = 0;
			// For answerCount2 above 10, roll stays 0, so only the two lowest outcomes below
			// remain possible.
			if (answerCount2 <= 6)
			{
				roll = clampRange(3, 12);
			}
			else
			if (answerCount2 <= 10)
			{
				roll = clampRange(0, 12);
			}
			if (roll >= 8)
			{
				flips = clampRange(4, 10);
			}
			else
			if (roll >= 3)
			{
				flips = clampRange(10, 14);
			}
			else
			if (!bonusGiven)
			{
				flips = clampRange(20, 24);
				bonusGiven = true;
			}
			else
			{
				flips = clampRange(14, 16);
			}
		}
		else
		if (openCount > 20)
		{
			int roll = 0;
			if (answerCount2 <= 11)
			{
				roll = clampRange(0, 12);
			}
			if (roll >= 8)
			{
				flips = clampRange(5, 7);
			}
			else
			if (roll >= 3)
			{
				flips = clampRange(7, 10);
			}
			else
			if (!bonusGiven)
			{
				flips = clampRange(18, 19);
				bonusGiven = true;
			}
			else
			{
				flips = clampRange(8, 12);
			}
		}
		else
		if (openCount > 3)
		{
			int roll = 0;
			if (answerCount2 <= 13)
			{
				roll = clampRange(0, 10);
			}
			if (roll >= 6)
			{
				flips = clampRange(3, 5);
			}
			else
			if (roll >= 0)
			{
				flips = clampRange(5, 7);
			}
			// This keeps at least a few slots open. For example, 6 open with 5 flips would leave
			// 1, so flips becomes 2 or 3.
			if (openCount - flips < 3)
			{
				int coin = clampRange(0, 10);
				flips = coin < 5 ? 2 : 3;
			}
		}
		else
		if (openCount > 1)
		{
			int coin = clampRange(0, 10);
			flips = coin < 5 ? 1 : 2;
			if (failStage == 13 && openCount - flips == 0)
			{
				flips = 0;
			}
		}
		else
		{
			int coin = clampRange(0, 10);
			flips = coin < 5 ? 1 : 0;
			// Each later override wins over the ones before it. After more than two tries the last
			// slot is forced, but a wrong answer with forceZero set, or failStage 13, still forces
			// 0.
			if (++lastSlotTries > 2 || answerCount2 > 14)
			{
				flips = 1;
			}
			if (forceZero && selectedIndex != getSelectedAnswer(answerCount2))
			{
				flips = 0;
			}
			if (failStage == 13)
			{
				flips = 0;
			}
		}
		if (openCount < Math.abs(flips))
		{
			flips = openCount;
		}
		// forceZero lasts for one call only.
		forceZero = false;
		if (stage == 33)
		{
			if (selectedIndex == getSelectedAnswer(answerCount2))
			{
				// On a correct answer, hoverIndex is the number of slots left open after the
				// flips. For example, 100 slots, 40 in state 1 and 5 flips give 55.
				hoverIndex = (slotStates.length - lockedCount) - Math.abs(flips);
			}
			else
			if (flips != 0)
			{
				hoverIndex = clampRange(1, Math.abs(flips) / 2);
			}
		}
		return Math.abs(flips);
	}

	/**
	 * This paints at most one state-2 slot per call: the one at position drawnCount among them.
	 * drawnCount then becomes the smaller of limit and the count of state-2 slots. Raising limit
	 * by one each frame therefore adds one slot per frame. A limit of -1 paints nothing and sets
	 * drawnCount to 0.
	 */
	private void highlightSlots(int limit)
	{
		int drawn = 0;
		for (int slot = 0; slot < slotStates.length; slot++)
		{
			int size = getCount(slot);
			if (slotStates[slot] != 1 && limit != -1 && stage != 32 && drawn < limit && slotStates[slot] == 2)
			{
				// only the slot following the ones already drawn is painted
				if (drawnCount == drawn)
				{
					screenGraphics.setClip(indexOf2(slot + 1, size), slotTops[slot], slotSizes[size][1], slotHeights[size]);
					drawSlotHighlight(size, slot);
				}
				drawn++;
			}
		}

		drawnCount = drawn;
	}

	/**
	 * Unlike highlightSlots, this repaints the first limit state-2 slots at once, with no clip. It
	 * is used after a full redraw.
	 */
	private void revealSlots(int limit)
	{
		int drawn = 0;
		for (int slot = 0; slot < slotStates.length; slot++)
		{
			int size = getCount(slot);
			if (slotStates[slot] != 1 && drawn < limit && slotStates[slot] == 2)
			{
				drawSlotHighlight(size, slot);
				drawn++;
			}
		}

	}

}
