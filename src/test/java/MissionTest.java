/*
 * Drives a running game through the shared emu emulator to check a mission, from choosing a plane
 * to how bullets move. Each test starts a game, steps through menus with emu.key, and then polls
 * game fields with emu.waitUntil against a time limit instead of sleeping for a fixed time. Fields
 * are read and written by class and field name through stat, setStat, get and set. Player, unit
 * and bullet records come back as int arrays, and the asserts read them by index. Several tests
 * move the camera or spawn units and bullets directly, so a scene appears at once instead of after
 * a long flight.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A mission: its level, map, enemies and bullets.
 */
public class MissionTest extends EmulatorTest {

    /**
     * The view spans viewY down to viewY + 206 in map pixels and falls as the map scrolls, so a
     * record's screen y is its map y minus this value.
     */
    private int viewY() throws Exception {
        return (Integer) emu.stat("TileMap", "viewY");
    }

    @Test
    public void planeSelectLoadsTheLevelThenIntroThenPlay() throws Exception {
        emu = Emulator.start();
        emu.key(Emulator.SELECT);
        assertEquals(8, emu.subState());
        // After SELECT opens sub-state 8, RIGHT moves the choice to index 3.
        emu.key(Emulator.RIGHT);
        assertEquals("the fourth choice", 3, emu.stat("GameCanvas", "weaponIndex"));
        emu.key(Emulator.SELECT);
        Displayable game = emu.current();
        // The screen state and the sub-state must both reach 2 before the level's images and music
        // are checked.
        emu.waitUntil(() -> (Integer) Emulator.get(game, "screenState") == 2 && emu.subState() == 2, 5000);
        // Index 3 is not kept: once loading ends, weaponIndex holds 0 to 2, and the player
        // record's first field matches it.
        int plane = (Integer) emu.stat("GameCanvas", "weaponIndex");
        assertTrue("the plane the animation showed", plane >= 0 && plane <= 2);
        assertEquals(plane, emu.player()[0]);
        Image[] clips = (Image[]) emu.stat("GameCanvas", "mapTileImages");
        // Level index 0 cuts only clip 14 + 0; slot 15 belongs to the next level.
        assertNotNull("level 1's ground", clips[14]);
        assertNull("level 2's ground is not cut", clips[15]);
        assertNotNull(emu.stat("MidiPlayer", "player"));
        // Sub-state 1 follows the intro, and by then the plane must be less than 140 px below the
        // view's top.
        emu.waitUntil(() -> emu.subState() == 1, 10000);
        assertTrue("the plane flew into the view", emu.player()[2] - viewY() < 140);
    }

    @Test
    public void eachLevelLoadsItsOwnSegments() throws Exception {
        // readFully throws EOFException if the resource holds fewer than 42301 bytes, so a short
        // map fails here and not in the offsets below.
        byte[] map = new byte[42301];
        new DataInputStream(getClass().getResourceAsStream("/res/mapdata.map")).readFully(map);
        for (int level = 0; level < 5; level++) {
            // RIGHT and SELECT take the second menu item, which resumes the level given to start,
            // and the second SELECT picks a plane.
            emu = Emulator.start(1, level);
            emu.key(Emulator.RIGHT);
            emu.key(Emulator.SELECT);
            emu.key(Emulator.SELECT);
            emu.waitUntil(() -> emu.subState() == 2, 8000);
            assertEquals(level, emu.stat("GameCanvas", "levelIndex"));
            byte[][] tiles = (byte[][]) emu.stat("TileMap", "tiles");
            assertEquals(384, tiles.length);
            // Level data begins at byte 61, and each level spans 6 × 2 × 704 = 8448 bytes, so
            // level 2's first 11-byte row sits at 61 + 16896 = 16957.
            int first = 61 + 6 * level * 2 * 704;
            assertArrayEquals(Arrays.copyOfRange(map, first, first + 11), tiles[0]);
            // Row 383 is row 63 of the sixth 64-row block: 5 × 1408 + 63 × 11 = 7733 bytes past
            // the first row, which is byte 7794 for level 0.
            int last = first + 5 * 2 * 704 + 63 * 11;
            assertArrayEquals(Arrays.copyOfRange(map, last, last + 11), tiles[383]);
            // The first itemTable entry names the ground clip, from 14 at level 0 to 18 at level
            // 4.
            assertEquals("the level's ground clip", 14 + level, ((short[]) emu.stat("GameData", "itemTable"))[0]);
            assertNotNull("its music", emu.stat("MidiPlayer", "player"));
            emu.stop();
        }
        // Every emulator the loop started has already been stopped, so the field is left null
        // rather than pointing at a stopped one.
        emu = null;
    }

