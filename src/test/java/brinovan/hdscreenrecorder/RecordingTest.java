/*
 * Checks the overlay service's recording paths with the projection already granted. A record tap
 * starts a ScreenRecorder thread after the stored delay, using the stored resolution, bitrate,
 * frame rate and orientation. Stop, close, the notification panel, the media key and screen-off
 * each end it and keep the file. SystemOverlayMenuService.mRecorder is the shared handle: set on
 * record and cleared on stop. Each test begins from OverlayTestBase's reset and a fresh service.
 * The helpers read the recorder's private fields by reflection and inflate the notification's
 * RemoteViews to read their text.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import brinovan.hdscreenrecorder.components.ScreenRecorder;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/** Record, stop and the notification panel; the projection is already granted. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends OverlayTestBase {
    private SystemOverlayMenuService service;

    @Before
    public void startWithProjection() {
        // Set before the service is built so that record taps find a projection. cleanState, a
        // superclass @Before, runs first and has just cleared it.
        SystemOverlayMenuService.mediaprojection = projection();
        service = startService();
    }

    @Test
    public void recordButtonRecordsWithSettingsAfterDelay() {
        // A worked case: resolution 1 in portrait (orientation 0) must give 720×1280, bitrate 4
        // gives 4 000 000, frame gives 30 fps, delay is 2 s, and notification 0 keeps the panel
        // on.
        prefs.edit().putInt("resolution", 1).putInt("bitrate", 4).putInt("frame", 30)
                .putInt("orientation", 0).putInt("delayv", 2).putInt("notification", 0).commit();
        long tapped = SystemClock.uptimeMillis();
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        // The menu's animations move the clock on by some frames as well.
        ShadowLooper.idleMainLooper(tapped + 1900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // At 1.9 s after the tap the thread exists but is not yet started (NEW), with no recording
        // flag and no notification.
        assertEquals(Thread.State.NEW, recorder.getState());
        assertFalse(Constant.recording);
        assertNull(shadowOf(notifications).getNotification(111));

        // Another 200 ms takes the clock to 2.1 s, past the 2 s delay, so the recording has begun.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(recorder.isAlive());
        assertTrue(Constant.recording);
        assertEquals(720, (int) ReflectionHelpers.getField(recorder, "mWidth"));
        assertEquals(1280, (int) ReflectionHelpers.getField(recorder, "mHeight"));
        assertEquals(4000000, (int) ReflectionHelpers.getField(recorder, "mBitRate"));
        assertEquals(30, (int) ReflectionHelpers.getField(recorder, "mFrameRate"));
        // The file goes in the app's video folder, named year-month-day-hour-minute-second plus AM
        // or PM, with an .mp4 ending.
        File video = new File((String) ReflectionHelpers.getField(recorder, "mDstPath"));
        assertEquals(AppUtilityMethods.getInstance().getFilePathOfVideo(app), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-(AM|PM)\\.mp4"));
        // Notification 111 is the panel, and its collapsed view's textSongName reads Recording
        // while a recording runs.
        assertEquals("Recording", text(shadowOf(notifications).getNotification(111).contentView));
    }

    @Test
    public void stopButtonEndsRecordingAndKeepsFile() throws InterruptedException {
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        // delayv is 0 from cleanState, so the recorder is running as soon as tap returns.
        assertTrue(recorder.isAlive());

        tap(service, service.stopButton);
        // assertStopped also needs the Video Recorded notification under the id passed.
        assertStopped(recorder, 125);
    }

    @Test
    public void stopAndCloseButtonsWithNotificationOff() throws InterruptedException {
        // notification 1 turns the panel off, so 111 is not posted.
        prefs.edit().putInt("notification", 1).commit();
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        tap(service, service.stopButton);
        assertStopped(recorder, 125);
        assertNull(shadowOf(notifications).getNotification(111));

        // With no panel, the media key still stops the recording.
        tap(service, service.recordButton);
        recorder = SystemOverlayMenuService.mRecorder;
        // The key-down of the play key stops the recording; mediaKeyAndScreenOffStopRecording
        // shows a key-up does not.
        app.sendBroadcast(mediaKey(KeyEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper();
        assertEnded(recorder);

        tap(service, service.recordButton);
        recorder = SystemOverlayMenuService.mRecorder;
        // Closing the menu ends the service, which cancels all its notifications.
        tap(service, service.closeButton);
        // assertEnded checks the thread ended and the file exists, without looking for a
        // notification.
        assertEnded(recorder);
    }

    @Test
    public void stopDuringCountdownLeavesNothingRecording() {
        // A 5 s delay leaves the recorder unstarted when stop is tapped. Idling 6 s then shows the
        // pending start was dropped, not just put off, since the thread is still NEW.
        prefs.edit().putInt("delayv", 5).commit();
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        tap(service, service.stopButton);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(Thread.State.NEW, recorder.getState());
        assertNull(SystemOverlayMenuService.mRecorder);
        assertFalse(Constant.recording || SystemOverlayMenuService.recording);
    }

    @Test
    public void closingBeforeDelayedCapturesStartLeavesNothingToRun() {
        prefs.edit().putInt("delayv", 5).commit();
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        tap(service, service.closeButton);
        // onDestroy is called by hand so the service's teardown runs after close, as on a device.
        service.onDestroy();

        // The second service needs its own projection set before it is built, as in
        // startWithProjection. It leaves a screenshot pending in place of a recording.
        SystemOverlayMenuService.mediaprojection = projection();
        service = startService();
        tap(service, service.screenshotButton);
        tap(service, service.closeButton);
        service.onDestroy();
        // 6 s is past the 5 s delay. Neither the first recorder started nor a photo was written.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(Thread.State.NEW, recorder.getState());
        assertEquals(0, AppUtilityMethods.getInstance().getFilePathOfPhotos(app).list().length);
    }

    @Test
    public void orientationAndLaterSettingsReachNextRecording() {
        // Resolution 0 in portrait must give 1080×1920.
        prefs.edit().putInt("resolution", 0).putInt("orientation", 0).commit();
        tap(service, service.recordButton);
        assertEquals(1080, (int) ReflectionHelpers.getField(SystemOverlayMenuService.mRecorder, "mWidth"));
        assertEquals(1920, (int) ReflectionHelpers.getField(SystemOverlayMenuService.mRecorder, "mHeight"));
        tap(service, service.stopButton);

        // Changed while the service runs: resolution 3 in landscape gives 640×360, bitrate 2 gives
        // 2 000 000 and frame gives 15. They take effect at the next record tap.
        prefs.edit().putInt("resolution", 3).putInt("orientation", 1).putInt("bitrate", 2).putInt("frame", 15).commit();
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        assertEquals(640, (int) ReflectionHelpers.getField(recorder, "mWidth"));
        assertEquals(360, (int) ReflectionHelpers.getField(recorder, "mHeight"));
        assertEquals(2000000, (int) ReflectionHelpers.getField(recorder, "mBitRate"));
        assertEquals(15, (int) ReflectionHelpers.getField(recorder, "mFrameRate"));
    }

    @Test
    public void notificationButtonsStopRecordAndOpenApp() throws InterruptedException {
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        assertEquals("Recording", text(shadowOf(notifications).getNotification(111).contentView));
        View panel = expandedPanel();
        // While recording, the expanded panel hides its record button.
        assertEquals(View.GONE, panel.findViewById(R.id.record).getVisibility());

        panel.findViewById(R.id.stop).performClick();
        // Idling delivers what the stop click sends to the service.
        ShadowLooper.idleMainLooper();
        assertStopped(recorder, 120);

        // Rebuilt after stopping, the panel reads Stop, and its record button starts a new
        // recording.
        panel = expandedPanel();
        assertEquals("Stop", ((TextView) panel.findViewById(R.id.textSongName)).getText().toString());
        panel.findViewById(R.id.record).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SystemOverlayMenuService.mRecorder.isAlive());

        // The panel's body opens the main screen on tab 0, which TabsTest shows is the Videos tab.
        expandedPanel().findViewById(R.id.view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("Tab", -1));
    }

    @Test
    public void mediaKeyAndScreenOffStopRecording() throws InterruptedException {
        tap(service, service.recordButton);
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        // Kept to match the first of the two media-store inserts checked at the end.
        String first = ReflectionHelpers.getField(recorder, "mDstPath");
        app.sendBroadcast(mediaKey(KeyEvent.ACTION_UP));
        ShadowLooper.idleMainLooper();
        assertSame(recorder, SystemOverlayMenuService.mRecorder);
        app.sendBroadcast(mediaKey(KeyEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper();
        assertNull(SystemOverlayMenuService.mRecorder);
        assertFalse(Constant.recording || SystemOverlayMenuService.recording);
        recorder.join(5000);
        assertFalse(recorder.isAlive());

        // Clears the first recording's notifications, so the 111 check below sees only what the
        // second recording posts.
        notifications.cancelAll();
        // screenstop 1 makes screen-off end the recording; notification 1 keeps the panel off.
        prefs.edit().putInt("screenstop", 1).putInt("notification", 1).commit();
        tap(service, service.recordButton);
        recorder = SystemOverlayMenuService.mRecorder;
        assertNull(shadowOf(notifications).getNotification(111));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertStopped(recorder, 115);

        // Both recordings are in the media store's video table, once each: the first put there
        // as the next one started.
        List<InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Exactly two inserts, in recording order, both to the external video table.
        assertEquals(2, inserts.size());
        assertEquals(first, inserts.get(0).getContentValues().getAsString(MediaStore.Video.Media.DATA));
        assertEquals(ReflectionHelpers.getField(recorder, "mDstPath"), inserts.get(1).getContentValues().getAsString(MediaStore.Video.Media.DATA));
        for (InsertStatement insert : inserts) {
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        }
    }

    /**
     * Ends as assertEnded does, and also needs a Video Recorded ticker on the given id, which
     * differs between the ways of stopping.
     */
    private void assertStopped(ScreenRecorder recorder, int notificationId) throws InterruptedException {
        assertEnded(recorder);
        assertEquals("Video Recorded", shadowOf(notifications).getNotification(notificationId).tickerText.toString());
    }

    private static void assertEnded(ScreenRecorder recorder) throws InterruptedException {
        // The stop must clear the handle and both flags at once. The thread may still be finishing
        // its file, so join waits up to 5 s before the file is checked.
        assertNull(SystemOverlayMenuService.mRecorder);
        assertFalse(Constant.recording || SystemOverlayMenuService.recording);
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertTrue(new File((String) ReflectionHelpers.getField(recorder, "mDstPath")).exists());
    }

    private View expandedPanel() {
        Notification panel = shadowOf(notifications).getNotification(111);
        // Inflating bigContentView gives the expanded panel as real views whose buttons can be
        // clicked.
        return panel.bigContentView.apply(app, null);
    }

    private String text(RemoteViews views) {
        return ((TextView) views.apply(app, null).findViewById(R.id.textSongName)).getText().toString();
    }

    private static Intent mediaKey(int action) {
        // A media-button broadcast whose key event is the play key with the given action.
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY));
    }
}
