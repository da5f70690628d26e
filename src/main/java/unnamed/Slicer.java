/*
 * One flying object, a fruit or a bomb, with its sprites and flight state for the canvas. Width
 * and height must be set before loadSprites, because sprite sizes derive from them. slice scores a
 * fruit or costs life for a bomb, and the sliced flag limits this to once per flight.
 */
package unnamed;

import com.bluebellgames.primary.Utils;

import java.util.Random;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

public final class Slicer {

  private static Random randomizer = new Random();
  public GameCanvas canvas;
  public int width;
  public int height;
  /**
   * Starting at -100 places the sprites set up by loadSprites outside the screen until the object
   * is launched.
   */
  public int x = -100;
  public int y = -100;
  public int startX;
  public int startY;
  public int peakY;
  public int direction;
  public int spriteIndex;
  public int hitCounter;
  public int rotateCounter;
  public boolean sliced;
  public boolean falling;
  /**
   * Indices 0 to 2 are fruit. The last index, 3, is the bomb.
   */
  public Sprite[] sprites = new Sprite[4];
  public Sprite splashSprite;
  public Sprite explosionSprite;

  public Slicer(GameCanvas canvas) {
    this.canvas = canvas;
  }

  /**
   * min is inclusive and max exclusive, so random(2, 5) yields 2, 3 or 4. max must exceed min, or
   * nextInt throws.
   */
  public static final int random(int min, int max) {
    return min + randomizer.nextInt(max - min);
  }

  public final void loadSprites() {
    // Sprites are a sixth of the width: 176 gives 29x29.
    int size = width / 6;
    for (int i = 0; i < sprites.length; i++) {
      String path = i == sprites.length - 1 ? "/game/bomb.png" : "/game/fruit" + i + ".png";
      sprites[i] = new Sprite(Utils.loadScaledImage(path, size, size));
      sprites[i].setPosition(x, y);
    }
    // The splash image is four frames wide, so cutting it into size x size frames gives four
    // frames.
    splashSprite = new Sprite(Utils.loadScaledImage("/game/splash.png", 4 * size, size), size, size);
    explosionSprite = new Sprite(Utils.loadScaledImage("/game/explosion.png", 2 * size, 2 * size));
  }

  public final void slice() {
    // While sliced stays true, repeated calls during one flight change nothing.
    if (sliced) {
      return;
    }
    sliced = true;
    try {
      if (spriteIndex == sprites.length - 1) {
        canvas.sound.play(2);
        // The life lost scales with width: 176/16 = 11.
        canvas.hud.loseLife(width / 16);
      } else {
        canvas.sound.play(3);
        canvas.hud.points++;
      }
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }
}
