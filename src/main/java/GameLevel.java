/*
 * Runs one session of a three-level shooting game on a full-screen canvas. It loads each level's
 * targets and images, draws the briefing, level-map, play, summary and ending screens, and
 * advances play by one step each time the play scene is painted. The input handlers only set
 * flags, a direction and the short state code. update, called from paint, moves the hero, fires
 * through GameLoop, counts kills and enemy shots, and calls checkLevelEnd, which changes state
 * when time runs out, health reaches zero or the kill target is met. missionDone, soundOn,
 * showSummary and currentLevel are static, so they outlast any one instance, and currentLevel
 * holds the highest unlocked level.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {
		protected Image bgImage;
		protected Image wallImage;
		protected Image carImage;
		protected Image levelImage;
		protected Image skyImage;
		protected Image topImage;
		protected Image talsImage;
		protected Image livesImage;
		protected Image bonusImage;
		protected Image scoreImage;
		protected Image killsImage;
		protected Image playImage;
		
		/**
		 * Three animation frames, loaded only when level 1 is loaded; paintAnimation, the only
		 * reader, is called only on level 1.
		 */
		protected Image[] spriteFrames;
		/**
		 * Fixed at maxEnemies (2) slots. loadLevel clears every slot and spawnEnemies refills it,
		 * and paintEnemies, checkHit and checkEnemyFire index every slot without a null check.
		 */
		protected Enemy[] enemies;
		protected Hero hero;
		
		protected Random  random;
		/**
		 * paused is set by select during play and cleared by stopFiring; while it is set, each
		 * update fires a shot. moving and direction are set by the move methods and read by
		 * update.
		 */
		protected boolean levelActive, 
						  moving                    = false, 
						  running                   = true, 
						  paused, 
						  hit;
		protected boolean   waveDone;
		public static boolean missionDone             = false,
   							  soundOn                 = true,
   							  showSummary             = true;

		/**
		 * Runs gameLoop; select starts it when play begins from the intro or the level map.
		 */
		Thread timerThread;
		
		/**
		 * screenWidth and screenHeight are fixed layout sizes for text screens. healthBar is the
		 * width in pixels of the red health fill. aliveCount counts enemy shots from 1 up to
		 * waveSize.
		 */
		int screenWidth                        = 176, 
			screenHeight                       = 208,
			healthBar                          = 40,
			stepDelta,
			aliveCount                         = 1;

		/**
		 * Screen state read by select and paint: 0 after loadLevel, 1 level map, 2 PLAY, 3
		 * CONTINUE after a cleared level, 4 briefing, 5 RESET after failure or after the last
		 * level is cleared.
		 */
		private short state;
		/**
		 * timeLeft drops once per ten updates and stops at -1. tickCount starts at 10, so the
		 * first update decrements at once. phaseTimer delays the summary by paint calls.
		 * paintSummary counts killBonus and summaryTime down to build timeScore and killScore.
		 */
		private int killTarget,
					maxEnemies              = 2,
					halfWidth,
					halfHeight,
					waveSize,
					levelNumber,
					lastLevel              = 3,
					killCount,
					spawnLimit,
					direction,
					fireDir,  
					lastAim                = -1,
					animTick               = 0,
					timeLeft, 
					tickCount              = 10, 
					killBonus, 
					summaryTime, 
					timeScore, 
					killScore, 
					phaseTimer;
		
		public int totalScore;
		
		/**
		 * One score per level, indexed by levelNumber - 1; its length comes from lastLevel (3),
		 * and totalScore is the sum of all entries.
		 */
		private int[] levelScores;
		
		private GameLoop   gameLoop;
		private FullCanvas canvas;
		private Inventory inventory;
		
		private String message;
		
		/**
		 * Highest level the map treats as unlocked. loadLevel and checkLevelEnd only raise it,
		 * except that clearing the last level sets it to lastLevel.
		 */
		public static int currentLevel        = 0;
		
		private int messageTimer;
		private Image gameOverImage;
		int  frameCounter, 
		     frameLimit;

		private LevelMap levelMap;
		/**
		 * Named values for three of the state codes; the other codes are used as bare numbers.
		 */
		private static final short PLAY       = 2,
								    CONTINUE   = 3,
                                    RESET      = 5;


		/**
		 * Level 0 is taken as level 1. All shared images load in one try block, so a failing
		 * resource leaves it and every image after it null, and only prints the trace. hero,
		 * enemies, gameLoop and levelScores must exist before loadLevel, which spawns into the
		 * enemies array.
		 */
		public GameLevel(FullCanvas inputCanvas, int inputNumber) {
         currentLevel = inputNumber == 0 ? 1 : inputNumber;
       
         random = new Random();
         // Hero movement bounds come from the real canvas size, while the text screens use the
         // fixed screenWidth and screenHeight.
         halfWidth = inputCanvas.getWidth() / 2;
         halfHeight = inputCanvas.getHeight() / 2;

         levelNumber = currentLevel;
         spawnLimit = 6;
         canvas    = inputCanvas;

         try {
             gameOverImage = Image.createImage("/gover.png");
             topImage      = Image.createImage("/m_top.png");
             skyImage      = Image.createImage("/lvbg.png");
             playImage     = Image.createImage("/p.png");
             talsImage     = Image.createImage("/tals.png");
             livesImage    = Image.createImage("/lvs.png");
             bonusImage    = Image.createImage("/tbnus.png");
             scoreImage    = Image.createImage("/score.png");
             killsImage    = Image.createImage("/kills.png");

         } catch (Exception error) {
             error.printStackTrace();
         }

         hero = new Hero(halfWidth, halfHeight);
         hero.setActive(true);
         enemies = new Enemy[maxEnemies];

         gameLoop = new GameLoop();
         inventory = new Inventory();
         levelScores = new int[lastLevel];
         
         loadLevel(levelNumber);
	    }

		/**
		 * Setting showSummary to true makes paintEnding show the success text instead of the
		 * game-over score screen.
		 */
		private void resetMessage(){
			messageTimer = 3;
			frameCounter = 20;
			frameLimit = 50;
			StringBuffer outputBuffer = new StringBuffer();
		    GameLevel.showSummary = true;
		}
		
		/**
		 * Sets targets, timers and images for level n and returns false only if an exception
		 * escapes. An n outside 1 to 3 skips the switch and keeps the previous message and level;
		 * on the first load message is still null, so toCharArray throws and the level is marked
		 * inactive.
		 */
		private boolean loadLevel(int n) {
			resetMessage();
			// update acts only in state 2; every caller here reaches loadLevel in state 0, 1 or 3.
			update();
			
			// Dropping the old Enemy objects makes spawnEnemies build new ones for the level being
			// loaded.
			for( int index = 0; index < enemies.length; index++ ){
				if( enemies[index] != null ){
					enemies[index] = null;
				}
			}

			try {
				switch (n) {
				case 1:
					message = "A preemptive neutralization drill has stirred up the" +
                    " members of the Kill4Thrills terrorist Unit! The Hero must take" +
                    " them down or else succumb to their anarchy! \n\n Use the joystick" +
                    " to set your aim and hit fire to shoot or use 2,4,5,6 and 8 on" +
                    " the number pad.";
					killTarget  = 15;
					killCount  = 0;
					waveSize    = 15;
					healthBar = 40; 
					aliveCount = 1;
					levelActive = true;
					timeLeft   = 60 * 2;
					levelNumber = 1;
					// levelNumber is assigned just above, so the enemies built here get the new
					// level.
					spawnEnemies();
					spriteFrames = new Image[3];
					try {
						bgImage  = Image.createImage("/bg.png");
						wallImage  = Image.createImage("/wall.png");
						carImage  = Image.createImage("/car.png");
						for(int index = 0; index < spriteFrames.length; index++){
							spriteFrames[index] = Image.createImage("/s"+index+".png");
						}
					} catch(Exception exc){
						exc.printStackTrace();
					}
					break;
				case 2:
					message = "If you\'ve reached this far, you\'re still alive! For how" +
                    " long, only time will tell, the terrorists have replenished their" +
                    " forces and are coming down heavily! A true Hero shall emerge\u2026.";
					killTarget  = 25;
					killCount  = 0;
					waveSize    = 10;
					healthBar = 40;
					aliveCount = 1;
					levelActive = true;
					timeLeft   = 60 * 2;
					levelNumber = 2;
					spawnEnemies();
					try {
						bgImage  = Image.createImage("/bg2.png");
						wallImage  = Image.createImage("/wall2.png");
						carImage  = Image.createImage("/car2.png");
					} catch(Exception exc){
						exc.printStackTrace();
					}
					break;
				case 3:
					message = "Congrats Hero! That\u2019s what the kids, the news journals" +
                    ", and the TV stations are calling you! You\u2019ve earned your title" +
                    " but will you be able to retain it? The enemy forces have come together" +
                    " for one last strike\u2026the last for whom is the question?";
					killTarget  = 35;
					killCount  = 0;
					waveSize    = 5;
					healthBar = 40;
					aliveCount = 1;
					levelActive = true;
					timeLeft   = 60 * 2;
					levelNumber = 3;
					spawnEnemies();
					try {
						bgImage  = Image.createImage("/bg3.png");
						wallImage  = Image.createImage("/wall3.png");
						carImage  = Image.createImage("/car3.png");
					} catch(Exception exc){
						exc.printStackTrace();
					}
					break;
				}
				killBonus = 0;
				summaryTime = 0;
				timeScore = 0;
				killScore = 0;
				// Replaying an earlier level from the map never lowers currentLevel, so later
				// levels stay unlocked.
				if(currentLevel < levelNumber)
					currentLevel = levelNumber;
				phaseTimer = 0;
		        // Every caller that starts play sets state to 4 right after this, to show the
		        // briefing.
		        state = 0;  
		        try {
		        	levelImage = Image.createImage("/level"+n+".png"); 
		        } catch(Exception e){ 
		        	e.printStackTrace();
		        }
		        
		        char[] messageLetters =  message.toCharArray();
		        Vector<Object> messageWords = new Vector<Object>();
		        return true;
			} catch (Exception e) {

				e.printStackTrace();
				levelActive = false;
				return false;
			}
		}
		
		/**
		 * Direction codes read by update: 1 right and 2 left move x by 8, 3 down and 4 up move y
		 * by 8. Horizontal moves also give GameLoop the hero's x as its target.
		 */
		final void moveLeft() {
			gameLoop.setState(3);
			gameLoop.setTargetX(hero.x);
			direction = 2;
			moving    = true;
		}
		
		final void moveRight() {
			gameLoop.setState(3);
			gameLoop.setTargetX(hero.x);
			direction = 1;
			moving    = true;
		}

		/**
		 * On the level map (state 1) the vertical keys also step the selection; direction and
		 * moving are set either way.
		 */
		final void moveUp() {
			gameLoop.setState(3);
			direction = 4;
			moving    = true;
			if(this.state == 1){
				this.levelMap.next();
			}
		}
		
		final void moveDown() {
			gameLoop.setState(3);
			direction = 3;
			moving    = true;
			if(this.state == 1){
				this.levelMap.previous();
			}
		}
		
		/**
		 * Returns GameLoop to state 0 and ends movement; the hero keeps its position.
		 */
		final void stopMoving() {
			gameLoop.setState(0);
			moving = false;
		}  
		
		/**
		 * Advances the screen state machine on the select key. From 0 it goes to 4 on level 1, or
		 * to the map. From the map it goes to 4 on an unlocked level, and from 4 to 2, which
		 * starts play. In 2 it sets paused to fire, in 3 it loads the next level once missionDone
		 * is set, and in 5 it switches the ending to the score screen.
		 */
		final void select() {
			if(state == 0) {
				// While only level 1 is unlocked the map is skipped and play starts straight away.
				if(GameLevel.currentLevel == 1){
		 			timerThread = new Thread(gameLoop);
					timerThread.start();
					animTick = 3;
					state = 4;
					return;
				}
				levelMap = new LevelMap(2*halfWidth, 2*halfHeight, state);
				state = 1;
				return;
			} else if(state == 3 && missionDone){
					levelNumber++;
					loadLevel(levelNumber);
					// loadLevel leaves state 0; setting 4 here shows the new level's briefing.
					gameLoop.reset();
					animTick = 3;
					state = 4;
					return;
				} 
			else if(state == 4){
				state = 2;
				// Clearing showSummary here means a later failure ends on the game-over score
				// screen rather than the success text.
				showSummary = false;
				return;
			} else if(state == 2){
				paused = true;
				return;
			} else if(state == 5){
				showSummary = false;
				missionDone = true;
				return;
			} else if(state == 1 && this.levelMap.getSelected() <= (currentLevel -1)){
					loadLevel(this.levelMap.getSelected() + 1);
					lastLevel               = 3;
					timerThread = new Thread(gameLoop);
					timerThread.start();
					state = 4;
					levelMap = null;
					return;
				}
		}
		
		/**
		 * Clearing paused stops update from firing on later frames.
		 */
		final void stopFiring(){
			paused = false;
			gameLoop.setState(0);
		}

		/**
		 * One game step, run from paint while the play scene is drawn; it does nothing unless
		 * running is set and state is 2. The order is: timer, player fire, enemy fire, movement,
		 * aim sound, end check.
		 */
		private void update() {
		if( running == true){		
				if(state == 2) {	
				if( state != 5 ){
					if( timeLeft != -1){
					// The clock counts per update, not per second. From tickCount 10 the update
					// decrements timeLeft, so timeLeft drops on every tenth call, and 120 reaches
					// -1 after 121 drops, about 1210 updates.
					if(tickCount == 10){
						tickCount = 0;
						timeLeft--;
					} else if(tickCount % 3 == 0){
						fireDir = -1;
					}
					tickCount++;
				}
				}
				
				// While GameLoop reports state 1 a held fire does nothing; otherwise each update
				// fires one shot, puts GameLoop in state 3 and tests for a hit.
				if(paused && gameLoop.getState() == 1){
							
				}else if(paused){
					gameLoop.fire();
					gameLoop.setState(3);
					checkHit();
				}
				checkEnemyFire();
				if(moving) {
					
					if(direction == 1 || direction == 2) {
						if(direction == 2) {
							stepDelta = -8;
						}
						if(direction == 1) {
							stepDelta = 8;
						}
						
						// A step that would reach x 0 or the full canvas width is cancelled. On a
						// 176-pixel-wide canvas at x 168, moving right gives 176, so the step is
						// 0.
						if(hero.x + stepDelta >= 2 * halfWidth || hero.x + stepDelta <= 0) {
							stepDelta = 0;
						}
						hero.x += stepDelta;
						
					} else {
						if(direction == 4) {
							stepDelta = -8;
						}
						if(direction == 3) {
							stepDelta = 8;
						}
						
						// Keeps y strictly between 14 and 145 the same way: the whole step is
						// dropped, not shortened.
						if(this.hero.y + stepDelta >= 145 || this.hero.y + stepDelta <= 14) {
							stepDelta = 0;
						}
						hero.y += stepDelta;
					}
				}
				// The sound plays only when getAim returns a different value than last time, not
				// on every frame.
				boolean temp = aimChanged(getAim());
				if(temp)
					trackKill(fireDir);
				checkLevelEnd();
					}
				}
		}

		/**
		 * Draws the screen for the current state. For the play scene it also calls update, so game
		 * logic runs at the repaint rate. The summary or ending is drawn after that, so it covers
		 * the play scene when the state is 3 or 5.
		 */
		protected final void paint(Graphics inputGraphics) {
			Graphics g = inputGraphics;
			if (levelActive == true){
			if(state==4){
				g.drawImage(skyImage, 0, 0, Graphics.TOP|Graphics.LEFT);
				g.setColor(255,255,255);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				switch(levelNumber){
				case 1:
					g.drawString("A preemptive neutralization",screenWidth/2,
					(screenHeight/2)-80,Graphics.TOP|Graphics.HCENTER);
					g.drawString("drill has stirred up the",screenWidth/2,
					(screenHeight/2)-65,Graphics.TOP|Graphics.HCENTER);
					g.drawString("members of the Kill4Thrills",screenWidth/2,
					(screenHeight/2)-50,Graphics.TOP|Graphics.HCENTER);
					g.drawString("terrorist Unit!",screenWidth/2,
					(screenHeight/2)-35,Graphics.TOP|Graphics.HCENTER);
					g.drawString("The Hero must take them",screenWidth/2,
					(screenHeight/2)-20,Graphics.TOP|Graphics.HCENTER);
					g.drawString("down or else succumb to",screenWidth/2,
					(screenHeight/2)-5,Graphics.TOP|Graphics.HCENTER);
					g.drawString("their anarchy!",screenWidth/2,
					(screenHeight/2)+10,Graphics.TOP|Graphics.HCENTER);
					g.drawString("Use the joystick to",screenWidth/2,
					(screenHeight/2)+25,Graphics.TOP|Graphics.HCENTER);
					g.drawString("set your aim and hit fire to",screenWidth/2,
					(screenHeight/2)+40,Graphics.TOP|Graphics.HCENTER);
					g.drawString("shoot or use 2,4,5,6 and 8",screenWidth/2,
					(screenHeight/2)+55,Graphics.TOP|Graphics.HCENTER);
					g.drawString("on the number pad.",screenWidth/2,
					(screenHeight/2)+70,Graphics.TOP|Graphics.HCENTER);
					g.drawImage(playImage,screenWidth/2,(screenHeight/2)+85,
							Graphics.TOP|Graphics.HCENTER);
					break;
				case 2:
					g.drawString("If you've reached this far,",screenWidth/2,
					(screenHeight/2)-60,Graphics.TOP|Graphics.HCENTER);
					g.drawString("you're still alive!",screenWidth/2,
					(screenHeight/2)-45,Graphics.TOP|Graphics.HCENTER);
					g.drawString("For how long,",screenWidth/2,
					(screenHeight/2)-30,Graphics.TOP|Graphics.HCENTER);
					g.drawString("only time will tell,",screenWidth/2,
					(screenHeight/2)-15,Graphics.TOP|Graphics.HCENTER);
					g.drawString("the terrorists have",screenWidth/2,
					(screenHeight/2),Graphics.TOP|Graphics.HCENTER);
					g.drawString("replenished their forces",screenWidth/2,
					(screenHeight/2)+15,Graphics.TOP|Graphics.HCENTER);
					g.drawString("and are coming down heavily!",screenWidth/2,
					(screenHeight/2)+30,Graphics.TOP|Graphics.HCENTER);
					g.drawString(" A true Hero shall emerge.",screenWidth/2,
					(screenHeight/2)+45,Graphics.TOP|Graphics.HCENTER);
					g.drawImage(playImage,screenWidth/2,(screenHeight/2)+85,
							Graphics.TOP|Graphics.HCENTER);
					break;
				case 3:
					g.drawString("Congrats Hero! ",screenWidth/2,
					(screenHeight/2)-80,Graphics.TOP|Graphics.HCENTER);
					g.drawString("That's what the kids, ",screenWidth/2,
					(screenHeight/2)-65,Graphics.TOP|Graphics.HCENTER);
					g.drawString("he news journals, and the",screenWidth/2,
					(screenHeight/2)-50,Graphics.TOP|Graphics.HCENTER);
					g.drawString("TV stations are calling you!",screenWidth/2,
					(screenHeight/2)-35,Graphics.TOP|Graphics.HCENTER);
					g.drawString("You've earned your title",screenWidth/2,
					(screenHeight/2)-20,Graphics.TOP|Graphics.HCENTER);
					g.drawString("but will you be able",screenWidth/2,
					(screenHeight/2)-5,Graphics.TOP|Graphics.HCENTER);
					g.drawString("to retain it?",screenWidth/2,
					(screenHeight/2)+10,Graphics.TOP|Graphics.HCENTER);
					g.drawString("The enemy forces have come",screenWidth/2,
					(screenHeight/2)+25,Graphics.TOP|Graphics.HCENTER);
					g.drawString("together for one last strike",screenWidth/2,
					(screenHeight/2)+40,Graphics.TOP|Graphics.HCENTER);
					g.drawString("he last for whom is",screenWidth/2,
					(screenHeight/2)+55,Graphics.TOP|Graphics.HCENTER);
					g.drawString("the question?",screenWidth/2,
					(screenHeight/2)+70,Graphics.TOP|Graphics.HCENTER);
					g.drawImage(playImage,screenWidth/2,(screenHeight/2)+85,
							Graphics.TOP|Graphics.HCENTER);
					break;
				}
			}
			else if(state == 1){//map
				paintMap(g);
			} else {
				// checkLevelEnd nulls these images when a level ends, so they are drawn only while
				// set.
				if(bgImage != null && wallImage != null){
					g.drawImage(bgImage, 0, 10, Graphics.TOP|Graphics.LEFT);
					g.drawImage(wallImage, 0, 0, Graphics.TOP|Graphics.LEFT);
				}
				if(levelNumber == 1){
					paintAnimation(g);
				}
				paintStatusBar(g);
				if(levelActive == true){
					paintEnemies(g);
				}
				if( hero.visible == true) {
					hero.paint(g);
				}
				if(carImage != null){
				g.drawImage(carImage, 0, 118, Graphics.TOP|Graphics.LEFT);
				}
				gameLoop.paint(g);
				update();
			}
			}
			
			// checkLevelEnd sets phaseTimer to 2, so the next two paint calls only count it down
			// and the third draws the summary.
			if(phaseTimer == 0 ){
				if( state==CONTINUE || state==RESET )
				{
				paintStatusBar(g);
				StringBuffer outputBuffer = new StringBuffer();
				outputBuffer.append("Level");
				outputBuffer.append(levelNumber);
				outputBuffer.append(" Summary");
				paintSummary(g);
				}
			}else{
				tickPhaseTimer();
			}
		}      
  
		/**
		 * Draws enemies in three passes by position: 4 and 5, then 6 and 3, then 1 and 2, so later
		 * passes overdraw earlier ones. limit counts the enemies not yet drawn, so the later
		 * passes are skipped once all of them are drawn.
		 */
		private void paintEnemies(Graphics g){
			int limit = enemies.length;
			for( int index = 0; index < enemies.length; index++ ){

				if(enemies[index].getPosition() == 4 ||
				   enemies[index].getPosition() == 5){
					enemies[index].paint(g);
					limit--;
				}
			}
			for( int index = 0; index < enemies.length && limit > 0; index++ ){
				if(enemies[index].getPosition() == 6 ||
				   enemies[index].getPosition() == 3){
					enemies[index].paint(g);
					limit--;
				}
			}
			for( int index = 0; index < enemies.length && limit > 0; index++ ){
				if(enemies[index].getPosition() == 1 ||
				   enemies[index].getPosition() == 2){
					enemies[index].paint(g);
				}
			}
		
			
		}

		/**
		 * Each enemy that has fired while GameLoop is not busy adds 1 to aliveCount. Starting from
		 * 1, the 14th such shot on level 1 (waveSize 15) brings it to 15, which raises alert 1 on
		 * GameLoop and starts the count again at 1.
		 */
		private boolean checkEnemyFire() {
			waveDone = false;
			boolean[] arr = new boolean[2];  

			for( int index = 0 ; index < enemies.length; index++){
				if(enemies[index].hasFired()) {
					arr[index] = true;
					if(!gameLoop.isBusy()){
						aliveCount++;
					}
				}
				if(aliveCount == waveSize){
					gameLoop.setAlert(1);
					aliveCount = 1;
					waveDone = true;
					break;
				}
			}
			return waveDone;
		}

		/**
		 * Kills at most one enemy per shot: the first enemy hit and not already killed is marked,
		 * and killCount rises by 1, so the exact equality checks in checkLevelEnd are reached.
		 */
		private boolean checkHit() {
			hit = false;
			for( int index = 0; index < enemies.length; index++ ){
				boolean temp = enemies[index].isHit(hero, hero.aim);
				if( temp && !enemies[index].killed ) {
					enemies[index].killed = true;
					killCount++;
					hit = true;
					break;
				}
			}
			return hit;
		}
   
		/**
		 * For each empty or inactive slot it picks a free position, creates an Enemy there if the
		 * slot is null, and starts that enemy's thread.
		 */
		private void spawnEnemies() {
			int index = 0;
			for (;index < enemies.length;) {
				boolean flag = (enemies[index] == null) || (enemies[index].active == false);
		       if(flag) {
		    	   // draw random positions until one is not occupied by an active enemy
		    	   boolean again = true;
		           int type = 0;
		           // Keeps drawing positions from 1 to spawnLimit until isPositionTaken finds none
		           // of the active enemies there; with two enemies and six positions a free one
		           // always exists.
		           do {
		               if(!again)
		            	   break;
		               type = randomPosition(spawnLimit);
		               again = isPositionTaken(type);
		           } while(true);
		           if(enemies[index] == null)
		        	   enemies[index] = new Enemy(type, levelNumber);
		           else if(enemies[index].active)
		        	   enemies[index].setActive(true);
				   new Thread(enemies[index]).start();
		       }
		       index++;
			}
		}
		
		/**
		 * Only active enemies hold a position; null slots and inactive enemies are ignored.
		 */
		private boolean isPositionTaken(int inputVal){
			boolean flag = false;
			for( int index = 0; index < enemies.length; index++ ){
				if(enemies[index] != null && enemies[index].active) 
					if(inputVal == enemies[index].getPosition()) {
						flag = true;
						break;
					}
			}
			return flag;
		}
  
		/**
		 * Maps any int to the range 1 to limit. For example, with limit 6 and nextInt -13: -13 % 6
		 * is -1, negated to 1, then incremented to 2.
		 */
		private int randomPosition(int limit) {
			int i = random.nextInt() % limit;
			if(i < 0){
				i = -i;
			}
			i++;
			return i;
		}
  
  
		/**
		 * Runs only from update in state 2 and leaves state 2 on any ending, so its closing
		 * cleanup runs once per level. Failure, meaning time over or health 0 with kills short,
		 * leads to RESET with no time bonus. Meeting the target on the last level leads to state
		 * 5; on any other level it leads to CONTINUE and unlocks the next level.
		 */
		private void checkLevelEnd() {
		if(state == 2) {
			if(timeLeft == -1 && killCount < killTarget){
				summaryTime = 0;
				phaseTimer = 2;
				state = GameLevel.RESET;
			} else if(healthBar == 0 && (killCount < killTarget)){
				summaryTime = 0;
				phaseTimer = 2;
				state = GameLevel.RESET;
			} else {   
				  if(killCount == killTarget && levelNumber == lastLevel) {
					  message = "The city is safe! Tomorrow morning the school kids will be back on their buses," +
							  " lovers will take to the parks, bakers will seduce hungry bellies and the city" +
							  " will stand tall. But the Hero won\u2019t rest as long as crime casts its shadows" +
							  "\u2026the Hero will " +
							  "be there!";
					  
					  Vector<Object> messageWords = new Vector<Object>();
					   
					  resetMessage();
					  char[] messageLetters =  message.toCharArray();
					  levelActive = false;
					  // summaryTime gets the remaining time and killBonus the kills; paintSummary
					  // counts both down into the score.
					  summaryTime = timeLeft;
					  killBonus = killCount;
					  phaseTimer = 2;
					  // 5 equals RESET, so the RESET block below also runs for this win. It
					  // deactivates enemies and GameLoop; the killBonus it sets equals the value
					  // set above.
					  state = 5;
					  currentLevel    = lastLevel;
				  } else if(killCount == killTarget){
					  summaryTime = timeLeft;
					  killBonus = killCount;
					  phaseTimer = 2;
					  levelActive = false;
					  // Cleared until paintSummary finishes the tally, which blocks select from
					  // loading the next level too early.
					  missionDone = false;
					  phaseTimer = 2;
					  state = CONTINUE;
					  if(currentLevel == levelNumber)
						  currentLevel++;
				  }
			  } 
			
		}		
		
			// On a failure, kills still score through killBonus, and enemies and GameLoop are
			// stopped.
			if(state == RESET){
				
				killBonus = killCount;
				for(int index = 0; index < enemies.length ; index++){
					enemies[index].setActive(false);
				}
				gameLoop.setActive(false);
				missionDone = false;
			}
			if(state == RESET || state == CONTINUE){
				if(currentLevel < levelNumber)
					currentLevel = levelNumber;
				// Frees the level images; the play-scene draw skips the background and car while
				// they are null, and loadLevel loads them again.
				bgImage = null;
				wallImage = null;
				carImage = null;
				System.gc();
			} 
		}
		
		/**
		 * Tallies one step per paint. It first counts killBonus down, adding 10 per kill to
		 * timeScore, then counts summaryTime down, adding 5 per remaining time unit to killScore.
		 * For example, 15 kills with 30 units left gives 150 + 150, a level score of 300.
		 */
		private void paintSummary(Graphics g){
			Graphics graph = g;
			graph.drawImage(skyImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			graph.drawImage(levelImage, 88, 20, Graphics.TOP|Graphics.HCENTER);
			graph.setColor(0x00ffffff);
			graph.setFont(Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_SMALL));

			if(killBonus > 0){
				killBonus--;
				timeScore += 10; 
				graph.drawImage(killsImage, 15, 65, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+killCount,120,65, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(scoreImage, 15, 85, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(bonusImage, 15, 105, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+formatTime(timeLeft),120,105, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(scoreImage, 15, 125, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+timeScore,120,85, Graphics.TOP|Graphics.LEFT);
			}
			else if(summaryTime > 0){
				summaryTime--;
				killScore += 5;
				graph.drawImage(killsImage, 15, 65, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+killCount,120,65, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(scoreImage, 15, 85, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+timeScore,120,85, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(bonusImage, 15, 105, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+formatTime(timeLeft),120,105, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(scoreImage, 15, 125, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+killScore,120,125, Graphics.TOP|Graphics.LEFT);
			} else if(killBonus == 0 && summaryTime == 0){
				// Stored per level and summed over all entries, so replaying a level replaces its
				// old score instead of adding to it.
				levelScores[levelNumber-1] = timeScore + killScore;
				totalScore = 0;
				for(int index = 0; index < levelScores.length; index++){
					totalScore += levelScores[index];
				}
				graph.drawImage(livesImage, 30, 65, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+levelScores[levelNumber-1],70,80, Graphics.TOP|Graphics.LEFT);
				graph.drawImage(talsImage, 30, 105, Graphics.TOP|Graphics.LEFT);
				graph.drawString(""+totalScore,70,120, Graphics.TOP|Graphics.LEFT);
				if(state == RESET)
					paintEnding(g);
				if(state == 3)
					graph.drawImage(playImage,screenWidth/2,(screenHeight/2)+85,
							Graphics.TOP|Graphics.HCENTER);
				// Marks the tally finished, which lets select advance from state 3 or 5.
				GameLevel.missionDone = true;
			}
		}
		
		/**
		 * With showSummary still set, as it is after clearing the last level, it shows the success
		 * text. Otherwise, as after a failure or after select in state 5, it shows the game-over
		 * image with totalScore.
		 */
		private void paintEnding(Graphics g){
			if(showSummary){
			g.drawImage(skyImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			try {
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));

			g.drawString("Mission Successful",screenWidth/2,
					(screenHeight/2)-85,Graphics.TOP|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.drawString("The city is safe!",screenWidth/2,
					(screenHeight/2)-65,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Tomorrow morning the school",screenWidth/2,
					(screenHeight/2)-50,Graphics.TOP|Graphics.HCENTER);
			g.drawString("kids will be back on their",screenWidth/2,
					(screenHeight/2)-35,Graphics.TOP|Graphics.HCENTER);
			g.drawString("buses, lovers will take to",screenWidth/2,
					(screenHeight/2)-20,Graphics.TOP|Graphics.HCENTER);
			g.drawString("to the parks, bakers will",screenWidth/2,
					(screenHeight/2)-5,Graphics.TOP|Graphics.HCENTER);
			g.drawString("seduce hungry bellies and",screenWidth/2,
					(screenHeight/2)+10,Graphics.TOP|Graphics.HCENTER);
			g.drawString("he city will stand tall.",screenWidth/2,
					(screenHeight/2)+25,Graphics.TOP|Graphics.HCENTER);
			g.drawString("But the Hero won\'t rest as",screenWidth/2,
					(screenHeight/2)+40,Graphics.TOP|Graphics.HCENTER);
			g.drawString("long as crime casts its shadows",screenWidth/2,
					(screenHeight/2)+55,Graphics.TOP|Graphics.HCENTER);
			g.drawString("the Hero will be there!",screenWidth/2,
					(screenHeight/2)+70,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(playImage,screenWidth/2,(screenHeight/2)+85,
					Graphics.TOP|Graphics.HCENTER);
			} catch(Exception e){
				e.printStackTrace();
			}
			} else {
				g.drawImage(gameOverImage, 0, 0, Graphics.TOP|Graphics.LEFT);
				g.setColor(0x00ffffff);
				g.setFont(Font.getFont(Font.FACE_SYSTEM,
									  Font.STYLE_BOLD,
									  Font.SIZE_LARGE));
			    g.drawString("YOUR SCORE", 55,165,Graphics.TOP|Graphics.LEFT);
			    g.drawString(""+ totalScore, 55,185,Graphics.TOP|Graphics.LEFT);
				GameLevel.missionDone = true;
				message = null;
			}
		}

		/**
		 * "Level Locked" appears when the 0-based selection is beyond currentLevel - 1, matching
		 * the check in select.
		 */
		private void paintMap(Graphics g){
			g.setColor(0x00000000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			
			this.levelMap.paint(g);
		if(this.levelMap.getSelected()>currentLevel-1){
			g.drawString("Level Locked",64,155,Graphics.TOP|Graphics.LEFT);
		}
	
		}

		/**
		 * Draws kills, time and a health bar. The bar width is taken from GameLoop only in PLAY
		 * state; GameLoop health 20 gives the full 40 pixels inside the 41-pixel frame.
		 */
		private void paintStatusBar(Graphics g){
			Graphics graphics = g;
			graphics.drawImage(topImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			graphics.setColor(0x00333333);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_SMALL));
			graphics.drawString("Kills: "+killCount,8,2, Graphics.TOP|Graphics.LEFT);
			graphics.drawString("Time:"+formatTime(timeLeft),129,2, Graphics.TOP|Graphics.LEFT);
			graphics.drawString("Health:",50,2, Graphics.TOP|Graphics.LEFT);
			graphics.drawRect(81,3,41,8);
			graphics.setColor(0x00ff3300);
			if(state == GameLevel.PLAY)
			healthBar = gameLoop.getHealth() * 2;
			graphics.fillRect(82,4, healthBar ,7);
			graphics.setColor(0x00ffffff);
		}

		/**
		 * Shows each of the three frames for 4 ticks: ticks 0 to 3 frame 0, ticks 4 to 7 frame 1,
		 * ticks 8 to 11 frame 2, then animTick is reset to 0.
		 */
		private void paintAnimation(Graphics g){
	     if(animTick/4 > 2) 
    	 animTick = 0;
	     g.drawImage(spriteFrames[(animTick/4)%3], 76, 4, Graphics.TOP|Graphics.LEFT);
	     animTick++;
		}

		final short getState() {
			return state;
		}
		
		/**
		 * running is cleared before release so that update no longer touches the objects release
		 * nulls.
		 */
		public final void stop() {
			running = false;
			release();
		}

		/**
		 * While GameLoop is firing in state 3, the aim becomes 1 after a hit and 0 after a miss;
		 * otherwise it keeps the last value, including the -1 that update sets.
		 */
		private int getAim() {
			if(gameLoop.firing && gameLoop.getState() == 3) {
				fireDir = hit ? 1 : 0;
			}
			return fireDir;
		}

		/**
		 * Formats as m:ss with seconds padded to two digits, and treats negative values as 0. For
		 * example, 125 gives "2:05" and -1 gives "0:00".
		 */
		private static String formatTime(int inputTime) {

	        if( inputTime < 0 ){
	            inputTime = 0;
	        }
	        StringBuffer oBuf = null, tBuf = null;
			String minutes = null, seconds = null;
			int timePart = inputTime/60;
			minutes = ""+timePart;
			timePart = inputTime%60;

			tBuf = new StringBuffer();
			if( timePart < 10){
				tBuf.append("0");
			}
			tBuf.append(timePart);
			seconds = tBuf.toString();
			oBuf = new StringBuffer();
			oBuf.append(minutes);
			oBuf.append(":");
			oBuf.append(seconds);
			return oBuf.toString();
	}

		/**
		 * Deactivates and drops the hero, GameLoop and every enemy; the loop expects every enemy
		 * slot to be filled.
		 */
		final void release() {
			hero.setActive(false);
			hero = null;
			gameLoop.setActive(false);
			gameLoop = null;
			if( enemies.length > 0){
				for( int index = 0; index < enemies.length; index++){
					enemies[index].setActive(false);
					enemies[index]  = null;
				} 
			}	
		}
		
		/**
		 * Returns true only when x differs from the stored value, and then stores it, so repeated
		 * values report no change.
		 */
		private boolean aimChanged(int x) {
			if (x == lastAim) {
				return false;
			} else {
				lastAim = x;
				return true;
			}
		}

		private void tickPhaseTimer() {
			phaseTimer--;
		}
		
		/**
		 * Plays sound i once through Inventory only when i is not -1, sound is on, i is below
		 * Inventory.count() and i is neither 3 nor 4.
		 */
		private void trackKill(int i) {
			if( i != -1 && GameLevel.soundOn ){
				if(i >= Inventory.count() || i == 3 || i == 4) 
				return;
				Inventory.select(i);
				Inventory.play(i, 1);			
			}
		}
		
		/**
		 * soundOn is static, so the setting applies to every GameLevel instance.
		 */
		public static void toggleSound(){
			GameLevel.soundOn = !GameLevel.soundOn;
		}
		public final int getLevelNumber(){
			return this.levelNumber;
		}

} /* Class GameLevel ends here */
