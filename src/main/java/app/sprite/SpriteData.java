/*
 * Parses a binary sprite description from a ByteReader into lookup tables and draws frames from
 * them for a Sprite. load reads the sections in a fixed order and resolves each tile's image id to
 * a position in imageIds once, so drawing can index images directly. The Bitmap slots start empty
 * and are filled by the replace, assign and path-loading methods; a patch whose slot is still
 * empty draws nothing, because Painter skips a null Bitmap. Many sprites can share one SpriteData,
 * each supplying its own direction and position at draw time.
 */
package app.sprite;

import java.io.IOException;

/**
 * Parsed sprite file. imageIds names images by position, tiles cut regions from those images,
 * frames place tiles through patches, and sequences list frame indices. images holds one slot per
 * id, filled later by the setters.
 */
public final class SpriteData {

	/**
	 * Compared with the first four bytes read as a big-endian int.
	 */
	private static final int MAGIC_NUMBER = 0x53505833;
	/**
	 * Versions 11 and 12 are accepted, and only 12 carries per-image sizes.
	 */
	private static final int VERSION_BASIC = 11;
	private static final int VERSION_WITH_SIZES = 12;

	private short[] imageIds;
	private short[] groupIds;
	/**
	 * Width and height pairs, two entries per image. It is null for version 11 files, which turns
	 * off the size check in replaceImageAt.
	 */
	private short[] sizes;

	private Tile[] tiles;
	private Frame[] frames;
	/**
	 * Package-private so Sprite can read frame indices and delays directly.
	 */
	FrameSequence[] sequences;

	public Bitmap[] images;

	private SpriteData() {
	}