    @Test
    public void mapScrollsWithItsEventsWarningAndClouds() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        int y = viewY();
        emu.waitUntil(() -> viewY() < y - 10, 2000);
        assertEquals(2, emu.stat("GameCanvas", "scrollSpeed"));
        Emulator.set(emu.current(), "cloudX", 64);
        emu.waitUntil(() -> emu.count(0xEBEBEB) > 500, 12000);
        emu.setStat("TileMap", "cameraY", 5200 + 103);
        // Moving the camera to this height must drop the scroll speed from 2 to 1.
        emu.waitUntil(() -> (Integer) emu.stat("GameCanvas", "scrollSpeed") == 1, 2000);
        emu.setStat("TileMap", "cameraY", 2990 + 103);
        emu.waitUntil(() -> (Integer) emu.stat("GameCanvas", "eventId") == 2, 2000);
        // Event 2, set off by this camera height, is expected to draw at least 1200 red pixels.
        emu.waitUntil(() -> emu.count(0xFF0000) >= 1200, 2000);
        for (byte[] row : (byte[][]) emu.stat("TileMap", "tiles")) {
            Arrays.fill(row, (byte) 0);
        }
        int from = viewY();
        emu.waitUntil(() -> viewY() < from - 20, 3000);
        int[] strip = new int[128 * 16];
        emu.serially(() -> {
            ((Image) emu.stat("TileMap", "viewImage")).getRGB(strip, 0, 128, 0, 0, 128, 16);
            return null;
        });
        // Only the low 24 bits are compared, so the alpha byte that getRGB returns does not
        // matter.
        assertTrue("the strip scrolled in over empty tiles is cleared", Arrays.stream(strip).allMatch(c -> (c & 0xFFFFFF) == 0));
        emu.serially(() -> {
            emu.setStat("TileMap", "tiles", new byte[384][4]);
            emu.setStat("TileMap", "mapWidth", 4);
            // A 4-tile map that is 64 px wide, drawn into a 128-wide image, gives a view x of (64
            // - 128) / 2 = -32.
            emu.setStat("TileMap", "pixelWidth", 64);
            return null;
        });
        emu.call(emu.stat("GameCanvas", "map"), "draw", Image.createImage(128, 206).getGraphics(), 32, 3000, emu.stat("GameCanvas", "mapTileImages"), 0);
        assertEquals("a 64 px map is centred", -32, emu.stat("TileMap", "viewX"));
    }

    @Test
    public void enemiesFollowRoutesFaceAndFire() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        emu.waitUntil(() -> emu.unit(0) != null, 5000);
        int[] facing = emu.unit(0);
        assertEquals("a type facing the player", 0, facing[8]);
        Object unit = ((Object[]) emu.stat("GameCanvas", "units"))[0];
        // At difficulty 1 the first gun's period is 28; the continue test expects 14 at difficulty
        // 2.
        assertEquals("period (20 + 8) / difficulty", 28, ((int[][]) Emulator.get(unit, "shots"))[0][1]);
        int screenY = facing[2] - viewY();
        // The waits read facing again on each poll, so they follow the unit as it moves more than
        // 20 px down the screen.
        emu.waitUntil(() -> facing[2] - viewY() > screenY + 20, 3000);
        assertTrue("faces down at the player", Arrays.asList(1, 5, 7).contains(facing[4]));
        emu.waitUntil(() -> Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[15] == 1), 5000);
        emu.setStat("TileMap", "cameraY", 5660 + 103);
        // Jumping the camera brings in a type 3 unit with [8] = 1. Once its [6] passes 3, its
        // direction [4] must be one of the diagonal values 5 or 7.
        emu.waitUntil(() -> emu.findUnit(u -> u[0] == 3 && u[8] == 1 && u[6] > 3) != null, 3000);
        assertTrue("faces its diagonal motion", Arrays.asList(5, 7).contains(emu.findUnit(u -> u[0] == 3 && u[8] == 1)[4]));
    }

    @Test
    public void shotEnemiesFlashDieBurstScoreAndDropTheirItem() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        emu.waitUntil(() -> emu.player()[3] == 2, 5000);
        // Only the no-argument nextInt is overridden, so each roll through it returns 5 on every
        // run.
        emu.setStat("Enemy", "random", new Random() {
            public int nextInt() {
                return 5;
            }
        });
        int[] p = emu.player();
        int[] medium = emu.spawnUnit(11, p[1], p[2] - 60);
        // [3] must reach 2 and then 1, in that order, for the flash and then the death.
        emu.waitUntil(() -> medium[3] == 2, 3000);
        emu.waitUntil(() -> medium[3] == 1, 5000);
        // The burst appears as enemy bullets with [7] = 1 and [12] = 2, and the kill must then
        // raise the score to 300 or more.
        emu.waitUntil(() -> Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[15] == 1 && b[7] == 1 && b[12] == 2), 2000);
        emu.waitUntil(() -> emu.player()[22] >= 300, 5000);
        // The dropped item is a type 7 unit whose [13] is -3.
        emu.waitUntil(() -> emu.findUnit(u -> u[0] == 7 && u[13] == -3) != null, 2000);
    }

    @Test
    public void homingBulletsTurnToAUnit() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        // Weapon 2 is the value that item type 4 sets in PlayerTest. A type 10 bullet whose [10]
        // leaves 90 has turned toward the unit up and to the right.
        emu.player()[24] = 2;
        int[] p = emu.player();
        emu.spawnUnit(6, p[1] + 40, p[2] - 90);
        emu.waitUntil(() -> Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[0] == 10 && b[10] != 90), 3000);
    }

    @Test
    public void piercingBulletsPassUnitsAndClearEnemyBullets() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        emu.waitUntil(() -> emu.player()[3] == 2, 5000);
        emu.player()[24] = 3;
        int[] p = emu.player();
        int[] unit = emu.spawnUnit(11, p[1], p[2] - 50);
        // [9] falls as a unit is hit, so a value below 6 shows at least one hit.
        emu.waitUntil(() -> unit[9] < 6, 3000);
        // A type 12 bullet more than 20 px past the unit with [3] still 0 went through it.
        emu.waitUntil(() -> Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[0] == 12 && b[2] < unit[2] - 20 && b[3] == 0), 3000);
        int y = emu.player()[2] - 40;
        // This is an enemy shot 40 px above the plane. It is created 8 px below the given y, which
        // the filter on the next line depends on.
        emu.callStatic("GameCanvas", "spawnBullets", p[1], y, 0, 1, 29);
        int[] shot = Arrays.stream(emu.bullets()).filter(b -> b != null && b[15] == 1 && b[1] == p[1] && b[2] == y + 8).findFirst().get();
        // contains compares array references, so this waits for that exact record to leave the
        // list; the kept reference still shows its last fields.
        emu.waitUntil(() -> !Arrays.asList(emu.bullets()).contains(shot), 2000);
        assertEquals("cleared, not hit", 0, shot[3]);
        // A y more than 4 px above the plane means a piercing bullet removed the shot before it
        // arrived.
        assertTrue(shot[2] < emu.player()[2] - 4);
    }

    @Test
    public void bulletsDriftWithTheScroll() throws Exception {
        emu = Emulator.start();
        emu.startMission();
        int[] p = emu.player();
        emu.callStatic("GameCanvas", "spawnBullets", p[1], p[2] - 100, 9, 0, -1);
        int[] still = Arrays.stream(emu.bullets()).filter(b -> b != null && b[0] == 11).findFirst().get();
        int y = still[2];
        int view = viewY();
        // In 700 ms the view moves over 10 px, so a bullet fixed to the map would visibly shift,
        // while this one must stay within 4 px on screen.
        Thread.sleep(700);
        assertTrue(view - viewY() > 10);
        assertEquals("keeps its place on the screen", y - view, still[2] - viewY(), 4);
        emu.callStatic("GameCanvas", "spawnBullets", p[1], p[2] - 100, 22, 0, -1);
        // Base speed 22 must yield a type 9 bullet whose [12] is 6.
        assertTrue("a base speed above 4 spawns 2 slower", Arrays.stream(emu.bullets()).anyMatch(b -> b != null && b[0] == 9 && b[12] == 6));
    }
}
