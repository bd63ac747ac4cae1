/*
 * Tests exit and pause/resume of the MIDlet, each started through Phone on BlueCove's emulated
 * radio. Exit is run through the device list's Exit command; the test then checks that the MIDlet
 * context is gone, that the local device is no longer discoverable and that the settings store
 * holds the defaults. One test runs the MIDlet on its own thread with the Bluetooth stack set to
 * none, so the list has no discovery agent.
 */
package app;

import static org.junit.Assert.*;

import java.util.concurrent.FutureTask;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;

/** Exit, and pause and resume. */
public class LifecycleTest {
  /** Exit stops discoverability, saves the settings and ends the MIDlet. */
  @Test
  public void exitSavesAndEnds() throws Exception {
    BTMouse midlet = Phone.start("memory");
    ((SplashCanvas) Phone.shown(midlet, SplashCanvas.class)).keyPressed(Canvas.KEY_NUM0);
    DeviceList list = (DeviceList) Phone.shown(midlet, DeviceList.class);
    assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
    // With memory RMS nothing is stored before exit, so the values read back after exit can only
    // have been written by exit.
    assertNull(new SettingsStore("SETTING").readValues());
    list.commandAction(Phone.command(list, "Exit"), list);
    assertNull(MIDletBridge.getMIDletContext(midlet));
    assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, LocalDevice.getLocalDevice().getDiscoverable());
    // The defaults are saved even though no setting was changed during the run.
    assertArrayEquals(new String[] {"true", "128", "128"}, new SettingsStore("SETTING").readValues());
  }

  /** Exit with Bluetooth unavailable at start still ends the MIDlet. */
  @Test
  public void exitsWithoutBluetooth() throws Exception {
    // Gives each thread its own stack setting, so the "none" set inside the task applies to the
    // MIDlet started on that thread.
    BlueCoveImpl.useThreadLocalBluetoothStack();
    FutureTask<BTMouse> phone = new FutureTask<>(() -> {
      BlueCoveImpl.setConfigProperty("bluecove.stack", "none");
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.BTMouse"});
      BTMouse midlet = (BTMouse) MIDletBridge.getCurrentMIDlet();
      ((SplashCanvas) Phone.shown(midlet, SplashCanvas.class)).keyPressed(Canvas.KEY_NUM0);
      DeviceList list = (DeviceList) Phone.shown(midlet, DeviceList.class);
      assertNull(list.discoveryAgent);
      list.commandAction(Phone.command(list, "Exit"), list);
      return midlet;
    });
    new Thread(phone).start();
    // get blocks until the task returns, and it rethrows any assertion failure from the task
    // wrapped in an ExecutionException.
    assertNull(MIDletBridge.getMIDletContext(phone.get()));
  }

  /** After a pause, the start shows the screen that was current. */
  @Test
  public void resumesOnTheSameScreen() throws Exception {
    BTMouse midlet = Phone.start("memory");
    DeviceList list = Phone.devices(midlet);
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    access.pauseApp();
    access.startApp();
    // Gives MicroEmulator's display thread time to show a screen again after the resume.
    Thread.sleep(300);
    assertSame(list, Phone.current(midlet));
  }
}
