/*
 * Lets the user pick two recorded clips, previews them back to back in one VideoView, and joins
 * them into a single MP4 in the app's video folder. The first clip comes from the launching
 * intent's "path" extra, and either clip can be replaced through GalleryActivity. Only file names
 * are kept, and each playback or merge rebuilds the path as workingPath plus "/" plus the name.
 * Done runs MergeVideos, an AsyncTask that concatenates the clips' audio and video tracks with
 * mp4parser behind the shared progress dialog, then reports the outcome with a toast and a
 * notification and closes the activity. The trimmer library's listener callbacks drive the same
 * dialog.
 */
package brinovan.hdscreenrecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ImageUtility;

public class MergeActivity extends Activity implements OnTrimVideoListener, OnK4LVideoListener, MediaPlayer.OnCompletionListener {

    VideoView video;
    ImageView image1, image2, play , back , done;
    /**
     * Full path from the launching intent; it is used only for the first thumbnail and to seed
     * path1.
     */
    String path;
    /**
     * File names only, resolved against workingPath; path2 stays null until a second clip is
     * picked, and both must be set for the paired preview and for a merge.
     */
    String path1, path2;
    FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder;
    MediaController controller;
    String workingPath;
    /**
     * Shared by the trim callbacks and by MergeVideos, which changes its message to the merge
     * text.
     */
    private ProgressDialog mProgressDialog;
    ArrayList<String> videosToMerge;
    MergeVideos mergeVideos;

