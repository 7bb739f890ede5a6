/*
 * Draws a six-item vertical menu with button images and tracks the selected item, wrapping at both
 * ends. unloadImages drops the images to free memory. paintMenu reloads them on every call through
 * loadMenuImages, which first makes the sprite release its own images. paintButtons draws any
 * caller-supplied list with the same images, centred horizontally. menuItems is public, so other
 * screens can relabel entries, for example "Start" becomes "Play Again".
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {
  private boolean menuActive;
  public String[] menuItems;
  private int menuWidth;
  private int menuHeight;
  private int itemCount;
  private int selectedIndex;
  private Image backgroundImage;
  private Image selectedImage;
  private Image normalImage;
  private long frameDelay;
  public Image logoImage;

  /**
   * This constructor leaves menuWidth and menuHeight at 0, so paintMenu's black background fill
   * covers nothing.
   */
  public MainMenu() {
    menuActive = true;
    menuItems = new String[] { "Start", "Instructions", "Top Score", "Scorecard", "Nimbusoft", "Exit" };
    // Must equal the length of menuItems, because the paint loop and the wrap-around both use it.
    itemCount = 6;
    selectedIndex = 0;
    frameDelay = 100L;
  }

  public MainMenu(int w, int h) {
    menuActive = true;
    menuItems = new String[] { "Start", "Instructions", "Top Score", "Scorecard", "Nimbusoft", "Exit" };
    itemCount = 6;
    selectedIndex = 0;
    frameDelay = 100L;
    menuWidth = w;
    menuHeight = h;
  }

  /**
   * Also loads the logo. If any load throws, the images not yet loaded stay as they were.
   */
  public void loadAllImages() {
    try {
        this.selectedImage = Image.createImage("/btns_O.png");
        this.normalImage = Image.createImage("/btns.png");
        this.backgroundImage = Image.createImage("/btns_bg.png");
        this.logoImage = Image.createImage("/p.png");
        System.gc();
    }
    catch (Exception e) {
    }
  }

  public void unloadImages() {
      this.selectedImage = null;
      this.normalImage = null;
      this.backgroundImage = null;
      System.gc();
  }
  
  /**
   * The sprite releases its images before the three menu images are created, so both sets are not
   * held at once.
   */
  public void loadMenuImages(GoodmanSprite goodmanSprite) {
      goodmanSprite.releaseImages();
      try {
        this.selectedImage = Image.createImage("/btns_O.png");
        this.normalImage = Image.createImage("/btns.png");
        this.backgroundImage = Image.createImage("/btns_bg.png");

        System.gc();
      } catch(Exception e) {
        System.out.println("menu create is error");  
        e.printStackTrace();
      }
  }

  /**
   * Each call reloads the images from resources. Item i is drawn at y = 15*(i+1)+15, so 30 for the
   * first item and 105 for the sixth, with its text 10 px right of the image. The selected item's
   * text is drawn in white, then the colour goes back to grey.
   */
  public void paintMenu(Graphics g, GoodmanSprite goodmanSprite) {
    	loadMenuImages(goodmanSprite);
    	g.setColor(0x000000);
    	g.fillRect(0, 0, menuWidth, menuHeight);
    	g.setColor(0x666666);
    	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
  
    	g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    	try
        {
      	  	for (int i = 0; i < itemCount; i++) {
      	  		if(i == selectedIndex){	  		
      	  			g.setColor(0xFFFFFF);
      	  			g.drawImage(selectedImage, 40, 15*(i+1) + 15, Graphics.TOP | Graphics.LEFT);
      	  			g.drawString(menuItems[i], 50, 15*(i+1)+15, Graphics.TOP | Graphics.LEFT);
      	  			g.setColor(0x666666);
      	  		}else {
      	  			g.drawImage(normalImage, 40, 15*(i+1) + 15, Graphics.TOP | Graphics.LEFT);
      	  			g.drawString(menuItems[i], 50, 15*(i+1)+15, Graphics.TOP | Graphics.LEFT);
      	  		}
      	  	}  
        }catch (Exception e){
      	  e.printStackTrace();
      	}
  }
  
  /**
   * Example: with yOffset 90 and i = 2, the image is at y 30+40+10 = 80 and the text one pixel
   * higher at 79. Both are centred on x1Offset/2+50, and the loop runs over arrMenuItems.length.
   */
  public void paintButtons(Graphics g, String[] arrMenuItems, int selection, int x1Offset, int yOffset, int noOfItems ) {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      
      for (int i = 0; i < arrMenuItems.length; i++) {
    	  if (i == selection) {
    		  
    		  g.drawImage(selectedImage, x1Offset/2+50, (yOffset/3)+i*20+10, Graphics.TOP | Graphics.HCENTER);
    		  g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    		  g.setColor(255,255,255);
    		  g.drawString(arrMenuItems[i], x1Offset/2+50, (yOffset/3)+i*20+9, Graphics.TOP | Graphics.HCENTER);
    	  } else {
	          g.drawImage(normalImage, x1Offset/2+50, (yOffset/3)+i*20+10, Graphics.TOP | Graphics.HCENTER);
	          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	          g.setColor(60,60,60);
	          g.drawString(arrMenuItems[i], x1Offset/2+50, (yOffset/3)+i*20+9, Graphics.TOP | Graphics.HCENTER);
          }
      }
      
  }
  
  /**
   * From the first item, moving up wraps to the last, index itemCount-1.
   */
  public void moveUp() {
  	if (selectedIndex > 0) {
  		selectedIndex--;
  	}
  	else {
  		selectedIndex = itemCount-1;
  	}
  }
  
  /**
   * From the last item, moving down wraps to index 0.
   */
  public void moveDown() {
  	if (selectedIndex < itemCount-1) {
  		selectedIndex++;
  	}
  	else {
  		selectedIndex = 0;
  	}
  	System.out.println(selectedIndex);
  }
  
  public int getSelectedIndex() {
  	return selectedIndex;
  }
  
  public void setFrameDelay(long delay){
  	frameDelay = delay;
  }
  
}
