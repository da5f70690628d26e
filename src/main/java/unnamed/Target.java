/*
 * Paints a background image scaled to width by height. Both must be set before fill or reset.
 * release drops the image until fill runs again.
 */
package unnamed;

import com.bluebellgames.primary.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Target {

  public GameCanvas canvas;
  public int width;
  public int height;
  private Image image;

  public Target(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public final void fill() {
    image = Utils.loadScaledImage("/game/background.png", width, height);
  }

  public final void paint(Graphics g) {
    g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public final void reset() {
    fill();
  }

  public final void release() {
    image = null;
  }
}
