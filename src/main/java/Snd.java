/*
 * Wraps a MIDI Player loaded from a resource; DATA holds one Snd per tune, the static helpers play
 * those, and soundOn acts as a global mute checked on every play.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

    public class Snd implements DATA {

    public static boolean soundOn = true;
    private static Player sharedPlayer = null;
    private Player player;

    public static void setSoundOn(boolean enabled) {
        soundOn = enabled;
    }

    public Snd() {
        this.player = null;
    }

    public Snd(String path) {
        this.player = null;
        load(path);
    }

    public void load(String res) {
        try {
            // setLoopCount(1) plays once per start and prefetch readies the player before the
            // first play; exceptions are swallowed, leaving player null only if createPlayer
            // failed.
            player = Manager.createPlayer(getClass().getResourceAsStream(res), "audio/midi");
            player.setLoopCount(1);
            player.prefetch();
            System.gc();
        } catch (Exception e) {
        }
    }

    public void play() {
        if (player == null || !soundOn) {
            return;
        }
        try {
            player.stop();
            player.start();
        } catch (Exception e) {
        }
    }

    public static void playBallHit() {
        ballMusic.play();
    }

    public static void playBallHitAlt() {
        ballMusicAlt.play();
    }

    public static void playWin() {
        winMusic.play();
    }

    public static void playEnd() {
        endMusic.play();
    }
}
