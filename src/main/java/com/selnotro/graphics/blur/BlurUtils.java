package com.selnotro.graphics.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurs images, for backgrounds behind content.
 */
public class BlurUtils {

    private static final int DEFAULT_RADIUS = 8;

    /**
     * A box blur of the bitmap (the bitmap itself is left as it is).
     *
     * @param radius pixels on each side that each pixel is averaged with; null for the default
     */
    public static Drawable getBlurDrawable(Context context, Bitmap bitmap, Integer radius) {
        // The radius must not be negative: the window would be empty and the average would divide
        // by zero. A radius of 0 returns an unchanged copy.
        int r = null == radius ? DEFAULT_RADIUS : radius;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int for each pixel: a 2000x2000 bitmap takes 16 MB here, and each pass allocates as
        // much again.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A row pass, then a column pass. The two 1-D blurs make the square box blur far cheaper:
        // radius 8 reads 34 pixels for each pixel instead of 289.
        pixels = boxBlur(boxBlur(pixels, width, height, r, 1, width), width, height, r, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with its neighbours along one direction: step 1 along a row, step width
     * along a column.
     */
    private static int[] boxBlur(int[] in, int width, int height, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        // In a row pass the lines are rows of width pixels; in a column pass they are columns of
        // height pixels.
        int lines = 1 == step ? height : width;
        int length = 1 == step ? width : height;
        for (int line = 0; line < lines; line++) {
            // The line's first pixel is row * width in a row pass, and just the column index in a
            // column pass.
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                long a = 0, red = 0, green = 0, blue = 0;
                int n = 0;
                // Near the edges the window is cut off, not padded, so n shrinks, e.g. to r + 1 at
                // the first pixel, and only real pixels are averaged.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[start + k * step];
                    // >>> keeps alpha in 0..255; >> would make opaque pixels negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                // Integer division truncates, so each pass can lower a channel by less than one
                // step.
                out[start + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
            }
        }
        return out;
    }
}
