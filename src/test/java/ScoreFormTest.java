/*
 * Checks the local score table and the saved score records across restarts, using the emulator's
 * in-memory record stores. The first test puts a score into the top five through the submission
 * form, then restarts to read it back along with the player's details. The second test writes
 * ScoreRecord entries into a record store. It then checks how the game loads them at start and
 * again from startGame.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 3, 12 and 13: the score form's local top five and the saved score records. */
public class ScoreFormTest {

	@Test
	public void scoreFormSavesTheTopFiveWithTheDetails() throws Exception {
		Hero_SE1 game = Phone.start();
		GameCanvas screen = game.gameScreen;
		// Six slots in descending order. A score of 60 goes in after 80, which pushes 50, 40 and
		// 10 down and drops the trailing 0.
		screen.topScores = new int[] {90, 80, 50, 40, 10, 0};
		screen.totalScore = 60;
		screen.screenState = 13;
		Phone.press(game, 35);
		SubmitScoreForm form = game.submitForm;
		Phone.shows(game, form);
		// Pressing OK while the name is still empty leaves the form shown.
		form.commandAction(form.okCommand, form);
		Thread.sleep(300);
		assertSame(form, game.display.getCurrent());
		form.nameField.setString("Zed");
		form.emailField.setString("zed@mail.example");
		form.countryField.setString("Peru");
		form.commandAction(form.okCommand, form);
		Phone.shows(game, screen);

		game = Phone.restart();
		assertArrayEquals(new int[] {90, 80, 60, 50, 40, 10}, game.gameScreen.topScores);
		assertEquals("Zed", game.gameScreen.topNames[2]);
		assertEquals("Zed", game.submitForm.nameField.getString());
		assertEquals("zed@mail.example", game.submitForm.emailField.getString());
		assertEquals("Peru", game.submitForm.countryField.getString());
		Phone.press(game, 56);
		Phone.press(game, 56);
		Phone.press(game, 53);
		assertEquals(2, game.gameScreen.screenState);
	}

	@Test
	public void savedScoreRecordsLoadHighestFirst() throws Exception {
		Phone.start();
		RecordStore store = RecordStore.openRecordStore("Street", true);
		int[] scores = {60, 90, 30, 75};
		for (int i = 0; i < scores.length; i++) {
			// The records are stored unsorted. After they are loaded highest first, score holds
			// the lowest value, 30, and highScore holds the highest, 90.
			byte[] data = new ScoreRecord("p" + i + "@mail.example::Peru::x::", scores[i], "" + scores[i]).toBytes();
			store.addRecord(data, 0, data.length);
		}
		store.closeRecordStore();
		Hero_SE1 game = Phone.restart();
		assertEquals(30, game.score);
		assertEquals(90, game.highScore);
		// Overwriting these values shows that startGame, run from the submission form, loads them
		// from the store again.
		game.highScore = 5;
		game.score = 0;
		game.gameScreen.inGame = false;
		game.display.setCurrent(game.submitForm);
		Phone.shows(game, game.submitForm);
		game.startGame();
		assertEquals(30, game.score);
		assertEquals(90, game.highScore);
		assertTrue(game.gameScreen.inGame);
		Phone.shows(game, game.gameScreen);
	}
}
