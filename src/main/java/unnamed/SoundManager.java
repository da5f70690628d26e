package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {

  public static boolean ready;
  public Player backgroundMusic;
  public Player blastSound;
  public Player blastSound2;
  public Player pingSound;

  public SoundManager(GameCanvas canvas) {
  }

  // 1 plays the music, 2 the blast (on the second player while the first still sounds), 3 the ping.
  public final void play(int sound) throws MediaException {
    // The constructor assigns no player, so play does nothing until ready is set.
    if (!ready) {
      return;
    }
    if (sound == 1) {
      backgroundMusic.start();
    } else if (sound == 2) {
      (blastSound.getState() == Player.STARTED ? blastSound2 : blastSound).start();
    } else {
      pingSound.start();
    }
  }

  /**
   * Stops only the music; effects already started keep sounding.
   */
  public final void pause() throws MediaException {
    backgroundMusic.stop();
  }
}
