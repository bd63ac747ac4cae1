package app;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash form
 */
public final class SplashCanvas extends Canvas {
	private Image splashImage;
	private Display display;
	/**
	 * This is the screen shown after any key press; BTMouse passes the device list.
	 */
	private Displayable nextDisplayable;

	// splash constructor: 'display' shows 'nextDisplayable' after keyPressed
	public SplashCanvas(Display display, Displayable nextDisplayable) {
		setFullScreenMode(true);
		
		// init vars
		this.display = display;
		this.nextDisplayable = nextDisplayable;
		
		// load splash image
		try {
			splashImage = Image.createImage("/res/splash.png");
		} catch (IOException e) {
			// if error, no splash image
		}
	}

	// splash show
	public final void paint(Graphics g) {
		// fill with white
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		// show splash image at center
		g.drawImage(splashImage, (getWidth() - splashImage.getWidth()) / 2,
				(getHeight() - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

		// show text
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0, 0, 255);
		// build version
		String version = "Ver. 14/04/2007";
		// Both strings are centred horizontally. The version sits on the bottom line, and the hint
		// one font height above it.
		g.drawString(version, (getWidth() - g.getFont().stringWidth(version)) / 2,
				getHeight() - g.getFont().getHeight(),
				Graphics.TOP | Graphics.LEFT);
		// hint
		String hint = "Press any key";
		g.drawString(hint, (getWidth() - g.getFont().stringWidth(hint)) / 2,
				getHeight() - g.getFont().getHeight() * 2,
				Graphics.TOP | Graphics.LEFT);
	}

	// key pressed
	public final void keyPressed(int keyCode) {
		// Any key switches screens, whichever key it is.
		display.setCurrent(nextDisplayable);
	}
}
