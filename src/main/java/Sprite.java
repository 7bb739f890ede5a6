/*
 * Base for drawable objects. It holds position, size, visibility and an active flag with a frame
 * counter, and offers a bounding-box overlap test; subclasses supply update and draw.
 */
import javax.microedition.lcdui.Graphics;

abstract class Sprite {
	protected int posX;
	protected int posY;
	protected int width;
	protected int height;
	protected boolean visible = true;
	protected boolean active = false;
	protected int frameCounter = 0;
	
	void setPosX(int x) {
		posX = x;
	}
	
	int getPosX() {
		return posX;
	}
	
	void setPosY(int y) {
		posY = y;
	}
	
	int getPosY() {
		return posY;
	}
	
	int getWidth() {
		return width;
	}
	
	int getHeight() {
		return height;
	}
	
	void setVisible(boolean status) {
		visible = status;
	}
	
	boolean isVisible() {
		return visible;
	}
	
	/**
	 * Switching the flag either way resets frameCounter, so frame counting restarts.
	 */
	void setActive(boolean status) {
		active = status;
		frameCounter = 0;
	}
	
	boolean isActive() {
		return active;
	}
	
	/**
	 * On each axis the sprites overlap if the other starts at or before this one and reaches it,
	 * or starts within this one's span. Touching edges count: with this x 0 and width 10, another
	 * sprite at x 10 overlaps on x.
	 */
	boolean collidesWith (Sprite sprite) {
		if (((sprite.getPosX() <= posX && (sprite.getPosX()+sprite.getWidth()) >= posX) || (sprite.getPosX() >= posX && sprite.getPosX() <= (posX + width))) &&
			((sprite.getPosY() <= posY && (sprite.getPosY()+sprite.getHeight()) >= posY) || (sprite.getPosY() >= posY && sprite.getPosY() <= (posY + height)))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	abstract void update();	
	abstract void draw(Graphics g);
}
