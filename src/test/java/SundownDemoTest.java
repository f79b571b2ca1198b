import static org.junit.Assert.*;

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

  void start() throws InterruptedException {
    sketch = new sundown_demo();
    PApplet.runSketch(new String[] { "sundown_demo" }, sketch);
    waitFrames(3);
  }

  @After
  public void stopSketch() throws InterruptedException {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, PApplet.ESC, PApplet.ESC));
  }

  /** Fails when the sketch draws fewer than n frames in a minute. */
  void waitFrames(int n) throws InterruptedException {
    int until = sketch.frameCount + n;
    long deadline = System.currentTimeMillis() + 60000;
    while (sketch.frameCount < until && System.currentTimeMillis() < deadline) Thread.sleep(20);
    assertTrue("frames stopped at " + sketch.t() + " ms", sketch.frameCount >= until);
  }

  boolean framesStopped() throws InterruptedException {
    int frame = sketch.frameCount;
    Thread.sleep(2000);
    return sketch.frameCount == frame;
  }

  /** Holds the key for a few frames, as a person does, then releases it. */
  void press(char key) throws InterruptedException {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
    waitFrames(3);
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.RELEASE, 0, key, key));
    waitFrames(2);
  }

  @Test
  public void playsEveryPart() throws InterruptedException {
    start();
    // intro, part 1, picture scroll with the logo, logo, captions, summon, vis, intro again, credits
    for (int ms : new int[] { 60000, 100000, 175000, 185000, 225000, 240000, 260000, 270000, 290000 }) {
      sketch.song.cue(ms);
      waitFrames(3);
      assertTrue(sketch.t() > ms);
    }
  }

  @Test
  public void stopsWhenTheSongEnds() throws InterruptedException {
    start();
    sketch.song.cue(sketch.song_end - 1000);
    long deadline = System.currentTimeMillis() + 30000;
    while (!framesStopped() && System.currentTimeMillis() < deadline);
    assertTrue(framesStopped());
    assertTrue(sketch.t() >= sketch.song_end - 1000);
  }
}
