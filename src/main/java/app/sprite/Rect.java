/*
 * Holds a rectangle as four mutable edge coordinates that need not be ordered. width and height
 * measure absolute spans, transform mirrors and swaps axes in place, and normalize reorders the
 * edges so that left is not greater than right and top is not greater than bottom.
 */
package app.sprite;

public class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    /**
     * A null source gives the all-zero rectangle through copyFrom.
     */
    public Rect(Rect rect) {
        copyFrom(rect);
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    public void copyFrom(Rect rect) {
        if (rect != null) {
            this.left = rect.left;
            this.top = rect.top;
            this.right = rect.right;
            this.bottom = rect.bottom;
        } else {
            this.left = 0;
            this.top = 0;
            this.right = 0;
            this.bottom = 0;
        }
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Absolute difference, so an unnormalized rectangle such as left 10, right 4 still reports
     * width 6.
     */
    public int width() {
        return left < right ? right - left : left - right;
    }

    public int height() {
        return top < bottom ? bottom - top : top - bottom;
    }

    public boolean sameAs(Rect rect) {
        if (rect == null) return false;
        return left == rect.left && top == rect.top && right == rect.right && bottom == rect.bottom;
    }

    /**
     * Only zero-span edges count as empty; a reversed rectangle is not empty.
     */
    public boolean isEmpty() {
        return left == right || top == bottom;
    }

    public void offset(int deltaX, int deltaY) {
        left += deltaX;
        top += deltaY;
        right += deltaX;
        bottom += deltaY;
    }

    // Bit 2 mirrors the x coordinates, bit 1 the y coordinates, bit 4 swaps the axes.
    public void transform(int direction) {
        // The steps run mirror-x, then mirror-y, then swap. Example with direction 6 on (1,2,4,8):
        // the x mirror gives (-1,2,-4,8), and the swap gives (2,-1,8,-4); normalize then yields
        // (2,-4,8,-1).
        if (direction == 0) {
            return;
        }
        if ((direction & 2) != 0) {
            left = -left;
            right = -right;
        }

        if ((direction & 1) != 0) {
            top = -top;
            bottom = -bottom;
        }

        if ((direction & 4) != 0) {
            int tmp;
            tmp = left;
            left = top;
            top = tmp;

            tmp = right;
            right = bottom;
            bottom = tmp;
        }
    }

    /**
     * Needed after transform, whose mirroring can leave left greater than right.
     */
    public void normalize() {
        if (left > right) {
            int tmp = left;
            left = right;
            right = tmp;
        }

        if (top > bottom) {
            int tmp = top;
            top = bottom;
            bottom = tmp;
        }
    }


}
