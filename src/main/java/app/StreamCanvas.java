package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for receiving screen stream data from socket.
 */
public final class StreamCanvas extends Canvas implements Runnable {
  /**
   * Static and shared by every instance; loadSettings and applySettings set them.
   */
  public static boolean autoRepaint = true;
  /**
   * This is the frame size requested from the peer. A frame is width*height*3 bytes, so 128x128
   * gives 49152.
   */
  public static int width = 128, height = 128;

  private DeviceList owner; // parent form
  
  private String url; // url of socket
  
  private Image frame; // screen frame
  private Image cursorImage;
  
  private StreamConnection connection; // socket connection
  private OutputStream output; // output stream
  private InputStream input; // input stream
  
  private Timer moveTimer; // timer for move cursor
  
  /**
   * 1 to 4 are the arrows, 0 means stopped. The same value is the byte sent.
   */
  private int direction = 0; // direction of moving
  
  private long pressTime; // time start press
    
  private int cursorX;
  private int cursorY;
  
  private boolean showHelp = true;
  
  public StreamCanvas(DeviceList owner, String url) {
    setFullScreenMode(true);
    // init vars
    this.owner = owner;
    this.url = url;
    
    // The cursor starts centred, and keyReleased re-centres it.
    cursorX = getWidth() / 2;
    cursorY = getHeight() / 2;
    
    // load initial frame and cursor images
    try {
      // The splash image is shown until the first received frame replaces it.
      frame = Image.createImage("/res/splash.png");
      cursorImage = Image.createImage("/res/cursor.png");
		} catch (IOException e) {
		}
    // connect socket url
    openConnection();
  }
  
