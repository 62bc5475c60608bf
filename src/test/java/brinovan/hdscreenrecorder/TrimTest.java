/*
 * Drives TrimmerActivity under Robolectric on MP4 clips copied from test resources into the app's
 * videos folder, then checks the files, media-scanner paths, notification and toasts the activity
 * leaves behind. Each test launches the activity through open, finds its seek bars and buttons by
 * walking the decor view tree with views, and idles the main looper so that posted work runs.
 * seconds reads a file's first track with mp4parser to measure the trimmed length.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/** Trimming a clip of the videos folder with TrimmerActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests count every file in this folder, so it has to hold only what each test writes into
     * it.
     */
    private final File videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app);

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps the first test's storage root; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void saveWritesTheChosenPartAndTellsGalleryAndNotification() throws Exception {
        File clip = copyClip("four_seconds.mp4");
        Activity trimmer = open(new Intent().putExtra("path", clip.getPath()));
        // views collects in depth-first order, and the test takes index 0 as the start bar and
        // index 1 as the end bar.
        List<SeekBar> bars = views(trimmer.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>());
        // Key frames are 1 s apart: the start moves back to 1.0 s, and the end with it.
        bars.get(0).setProgress(1500);
        bars.get(1).setProgress(3500);
        button(trimmer, "Save").performClick();
        // Polls up to 200 times at 20 ms, about 4 s, idling the main looper on each pass so that
        // results posted back to the UI thread run. It stops early once the activity is finishing.
        for (int i = 0; i < 200 && !trimmer.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(trimmer.isFinishing());

        File[] out = videos.listFiles();
        assertEquals(2, out.length);
        // listFiles gives no fixed order, so the output is whichever of the two entries is not the
        // source clip.
        File trimmed = out[0].equals(clip) ? out[1] : out[0];
        assertTrue(trimmed.getName(), trimmed.getName().matches("TrimVideo.*\\.mp4"));
        // With both cuts on key frames, 3.0 - 1.0 gives 2.0 s. The next assertion rejects any
        // output that runs even slightly longer than that.
        assertEquals(2.0, seconds(trimmed), 0.15);
        assertTrue(seconds(trimmed) <= 2.0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(trimmed.getPath()));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1111);
        assertEquals("Video Trimmed", n.tickerText.toString());
    }

    /** A broken file keeps the activity open with the error toast and writes nothing; Cancel finishes. */
    @Test
    public void brokenFileShowsErrorAndCancelFinishes() throws Exception {
        File broken = new File(videos, "broken.mp4");
        FileOutputStream out = new FileOutputStream(broken);
        // Plain text bytes under an .mp4 name make the MP4 parsing fail.
        out.write("this is not a video at all".getBytes());
        out.close();
        Activity trimmer = open(new Intent().putExtra("path", broken.getPath()));
        button(trimmer, "Save").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Unable to trim the video", ShadowToast.getTextOfLatestToast());
        assertFalse(trimmer.isFinishing());
        // Only the broken file itself is left, so a failed trim creates no output file.
        assertEquals(1, videos.listFiles().length);

        button(trimmer, "Cancel").performClick();
        assertTrue(trimmer.isFinishing());
    }

    /** The device picker's hand-off: of "selected_images" the first entry is loaded (the 2 s clip, not the 4 s one). */
    @Test
    public void selectedImagesStartTrimsTheFirstEntry() throws Exception {
        // The order matters: the 2 s clip is the first entry.
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(
                copyClip("two_seconds.mp4").getPath(), copyClip("four_seconds.mp4").getPath()));
        // "path" names the 4 s clip, so a 2000 ms maximum shows that the list entry wins over
        // "path".
        Activity trimmer = open(new Intent().putExtra("path", chosen.get(1)).putStringArrayListExtra("selected_images", chosen));
        SeekBar end = views(trimmer.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>()).get(1);
        assertEquals(2000, end.getMax(), 50);
    }

    private Activity open(Intent intent) {
        intent.setClass(app, TrimmerActivity.class);
        Activity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private File copyClip(String name) throws Exception {
        File file = new File(videos, name);
        // Without a REPLACE option, Files.copy throws if the target file already exists.
        Files.copy(getClass().getResourceAsStream("/clips/" + name), file.toPath());
        return file;
    }

    private static double seconds(File mp4) throws Exception {
        Track track = MovieCreator.build(mp4.getPath()).getTracks().get(0);
        // Converts the duration from timescale units to seconds; for example, 90000 units at a
        // timescale of 45000 gives 2.0 s.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    private static Button button(Activity activity, String text) {
        for (Button b : views(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        // A missing button fails the test with its label instead of causing a null dereference
        // later.
        throw new AssertionError("no button " + text);
    }

    /**
     * Visits the tree in pre-order, adds every view of the given type to found, and returns that
     * same list.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
