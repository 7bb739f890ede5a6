/*
 * Drives whole games through key presses on the live canvas and checks the level flow, from the
 * menu to game over. The helper play goes from the menu through level select and the story into
 * play. The helper shoot holds fire while pinning the player to the robber's position, which it
 * reads by reflection. Each test builds on these two helpers. The tests poll canvas fields through
 * Phone.waitFor, so they rely on the game's own thread to advance those fields between polls.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 7 to 10 and Play Again: a game from the menu through its levels. */
public class GameTest {

	/** Start, level select, and the first level's story skipped. */
	static GameCanvas play(Hero_SE1 game) throws Exception {
		// Key code 53 is Canvas.KEY_NUM5. Each press must land on the menu, then the level select,
		// then the story, and each step is checked before the next press.
		GameCanvas screen = game.gameScreen;
		Phone.press(game, 53);
		Phone.waitFor(() -> screen.levelSelect);
		Phone.press(game, 53);
		assertTrue(screen.starting);
		Phone.press(game, 53);
		assertTrue(screen.playing);
		return screen;
	}

	/**
	 * Reads a private int field of the running RobberChase by reflection. If the field is renamed,
	 * this throws a checked exception that waitFor does not catch, so the test fails at once.
	 */
	static int robber(GameCanvas screen, String name) throws Exception {
		Field field = RobberChase.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(screen.robberGame);
	}

	/** Holds fire with the crosshair on the robber until the level's kills reach the count. */
	static void shoot(GameCanvas screen, int count) throws Exception {
		screen.keyPressed(53);
		Phone.waitFor(() -> {
			// The position is reset on every 100 ms poll, so the crosshair stays offset by 4 from
			// the robber's coordinates as the robber moves.
			screen.playerX = robber(screen, "robberX") + 4;
			screen.playerY = robber(screen, "robberY") + 4;
			// Stopping when play ends means a level that runs out of time does not hold the test
			// for the full 60 s.
			return screen.kills >= count || !screen.playing;
		});
		screen.keyReleased(53);
	}

	@Test
	public void startLevelSelectAndAStoryThatRunsOut() throws Exception {
		Hero_SE1 game = Phone.start();
		GameCanvas screen = game.gameScreen;
		Phone.press(game, 53);
		Phone.waitFor(() -> screen.levelSelect);
		// With no saved progress, moving down still leaves the choice at 0.
		Phone.press(game, 56);
		assertEquals(0, screen.levelChoice);
		Phone.press(game, 53);
		assertTrue(screen.starting);
		Phone.waitFor(() -> screen.textChar > 3);
		// Once typing has started, moving the line index past the first story's last line ends the
		// story without a key press.
		screen.textLine = screen.storyText[0].length;
		Phone.waitFor(() -> screen.playing);
		assertNotNull(screen.bgImage);
		int clock = screen.timeLeft;
		Phone.waitFor(() -> screen.timeLeft < clock);
	}

	@Test
	public void playMovesShootsHurtsAndPauses() throws Exception {
		Hero_SE1 game = Phone.start();
		GameCanvas screen = play(game);
		int x = screen.playerX, y = screen.playerY;
		screen.keyPressed(-3);
		Phone.waitFor(() -> screen.playerX < x);
		screen.keyReleased(-3);
		screen.keyPressed(50);
		Phone.waitFor(() -> screen.playerY < y);
		screen.keyReleased(50);
		shoot(screen, 1);
		screen.keyPressed(53);
		// After the kill, fire stays held until health falls below 23.
		Phone.waitFor(() -> screen.health < 23);
		screen.keyReleased(53);

		Phone.press(game, Canvas.KEY_POUND);
		int clock = screen.timeLeft;
		// Pound pauses the game, so the clock must not move for 400 ms. A second pound resumes it.
		Thread.sleep(400);
		assertEquals(clock, screen.timeLeft);
		Phone.press(game, Canvas.KEY_POUND);
		Phone.waitFor(() -> screen.timeLeft < clock);

		// Star opens the menu over the game with Continue as the first item. Choosing Continue
		// resumes play, and the first item reads Play Again again.
		Phone.press(game, Canvas.KEY_STAR);
		assertTrue(screen.inGame);
		assertEquals("Continue", screen.menu.menuItems[0]);
		int paused = screen.timeLeft;
		Phone.press(game, 53);
		assertTrue(screen.playing);
		assertEquals("Play Again", screen.menu.menuItems[0]);
		Phone.waitFor(() -> screen.timeLeft < paused);
	}

