/*
 * Lets the user edit the three values held in StreamCanvas's static fields: the cursor-update
 * flag, the width and the height. The constructor fills its controls from those fields and shows
 * itself at once. Any command returns to the device list, and only Save passes the form to
 * DeviceList.applySettings, which reads the public controls back into the static fields.
 */
package app;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Settings form.
 */
public final class SettingsForm extends Form implements CommandListener {
  /**
   * Public, like the two text fields, because DeviceList.applySettings reads them; flag index 0 is
   * the auto-repaint setting.
   */
  public ChoiceGroup cursorOption; // cursor update option
  
  // settings form commands
  private Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
  private Command saveCommand = new Command("Save", Command.CANCEL, 0);
  private DeviceList owner; // parent form
  
  public TextField widthField;
  public TextField heightField;
  
  public SettingsForm(DeviceList owner) {
    super("Settings"); // form title
    
    // init vars
    this.owner = owner;
    
    // add commands to settings form
    addCommand(cancelCommand);
    addCommand(saveCommand);
    setCommandListener(this);
    
    // cursorOption
    cursorOption = new ChoiceGroup("", ChoiceGroup.MULTIPLE,
    	new String[] {"update cursor position when move"}, null);
    cursorOption.setSelectedFlags(new boolean[] {StreamCanvas.autoRepaint});
    append(cursorOption);
    
    // A NUMERIC field of three characters caps each size at 999.
    widthField = new TextField("Width:", "" + StreamCanvas.width, 3, TextField.NUMERIC);
    append(widthField);
    heightField = new TextField("Height:", "" + StreamCanvas.height, 3, TextField.NUMERIC);
    append(heightField);
    
    owner.mouse.display.setCurrent(this); // show settings form
  }
  
// command action
  public final void commandAction(Command command, Displayable displayable) {
    owner.mouse.display.setCurrent(owner); // show device list
    if (command == saveCommand)
    	DeviceList.applySettings(this);
  }
}
