import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs ExampleMIDlet in MicroEmulator, headless, in this JVM. The emulator loads the game's
 * classes through its own class loader, so the game is reached by reflection.
 */
final class Host {

    /**
     * Navigation and soft keys use these negative codes, passed straight to keyPressed; digit and
     * symbol keys are tapped by their character codes, as 53 for '5' or 49 for '1'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MIDlet midlet;
    static Object canvas;

    private Host() {
    }

    /**
     * Boots the emulator once per JVM and hands back the same canvas after that, so every test
     * shares one running game and whatever state the last test left.
     */
    static synchronized Object start() throws Exception {
        if (canvas == null) {
            // The device screen is 208 by 208.
            Thread host = new Thread(() -> Headless.main(new String[] {"--resizableDevice", "208", "208", "ExampleMIDlet"}));
            // A daemon thread, so the emulator thread does not keep the test JVM running once the
            // tests end.
            host.setDaemon(true);
            host.start();
            // Compared by name, because the game's class here comes from the emulator's loader and
            // differs from a copy loaded by the test's own loader.
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("ExampleMIDlet"), 20000);
            midlet = MIDletBridge.getCurrentMIDlet();
            // With a Class as target this reads the static field "game" of the MIDlet's class.
            canvas = get(midlet.getClass(), "game");
        }
        return canvas;
    }

    /** A class of the game, loaded as the emulator loads it. */
    static Class<?> type(String name) throws Exception {
        start();
        // Loading through the MIDlet's loader gives the same class the running game uses, with the
        // same static fields; the test loader would give a separate copy.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Object make(String name, Object... args) throws Exception {
        // Takes the first public constructor with a matching argument count and does not check
        // parameter types, so constructors with equal counts are ambiguous.
        for (java.lang.reflect.Constructor<?> c : type(name).getConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField sees one class only, so the walk climbs superclasses; a Class target
        // starts the search at that class.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field of an object, or a static field when target is a Class. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int num(Object target, String name) throws Exception {
        // Any Number is accepted, so byte, short and long fields also read as int.
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches on name and argument count only, private methods included; the first
                // match in the class or any superclass wins.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Class<?> canvasType() throws Exception {
        return start().getClass();
    }

    static int state() throws Exception {
        return num(canvasType(), "gameState");
    }

    static Object level() throws Exception {
        return get(start(), "game");
    }

    /** A tap held for more than one 80 ms tick, as the host delivers it, once the game takes input. */
    static void tap(final int keyCode) throws Exception {
        final Class<?> c = canvasType();
        // Waits until input is unlocked, no key is held and the state has loaded, since a press
        // that arrives earlier is dropped.
        waitFor(() -> num(c, "inputLock") <= 0 && num(c, "keyDown") == 0
                && !(Boolean) get(canvas, "stateChanged"), 5000);
        call(canvas, "keyPressed", keyCode);
        // Held for 120 ms, longer than one 80 ms tick, so a frame sees the key down; the 200 ms
        // after release let the next frames act on it.
        Thread.sleep(120);
        call(canvas, "keyReleased", keyCode);
        Thread.sleep(200);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is checked at least once, then every 20 ms until the deadline.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The message carries state, paint guard and input lock, the values that explain
                // most stalls.
                throw new AssertionError(canvas == null ? "no MIDlet" : "timed out in state " + state()
                        + ", painting " + get(canvas, "painting") + ", inputLock " + num(canvasType(), "inputLock"));
            }
            Thread.sleep(20);
        }
    }

    static void waitState(final int state, long millis) throws Exception {
        waitFor(() -> state() == state, millis);
    }

    /** Walks from whatever screen the game shows back to the main menu (1), as a player would. */
    static void menu() throws Exception {
        start();
        // One minute in all, so a loop between screens ends in a failure.
        long end = System.currentTimeMillis() + 60000;
        for (int s = state(); s != 1; s = state()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no way back to the menu from state " + s);
            }
            // States from 100 up are the hidden screens, left with key 5.
            if (s >= 100) {
                tap(53);
            } else if (s == 10 || s == 82) {
                tap(LEFT_SOFT);
            } else if (s == 51 || s == 52) {
                tap(num(canvas, "continueIndex") == 1 ? FIRE : DOWN);
            } else if (s == 13) {
                // Row 2 leaves the shop; the loop then handles whatever state follows.
                tap(num(canvas, "menuRow") == 2 ? FIRE : DOWN);
            } else if (s == 14 || s == 32 || s == 33) {
                set(canvas, "timeLeft", 0);
                waitState(13, 5000);
            } else if (s >= 21 && s <= 26) {
                tap(RIGHT_SOFT);
            } else if (s == 0 || s == 9 || s == 11 || s == 12 || s == 31 || s == 41 || s == 81) {
                tap(FIRE);
            } else {
                // Any other state is passing, so the loop only waits.
                Thread.sleep(50);
            }
        }
        // The menu's resources must be loaded before a test acts on it.
        settled();
    }

    /** Starts a new game from the menu and plays up to the first frames of mission 1 (state 10). */
    static Object mission() throws Exception {
        menu();
        cursor("mainIndex", 0, UP);
        tap(FIRE);
        waitState(9, 5000);
        // FIRE is tapped only once the intro counter reaches 9 or 10.
        waitFor(() -> num(canvas, "counter") == 9 || num(canvas, "counter") == 10, 5000);
        tap(FIRE);
        waitState(10, 5000);
        return level();
    }

    /** Wins mission 1 and opens the shop (13). */
    static void shop() throws Exception {
        Object level = mission();
        set(canvasType(), "score", num(level, "targetScore"));
        set(canvas, "timeLeft", 0);
        waitState(12, 3000);
        tap(FIRE);
        waitState(13, 3000);
        settled();
    }

    /** Taps key until the canvas field holding a cursor shows the row. */
    static void cursor(String field, int row, int key) throws Exception {
        // Has no bound of its own: a row the cursor never reaches keeps it tapping.
        while (num(canvas, field) != row) {
            tap(key);
        }
    }

    /** Waits until the current state has loaded its resources. */
    static void settled() throws Exception {
        // stateChanged stays true while a new state loads.
        waitFor(() -> !(Boolean) get(canvas, "stateChanged"), 3000);
    }
}
