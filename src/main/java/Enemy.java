/*
 * Runs one enemy or pickup per instance. load copies its state row, movement routes, firing
 * patterns and death animation units, and then update and render both work on that copy each
 * frame. update drives a status machine of standing, dead, hurt and firing: it moves the enemy
 * along its routes, fires bullets through GameCanvas, finishes the death sequence, and returns 1
 * when the last route ends or the ending completes. render draws the sprite and stores the frame
 * that drawSprite returns back into FRAME, and update waits on that frame to leave the hurt,
 * firing and dead states. Pickups and damage act directly on GameCanvas.player.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy
implements GameFonts {
    /**
     * Holds every per-enemy value, read through the index constants below; load gives each
     * instance its own copy.
     */
    public int[] state; //状态数组

    //状态的索引
    private static final int TYPE = 0;
    private static final int X = 1;
    private static final int Y = 2;
    private static final int STATUS = 3;
    private static final int DIRECTION = 4;
    private static final int FRAME = 5;
    private static final int STATE_TICKS = 6;
    private static final int KIND = 7;
    private static final int FACING = 8;
    private static final int STRENGTH = 9;
    private static final int TWIDTH = 11;
    private static final int THEIGHT = 12;
    private static final int PICKUP = 13;
    private static final int LAYER = 14;
    private static final int ROUTE = 15;

    private static final int MODELWIDTH = 19;
    private static final int MODELHEIGHT = 20;
    private static final int BORN = 21;
    private static final int DEATH_SPAWN = 22;
    private static final int SCORE = 23;

    //敌人状态
    private static final int STAND = 0;
    private static final int DEAD = 1;
    private static final int HURT = 2;
    private static final int FIRE = 3;
    //类型
    private static final int ITEM = 0;
    /**
     * Shared by all enemies for death bursts and the spawn roll.
     */
    public static Random random = new Random();
    /**
     * Reset to 0 at the start of each update and set to 1 when the last route ends or the death
     * sequence finishes; update returns it.
     */
    private int result = 0;
    /**
     * One row per route leg: [0] selects a path in GameData.pathOffsets, [1] is how many times to
     * repeat it, [2] counts repeats done, and [3] is the current step in the path.
     */
    private int[][] routes;
    /**
     * Each row holds [0] the bullet type for spawnBullets, [1] the ticks between volleys, [2] the
     * volleys left, and [3] a tick counter. A negative [2] only moves further from 0 as it is
     * decremented, so that pattern fires without end.
     */
    private int[][] shots; //攻击方式数组
    /**
     * Death animation rows copied from a level entry: [0] sprite type, [1] and [2] offsets from
     * the enemy, [3] delay in ticks after death, and [4] the current frame, set to -1 once the
     * animation has played.
     */
    private int[][] units; //召唤军队数组
    /**
     * Makes spawnBurst run only once per death.
     */
    private boolean spawned = false; //召唤军队标识
    /**
     * Passed to spawnBullets as the owner of every bullet this enemy fires.
     */
    public int owner;


    /**
     * Copies are taken, so the route and shot counters this instance advances leave the arrays
     * passed in unchanged. deathEffect selects the level entry for the death units, and each units
     * row gets one column more than that entry, which starts at 0.
     */
    public final void load(int[] nState, int[][] route, int[][] fire, int deathEffect) {
        state = new int[nState.length];
        for (int i = 0; i < nState.length; i++) {
            state[i] = nState[i];
        }
        routes = new int[route.length][];
        for (int j = 0; j < route.length; j++) {
            routes[j] = new int[route[j].length];
            for (int i = 0; i < route[0].length; i++) {
                routes[j][i] = route[j][i];
            }
        }
        shots = new int[fire.length][];
        for (int k = 0; k < fire.length; k++) {
            shots[k] = new int[fire[k].length];
            for (int i = 0; i < fire[0].length; i++) {
                shots[k][i] = fire[k][i];
            }
        }
        units = new int[GameData.levelData[deathEffect].length][GameData.levelData[deathEffect][0].length + 1];
        for (int k = 0; k < GameData.levelData[deathEffect].length; k++) {
            for (int i = 0; i < GameData.levelData[deathEffect][k].length; i++) {
                units[k][i] = GameData.levelData[deathEffect][k][i];
            }
        }
    }

    /**
     * STATE_TICKS is advanced before the status dispatch, so the first tick counted after setState
     * is 1.
     */
    public final int update(int gameTime) {
        result = 0;
        state[STATE_TICKS]++;
        //尚未出场的敌人随地图卷动
        if (state[BORN] == 0 && state[STATUS] != DEAD && TileMap.viewY != 0 && TileMap.cameraY < TileMap.pixelHeight - 103 &&
                (GameCanvas.frameCounter) % GameCanvas.scrollInterval == 0) {
            // Enemies not yet born drift up by scrollSpeed, but only every scrollInterval frames,
            // while the map is scrolled and not at its lower limit.
            setPosition(state[X], state[Y] - GameCanvas.scrollSpeed);
        }

        // STAND and HURT both move and fire. FIRE moves without firing until its animation returns
        // to frame 0. DEAD runs the ending.
        switch (state[STATUS]) {
            case STAND:
                updateRoute();
                fireShots(state[X], state[Y]);
                break;
            case DEAD:
                tickEnding();
                break;
            case HURT:
                updateRoute();
                fireShots(state[X], state[Y]);
                finishClear();
                break;
            case FIRE:
                updateRoute();
                finishWait();
                break;
        }
        return result;
    }

    public final void render(Graphics g, int dx, int dy) {
        int index = 0;
        if (state[STATUS] == DEAD) {
            //延迟击中闪烁之后出现爆炸效果
            if (state[LAYER] == 0 || state[KIND] == 2) {
                // frameFor picks the animation for type, status and direction, and drawSprite
                // draws it and returns the next frame, which is stored back in FRAME.
                index = GameData.frameFor(state[TYPE], state[STATUS], state[DIRECTION]);
                state[FRAME] = GameData.drawSprite(g, state[TYPE], index, dx, dy,
                        state[FRAME]);
            }

            // KIND 0 marks a pickup: it shows rising text for what it gives (PICKUP) instead of
            // unit animations.
            if (state[KIND] == ITEM) {
                // Only the negative pickup codes draw a label; a positive weapon pickup draws none
                // here.
                switch (state[PICKUP]) {
                    case -1:
                        g.setColor(16711680);
                        // The text rises 3 px per frame and restarts every 10 frames, so
                        // STATE_TICKS 7 draws it at dy - 21.
                        g.drawString("火力提升", dx, dy - state[STATE_TICKS] % 10 * 3, 0);
                        break;
                    case -2:
                        g.setColor(15775784);
                        g.drawString("分数增加50", dx, dy - state[STATE_TICKS] % 10 * 3, 0);
                        break;
                    case -3:
                        g.setColor(255);
                        g.drawString("支援次数增加", dx, dy - state[STATE_TICKS] % 10 * 3, 0);

                        break;
                }
            } else {
                // Deaths that are not items play their death units instead of text.
                drawUnits(g, dx, dy);
            }
        } else {
            index = GameData.frameFor(state[TYPE], state[STATUS], state[DIRECTION]);
            state[FRAME] = GameData.drawSprite(g, state[TYPE], index, dx, dy,
                    state[FRAME]);
        }
    }

    /**
     * Moves one path step per call by adding the next dx,dy pair of the current leg's path to the
     * position. For example, a path of 8 numbers has 4 steps: after step index 3 the leg counts
     * one repeat. Once [2] reaches [1], the next leg starts with its repeat count cleared, or
     * result becomes 1 after the last leg.
     */
    public final void updateRoute() {
        int route = this.state[ROUTE];
        // ROUTE -1 means no movement, which also skips pickup collection below.
        if (route == -1) {
            return;
        }

        // The previous position is kept so that a nonzero FACING can face the direction of travel.
        int prevX = state[X];
        int prevY = state[Y];
        setPosition(state[X] + GameData.pathOffsets[routes[state[ROUTE]][0]][routes[state[ROUTE]][3] * 2],
                state[Y] + GameData.pathOffsets[routes[state[ROUTE]][0]][routes[state[ROUTE]][3] * 2 + 1]);
        //朝向玩家或沿移动方向
        int angle = 0;
        // FACING 0 faces the player; any other value faces the direction just moved.
        if (state[FACING] == 0) {
            angle = GameCanvas.angleTo(state[X], state[Y],
                    GameCanvas.player.values[X], GameCanvas.player.values[Y]);
        } else {
            angle = GameCanvas.angleTo(prevX, prevY, state[X], state[Y]);
        }

        // directionFrame converts the angle into the DIRECTION value that frameFor uses to choose
        // frames.
        setDirection(GameCanvas.directionFrame(angle));
        routes[state[ROUTE]][3]++;
        if (routes[state[ROUTE]][3] >= GameData.pathOffsets[routes[state[ROUTE]][0]].length / 2) {
            routes[state[ROUTE]][2]++;
            if (routes[state[ROUTE]][2] < routes[state[ROUTE]][1]) {
                routes[state[ROUTE]][3] = 0;
            } else {
                state[ROUTE]++;
                if (state[ROUTE] < routes.length) {
                    routes[state[ROUTE]][2] = 0;
                } else {
                    result = 1;
                }
            }
        }
        // A nonzero PICKUP makes this a pickup, tested as a box centred on the position. Odd widths
        // lose a pixel to integer division.
        if (state[PICKUP] != 0 && GameData.intersects(new int[]{
                state[X] - state[TWIDTH] / 2, state[Y] - state[THEIGHT] / 2,
                state[X] + state[TWIDTH] / 2, state[Y] + state[THEIGHT] / 2
        }, new int[]{
                GameCanvas.player.values[X] - GameCanvas.player.values[MODELWIDTH] / 2, GameCanvas.player.values[Y] - GameCanvas.player.values[MODELHEIGHT] / 2,
                GameCanvas.player.values[X] + GameCanvas.player.values[MODELWIDTH] / 2, GameCanvas.player.values[Y] + GameCanvas.player.values[MODELHEIGHT] / 2
        })) {
            //拾取的道具
            if (state[PICKUP] > 0) {
                // A positive PICKUP is a weapon, taken only when player field 3 is 2 or 3. That
                // weapon number is also used as damage to this item.
                if (GameCanvas.player.values[3] == 2 ||
                        GameCanvas.player.values[3] == 3) {
                    GameCanvas.player.setWeapon(state[PICKUP]);
                    damage(state[PICKUP]);
                }
            } else {
                switch (state[PICKUP]) {
                    case -1:
                        //火力提升
                        GameCanvas.player.addPower(1);
                        break;
                    case -2:
                        //分数增加50
                        GameCanvas.player.addScore(50);
                        break;
                    case -3:
                        //支援次数增加
                        GameCanvas.player.addSupport();
                        break;
                }
                // Pickups that are not weapons are taken whatever the player's state. They end
                // through DEAD, where render shows their text and tickEnding finishes them after
                // ten ticks.
                setState(DEAD);
            }
        }
    }

    /**
     * FRAME is advanced only by drawSprite in render, so this returns to STAND once the fire
     * animation wraps to 0. If render has not run since setState zeroed FRAME, it returns at once.
     */
    public final void finishWait() {
        if (state[FRAME] == 0) {
            setState(STAND);
        }
    }

    /**
     * Each pattern counts ticks in [3], fires when the count reaches a multiple of the interval
     * [1], and then restarts at 0. For example, interval 5 fires on every fifth call, and a [2] of
     * 3 allows three volleys before reaching 0 stops it. A volley switches the enemy to FIRE,
     * which does not fire until STAND returns.
     */
    public final void fireShots(int dx, int dy) {
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i][3]++;
            if (((this.shots[i][2] <= -1) || (this.shots[i][2] > 0)) && (this.shots[i][3] != 0) && ((this.shots[i][3] % this.shots[i][1]) == 0)) {
                GameCanvas.spawnBullets(dx, dy, this.shots[i][0], 1, this.owner);
                this.shots[i][2]--;
                this.shots[i][3] = 0;
                setState(FIRE);
            }
        }
    }

    /**
     * Ends the hurt state the same way, once the hurt animation's FRAME wraps back to 0.
     */
    public final void finishClear() {
        if (state[FRAME] == 0) {
            setState(STAND);
        }
    }

    /**
     * Runs each tick while DEAD. An item finishes on the tenth tick after setState, since
     * STATE_TICKS is 1 on the first update; any other enemy finishes once every death unit has
     * played and FRAME is back to 0. Either way SCORE is added when result becomes 1.
     */
    public final void tickEnding() {
        if (!spawned) {
            spawnBurst();
        }
        launchPending();
        if (state[KIND] == ITEM && (state[STATE_TICKS] > 9)) {
            result = 1;
            GameCanvas.player.addScore(state[SCORE]);
            return;
        }

        if (allUnitsDead() && state[FRAME] == 0) {
            result = 1;
            GameCanvas.player.addScore(state[SCORE]);
        }
    }

    /**
     * Only a death with more than one unit row throws a burst: 0 to 11 bullets from the current
     * position, each of a random type from 10 to 21.
     */
    public final void spawnBurst() {
        if (units.length > 1) {

            int amount = Math.abs(random.nextInt()) % 12;
            for (int i = 0; i < amount; i++) {
                GameCanvas.spawnBullets(state[X], state[Y], 10 + Math.abs(random.nextInt()) % 12, 1, owner);
            }
        }
        spawned = true;
    }

    public final void launchPending() {
        // DEATH_SPAWN is a level entry waiting to spawn. It is cleared after the first free slot is
        // found; if there is none, it is retried on the next tick.
        if (state[DEATH_SPAWN] != -1) {
            //在第一个空位生成单位
            for (int i = 0; i < GameCanvas.units.length; i++) {
                if (GameCanvas.units[i] == null) {
                    if (Math.abs(random.nextInt() % 100) < 100) {
                        GameCanvas.spawnUnit(state[DEATH_SPAWN], i, state[X], state[Y]);
                    }
                    state[DEATH_SPAWN] = -1;
                    break;
                }
            }
        }
    }

    /**
     * Resetting FRAME and STATE_TICKS here lets callers wait for FRAME to wrap to 0 and count
     * frames from the change.
     */
    public final void setState(int nStatus) {
        state[STATUS] = nStatus;
        state[STATE_TICKS] = 0;
        state[FRAME] = 0;
    }

    public final void setDirection(int nDirection) {
        state[DIRECTION] = nDirection;
    }

    public final void setPosition(int nX, int nY) {
        state[X] = nX;
        state[Y] = nY;
    }

    /**
     * True when every unit row's frame is -1, which drawUnits sets after its animation plays; with
     * no rows it is true at once.
     */
    public final boolean allUnitsDead() {
        for (int i = 0; i < units.length; i++) {
            if (units[i][4] != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws each started death unit at an offset from the enemy's screen position, with each unit
     * keeping its own frame in [4].
     */
    public final void drawUnits(Graphics g, int dx, int dy) {
        for (int i = 0; i < units.length; i++) {
            // Unit i starts units[i][3] frames after death, at offset [1],[2]. When drawSprite
            // returns 0 the unit is marked -1, so it plays once.
            if ((units[i][4] != -1) && (state[STATE_TICKS] >= units[i][3])) {
                units[i][4] = GameData.drawSprite(g, units[i][0], 0, dx + units[i][1],
                        dy + units[i][2], units[i][4]);
                if (units[i][4] == 0) {
                    units[i][4] = -1;
                }
            }
        }
    }

    /**
     * Damage of 0 or less is ignored. Otherwise STRENGTH drops, and the enemy goes DEAD at 0 or
     * below and HURT otherwise. setState restarts the animation either way, so a second hit while
     * HURT starts it over. For example, STRENGTH 3 and damage 2 leave 1 and HURT.
     */
    public final void damage(int damage) {
        if (damage > 0) {
            this.state[STRENGTH] = this.state[STRENGTH] - damage;
            if (this.state[STRENGTH] <= 0) {
                setState(DEAD);
            } else {
                setState(HURT);
            }
        }
    }
}
