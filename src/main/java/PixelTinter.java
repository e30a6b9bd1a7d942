/**
 * Paints every opaque pixel of a row-major ARGB buffer with the current colour, then lowers each
 * colour channel above 10 by 10 before the next row, giving a vertical gradient; fully transparent
 * pixels become 0.
 */
class PixelTinter
{
    private static int adjustChannel(int srcPixel, int shiftBits) {
        int rval = (srcPixel >> shiftBits) & 0xFF;

        // For example 200 becomes 190, while values 0 to 10 stay unchanged, so a channel never
        // goes below zero.
        if (rval > 10)
            rval -= 10;

        return (rval << shiftBits);
    }

    private static int adjustPixel(int srcPixel) {
        return (srcPixel & 0xFF << 24)
                | adjustChannel(srcPixel, 16)
                | adjustChannel(srcPixel, 8)
                | adjustChannel(srcPixel, 0);
    }

    static public void tintPixels(int[] rgbData, int width, int height,
                                  int inputColor) {
        int tempColor = inputColor;
        int off = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rgbData[off + x] =
                        ((rgbData[off + x] & 0xFF << 24) == 0) ? 0 : tempColor;
            }

            tempColor = adjustPixel(tempColor);
            off += width;
        }
    }
}
