package app;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List of devices that available Bluetooth connection.
 */
public final class DeviceList extends List implements CommandListener, DiscoveryListener {
	/**
	 * Public so the canvases and SettingsForm can reach the display through it.
	 */
	public BTMouse mouse;
	
  // list commands
  private Command exitCommand = new Command("Exit", Command.CANCEL, 0);
  /**
   * Desktop and WinAmp are added only when inquiry completes.
   */
  private Command desktopCommand = new Command("Desktop", Command.ITEM, 1);
  private Command winampCommand = new Command("WinAmp", Command.ITEM, 1);
  private Command settingCommand = new Command("Setting", Command.OK, 0);
  
  public LocalDevice localDevice; // local Bluetooth device
  public DiscoveryAgent discoveryAgent; // device discover
  
  /**
   * Lets cancelInquiry skip the cancel once inquiry has finished.
   */
  private boolean inquiryDone = false; // inquiry for devices
  
  /**
   * Indexes match the list entries. deviceDiscovered adds to both or, if getFriendlyName throws,
   * to neither.
   */
  private Vector devices = new Vector();
  private ServiceRecord serviceRecords[]; // services records
  
  private Image deviceIcon;
  
  /**
   * 1 means desktop stream and 2 means WinAmp keys. serviceSearchCompleted reads it to pick the
   * canvas.
   */
  private int selectedAction = 0;
  
  public DeviceList(BTMouse mouse) {
    super("search...", Choice.IMPLICIT);
    
    this.mouse = mouse;
    
    // add commands to list
    addCommand(exitCommand);
    addCommand(settingCommand);
    setCommandListener(this);
    
    // load icon
    try {
      deviceIcon = Image.createImage("/res/device.png");
		} catch (IOException e) {
		}
    
    startDiscoverable(); // start discovery
  }
  
  public final void shutdown() {
    stopDiscoverable(); // stop discoverable
  }
  
// start discoverable of Bluetooth devices
  private void startDiscoverable() {
    try {
      // If Bluetooth is unavailable, this throws and discoveryAgent stays null.
      localDevice = LocalDevice.getLocalDevice(); // init local device
      // set discoverable
      localDevice.setDiscoverable(DiscoveryAgent.GIAC);
      discoveryAgent = localDevice.getDiscoveryAgent(); // get discovery agent
      
      startInquiry(); // start inquiry for all devices
    } catch (BluetoothStateException ex) {
		}
  }
  
  // stop discoverable of Bluetooth devices
  private void stopDiscoverable() {
    try {
      cancelInquiry(); // cancel inquiry
      // localDevice is null when Bluetooth was unavailable at startup.
      if (localDevice != null)
        localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE); // set not discoverable
    } catch (BluetoothStateException ex) {
		}
  }
  
// Bluetooth devices inquiry
  private void startInquiry() {
    // Reset before starting so that cancelInquiry will cancel a running inquiry.
    inquiryDone = false; // not yet complete
    try {
      // start searching for all Bluetooth devices
      discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
    } catch (BluetoothStateException ex) {
		}
  }
  
  // cancel inquiry
  private void cancelInquiry() {
    // if not done, cancel inquiry (discoveryAgent is null when Bluetooth was unavailable)
    if (!inquiryDone && (discoveryAgent != null))
      discoveryAgent.cancelInquiry(this);
  }
  
// Bluetooth services search
  private void searchServices(RemoteDevice remoteDevice) {
    // Cleared so that records from an earlier search are not used when this search finds none.
    serviceRecords = null; // empty service records
    // UUID to search for (serial port service)
    UUID uuids[] = new UUID[] { new UUID(0x1101L) };
    try {
      // search services in 'remoteDevice'
      discoveryAgent.searchServices(null, uuids, remoteDevice, this);
    } catch (IOException ex) {
		}
  }
  
