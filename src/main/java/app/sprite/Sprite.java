/*
 * Plays timed frame sequences from shared SpriteData and draws the current frame at the
 * placeable's position. The caller picks a sequence, starts playback with play or start, then
 * calls update regularly. advanceTime compares wall-clock milliseconds against the current frame's
 * delay, steps the frame index, counts a repeat each time the index comes back to the starting
 * frame, and applies the end-of-playback flags once the count runs out. direction is used both as
 * a row into the Directions tables and as the bit mask handed to Rect.transform.
 */
package app.sprite;

public class Sprite extends Placeable implements Directions {

    public SpriteData data;

    /**
     * Package-private so SpriteData.Patch can read it while drawing.
     */
    int direction;
    public int sequenceIndex;
    private int frameIndex;

    private int frameStartTime;
    private int baseDelay;

    /**
     * Repeats left. It is counted down only while positive, so a negative value never reaches zero
     * and playback runs until stop.
     */
    public int repeatCount = 1;

    public boolean playing;
    private boolean paused;
    private int playFlags;
    private int startFrame;

    public static final int MAX_TICKS = 10000;
    private int pausedElapsed;

    /**
     * Play flags combine as bits: STEP advances the index on each delay, START and END choose the
     * frame left showing after the last repeat, and HIDE disables the sprite at that point.
     */
    public static final int FLAG_STEP = 1;
    public static final int FLAG_LOOP = 2;
    public static final int FLAG_END = 4;
    public static final int FLAG_START = 8;
    public static final int FLAG_HIDE = 16;

    /**
     * Creates a sprite from the sprite data.
     *
     * @param data
     */
    public Sprite(SpriteData data) {
        if (data == null) {
            throw new NullPointerException("SpriteXData is null!");
        }
        enabled = true;
        this.data = data;
    }

    public SpriteData getData() {
        return data;
    }

    /**
     * 获取当前帧的flags值
     */
    public final int getFrameFlags() {
        return data.getFrame(getCurrentFrameId()).flags;
    }

    /**
     * Resets the frame index to 0 so it is valid in the new sequence, whose frame count may
     * differ. The bound used is data.getGroupCount(), the length of the group id list.
     */
    public void setSequence(int sequenceIndex) {
        if (sequenceIndex < 0 || sequenceIndex >= data.getGroupCount()) {
            throw new IndexOutOfBoundsException(
                    "actionIndex:" + sequenceIndex + "越界！");
        }
        this.frameIndex = 0;
        this.sequenceIndex = sequenceIndex;
    }

    public int getGroupCount() {
        return data.getGroupCount();
    }

