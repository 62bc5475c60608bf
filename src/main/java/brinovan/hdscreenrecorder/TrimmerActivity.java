/*
 * Opens one video in a K4LVideoTrimmer view and reports the trimmed output. The source comes from
 * the first entry of the selected_images list extra when present, otherwise from the path extra;
 * onCreate hands it to the trimmer with an output folder from AppUtilityMethods and registers this
 * activity for both listener interfaces. The trimmer then drives the activity through callbacks:
 * onTrimStarted shows the progress bar, getResult hides it, adds the file to the gallery, posts a
 * notification and finishes, cancelAction destroys the trimmer and finishes, and onError shows the
 * message in a toast.
 */
package brinovan.hdscreenrecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ImageUtility;

public class TrimmerActivity extends Activity implements OnTrimVideoListener, OnK4LVideoListener {

    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressBar mProgressDialog;
    String path,trimonly;
    boolean acheck=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trimmer);
        Intent data=getIntent();
        // selected_images takes precedence over path and only its first element is read, so the
        // list must hold at least one entry.
        if(data!=null&&data.getExtras()!=null&&data.getExtras().containsKey("selected_images")){
            ArrayList<String> selectedImages=data.getExtras().getStringArrayList("selected_images");
            path=selectedImages.get(0);
        }
        else {
            path = data.getStringExtra("path");
        }
        mProgressDialog = findViewById(R.id.progress);

        mVideoTrimmer = findViewById(R.id.timeLine);
        // All trimmer setup is skipped when the layout has no timeLine view.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            // Trimmed files are written under the video folder from AppUtilityMethods.
            mVideoTrimmer.setDestinationPath(AppUtilityMethods.getInstance().getFilePathOfVideo(TrimmerActivity.this).toString());
            // The string is parsed as a Uri, so a plain file path becomes a Uri with no scheme.
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

    }

    public boolean checkInternet()
    {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports true if either the mobile or the Wi-Fi network info is in the CONNECTED state.
        return ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== NetworkInfo.State.CONNECTED)||(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED));
    }

    @Override
    public void onTrimStarted() {
        // runOnUiThread puts the visibility change on the UI thread, so these callbacks may arrive
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void getResult(final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setVisibility(View.GONE);
            }
        });
        ImageUtility.getInstance().updateGallery(this, uri.getPath());
        // Id 1111 is the trim notification; a later trim posts under the same id and replaces it.
        showNotification(new File(uri.getPath()), "Video Trimmed", "Video Trimmed- Click to Preview", "video/mp4", 1111);

        finish();
    }

    @Override
    public void cancelAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setVisibility(View.GONE);
            }
        });
        // The trimmer is destroyed before finishing, and the transition set after finish() applies
        // to this activity's exit.
        mVideoTrimmer.destroy();
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void onError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setVisibility(View.GONE);
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_down_in,
                R.anim.push_down_out);

    }

    private void showNotification(@NonNull File file, String tickerText, String content, String type, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Above API 23 the file is shared through the packageName + .myfileprovider FileProvider
        // authority; older releases use a file Uri.
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".myfileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The read grant lets the video player open the content Uri, and NEW_TASK lets it start
        // from a notification.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(content)
                .setTicker(tickerText)
                .setSmallIcon(R.mipmap.icon1)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                .setAutoCancel(true);

        //Accessing the NotificationManager through system services
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //Displaying notification through notification manager
        manager.notify(id, builder.build());
    }
}
