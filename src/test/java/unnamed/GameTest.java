/*
 * The tests share the static midlet and canvas and build on state left by earlier tests. For
 * example, job4 needs job3's game over and job7 needs job6's pause. Helpers read private fields by
 * reflection, paint whole frames offscreen to sample pixels, watch players for END_OF_MEDIA and
 * poll conditions with a timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bluebellgames.primary.Midlet;
import com.bluebellgames.primary.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// Runs the real MIDlet in MicroEmulator's headless phone; the tests follow one another in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

  /**
   * These mirror the integer values of GameCanvas.state.
   */
  static final int PLAYING = 0, PAUSED = 1, GAME_OVER = 2, AD = 3;
  /**
   * Captures stdout so tests can check the lines printed by AdSmall calls.
   */
  static final ByteArrayOutputStream out = new ByteArrayOutputStream();
  static Midlet midlet;
  static GameCanvas canvas;

  @BeforeClass
  public static void catchOutput() {
    // Autoflush makes each println reach the buffer at once.
    System.setOut(new PrintStream(out, true));
  }

  @Before
  public void launch() throws Exception {
    // A still-running Midlet is reused. With none running, the headless emulator is started. After
    // an exit, the launcher is current and the MIDlet is started again.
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
    // Waiting until the canvas is shown means each test starts after startApp has made it current.
    waitFor(() -> canvas.isShown());
  }

  static Field field(Object o, String name) throws ReflectiveOperationException {
    // getDeclaredField sees only the object's own class, not its superclasses.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static int read(Object o, String name) {
    try {
      return field(o, name).getInt(o);
    } catch (ReflectiveOperationException e) {
      // A reflection failure fails the test.
      throw new AssertionError(e);
    }
  }

  static int pixel(int x, int y) {
    // Each call paints a full frame into a new image. The mask drops alpha, so colours compare as
    // 0xRRGGBB.
    Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
    canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  static void tap(int x, int y) {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
  }

  static boolean[] ended(Player player) {
    final boolean[] ended = new boolean[1];
    player.addPlayerListener(new PlayerListener() {
      public void playerUpdate(Player p, String event, Object data) {
        // The one-element array lets the listener write the flag, and |= keeps it true after the
        // first END_OF_MEDIA.
        ended[0] |= END_OF_MEDIA.equals(event);
      }
    });
    return ended;
  }

  static void waitFor(BooleanSupplier done) throws Exception {
    // Polls every 10 ms for up to 30 s. The final assert re-checks once and fails if the condition
    // is still false.
    for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  // Holds the blade down and drags it over each flying fruit, or bomb, until done; the test picks what is launched.
  static void slice(final boolean bomb, final BooleanSupplier done) throws Exception {
    final Slicer[] slicers = (Slicer[]) field(canvas, "slicers").get(canvas);
    // The press holds the blade down for all the drags below. It is not released here.
    canvas.pointerPressed(88, 100);
    waitFor(() -> {
      for (int i = 0; i < slicers.length; i++) {
        Slicer s = slicers[i];
        int last = s.sprites.length - 1;
        // While a slicer is still low, below height - 20, its kind is rewritten so it flies as the
        // test chose.
        if (!s.sliced && s.y > s.height - 20) {
          s.spriteIndex = bomb ? last : 0;
        }
        // The blade is dragged to the sprite's centre only for the chosen kind, and only while its
        // y is between 40 and 150.
        if (!s.sliced && (s.spriteIndex == last) == bomb && s.y > 40 && s.y < 150) {
          canvas.pointerDragged(s.x + s.sprites[0].getWidth() / 2, s.y + s.sprites[0].getHeight() / 2);
        }
      }
      return done.getAsBoolean();
    });
  }

  @Test
  public void job1StartShowsGameScreenAndMusic() {
    assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    assertEquals(Player.STARTED, canvas.sound.backgroundMusic.getState());
    // Samples fixed screen points against the colours expected on the starting screen.
    assertEquals(0xff0000, pixel(50, 5));
    assertEquals(0x787878, pixel(88, 110));
    assertEquals(0x2846a0, pixel(170, 215));
    assertEquals(0, pixel(2, 200));
  }

  @Test
  public void job2SlicedFruitScoresOncePerFlight() throws Exception {
    tap(88, 100);
    assertNotEquals(0x787878, pixel(88, 110));
    // The listener is added before slicing, so the ping's END_OF_MEDIA is not missed.
    boolean[] ping = ended(canvas.sound.pingSound);
    slice(false, () -> canvas.hud.points == 2);
    // After the pause, the points must still be 2: an already sliced fruit scores no more.
    Thread.sleep(300);
    assertEquals(2, canvas.hud.points);
    // A sprite that is not the slicer's current one, left where it was last painted, is not sliced.
    field(canvas, "frameCount").setInt(canvas, 0);
    canvas.pointerDragged(88, 20);
    Slicer[] slicers = (Slicer[]) field(canvas, "slicers").get(canvas);
    for (int i = 0; i < slicers.length; i++) {
      slicers[i].sprites[(slicers[i].spriteIndex + 1) % slicers[i].sprites.length].setRefPixelPosition(88, 20);
    }
    Thread.sleep(300);
    assertEquals(2, canvas.hud.points);
    canvas.pointerReleased(88, 100);
    waitFor(() -> ping[0]);
    // Only fruit was sliced, so no life is lost.
    assertEquals(0, read(canvas.hud, "lifeLost"));
  }

  @Test
  public void job2SpeedsUpEveryTwentyPoints() throws Exception {
    int period = read(canvas, "tickPeriod");
    // From 20 points, the test expects 21 within 200 ms and a tick period 5 shorter.
    canvas.hud.points = 20;
    Thread.sleep(200);
    assertEquals(21, canvas.hud.points);
    assertEquals(period - 5, read(canvas, "tickPeriod"));
  }

  @Test
  public void job3BombsShortenLifeUntilGameOver() throws Exception {
    // MicroEmulator closes a sampled player once it has played: the test gives the blast a new one.
    canvas.sound.blastSound = Manager.createPlayer(getClass().getResourceAsStream("/blast_Music.wav"), "audio/x-wav");
    // The listener is added to the new player before the bomb is sliced.
    boolean[] blast = ended(canvas.sound.blastSound);
    // The first bomb must cost life. The test waits for its blast to end before slicing bombs
    // until the music stops.
    slice(true, () -> read(canvas.hud, "lifeLost") > 0);
    waitFor(() -> blast[0]);
    slice(true, () -> canvas.sound.backgroundMusic.getState() != Player.STARTED);
    assertEquals(GAME_OVER, GameCanvas.state);
    assertTrue(out.toString().contains("billboard"));
    // The best score is stored as decimal text.
    assertEquals("" + canvas.hud.points, Utils.readRecord("bestscore"));
  }

  @Test
  public void job4OkRestartsWithFullLifeAndBest() {
    // The points at game over are the expected best.
    int best = canvas.hud.points;
    // After key -5, the test expects a fresh game: 1 point, no life lost and the best score kept.
    canvas.keyReleased(-5);
    assertEquals(PLAYING, GameCanvas.state);
    assertEquals(1, canvas.hud.points);
    assertEquals(0, read(canvas.hud, "lifeLost"));
    assertEquals(best, canvas.hud.bestScore);
  }

  @Test
  public void job5BestScoreShownAtNextLaunch() throws Exception {
    int best = canvas.hud.bestScore;
    assertTrue(best > 1);
    // Action 1 exits to the emulator's launcher. launch then starts a new Midlet, which must read
    // the best score back from the record store.
    midlet.callToProcessing(1);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    launch();
    assertEquals(best, canvas.hud.bestScore);
  }

  @Test
  public void job6PauseByKeyTapAndHiding() throws Exception {
    // Key -6 pauses and stops the music, key -5 resumes, a tap at (5,215) pauses and a tap at
    // (88,100) resumes. Showing another screen pauses too.
    canvas.keyReleased(-6);
    assertEquals(PAUSED, GameCanvas.state);
    assertNotEquals(Player.STARTED, canvas.sound.backgroundMusic.getState());
    canvas.keyReleased(-5);
    assertEquals(PLAYING, GameCanvas.state);
    assertEquals(Player.STARTED, canvas.sound.backgroundMusic.getState());
    tap(5, 215);
    assertEquals(PAUSED, GameCanvas.state);
    tap(88, 100);
    assertEquals(PLAYING, GameCanvas.state);
    Display.getDisplay(midlet).setCurrent(new Form("away"));
    waitFor(() -> GameCanvas.state == PAUSED);
  }

  @Test
  public void job7ExitFromPause() throws Exception {
    // Relies on the pause left by job6.
    assertEquals(PAUSED, GameCanvas.state);
    canvas.keyReleased(-7);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }

  @Test
  public void job8BannerFocusAdActionAndRefresh() throws Exception {
    tap(88, 100);
    // Key -2 focuses the banner, and paintAdBanner then draws its red outline around (175,205).
    canvas.keyPressed(-2);
    assertEquals(AD, GameCanvas.state);
    assertEquals(0xff0000, pixel(175, 205));
    // Clearing the buffer makes the next check see only output from the following call.
    out.reset();
    canvas.keyReleased(-5);
    assertTrue(out.toString().contains("banner ad opened"));
    tap(88, 100);
    assertEquals(PLAYING, GameCanvas.state);
    out.reset();
    tap(150, 215);
    assertEquals(AD, GameCanvas.state);
    assertTrue(out.toString().contains("banner ad opened"));
    tap(88, 100);
    // Sets adCounter to 1000, then waits for a refresh request to be printed.
    field(canvas, "adCounter").setInt(canvas, 1000);
    waitFor(() -> out.toString().contains("banner refresh"));
  }

  @Test
  public void job9ResumeShowsGameAgain() throws Exception {
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    access.pauseApp();
    Display.getDisplay(midlet).setCurrent(new Form("away"));
    waitFor(() -> !canvas.isShown());
    // The canvas already exists, so startApp only makes it current again through resumeMainApp.
    access.startApp();
    waitFor(() -> canvas.isShown());
  }
}