    // 0 while the first clip is playing, 1 while the second one is
    int clipIndex = 0;
    String trimonly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge);
        // VideoBitmapDecoder takes a frame time in microseconds, so each thumbnail shows the frame
        // one second into its clip.
        fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(
                new VideoBitmapDecoder(1000000), Glide.get(this).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
        video = findViewById(R.id.timeVideoView);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        play = findViewById(R.id.play);
        path = getIntent().getStringExtra("path");

        // skipMemoryCache makes Glide decode the frame again instead of reusing a bitmap held in
        // its memory cache.
        Glide.with(this).load(path).asBitmap().override(300, 300).centerCrop().skipMemoryCache(true).videoDecoder(fileDescriptorBitmapDecoder).into(image1);
        workingPath = AppUtilityMethods.getInstance().getFilePathOfVideo(this).toString();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        videosToMerge = new ArrayList<>();

        // Only the name survives: a/b/rec.mp4 becomes rec.mp4, which is then looked up as
        // workingPath/rec.mp4.
        path1= readFileName(new File(path));
        videosToMerge.add(0,path1);

        video.setVideoPath(workingPath+"/"+path1);
        video.start();
        play.setVisibility(View.GONE);

        // Completion either moves on to the second clip or shows the play button; see
        // onCompletion.
        video.setOnCompletionListener(this);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play.setVisibility(View.GONE);
                // Resetting to 0 makes the next completion load the second clip rather than stop.
                clipIndex = 0;
                video.setVideoPath(workingPath+"/"+path1);
                video.start();
            }
        });
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 205 replaces the first clip and 206 the second; onActivityResult tells
                // them apart.
                startActivityForResult(new Intent(MergeActivity.this, GalleryActivity.class),205);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MergeActivity.this, GalleryActivity.class),206);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(path1!=null && path2!=null){
                    // Clearing first keeps the list at exactly two entries however often Done is
                    // tapped.
                    if (videosToMerge != null && videosToMerge.size() > 0) {
                        videosToMerge.clear();
                    }
                    // The list ends as [path1, path2], so the merged file starts with the first
                    // clip, in the order the preview plays them.
                    videosToMerge.add(0, path1);
                    videosToMerge.add(1, path2);
                    new MergeVideos(workingPath, videosToMerge).execute();
                }else{
                    Toast.makeText(MergeActivity.this, "Select two videos first", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A connected mobile or Wi-Fi network counts as online.
     */
    public boolean checkInternet() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onTrimStarted() {
        // Trim callbacks reuse the same progress dialog that the merge shows.
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // The path is handed to ImageUtility.updateGallery, then the video opens in any app that
        // handles video/mp4; without a path the screen just closes.
        ImageUtility.getInstance().updateGallery(this, uri.getPath());
        if (uri.getPath() != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setDataAndType(uri, "video/mp4");
            startActivity(i);
        } else {

            finish();
        }

    }

    @Override
    public void cancelAction() {
        // A cancelled trim closes the screen as well as the dialog.
        mProgressDialog.cancel();
        finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        // The toast goes through runOnUiThread, so it works whichever thread delivers the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MergeActivity.this, message, Toast.LENGTH_SHORT).show();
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
    public void onCompletion(MediaPlayer mp) {
        // With only one clip chosen there is nothing to chain, so the end of playback just offers
        // replay.
        if(path1==null || path2==null){
            play.setVisibility(View.VISIBLE);
        }else{
            // Two-step cycle: when clip 0 ends, path2 is loaded and the index becomes 1; when clip
            // 1 ends, the index returns to 0 and the play button shows, so the pair plays once and
            // does not loop.
            if (clipIndex == 0) {
                clipIndex = 1;
                video.setVideoPath(workingPath+"/"+path2);
                video.start();
            } else {
                clipIndex = 0;
                play.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a "path" extra changes a clip; a cancelled pick leaves the current
        // one in place.
        if (resultCode == RESULT_OK && requestCode == 205) {
            String videoPath = data.getStringExtra("path");
            if (videoPath != null) {
                // The new first clip takes effect on the next play or Done; the preview already
                // running keeps going.
                path1 = readFileName(new File(videoPath));
                Glide.with(this).load(videoPath).asBitmap().override(300, 300).centerCrop().skipMemoryCache(true).videoDecoder(fileDescriptorBitmapDecoder).into(image1);
            }
        }else if (resultCode == RESULT_OK && requestCode == 206) {
            String videoPath = data.getStringExtra("path");
            if (videoPath != null) {
                path2 = readFileName(new File(videoPath));
                Glide.with(this).load(videoPath).asBitmap().override(300, 300).centerCrop().skipMemoryCache(true).videoDecoder(fileDescriptorBitmapDecoder).into(image2);
            }
        }
    }

    public String readFileName(@NonNull File file) {
        return file.getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview after the screen comes back, for example from the gallery picker.
        if (!video.isPlaying()) {
            video.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super finishes the activity, so the exit uses the push-down animation.
        MergeActivity.this.overridePendingTransition(R.anim.push_down_in,
                R.anim.push_down_out);
    }

    private void showNotification(@NonNull File file, String ticker, String title, String type, int notificationId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".myfileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The read grant lets the viewing app open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setTicker(ticker)
                .setSmallIcon(R.mipmap.icon1)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces the notice from an earlier merge.
        nm.notify(notificationId, builder.build());
    }

    private class MergeVideos extends AsyncTask<String, Integer, String> {

        private String workingPath;
        private ArrayList<String> videosToMerge;

        /**
         * Opened in doInBackground and closed only in onPostExecute, so the output file stays open
         * until the task finishes on the UI thread.
         */
        FileChannel fc;
        FileOutputStream fos;

        private MergeVideos(String workingPath, ArrayList<String> videosToMerge) {
            this.workingPath = workingPath;
            this.videosToMerge = videosToMerge;
        }

        @Override
        protected void onPreExecute() {
            // Overwrites the trimming message left on the shared dialog.
            mProgressDialog.setMessage("Merging Video..");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Any count works here; Done always passes two names.
            int count = videosToMerge.size();
            String file = null;
            // The clips' files stay open until the merged file is written, then are closed.
            FileDataSourceImpl[] sources = new FileDataSourceImpl[count];
            try {
                Movie[] inMovies = new Movie[count];

                // Each source is stored as it opens, so the finally block can close the ones
                // already opened even if a later clip fails to parse.
                for (int i = 0; i < count; i++)
                    inMovies[i] = MovieCreator.build(sources[i] = new FileDataSourceImpl(workingPath + "/" + videosToMerge.get(i)));

                List<Track> videoTracks = new LinkedList<>();
                List<Track> audioTracks = new LinkedList<>();

                // Tracks are sorted by MP4 handler type. For clips A and B that each hold one
                // sound and one video track, this gives audioTracks [A, B] and videoTracks [A, B].
                for (Movie m : inMovies) {
                    for (Track t : m.getTracks()) {

                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                        if (t.getHandler().equals("")) {

                        }
                    }
                }

                Movie result = new Movie();

                // AppendTrack plays its tracks one after another in list order, so the result
                // holds one audio track (A then B) and one video track (A then B). A type found in
                // no clip is left out, and audio is added before video.
                if (audioTracks.size() > 0) {
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }

                if (videoTracks.size() > 0) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }

                // Builds the MP4 box structure in memory; nothing touches disk until
                // writeContainer.
                Container out = new DefaultMp4Builder().build(result);

                // The name comes from the current epoch milliseconds, so each merge writes a new
                // file beside the clips.
                String outputFileName = String.format("MergeVideo-%s.mp4", "" + new Date().getTime());
                File fileMerge = new File(workingPath, outputFileName);
                // The path is set before writing and cleared again if the write below throws.
                file = fileMerge.toString();

                try {
                    fos = new FileOutputStream(fileMerge);
                    fc = fos.getChannel();
                    out.writeContainer(fc);
                } catch (IOException e) {

                    e.printStackTrace();
                    file = null;
                }
            } catch (Exception e) {
                // A clip that can't be opened or read as MP4 leaves no merged file.
                e.printStackTrace();
            } finally {
                for (FileDataSourceImpl source : sources) {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Null when a clip can't be read or the merged file can't be written.
            return file;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed before the streams close, whatever the outcome.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                if (fc != null) {
                    fc.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A null path is a failed merge: it says so and posts no notification.
            Toast.makeText(MergeActivity.this, s != null ? "Merge Succesfully!" : "Merge Failed!", Toast.LENGTH_LONG).show();
            if (s != null) {
                showNotification(new File(s), "Video Merged", "Video Merged- Click to preview", "video/mp4",108);
            }
            // The activity closes after both success and failure.
            finish();
        }
    }
}
