import javax.microedition.lcdui.Graphics;

/**
 * The game's data tables and the sprite drawing that reads them. The loaders in GameCanvas and
 * TileMap fill the tables read from /res; the rest are held here.
 */
public final class GameData {
    /**
     * Per sprite and action, the ticks each frame of actionLists shows.
     */
    public static byte[][][] playTimes;
    /**
     * Per sprite and action, the frame numbers of npcItems it plays.
     */
    public static byte[][][] actionLists;
    /**
     * Per unit type, route rows {path in pathOffsets, repeats}.
     */
    public static byte[][][] paths;
    /**
     * Per ammo type, one row per bullet; see GameCanvas.spawnBullets.
     */
    public static short[][][] ammoTypes;
    /**
     * Per sprite, the action for state * 8 + direction.
     */
    public static short[][] npcItemIndex;
    /**
     * Per sprite and frame, parts {clip in GameCanvas.mapTileImages, dx, dy} centred there.
     */
    public static short[][][][] npcItems;
    /**
     * The level's tile table: tile v draws clip itemTable[(v - 1) * 2].
     */
    public static short[] itemTable;

    /**
     * Per unit type: [0] sprite, [1] kind (0 item, 1 enemy, 2 boss), [2] facing (0 faces the
     * player), [3] strength, [4]/[5] hit box, [6] item kind (-1 power, -2 score 50, -3 fire
     * support, >0 weapon), [7] layer, [8] unused, [9] height, [10] spawn mode (3 only at death),
     * [11] death effect in levelData, [12] born, [13] level entry spawned at death, [14] score.
     */
    public static final short[][] enemyTypes = {
            {7, 0, 1, 1, 10, 10, -1, 2, 0, 10, 3, 0, 0, -1, 0},
            {7, 0, 1, 1, 10, 10, -2, 2, 0, 10, 3, 0, 0, -1, 0},
            {7, 0, 1, 1, 10, 10, -3, 2, 0, 10, 3, 0, 0, -1, 0},
            {7, 0, 1, 1, 10, 10, 1, 2, 0, 10, 3, 0, 0, -1, 0},
            {7, 0, 1, 1, 10, 10, 2, 2, 0, 10, 3, 0, 0, -1, 0},
            {7, 0, 1, 1, 10, 10, 3, 2, 0, 10, 3, 0, 0, -1, 0},
            {3, 1, 0, 2, 14, 14, 0, 2, 0, 16, 0, 0, 0, 0, 100},
            {3, 1, 1, 2, 14, 14, 0, 2, 0, 16, 0, 0, 0, 1, 100},
            {4, 1, 1, 6, 22, 18, 0, 2, 0, 20, 0, 1, 0, 2, 300},
            {5, 1, 0, 4, 12, 12, 0, 0, 0, 12, 0, 0, 1, -1, 200},
            {4, 1, 1, 6, 22, 18, 0, 2, 0, 20, 0, 1, 0, 3, 300},
            {4, 1, 1, 6, 22, 18, 0, 2, 0, 20, 0, 1, 0, 4, 300},
            {4, 1, 1, 6, 22, 18, 0, 2, 0, 20, 0, 1, 0, 5, 300},
            {6, 2, 0, 60, 60, 36, 0, 0, 0, 40, 0, 2, 0, -1, 5000},
            {3, 1, 1, 2, 14, 14, 0, 2, 0, 16, 1, 0, 0, 0, 150},
            {3, 1, 0, 3, 14, 14, 0, 2, 0, 16, 2, 0, 0, 1, 150}
    };

    /**
     * Per unit type, weapon rows {ammo type, period, shots left (-1 endless), counter}.
     */
    public static final short[][][] enemyWeapons = {
            {}, {}, {}, {}, {}, {},
            {{0, 20, 2, 0}},
            {{1, 30, 1, 0}},
            {{2, 40, 1, 0}},
            {{0, 24, -1, 0}},
            {{5, 30, 2, 0}},
            {{6, 30, 2, 0}},
            {{7, 40, 1, 0}},
            {{3, 32, -1, 0}, {4, 40, -1, 0}, {2, 70, -1, 0}},
            {{0, 20, 2, 0}},
            {{5, 30, 2, 0}}
    };

