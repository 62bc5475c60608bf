/*
 * Tests MergeActivity, which receives the first clip as a "path" extra and takes the second from a
 * gallery pick made through its image2 view. Done starts work that does not finish at once, so the
 * tests poll and idle the main looper until the activity finishes. Clips are test resources copied
 * into the app's video folder, which also receives the merged file, so file counts there show
 * whether output was written. The output is read back with mp4parser to check clip order and total
 * length.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/** Merging a first clip with one picked through the gallery, in that order. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app);

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps the first test's storage root; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void doneMergesFirstThenSecondClipAndNotifies() throws Exception {
        File first = copyClip("four_seconds.mp4");
        File second = copyClip("two_seconds.mp4");
        Activity merge = open(first);
        merge.findViewById(R.id.image2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(merge).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(206, pick.requestCode);
        shadowOf(merge).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", second.getPath()));

        merge.findViewById(R.id.done).performClick();
        // Polls up to 300 rounds of 20 ms, about 6 s in all. Each round runs pending main-thread
        // work, and polling stops as soon as the activity finishes.
        for (int i = 0; i < 300 && !merge.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(merge.isFinishing());

        // The pattern leaves out the two copied input clips.
        File[] merged = videos.listFiles((dir, name) -> name.matches("MergeVideo-\\d+\\.mp4"));
        assertEquals(1, merged.length);
        Track track = firstTrack(merged[0]);
        // Duration is in timescale units, so dividing by the timescale gives seconds. The 4 s and
        // 2 s clips should give 6.0 within 0.15; for example, 540000 units at timescale 90000 is
        // 6.0.
        assertEquals(6.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.15);
        // The merged track starts with the first clip's first sample, which shows four_seconds.mp4
        // came first.
        assertArrayEquals(firstSample(firstTrack(first)), firstSample(track));
        assertEquals("Video Merged", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(108).tickerText.toString());
    }

    @Test
    public void clipThatCantBeReadFailsTheMergeAndSaysSo() throws Exception {
        Activity merge = open(copyClip("four_seconds.mp4"));
        // A recording cut off before anything was written: an empty file.
        File empty = new File(videos, "empty.mp4");
        assertTrue(empty.createNewFile());
        merge.findViewById(R.id.image2).performClick();
        shadowOf(merge).receiveResult(shadowOf(merge).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("path", empty.getPath()));

        merge.findViewById(R.id.done).performClick();
        // If the activity never finishes, the loop gives up after 300 rounds and the assertions
        // below decide the test.
        for (int i = 0; i < 300 && !merge.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Merge Failed!", ShadowToast.getTextOfLatestToast());
        // A failed merge posts no success notification.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(108));
        // Only the two inputs, four_seconds.mp4 and empty.mp4, remain, so no merged file is left
        // behind.
        assertEquals(2, videos.listFiles().length);
    }

    @Test
    public void doneWithOneClipAsksForTwo() throws Exception {
        Activity merge = open(copyClip("four_seconds.mp4"));
        merge.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Select two videos first", ShadowToast.getTextOfLatestToast());
        assertFalse(merge.isFinishing());
        // Only the input clip is in the folder, so nothing was written.
        assertEquals(1, videos.listFiles().length);
    }

    private Activity open(File first) {
        Intent intent = new Intent(app, MergeActivity.class).putExtra("path", first.getPath());
        Activity activity = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        // Runs work the activity posted during setup before the test starts clicking.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Track firstTrack(File mp4) throws Exception {
        // MovieCreator parses the whole file, and get(0) takes its first track.
        return MovieCreator.build(mp4.getPath()).getTracks().get(0);
    }

    private static byte[] firstSample(Track track) {
        // remaining() sizes the array to exactly the sample's bytes, and get copies them out so
        // two samples can be compared as arrays.
        ByteBuffer sample = track.getSamples().get(0).asByteBuffer();
        byte[] bytes = new byte[sample.remaining()];
        sample.get(bytes);
        return bytes;
    }

    private File copyClip(String name) throws Exception {
        File file = new File(videos, name);
        // Files.copy with no options throws when the target exists, so this relies on the folder
        // not yet holding that name.
        Files.copy(getClass().getResourceAsStream("/clips/" + name), file.toPath());
        return file;
    }
}
