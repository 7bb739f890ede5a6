/*
 * Checks the main menu that follows the intro. Its selection wraps both ways over six items. Items
 * 1, 2 and 4 open screens whose state number equals the item, and they close on the back keys.
 * Pausing and resuming the MIDlet brings the menu back, and the last item ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 2, 3, 5 and 6: the menu after the intro and the screens it opens. */
public class MenuTest {

	Hero_SE1 game;

	@Before
	public void start() throws Exception {
		game = Phone.start();
	}

	@Test
	public void introThenMenuThatWraps() throws Exception {
		assertTrue(game.gameScreen.frameCount > 2);
		assertSame(game.gameScreen, game.display.getCurrent());
		assertEquals(0, game.gameScreen.menu.getSelectedIndex());
		Phone.press(game, 50);
		// Key 2 from the first item wraps to the last, index 5. Code -2 then wraps forward to 0.
		assertEquals(5, game.gameScreen.menu.getSelectedIndex());
		Phone.press(game, -2);
		assertEquals(0, game.gameScreen.menu.getSelectedIndex());
		Phone.press(game, 56);
		assertEquals(1, game.gameScreen.menu.getSelectedIndex());
	}

	@Test
	public void instructionsTopScoreAndAboutOpenAndGoBack() throws Exception {
		int[] backKeys = {53, Canvas.KEY_STAR, -5};
		for (int item = 1; item <= 4; item++) {
			Phone.press(game, 56);
			if (item == 3) {
				continue; // the scorecard notice has its own test
			}
			Phone.press(game, 53);
			assertEquals(item, game.gameScreen.screenState);
			// item % 3 picks the back key: star for items 1 and 4, code -5 for item 2.
			Phone.press(game, backKeys[item % 3]);
			assertEquals(0, game.gameScreen.screenState);
		}
	}

	@Test
	public void resumeAfterAPauseStartsTheGameAgain() throws Exception {
		GameCanvas paused = game.gameScreen;
		MIDletBridge.getMIDletAccess(game).pauseApp();
		MIDletBridge.getMIDletAccess(game).startApp();
		assertFalse(paused.running);
		// The canvas after the resume may be a different object, so game.gameScreen is read again
		// on each poll.
		Phone.waitFor(() -> game.gameScreen.inGame);
		Phone.press(game, 56);
		assertEquals(1, game.gameScreen.menu.getSelectedIndex());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		// Code -1 moves from the first item to the last, and -5 selects it.
		Phone.press(game, -1);
		Phone.press(game, -5);
		assertNull(game.gameScreen);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
