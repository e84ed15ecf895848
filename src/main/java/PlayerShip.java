import javax.microedition.lcdui.Graphics;

/**
 * The player's plane. values is a copy of its planeConfigs row: [0] sprite, [1]/[2] position, [3]
 * mode (0 just (re)spawned and untouchable, 1 shot down, 2 flying, 3 charging energy, 4
 * releasing the energy blast, 5 scripted), [4] facing direction, [5] animation tick, [6] fire
 * counter, [7] frames in the mode, [8] speed, [9] climb speed after a boss, [10] unused, [11]/[12]
 * hit box for steering bullets, [13] lives, [14] energy capacity, [15] strength, [16] full
 * strength, [17] fire supports, [18] highest power level, [19]/[20] hit box, [21] power level,
 * [22] score, [23] unused, [24] weapon (init's second argument), [25] unused, [26] energy.
 */
public final class PlayerShip {
    private static final int UP = 1 | 512 | 256 | 1024;
    private static final int DOWN = 2 | 32768 | 16384 | 65536;
    private static final int LEFT = 4 | 2048 | 256 | 16384;
    private static final int RIGHT = 8 | 8192 | 1024 | 65536;
    private static final int KEY_0 = 131072;
    private static final int KEY_5 = 4096;
    /**
     * directionFrame codes by (dy + 1) * 3 + dx + 1.
     */
    private static final int[] DIRECTIONS = {4, 0, 6, 2, 0, 3, 5, 1, 7};
    private static final int[] STEP_X = {0, 0, -1, 1, -1, -1, 1, 1};
    private static final int[] STEP_Y = {-1, 1, 0, 0, -1, 1, -1, 1};
    private static final int FIRE_PERIOD = 4;
    private static final int CHARGE_STEP = 40;
    private static final int SPAWN_FRAMES = 30;
    private static final int SHOT_DOWN_FRAMES = 20;
    /**
     * Ammo types: fire support, energy blast, and the first weapon's four power levels.
     */
    private static final int SUPPORT_AMMO = 8;
    private static final int BLAST_AMMO = 9;
    private static final int WEAPON_AMMO = 22;

    public int[] values;
    public int maxEnergy;

    public void init(int[] config, int weapon) {
        values = new int[config.length];
        System.arraycopy(config, 0, values, 0, config.length);
        maxEnergy = values[14];
        setWeapon(weapon);
    }

    public void setMode(int mode) {
        values[3] = mode;
        values[5] = 0;
        values[7] = 0;
    }

    /**
     * One play frame. Returns 1 once the plane is shot down with no life left, else 0.
     */
    public int update(int keys) {
        values[7]++;
        if (values[3] == 1) {
            if (values[7] < SHOT_DOWN_FRAMES) {
                return 0;
            }
            if (values[13] <= 0) {
                return 1;
            }
            values[15] = values[16];
            values[1] = TileMap.viewX + 64;
            values[2] = TileMap.viewY + 180;
            setMode(0);
            return 0;
        }
        if (values[3] == 0 && values[7] > SPAWN_FRAMES || values[3] == 4 && GameCanvas.flashDuration == 0) {
            setMode(2);
        }
        int dx = (keys & RIGHT) != 0 ? 1 : (keys & LEFT) != 0 ? -1 : 0;
        int dy = (keys & DOWN) != 0 ? 1 : (keys & UP) != 0 ? -1 : 0;
        if (dx != 0 || dy != 0) {
            move(DIRECTIONS[(dy + 1) * 3 + dx + 1]);
        } else {
            values[4] = 0;
        }
        values[1] = Math.max(TileMap.viewX + values[19] / 2, Math.min(TileMap.viewX + 128 - values[19] / 2, values[1]));
        values[2] = Math.max(TileMap.viewY + values[20] / 2, Math.min(TileMap.viewY + 206 - values[20] / 2, values[2]));
        // The same step the map and the bullets take, so the plane keeps its screen
        // position; after the clamp, as the view moves after this update.
        if (TileMap.viewY != 0 && TileMap.cameraY < TileMap.pixelHeight - 103 && GameCanvas.frameCounter % GameCanvas.scrollInterval == 0) {
            values[2] -= GameCanvas.scrollSpeed;
        }
        if (++values[6] >= FIRE_PERIOD) {
            values[6] = 0;
            GameCanvas.spawnBullets(values[1], values[2], WEAPON_AMMO + values[24] * 4 + values[21], 0, -1);
        }
        if (GameCanvas.isKeyPressed(KEY_0) && values[17] > 0) {
            values[17]--;
            GameCanvas.spawnBullets(values[1], values[2], SUPPORT_AMMO, 0, -1);
        }
        if (GameCanvas.isKeyPressed(KEY_5)) {
            if (values[3] == 2) {
                setMode(3);
            } else if (values[3] == 3) {
                if (values[26] == maxEnergy) {
                    // Target 100 pins the blast to the plane.
                    GameCanvas.spawnBullets(values[1], values[2], BLAST_AMMO, 0, 100);
                    GameCanvas.flashDuration = 10;
                    setMode(4);
                } else {
                    setMode(2);
                }
                values[26] = 0;
            }
        } else if (values[3] == 3) {
            values[26] = Math.min(maxEnergy, values[26] + CHARGE_STEP);
        }
        return 0;
    }

    /**
     * Steps the plane speed pixels in a directionFrame direction and faces it that way.
     */
    public void move(int direction) {
        values[1] += STEP_X[direction] * values[8];
        values[2] += STEP_Y[direction] * values[8];
        values[4] = direction;
    }

    public void draw(Graphics g, int x, int y) {
        values[5] = GameData.drawSprite(g, values[0], GameData.frameFor(values[0], values[3], values[4]), x, y, values[5]);
    }

    /**
     * Takes strength; at 0 the plane is shot down and loses a life.
     */
    public void hit(int damage) {
        values[15] -= damage;
        if (values[15] <= 0) {
            values[13]--;
            values[26] = 0;
            setMode(1);
        }
    }

    public void setWeapon(int weapon) {
        values[24] = weapon;
    }

    public void addPower(int power) {
        values[21] = Math.min(values[18], values[21] + power);
    }

    public void addScore(int score) {
        values[22] += score;
    }

    public void addSupport() {
        values[17]++;
    }
}
