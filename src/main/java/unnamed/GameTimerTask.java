/*
 * A timer task that calls the canvas's update method each time the timer runs it.
 */
package unnamed;

import java.util.TimerTask;

public final class GameTimerTask extends TimerTask {

  private GameCanvas canvas;

  public GameTimerTask(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    canvas.update();
  }
}
