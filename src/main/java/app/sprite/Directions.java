package app.sprite;

/**
 * Sprite directions are MIDP Sprite.TRANS_* codes, read as Rect.transform does: bit 2 mirrors x,
 * bit 1 mirrors y, bit 4 swaps the axes.
 */
public interface Directions {

    /**
     * transforms[d][t] is the code of patch transform t followed by sprite direction d.
     */
    int[][] transforms = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 6, 7, 4, 5},
            {2, 3, 0, 1, 5, 4, 7, 6},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 5, 6, 7, 0, 1, 2, 3},
            {5, 4, 7, 6, 2, 3, 0, 1},
            {6, 7, 4, 5, 1, 0, 3, 2},
            {7, 6, 5, 4, 3, 2, 1, 0}};

    /**
     * turns[d] is d turned a quarter left, a quarter right, then flipped vertically (down, up).
     */
    int[][] turns = {
            {6, 5, 1, 1},
            {7, 4, 0, 0},
            {4, 7, 3, 3},
            {5, 6, 2, 2},
            {1, 2, 6, 6},
            {0, 3, 7, 7},
            {3, 0, 4, 4},
            {2, 1, 5, 5}};
}
