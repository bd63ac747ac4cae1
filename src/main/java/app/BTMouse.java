package app;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * BTMouse MIDlet.
 */
public class BTMouse extends MIDlet {
  // init midlet
  public Display display = Display.getDisplay(this);
  private Displayable lastDisplayable = null; // last displayable before pause
  
  // devices
  private DeviceList deviceList = new DeviceList(this); // available devices
  /**
   * The splash gets the device list as the screen to show after any key press. The DeviceList
   * constructor has already started Bluetooth discovery by this point.
   */
  private SplashCanvas splashCanvas = new SplashCanvas(display, deviceList); // splash form
  
  // constructor
  public BTMouse() {
    
    // This runs after the field initializers, so device discovery is already under way. The
    // settings only feed the StreamCanvas statics, which are read when a stream connection opens.
    loadSettings(); // load previous data in settings
    
  }

// start app
  public final void startApp() {
    // lastDisplayable is null only on the first start or after destroyApp has cleared it.
    if (lastDisplayable == null)
      display.setCurrent(splashCanvas); // if first run, set splash as current displayable
    else
      display.setCurrent(lastDisplayable); // restore previous current displayable
  }

// pause app
  public final void pauseApp() {
    // Saved so that startApp can bring back the same screen after a pause.
    lastDisplayable = display.getCurrent(); // save last current displayable;
  }

// destroy app
  public final void destroyApp(boolean unconditional) {
    deviceList.shutdown(); // close deviceList
    
    saveSettings(); // save settings
    
    lastDisplayable = null; // no last displayable
    display.setCurrent(null); // hide current displayable
  }

// exit midlet
  public final void exit() {
    destroyApp(false); // destroy app
    notifyDestroyed(); // notify that app is destroyed
  }

// show alert with title and text
  public final void showAlert(String title, String text) {
    // create alert
    Alert alert = new Alert(title);
    alert.setTimeout(Alert.FOREVER);
    alert.setString(text);
    // show alert
    display.setCurrent(alert, display.getCurrent());
  }
  
  /**
   * Values are stored by position: autoRepaint, width, height. loadSettings reads them back by the
   * same indexes.
   */
  private static void saveSettings() {
  	try {
  		String values[] = {
  			StreamCanvas.autoRepaint ? "true" : "false",
  			StreamCanvas.width + "",
  			StreamCanvas.height + ""
  		};
  		new SettingsStore("SETTING").writeValues(values);
  	} catch (Exception e) {
		}
	}
  
  /**
   * Any failure falls through to the defaults, including a missing store (readValues returns
   * null), fewer than three values, or a width or height that is not a number.
   */
  private static void loadSettings() {
  	try {
  		String[] values = new SettingsStore("SETTING").readValues();
  		if (values[0].equals("true"))
	  		StreamCanvas.autoRepaint = true;
  		else
	  		StreamCanvas.autoRepaint = false;
	  	StreamCanvas.width = Integer.parseInt(values[1]);
	  	StreamCanvas.height = Integer.parseInt(values[2]);
  	} catch (Exception e) {
  		// default settings
  		StreamCanvas.autoRepaint = true;
  		// These defaults match the StreamCanvas field initializers.
  		StreamCanvas.width = 128;
  		StreamCanvas.height = 128;
		}
	}
}
