/*
 * Base for anything positioned and drawn with a Painter. It holds an integer position and size
 * plus two flags: enabled, which subclasses read to decide whether to draw, and animating, which
 * they read to decide whether to advance. Only draw is abstract.
 */
package app.sprite;

public abstract class Placeable {

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean enabled = true;
    protected boolean animating = true;

    /**
     * Position is set before size; both are stored as given, with no check on negative sizes.
     */
    public void setBounds(int x, int y, int width, int height) {
        setPosition(x, y);
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void translate(int deltaX, int deltaY) {
        x += deltaX;
        y += deltaY;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Defaults to not solid; subclasses can override it.
     */
    public boolean isSolid() {
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public abstract void draw(Painter g);
}
