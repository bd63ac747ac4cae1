package app;

import static org.junit.Assert.*;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 8 and 9: Exit, and pause and resume. */
public class LifecycleTest {
  /** Job 8: Exit stops discoverability, saves the settings and ends the MIDlet. */
  @Test
  public void exitSavesAndEnds() throws Exception {
    BTMouse midlet = Phone.start("memory");
    ((SplashCanvas) Phone.shown(midlet, SplashCanvas.class)).keyPressed(Canvas.KEY_NUM0);
    DeviceList list = (DeviceList) Phone.shown(midlet, DeviceList.class);
    assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
    assertNull(new SettingsStore("SETTING").readValues());
    list.commandAction(Phone.command(list, "Exit"), list);
    assertNull(MIDletBridge.getMIDletContext(midlet));
    assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, LocalDevice.getLocalDevice().getDiscoverable());
    assertArrayEquals(new String[] {"true", "128", "128"}, new SettingsStore("SETTING").readValues());
  }

  /** Job 9: after a pause, the start shows the screen that was current. */
  @Test
  public void resumesOnTheSameScreen() throws Exception {
    BTMouse midlet = Phone.start("memory");
    DeviceList list = Phone.devices(midlet);
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    access.pauseApp();
    access.startApp();
    Thread.sleep(300);
    assertSame(list, Phone.current(midlet));
  }
}