	/**
	 * Read order: magic int, version byte, imageIds, width/height pairs (version 12 only), group
	 * ids, tiles, frames, sequences. Any read error, bad header, unknown mode or unmatched tile id
	 * yields null. Header errors are thrown as NullPointerException and caught below.
	 */
	public final static SpriteData load(ByteReader r) {
		// Unlike a corrupt file, a null reader reaches the caller as an exception, because the
		// check sits outside the try.
		if (r == null) {
			throw new NullPointerException("InputStream is null!");
		}
		try {
			// 读取标志位，并校验文件头码
			if (r.readInt() != MAGIC_NUMBER) {
				throw new NullPointerException("文件头不正确!");
			}
			// 读取版本号，并校验版本号
			int version = r.readUnsignedByte();
			if (version < VERSION_BASIC || version > VERSION_WITH_SIZES) {
				throw new NullPointerException("版本不正确!");
			}
			// 读取控件句柄
			int imageCount = r.readUnsignedShort();
			// Counts are unsigned 16-bit, so each table holds at most 65535 entries.
			short[] imageIds = new short[imageCount];
			r.readShorts(imageIds, 0, imageCount);
			// 有宽高的话读取宽高数组
			short[] sizeArray = null;
			if (version == VERSION_WITH_SIZES) {
				sizeArray = new short[imageCount * 2];
				r.readShorts(sizeArray, 0, imageCount * 2);
			}
			// 读取动作组句柄
			int groupCount = r.readUnsignedShort();
			short[] groupIds = new short[groupCount];
			r.readShorts(groupIds, 0, groupCount);
			// 读取图块数据，并做检测
			int tileCount = r.readUnsignedShort();    //取块数量
			Tile[] tiles = new Tile[tileCount];
			if (!readTiles(r, tiles)) {
				return null;
			}
			// 查找控件的实例key索引
			for (int i = 0; i < tileCount; i++) {
				Tile tile = tiles[i];
				tile.imageIndex = -1;
				for (int j = 0; j < imageCount; j++) {
					if (tile.imageId == imageIds[j]) {
						tile.imageIndex = j;
						break;
					}
				}
				if (tile.imageIndex == -1) {
					return null;
				}
			}
			// 读取帧数据，并做检测
			Frame[] frames = new Frame[r.readUnsignedShort()];
			if (!readFrames(r, frames)) {
				return null;
			}
			// 读取动作组数据，并做检测；
			FrameSequence[] sequences = new FrameSequence[r.readUnsignedShort()];
			if (!readSequences(r, sequences)) {
				return null;
			}
			// 生成控件数据体
			SpriteData spriteData = new SpriteData();
			spriteData.imageIds = imageIds;
			spriteData.sizes = sizeArray;
			spriteData.groupIds = groupIds;
			spriteData.tiles = tiles;
			spriteData.frames = frames;
			spriteData.sequences = sequences;
			// One empty slot per image id, parallel to imageIds.
			spriteData.images = new Bitmap[imageCount];
			return spriteData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole resource into memory, parses it and then releases the buffer. A missing
	 * resource leaves the reader with a null array, so the first readInt inside load fails, is
	 * caught there, and null is returned.
	 */
	public final static SpriteData load(String path) {
		if (path == null) {
			return null;
		}
		SpriteData result = null;
		try {
			ByteReader r = new ByteReader(path);
			result = load(r);
			r.release();
			r = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final int getImageCount() {
		return imageIds.length;
	}

	/**
	 * Linear search for the first position holding id; -1 when absent.
	 */
	public final int indexOf(int id) {
		for (int i = 0; i < imageIds.length; i++) {
			if (imageIds[i] == id)
				return i;
		}
		return -1;
	}

	public final Bitmap replaceImage(int id, Bitmap image) {
		int index = indexOf(id);
		if (index == -1) {
			return null;
		}
		return replaceImageAt(index, image);
	}

	/**
	 * When sizes are present, a non-null image must match the declared size, or a
	 * NullPointerException is thrown and the slot is left unchanged. Example: index 3 reads its
	 * width from sizes[6] and its height from sizes[7]. The previous Bitmap is returned so the
	 * caller can release it, and a null image clears the slot.
	 */
	public final Bitmap replaceImageAt(int index, Bitmap image) {
		if (index >= 0 && index < imageIds.length) {
			if (sizes != null && image != null) {
				int w = sizes[index << 1] & 0xFFFF;
				int h = sizes[index << 1 | 1] & 0xFFFF;
				if (image.getWidth() != w || image.getHeight() != h) {
					throw new NullPointerException("SpriteX warning: Image size not match");
				}
			}
			Bitmap result = images[index];
			images[index] = image;
			return result;
		}
		return null;
	}

	/**
	 * Returns false for an unknown id. The image goes through replaceImageAt, so a size mismatch
	 * throws rather than returning false.
	 */
	public final boolean loadImageFromPath(String path, int id) {
		int index = indexOf(id);
		boolean result = true;
		if (index == -1) {
			return false;
		}
		Bitmap image = Bitmap.fromPath(path);
		if (image == null) {
			return false;
		} else {
			replaceImageAt(index, image);
			return result;
		}
	}

	/**
	 * Takes an array index, not an id, and writes the slot directly, without the range or size
	 * check that replaceImageAt applies.
	 */
	public final void setImageFromPath(String path, int index) {
		Bitmap image = Bitmap.fromPath(path);
		images[index] = image;
	}

	/**
	 * Both an unknown id and a null image give false, so unlike replaceImageAt this cannot clear a
	 * slot.
	 */
	public final boolean assignImage(Bitmap image, int id) {
		int index = indexOf(id);
		if (index == -1) {
			return false;
		}
		if (image == null) {
			return false;
		}
		replaceImageAt(index, image);
		return true;
	}

	public final Bitmap getImageById(int id) {
		int index = indexOf(id);
		if (index == -1) {
			return null;
		}
		return images[index];
	}

	public final Bitmap getImageAt(int index) {
		if (index >= 0 && index < images.length) {
			return images[index];
		}
		return null;
	}

	public int getGroupCount() {
		return groupIds.length;
	}

	/**
	 * Frame ids come from sequence frame indices, and an id outside the frame table throws.
	 */
	final Frame getFrame(int id) {
		if (id >= 0 && id < frames.length) {
			return frames[id];
		} else {
			throw new IndexOutOfBoundsException("index:" + id + "越界！");
		}
	}

	/**
	 * Resolves the sequence position to a frame and applies its patches in stored order, so later
	 * patches draw over earlier ones; null entries are skipped.
	 */
	void drawPatches(Sprite sprite, Painter g, int x, int y, int seqIdx, int frIdx) {
		int index = sequences[seqIdx].frameIndices[frIdx];
		Patch[] patches = frames[index].patches;
		for (int i = 0; i < patches.length; i++) {
			if (patches[i] != null)
				patches[i].apply(this, sprite, g, images, x, y);
		}
	}

	private final static boolean readTiles(ByteReader r, Tile[] tiles) throws Exception {
		for (int i = 0; i < tiles.length; i++) {
			Tile tile = new Tile();
			int mode = r.readUnsignedByte();
			tile.imageId = r.readUnsignedShort();
			// A single-mode tile holds one region.
			if (mode == Tile.MODE_SINGLE) {
				tile.rects = new Rect[] { readRect(r) };
			} else if (mode == Tile.MODE_MULTI) {
				// A multi-mode tile starts with a 16-bit rectangle count; any mode byte other than
				// single or multi aborts the load.
				int len = r.readUnsignedShort();
				Rect[] rects = new Rect[len];
				for (int j = 0; j < len; j++) {
					rects[j] = readRect(r);
				}
				tile.rects = rects;
			} else {
				throw new Exception("Invalid tileset mode");
			}
			tiles[i] = tile;
		}
		return true;
	}

	private final static boolean readFrames(ByteReader r, Frame[] frames) throws Exception {
		for (int i = 0; i < frames.length; i++) {
			Frame frame = new Frame();
			frame.flags = r.readInt();
			// A rectangle stored with each frame is read and not kept, which moves the reader past
			// it.
			readRect(r);
			int len = r.readUnsignedShort();
			Patch[] patches = new Patch[len];
			// The index advances only when a patch is stored. Each non-basic type throws, so the
			// loop cannot spin without reading.
			for (int j = 0; j < len; ) {
				int type = r.readUnsignedByte();
				if (type == Frame.PATCH_BASIC) {
					Patch patch = new Patch();
					// Basic patch layout: tile index, rectangle index, transform byte, then signed
					// x and y offsets, 9 bytes in all.
					patch.tileIndex = r.readShort();
					patch.rectIndex = r.readShort();
					patch.transform = r.readByte();
					patch.offsetX = r.readShort();
					patch.offsetY = r.readShort();
					patches[j++] = patch;
				} else {
					throw new Exception("Invalid patch type");
				}
			}
			len = r.readUnsignedShort();
			Rect[] rects = new Rect[len];
			for (int j = 0; j < rects.length; j++) {
				rects[j] = readRect(r);
			}
			frame.patches = patches;
			frame.rects = rects;
			frames[i] = frame;
		}
		return true;
	}

	private final static boolean readSequences(ByteReader r, FrameSequence[] sequences) throws Exception {
		for (int i = 0; i < sequences.length; i++) {
			FrameSequence sequence = new FrameSequence();
			// The mode is read as a signed byte and masked to 0..255 for the switch.
			sequence.mode = r.readByte();
			// The sequence's rectangle is read and dropped, the same way as the frame's.
			readRect(r);
			switch (sequence.mode & 0xFF) {
				case FrameSequence.MODE_PER_FRAME_DELAY:
					// Per-frame mode stores all indices first and then all delays as 32-bit ints,
					// rather than interleaving them.
					int len = r.readUnsignedShort();
					short[] indices = new short[len];
					int[] delays = new int[len];
					r.readShorts(indices, 0, len);
					r.readInts(delays, 0, len);
					sequence.frameIndices = indices;
					sequence.delays = delays;
					break;
				// Fixed-delay sequences leave delays null; getCurrentDelay reads delays only in
				// per-frame mode.
				case FrameSequence.MODE_FIXED_DELAY:
					len = r.readUnsignedShort();
					indices = new short[len];
					r.readShorts(indices, 0, len);
					sequence.frameIndices = indices;
					break;
				default:
					throw new Exception("Invalid action delay mode");
			}
			sequences[i] = sequence;
		}
		return true;
	}

	/**
	 * Four signed 16-bit edges in left, top, right, bottom order.
	 */
	private final static Rect readRect(ByteReader r) throws IOException {
		Rect rect = new Rect();
		rect.left = r.readShort();
		rect.top = r.readShort();
		rect.right = r.readShort();
		rect.bottom = r.readShort();
		return rect;
	}

	static final class FrameSequence {

		static final int MODE_PER_FRAME_DELAY = 1;
		static final int MODE_FIXED_DELAY = 2;

		int mode;
		short[] frameIndices;
		int[] delays;
	}

	static final class Tile {

		static final int MODE_SINGLE = 1;
		static final int MODE_MULTI = 2;

		int imageId;
		int imageIndex;

		Rect[] rects;
	}

	static final class Frame {

		static final int PATCH_BASIC = 1;

		int flags;
		Patch[] patches;
		Rect[] rects;

	}

	/**
	 * One placement of a tile region within a frame: which tile, which of its rectangles, a
	 * transform index, and an offset from the sprite origin.
	 */
	static final class Patch {

		short tileIndex;
		short rectIndex;
		short offsetX;
		short offsetY;
		byte transform;

		/**
		 * Builds the destination rectangle at the patch offset with the source size, applies the
		 * sprite's direction bits, moves it to the draw position and normalizes it, so drawRegion
		 * gets the top-left corner. Example: offset (5,2) with a 10x4 source gives (5,2,15,6).
		 * Direction bit 2 turns that into (-5,2,-15,6), and after adding the position and
		 * normalizing, the left edge is x-15.
		 */
		private final void apply(SpriteData data, Sprite sprite, Painter painter,
								 Bitmap[] images, int x, int y) {
			// 切片数据
			Tile tile = data.tiles[tileIndex];
			Rect srcRect = tile.rects[rectIndex];
			Bitmap image = images[tile.imageIndex];
			// 经过变换的坐标
			int trans = Directions.transforms[sprite.direction][transform];
			Rect destRect = new Rect();
			destRect.set(offsetX, offsetY, offsetX + srcRect.width(), offsetY + srcRect.height());
			// Drawing patches.
			destRect.transform(sprite.direction);
			destRect.offset(x, y);
			destRect.normalize();
			sprite.drawRegion(
					painter, image,
					srcRect.left, srcRect.top, srcRect.width(), srcRect.height(),
					trans, destRect.left, destRect.top
			);
		}
	}

}
