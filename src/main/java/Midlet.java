import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows the startup canvas, whose run loop ends in GameCanvas.launchMidlet, which
 * calls initialize and resumeScreen.
 */
public final class Midlet extends MIDlet {
    private static Midlet instance;
    /**
     * Clip rows {image id, x, y, width, height[, transform 0..5]}, cut from the mapdata.spg
     * chunks into GameCanvas.mapTileImages.
     */
    public static final short[][] spriteClips = {
            {0, 0, 0, 16, 16},
            {1, 0, 0, 4, 4}, {1, 0, 0, 2, 6}, {1, 0, 0, 4, 8}, {1, 0, 0, 48, 48}, {1, 0, 0, 6, 6},
            {2, 0, 0, 16, 16}, {2, 0, 0, 24, 20}, {2, 0, 0, 12, 12}, {2, 0, 0, 64, 40},
            {3, 0, 0, 10, 10},
            {4, 0, 0, 12, 12}, {4, 0, 0, 20, 20}, {4, 0, 0, 40, 40},
            {5, 0, 0, 16, 16}, {6, 0, 0, 16, 16}, {7, 0, 0, 16, 16}, {8, 0, 0, 16, 16}, {9, 0, 0, 16, 16},
            {10, 0, 0, 48, 24},
            {1, 0, 0, 4, 16},
            {11, 0, 0, 16, 16}
    };
    private GameCanvas game;

    protected void startApp() {
        if (instance == null) {
            instance = this;
            final GameCanvas startup = new GameCanvas(this, 0);
            // Its loop spins until the canvas is shown, so it starts once the canvas is.
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    startup.startThread();
                }
            });
        } else if (game != null) {
            resumeScreen();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Creates the game canvas once the startup canvas has finished.
     */
    public void initialize() {
        game = new GameCanvas(this);
    }

    public void resumeScreen() {
        Display.getDisplay(this).setCurrent(game);
    }

    public static void quitApp() {
        instance.notifyDestroyed();
    }
}
