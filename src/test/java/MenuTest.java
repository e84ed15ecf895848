/*
 * Tests that drive the MIDlet in the emulator from launch through the main menu and each entry it
 * opens, pressing keys and reading canvas fields by reflection. Each test starts its own emulator,
 * with Emulator.start or launch, and the base class stops it afterwards. A subState of -1 means
 * the menu itself; in these tests, selecting the entry at cursor 2, 3, 4 or 5 sets subState to
 * that same number.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * The start and the main menu's jobs.
 */
public class MenuTest extends EmulatorTest {

    /**
     * Reads menuCursor from whatever is current, so it only works while the game canvas is shown.
     */
    private int cursor() throws Exception {
        return (Integer) Emulator.get(emu.current(), "menuCursor");
    }

    private int subState() throws Exception {
        return (Integer) emu.stat("GameCanvas", "subState");
    }

    @Test
    public void startShowsSplashThenLogoThenMainMenu() throws Exception {
        emu = Emulator.launch(-1, -1);
        Displayable startup = emu.current();
        assertNotNull("the blob's splash", Emulator.get(startup, "splashImage"));
        // The startup canvas is still current, so its 32 frames of 64 ms (2048 ms) cannot have all
        // passed yet.
        assertTrue((Long) emu.stat("GameCanvas", "elapsedMs") < 2048L);
        emu.waitUntil(() -> emu.current() != startup, 5000);
        assertEquals("32 startup frames of 64 ms", 2048L, emu.stat("GameCanvas", "elapsedMs"));
        assertEquals("the logo", 0, Emulator.get(emu.current(), "screenState"));
        assertTrue(emu.count(0x14285A) > 10000);
        emu.waitUntil(() -> (Integer) Emulator.get(emu.current(), "screenState") == 1 && subState() == -1, 5000);
        assertEquals(0, cursor());
        assertTrue("the menu image is drawn", emu.count(0x1E3C1E) > 10000);
    }

    @Test
    public void menuCyclesSevenItemsAndSkipsContinueWithoutSave() throws Exception {
        emu = Emulator.start();
        int[] seen = new int[7];
        for (int i = 0; i < 7; i++) {
            emu.key(Emulator.RIGHT);
            seen[i] = cursor();
        }
        // With no save, RIGHT skips cursor 1 (continue): from 0 it goes to 2, then 3 to 6, and
        // wraps from 6 to 0, so seven presses give 2, 3, 4, 5, 6, 0, 2.
        assertArrayEquals(new int[] {2, 3, 4, 5, 6, 0, 2}, seen);
        // From 2, LEFT skips 1 to reach 0, then wraps to 6.
        emu.key(Emulator.LEFT);
        emu.key(Emulator.LEFT);
        assertEquals(6, cursor());
        // '4' steps left to 5 and '6' steps right back to 6, as LEFT and RIGHT do.
        emu.key('4');
        emu.key('6');
        assertEquals(6, cursor());
        emu.key('6');
        assertEquals(0, cursor());
        assertEquals(-1, subState());
    }

    @Test
    public void menuOffersContinueWithSave() throws Exception {
        // With the record {difficulty 1, level 2} saved, cursor 1 is no longer skipped.
        emu = Emulator.start(1, 2);
        emu.key(Emulator.RIGHT);
        assertEquals(1, cursor());
    }

    @Test
    public void settingsToggleMusicAndBack() throws Exception {
        emu = Emulator.start();
        emu.key(Emulator.RIGHT);
        emu.key(Emulator.SELECT);
        assertEquals(2, subState());
        // The colour count before the toggle lets the test see that the label is redrawn.
        int on = emu.count(0x71FD46);
        emu.key(Emulator.SOFT2);
        assertEquals(0, emu.stat("GameCanvas", "soundOn"));
        assertTrue("the label changes", emu.count(0x71FD46) != on);
        emu.key('5');
        assertEquals(1, emu.stat("GameCanvas", "soundOn"));
        // The last check expects music to be off, so this press must leave it off before going
        // back.
        emu.key(Emulator.SELECT);
        emu.key(Emulator.SOFT1);
        assertEquals(-1, subState());
        // From cursor 2, LEFT skips 1 and lands on 0, the entry that startMission selects.
        emu.key(Emulator.LEFT);
        emu.startMission();
        assertNull("with music off the player does nothing", emu.stat("MidiPlayer", "player"));
    }

    @Test
    public void helpPagesStopAtTheEnds() throws Exception {
        emu = Emulator.start();
        emu.key(Emulator.RIGHT);
        emu.key(Emulator.RIGHT);
        emu.key(Emulator.SELECT);
        assertEquals(3, subState());
        Displayable game = emu.current();
        emu.waitUntil(() -> (Boolean) Emulator.get(game, "helpReady"), 2000);
        int pages = (Integer) Emulator.get(game, "helpPageCount");
        assertTrue(pages > 1);
        // UP on the first page keeps helpPage at 0.
        emu.key(Emulator.UP);
        assertEquals(0, Emulator.get(game, "helpPage"));
        // One press more than the page count shows that paging stops at the last page.
        for (int i = 0; i < pages + 1; i++) {
            emu.key(Emulator.DOWN);
        }
        assertEquals(pages - 1, Emulator.get(game, "helpPage"));
        emu.key(Emulator.LEFT);
        assertEquals(pages - 2, Emulator.get(game, "helpPage"));
        emu.key(Emulator.SOFT1);
        assertEquals(-1, subState());
    }

    @Test
    public void aboutShowsThePublisherAndBack() throws Exception {
        emu = Emulator.start();
        for (int i = 0; i < 3; i++) {
            emu.key(Emulator.RIGHT);
        }
        emu.key(Emulator.SELECT);
        assertEquals(4, subState());
        assertTrue("text in the about colour", emu.count(0x71FD46) > 100);
        emu.key(Emulator.SOFT1);
        assertEquals(-1, subState());
    }

    @Test
    public void scoresShowTenEmptyRowsOnTwoPages() throws Exception {
        emu = Emulator.start();
        emu.key(Emulator.LEFT);
        emu.key(Emulator.LEFT);
        emu.key(Emulator.SELECT);
        assertEquals(5, subState());
        Displayable game = emu.current();
        String[][] scores = (String[][]) Emulator.get(game, "scores");
        assertEquals(10, scores.length);
        assertEquals("___", scores[9][1]);
        assertEquals("0", scores[9][2]);
        Object pager = Emulator.get(game, "scorePager");
        for (int i = 0; i < 6; i++) {
            emu.key(Emulator.DOWN);
        }
        // data[0] is the row within a page and data[1] the page, five rows each, so six presses
        // from 0 reach index 6: row 1 of page 1.
        assertEquals(6, ((byte[]) Emulator.get(pager, "data"))[0] + 5 * ((byte[]) Emulator.get(pager, "data"))[1]);
        assertEquals("second page", 1, ((byte[]) Emulator.get(pager, "data"))[1]);
        // Two UPs from index 6 reach 4, back on page 0.
        emu.key(Emulator.UP);
        emu.key(Emulator.UP);
        assertEquals("first page", 0, ((byte[]) Emulator.get(pager, "data"))[1]);
        emu.key(Emulator.SOFT1);
        assertEquals(-1, subState());
        assertFalse(emu.isDestroyed());
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        emu = Emulator.start();
        emu.key(Emulator.LEFT);
        emu.key(Emulator.SELECT);
        // The proxy that Emulator installs counts notifyDestroyed calls, and isDestroyed reads
        // that count.
        emu.waitUntil(() -> emu.isDestroyed(), 5000);
    }
}
