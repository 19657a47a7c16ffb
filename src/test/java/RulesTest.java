/*
 * Checks the game's rules by calling its own methods and reading and writing its fields through
 * Phone's reflective helpers, inside a booted game parked at stage 6. Tests run in name order, and
 * that order matters: r5 leaves the name ZOE in the record store, and r7 expects it to be offered.
 * Each test boots afresh, but the record store outlives the boots.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the game rests on, called in the running game while it waits on the sound question
 * (nothing there touches them), then name entry on its screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends Phone {

	/**
	 * Boots the game, then waits up to 30 s for stage 6.
	 */
	static void atSoundQuestion() throws Exception {
		boot();
		waitFor("the sound question", 30000, () -> stage() == 6);
	}

	@Test
	public void r1_libraryAndStringTableReaders() throws Exception {
		atSoundQuestion();
		// The same resource loadLibrary reads, taken raw from the build output so the test can
		// parse it independently.
		byte[] raw = Files.readAllBytes(Paths.get("target/classes/s"));
		call("loadLibrary", "/s");
		// Layout: a 2-byte little-endian count, then count 4-byte little-endian offsets, then the
		// data. With count 3, the header is 2 + 12 = 14 bytes and entry i spans header+offset[i]
		// to header+offset[i+1].
		int count = num("libraryCount"), header = 2 + 4 * count;
		byte[][] entries = get("libraryEntries");
		assertEquals((raw[0] & 0xff) | (raw[1] & 0xff) << 8, count);
		java.nio.ByteBuffer offsets = java.nio.ByteBuffer.wrap(raw, 2, 4 * count).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// Stops at count - 1 because each entry needs the next offset as its end.
		for (int i = 0, start = offsets.getInt(); i < count - 1; i++) {
			int end = offsets.getInt();
			assertArrayEquals("entry " + i, Arrays.copyOfRange(raw, header + start, header + end), entries[i]);
			start = end;
		}
		assertNull("the last index is the end mark", entries[count - 1]);
		call("releaseLibrary");
		String[] texts = call("readStringTable", "/strings0.str");
		assertEquals(198, texts.length);
		assertEquals("NUOVA PARTITA", texts[2]);
		assertEquals("one byte a character, Latin-1", "S\u00cc", texts[136]);
		String[] easy = call("readStringTable", "/Questions_Easy0.str");
		// Five strings per question, so 131 questions give 655, and index 5 * 130 = 650 is the
		// last question's text.
		assertEquals(5 * 131, easy.length);
		assertEquals("FACILE 131: QUALE RISPOSTA VA BENE?", easy[5 * 130]);
		assertNull("a missing table", call("readStringTable", "/nothing.str"));
		assertEquals("placeholders: name, value, opponents left", "BENVENUTO, " + get("playerName")
				+ "! IO SONO IL CONDUTTORE.", text(38));
		set("opponentValue", 150);
		set("opponentsLeft", 37);
		assertEquals("OGNI AVVERSARIO ELIMINATO ORA VALE 150\u00a3.", text(64));
		assertEquals("RESTANO 37 AVVERSARI IN GIOCO.", text(95));
		set("prizeMoney", 6000);
		// 6000 / 4 = 1500, shown with a dot for thousands and the pound sign after.
		assertEquals("a quarter of the winnings", "RITIRANDOTI VINCI 1.500 \u00a3", text(194));
	}

	@Test
	public void r2_questionPickerAndUsedFlags() throws Exception {
		atSoundQuestion();
		set("canSave", true); // the store holds no flags yet
		// Picks 8 of the 131 easy questions for level 1. The texts come back, and loadedStrings
		// holds four per pick: three answers, then the right answer's 1-based slot. The right slot
		// is picked % 3, so the slot-7 question has GIUSTA at 4i+1 and "2" at 4i+3.
		String[] q = call("loadStringArray", "/Questions_Easy0.str", 8, 131, 1);
		int[] picked = get("selectedSlots");
		String[] answers = get("loadedStrings");
		boolean[] flags = get("easyUsed");
		assertEquals(8, count(flags));
		for (int i = 0; i < 8; i++) {
			assertTrue("picks ascend and differ", i == 0 || picked[i] > picked[i - 1]);
			assertTrue(flags[picked[i]]);
			// Question numbers in the file are 1-based, slots 0-based.
			assertTrue(q[i], q[i].startsWith("FACILE " + (picked[i] + 1) + ":"));
			int right = picked[i] % 3;
			assertEquals(String.valueOf(right + 1), answers[4 * i + 3]);
			assertEquals("GIUSTA", answers[4 * i + right]);
		}
		// only unused questions are picked
		Arrays.fill(flags, true);
		// Leaves ten free slots, 0, 13, ..., 117, so every pick must be a multiple of 13, and 131
		// - 10 + 8 = 129 flags end up set.
		for (int i = 0; i < 10; i++) {
			flags[13 * i] = false;
		}
		call("loadStringArray", "/Questions_Easy0.str", 8, 131, 1);
		for (int p : (int[]) get("selectedSlots")) {
			assertEquals("pick " + p, 0, p % 13);
		}
		assertEquals(129, count(flags));
		// fewer unused than needed: the pool starts again
		flags[0] = flags[13] = false;
		// At most four slots are free, fewer than eight, so the first call starts an empty pool.
		// The eight calls then mark 8 each, and 64 stays under 131, so there is no second reset.
		for (int i = 0; i < 8; i++) {
			call("loadStringArray", "/Questions_Easy0.str", 8, 131, 1);
		}
		assertEquals(64, count(flags));
		// each level has its own pool
		String[] hard = call("loadStringArray", "/Questions_Hard0.str", 9, 209, 3);
		assertTrue(hard[8], hard[8].startsWith("DIFFICILE "));
		// Nine hard flags are set while the easy count stays 64, showing the levels do not share
		// flags.
		assertEquals(9, count(get("hardUsed")));
		assertEquals(64, count(flags));
		String[] medium = call("loadStringArray", "/Questions_Medium0.str", 6, 186, 2);
		assertTrue(medium[0].startsWith("MEDIA "));
		assertEquals(6, count(get("mediumUsed")));
	}

	static int count(boolean[] flags) {
		int n = 0;
		for (boolean f : flags) {
			n += f ? 1 : 0;
		}
		return n;
	}

	@Test
	public void r3_answersAreShuffledAndTheRightOneTracked() throws Exception {
		atSoundQuestion();
		set("canSave", true);
		// 8 + 6 + 4 = 18 questions, the numbers 1 to 18 the loop below walks. Each level's
		// loadedStrings is kept in its own answer field before the next load overwrites it.
		int[] counts = { 8, 6, 4 };
		String[] files = { "Easy", "Medium", "Hard" }, sets = { "easyAnswers", "mediumAnswers", "hardAnswers" };
		for (int k = 0; k < 3; k++) {
			call("loadStringArray", "/Questions_" + files[k] + "0.str", counts[k], new int[] { 131, 186, 209 }[k], k + 1);
			set(sets[k], get("loadedStrings"));
		}
		set("easyCount", 8);
		set("mediumCount", 6);
		set("hardCount", 4);
		set("browsingQuestions", false);
		int[] where = new int[3];
		// 10 rounds of 18 give 180 shuffles. An even spread is 60 per slot, and each slot must get
		// more than 20.
		for (int round = 0; round < 10; round++) {
			for (int n = 1; n <= 18; n++) {
				set("questionNumber", n);
				call("shuffleAnswers", n);
				int right = call("getCorrectSlot", n);
				where[right]++;
				String[] shown = new String[3];
				for (int c = 0; c < 3; c++) {
					// Answers are asked for 1-based, and any wrapped lines are joined back into
					// one string to compare.
					shown[c] = String.join(" ", (String[]) call("getAnswerTextLines", n, c + 1, 500));
				}
				assertEquals("question " + n + ": " + Arrays.toString(shown), "GIUSTA", shown[right]);
				// Sorted, the three shown texts must be exactly the three answers, so the shuffle
				// neither loses nor repeats one.
				Arrays.sort(shown);
				assertArrayEquals(new String[] { "ERRATA", "GIUSTA", "SBAGLIATA" }, shown);
			}
		}
		for (int w : where) {
			assertTrue("the right answer lands in every place: " + Arrays.toString(where), w > 20);
		}
		// the test mode's first question in file order shuffles by its 1-based number too
		set("browsingQuestions", true);
		set("currentQuestion", 1);
		set("reloadQuestions", true);
		set("answersShuffled", false);
		assertTrue(((String[]) call("getQuestionLines", 500))[0].startsWith("FACILE "));
		set("browsingQuestions", false);
	}

	@Test
	public void r4_valuePerOpponentAndMobElimination() throws Exception {
		atSoundQuestion();
		// The value rises with the question number and stays at 1000 from question 10 on.
		int[] values = { 50, 100, 150, 200, 250, 300, 400, 500, 700, 1000, 1000, 1000 };
		for (int n = 1; n <= 12; n++) {
			set("questionNumber", n);
			call("computeSpeedLevel");
			assertEquals("question " + n, values[n - 1], num("opponentValue"));
		}
		set("questionNumber", 3);
		call("clearSlots");
		int[] cells = get("cellValues");
		// open opponents -> fewest and most eliminated in one round
		int[][] bands = { { 100, 2, 6 }, { 91, 2, 6 }, { 90, 4, 24 }, { 51, 4, 24 }, { 50, 5, 19 }, { 21, 5, 19 },
				{ 20, 2, 7 }, { 5, 2, 3 }, { 3, 1, 2 }, { 2, 1, 2 }, { 1, 0, 1 } };
		for (int[] b : bands) {
			for (int i = 0; i < 100; i++) {
				// Cell 0 is open and 1 is already out. Each band row is {open, fewest, most}: for
				// 20 open, cells 0 to 79 are 1 and 80 to 99 are open, and each round must take 2
				// to 7.
				cells[i] = i < 100 - b[0] ? 1 : 0;
			}
			for (int i = 0; i < 60; i++) {
				set("bonusGiven", i % 2 == 0);
				int out = call("chooseFlipCount");
				assertTrue(b[0] + " open, " + out + " out", out >= b[1] && out <= b[2] && out <= b[0]);
			}
		}
		// the round's picks are open cells, each taken off the mob once
		Arrays.fill(cells, 0);
		for (int i = 0; i < 40; i++) {
			cells[i] = 1;
		}
		set("opponentsLeft", 60);
		set("slotsGenerated", false);
		call("generateSlots");
		int out = num("flippedCount"), marked = 0;
		for (int i = 0; i < 100; i++) {
			// Cells 0 to 39 must still be 1, so picks fall only on open cells, which then read 2.
			assertTrue(i >= 40 || cells[i] == 1);
			marked += cells[i] == 2 ? 1 : 0;
		}
		// 60 open cells fall in the 51 to 90 band, hence 4 to 24.
		assertTrue(out >= 4 && out <= 24);
		assertEquals(out, marked);
		assertEquals(60 - out, num("opponentsLeft"));
	}

	@Test
	public void r5_recordStoreRoundTrip() throws Exception {
		atSoundQuestion();
		// Each level gets a different spacing (every 3rd, 4th and 5th), so flags loaded into the
		// wrong level would fail the comparison.
		boolean[][] flags = { new boolean[131], new boolean[186], new boolean[209] };
		String[] names = { "easyUsed", "mediumUsed", "hardUsed" };
		for (int k = 0; k < 3; k++) {
			for (int i = 0; i < flags[k].length; i++) {
				flags[k][i] = i % (k + 3) == 0;
			}
			set(names[k], flags[k].clone());
		}
		set("moreGamesVisited", true);
		call("writeProgress");
		set("playerName", "ZOE");
		call("saveScore", 4, 4);
		set("playerName", "");
		call("loadNickname");
		assertEquals("the name", "ZOE", get("playerName"));
		// the records: ten a table, the lowest giving way
		for (int i = 1; i <= 12; i++) {
			set("prizeMoney", 100 * i);
			set("questionNumber", i + 1);
			set("opponentsLeft", 100 - 5 * i);
			// Round i gives money 100i, question i + 1 and 5i eliminated. The tables keep the top
			// ten: money 300 to 1200, questions 3 to 12 (the number minus one) and eliminated 15
			// to 60.
			call("endRound");
		}
		set("prizeMoney", 50);
		set("questionNumber", 1);
		set("opponentsLeft", 100);
		// Money 50, question 1 and none eliminated are below every entry, so this round changes no
		// table.
		call("endRound");
		call("loadHighScores");
		// Sorted, because only which values are kept is checked, not the table order.
		int[] money = get("moneyRecordScores"), asked = get("questionRecordScores"), out = get("eliminatedRecordScores");
		Arrays.sort(money);
		Arrays.sort(asked);
		Arrays.sort(out);
		assertArrayEquals(new int[] { 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200 }, money);
		assertArrayEquals(new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, asked);
		assertArrayEquals(new int[] { 15, 20, 25, 30, 35, 40, 45, 50, 55, 60 }, out);
		assertEquals("ZOE", ((String[]) get("moneyRecordNames"))[0]);
		call("deleteScores");
		call("loadHighScores");
		// After the delete, the first money slot reads as id -1.
		assertEquals(-1, ((int[]) get("moneyRecordIds"))[0]);
		assertEquals("flags and name stay", 4, Store.all().size());
		// the question flags come back to their own levels
		for (int k = 0; k < 3; k++) {
			set(names[k], new boolean[flags[k].length]);
		}
		set("moreGamesVisited", false);
		// Every field was cleared just above, so each true read back must come from the store.
		call("readProgress");
		for (int k = 0; k < 3; k++) {
			assertArrayEquals(names[k], flags[k], get(names[k]));
		}
		assertTrue("the more-games mark", get("moreGamesVisited"));
	}

	@Test
	public void r6_fontWidthsAndWrapping() throws Exception {
		atSoundQuestion();
		Object font = get("textFont");
		Class<?> c = font.getClass();
		int a = (int) call(c, font, "stringWidth", "A"), b = (int) call(c, font, "stringWidth", "B");
		int space = (int) call(c, font, "stringWidth", " ");
		assertTrue(a > 0 && space > 0);
		assertEquals(a + b, call(c, font, "stringWidth", "AB"));
		assertEquals("lower case falls back to upper", a, call(c, font, "stringWidth", "a"));
		assertEquals("a character the font lacks is a space", space, call(c, font, "stringWidth", "~"));
		// The joined texts give a long run of words to wrap at width 150.
		String text = text(17) + text(18);
		String[] lines = (String[]) call(c, font, "wrapText", text, 150);
		// Leading, trailing and repeated spaces are collapsed before the words are compared.
		assertEquals("no word lost or split", String.join(" ", text.trim().split(" +")), String.join(" ", lines));
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], (int) call(c, font, "stringWidth", lines[i]) <= 150);
			if (i + 1 < lines.length) {
				// Each line plus the next line's first word would pass 150, so every line is as
				// full as it can be.
				String next = lines[i] + " " + lines[i + 1].split(" ")[0];
				assertTrue("greedy: " + next, (int) call(c, font, "stringWidth", next) > 150);
			}
		}
		assertArrayEquals("a word wider than the line gets a line of its own",
				new String[] { "A", "WWWWWWWWWW", "B C" }, (String[]) call(c, font, "wrapText", " A  WWWWWWWWWW B C ", 3 * a + 2 * space));
		assertArrayEquals(new String[] { "" }, (String[]) call(c, font, "wrapText", "", 100));
	}

	@Test
	public void r7_nameEntryMultiTapAndLimits() throws Exception {
		// Relies on ZOE, saved by r5, which runs before this test.
		menu();
		choose(2);
		waitStage(10, 2000);
		assertTrue("the saved name is offered", get("inNameMenu"));
		assertEquals("ZOE", get("playerName"));
		key(DOWN, FIRE);
		assertFalse("no: type another", get("inNameMenu"));
		assertEquals("", get("playerName"));
		// Each press of the same key steps that key's cycle, and a different key commits the
		// pending character.
		key('1', '1', '1');
		assertEquals("key 1 gives _ then 1, then _ again", '_', (char) get("keyChar"));
		key('7', '7', '7', '7', '7');
		assertEquals("_", get("playerName"));
		assertEquals("P Q R S 7", '7', (char) get("keyChar"));
		key('7');
		assertEquals("and round again", 'P', (char) get("keyChar"));
		// Each key commits the one before it: P, then A, D, G, J, M and T, with W pending.
		key('2', '3', '4', '5', '6', '8', '9');
		assertEquals("_PADGJMT", get("playerName"));
		key('2');
		assertEquals("nine at most", "_PADGJMTW", get("playerName"));
		key('3');
		assertEquals("_PADGJMTW", get("playerName"));
		key(HASH);
		assertEquals("# deletes the last", "_PADGJMT", get("playerName"));
		// # with A pending drops the A, and the 7 cycle still runs P, Q, R, S, 7.
		key('2', HASH, '7', '7', '7', '7', '7');
		assertEquals("after a dropped A, 7 still reaches its fifth character", '7', (char) get("keyChar"));
		key(HASH);
		key('3');
		// With no further key, the 1200 ms pause is long enough for the pending D to be committed.
		Thread.sleep(1200);
		assertEquals("_PADGJMTD", get("playerName"));
		key(RSOFT);
		assertEquals("right soft puts the saved name back", "ZOE", get("playerName"));
		assertTrue(get("inNameMenu"));
		key(RSOFT);
		// The second right soft leaves name entry for stage 9.
		waitStage(9, 2000);
	}
}
