/*
 * Runs a floating overlay button whose circular menu, and several named broadcasts, take
 * screenshots and start and stop screen recordings through a static MediaProjection. Each path
 * that captures returns while mRecorder is set. Without a projection it opens MainActivity, and
 * the menu and notificationStart paths also register screenshotstart so that a later "ScreenShot"
 * or "Recording" broadcast resumes the capture. With a projection, recordings run setValue and
 * then recording(), and screenshots run takescreenshot(). A finished video enters the media store
 * through onClickEvent, a screen-off receiver or the next setValue, tracked by file and
 * unsavedVideo; onDestroy unregisters receivers and releases the projection and recorder.
 */
package brinovan.hdscreenrecorder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.RemoteControlClient;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import brinovan.hdscreenrecorder.components.NotificationPanel;
import brinovan.hdscreenrecorder.components.ScreenRecorder;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

public class SystemOverlayMenuService extends Service {
    /**
     * Flags for the virtual display that takescreenshot creates over its ImageReader surface; the
     * recording path does not use them.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    /**
     * Cleared when takescreenshot begins and set back only after a screenshot file has been
     * written and closed, so it stays false when a capture yields no image. It is public and
     * static, so other classes can read it.
     */
    public static boolean clickcheck = true;
    /**
     * Gate for the image listener in takescreenshot. Each call sets it true and the first frame
     * handled clears it, so later frames from the same virtual display are ignored and only one
     * JPEG is written per call.
     */
    public static boolean acheck = true;
    /**
     * Set true when the menu or the notificationStart broadcast asks for a capture. It is set
     * false when screenshotstart or the record receiver handles a request, or when the device is
     * below Lollipop.
     */
    public static boolean startcheck;
    /**
     * Which capture waits for the projection: 1 after the screenshot button, 2 after the record
     * button or notificationStart, and 0 once screenshotstart or the record receiver handles a
     * request.
     */
    public static int icheck;
    /**
     * Set from the moment recording() builds a recorder, including the countdown before it starts,
     * until a stop path clears it. Every capture path returns early while it is non-null, so only
     * one recording is built at a time.
     */
    public static ScreenRecorder mRecorder;
    public static MediaProjectionManager mMediaProjectionManager;
    /**
     * While null, capture paths open MainActivity instead of capturing; onDestroy stops it and
     * clears it.
     */
    public static MediaProjection mediaprojection;
    /**
     * Kept in step with Constant.recording: set true when a recorder starts, and false by
     * onClickEvent and the screen-off receivers. The close and stop buttons act only while it is
     * true, and setValue saves only while it is false.
     */
    public static boolean recording = true;
    public static final String NOTIFY_PLAY = "brinovan.hdscreenrecorder.play";
    public static final String NOTIFY_PAUSE = "brinovan.hdscreenrecorder.pause";
    /**
     * Id of the control notification posted through NotificationPanel; onCreate cancels any one
     * left under it. showNotification is called with other ids (110 to 130 and 1010), so those
     * result notifications never replace this one.
     */
    public static int NOTIFICATION_ID = 111;
    private static boolean currentVersionSupportLockScreenControls;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Recording settings read from preferences in onCreate and again by setValue before each
     * recording. resolution 0 to 2 picks a preset size and any other value the smallest;
     * orientation 0 keeps that size as given and any other value swaps it.
     */
    static int resolution, bitrate, orientation, delayv;
    /**
     * noticheck 0 posts the control notification while recording, and screencheck 1 makes a
     * recording stop when the screen turns off. mScreenDensity is the display density given to the
     * screenshot's virtual display.
     */
    int height1, height, width, width1, mScreenDensity, framerate, navh, noticheck, screencheck;
    SubActionButton.Builder tCSubBuilder;
    WindowManager.LayoutParams params;
    ImageView recordIcon,stopIcon;
    private FloatingActionMenu topCenterMenu;
    private WindowManager mWindowManager;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;
    RemoteViews remoteViews;
    /**
     * Created by recording() only when noticheck is 0; the close and stop buttons check it before
     * reposting NotificationPanel's static notification.
     */
    NotificationPanel nPanel;
    private NotificationManager mNM;
    ImageReader mImageReader;
    /**
     * The latest output: recording() sets it to an .mp4 file and takescreenshot() to a .jpg. Stop
     * paths, changealpha and setValue treat it as the video.
     */
    File file;
    // True while file is a recording that no stop has put into the media store; setValue puts it
    // there once.
    boolean unsavedVideo;
    // The stop-on-screen-off receiver of the latest recording.
    BroadcastReceiver screenoff;
    /**
     * Created in onCreate on the main thread. It runs the delayed recording start and the
     * one-second screenshot delay, and onDestroy clears its queue.
     */
    Handler handler;
    FrameLayout.LayoutParams  blueContentParams;
    /**
     * The close button sets it before closing the menu; onMenuClosed reads it to tear down and
     * stop the service, then clears it.
     */
    private boolean serviceWillBeDismissed;
    ImageView fabIconStar;
    private FloatingActionButton topCenterButton;
    private ImageView viewIcon,screenshotIcon,closeIcon;
    SubActionButton viewButton,screenshotButton,recordButton,stopButton,closeButton;
    FrameLayout.LayoutParams fabIconStarParams;


