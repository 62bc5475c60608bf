/*
 * Lists the .mp4 recordings in the app's video folder as a two-column grid of thumbnails, each
 * showing its name, duration and size, and lets the user pick one so its path is returned to the
 * hosting activity. onCreateView builds the thumbnail decoder, the file filter and the name list,
 * then binds an ImageAdapter that holds that same list object. onResume re-reads the folder into
 * the list and refreshes the grid, so it depends on onCreateView having set imageDir, adapter and
 * listView first. Files whose names start with "TrimVideo" are left out of the list. Deleting goes
 * through a confirmation dialog that removes the file and its list entry together.
 */
package brinovan.hdscreenrecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.AdapterView;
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

public class VideoFragment1 extends Fragment{
    View view;
    GridView listView;
    Context mContext;
    String root, ptr;
    public static final String FOLDER_NAME = "video zip";
    Bitmap crop_bitmap;
    ImageAdapter adapter;
    FilenameFilter fileNameFilter;
    String file_name;
    String[] filecheck;
    File imageDir1, imageDir;
    File mediaFiles[], subFiles[];
    TextView texthint;
    ImageView back;
    FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder;
    /**
     * Builds the fragment with msg stored in its arguments Bundle under the key "msg"; the
     * framework restores arguments when it re-creates a fragment, which constructor parameters
     * would not survive.
     */
    public static VideoFragment1 newInstance(String msg) {
        VideoFragment1 fragment = new VideoFragment1();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        fragment.setArguments(b);
        return fragment;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The grid and hint views found here are kept in fields because onResume and the delete
        // dialog update them later.
        view = inflater.inflate(R.layout.video_folder, container, false);
        listView = view.findViewById(R.id.gridView1);
        listView.setNumColumns( 2 );



        // Thumbnails are decoded from the frame at 1,000,000 microseconds, one second into each
        // video, reusing bitmaps from Glide's shared pool and preferring 32-bit ARGB.
        fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(
                new VideoBitmapDecoder(1000000),
                Glide.get(getActivity()).getBitmapPool(),
                DecodeFormat.PREFER_ARGB_8888);

        root = Environment.getExternalStorageDirectory().toString();
        texthint = view.findViewById(R.id.texthint);

        imageDir = AppUtilityMethods.getInstance().getFilePathOfVideo(getActivity());
        // Accepts a name only when its last dot is past the first character and the text from that
        // dot is exactly ".mp4" or ".MP4". For example "rec.mp4" passes, while ".mp4" (dot at
        // index 0), "rec.Mp4" and "rec.mp4.tmp" are rejected.
        fileNameFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.lastIndexOf('.') > 0) {
                    int lastIndex = name.lastIndexOf('.');
                    String str = name.substring(lastIndex);
                    if (str.equals(".mp4") || str.equals(".MP4"))
                    {
                        return true;
                    }
                }
                return false;

            }

        };

        // listFiles returns null when imageDir is not a readable directory, which the null check
        // below handles.
        mediaFiles = imageDir.listFiles(fileNameFilter);

        try {
            // fileName is initialised where it is declared, so it exists before onCreateView runs;
            // clearing it avoids duplicate entries when the view is created again for the same
            // fragment instance.
            if (fileName != null && fileName.size() > 0){
                fileName.clear();
            }
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File f : mediaFiles) {
                    String name = readFileName(f);
                    // Only the bare file name is stored; every use rebuilds the full path by
                    // joining it to imageDir with "/".
                    if (!name.startsWith("TrimVideo"))
                        fileName.add(name);
                }
                // Files can exist yet all be trimmed clips, which leaves the list empty, so the
                // hint is shown again after being hidden above.
                if (fileName.isEmpty()) {
                    texthint.setText("No Video Captured!");
                    texthint.setVisibility(View.VISIBLE);
                }

                // The adapter keeps a reference to this same list, so later clears, adds and
                // removals on fileName reach the grid once notifyDataSetChanged is called.
                adapter = new ImageAdapter(fileName);
                listView.setAdapter(adapter);


                // Tapping a tile hands the chosen video back instead of playing it: the full path
                // goes into the "path" extra with RESULT_OK, and the hosting activity finishes
                // with a slide-down transition.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                        String pathsend = imageDir + "/" + fileName.get(position);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("path", pathsend);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().supportFinishAfterTransition();
                        getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    }
                });
            } else {
                // With no matching files the adapter is still bound, to the empty list, so
                // onResume can later fill it and call notifyDataSetChanged on an existing adapter.
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);

                adapter = new ImageAdapter(fileName);
                listView.setAdapter(adapter);


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                        String pathsend = imageDir + "/" + fileName.get(position);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("path", pathsend);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().supportFinishAfterTransition();
                        getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return view;
    }
    /**
     * Shared by the adapter, the click listeners, the delete dialog and onResume; grid positions
     * index directly into it.
     */
    ArrayList<String> fileName = new ArrayList<>();
    String name = null;

    public String readFileName(File file) {
        return file.getName();
    }

    /**
     * Renders one tile per name in the list it is given; getItem returns the position itself
     * rather than the name.
     */
    public class ImageAdapter extends BaseAdapter {

        ArrayList<String> imagesPathList;
        Bitmap bitmap;
        LayoutInflater inflater;

        public ImageAdapter(ArrayList<String> imagesPathList) {
            this.imagesPathList = imagesPathList;
            mContext = getActivity();
        }

        public int getCount() {
            return imagesPathList.size();
        }

        public Object getItem(int info) {
            return info;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        public View getView(int position, View rowView, ViewGroup parent) {

            // A new row is inflated on each call and the recycled rowView is ignored, so no state
            // from an earlier position can carry into this tile.
            rowView = getActivity().getLayoutInflater().inflate(R.layout.item, parent, false);
            ImageView image = rowView.findViewById(R.id.slide);
            TextView textslide = rowView.findViewById(R.id.textslide);
            TextView duration = rowView.findViewById(R.id.duration);
            TextView textweight = rowView.findViewById(R.id.textweight);

            final String imagePath = imagesPathList.get(position);
            if (imagePath.equals(".log")) {
                return null;
            }else {


                textslide.setText(imagePath);
                String videoPath = imageDir + "/" + imagePath;
                // Released after use, also when the file can't be read, so no row keeps its
                // native resources.
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getActivity(), Uri.fromFile(new File(videoPath)));
                    // Duration metadata is in milliseconds and integer division drops the
                    // remainder, e.g. 65,999 ms becomes 65 s and shows as 00:01:05. A missing
                    // value makes parseInt throw, and the catch then shows "Not available" for
                    // both duration and size.
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int timeInMillisec = Integer.parseInt(time);
                    int seconds = timeInMillisec / (1000); // in seconds
                    duration.setText(ConvertSecondToHHMMSSString(seconds));
                    File file = new File(videoPath);
                    long weight = file.length();
                    textweight.setText(formatFileSize(weight));
                } catch (Exception e) {
                    e.printStackTrace();
                    duration.setText("Not available");
                    textweight.setText("Not available");
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // The thumbnail loads asynchronously; skipMemoryCache keeps these bitmaps out of
                // Glide's memory cache, and the frame is scaled and cropped to fill 300 by 250
                // pixels.
                Glide.with(getActivity()).load(videoPath)
                        .asBitmap()
                        .override(300, 250)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .videoDecoder(fileDescriptorBitmapDecoder)
                        .into(image);

                image = rowView.findViewById(R.id.slide);
                ImageView share = rowView.findViewById(R.id.share);
                ImageView delete = rowView.findViewById(R.id.delete);
                ImageView edit = rowView.findViewById(R.id.edit);

                // Share, delete and edit buttons are hidden on every tile, leaving a tap on the
                // tile as its only action.
                edit.setVisibility(View.GONE);
                share.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
            }
            return rowView;
        }
    }


    /**
     * Builds a MINI_KIND thumbnail from the video at path through the platform's ThumbnailUtils,
     * which returns null when no frame can be extracted.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @SuppressLint("NewApi")
    public static Bitmap getVideoFrame(String path) {
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);
    }
    /**
     * Treats the seconds as an instant after the epoch and formats it in UTC so no zone offset
     * shifts the hours; for example 3725 seconds gives 01:02:05.
     */
    private String ConvertSecondToHHMMSSString(int secTime) {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss"); // HH for 24 hour format
        df.setTimeZone(tz);
        return df.format(new Date(secTime * 1000L));
    }
    /**
     * Divides by 1024 at each step and picks the largest unit whose value is above 1, shown with
     * two decimals. For example 1,572,864 bytes gives kb 1536 and mb 1.5 while gb is below 1, so
     * the result is "1.50 MB"; 500 bytes gives "500.00 Bytes".
     */
    public static String formatFileSize(long size) {
        double kb = (double)size / 1024;
        double mb = kb / 1024;
        double gb = mb /1024;
        double tb = gb / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (tb > 1) {
            return decimalFormat.format(tb).concat(" TB");
        } else if (gb > 1) {
            return decimalFormat.format(gb).concat(" GB");
        } else if (mb > 1) {
            return decimalFormat.format(mb).concat(" MB");
        } else if (kb > 1) {
            return decimalFormat.format(kb).concat(" KB");
        }else {
            return decimalFormat.format(size).concat(" Bytes");
        }

    }
    /**
     * These listeners find the row through the clicked view's parent, so they expect the button to
     * be a direct child of the tile's root view; getPositionForView then maps that tile to its
     * index in fileName.
     */
    View.OnClickListener shareclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                AppUtilityMethods.getInstance().shareImage(getActivity(), imageDir + "/" + fileName.get(listView.getPositionForView((View) v.getParent())), null, "video/*");

            } catch (Exception e) {

            }

        }
    };
    View.OnClickListener deleteclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Nothing is deleted here; the file is removed only after the user confirms in the
            // dialog.
            Show_Alert_box(v.getContext(), "Do you want to delete this file?", listView.getPositionForView((View) v.getParent()));

        }
    };
    /**
     * Opens the selected video in TrimmerActivity, passing its full path in the "path" extra.
     */
    View.OnClickListener editclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                String path = imageDir + "/" + fileName.get(listView.getPositionForView((View) v.getParent()));

                Intent intent = new Intent(getActivity(), TrimmerActivity.class);
                intent.putExtra("path", path);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Starts an ACTION_VIEW intent for the selected file with the "video/mp4" type and a slide-up
     * transition.
     */
    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            String path = imageDir + "/" + fileName.get(listView.getPositionForView((View) v.getParent()));
            FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".myfileprovider", new File(path));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            webIntent.setDataAndType(Uri.parse(path), "video/mp4");
            startActivity(webIntent);
            getActivity().overridePendingTransition( R.anim.push_up_in, R.anim.push_up_out);

        }
    };
    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(final Context mcontext, String message_string, final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mcontext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                        final File delrec = new File(imageDir + "/" + fileName.get(position));
                        // The entry is removed from the list only when the file existed and was
                        // deleted.
                        if (delrec.exists()) {
                                if (delrec.delete()) {
                                    fileName.remove(position);
                                }
                        } else {
                            Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT).show();
                        }



                } catch (Exception e) {
                }

                // Once the list is empty after a delete the hint reappears, and the grid is
                // redrawn from the shared list.
                if (fileName.size()==0){
                    texthint.setText("No Video Captured!");
                    texthint.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
                listView.invalidateViews();


            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                return;
            }
        });

        alertDialog.setMessage(message_string);


        // Gravity is set on the window attributes before show() so the dialog opens at the top
        // centre rather than the default centre.
        alertDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        alertDialog.show();



    }
    /**
     * Deletes the children first, recursing into subfolders, because a directory can only be
     * removed once it is empty; the folder itself is deleted last. listFiles gives null for a path
     * that is not a readable directory, and then only the folder delete is tried.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();

        if (files != null) {
            for (File f : files) {

                if (f.isDirectory()) { // it is subfolder..

                    deleteFolder(f);
                } else {
                    f.delete();
                }
            } }
        folder.delete(); }
    /**
     * Re-reads the folder each time the fragment returns to the foreground, so recordings added or
     * removed elsewhere show up; it refills the same list the adapter holds and then refreshes the
     * grid.
     */
    @Override
    public void onResume() {
        super.onResume();
        mediaFiles = imageDir.listFiles(fileNameFilter);
        if (fileName != null && fileName.size() > 0){
            fileName.clear();
        }
        try {
            // A null listing, or one of trimmed clips only, leaves the list empty and shows the
            // hint.
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File f : mediaFiles) {
                    String name = readFileName(f);
                    if (!name.startsWith("TrimVideo"))
                        fileName.add(name);
                }
            }
            if (fileName.isEmpty()) {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }

            }catch(Exception e){
                e.printStackTrace();
            }

        adapter.notifyDataSetChanged();
        listView.invalidateViews();

    }
    }
