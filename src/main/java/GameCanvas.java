/*
 * Runs a portrait shooter on a 128×206 offscreen buffer that paint copies to the screen at x=24.
 * The (MIDlet, int) constructor and the startupStage-0 branch of run form a startup phase: they
 * decrypt the embedded data into verification tokens and a splash image, show the splash for 32
 * shown frames, then call markReady and launchMidlet. The (Midlet) constructor loads the data
 * tables and starts the main loop, which per frame calls updateKeyEdges, then updateState, then
 * repaints, pacing to menuFrameDelay milliseconds. screenState picks splash (0), menus (1), play
 * (2) or return-to-menu (3), and the static subState picks the screen within it. Units, bullets,
 * the player, the map and the level tables are static and shared across all of these methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends Canvas implements Runnable, GameFonts {
	/**
	 * Created at 128×206 in loadResources. Every screen draws into it, and paint then copies it to
	 * the real screen at x=24.
	 */
	private Image offscreenImage;//离屏的image对象
	public Graphics offscreenGraphics;//离屏的Graphics对象
	/**
	 * Target milliseconds per frame of the main loop. run sleeps for whatever part of it a frame
	 * did not use, so 70 gives about 14 frames a second.
	 */
	public static int menuFrameDelay;//每帧绘图间隔的时间
	/**
	 * Held-key bitmask built from keyCodeToMask. Note that keyReleased clears the whole mask, so
	 * releasing any one key drops every held key.
	 */
	public static int keyState;//按键掩码
	public static int keysPressed;//按键变化,当前按下 并且上一次没有按下
	public static int keysReleased;//按键变化,当前没有按下 并且上一次按下
	public static int keysDoubleTap;//两次敲击
	/**
	 * Mask of the last single press. updateKeyEdges compares it with the next press to detect a
	 * double tap.
	 */
	private static int lastTapKeys;//敲击的按键
	/**
	 * keyState as it was at the previous frame. The edges are computed against it.
	 */
	private static int prevKeys;
	/**
	 * Frames since the last single press. It is reset to 0 on each new single press.
	 */
	private static int tapTimer;
	public static int soundOn;//声音开关
	/**
	 * A second press of the same mask counts as a double tap only if it comes fewer than this many
	 * frames (5) after the first.
	 */
	public static int tapWindow;//敲击模拟双击的时间
	private boolean running;//主循环是否继续运行
	private Thread gameThread;
	/**
	 * keyPressed sets this to true and back to false within the same call. run skips the logic
	 * update while it is true, so a frame can never see a half-built keyState.
	 */
	private boolean keyLocked;//按键处理期间跳过逻辑更新
	private int lastKeyCode;//上次按下的键码
	/**
	 * 0 splash, 1 menus, 2 game, 3 go to the menu. updateState and paint both dispatch on it.
	 */
	private int screenState;//当前游戏的大状态
	/**
	 * Static so that other classes can read it. It means different screens under each screenState;
	 * for example, 8 is weapon select in the menus and 4 is pause in the game.
	 */
	public static int subState;//当前大状态下的子状态
	/**
	 * Set by updateTriggerEvents from a trigger entry. drawEffects blinks the warning image while
	 * it is 2.
	 */
	public static int eventId;
	public static int frameCounter;//帧计数
	private Font levelFont;
	private Image backgroundImage;//背景图片
	private Image panelImage;
	private Image scoreImage;//排行分数榜背景
	private int menuCursor;//菜单的指针
	private String[] menuItems;//菜单条目
	private int pauseCursor;//暂停菜单的指针
	private String[] pauseItems;//暂停菜单条目
	public Image fontImage;//文字的image
	public Image[] mapImages;//地图图片原始大图
	public static Image[] mapTileImages;//地图图片
	public static Image planeImage;
	public static Image enemyImage;
	public static Image numberImage;//数字image
	public static Image warningImage;
	public static Image energyBarImage;
	/**
	 * 30 enemy slots. A null slot is free. updateUnits fills slots as level entries come into view
	 * and clears them when a unit's update returns 1.
	 */
	public static Enemy[] units;
	/**
	 * One byte per levelData entry of the current level. -1 means the entry has not spawned yet;
	 * otherwise it holds the slot it took. An entry is never reset after its unit dies, so it
	 * spawns at most once per level.
	 */
	public static byte[] unitSlots;
	/**
	 * 100 slots of 21-int records, null when free. [0] sprite, [1] x, [2] y, [3] 1 when hit, [4]
	 * direction frame, [5] animation state from drawSprite, [7] motion type, [9] damage, [10]
	 * angle in degrees, [11] speed change, [12] speed, [13]/[14] hitbox size, [15] owner (0
	 * player), [16]/[17] velocity, [19] delay or lifetime, [20] followed target.
	 */
	public static int[][] bullets;//子弹或爆炸数组
	public static PlayerShip player;//玩家
	public static TileMap map;//地图
	public static Random random;
	public static int levelIndex;//关卡索引
	public boolean missionComplete;
	/**
	 * Pixels that cameraY moves per scroll step. Scroll events can change it, and scrollAccel can
	 * grow it.
	 */
	public static int scrollSpeed;
	/**
	 * A scroll step happens on frames where frameCounter is a multiple of this value. updateScroll
	 * and updateBullets both take the modulus, so it must not be 0.
	 */
	public static int scrollInterval;
	/**
	 * Added to scrollSpeed every accelInterval frames. It has no effect while accelInterval is 0.
	 */
	public static int scrollAccel;
	public static int accelInterval;
	/**
	 * Starts at 1 and rises each time level 5 is cleared. spawnUnit divides enemy weapon timing by
	 * it, and spawnBullets adds difficulty−1 to bullet speed.
	 */
	public static int difficulty;//难度 
	/**
	 * Row of planeConfigs used by createPlayer (0..2) while choosing. 3 is a fourth choice that
	 * countdownTransition replaces.
	 */
	public static int weaponIndex;//武器索引
	public static int weaponCount;//武器数量
	/**
	 * 10 rows of {rank, name, score} as strings. Scores are parsed with Integer.parseInt when
	 * compared.
	 */
	public String[][] scores;
	public MoveCursor scorePager;
	/**
	 * 0-based table row the finished run's score would take, or -1 when it beats no row.
	 */
	public int qualifyRank;
	public String[] initialLetters;
	/**
	 * Three indexes into initialLetters, one per initial. handleInitialsKey cycles each with
	 * wraparound.
	 */
	public int[] initialIndexes;
	public int initialCursor;
	public MidiPlayer soundPlayer;
	public int weaponFrame;
	public int countdown;
	public Image loadBarBg;
	public Image loadBarFill;
	public int loadProgress;
	public int missionPhase;
	public int introFrame;
	public boolean helpShown;
	public int flashFrame;
	public int flashTimer;
	public static int flashDuration;
	public int cloudX;
	public int cloudY;
	public int cloudOffsetX;
	public int cloudOffsetY;
	/**
	 * The single cursor that moveCursor moves. Each screen copies its own cursor into it before
	 * use (showMainMenu, openWeaponSelect, pauseGame) and reads the result back.
	 */
	public int sharedCursor;
	public int helpPage;
	/**
	 * Pages built by splitHelpPages. Each element is one page's text, and drawWrappedText wraps it
	 * into lines.
	 */
	public Vector helpLines;
	public int helpPageCount;
	/**
	 * Set once prepareHelpText has split the help text. releaseHelpText clears it so the next open
	 * splits again.
	 */
	public boolean helpReady;
	/**
	 * True when the level-progress record store exists. While it is false, the main menu skips
	 * "continue".
	 */
	public boolean hasSave;
	public Image[] menuImages;
	public String[] menuImagePaths;
	/**
	 * Each row is {menuImages index, srcX, srcY, width, height}, with an optional transform at
	 * [5]. drawAnimFrame indexes this table by sprite number.
	 */
	public short[][] uiSprites;
	/**
	 * [anim][group][frame] lists flat triples {uiSprites row, dx, dy}. Anim 0 is the level intro
	 * per level, anim 1 the level banner, and anim 2 the weapon-select display per weapon choice.
	 */
	public short[][][][] animFrames;
	/**
	 * Filled by loadLevelData. For each level there is a list of enemy entries: [0] enemy type,
	 * [1] x, [2] y, and [3], [4] copied into the unit's state.
	 */
	public static short[][][] levelData;
	/**
	 * Player start values per weapon. [1]=88 and [2]=6144 match the start position set in
	 * resetPlayerState, and [24] is passed to PlayerShip.init separately.
	 */
	public static int[][] planeConfigs;
	public static short[][][] scrollEvents;
	/**
	 * Per level, entries of {viewY threshold, event id, fired flag, unused here}. Each fires once
	 * when the view top passes above its threshold.
	 */
	public static short[][][] triggerEvents;
	/**
	 * sin of 0..90 degrees scaled by 2^20, so entry 90 is 1048576 (1.0). cos reads the same table
	 * backwards.
	 */
	public static final int[] sineTable;
	/**
	 * Boundaries of tan(i°)·2^20 for i = 0..89, closed by Integer.MAX_VALUE. atanDegrees returns
	 * the index i whose interval holds a ratio.
	 */
	private static final int[] angleThresholds;
	public static final Font smallFont;
	/**
	 * 20 strings. loadSplashData builds each one from four bytes of decrypted data, and paint then
	 * decodes them one per frame with decodeString. The isToken*Invalid checks hash them.
	 */
	private static String[] verifyTokens;
	/**
	 * The encrypted blob, filled in the static block. loadSplashData replaces it with the
	 * decrypted payload and then sets it to null.
	 */
	private static byte[] data;
	/**
	 * Next verifyTokens index for paint to decode. It advances one per startup paint until all 20
	 * are done.
	 */
	private int titleDecodeIndex = 0;
	private int frameDelayMs;
	/**
	 * Length of the startup display, measured in summed frameDelayMs steps rather than clock time.
	 */
	private long runLimitMs;
	/**
	 * Startup time counter. run adds frameDelayMs per shown frame, so it stops at exactly 2048
	 * (32×64). The token checks subtract it.
	 */
	private static long elapsedMs;
	private static MIDlet midlet;
	private Image splashImage;
	/**
	 * decryptData rejects any blob whose first byte differs from this.
	 */
	private byte headerTag = 2;
	/**
	 * RC4 permutation. rc4Init builds it and rc4Crypt advances it, carrying i and j between calls.
	 */
	private final byte[] rc4State = new byte[256];
	private int rc4I;
	private int rc4J;
	/**
	 * The five SHA-1 chaining words, updated by sha1Block.
	 */
	private int digestA;
	private int digestB;
	private int digestC;
	private int digestD;
	private int digestE;
	/**
	 * Despite the name, this grows by 512 per block, so it counts bits. sha1Finish adds the
	 * buffered bytes ×8 to it.
	 */
	private long byteCount;
	private int bufferLength;
	private byte[] digestBuffer;
	private int[] digestWords;
	/**
	 * 0 during startup. markReady raises it to 1, and the first hideNotify at 1 raises it to 2.
	 * openResource, currentTimeOrZero and activeDisplayable all withhold their results while it is
	 * below 1.
	 */
	private static int startupStage;
	/**
	 * Each isToken*Invalid method compares one of these values with hashString of a verification
	 * token minus elapsedMs.
	 */
	private static int checkValue0 = -531976851;
	private static long checkValue1 = -282501177;
	private static int checkValue2 = 1319798952;
	private static long checkValue3 = 1955452754;
	private static int checkValue4 = 3172254;
	private static long checkValue5 = -1340881207;
	private static int checkValue6 = 3172581;
	private static long checkValue7 = 19526;
	private static int checkValue8 = 19526;
	private static long checkValue9 = 19526;
	private static int checkValue10 = 1402502940;
	private static long checkValue11 = 337966546;
	private static int checkValue12 = -1484669029;
	private static long checkValue13 = -1312988850;
	private static int checkValue14 = 318171201;
	private static long checkValue15 = 1319798952;
	private static int checkValue16 = -1634563036;
	private static long checkValue17 = 333655046;
	private static int checkValue18 = 2041371898;
	private static long checkValue19 = -956485776;

	static {
		// 20 token slots. They stay empty until loadSplashData fills them from the decrypted
		// payload.
		verifyTokens=new String[20];
		// Sized to exactly the number of byte assignments at the end of this block. decryptData
		// needs at least 36.
		data=new byte[1083];
		startupStage=0;
		menuFrameDelay=70;
		soundOn=0x1;
		tapWindow=0x5;
		random=new Random();
		levelIndex=0x0;
		scrollSpeed=0x1;
		scrollInterval=0x1;
		scrollAccel=0x0;
		accelInterval=0x0;
		difficulty=0x1;
		weaponIndex=2;
		weaponCount=4;
		flashDuration=0x0;

		// Each row is a PlayerShip.init record. The three rows differ only in [0], the weapon
		// choice.
		planeConfigs=(new int[][] {
				new int[] { 0, 88, 6144, 0, 0, 0, 0, 0, 6, 6, 0, 0, 0, 5, 2000, 10, 10, 3, 3, 8, 16, 0, 0, 0, 0, 0, 0 }, new int[] { 1, 88, 6144, 0, 0, 0, 0, 0, 6, 6, 0, 0, 0, 5, 2000, 10, 10, 3, 3, 8, 16, 0, 0, 0, 0, 0, 0 }, new int[] { 2, 88, 6144, 0, 0, 0, 0, 0, 6, 6, 0, 0, 0, 5, 2000, 10, 10, 3, 3, 8, 16, 0, 0, 0, 0, 0, 0 }
		});

		scrollEvents=(new short[][][] {
				// entry: [0] trigger viewY, [1] scrollSpeed, [2] scrollInterval, [3] scrollAccel, [4] accelInterval, [5] triggered
				new short[][] { new short[] { 6100, 2, 1, 0, 0, 0 }, new short[] { 5280, 1, 1, 0, 0, 0 }, new short[] { 4680, 2, 1, 0, 0, 0 }, new short[] { 4060, 1, 1, 0, 0, 0 }, new short[] { 3560, 2, 1, 0, 0, 0 }, new short[] { 3100, 5, 1, 0, 0, 0 }, new short[] { 1500, 2, 1, 0, 0, 0 }, new short[] { 528, 1, 1, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 2, 1, 0, 0, 0 }, new short[] { 5280, 1, 1, 0, 0, 0 }, new short[] { 4680, 2, 1, 0, 0, 0 }, new short[] { 4060, 1, 1, 0, 0, 0 }, new short[] { 3560, 2, 1, 0, 0, 0 }, new short[] { 2900, 5, 1, 0, 0, 0 }, new short[] { 1500, 2, 1, 0, 0, 0 }, new short[] { 528, 1, 1, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 1, 1, 0, 0, 0 }, new short[] { 5600, 2, 1, 0, 0, 0 }, new short[] { 5100, 4, 1, 0, 0, 0 }, new short[] { 4600, 2, 1, 0, 0, 0 }, new short[] { 2100, 2, 1, 0, 0, 0 }, new short[] { 1000, 4, 1, 0, 0, 0 }, new short[] { 528, 1, 1, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 1, 1, 0, 0, 0 }, new short[] { 5000, 2, 1, 0, 0, 0 }, new short[] { 3100, 5, 1, 0, 0, 0 }, new short[] { 1800, 2, 1, 0, 0, 0 }, new short[] { 1000, 4, 1, 0, 0, 0 }, new short[] { 528, 1, 1, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 2, 1, 0, 0, 0 }, new short[] { 4000, 2, 1, 0, 0, 0 }, new short[] { 3000, 2, 1, 0, 0, 0 }, new short[] { 2800, 5, 1, 0, 0, 0 }, new short[] { 2000, 2, 1, 0, 0, 0 }, new short[] { 1000, 4, 1, 0, 0, 0 }, new short[] { 528, 1, 1, 0, 0, 0 }, }
		});
		
		// Thresholds fall within each level. updateTriggerEvents scans from the start and fires
		// only the first unfired entry per frame, so entries fire in list order.
		triggerEvents=(new short[][][] { 
				new short[][] { new short[] { 6100, 0, 0, 0 }, new short[] { 5900, 0, 0, 0 }, new short[] { 5380, 0, 0, 0 }, new short[] { 3000, 2, 0, 0 }, new short[] { 2600, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 0, 0, 0 }, new short[] { 5900, 0, 0, 0 }, new short[] { 5650, 0, 0, 0 }, new short[] { 3100, 2, 0, 0 }, new short[] { 2700, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 1, 0, 0 }, new short[] { 5700, 0, 0, 0 }, new short[] { 5550, 0, 0, 0 }, new short[] { 4500, 2, 0, 0 }, new short[] { 4000, 0, 0, 0 } },
				new short[][] { new short[] { 6100, 0, 0, 0 }, new short[] { 5900, 0, 0, 0 }, new short[] { 5650, 0, 0, 0 }, new short[] { 3100, 2, 0, 0 }, new short[] { 2900, 0, 0, 0 }, },
				new short[][] { new short[] { 6100, 0, 0, 0 }, new short[] { 5900, 0, 0, 0 }, new short[] { 5650, 0, 0, 0 }, new short[] { 3000, 2, 0, 0 }, new short[] { 2800, 0, 0, 0 } }
		});
		
		// Example: entry 30 is 524287, about 0.5×2^20, which is sin 30°.
		sineTable=(new int[] { 0, 18300, 36594, 54878, 73144, 91389, 109606, 127789, 145933, 164033, 182083, 200077, 218011,
				235878, 253673, 271391, 289026, 306573, 324027, 341382, 358634, 375776, 392803, 409711, 426494, 443147,
				459665, 476043, 492276, 508359, 524287, 540056, 555660, 571095, 586356, 601438, 616337, 631048, 645567,
				659890, 674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879, 779243, 791370, 803255, 814896,
				826289, 837430, 848315, 858943, 869308, 879409, 889242, 898805, 908093, 917105, 925837, 934288, 942453,
				950332, 957921, 965219, 972222, 978930, 985339, 991448, 997255, 1002758, 1007955, 1012846, 1017428,
				1021701, 1025662, 1029310, 1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021, 1047138,
				1047937, 1048416, 1048576
		});
		// Example: entry 45 is 1048575, just under 2^20, which is tan 45° = 1.
		angleThresholds=(new int[] { 
				0, 18302, 36617, 54953, 73323, 91738, 110209, 128748, 147367, 166078, 184892, 203822, 222881,
				242082, 261439, 280965, 300674, 320581, 340702, 361053, 381650, 402510, 423652, 445094, 466856, 488959,
				511424, 534276, 557537, 581235, 605395, 630048, 655223, 680953, 707273, 734220, 761835, 790158, 819237,
				849120, 879859, 911513, 944142, 977812, 1012598, 1048575, 1085832, 1124460, 1164561, 1206248, 1249644,
				1294883, 1342116, 1391507, 1443241, 1497521, 1554577, 1614665, 1678072, 1745123, 1816186, 1891681,
				1972084, 2057946, 2149899, 2248678, 2355140, 2470290, 2595316, 2731633, 2880938, 3045285, 3227185,
				3429737, 3656819, 3913338, 4205608, 4541881, 4933162, 5394455, 5946770, 6620448, 7461005, 8539966,
				9976534, 11985278, 14995335, 20008021, 30027287, 60072878, Integer.MAX_VALUE
		});
		
		// Set in the static block because it is final. paint also copies it into levelFont, which
		// the text wrappers measure with.
		smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
		// Filled byte by byte. decryptData treats [0] as the header tag, the next seven bytes as
		// key salt, and the rest as RC4 ciphertext ending in a SHA-1 check.
		data[0]=(byte)2;
		data[1]=(byte)-123;
		data[2]=(byte)-29;
		data[3]=(byte)-67;
		data[4]=(byte)18;
		data[5]=(byte)7;
		data[6]=(byte)65;
		data[7]=(byte)29;
		data[8]=(byte)-83;
		data[9]=(byte)-25;
		data[10]=(byte)-56;
		data[11]=(byte)-101;
		data[12]=(byte)70;
		data[13]=(byte)51;
		data[14]=(byte)95;
		data[15]=(byte)37;
		data[16]=(byte)21;
		data[17]=(byte)4;
		data[18]=(byte)-123;
		data[19]=(byte)68;
		data[20]=(byte)-112;
		data[21]=(byte)29;
		data[22]=(byte)-64;
		data[23]=(byte)-40;
		data[24]=(byte)34;
		data[25]=(byte)16;
		data[26]=(byte)-27;
		data[27]=(byte)-114;
		data[28]=(byte)68;
		data[29]=(byte)-100;
		data[30]=(byte)-84;
		data[31]=(byte)76;
		data[32]=(byte)42;
		data[33]=(byte)-110;
		data[34]=(byte)32;
		data[35]=(byte)75;
		data[36]=(byte)102;
		data[37]=(byte)27;
		data[38]=(byte)-120;
		data[39]=(byte)-56;
		data[40]=(byte)119;
		data[41]=(byte)18;
		data[42]=(byte)115;
		data[43]=(byte)-44;
		data[44]=(byte)126;
		data[45]=(byte)111;
		data[46]=(byte)-73;
		data[47]=(byte)-16;
		data[48]=(byte)-81;
		data[49]=(byte)-23;
		data[50]=(byte)83;
		data[51]=(byte)124;
		data[52]=(byte)89;
		data[53]=(byte)12;
		data[54]=(byte)-43;
		data[55]=(byte)-99;
		data[56]=(byte)-7;
		data[57]=(byte)-76;
		data[58]=(byte)0;
		data[59]=(byte)23;
		data[60]=(byte)15;
		data[61]=(byte)-36;
		data[62]=(byte)127;
		data[63]=(byte)-13;
		data[64]=(byte)89;
		data[65]=(byte)-34;
		data[66]=(byte)-17;
		data[67]=(byte)-33;
		data[68]=(byte)-127;
		data[69]=(byte)-97;
		data[70]=(byte)125;
		data[71]=(byte)71;
		data[72]=(byte)-34;
		data[73]=(byte)41;
		data[74]=(byte)-111;
		data[75]=(byte)81;
		data[76]=(byte)25;
		data[77]=(byte)-4;
		data[78]=(byte)-28;
		data[79]=(byte)106;
		data[80]=(byte)-115;
		data[81]=(byte)-89;
		data[82]=(byte)-98;
		data[83]=(byte)49;
		data[84]=(byte)-41;
		data[85]=(byte)-106;
		data[86]=(byte)50;
		data[87]=(byte)-19;
		data[88]=(byte)-48;
		data[89]=(byte)-32;
		data[90]=(byte)-82;
		data[91]=(byte)-8;
		data[92]=(byte)-31;
		data[93]=(byte)72;
		data[94]=(byte)103;
		data[95]=(byte)-49;
		data[96]=(byte)-5;
		data[97]=(byte)61;
		data[98]=(byte)-92;
		data[99]=(byte)51;
		data[100]=(byte)-59;
		data[101]=(byte)-75;
		data[102]=(byte)75;
		data[103]=(byte)53;
		data[104]=(byte)11;
		data[105]=(byte)-84;
		data[106]=(byte)-14;
		data[107]=(byte)-86;
		data[108]=(byte)-49;
		data[109]=(byte)-52;
		data[110]=(byte)75;
		data[111]=(byte)-50;
		data[112]=(byte)-107;
		data[113]=(byte)-83;
		data[114]=(byte)66;
		data[115]=(byte)119;
		data[116]=(byte)-105;
		data[117]=(byte)-46;
		data[118]=(byte)-21;
		data[119]=(byte)99;
		data[120]=(byte)53;
		data[121]=(byte)24;
		data[122]=(byte)-58;
		data[123]=(byte)-36;
		data[124]=(byte)-53;
		data[125]=(byte)73;
		data[126]=(byte)-44;
		data[127]=(byte)112;
		data[128]=(byte)-64;
		data[129]=(byte)-49;
		data[130]=(byte)15;
		data[131]=(byte)-65;
		data[132]=(byte)-45;
		data[133]=(byte)-1;
		data[134]=(byte)-63;
		data[135]=(byte)-70;
		data[136]=(byte)-65;
		data[137]=(byte)-103;
		data[138]=(byte)94;
		data[139]=(byte)39;
		data[140]=(byte)90;
		data[141]=(byte)-85;
		data[142]=(byte)-85;
		data[143]=(byte)42;
		data[144]=(byte)112;
		data[145]=(byte)96;
		data[146]=(byte)95;
		data[147]=(byte)-59;
		data[148]=(byte)34;
		data[149]=(byte)-97;
		data[150]=(byte)-57;
		data[151]=(byte)-102;
		data[152]=(byte)55;
		data[153]=(byte)92;
		data[154]=(byte)-34;
		data[155]=(byte)7;
		data[156]=(byte)110;
		data[157]=(byte)-46;
		data[158]=(byte)-95;
		data[159]=(byte)20;
		data[160]=(byte)-30;
		data[161]=(byte)-116;
		data[162]=(byte)37;
		data[163]=(byte)-101;
		data[164]=(byte)-5;
		data[165]=(byte)34;
		data[166]=(byte)116;
		data[167]=(byte)-38;
		data[168]=(byte)31;
		data[169]=(byte)-20;
		data[170]=(byte)-101;
		data[171]=(byte)72;
		data[172]=(byte)-107;
		data[173]=(byte)37;
		data[174]=(byte)-126;
		data[175]=(byte)-17;
		data[176]=(byte)114;
		data[177]=(byte)120;
		data[178]=(byte)60;
		data[179]=(byte)-75;
		data[180]=(byte)49;
		data[181]=(byte)89;
		data[182]=(byte)-88;
		data[183]=(byte)15;
		data[184]=(byte)-105;
		data[185]=(byte)-44;
		data[186]=(byte)-1;
		data[187]=(byte)37;
		data[188]=(byte)-12;
		data[189]=(byte)-11;
		data[190]=(byte)-41;
		data[191]=(byte)-118;
		data[192]=(byte)-76;
		data[193]=(byte)126;
		data[194]=(byte)43;
		data[195]=(byte)40;
		data[196]=(byte)-113;
		data[197]=(byte)-51;
		data[198]=(byte)45;
		data[199]=(byte)104;
		data[200]=(byte)-62;
		data[201]=(byte)-16;
		data[202]=(byte)42;
		data[203]=(byte)-86;
		data[204]=(byte)-44;
		data[205]=(byte)119;
		data[206]=(byte)125;
		data[207]=(byte)23;
		data[208]=(byte)-81;
		data[209]=(byte)32;
		data[210]=(byte)-122;
		data[211]=(byte)-102;
		data[212]=(byte)-26;
		data[213]=(byte)-79;
		data[214]=(byte)-95;
		data[215]=(byte)-70;
		data[216]=(byte)30;
		data[217]=(byte)90;
		data[218]=(byte)78;
		data[219]=(byte)37;
		data[220]=(byte)39;
		data[221]=(byte)-85;
		data[222]=(byte)102;
		data[223]=(byte)-6;
		data[224]=(byte)-32;
		data[225]=(byte)60;
		data[226]=(byte)63;
		data[227]=(byte)5;
		data[228]=(byte)78;
		data[229]=(byte)-74;
		data[230]=(byte)-83;
		data[231]=(byte)-30;
		data[232]=(byte)-10;
		data[233]=(byte)49;
		data[234]=(byte)-41;
		data[235]=(byte)10;
		data[236]=(byte)-76;
		data[237]=(byte)79;
		data[238]=(byte)-123;
		data[239]=(byte)-24;
		data[240]=(byte)32;
		data[241]=(byte)-75;
		data[242]=(byte)96;
		data[243]=(byte)-56;
		data[244]=(byte)-87;
		data[245]=(byte)92;
		data[246]=(byte)36;
		data[247]=(byte)89;
		data[248]=(byte)-103;
		data[249]=(byte)18;
		data[250]=(byte)-105;
		data[251]=(byte)-30;
		data[252]=(byte)18;
		data[253]=(byte)38;
		data[254]=(byte)69;
		data[255]=(byte)-80;
		data[256]=(byte)80;
		data[257]=(byte)14;
		data[258]=(byte)-47;
		data[259]=(byte)6;
		data[260]=(byte)-46;
		data[261]=(byte)5;
		data[262]=(byte)66;
		data[263]=(byte)-46;
		data[264]=(byte)-39;
		data[265]=(byte)-11;
		data[266]=(byte)-90;
		data[267]=(byte)-66;
		data[268]=(byte)26;
		data[269]=(byte)8;
		data[270]=(byte)6;
		data[271]=(byte)-17;
		data[272]=(byte)54;
		data[273]=(byte)88;
		data[274]=(byte)84;
		data[275]=(byte)23;
		data[276]=(byte)-5;
		data[277]=(byte)-47;
		data[278]=(byte)90;
		data[279]=(byte)-20;
		data[280]=(byte)-71;
		data[281]=(byte)-92;
		data[282]=(byte)-84;
		data[283]=(byte)23;
		data[284]=(byte)42;
		data[285]=(byte)-18;
		data[286]=(byte)29;
		data[287]=(byte)-55;
		data[288]=(byte)29;
		data[289]=(byte)30;
		data[290]=(byte)89;
		data[291]=(byte)-87;
		data[292]=(byte)123;
		data[293]=(byte)123;
		data[294]=(byte)63;
		data[295]=(byte)48;
		data[296]=(byte)40;
		data[297]=(byte)-20;
		data[298]=(byte)-120;
		data[299]=(byte)-55;
		data[300]=(byte)-25;
		data[301]=(byte)-72;
		data[302]=(byte)-79;
		data[303]=(byte)20;
		data[304]=(byte)21;
		data[305]=(byte)21;
		data[306]=(byte)-42;
		data[307]=(byte)82;
		data[308]=(byte)79;
		data[309]=(byte)-113;
		data[310]=(byte)29;
		data[311]=(byte)-98;
		data[312]=(byte)-110;
		data[313]=(byte)-75;
		data[314]=(byte)36;
		data[315]=(byte)68;
		data[316]=(byte)-86;
		data[317]=(byte)116;
		data[318]=(byte)66;
		data[319]=(byte)-98;
		data[320]=(byte)69;
		data[321]=(byte)84;
		data[322]=(byte)19;
		data[323]=(byte)110;
		data[324]=(byte)-122;
		data[325]=(byte)-49;
		data[326]=(byte)39;
		data[327]=(byte)-49;
		data[328]=(byte)71;
		data[329]=(byte)-34;
		data[330]=(byte)-88;
		data[331]=(byte)-123;
		data[332]=(byte)-48;
		data[333]=(byte)7;
		data[334]=(byte)-126;
		data[335]=(byte)-26;
		data[336]=(byte)107;
		data[337]=(byte)32;
		data[338]=(byte)-102;
		data[339]=(byte)-32;
		data[340]=(byte)-120;
		data[341]=(byte)36;
		data[342]=(byte)-15;
		data[343]=(byte)5;
		data[344]=(byte)-80;
		data[345]=(byte)77;
		data[346]=(byte)-23;
		data[347]=(byte)-125;
		data[348]=(byte)86;
		data[349]=(byte)22;
		data[350]=(byte)29;
		data[351]=(byte)-71;
		data[352]=(byte)104;
		data[353]=(byte)79;
		data[354]=(byte)2;
		data[355]=(byte)7;
		data[356]=(byte)94;
		data[357]=(byte)-41;
		data[358]=(byte)-29;
		data[359]=(byte)31;
		data[360]=(byte)-19;
		data[361]=(byte)-113;
		data[362]=(byte)96;
		data[363]=(byte)-91;
		data[364]=(byte)37;
		data[365]=(byte)110;
		data[366]=(byte)35;
		data[367]=(byte)-86;
		data[368]=(byte)-11;
		data[369]=(byte)108;
		data[370]=(byte)-73;
		data[371]=(byte)-66;
		data[372]=(byte)65;
		data[373]=(byte)-73;
		data[374]=(byte)-107;
		data[375]=(byte)-20;
		data[376]=(byte)-57;
		data[377]=(byte)-87;
		data[378]=(byte)59;
		data[379]=(byte)-109;
		data[380]=(byte)45;
		data[381]=(byte)-72;
		data[382]=(byte)-111;
		data[383]=(byte)70;
		data[384]=(byte)56;
		data[385]=(byte)90;
		data[386]=(byte)61;
		data[387]=(byte)-117;
		data[388]=(byte)-91;
		data[389]=(byte)66;
		data[390]=(byte)2;
		data[391]=(byte)-10;
		data[392]=(byte)116;
		data[393]=(byte)-96;
		data[394]=(byte)-72;
		data[395]=(byte)-10;
		data[396]=(byte)39;
		data[397]=(byte)3;
		data[398]=(byte)-104;
		data[399]=(byte)11;
		data[400]=(byte)121;
		data[401]=(byte)-119;
		data[402]=(byte)-74;
		data[403]=(byte)-123;
		data[404]=(byte)-47;
		data[405]=(byte)72;
		data[406]=(byte)-44;
		data[407]=(byte)-26;
		data[408]=(byte)-97;
		data[409]=(byte)66;
		data[410]=(byte)15;
		data[411]=(byte)-34;
		data[412]=(byte)-29;
		data[413]=(byte)-71;
		data[414]=(byte)52;
		data[415]=(byte)-123;
		data[416]=(byte)107;
		data[417]=(byte)-63;
		data[418]=(byte)-17;
		data[419]=(byte)-10;
		data[420]=(byte)40;
		data[421]=(byte)-104;
		data[422]=(byte)-9;
		data[423]=(byte)14;
		data[424]=(byte)3;
		data[425]=(byte)-86;
		data[426]=(byte)26;
		data[427]=(byte)58;
		data[428]=(byte)-84;
		data[429]=(byte)11;
		data[430]=(byte)66;
		data[431]=(byte)-79;
		data[432]=(byte)-41;
		data[433]=(byte)68;
		data[434]=(byte)-20;
		data[435]=(byte)38;
		data[436]=(byte)67;
		data[437]=(byte)45;
		data[438]=(byte)69;
		data[439]=(byte)78;
		data[440]=(byte)-18;
		data[441]=(byte)97;
		data[442]=(byte)-52;
		data[443]=(byte)83;
		data[444]=(byte)23;
		data[445]=(byte)19;
		data[446]=(byte)-94;
		data[447]=(byte)54;
		data[448]=(byte)59;
		data[449]=(byte)-24;
		data[450]=(byte)-86;
		data[451]=(byte)-83;
		data[452]=(byte)30;
		data[453]=(byte)-59;
		data[454]=(byte)-61;
		data[455]=(byte)66;
		data[456]=(byte)-119;
		data[457]=(byte)-115;
		data[458]=(byte)-10;
		data[459]=(byte)-17;
		data[460]=(byte)-43;
		data[461]=(byte)22;
		data[462]=(byte)99;
		data[463]=(byte)39;
		data[464]=(byte)55;
		data[465]=(byte)-101;
		data[466]=(byte)9;
		data[467]=(byte)-118;
		data[468]=(byte)-78;
		data[469]=(byte)-84;
		data[470]=(byte)-79;
		data[471]=(byte)-79;
		data[472]=(byte)-8;
		data[473]=(byte)112;
		data[474]=(byte)-65;
		data[475]=(byte)-82;
		data[476]=(byte)87;
		data[477]=(byte)72;
		data[478]=(byte)-86;
		data[479]=(byte)31;
		data[480]=(byte)-19;
		data[481]=(byte)104;
		data[482]=(byte)25;
		data[483]=(byte)21;
		data[484]=(byte)-94;
		data[485]=(byte)-49;
		data[486]=(byte)-128;
		data[487]=(byte)-109;
		data[488]=(byte)-22;
		data[489]=(byte)-15;
		data[490]=(byte)-126;
		data[491]=(byte)-87;
		data[492]=(byte)-122;
		data[493]=(byte)-63;
		data[494]=(byte)-85;
		data[495]=(byte)-118;
		data[496]=(byte)-51;
		data[497]=(byte)-95;
		data[498]=(byte)-128;
		data[499]=(byte)124;
		data[500]=(byte)2;
		data[501]=(byte)-2;
		data[502]=(byte)62;
		data[503]=(byte)-15;
		data[504]=(byte)54;
		data[505]=(byte)-126;
		data[506]=(byte)-34;
		data[507]=(byte)127;
		data[508]=(byte)-34;
		data[509]=(byte)-44;
		data[510]=(byte)7;
		data[511]=(byte)28;
		data[512]=(byte)-88;
		data[513]=(byte)79;
		data[514]=(byte)-11;
		data[515]=(byte)56;
		data[516]=(byte)17;
		data[517]=(byte)-74;
		data[518]=(byte)-80;
		data[519]=(byte)-14;
		data[520]=(byte)-42;
		data[521]=(byte)-119;
		data[522]=(byte)-67;
		data[523]=(byte)108;
		data[524]=(byte)-28;
		data[525]=(byte)56;
		data[526]=(byte)-121;
		data[527]=(byte)37;
		data[528]=(byte)34;
		data[529]=(byte)121;
		data[530]=(byte)-69;
		data[531]=(byte)-19;
		data[532]=(byte)118;
		data[533]=(byte)56;
		data[534]=(byte)-90;
		data[535]=(byte)-127;
		data[536]=(byte)7;
		data[537]=(byte)87;
		data[538]=(byte)-51;
		data[539]=(byte)-50;
		data[540]=(byte)91;
		data[541]=(byte)94;
		data[542]=(byte)-90;
		data[543]=(byte)-71;
		data[544]=(byte)-98;
		data[545]=(byte)100;
		data[546]=(byte)45;
		data[547]=(byte)125;
		data[548]=(byte)-94;
		data[549]=(byte)-112;
		data[550]=(byte)70;
		data[551]=(byte)93;
		data[552]=(byte)115;
		data[553]=(byte)-6;
		data[554]=(byte)-53;
		data[555]=(byte)-22;
		data[556]=(byte)15;
		data[557]=(byte)57;
		data[558]=(byte)55;
		data[559]=(byte)50;
		data[560]=(byte)-18;
		data[561]=(byte)-73;
		data[562]=(byte)-121;
		data[563]=(byte)-2;
		data[564]=(byte)25;
		data[565]=(byte)106;
		data[566]=(byte)119;
		data[567]=(byte)6;
		data[568]=(byte)68;
		data[569]=(byte)-49;
		data[570]=(byte)76;
		data[571]=(byte)78;
		data[572]=(byte)3;
		data[573]=(byte)57;
		data[574]=(byte)-93;
		data[575]=(byte)111;
		data[576]=(byte)34;
		data[577]=(byte)-84;
		data[578]=(byte)-27;
		data[579]=(byte)6;
		data[580]=(byte)-39;
		data[581]=(byte)62;
		data[582]=(byte)75;
		data[583]=(byte)13;
		data[584]=(byte)-35;
		data[585]=(byte)18;
		data[586]=(byte)-103;
		data[587]=(byte)-99;
		data[588]=(byte)109;
		data[589]=(byte)-98;
		data[590]=(byte)111;
		data[591]=(byte)77;
		data[592]=(byte)87;
		data[593]=(byte)34;
		data[594]=(byte)99;
		data[595]=(byte)-116;
		data[596]=(byte)75;
		data[597]=(byte)66;
		data[598]=(byte)76;
		data[599]=(byte)-68;
		data[600]=(byte)117;
		data[601]=(byte)124;
		data[602]=(byte)-91;
		data[603]=(byte)-102;
		data[604]=(byte)23;
		data[605]=(byte)99;
		data[606]=(byte)-83;
		data[607]=(byte)-52;
		data[608]=(byte)27;
		data[609]=(byte)85;
		data[610]=(byte)30;
		data[611]=(byte)-91;
		data[612]=(byte)20;
		data[613]=(byte)-30;
		data[614]=(byte)60;
		data[615]=(byte)-92;
		data[616]=(byte)125;
		data[617]=(byte)-5;
		data[618]=(byte)-72;
		data[619]=(byte)76;
		data[620]=(byte)-21;
		data[621]=(byte)-108;
		data[622]=(byte)-35;
		data[623]=(byte)-45;
		data[624]=(byte)-38;
		data[625]=(byte)50;
		data[626]=(byte)19;
		data[627]=(byte)-83;
		data[628]=(byte)-2;
		data[629]=(byte)-63;
		data[630]=(byte)77;
		data[631]=(byte)10;
		data[632]=(byte)-68;
		data[633]=(byte)-16;
		data[634]=(byte)15;
		data[635]=(byte)68;
		data[636]=(byte)-127;
		data[637]=(byte)-126;
		data[638]=(byte)-92;
		data[639]=(byte)-59;
		data[640]=(byte)-39;
		data[641]=(byte)84;
		data[642]=(byte)13;
		data[643]=(byte)-54;
		data[644]=(byte)92;
		data[645]=(byte)32;
		data[646]=(byte)30;
		data[647]=(byte)-68;
		data[648]=(byte)-27;
		data[649]=(byte)-54;
		data[650]=(byte)1;
		data[651]=(byte)18;
		data[652]=(byte)81;
		data[653]=(byte)-18;
		data[654]=(byte)-74;
		data[655]=(byte)90;
		data[656]=(byte)-72;
		data[657]=(byte)-3;
		data[658]=(byte)-40;
		data[659]=(byte)66;
		data[660]=(byte)-91;
		data[661]=(byte)-87;
		data[662]=(byte)-13;
		data[663]=(byte)-38;
		data[664]=(byte)81;
		data[665]=(byte)-59;
		data[666]=(byte)-60;
		data[667]=(byte)95;
		data[668]=(byte)-14;
		data[669]=(byte)-13;
		data[670]=(byte)57;
		data[671]=(byte)-36;
		data[672]=(byte)-82;
		data[673]=(byte)-119;
		data[674]=(byte)19;
		data[675]=(byte)57;
		data[676]=(byte)-73;
		data[677]=(byte)118;
		data[678]=(byte)-100;
		data[679]=(byte)-104;
		data[680]=(byte)-116;
		data[681]=(byte)7;
		data[682]=(byte)30;
		data[683]=(byte)32;
		data[684]=(byte)103;
		data[685]=(byte)-42;
		data[686]=(byte)29;
		data[687]=(byte)60;
		data[688]=(byte)-38;
		data[689]=(byte)50;
		data[690]=(byte)-45;
		data[691]=(byte)45;
		data[692]=(byte)14;
		data[693]=(byte)-33;
		data[694]=(byte)5;
		data[695]=(byte)47;
		data[696]=(byte)119;
		data[697]=(byte)51;
		data[698]=(byte)-15;
		data[699]=(byte)-120;
		data[700]=(byte)32;
		data[701]=(byte)-2;
		data[702]=(byte)61;
		data[703]=(byte)6;
		data[704]=(byte)98;
		data[705]=(byte)-17;
		data[706]=(byte)-60;
		data[707]=(byte)-116;
		data[708]=(byte)-71;
		data[709]=(byte)125;
		data[710]=(byte)90;
		data[711]=(byte)-98;
		data[712]=(byte)28;
		data[713]=(byte)35;
		data[714]=(byte)70;
		data[715]=(byte)107;
		data[716]=(byte)-32;
		data[717]=(byte)-3;
		data[718]=(byte)-68;
		data[719]=(byte)4;
		data[720]=(byte)90;
		data[721]=(byte)-46;
		data[722]=(byte)46;
		data[723]=(byte)-15;
		data[724]=(byte)-55;
		data[725]=(byte)-19;
		data[726]=(byte)21;
		data[727]=(byte)45;
		data[728]=(byte)-2;
		data[729]=(byte)106;
		data[730]=(byte)-121;
		data[731]=(byte)-69;
		data[732]=(byte)-80;
		data[733]=(byte)64;
		data[734]=(byte)-74;
		data[735]=(byte)-9;
		data[736]=(byte)8;
		data[737]=(byte)-103;
		data[738]=(byte)-39;
		data[739]=(byte)-95;
		data[740]=(byte)44;
		data[741]=(byte)70;
		data[742]=(byte)-87;
		data[743]=(byte)54;
		data[744]=(byte)-37;
		data[745]=(byte)-105;
		data[746]=(byte)-60;
		data[747]=(byte)96;
		data[748]=(byte)-127;
		data[749]=(byte)-33;
		data[750]=(byte)-71;
		data[751]=(byte)-101;
		data[752]=(byte)51;
		data[753]=(byte)9;
		data[754]=(byte)32;
		data[755]=(byte)-74;
		data[756]=(byte)125;
		data[757]=(byte)115;
		data[758]=(byte)116;
		data[759]=(byte)28;
		data[760]=(byte)28;
		data[761]=(byte)-124;
		data[762]=(byte)59;
		data[763]=(byte)89;
		data[764]=(byte)-74;
		data[765]=(byte)-18;
		data[766]=(byte)-99;
		data[767]=(byte)-21;
		data[768]=(byte)-8;
		data[769]=(byte)49;
		data[770]=(byte)-100;
		data[771]=(byte)61;
		data[772]=(byte)-36;
		data[773]=(byte)127;
		data[774]=(byte)8;
		data[775]=(byte)15;
		data[776]=(byte)-39;
		data[777]=(byte)96;
		data[778]=(byte)-127;
		data[779]=(byte)73;
		data[780]=(byte)20;
		data[781]=(byte)27;
		data[782]=(byte)-102;
		data[783]=(byte)-14;
		data[784]=(byte)-23;
		data[785]=(byte)90;
		data[786]=(byte)-16;
		data[787]=(byte)43;
		data[788]=(byte)2;
		data[789]=(byte)121;
		data[790]=(byte)-93;
		data[791]=(byte)20;
		data[792]=(byte)28;
		data[793]=(byte)41;
		data[794]=(byte)-78;
		data[795]=(byte)-28;
		data[796]=(byte)33;
		data[797]=(byte)50;
		data[798]=(byte)47;
		data[799]=(byte)-88;
		data[800]=(byte)79;
		data[801]=(byte)-61;
		data[802]=(byte)0;
		data[803]=(byte)30;
		data[804]=(byte)77;
		data[805]=(byte)-1;
		data[806]=(byte)-127;
		data[807]=(byte)-83;
		data[808]=(byte)-85;
		data[809]=(byte)4;
		data[810]=(byte)42;
		data[811]=(byte)-44;
		data[812]=(byte)59;
		data[813]=(byte)-9;
		data[814]=(byte)56;
		data[815]=(byte)4;
		data[816]=(byte)-51;
		data[817]=(byte)12;
		data[818]=(byte)-9;
		data[819]=(byte)-50;
		data[820]=(byte)-7;
		data[821]=(byte)-16;
		data[822]=(byte)60;
		data[823]=(byte)53;
		data[824]=(byte)84;
		data[825]=(byte)-127;
		data[826]=(byte)-29;
		data[827]=(byte)76;
		data[828]=(byte)-87;
		data[829]=(byte)-48;
		data[830]=(byte)-88;
		data[831]=(byte)81;
		data[832]=(byte)-33;
		data[833]=(byte)-14;
		data[834]=(byte)-34;
		data[835]=(byte)-99;
		data[836]=(byte)-2;
		data[837]=(byte)120;
		data[838]=(byte)-127;
		data[839]=(byte)16;
		data[840]=(byte)5;
		data[841]=(byte)110;
		data[842]=(byte)55;
		data[843]=(byte)89;
		data[844]=(byte)-28;
		data[845]=(byte)115;
		data[846]=(byte)-94;
		data[847]=(byte)-38;
		data[848]=(byte)63;
		data[849]=(byte)103;
		data[850]=(byte)119;
		data[851]=(byte)29;
		data[852]=(byte)-4;
		data[853]=(byte)-124;
		data[854]=(byte)31;
		data[855]=(byte)73;
		data[856]=(byte)57;
		data[857]=(byte)2;
		data[858]=(byte)113;
		data[859]=(byte)30;
		data[860]=(byte)73;
		data[861]=(byte)-66;
		data[862]=(byte)32;
		data[863]=(byte)107;
		data[864]=(byte)-85;
		data[865]=(byte)-48;
		data[866]=(byte)45;
		data[867]=(byte)30;
		data[868]=(byte)23;
		data[869]=(byte)-33;
		data[870]=(byte)49;
		data[871]=(byte)-56;
		data[872]=(byte)-58;
		data[873]=(byte)118;
		data[874]=(byte)-5;
		data[875]=(byte)-27;
		data[876]=(byte)-39;
		data[877]=(byte)49;
		data[878]=(byte)-47;
		data[879]=(byte)44;
		data[880]=(byte)89;
		data[881]=(byte)-121;
		data[882]=(byte)-125;
		data[883]=(byte)1;
		data[884]=(byte)-29;
		data[885]=(byte)-122;
		data[886]=(byte)-64;
		data[887]=(byte)90;
		data[888]=(byte)99;
		data[889]=(byte)109;
		data[890]=(byte)63;
		data[891]=(byte)-55;
		data[892]=(byte)-106;
		data[893]=(byte)-114;
		data[894]=(byte)-25;
		data[895]=(byte)-83;
		data[896]=(byte)84;
		data[897]=(byte)-32;
		data[898]=(byte)-119;
		data[899]=(byte)17;
		data[900]=(byte)-70;
		data[901]=(byte)-115;
		data[902]=(byte)55;
		data[903]=(byte)19;
		data[904]=(byte)8;
		data[905]=(byte)103;
		data[906]=(byte)42;
		data[907]=(byte)-118;
		data[908]=(byte)30;
		data[909]=(byte)7;
		data[910]=(byte)-45;
		data[911]=(byte)27;
		data[912]=(byte)-121;
		data[913]=(byte)46;
		data[914]=(byte)70;
		data[915]=(byte)108;
		data[916]=(byte)76;
		data[917]=(byte)28;
		data[918]=(byte)-63;
		data[919]=(byte)-13;
		data[920]=(byte)95;
		data[921]=(byte)-110;
		data[922]=(byte)-125;
		data[923]=(byte)40;
		data[924]=(byte)19;
		data[925]=(byte)42;
		data[926]=(byte)60;
		data[927]=(byte)104;
		data[928]=(byte)126;
		data[929]=(byte)1;
		data[930]=(byte)120;
		data[931]=(byte)45;
		data[932]=(byte)96;
		data[933]=(byte)78;
		data[934]=(byte)-81;
		data[935]=(byte)94;
		data[936]=(byte)78;
		data[937]=(byte)-54;
		data[938]=(byte)2;
		data[939]=(byte)19;
		data[940]=(byte)88;
		data[941]=(byte)68;
		data[942]=(byte)-19;
		data[943]=(byte)-113;
		data[944]=(byte)-119;
		data[945]=(byte)48;
		data[946]=(byte)86;
		data[947]=(byte)76;
		data[948]=(byte)-56;
		data[949]=(byte)-22;
		data[950]=(byte)60;
		data[951]=(byte)80;
		data[952]=(byte)-76;
		data[953]=(byte)-71;
		data[954]=(byte)-67;
		data[955]=(byte)-95;
		data[956]=(byte)-62;
		data[957]=(byte)70;
		data[958]=(byte)-12;
		data[959]=(byte)-54;
		data[960]=(byte)-121;
		data[961]=(byte)-124;
		data[962]=(byte)-60;
		data[963]=(byte)80;
		data[964]=(byte)126;
		data[965]=(byte)119;
		data[966]=(byte)49;
		data[967]=(byte)-70;
		data[968]=(byte)-41;
		data[969]=(byte)114;
		data[970]=(byte)82;
		data[971]=(byte)29;
		data[972]=(byte)-109;
		data[973]=(byte)-97;
		data[974]=(byte)-58;
		data[975]=(byte)103;
		data[976]=(byte)-117;
		data[977]=(byte)15;
		data[978]=(byte)-96;
		data[979]=(byte)-44;
		data[980]=(byte)-31;
		data[981]=(byte)127;
		data[982]=(byte)-48;
		data[983]=(byte)-115;
		data[984]=(byte)-9;
		data[985]=(byte)-67;
		data[986]=(byte)4;
		data[987]=(byte)72;
		data[988]=(byte)95;
		data[989]=(byte)37;
		data[990]=(byte)20;
		data[991]=(byte)-93;
		data[992]=(byte)120;
		data[993]=(byte)2;
		data[994]=(byte)80;
		data[995]=(byte)-30;
		data[996]=(byte)-81;
		data[997]=(byte)-119;
		data[998]=(byte)30;
		data[999]=(byte)-14;
		data[1000]=(byte)112;
		data[1001]=(byte)119;
		data[1002]=(byte)90;
		data[1003]=(byte)-70;
		data[1004]=(byte)-17;
		data[1005]=(byte)33;
		data[1006]=(byte)51;
		data[1007]=(byte)41;
		data[1008]=(byte)-49;
		data[1009]=(byte)4;
		data[1010]=(byte)7;
		data[1011]=(byte)124;
		data[1012]=(byte)40;
		data[1013]=(byte)97;
		data[1014]=(byte)-77;
		data[1015]=(byte)-5;
		data[1016]=(byte)111;
		data[1017]=(byte)-127;
		data[1018]=(byte)84;
		data[1019]=(byte)-128;
		data[1020]=(byte)2;
		data[1021]=(byte)-109;
		data[1022]=(byte)-33;
		data[1023]=(byte)92;
		data[1024]=(byte)-114;
		data[1025]=(byte)125;
		data[1026]=(byte)102;
		data[1027]=(byte)-126;
		data[1028]=(byte)-118;
		data[1029]=(byte)43;
		data[1030]=(byte)87;
		data[1031]=(byte)38;
		data[1032]=(byte)34;
		data[1033]=(byte)124;
		data[1034]=(byte)-9;
		data[1035]=(byte)-15;
		data[1036]=(byte)-49;
		data[1037]=(byte)-123;
		data[1038]=(byte)27;
		data[1039]=(byte)-73;
		data[1040]=(byte)-16;
		data[1041]=(byte)-60;
		data[1042]=(byte)-24;
		data[1043]=(byte)-19;
		data[1044]=(byte)94;
		data[1045]=(byte)12;
		data[1046]=(byte)-107;
		data[1047]=(byte)-80;
		data[1048]=(byte)47;
		data[1049]=(byte)18;
		data[1050]=(byte)66;
		data[1051]=(byte)97;
		data[1052]=(byte)21;
		data[1053]=(byte)-36;
		data[1054]=(byte)37;
		data[1055]=(byte)-7;
		data[1056]=(byte)-13;
		data[1057]=(byte)86;
		data[1058]=(byte)-123;
		data[1059]=(byte)-38;
		data[1060]=(byte)115;
		data[1061]=(byte)107;
		data[1062]=(byte)95;
		data[1063]=(byte)111;
		data[1064]=(byte)89;
		data[1065]=(byte)-114;
		data[1066]=(byte)-32;
		data[1067]=(byte)95;
		data[1068]=(byte)113;
		data[1069]=(byte)-101;
		data[1070]=(byte)-80;
		data[1071]=(byte)-98;
		data[1072]=(byte)-5;
		data[1073]=(byte)-67;
		data[1074]=(byte)-83;
		data[1075]=(byte)-69;
		data[1076]=(byte)-124;
		data[1077]=(byte)16;
		data[1078]=(byte)-29;
		data[1079]=(byte)-117;
		data[1080]=(byte)-39;
		data[1081]=(byte)54;
		data[1082]=(byte)-50;
	}

	/**
	 * Normal game entry. It sets menu defaults, builds the UI sprite and animation tables, loads
	 * data and images, shows the canvas and starts the loop thread.
	 */
	public GameCanvas(Midlet app)
	{
		this.running=true;
		this.keyLocked=false;
		this.lastKeyCode=0;
		this.menuCursor=0;
		// The order must match the cases in handleMainMenuKey: 0 start, 1 continue, 2 settings, 3
		// help, 4 about, 5 scores, 6 quit.
		this.menuItems=(new String[] { "任务开始", "继续", "设置", "帮助", "关于", "排行榜", "退出" });
		this.pauseCursor=0;
		this.pauseItems=(new String[] { "继续", "主菜单", "帮助" });
		this.missionComplete=false;
		this.qualifyRank=-1;
		// 27 entries, with index 0 as the blank. initialIndexes holds indexes into this array.
		this.initialLetters=(new String[] { "_", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" });
		this.weaponFrame=0;
		this.countdown=-1;
		this.missionPhase=0;
		this.introFrame=0;
		this.helpShown=false;
		this.flashFrame=0;
		this.flashTimer=0;
		this.cloudX=0;
		this.cloudY=0;
		this.cloudOffsetX=0;
		this.cloudOffsetY=0;
		this.helpReady=false;
		this.hasSave=false;
		// Indexed by uiSprites[*][0]. For example, row 24 uses image 3, "/uires/u1".
		this.menuImagePaths=(new String[] { "/uires/ui1", "/uires/ui2", "/uires/ui3", "/uires/u1", "/uires/box" });
		this.uiSprites=(new short[][] {
				new short[] { 0, 0, 0, 0x80, 0x80 },
				new short[] { 1, 0, 0, 8, 8 },
				new short[] { 1, 9, 0, 8, 8 },
				new short[] { 0, 0x2a, 0x2c, 0x56, 0x53 },
				new short[] { 0, 0x44, 0x41, 0x3c, 0x3f },
				new short[] { 0, 0x58, 0x52, 0x28, 0x29 },
				new short[] { 2, 0, 0, 0x56, 0x15 },
				new short[] { 2, 0, 0x1a, 0x15, 5 },
				new short[] { 0, 0, 0x2d, 0x53, 0x53 },
				new short[] { 0, 0, 0x4e, 0x32, 0x32 },
				new short[] { 0, 0, 0x5d, 0x23, 0x23 },
				new short[] { 2, 0x15, 0x17, 0x15, 0x10 },
				new short[] { 0, 0, 0, 0x53, 0x53 },
				new short[] { 0, 0, 0, 0x32, 0x32 },
				new short[] { 0, 0, 0, 0x23, 0x23 },
				new short[] { 2, 0x2a, 0x16, 0x15, 0x12 },
				new short[] { 0, 0x22, 0, 0x53, 0x53 },
				new short[] { 0, 0x4b, 0, 0x32, 0x32 },
				new short[] { 0, 0x51, 0, 0x23, 0x23 },
				new short[] { 2, 0x3f, 0x15, 0x13, 0x13 },
				new short[] { 0, 0x22, 0x24, 0x53, 0x53 },
				new short[] { 0, 0x39, 0x33, 0x32, 0x32 },
				new short[] { 0, 0x44, 0x3c, 0x23, 0x23 },
				new short[] { 2, 0x52, 0x15, 0x15, 0x13 },
				new short[] { 3, 0, 0, 0x80, 0x80 },
				new short[] { 4, 0, 0, 0x39, 0x31 },
				new short[] { 4, 0, 0x0d, 1, 9 },
				new short[] { 4, 0x1b, 1, 8, 1 }
				});

		// Example: anim 2, group 0, frame 0 has 24 shorts, so drawAnimFrame draws 8 parts centred
		// around (64, 103).
		this.animFrames=(new short[][][][] {
				new short[][][] {
					new short[][] {
						new short[] { 0, 0, 0, 1, 44, 38 }, new short[] { 0, 0, 0, 2, 44, 38 }, new short[] { 0, 0, 0, 1, 44, 38 }, new short[] { 0, 0, 0, 2, 44, 38 }, new short[] { 0, 0, 0, 1, 44, 38 }, new short[] { 0, 0, 0, 2, 44, 38 }, new short[] { 0, 0, 0, 1, 44, 38 }, new short[] { 0, 0, 0, 2, 44, 38 }, new short[] { 3, 0, 0, 1, 22, 17 }, new short[] { 4, 0, 0, 2, 9, 5 }, new short[] { 5, 0, 0, 1, -1, -1 }, new short[] { 6, -13, 1, 7, 47, 1 } },
					new short[][] {
						new short[] { 0, 0, 0, 1, -41, 36 }, new short[] { 0, 0, 0, 2, -41, 36 }, new short[] { 0, 0, 0, 1, -41, 36 }, new short[] { 0, 0, 0, 2, -41, 36 }, new short[] { 0, 0, 0, 1, -41, 36 }, new short[] { 0, 0, 0, 2, -41, 36 }, new short[] { 0, 0, 0, 1, -41, 36 }, new short[] { 0, 0, 0, 2, -41, 36 }, new short[] { 8, 0, 0, 1, -19, 14 }, new short[] { 9, 0, 0, 2, -3, -3 }, new short[] { 10, 0, 0, 1, 5, -10 }, new short[] { 11, 47, 1, 6, -13, 1 } },
					new short[][] {
						new short[] { 0, 0, 0, 1, -38, -37 }, new short[] { 0, 0, 0, 2, -38, -37 }, new short[] { 0, 0, 0, 1, -38, -37 }, new short[] { 0, 0, 0, 2, -38, -37 }, new short[] { 0, 0, 0, 1, -38, -37 }, new short[] { 0, 0, 0, 2, -38, -37 }, new short[] { 0, 0, 0, 1, -38, -37 }, new short[] { 0, 0, 0, 2, -38, -37 }, new short[] { 12, 0, 0, 1, -15, -14 }, new short[] { 13, 0, 0, 2, 1, 1 }, new short[] { 14, 0, 0, 1, 10, 11 }, new short[] { 6, -13, 1, 15, 47, 1 } },
					new short[][] {
						new short[] { 0, 0, 0, 1, 32, -44 }, new short[] { 0, 0, 0, 2, 32, -44 }, new short[] { 0, 0, 0, 1, 32, -44 }, new short[] { 0, 0, 0, 2, 32, -44 }, new short[] { 0, 0, 0, 1, 32, -44 }, new short[] { 0, 0, 0, 2, 32, -44 }, new short[] { 0, 0, 0, 1, 32, -44 }, new short[] { 0, 0, 0, 2, 32, -44 }, new short[] { 16, 0, 0, 1, 21, -20 }, new short[] { 17, 0, 0, 2, -4, -4 }, new short[] { 18, 0, 0, 1, 0, 5 }, new short[] { 19, 47, 1, 6, -13, 1 } },
					new short[][] {
						new short[] { 0, 0, 0, 1, 18, 10 }, new short[] { 0, 0, 0, 2, 18, 10 }, new short[] { 0, 0, 0, 1, 18, 10 }, new short[] { 0, 0, 0, 2, 18, 10 }, new short[] { 0, 0, 0, 1, 18, 10 }, new short[] { 0, 0, 0, 2, 18, 10 }, new short[] { 0, 0, 0, 1, 18, 10 }, new short[] { 0, 0, 0, 2, 18, 10 }, new short[] { 20, 0, 0, 1, 7, -4 }, new short[] { 21, 0, 0, 2, 1, -1 }, new short[] { 22, 0, 0, 1, -3, -2 }, new short[] { 23, 47, 1, 6, -13, 1 } } 
				},
				new short[][][] {
					new short[][] { new short[] { 6, -13, 1, 7, 47, 1 }, },
					new short[][] { new short[] { 11, 47, 1, 6, -13, 1 }, },
					new short[][] { new short[] { 6, -13, 1, 15, 47, 1 }, },
					new short[][] { new short[] { 19, 47, 1, 6, -13, 1 }, },
					new short[][] { new short[] { 23, 47, 1, 6, -13, 1 } } 
				},
				new short[][][] { // 2: weapon selection
					new short[][] { new short[] { 24, 0, 0, 25, 37, -1, 26, 43, 33, 26, 37, 33, 26, 40, 33, 26, 38, -34, 26, 35, -34, 26, 41, -34 }, new short[] { 24, 0, 0, 25, 37, -1, 26, 43, 35, 26, 37, 35, 26, 40, 35, 26, 38, -36, 26, 35, -36, 26, 41, -36 }, new short[] { 24, 0, 0, 25, 37, -1, 26, 43, 37, 26, 37, 37, 26, 40, 37, 26, 38, -38, 26, 35, -38, 26, 41, -38 }, },
					new short[][] { new short[] { 24, 0, 0, 25, -37, -3, 26, -39, 32, 26, -42, 32, 26, -36, 32, 26, -38, -35, 26, -44, -35, 26, -41, -35 }, new short[] { 24, 0, 0, 25, -37, -3, 26, -39, 34, 26, -42, 34, 26, -36, 34, 26, -38, -37, 26, -44, -37, 26, -41, -37 }, new short[] { 24, 0, 0, 25, -37, -3, 26, -39, 36, 26, -42, 36, 26, -36, 36, 26, -38, -39, 26, -44, -39, 26, -41, -39 }, },
					new short[][] { new short[] { 24, 0, 0, 25, -3, 33, 27, -42, 36, 27, -42, 33, 27, -42, 39, 27, 35, 36, 27, 35, 33, 27, 35, 39 }, new short[] { 24, 0, 0, 25, -3, 33, 27, -44, 36, 27, -44, 33, 27, -44, 39, 27, 37, 36, 27, 37, 33, 27, 37, 39 }, new short[] { 24, 0, 0, 25, -3, 33, 27, -46, 36, 27, -46, 33, 27, -46, 39, 27, 39, 36, 27, 39, 33, 27, 39, 39 }, },
					new short[][] { new short[] { 24, 0, 0, 25, 0, -40, 27, 37, -42, 27, 37, -45, 27, 37, -39, 27, -38, -39, 27, -38, -45, 27, -38, -42 }, new short[] { 24, 0, 0, 25, 0, -40, 27, 39, -42, 27, 39, -45, 27, 39, -39, 27, -40, -39, 27, -40, -45, 27, -40, -42 }, new short[] { 24, 0, 0, 25, 0, -40, 27, 41, -42, 27, 41, -45, 27, 41, -39, 27, -42, -39, 27, -42, -45, 27, -42, -42 }, } 
				} 
		});
		String[] cheatNames = { "\u76f4\u63a5\u8fc7\u5173", "\u4fee\u590d\u6218\u673a", "\u6700\u5f3a\u706b\u529b",
				"\u706b\u529b\u652f\u63f4" };
		// Full-screen mode is set before loadResources so the canvas size is final before anything
		// is drawn.
		setFullScreenMode(true);
		loadResources();
		Display.getDisplay(app).setCurrent(this);
		// The thread is started last, after the data tables and the splash image exist, because
		// run immediately calls updateState and repaint.
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	/**
	 * During startup it draws only the splash and decodes one token per call. After that it clears
	 * the screen and the buffer, draws the current screen into the buffer, and copies the buffer
	 * to x=24.
	 */
	public final void paint(Graphics g)
	{
		if (startupStage < 1)
		{
			// The 32 serviced repaints of the startup loop are more than the 20 calls needed to
			// decode every token, as long as the canvas is shown.
			if (titleDecodeIndex < verifyTokens.length)
			{
				verifyTokens[titleDecodeIndex] = decodeString(verifyTokens[titleDecodeIndex]);
				titleDecodeIndex++;
			}
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			if (splashImage != null) {
				// Anchor 3 is HCENTER|VCENTER, so the splash is centred on the screen.
				g.drawImage(splashImage, getWidth()/2, getHeight()/2, 3);
			}
			return;
		}
		// 0xB0×0xCE is 176×206, the full screen area. The buffer is cleared only over its own 128
		// width.
		fillScreenRect(0, 0, 0xB0, 0xCE, g, 0);
		fillScreenRect(0, 0, 0x80, 0xCE, offscreenGraphics, 0);
		offscreenGraphics.setColor(0XFFFFFF);
		offscreenGraphics.setFont(smallFont);
		levelFont = smallFont;
		switch(screenState)
		{
		case 0:
			drawBackdrop(offscreenGraphics,g);
			break;
		case 1:
			drawMenu(offscreenGraphics,g);
			break;
		case 2:
			drawGame(offscreenGraphics);
		}
		// Placing the 128-wide buffer at x=24 centres it within 176 pixels. The screens that also
		// draw straight to g use x=0 and offset their buffer drawing by -24 to line up.
		g.drawImage(offscreenImage, 24, 0, 0);
		
	}
	
	/**
	 * Runs once per loop frame, before repaint. screenState 3 re-enters the menu.
	 */
	public final void updateState()
	{
		
		frameCounter++;
		switch(screenState)
		{
		case 0:
			finishSplash();
			break;
		case 1:
			updateMenu();
			break;
		case 2:
			updateStage();
			break;
		case 3:
			gotoMenu();
			break;
		}

	}

	/**
	 * Has two modes chosen by startupStage. The startup branch runs the timed splash and hands
	 * control to the midlet. The main branch loops until running is false.
	 */
	public final void run()
	{
		if (startupStage < 1) {
	        // While the canvas is not shown, the loop spins without adding time, so the splash
	        // lasts 32 shown frames however long it is hidden.
	        while (elapsedMs < runLimitMs) {
	            if (isShown()) {
	                long m = System.currentTimeMillis();
	                tick();
	  				repaint();
	  				serviceRepaints();
	  				// f is how long the frame took. The sleep pads the frame to frameDelayMs, and
	  				// elapsedMs advances by the nominal step either way.
	  				int f = (int)(System.currentTimeMillis() - m);
	                if (f < frameDelayMs) {
	                    try {
	                        Thread.sleep(frameDelayMs - f);
	                    } catch (Exception ex) {}
	                    elapsedMs += frameDelayMs;
	                } else {
	                    elapsedMs += frameDelayMs;
	                }
	            }
	        }
	  				// Raising the stage to 1 unlocks openResource and activeDisplayable. This must
	  				// happen before launchMidlet, whose code presumably loads resources.
	  				markReady();
	  				try {
	                    launchMidlet();
	                } catch (Exception ex2) {}
	  				return;
		}
		long frameTime = 0;
		long startTime = 0;
		while (running)
		{
			frameTime=0;
			startTime=System.currentTimeMillis();
			// If a key event is in progress, this frame skips input and logic but still sleeps.
			if(!this.keyLocked)
			{
				// Edges must be computed before updateState so that isKeyPressed reflects this
				// frame's presses.
				updateKeyEdges();
				updateState();

				repaint();
				serviceRepaints();
			}
			long endTime=System.currentTimeMillis();
			frameTime=endTime-startTime;
			// There is no catch-up. A frame slower than menuFrameDelay simply starts the next one
			// at once.
			if(frameTime<menuFrameDelay)
			{
				try
				{
					Thread.sleep(menuFrameDelay-frameTime);
				} catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	/**
	 * The absolute value makes every code positive, so a negative soft-key code such as -6 is
	 * handled as 6. Handlers see the same positive value.
	 */
	public final void keyPressed(int k)
	{
		this.keyLocked=true;
		this.lastKeyCode=Math.abs(k);
		this.keyState |= keyCodeToMask(lastKeyCode);
		this.keyLocked=false;
		// Menu and game screens act on the press at once, outside the frame loop. Held-key logic
		// uses keyState instead.
		switch(this.screenState)
		{
		case 1:
			handleMenuKey(lastKeyCode);
			return;
		case 2:
			handleGameKey(lastKeyCode);
			break;
		}
	}
	
	/**
	 * Repeats only re-set the held bit. They do not reach the screen handlers.
	 */
	public final void keyRepeated(int k)
	{
		this.lastKeyCode=Math.abs(k);
		this.keyState |= keyCodeToMask(lastKeyCode);
	}
	
	/**
	 * Clearing the single bit and then zeroing the whole mask leaves nothing held. updateKeyEdges
	 * recomputes keysReleased from prevKeys on the next frame and overwrites the bit set here.
	 */
	public final void keyReleased(int k)
	{
		this.lastKeyCode=Math.abs(k);
		this.keyState &= ~keyCodeToMask(lastKeyCode);
		this.keysReleased |= keyCodeToMask(lastKeyCode);
		this.keyState=0;
	}
	
	/**
	 * Called from showNotify so that keys held across an interruption do not stay down.
	 */
	public static final void resetInput()
	{
		tapTimer=0;
		prevKeys=0;
		lastTapKeys=0;
		keysDoubleTap=0;
		keysReleased=0;
		keysPressed=0;
		keyState=0;
	}

	/**
	 * Derives per-frame edges from keyState. Example: a press at frame t sets lastTapKeys and
	 * zeroes tapTimer. If the same mask is pressed again 3 frames later (3 < tapWindow of 5),
	 * keysDoubleTap gets that mask and lastTapKeys is cleared, so a third press starts over.
	 */
	private static void updateKeyEdges()
	{
	  // Counts every frame, including frames with no press, so the tap window is measured in
	  // frames.
	  tapTimer += 1;

	  keysPressed = ~prevKeys & keyState;

	  keysReleased = prevKeys & ~keyState;

	  prevKeys = keyState;
	  if (keysPressed != 0)
	  {
	    // The match needs the exact same mask. A press of two keys together does not pair with a
	    // single-key press.
	    if ((lastTapKeys != 0) && (tapTimer < tapWindow) && (lastTapKeys == keysPressed))
	    {
	      keysDoubleTap = keysPressed;
	      lastTapKeys = 0;
	    }
	    else
	    {
	      tapTimer = 0;
	      keysDoubleTap = 0;
	      lastTapKeys = keysPressed;
	    }
	  }
	  else if (keysDoubleTap != 0) {
	    keysDoubleTap = 0;
	  }
	}

	/**
	 * True if any bit of mask is currently held.
	 */
	public static final boolean isKeyHeld(int mask)
	{
	  if ((keyState & mask) != 0)
	    return true;
	  return false;
	}

	/**
	 * True only on the frame a bit in mask went from up to down.
	 */
	public static final boolean isKeyPressed(int mask)
	{
	  if ((keysPressed & mask) != 0)
	    return true;
	  return false;
	}

	/**
	 * Maps a key code to one bit. For example, 1→1, 6→2, 2→4, 5→8, 8 or 20→16, 21→bit 20, 22→bit
	 * 21, digits→bits 8..17, * and # →bits 18 and 19. Unknown codes give 0 and change nothing.
	 */
	private int keyCodeToMask(int keyCode)
	{
		switch(keyCode)
		{
		case -7:
			return 2097152;
		case -6:
			return 1048576;
		case -5:
			return 16;
		case -4:
			return 8;
		case -3:
			return 4;
		case -2:
			return 2;
		case -1:
			return 1;
		case 1:
			return 1;
		case 2:
			return 4;
		case 5:
			return 8;
		case 6:
			return 2;
		case 8:
			return 16;
		case 10:
			return 32;
		case 20:
			return 16;
		case 21:
			return 1048576;
		case 22:
			return 2097152;
		case KEY_POUND:
			return 524288;
		case KEY_STAR:
			return 262144;
		case KEY_NUM0:
			return 131072;
		case KEY_NUM1:
			return 256;
		case KEY_NUM2:
			return 512;
		case KEY_NUM3:
			return 1024;
		case KEY_NUM4:
			return 2048;
		case KEY_NUM5:
			return 4096;
		case KEY_NUM6:
			return 8192;
		case KEY_NUM7:
			return 16384;
		case KEY_NUM8:
			return 32768;
		case KEY_NUM9:
			return 65536;
		}
	    return 0;
	}
	
	/**
	 * The map loaders fill the GameData tables before levelData and the sound player are needed.
	 * Each loader reads through openResource, which yields null before startupStage 1; the loader
	 * then fails on its first read and returns without tables.
	 */
	public final void loadResources()
	{
		
		// 128×206 matches the 128 and 206 used for every clip, screen test and spawn edge in this
		// class.
		this.offscreenImage=Image.createImage(128,206);
		this.offscreenGraphics=offscreenImage.getGraphics();
		loadNpcItemData();
		loadPlaytimeData();
		loadActionList();
		loadPathData();
		loadAmmoData();
		loadLevelData();
		loadNpcItemIndex();
		soundPlayer=new MidiPlayer();
		if(this.backgroundImage==null)
			this.backgroundImage=loadImage("/res/miglogo");
		this.frameCounter=0;
		this.screenState=0;
	}
	
	/**
	 * The 24th value of the chosen row is passed separately. This must run after weaponIndex has
	 * been settled to 0..2 by countdownTransition.
	 */
	public final void createPlayer()
	{
		player=new PlayerShip();
		player.init(planeConfigs[weaponIndex], planeConfigs[weaponIndex][24]);
	}
	
	public final void releaseSplash()
	{
		backgroundImage=null;
		System.gc();
	}
	
	/**
	 * Holds the splash for 21 frames, about 1.5 s at 70 ms, then drops its image and opens the
	 * menu.
	 */
	public final void finishSplash()
	{
		if(!(this.frameCounter>20))
			return;
		releaseSplash();
		enterMainMenu();
	}
	
	/**
	 * Draws the same image to both surfaces. The -24 in the buffer cancels the +24 applied when
	 * the buffer is copied out, so both layers line up on screen.
	 */
	public final void drawBackdrop(Graphics og,Graphics g)
	{
		og.drawImage(backgroundImage,-24,0,0);
		g.drawImage(backgroundImage, 0, 0, 0);
	}
	
	public final void collectGarbage()
	{
		System.gc();
	}
	
	/**
	 * Reached through screenState 3. It collects garbage before the menu loads its images.
	 */
	public final void gotoMenu()
	{
		frameCounter += 1;
		collectGarbage();
		enterMainMenu();
	}
	
	/**
	 * Frees the map buffers, loads the menu image only if it is not already held, refreshes
	 * hasSave, and opens the main menu with subState -1.
	 */
	public final void enterMainMenu()
	{
		TileMap.releaseBuffers();
		this.frameCounter=0;
		this.screenState=1;
		if(this.backgroundImage==null)
		this.backgroundImage=loadImage("/res/menu");
		loadMenuImages();
		checkSaveExists();
		showMainMenu();
	}
	
	public final void releaseBackground()
	{
		backgroundImage=null;
		System.gc();
	}
	
	/**
	 * Only weapon select does per-frame work. Every other menu reacts to keys alone.
	 */
	public final void updateMenu()
	{
		switch(this.subState)
		{
		case -1:
			// 主菜单
			break;
		case 0:
			// 占位
			break;
		case 2:
			// 设置
			break;
		case 3:
			// 帮助
			break;
		case 4:
			// 关于
			break;
		case 8:
			// 武器选择
			countdownTransition();
			break;
		}
	}
	
	/**
	 * Case 5 (scores) has no update case above, because its state changes only on keys.
	 */
	public final void drawMenu(Graphics og,Graphics g)
	{
		switch(this.subState)
		{
		case -1:
			drawMainMenu(og,g);
			break;
		case 0:
			drawPlaceholder(og);
			break;
		case 2:
			drawSettings(og,g);
			break;
		case 3:
			drawHelp(og,g);
			break;
		case 4:
			drawAbout(og,g);
			break;
		case 5:
			drawScores(og,g);
			break;
		case 8:
			drawWeaponSelect(og);
			break;
		}
	}
	
	/**
	 * Case 0 deliberately ignores keys.
	 */
	public final void handleMenuKey(int key)
	{
		switch(this.subState)
		{
		case -1:
			handleMainMenuKey(key);
			return;
		case 0:
			return;
		case 2:
			handleSettingsKey(key);
			return;
		case 3:
			handleHelpKey(key);
			return;
		case 4:
			handleAboutKey(key);
			return;
		case 5:
			handleScoreKey(key);
			return;
		case 8:
			handleWeaponKey(key);
			return;
		}
	}
	
	/**
	 * A new game starts from level 0 at difficulty 1. "Continue" instead reads these two values
	 * from the level store.
	 */
	public final void resetLevelCounters()
	{
		
		levelIndex=0;
			difficulty=1;
	}

	public final void continueGame()
	{
		
		loadLevelProgress();
	}

	/**
	 * screenState becomes 2 with subState 0 (set by loadGameAssets), so the next frame's
	 * updateStage runs loadLevel.
	 */
	public final void startNewGame()
	{
		createPlayer();
		frameCounter = 0;
		loadGameAssets();
		screenState=2;
	}

	/**
	 * subState 4, the pause screen, has no case, so play is frozen while paused.
	 */
	public final void updateStage()
	{
		switch(this.subState)
		{
		case 0:
			// 关卡加载
			loadLevel();
			break;
		case 1:
			updatePlay();
			break;
		case 2:
			updateLevelIntro();
			break;
		case 3:
			updateMissionEnd();
			break;
		}
	}
	
	public final void drawGame(Graphics g)
	{
		switch(this.subState)
		{
		case 0:
			drawLoadBar(g);
			break;
		case 1:
			drawLevelFrame(g);
			break;
		case 2:
			drawLevelIntro(g);
			break;
		case 3:
			drawMissionEnd(g);
			break;
		case 4:
			drawPause(g);
			break;
		}
	}

	public final void handleGameKey(int key)
	{
		switch(this.subState)
		{
		case 0:
			return;
		case 1:
			handlePlayKey(key);
			return;
		case 2:
			return;
		case 3:
			handleInitialsKey(key);
			return;
		case 4:
			handlePauseKey(key);
			return;
		}
	}

	/**
	 * Seeds moveCursor's shared cursor with the saved menu position, so the menu reopens on the
	 * last item.
	 */
	public final void showMainMenu()
	{
		sharedCursor = menuCursor;
		frameCounter = 0;
		subState = -1;
	}

	public final void drawMainMenu(Graphics og, Graphics g)
	{
		og.drawImage(backgroundImage, -24, 0, 0);
		g.drawImage(backgroundImage, 0, 0, 0);
		// Only the selected item is shown, between arrows. Anchor 17 is TOP|HCENTER at x=64, the
		// buffer's centre.
		drawOutlinedString(og, "<<   " + menuItems[menuCursor] + "   >>", 64, 186, 0, 16777215, 17);
	}

	/**
	 * Moves the cursor on left and right keys and acts on confirm (-1). Back (-2) is ignored on
	 * the main menu.
	 */
	public final void handleMainMenuKey(int key)
	{
		int[] result = moveCursor(menuItems.length, 1, key);
		menuCursor = result[1];
		// 没有存档时跳过"继续"
		if (!hasSave && menuCursor == 1)
			handleMainMenuKey(key);
		// On a movement key result[0] is 0, so after the skip recursion this outer call does
		// nothing more.
		if (result[0] == -1)
		{
			switch (menuCursor)
			{
			case 0:
				resetLevelCounters();
				openWeaponSelect();
				return;
			case 1:
				continueGame();
				openWeaponSelect();
				return;
			case 2:
				openSettings();
				return;
			case 3:
				openHelp();
				return;
			case 4:
				openAbout();
				return;
			case 5:
				openScores();
				return;
			case 6:
				// Stops the loop before quitting so that run exits on its next check.
				running = false;
				Midlet.quitApp();
				break;
			}
		}
	}

	public final void drawPlaceholder(Graphics g)
	{
		g.drawString("Menu_New", 50, 100, 0);
	}

	/**
	 * Loads the shared panel image only if it is not held. Settings, help and about all use the
	 * same image and release it on close.
	 */
	public final void openSettings()
	{
		frameCounter = 0;
		if (panelImage == null)
			panelImage = loadImage("/res/ui1");
		subState = 2;
	}

	public final void closeSettings()
	{
		panelImage = null;
	}

	public final void drawSettings(Graphics og, Graphics g)
	{
		og.drawImage(panelImage, -24, 0, 0);
		g.drawImage(panelImage, 0, 0, 0);
		og.setColor(7470406);
		drawOutlinedString(og, "设置", 64, 5, 7470406, 16777215, 17);
		og.setColor(7470406);
		if (soundOn == 0)
		{
			og.drawString("\u97f3\u4e50\u8bbe\u7f6e\uff1a\u5173", 64, 103, 17);
			return;
		}
		og.drawString("\u97f3\u4e50\u8bbe\u7f6e\uff1a\u5f00", 64, 103, 17);
	}

	/**
	 * Codes 20, 22 and 5 toggle sound between 1 and 0, and 21 goes back. soundOn is not read
	 * elsewhere in this class.
	 */
	public final void handleSettingsKey(int key)
	{
		switch (key)
		{
		case 20:
		case 22:
		case KEY_NUM5:
			if (soundOn == 0)
			{
				soundOn = 1;
				return;
			}
			soundOn = 0;
			break;
		case 21:
			closeSettings();
			showMainMenu();
			return;
		}
	}

	public final void openHelp()
	{
		frameCounter = 0;
		if (panelImage == null)
			panelImage = loadImage("/res/ui1");
		subState = 3;
	}

	public final void closeHelp()
	{
		panelImage = null;
	}

	/**
	 * Help text is split into pages once, then the current page is drawn. The box arrays are
	 * {unused, x, y, width, height}. Pages are sized for a 160-tall box but drawn in a 200-tall
	 * one.
	 */
	public final void drawHelp(Graphics og, Graphics g)
	{
		og.drawImage(panelImage, -24, 0, 0);
		g.drawImage(panelImage, 0, 0, 0);
		og.setColor(7470406);
		drawOutlinedString(og, "\u300a\u5e2e  \u52a9\u300b", 64, 5, 7470406, 16777215, 17);
		drawOutlinedString(og, "<" + (helpPage + 1) + "/" + helpPageCount + ">", 123, 5,
				7470406, 16777215, 24);
		prepareHelpText("\u300a\u64cd\u4f5c\u300b\uff1a\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\uff0c4\uff0c6\uff0c8\u63a7\u5236\u98de\u673a\u79fb\u52a8\uff0c\u6570\u5b57\u952e1\uff0c3\uff0c7\uff0c9\u63a7\u5236\u98de\u673a\u659c\u79fb\u52a8\u30020\u952e\u547c\u53eb\u706b\u529b\u652f\u63f4\uff0c\u63095\u952e\u5f00\u59cb\u84c4\u80fd\u91cf\uff0c\u84c4\u80fd\u91cf\u8fc7\u7a0b\u4e2d\u63095\u952e\u653e\u5f03\u84c4\u80fd\u91cf\uff0c\u5f53\u80fd\u91cf\u69fd\u5145\u6ee1\u540e\u518d\u6b21\u63095\u952e\u5f00\u59cb\u91ca\u653e\u5f3a\u5927\u5a01\u529b\u7684\u80fd\u91cf,\u83dc\u5355\u4e2d\u53f3\u8f6f\u952e\u786e\u5b9a\uff0c\u5de6\u8f6f\u952e\u8fd4\u56de,\u6e38\u620f\u4e2d\u53f3\u8f6f\u952e\u8c03\u51fa\u83dc\u5355\u3002\u300a\u96be\u5ea6\u8bbe\u8ba1\u300b\uff1a\u672c\u6e38\u620f\u4e00\u51715\u5173\uff0c\u5f53\u4f60\u901a\u5173\u540e\u6e38\u620f\u4f1a\u7ee7\u7eed\u4ece\u7b2c\u4e00\u5173\u5f00\u59cb\uff0c\u4f46\u662f\u96be\u5ea6\u4f1a\u589e\u52a0\u3002\u5982\u679c\u4f60\u662f\u4e2a\u4f18\u79c0\u7684\u7a7a\u519b\u53ef\u4ee5\u4e00\u76f4\u73a9\u4e0b\u53bb\uff1a\uff09\u300a\u9053\u5177\u300b\uff1a\u6e38\u620f\u4e2d\u654c\u4eba\u98de\u673a\u7206\u70b8\u65f6\u4f1a\u968f\u673a\u6389\u51fa\u9053\u5177\uff08\u589e\u52a0\u706b\u529b\uff0c\u589e\u52a0\u5206\u6570\uff0c\u589e\u52a0\u547c\u53eb\u706b\u529b\u652f\u63f4\u7684\u6b21\u6570\uff09",
				new int[] { 0, 0, 20, 128, 160 });
		drawHelpPage(og, new int[] { 0, 0, 20, 128, 200 }, 7470406, 7470406, false);
	}

	/**
	 * After the back key has already closed help, scrollHelp still runs, but code 21 has no case
	 * there, so it does nothing.
	 */
	public final void handleHelpKey(int key)
	{
		switch (key)
		{
		case 21:
			releaseHelpText();
			closeHelp();
			showMainMenu();
			break;
		}
		scrollHelp(key);
	}

	public final void openAbout()
	{
		frameCounter = 0;
		if (panelImage == null)
			panelImage = loadImage("/res/ui1");
		subState = 4;
	}

	public final void closeAbout()
	{
		panelImage = null;
	}

	/**
	 * Draws the about text wrapped in a 120-wide box. Each '#' in the text forces a new line.
	 */
	public final void drawAbout(Graphics og, Graphics g)
	{
		og.drawImage(panelImage, -24, 0, 0);
		g.drawImage(panelImage, 0, 0, 0);
		og.setColor(7470406);
		drawOutlinedString(og, "\u300a\u5173  \u4e8e\u300b", 64, 5, 7470406, 16777215, 17);
		drawWrappedText(og,
				"\u661f\u6cb3-\u4e2d\u56fd\u5730\u533a\u53d1\u884c\u5546#www.publisher.example#010\uff0d55501234#support@publisher.example",
				new int[] { 0, 5, 20, 120, 160 }, 7470406, 7470406, false);
	}

	public final void handleAboutKey(int key)
	{
		switch (key)
		{
		case 21:
			closeAbout();
			showMainMenu();
			break;
		}
	}

	/**
	 * Always leaves 10 rows, defaulting to name "___" and score "0". Record 1 is read as 10 pairs
	 * of UTF strings. If the store is missing or the read fails, the defaults remain.
	 */
	public final void loadScores()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("planescore", false);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		scores = new String[10][3];
		for (int i = 0; i < scores.length; i++)
		{
			scores[i][0] = "" + i;
			scores[i][1] = "___";
			scores[i][2] = "0";
		}
		if (store == null)
			return;
		try
		{
			byte[] record = store.getRecord(1);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
			for (int i = 0; i < 10; i++)
			{
				scores[i][1] = stream.readUTF();
				scores[i][2] = stream.readUTF();
			}
			stream.close();
			store.closeRecordStore();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * The table is kept in descending order, so the first row with a lower score is the rank the
	 * new score takes. Example: scores 500, 300, … with a player score of 400 give rank 1, shown
	 * as "第2名". Ties do not qualify because the test is strict.
	 */
	public final void findQualifyRank()
	{
		qualifyRank = -1;
		for (int i = 0; i < scores.length; i++)
		{
			if (Integer.parseInt(scores[i][2]) < player.values[22])
			{
				qualifyRank = i;
				return;
			}
		}
	}

	/**
	 * Writes every row's name and score as UTF pairs into record 1, creating the store first if it
	 * is missing.
	 */
	public final void saveScores()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("planescore", false);
		} catch (Exception e) {
		}
		if (store == null)
		{
			try
			{
				store = RecordStore.openRecordStore("planescore", true);
				// A new store gets a 1-byte placeholder so that record 1 exists for the setRecord
				// below to replace.
				store.addRecord(new byte[] { 0 }, 0, 1);
			} catch (RecordStoreFullException e) {
			} catch (RecordStoreNotFoundException e) {
			} catch (RecordStoreException e) {
			}
		}
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			try
			{
				for (int i = 0; i < scores.length; i++)
				{
					out.writeUTF(scores[i][1]);
					out.writeUTF(scores[i][2]);
				}
			} catch (IOException e) {
			}
			out.close();
			byte[] bytes = stream.toByteArray();
			store.setRecord(1, bytes, 0, bytes.length);
			store.closeRecordStore();
			stream.close();
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Puts the new entry in an 11th row and bubble-sorts by score, high to low, then keeps the top
	 * 10. Example: a new 400 starting at row 10 rises past every lower score. Equal scores are not
	 * swapped, so an older tied entry stays above the new one. Only name and score move; rank
	 * labels are rebuilt afterwards.
	 */
	public final void insertScore(String score, String name)
	{
		String[][] table = new String[11][3];
		for (int i = 0; i < scores.length; i++)
		{
			table[i][0] = scores[i][0];
			table[i][1] = scores[i][1];
			table[i][2] = scores[i][2];
		}
		table[10][0] = "11";
		table[10][1] = name;
		table[10][2] = score;
		for (int i = 0; i < table.length; i++)
		{
			for (int j = 0; j < table.length - i - 1; j++)
			{
				if (Integer.parseInt(table[j][2]) < Integer.parseInt(table[j + 1][2]))
				{
					String tempScore = table[j + 1][2];
					table[j + 1][2] = table[j][2];
					table[j][2] = tempScore;
					String tempName = table[j + 1][1];
					table[j + 1][1] = table[j][1];
					table[j][1] = tempName;
				}
			}
		}
		for (int i = 0; i < scores.length; i++)
		{
			scores[i][0] = "" + i;
			scores[i][1] = table[i][1];
			scores[i][2] = table[i][2];
			System.out.println(scores[i][1]);
		}
	}

	/**
	 * Loads the background, the saved table and the glyph strips used by drawLetters and
	 * drawNumber. scorePager pages through the 10 rows.
	 */
	public final void openScores()
	{
		frameCounter = 0;
		if (scoreImage == null)
			scoreImage = loadImage("/res/ui2");
		subState = 5;
		loadScores();
		scorePager = new MoveCursor(scores.length, 5);
		fontImage = loadImage("/res/font");
		numberImage = loadImage("/res/number");
	}

	public final void closeScores()
	{
		scorePager = null;
		scores = null;
		fontImage = null;
		numberImage = null;
		scoreImage = null;
	}

	/**
	 * The first row shown is scorePager.row() × columns(). The row equal to index() gets a box
	 * drawn around it. Each row is 18 pixels below the last, starting at y=50.
	 */
	public final void drawScores(Graphics og, Graphics g)
	{
		og.drawImage(scoreImage, -24, 0, 0);
		g.drawImage(scoreImage, 0, 0, 0);
		if (scores.length != 0)
		{
			int page = scorePager.row();
			byte selected = scorePager.index();
			int pageSize = scorePager.columns();
			byte visible = scorePager.rowWidth();
			int first = page * pageSize;
			for (int row = 0; row < visible; row++)
			{
				if (row + first == selected)
				{
					drawNumber(og, "" + (row + first + 1), new int[] { 0, 0, 50 + row * 18, 16, 12 }, 0, 0);
					drawLetters(og, scores[row + first][1], new int[] { 0, 25, 50 + row * 18, 50, 12 }, 0);
					drawNumber(og, scores[row + first][2], new int[] { 0, 60, 50 + row * 18, 55, 12 }, 0, 0);
					og.setClip(0, 0, 128, 206);
					og.drawRect(2, 50 + row * 18 - 2, 124, 18);
				}
				else
				{
					drawNumber(og, "" + (row + first + 1), new int[] { 0, 0, 50 + row * 18, 16, 12 }, 0, 0);
					drawLetters(og, scores[row + first][1], new int[] { 0, 25, 50 + row * 18, 50, 12 }, 0);
					drawNumber(og, scores[row + first][2], new int[] { 0, 60, 50 + row * 18, 55, 12 }, 0, 0);
				}
			}
			return;
		}
		og.drawString("\u6ca1\u6709\u4efb\u4f55\u8bb0\u5f55\u5feb\u73a9\u6e38\u620f\u7559\u4e0b\u7684\u8bb0\u5f55", 64, 103, 17);
	}

	/**
	 * Every key except back is passed on to the pager.
	 */
	public final void handleScoreKey(int key)
	{
		switch (key)
		{
		case 21:
			closeScores();
			showMainMenu();
			break;
		}
		if (key != 21)
			scorePager.move(key);
	}

	/**
	 * Resumes on the last chosen weapon. countdown -1 means the choice is still open.
	 */
	public final void openWeaponSelect()
	{
		sharedCursor = weaponIndex;
		frameCounter = 0;
		weaponFrame = 0;
		countdown = -1;
		subState = 8;
	}

	/**
	 * After confirm, waits 21 frames before the game starts. Choice 3 has no row in planeConfigs.
	 * It is replaced by weaponFrame, the frame drawWeaponSelect last showed, which is 0..2.
	 */
	public final void countdownTransition()
	{
		if (countdown >= 0)
		{
			countdown++;
			if (countdown > 20)
			{
				if (weaponIndex == 3)
					weaponIndex = weaponFrame;
				releaseBackground();
				startNewGame();
			}
		}
	}

	/**
	 * While choosing, weaponFrame follows the animation. After confirm it is frozen.
	 */
	public final void drawWeaponSelect(Graphics g)
	{
		if (countdown < 0)
		{
			weaponFrame = drawAnimFrame(g, 2, weaponIndex, weaponFrame, 64, 103);
			return;
		}
		drawAnimFrame(g, 2, weaponIndex, weaponFrame, 64, 103);
	}

	/**
	 * Keys are ignored once confirm has started the countdown. Any key other than confirm or back
	 * restarts the preview animation at frame 0.
	 */
	public final void handleWeaponKey(int key)
	{
		if (countdown < 0)
		{
			int[] result = moveCursor(weaponCount, 1, key);
			weaponIndex = result[1];
			if (result[0] == -1)
			{
				countdown = 0;
				return;
			}
			if (result[0] == -2)
			{
				showMainMenu();
				return;
			}
			weaponFrame = 0;
			frameCounter = 0;
		}
	}

	/**
	 * The scroll and trigger event flags live in static tables, so they must be cleared here or a
	 * replayed level would skip its events.
	 */
	public final void resetPlayerState()
	{
		player.values[1] = 88;
		player.values[2] = 6144;
		scrollSpeed = 1;
		scrollInterval = 1;
		scrollAccel = 0;
		accelInterval = 0;
		resetScrollEvents();
		resetTriggerEvents();
	}

	/**
	 * Called for each level start, including after a clear. subState 0 makes the next update run
	 * loadLevel, and loadProgress 0 empties the load bar.
	 */
	public final void loadGameAssets()
	{
		eventId = 0;
		loadBarFill = loadImage("/res/load2");
		loadBarBg = loadImage("/res/load1");
		planeImage = loadImage("/res/plane");
		enemyImage = loadImage("/res/lei");
		numberImage = loadImage("/res/number");
		warningImage = loadImage("/uires/warning");
		energyBarImage = loadImage("/res/cao3");
		resetPlayerState();
		frameCounter = 0;
		subState = 0;
		loadProgress = 0;
	}

	public final void releaseLoadBar()
	{
		loadBarBg = null;
		loadBarFill = null;
		System.gc();
	}

	/**
	 * Centres the map view on the player start. 64 and 103 are half of 128 and 206. The bar fills
	 * during loadMapImages, and it is freed before the intro begins.
	 */
	public final void loadLevel()
	{
		map = new TileMap();
		map.load("/res/mapdata.map", levelIndex, 64, player.values[2] - 103);
		loadMapImages();
		releaseLoadBar();
		startLevel();
	}

	/**
	 * The bar is 108 pixels wide. Example: with 200 clips and 100 loaded, the fill clip is 54
	 * pixels. Ten 10-pixel background tiles are drawn first, then the fill tiles clipped to that
	 * width.
	 */
	public final void drawLoadBar(Graphics g)
	{
		g.setClip(0, 0, 128, 206);
		int width = loadProgress * 108 / Midlet.spriteClips.length;
		for (int i = 0; i < 10; i++)
			g.drawImage(loadBarBg, 15 + i * 10, 186, 0);
		// The clip alone decides how much of the fill shows. The fill tiles themselves are always
		// drawn full length.
		g.setClip(15, 186, width, 8);
		for (int i = 0; i < 10; i++)
			g.drawImage(loadBarFill, 15 + i * 10, 186, 0);
	}

	/**
	 * Starts the level music and the intro (subState 2). The menu images are reloaded because the
	 * intro animations draw from them.
	 */
	public final void startLevel()
	{
		loadMenuImages();
		missionComplete = false;
		soundPlayer.play(levelIndex, -1);
		frameCounter = 0;
		subState = 2;
		loadProgress = 0;
		player.setMode(5);
		missionPhase = 0;
		// introFrame is 0 here. The paint in the same frame draws intro frame 0 and advances it to
		// 1 before updateLevelIntro first checks it. Phase 0 therefore lasts until the animation
		// wraps back to 0.
		introFrame = 0;
	}

	public final void unloadMenu()
	{
		releaseMenuImages();
	}

	/**
	 * Phase 0 waits for the intro animation to wrap. Phase 1 flies the player 1 pixel up per frame
	 * while the map scrolls, until the player is less than 128 pixels below the view top, then
	 * starts play.
	 */
	public final void updateLevelIntro()
	{
		if (missionPhase == 0)
		{
			if (introFrame == 0)
			{
				missionPhase = 1;
				player.setMode(5);
				return;
			}
		}
		else if (missionPhase == 1)
		{
			player.values[2] = player.values[2] - 1;
			player.move(0);
			updateScroll();
			if (player.values[2] - TileMap.viewY < 128)
			{
				unloadMenu();
				beginPlay();
				player.setMode(0);
			}
		}
	}

	/**
	 * In phase 1 the level banner is always frame 0 of anim 1. Its return value is discarded, so
	 * it does not animate.
	 */
	public final void drawLevelIntro(Graphics g)
	{
		if (missionPhase == 0)
		{
			introFrame = drawAnimFrame(g, 0, levelIndex, introFrame, 64, 103);
			return;
		}
		if (missionPhase == 1)
		{
			g.setClip(0, 0, 128, 206);
			map.draw(g, TileMap.cameraX, TileMap.cameraY, mapTileImages, 0);
			int px = player.values[1] - TileMap.viewX;
			int py = player.values[2] - TileMap.viewY;
			player.draw(g, px, py);
			drawAnimFrame(g, 1, levelIndex, 0, 64, 103);
		}
	}

	/**
	 * missionComplete is true after a boss kill, and false after the player's update returned 1.
	 * Only the false path checks for a high-score rank.
	 */
	public final void endMission(boolean completed)
	{
		frameCounter = 0;
		player.values[3] = 5;
		subState = 3;
		fontImage = loadImage("/res/font");
		missionComplete = completed;
		if (!missionComplete)
		{
			loadScores();
			findQualifyRank();
			if (qualifyRank > -1)
			{
				initialIndexes = new int[3];
				initialCursor = 0;
			}
		}
	}

	/**
	 * Keeps the level tables loaded but releases the images and entity arrays that releaseLevel
	 * clears.
	 */
	public final void releaseMissionImages()
	{
		fontImage = null;
		releaseLevel();
	}

	/**
	 * After a clear, the player keeps flying up by values[9] per frame. Once above the view top,
	 * the next level loads: after the fifth level (index 4) it wraps to 0 and difficulty rises. A
	 * failed mission does nothing here and waits for a key.
	 */
	public final void updateMissionEnd()
	{
		if (missionComplete)
		{
			player.move(0);
			player.values[2] = player.values[2] - player.values[9];
			if (player.values[2] < TileMap.viewY)
			{
				if (levelIndex < 4)
				{
					levelIndex++;
				}
				else
				{
					levelIndex = 0;
					difficulty++;
				}
				// Progress is saved before the level images are released, so "continue" later
				// resumes at the next level.
				saveLevelProgress();
				releaseMissionImages();
				loadGameAssets();
			}
		}
	}

	/**
	 * Redraws the last play frame, clouds included, without bullets. After a clear it adds no
	 * text. After a failure it shows the rank entry, if any, and the failure text.
	 */
	public final void drawMissionEnd(Graphics g)
	{
		g.setColor(0);
		g.setClip(0, 0, 128, 206);
		g.fillRect(0, 0, 128, 206);
		map.draw(g, TileMap.cameraX, TileMap.cameraY, mapTileImages, 0);
		drawUnits(g, 0);
		if (levelIndex == 0)
		{
			// The cloud drawing matches drawLevelFrame, so the clouds keep moving on this screen.
			GameData.drawSprite(g, 64, 0, cloudX - TileMap.viewX, cloudOffsetX = cloudOffsetX + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetX > 600)
			{
				cloudOffsetX = 0;
				cloudX = Math.abs(random.nextInt() % 128);
			}
			GameData.drawSprite(g, 64, 0, cloudY - TileMap.viewX, cloudOffsetY = cloudOffsetY + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetY > 400)
			{
				cloudOffsetY = 0;
				cloudY = Math.abs(random.nextInt() % 128);
			}
		}
		if (levelIndex == 2)
		{
			GameData.drawSprite(g, 64, 0, cloudX - TileMap.viewX, cloudOffsetX = cloudOffsetX + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetX > 600)
			{
				cloudOffsetX = 0;
				cloudX = Math.abs(random.nextInt() % 128);
			}
			GameData.drawSprite(g, 64, 0, cloudY - TileMap.viewX, cloudOffsetY = cloudOffsetY + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetY > 400)
			{
				cloudOffsetY = 0;
				cloudY = Math.abs(random.nextInt() % 128);
			}
		}
		drawUnits(g, 2);
		int px = player.values[1] - TileMap.viewX;
		int py = player.values[2] - TileMap.viewY;
		player.draw(g, px, py);
		drawHud(g);
		drawEffects(g);
		if (missionComplete)
		{
			g.setClip(0, 0, 128, 206);
			g.setColor(16777215);
			g.setFont(GameFonts.titleFont);
			return;
		}
		// The initial being edited is drawn only on even frames, so it blinks.
		if (qualifyRank > -1)
		{
			g.setColor(16711680);
			drawOutlinedString(g, "\u7b2c" + (qualifyRank + 1) + "\u540d", 64, 2, 16777215, 0, 17);
			for (int i = 0; i < initialIndexes.length; i++)
			{
				if (initialCursor != i)
				{
					drawLetters(g, initialLetters[initialIndexes[i]], new int[] { 0, 35 + i * 20, 73, 20, 12 }, 0);
				}
				else if (frameCounter % 2 == 0)
				{
					drawLetters(g, initialLetters[initialIndexes[i]], new int[] { 0, 35 + i * 20, 73, 20, 12 }, 0);
				}
			}
		}
		g.setColor(16711680);
		g.setFont(GameFonts.titleFont);
		g.drawString("\u4efb\u52a1\u5931\u8d25", 64, 103, 17);
		g.drawString("\u4e2d\u95f4\u952e\u8fd4\u56de\u83dc\u5355", 64, 123, 17);
	}

	/**
	 * Only active after a failure. Codes 1 and 6 cycle the current letter, 2 and 5 move between
	 * the three initials, and confirm stores and saves the score. Every letter and cursor change
	 * wraps around.
	 */
	public final void handleInitialsKey(int key)
	{
		if (missionComplete)
			return;
		if (qualifyRank > -1)
		{
			switch (lastKeyCode)
			{
			case 1:
				initialIndexes[initialCursor]--;
				if (initialIndexes[initialCursor] < 0)
					initialIndexes[initialCursor] = initialLetters.length - 1;
				break;
			case 2:
				initialCursor--;
				if (initialCursor < 0)
					initialCursor = initialIndexes.length - 1;
				break;
			case 5:
				initialCursor++;
				if (initialCursor >= initialIndexes.length)
					initialCursor = 0;
				break;
			case 6:
				initialIndexes[initialCursor]++;
				if (initialIndexes[initialCursor] >= initialLetters.length)
					initialIndexes[initialCursor] = 0;
				break;
			case 20:
			case 22:
			case KEY_NUM5:
				if (qualifyRank > -1)
				{
					insertScore("" + player.values[22],
							initialLetters[initialIndexes[0]] + initialLetters[initialIndexes[1]] + initialLetters[initialIndexes[2]]);
					saveScores();
				}
				break;
			}
		}
		// Confirm or code 22 always leaves to the menu, whether or not a score was stored.
		if (lastKeyCode == 22 || key == 20 || key == KEY_NUM5)
		{
			releaseMissionImages();
			enterMainMenu();
		}
	}

	/**
	 * The menu opens on "continue". The game loop stops updating because updateStage has no case
	 * for subState 4.
	 */
	public final void pauseGame()
	{
		subState = 4;
		pauseCursor = 0;
		sharedCursor = pauseCursor;
		loadProgress = 0;
		soundPlayer.pause();
	}

	public final void drawPause(Graphics g)
	{
		if (helpShown)
		{
			drawWrappedText(g,
					"\u300a\u64cd\u4f5c\u300b\uff1a\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\uff0c4\uff0c6\uff0c8\u63a7\u5236\u98de\u673a\u79fb\u52a8\uff0c\u6570\u5b57\u952e1\uff0c3\uff0c7\uff0c9\u63a7\u5236\u98de\u673a\u659c\u79fb\u52a8\u30020\u952e\u547c\u53eb\u706b\u529b\u652f\u63f4\uff0c\u63095\u952e\u5f00\u59cb\u84c4\u80fd\u91cf",
					new int[] { 0, 0, 0, 128, 160 }, 7470406, 7470406, false);
			return;
		}
		g.setColor(0);
		drawOutlinedString(g, "\u6682\u505c", 64, 2, 16777215, 0, 17);
		for (int i = 0; i < pauseItems.length; i++)
		{
			g.setColor(16777215);
			if (i == pauseCursor)
			{
				g.setColor(16711680);
				g.drawString("<" + pauseItems[i] + ">", 64, 40 + i * 20, 17);
			}
			else
			{
				g.drawString(pauseItems[i], 64, 40 + i * 20, 17);
			}
		}
	}

	/**
	 * While help is shown, only back (21) does anything, and it hides help again. Otherwise the
	 * cursor moves over the three items and confirm acts on the current one.
	 */
	public final void handlePauseKey(int key)
	{
		if (!helpShown)
		{
			int[] result = moveCursor(pauseItems.length, 1, key);
			pauseCursor = result[1];
			if (result[0] == -1)
			{
				switch (pauseCursor)
				{
				case 0:
					// Resume returns to subState 1, where updateStage continues play from the same
					// frame.
					soundPlayer.resume(1);
					subState = 1;
					break;
				case 1:
					// Leaving to the main menu discards the level. Progress is not saved here.
					releaseLevel();
					enterMainMenu();
					break;
				case 2:
					helpShown = true;
					break;
				}
			}
			return;
		}
		if (key == 21)
			helpShown = false;
	}

	/**
	 * Entity arrays are created only if missing, so releaseLevel must have cleared them when the
	 * level changed.
	 */
	public final void beginPlay()
	{
		frameCounter = 0;
		initBullets();
		initUnits();
		subState = 1;
	}

	/**
	 * Code 22 pauses during play. Movement and fire come from keyState, which the player reads
	 * every frame.
	 */
	public final void handlePlayKey(int key)
	{
		if (lastKeyCode == 22)
			pauseGame();
	}

	/**
	 * Drops every level-only image, the bullets, the units and the help pages. It also stops the
	 * music.
	 */
	public final void releaseLevel()
	{
		soundPlayer.stop(0);
		releaseBullets();
		releaseUnits();
		mapTileImages = null;
		planeImage = null;
		enemyImage = null;
		numberImage = null;
		warningImage = null;
		energyBarImage = null;
		releaseHelpText();
	}

	/**
	 * unitSlots is sized to the current level's entry count, which is why releaseUnits must run
	 * before a different level starts.
	 */
	public final void initUnits()
	{
		if (units == null)
		{
			units = new Enemy[30];
			unitSlots = new byte[levelData[levelIndex].length];
			for (int i = 0; i < unitSlots.length; i++)
				unitSlots[i] = -1;
		}
	}

	/**
	 * Builds a 24-value state from level entry index and its enemy type and loads it into the unit
	 * at slot. An x or y of -1 means use the position stored in the entry.
	 */
	public static final void spawnUnit(int index, int slot, int x, int y)
	{
		units[slot] = new Enemy();
		units[slot].owner = slot;
		int[] values = new int[24];
		short type = levelData[levelIndex][index][0];
		values[0] = GameData.enemyTypes[type][0];
		if (x == -1)
			values[1] = levelData[levelIndex][index][1];
		else
			values[1] = x;
		if (y == -1)
			values[2] = levelData[levelIndex][index][2];
		else
			values[2] = y;
		values[3] = levelData[levelIndex][index][3];
		values[4] = levelData[levelIndex][index][4];
		values[5] = 0;
		values[6] = 0;
		values[7] = GameData.enemyTypes[type][1];
		values[8] = GameData.enemyTypes[type][2];
		values[9] = GameData.enemyTypes[type][3];
		values[10] = GameData.enemyTypes[type][3];
		values[11] = GameData.enemyTypes[type][4];
		values[12] = GameData.enemyTypes[type][5];
		values[13] = GameData.enemyTypes[type][6];
		values[14] = GameData.enemyTypes[type][7];
		values[15] = 0;
		values[16] = 0;
		values[17] = 0;
		values[18] = 0;
		values[19] = 0;
		values[20] = 0;
		values[21] = GameData.enemyTypes[type][12];
		values[22] = GameData.enemyTypes[type][13];
		values[23] = GameData.enemyTypes[type][14];
		// Copies the type's path points ([0], [1]) with two zeroed working fields per point.
		int[][] path = new int[GameData.paths[type].length][4];
		for (int i = 0; i < path.length; i++)
		{
			for (int j = 0; j < path[0].length; j++)
			{
				path[i][0] = GameData.paths[type][i][0];
				path[i][1] = GameData.paths[type][i][1];
				path[i][2] = 0;
				path[i][3] = 0;
			}
		}
		int[][] weapons = new int[GameData.enemyWeapons[type].length][4];
		for (int i = 0; i < weapons.length; i++)
		{
			for (int j = 0; j < weapons[0].length; j++)
			{
				weapons[i][0] = GameData.enemyWeapons[type][i][0];
				// Higher difficulty divides this weapon field. Example: base 32 at difficulty 2
				// gives (32+8)/2 = 20.
				weapons[i][1] = (GameData.enemyWeapons[type][i][1] + 8) / difficulty;
				weapons[i][2] = GameData.enemyWeapons[type][i][2];
				weapons[i][3] = GameData.enemyWeapons[type][i][3];
			}
		}
		units[slot].load(values, path, weapons, GameData.enemyTypes[type][11]);
	}

	/**
	 * First updates every unit and frees the ones whose update returns 1. Then it spawns due level
	 * entries into free slots. Returns true when a unit shows the state (state[7] 2, state[6]
	 * above 30, state[3] 1) that ends the mission as a clear.
	 */
	public final boolean updateUnits()
	{
		boolean bossDefeated = false;
		for (int i = 0; i < units.length; i++)
		{
			if (units[i] != null && units[i].update(0) == 1)
				units[i] = null;
			if (units[i] != null && units[i].state[7] == 2 && units[i].state[6] > 30 && units[i].state[3] == 1)
				bossDefeated = true;
		}
		int i = 0;
		int slot = 0;
		// Entries and slots are walked together. An occupied slot advances only slot and re-tests
		// the same entry. An entry that is not due advances only i. The loop ends when either list
		// runs out.
		while (i < unitSlots.length && slot < units.length)
		{
			short type = levelData[levelIndex][i][0];
			// Spawn mode comes from enemyTypes[type][10]. Mode 0 spawns when the entry's bottom
			// edge (y + size/2) reaches the view top, mode 1 when its top edge reaches the view
			// bottom (viewY + 206), and mode 2 when its bottom edge reaches mid-screen (viewY +
			// 103).
			if (unitSlots[i] == -1 && (GameData.enemyTypes[type][10] == 0 && levelData[levelIndex][i][2] + GameData.enemyTypes[type][9] / 2 >= TileMap.viewY
					|| GameData.enemyTypes[type][10] == 1 && levelData[levelIndex][i][2] - GameData.enemyTypes[type][9] / 2 >= TileMap.viewY + 206
					|| GameData.enemyTypes[type][10] == 2 && levelData[levelIndex][i][2] + GameData.enemyTypes[type][9] / 2 >= TileMap.viewY + 103))
			{
				if (units[slot] == null)
				{
					spawnUnit(i, slot, -1, -1);
					unitSlots[i] = (byte) slot;
					slot++;
					i++;
					continue;
				}
				slot++;
				continue;
			}
			i++;
		}
		return bossDefeated;
	}

	/**
	 * Draws only the units whose state[14] equals layer. Layer 0 is drawn under the clouds and
	 * layer 2 over them.
	 */
	public static final void drawUnits(Graphics g, int layer)
	{
		g.setClip(0, 0, 128, 206);
		for (int i = 0; i < units.length; i++)
		{
			if (units[i] != null && units[i].state[14] == layer)
			{
				units[i].render(g, units[i].state[1] - TileMap.viewX, units[i].state[2] - TileMap.viewY);
				g.setColor(16773120);
			}
		}
	}

	public final void releaseUnits()
	{
		units = null;
		unitSlots = null;
	}

	public final void initBullets()
	{
		if (bullets == null)
			bullets = new int[100][];
	}

	/**
	 * Creates one record per part of ammo type and copies them into free bullet slots. Parts
	 * beyond the free slots are dropped.
	 */
	public static final void spawnBullets(int x, int y, int type, int owner, int target)
	{
		int[][] created = new int[GameData.ammoTypes[type].length][21];
		for (int k = 0; k < created.length; k++)
		{
			created[k][0] = GameData.ammoTypes[type][k][0];
			// An offset of -100 places the part at the screen's bottom edge, -200 at a random row
			// on screen. Any other value is added to y. The x offset works the same way with 128.
			if (GameData.ammoTypes[type][k][10] == -100)
				created[k][2] = TileMap.viewY + 206;
			else if (GameData.ammoTypes[type][k][10] == -200)
				created[k][2] = TileMap.viewY + Math.abs(random.nextInt() % 206);
			else
				created[k][2] = y + GameData.ammoTypes[type][k][10];
			if (GameData.ammoTypes[type][k][9] == -100)
				created[k][1] = TileMap.viewX + 128;
			else if (GameData.ammoTypes[type][k][9] == -200)
				created[k][1] = TileMap.viewX + Math.abs(random.nextInt() % 128);
			else
				created[k][1] = x + GameData.ammoTypes[type][k][9];
			created[k][3] = 0;
			created[k][4] = 0;
			created[k][5] = 0;
			created[k][6] = 0;
			created[k][7] = GameData.ammoTypes[type][k][1];
			created[k][8] = GameData.ammoTypes[type][k][2];
			created[k][9] = GameData.ammoTypes[type][k][3];
			created[k][10] = GameData.ammoTypes[type][k][4];
			created[k][11] = GameData.ammoTypes[type][k][5];
			// Speed gains difficulty−1, and bases above 4 lose 2 first. Example: base 6 at
			// difficulty 2 gives 6−2+1 = 5.
			if (GameData.ammoTypes[type][k][6] > 4)
				created[k][12] = GameData.ammoTypes[type][k][6] - 2 + (difficulty - 1);
			else
				created[k][12] = GameData.ammoTypes[type][k][6] + (difficulty - 1);
			created[k][13] = GameData.ammoTypes[type][k][7];
			created[k][14] = GameData.ammoTypes[type][k][8];
			created[k][15] = owner;
			created[k][18] = -1;
			created[k][19] = GameData.ammoTypes[type][k][12];
			// Only ammo flagged [13]=1 follows target. Every other part gets -1 and does not
			// follow.
			if (GameData.ammoTypes[type][k][13] == 1)
				created[k][20] = target;
			else
				created[k][20] = -1;
			// Type 0 keeps only a direction frame, because updateBullets recomputes its velocity
			// each frame. Type 1 fixes its velocity from the stored angle. Type 2 aims at the
			// player, but only when owner is 1.
			switch (created[k][7])
			{
			case 0:
				created[k][4] = directionFrame(created[k][10]);
				break;
			case 1:
				{
					int[] speed = velocity(created[k][12], created[k][10]);
					created[k][4] = directionFrame(created[k][10]);
					created[k][16] = speed[0];
					created[k][17] = speed[1];
					break;
				}
			case 2:
				if (owner == 1)
				{
					int angle = angleTo(x + GameData.ammoTypes[type][k][9], y + GameData.ammoTypes[type][k][10], player.values[1], player.values[2]);
					int[] speed = velocity(created[k][12], angle);
					created[k][16] = speed[0];
					created[k][17] = speed[1];
					created[k][10] = angle;
					created[k][4] = directionFrame(angle);
				}
				break;
			}
		}
		int k = 0;
		for (int slot = 0; slot < bullets.length && k < created.length; slot++)
		{
			if (bullets[slot] == null)
			{
				bullets[slot] = new int[created[k].length];
				for (int m = 0; m < created[k].length; m++)
					bullets[slot][m] = created[k][m];
				k++;
			}
		}
	}

	/**
	 * Maps an angle to one of 8 sprite frames, in 45° sectors centred on multiples of 45. Ties at
	 * shared bounds go to the earlier test, so 68 gives 6. Angles from 338 to 22 give 3.
	 */
	public static final int directionFrame(int angle)
	{
		int frame;
		if (angle >= 23 && angle <= 68)
			frame = 6;
		else if (angle >= 68 && angle <= 113)
			frame = 0;
		else if (angle >= 113 && angle <= 158)
			frame = 4;
		else if (angle >= 158 && angle <= 203)
			frame = 2;
		else if (angle >= 203 && angle <= 248)
			frame = 5;
		else if (angle >= 248 && angle <= 293)
			frame = 1;
		else if (angle >= 293 && angle <= 338)
			frame = 7;
		else
			frame = 3;
		return frame;
	}

	/**
	 * Returns 0..359 degrees with up as 90, because screen y grows downward. Example: dx=10,
	 * dy=-10 gives ratio 2^20, atanDegrees gives 45, and since dx>0 and dy<0 the angle stays 45,
	 * up and to the right.
	 */
	public static final int angleTo(int fromX, int fromY, int toX, int toY)
	{
		int dy = toY - fromY;
		int dx = toX - fromX;
		int angle = 0;
		if (dx != 0 && dy != 0)
		{
			// The ratio is |dy/dx| in 2^20 fixed point. dy must stay within ±2047 for dy<<20 to
			// fit in an int.
			angle = atanDegrees(Math.abs((dy << 20) / dx));
			if (dx < 0 && dy < 0)
				angle = 180 - angle;
			else if (dx < 0 && dy > 0)
				angle = 180 + angle;
			else if (dx > 0 && dy > 0)
				angle = 360 - angle;
		}
		else if (dx == 0)
		{
			if (dy > 0)
				angle = 270;
			else
				angle = 90;
		}
		else if (dy == 0)
		{
			if (dx > 0)
				angle = 0;
			else
				angle = 180;
		}
		return angle;
	}

	/**
	 * Reduces the angle to its 0..90 reference, scales the speed by the fixed-point cos and sin,
	 * then sets the signs by quadrant. Example: speed 8 at 135° uses 45°: 8×741455>>20 = 5, giving
	 * (-5, -5), up and to the left. The angle must be 0..359.
	 */
	public static final int[] velocity(int speed, int angle)
	{
		int sinValue;
		int cosValue;
		if (angle != 180 && angle != 0)
		{
			if (angle != 270 && angle != 90)
			{
				if (angle > 0 && angle < 90)
				{
					sinValue = sin(angle);
					cosValue = cos(angle);
				}
				else if (angle > 90 && angle < 180)
				{
					sinValue = sin(180 - angle);
					cosValue = cos(180 - angle);
				}
				else if (angle > 180 && angle < 270)
				{
					sinValue = sin(angle - 180);
					cosValue = cos(angle - 180);
				}
				else
				{
					sinValue = sin(360 - angle);
					cosValue = cos(360 - angle);
				}
			}
			else
			{
				sinValue = sin(90);
				cosValue = cos(90);
			}
		}
		else
		{
			sinValue = sin(0);
			cosValue = cos(0);
		}
		// Shifting by 20 drops the fraction, so small speeds at shallow angles can give a
		// component of 0.
		int vx = speed * cosValue >> 20;
		int vy = speed * sinValue >> 20;
		if (angle > 0 && angle < 180)
			vy = -vy;
		if (angle > 90 && angle < 270)
			vx = -vx;
		return new int[] { vx, vy };
	}

	/**
	 * For each live bullet: apply the scroll shift, remove it if it is off screen or its hit
	 * animation is done, follow its target, adjust its speed, move it and test hits by motion
	 * type, then step its [19] counter.
	 */
	public final void updateBullets()
	{
		for (int i = 0; i < bullets.length; i++)
		{
			if (bullets[i] != null)
			{
				// This is the same step the map takes in updateScroll, so bullets keep their
				// screen position while the map scrolls. scrollInterval must never be 0.
				if (TileMap.viewY != 0 && TileMap.cameraY < TileMap.pixelHeight - 103 && frameCounter % scrollInterval == 0)
					bullets[i][2] = bullets[i][2] - scrollSpeed;
				// A hit bullet ([3]=1) stays until drawBullets reports animation state 0. A [19]
				// of 1 also removes it. Started at n > 1, [19] counts down one per frame, so the
				// bullet is removed on its n-th update.
				if (isOnScreen(bullets[i][1], bullets[i][2], 0, 0) && (bullets[i][3] != 1 || bullets[i][5] != 0))
				{
					if (bullets[i][19] == 1)
						bullets[i] = null;
				}
				else
				{
					bullets[i] = null;
				}
			}
			if (bullets[i] != null)
			{
				if (bullets[i][20] != -1)
				{
					// Target 100 pins the bullet to the player. Any other value is a unit slot,
					// followed only while [19] is -1 and the unit exists.
					if (bullets[i][20] == 100)
					{
						bullets[i][1] = player.values[1];
						bullets[i][2] = player.values[2];
					}
					else if (bullets[i][19] == -1 && units[bullets[i][20]] != null)
					{
						bullets[i][1] = units[bullets[i][20]].state[1];
						bullets[i][2] = units[bullets[i][20]].state[2];
					}
				}
				// A negative [19] is a start delay: the bullet neither moves nor hits, and
				// drawBullets skips it, until the count reaches 0.
				if (bullets[i][19] >= 0 && bullets[i][3] != 1)
				{
					// A negative [11] slows the bullet only while its speed is above 4. A positive
					// one speeds it up only while its speed is below 15.
					if (bullets[i][12] > 4 && bullets[i][11] < 0)
						bullets[i][12] = bullets[i][12] + bullets[i][11];
					if (bullets[i][12] < 15 && bullets[i][11] > 0)
						bullets[i][12] = bullets[i][12] + bullets[i][11];
					switch (bullets[i][7])
					{
					case 0:
						{
							if (bullets[i][9] > 0 && bullets[i][3] != 1)
							{
								if (bullets[i][15] == 0)
								{
									// Player-owned type-0 bullets faster than 6 steer by the first
									// live on-screen unit. Note the angle is measured from the
									// player's position, not from the bullet.
									if (bullets[i][12] > 6
											&& (bullets[i][18] == -1 || units[bullets[i][18]] == null || units[bullets[i][18]].state[3] == 1))
									{
										for (int j = 0; j < units.length; j++)
										{
											if (units[j] != null && units[j].state[7] != 0 && units[j].state[3] != 1
													&& isOnScreen(units[j].state[1], units[j].state[2], 10, 10))
											{
												int angle = angleTo(player.values[1], player.values[2], units[j].state[1], units[j].state[2]);
												bullets[i][10] = angle;
												bullets[i][4] = directionFrame(angle);
												break;
											}
										}
										// Only the first overlapping unit is hit, because the loop
										// breaks after marking the bullet.
										for (int j = 0; j < units.length; j++)
										{
											if (units[j] != null && units[j].state[3] != 1 && units[j].state[7] != 0
													&& GameData.intersects(new int[] { bullets[i][1] - bullets[i][13] / 2, bullets[i][2] - bullets[i][14] / 2,
													bullets[i][1] + bullets[i][13] / 2, bullets[i][2] + bullets[i][14] / 2 },
													new int[] { units[j].state[1] - units[j].state[11] / 2,
													units[j].state[2] - units[j].state[12] / 2, units[j].state[1] + units[j].state[11] / 2,
													units[j].state[2] + units[j].state[12] / 2 }))
											{
												bullets[i][3] = 1;
												if (units[j].state[3] != 1)
													units[j].damage(bullets[i][9]);
												break;
											}
										}
									}
								}
								else if (bullets[i][12] >= 5)
								{
									int angle = angleTo(bullets[i][1], bullets[i][2], player.values[1], player.values[2]);
									bullets[i][10] = angle;
									bullets[i][4] = directionFrame(angle);
									if (GameData.intersects(new int[] { bullets[i][1] - bullets[i][13] / 2, bullets[i][2] - bullets[i][14] / 2,
											bullets[i][1] + bullets[i][13] / 2, bullets[i][2] + bullets[i][14] / 2 },
											new int[] { player.values[1] - player.values[11] / 2, player.values[2] - player.values[12] / 2,
											player.values[1] + player.values[11] / 2, player.values[2] + player.values[12] / 2 }))
									{
										bullets[i][3] = 1;
										if (player.values[3] == 2 || player.values[3] == 3)
											player.hit(bullets[i][9]);
									}
									for (int j = 0; j < bullets.length; j++)
									{
										if (bullets[j] != null && bullets[j][15] == 0 && bullets[j][3] != 1
												&& GameData.intersects(new int[] { bullets[i][1] - bullets[i][13] / 2, bullets[i][2] - bullets[i][14] / 2,
												bullets[i][1] + bullets[i][13] / 2, bullets[i][2] + bullets[i][14] / 2 },
												new int[] { bullets[j][1] - bullets[j][13] / 2, bullets[j][2] - bullets[j][14] / 2,
												bullets[j][1] + bullets[j][13] / 2, bullets[j][2] + bullets[j][14] / 2 }))
										{
											bullets[j][3] = 1;
											bullets[i][3] = 1;
										}
									}
								}
							}
							// Velocity is recomputed every frame so that steering changes to [10]
							// or [12] take effect at once.
							int[] speed = velocity(bullets[i][12], bullets[i][10]);
							bullets[i][16] = speed[0];
							bullets[i][17] = speed[1];
							bullets[i][1] = bullets[i][1] + bullets[i][16];
							bullets[i][2] = bullets[i][2] + bullets[i][17];
							break;
						}
					case 1:
						{
							int[] speed = velocity(bullets[i][12], bullets[i][10]);
							bullets[i][16] = speed[0];
							bullets[i][17] = speed[1];
							bullets[i][1] = bullets[i][1] + bullets[i][16];
							bullets[i][2] = bullets[i][2] + bullets[i][17];
							// Zero-damage or already-hit bullets move but test nothing.
							if (bullets[i][9] != 0 && bullets[i][3] != 1)
							{
								if (bullets[i][15] == 0)
								{
									for (int j = 0; j < units.length; j++)
									{
										if (units[j] != null && units[j].state[3] != 1 && units[j].state[7] != 0
												&& GameData.intersects(new int[] { bullets[i][1] - bullets[i][13] / 2, bullets[i][2] - bullets[i][14] / 2,
												bullets[i][1] + bullets[i][13] / 2, bullets[i][2] + bullets[i][14] / 2 },
												new int[] { units[j].state[1] - units[j].state[11] / 2,
												units[j].state[2] - units[j].state[12] / 2, units[j].state[1] + units[j].state[11] / 2,
												units[j].state[2] + units[j].state[12] / 2 }))
										{
											if (units[j].state[3] != 1 && units[j].state[3] != 2)
												units[j].damage(Math.abs(bullets[i][9]));
											// Positive damage stops at the first unit hit.
											// Negative damage passes through, hurting every unit
											// it overlaps by its absolute value.
											if (bullets[i][9] > 0)
											{
												bullets[i][3] = 1;
												break;
											}
										}
									}
									// 负伤害值的子弹会抵消敌方子弹
									if (bullets[i][9] < 0)
									{
										for (int j = 0; j < bullets.length; j++)
										{
											if (bullets[j] != null && bullets[j][15] == 1 && GameData.intersects(new int[] { bullets[i][1]
													- bullets[i][13] / 2, bullets[i][2] - bullets[i][14] / 2, bullets[i][1] + bullets[i][13] / 2,
													bullets[i][2] + bullets[i][14] / 2 },
													new int[] { bullets[j][1] - bullets[j][13] / 2, bullets[j][2] - bullets[j][14] / 2,
													bullets[j][1] + bullets[j][13] / 2, bullets[j][2] + bullets[j][14] / 2 }))
											{
												bullets[j] = null;
											}
										}
									}
									break;
								}
								// Enemy bullets here test the player's second hitbox, values[19]
								// and [20], rather than the [11] and [12] box used for homing
								// shots.
								if (GameData.intersects(new int[] { bullets[i][1] - bullets[i][13] / 2, bullets[i][2] - bullets[i][14] / 2,
										bullets[i][1] + bullets[i][13] / 2, bullets[i][2] + bullets[i][14] / 2 },
										new int[] { player.values[1] - player.values[19] / 2, player.values[2] - player.values[20] / 2,
										player.values[1] + player.values[19] / 2, player.values[2] + player.values[20] / 2 })
										&& (player.values[3] == 2 || player.values[3] == 3))
								{
									player.hit(bullets[i][9]);
								}
							}
							break;
						}
					case 2:
						{
							int[] speed = velocity(bullets[i][12], bullets[i][10]);
							bullets[i][16] = speed[0];
							bullets[i][17] = speed[1];
							bullets[i][1] = bullets[i][1] + bullets[i][16];
							bullets[i][2] = bullets[i][2] + bullets[i][17];
							// Type 2 hurts only the player, and only when its owner is not 0.
							if (bullets[i][9] > 0 && bullets[i][3] != 1 && bullets[i][15] != 0 && GameData.intersects(new int[] { bullets[i][1] - bullets[i][13] / 2,
									bullets[i][2] - bullets[i][14] / 2, bullets[i][1] + bullets[i][13] / 2, bullets[i][2] + bullets[i][14] / 2 },
									new int[] { player.values[1] - player.values[19] / 2, player.values[2] - player.values[20] / 2,
									player.values[1] + player.values[19] / 2, player.values[2] + player.values[20] / 2 })
									&& (player.values[3] == 2 || player.values[3] == 3))
							{
								bullets[i][3] = 1;
								player.hit(bullets[i][9]);
							}
							break;
						}
					}
				}
				if (bullets[i][19] < 0)
					bullets[i][19]++;
				if (bullets[i][19] > 1)
					bullets[i][19]--;
			}
		}
	}

	/**
	 * Skips delayed bullets. The animation state drawSprite returns is stored in [5], where
	 * updateBullets reads it to remove finished hits.
	 */
	public final void drawBullets(Graphics g)
	{
		for (int i = 0; i < bullets.length; i++)
		{
			if (bullets[i] != null && bullets[i][19] >= 0)
			{
				int frame = GameData.frameFor(bullets[i][0], bullets[i][3], bullets[i][4]);
				bullets[i][5] = GameData.drawSprite(g, bullets[i][0], frame, bullets[i][1] - TileMap.viewX, bullets[i][2] - TileMap.viewY, bullets[i][5]);
			}
		}
	}

	public final void releaseBullets()
	{
		bullets = null;
	}

	/**
	 * Tests against the 128×206 view around viewX and viewY, widened by the margins on each side.
	 */
	public final boolean isOnScreen(int x, int y, int marginX, int marginY)
	{
		return GameData.contains(x, y, TileMap.viewX - marginX, TileMap.viewY - marginY, TileMap.viewX + 128 + marginX, TileMap.viewY + 206 + marginY);
	}

	/**
	 * Steps one play frame. The player goes first; if its update returns 1 the mission fails and
	 * the rest of the frame is skipped. A boss clear still lets this frame finish.
	 */
	public final void updatePlay()
	{
		if (player.update(keyState) == 1)
		{
			endMission(false);
			return;
		}
		if (updateUnits())
			endMission(true);
		updateBullets();
		updateScrollEvents();
		updateTriggerEvents();
		updateScroll();
	}

	/**
	 * cameraX follows the player. cameraY falls by scrollSpeed every scrollInterval frames, so the
	 * map scrolls up. An accelInterval of 0 turns the speed-up off and keeps the modulus from
	 * dividing by 0.
	 */
	public final void updateScroll()
	{
		TileMap.cameraX = player.values[1];
		if (accelInterval != 0 && frameCounter % accelInterval == 0)
			scrollSpeed += scrollAccel;
		// Example: speed 2, interval 1 moves the camera 2 pixels up every frame. Interval 2 would
		// move it every other frame.
		if (frameCounter % scrollInterval == 0)
			TileMap.cameraY -= scrollSpeed;
		if (flashDuration > 0)
		{
			flashTimer++;
			flashFrame++;
			if (flashFrame == 4)
				flashFrame = 0;
			// A flash lasts 3×flashDuration frames. flashFrame cycles 0..3 meanwhile.
			if (flashTimer > 3 * flashDuration)
			{
				flashDuration = 0;
				flashTimer = 0;
			}
		}
	}

	/**
	 * Fires only the first unfired entry the view has passed, at most one per frame. Example,
	 * level 0: once viewY drops below 6100 the speed becomes 2, then below 5280 it becomes 1. A
	 * speed of -1 would keep the current speed.
	 */
	public final void updateScrollEvents()
	{
		for (int i = 0; i < scrollEvents[levelIndex].length; i++)
		{
			if (scrollEvents[levelIndex][i][5] == 0 && TileMap.viewY < scrollEvents[levelIndex][i][0])
			{
				scrollEvents[levelIndex][i][5] = 1;
				if (scrollEvents[levelIndex][i][1] != -1)
					scrollSpeed = scrollEvents[levelIndex][i][1];
				scrollInterval = scrollEvents[levelIndex][i][2];
				scrollAccel = scrollEvents[levelIndex][i][3];
				accelInterval = scrollEvents[levelIndex][i][4];
				return;
			}
		}
	}

	public final void resetScrollEvents()
	{
		for (int i = 0; i < scrollEvents.length; i++)
		{
			for (int j = 0; j < scrollEvents[i].length; j++)
				scrollEvents[i][j][5] = 0;
		}
	}

	/**
	 * Fires the first unfired entry whose threshold is above the view top and stores its id in
	 * eventId, at most one per frame. Either exit leaves the loop at the same point.
	 */
	public final void updateTriggerEvents()
	{
		int i = 0;
		while (i < triggerEvents[levelIndex].length)
		{
			if (triggerEvents[levelIndex][i][2] != 0 || TileMap.viewY >= triggerEvents[levelIndex][i][0])
			{
				i++;
				continue;
			}
			triggerEvents[levelIndex][i][2] = 1;
			eventId = triggerEvents[levelIndex][i][1];
			if (eventId == 1)
				return;
			break;
		}
	}

	public final void resetTriggerEvents()
	{
		for (int i = 0; i < triggerEvents.length; i++)
		{
			for (int j = 0; j < triggerEvents[i].length; j++)
				triggerEvents[i][j][2] = 0;
		}
	}

	/**
	 * Draw order sets the layers: map, layer-0 units, clouds on levels 0 and 2, layer-2 units,
	 * bullets, player, HUD, effects.
	 */
	public final void drawLevelFrame(Graphics g)
	{
		g.setColor(0);
		g.setClip(0, 0, 128, 206);
		g.fillRect(0, 0, 128, 206);
		map.draw(g, TileMap.cameraX, TileMap.cameraY, mapTileImages, 0);
		drawUnits(g, 0);
		if (levelIndex == 0)
		{
			// Cloud offsets advance by 2 x scrollSpeed per paint. Past 600 or 400 they restart at
			// a new random x in 0..127. They are shared with drawMissionEnd, so the clouds carry over
			// between the two.
			GameData.drawSprite(g, 64, 0, cloudX - TileMap.viewX, cloudOffsetX = cloudOffsetX + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetX > 600)
			{
				cloudOffsetX = 0;
				cloudX = Math.abs(random.nextInt() % 128);
			}
			GameData.drawSprite(g, 64, 0, cloudY - TileMap.viewX, cloudOffsetY = cloudOffsetY + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetY > 400)
			{
				cloudOffsetY = 0;
				cloudY = Math.abs(random.nextInt() % 128);
			}
		}
		if (levelIndex == 2)
		{
			GameData.drawSprite(g, 64, 0, cloudX - TileMap.viewX, cloudOffsetX = cloudOffsetX + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetX > 600)
			{
				cloudOffsetX = 0;
				cloudX = Math.abs(random.nextInt() % 128);
			}
			GameData.drawSprite(g, 64, 0, cloudY - TileMap.viewX, cloudOffsetY = cloudOffsetY + scrollSpeed + scrollSpeed, 0);
			if (cloudOffsetY > 400)
			{
				cloudOffsetY = 0;
				cloudY = Math.abs(random.nextInt() % 128);
			}
		}
		drawUnits(g, 2);
		int px = player.values[1] - TileMap.viewX;
		int py = player.values[2] - TileMap.viewY;
		// Bullets are drawn before the player, so the ship covers its own shots at the muzzle.
		drawBullets(g);
		player.draw(g, px, py);
		drawHud(g);
		drawEffects(g);
	}

	/**
	 * A flash longer than 4 whites out the screen on every third flashTimer frame. Event 2 shows
	 * the warning image on two of every three frames.
	 */
	public final void drawEffects(Graphics g)
	{
		if (flashDuration > 4 && flashTimer % 3 == 0)
		{
			g.setColor(16777215);
			g.setClip(0, 0, 128, 206);
			g.fillRect(0, 0, 128, 206);
		}
		switch (eventId)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			if (frameCounter % 3 != 0)
				g.drawImage(warningImage, 64, 103, 33);
			break;
		}
	}

	/**
	 * Energy bar width is values[26]×44/maxEnergy; for example, half energy shows 22 pixels. A
	 * full bar blinks on alternate frames. The HUD also shows the score, the two x-counts and a
	 * "difficulty-level" label such as "1-3".
	 */
	public final void drawHud(Graphics g)
	{
		g.setClip(2, 198, player.values[26] * 44 / player.maxEnergy, 206);
		if (player.values[26] == player.maxEnergy)
		{
			if (frameCounter % 2 == 0)
				g.drawImage(energyBarImage, 2, 198, 0);
		}
		else
		{
			g.drawImage(energyBarImage, 2, 198, 0);
		}
		drawNumber(g, "" + player.values[22], new int[] { 0, 28, 195, 100, 8 }, 0, 0);
		g.setClip(0, 0, 128, 206);
		g.drawImage(enemyImage, 50, 0, 0);
		// Align 2 lays the count out from the left edge, just after the icon drawn before it.
		drawNumber(g, "x" + player.values[17], new int[] { 0, 60, 2, 15, 8 }, 0, 2);
		g.setClip(0, 0, 128, 206);
		g.drawImage(planeImage, 0, 0, 0);
		drawNumber(g, "x" + player.values[13], new int[] { 0, 10, 2, 15, 8 }, 0, 2);
		g.setClip(0, 0, 128, 206);
		drawNumber(g, difficulty + "-" + (levelIndex + 1), new int[] { 0, 50, 195, 30, 8 }, 0, 0);
	}

	/**
	 * The first hide after startup only advances startupStage to 2. Later hides pause the music
	 * during play or the intro.
	 */
	public final void hideNotify()
	{
		if (startupStage == 1)
		{
			startupStage++;
			return;
		}
		if (screenState == 2 && (subState == 1 || subState == 2))
			soundPlayer.pause();
	}

	/**
	 * Coming back during play opens the pause menu instead of resuming at once.
	 */
	public final void showNotify()
	{
		if (screenState == 2 && subState == 1)
			pauseGame();
		resetInput();
	}

	/**
	 * Leaves the clip set to this rectangle. Later drawing must set its own clip.
	 */
	public static final void fillScreenRect(int x, int y, int width, int height, Graphics g, int color)
	{
		g.setClip(x, y, width, height);
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Adds ".png" to path. Returns null if loading fails, and callers draw whatever they get.
	 */
	public static final Image loadImage(String path)
	{
		Image image = null;
		try
		{
			image = Image.createImage(path + ".png");
			System.out.println(path + ".png");
		} catch (Exception e)
		{
			System.out.println(e + "  error in   image creat " + path + ".png");
		}
		return image;
	}

	/**
	 * Four 1-pixel offset copies in outlineColor form the border, then the text is drawn on top in
	 * color.
	 */
	public static final void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor)
	{
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Codes 0..5 map to Sprite transforms; other values are passed on unchanged. The source
	 * rectangle is then clamped to the image. Example: srcX 120, width 16 on a 128-wide image
	 * gives width 8. A negative srcX moves to 0 without shrinking the width.
	 */
	public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor,
			int transform)
	{
		switch (transform)
		{
		case 0:
			transform = Sprite.TRANS_NONE;
			break;
		case 1:
			transform = Sprite.TRANS_ROT270;
			break;
		case 2:
			transform = Sprite.TRANS_ROT180;
			break;
		case 3:
			transform = Sprite.TRANS_ROT90;
			break;
		case 4:
			transform = Sprite.TRANS_MIRROR;
			break;
		case 5:
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		}
		if (srcX < 0)
			srcX = 0;
		if (srcY < 0)
			srcY = 0;
		if (srcX + width > image.getWidth())
			width -= srcX + width - image.getWidth();
		if (srcY + height > image.getHeight())
			height -= srcY + height - image.getHeight();
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	// 按宽度自动换行绘制文字,'#'强制换行
	public final void drawWrappedText(Graphics g, String text, int[] box, int color, int outlineColor, boolean outlined)
	{
		// Lines grow one character at a time until they reach width−4 pixels or hit a '#'. box[0]
		// is not read.
		int start = 0;
		int end = 0;
		int height = levelFont.getHeight();
		int left = box[1];
		int width = box[3];
		int top = box[2];
		int x = left + 2;
		g.setClip(box[1], box[2], box[3], box[4]);
		g.setFont(levelFont);
		g.setColor(color);
		boolean done = false;
		boolean hashBreak = false;
		int line = 0;
		while (!done)
		{
			while (levelFont.stringWidth(text.substring(start, end)) < width - 4)
			{
				end++;
				if (end > text.length())
				{
					done = true;
					break;
				}
				if (end < text.length() && text.charAt(end) == '#')
				{
					hashBreak = true;
					break;
				}
			}
			// Without a '#' break, the last character added made the line too wide, so it is
			// dropped and starts the next line.
			if (!hashBreak)
				end--;
			if (outlined)
				drawOutlinedString(g, text.substring(start, end), x, top + line * height + 2, color, outlineColor, 0);
			else
				g.drawString(text.substring(start, end), x, top + line * height + 2, 20);
			// Skips the '#' so it is never drawn.
			if (hashBreak)
				end++;
			start = end;
			line++;
			hashBreak = false;
		}
	}

	/**
	 * Reads mapdata.spg in order. Chunk i spans resourceOffsets[i]..[i+1]. Only chunks listed for
	 * this level become images. Tiles are cut from each one for every spriteClips row naming its
	 * id, and the chunk image is then dropped.
	 */
	public final void loadMapImages()
	{
		DataInputStream stream = new DataInputStream(openResource(getClass(), "/res/mapdata.spg"));
		mapImages = new Image[GameData.resourceOffsets.length - 1];
		if (GameCanvas.mapTileImages == null)
			GameCanvas.mapTileImages = new Image[Midlet.spriteClips.length];
		try
		{
			for (int i = 0; i < mapImages.length; i++)
			{
				byte[] bytes = new byte[GameData.resourceOffsets[i + 1] - GameData.resourceOffsets[i]];
				// Every chunk is read even when it is not needed, to keep the stream positioned at
				// the next chunk.
				for (int j = 0; j < bytes.length; j++)
					bytes[j] = stream.readByte();
				boolean needed = false;
				for (int j = 0; j < GameData.levelResources[levelIndex].length; j++)
				{
					if (GameData.levelResources[levelIndex][j] == i)
					{
						needed = true;
						break;
					}
				}
				if (needed && mapImages[i] == null)
				{
					System.out.println("**********" + i);
					mapImages[i] = Image.createImage(bytes, 0, bytes.length);
				}
				for (int j = 0; j < GameCanvas.mapTileImages.length; j++)
				{
					short transform;
					if (Midlet.spriteClips[j].length == 6)
						transform = Midlet.spriteClips[j][5];
					else
						transform = 0;
					if (transform == 1)
						transform = Sprite.TRANS_ROT270;
					else if (transform == 2)
						transform = Sprite.TRANS_ROT180;
					else if (transform == 3)
						transform = Sprite.TRANS_ROT90;
					else if (transform == 4)
						transform = Sprite.TRANS_MIRROR;
					else if (transform == 5)
						transform = Sprite.TRANS_MIRROR_ROT180;
					if (Midlet.spriteClips[j][0] == GameData.resourceImageIds[i])
					{
						if (mapImages[i] != null && GameCanvas.mapTileImages[j] == null)
						{
							System.out.println("k====" + j);
							GameCanvas.mapTileImages[j] = Image.createImage(mapImages[i], Midlet.spriteClips[j][1], Midlet.spriteClips[j][2],
									Midlet.spriteClips[j][3], Midlet.spriteClips[j][4], transform);
						}
						// Progress counts every matching clip, cut or not, so the bar can reach
						// its full length. The repaint and service calls draw the bar while
						// loading runs on the game thread.
						loadProgress++;
						repaint();
					}
					serviceRepaints();
				}
				mapImages[i] = null;
			}
		} catch (IOException e)
		{
			System.out.println("loadAllRes error");
			return;
		} finally
		{
			try
			{
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	// 返回 {动作(-1确定,-2返回,0无), 新的光标位置}
	public final int[] moveCursor(int count, int step, int key)
	{
		int action = 0;
		switch (key)
		{
		case 1:
		case KEY_NUM2:
			if (step == 1)
			{
				sharedCursor--;
				if (sharedCursor < 0)
					sharedCursor = count - 1;
				break;
			}
			if (step == 2)
			{
				// Grid wrap from the top row. Example: count 5, cursor 1 goes to -1, and the odd
				// count gives 4 + (-1 % 2) = 3. With count 6, cursor 1 gives 5 + (-1/2 = 0) = 5.
				sharedCursor -= 2;
				if (sharedCursor < 0)
				{
					if (count % 2 == 0)
					{
						sharedCursor = count - 1 + sharedCursor / 2;
						break;
					}
					sharedCursor = count - 1 + sharedCursor % 2;
				}
			}
			break;
		case 2:
		case KEY_NUM4:
			sharedCursor--;
			if (sharedCursor < 0)
				sharedCursor = count - 1;
			break;
		case 5:
		case KEY_NUM6:
			sharedCursor++;
			if (sharedCursor >= count)
				sharedCursor = 0;
			break;
		case 6:
		case KEY_NUM8:
			if (step == 1)
			{
				sharedCursor++;
				if (sharedCursor >= count)
					sharedCursor = 0;
				break;
			}
			if (step == 2)
			{
				// Grid wrap from the bottom row keeps the column. Example: count 5, cursor 4 goes
				// to 6, and 6 % 2 gives 0.
				sharedCursor += 2;
				if (sharedCursor >= count)
					sharedCursor = 0 + sharedCursor % 2;
			}
			break;
		case 20:
		case 22:
		case KEY_NUM5:
			action = -1;
			break;
		case 21:
			action = -2;
			break;
		}
		return new int[] { action, sharedCursor };
	}

	/**
	 * Splits only once, until releaseHelpText clears helpReady, because drawHelp calls this every
	 * frame.
	 */
	public final void prepareHelpText(String text, int[] box)
	{
		if (!helpReady)
		{
			helpLines = new Vector();
			helpPage = 0;
			splitHelpPages(text, box);
			helpPageCount = helpLines.size();
			helpReady = true;
		}
	}

	/**
	 * Moves one page back or forward, clamped at both ends with no wraparound. Up and left both go
	 * back, down and right both go forward.
	 */
	public final void scrollHelp(int key)
	{
		switch (key)
		{
		case 1:
		case KEY_NUM2:
			helpPage--;
			if (helpPage < 0)
			{
				helpPage = 0;
				return;
			}
			break;
		case 2:
		case KEY_NUM4:
			helpPage--;
			if (helpPage < 0)
			{
				helpPage = 0;
				return;
			}
			break;
		case 5:
		case KEY_NUM6:
			helpPage++;
			if (helpPage >= helpPageCount)
				helpPage = helpPageCount - 1;
			break;
		case 6:
		case KEY_NUM8:
			helpPage++;
			if (helpPage >= helpPageCount)
			{
				helpPage = helpPageCount - 1;
				return;
			}
			break;
		}
	}

	public final void drawHelpPage(Graphics g, int[] box, int color, int outlineColor, boolean outlined)
	{
		drawWrappedText(g, (String) helpLines.elementAt(helpPage), box, color, outlineColor, outlined);
	}

	public final void releaseHelpText()
	{
		helpReady = false;
		helpLines = null;
	}

	// 按文本框能容纳的字数把帮助文字分页
	public final void splitHelpPages(String text, int[] box)
	{
		// One page holds a total text width equal to lines × (width−4). Lines = (boxHeight −
		// boxHeight/height×2)/height. Example: with height 12 and box 160×128, 160−26=134,
		// 134/12=11 lines, ×124 = 1364 pixels of text per page.
		int start = 0;
		int end = 0;
		int height = levelFont.getHeight();
		int width = box[3];
		int boxHeight = box[4];
		boolean done = false;
		boolean hashBreak = false;
		while (!done)
		{
			while (levelFont.stringWidth(text.substring(start, end)) < (boxHeight - boxHeight / height * 2) / height * (width - 4))
			{
				end++;
				if (end > text.length())
				{
					done = true;
					break;
				}
				if (end < text.length() && text.charAt(end) == '#')
				{
					hashBreak = true;
					break;
				}
			}
			if (!hashBreak)
				end--;
			// Each page is one unbroken string. drawHelpPage wraps it into lines later with
			// drawWrappedText.
			helpLines.addElement(text.substring(start, end));
			if (hashBreak)
				end++;
			start = end;
			hashBreak = false;
		}
	}

	/**
	 * Stores two bytes, difficulty then level, in record 1, creating the store with a placeholder
	 * record first if it is missing.
	 */
	public final void saveLevelProgress()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("planelevel", false);
		} catch (Exception e) {
		}
		if (store == null)
		{
			try
			{
				store = RecordStore.openRecordStore("planelevel", true);
				store.addRecord(new byte[] { 0 }, 0, 1);
			} catch (RecordStoreFullException e) {
			} catch (RecordStoreNotFoundException e) {
			} catch (RecordStoreException e) {
			}
		}
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			try
			{
				out.writeByte(difficulty);
				out.writeByte(levelIndex);
			} catch (IOException e) {
			}
			out.close();
			byte[] bytes = stream.toByteArray();
			store.setRecord(1, bytes, 0, bytes.length);
			store.closeRecordStore();
			stream.close();
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Leaves difficulty and levelIndex unchanged if the store or record cannot be read.
	 */
	public final void loadLevelProgress()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("planelevel", false);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		if (store == null)
			return;
		try
		{
			byte[] record = store.getRecord(1);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
			difficulty = stream.readByte();
			levelIndex = stream.readByte();
			stream.close();
			store.closeRecordStore();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Only checks that the store opens. Its record is not read.
	 */
	public final void checkSaveExists()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("planelevel", false);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		if (store == null)
		{
			hasSave = false;
			return;
		}
		hasSave = true;
		try
		{
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Loads all five UI images only if the array is missing, so repeated calls from enterMainMenu
	 * and startLevel do not reload them.
	 */
	public final void loadMenuImages()
	{
		if (menuImages == null)
		{
			menuImages = new Image[menuImagePaths.length];
			for (int i = 0; i < menuImages.length; i++)
				menuImages[i] = loadImage(menuImagePaths[i]);
		}
	}

	public final void releaseMenuImages()
	{
		if (menuImages != null)
		{
			for (int i = 0; i < menuImages.length; i++)
			{
				if (menuImages[i] != null)
					menuImages[i] = null;
			}
			menuImages = null;
		}
	}

	// 绘制一帧动画,返回下一帧的序号
	public final int drawAnimFrame(Graphics g, int anim, int group, int frame, int x, int y)
	{
		int length = animFrames[anim][group].length;
		// Each part takes three shorts. Example: 6 shorts give 2 parts and 24 give 8. A shorter
		// frame still draws one part.
		int parts = animFrames[anim][group][frame].length / 3;
		if (parts == 0)
			parts = 1;
		for (int p = 0; p < parts; p++)
		{
			short dy;
			short dx;
			if (animFrames[anim][group][frame].length == 1)
			{
				dy = 0;
				dx = 0;
			}
			else
			{
				dx = animFrames[anim][group][frame][p * 3 + 1];
				dy = animFrames[anim][group][frame][p * 3 + 2];
			}
			short sprite = animFrames[anim][group][frame][p * 3];
			short transform = 0;
			if (uiSprites[sprite].length > 5)
				transform = uiSprites[sprite][5];
			drawRegion(g, menuImages[uiSprites[sprite][0]], uiSprites[sprite][1], uiSprites[sprite][2], uiSprites[sprite][3], uiSprites[sprite][4],
					x + dx - uiSprites[sprite][3] / 2, y + dy - uiSprites[sprite][4] / 2, 20, transform);
		}
		if (frame >= length - 1)
			frame = 0;
		else
			frame++;
		return frame;
	}

	/**
	 * Draws right-aligned 8×8 glyphs from numberImage: digits are glyphs 0..9, 'x' is 10 and '-'
	 * is 11. Example with align 2 at box x 10: "x3" gives right = 10+3×8 = 34, so '3' lands at 27
	 * and 'x' at 19.
	 */
	public static final void drawNumber(Graphics g, String text, int[] box, int color, int align)
	{
		int right = 0;
		int top = 0;
		switch (align)
		{
		case 0:
			right = box[1] + box[3];
			top = box[2];
			break;
		case 1:
			right = box[1] + box[3];
			top = box[2] + box[4] - 8;
			break;
		case 2:
			right = box[1] + (text.length() + 1) * 8;
			top = box[2] + box[4] - 8;
			break;
		}
		for (int i = text.length() - 1; i >= 0; i--)
		{
			int glyph;
			switch (text.charAt(i))
			{
			case ' ':
				// A space is skipped but still takes its 8-pixel cell.
				continue;
			case '-':
				glyph = 11;
				break;
			case 'x':
				glyph = 10;
				break;
			default:
				glyph = text.charAt(i) - 48;
				break;
			}
			int x = right - (text.length() - i) * 8 + 1;
			g.setClip(x, top, 8, 8);
			// The strip is shifted left by glyph×8 so that only the wanted glyph falls inside the
			// clip.
			g.drawImage(numberImage, x - glyph * 8, top, 20);
		}
		g.setClip(0, 0, 128, 206);
	}

	/**
	 * Same layout as drawNumber, but with 17×11 glyphs from fontImage. 'A'..'Z' are glyphs 0..25.
	 */
	public final void drawLetters(Graphics g, String text, int[] box, int align)
	{
		int right = 0;
		int top = 0;
		switch (align)
		{
		case 0:
			right = box[1] + box[3];
			top = box[2];
			break;
		case 1:
			right = box[1] + box[3];
			top = box[2] + box[4] - 11;
			break;
		case 2:
			right = box[1] + (text.length() + 1) * 17;
			top = box[2] + box[4] - 11;
			break;
		}
		for (int i = text.length() - 1; i >= 0; i--)
		{
			int glyph = text.charAt(i) - 65;
			// '_' 使用第26个字形
			if (glyph == 30)
				glyph = 26;
			int x = right - (text.length() - i) * 17 + 1;
			g.setClip(x, top, 17, 11);
			g.drawImage(fontImage, x - glyph * 17, top, 20);
		}
		g.setClip(0, 0, 128, 206);
	}

	/**
	 * Valid only for 0..90. velocity reduces every angle to that range first.
	 */
	public static final int sin(int degrees)
	{
		return sineTable[degrees];
	}

	/**
	 * cos d = sin(90−d). The table's last index is 90.
	 */
	public static final int cos(int degrees)
	{
		return sineTable[sineTable.length - 1 - degrees];
	}

	/**
	 * Searches from the top interval down, so a ratio on a shared boundary returns the higher
	 * angle; for example, 1048575 gives 45. Every non-negative ratio matches some interval.
	 */
	public static final int atanDegrees(int ratio)
	{
		for (int i = angleThresholds.length - 2; i >= 0; i--)
		{
			if (angleThresholds[i] <= ratio && ratio <= angleThresholds[i + 1])
				return i;
		}
		return 90;
	}

	/**
	 * Format: level count (byte), then per level an entry count (short), then per entry a length
	 * (byte) followed by that many shorts. A truncated file makes read return -1, and the
	 * resulting array error ends the load silently.
	 */
	public static final void loadLevelData()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/leveldata.map");
			DataInputStream in = new DataInputStream(stream);
			levelData = new short[in.read()][][];
			System.out.println("a=" + levelData.length);
			for (int i = 0; i < levelData.length; i++)
			{
				levelData[i] = new short[in.readShort()][];
				System.out.println("b=" + levelData[i].length);
				for (int j = 0; j < levelData[i].length; j++)
				{
					levelData[i][j] = new short[in.read()];
					System.out.println("c=" + levelData[i][j].length);
					for (int k = 0; k < levelData[i][j].length; k++)
						levelData[i][j][k] = in.readShort();
				}
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Byte-sized nesting three levels deep: counts and values are all single bytes. The same
	 * layout is used by loadActionList and loadPathData.
	 */
	public static final void loadPlaytimeData()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/playtime.map");
			DataInputStream in = new DataInputStream(stream);
			GameData.playTimes = new byte[in.read()][][];
			for (int i = 0; i < GameData.playTimes.length; i++)
			{
				GameData.playTimes[i] = new byte[in.read()][];
				for (int j = 0; j < GameData.playTimes[i].length; j++)
				{
					GameData.playTimes[i][j] = new byte[in.read()];
					for (int k = 0; k < GameData.playTimes[i][j].length; k++)
						GameData.playTimes[i][j][k] = (byte) in.read();
				}
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	public static final void loadActionList()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/actionlist.map");
			DataInputStream in = new DataInputStream(stream);
			GameData.actionLists = new byte[in.read()][][];
			for (int i = 0; i < GameData.actionLists.length; i++)
			{
				GameData.actionLists[i] = new byte[in.read()][];
				for (int j = 0; j < GameData.actionLists[i].length; j++)
				{
					GameData.actionLists[i][j] = new byte[in.read()];
					for (int k = 0; k < GameData.actionLists[i][j].length; k++)
						GameData.actionLists[i][j][k] = (byte) in.read();
				}
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	public static final void loadPathData()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/path.map");
			DataInputStream in = new DataInputStream(stream);
			GameData.paths = new byte[in.read()][][];
			for (int i = 0; i < GameData.paths.length; i++)
			{
				GameData.paths[i] = new byte[in.read()][];
				for (int j = 0; j < GameData.paths[i].length; j++)
				{
					GameData.paths[i][j] = new byte[in.read()];
					for (int k = 0; k < GameData.paths[i][j].length; k++)
						GameData.paths[i][j][k] = (byte) in.read();
				}
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Like loadLevelData, but the ammo count and each part count are bytes. Each part is a row of
	 * shorts that spawnBullets reads by index.
	 */
	public static final void loadAmmoData()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/ammo.map");
			DataInputStream in = new DataInputStream(stream);
			GameData.ammoTypes = new short[in.read()][][];
			for (int i = 0; i < GameData.ammoTypes.length; i++)
			{
				GameData.ammoTypes[i] = new short[in.read()][];
				for (int j = 0; j < GameData.ammoTypes[i].length; j++)
				{
					GameData.ammoTypes[i][j] = new short[in.read()];
					for (int k = 0; k < GameData.ammoTypes[i][j].length; k++)
						GameData.ammoTypes[i][j][k] = in.readShort();
				}
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			System.out.println("readAmmoError");
			return;
		}
	}

	/**
	 * Entry count is a short, and each row's length a byte, followed by shorts.
	 */
	public static final void loadNpcItemIndex()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/npcitemindex.map");
			DataInputStream in = new DataInputStream(stream);
			GameData.npcItemIndex = new short[in.readShort()][];
			for (int i = 0; i < GameData.npcItemIndex.length; i++)
			{
				GameData.npcItemIndex[i] = new short[in.read()];
				for (int j = 0; j < GameData.npcItemIndex[i].length; j++)
					GameData.npcItemIndex[i][j] = in.readShort();
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			System.out.println("readAmmoError");
			return;
		}
	}

	/**
	 * Four levels of nesting with byte counts and short values.
	 */
	public static final void loadNpcItemData()
	{
		try
		{
			InputStream stream = openResource("".getClass(), "/res/npcitem.map");
			DataInputStream in = new DataInputStream(stream);
			GameData.npcItems = new short[in.read()][][][];
			for (int i = 0; i < GameData.npcItems.length; i++)
			{
				GameData.npcItems[i] = new short[in.read()][][];
				for (int j = 0; j < GameData.npcItems[i].length; j++)
				{
					GameData.npcItems[i][j] = new short[in.read()][];
					for (int k = 0; k < GameData.npcItems[i][j].length; k++)
					{
						GameData.npcItems[i][j][k] = new short[in.read()];
						for (int m = 0; m < GameData.npcItems[i][j][k].length; m++)
							GameData.npcItems[i][j][k][m] = in.readShort();
					}
				}
			}
			stream.close();
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Standard RC4 key schedule: it starts from the identity permutation and swaps using the key
	 * bytes, cycled with modulo. The masked sum keeps the second index in 0..255.
	 */
	private void rc4Init(byte[] src)
	{
	    for(int exit=0;exit<256;exit++)
	        this.rc4State[exit]=(byte)exit;
	    int exit=0;
	    for(int loor=0;loor<256;loor++)
	    {
	        byte i_tr=this.rc4State[loor];
	        exit=exit+this.rc4State[loor]+
	        src[loor%src.length]&0xff;
	        this.rc4State[loor]=this.rc4State[exit];
	        this.rc4State[exit]=i_tr;
	    }
	    this.rc4I=0;
	    this.rc4J=0;
	}

	/**
	 * Multiply-and-xor hash over the string's bytes, last byte first, seeded with 147. Example:
	 * "A" gives 147×147 ^ 65 = 21609 ^ 65 = 21544.
	 */
	private static final int hashString(String text)
	{
		byte[] bytes = text.getBytes();
		int hash = 147;
		try
		{
			int length = bytes.length;
			while (length > 0)
			{
				length--;
				hash = hash * 147 ^ bytes[length];
			}
			return hash;
		} catch (Exception e)
		{
			return hash;
		}
	}

	/**
	 * Returns 0 until startup has finished.
	 */
	public static long currentTimeOrZero()
	{
	  if (startupStage >= 1) {
	    return System.currentTimeMillis();
	  }
	  return 0L;
	}

	/**
	 * Returns null until startupStage reaches 1. A null class falls back to the String class, with
	 * the path forced to start with '/'.
	 */
	public static InputStream openResource(Class cls, String path)
	{
	  if (startupStage >= 1)
	  {
	    if (cls != null) {
	      return cls.getResourceAsStream(path);
	    }
	    if (!path.startsWith("/")) {
	      path = "/" + path;
	    }
	    return "".getClass().getResourceAsStream(path);
	  }
	  return null;
	}

	/**
	 * Each char becomes (its index) XOR (char − 1). Results depend only on position and value.
	 */
	private String decodeString(String origin)
	{
	    char c=0;
	    char[] decryptions=new char[origin.length()];
	    origin.getChars(0,origin.length(),decryptions,0);
	    for(int i=0;i<decryptions.length;i++)
	      decryptions[i]=(char)((c++)^(decryptions[i]-'\001'));
	    return new String(decryptions);
	}

	/**
	 * RC4 output step. It xors inLen bytes from src into into and keeps i and j, so a later call
	 * continues the same key stream.
	 */
	private void rc4Crypt(byte[] src,int start,byte[] into,int fromstart,int inLen)
	{
	    int i=this.rc4I;
	    int j=this.rc4J;
	    for(int k=0;k<inLen;k++)
	    {
	        i=i+1 & 0xFF;
	        j=j+this.rc4State[i] & 0xFF;
	
	        byte b2=this.rc4State[i];
	        this.rc4State[i]=this.rc4State[j];
	        this.rc4State[j]=b2;
	
	        int i1=this.rc4State[i]+this.rc4State[j] & 0xFF;
	        into[(fromstart+k)]=
	        ((byte)(src[(start+k)]^this.rc4State[i1]));
	    }
	    this.rc4I=i;
	    this.rc4J=j;
	}

	/**
	 * Loads the standard SHA-1 starting words and allocates a fresh 64-byte block buffer and
	 * 80-word schedule. It must be called before every new digest, because sha1Finish drops both
	 * arrays.
	 */
	private final void sha1Reset()
	{
	    this.digestA=1732584193;
	    this.digestB=-271733879;
	    this.digestC=-1732584194;
	    this.digestD=271733878;
	    this.digestE=-1009589776;
	    this.byteCount=0L;
	    this.bufferLength=0;
	    this.digestBuffer=new byte[64];
	    this.digestWords=new int[80];
	}

	/**
	 * Writes an int big-endian into four bytes starting at start.
	 */
	private static void writeInt(byte[] exit,int start,int length)
	{
	    exit[start]=(byte)(length>>>24);
	    exit[(start+1)]=(byte)(length>>>16);
	    exit[(start+2)]=(byte)(length>>>8);
	    exit[(start+3)]=(byte)length;
	}

	/**
	 * Compresses one 64-byte block at the given offset: it expands 16 big-endian words to 80, runs
	 * the four 20-round SHA-1 stages, and adds the result into the chaining words.
	 */
	private void sha1Block(byte[] src,int end_sta)
	{
		int[] start=this.digestWords;
	    int i=0;
	    while(i<16)
	    {
	        start[i]=(src[end_sta]<<24|(src[(end_sta+1)]&0xff)<<16|(src[(end_sta+2)]&0xff)<<8|src[(end_sta+3)]&0xff);
	    
	        end_sta+=4;
	        i++;
	    }
	    for(int end=16;end<80;end++)
	    {
	        i=start[(end-3)]^start[(end-8)]^
	        start[(end-14)]^start[(end-16)];
	        start[end]=(i<<1|i>>>31);
	    }
	    i=this.digestA;
	    int j=this.digestB;
	    int k=this.digestC;
	    int l=this.digestD;
	    int i1=this.digestE;
	    int end=0;
	    for(;end<20;end++)
	    {
	        end_sta=(i<<5|i>>>27)+(j&k|(j ^ 0xFFFFFFFF)&l)+i1+start[end]+1518500249;
	    
	        i1=l;
	        l=k;
	        k=j<<30|j>>>2;
	        j=i;
	        i=end_sta;
	    }
	    for(;end<40;end++)
	    {
	        end_sta=(i<<5|i>>>27)+(j^k^l)+i1+start[end]+1859775393;
	    
	        i1=l;
	        l=k;
	        k=j<<30|j>>>2;
	        j=i;
	        i=end_sta;
	    }
	    for(;end<60;end++)
	    {
	        end_sta=(i<<5|i>>>27)+(j&k|j&l|k&l)+i1+start[end]-1894007588;
	    
	        i1=l;
	        l=k;
	        k=j<<30|j>>>2;
	        j=i;
	        i=end_sta;
	    }
	    for(;end<80;end++)
	    {
	        end_sta=(i<<5|i>>>27)+(j^k^l)+i1+start[end]-899497514;
	    
	        i1=l;
	        l=k;
	        k=j<<30|j>>>2;
	        j=i;
	        i=end_sta; 
	    }
	    this.digestA+=i;
	    this.digestB+=j;
	    this.digestC+=k;
	    this.digestD+=l;
	    this.digestE+=i1;
	    this.byteCount+=512L;
	}

	/**
	 * Pads with 0x80 and zeros, using a second block when fewer than 8 bytes remain, then adds the
	 * 64-bit bit length and writes the 20-byte digest. Because the buffer is then dropped, a
	 * repeat call only rewrites the digest.
	 */
	private final void sha1Finish(byte[] exit,int start)
	{
	    byte[] buffer=this.digestBuffer;
	    if(buffer!=null)
	    {
	        int length=this.bufferLength;
	        long bitcount=this.byteCount+(length<<3);
	        buffer[(length++)]=-128;
	        if(length>56)
	        {
	            for(;length<64;length++)
	              buffer[length]=0;
	            sha1Block(buffer,0);
	            length=0;
	        }
	        while(length<56)
	            buffer[(length++)]=0;
	        writeInt(buffer,56,(int)(bitcount>>32));
	        writeInt(buffer,60,(int)bitcount);
	        sha1Block(buffer,0);
	        this.digestBuffer=null;
	        this.digestWords=null;
	    }
	    writeInt(exit,start,this.digestA);
	    writeInt(exit,(start+4),this.digestB);
	    writeInt(exit,(start+8),this.digestC);
	    writeInt(exit,(start+12),this.digestD);
	    writeInt(exit,(start+16),this.digestE);
	}

	private final byte[] sha1Digest()
	{
	    byte[] exit=new byte[20];
	    sha1Finish(exit,0);
	    return exit;
	}

	/**
	 * Tops up a partly filled buffer first, then hashes whole 64-byte blocks straight from src,
	 * then buffers the rest.
	 */
	private final void sha1Update(byte[] src,int i,int j)
	{
	    if(this.bufferLength>0)
	    {
	        int k=64-this.bufferLength;
	        if(j>=k)
	        {
	            System.arraycopy(src,i,this.digestBuffer,this.bufferLength,k);
	
	            sha1Block(this.digestBuffer,0);
	            this.bufferLength=0;
	            i+=k;
	            j-=k;
	        }
	    }
	    while(j>=64)
	    {
	        sha1Block(src,i);
	        i+=64;
	        j-=64;
	    }
	    System.arraycopy(src,i,this.digestBuffer,this.bufferLength,j);
	    this.bufferLength+=j;
	}

	/**
	 * Returns null until startup has finished, even while a screen is current.
	 */
	public static Displayable activeDisplayable()
	{
	  return Display.getDisplay(midlet).getCurrent() == null ? null : startupStage < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}

	private void markReady()
	{
	  startupStage += 1;
	}

	/**
	 * Reads four bytes as a big-endian int.
	 */
	private static int readInt(byte[] start,int exit)
	{
	    return (start[exit]&0xFF)<<24|(start[(exit+1)]&0xFF)<<16|
	        (start[(exit+2)]&0xFF)<<8|start[(exit+3)]&0xFF;
	}

	/**
	 * Blob layout: [0] tag, [1..7] salt, then ciphertext. The RC4 key is SHA-1(salt ‖ key). The
	 * plaintext's last 20 bytes must equal SHA-1(first 8 blob bytes ‖ rest of plaintext). The
	 * plaintext starts with a length and a -1 marker, then the payload. Any mismatch throws
	 * IllegalArgumentException.
	 */
	private byte[] decryptData(byte[] src,byte[] into)
	{
	    int j_=into.length;
	    if((j_<36)||(into[0]!=this.headerTag))
	        throw new IllegalArgumentException();
	
	    sha1Reset();
	    sha1Update(into,1,7);
	    sha1Update(src,0,src.length);
	    byte[] b=sha1Digest();
	    rc4Init(b);
	    byte[] byte2=new byte[j_-8];
	    rc4Crypt(into,8,byte2,0,j_-8);
	
	    sha1Reset();
	    sha1Update(into,0,8);
	    sha1Update(byte2,0,byte2.length-20);
	    b=sha1Digest();
	    for(int i=0;i<b.length;i++)
	        if(b[i]!=byte2[(byte2.length-20+i)])
	            throw new IllegalArgumentException();
	
	    int i_=readInt(byte2,0);
	    int marker=readInt(byte2,4);
	    src=new byte[i_];
	    if(marker==-1)
	    {
	        // The payload is the blob minus 36 bytes (8 header, 8 length and marker, 20 check).
	        // The declared length must be at least that for the copy to fit.
	        System.arraycopy(byte2,8,src,0,j_-36);
	        return src;
	    }
	    throw new IllegalArgumentException();
	}

	/**
	 * Builds a 16-byte key from two decoded 8-character strings, then decrypts data with it.
	 * Returns null on any failure.
	 */
	private byte[] loadDataKey()
	{
	  try
	  {
	    byte[] src=new byte[16];
	    byte[] into=decodeString("9fb2=g12").getBytes();
	    System.arraycopy(into,0,src,0,8);
	
	    into=decodeString("1e<8ha?8").getBytes();
	    System.arraycopy(into,0,src,8,8);
	
	    return decryptData(src,GameCanvas.data);
	  }
	  catch (Exception localException) { }
	  return null;
	}

	/**
	 * The first 80 payload bytes become the 20 tokens, one big-endian int per token written as a
	 * decimal string. The rest is decoded as the splash image. Any failure, including a null
	 * payload, ends the app.
	 */
	private void loadSplashData()
	{
	  try
	  {
	    GameCanvas.data = loadDataKey();
	    int j=0;
	    
	    for(int i=0;i<GameCanvas.verifyTokens.length;i++)
	    {
	      GameCanvas.verifyTokens[i]=(""+((data[(j++)]&0xFF)<<24|
	        (data[(j++)]&0xFF)<<16|(data[(j++)]&0xFF)<<8|(data[(j++)]&0xFF)));
	    }
	    splashImage = Image.createImage(data, 80, data.length - 80);
	    data=null;
	    if (splashImage == null) {
	      this.midlet.notifyDestroyed();
	    }
	  }
	  catch (Exception localException)
	  {
	    data=null;
	    this.midlet.notifyDestroyed();
	  }
	}

	/**
	 * Same outline drawing as drawOutlinedString, fixed to a black outline, white text and anchor
	 * TOP|LEFT.
	 */
	private static final void DrawEffect(Graphics g,String text,int x,int y)
	{
		g.setColor(0x000000);
		g.drawString(text,x,y-1,20);
		g.drawString(text,x-1,y,20);
		g.drawString(text,x+1,y,20);
		g.drawString(text,x,y+1,20);
		g.setColor(0xFFFFFF);
		g.drawString(text,x,y,20);
	}

	/**
	 * Called from run when the startup time has passed. The midlet then takes over.
	 */
	public void launchMidlet()
	  throws Exception
	{
	  ((Midlet)this.midlet).initialize();
	  ((Midlet)this.midlet).resumeScreen();
	}

	/**
	 * Called once per startup frame.
	 */
	private void tick()
	{
	}

	/**
	 * Startup entry point. The second argument is not read. It sets up 64 ms frames for 2048 ms of
	 * counted time, decrypts the splash data, and shows the canvas. startThread must be called
	 * afterwards to run the startup loop.
	 */
	public GameCanvas(MIDlet app, int unusedArg)
	{
	  frameDelayMs = 64;
	  runLimitMs = 2048L;
	  elapsedMs = 0L;

	  // midlet is static, so this assignment also serves the static methods.
	  this.midlet = app;
	  loadSplashData();
	  setFullScreenMode(true);
	  Display.getDisplay(this.midlet).setCurrent(this);
	}

	/**
	 * Starts run on a new thread. With startupStage at 0, that thread takes the startup branch.
	 */
	public void startThread()
	{
	  new Thread(this).start();
	}

	/**
	 * The result depends on elapsedMs, which is 0 before startup and 2048 after it, so the same
	 * token gives different answers before and after startup.
	 */
	public static boolean isToken7Invalid()
	{
		return checkValue7 != hashString(verifyTokens[7]) - elapsedMs;
	}

	/**
	 * Same comparison as isToken7Invalid, for token 12 and its check value.
	 */
	public static boolean isToken12Invalid()
	{
		return checkValue12 != hashString(verifyTokens[12]) - elapsedMs;
	}

	/**
	 * Same comparison as isToken7Invalid, for token 2 and its check value.
	 */
	public static boolean isToken2Invalid()
	{
		return checkValue2 != hashString(verifyTokens[2]) - elapsedMs;
	}
}
