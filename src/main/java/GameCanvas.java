/*
 * Runs a small shooting game on one canvas as a state machine built from boolean flags plus a
 * screen number: intro, menu, level select, story typewriter, play, score count-up, next level,
 * game over and score submission. Key handlers change the flags; run() ticks about every 100 ms to
 * request a repaint and advance play (movement, time, damage); paint() draws the first state in
 * its chain and also steps the story and score counters. A RobberChase runnable on gameThread
 * supplies the kill count, waiting state and hit tests, and is activated, paused or restarted as
 * the flags change. A full game goes from Start in the menu, to loading, to level select, to the
 * story, to startLevel, to play, to the level-end count-up, and then to the next level or to game
 * over and the submit prompt.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main canvas for the game, manages all screens, input, and game logic
public class GameCanvas extends Canvas implements Runnable {
	Hero_SE1 midlet; // Reference to main MIDlet
	int width; // Canvas width
	int height; // Canvas height
	MainMenu menu; // Main menu object
	int frameCount; // Frame counter for intro
	String[] levelNames = { "Level 1", "Level 2", "Level 3" }; // Level names for selection menu
	boolean running; // Game loop running flag
	GoodmanSprite goodman; // Player sprite
	Image bgImage; // Background image
	Image carImage; // Car image
	Image introImage; // Intro image
	/**
	 * 0 means no movement, 1 right, 2 left, 3 down and 4 up; run() moves the crosshair 6 pixels
	 * per tick that way until a key release sets it back to 0.
	 */
	short keyDirection; // Current key direction
	/**
	 * Level 0 needs 15 kills and uses divisor 10, level 1 needs 20 with divisor 5, and level 2
	 * needs 30 with divisor 2; the rows are indexed by level.
	 */
	int [][] levelLimits = {{15,10},{20,5},{30,2}}; // Kill target and hit-chance divisor for each level
	/**
	 * Starts at 23, which is also the red bar's width in pixels, so a full bar fills the inside of
	 * the 24-wide HP frame.
	 */
	int health; // Player health
	int kills; // Kill count
	int playerX; // Player X position
	int playerY; // Player Y position
	boolean introShowing; // Is intro showing?
	boolean inGame; // Is in-game menu showing?
	boolean playing; // Is game running?
	boolean levelSelect; // Is level select showing?
	boolean submitting; // Is submitting score?
	boolean loading; // Is loading?
	boolean starting; // Is starting level?
	boolean levelEnding; // Is level ending?
	boolean gameOver; // Is game over?
	boolean nextLevel; // Is transitioning to next level?
	boolean paused; // Is game paused?
	/**
	 * Set false only when Start is chosen from the menu; startLevel then does a full reset and
	 * zeroes totalScore, and sets it back to true so later levels keep the running total.
	 */
	boolean canRestart; // Can restart level?
	boolean hidden;
	Thread gameThread; // Thread running the robber game
	int menuMode; // Menu mode (0=start, 2=paused)
	/**
	 * Top-left corner for each level's car image, indexed by level.
	 */
	int[][] carPositions = {{0,67},{0,94},{50, 74}}; // Car positions for each level
	int levelChoice; // Selected level in menu
	/**
	 * Level select wraps levelChoice within 0..maxLevel, so a level stays unselectable until it
	 * has been reached once.
	 */
	int maxLevel; // Max unlocked level
	/**
	 * Counts run() ticks of about 100 ms; paint divides by 10 before formatting, so 1200 shows as
	 * 2:00.
	 */
	int timeLeft; // Time left in level
	/**
	 * Display value on the level-end screen, raised by one per paint from 0 until it reaches
	 * kills.
	 */
	int levelKills; // Counted-up kill score
	int timeBonus; // Bonus points for time
	int frameIndex;
	int screenState = 0; // 0=menu, 1=instructions, 2=top scores, 3=global scorecard, 4=about, 12=blank, 13=submit prompt
	int totalScore = 0; // Total player score
	int selection;
	int spareCounter;
	/**
	 * Paint picks storyText[level] and reveals it on the starting screen one character per paint.
	 */
	char[][][] storyText = {
		{ {'A',' ','p','r','e','e','m','p','t','i','v','e'}, // 'A preemptive'
		  {'n','e','u','t','r','a','l','i','z','a','t','i','o','n',' ','d','r','i','l','l'}, // 'neutralization drill'
		  {'h','a','s',' ','s','t','i','r','r','e','d',' ','u','p',' ','t','h','e'}, // 'has stirred up the'
		  {'m','e','m','b','e','r','s',' ','o','f',' ','t','h','e'}, // 'members of the'
		  {'K','i','l','l','4','T','h','r','i','l','l','s'}, // 'Kill4Thrills'
		  {'t','e','r','r','o','r','i','s','t',' ','U','n','i','t','!',' ','T','h','e'}, // 'terrorist Unit! The'
		  {'H','e','r','o',' ','m','u','s','t',' ','t','a','k','e',' ','t','h','e','m'}, // 'Hero must take them'
		  {'d','o','w','n',' ','o','r',' ','e','l','s','e',' ','s','u','c','c','u','m','b'}, // 'down or else succumb'
          {'t','o',' ','t','h','e','i','r',' ','a','n','a','r','c','h','y','!'}, // 'to their anarchy!'
          {'U','s','e',' ','t','h','e',' ','j','o','y','s','t','i','c','k',' ','t','o'}, // 'Use the joystick to'
          {'s','e','t',' ','y','o','u','r',' ','a','i','m',' ','a','n','d',' ','h','i','t'}, // 'set your aim and hit'
          {'f','i','r','e',' ','t','o',' ','s','h','o','o','t',' ','o','r'}, // 'fire to shoot or'
          {'u','s','e',' ','2',',','4',',','5',',','6',' ','a','n','d',' ','8',' ','o','n'}, // 'use 2,4,5,6 and 8 on'
          {'t','h','e',' ','n','u','m','b','e','r',' ','p','a','d','.'} }, // 'the number pad.'
	{ {'I','f',' ','y','o','u','`','v','e',' ','r','e','a','c','h','e','d'}, // 'If you`ve reached'
		  {'t','h','i','s',' ','f','a','r',',',' ','y','o','u','`','r','e'}, // 'this far, you`re'
		  {'s','t','i','l','l',' ','a','l','i','v','e','!',' ','F','o','r',' ','h','o','w'}, // 'still alive! For how'
		  {'l','o','n','g',',',' ','o','n','l','y',' ','t','i','m','e'}, // 'long, only time'
		  {'w','i','l','l',' ','t','e','l','l',',',' ','t','h','e'}, // 'will tell, the'
		  {'t','e','r','r','o','r','i','s','t','s',' ','h','a','v','e'}, // 'terrorists have'
		  {'r','e','p','l','e','n','i','s','h','e','d',' ','t','h','e','i','r'}, // 'replenished their'
		  {'f','o','r','c','e','s',' ','a','n','d',' ','a','r','e'}, // 'forces and are'
		  {'c','o','m','i','n','g',' ','d','o','w','n',' ','h','e','a','v','i','l','y','!'}, // 'coming down heavily!'
		  {'A',' ','t','r','u','e',' ','H','e','r','o',' ','s','h','a','l','l'}, // 'A true Hero shall'
		  {'e','m','e','r','g','e','.','.','.'} }, // 'emerge...'
    { {'C','o','n','g','r','a','t','s',' ','H','e','r','o','!'}, // 'Congrats Hero!'
		  {'T','h','a','t','`','s',' ','w','h','a','t',' ','t','h','e',' ','k','i','d','s'}, // 'That`s what the kids'
		  {',','t','h','e',' ','n','e','w','s',' ','j','o','u','r','n','a','l','s',','}, // ',the news journals,'
		  {'a','n','d',' ','t','h','e',' ','T','V',' ','s','t','a','t','i','o','n','s'}, // 'and the TV stations'
		  {'a','r','e',' ','c','a','l','l','i','n','g',' ','y','o','u','!'}, // 'are calling you!'
		  {'Y','o','u','`','v','e',' ','e','a','r','n','e','d',' ','y','o','u','r'}, // 'You`ve earned your'
		  {'t','i','t','l','e',' ','b','u','t',' ','w','i','l','l',' ','y','o','u'}, // 'title but will you'
		  {'b','e',' ','a','b','l','e',' ','t','o',' ','r','e','t','a','i','n'}, // 'be able to retain'
		  {'i','t','?',' ','T','h','e',' ','e','n','e','m','y',' ','f','o','r','c','e','s'}, // 'it? The enemy forces'
		  {'h','a','v','e',' ','c','o','m','e',' ','t','o','g','e','t','h','e','r'}, // 'have come together'
		  {'f','o','r',' ','o','n','e',' ','l','a','s','t',' ','s','t','r','i','k','e','.','.','.'}, // 'for one last strike...'
		  {'t','h','e',' ','l','a','s','t',' ','f','o','r',' ','w','h','o','m',' ','i','s'}, // 'the last for whom is'
		  {'t','h','e',' ','q','u','e','s','t','i','o','n','?'} }, // 'the question?'
	{ {'T','h','e',' ','c','i','t','y',' ','i','s',' ','s','a','f','e','!'}, // 'The city is safe!'
		  {'T','o','m','o','r','r','o','w',' ','m','o','r','n','i','n','g',' ','t','h','e'}, // 'Tomorrow morning the'
		  {'s','c','h','o','o','l',' ','k','i','d','s',' ','w','i','l','l',' ','b','e'}, // 'school kids will be'
		  {'b','a','c','k',' ','o','n',' ','t','h','e','i','r',' ','b','u','s','e','s'}, // 'back on their buses'
		  {',',' ','l','o','v','e','r','s',' ','w','i','l','l',' ','t','a','k','e'}, // ', lovers will take'
		  {'t','o',' ','t','h','e',' ','p','a','r','k','s',',',' ','b','a','k','e','r','s'}, // 'to the parks, bakers'
		  {'w','i','l','l',' ','s','e','d','u','c','e',' ','h','u','n','g','r','y'}, // 'will seduce hungry'
		  {'b','e','l','l','i','e','s',' ','a','n','d',' ','t','h','e',' ','c','i','t','y'}, // 'bellies and the city'
		  {'w','i','l','l',' ','s','t','a','n','d',' ','t','a','l','l','.'}, // 'will stand tall.'
		  {'B','u','t',' ','t','h','e',' ','H','e','r','o',' ','w','o','n','\'','t'}, // 'But the Hero won't'
		  {'r','e','s','t',' ','a','s',' ','l','o','n','g',' ','a','s'}, // 'rest as long as'
		  {'c','r','i','m','e',' ','c','a','s','t','s',' ','i','t','s'}, // 'crime casts its'
		  {'s','h','a','d','o','w','s','.','.','.',' ','t','h','e',' ','H','e','r','o'}, // 'shadows... the Hero'
		  {'w','i','l','l',' ','b','e',' ','t','h','e','r','e','!'} } }; // 'will be there!'	
	/**
	 * Sets the starting values for a new session, then loads the intro image and builds the
	 * RobberChase with its thread, without starting that thread; startLevel starts it on the first
	 * play. If the image load or the construction throws, the rest of the block is skipped and the
	 * error is ignored.
	 */
	public GameCanvas(Hero_SE1 midlet){
		this.midlet = midlet;
		frameCount = 0; 
		width = getWidth();
		height = getHeight();
		health = 23;
		kills = 0;
		bgImage =null;
		carImage = null;
		introImage = null;	
		running = true; 
		loading = false;
		canRestart = true;					
		maxLevel = 0;
		// Six slots: 0 to 4 are the listed top five, and slot 5 holds the player's latest score
		// for the submit check.
		topNames = new String[] {"A", "B", "C", "D", "E", "F"}; 
		topScores = new int[] {0, 0, 0, 0, 0, 0};
		menu = new MainMenu(width, height);
		goodman = new GoodmanSprite();
		random = new Random();
		levelSelect = false;
		hidden = false;
		introShowing = true;
		inGame = false;
		nextLevel = false;
		timeLeft = 1200;
		try{
			introImage = Image.createImage("/intro.png");		
			robberGame = new RobberChase(this);
			paused = false;
			gameThread = new Thread(robberGame);
		}catch(Exception e){
		}	
	}
	/**
	 * Key events arrive separately from run()'s thread, so flags changed here are picked up by
	 * run() and paint() on their next pass.
	 */
	protected synchronized void keyPressed(int keyCode){
		switch (keyCode) {
                    // Each negative code shares its action with a number key.
                    case -5:
			case Canvas.KEY_NUM5:
				confirmSelection();
				break;
			case -4:
			case Canvas.KEY_NUM6:
				moveRight();
				break;
			case -3:
			case Canvas.KEY_NUM4:
				moveLeft();
				break;
			case -2:
			case Canvas.KEY_NUM8:
				// In level select, down moves to the next unlocked level and wraps from maxLevel
				// back to 0; moveDown also moves the menu cursor when the menu is showing.
				if (levelSelect) {
					if (levelChoice >= maxLevel) {
						levelChoice = 0;
					} else {
						levelChoice++;
					}
				}
				moveDown();
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (levelSelect) {
					if (levelChoice <= 0) {
						// From 0, up wraps to maxLevel.
						levelChoice = levelChoice+= maxLevel;
					} else {
						levelChoice--;
					}
				}
				moveUp();
				break;
                }
		
                // Star is the left action: start, submit, open the scorecard, open a menu screen,
                // choose a level, or pause during play, depending on the active state.
                if (keyCode == Canvas.KEY_STAR) {
			if (inGame) {
				// Start from the main menu: loading makes run() open level select on its next
				// tick, and canRestart false asks the next startLevel for a full reset.
				if (menu.getSelectedIndex() == 0 && inGame && menuMode == 0 && screenState == 0) {
					try {	
						loading = true;
						canRestart = false;
						inGame = false;
					} catch (Exception e) {					
					}
				}				
				// This branch needs screenState 0, so once it has cleared inGame none of the later
				// branches in this block can match.
				if (screenState == 13) {
					submitting = true;
					midlet.display.setCurrent(midlet.submitForm);
					
				} else if (screenState == 3) {
					screenState = 12;
					midlet.screenState = 1;
					midlet.scorecard.refreshState = 1;
					midlet.display.setCurrent(midlet.scorecard);
					
				} else if (screenState != 0 && inGame) {
					screenState = 0;
				} else if (menu.getSelectedIndex() != 0
						&& menu.getSelectedIndex() != 5 && inGame) {
					screenState = menu.getSelectedIndex();
				} 
			
			} else if (levelSelect) {
				if (levelChoice == 0) {
					level = 0;
				}
				if (levelChoice == 1) {
					level = 1;
				}
				if (levelChoice == 2) {
					level = 2;
				}
				// The crosshair starts at (width/2, width/2), which is centred on a square screen.
				playerX = width / 2;
				playerY = (width / 2);
				levelSelect = false;
				menu.unloadImages();
				starting = true;
			} else if (playing) {
				// pause by showing menu
				menu.menuItems[0] = "Continue";
				inGame = true;
				playing = false;
				robberGame.setActive(false);
				robberGame.setPaused(true);
				menuMode = 2;
			}
		}
		// Pound is the right action: back from the scorecard, decline submission, or toggle the
		// in-play pause.
		if (keyCode == Canvas.KEY_POUND) {
			if (inGame) {
				if (screenState == 3) {
					confirmSelection();
				} else if (screenState == 13) {
					submitting = false;			
					// Slot 5 takes the current total before the comparison, so the submit form and
					// the score lists see this run's score there.
					topScores[5] = totalScore;
					// A total below all five listed scores skips submission: the game screen's
					// screenState goes to 0 and it is shown; a total equal to or above any entry
					// goes to the submit form.
					if (totalScore < topScores[0] && totalScore < topScores[1]
                                            && totalScore < topScores[2] && totalScore < topScores[3]
                                            && totalScore < topScores[4]) {
						midlet.gameScreen.screenState = 0;
						midlet.display.setCurrent(midlet.gameScreen);
						} else {
						midlet.display.setCurrent(midlet.submitForm);
					}
				}
			}
			// This pause freezes movement, time and damage in run() but keeps the play screen
			// drawn, unlike the menu pause, which clears playing.
			if (!paused && playing) {
				// toggle pause
				paused = true;
				robberGame.setPaused(true);
			} else if (paused && playing) {

				paused = false;
				robberGame.setPaused(false);
			}
		}	
	}
	protected synchronized void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
	 /**
	  * Uses game actions rather than raw key codes, so any key the device maps to a direction
	  * stops movement, and releasing fire ends the shot.
	  */
	 protected synchronized void keyReleased(int keyCode) {     
		      switch (getGameAction(keyCode)) {
		        case UP:
		          releaseUp();
		          break;
		        case DOWN:
		          releaseDown();
		          break;
		        case LEFT:
		          releaseLeft();
		          break;
		        case RIGHT:
		          releaseRight();		         
		          break;
		        case FIRE:
		          fire();
		          break;
		      }
		
	  }
	/**
	 * The four release handlers have one shared effect during play: stop movement and put the
	 * sprite back to phase 0.
	 */
	private void releaseUp() {
		if (playing) {
			keyDirection = 0;
			goodman.setPhase(0);
		}
	}

	private void releaseDown() {
		if (playing) {
			keyDirection = 0;
			goodman.setPhase(0);
		}
	}
	
	private void releaseLeft() {
		if (playing) {
			keyDirection = 0;
			goodman.setPhase(0);
		}
	}

	private void releaseRight() {
		if (playing) {
			keyDirection = 0;
			goodman.setPhase(0);
		}
	}
	
	/**
	 * Ends the shooting animation begun in confirmSelection; run() only sends a hit test to
	 * RobberChase while the sprite is animating with a phase above 0.
	 */
	private void fire() {
		if (playing) {
			goodman.setAnimating(false);
			goodman.setPhase(0);
		}
	}
	/**
	 * Up and down drive both the menu cursor and the crosshair; left and right only move the
	 * crosshair.
	 */
	private void moveUp() {
		if (inGame && screenState == 0) {
			menu.moveUp();
		} 
		if (playing && !paused) {
			keyDirection = 4;
			goodman.setPhase(3);
		}
	}
	
	private void moveDown() {
		if (inGame && screenState == 0) {
			menu.moveDown();
		} 
		if (playing && !paused) {
			keyDirection = 3;
			goodman.setPhase(3);
		}
	}
	
	private void moveRight() {
		if (playing && !paused) {
			keyDirection = 1;
			goodman.setPhase(3);
		}
	}

	private void moveLeft() {
		if (playing && !paused) {
			keyDirection = 2;
			goodman.setPhase(3);
		}
	}
	
	/**
	 * Runs from run() only when loading is set and goodman is null; it reloads the level images
	 * and goes straight to the story screen.
	 */
	private void restartGame() {
	
			playerX = width /2 ;
			playerY = (width / 2);
			loadLevelImages();
			loading = false;
			starting = true;
		
	}
	/**
	 * Reloads images and puts kills, time and health back to their starting values, then stops and
	 * restarts RobberChase; callers set starting afterwards so the story runs before play.
	 */
	private void resetLevel() {
		loadLevelImages();
		kills = 0;
		timeLeft = 1200;
		health = 23;
		goodman.reset();
		robberGame.setActive(false);
		robberGame.restart();
		paused = false;
	}
	/**
	 * Frees the previous level's images before creating the new ones, calling System.gc between
	 * steps so two sets are not held at once. Resource names come from the level number; level 1
	 * loads /car1.png and /bg1.png. A failure is printed and skips the steps after it, including
	 * robberGame.setLevel.
	 */
	private void loadLevelImages(){
		try{					
			unloadImages();
			System.gc();
			carImage = Image.createImage("/car"+level+".png");				
			System.gc();
			if(level==0){
				bgImage = Image.createImage("/bg"+level+".png");				
			}else{
				bgImage = Image.createImage("/bg"+level+".png");
			}	
			goodman.loadImages();
			goodman.resetCounts();
			System.out.println(Runtime.getRuntime().freeMemory());
			robberGame.setLevel(level);
			System.gc();
			System.out.println(Runtime.getRuntime().freeMemory());
		}catch(Exception e){
			e.printStackTrace();			
		}
	}
	
	/**
	 * Dropping the references and collecting lets their memory be reclaimed; goodman's images go
	 * too, and loadLevelImages loads them again.
	 */
	private void unloadImages(){
		bgImage = null;
		carImage = null;
		goodman.releaseImages();
		System.gc();
	}
	/**
	 * Resets the typewriter counters for the next story screen and the round's health, time,
	 * kills and count-up values. Runs whether the story was skipped or ran out.
	 */
	private void startLevel(){
		// canRestart is false only after Start was chosen from the menu. In that case the
		// level's images and counters are loaded once, and the new game's total starts at 0.
		if(!canRestart){
			resetLevel();
			canRestart = true;
			totalScore = 0;
		}
		// Resets the typewriter so the next story starts at the first character of its first line.
		textLine = 1;
		textChar = 1;
		textScroll = 0;
		starting = false;
		playing = true;
		// These round values are reset on every start, with or without the full reset above: no
		// kills, 1200 ticks and 23 health.
		kills = 0;
		levelKills = 0;
		timeBonus = 0;
		timeLeft = 1200;
		health = 23;
		// A Thread can be started only once, so a live game thread is reactivated instead; the
		// first play starts it.
		if(gameThread.isAlive()){
			robberGame.setActive(true);
		}else{
			gameThread.start();
		}
	}
	private void setPlayerX(int pos){
		playerX = pos;
	}
	
	private void setPlayerY(int pos){
		playerY = pos;
	}
	/**
	 * Formats whole seconds as m:ss and clamps negatives to 0; 125 gives 2:05 and 9 gives 0:09.
	 */
	private String formatTime(int seconds)
	  {
	    if(seconds < 0) 
	      seconds = 0;
	    int minutes = seconds / 60;
	    int secondsPart = seconds % 60;
	    return minutes + ":" + (secondsPart >= 10 ? "" + secondsPart : "0" + secondsPart);
	  }
	
	/**
	 * run() finishes its current tick and returns once this flag is false.
	 */
	public void stopRunning(){
		running = false;
		
	}
	/**
	 * Handles the fire and 5 keys by walking one chain of states in a fixed order, where the first
	 * matching branch wins; the menu checks come first, so they take precedence while inGame is
	 * set. After the chain, a level above maxLevel unlocks it and asks the midlet to save.
	 */
	private void confirmSelection(){
		if (menu.getSelectedIndex() == 0 && inGame && screenState == 0) {
			if (menuMode == 0) {
				try {		
					loading = true;
					canRestart = false;
					inGame = false;
					
				} catch (Exception e) {					
				}
			} else if (menuMode == 2) {
				// pause continue
				menu.unloadImages();
				goodman.loadImages();								
				robberGame.setActive(true);
				robberGame.setPaused(false);
				inGame = false;
				playing = true;
				menuMode = 0;
				menu.menuItems[0] = "Play Again";
			}
		} else if (screenState != 0 && inGame) { 
			screenState = 0;
		} else if (menu.getSelectedIndex() != 0
				&& menu.getSelectedIndex() != 5 && inGame) {
			screenState = menu.getSelectedIndex();									
		} else if (gameOver) {
			gameOver = false;
			inGame = true;
			screenState = 13;
		} else if (playing && !paused) {
			goodman.setAnimating(true);
			goodman.setPhase(3);
		}else if (levelSelect) {
			if (levelChoice == 0) {
				level = 0;
			}
			if (levelChoice == 1) {
				level = 1;
			}
			if (levelChoice == 2) {
				level = 2;
			}
			playerX = width / 2;
			playerY = (width / 2);
			levelSelect = false;
			menu.unloadImages();
			starting = true;
		}
			else if (starting) {
				startLevel();
			} else if (levelEnding) {
				// skip the score count-up
				levelKills = kills;
                                // Skipping jumps the count-up to its end values. For example, 600
                                // ticks left gives a bonus of 30. Paint then goes straight to the
                                // pause and the pass check, and adds the level's points once.
                                timeBonus = timeLeft / 20;
			} else if (nextLevel) {
				// Waits half a second inside a synchronized key handler, so other key handling on
				// this canvas waits as well.
				try{
					Thread.sleep(500);
				}catch(Exception ex){	
				}
				// Levels 0 and 1 move on to the next level with a fresh reset and story; after
				// level 2 the level wraps to 0 and the game-over screen shows.
				if(level<2){
					level++;
					resetLevel();
					starting = true;
					nextLevel = false;
					playerX = width /2 ;
					playerY = height / 2;
				}else{
					level = 0;
					gameOver = true;
					nextLevel = false;	   
				}
			}else if(menu.getSelectedIndex()==5){
				// destroy the midlet
				midlet.notifyDestroyed();
				midlet.destroyApp(false);
			}
			// Saves only when the level rises past maxLevel; finishing level 0 sets level 1,
			// unlocks it and saves once.
			if(level > maxLevel){
				maxLevel = level;
				midlet.saveData();
			}
	
	}
	/**
	 * Draws the first state in a fixed chain and also advances the story and score counters, so
	 * those screens move one step per paint. The screenState screens are checked before inGame and
	 * playing, so a non-zero screenState hides both.
	 */
	public void paint(Graphics g) {
		if (introShowing) {						
			g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);							
			// run() leaves the intro once this passes 2, so the intro lasts at least three paints.
			frameCount++;
		}else if (levelSelect) {
			menu.paintButtons(g, levelNames, levelChoice, width / 2, 85, Graphics.TOP | Graphics.HCENTER);
		} else if (starting) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			String sub ="";
			int item = 0;
			 // Lines before the current one are drawn in full, and the current line shows only its
			 // first textChar characters; each line sits 12 pixels below the last, shifted up by
			 // textScroll rows.
			 for (int i = 0; i < textLine; i++) {
				 sub = "";
				 if(i<textLine-1)
					 item = storyText[level][i].length;
				 else
					 item = textChar;
				 for (int j = 0; j < item; j=j+1) {                           			
					sub = sub + storyText[level][i][j]; 	
				 }
				 g.drawString(sub, 10, 12 * (i - textScroll) + 12, Graphics.TOP | Graphics.LEFT);
			 }   
                         // Each paint reveals one more character, and at a line's end the next
                         // line starts. From the eighth line on, each finished line scrolls the
                         // text up one row. After the last line, startLevel begins play.
                         if (textChar < storyText[level][this.textLine - 1].length) {
				textChar += 1;
			} else {
				//new line
				if (textLine >= 8) {
					textScroll++;
				}
				textChar = 1;
				if (textLine < (storyText[level].length)) {
					textLine++;
				} else {
					startLevel();
				}
			}
			// clear top strip
			g.setColor(0);
			g.fillRect(0, 0, width, 11);
			// alternate colour
			if (textChar % 2 == 0) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0x00ff00);
			}					
			g.drawImage(menu.logoImage, width / 2, height - 9, Graphics.TOP | Graphics.HCENTER);					
		}else if(loading){
			g.setColor(0xffffff);
			g.fillRect(0,0,width, height);
			g.setColor(0);
			g.drawString("Loading", this.getWidth() / 2, this.getHeight() / 2,	Graphics.TOP | Graphics.HCENTER);						
		} else if (screenState == 1) {// Instructions
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.setColor(255, 0, 0);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.drawString("Instructions", width / 2, 12, Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.setColor(255, 255, 255);
			g.drawString("Joystick/", width / 2, height / 2 - 29, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Left-Right-Up-Down", width / 2, height / 2 - 17, Graphics.TOP | Graphics.HCENTER);
			g.drawString("keys: Surveillance", width / 2, height / 2 - 5, Graphics.TOP | Graphics.HCENTER);
			g.drawString("or locking on target", width / 2, height / 2 + 7, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Fire/5: To shoot", width / 2, height / 2 + 19, Graphics.TOP | Graphics.HCENTER);
		} else if (screenState == 2) {// Top scores
			drawTopScores(g);
		} else if (screenState == 3) {// Retrieving Score
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(255, 0, 0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			g.drawString("Global Scorecard", width / 2, 3, Graphics.TOP | Graphics.HCENTER);
			g.setColor(255, 255, 255);
			g.drawString("Retrieval of", width / 2, height / 2 - 40, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Global Scorecard", width / 2, height / 2 - 25, Graphics.TOP | Graphics.HCENTER);
			g.drawString("will depend on carrier", width / 2, height / 2 - 10,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("networks and handset", width / 2, height / 2 + 5, Graphics.TOP | Graphics.HCENTER);
			g.drawString("compatibility", width / 2, height / 2 + 20, Graphics.TOP | Graphics.HCENTER);
			g.drawString("(#)Back", width - 3, height - 15, Graphics.TOP | Graphics.RIGHT);
			g.drawString("Continue(*)", 3, height - 15, Graphics.TOP | Graphics.LEFT);
		} else if (screenState == 4) {// About screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			g.setColor(255, 0, 0);
			g.drawString("About Examplegames", width / 2, 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(255, 255, 255);
			g.drawString("Did you know that", width / 2, 12, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Fugu is a fatal", width / 2, 22, Graphics.TOP | Graphics.HCENTER);
			g.drawString("delicacy?", width / 2, 32, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Now experience the", width / 2, 42, Graphics.TOP | Graphics.HCENTER);
			g.drawString("same heart pounding", width / 2, 52, Graphics.TOP | Graphics.HCENTER);
			g.drawString("yet deliciously", width / 2, 62, Graphics.TOP | Graphics.HCENTER);
			g.drawString("prepared menu of", width / 2, 72, Graphics.TOP | Graphics.HCENTER);
			g.drawString("games @", width / 2, 82, Graphics.TOP | Graphics.HCENTER);
			g.drawString("www.examplegames.example.", width / 2, 92, Graphics.TOP | Graphics.HCENTER);
			g.drawString("What r u waiting for?", width / 2, 102, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Get Hooked!", width / 2, 112, Graphics.TOP | Graphics.HCENTER);
		} else if (screenState == 12) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, width, height);
		} else if (screenState == 13) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.drawString("Submit your score to", screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
			g.drawString("compete with gamers ", screenWidth / 2, 25, Graphics.TOP | Graphics.HCENTER);
			g.drawString("all round the globe.", screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);			
			g.drawString("(This feature will", screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
			g.drawString("depend on carrier ", screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER);
			g.drawString("networks and handset ", screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
			g.drawString("compatibility.)", screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);				
			g.drawString("Yes(*)", 11, 115, Graphics.TOP | Graphics.LEFT);
			g.drawString("(#)No", screenWidth - 11, 115, Graphics.TOP | Graphics.RIGHT);
		} else if (inGame) {			
			menu.paintMenu(g, goodman);			
		} else if (playing) {			
			// Drawing order sets the layers: background, HUD, robber game, crosshair, car, then
			// the hero on top.
			g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);			
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));			
			g.setColor(0);
			g.drawString("Kills:" + kills, 2, 4, Graphics.TOP
					| Graphics.LEFT);
			// timeLeft counts 100 ms ticks, so dividing by 10 gives seconds.
			g.drawString(formatTime(timeLeft / 10), 101, 4, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("HP", 42, 4, Graphics.TOP | Graphics.LEFT);					
			g.drawRoundRect(87, 2, 10, 10, 10, 10);
			g.drawLine(92, 8, 92, 5);
			g.drawLine(92, 8, 95, 5);
			g.drawRect(57, 3, 24, 8);
			g.setColor(0xff3300);
			// Bar width equals health in pixels, so 23 fills the 24-wide frame and 0 draws
			// nothing.
			g.fillRect(58, 4, health, 7);
			robberGame.paint(g);
			g.setColor(0x0058f8);
			// A 10 by 10 cross whose top-left corner is (playerX, playerY).
			g.drawLine(playerX, playerY + 5, playerX + 10, playerY + 5);
			g.drawLine(playerX + 5, playerY, playerX + 5, playerY + 10);
			g.drawImage(carImage, carPositions[level][0],
					carPositions[level][1], Graphics.TOP | Graphics.LEFT);
			goodman.draw(g);
		} else if (levelEnding) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
			g.setColor(0xffffff);
			g.drawString("LEVEL " + (level + 1),
					width / 2, 10, Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			g.drawString("Kills:", 12, 38, Graphics.TOP | Graphics.LEFT);
			g.drawString("SCORE:", 12, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString("Time Bonus:", 12, 68, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("SCORE:", 12, 83, Graphics.TOP | Graphics.LEFT);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			g.drawString(kills + "", 93, 38, Graphics.TOP | Graphics.LEFT);
			g.drawString(formatTime(timeLeft / 10), 93, 68, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(levelKills + "", 93, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString(timeBonus + "", 93, 83, Graphics.TOP | Graphics.LEFT);
			// The count-up moves one step per paint: levelKills rises to kills, then timeBonus
			// rises to timeLeft/20, then textLine counts from 1 to 5 as a short pause. Only then
			// is the level's score added once and the pass check made. For example, 15 kills with
			// 400 ticks left gives 15 + 20 = 35 points.
			if (levelKills >= kills) {
				if (timeBonus < timeLeft / 20) {
					timeBonus++;
				} else if (textLine < 5) {
					textLine++;
				} else {
					totalScore = totalScore + timeBonus+ levelKills;
					// Passing needs health left, time above 0 and the kill target met; otherwise
					// the run ends in game over with its total so far.
					if (health > 0 && timeLeft > 0 && kills >= levelLimits[level][0]) {
						levelEnding = false;
						nextLevel = true;
						// textLine goes back to 1 so the next story and count-up both start from
						// the beginning.
						textLine = 1;
					}						
					else {
						levelEnding = false;
						gameOver = true;
						textLine = 1;		
					}					  				
				}								
			} else {
				levelKills++;
			} 
		}else if (nextLevel) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString("LEVEL " + (level + 1), width / 2, 10,
					Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.drawString("LEVEL  SCORE:", width / 2, 38,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("TOTAL  SCORE:", width / 2, 68,
					Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			// The level score is recomputed from the count-up values, which keep their end values
			// until the next startLevel.
			g.drawString(levelKills + timeBonus + "", width / 2, 53,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(totalScore + "", width / 2, 83,
					Graphics.TOP | Graphics.HCENTER);
			g.drawImage(menu.logoImage, width / 2, height - 9,
					Graphics.TOP | Graphics.HCENTER);
		} else if (gameOver) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.drawString("Game  Over", width / 2, 38,
					Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.drawString("YOUR  SCORE:", width / 2, 68,
					Graphics.TOP | Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.drawString(totalScore + "", width  / 2, 83,
					Graphics.TOP | Graphics.HCENTER);
		}
	}
	/**
	 * Each tick, about 100 ms plus the work done, requests a repaint and then handles at most one
	 * of these: leaving the intro, finishing loading, or advancing play. While paused or outside
	 * play nothing advances, but repaints go on.
	 */
	public void run() {
		while (running) {			
			repaint();				
			if (frameCount > 2 && introShowing) {
				introShowing = false;
				inGame = true;				
				menu.loadAllImages();
				System.gc();
			} else if (loading && goodman == null) {
				restartGame();				
			} else if(loading && goodman != null){
				loading = false;
				levelSelect = true;
				
			} else if (playing && !paused) {	
                            try {
				// The kill count is read from RobberChase every tick, so the HUD and end checks
				// follow its score.
				kills = robberGame.getScore();		
				// check game over
				if ((kills >= levelLimits[level][0] || health <= 0 || timeLeft < 0) == false) {
					int adjustment = 0;
					timeLeft--;
					if (keyDirection == 1 || keyDirection == 2) {
						if (keyDirection == 2) {
							adjustment = adjustment - 6;
						} else if (keyDirection == 1) {
							adjustment = adjustment + 6;
						}
						// X is clamped to 0..width-9; with width 128, x 118 moving right gives
						// 124, which is clamped to 119.
						if (playerX + adjustment >= width - 9) {
							setPlayerX(width - 9);
						} else if (playerX + adjustment <= 0) {
							setPlayerX(0);
						} else {
							setPlayerX(playerX + adjustment);
						}
					} else if (keyDirection == 4 || keyDirection == 3) {
						if (keyDirection == 4) {
							adjustment = adjustment - 6;
						} else if (keyDirection == 3) {
							adjustment = adjustment + 6;
						}
						// Vertical moves that would reach 0 or the bottom edge are dropped rather
						// than clamped, so y stays within 1..height-1 once it starts there.
						if (playerY + adjustment >= height
								|| playerY + adjustment <= 0) {
							adjustment = 0;
						}
						setPlayerY(playerY + adjustment);
					}					
					
					// Only X is passed to the hero sprite, so it follows the crosshair sideways.
					goodman.setPosX(playerX);
					// A shot reaches RobberChase as a hit test at the crosshair on every tick the
					// shooting animation is in a phase above 0.
					if(goodman.isAnimating() && goodman.getPhase() > 0){
						robberGame.onPointerHit(playerX,  playerY);
					}
					
					if(!(goodman.isIdle())){
						// Math.abs(nextInt() % 40) gives 0 to 39, and a hit lands when that is a
						// multiple of the level's divisor. With divisor 10 that is 0, 10, 20 or
						// 30, 4 in 40 (1 in 10) per tick; divisor 5 gives 1 in 5, and divisor 2
						// gives 1 in 2. Hits only count while the hero is not idle and the robber or
						// runner stands waiting.
						if (robberGame.isWaiting() && Math.abs(random.nextInt()%40) % levelLimits[level][1] == 0) {
							goodman.flash();
							if(health > 0){
								health--;
							}
						}	
					}	
				} else if (health <= 0 || timeLeft < 0 || kills >= levelLimits[level][0]) {
					playing = false;
					levelEnding = true;
				}
                            } catch (Exception ex) {
                                System.out.println("run is error");
                                ex.printStackTrace();
                            }
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	} 
	/**
	 * Lists only the first five slots; slot 5 holds the player's latest score and is not shown.
	 * Rows start at y 45 and step 13 pixels, with the first row in orange and the colour set back
	 * to white after each row.
	 */
	void drawTopScores(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		g.setColor(255, 0, 0);
		g.drawString("Top Score", width / 2 + 1, 12, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.drawRoundRect(5, 30, width - 15, height - 40, 25, 25);
		int y = 48;
		g.drawString("TOP5", 11, 32, Graphics.TOP | Graphics.LEFT);
		g.drawString( "Name", 47, 32, Graphics.TOP | Graphics.LEFT);									
		g.drawString("Score", 83, 32, Graphics.TOP | Graphics.LEFT);
		for (int index = 0; index < topScores.length - 1; index += 1) {
			g.drawLine(10, y - 3, width - 15, y - 3);
			if (index == 0) {
				g.setColor(0xffbb44);
			}
			g.drawString("" + (index + 1), 12, y - 3, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + topNames[index], 47, y - 3, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("" + topScores[index], 83, y - 3, Graphics.TOP
					| Graphics.LEFT);
			y += 13;			
			g.setColor(255, 255, 255);
		}
	}
	/**
	 * Reads six name/score pairs laid out as
	 * name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by $
	 * and trailing text. For example, A@10/B*8~C^6(D)4!E#2%F&0 fills A 10 through F 0. Each field
	 * is cut at the first occurrence of its delimiter, so names must not contain any of these
	 * characters. A failure is printed and stops the parse, leaving earlier slots filled and later
	 * ones unchanged.
	 */
	void parseScores(String data) {
		try {
			topNames[0] = data.substring(0, data.indexOf('@'));
			topScores[0] = Integer.parseInt(data.substring(
					data.indexOf('@') + 1, data.indexOf('/')));
			topNames[1] = data.substring(data.indexOf('/') + 1, data
					.indexOf('*'));
			topScores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1,
					data.indexOf('~')));
			topNames[2] = data.substring(data.indexOf('~') + 1, data
					.indexOf('^'));
			topScores[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1,
					data.indexOf('(')));
			topNames[3] = data.substring(data.indexOf('(') + 1, data
					.indexOf(')'));
			topScores[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1,
					data.indexOf('!')));
			topNames[4] = data.substring(data.indexOf('!') + 1, data
					.indexOf('#'));
			topScores[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1,
					data.indexOf('%')));
			topNames[5] = data.substring(data.indexOf('%') + 1, data
					.indexOf('&'));
			// With a $ present, the last score ends at $ and the rest of the string goes to
			// midlet.submitData; without one, the last score runs to the end.
			if(data.indexOf("$")!=-1){
				topScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1,
						data.indexOf('$')));
				midlet.submitData = data.substring(data.indexOf('$') + 1, data.length());
			}else{
				topScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1,
						data.length()));
			}					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setSelection(int selection) {
		this.selection = selection; 
	} 
	Image logoImage;
	RobberChase robberGame;
	int screenHeight = 128;
	int screenWidth = 128;	
	int level = 0;	
	/**
	 * Typewriter state for the story screen: the current 1-based line, the characters shown on it,
	 * and the rows scrolled. textLine also serves as the pause counter on the level-end screen.
	 */
	int textLine = 1;
	int textChar = 1;
	int textScroll = 0;
	String[] topNames;
	int[] topScores;	
	Random random;
	static int lastSlot = 0;
	static int playerName = 0;
	static int savedLevel = 0;
}