// command action
  public final void commandAction(Command command, Displayable displayable) {
  	// selected remote device
    int deviceIndex = getSelectedIndex();
    
    // exit mouse
    if (command == exitCommand) {
      mouse.exit();
      return;
    }
    
    // desktop
    if (command == desktopCommand) {
      // getSelectedIndex returns -1 when the list is empty.
      if ((deviceIndex != -1) && (deviceIndex < devices.size())) {
      	selectedAction = 1;
        searchServices((RemoteDevice)devices.elementAt(deviceIndex));
        return;
      }
    } else if (command == winampCommand) {
      if ((deviceIndex != -1) && (deviceIndex < devices.size())) {
      	selectedAction = 2;
        searchServices((RemoteDevice)devices.elementAt(deviceIndex));
        return;
      }
    } else if (command == settingCommand) {
	    new SettingsForm(this);
		}
  }
  
  /**
   * Only StreamCanvas instances created afterwards use the new values. autoRepaint is set before
   * the number parsing, so an empty or invalid field leaves autoRepaint changed, width and height
   * unchanged, and the exception passed to the caller. Values are persisted only by destroyApp.
   */
  public static void applySettings(SettingsForm form) {
  	boolean selected[] = new boolean[form.cursorOption.size()];
  	form.cursorOption.getSelectedFlags(selected);
  	// Index 0 is the form's only choice.
  	StreamCanvas.autoRepaint = selected[0];
  	StreamCanvas.width = Integer.parseInt(form.widthField.getString());
  	StreamCanvas.height = Integer.parseInt(form.heightField.getString());
	}
  
// device discovered
  public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
    try {
      // false lets the stack return a cached name instead of querying the device.
      append(remoteDevice.getFriendlyName(false), deviceIcon); // add device to the list
      devices.addElement(remoteDevice);
    } catch (IOException ex) {
		}
  }

// inquiry completed
  public final void inquiryCompleted(int discoveryType) {
    inquiryDone = true; // now inquiry is done
    
    setTitle("Devices:"); // change list title
    // add desktop and WinAmp commands, desktop is the select command
    addCommand(desktopCommand);
    addCommand(winampCommand);
    // Choosing an item with the select key runs the desktop action.
    setSelectCommand(desktopCommand);
  }

// services discovered
  public final void servicesDiscovered(int transID, ServiceRecord[] records) {
    // if records discovered, keep them in 'serviceRecords' and cancel service search
    if (records != null) {
      // The first non-null batch is kept and the search is cancelled. serviceSearchCompleted then
      // sees serviceRecords set and uses them whatever the response code.
      serviceRecords = records;
      discoveryAgent.cancelServiceSearch(transID);
    }
  }

// service search completed
  public final void serviceSearchCompleted(int transID, int responseCode) {
    // error msg if no service records
    if (serviceRecords != null)
	    try {
	      for (int i = 0; i < serviceRecords.length; i++) {
	        // The URL is built without authentication or encryption, and without asking to be
	        // master.
	        String url = serviceRecords[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false).toLowerCase();
	        // Only the first record is used, so that one canvas and one connection open.
	        switch (selectedAction) {
	        case 1:// desktop: show screen stream
			      mouse.display.setCurrent(new StreamCanvas(this, url));
			      return;
	        case 2:// WinAmp: show media keys screen
			      mouse.display.setCurrent(new MouseKeyCanvas(this, url));
			      return;
	        }
	      }
	    } catch (Exception ex) {
			}
    else
    	if (responseCode == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS)
    		mouse.showAlert("serviceSearchCompleted", "SERVICE_SEARCH_NO_RECORDS");
    	else if (responseCode == DiscoveryListener.SERVICE_SEARCH_TERMINATED)
    		mouse.showAlert("serviceSearchCompleted", "SERVICE_SEARCH_TERMINATED");
    	else if (responseCode == DiscoveryListener.SERVICE_SEARCH_ERROR)
    		mouse.showAlert("serviceSearchCompleted", "SERVICE_SEARCH_ERROR");
    	else if (responseCode == DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE)
    		mouse.showAlert("serviceSearchCompleted", "SERVICE_SEARCH_DEVICE_NOT_REACHABLE");
  }
}
