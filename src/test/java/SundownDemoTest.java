import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

/**
 * Runs the real sketch as main does, under a display and a sound output, and cues the song or
 * sends keys to it.
 */
public class SundownDemoTest {

  sundown_demo sketch;

  // PApplet.exit() ends in System.exit, called inside a try that ignores a SecurityException:
  // refusing it to the sketch's thread keeps the test JVM alive.
  @BeforeClass
  public static void keepJvmAlive() {
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        if (Thread.currentThread().getName().equals("Animation Thread")) throw new SecurityException();
      }
    });
  }

  /**
   * Starts the sketch as main does, but on the event thread: started from another thread,
   * Processing 2.2.1 sizes its window while setup() runs on the event thread, and the two can
   * deadlock.
   */
  void start() throws Exception {
    sketch = new sundown_demo();
    EventQueue.invokeAndWait(() -> PApplet.runSketch(new String[] { "sundown_demo" }, sketch));
    waitFrames(3);
  }

  @After
  public void escape() {
    post(KeyEvent.PRESS, PApplet.ESC);
  }

  void post(int action, char key) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, key));
  }

  /** Fails when the sketch draws fewer than n frames in a minute. */
  void waitFrames(int n) throws InterruptedException {
    int until = sketch.frameCount + n;
    long deadline = System.currentTimeMillis() + 60000;
    while (sketch.frameCount < until && System.currentTimeMillis() < deadline) Thread.sleep(20);
    assertTrue("frames stopped at " + sketch.t() + " ms", sketch.frameCount >= until);
  }

  /** True once no frame has come for two seconds, within half a minute. */
  boolean framesStop() throws InterruptedException {
    long deadline = System.currentTimeMillis() + 30000;
    for (int frame = -1; frame != sketch.frameCount; Thread.sleep(2000)) {
      if (System.currentTimeMillis() > deadline) return false;
      frame = sketch.frameCount;
    }
    return true;
  }

  /** Holds the key for a frame or two, then releases it. */
  void press(char key) throws InterruptedException {
    post(KeyEvent.PRESS, key);
    waitFrames(2);
    post(KeyEvent.RELEASE, key);
    waitFrames(2);
  }

  @Test
  public void playsEveryPart() throws Exception {
    start();
    // intro, part 1, picture scroll with the logo, logo, captions, summon, vis, intro again, credits
    for (int ms : new int[] { 60000, 100000, 175000, 185000, 225000, 240000, 260000, 270000, 290000 }) {
      sketch.song.cue(ms);
      waitFrames(3);
      assertTrue(sketch.t() >= ms);
    }
  }

  @Test
  public void stopsWhenTheSongEnds() throws Exception {
    start();
    sketch.song.cue(sketch.song_end - 1000);
    assertTrue(framesStop());
    assertTrue(sketch.t() >= sketch.song_end - 1000);
  }

  @Test
  public void stopsOnEsc() throws Exception {
    start();
    escape();
    assertTrue(framesStop());
  }

  @Test
  public void seeksWithSAndW() throws Exception {
    start();
    sketch.song.cue(100000);
    float before = sketch.t();
    long wall = System.currentTimeMillis();
    press('s');
    assertTrue(sketch.t() > before + (System.currentTimeMillis() - wall) + 500);
    before = sketch.t();
    wall = System.currentTimeMillis();
    press('w');
    assertTrue(sketch.t() < before + (System.currentTimeMillis() - wall) - 500);
  }

  @Test
  public void pausesAndResumesWithP() throws Exception {
    start();
    press('p');
    assertFalse(sketch.song.isPlaying());
    press('p');
    assertTrue(sketch.song.isPlaying());
  }

  @Test
  public void loopsFromQToEThenPausesUntilP() throws Exception {
    start();
    press('2');
    press('q');
    // Loop ends that fall on Minim's buffer bounds, as positions it reports often do, hold a
    // loop count of 0 for one buffer only, then loop for ever. Cued 1000 ms on, they don't.
    sketch.song.cue((int) sketch.t() + 1000);
    press('e');
    press('l');
    assertEquals(1, sketch.looping);
    long deadline = System.currentTimeMillis() + 30000;
    // A pause that lands while Minim seeks back to the loop start is undone by the seek; Minim then
    // pauses by itself at the end of that pass.
    while ((sketch.looping == 1 || sketch.song.isPlaying()) && System.currentTimeMillis() < deadline)
      Thread.sleep(50);
    assertFalse(sketch.song.isPlaying());
    press('p');
    assertTrue(sketch.song.isPlaying());
  }

  @Test
  public void rewindsWithR() throws Exception {
    start();
    sketch.song.cue(100000);
    press('r');
    assertTrue(sketch.t() < 10000);
  }

  @Test
  public void printsTheTimeWithC() throws Exception {
    start();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      press('c');
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("sync:"));
  }

  @Test
  public void recordsTheFrameWithF() throws Exception {
    start();
    File folder = new File(sketch.sketchPath);
    for (File old : folder.listFiles((dir, name) -> name.startsWith("fract-"))) old.delete();
    press('f');
    assertTrue(folder.listFiles((dir, name) -> name.matches("fract-\\d{4}\\.png")).length > 0);
  }
}