	@Test
	public void levelEndAddsEachLevelScoreOnce() throws Exception {
		Hero_SE1 game = Phone.start();
		GameCanvas screen = play(game);
		shoot(screen, 15);
		Phone.waitFor(() -> screen.levelEnding);
		// Captured while the level end is showing. For example, 15 kills and 300 time left give 15
		// + 300/20 = 30, and the later wait for the next level must not add that amount a second
		// time.
		int total = screen.kills + screen.timeLeft / 20;
		Phone.press(game, 53);
		Phone.waitFor(() -> screen.nextLevel);
		assertEquals(total, screen.totalScore);

		Phone.press(game, 53);
		assertEquals(1, screen.level);
		Phone.waitFor(() -> screen.starting);
		Phone.press(game, 53);
		// The fixed clock gives the level time to reach 20 kills, so it ends through the
		// next-level screen rather than game over.
		screen.timeLeft = 400;
		shoot(screen, 20);
		Phone.waitFor(() -> screen.nextLevel);
		assertEquals(total + screen.kills + screen.timeLeft / 20, screen.totalScore);

		total = screen.totalScore;
		Phone.press(game, 53);
		Phone.waitFor(() -> screen.starting);
		Phone.press(game, 53);
		// With only 5 left, the clock runs out. Game over adds just the kills, with no time bonus.
		screen.timeLeft = 5;
		Phone.waitFor(() -> screen.gameOver);
		assertEquals(total + screen.kills, screen.totalScore);
	}

	@Test
	public void reachingALevelUnlocksItAfterARestart() throws Exception {
		Hero_SE1 game = Phone.start();
		GameCanvas screen = play(game);
		shoot(screen, 15);
		Phone.waitFor(() -> screen.nextLevel);
		Phone.press(game, 53);
		// Pressing 5 on the next-level screen records level 1 as reached, and that record survives
		// the restart below.
		assertEquals(1, screen.maxLevel);

		game = Phone.restart();
		GameCanvas again = game.gameScreen;
		assertEquals(1, again.maxLevel);
		Phone.press(game, 53);
		Phone.waitFor(() -> again.levelSelect);
		// Moving down goes from 0 to 1 and then wraps to 0. Key 2 moves back up to 1 before 5
		// starts that level.
		Phone.press(game, 56);
		assertEquals(1, again.levelChoice);
		Phone.press(game, 56);
		assertEquals(0, again.levelChoice);
		Phone.press(game, 50);
		Phone.press(game, 53);
		assertEquals(1, again.level);
		assertTrue(again.starting);
	}

	@Test
	public void playAgainAfterAPausedGameStartsAFreshGame() throws Exception {
		Hero_SE1 game = Phone.start();
		GameCanvas screen = play(game);
		shoot(screen, 1);
		Phone.press(game, Canvas.KEY_STAR);
		Phone.press(game, 53);
		// One kill followed by a timeout gives a total of 1, with no time bonus.
		screen.timeLeft = 5;
		Phone.waitFor(() -> screen.gameOver);
		assertEquals(1, screen.totalScore);
		Phone.press(game, 53);
		// Pound opens the submission form, and cancelling it returns to the canvas menu.
		Phone.press(game, Canvas.KEY_POUND);
		Phone.shows(game, game.submitForm);
		game.submitForm.commandAction(game.submitForm.cancelCommand, game.submitForm);
		Phone.shows(game, screen);
		assertEquals("Play Again", screen.menu.menuItems[0]);

		// Play Again must start a new game at level 0 with the score cleared, not carry on the
		// paused one.
		play(game);
		assertEquals(0, screen.level);
		assertEquals(0, screen.totalScore);
	}
}
