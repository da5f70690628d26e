package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bluebellgames.primary.Midlet;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the real MIDlet in MicroEmulator's headless phone; the tests follow one another in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

  static Midlet midlet;
  static GameCanvas canvas;

  @Before
  public void launch() throws Exception {
    MIDlet current = MIDletBridge.getCurrentMIDlet();
    if (current instanceof Midlet) {
      return;
    } else if (current == null) {
      Headless.main(new String[] {"--usesystemclassloader", Midlet.class.getName()});
    } else {
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
    canvas = midlet.canvas_Game;
    waitFor(() -> canvas.isShown());
  }

  static int pixel(int x, int y) {
    Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
    canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  static void waitFor(BooleanSupplier done) throws Exception {
    for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void job1StartShowsGameScreenAndMusic() {
    assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    assertEquals(Player.STARTED, canvas.sound.backgroundMusic.getState());
    assertEquals(0xff0000, pixel(50, 5));
    assertEquals(0x787878, pixel(88, 110));
    assertEquals(0x2846a0, pixel(170, 215));
    assertEquals(0, pixel(2, 200));
  }
}
