/*
 * Checks the rules that AppUtilityMethods, FileImage and ImageUtility keep: where the app's
 * folders lie and that they are recreated when missing, how durations and byte sizes are turned
 * into text, and that a photo with an EXIF rotation loads upright, scaled to fit given bounds.
 * Native graphics mode makes the bitmap drawing, JPEG encoding and pixel reads real.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import brinovan.hdscreenrecorder.model.FileImage;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ImageUtility;

/**
 * The rules the jobs rest on (AppUtilityMethods, ImageUtility): the app's folders, the duration
 * and size texts of the lists, and a rotated photo loaded upright within bounds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityRulesTest {
    private final AppUtilityMethods utility = AppUtilityMethods.getInstance();

    @Test
    public void foldersLieUnderExternalStorageAndAreMadeWhenMissing() {
        Context context = RuntimeEnvironment.getApplication();
        File app = new File(Environment.getExternalStorageDirectory(), "HD Screen Recorder");
        File videos = utility.getFilePathOfVideo(context);
        assertEquals(new File(app, "Videos"), videos);
        assertEquals(new File(app, "Photos"), utility.getFilePathOfPhotos(context));
        // File.delete removes only empty directories, so deleting both children before the parent
        // also proves that both are empty.
        assertTrue(videos.delete() && utility.getFilePathOfPhotos(context).delete() && app.delete());
        // Each getter has to recreate the parent folder as well as its own.
        assertTrue(utility.getFilePathOfPhotos(context).isDirectory());
        assertTrue(utility.getFilePathOfVideo(context).isDirectory());
    }

    @Test
    public void durationAndSizeTexts() {
        // 3725999 ms is 3725 s, or 1 h 2 min 5 s, with the trailing 999 ms dropped rather than
        // rounded. 1572864 bytes is 1.5 × 1048576.
        FileImage clip = new FileImage(FileImage.TYPE_VIDEO, 1, "a.mp4", 0, "/a.mp4", "Videos", 3725999, 1572864, 0);
        assertEquals("01:02:05", clip.getDuration());
        assertEquals("1.5 MB", clip.getSize());
        // A copy read back from a Parcel, as an Intent carries it, formats its size too.
        Parcel parcel = Parcel.obtain();
        clip.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("1.5 MB", FileImage.CREATOR.createFromParcel(parcel).getSize());
        parcel.recycle();
        // 59999 ms truncates to 59 s, and 90000000 ms shows that hours do not wrap at 24.
        assertEquals(Arrays.asList("00:00:59", "25:00:00"), Arrays.asList(
                utility.convertMillisecondsToHours(59999), utility.convertMillisecondsToHours(90000000)));

        Locale locale = Locale.getDefault();
        // The German locale writes a decimal comma, so the expected points prove the formatting
        // ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 1048575 bytes is 1023.999 KB, which rounds to "1024.0 KB" without moving up to MB,
            // and 2^40 bytes stays in GB.
            assertEquals(Arrays.asList("1023 B", "1.0 KB", "1024.0 KB", "1.0 GB", "1024.0 GB"), Arrays.asList(
                    utility.getHumanReadableSize(1023), utility.getHumanReadableSize(1024),
                    utility.getHumanReadableSize(1048575), utility.getHumanReadableSize(1L << 30),
                    utility.getHumanReadableSize(1L << 40)));
        } finally {
            // Restores the locale so that other tests are not affected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rotatedPhotoComesBackUprightWithinBounds() throws Exception {
        // Landscape 200x100, left half red, right half blue, stored with EXIF "turn 90 clockwise".
        Bitmap landscape = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(landscape);
        canvas.drawColor(Color.BLUE);
        // Clipping after the blue fill limits the red fill to the left half.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        // JPEG compression shifts colours slightly, which is why the pixel checks use thresholds
        // instead of exact values.
        landscape.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        // The upright image is 100×200. To fit 60×80, the scale is min(60/100, 80/200) = 0.4,
        // which gives 40×80.
        Bitmap upright = ImageUtility.getInstance().checkExifAndManageRotation(jpeg.getPath(), 60, 80);
        assertEquals(Arrays.asList(40, 80), Arrays.asList(upright.getWidth(), upright.getHeight()));
        // Turned clockwise, the left (red) half ends on top.
        assertTrue(Color.red(upright.getPixel(20, 15)) > 200 && Color.blue(upright.getPixel(20, 15)) < 60);
        // y = 65 lies below the midpoint at 40, in the blue half.
        assertTrue(Color.blue(upright.getPixel(20, 65)) > 200 && Color.red(upright.getPixel(20, 65)) < 60);
    }
}
