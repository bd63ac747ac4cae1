/*
 * Drives the Settings form that the device list's Setting command opens. It checks the defaults
 * shown, and that Save changes the static StreamCanvas settings and the frame size asked of the PC
 * side. It also checks that Cancel leaves the settings as they were. With an empty Width, Save
 * throws NumberFormatException after the cursor option has already taken effect.
 */
package app;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The Settings form. */
public class SettingsTest {
  private static SettingsForm open(BTMouse midlet, DeviceList list) throws Exception {
    list.commandAction(Phone.command(list, "Setting"), list);
    return (SettingsForm) Phone.shown(midlet, SettingsForm.class);
  }

  private static void fill(SettingsForm form, boolean cursor, String width, String height) {
    // Index 0 is the form's one cursor option.
    form.cursorOption.setSelectedIndex(0, cursor);
    form.widthField.setString(width);
    form.heightField.setString(height);
  }

  /** Save applies, Cancel keeps, an empty Width fails after the cursor option is set. */
  @Test
  public void savesOrCancelsSettings() throws Exception {
    Phone.Pc pc = new Phone.Pc();
    BTMouse midlet = Phone.start("memory");
    DeviceList list = Phone.devices(midlet);
    SettingsForm form = open(midlet, list);
    assertEquals("Settings", form.getTitle());
    assertEquals("update cursor position when move", form.cursorOption.getString(0));
    assertTrue(form.cursorOption.isSelected(0));
    assertEquals("128", form.widthField.getString());
    assertEquals("128", form.heightField.getString());
    fill(form, false, "64", "48");
    form.commandAction(Phone.command(form, "Save"), form);
    Phone.shown(midlet, DeviceList.class);
    Phone.choose(list, pc.name, "Desktop");
    // The PC side logs this when it receives the new size from the phone, before the first frame
    // is sent.
    pc.awaitLine("frame size 64x48", 1);
    pc.awaitLine("frame 64x48", 1);
    ((StreamCanvas) Phone.shown(midlet, StreamCanvas.class)).keyPressed(Canvas.KEY_POUND);
    assertFalse(StreamCanvas.autoRepaint);

    form = open(midlet, (DeviceList) Phone.shown(midlet, DeviceList.class));
    assertEquals("64", form.widthField.getString());
    fill(form, true, "32", "32");
    form.commandAction(Phone.command(form, "Cancel"), form);
    Phone.shown(midlet, DeviceList.class);
    assertEquals(false + " 64 48", StreamCanvas.autoRepaint + " " + StreamCanvas.width + " " + StreamCanvas.height);

    form = open(midlet, list);
    // An empty width with the cursor option on: afterwards autoRepaint is true but the size stays
    // 64x48.
    fill(form, true, "", "32");
    try {
      form.commandAction(Phone.command(form, "Save"), form);
      fail("no NumberFormatException");
    } catch (NumberFormatException expected) {
    }
    Phone.shown(midlet, DeviceList.class);
    assertEquals(true + " 64 48", StreamCanvas.autoRepaint + " " + StreamCanvas.width + " " + StreamCanvas.height);
  }
}
