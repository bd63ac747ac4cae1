/*
 * Stand-in for the PC program that the phone drives. The real one is not part of this project.
 * It offers the Serial Port service over Bluetooth (BlueCove, the emulated radio here), serves one
 * phone connection after another and does what the phone's bytes ask on a virtual screen of its
 * own: a plain field with its pointer marked where it is. It prints a line for each command.
 */
package pc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class PcSide implements Runnable {
  /** Size of the virtual screen and one pointer step on it. */
  public static final int SCREEN_WIDTH = 320, SCREEN_HEIGHT = 240, STEP = 8;

  private final PrintStream log;
  private int frameWidth = 128, frameHeight = 128;
  private int pointerX = SCREEN_WIDTH / 2, pointerY = SCREEN_HEIGHT / 2;

  public PcSide(PrintStream log) {
    this.log = log;
  }

  public static void main(String[] args) {
    new PcSide(System.out).run();
  }

  public void run() {
    try {
      LocalDevice local = LocalDevice.getLocalDevice();
      local.setDiscoverable(DiscoveryAgent.GIAC);
      StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
          "btspp://localhost:" + new UUID(0x1101L) + ";name=PC");
      log.println("ready as " + local.getFriendlyName());
      while (true) {
        StreamConnection connection = notifier.acceptAndOpen();
        log.println("phone connected");
        try {
          serve(connection.openInputStream(), connection.openOutputStream());
        } catch (IOException e) {
          log.println("connection error: " + e);
        }
        connection.close();
        log.println("phone gone");
      }
    } catch (IOException e) {
      log.println("stopped: " + e);
    }
  }

  private void serve(InputStream in, OutputStream out) throws IOException {
    int command;
    while ((command = in.read()) != -1) {
      switch (command) {
      case 1: move(0, -STEP); break;
      case 2: move(0, STEP); break;
      case 3: move(-STEP, 0); break;
      case 4: move(STEP, 0); break;
      case 5: log.println("click at " + pointerX + "," + pointerY); break;
      case 16:
        out.write(frame());
        out.flush();
        log.println("frame " + frameWidth + "x" + frameHeight);
        break;
      case 17:
        frameWidth = in.read();
        frameHeight = in.read();
        log.println("frame size " + frameWidth + "x" + frameHeight);
        break;
      default:
        if (command >= 6 && command <= 15)
          log.println("media key " + command);
        else
          log.println("unknown command " + command);
      }
    }
  }

  private void move(int dx, int dy) {
    pointerX = Math.max(0, Math.min(SCREEN_WIDTH - 1, pointerX + dx));
    pointerY = Math.max(0, Math.min(SCREEN_HEIGHT - 1, pointerY + dy));
    log.println("pointer " + pointerX + "," + pointerY);
  }

  /** The virtual screen scaled to the frame size, as RGB bytes: the field, and the pointer mark. */
  public byte[] frame() {
    byte[] rgb = new byte[frameWidth * frameHeight * 3];
    for (int y = 0; y < frameHeight; y++)
      for (int x = 0; x < frameWidth; x++) {
        int screenX = x * SCREEN_WIDTH / frameWidth, screenY = y * SCREEN_HEIGHT / frameHeight;
        boolean pointer = Math.abs(screenX - pointerX) < STEP && Math.abs(screenY - pointerY) < STEP;
        int i = (y * frameWidth + x) * 3;
        rgb[i] = (byte) (pointer ? 255 : 0);
        rgb[i + 1] = (byte) (pointer ? 255 : 96);
        rgb[i + 2] = (byte) (pointer ? 0 : 128);
      }
    return rgb;
  }
}
