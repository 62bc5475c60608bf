/*
 * Lists the .mp4 recordings in a video folder as a grid, showing each file's name, duration, size
 * and thumbnail, and lets the user play, trim, share or delete each one. onCreateView scans the
 * folder through a filename filter into the shared fileName list and binds an ImageAdapter over
 * that same list. onResume rescans and refills the list in place, so the adapter picks up the
 * change after notifyDataSetChanged. Click handlers map a tapped icon back to its grid position
 * and rebuild the full path as imageDir plus "/" plus the name at that position. onResume relies
 * on imageDir, fileNameFilter, texthint, adapter and listView having been set by onCreateView.
 */
package brinovan.hdscreenrecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

public class VideoFragment extends Fragment {

    File imageDir1;
    Bitmap crop_bitmap;

    public static final String FOLDER_NAME = "video zip";
    FilenameFilter fileNameFilter;
    Context mContext;
    String root;
    File imageDir;
    GridView listView;
    ImageAdapter adapter;
    FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder;
    View view;
    /**
     * Result of the latest folder scan; null when imageDir cannot be listed.
     */
    File[] mediaFiles;
    String[] filecheck;
    ImageView back;
    TextView texthint;
    File[] subFiles;

    public VideoFragment() {
    }

    /**
     * Stores the given text in the fragment arguments under the key "msg".
     */
    public static VideoFragment newInstance(String text) {

        VideoFragment f = new VideoFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.video_folder, container, false);

        listView = view.findViewById(R.id.gridView1);

