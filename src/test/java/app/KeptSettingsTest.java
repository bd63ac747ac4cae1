package app;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The settings kept across runs, in a file store as the phone keeps them. */
public class KeptSettingsTest {
  /** What one run saves, the next reads back; a bad store gives the defaults. */
  @Test
  public void keepsSettingsAcrossRuns() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "home").toString());
    BTMouse midlet = Phone.start("file");
    StreamCanvas.autoRepaint = false;
    StreamCanvas.width = 64;
    StreamCanvas.height = 48;
    midlet.exit();
    StreamCanvas.autoRepaint = true;
    StreamCanvas.width = StreamCanvas.height = 1;
    Phone.start("file");
    assertEquals(false + " 64 48", StreamCanvas.autoRepaint + " " + StreamCanvas.width + " " + StreamCanvas.height);

    new SettingsStore("SETTING").writeValues(new String[] {"false", "wide", "48"});
    Phone.start("file");
    assertEquals(true + " 128 128", StreamCanvas.autoRepaint + " " + StreamCanvas.width + " " + StreamCanvas.height);
  }
}
