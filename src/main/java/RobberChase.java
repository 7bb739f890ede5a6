import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Robber and runner walk across the scene on their own thread, stop at a target x, then pick a new
 * direction; each can be tapped once for a point. The robber is bounded by robberRange and the
 * runner by runnerRange.
 */
public class RobberChase implements Runnable{
	
	
	private int frame = 0;
	private int pose;
	private int runX;
	private int runY;
	private int robberX;
	private int robberY;
	private int robberDirection = 0;
	private int runnerDirection = 0;
	private int numSpawn = 0;
	private int score = 0;
	private int level;
	
	private boolean ready = true;
	private boolean alive = true;
	private boolean runnerDead = false;	//if the runner is currently dead
	private boolean robberCaught = false;
	
	private boolean running;
	private boolean waiting;
	private boolean active = true;
	private boolean paused = false;
	private int thinkTime;
	private int totalTime;
	
	private Random generator;
	private int maxRobbers;
	private short width;
	private short height;
	
	private Image[] robber = null;
	private Image[] run = null;
	private Image[] caught = null;
	private Image[] died = null;
	
	private int targetRobberX = 0;
	private int targetRunX = 0;
	
	private int robberLoopCount = 0;
	private int runnerLoopCount = 0;
	private int runnerTimer = 0;
	private int robberTimer = 0;
	//{left boundary, right boundary, y} per level
	private int[][] robberRange = {{4,120,50},{4,115,65},{-1,115,50}};
	/**
	 * Both tables have three rows indexed by level, so level must stay within 0..2.
	 */
	private int[][] runnerRange = {{15,100,50},{-1,107,60},{22,120,50}};
	
	
	public RobberChase(){
		try{
			robber = new Image[4];
			for(int i = 0; i < 4; i++){
				robber[i] = Image.createImage("/paom" + i + ".png");
			}
			caught = new Image[2];
			for(int i = 0; i < 2; i++){
				caught[i] = Image.createImage("/diea" + i + ".png");
			}
			run = new Image[5];
			for(int i = 0; i < 5; i++){
				run[i] = Image.createImage("/run" + i + ".png");
			}
			died = new Image[2];
			for(int i = 0; i < 2; i++){
				died[i] = Image.createImage("/died" + i + ".png");
			}
			
			score = 0;
		}
		catch(Exception e){System.out.println("Robber Image Loading Error!!");}
	}
	
	/**
	 * Only this constructor creates generator, which both resets need. resetRobber must run before
	 * resetRun because resetRun reads targetRobberX.
	 */
	public RobberChase(Canvas c){
		
		this();
		generator = new Random();
		resetRobber();
		resetRun();
	}
	
	//sets level
	public synchronized void setLevel(int levelN){
		// Positions keep the old level's range until the next reset.
		level = levelN;
	}
	
	public synchronized void restart()
	{
		setActive(true);
		score = 0;
		resetRobber();
		resetRun();
	}
	
	public void resetRobber(){
		//finds random aim
		int aim = 0;
		// Java's % keeps the dividend's sign, so aim ends in -3..-1 or 1..3; a zero is drawn
		// again.
		while(aim == 0){
			aim = generator.nextInt() % 4;
		}
		
		// A positive aim starts at the left boundary walking right, a negative one at the right
		// boundary walking left.
		if(aim > 0)
		{
			robberDirection = 0;
			robberX = robberRange[level][0];
			robberY = robberRange[level][2];
		}
		else
		{
			robberDirection = 1;
			robberX = robberRange[level][1];
			robberY = robberRange[level][2];
		}
		// Target is 30, 60 or 90; aim -2 gives 60.
		targetRobberX = Math.abs(aim*30);
		robberCaught = false;
	}
	
