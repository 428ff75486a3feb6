/*
 * Starts the application by showing the shared PoolCanvas instance on the display, and records in
 * the static destroyed flag that the MIDlet was told to end.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
        implements DATA {

    public static GameMidlet instance;
    public static boolean destroyed = false;

    public GameMidlet() {
        instance = this;
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(PoolCanvas.instance);
    }

    protected final void pauseApp() {
        notifyPaused();
    }

    protected final void destroyApp(boolean unconditional) {
        destroyed = true;
        notifyDestroyed();
    }
}