    public final int getFrameCount() {
        return data.sequences[sequenceIndex].frameIndices.length;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final int getCurrentFrameId() {
        return data.sequences[sequenceIndex].frameIndices[frameIndex];
    }

    /**
     * Out-of-range values are ignored silently, unlike setSequence, which throws.
     */
    public final void setFrameIndex(int frameIndex) {
        if (frameIndex < 0
                || frameIndex >= data.sequences[sequenceIndex].frameIndices.length) {
            return;
        }
        this.frameIndex = frameIndex;
    }

    private final void advanceFrame() {
        // Wraps to 0 after the last frame: with 4 frames, index 3 becomes 0.
        frameIndex = (frameIndex + 1) % getFrameCount();
    }

    public final void setBaseDelay(int baseDelay) {
        this.baseDelay = baseDelay;
    }

    public final int getBaseDelay() {
        return baseDelay;
    }

    /**
     * baseDelay is added to every delay. For fixed-delay sequences it is the whole delay, so 0
     * advances on every update.
     */
    public final int getCurrentDelay() {
        // Example: baseDelay 20 and a per-frame delay of 80 give 100 ms; a fixed-delay sequence
        // gives 20.
        SpriteData.FrameSequence action = data.sequences[sequenceIndex];
        if (action.mode == SpriteData.FrameSequence.MODE_PER_FRAME_DELAY) {
            return baseDelay + action.delays[frameIndex];
        }
        return baseDelay;
    }

    public void draw(Painter g) {
        if (!enabled) return;
        data.drawPatches(this, g, super.x, super.y, sequenceIndex, frameIndex);
    }

    public void drawAt(Painter g, int x, int y) {
        if (!enabled) return;
        data.drawPatches(this, g, x, y, sequenceIndex, frameIndex);
    }

    public void drawFrameAt(Painter g, int x, int y,
                            int seqIdx, int frIdx) {
        if (!enabled) return;
        data.drawPatches(this, g, x, y, seqIdx, frIdx);
    }

    /**
     * Anchor 0 is treated by Graphics as TOP|LEFT, so xDest and yDest are the top-left corner.
     */
    protected void drawRegion(Painter g, Bitmap image, int xSrc, int ySrc,
                              int width, int height, int trans, int xDest, int yDest) {
        g.drawRegion(image, xSrc, ySrc, width, height, trans, xDest, yDest, 0);
    }

    //////////////////////////////////////////////Directions/////////////////////////////////////////////

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Each turn reads the new direction from a fixed column of turns at the current row, so
     * direction must be a valid row.
     */
    public void turnRight() {
        this.direction = turns[direction][1];
    }

    public void turnLeft() {
        this.direction = turns[direction][0];
    }

    public void turnDown() {
        this.direction = turns[direction][2];
    }

    public void turnUp() {
        this.direction = turns[direction][3];
    }

    /**
     * Ignored while playing, so the count cannot change under a running animation.
     */
    public void setRepeatCount(int count) {
        if (playing) {
            return;
        }
        repeatCount = count;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Plays the current sequence from the first frame.
     *
     * @see #play(int, int)
     * @see #repeatCount
     */
    public void start() {
        play(FLAG_STEP | FLAG_END, 0);
    }

    /**
     * Plays the animation starting at the given frame.
     *
     * @param fromFrame
     * @see #setFrameIndex(int)
     * @see #repeatCount
     */
    public boolean play(int playFlags, int fromFrame) {
        // A paused sprite is resumed instead of restarted, and fromFrame and playFlags are ignored
        // in that case.
        if (paused) {
            this.togglePause();
            return true;
        }
        // Refuses to start with zero repeats, with an out-of-range frame or while already playing;
        // each case returns false with no state change.
        if (repeatCount == 0 ) {  return false; }
        if (fromFrame < 0 || fromFrame >= this.getFrameCount()) { return false; }
        if(this.playing) return false;
        this.setFrameIndex(fromFrame);
        // One repeat ends when the index wraps back to startFrame.
        this.startFrame = fromFrame;
        this.playFlags = playFlags;
        this.frameStartTime = currentTime();
        this.playing = true;
        return true;
    }

    /**
     * Pausing records how far into the current frame's delay the sprite was, and resuming
     * backdates frameStartTime by that amount. Example: paused 30 ms into a frame and resumed at
     * time 500, frameStartTime becomes 470, so the frame still has the rest of its delay to run.
     */
    public void togglePause() {
        if (!playing) {
            return;
        }
        int time = currentTime();
        if (paused) {
            frameStartTime = time - pausedElapsed;
        } else {
            pausedElapsed = time - frameStartTime;
        }
        paused = !paused;
    }

    public void stop() {
        playing = false;
        paused = false;
        // Restores the default single repeat, so the next play runs once unless setRepeatCount is
        // called first.
        repeatCount = 1;
    }

    private final static int currentTime() {
        // Masked to 31 bits so the result is a non-negative int.
        return (int) (System.currentTimeMillis() & 0x7FFFFFFFL);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void update() {
        advanceTime(currentTime());
    }

    /**
     * At most one frame step happens per call, even if several delays have passed. Trace: 4
     * frames, start frame 0, repeatCount 2, FLAG_STEP. The index returns to 0 on the 4th step,
     * leaving 1 repeat, and again on the 8th step, which reaches 0 and stops.
     */
    private final void advanceTime(int now) {
        if (!animating) return;
        if (!playing || paused) return;
        // Check and update frame index
        if (now - frameStartTime >= getCurrentDelay()) {
            // Without FLAG_STEP the index never moves, so it equals startFrame after every delay
            // and each delay uses up one repeat.
            if ((playFlags & FLAG_STEP) != 0) {
                advanceFrame();
            }
            if (getFrameIndex() == startFrame) {
                if (repeatCount > 0)
                    --repeatCount;

                if (repeatCount == 0)
                    stop();
            }

            // The delay restarts from now rather than from the due time, so late updates push
            // later frames back.
            frameStartTime = now;
        }
        // End-of-playback policy
        if (!isPlaying()) {
            // Runs once playback has stopped. FLAG_START wins over FLAG_END, and FLAG_HIDE
            // disables the sprite, which also stops draw.
            if ((playFlags & FLAG_START) != 0) {
                setFrameIndex(startFrame);
            } else {
                if ((playFlags & FLAG_END) != 0) {
                    setFrameIndex(getFrameCount() - 1);
                }
            }
            if ((playFlags & FLAG_HIDE) != 0)
                setEnabled(false);
        }
    }

    /**
     * Counts the rectangles of the frame currently shown.
     */
    public final int getRectCount() {
        return data.getFrame(getCurrentFrameId()).rects.length;
    }

    /**
     * Returns a new Rect on each call, so the caller may modify it. The frame's stored rectangle
     * is transformed by the direction bits and shifted to the sprite position, but not normalized,
     * so its edges may be reversed.
     */
    public final Rect getRect(int index) {
        if (index < 0 || index >= this.getRectCount()) {
            return null;
        }
        Rect rect = new Rect(data.getFrame(getCurrentFrameId()).rects[index]);
        rect.transform(direction);
        rect.offset(super.x, super.y);
        return rect;
    }

}
