package app.sprite;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * width and height are cached when created, so they stay readable after release drops the image.
 */
public final class Bitmap {

	private Painter painter;
    private Image image;

	private int width;
	private int height;

	private boolean released;

	/**
	 * Creates a Bitmap by decoding the given stream. Returns null if the data
	 * couldn't be decoded.
	 */
	public static final Bitmap fromStream(InputStream is) {
		try {
			// Only an IOException becomes null; other exceptions propagate.
			return new Bitmap(Image.createImage(is));
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Creates an empty image of the specified width and height.
	 */
	public static final Bitmap create(int w, int h) {
		return new Bitmap(w, h);
	}

	/**
	 * Creates a Bitmap from the image resource at the given path.
	 */
	public static final Bitmap fromPath(String path) {
		return new Bitmap(path);
	}

	/**
	 * Creates a Bitmap that wraps the given Image.
	 */
	public static final Bitmap wrap(Image image) {
		return new Bitmap(image);
	}

	/**
	 * Creates a Bitmap from the image resource at the given path.
	 */
	public Bitmap(String path) {
		// On failure the object still exists, with a null image and zero size.
		try {
			setImage(Image.createImage(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	Bitmap(int w, int h) {
		this.width = w;
		this.height = h;
		// createImage(w, h) makes a mutable image, which is what lets getPainter obtain its
		// Graphics.
		image = Image.createImage(w, h);
	}

	/**
	 * Creates a Bitmap that wraps the given Image.
	 */
	public Bitmap(Image image) {
		setImage(image);
	}

	private final void setImage(Image image) {
		width = image.getWidth();
		height = image.getHeight();
		this.image = image;
	}

	public Painter getPainter() {
		// The Painter is created once and reused. For an immutable image loaded from a path or
		// stream, Image.getGraphics throws IllegalStateException.
		if (painter == null) {
			painter = new Painter(image);
		}
		return painter;
	}

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

	public final void release() {
		// Repeat calls do nothing; the cached painter is kept.
		if (released) return;
		released = true;
		image = null;
	}

}
