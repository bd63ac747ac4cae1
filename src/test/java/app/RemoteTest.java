package app;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import pc.PcSide;

/** Desktop and WinAmp on the PC side, and a device without its service. */
public class RemoteTest {
  /** The PC's screen as a stream of frames, and its mouse. */
  @Test
  public void streamsScreenAndDrivesMouse() throws Exception {
    Phone.Pc pc = new Phone.Pc();
    BTMouse midlet = Phone.start("memory");
    Phone.choose(Phone.devices(midlet), pc.name, "Desktop");
    StreamCanvas canvas = (StreamCanvas) Phone.shown(midlet, StreamCanvas.class);
    pc.awaitLine("frame size 128x128", 1);
    pc.awaitLine("frame 128x128", 1);
    byte[] sent = pc.side.frame();
    assertTrue("the painted frame is not the one sent", Phone.await(() -> paints(canvas, sent, 128, 128)));

    // held, an arrow moves the pointer again and again; the release captures
    String x = PcSide.SCREEN_WIDTH / 2 + ",";
    canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
    pc.awaitLine("pointer " + x + (PcSide.SCREEN_HEIGHT / 2 - 2 * PcSide.STEP), 1);
    canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
    pc.awaitLine("frame 128x128", 2);
    String pointer = pc.log().substring(pc.log().lastIndexOf("pointer ") + 8).split("\n")[0].trim();
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    pc.awaitLine("click at " + pointer, 1);
    canvas.keyPressed(Canvas.KEY_STAR);
    pc.awaitLine("frame 128x128", 3);

    canvas.keyPressed(Canvas.KEY_POUND);
    pc.awaitLine("phone gone", 1);
    Phone.shown(midlet, DeviceList.class);
  }

  /** Media keys, once or again and again while held. */
  @Test
  public void sendsMediaKeys() throws Exception {
    Phone.Pc pc = new Phone.Pc();
    BTMouse midlet = Phone.start("memory");
    Phone.choose(Phone.devices(midlet), pc.name, "WinAmp");
    MouseKeyCanvas canvas = (MouseKeyCanvas) Phone.shown(midlet, MouseKeyCanvas.class);
    pc.awaitLine("phone connected", 1);
    canvas.keyPressed(Canvas.KEY_NUM2);
    canvas.keyReleased(Canvas.KEY_NUM2);
    pc.awaitLine("media key 7", 1);

    canvas.keyPressed(Canvas.KEY_NUM1);
    pc.awaitLine("media key 6", 3);
    canvas.keyReleased(Canvas.KEY_NUM1);
    Thread.sleep(200);
    // no more after the release, and nothing for a key without a code
    int lines = pc.log().split("\n").length;
    canvas.keyPressed(Canvas.KEY_NUM0);
    Thread.sleep(200);
    assertEquals(lines, pc.log().split("\n").length);
    assertEquals(1, pc.count("media key 7"));

    canvas.keyPressed(Canvas.KEY_POUND);
    pc.awaitLine("phone gone", 1);
    Phone.shown(midlet, DeviceList.class);
  }

  /** A device without the Serial Port service gives an alert. */
  @Test
  public void alertsWithoutService() throws Exception {
    String plain = Phone.plainDevice();
    BTMouse midlet = Phone.start("memory");
    Phone.choose(Phone.devices(midlet), plain, "Desktop");
    Alert alert = (Alert) Phone.shown(midlet, Alert.class);
    assertEquals("serviceSearchCompleted", alert.getTitle());
    assertEquals("SERVICE_SEARCH_NO_RECORDS", alert.getString());
  }

  /** Whether the canvas paints that RGB frame at its centre (the cursor aside). */
  private static boolean paints(StreamCanvas canvas, byte[] rgb, int width, int height) throws Exception {
    Image cursor = Image.createImage("/res/cursor.png");
    Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    canvas.paint(image.getGraphics());
    int[] painted = new int[width * height];
    int left = (canvas.getWidth() - width) / 2, top = (canvas.getHeight() - height) / 2;
    image.getRGB(painted, 0, width, left, top, width, height);
    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++) {
        int i = y * width + x;
        int expected = (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | (rgb[i * 3 + 2] & 0xFF);
        boolean underCursor = left + x >= canvas.getWidth() / 2 && left + x < canvas.getWidth() / 2 + cursor.getWidth()
            && top + y >= canvas.getHeight() / 2 && top + y < canvas.getHeight() / 2 + cursor.getHeight();
        if ((painted[i] & 0xFFFFFF) != expected && !underCursor)
          return false;
      }
    return true;
  }
}
