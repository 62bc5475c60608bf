/*
 * Runs the TouchBlur editor end to end on a checkerboard photo. open builds the picture, writes it
 * as a JPEG, reloads it into the shared field original and starts TouchBlur on that file. stroke
 * then drags a finger across the Second view, and difference compares rows of a result with
 * original by their green channel. One test saves with Done and reads the JPEG back from the
 * photos folder; the other renders the view before and after Reset, then leaves with Back. Each
 * test must call open first, since difference reads original.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/**
 * The blur brush on a 120x80 checkerboard of 4 px squares. A stroke along y = 40 (brush 20
 * px wide) blurs rows 30..50; rows 0..20 and 60..80 stay sharp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both tests count files here: one saved JPEG after Done, none after Back.
     */
    private final File photos = AppUtilityMethods.getInstance().getFilePathOfPhotos(app);
    private Bitmap original;

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps the first test's storage root; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void strokeThenDoneSavesBlurAlongTheStrokeOnly() throws Exception {
        Activity editor = open();
        stroke(editor.findViewById(R.id.second));
        editor.findViewById(R.id.done).performClick();
        assertTrue(editor.isFinishing());

        File[] saved = photos.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(120, result.getWidth());
        // Black and white mixed evenly land near 128 in green, about 128 away from either colour.
        // So a mean above 80 over rows 36..44, well inside the stroke, shows that most of that
        // band was blurred.
        assertTrue("stroke blurred", difference(result, 36, 44) > 80);
        // The saved file is a second JPEG, so even unstroked rows drift a little from original;
        // the limit of 16 allows for that recompression.
        assertTrue("rest sharp", difference(result, 0, 20) < 16);
        assertTrue("rest sharp", difference(result, 60, 80) < 16);
        assertEquals("Image Saved", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(106).tickerText.toString());
    }

    @Test
    public void resetBringsBackTheOriginalAndCancelSavesNothing() throws Exception {
        Activity editor = open();
        View second = editor.findViewById(R.id.second);
        stroke(second);
        assertTrue(difference(drawing(second), 36, 44) > 80);
        editor.findViewById(R.id.reset).performClick();
        // After Reset the whole drawing, rows 0..80, is compared with no re-encoding between,
        // hence the tighter limit of 4.
        assertTrue(difference(drawing(second), 0, 80) < 4);

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, photos.listFiles().length);
    }

    private Activity open() throws Exception {
        original = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                // Squares are 4 px. Pixel (5, 2) gives 5/4 + 2/4 = 1, which is odd, so it is
                // white; pixel (9, 2) gives 2, so it is black.
                original.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File jpeg = new File(app.getCacheDir(), "checkers.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        original.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // Reloading the written JPEG makes original hold the same compressed pixels TouchBlur
        // loads from that file, so untouched areas compare near zero.
        original = BitmapFactory.decodeFile(jpeg.getPath());
        Activity editor = Robolectric.buildActivity(TouchBlur.class,
                new Intent(app, TouchBlur.class).putExtra("path", jpeg.getPath())).setup().get();
        // Lets posted layout and loading finish. The width check then confirms the view is 120 px
        // wide, so x in the view matches x in original.
        ShadowLooper.idleMainLooper();
        assertEquals(120, editor.findViewById(R.id.second).getWidth());
        return editor;
    }

    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        int[][] points = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 120}};
        for (int[] p : points) {
            // Every event shares one time. p[0] is the action and p[1] the x, all at y = 40: down
            // at 0, moves to 40, 80 and 120, up at 120.
            MotionEvent event = MotionEvent.obtain(t, t, p[0], p[1], 40, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap drawing(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view itself captures its background together with its layer, as the screen
        // would show them.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Mean difference of the green channel from the original over rows [from, to), x 20..100. */
    private double difference(Bitmap bitmap, int from, int to) {
        long sum = 0;
        for (int y = from; y < to; y++) {
            for (int x = 20; x < 100; x++) {
                sum += Math.abs(Color.green(bitmap.getPixel(x, y)) - Color.green(original.getPixel(x, y)));
            }
        }
        // There are 80 columns per row, so rows 36..44 average over 8 * 80 = 640 pixels.
        return (double) sum / ((to - from) * 80);
    }
}
