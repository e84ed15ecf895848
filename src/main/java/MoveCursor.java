/**
 * Tracks a cursor over a grid of size cells laid out width per row, where the last row may be
 * shorter. move takes a button code: codes 1 and 2 step backward and 5 and 6 step forward through
 * the cells in reading order, wrapping at both ends. Codes 20 and 22 return 1 when the grid has
 * cells and -1 when it is empty, and 21 always returns -1. index, row and columns report the
 * position for the caller.
 */
public final class MoveCursor {

    //0列 1行 2每行宽度 3行数 4末行宽度 5总数
    private byte[] data;

    public MoveCursor(int size, int width) {
        init(size, width);
    }

    /**
     * All values are stored as bytes, so counts above 127 wrap. For example, size 7 and width 3
     * give 3 rows with a last row of 1, while size 6 and width 3 give 2 rows with a full last row
     * of 3. width must not be 0.
     */
    private void init(int size, int width) {
        this.data = new byte[6];
        this.data[5] = (byte) size;
        this.data[0] = 0;
        this.data[1] = 0;
        byte rowCount = (byte) (size / width);
        if (size % width != 0) {
            ++rowCount;
        }
        this.data[3] = rowCount;
        this.data[2] = (byte) width;
        byte lastRowWidth = (byte) (size % width);
        if ((size != 0) && (size % width == 0)) {
            lastRowWidth = this.data[2];
        }
        this.data[4] = lastRowWidth;
    }

    /**
     * Stepping back from column 0 goes to the end of the previous row, and from the first cell to
     * the last cell. Stepping forward uses the current row's width, so the short last row wraps
     * early back to row 0. Nothing moves on an empty grid.
     */
    public final int move(int nButton) {
        switch (nButton) {
            case 1:
            case 2:
                if (this.data[3] <= 0) {
                    break;
                }
                this.data[0] -= 1;
                if (this.data[0] >= 0) {
                    break;
                }
                this.data[1] -= 1;
                if (this.data[1] < 0) {
                    this.data[1] = (byte) (this.data[3] - 1);
                    this.data[0] = (byte) (this.data[4] - 1);
                    break;
                }
                this.data[0] = (byte) (this.data[2] - 1);
                break;
            case 5:
            case 6:
                if (this.data[3] <= 0) {
                    break;
                }
                this.data[0] += 1;
                if (this.data[0] <= rowWidth() - 1) {
                    break;
                }
                this.data[0] = 0;
                this.data[1] += 1;
                if (this.data[1] <= this.data[3] - 1) {
                    break;
                }
                this.data[1] = 0;
                break;
            // An empty grid falls through to return -1, the same as code 21.
            case 20:
            case 22:
                if (!isEmpty()) {
                    return 1;
                }
            case 21:
                return -1;
        }
        return 0;
    }

    /**
     * The last row uses its own width; every other row uses the full width.
     */
    public final byte rowWidth() {
        if (this.data[1] == this.data[3] - 1) {
            return this.data[4];
        }
        return this.data[2];
    }

    /**
     * For example, width 3, row 2 and column 0 give index 6.
     */
    public final byte index() {
        return (byte) (this.data[1] * this.data[2] + this.data[0]);
    }

    public final int row() {
        return this.data[1];
    }

    public final int columns() {
        return this.data[2];
    }

    public final boolean isEmpty() {
        if (this.data[3] <= 0) {
            return true;
        }
        return false;
    }
}
