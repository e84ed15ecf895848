import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the suite's MIDlet inside MicroEmulator, headless, on the device file plane/device.xml, and
 * reaches the game from there. The MIDlet's classes are loaded by MicroEmulator's MIDlet class
 * loader, so the tests read and call them by reflection, never by name.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT1 = -21, SOFT2 = -22;

    private final MIDlet midlet;
    private final CountDownLatch destroyed = new CountDownLatch(1);

    private Emulator(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Starts the MIDlet through its startApp and waits for the main menu.
     */
    public static Emulator start() throws Exception {
        return start(-1, -1);
    }

    /**
     * As start, with a planelevel record {difficulty, level} saved while the startup canvas runs
     * (every start has no record stores); -1 saves none.
     */
    public static Emulator start(int difficulty, int level) throws Exception {
        Emulator emu = launch(difficulty, level);
        emu.waitUntil(() -> emu.menuShown(), 30000);
        return emu;
    }

    /**
     * Starts the MIDlet and returns while its startup canvas runs.
     */
    public static Emulator launch(int difficulty, int level) throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--device", "plane/device.xml", "Midlet"});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals("Midlet")
                || !DeviceFactory.getDevice().getName().equals("Plane device")) {
            throw new IllegalStateException("the MIDlet did not start on the plane device: " + m);
        }
        Emulator emu = new Emulator(m);
        emu.hookNotifyDestroyed();
        if (difficulty >= 0) {
            RecordStore store = RecordStore.openRecordStore("planelevel", true);
            store.addRecord(new byte[] {(byte) difficulty, (byte) level}, 0, 2);
            store.closeRecordStore();
        }
        emu.waitUntil(() -> emu.current() != null, 5000);
        return emu;
    }

    private boolean menuShown() throws Exception {
        Displayable d = current();
        return d != null && (Integer) get(d, "screenState") == 1 && (Integer) stat("GameCanvas", "subState") == -1;
    }

    private void hookNotifyDestroyed() {
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        InvocationHandler h = (proxy, method, a) -> {
            try {
                return method.invoke(real, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } finally {
                if (method.getName().equals("notifyDestroyed")) {
                    destroyed.countDown();
                }
            }
        };
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class<?>[] {MicroEmulator.class}, h));
    }

    public void stop() {
        if (!isDestroyed()) {
            MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(midlet));
        }
    }

    public boolean isDestroyed() {
        return destroyed.getCount() == 0;
    }

    public MIDlet midlet() {
        return midlet;
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Presses and releases a key through the device's input method, holding it long enough for
     * the game loop's key edges (one frame is 70 ms).
     */
    public void key(int keyCode) throws Exception {
        hold(keyCode, 150);
    }

    public void hold(int keyCode, long millis) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = button(keyCode);
        input.buttonPressed(button, '\0');
        Thread.sleep(millis);
        input.buttonReleased(button, '\0');
        Thread.sleep(120);
    }

    private static J2SEButton button(int keyCode) {
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) o).getKeyCode() == keyCode) {
                return (J2SEButton) o;
            }
        }
        throw new IllegalArgumentException("no button sends " + keyCode);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitUntil(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + millis + " ms");
            }
            Thread.sleep(10);
        }
    }

    /**
     * From the main menu: 任务开始, the first plane, and the level until play starts.
     */
    public void startMission() throws Exception {
        key(SELECT);
        key(SELECT);
        waitUntil(() -> (Integer) get(current(), "screenState") == 2 && (Integer) stat("GameCanvas", "subState") == 1, 30000);
    }

    /**
     * Builds level entry `entry` as a unit in the last of the 30 slots, at x, y.
     */
    public int[] spawnUnit(int entry, int x, int y) throws Exception {
        callStatic("GameCanvas", "spawnUnit", entry, 29, x, y);
        return unit(29);
    }

    public int[] unit(int slot) throws Exception {
        Object unit = ((Object[]) stat("GameCanvas", "units"))[slot];
        return unit == null ? null : (int[]) get(unit, "state");
    }

    /**
     * The state of the first unit that passes the test, or null.
     */
    public int[] findUnit(java.util.function.Predicate<int[]> test) throws Exception {
        for (int slot = 0; slot < 30; slot++) {
            int[] unit = unit(slot);
            if (unit != null && test.test(unit)) {
                return unit;
            }
        }
        return null;
    }

    public int[][] bullets() throws Exception {
        return (int[][]) stat("GameCanvas", "bullets");
    }

    public int subState() throws Exception {
        return (Integer) stat("GameCanvas", "subState");
    }

    public int[] player() throws Exception {
        return (int[]) get(stat("GameCanvas", "player"), "values");
    }

    public Object stat(String className, String field) throws Exception {
        return find(Class.forName(className, true, midlet.getClass().getClassLoader()), field).get(null);
    }

    public void setStat(String className, String field, Object value) throws Exception {
        find(Class.forName(className, true, midlet.getClass().getClassLoader()), field).set(null, value);
    }

    public static Object get(Object target, String field) throws Exception {
        return find(target.getClass(), field).get(target);
    }

    public static void set(Object target, String field, Object value) throws Exception {
        find(target.getClass(), field).set(target, value);
    }

    /**
     * Calls a static method of a suite class on the MIDlet's event thread, so that it does not
     * run beside a frame.
     */
    public Object callStatic(String className, String name, Object... args) throws Exception {
        return call(Class.forName(className, true, midlet.getClass().getClassLoader()), null, name, args);
    }

    public Object call(Object target, String name, Object... args) throws Exception {
        return call(target.getClass(), target, name, args);
    }

    private Object call(Class<?> c, Object target, String name, Object... args) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return serially(() -> m.invoke(target, args));
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Runs a call on the MIDlet's event thread, where key events run too.
     */
    public Object serially(Callable<Object> call) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                result[1] = e;
            }
            done.countDown();
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the call");
        }
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return result[0];
    }

    private static Field find(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // the superclass may hold it
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /**
     * The phone's screen, 176 x 220.
     */
    public BufferedImage screenshot() throws Exception {
        serially(() -> null);
        MutableImage img = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(((J2SEMutableImage) img).getImage(), 0, 0, null);
        return copy;
    }

    /**
     * How many pixels of the screen have this RGB colour.
     */
    public int count(int rgb) throws Exception {
        return count(rgb, 0);
    }

    /**
     * How many pixels of the screen are within tolerance of this RGB colour in each channel, as
     * anti-aliased text is.
     */
    public int count(int rgb, int tolerance) throws Exception {
        BufferedImage s = screenshot();
        int n = 0;
        for (int y = 0; y < s.getHeight(); y++) {
            for (int x = 0; x < s.getWidth(); x++) {
                int c = s.getRGB(x, y);
                if (Math.abs((c >> 16 & 255) - (rgb >> 16 & 255)) <= tolerance && Math.abs((c >> 8 & 255) - (rgb >> 8 & 255)) <= tolerance
                        && Math.abs((c & 255) - (rgb & 255)) <= tolerance) {
                    n++;
                }
            }
        }
        return n;
    }
}
