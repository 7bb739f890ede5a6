/*
 * Animates the player figure from its move phase and screen position, then draws it with an
 * optional two-frame hand, a lives counter, a ball icon and a one-shot red flash. draw calls
 * update on every repaint, so each repaint advances the state. While animating, update sleeps and
 * counts lives down; once they run out, a fifteen-step dance plays and refills them. loadImages
 * must run before draw, since every image field starts null. Other code steers the sprite through
 * setPhase, setAnimating, flash and reset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GoodmanSprite extends Sprite {

    /**
     * Only the value 3 selects the posed frames in update; any other value shows the standing
     * frame.
     */
    int movePhase = 0;
    boolean dancing    = false;
    boolean animating  = false;
    int expectedMovePhase;
    int expectedFrame;
    int initialCount;
    int expectedLives;
    int maxCount;
    
    /**
     * Cleared only while movePhase is 3 and no dance is playing; read through isIdle().
     */
    boolean isIdle = true;
    boolean punch = false;

    /* position offsets for drawing hand */
    int offX = 69;
    int offY = 62;
    
    int lives;
    /**
     * Indexes the two-image hand arrays; update keeps it at 0 or 1.
     */
    int frame = 0;
    /**
     * Counts dance updates; divided by 5 it picks the dance image, and reaching 15 ends the dance.
     */
    int dancePhase = 0;
    
    int[][] statusLocations = { { 0, 0 }, { 0, 0 } };
    
    
    Image beer;
    Image red;
    Image ball;
    
    Image frameImage;
    Image kickImage;
    
    
    
    Image [] leftHands;
    Image [] centreHands;
    Image [] rightHands;
    Image [] handImages;
    

    Image [] goodmanDance;
    Image [] goodman;
    Image stand;

    public GoodmanSprite() {
        super();
    }

    /**
     * Also resets lives to 20 and starts handImages on the centre hands.
     */
    public void loadImages(){
    	// If an image fails to load, the exception is only printed, and every image after it in
    	// this block stays null.
    	movePhase = 0;
        lives = 20;
        
    	try{
            //hand left
            leftHands = new Image[2];
            this.leftHands[0] = Image.createImage ("/lh0.png");
            this.leftHands[1] = Image.createImage ("/lh1.png");
            
            //hand center
            centreHands = new Image[2];
            this.centreHands[0] = Image.createImage ("/mh0.png");
            this.centreHands[1] = Image.createImage ("/mh1.png");
            
            //hand right
            rightHands = new Image[2];
            this.rightHands[0] = Image.createImage ("/rh0.png");
            this.rightHands[1] = Image.createImage ("/rh1.png");
            
            //dance
            goodmanDance = new Image [2];
            this.goodmanDance[0] = Image.createImage ("/goodman4.png");
            this.goodmanDance[1] = Image.createImage ("/goodman5.png");
            
            goodman = new Image [3];
            this.goodman[0] = Image.createImage ("/goodman0.png");
            this.goodman[1] = Image.createImage ("/goodman1.png");
            this.goodman[2] = Image.createImage ("/goodman2.png");
            
            this.stand = Image.createImage ("/goodman3.png");
            
            //red
            this.red = Image.createImage ("/red.png");
            
            this.ball = Image.createImage("/ball.png");

            //set current hand/foot
            this.frameImage = this.stand;
            this.handImages = this.centreHands;

            
        }catch(Exception e){
            System.out.println(e.toString());
        }
    }
    
    public void releaseImages(){
    	this.leftHands = null;
    	this.centreHands = null;
    	this.goodmanDance = null;
    	this.goodman = null;
    	this.stand = null;
    	this.red = null;
    	this.ball = null;
    	this.frameImage = null;
        
    	// Asks the VM to reclaim the dropped images; loadImages must run again before the next
    	// draw.
    	System.gc();
    }
    
    public void resetCounts(){
    	// Both counters start at 20, the same value lives is refilled to.
    	this.initialCount = this.maxCount = 20;
    }
    
    public void update(){
    	if(this.dancing){
    		this.isIdle = true;
    		// Dance frames by dancePhase: 0–4 show goodmanDance[0], 5–9 show goodmanDance[1], and
    		// 10–14 show goodmanDance[0] again, since index 2 would be past the two-element array.
    		// At 15 the dance ends and lives refill to 20.
    		if((this.dancePhase/5) < 3){
    			if(this.dancePhase/5 == 2){
    				this.frameImage = this.goodmanDance[0];
    			}
    			else{
    				this.frameImage = this.goodmanDance[this.dancePhase/5];
    			}
    			this.dancePhase++;
    		}
    		else{
    			this.dancePhase = 0;
    			this.dancing = false;
    			this.lives = 20;
    		}
    	}
        else if( this.movePhase == 3 ) {
   
        	this.isIdle = false;
        	
            // posX is inherited from Sprite: below 41 picks the left pose, above 83 the right, and
            // 41 to 83 the centre. Hand images and offsets change only while animating, so a
            // sprite that is not animating keeps its last hand set.
            if( this.posX < 41) {
                
            	/* standing left */
                this.frameImage = this.goodman[0];
             
                if(this.animating){
	                this.handImages = this.leftHands;
	                this.offX = 35;
	                this.offY = 60;
                }
                
            } 
            else if ( this.posX > 83) {
            	/* standing right */    
            	this.frameImage = this.goodman[2];
            	if(this.animating){
	                this.handImages = this.rightHands;
	                this.offX = 92;
	                this.offY = 60;
                }
            } 
            else {
            	/* standing center */
            	this.frameImage = this.goodman[1];
            	if(this.animating){
	                this.handImages = this.centreHands;
	                this.offX = 68;
	                this.offY = 56;
                }
            }
        } 
        else{
        	this.isIdle = true;
        	
        	//default/front
            this.frameImage = this.stand;
            // Restarts the hand frame so the next animation begins from its first image.
            this.frame = 0;
        }
        
        // Each animating update sleeps 200 ms on the painting thread.
        if(this.animating){
        	try{
        		Thread.sleep(200);
        	}
        	catch(Exception e){}
            // Toggles 0, 1, 0, … to stay inside the two-image hand arrays.
            if( this.frame < 1) this.frame ++;
            else this.frame = 0;
            
            // Twenty animating updates use up lives and start the dance.
            if(this.lives > 0)  this.lives--;
            else{
            	if(!this.dancing) this.dancing = true;
            }
        }
    }
    
    public void draw(Graphics g){
    	try{
            // update runs inside draw, so state advances once per repaint; an exception there is
            // logged and drawing continues with the current frame image.
            this.update();
    	}
    	catch(Exception e){
    		System.out.println("doMove is error");
    	}
        try{
              	
                 // Both branches place the body at (30, 63); only the hand position varies,
                 // through offX and offY.
                 if( this.posX > 83) {
                     g.drawImage( this.frameImage, 30, 63, Graphics.TOP | Graphics.LEFT);
                 } else {
                     g.drawImage( this.frameImage, 30, 63, Graphics.TOP | Graphics.LEFT);
                 }
                 
                 // Hands are hidden during the dance even while animating is still set.
                 if(this.animating && !this.dancing){
                     if( this.posX > 83) {
                   	   g.drawImage(this.handImages[frame], this.offX, this.offY, Graphics.TOP | Graphics.LEFT );
                     } else {
                   	   g.drawImage(this.handImages[frame], this.offX, this.offY, Graphics.TOP | Graphics.LEFT );
                     }
                 }
                 
                 g.setColor(0xFF9933);
                 
                 // Single-digit counts start 5 pixels further right, e.g. "9x" at x=100 and "20x"
                 // at x=95.
                 if(this.lives < 10){
                	 g.drawString(this.lives +"x", 100, 115, Graphics.TOP | Graphics.LEFT );
                 }
                 else{
                	  g.drawString(this.lives +"x", 95, 115, Graphics.TOP | Graphics.LEFT );
                 }
                 
                 g.drawImage(this.ball, 120, 110, Graphics.TOP | Graphics.LEFT);
                 
                 // The red image is drawn at four 64-pixel offsets for one draw only, because the
                 // request is cleared right after.
                 if (flashRequested) {
                         g.drawImage(this.red, 0, 0, Graphics.TOP | Graphics.LEFT );
                         g.drawImage(this.red, 64, 0, Graphics.TOP | Graphics.LEFT );
                         g.drawImage(this.red, 0, 64, Graphics.TOP | Graphics.LEFT );
                         g.drawImage(this.red, 64, 64, Graphics.TOP | Graphics.LEFT );
                         
                         flashRequested = false;
                 }
         } catch (Exception e) {}
    }



    public boolean isIdle() {
      return this.isIdle;
    }
    
    public void setAnimating( boolean anim) {
      this.animating = anim;
    }

    public boolean isAnimating() {
      return this.animating;
    }

    /**
     * Set by flash and consumed by the next draw.
     */
    boolean flashRequested = false;
    
    public void setPhase(int phase) {
      this.movePhase = phase;
    }

    public int getPhase() {
    	// While dancing, callers see phase 0 whatever movePhase holds.
    	if (this.dancing) return 0;
        return this.movePhase;
    }
    
    public void flash() {
        flashRequested = true;
    }
    
    public void reset(){
   	 	// Stops the hand animation, returns to the standing pose on the next update and refills
   	 	// lives, but leaves a dance already in progress running.
   	 	this.setAnimating(false);
    	this.setPhase(0);
    	this.lives = 20;
    }
}
