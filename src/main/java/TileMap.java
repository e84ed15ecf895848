/*
 * Loads a tile map from resource files and draws the visible part of it through two offscreen 128
 * by 206 images. The constructor reads a header of width and height pairs, one pair per section.
 * load then joins six consecutive sections into one static tile grid, reads the item table that
 * maps tile values to images, and creates the buffers. draw clamps a world point so the window
 * stays inside the map. It paints everything the first time, and after that paints only the edges
 * and reuses the previous frame shifted by the scroll delta. The tile grid, camera and scroll
 * values are static and shared by all instances.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
implements GameFonts {
    /**
     * Tile values by row and column; a value of 0 or below draws nothing.
     */
    public static byte[][] tiles;
    public static int mapWidth, mapHeight;
    public static int tileWidth = 16;
    public static int tileHeight = 16;

    public int cols, rows;
    public static int pixelWidth, pixelHeight;
    public static int viewCols, viewRows;
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * Top-left of the last drawn view, used to work out the next frame's scroll delta.
     */
    public static int scrollX = 0;
    public static int scrollY = 0;
    //记录地图每层的宽与高
    public byte[] header = null;
    /**
     * Top-left world pixel of the current view, set by draw.
     */
    public static int viewX, viewY;
    private static Image bufferImage;
    private static Image viewImage;
    /**
     * Set false by draw after the first full paint, after which draw takes the scrolling path.
     */
    public boolean dirty = true;
    public static Graphics bufferGraphics;
    public static Graphics viewGraphics;



    //每个关卡由地图头中连续的6段组成
    public final void load(String path, int mapIndex, int originX, int originY) {
        // A level covers six header pairs starting at mapIndex * 6. The map takes its width from
        // the first section and its height from the sum of all six heights.
        int headerIndex = mapIndex * 6;
        loadItemTable(headerIndex);
        createBuffers();
        //设置起始坐标
        TileMap.cameraX = originX;
        TileMap.cameraY = originY;
        InputStream is = GameCanvas.openResource(path.getClass(), path);
        int offset = 0;
        mapWidth = this.header[2 * headerIndex];
        mapHeight = this.header[2 * headerIndex + 1] + this.header[2 * (1 + headerIndex) + 1] +
                this.header[2 * (2 + headerIndex) + 1] + this.header[2 * (3 + headerIndex) + 1] + this.header[2 * (4 + headerIndex) + 1] + this.header[2 * (5 + headerIndex) + 1];

        pixelWidth = mapWidth * tileWidth;
        pixelHeight = mapHeight * tileHeight;
        tiles = new byte[mapHeight][mapWidth];
        // Each earlier section takes 2 * width * height bytes, two layers of tiles, so this gives
        // the byte distance to the level's first section. For example, headerIndex 6 with every
        // section 8 by 64 adds 6 * 1024 = 6144.
        for (int i = 1; i <= headerIndex; i++) {
            offset += 2 * this.header[(2 * (i - 1))] * this.header[(2 * (i - 1)) + 1];
        }
        try {
            // Skipping through the wrapper still advances is, so the reads below start at the
            // level data. The extra 1 plus header.length skips the count byte and the header
            // pairs.
            new DataInputStream(is).skipBytes(offset + 1 + header.length);
        } catch (IOException e) {
            System.out.println("loadMap-1" + e.toString());
        }
        // Each of the six sections fills 64 rows, row by row, and then skips a block of the same
        // size, its second layer. For example, z = 2 fills rows 128 to 191. A read past the end
        // yields -1, which stays negative and so is not drawn.
        for (int z = 0; z < 6; z++) {
            for (int row = 0 + z * 16 * 4; row < tiles.length; row++) {
                for (int col = 0; col < tiles[0].length; col++) {
                    try {
                        tiles[row][col] = (byte) is.read();
                    } catch (Exception e) {
                        System.out.println("loadMap1+m_ground" + e.toString());
                    }
                }
                System.out.println("");
                if (row == z * 16 * 4 + 16 * 4 - 1) {
                    break;
                }
            }
            for (int row = 0 + z * 16 * 4; row < tiles.length; row++) {
                for (int col = 0; col < tiles[0].length; col++) {
                    try {
                        is.read();
                    } catch (IOException e) {
                    }
                }
                if (row == z * 16 * 4 + 16 * 4 - 1) {
                    break;
                }
            }
        }
        try {
            is.close();
        } catch (IOException e) {
            System.out.println("loadMap-3" + e.toString());
        }

    }

    /**
     * Reads the item table at the offset given by GameData.itemOffsets, and draw looks up tile
     * value t at itemTable[(t - 1) * 2] to choose its image. If reading fails, the table is left
     * null or partly filled.
     */
    public final void loadItemTable(int segment) {
        GameData.itemTable = null;
        InputStream is = GameCanvas.openResource("".getClass(), "/res/mapdata.item.bin");
        DataInputStream vis = new DataInputStream(is);
        try {
            // Segment 6 uses itemOffsets[13]. The table is a short count followed by that many
            // shorts.
            vis.skipBytes(GameData.itemOffsets[(segment << 1) + 1]);
            int len = vis.readShort();
            GameData.itemTable = new short[len];
            for (int i = 0; i < len; ++i) {
                GameData.itemTable[i] = vis.readShort();
            }

            is.close();
        } catch (IOException e) {
        }
    }

    public TileMap() {
        this.loadMapHeader("/res/mapdata.map");
        // View size in tiles, rounded up: 128 / 16 gives 8 columns and 206 / 16 gives 13 rows. One
        // more of each is drawn so that partly visible tiles at both edges are covered.
        this.cols = 128 / TileMap.tileWidth;
        this.rows = 206 / TileMap.tileHeight;
        if (128 % TileMap.tileWidth != 0) {
            ++this.cols;
        }
        if (206 % TileMap.tileHeight != 0) {
            ++this.rows;
        }
        viewCols = this.cols + 1;
        viewRows = this.rows + 1;
    }

    /**
     * The file holds one count byte, then a width byte and a height byte per section.
     */
    public final void loadMapHeader(String path) {
        InputStream is = GameCanvas.openResource(path.getClass(), path);
        byte count = 0;
        try {
            count = (byte) is.read();
            header = new byte[2 * count];
            for (int i = 0; i < count; i++) {
                this.header[2 * i] = (byte) is.read();
                this.header[2 * i + 1] = (byte) is.read();

            }
        } catch (IOException e) {
            System.out.println("readMap-1" + e.toString());
        }
        try {
            is.close();
        } catch (IOException e) {
            System.out.println("readMap-2" + e.toString());
        }
    }

    public final void draw(Graphics g, int worldX, int worldY, Image[] tileImages, int level) {
        if (tileImages == null) {
            return;
        }
        // Clamps the point so a 128 by 206 window centred on it stays inside the map, and centres
        // maps no more than 64 pixels across instead. For example, worldX 30 becomes 64, giving
        // viewX 0.
        if (worldY < 103) {
            worldY = 103;
        }
        if (worldY > pixelHeight - 103) {
            worldY = pixelHeight - 103;

        }
        if (worldX < 64) {
            worldX = 64;
        }
        if (worldX > pixelWidth - 64) {
            worldX = pixelWidth - 64;
        }
        if (pixelWidth <= 64) {
            worldX = pixelWidth >>> 1;
        }
        if (pixelHeight <= 64) {
            worldY = pixelHeight >>> 1;
        }
        TileMap.viewY = worldY - 103;
        TileMap.viewX = worldX - 64;
        int viewTop = TileMap.viewY;
        int viewLeft = TileMap.viewX;


        // Splits the view origin into the first tile and the pixel offset within it. The shift by
        // 4 then places tiles 16 pixels apart, pulled back by that offset.
        int startTileY = viewTop / tileHeight;
        int startTileX = viewLeft / tileWidth;

        int offsetY = viewTop % tileHeight;
        int offsetX = viewLeft % tileWidth;
        g.setColor(0);
        g.fillRect(0, 0, 64, 103);
        // The first draw paints every visible tile into the buffer, and later draws go through
        // drawScrolledTiles.
        if (dirty) {
            for (int row = startTileY; row < startTileY + viewRows; row++) {
                if (row >= mapHeight) {
                    break;
                }
                for (int col = startTileX; col < startTileX + viewCols; col++) {
                    if (col >= mapWidth) {
                        break;
                    }
                    int x = ((col - startTileX) << 4) - offsetX;
                    int y = ((row - startTileY) << 4) - offsetY;


                    if (row >= 0 && col >= 0 && tiles[row][col] > 0) {
                        bufferGraphics.drawImage(tileImages[GameData.itemTable[(tiles[row][col] - 1) << 1]], x, y, 0);
                    }
                }
            }
            dirty = false;
            // The buffer is copied into viewImage, which becomes the previous frame that
            // drawScrolledTiles shifts on the next draw.
            viewGraphics.drawImage(bufferImage, 0, 0, 0);
            g.drawImage(viewImage, 0, 0, 0);
        } else {
            drawScrolledTiles(viewLeft, viewTop, startTileX, startTileY, offsetX, offsetY, tileImages);
            viewGraphics.drawImage(bufferImage, 0, 0, 0);
            g.drawImage(viewImage, 0, 0, 0);
        }
        // Stores this origin so the next draw can work out how far the view moved.
        setScroll(viewLeft, viewTop);
    }

    public final void setScroll(int ox, int oy) {
        scrollX = ox;
        scrollY = oy;
    }


    /**
     * Must run before draw, since draw writes through bufferGraphics and viewGraphics.
     */
    public final void createBuffers() {
        bufferImage = Image.createImage(128, 206);
        bufferGraphics = bufferImage.getGraphics();
        viewImage = Image.createImage(128, 206);
        viewGraphics = viewImage.getGraphics();
    }

    /**
     * After this, createBuffers (called by load) must run again before draw.
     */
    public static final void releaseBuffers() {
        bufferImage = null;
        bufferGraphics = null;
        viewImage = null;
        viewGraphics = null;
    }


    /**
     * dx and dy are how far the view moved since the last draw. The buffer is cleared and tiles
     * are painted only toward the edge the view moved to: from tile 8 onward when moving right or
     * down, and the first ones when moving left or up. The previous frame is then pasted on top at
     * -dx, -dy, so fresh tiles show only in the strip it no longer covers. For example, dy 2
     * pastes the old frame at y -2, so the bottom 2 pixel rows come from new tiles.
     */
    public final void drawScrolledTiles(int ox, int oy, int startTileX, int startTileY, int px, int py, Image[] tileImages) {
        int dx = ox - scrollX;
        int dy = oy - scrollY;
        int x = 0,y = 0;
        bufferGraphics.setColor(0);
        bufferGraphics.setClip(0, 0, 128, 206);
        bufferGraphics.fillRect(0, 0, 128, 206);
        // With no movement nothing is painted before the paste, so the previous frame is reused
        // unchanged.
        if (dx == 0 && dy == 0) {
            //pass
        } else if (dx > 0) {
            for (int row = startTileY; row < startTileY + viewRows; row++) {
                if (row >= mapHeight) {
                    break;
                }
                for (int col = startTileX + 8; col < startTileX + viewCols; col++) {
                    if (col >= mapWidth) {
                        break;
                    }
                    x = ((col - startTileX) << 4) - px;
                    y = ((row - startTileY) << 4) - py;
                    if (row >= 0 && col >= 0 && tiles[row][col] > 0) {
                        bufferGraphics.drawImage(tileImages[GameData.itemTable[(tiles[row][col] - 1) << 1]], x, y, 0);
                    }
                }
            }
        } else if (dx < 0) {
            for (int row = startTileY; row < startTileY + viewRows; row++) {
                if (row >= mapHeight) {
                    break;
                }
                for (int col = startTileX; col < startTileX + viewCols - 8; col++) {
                    if (col >= mapWidth) {
                        break;
                    }
                    x = ((col - startTileX) << 4) - px;
                    y = ((row - startTileY) << 4) - py;
                    if (row >= 0 && col >= 0 && tiles[row][col] > 0) {
                        bufferGraphics.drawImage(tileImages[GameData.itemTable[(tiles[row][col] - 1) << 1]], x, y, 0);
                    }
                }
            }
        }
        if (dy > 0) {
            for (int row = startTileY + 8; row < startTileY + viewRows; row++) {
                if (row >= mapHeight) {
                    break;
                }
                for (int col = startTileX; col < startTileX + viewCols; col++) {
                    if (col >= mapWidth) {
                        break;
                    }
                    x = ((col - startTileX) << 4) - px;
                    y = ((row - startTileY) << 4) - py;
                    if (row >= 0 && col >= 0 && tiles[row][col] > 0) {
                        bufferGraphics.drawImage(tileImages[GameData.itemTable[(tiles[row][col] - 1) << 1]], x, y, 0);
                    }
                }
            }
        } else if (dy < 0) {
            for (int row = startTileY; row < startTileY + viewRows - 8; row++) {
                if (row >= mapHeight) {
                    break;
                }
                for (int col = startTileX; col < startTileX + viewCols; col++) {
                    if (col >= mapWidth) {
                        break;
                    }
                    x = ((col - startTileX) << 4) - px;
                    y = ((row - startTileY) << 4) - py;
                    if (row >= 0 && col >= 0 && tiles[row][col] > 0) {
                        bufferGraphics.drawImage(tileImages[GameData.itemTable[(tiles[row][col] - 1) << 1]], x, y, 0);
                    }
                }
            }
        }
        bufferGraphics.setClip(0, 0, 128, 206);
        bufferGraphics.drawImage(viewImage, -dx, -dy, 0);
    }
}
