/*
 * Plays one game through from a new player to a restart. The tests must run in name order, because
 * each one starts where the one before left the emulator. First the player BOB is created and one
 * question is answered right, then one wrong. Next come the records that losing writes, the pause,
 * and the exit. usedAtExit carries the asked-question flags across the final restart, which
 * reloads the game's classes.
 */
import static org.junit.Assert.*;

import java.util.Map;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On one start of the game: a new game, a round, a lost
 * game into the records, the records screen, the pause, the exit, and a second start that must
 * remember the questions already asked.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {
	/**
	 * Set in t6 before the exit and read in t7; it keeps its value because relaunch reloads only
	 * the game's classes, not this test class.
	 */
	static boolean[][] usedAtExit;

	@Test
	public void t1_newGameNameByMultiTapThenDifficultyThenLoader() throws Exception {
		menu();
		choose(2);
		waitStage(10, 2000);
		assertFalse("no name saved yet: typing", get("inNameMenu"));
		// Multi-tap: two presses of 2 select its second letter, B, which stays pending until about
		// a second passes or another key is pressed.
		key('2', '2');
		assertEquals("B is pending", 'B', (char) get("keyChar"));
		Thread.sleep(1200);
		assertEquals("and committed after a second", "B", get("playerName"));
		// Three presses of 6 give O, and the following 2 commits O while A becomes pending.
		key('6', '6', '6', '2');
		assertEquals("another key commits O", "BO", get("playerName"));
		key(HASH);
		assertEquals("# drops the pending A", "BO", get("playerName"));
		key(LSOFT);
		assertEquals("two letters are not enough", 10, stage());
		key('2', '2');
		Thread.sleep(1200);
		key(LSOFT);
		waitStage(12, 2000);
		// Record 4 of the store holds the name once it is accepted.
		assertEquals("BOB", Store.name(Store.record(4)));
		assertEquals("medium is offered first", 1, num("difficultyCursor"));
		// Three levels: from medium (1), down goes to 2 and then wraps to 0; UP then brings the
		// cursor back to 2, hard.
		key(DOWN, DOWN);
		assertEquals("down wraps", 0, num("difficultyCursor"));
		key(UP, FIRE);
		waitStage(14, 10000);
		assertArrayEquals("hard: 4 easy, 5 medium, 9 hard", new int[] { 4, 5, 9 },
				new int[] { num("easyCount"), num("mediumCount"), num("hardCount") });
		assertEquals(9, ((String[]) get("hardQuestions")).length);
		assertEquals(38, num("dialogTextId"));
		assertTrue(text(38).contains("BOB"));
		assertEquals(100, num("opponentsLeft"));
		assertEquals(0, num("prizeMoney"));
	}

	@Test
	public void t2_roundValueQuestionTimerMobAndWinnings() throws Exception {
		fireTo(19, 30000);
		assertEquals("an opponent is worth 50 on question 1", 50, num("opponentValue"));
		fireTo(21, 20000);
		ready();
		String[] shown = answers();
		// right() locates the right answer by this text, so exactly one shown answer must carry
		// it.
		assertEquals(1, java.util.Arrays.stream(shown).filter("GIUSTA"::equals).count());
		assertEquals(25, num("secondsLeft"));
		Thread.sleep(3600);
		// 25 minus 3.6 s leaves about 21.4; the 0.6 tolerance absorbs key timing.
		assertEquals("the clock counts down from 25", 21.5, num("secondsLeft"), 0.6);
		answer(right());
		assertEquals(72, num("dialogTextId"));
		fireTo(24, 30000);
		int out = num("eliminatedThisRound");
		// For example, 4 out leaves 96 opponents and 200 in winnings.
		assertTrue(out >= 2 && out <= 6);
		assertEquals(100 - out, num("opponentsLeft"));
		assertEquals("winnings: each opponent out at 50", out * 50, num("prizeMoney"));
		assertEquals(2, num("questionNumber"));
		// Presses fire until the game leaves screen 24, at most 20 times; the host then stands at
		// dialog step 10.
		for (int i = 0; i < 20 && stage() == 24; i++) {
			key(FIRE);
		}
		assertEquals("carry on", 10, num("dialogStep"));
	}

	@Test
	public void t3_wrongAnswerLosesAndTheResultGoesIntoTheRecords() throws Exception {
		fireTo(19, 30000);
		assertEquals(100, num("opponentValue"));
		fireTo(21, 20000);
		ready();
		// Picks the answer after the right one, wrapping: right 2 gives 0.
		answer((right() + 1) % 3);
		assertEquals("wrong, with over 80 opponents left", 86, num("dialogTextId"));
		fireTo(27, 30000);
		fireTo(9, 30000);
		int money = num("prizeMoney"), out = 100 - num("opponentsLeft");
		int found = 0;
		// Keys 1 to 4 hold the flags and name; each record above them carries its table type in
		// byte 1.
		for (Map.Entry<Integer, byte[]> e : Store.all().entrySet()) {
			byte[] r = e.getValue();
			if (e.getKey() > 4) {
				assertEquals("BOB", Store.name(r));
				// Type 1 stores the money, type 2 the number 1, type 3 the opponents out, each
				// read at value slot type - 1.
				assertEquals(new int[] { 0, money, 1, out }[r[1]], Store.value(r, r[1] - 1));
				found |= 1 << r[1];
			}
		}
		// Bits 1, 2 and 3 set: 2 + 4 + 8 = 14.
		assertEquals("one record in each of the three tables", 14, found);
		// Item 6, the records, now appears after 4 because t3 saved records.
		assertArrayEquals("the menu offers the records", new int[] { 2, 3, 5, 4, 6, 7, 8 }, get("menuValues"));
	}

	@Test
	public void t4_recordsThreeTablesAndReset() throws Exception {
		choose(6);
		waitStage(46, 2000);
		Thread.sleep(200);
		assertEquals(0, num("tableType"));
		assertEquals("BOB", ((String[]) get("moneyRecordNames"))[0]);
		// Three tables: right steps 0, 1, 2 and wraps to 0; left wraps from 0 to 2.
		key(RIGHT, RIGHT);
		assertEquals(2, num("tableType"));
		key(RIGHT);
		assertEquals(0, num("tableType"));
		key(LEFT);
		assertEquals(2, num("tableType"));
		key(LSOFT);
		Thread.sleep(200);
		assertNull("reset empties the tables", ((String[]) get("eliminatedRecordNames"))[0]);
		assertEquals("and the store keeps only flags and name", 4, Store.all().size());
		key(RSOFT);
		waitStage(9, 2000);
		assertArrayEquals(new int[] { 2, 3, 5, 4, 7, 8 }, get("menuValues"));
	}

	@Test
	public void t5_pauseByRightSoftKeyOrCoveredScreen() throws Exception {
		choose(2);
		waitStage(10, 2000);
		// The name saved by t1 is offered, so fire accepts it, and fire on the difficulty screen
		// takes the offered level.
		assertTrue("the saved name is offered", get("inNameMenu"));
		key(FIRE);
		waitStage(12, 2000);
		key(FIRE);
		waitStage(14, 10000);
		fireTo(21, 40000);
		ready();
		Thread.sleep(1100);
		long left = (long) get("secondsLeft");
		key(RSOFT);
		waitStage(48, 2000);
		assertEquals(21, num("pausedStage"));
		// Two seconds in the pause that must not come off the clock.
		Thread.sleep(2000);
		key(UP);
		assertEquals("up wraps to the last item", 4, num("menuIndex"));
		// Down wraps to item 0, which resumes the question.
		key(DOWN, FIRE);
		waitStage(21, 2000);
		Thread.sleep(300);
		assertEquals("the pause does not count on the clock", left, (long) get("secondsLeft"), 1);
		// Covering the display with another screen pauses the game just as the right soft key
		// does.
		cover(true);
		Thread.sleep(1000);
		cover(false);
		waitStage(48, 3000);
		assertEquals(21, num("pausedStage"));
		boolean sound = get("soundOn");
		// The pause menu opens at item 0 again: two downs reach the sound item, and item 3 leads
		// back to the main menu.
		key(DOWN, DOWN, FIRE);
		assertEquals("the sound item", !sound, get("soundOn"));
		key(DOWN, FIRE);
		waitStage(9, 5000);
	}

	@Test
	public void t6_exitConfirmEndsTheMidlet() throws Exception {
		usedAtExit = new boolean[][] { get("easyUsed"), get("mediumUsed"), get("hardUsed") };
		choose(8);
		waitStage(42, 2000);
		// Right soft cancels the exit; left soft then confirms it.
		key(RSOFT);
		waitStage(9, 3000);
		choose(8);
		waitStage(42, 2000);
		key(LSOFT);
		// Ended means no game-loop thread and no screen remain.
		waitFor("the MIDlet to end", 5000, () -> loop() == null && screen() == null);
		assertNotEquals("Gloft1Ctr100", midlet().getClass().getName());
	}

	@Test
	public void t7_aNewStartRemembersTheQuestionsAsked() throws Exception {
		relaunch();
		menu();
		choose(2);
		waitStage(10, 2000);
		assertEquals("the name comes back from the store", "BOB", get("playerName"));
		key(FIRE);
		waitStage(12, 2000);
		key(FIRE);
		waitStage(14, 10000);
		boolean[][] now = { get("easyUsed"), get("mediumUsed"), get("hardUsed") };
		for (int pool = 0; pool < 3; pool++) {
			for (int q = 0; q < now[pool].length; q++) {
				// A question asked before the exit must still be marked as asked; new marks may
				// have been added.
				assertTrue("pool " + pool + ", question " + q + " was asked before",
						!usedAtExit[pool][q] || now[pool][q]);
			}
		}
	}
}
