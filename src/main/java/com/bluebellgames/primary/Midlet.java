/*
 * Builds the game canvas on the first start and shows it again on later starts. It is also the
 * MainAppListener that draws the banner, forwards ad requests to AdSmall and exits on request. The
 * banner is scaled from the canvas's screen width, so constructorMainApp must run before
 * paintAdBanner. pauseApp and destroyApp do nothing.
 */
package com.bluebellgames.primary;

import adnetwork.AdSmall;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MainAppListener;

public final class Midlet extends MIDlet implements MainAppListener {

  /**
   * Static and shared by all paints. It is loaded once in constructorMainApp.
   */
  public static Image company_Banner;
  public GameCanvas canvas_Game;
  public AdSmall adSmall;

  protected final void startApp() {
    // The canvas is null only before the first start. Later startApp calls, such as after a pause,
    // make the existing canvas current again and keep its game state.
    if (canvas_Game == null) {
      constructorMainApp();
      startMainApp();
    } else {
      resumeMainApp();
    }
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
  }

  public final void constructorMainApp() {
    canvas_Game = new GameCanvas(this);
    // The banner is full screen width and a sixth of that high, using integer division: a
    // 176-pixel-wide screen gives 176x29.
    company_Banner = Utils.loadScaledImage("/company_Banner.png", canvas_Game.screenWidth, canvas_Game.screenWidth / 6);
    adSmall = new AdSmall();
  }

  public final void startMainApp() {
    try {
      canvas_Game.startGame();
    } catch (MediaException e) {
      // A MediaException from starting the game is printed, and startApp still returns normally.
      e.printStackTrace();
    }
  }

  public final void resumeMainApp() {
    Display.getDisplay(this).setCurrent(canvas_Game);
  }

  public final void paintAdBanner(Graphics g, int x, int y, boolean focused, int ticksPerSecond) {
    // With HCENTER, x is the banner's centre, so the focus outline below starts half a banner
    // width to the left.
    g.drawImage(company_Banner, x, y, Graphics.TOP | Graphics.HCENTER);
    if (focused) {
      g.setColor(255, 0, 0);
      // drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the outline inside the
      // banner image.
      g.drawRect(x - company_Banner.getWidth() / 2, y, company_Banner.getWidth() - 1, company_Banner.getHeight() - 1);
    }
  }

  public final void AdAction() {
    adSmall.openAd();
  }

  public final void InAppBillboard() {
    adSmall.showBillboard();
  }

  public final void callToProcessing(int action) {
    // Only action 1 is handled. Other codes are ignored.
    if (action == 1) {
      destroyApp(true);
      notifyDestroyed();
    }
  }
}
