/*
 * Checks the online scorecard and score submission against a local HTTP server that the game
 * reaches through the JVM's HTTP proxy setting. Most tests start the ScoreServer process through
 * Phone.scoreServer, seed or read it with plain GETs, and stop it in stopServer. One test instead
 * serves a split reply from an in-process HttpServer. The failure cases start a server on a free
 * port and destroy it, so nothing answers. The helpers read the text of the shown forms and drive
 * their commands directly.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Jobs 4 and 11: the Global Scorecard and the score submission, against the score server stand-in. */
public class OnlineScoresTest {

	/**
	 * The hosts in these URLs are never contacted directly; the proxy setting sends each request
	 * to the local server.
	 */
	static final String SUBMIT = "http://scores.example/backend/scoresubmission.asp?game=BOMBERCOMMAD&series=SE1&email=&country=";
	static final String TOP = "http://www.nimbusoft.example/backend/globalhighscore.asp?game=BOMBERCOMMAD&series=SE1&top=10";

	/**
	 * Only servers that must keep running are kept here, and stopServer ends them after each test.
	 */
	Process server;

	@After
	public void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	static String text(Form form) {
		String text = "";
		for (int i = 0; i < form.size(); i++) {
			// Each item is cast to StringItem. Any other item type throws ClassCastException,
			// which waitFor treats as "not yet" and polls again.
			text += ((StringItem) form.get(i)).getText() + "|";
		}
		return text;
	}

	/** From the menu, the Scorecard notice. */
	static void notice(Hero_SE1 game) throws Exception {
		// Three downward moves select item 3, the notice that comes before the scorecard.
		for (int i = 0; i < 3; i++) {
			Phone.press(game, 56);
		}
		Phone.press(game, 53);
		assertEquals(3, game.gameScreen.screenState);
	}

	@Test
	public void scorecardListsTheServersScoresInOrder() throws Exception {
		server = Phone.scoreServer(Phone.freePort());
		Phone.get(SUBMIT + "&name=Ann&score=500");
		Phone.get(SUBMIT + "&name=Cy&score=610");
		Phone.get(SUBMIT + "&name=Bob&score=420");
		Hero_SE1 game = Phone.start();
		notice(game);
		// Pound leaves the notice for the menu without loading anything. Key 5 reopens the notice,
		// and star goes on to the scorecard form.
		Phone.press(game, Canvas.KEY_POUND);
		assertEquals(0, game.gameScreen.screenState);
		Phone.press(game, 53);
		Phone.press(game, Canvas.KEY_STAR);
		Phone.shows(game, game.scorecard);
		GlobalScorecard form = game.scorecard;
		// The server sorts by score, so entries sent as 500, 610 and 420 come back as 610, 500 and
		// 420. The fourth of the ten rows is a null filler, which the form shows as no player.
		Phone.waitFor(() -> text(form).startsWith("Top 10 scores\n|1. Cy - 610\n|2. Ann - 500\n|3. Bob - 420\n|No player played|"));
		Field back = GlobalScorecard.class.getDeclaredField("backCommand");
		back.setAccessible(true);
		// The back command is private, so it is read by reflection. Going back must also empty the
		// form.
		form.commandAction((Command) back.get(form), form);
		Phone.shows(game, game.gameScreen);
		assertEquals(0, game.gameScreen.screenState);
		assertEquals(0, form.size());
	}

	/** A server that sends one entry, its length first and the body in two parts. */
	@Test
	public void scorecardListsAShortAnswerThatArrivesInParts() throws Exception {
		HttpServer parts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		parts.createContext("/", exchange -> {
			// A Content-Length of 10 covers both writes, 6 bytes and then 4. A reader that stopped
			// after the first chunk would show a score of 5 instead of 500.
			exchange.sendResponseHeaders(200, 10);
			OutputStream body = exchange.getResponseBody();
			body.write("Ann~~5".getBytes());
			body.flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			body.write("00~~".getBytes());
			body.close();
		});
		parts.start();
		// The proxy points at this server for this test only. The server sends one entry, so nine
		// empty rows follow it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + parts.getAddress().getPort());
		try {
			Hero_SE1 game = Phone.start();
			notice(game);
			Phone.press(game, Canvas.KEY_STAR);
			GlobalScorecard form = game.scorecard;
			String rest = "";
			for (int row = 2; row <= 10; row++) {
				rest += "No player played|";
			}
			String list = "Top 10 scores\n|1. Ann - 500\n|" + rest;
			Phone.waitFor(() -> text(form).startsWith(list));
		} finally {
			parts.stop(0);
		}
	}

	@Test
	public void scorecardGivesUpWithoutAServer() throws Exception {
		// Once the server is destroyed, nothing listens on the port. The scorecard must still
		// appear and then fall back to the menu.
		Phone.scoreServer(Phone.freePort()).destroy();
		Hero_SE1 game = Phone.start();
		notice(game);
		Phone.press(game, Canvas.KEY_STAR);
		Phone.shows(game, game.scorecard);
		Phone.shows(game, game.gameScreen);
		assertEquals(0, game.gameScreen.screenState);
	}

	/** After Game Over, Yes, the score form's OK and the submission form's OK. */
	static ScoreSubmitForm submit(Hero_SE1 game, int total) throws Exception {
		// Sets the game-over state directly instead of playing. Key 5 then reaches state 13, and
		// star opens the submission form.
		game.gameScreen.totalScore = total;
		game.gameScreen.inGame = false;
		game.gameScreen.gameOver = true;
		Phone.press(game, 53);
		assertEquals(13, game.gameScreen.screenState);
		Phone.press(game, Canvas.KEY_STAR);
		Phone.shows(game, game.submitForm);
		// The name contains spaces and an ampersand, and it must reach the server as one query
		// value.
		game.submitForm.nameField.setString("Zed & Zee");
		game.submitForm.commandAction(game.submitForm.okCommand, game.submitForm);
		ScoreSubmitForm form = game.infoScreen;
		Phone.shows(game, form);
		form.commandAction(form.okCommand, form);
		return form;
	}

	@Test
	public void submissionPostsTheScore() throws Exception {
		server = Phone.scoreServer(Phone.freePort());
		Hero_SE1 game = Phone.start();
		submit(game, 77);
		Phone.shows(game, game.gameScreen);
		assertEquals(0, game.screenState);
		GameCanvas screen = game.gameScreen;
		assertTrue(screen.inGame && !screen.loading && !screen.levelSelect && screen.screenState == 0);
		assertEquals("Play Again", screen.menu.menuItems[0]);
		// The stored name shows its spaces as underscores. The second row is the server's null
		// filler, because only one score is stored.
		assertTrue(Phone.get(TOP).startsWith("Zed_&_Zee~~77~~null~~"));
	}

	@Test
	public void failedSubmissionOffersTryAgain() throws Exception {
		int port = Phone.freePort();
		Phone.scoreServer(port).destroy();
		Hero_SE1 game = Phone.start();
		ScoreSubmitForm form = submit(game, 64);
		// With no server, the info form shows the failure and stays current. A server started on
		// the same port then lets Retry post the score.
		Phone.waitFor(() -> text(form).equals("Connection Failed\n|"));
		assertSame(form, game.display.getCurrent());
		server = Phone.scoreServer(port);
		form.commandAction(form.retryCommand, form);
		Phone.shows(game, game.gameScreen);
		assertTrue(Phone.get(TOP).startsWith("Zed_&_Zee~~64~~"));
	}
}
