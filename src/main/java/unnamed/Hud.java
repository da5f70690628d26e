/*
 * Keeps the score, the life bar and the best score, which is stored as text in the "bestscore"
 * record and reloaded on init and restart. The life bar is a quarter of the screen wide and
 * shrinks as life is lost. loseLife ends the game through the canvas, saving the score if it beats
 * the best. init must run before loadShadow, because the shadow is scaled to the width that init
 * reads.
 */
package unnamed;

import com.bluebellgames.primary.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {

  private GameCanvas canvas;
  private int width;
  public int points;
  public int bestScore;
  private int lifeLost;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private Image shadowImage;

  public Hud(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public final void init() {
    width = canvas.screenWidth;
    // Points start at 1.
    points = 1;
    lifeLost = 0;
    loadBestScore();
  }

  public final void restart() {
    points = 1;
    lifeLost = 0;
    loadBestScore();

  }

  public final void loadShadow() {
    try {
      shadowImage = Utils.loadScaledImage("/game/shadow.png", width, 3 * font.getHeight());
    } catch (Exception e) {
    }
  }

  private void loadBestScore() {
    String temp = Utils.readRecord("bestscore");
    if ((temp = temp.trim()) != null && !"".equals(temp)) {
      bestScore = Integer.parseInt(temp);
    } else {
      bestScore = 0;
    }
  }

  public final void paintHud(Graphics g) {
    g.drawImage(shadowImage, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    g.setColor(255, 255, 255);
    g.setFont(font);
    g.drawString("LIFE : ", 0, 0, 0);
    int length = font.stringWidth("Life :   ");
    g.setColor(255, 0, 0);
    // Bar width is width / 4 - lifeLost, e.g. 60 px on a 240-wide screen, narrowing with each
    // loss.
    g.fillRoundRect(length, 0, width / 4 - lifeLost, font.getHeight(), 10, 10);
    g.setColor(0, 0, 0);
    g.drawRoundRect(length, 0, width / 4 - lifeLost, font.getHeight(), 10, 10);

    g.setColor(255, 255, 255);
    g.setFont(font);
    g.drawString("BEST   : " + bestScore, 0, font.getHeight(), 0);
    g.drawString("POINTS : " + points, 0, 2 * font.getHeight(), 0);
  }

  /**
   * The threshold is checked before adding, so game over happens on the first call after lifeLost
   * reaches width / 4.
   */
  public final void loseLife(int amount) {
    if (lifeLost >= (width / 4)) {
      if (points > bestScore) {
        Utils.writeRecord("bestscore", String.valueOf(points));
      }
      canvas.gameOver();
    } else {
      lifeLost += amount;
    }
  }

  public final void releaseShadow() {
    shadowImage = null;
  }
}
