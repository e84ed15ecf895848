/*
 * Checks the limits the other tests depend on, without playing a full mission: score-table order
 * and size, the score pager's cursor, and the caps on power, charge and the plane's place in the
 * view.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * Rules the jobs rest on: the score table, the cursor over it, and the plane's limits.
 */
public class RulesTest extends EmulatorTest {

    @Test
    public void scoreTableKeepsTenAndRanksAnEqualScoreBelow() throws Exception {
        emu = Emulator.start();
        emu.key(Emulator.LEFT);
        emu.key(Emulator.LEFT);
        emu.key(Emulator.SELECT);
        Displayable game = emu.current();
        // insertScore takes scores as text. The second 5 goes below the first, 7 goes on top, and
        // the table stays at 10 rows.
        emu.call(game, "insertScore", "5", "AAA");
        emu.call(game, "insertScore", "5", "BBB");
        emu.call(game, "insertScore", "7", "CCC");
        String[][] scores = (String[][]) Emulator.get(game, "scores");
        assertEquals(10, scores.length);
        assertArrayEquals(new String[] {"0", "CCC", "7"}, scores[0]);
        assertArrayEquals(new String[] {"1", "AAA", "5"}, scores[1]);
        assertArrayEquals(new String[] {"2", "BBB", "5"}, scores[2]);
        emu.key(Emulator.UP);
        byte[] cursor = (byte[]) Emulator.get(Emulator.get(game, "scorePager"), "data");
        // The pager keeps the row in data[0] and the page in data[1], 5 rows to a page, so UP from
        // row 0 lands on page 1, row 4: 1 × 5 + 4 = 9.
        assertEquals("back from the first row lands on the last", 9, cursor[1] * 5 + cursor[0]);
    }

    @Test
    public void powerAndEnergyStopAtTheirLimits() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        int[] p = emu.player();
        for (int i = 0; i < 5; i++) {
            emu.spawnUnit(0, p[1], p[2]);
            Thread.sleep(200);
        }
        // Five power items 200 ms apart still leave power at 3.
        assertEquals("values[18] is the highest power", 3, p[21]);
        emu.waitUntil(() -> p[3] == 2, 5000);
        emu.key('5');
        emu.waitUntil(() -> p[26] == 2000, 6000);
        Thread.sleep(300);
        // A further 300 ms of charging keeps the charge at its cap of 2000.
        assertEquals(2000, p[26]);
    }

    @Test
    public void planeStaysInsideTheScrollingView() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        emu.hold(Emulator.LEFT, 1500);
        emu.hold(Emulator.DOWN, 1500);
        int[] p = emu.player();
        int viewX = (Integer) emu.stat("TileMap", "viewX");
        int viewY = (Integer) emu.stat("TileMap", "viewY");
        assertEquals("the map's left edge", 0, viewX);
        // Held against the corner, x rests half the plane's width [19] inside the left edge. y
        // rests half its height [20] above the view's bottom at 206, and more than 180 shows it
        // really reached that bottom.
        assertEquals(viewX + p[19] / 2, p[1]);
        assertTrue(p[2] + " " + viewY, p[2] <= viewY + 206 - p[20] / 2 && p[2] > viewY + 180);
    }
}
