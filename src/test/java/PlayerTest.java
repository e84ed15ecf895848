/*
 * Flies the player's plane in a running game and checks movement, items, weapons, hits, game over,
 * saving and pausing. Each test reads the player record from emu.player() and polls its fields.
 * Index [1] and [2] are map x and y, [3] the flight state, [13] lives, [15] strength, [22] score,
 * [24] the weapon and [26] the charge. Helpers get the plane airborne, fire an enemy shot at it,
 * or set up a final hit. The save and continue tests read the record stores the game writes and
 * start later games from given progress.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The player's plane, from take-off to the score table.
 */
public class PlayerTest extends EmulatorTest {

    private void flying() throws Exception {
        emu.startMission();
        // State 2 means flying; before it, during take-off, hits do no harm, as
        // hitsTakeStrengthThenALife shows.
        emu.waitUntil(() -> emu.player()[3] == 2, 5000);
    }

    /**
     * An enemy shot right under the plane, aimed up at it.
     */
    private void shootPlayer() throws Exception {
        int[] p = emu.player();
        // The shot is placed at the plane's own position with side 1, so it hits on the next check
        // unless the plane is untouchable.
        emu.callStatic("GameCanvas", "spawnBullets", p[1], p[2], 0, 1, 29);
    }

    @Test
    public void planeMovesWithTheKeysAndShootsEnemiesForScore() throws Exception {
        emu = Emulator.start();
        flying();
        int[] p = emu.player();
        int x = p[1];
        emu.hold(Emulator.RIGHT, 300);
        assertTrue(p[1] > x);
        int screenY = p[2] - (Integer) emu.stat("TileMap", "viewY");
        emu.hold('1', 300);
        // Key '1' moves up and left, so screen y falls while x stays below its start plus 20.
        assertTrue("up and left", p[2] - (Integer) emu.stat("TileMap", "viewY") < screenY && p[1] < x + 20);
        // Holding a key also fires: the player's own shots are type 9 with [15] = 0.
        assertTrue(Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[15] == 0 && b[0] == 9));
        emu.spawnUnit(6, p[1], p[2] - 60);
        // A type 6 unit spawned 60 px ahead must be shot down for at least 100 points.
        emu.waitUntil(() -> emu.player()[22] >= 100, 5000);
    }

    @Test
    public void itemsChangeWhatThePlaneHas() throws Exception {
        emu = Emulator.start();
        flying();
        int[] p = emu.player();
        // Items are spawned right on the plane, so each is picked up at once: type 0 raises power
        // [21] to 1.
        emu.spawnUnit(0, p[1], p[2]);
        emu.waitUntil(() -> p[21] == 1, 2000);
        emu.waitUntil(() -> emu.count(0xFF0000, 0x18) > 3, 1000);
        emu.spawnUnit(1, p[1], p[2]);
        // Type 1 adds a score that ends in 50.
        emu.waitUntil(() -> p[22] % 100 == 50, 2000);
        emu.spawnUnit(2, p[1], p[2]);
        // Type 2 sets [17] to 4, and type 4 below sets the weapon to 2.
        emu.waitUntil(() -> p[17] == 4, 2000);
        emu.waitUntil(() -> emu.count(0x0000FF, 0x18) > 3, 1000);
        emu.spawnUnit(4, p[1], p[2]);
        emu.waitUntil(() -> p[24] == 2, 2000);
    }

    @Test
    public void fireSupportEnergyBlastAndAbandonedCharge() throws Exception {
        emu = Emulator.start();
        flying();
        int[] p = emu.player();
        emu.key('0');
        // Key '0' leaves [17] at 2 and brings in type 10 shots on the player's side.
        assertEquals(2, p[17]);
        emu.waitUntil(() -> Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[0] == 10 && b[15] == 0), 1000);
        emu.key('5');
        assertEquals("charging", 3, p[3]);
        // '5' starts charging, state 3. The charge climbs to 2000, and a second '5' releases the
        // blast, state 4, with a flash timer.
        emu.waitUntil(() -> p[26] == 2000, 6000);
        emu.key('5');
        assertEquals(4, p[3]);
        assertTrue((Integer) emu.stat("GameCanvas", "flashDuration") > 0);
        // The blast is a type 11 bullet with [20] = 100, followed by a screen that is mostly
        // white.
        assertTrue(Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[0] == 11 && b[20] == 100));
        emu.waitUntil(() -> emu.count(0xFFFFFF) > 20000, 2000);
        emu.waitUntil(() -> p[3] == 2, 5000);
        emu.key('5');
        emu.waitUntil(() -> p[26] > 0, 1000);
        // A second '5' before the charge is full abandons it: the state returns to 2 and the
        // charge to 0.
        emu.key('5');
        assertEquals("abandoned", 2, p[3]);
        assertEquals(0, p[26]);
    }

    @Test
    public void hitsTakeStrengthThenALife() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        int[] p = emu.player();
        assertEquals(0, p[3]);
        shootPlayer();
        Thread.sleep(300);
        // A shot during take-off, state 0, leaves strength at 10.
        assertEquals("untouchable after take-off", 10, p[15]);
        emu.waitUntil(() -> p[3] == 2, 5000);
        shootPlayer();
        emu.waitUntil(() -> p[15] == 9, 2000);
        // With strength 1 the next hit costs a life: lives fall to 4, state 1 follows, and then a
        // new take-off with strength back at 10.
        p[15] = 1;
        shootPlayer();
        emu.waitUntil(() -> p[13] == 4 && p[3] == 1, 2000);
        emu.waitUntil(() -> p[3] == 0 && p[15] == 10, 3000);
    }

    /**
     * Flies with this score and the last life and strength, then a shot ends the mission.
     */
    private Displayable gameOver(int score) throws Exception {
        emu = Emulator.start();
        flying();
        int[] p = emu.player();
        // The score is set directly so the table sees exactly this value, and the last life and
        // strength mean one shot ends the mission.
        p[22] = score;
        p[13] = 1;
        p[15] = 1;
        shootPlayer();
        emu.waitUntil(() -> emu.subState() == 3, 5000);
        return emu.current();
    }

    @Test
    public void gameOverStoresThreeLettersAndTheScoreTableShowsThem() throws Exception {
        Displayable game = gameOver(1234);
        assertFalse("not complete", (Boolean) Emulator.get(game, "missionComplete"));
        // A lost mission can still rank: 1234 takes row 0 of a table of zero scores.
        emu.waitUntil(() -> (Integer) Emulator.get(game, "qualifyRank") == 0, 2000);
        // 任务失败, in red
        emu.waitUntil(() -> emu.count(0xFF0000) > 50, 2000);
        emu.key(Emulator.DOWN);
        emu.key(Emulator.DOWN);
        emu.key(Emulator.RIGHT);
        emu.key(Emulator.UP);
        // These keys turn the three letters into BZ_, and SELECT stores them and returns to the
        // main menu, screen state 1.
        emu.key(Emulator.SELECT);
        emu.waitUntil(() -> (Integer) Emulator.get(game, "screenState") == 1, 3000);
        RecordStore store = RecordStore.openRecordStore("planescore", false);
        // Record 1 holds the saved table, which is more than 10 bytes once a name and score are in
        // it.
        assertTrue(store.getRecord(1).length > 10);
        store.closeRecordStore();
        emu.key(Emulator.LEFT);
        emu.key(Emulator.LEFT);
        // LEFT, LEFT, SELECT opens the score table from the main menu, as in RulesTest.
        emu.key(Emulator.SELECT);
        String[][] scores = (String[][]) Emulator.get(game, "scores");
        assertArrayEquals(new String[] {"0", "BZ_", "1234"}, scores[0]);
        assertEquals("0", scores[1][2]);
    }

    @Test
    public void gameOverWithoutARankStoresNothing() throws Exception {
        Displayable game = gameOver(0);
        emu.waitUntil(() -> Emulator.get(game, "scores") != null, 2000);
        Thread.sleep(200);
        // Every row of a new table holds 0, and an equal score ranks below, so a score of 0 gets
        // rank -1.
        assertEquals("0 beats no row", -1, Emulator.get(game, "qualifyRank"));
        emu.key(Emulator.DOWN);
        emu.key(Emulator.SELECT);
        emu.waitUntil(() -> (Integer) Emulator.get(game, "screenState") == 1, 3000);
        // listRecordStores returns null when the MIDlet has no record stores, so null is treated
        // as an empty list.
        assertFalse(Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()).contains("planescore"));
    }

    @Test
    public void bossKillClimbsOutSavesAndTheLastLevelLeadsToHarderFirst() throws Exception {
        // This game starts at difficulty 1 on level 4, the last of the five.
        emu = Emulator.start(1, 4);
        emu.key(Emulator.RIGHT);
        emu.key(Emulator.SELECT);
        emu.key(Emulator.SELECT);
        emu.waitUntil(() -> emu.subState() == 1, 15000);
        byte[] spawned = (byte[]) emu.stat("GameCanvas", "unitSlots");
        Arrays.fill(spawned, 0, spawned.length - 1, (byte) 0);
        emu.setStat("TileMap", "cameraY", 200);
        // After the camera jump, the boss, a unit with [7] = 2, must appear.
        emu.waitUntil(() -> emu.findUnit(u -> u[7] == 2) != null, 5000);
        // [9] falls as units are hit, so setting it to 1 leaves the boss one hit from death.
        emu.findUnit(u -> u[7] == 2)[9] = 1;
        emu.waitUntil(() -> emu.subState() == 3, 8000);
        emu.waitUntil(() -> (Boolean) Emulator.get(emu.current(), "missionComplete"), 1000);
        // Completing the last level sends the game back to level 0.
        emu.waitUntil(() -> (Integer) emu.stat("GameCanvas", "levelIndex") == 0, 5000);
        // subState 2 comes after the save and the reload, on the game's own thread.
        emu.waitUntil(() -> emu.subState() == 2, 15000);
        assertEquals(2, emu.stat("GameCanvas", "difficulty"));
        RecordStore store = RecordStore.openRecordStore("planelevel", false);
        // The saved record is the difficulty, then the level: 2 and 0.
        assertArrayEquals(new byte[] {2, 0}, store.getRecord(1));
        store.closeRecordStore();
    }

    @Test
    public void continueResumesTheSavedLevelAndDifficulty() throws Exception {
        // The game starts with saved progress at difficulty 2 and level 3, and the asserts below
        // read those values back.
        emu = Emulator.start(2, 3);
        emu.key(Emulator.RIGHT);
        assertEquals(1, Emulator.get(emu.current(), "menuCursor"));
        emu.key(Emulator.SELECT);
        assertEquals(8, emu.subState());
        emu.key(Emulator.SELECT);
        emu.waitUntil(() -> emu.subState() == 1, 15000);
        assertEquals(3, emu.stat("GameCanvas", "levelIndex"));
        assertEquals(2, emu.stat("GameCanvas", "difficulty"));
        emu.waitUntil(() -> emu.unit(0) != null, 3000);
        Object unit = ((Object[]) emu.stat("GameCanvas", "units"))[0];
        // The first gun's period halves from the 28 seen at difficulty 1.
        assertEquals("fires twice as often", 14, ((int[][]) Emulator.get(unit, "shots"))[0][1]);
    }

    @Test
    public void pauseMenuAndHidingTheCanvas() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        Displayable game = emu.current();
        Player music = (Player) emu.stat("MidiPlayer", "player");
        assertEquals(Player.STARTED, music.getState());
        // Showing another screen hides the canvas, which must stop the music; showing the canvas
        // again brings it back paused, in sub-state 4.
        Display.getDisplay(emu.midlet()).setCurrent(new Form("other"));
        emu.waitUntil(() -> music.getState() != Player.STARTED, 2000);
        Display.getDisplay(emu.midlet()).setCurrent(game);
        emu.waitUntil(() -> emu.subState() == 4, 2000);
        // SELECT on 继续 (continue) resumes play and the music, and SOFT2 pauses again.
        emu.key(Emulator.SELECT);
        assertEquals("继续", 1, emu.subState());
        assertEquals(Player.STARTED, music.getState());
        emu.key(Emulator.SOFT2);
        assertEquals(4, emu.subState());
        emu.key(Emulator.UP);
        emu.key(Emulator.SELECT);
        // One UP reaches 帮助 (help), shown until SOFT1. Another UP reaches 主菜单 (main menu), which
        // leaves the mission with sub-state -1.
        assertTrue("帮助", (Boolean) Emulator.get(game, "helpShown"));
        emu.key(Emulator.SOFT1);
        assertFalse((Boolean) Emulator.get(game, "helpShown"));
        emu.key(Emulator.UP);
        emu.key(Emulator.SELECT);
        assertEquals("主菜单", 1, Emulator.get(game, "screenState"));
        assertEquals(-1, emu.subState());
    }
}
