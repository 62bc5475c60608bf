/*
 * Tests SystemOverlayMenuService and MainActivity, using helpers inherited from OverlayTestBase
 * (app, windows, tap, startService, grant, notifications). The first test follows the service's
 * life: Main2Activity starts it, its button opens and closes the five-item menu, then Close and
 * destroy end it. The others tap Record or Screenshot, build the MainActivity that the tap starts,
 * and answer its screen capture request with a grant or a refusal. The screenshot test then feeds
 * one frame to the service's image reader and checks the saved JPEG, the toast and the
 * notification. The static fields mediaprojection and mRecorder and the field mImageReader show
 * what the service kept.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.view.Surface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/** The floating menu, the capture permission and the screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingMenuTest extends OverlayTestBase {

    @Test
    public void floatingMenuOpensMainScreenAndCloses() {
        // With overlay drawing allowed, Main2Activity starts the service rather than the overlay
        // settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(SystemOverlayMenuService.class.getName(), start.getComponent().getClassName());
        ServiceController<SystemOverlayMenuService> controller =
                Robolectric.buildService(SystemOverlayMenuService.class, start).create();
        SystemOverlayMenuService service = controller.get();
        // No projection yet: the capture permission is asked for at once.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // topCenterButton is private, so it is read by reflection.
        View button = ReflectionHelpers.getField(service, "topCenterButton");
        assertTrue(windows(service).contains(button));
        View[] menu = {service.viewButton, service.screenshotButton, service.recordButton, service.stopButton, service.closeButton};
        // At first only the floating button is a window; none of the five menu views are.
        assertShown(service, menu, false);

        button.performClick();
        assertShown(service, menu, true);
        service.viewButton.performClick();
        assertShown(service, menu, false);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), view.getComponent().getClassName());
        // The masked check passes whatever other flags are set, as long as NEW_TASK is one of
        // them; Android requires that flag when an activity is started from a service context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        tap(service, service.closeButton);
        assertShown(service, menu, false);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Destroying the service also removes the floating button's window.
        assertFalse(windows(service).contains(button));
    }

    @Test
    public void grantedCaptureKeepsProjectionAndStartsPendingRecording() {
        SystemOverlayMenuService service = startService();
        // Clears the activities started so far, such as the permission request made at creation,
        // so the next one is the one the tap starts.
        shadowOf(app).clearNextStartedActivities();
        tap(service, service.recordButton);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        Intent capture = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // Only components are compared: the request must go to the same activity the platform's
        // own capture intent targets.
        assertEquals(capture.getComponent(), ask.intent.getComponent());

        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, grant());
        assertNotNull(SystemOverlayMenuService.mediaprojection);
        // The grant goes out as a broadcast whose action names the pending job: Recording here,
        // ScreenShot in the screenshot test.
        assertEquals("Recording", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(main.isFinishing());
        ShadowLooper.idleMainLooper();
        // The recorder is only checked after queued main-thread work has run.
        assertTrue(SystemOverlayMenuService.mRecorder.isAlive());
    }

    @Test
    public void refusedCaptureKeepsNothing() {
        SystemOverlayMenuService service = startService();
        shadowOf(app).clearNextStartedActivities();
        tap(service, service.screenshotButton);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();

        // A refusal comes back with no data at all.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        // Two seconds is longer than the one-second delay measured in the screenshot test, so any
        // delayed work would have run by now.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(SystemOverlayMenuService.mediaprojection);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(main.isFinishing());
        assertNull(service.mImageReader);
        assertEquals(0, AppUtilityMethods.getInstance().getFilePathOfPhotos(app).list().length);
    }

    @Test
    public void screenshotSavesFrameAsJpeg() throws IOException {
        SystemOverlayMenuService service = startService();
        shadowOf(app).clearNextStartedActivities();
        tap(service, service.screenshotButton);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ask.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, grant());
        assertEquals("ScreenShot", shadowOf(app).getBroadcastIntents().get(0).getAction());

        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertNull(service.mImageReader);
        // No reader at 999 ms, but one 1 ms later: the reader appears one second after the result
        // is received, to the millisecond.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        int width = service.mImageReader.getWidth();
        int height = service.mImageReader.getHeight();
        // The host's image queue never runs dry, so acquireLatestImage would never stop; holding
        // one of the reader's two images lets it stop after one.
        service.mImageReader.acquireNextImage();
        // The screen's frame: green on the left, magenta on the right (red and blue equal, as
        // the host swaps them).
        Surface surface = service.mImageReader.getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.rgb(0, 160, 0));
        // Clipping to x from width / 2 keeps the left half green and repaints only the right half.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.rgb(200, 40, 200));
        surface.unlockCanvasAndPost(canvas);
        // Delivers the posted frame so the service can save it.
        ShadowLooper.idleMainLooper();

        File[] photos = AppUtilityMethods.getInstance().getFilePathOfPhotos(app).listFiles();
        assertEquals(1, photos.length);
        // Year, month, day, hour, minute and second, then AM or PM, joined by hyphens.
        assertTrue(photos[0].getName(), photos[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-(AM|PM)\\.jpg"));
        byte[] bytes = Files.readAllBytes(photos[0].toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The JPEG keeps the reader's full size, with no cropping or scaling.
        assertEquals(width, jpeg.getWidth());
        assertEquals(height, jpeg.getHeight());
        // Each half is sampled at its middle, away from the seam at width / 2.
        assertColor(Color.rgb(0, 160, 0), jpeg.getPixel(width / 4, height / 2));
        assertColor(Color.rgb(200, 40, 200), jpeg.getPixel(width * 3 / 4, height / 2));
        assertTrue(ShadowToast.showedCustomToast("Screen Shot has captured!", R.id.text));
        assertEquals("Screenshot Captured", shadowOf(notifications).getNotification(1010).tickerText.toString());
        // The capture's display is released with it: only the screen is left.
        assertEquals(1, ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays().length);
    }

    /**
     * Fails unless each view's presence in windows(context) matches shown.
     */
    private static void assertShown(Context context, View[] views, boolean shown) {
        for (View view : views) {
            assertEquals(shown, windows(context).contains(view));
        }
    }

    private static void assertColor(int expected, int actual) {
        // Allows a JPEG error of up to 12 per channel. For expected (200, 40, 200), the colour
        // (190, 45, 212) passes but (187, 40, 200) fails. The failure message is the actual colour
        // in hex.
        assertFalse(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) > 12
                || Math.abs(Color.green(expected) - Color.green(actual)) > 12
                || Math.abs(Color.blue(expected) - Color.blue(actual)) > 12);
    }
}
