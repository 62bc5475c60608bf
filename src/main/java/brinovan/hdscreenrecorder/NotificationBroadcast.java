/*
 * Reacts to notification and media-button broadcasts for the recorder. The media play key, the
 * headset hook and the NOTIFY_PLAY action all call Constant.playcontrol, then rebuild the expanded
 * notification layout to show the record button and hide stop, and re-post it through
 * NotificationPanel's shared notification and manager. The record action only forwards a
 * broadcast, and which one depends on whether SystemOverlayMenuService already holds a media
 * projection.
 */
package brinovan.hdscreenrecorder;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import brinovan.hdscreenrecorder.components.NotificationPanel;

public class NotificationBroadcast extends BroadcastReceiver {
    Handler h;
    Context context;

    public NotificationBroadcast() {
    }

    RemoteViews remoteView;


    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {


        // Stored so that isMyServiceRunning can reach system services; that helper needs onReceive
        // to have run first.
        this.context = context;
        h = new Handler();

        // A fresh RemoteViews holds only what is set below, and it replaces the whole expanded
        // view, so it gets the buttons' intents again.
        remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);
        NotificationPanel.setListeners(context, remoteView);

        // Each intent delivered here must carry an action, because getAction() is compared
        // directly.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Only key-down reacts, so one press (a down and up pair) triggers a single toggle.
            if (event.getAction() == KeyEvent.ACTION_DOWN)

            {
                switch (event.getKeyCode())
                {
                    //Play Button
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    // The headset hook falls through to the play case, and any other key is
                    // ignored.
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                         Constant.playcontrol();
                        remoteView.setTextViewText(R.id.textSongName, "Stop");
                        remoteView.setViewVisibility(R.id.record, View.VISIBLE);
                        remoteView.setViewVisibility(R.id.stop, View.GONE);

                        // Posting under id 111 replaces any notification already shown with that
                        // id; with the notification setting off there is no panel to update.
                        if (NotificationPanel.notification != null) {
                            NotificationPanel.notification.bigContentView = remoteView;
                            NotificationPanel.nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, NotificationPanel.notification);
                        }

                        break;

                }
            }
        } else if (intent.getAction().equals(SystemOverlayMenuService.NOTIFY_PLAY)) {

            Constant.playcontrol();
            remoteView.setTextViewText(R.id.textSongName, "Stop");
            remoteView.setViewVisibility(R.id.record, View.VISIBLE);
            remoteView.setViewVisibility(R.id.stop, View.GONE);

            // This path relies on NotificationPanel having built its notification already.
            NotificationPanel.notification.bigContentView =remoteView;
            NotificationPanel.nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, NotificationPanel.notification);

            // Sends the extra "alpha" broadcast, which only the NOTIFY_PLAY path does.
            context.sendBroadcast(new Intent("alpha"));

        } else if (intent.getAction().equals("brinovan.hdscreenrecorder.record")) {

            // With no media projection held yet, "notificationStart" goes out; once one exists,
            // "notificationrecord" does.
            if (SystemOverlayMenuService.mediaprojection == null){
                context.sendBroadcast(new Intent("notificationStart"));
            } else{

                context.sendBroadcast(new Intent("notificationrecord"));




            }
           }

    }




    /**
     * Returns the fully qualified class name of this receiver.
     */
    public String ComponentName() {

        return this.getClass().getName();
    }


    /**
     * Scans the running services for one whose class name matches; from API 26 on,
     * getRunningServices lists only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
}