  // paint canvas
  public final void paint(Graphics g) {
     // fill with white
     g.setColor(255, 255, 255);
     g.fillRect(0, 0, getWidth(), getHeight());
     // One read of the field, as the reader thread may set it to null while this paints.
     Image frame = this.frame;
     if (frame != null) {
       // show frame at center
       g.drawImage(frame, (getWidth() - frame.getWidth()) / 2, (getHeight() - frame.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
       g.drawImage(cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
     }
     if (showHelp) {
       // show text
       g.setColor(0, 0, 0);
       g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
       // hint
       String hint = "Press # for exit";
       g.drawString(hint, (getWidth() - g.getFont().stringWidth(hint)) / 2, getHeight() - g.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
       // hint
       hint = "Press * for capture";
       g.drawString(hint, (getWidth() - g.getFont().stringWidth(hint)) / 2, getHeight() - g.getFont().getHeight() * 2, Graphics.TOP | Graphics.LEFT);
       // hint
       hint = "Use 3D-pad for mouse";
       g.drawString(hint, (getWidth() - g.getFont().stringWidth(hint)) / 2, getHeight() - g.getFont().getHeight() * 3, Graphics.TOP | Graphics.LEFT);
     }
   }
  
  private void openConnection() {
    try {
      // open socket url
      connection = (StreamConnection)Connector.open(url);
      // open output stream for sending data
      output = connection.openOutputStream();
      // open input stream for receiving data
      input = connection.openInputStream();
      
      // The reader thread starts before the request bytes are sent, so the reply is not missed.
      new Thread(this).start();
    } catch (Exception ex) {
      // input = null, output = null and connection = null if error
      input = null;
      output = null;
      connection = null;
		}
    // Request: 17, width, height, then 16 to capture. write sends only the low 8 bits, so 300 goes
    // out as 44. With no connection, all four are dropped.
    sendByte(17);
    sendByte(width);
    sendByte(height);
    sendByte(16);
  }
  
  private void closeConnection() {
  	cancelMoveTimer();
    try {
      input.close(); // close input stream
    } catch (Exception ex) {
		}
    input = null;
    try {
      output.close(); // close output stream
    } catch (Exception e) {
		}
    output = null;
    try {
      connection.close(); // close connection
    } catch (Exception e) {
		}
    connection = null;
  }
  
  /**
   * Synchronized because both the UI thread and the timer thread send, which keeps each write and
   * flush together.
   */
  private synchronized void sendByte(int value) {
  	if (output != null)
	    try {
	      output.write(value); // send value byte
	      output.flush(); // force sending all buffered data
	    } catch (Exception e) {
			}
  }
  
  /**
   * Each of these codes is also the byte sent: 1 up, 2 down, 3 left, 4 right, 5 fire.
   */
  private static int getDirection(int keyCode) {
    switch (keyCode) {
      case Canvas.UP: return 1;
      case Canvas.DOWN: return 2;
      case Canvas.LEFT: return 3;
      case Canvas.RIGHT: return 4;
      case Canvas.FIRE: return 5;
      default: return 0;
    }
  }
  
  // key pressed
  public final void keyPressed(int keyCode) {
  	// # - exit
    if (keyCode == Canvas.KEY_POUND) {
    	// close and go back to device list
      closeConnection();
	    owner.mouse.display.setCurrent(owner);
	    return;
    }
    
    // handle directions key
    int direction = getDirection(getGameAction(keyCode));
    if ((direction == 1) || (direction == 2) || (direction == 3) || (direction == 4)) {
		  pressTime = System.currentTimeMillis(); // current time
		  
		  // set press and start cursor move now
		  this.direction = direction;
		  // The 1 ms delay makes the first move almost immediate.
		  scheduleMove(1);
    } else {
		  this.direction = 0;
	    // select
	    if (direction == 5)
		    sendByte(direction);
	    // * - capture
	    if (keyCode == KEY_STAR)
		    sendByte(16);
		}
  }
  
  // key released
  public final void keyReleased(int keyCode) {
  	// The help text disappears after the first key release.
  	showHelp = false;
    // if direction, stop cursor move
    this.direction = 0;
    
    // Stops moving, re-centres the local cursor and asks for a fresh frame, so the local offset
    // starts over.
    cancelMoveTimer();
    
    // center cursor
    cursorX = getWidth() / 2;
    cursorY = getHeight() / 2;
    
    sendByte(16); // capture screen
  }
  
  private synchronized void scheduleMove(long delay) {
  	cancelMoveTimer();
    // run moveCursor() once after 'delay' ms
    moveTimer = new Timer();
    moveTimer.schedule(
      new TimerTask() {
        public final void run() {
          moveCursor();
        }
      }
    ,delay);
  }
  
  private synchronized void cancelMoveTimer() {
  	if (moveTimer != null) {
	    moveTimer.cancel();
	    moveTimer = null;
  	}
  }
  
  /**
   * Runs on the timer thread and moves the local cursor 1 pixel per tick.
   */
  public final void moveCursor() {
    if (direction != 0) {
      sendByte(direction);
      cancelMoveTimer();
      
      int dX = 0, dY = 0;
      switch (direction) {
	      case 1: dX = 0; dY = -1; break;
	      case 2: dX = 0; dY = 1; break;
	      case 3: dX = -1; dY = 0; break;
	      case 4: dX = 1; dY = 0; break;
      }
      cursorX += dX;
      cursorY += dY;
      
      if (autoRepaint)
      	repaint();
      
      // if cursor press between 0 and 500ms, reply every 100ms
      // if cursor press between 500ms and 1000ms, reply every 25ms
      // if cursor press more than 1000ms, reply every 1ms
      long heldTime = System.currentTimeMillis() - pressTime;
      // For example, held 700 ms means the next move comes in 25 ms. A negative elapsed time
      // (clock set back) schedules nothing, and the move stops.
      if ((heldTime >= 0) && (heldTime < 500))
      	scheduleMove(100);
      else if ((heldTime >= 500) && (heldTime < 1000))
      	scheduleMove(25);
      else if (heldTime >= 1000)
      	scheduleMove(1);
    }
  }
  
  public final void run() {
    int width = StreamCanvas.width, height = StreamCanvas.height;
    // The frame size is fixed when the thread starts, and later setting changes do not affect it.
    byte rgb[] = new byte[width * height * 3]; // RGB buffer
    try {
      int read, pos = 0;
      // read may return less than asked, so bytes accumulate until a whole frame is in. -1 ends
      // the thread.
      while ((read = input.read(rgb, pos, rgb.length - pos)) != -1) {
        pos += read; // new position
        if (pos == rgb.length) {
          pos = 0; // reset position
          int rgba[] = new int[width * height]; // RGBA array
          for (int i = 0; i < rgba.length; i++) {
            // Bytes are signed, so the mask removes the sign extension: -56 becomes 0x00C80000
            // here.
            int r = rgb[i * 3 + 0] << 16 & 0x00FF0000;
            int g = rgb[i * 3 + 1] << 8 & 0x0000FF00;
            int b = rgb[i * 3 + 2] << 0 & 0x000000FF;
            rgba[i] = (r | g | b);
          }
          frame = null; // no frame
          // With alpha false every pixel is opaque.
          frame = Image.createRGBImage(rgba, width, height, false); // create new image
          // repaint new frame
          repaint();
        }
      }
    } catch (IOException ex) {
		}
  }
}
