/*
 * Runs a full-screen slicing game driven by a fixed-rate timer: the timer set up in resetTimer
 * schedules a GameTimerTask, and update advances the slicers, ad counter and speed before
 * repainting. The static state field selects between playing (STATE_NONE), paused, game over and
 * ad screens, and the touch and key handlers move between them. No slicer is launched until the
 * first key or touch sets started, and until then paint overlays the tutorial image. startGame
 * must run before the first paint, because it loads the sprites and images that paint and update
 * use.
 */
package unnamed;

import com.bluebellgames.primary.Midlet;
import com.bluebellgames.primary.Utils;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class GameCanvas extends Canvas {

  public int screenWidth;
  public int screenHeight;
  /**
   * Static, so toggleAdScreen can switch it without an instance; every instance shares one game
   * state.
   */
  public static int state;
  /**
   * The running-game state: only here does update move slicers and paint show the PAUSE button.
   */
  public static int STATE_NONE = 0;
  private static int STATE_PAUSED = 1;
  private static int STATE_GAME_OVER = 2;
  private static int STATE_AD = 3;
  /**
   * Timer period in milliseconds; it starts at 60 and drops by 5 per speed-up, never below 10.
   */
  private int tickPeriod = 60;
  /**
   * Counts ticks since the last small-ad refresh.
   */
  private int adCounter = 0;
  private Midlet midlet;
  private Timer gameTimer;
  public Hud hud;
  private Target[] targets = new Target[1];
  public SoundManager sound;
  private Image tutorialImage;
  private Slicer[] slicers = new Slicer[3];
  /**
   * False until the first key press or touch above the banner; it gates slicer launching and the
   * tutorial overlay.
   */
  private boolean started;
  /**
   * True only while a second or later press is held; update slices a slicer under the cursor only
   * while this is set.
   */
  public static boolean touching;
  public Sprite cursorSprite;
  private int cursorX;
  private int cursorY;
  /**
   * Round-robin index of the next slicer to launch, wrapping at slicers.length.
   */
  private static int slicerIndex = 0;
  private int frameCount;

  public GameCanvas(Midlet midlet) {
    this.setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    this.midlet = midlet;
    this.hud = new Hud(this);
    
    for (int i = 0; i < targets.length; i++) {
      targets[i] = new Target(this);
    }

    for (int i = 0; i < slicers.length; i++) {
      slicers[i] = new Slicer(this);
    }

    sound = new SoundManager(this);
  }

  /**
   * Audio load failures are swallowed, so the game still starts with whichever players were
   * created; SoundManager.ready is set either way.
   */
  public final void startGame() throws MediaException {
    hud.init();
    try {
      sound.backgroundMusic = Manager.createPlayer(sound.getClass().getResourceAsStream("/background_Music.mid"), "audio/midi");
      sound.backgroundMusic.prefetch();
      sound.backgroundMusic.setLoopCount(-1);
      sound.blastSound = Manager.createPlayer(sound.getClass().getResourceAsStream("/blast_Music.wav"), "audio/x-wav");
      sound.blastSound.prefetch();
      sound.blastSound2 = Manager.createPlayer(sound.getClass().getResourceAsStream("/blast_Music.wav"), "audio/x-wav");
      sound.blastSound2.prefetch();
      sound.pingSound = Manager.createPlayer(sound.getClass().getResourceAsStream("/ping_Music.wav"), "audio/x-wav");
      sound.pingSound.prefetch();
    } catch (IOException e) {
    } catch (MediaException e) {
    }
    SoundManager.ready = true;
    
    // Targets and slicers take their play area from the canvas size read here, after full-screen
    // mode is on.
    for (int i = 0; i < targets.length; i++) {
      Target target = targets[i];
      target.width = target.canvas.getWidth();
      target.height = target.canvas.getHeight();
    }
    for (int i = 0; i < slicers.length; i++) {
      Slicer slicer = slicers[i];
      slicer.width = slicer.canvas.getWidth();
      slicer.height = slicer.canvas.getHeight();
    }
    state = STATE_NONE;
    hud.loadShadow();
    for (int i = 0; i < targets.length; i++) {
      targets[i].fill();
    }

    for (int i = 0; i < slicers.length; i++) {
      slicers[i].loadSprites();
    }
    // The tutorial is scaled to half the screen width by five-sixths of it, e.g. 120 by 200 on a
    // 240-wide screen.
    tutorialImage = Utils.loadScaledImage("/game/tutorial.png", screenWidth / 2, screenWidth / 2 + screenWidth / 3);
    cursorSprite = new Sprite(Utils.loadScaledImage("/game/slicer.png", screenWidth / 15, screenWidth / 15));
    Display.getDisplay(this.midlet).setCurrent(midlet.canvas_Game);
    sound.play(1);
    started = false;
    tickPeriod = 60;
    slicerIndex = 0;
    cursorX = screenWidth / 2;
    cursorY = screenHeight / 2;
    // Restarts the tick timer at the reset 60 ms period.
    resetTimer();
    touching = false;
  }

  /**
   * Resets only the HUD, targets, sound and input flags; resources loaded in startGame are reused.
   */
  private void restartGame() {
    System.out.println("ReInitialize");
    hud.restart();
    for (int i = 0; i < targets.length; i++) {
      targets[i].reset();
    }
    state = STATE_NONE;
    try {
      sound.play(1);
    } catch (MediaException e) {
      e.printStackTrace();
    }
    started = false;
    tickPeriod = 60;
    slicerIndex = 0;
    cursorX = screenWidth / 2;
    cursorY = screenHeight / 2;
    touching = false;
    resetTimer();
  }

  /**
   * Draw order matters: background, targets, slicers, cursor and HUD come first, so the tutorial
   * and state overlays sit on top.
   */
  protected final void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);
    for (int i = 0; i < targets.length; i++) {
      targets[i].paint(g);
    }
    
    for (int i = 0; i < slicers.length; i++) {
      Slicer slicer = slicers[i];
      if (slicer.sliced) {
        // A sliced slicer with the last sprite index shows the explosion, offset by half a sprite
        // to centre it; any other index shows the splash.
        if (slicer.spriteIndex == slicer.sprites.length - 1) {
          slicer.explosionSprite.setPosition(slicer.x - slicer.sprites[0].getWidth() / 2, slicer.y - slicer.sprites[0].getHeight() / 2);
          slicer.explosionSprite.paint(g);
        } else {
          slicer.splashSprite.setPosition(slicer.x, slicer.y);
          slicer.splashSprite.paint(g);
        }
      } else {
        slicer.sprites[slicer.spriteIndex].setPosition(slicer.x, slicer.y);
        slicer.sprites[slicer.spriteIndex].paint(g);
      }
    }
    cursorSprite.setFrame(0);
    cursorSprite.setPosition(cursorX, cursorY);
    cursorSprite.paint(g);
    hud.paintHud(g);
    if (!started) {
      g.drawImage(tutorialImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    if (state == STATE_AD) {
      // The last argument is ticks per second, e.g. 1000 / 60 = 16.
      midlet.paintAdBanner(g, screenWidth / 2, screenHeight - Midlet.company_Banner.getHeight(), true, 1000 / tickPeriod);
    } else {
      midlet.paintAdBanner(g, screenWidth / 2, screenHeight - Midlet.company_Banner.getHeight(), false, 1000 / tickPeriod);
    }
    
    // The PAUSE button is drawn only while playing, bottom-left, two font heights tall.
    if (state == STATE_NONE) {
      Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
      g.setColor(0, 0, 0);
      g.setFont(f);
      String label = " PAUSE ";
      g.fillRoundRect(0, screenHeight - 2 * f.getHeight(), f.stringWidth(label), 2 * f.getHeight(), 10, 10);
      g.setColor(255, 255, 255);
      g.drawString(label, 0, screenHeight - (int) (1.5 * f.getHeight()), 0);
    } else if (state == STATE_PAUSED) {
      Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      g.setColor(255, 255, 255);
      g.setFont(f);
      g.drawString("GAME PAUSED", screenWidth / 2 - f.stringWidth("GAME PAUSED") / 2, screenHeight / 2 - f.getHeight(), 0);
      g.drawString("TAP/OK TO CONTINUE", screenWidth / 2 - f.stringWidth("TAP/OK TO CONTINUE") / 2, screenHeight / 2 + f.getHeight(), 0);
      String label = "EXIT  ";
      g.setColor(0, 0, 0);
      g.fillRoundRect(screenWidth - f.stringWidth(label), screenHeight - 2 * f.getHeight(), f.stringWidth(label), 2 * f.getHeight(), 10, 10);
      g.setColor(255, 255, 255);
      g.drawString(" " + label, screenWidth - f.stringWidth(label), screenHeight - (int) (1.5 * f.getHeight()), 0);
    } else if (state == STATE_GAME_OVER) {
      Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      g.setColor(255, 255, 255);
      g.setFont(f);
      g.drawString("GAME OVER", screenWidth / 2 - f.stringWidth("GAME PAUSED") / 2, screenHeight / 2 - f.getHeight(), 0);
      g.drawString("TAP/OK TO RESTART", screenWidth / 2 - f.stringWidth("TAP/OK TO CONTINUE") / 2, screenHeight / 2 + f.getHeight(), 0);
      String label = " EXIT ";
      g.setColor(0, 0, 0);
      g.fillRoundRect(screenWidth - f.stringWidth(label), screenHeight - 2 * f.getHeight(), f.stringWidth(label), 2 * f.getHeight(), 10, 10);
      g.setColor(255, 255, 255);
      g.drawString(" " + label, screenWidth - f.stringWidth(label), screenHeight - (int) (1.5 * f.getHeight()), 0);
    }
  }

  /**
   * The first key press only sets started; later presses of these two codes switch the ad screen
   * unless the game is over.
   */
  protected final void keyPressed(int key) {
    if (started) {
      switch (key) {
        case -2:
          if (state != STATE_GAME_OVER) {
            toggleAdScreen();
          }
          break;

        case -1:
          if (state != STATE_GAME_OVER) {
            toggleAdScreen();
          }
          break;

      }
    }
    started = true;
  }

  /**
   * Key actions depend on state, so one key code can resume, restart or trigger the ad action.
   */
  protected final void keyReleased(int key) {
        switch (key) {
            case -5:
                if( state == STATE_PAUSED ){
                    this.togglePause();
                }
                 if( state == STATE_GAME_OVER){
                     this.restartGame();
                 }
                 if( state == STATE_AD ){
                     this.midlet.AdAction();
                 }
            break;
            case -7:
                if( state == STATE_PAUSED ){
                    this.quitGame();
                }
            break;
            case -6:
                if( state == STATE_NONE ){
                    this.togglePause();  
                }
            break;   
        }
  }

  /**
   * Presses on the bottom banner strip are ignored; the first press above it starts the game
   * without slicing.
   */
  protected final void pointerPressed(int x, int y) {
    if ((y < (screenHeight - Midlet.company_Banner.getHeight()))) {
      if (started) {
        touching = true;
      }
      started = true;
    }
  }

  /**
   * Release handling is split by state, and the hit areas reuse the label widths drawn in paint.
   */
  protected final void pointerReleased(int x, int y) {
    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    // In the banner strip, the left part under the PAUSE label pauses and the rest opens the ad
    // screen; any release ends a touch.
    if (state == STATE_NONE) {
      if (x < f.stringWidth("PAUSE ") && y > (screenHeight - Midlet.company_Banner.getHeight())) {
        togglePause();
      } else if (x > f.stringWidth("PAUSE ") && y > (screenHeight - Midlet.company_Banner.getHeight())) {
        toggleAdScreen();
        midlet.AdAction();
      }
      touching = false;
      return;
    } else if (state == STATE_PAUSED) {
      if (x > screenWidth - f.stringWidth("EXIT ") && y > (screenHeight - Midlet.company_Banner.getHeight())) {
        this.quitGame();
        return;
      }
      togglePause();
      return;
    } else if (state == STATE_AD) {
      toggleAdScreen();
      return;
    } else if (state == STATE_GAME_OVER) {
      if (x > screenWidth - f.stringWidth("EXIT ") && y > (screenHeight - Midlet.company_Banner.getHeight())) {
        this.quitGame();
        return;
      }
      restartGame();
    }
  }

  /**
   * Centres the cursor sprite on the finger, but only while playing, after start, and above the
   * banner.
   */
  protected final void pointerDragged(int x, int y) {
    if (state == STATE_NONE && y < (screenHeight - Midlet.company_Banner.getHeight()) && started) {
      cursorX = x - cursorSprite.getWidth() / 2;
      cursorY = y - cursorSprite.getHeight() / 2;
    }
  }

  /**
   * Pauses the game when the canvas is hidden, unless it is already paused or over.
   */
  protected final void hideNotify() {
    super.hideNotify();
    if (state != STATE_PAUSED && state != STATE_GAME_OVER) {
      togglePause();
    }

  }

  protected final void showNotify() {
    super.showNotify();
   }

  /**
   * Called from Hud.loseLife; the state change stops update from moving slicers.
   */
  public final void gameOver() {
    midlet.InAppBillboard();
    state = STATE_GAME_OVER;
    try {
      sound.pause();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  private static void toggleAdScreen() {
    if (state == STATE_AD) {
      state = STATE_NONE;
    } else {
      state = STATE_AD;
    }
  }

  /**
   * Resuming restarts the music and pausing stops it, so state and sound stay in step.
   */
  private void togglePause() {
    if (state == STATE_PAUSED) {
      state = STATE_NONE;
      try {
        sound.play(1);
      } catch (MediaException e) {
        e.printStackTrace();
      }
    } else {
      state = STATE_PAUSED;
      try {
        sound.pause();
      } catch (MediaException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Gameplay only advances in STATE_NONE, but every tick repaints and serviceRepaints waits for
   * the paint before returning.
   */
  public final void update() {
    if (state == STATE_NONE) {
      // Slicers move only after start, while ad refreshing and speed-ups run in STATE_NONE even
      // before it.
      if (started) {
        frameCount++;
        // Launch the next slicer every 20 frames
        if (frameCount > 20) {
          frameCount = 0;
          // frameCount reaches 21 before resetting, so a slicer launches every 21 ticks and reuses
          // the oldest slot.
          Slicer slicer = slicers[slicerIndex];
          slicer.spriteIndex = Slicer.random(0, slicer.sprites.length);
          slicer.falling = false;
          slicer.sliced = false;
          slicer.startX = Slicer.random(0, slicer.width - slicer.sprites[0].getWidth());
          slicer.startY = slicer.height;
          // Slicers starting in the left half travel right (direction 1) and the others travel
          // left (direction 2).
          if (slicer.startX < slicer.width / 2) {
            Slicer.random(slicer.width / 2, slicer.width - slicer.sprites[0].getWidth());
            slicer.direction = 1;
          } else {
            Slicer.random(0, slicer.width / 2);
            slicer.direction = 2;
          }
          // Apex height: with height 320, y drops 6 px per tick from 320 until, after 36 ticks, y
          // = 104 < 106 and falling begins.
          slicer.peakY = slicer.height / 3;
          slicer.x = slicer.startX;
          slicer.y = slicer.startY;
          if (++slicerIndex >= slicers.length) {
            slicerIndex = 0;
          }
        }
        for (int i = 0; i < slicers.length; i++) {
          Slicer slicer = slicers[i];
          // Pixel-level collision between the current sprite and the cursor; a hit only slices
          // while the pointer is held.
          if (slicer.sprites[slicer.spriteIndex].collidesWith(slicer.canvas.cursorSprite, true)) {
            if (touching) {
              slicer.slice();
            }
          }
          // A sliced slicer shows its effect for 10 ticks, then is parked off-screen at (-100,
          // -100) until it is relaunched.
          if (slicer.sliced) {
            if (slicer.spriteIndex == slicer.sprites.length - 1) {
              slicer.hitCounter++;
              if (slicer.hitCounter % 10 == 0) {
                slicer.hitCounter = 0;
                slicer.sliced = false;
                slicer.x = -100;
                slicer.y = -100;
              }
            } else {
              slicer.splashSprite.nextFrame();
              slicer.hitCounter++;
              if (slicer.hitCounter % 10 == 0) {
                slicer.hitCounter = 0;
                slicer.sliced = false;
                slicer.x = -100;
                slicer.y = -100;
              }
            }
          }
          // Each tick moves 3 px sideways and 6 px up until the apex, then 6 px down.
          if (!slicer.sliced) {
            if (slicer.direction == 1) {
              slicer.x += 3;
              if (slicer.y > slicer.peakY && !slicer.falling) {
                slicer.y -= 6;
                if (slicer.y < slicer.peakY) {
                  slicer.falling = true;
                }
              } else if (slicer.falling) {
                slicer.y += 6;
              }
            } else if (slicer.direction == 2) {
              slicer.x -= 3;
              if (slicer.y > slicer.peakY && !slicer.falling) {
                slicer.y -= 6;
                if (slicer.y < slicer.peakY) {
                  slicer.falling = true;
                }
              } else if (slicer.falling) {
                slicer.y += 6;
              }
            }
          }
          slicer.rotateCounter++;
          for (int j = 0; j < slicer.sprites.length; j++) {
            slicer.sprites[j].nextFrame();
            if (slicer.rotateCounter / 2 == 0) {
              slicer.sprites[j].setTransform(Sprite.TRANS_ROT90);
            } else if (slicer.rotateCounter / 4 == 0) {
              slicer.sprites[j].setTransform(Sprite.TRANS_ROT180);
            } else if (slicer.rotateCounter / 6 == 0) {
              slicer.sprites[j].setTransform(Sprite.TRANS_ROT270);
            } else if (slicer.rotateCounter / 8 == 0) {
              slicer.rotateCounter = 0;
              slicer.sprites[j].setTransform(Sprite.TRANS_NONE);
            }
          }

        }

      }

      // The small ad refreshes about every 15 s; at 60 ms that is once every 250 ticks.
      if (adCounter < 15000 / tickPeriod) {
        adCounter++;
      } else {
        midlet.adSmall.refreshAd();
        adCounter = 0;
      }
      // Speed up the game every 20 points
      if (hud.points % 20 == 0 && tickPeriod > 10) {
        // Bumping points moves it off the multiple of 20, so the next tick does not speed up
        // again; e.g. at 20 points, points becomes 21 and the period drops from 60 to 55.
        hud.points++;
        tickPeriod -= 5;
        resetTimer();
      }
    }
    repaint();
    serviceRepaints();
  }

  /**
   * A Timer's period is fixed once it is scheduled, so each period change cancels the old timer
   * and schedules a new task, which first runs 50 ms later.
   */
  private void resetTimer() {
    if (gameTimer != null) {
      gameTimer.cancel();
      gameTimer = null;
    }
    if (gameTimer == null) {
      gameTimer = new Timer();
      gameTimer.schedule(new GameTimerTask(this), 50, tickPeriod);
    }
  }

  /**
   * Hands control back to the midlet and drops the target and shadow images.
   */
  private void quitGame() {
    midlet.callToProcessing(1);
    for (int i = 0; i < targets.length; i++) {
      targets[i].release();
    }
    hud.releaseShadow();
  }
}
