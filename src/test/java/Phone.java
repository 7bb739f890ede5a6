import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs Hero_SE1 the way the phone does, in MicroEmulator's headless host: the first start launches
 * the host, and each later one closes the running MIDlet and starts a new one on the same
 * in-memory record stores, as a restart of the phone's application would.
 */
class Phone {

	static Hero_SE1 start() throws Exception {
		final MIDlet old = MIDletBridge.getCurrentMIDlet();
		if (old == null) {
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Hero_SE1"}));
			host.setDaemon(true);
			host.start();
		} else {
			if (old instanceof Hero_SE1) {
				((Hero_SE1) old).timer.cancel();
				((Hero_SE1) old).destroyApp(true);
				old.notifyDestroyed();
			}
			// a new JVM would read the save store again
			SaveStorage.opened = false;
			SaveStorage.saveData = null;
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Hero_SE1 && MIDletBridge.getCurrentMIDlet() != old);
		final Hero_SE1 game = (Hero_SE1) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> game.gameScreen.inGame);
		return game;
	}

	/** Presses and releases a key on the game's canvas. */
	static void press(Hero_SE1 game, int keyCode) throws Exception {
		GameCanvas screen = game.gameScreen;
		screen.keyPressed(keyCode);
		screen.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Waits for the display to show the screen. */
	static void shows(Hero_SE1 game, Displayable screen) throws Exception {
		waitFor(() -> game.display.getCurrent() == screen);
	}

	/** Waits up to 20 s for the condition; fails the test when it never holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