	public void resetRun()
	{
		//find random aim
		int aim = 0;
		while(aim == 0){
			aim = generator.nextInt() % 4;
		}
		
		if(aim > 0)
		{
			runnerDirection = 0;
			runX = runnerRange[level][0];
			runY = runnerRange[level][2];
		}
		else
		{
			runnerDirection = 1;
			runX = runnerRange[level][1];
			runY = runnerRange[level][2];
		}
		
		targetRunX = Math.abs(aim * 30);
		// Keeps the two stop points apart: a shared 30 becomes 90, a shared 60 or 90 drops by 30.
		if(targetRunX == targetRobberX && targetRunX == 30)
		{
			targetRunX = 90;
		}
		else if (targetRunX == targetRobberX)
		{
			targetRunX = targetRunX - 30;
		}
		runnerDead = false;
	}
	
	public synchronized void setActive(boolean flag){
		active = flag;
	}
	
	/**
	 * The tap is shifted 5 px into a 10x10 finger box and tested against the current image,
	 * trimmed 4 px (robber) or 2 px (runner) on the right and bottom. Each sprite scores at most
	 * once until it respawns.
	 */
	public synchronized void onPointerHit(int pointX, int pointY){
		try{
			int robberHeight = robber[pose].getHeight();
			int robberWidth = robber[pose].getWidth();
			
			int fingerWidth = 10;
			int fingerHeight = 10;
			
			//check to see if player clicked on robber
			if(pointX + fingerWidth/2 > robberX && pointX + fingerWidth/2 < robberX + robberWidth - 4
					&& pointY + fingerHeight/2 > robberY && pointY + fingerHeight/2 < robberY + robberHeight - 4)
			{
				if(!robberCaught)
				{
					robberCaught = true;
					// pose now indexes caught[], which holds two images.
					pose = 0;
					score += 1;
				}
			}
			
			int runnerHeight = run[frame].getHeight();
			int runnerWidth = run[frame].getWidth();
			
			//check to see if player clicked on runner
			if(pointX + fingerWidth/2 > runX && pointX + fingerWidth/2 < runX + runnerWidth - 2
					&& pointY + fingerHeight/2 > runY && pointY + fingerHeight /2 < runY + runnerHeight - 2)
			{
				if(!runnerDead)
				{
					runnerDead = true;
					frame = 0;
					score += 1;
				}
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * The runner steps 3 px and the stop window target-1..target+1 holds three integers, so a walk
	 * toward the target always lands in it.
	 */
	private void moveRun(){
		//if runner not moving
		if(runX >= targetRunX - 1 && runX <= targetRunX + 1)
		{
			// Frame 4 is the idle image; the wait lasts 25 ticks, about 2.5 s at the 100 ms loop.
			frame = 4;
			// runnerTimer alternates 0 and 1 to pulse the square drawn in paint.
			if(runnerTimer < 1)
			{
				runnerTimer += 1;
			}
			else
			{
				runnerTimer = 0;
			}
			
			if(runnerLoopCount < 25) //waits for n ticks
			{
				runnerLoopCount += 1;
				waiting = true;
			}
			else
			{
				//after waiting, the runner will pick the next direction and continue
				
				//resets variables
				waiting = false;
				runnerLoopCount = 0;
				frame = 0;
				// Gives 0 or 1. frame is back to 0, so the runner leaves the window on this same
				// tick.
				runnerDirection = Math.abs((generator.nextInt() % 2));
			}
		}
		else if(frame < 3)
		{
			frame ++;
		}
		else
		{
			frame = 0;
		}
		
		if(runnerDirection == 0 && frame != 4)	//moves to the right
		{
			if(runX < runnerRange[level][1])	//if runner has not passed the boundary
			{
				runX += 3;
			}
			else	//if runner has passed boundary
			{
				resetRun();
			}
		}
		else if(frame != 4)
		{
			if(runX > runnerRange[level][0])
			{
				runX -= 3;	//moves to the left
			}
			else	//if runner has passed beyond the boundary
			{
				resetRun();
			}
		}
	}
	
	/**
	 * The robber steps 4 px and its window target-2..target+1 holds four integers, so it cannot
	 * step over the stop point.
	 */
	private void moveRobber(){
		//determines whether to stand still to attack or not
		if(robberX >= targetRobberX - 2 && robberX <= targetRobberX + 1)	//if robber is standing still
		{
			pose = 3;
			if(robberTimer < 1)
			{
				robberTimer += 1;
			}
			else
			{
				robberTimer = 0;
			}
			// 15 ticks, about 1.5 s.
			if(robberLoopCount < 15)//waits for n ticks
			{
				robberLoopCount += 1;
				// moveRun runs after this in update and can overwrite it, so isWaiting reports
				// whichever wrote last.
				waiting = true;	//use this to stall other stuff
			}
			else	//If robber is finished waiting
			{
				waiting = false;
				robberLoopCount = 0;
				pose = 0;
				robberDirection = Math.abs((generator.nextInt() % 2));	//fetches new direction of travel
			}
		}
		else if(pose < 2)
		{
			pose ++;
		}
		else
		{
			pose = 0;
		}
		
		if(robberDirection == 0 && pose != 3)	//moves to the right
		{
			if(robberX < robberRange[level][1])
			{
				robberX += 4;
			}
			else	//if robber has passed beyond the boundary
			{
				resetRobber();
			}
		}
		else if(pose != 3)
		{
			if(robberX > robberRange[level][0])
			{
				robberX -= 4;	//moves to the left
			}
			else	//if robber has passed beyond the boundary
			{
				resetRobber();
			}
		}
	}
	
	/**
	 * Two-step death: frame 0, then 1, each step sleeping 300 ms on the update thread, which also
	 * holds up the robber; after that the runner respawns.
	 */
	private void waitingForDied()
	{
		if(frame < 1)
		{
			++frame;
			try{Thread.sleep(300);}
			catch(Exception e){}
		}
		else{
			resetRun();
		}
	}
	
	/**
	 * Same two-step pattern for the robber, using pose and caught[].
	 */
	private void waitingForCaught()
	{
		if(pose < 1)
		{
			pose ++;
			try{Thread.sleep(300);}
			catch(Exception e){}
		}
		else{
			resetRobber();
		}
	}
	
	
	private void update(){
		
		//move the robber
		if(robberCaught)	//if robber has been shot
		{
			waitingForCaught();	//runs animation
		}
		else
		{
			moveRobber();	//moves robber
		}
		
		//move the runner
		if(runnerDead)	//if the runner has been shot
		{
			waitingForDied();
		}
		else
		{
			moveRun();
		}
	}
	
	public synchronized int getScore(){	return score;	}
	
	public synchronized void paint(Graphics g){
		//draw runner
		try{
			if(runnerDead)
			{
				if(frame == 1)
				{
					g.drawImage(died[frame], runX, runY + 5, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(died[frame], runX, runY - 10, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(frame == 4)
			{
				g.drawImage(run[frame], runX, runY - 4, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x1BFF96);
				// The square grows from 2x2 to 4x4 about the same centre as runnerTimer goes from 0
				// to 1.
				g.fillRect(runX + 5 - runnerTimer, runY + 4 - runnerTimer, 2 + (runnerTimer*2), 2 + (runnerTimer*2));	//draws star around runner
			}
			else if(runnerDirection == 0)
			{
				g.drawImage(run[frame], runX, runY, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(run[frame], runX, runY, Graphics.TOP | Graphics.LEFT);
			}
			
			//draw robber
			if(robberCaught)
			{
				if(pose == 1)
				{
					g.drawImage(caught[pose], robberX, robberY + 20, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(caught[pose], robberX, robberY, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(pose == 3)
			{
				g.drawImage(robber[pose], robberX, robberY, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x1BFF96);
				g.fillRect(robberX + 11 - robberTimer, robberY + 12 - robberTimer, 2 + (robberTimer*2), 2 + (robberTimer*2));	//draws star around robber
			}
			else if(robberDirection == 0)
			{
				g.drawImage(robber[pose], robberX, robberY, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(robber[pose], robberX, robberY, Graphics.TOP | Graphics.LEFT);
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public boolean isWaiting(){ return waiting; }
	
	public void setPaused(boolean flag){
		paused = flag;
	}
	
	public void start2(){
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * One tick every 100 ms. While inactive or paused, positions and counters freeze but the
	 * thread keeps looping.
	 */
	public void run(){
		running = true;
		while(running){
			if(active && !paused) update();
			try{Thread.sleep(100);}
			catch(Exception e){}
		}
	}
}
