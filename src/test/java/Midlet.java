import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts the game in MicroEmulator's headless host, with its default MIDlet class
 * loader and an in-memory record store, and reaches the game's classes through that loader.
 */
final class Midlet {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static ClassLoader loader;

    static void start() throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "JackAttack"});
            }
        });
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 600 && (MIDletBridge.getCurrentMIDlet() == null || field("GameScreen", "instance") == null); i++) {
            Thread.sleep(50);
        }
        waitFor(() -> "SplashScreen".equals(scene()), 30000);
    }

    /**
     * The class name of the scene GameScreen runs. MicroEmulator's class loader fails when a test
     * thread loads a game class while the MIDlet thread loads another, so tests touch the menu
     * and game classes only once this names their scene (the menu loads Game too).
     */
    static String scene() throws Exception {
        Object screen = get("GameScreen", "instance");
        Object scene = screen == null ? null : get(screen, "currentScene");
        return scene == null ? null : scene.getClass().getName();
    }

    /** From the splash: skips the intro, answers the sound question with No, waits for the menu. */
    static void toMenu() throws Exception {
        Thread.sleep(500);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        waitFor(() -> "MenuScreen".equals(scene()), 30000);
        awaitMenu(0);
    }

    static Class<?> type(String name) throws Exception {
        if (loader == null && MIDletBridge.getCurrentMIDlet() != null) {
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        return Class.forName(name, true, loader);
    }

    private static Field field(String cls, String name) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            return null;
        }
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null) == null ? null : f;
    }

    static Object get(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object get(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : type(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls an instance method of the target's class or a superclass, rethrowing what the method threw. */
    static Object invoke(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void key(String method, int code) throws Exception {
        Object screen = get("GameScreen", "instance");
        Method m = type("GameScreen").getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(screen, code);
    }

    /** A short tap: pressed for a few frames, then released. */
    static void press(int code) throws Exception {
        key("keyPressed", code);
        Thread.sleep(40);
        key("keyReleased", code);
        Thread.sleep(160);
    }

    static void hold(int code, long millis) throws Exception {
        key("keyPressed", code);
        Thread.sleep(millis);
        key("keyReleased", code);
        Thread.sleep(100);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return true;
            }
            Thread.sleep(20);
        }
        return check.ok();
    }

    static void awaitMenu(int menu) throws Exception {
        org.junit.Assert.assertTrue("menu " + menu + " shown", waitFor(() -> "MenuScreen".equals(scene())
                && getInt("MenuScreen", "transitionState") == 0 && getInt("MenuScreen", "menu") == menu, 20000));
    }

    /** From the idle main menu, moves to the caption with RIGHT, presses FIRE and waits for the page. */
    static void open(int caption, int menu) throws Exception {
        awaitMenu(0);
        for (int i = 0; i < 5 && getInt("MenuScreen", "captionIndex") != caption; i++) {
            press(RIGHT);
        }
        press(FIRE);
        awaitMenu(menu);
    }

    /** Replaces the levels file for this run: each level is 12 rows of 11 characters. */
    static void levels(String[]... rows) throws Exception {
        java.util.Vector<String[]> all = new java.util.Vector<String[]>();
        for (String[] level : rows) {
            all.addElement(level);
        }
        set("Game", "levels", all);
    }

    /** From the main menu: New Game, then Normal (look 0) or C64 (look 1), up to the level intro. */
    static void newGame(int look) throws Exception {
        press(FIRE);
        waitFor(() -> getInt("MenuScreen", "menu") == 9 && getInt("MenuScreen", "transitionState") == 0, 10000);
        if (look == 1) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> "Game".equals(scene()) && getInt("Game", "state") == 3, 30000);
    }

    /** During a game: loads these levels from the first, up to its intro (Game state 3, nothing moves). */
    static void reload(String[]... rows) throws Exception {
        levels(rows);
        set("JackAttack", "level", 1);
        set("Game", "state", 1);
        waitFor(() -> getInt("Game", "state") == 3, 10000);
    }

    /** Boots to the menu and starts a Normal game on these levels, up to the level intro. */
    static void bootToGame(String[]... rows) throws Exception {
        start();
        toMenu();
        levels(rows);
        newGame(0);
    }

    /** Dismisses the message the game shows and waits until it plays. */
    static boolean play() throws Exception {
        press(FIRE);
        return waitFor(() -> getInt("Game", "state") == 2, 5000);
    }

    static int hero(String field) throws Exception {
        return ((Number) get(get("Game", "hero"), field)).intValue();
    }
}
