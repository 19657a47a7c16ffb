/*
 * Plays one game in name order, each test starting where the last left off. Codes typed after # on
 * the menu set cheat flags: the jackpot code takes a new player, ADG, straight to a 200000 record.
 * Test mode adds a strip and a question browser. prizeMoney is written directly so that lifelines
 * can be bought. strip() swaps the screen's Graphics for a recorder while the loop is held.
 */
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runners.MethodSorters;

/**
 * On one start of the game: the codes typed after # on the
 * main menu, the top prize they lead to, the test mode, the three lifelines at their cost, and
 * taking the money.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifelineTest extends Phone {
	@Rule
	public ErrorCollector errors = new ErrorCollector();

	@Test
	public void t1_code1437GoesStraightToTheTopPrizeIntoTheRecords() throws Exception {
		menu();
		key(HASH);
		type("1437");
		assertTrue(get("jackpotCheat"));
		assertFalse(get("testModeCheat"));
		key(HASH);
		type("1436");
		assertTrue("test mode", get("testModeCheat"));
		choose(2);
		waitStage(10, 2000);
		// Each new key commits the previous letter: 2, 3, 4 give A, D and G, and the last letter
		// is committed by the pause.
		key('2', '3', '4');
		Thread.sleep(1200);
		assertEquals("ADG", get("playerName"));
		key(LSOFT);
		waitStage(12, 2000);
		key(FIRE);
		// With the jackpot code set, fire on the difficulty screen leads to screen 47 instead of
		// the host's first line.
		waitStage(47, 10000);
		assertFalse("once only", get("jackpotCheat"));
		Thread.sleep(2200);
		fireTo(14, 3000);
		assertEquals(102, num("dialogTextId"));
		fireTo(46, 20000);
		Thread.sleep(200);
		assertEquals("ADG", ((String[]) get("moneyRecordNames"))[0]);
		assertEquals("the top prize", 200000, ((int[]) get("moneyRecordScores"))[0]);
		assertEquals("100 opponents out", 100, ((int[]) get("eliminatedRecordScores"))[0]);
		key(RSOFT);
		waitStage(9, 5000);
	}

	@Test
	public void t2_testModeShowsTheRightAnswerAndTheHostTheLifelinesLeft() throws Exception {
		choose(2);
		waitStage(10, 2000);
		key(FIRE);
		waitStage(12, 2000);
		key(FIRE);
		waitStage(14, 10000);
		fireTo(21, 40000);
		ready();
		String question = String.join(" ", (String[]) call("getCurrentQuestionLines", 500));
		// For question text such as "X 12: ..." this takes 12.
		String number = question.substring(question.indexOf(' ') + 1, question.indexOf(':'));
		int right = right();
		// The strip draws two strings, the right letter and then E, the number and :1; right 1
		// with number 12 gives "B|E12:1|".
		assertEquals("the strip: right answer, level, number in the pool, question",
				"ABC".charAt(right) + "|E" + number + ":1|", strip());
		key(STAR);
		assertEquals("no lifeline under 1000", 21, stage());
		// # in test mode browses the questions in file order
		for (int i = 1; i <= 3; i++) {
			key(HASH);
			ready();
			assertEquals(i, num("currentQuestion"));
		}
		// right was read before browsing, so it still refers to the game's own question.
		answer(right);
		assertEquals("fire leaves the browser and answers the game's question", 72, num("dialogTextId"));
		fireTo(24, 30000);
		set("prizeMoney", 1500); // the winnings of a few rounds
		carryOnUntil3();
		int first = num("dialogTextId");
		fireTo(21, 20000);
		answer(right());
		fireTo(24, 30000);
		carryOnUntil3();
		int second = num("dialogTextId");
		fireTo(21, 20000);
		ready();
		// checkThat records each mismatch and lets the test go on, so both host texts are
		// reported.
		errors.checkThat("first time over 1000: lifelines can be bought", first, is(57));
		errors.checkThat("with 1000-2999 and three lifelines left the host says so (text 60), not a wrong-answer"
				+ " text", second, is(60));
	}

	/** What the test-mode strip draws, caught while the game loop holds still. */
	static String strip() throws Exception {
		Object screen = get("screenGraphics");
		StringBuilder drawn = new StringBuilder();
		set("tickPaused", true);
		Thread.sleep(150);
		set("screenGraphics", new Graphics() {
			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				drawn.append(text).append('|');
			}
		});
		try {
			// Draws once into the recorder; the finally restores the real Graphics and restarts
			// the loop even if the call throws.
			call("drawTestModeStrip");
		} finally {
			set("screenGraphics", screen);
			set("tickPaused", false);
		}
		return drawn.toString();
	}

	/** On screen 24, carries on and follows the host until the lifeline line (dialogStep 3). */
	static void carryOnUntil3() throws Exception {
		for (int i = 0; i < 20 && stage() == 24; i++) {
			key(FIRE);
		}
		// Fire moves the host on until dialog step 3, which the tests treat as the lifeline line.
		fireUntil("the lifeline line", 20000, () -> num("dialogStep") == 3);
	}

	@Test
	public void t3_lifelinesCostAThousandEach() throws Exception {
		set("prizeMoney", 3000);
		int right = right();
		key(STAR);
		waitStage(31, 2000);
		key(FIRE);
		assertEquals(2000, num("prizeMoney"));
		waitStage(21, 5000);
		assertEquals("lifeline 1 shows the right answer", right, num("selectedIndex"));
		key(FIRE);
		waitStage(14, 3000);
		assertEquals("and counts as right", 72, num("dialogTextId"));
		carryOn();
		key(STAR);
		waitStage(31, 2000);
		// The last round's winnings have changed prizeMoney, so the cost is checked against the
		// value just before buying.
		int bonus = num("prizeMoney");
		key(FIRE);
		assertEquals(bonus - 1000, num("prizeMoney"));
		waitStage(21, 5000);
		ready();
		right = right();
		int wrong = (right + 1) % 3;
		// Moves down until a wrong answer is selected, at most three presses.
		for (int i = 0; i < 3 && num("selectedIndex") != wrong; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertFalse("lifeline 2: a wrong pick is taken away", ((boolean[]) get("answerSelectable"))[wrong]);
		assertEquals("and the player picks again", 1, state());
		answer(right);
		assertEquals(72, num("dialogTextId"));
		carryOn();
		key(STAR);
		waitStage(31, 2000);
		bonus = num("prizeMoney");
		key(FIRE);
		waitStage(32, 5000);
		assertEquals(bonus - 1000, num("prizeMoney"));
		Thread.sleep(200);
		int removed = num("removedAnswer");
		assertNotEquals("lifeline 3 removes a wrong answer", right(), removed);
		key(FIRE);
		ready();
		assertFalse(((boolean[]) get("answerSelectable"))[removed]);
		answer(right());
		carryOn();
		bonus = num("prizeMoney");
		key(STAR);
		assertEquals("with all three used, * offers to stop", 4, state());
		// Down then fire chooses to stop; a bonus of 4000, for example, would leave 1000.
		key(DOWN, FIRE);
		waitStage(14, 2000);
		assertEquals("stopping after a lifeline keeps a quarter", bonus / 4, num("prizeMoney"));
		assertEquals(94, num("dialogTextId"));
		fireTo(46, 20000);
		Thread.sleep(200);
		// Slot 1 of the money table, since t1's 200000 stays first.
		assertEquals(bonus / 4, ((int[]) get("moneyRecordScores"))[1]);
		key(RSOFT);
		waitStage(9, 5000);
	}

	/** From the host's "right answer", through the mob and "carry on", to the next question. */
	static void carryOn() throws Exception {
		fireTo(24, 30000);
		for (int i = 0; i < 20 && stage() == 24; i++) {
			key(FIRE);
		}
		fireTo(21, 30000);
		ready();
	}
}
