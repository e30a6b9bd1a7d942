/*
 * Writes a version-11 sprite file into memory with DataOutputStream and loads it through
 * SpriteData. One test paints the image red, draws the sprite and checks that a screen pixel took
 * the colour. The other checks that a paused sprite keeps the unused part of its frame delay.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.sprite.Bitmap;
import app.sprite.ByteReader;
import app.sprite.Painter;
import app.sprite.Sprite;
import app.sprite.SpriteData;

public class SpriteTest {

    /** A version-11 sprite file: image 1000, one single-mode 4x4 tile, one frame, one sequence of two frames. */
    static SpriteData singleTileSprite() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The loader reads this magic number first, then the format version byte 11.
        out.writeInt(0x53505833);
        out.writeByte(11);
        out.writeShort(1);
        out.writeShort(1000);
        out.writeShort(1);
        out.writeShort(1000);
        out.writeShort(1);
        out.writeByte(1);
        out.writeShort(1000);
        // The tile's 4x4 region starting at 0,0 in the image.
        short[] tileRegion = {0, 0, 4, 4};
        for (short edge : tileRegion) {
            out.writeShort(edge);
        }
        out.writeShort(1);
        out.writeInt(0);
        out.write(new byte[8]);
        out.writeShort(1);
        out.writeByte(1);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeByte(2);
        out.write(new byte[8]);
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(0);
        // The bytes are read through ByteReader, so field order must match exactly what
        // SpriteData.load expects.
        return SpriteData.load(new ByteReader(bytes.toByteArray()));
    }

    @Test
    public void aSingleModeTileIsDrawnFromItsRegion() throws IOException {
        Game.start();
        SpriteData data = singleTileSprite();
        Bitmap image = Bitmap.create(4, 4);
        Graphics red = image.getImage().getGraphics();
        red.setColor(0xFF0000);
        red.fillRect(0, 0, 4, 4);
        // Bound under id 1000, the image id the file refers to.
        data.assignImage(image, 1000);
        Image screen = Image.createImage(8, 8);
        // Drawn at 2,2, the 4x4 tile covers 2..5 on both axes, so pixel 3,3 lies inside; the mask
        // drops alpha before comparing.
        new Sprite(data).drawAt(new Painter(screen), 2, 2);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 3, 3, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void aPausedSpriteKeepsTheRestOfItsFrameDelay() throws IOException {
        Sprite sprite = new Sprite(singleTileSprite());
        // With a 200 ms delay, 100 ms pass before the pause, so 100 ms remain after resuming; 150
        // ms more totals 250 ms and moves to frame 1. Had the 300 ms pause counted, frame 0 would
        // already be gone.
        sprite.setBaseDelay(200);
        sprite.setRepeatCount(-1);
        sprite.start();
        Game.pause(100);
        sprite.togglePause();
        Game.pause(300);
        sprite.togglePause();
        sprite.update();
        assertEquals("100 ms of the delay are left", 0, sprite.getFrameIndex());
        Game.pause(150);
        sprite.update();
        assertEquals(1, sprite.getFrameIndex());
    }
}
