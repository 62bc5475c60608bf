package brinovan.hdscreenrecorder.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders, opening and sharing a file through the FileProvider, and small display and
 * text helpers. Holds no Context, so the single instance keeps no activity alive.
 */
public class AppUtilityMethods {
    private static final String APP_FOLDER = "HD Screen Recorder";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    private static AppUtilityMethods appUtilityMethods;
    private AppUtilityMethods(){ }
    public static AppUtilityMethods getInstance(){
        if(appUtilityMethods == null) {
            appUtilityMethods = new AppUtilityMethods();
        }

        return appUtilityMethods;
    }

    /**
     * &lt;external storage&gt;/HD Screen Recorder/Videos, made when missing.
     */
    public File getFilePathOfVideo(Context context) {
        return getAppFolder("Videos");
    }

    /**
     * &lt;external storage&gt;/HD Screen Recorder/Photos, made when missing.
     */
    public File getFilePathOfPhotos(Context context) {
        return getAppFolder("Photos");
    }

    private File getAppFolder(String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private Uri getContentUri(Activity activity, String path) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".myfileprovider", new File(path));
    }

    public void viewPhoto(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getContentUri(activity, path), "image/*");
        // The viewer gets read access to this one URI only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Opens the share sheet for the file. text, when not null, goes along as EXTRA_TEXT.
     */
    public void shareImage(Activity activity, String path, String text, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getContentUri(activity, path));
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser passes the read grant on to the app picked.
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public DisplayMetrics getDisplayMatrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Truncates toward zero, as the cast does: 2 dip at density 1.5 gives 3 px.
     */
    public int dipToPixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getDisplayMatrics(context));
    }

    public void showSnakeBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Always "HH:MM:SS" with two digits or more for hours, the form the video lists show. Parts of a
     * second are dropped, and hours do not wrap after a day: 3725999 ms gives "01:02:05", 90000000
     * ms gives "25:00:00".
     */
    public String convertMillisecondsToHours(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Units step by 1024 (B, KB, MB, GB). Below 1024 bytes the count is whole ("1023 B"); above it
     * there is one decimal, rounded half up ("1.0 KB" for 1024, "1.5 MB" for 1572864). GB is the
     * largest unit. The decimal point is always ".". The unit is picked before rounding, so
     * 1048575 bytes gives "1024.0 KB".
     */
    public String getHumanReadableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + SIZE_UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }
}
