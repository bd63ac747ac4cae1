package app;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for sending media keys data to socket.
 */
public final class MouseKeyCanvas extends Canvas {
  private DeviceList owner; // parent form
  
  private String url; // url of socket
  
  private Image keysImage;
  
  private StreamConnection connection; // socket connection
  private OutputStream output; // output stream
  
  private Timer repeatTimer;
  
  /**
   * This is the code resent while a repeating key is held; 0 means nothing to repeat.
   */
  private int pendingKey = 0;
  
  public MouseKeyCanvas(DeviceList owner, String url) {
    setFullScreenMode(true);
    // init vars
    this.owner = owner;
    this.url = url;
    // load image
    try {
      keysImage = Image.createImage("/res/keys.png");
		} catch (IOException e) {
		}
    // connect socket url
    openConnection();
  }
  
	// paint canvas
  public final void paint(Graphics g) {
  	 g.setColor(0, 0, 0);
     g.fillRect(0, 0, getWidth(), getHeight());
  	 g.drawImage(keysImage, (getWidth() - keysImage.getWidth()) / 2, (getHeight() - keysImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
  
  private void openConnection() {
    try {
      // open socket url
      connection = (StreamConnection)Connector.open(url);
      // open output stream for sending data
      output = connection.openOutputStream();
    } catch (Exception ex) {
      // connection = null and output = null if error
      connection = null;
      output = null;
		}
  }
  
  private void closeConnection() {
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
  
  private void sendKey(int value) {
  	// output is null when the connection failed, so sends become no-ops. Write errors are ignored.
  	if (output != null)
	    try {
	      output.write(value); // send value byte
	      output.flush(); // force sending all buffered data
	    } catch (Exception e) {
			}
  }
  
// key pressed
  public final void keyPressed(int keyCode) {
    // Cleared first so that a repeat left from an earlier key stops sending.
    pendingKey = 0;
  	// # - exit
    if (keyCode == Canvas.KEY_POUND) {
    	// close and go back to device list
      closeConnection();
	    // Returns to the device list; this canvas keeps no further state.
	    owner.mouse.display.setCurrent(owner);
	    return;
    }
    // Keys 1, 3, 7 and 9 repeat while held (codes 6, 8, 12, 15). Keys 2, 4, 5, 6 and 8 send a
    // single byte. Other keys send nothing.
    switch (keyCode) {
    case KEY_NUM1: // 1
    	// The 1 ms delay makes the first send happen almost at once, on the timer thread.
    	pendingKey=6;scheduleRepeat(1);break;
    case KEY_NUM2: // 2
    	sendKey(7);break;
    case KEY_NUM3: // 3
    	pendingKey=8;scheduleRepeat(1);break;
    case KEY_NUM4: // 4
    	sendKey(9);break;
    case KEY_NUM5: // 5
    	sendKey(10);break;
    case KEY_NUM6: // 6
    	sendKey(11);break;
    case KEY_NUM7: // 7
    	pendingKey=12;scheduleRepeat(1);break;
    case KEY_NUM8: // 8
    	sendKey(14);break;
    case KEY_NUM9: // 9
    	pendingKey=15;scheduleRepeat(1);break;
    }
  }
  
// key released
  public final void keyReleased(int keyCode) {
    // Stops repeating: the next timer run sees 0, sends nothing and does not reschedule.
    pendingKey = 0;
  }
  
  private synchronized void scheduleRepeat(long delay) {
  	// Each Timer has its own thread. Cancelling the old one first keeps a single repeat chain
  	// running.
  	cancelRepeat();
    // run repeatPendingKey() once after 'delay' ms
    repeatTimer = new Timer();
    repeatTimer.schedule(
      new TimerTask() {
        public final void run() {
          repeatPendingKey();
        }
      }
    ,delay);
  }
  
  private synchronized void cancelRepeat() {
  	if (repeatTimer != null) {
	    repeatTimer.cancel();
	    repeatTimer = null;
  	}
  }
  
  /**
   * Runs on the timer thread. While the key stays held it sends, then reschedules at 25 ms, about
   * 40 sends per second.
   */
  public final void repeatPendingKey() {
  	if (pendingKey != 0) {
  		sendKey(pendingKey);
  		cancelRepeat();
  		scheduleRepeat(25);
  	}
  }
}
