/*
 * Builds and posts a notification whose expanded layout holds record, stop and open-app buttons.
 * The constructor creates the notification and its RemoteViews, wires the buttons through
 * setListeners, then posts it with the state read from Constant.recording. Showing a later state
 * needs a new panel, since showRecordingState is private and only the constructor calls it.
 * notificationCancel removes the notification through the shared static manager.
 */
package brinovan.hdscreenrecorder.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import brinovan.hdscreenrecorder.Constant;
import brinovan.hdscreenrecorder.Main2Activity;
import brinovan.hdscreenrecorder.R;
import brinovan.hdscreenrecorder.SystemOverlayMenuService;

/**
 * Shows the ongoing recorder notification with id 111. notification and nManager are static, so
 * each new panel replaces them for all users.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationPanel {

    boolean runcheck = false;
    public static Notification notification;
    public static NotificationManager nManager;
    private Context parent;
    Runnable note;
    private RemoteViews remoteView;
    Handler handler;

    @SuppressLint("NewApi")
    public NotificationPanel(Context context) {


        // Decoded once per panel to serve as the large icon beside the title.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launc);

        parent = context;
        notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.icon1)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentTitle("Screen Recorder")
                .build();
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);

        // initiate components within widget layout
        setListeners(parent, remoteView);
        // bigContentView is only the expanded form; when collapsed, the notification shows the
        // builder's icons and title.
        notification.bigContentView = remoteView;
        // Must follow setListeners and the bigContentView assignment, because it posts the
        // notification with whatever the view holds at that moment.
        showRecordingState();

    }

    /**
     * Gives the panel's record, stop and open-app buttons their intents. Static, so every
     * RemoteViews that replaces the panel's view gets them again.
     */
    @SuppressLint("NewApi")
    public static void setListeners(Context parent, RemoteViews view) {

        //create PendingIntent's for all player controls

        //pending intent for stop
        Intent play = new Intent(SystemOverlayMenuService.NOTIFY_PLAY);
        // Taps are sent as broadcasts, so a receiver handles them rather than an activity; each
        // gets its own request code, and flags 0 reuses an existing matching PendingIntent
        // unchanged.
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(parent, 100, play, 0);
        view.setOnClickPendingIntent(R.id.stop, pendingIntentPlay);

        // Only a receiver registered for exactly this action string gets the record tap.
        Intent record = new Intent("brinovan.hdscreenrecorder.record");
        PendingIntent pendingIntentRecord = PendingIntent.getBroadcast(parent, 101, record, 0);
        view.setOnClickPendingIntent(R.id.record, pendingIntentRecord);

        //pending intent that opens the main screen
        Intent notificationIntent = new Intent(parent, Main2Activity.class);
        notificationIntent.putExtra("Tab", 0);
        // SINGLE_TOP hands the intent to a Main2Activity already on top through onNewIntent
        // instead of stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT writes the Tab extra into any existing PendingIntent for this
        // activity, so a tap always asks for tab 0.
        PendingIntent pending = PendingIntent.getActivity(parent, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.view, pending);
    }

    public void notificationCancel() {
        nManager.cancel(SystemOverlayMenuService.NOTIFICATION_ID);
        // cancelAll also removes every other notification this app has posted, not only the panel.
        nManager.cancelAll();
    }

    private void showRecordingState() {

        // Reads the flag once; the panel does not update itself when recording later starts or
        // stops.
        if(Constant.recording){
            remoteView.setTextViewText(R.id.textSongName, "recording");
            remoteView.setViewVisibility(R.id.record, View.GONE);
            remoteView.setViewVisibility(R.id.stop, View.VISIBLE);
        }else {
            remoteView.setTextViewText(R.id.textSongName, "Stop");
            remoteView.setViewVisibility(R.id.record, View.VISIBLE);
            remoteView.setViewVisibility(R.id.stop, View.GONE);
        }
        // The OR keeps the builder's flags, such as auto-cancel, while adding ongoing so the user
        // cannot swipe the notification away.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        // Posting under the same id replaces an earlier panel's notification instead of adding a
        // second one.
        nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, notification);
    }


}
