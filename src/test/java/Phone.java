import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs Hero_SE1 the way the phone does, in MicroEmulator's headless host: the first start launches
 * the host, and each later one closes the running MIDlet and starts a new one.
 */
class Phone {

	/** The game on a phone with no saved data. */
	static Hero_SE1 start() throws Exception {
		if (MIDletBridge.getMicroEmulator() != null) {
			((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		}
		return restart();
	}

	/** The game started again on the record stores it saved. */
	static Hero_SE1 restart() throws Exception {
		final MIDlet old = MIDletBridge.getCurrentMIDlet();
		if (old == null) {
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Hero_SE1"}));
			host.setDaemon(true);
			host.start();
		} else {
			if (old instanceof Hero_SE1) {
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

	/** Starts the score server stand-in on the port and sends the game's HTTP through it. */
	static Process scoreServer(int port) throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
				.redirectErrorStream(true).start();
		server.getInputStream().read();
		return server;
	}

	/** A port with nothing listening on it. */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The body of a GET, through the proxy setting. */
	static String get(String url) throws Exception {
		try (Scanner body = new Scanner(new URL(url).openStream(), "ISO-8859-1")) {
			return body.useDelimiter("\\A").next();
		}
	}

	/** Waits for the display to show the screen. */
	static void shows(Hero_SE1 game, Displayable screen) throws Exception {
		waitFor(() -> game.display.getCurrent() == screen);
	}

	/** Waits up to 60 s for the condition; fails the test when it never holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// the game changed what the condition reads; ask again
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
