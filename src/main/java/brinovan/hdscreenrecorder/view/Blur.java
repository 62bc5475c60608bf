package brinovan.hdscreenrecorder.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: three passes of a horizontal and a vertical box blur, which
 * together come close to a Gaussian blur. Works the same on any device, no RenderScript needed.
 */
public class Blur {

    private static final int PASSES = 3;

    /**
     * Returns a blurred mutable ARGB_8888 copy; sentBitmap is left as it was. Each box reaches
     * radius / 2 pixels (at least 1) to either side, so the three passes spread about as far as a
     * stack blur of that radius. Edge pixels are repeated past the border. A radius below 1 returns
     * an unblurred copy. The context is not used.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int box = Math.max(1, radius / 2);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] work = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            // Rows: h lines of w pixels, one apart. Columns: w lines of h pixels, w apart.
            boxBlur(pixels, work, h, w, w, 1, box);
            boxBlur(work, pixels, w, 1, h, w, box);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with the r pixels on either side along its line, with a running sum per
     * channel. Line l starts at l * lineStep; its n pixels are step apart.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int lineStep, int n, int step, int r) {
        int div = 2 * r + 1;
        int half = div / 2;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + Math.min(Math.max(i, 0), n - 1) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < n; i++) {
                // Adding half a divisor rounds to nearest, so repeated passes don't darken.
                dst[start + i * step] = ((sa + half) / div) << 24
                        | ((sr + half) / div) << 16
                        | ((sg + half) / div) << 8
                        | ((sb + half) / div);
                int out = src[start + Math.max(i - r, 0) * step];
                int in = src[start + Math.min(i + r + 1, n - 1) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