        // Built once per view and shared by every cell's Glide request through videoDecoder,
        // taking bitmaps from Glide's bitmap pool.
        fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(1000000),
                Glide.get(getActivity()).getBitmapPool(),
                DecodeFormat.PREFER_ARGB_8888);

        root = Environment.getExternalStorageDirectory().toString();
        texthint = view.findViewById(R.id.texthint);

        // Create path
        imageDir = AppUtilityMethods.getInstance().getFilePathOfVideo(getActivity());

        // Accepts a name only when its last dot is past index 0 and the suffix from that dot is
        // exactly ".mp4" or ".MP4". For example, "clip.mp4" passes, ".mp4" fails because its dot
        // is at index 0, and "clip.Mp4" fails because only those two spellings are checked.
        fileNameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {

                if (filename.lastIndexOf('.') > 0) {
                    // get last index for '.' char
                    int lastIndex = filename.lastIndexOf('.');
                    // get extension
                    String str = filename.substring(lastIndex);
                    if (str.equals(".mp4") || str.equals(".MP4")) {
                        return true;
                    }
                    return false;
                }
                return false;
            }

        };

        // listFiles gives null if imageDir is not a directory or cannot be read; the null check
        // below routes that to the empty-state hint.
        mediaFiles = imageDir.listFiles(fileNameFilter);

        try {
            // The fragment instance, and so this list, can outlive its view, so entries from an
            // earlier scan are cleared before refilling.
            if(fileName!=null && fileName.size()>0){
                fileName.clear();
            }

            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File f : mediaFiles) {
                    fileName.add(readFileName(f));
                }

            // Both branches bind an adapter over the same list object, so onResume can refill it
            // later without creating a new adapter.
            adapter = new ImageAdapter(fileName);
            listView.setAdapter(adapter);
            } else {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);

                adapter = new ImageAdapter(fileName);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {
           e.printStackTrace();
           return null;
        }
        return view;
    }

    /**
     * Keeps the passed list by reference, not a copy, so changes to fileName show after
     * notifyDataSetChanged. The constructor also sets the fragment's mContext.
     */
    public class ImageAdapter extends BaseAdapter {

        ArrayList<String> imagesPathList;
        LayoutInflater inflater;
        Bitmap bitmap;

        public ImageAdapter(ArrayList<String> imagesPathList) {
            this.imagesPathList = imagesPathList;
            mContext = getActivity();
        }

        @Override
        public int getCount() {
            return imagesPathList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the file name at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call and the recycled view argument is ignored, which
            // is why the ViewHolder lint warning is suppressed.
            View rowView = getActivity().getLayoutInflater().inflate(
                    R.layout.item, viewGroup, false);

            ImageView slide = rowView.findViewById(R.id.slide);
            TextView textslide = rowView.findViewById(R.id.textslide);
            TextView duration = rowView.findViewById(R.id.duration);
            TextView size = rowView.findViewById(R.id.textweight);
            String file = imagesPathList.get(i);

            if(file.equals(".log")){
                return null;
            }
            textslide.setText(file);
            String s = imageDir + "/" + file;

            // Released after use, also when the file can't be read, so no cell keeps its native
            // resources.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getActivity(), Uri.fromFile(new File(s)));
                // The duration metadata is a string of milliseconds, and integer division by 1000
                // turns it into whole seconds. For example, "125400" becomes 125, shown as
                // "00:02:05". A missing or non-numeric value makes parseInt throw, which lands in
                // the catch below.
                duration.setText(ConvertSecondToHHMMSSString(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000));
                size.setText(formatFileSize(new File(s).length()));
            } catch (Exception e) {
                e.printStackTrace();
                duration.setText("Not available");
                size.setText("Not available");
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Loads a 300x250 center-cropped frame through the shared video decoder, skipping the
            // memory cache so thumbnails are not held there.
            Glide.with(getActivity()).load(s).asBitmap()
                    .override(300, 250).centerCrop()
                    .skipMemoryCache(true).videoDecoder(fileDescriptorBitmapDecoder)
                    .into(slide);
            ImageView edit = rowView.findViewById(R.id.edit);
            ImageView imgshare = rowView.findViewById(R.id.share);
            ImageView delete = rowView.findViewById(R.id.delete);

            ImageView imageView = rowView.findViewById(R.id.slide);
            // The same four listener instances serve every row. Each finds its row by passing the
            // icon's parent to getPositionForView.
            imageView.setOnClickListener(playclick);
            edit.setOnClickListener(editclick);
            imgshare.setOnClickListener(shareclick);
            delete.setOnClickListener(deleteclick);

            return rowView;
        }
    }

    //get file name
    String name = null;
    /**
     * Returns only the bare name. Every handler rebuilds the path as imageDir plus "/" plus this
     * name.
     */
    public String readFileName(File f) {
        return f.getName();
    }

    View.OnClickListener deleteclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position is read when the icon is tapped and then fixed for the dialog that
            // follows.
            Show_Alert_box(view.getContext(), "Do you want to delete this file?",listView.getPositionForView((View) view.getParent()));
        }
    };

    View.OnClickListener editclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
            // If the position lookup fails or the activity cannot start, the exception is
            // swallowed and nothing happens.
            String s = imageDir + "/" + fileName.get(listView.getPositionForView((View) view.getParent()));


                Intent intent = new Intent(getActivity(), TrimmerActivity.class);
                intent.putExtra("path", s);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

            } catch (Exception e) {
            }

        }
    };

    /**
     * Returns a MINI_KIND thumbnail made by ThumbnailUtils, which yields null when no frame can be
     * made.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String uri) {
        return ThumbnailUtils.createVideoThumbnail(uri,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Backs the adapter and every click handler. It is cleared and refilled in place and never
     * reassigned.
     */
    ArrayList<String> fileName = new ArrayList<>();

    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String s = imageDir + "/" + fileName.get(listView.getPositionForView((View) view.getParent()));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds a content URI with the authority package name plus ".myfileprovider". That
            // authority must match a provider declared for the app, and the file must lie in one
            // of its configured paths, or getUriForFile throws. The read-grant flag lets the
            // viewer app open the URI.
            Uri videoURI = FileProvider.getUriForFile(
                    getActivity(),
                    getActivity().getApplicationContext()
                            .getPackageName() + ".myfileprovider",
                    new File(s));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(videoURI, "video/mp4");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    };

    View.OnClickListener shareclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String s = imageDir + "/" + fileName.get(listView.getPositionForView((View) view.getParent()));
                AppUtilityMethods.getInstance().shareImage(getActivity(), s, null, "video/*");
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Treats the seconds as an offset from the epoch formatted in UTC, so HH:mm:ss reads as
     * elapsed time; for example, 3725 gives "01:02:05". HH is the hour of the day, so durations of
     * 24 hours or more wrap around.
     */
    private String ConvertSecondToHHMMSSString(int sec) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Multiplying by 1000L does the arithmetic in long, so large second counts don't overflow
        // int.
        return dateFormat.format(new Date(sec * 1000L));
    }

    //calculate file size
    public static String formatFileSize(long size) {
        String hrSize;
        double b = size;
        double k = size / 1024.0;
        double m = ((size / 1024.0) / 1024.0);
        double g = (((size / 1024.0) / 1024.0) / 1024.0);
        double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }

        return hrSize;
    }

    //alert box for delete
    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(Context context, String message, final int pos) {

        // Built with the device-default light theme. The positive button deletes the file, and the
        // negative button only dismisses the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // pos is an int, so remove(pos) removes by index. The entry is dropped only
                    // when the file existed and was deleted.
                    File file = new File(imageDir + "/" + fileName.get(pos));
                    if (file.exists()) {
                        if (file.delete()) {
                            fileName.remove(pos);
                        }
                    } else {
                        Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT).show();
                    }

                } catch (Exception ignored) {
                }

                // Whether or not a file was removed, the hint is shown once the list is empty and
                // the grid is told to redraw.
                if (fileName.size() == 0) {
                    texthint.setText("No Video Captured!");
                    texthint.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });


        alertDialog.setMessage(message);
        // Places the dialog at the top center of the window instead of the default position.
        alertDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        alertDialog.show();

    }


    /**
     * Deletes depth-first, removing children before their folder, because File.delete fails on a
     * directory that is not empty. Every delete result is ignored, and a file path passed in (with
     * null listing) is deleted directly.
     */
    public static void deleteFolder(File f) {
        File[] files = f.listFiles();  // Get all the files in the
        // folder
        if (files != null) {
            for (File temp : files) {
                // recursive delete.
                if (temp.isDirectory()) {
                    deleteFolder(temp);
                } else {
                    temp.delete();
                }
            }
        }
        f.delete();
    }

    /**
     * Also runs right after onCreateView when the fragment first shows, so the folder is scanned
     * twice then. Here the list is refilled and the existing adapter is notified rather than
     * replaced.
     */
    public void onResume() {
        super.onResume();

        mediaFiles = imageDir.listFiles(fileNameFilter);

        if(fileName!=null && fileName.size()>0 ) {
            fileName.clear();
        }
        try {
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File f : mediaFiles) {
                    fileName.add(readFileName(f));
                }
            } else {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
           e.printStackTrace();
        }
        // Needs the adapter created in onCreateView, so onResume must not run against a view that
        // was never built.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
}
