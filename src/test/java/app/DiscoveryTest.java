package app;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DiscoveryTest {
  /** The splash first, any key shows the list. */
  @Test
  public void splashThenList() throws Exception {
    BTMouse midlet = Phone.start("memory");
    SplashCanvas splash = (SplashCanvas) Phone.shown(midlet, SplashCanvas.class);
    splash.keyPressed(Canvas.KEY_NUM0);
    Phone.shown(midlet, DeviceList.class);
  }

  /** The devices that the inquiry finds are listed; Desktop on an empty list does nothing. */
  @Test
  public void listsDevicesFound() throws Exception {
    BTMouse alone = Phone.start("memory");
    DeviceList empty = Phone.devices(alone);
    assertEquals(0, empty.size());
    empty.commandAction(Phone.command(empty, "Desktop"), empty);
    Thread.sleep(500);
    assertSame(empty, Phone.current(alone));

    String first = Phone.plainDevice(), second = Phone.plainDevice();
    DeviceList list = Phone.devices(Phone.start("memory"));
    assertEquals(2, list.size());
    assertEquals(new HashSet<>(Arrays.asList(first, second)),
        new HashSet<>(Arrays.asList(list.getString(0), list.getString(1))));
    assertNotNull(list.getImage(0));
  }
}