    /**
     * Per path, the dx,dy step of each frame.
     */
    public static final short[][] pathOffsets = {
            {0, 0},
            {0, 1},
            {0, 2},
            {0, -3},
            {2, 2, 2, 2, 2, 2, 2, 2, -2, 2, -2, 2, -2, 2, -2, 2},
            {-1, 2},
            {2, 0, 2, 0, 2, 0, 2, 0, 2, 0, -2, 0, -2, 0, -2, 0, -2, 0, -2, 0,
                    -2, 0, -2, 0, -2, 0, -2, 0, -2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0},
            {0, 1, 1, 1, 0, 1, -1, 1}
    };

    /**
     * Death effects: rows {sprite, dx, dy, delay in frames}, each playing action 0 once.
     */
    public static final short[][][] levelData = {
            {{13, 0, 0, 0}},
            {{13, 0, 0, 0}, {13, -8, 4, 3}, {13, 8, -4, 6}},
            {{14, 0, 0, 0}, {14, -20, -10, 6}, {14, 20, 8, 12}, {14, -12, 12, 18}, {14, 14, -12, 24}, {14, 0, 0, 30}}
    };

    /**
     * [2 * segment + 1]: where the segment's tile table starts in mapdata.item.bin. The six
     * segments of a level share one table.
     */
    public static final short[] itemOffsets = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 10, 0, 10, 0, 10, 0, 10, 0, 10, 0, 10,
            0, 20, 0, 20, 0, 20, 0, 20, 0, 20, 0, 20,
            0, 30, 0, 30, 0, 30, 0, 30, 0, 30, 0, 30,
            0, 40, 0, 40, 0, 40, 0, 40, 0, 40, 0, 40
    };

    /**
     * Where each PNG chunk of mapdata.spg starts, and its end.
     */
    public static final int[] resourceOffsets = {0, 78, 190, 308, 382, 484, 563, 642, 721, 798, 877, 975, 1054};

    /**
     * The chunks each level cuts its clips from.
     */
    public static final byte[][] levelResources = {
            {0, 1, 2, 3, 4, 5, 10, 11}, {0, 1, 2, 3, 4, 6, 11}, {0, 1, 2, 3, 4, 7, 10, 11}, {0, 1, 2, 3, 4, 8, 11},
            {0, 1, 2, 3, 4, 9, 11}
    };

    /**
     * The image id of each chunk, as Midlet.spriteClips rows name it.
     */
    public static final byte[] resourceImageIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * The action that shows a sprite in a state facing a direction (0..7).
     */
    public static int frameFor(int sprite, int state, int direction) {
        return npcItemIndex[sprite][state * 8 + direction];
    }

    /**
     * Draws the frame of the action that tick falls in, centred on x, y, and returns the next
     * tick, or 0 once the action has played to its end.
     */
    public static int drawSprite(Graphics g, int sprite, int action, int x, int y, int tick) {
        byte[] frames = actionLists[sprite][action];
        byte[] times = playTimes[sprite][action];
        int total = 0;
        int frame = -1;
        for (int k = 0; k < frames.length; k++) {
            total += times[k];
            if (frame == -1 && tick < total) {
                frame = frames[k];
            }
        }
        if (frame == -1) {
            frame = frames[frames.length - 1];
        }
        short[][] parts = npcItems[sprite][frame];
        for (int p = 0; p < parts.length; p++) {
            g.drawImage(GameCanvas.mapTileImages[parts[p][0]], x + parts[p][1], y + parts[p][2],
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        return tick + 1 < total ? tick + 1 : 0;
    }

    /**
     * Whether two {left, top, right, bottom} boxes overlap; touching edges count.
     */
    public static boolean intersects(int[] a, int[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static boolean contains(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
