/*
 * Boots the game and checks, in name order, the start-up screens, moving and wrapping in the main
 * menu, the help and about pages, and the more-games promotion. Every test after the first begins
 * on the main menu left by the one before.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, the main menu, help and more games, on one start of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {

	@Test
	public void t1_startUpShowsLogoLoadersIntroSoundQuestionAndMenu() throws Exception {
		boot();
		List<Integer> seen = new ArrayList<>();
		waitFor("the sound question", 30000, () -> {
			int s = stage();
			// Adds a stage only when it differs from the last one, so the list holds each screen
			// once, in the order it appeared.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
				seen.add(s);
			}
			return s == 6;
		});
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 6), seen);
		Thread.sleep(1000);
		assertEquals("the sound question waits for a soft key", 6, stage());
		// Right soft answers no, so sound stays off.
		key(RSOFT);
		waitStage(8, 20000);
		assertFalse(get("soundOn"));
		key(FIRE);
		waitStage(9, 3000);
		// no records yet, so no records item (6); more games (5) is there
		assertArrayEquals(new int[] { 2, 3, 5, 4, 7, 8 }, get("menuValues"));
		assertEquals("NUOVA PARTITA", text(2));
	}

	@Test
	public void t2_menuMovesWrapsAndTogglesSound() throws Exception {
		menu();
		assertEquals(0, num("menuSelection"));
		key(UP);
		assertEquals("up from the first item wraps to the last", 5, num("menuSelection"));
		key(DOWN);
		assertEquals(0, num("menuSelection"));
		// Digit keys move the cursor too: 8 goes down and 2 goes up, so the cursor moves 0 to 1 to
		// 2 and back to 1.
		key('8', '8', '2');
		assertEquals(1, num("menuSelection"));
		choose(4);
		assertEquals(9, stage());
		assertTrue("the sound item turns sound on", get("soundOn"));
		// Left soft on the sound item, still selected, switches it back.
		key(LSOFT);
		assertFalse("and off", get("soundOn"));
	}

	@Test
	public void t3_helpControlsRulesAndAbout() throws Exception {
		menu();
		choose(3);
		waitStage(43, 2000);
		// Left soft flips between the help pages 43 and 44; right soft returns to the menu.
		key(LSOFT);
		waitStage(44, 2000);
		key(LSOFT);
		waitStage(43, 2000);
		key(LSOFT);
		waitStage(44, 2000);
		key(RSOFT);
		waitStage(9, 2000);
		choose(7);
		waitStage(45, 2000);
		Thread.sleep(300);
		assertEquals("the version comes from the descriptor", "1.0.0", get("appVersion"));
		String[] versionLines = get("versionLines");
		assertTrue("and the about text shows it", String.join(" ", versionLines).contains("1.0.0"));
		int lines = versionLines.length;
		key(LSOFT);
		assertEquals("left soft scrolls 14 lines", 14, num("topLine"));
		// Each left soft moves 14 lines until the text runs past its end, then returns to 0; ten
		// presses bound the loop.
		for (int i = 0; i < 10 && num("topLine") != 0; i++) {
			key(LSOFT);
		}
		assertEquals("and wraps back to the top after the end", 0, num("topLine"));
		assertTrue(lines > 14);
		key(RSOFT);
		waitStage(9, 2000);
	}

	@Test
	public void t4_moreGamesThroughThePromotionAndBack() throws Exception {
		menu();
		choose(5);
		waitStage(51, 2000);
		Thread.sleep(300);
		key(FIRE);
		waitStage(9, 3000);
		assertTrue("more games is marked visited", get("moreGamesVisited"));
		// Byte 1 of record 1 keeps the visited mark.
		assertEquals("and the mark is saved in record 1", 1, Store.record(1)[1]);
	}
}
