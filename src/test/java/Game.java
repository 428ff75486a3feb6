import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator in-process once per test run, with no window and records in memory, and
 * drives the running game through what a phone does: key presses and soft-key commands.
 */
final class Game {
    /**
     * STAR and ZERO equal Canvas.KEY_STAR and Canvas.KEY_NUM0, the codes of '*' and '0'.
     */
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
            LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, STAR = 42, ZERO = 48;
    static PoolCanvas canvas;

    /**
     * Synchronized so that test classes starting together launch the emulator only once. Every
     * later call returns the same canvas.
     */
    static synchronized PoolCanvas start() {
        if (canvas == null) {
            // The MIDlet is loaded by the system class loader, so PoolCanvas here is the class the
            // game runs, and its statics are shared with the tests.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
            // Screen state 1 is the main menu. The splash screens may take up to 30 seconds.
            waitFor(() -> PoolCanvas.instance != null && PoolCanvas.instance.screenState == 1, 30000);
            canvas = PoolCanvas.instance;
        }
        return canvas;
    }

    /**
     * The game's own classes loaded and initialised anew, as when the program starts on the
     * records it has now; the game thread this starts is stopped again.
     */
    static Class<?> freshStart() throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {PoolCanvas.class.getProtectionDomain().getCodeSource().getLocation()}) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> loaded = findLoadedClass(name);
                // Classes without a package, the game's own, are defined anew by this loader; the
                // platform and emulator classes stay shared. findLoadedClass comes first because
                // defining one class twice in a loader throws LinkageError.
                return loaded != null ? loaded : name.indexOf('.') < 0 ? findClass(name) : Game.class.getClassLoader().loadClass(name);
            }
        };
        // Initialising runs the static initialisers, which read the records as they are now.
        Class<?> poolCanvas = Class.forName("PoolCanvas", true, loader);
        // Only the fresh copy's GameMidlet is flagged. The running game's GameMidlet.destroyed
        // stays false.
        loader.loadClass("GameMidlet").getField("destroyed").setBoolean(null, true);
        return poolCanvas;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that is true at the last poll still
        // passes. A timeout fails the test as an AssertionError.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a checked exception in every caller.
            throw new AssertionError(e);
        }
    }

    /** A key pressed and released, then the paint that applies it. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        settle();
    }

    static void settle() {
        // The pause lets the game thread take the key first. Without it, the flags below could
        // still show the state from before the key.
        sleep(60);
        waitFor(() -> canvas.nextScreen == -1 && !PoolCanvas.rowUpPressed && !PoolCanvas.rowDownPressed
                && !PoolCanvas.columnLeftPressed && !PoolCanvas.columnRightPressed, 5000);
    }

    /** Object balls 1 to 15 that are on the table. */
    static int ballsOnTable() {
        int count = 0;
        // Index 0 is the cue ball and is not counted.
        for (int i = 1; i <= 15; i++) {
            count += canvas.balls[i].alive ? 1 : 0;
        }
        return count;
    }

    /** Moves a menu's selection down to the wanted item and selects it. */
    static void choose(IntSupplier selection, int item) {
        // At most ten DOWN presses, so an unreachable item cannot loop forever. FIRE is pressed
        // either way, and the caller's assertion catches a wrong item.
        for (int i = 0; i < 10 && selection.getAsInt() != item; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    static void command(String name) {
        try {
            // The name must be a field declared in PoolCanvas. The Command it holds is delivered
            // as if its soft key were pressed.
            Field field = PoolCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            canvas.commandAction((Command) field.get(canvas), canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** Back to the main menu from wherever the last test left the game, with no shot running. */
    static void toMenu() {
        start();
        PoolCanvas.vsComputer = false;
        // Waits out a running shot and gameStates 0, -1 and 10. Then pause state 9, with screen 1
        // requested, returns to the main menu.
        waitFor(() -> !canvas.shooting && !canvas.shotReady && canvas.gameState != 0 && canvas.gameState != -1
                && canvas.gameState != 10, 30000);
        canvas.gameState = 9;
        canvas.nextScreen = 1;
        waitFor(() -> canvas.screenState == 1 && canvas.nextScreen == -1, 5000);
        // Cleared only once the menu shows, so the next menu walk starts in two-player mode.
        PoolCanvas.tournamentMode = false;
        PoolCanvas.practiceMode = false;
    }

    /** Main menu, new game, then a game mode and the items of its sub-menus, until the table shows. */
    static void newGame(int mode, int... items) {
        toMenu();
        // With a saved tournament, continuing takes item 0 of the main menu and New game moves to
        // item 1.
        choose(() -> PoolCanvas.mainMenuIndex, PoolCanvas.tournamentActive ? 1 : 0);
        choose(() -> PoolCanvas.gameModeIndex, mode);
        // Mode 1 has one sub-menu, the opponent. The other modes pick the difficulty and then, by
        // items[0], the level group (0) or the ball set (1). For example, newGame(2, 1, 4) chooses
        // ball set 4, which is game type 12. items must not be longer than these menus.
        IntSupplier[] menus = mode == 1
                ? new IntSupplier[] {() -> PoolCanvas.opponentIndex}
                : new IntSupplier[] {() -> PoolCanvas.difficultyIndex,
                        () -> items[0] == 0 ? PoolCanvas.levelGroupIndex : PoolCanvas.ballSetIndex};
        for (int i = 0; i < items.length; i++) {
            choose(menus[i], items[i]);
        }
        // Screen 2 is the table, and gameState 5 is the cue ball waiting to be placed.
        waitFor(() -> canvas.screenState == 2 && canvas.gameState == 5, 5000);
    }
}
