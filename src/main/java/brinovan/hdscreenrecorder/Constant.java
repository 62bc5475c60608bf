package brinovan.hdscreenrecorder;

/**
 * Recording state shared by the service, the notification panel and its broadcast receiver.
 */
public class Constant {

    /**
     * True while a recording is under way; the notification panel shows stop, else record.
     */
    public static boolean recording;

    /**
     * Ends the recording under way, if any: the recorder finishes its file on its own thread. Both
     * recording flags are cleared either way. Notifications are left to the callers.
     */
    public static void playcontrol() {
        if (SystemOverlayMenuService.mRecorder != null) {
            SystemOverlayMenuService.mRecorder.quit();
            SystemOverlayMenuService.mRecorder = null;
        }
        recording = false;
        SystemOverlayMenuService.recording = false;
    }
}
