package app;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.EmulatorTestsHelper;

import pc.PcSide;

/**
 * Starts app.BTMouse as MicroEmulator's headless runner does, on BlueCove's in-process emulated
 * radio, and drives its screens as the phone does.
 */
final class Phone {
  private static boolean radio;

  private Phone() {
  }

  /** Starts the MIDlet with that kind of RMS (memory or file) on this thread's emulated device. */
  static BTMouse start(String rms) throws Exception {
    if (!radio) {
      EmulatorTestsHelper.startInProcessServer();
      EmulatorTestsHelper.useThreadLocalEmulator();
      radio = true;
    }
    Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "app.BTMouse"});
    return (BTMouse) MIDletBridge.getCurrentMIDlet();
  }

  static Displayable current(BTMouse midlet) {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Waits for a screen of that type to be current (MicroEmulator shows screens on its own thread). */
  static Displayable shown(BTMouse midlet, Class type) throws Exception {
    if (!await(() -> type.isInstance(current(midlet))))
      throw new AssertionError("not shown: " + type.getName() + ", current: " + current(midlet));
    return current(midlet);
  }

  /** Leaves the splash with a key and waits for the inquiry to complete. */
  static DeviceList devices(BTMouse midlet) throws Exception {
    ((SplashCanvas) shown(midlet, SplashCanvas.class)).keyPressed(Canvas.KEY_NUM0);
    DeviceList list = (DeviceList) shown(midlet, DeviceList.class);
    if (!await(() -> list.getTitle().equals("Devices:")))
      throw new AssertionError("inquiry did not complete");
    return list;
  }

  /** Selects the device of that name and runs the list's command of that label. */
  static void choose(DeviceList list, String name, String label) throws Exception {
    for (int i = 0; i < list.size(); i++)
      if (list.getString(i).equals(name))
        list.setSelectedIndex(i, true);
    list.commandAction(command(list, label), list);
  }

  /** The screen's own command with that label, as MicroEmulator keeps them. */
  static Command command(Displayable screen, String label) throws Exception {
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    Vector commands = (Vector) getCommands.invoke(screen);
    for (int i = 0; i < commands.size(); i++)
      if (((Command) commands.elementAt(i)).getLabel().equals(label))
        return (Command) commands.elementAt(i);
    throw new AssertionError("no command " + label);
  }

  interface Check {
    boolean holds() throws Exception;
  }

  /** Waits up to 20 s for the check to hold. */
  static boolean await(Check check) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
      if (check.holds())
        return true;
    return check.holds();
  }

  /** Another discoverable device that offers no service; returns its name. */
  static String plainDevice() throws Exception {
    String[] name = new String[1];
    EmulatorTestsHelper.runNewEmulatorStack(() -> {
      try {
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        name[0] = local.getFriendlyName();
        Thread.sleep(Long.MAX_VALUE);
      } catch (Exception e) {
      }
    });
    await(() -> name[0] != null);
    return name[0];
  }

  /** The PC side stand-in on its own emulated device, and the lines it prints. */
  static final class Pc {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PcSide side = new PcSide(new PrintStream(out, true));
    final String name;

    Pc() throws Exception {
      EmulatorTestsHelper.runNewEmulatorStack(side);
      await(() -> log().startsWith("ready as "));
      name = log().split("\n")[0].substring("ready as ".length()).trim();
    }

    String log() {
      return out.toString();
    }

    /** How many lines it printed that are this one. */
    int count(String line) {
      int n = 0;
      for (String printed : log().split("\n"))
        if (printed.trim().equals(line))
          n++;
      return n;
    }

    /** Waits until it has printed that line at least n times. */
    void awaitLine(String line, int n) throws Exception {
      if (!await(() -> count(line) >= n))
        throw new AssertionError("PC side printed no " + n + " x '" + line + "':\n" + log());
    }
  }
}