    /**
     * On an "alpha" broadcast, undims the overlay button and posts a notification that opens file
     * as a video, using whatever file was last set by recording() or takescreenshot().
     */
    private final BroadcastReceiver changealpha = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            topCenterButton.setAlpha(1.0f);
            showNotification(file,"Video Recorded","Video Recorded- Click to preview", "video/mp4",120);
        }
    };
    /**
     * Starts a recording on a "notificationrecord" broadcast. Unlike the record button, it does
     * not register screenshotstart when no projection exists; it only opens MainActivity. On
     * Lollipop and above the button is dimmed whether or not a recording began.
     */
    private final BroadcastReceiver record = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startcheck = false;
            icheck = 0;
            if (mRecorder != null){
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (mediaprojection == null) {
                    openMainActivity();
                } else {
                    setValue();
                    recording();
                }
                topCenterButton.setAlpha(0.2f);
            }else{
                topCenterButton.setAlpha(1.0f);
                // Below Lollipop the button is undimmed and a dialog says recording needs
                // Lollipop; its positive button only dismisses it.
                new AlertDialog.Builder(SystemOverlayMenuService.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Oops!")
                        .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    };
        /**
         * On "notificationStart", marks a recording as waiting (icheck 2), arms screenshotstart
         * for a "Recording" broadcast and opens MainActivity, even if a projection is already
         * held.
         */
        private final BroadcastReceiver startActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startcheck = true;
            icheck=2;
            registerReceiver(screenshotstart, new IntentFilter("Recording"));
            openMainActivity();
        }
    };
        /**
         * One-shot receiver armed by the menu buttons and by startActivity while the projection is
         * missing. The action it was registered for decides between a screenshot and a recording.
         */
        private final BroadcastReceiver screenshotstart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read because this same receiver may have been registered for
            // "ScreenShot" or for "Recording".
            String action = intent.getAction();
            startcheck = false;
            icheck = 0;
            if (mRecorder != null){
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
               // If the projection is still missing, the receiver stays registered and
               // MainActivity is opened again, so a later broadcast can retry.
               if (mediaprojection == null) {
                    openMainActivity();
                } else {
                   // setValue runs first so the latest preferences apply, and so any unsaved
                   // earlier video reaches the media store before file is replaced.
                   setValue();
                   if (action.equals("ScreenShot")) {
                        takescreenshot();
                        // Unregistering after the capture makes the receiver one-shot. onDestroy
                        // then finds it already unregistered and catches the resulting exception.
                        unregisterReceiver(screenshotstart);
                    }else if (action.equals("Recording")) {
                        recording();
                        unregisterReceiver(screenshotstart);
                    }
                }
                topCenterButton.setAlpha(0.2f);
            }else{
                topCenterButton.setAlpha(1.0f);
                new AlertDialog.Builder(SystemOverlayMenuService.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Oops!")
                        .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    };
    /**
     * Binder returned to bound clients. It exposes the service instance itself through its public
     * service field, so a client can call the service directly.
     */
    public class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }
    private final IBinder mBinder = new KillBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any control notification already posted under this id before this instance posts
        // its own.
        mNM.cancel(NOTIFICATION_ID);
        serviceWillBeDismissed = false;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getSize gives the display size in pixels, stored in the static screenWidth and
        // screenHeight.
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = pref.edit();

        // These three receivers stay registered for the service's whole life and are unregistered
        // in onDestroy.
        registerReceiver(changealpha, new IntentFilter("alpha"));
        registerReceiver(record, new IntentFilter("notificationrecord"));
        registerReceiver(startActivity, new IntentFilter("notificationStart"));

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // recording() overwrites width and height with the video size. width1 and height1 keep the
        // real display size, which takescreenshot uses.
        width = metrics.widthPixels;
        width1 = metrics.widthPixels;
        height = metrics.heightPixels;
        height1 = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
        handler = new Handler();

        // Same defaults as setValue, including delay 0. recording() rereads the delay with default
        // 1.
        bitrate = pref.getInt("bitrate", 10);
        framerate = pref.getInt("frame", 50);
        orientation = pref.getInt("orientation", 0);
        resolution = pref.getInt("resolution", 0);
        delayv = pref.getInt("delayv", 0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
            // The panel's views are replaced by this one, so it needs the buttons' intents too.
            NotificationPanel.setListeners(this, remoteViews);
            // Inside this Lollipop-only block the check always returns true, so the remote control
            // client is always set up here.
            currentVersionSupportLockScreenControls = currentVersionSupportLockScreenControls();
            if (currentVersionSupportLockScreenControls) RegisterRemoteClient();
        }

        // Button, content and menu sizes come from dimension resources, so the overlay scales with
        // screen density.
        int actionSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        int actionMargin = getResources().getDimensionPixelOffset(R.dimen.action_button_margin);
        int actionContentSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);
        int actionContentMargin = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        int menuRadius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        int blueSubActionSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int blueSubActionMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        fabIconStar = new ImageView(this);
        fabIconStar.setImageDrawable(getResources().getDrawable(R.mipmap.pc_action_new_light));
        fabIconStarParams = new FrameLayout.LayoutParams(actionContentSize, actionContentSize);
        fabIconStarParams.setMargins(actionContentMargin,
                actionContentMargin,
                actionContentMargin,
                actionContentMargin);

        // The library's system-window params and setSystemOverlay(true) add the button through the
        // WindowManager as an overlay window, not inside an activity.
        params = FloatingActionButton.Builder.getDefaultSystemWindowParams(this);
        topCenterButton = new FloatingActionButton.Builder(this)
                .setSystemOverlay(true)
                .setContentView(fabIconStar, fabIconStarParams)
                .setBackgroundDrawable(R.drawable.button_action_red_selector)
                        .setPosition(FloatingActionButton.POSITION_RIGHT_CENTER)
                        .setLayoutParams(params)
                        .build();

                // One builder makes all five sub-buttons. Each setContentView swaps in the next
                // icon before build, while the blue background and size stay shared.
                tCSubBuilder = new SubActionButton.Builder(this);
                tCSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_blue_selector));


        SubActionButton.Builder itemStar = new SubActionButton.Builder(this);
        itemStar.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.button_action_red_selector));


                // MATCH_PARENT with equal margins insets each icon inside its sub-button by
                // blueSubActionMargin on every side.
                blueContentParams = new FrameLayout.LayoutParams(  FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT);
                blueContentParams.setMargins(blueSubActionMargin,
                        blueSubActionMargin,
                        blueSubActionMargin,
                        blueSubActionMargin);

                FrameLayout.LayoutParams blueParams
                            = new FrameLayout.LayoutParams(blueSubActionSize, blueSubActionSize);

                tCSubBuilder.setLayoutParams(blueParams);
                 itemStar.setLayoutParams(blueParams);

                viewIcon = new ImageView(this);
                screenshotIcon = new ImageView(this);
                recordIcon = new ImageView(this);
                stopIcon = new ImageView(this);
                closeIcon = new ImageView(this);

                viewIcon.setImageDrawable(getResources().getDrawable(R.mipmap.view));
                screenshotIcon.setImageDrawable(getResources().getDrawable(R.mipmap.screenshot));
                recordIcon.setImageDrawable(getResources().getDrawable(R.mipmap.recordnotification));
                stopIcon.setImageDrawable(getResources().getDrawable(R.mipmap.stopnotification));
                closeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.cross));

                viewButton = tCSubBuilder.setContentView(viewIcon, blueContentParams).build();
                screenshotButton = tCSubBuilder.setContentView(screenshotIcon, blueContentParams).build();
                recordButton = tCSubBuilder.setContentView(recordIcon, blueContentParams).build();
                stopButton = tCSubBuilder.setContentView(stopIcon, blueContentParams).build();
                closeButton = tCSubBuilder.setContentView(closeIcon, blueContentParams).build();

        // The true argument makes the menu a system overlay like its button. The five items sit on
        // a half circle from 90 to 270 degrees around it, each sized by the layout params that
        // tCSubBuilder set.
        topCenterMenu = new FloatingActionMenu.Builder(this, true)
                .addSubActionView(viewButton, viewButton.getLayoutParams().width,viewButton.getLayoutParams().height)
                .addSubActionView(screenshotButton, screenshotButton.getLayoutParams().width,screenshotButton.getLayoutParams().height)
                .addSubActionView(recordButton, recordButton.getLayoutParams().width,recordButton.getLayoutParams().height)
                .addSubActionView(stopButton, stopButton.getLayoutParams().width,stopButton.getLayoutParams().height)
                .addSubActionView(closeButton, closeButton.getLayoutParams().width,closeButton.getLayoutParams().height)
                .setRadius(menuRadius)
                .setStartAngle(90)
                .setEndAngle(270)
                .attachTo(topCenterButton)
                .build();

        // Rotates the star icon to 45 degrees while the menu is open and back to 0 on close.
        // setRotation fixes the start angle first, so each animation begins from a known value.
        topCenterMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                fabIconStar.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconStar, pvhR);
                animation.start();
            }
            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                // Teardown requested by the close button happens here, once the menu closes. It
                // clears the static recorder and manager references, resets the "firstime"
                // preference and ends with stopSelf, which leads to onDestroy.
                if (serviceWillBeDismissed) {
                    mNM.cancelAll();
                    if (mRecorder != null)
                        mRecorder = null;
                    if (mMediaProjectionManager != null)
                        mMediaProjectionManager = null;
                    serviceWillBeDismissed = false;
                    editor.putBoolean("firstime", true).apply();
                    stopSelf();
                }
                fabIconStar.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconStar, pvhR);
                animation.start();
            }
        });
        // Before dismissing the service, a running recording is handled like the stop button:
        // notification 130 is posted and the panel views are switched to their stopped look.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder != null) {
                    if (recording == true) {
                        Constant.playcontrol();
                        showNotification(file,"Video Recorded","Video Recorded- Click to preview", "video/mp4",130);
                        remoteViews.setTextViewText(R.id.textSongName, "Stop");
                        remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.stop, View.GONE);
                        if (nPanel != null) {
                            NotificationPanel.notification.bigContentView = remoteViews;
                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                        }
                    }
                }
                // Must be set before close(true), because onMenuClosed checks it to decide whether
                // to stop the service.
                serviceWillBeDismissed = true;
                topCenterMenu.close(true);
            }
        });
        // Opens Main2Activity and undims the button; unlike close, the service keeps running.
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                topCenterButton.setAlpha(1.0f);
                startMainActivity();
            }
        });
        // Stops the recording but leaves the overlay and service running. It does nothing unless a
        // recorder exists and recording is true. The result notification uses id 125, so it can
        // sit beside those posted by other stop paths.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                topCenterButton.setAlpha(1.0f);
                if (mRecorder != null) {
                if (recording == true) {
                    Constant.playcontrol();
                    showNotification(file,"Video Recorded","Video Recorded- Click to preview", "video/mp4",125);
                    remoteViews.setTextViewText(R.id.textSongName, "Stop");
                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                    // nPanel exists only when recording() ran with noticheck 0, so the control
                    // notification is reposted only if it was posted before.
                    if (nPanel != null) {
                        NotificationPanel.notification.bigContentView = remoteViews;
                        NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                    }
                } }
            }
        });
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                topCenterButton.setAlpha(0.2f);
                // Set before the recorder check, so it is true even when a running recording makes
                // this click return early.
                startcheck = true;
                if (mRecorder != null){
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (mediaprojection == null) {
                        startcheck = true;
                        // icheck 1 and a "ScreenShot" filter mark a screenshot as waiting for the
                        // projection.
                        icheck=1;
                        registerReceiver(screenshotstart, new IntentFilter("ScreenShot"));
                        openMainActivity();
                    } else {
                        // Called without setValue, unlike screenshotstart's path, so the
                        // preferences are not reloaded and no unsaved video is inserted here.
                        takescreenshot();
                    }
                    topCenterButton.setAlpha(0.2f);
                }else{
                    startcheck = false;
                    topCenterButton.setAlpha(1.0f);
                    new AlertDialog.Builder(SystemOverlayMenuService.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Oops!")
                            .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        // Same flow as the screenshot button, but it marks a recording (icheck 2, "Recording"
        // filter) and, with a projection, reloads settings before recording.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                if (mRecorder != null) {
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (mediaprojection == null) {
                        startcheck = true;
                        icheck=2;
                        registerReceiver(screenshotstart, new IntentFilter("Recording"));
                        openMainActivity();
                    } else {
                        setValue();
                        recording();
                    }
                    topCenterButton.setAlpha(0.2f);
                }else{
                    startcheck = false;
                    topCenterButton.setAlpha(1.0f);
                    new AlertDialog.Builder(SystemOverlayMenuService.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Oops!")
                            .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        // Creating the service opens MainActivity at once when no projection is held.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mediaprojection == null) {
                openMainActivity();
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is not read.
        return START_STICKY;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to start into.
     */
    private void openMainActivity() {
        Intent dialogIntent = new Intent(this, MainActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }
    public static boolean currentVersionSupportLockScreenControls() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }
    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        // Builds the remote control client once, with a media-button PendingIntent aimed at the
        // NotificationBroadcast component, and enables the play and pause keys. Any exception is
        // swallowed, which can leave remoteControlClient null.
        remoteComponentName = new ComponentName(this, new NotificationBroadcast().ComponentName());
        try {
            if (remoteControlClient == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(remoteComponentName);
                remoteControlClient = new RemoteControlClient(
                        PendingIntent.getBroadcast(this,
                                0, intent, 0));
            }
            remoteControlClient
                    .setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // close(false) closes the menu without animation before the button's window is detached.
        if (topCenterMenu != null) {
            if (topCenterMenu.isOpen()) {
                topCenterMenu.close(false);
            }
        }

        if (topCenterButton != null) {
            topCenterButton.detach();
        }
        // A capture still counting down is dropped with the service.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(changealpha);
        unregisterReceiver(record);
        unregisterReceiver(startActivity);
        if (screenoff != null) unregisterReceiver(screenoff);
        try {
            // Registered only while a capture waits for the permission.
            unregisterReceiver(screenshotstart);
        } catch (IllegalArgumentException e) {
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // "firstime" is reset on every destroy, as it is in the close teardown.
            editor.putBoolean("firstime", true).apply();
            // Clearing the static projection means the next service instance opens MainActivity
            // again from onCreate.
            if (mediaprojection != null) {
                mediaprojection.stop();
                mediaprojection = null;
            }
            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
            }
            if (nPanel != null) {
                nPanel.notificationCancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds a recorder for a new timestamped file and starts it either at once or after delayv
     * seconds. Without a projection it only logs and returns.
     */
    public void recording() {
        if (mediaprojection == null) {
            Log.e("@@", "media projection is null");
            return;
        }
        // Resolution 0 gives 1920x1080, 1 gives 1280x720, 2 gives 720x480, and anything else, such
        // as 3, gives 640x360.
        if (resolution == 0) {
            width = 1920;
            height = 1080;
        } else if (resolution == 1) {
            width = 1280;
            height = 720;
        } else if (resolution == 2) {
            width = 720;
            height = 480;
        } else {
            width = 640;
            height = 360;
        }
        File folderOutput = AppUtilityMethods.getInstance().getFilePathOfVideo(SystemOverlayMenuService.this);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh-mm-ss-a");
        String date = dateFormat.format(new Date());
        String time = timeFormat.format(new Date());
        // The dot is added unless already present, so the name ends in ".mp4"; for example, a time
        // of 03-15-42-PM gives a name ending "-03-15-42-PM.mp4". hh is the 12-hour clock, so the
        // AM/PM part keeps morning and evening apart.
        time=time.endsWith(".") ? time : time + ".";
        file = new File(folderOutput, date + "-" + time + "mp4");
        unsavedVideo = true;
        customToast(SystemOverlayMenuService.this, "Recording has started!",200);
        // The recorder is given (height, width): Portrait keeps the video tall, Landscape makes it wide.
        if (orientation != 0) { int swap = width; width = height; height = swap; }
                // For example, resolution 1 with orientation 1: width 1280 and height 720 swap to
                // 720 and 1280, so the recorder gets (1280, 720). The bitrate preference is
                // multiplied by 1000000, so the default 10 becomes 10000000.
                mRecorder = new ScreenRecorder(height, width, bitrate * 1000000, 1, mediaprojection, file.getAbsolutePath(), framerate);

                // Reread with default 1, unlike setValue's 0. With no stored value the recording
                // therefore starts after one second, with no countdown toast, since only values
                // above 1 show one.
                delayv = pref.getInt("delayv", 1);
                // A zero delay starts the recorder at once and returns, skipping the posted
                // runnable below, whose body does the same work.
                if(delayv==0) {
                    mRecorder.start();
                    Constant.recording = true;
                    recording = true;
                    // A new NotificationPanel is made, and its static notification is given
                    // remoteViews in the recording state and reposted under NOTIFICATION_ID.
                    if (noticheck == 0) {
                        nPanel = new NotificationPanel(this);
                        remoteViews.setTextViewText(R.id.textSongName, "Recording");
                        remoteViews.setViewVisibility(R.id.record, View.GONE);
                        remoteViews.setViewVisibility(R.id.stop, View.VISIBLE);
                        NotificationPanel.notification.contentView = remoteViews;
                        NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                    }
                    if (screencheck == 1) {
                        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        // Unregistering the previous screen-off receiver first keeps exactly one
                        // registered, so onDestroy can unregister the single field.
                        if (screenoff != null) unregisterReceiver(screenoff);
                        registerReceiver(screenoff = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Only screen-off acts; screen-on is in the filter but does nothing. A
                            // second screen-off finds mRecorder null and also does nothing.
                            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                                if (mRecorder != null) {
                                    mRecorder.quit();
                                    mRecorder = null;
                                    Constant.recording = false;
                                    recording = false;
                                    // The video is inserted here directly, so unsavedVideo is
                                    // cleared and setValue will not insert it again.
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Video.Media.DATA, file.getPath());
                                    values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                                    getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                    unsavedVideo = false;
                                    getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                                    showNotification(file,"Video Recorded","Video Recorded- Click to preview", "video/mp4",115);
                                    if (noticheck == 0) {
                                        remoteViews.setTextViewText(R.id.textSongName, "Stop");
                                        remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.stop, View.GONE);
                                        NotificationPanel.notification.bigContentView = remoteViews;
                                        NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                                    }
                                }
                            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                            }

                        }
                        }, filter);
                    }
                    return;
                }else if(delayv>1){
                    customToast(SystemOverlayMenuService.this, "Screen recorder will record in " + delayv + " seconds",100);
                }

                // pending holds this recorder so the delayed start can check by identity whether
                // it is still the current one.
                final ScreenRecorder pending = mRecorder;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A stop during the countdown ended the recording this start was for.
                        if (mRecorder != pending) return;
                        mRecorder.start();
                        Constant.recording = true;
                        recording = true;
                        if (noticheck == 0) {
                            nPanel = new NotificationPanel(SystemOverlayMenuService.this);
                            remoteViews.setTextViewText(R.id.textSongName, "Recording");
                            remoteViews.setViewVisibility(R.id.record, View.GONE);
                            remoteViews.setViewVisibility(R.id.stop, View.VISIBLE);
                            NotificationPanel.notification.contentView = remoteViews;
                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                        }
                        if (screencheck == 1) {
                            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                            filter.addAction(Intent.ACTION_SCREEN_OFF);
                            if (screenoff != null) unregisterReceiver(screenoff);
                            registerReceiver(screenoff = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                                        if (mRecorder != null) {

                                            mRecorder.quit();
                                            mRecorder = null;
                                            Constant.recording = false;
                                            recording = false;
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Video.Media.DATA, file.getPath());
                                            values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                                            getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                            unsavedVideo = false;
                                            getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                                            showNotification(file,"Video Recorded","Video Recorded- Click to preview","video/*", 110);
                                            if (noticheck == 0) {
                                                remoteViews.setTextViewText(R.id.textSongName, "Stop");
                                                remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                                                remoteViews.setViewVisibility(R.id.stop, View.GONE);
                                                NotificationPanel.notification.bigContentView = remoteViews;
                                                NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                                            }
                                        }
                                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                                    }

                                }
                            }, filter);
                        }
                    }
                }, delayv * 1000);

    }
    /**
     * Captures one frame of the real display to a JPEG one second after the call, through an
     * ImageReader and a virtual display that are released once the first frame is handled.
     */
    public void takescreenshot() {
        clickcheck=false;
        acheck=true;
        handler.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                File folderOutput = AppUtilityMethods.getInstance().getFilePathOfPhotos(SystemOverlayMenuService.this);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh-mm-ss-a");
                String date = dateFormat.format(new Date());
                String time = timeFormat.format(new Date());
                time=time.endsWith(".") ? time : time + ".";
                String name = date + "-" + time + "jpg";
                // file now points at the JPEG and unsavedVideo is cleared, so a later setValue
                // cannot insert this image as a video.
                file = new File(folderOutput, name);
                unsavedVideo = false;
                // Sized width1 x height1, the real display size, rather than the recording size
                // held in width and height. RGBA_8888 matches the ARGB_8888 bitmap the pixels are
                // copied into, and the reader holds at most 2 images.
                mImageReader = ImageReader.newInstance(width1, height1, PixelFormat.RGBA_8888, 2);
                final VirtualDisplay display = mediaprojection.createVirtualDisplay("screen-mirror",
                        width1, height1, mScreenDensity,
                        VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, null);
                // With a null handler the listener runs on the thread that set it, here the main
                // thread that runs handler's callbacks.
                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    public void onImageAvailable(ImageReader reader) {
                        if (acheck) {
                            acheck = false;
                            Bitmap bitmap = null;
                            Image image = null;
                            FileOutputStream fos = null;
                            try {
                                image = mImageReader.acquireLatestImage();
                                if (image != null) {
                                    Image.Plane[] planes = image.getPlanes();
                                    ByteBuffer buffer = planes[0].getBuffer();
                                    int pixelStride = planes[0].getPixelStride();
                                    int rowStride = planes[0].getRowStride();
                                    // Rows can be wider than the image. For example, with width1
                                    // 1080, pixelStride 4 and rowStride 4352, rowPadding is 4352 -
                                    // 4320 = 32 bytes, so the bitmap is made 1080 + 8 = 1088
                                    // pixels wide and then cropped back to 1080.
                                    int rowPadding = rowStride - pixelStride * width1;
                                    bitmap = Bitmap.createBitmap(width1 + rowPadding / pixelStride, height1, Bitmap.Config.ARGB_8888);
                                    bitmap.copyPixelsFromBuffer(buffer);
                                    // Crop off the row padding carried over from the image buffer
                                    if (rowPadding / pixelStride > 0) {
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width1, height1);
                                    }
                                    // fos stays null when no image was available, and the finally
                                    // block uses that to skip saving, the toast and the
                                    // notification.
                                    fos = new FileOutputStream(file);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block closes the image, the display and the reader
                                // and undims the button whether or not the save succeeded.
                                if (image != null) {
                                    image.close();
                                }
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Images.Media.DATA, file.getPath());
                                        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                                        getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                        getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                                        // clickcheck is restored only on this path, after the file
                                        // is flushed, closed and inserted.
                                        clickcheck = true;
                                        customToast(SystemOverlayMenuService.this, "Screen Shot has captured!",500);
                                        showNotification(file,"Screenshot Captured","Screenshot captured- Click to preview","image/*", 1010);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                display.release();
                                mImageReader.close();
                                topCenterButton.setAlpha(1.0f);
                            }
                        }
                    }

                }, null);
            }
        }, 1000);
    }

    /**
     * Shows msg in the custom layout centred on screen. duration goes to setDuration and also
     * sets, in milliseconds, when the inflated view is hidden; for example, 500 hides it half a
     * second after show. The new Handler binds to the calling thread's Looper, and every caller
     * here runs on the main thread.
     */
    public void customToast(Context context, String msg,int duration) {
        final Toast toast = new Toast(context);
        toast.setDuration(duration);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.custom_layout, null);
        final TextView text = view.findViewById(R.id.text);
        text.setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        view.setVisibility(View.VISIBLE);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {view.setVisibility(View.GONE);
                    }
                }, duration);
    }
    /**
     * Stops the current recording, inserts its file into the media store and, when noticheck is 0,
     * switches the control notification to its stopped look. Below Lollipop it only shows the
     * explanatory dialog; with no recorder it does nothing.
     */
    public void onClickEvent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Oops!")
                    .setMessage("The Current version of our app Screen recording functionality, supports only android version of Lollipop and above.To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above.Sorry for inconvenience, but you can use our more features.Thank you")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
                Constant.recording = false;
                recording = false;
                // DATA is the file path and DATE_TAKEN the file's last-modified time in
                // milliseconds; notifyChange on the file URI then signals the new entry.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                unsavedVideo = false;
                getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
                if (noticheck == 0) {
                    remoteViews.setTextViewText(R.id.textSongName, "Stop");
                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                    NotificationPanel.notification.bigContentView = remoteViews;
                    NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                }
            }
        }
    }

    /**
     * Reloads the capture preferences into the fields read by recording(). On Lollipop and above
     * it also inserts a finished video left unsaved by a stop path that did not insert it.
     */
    public void setValue() {
        bitrate = pref.getInt("bitrate", 10);
        framerate = pref.getInt("frame", 50);
        orientation = pref.getInt("orientation", 0);
        resolution = pref.getInt("resolution", 0);
        delayv = pref.getInt("delayv", 0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Taken together, the conditions mean no recorder exists or is flagged as running and
            // the last file is a video not yet inserted. Clearing unsavedVideo afterwards prevents
            // a second insert.
            if (mRecorder == null && Constant.recording==false && recording==false && file != null && unsavedVideo) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
                getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                unsavedVideo = false;
                getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
            }
        }
    }
    /**
     * Opens Main2Activity, not MainActivity; only the view button calls it.
     */
    private void startMainActivity() {
        Intent dialogIntent = new Intent(this, Main2Activity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    /**
     * Posts a dismissable, high-priority notification that opens file in a viewer for the given
     * MIME type. id decides which notification is posted or replaced.
     */
    private void showNotification(@NonNull File file,String title,String message,String extension,int id) {
        Intent intent_upload = new Intent(android.content.Intent.ACTION_VIEW);
        Uri uri = null;
        // From API 24 on, a content URI from the FileProvider with the authority of the package
        // name plus ".myfileprovider" is used, since file URIs cannot be passed to other apps
        // there; older levels use a file URI.
        if (Build.VERSION.SDK_INT >23) {
            uri = FileProvider.getUriForFile(SystemOverlayMenuService.this,
                    getApplicationContext().getPackageName()+".myfileprovider",
                    file);
        }else {
            uri = Uri.fromFile(file);
        }
        // NEW_TASK and read-URI permission are set on the viewing intent so the chosen viewer can
        // start and read the content URI.
        intent_upload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent_upload.setDataAndType(uri,extension);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setTicker(title)
                .setSmallIcon(R.mipmap.icon1)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent_upload, 0))
                .setAutoCancel(true);

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(id, mBuilder.build());

    }
}
