package brinovan.hdscreenrecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Invisible step that asks for screen capture. A granted projection is kept in
 * SystemOverlayMenuService.mediaprojection and, when the service waits for it (startcheck), the
 * pending "ScreenShot" (icheck 1) or "Recording" (icheck 2) broadcast is sent. Always finishes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MainActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemOverlayMenuService.mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // A recreated instance is still waiting for the first request's answer.
        if (savedInstanceState == null) {
            startActivityForResult(SystemOverlayMenuService.mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    /**
     * A refusal keeps no projection and sends nothing. The service's receivers are registered in
     * this app, so the broadcasts are limited to its package.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == RESULT_OK) {
            SystemOverlayMenuService.mediaprojection = SystemOverlayMenuService.mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (SystemOverlayMenuService.startcheck) {
                if (SystemOverlayMenuService.icheck == 1) {
                    sendBroadcast(new Intent("ScreenShot").setPackage(getPackageName()));
                } else if (SystemOverlayMenuService.icheck == 2) {
                    sendBroadcast(new Intent("Recording").setPackage(getPackageName()));
                }
            }
        }
        finish();
    }
}
