/*
 * Shows the screenshots in the app's photo folder as a grid and lets the user view, crop, share or
 * delete each one. onCreateView lists the folder's JPEG and PNG files into the fileName list and
 * hands that same list object to an ImageAdapter, whose rows show name, size and a thumbnail.
 * onResume refills that list in place and refreshes the grid. Each row action maps the clicked row
 * back to its grid position, uses it as an index into fileName and joins the name to imageDir to
 * get the file path.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

public class ImageFragment extends Fragment{
    public static final String FOLDER_NAME = "video zip";
    Context mContext;
    String root, ptr, file_name;
    ImageAdapter adapter;
    File[] mediaFiles;
    GridView listView;
    FilenameFilter fileNameFilter;
    View view;
    /**
     * imageDir is the folder that is listed, and every path in this class is built as imageDir
     * plus "/" plus a name from fileName.
     */
    File imageDir1, subFiles[], imageDir;
    String filecheck[];
    Bitmap crop_bitmap;
    TextView texthint;
    ImageView back;
    FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder;

    /**
     * Stores msg in the arguments bundle under the key "msg"; the fragment is otherwise built with
     * no state.
     */
    public static ImageFragment newInstance(String msg) {
        ImageFragment newFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_folder, container, false);

        listView = view.findViewById(R.id.gridView1);

        root = Environment.getExternalStorageDirectory().toString();
        texthint = view.findViewById(R.id.texthint);
        // imageDir must be set before the filter runs and before any row or click handler builds a
        // path from it.
        imageDir = AppUtilityMethods.getInstance().getFilePathOfPhotos(getActivity());

        // Accept only JPEG and PNG images
        fileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                // Only the text after the last dot counts, so "shot.tar.png" gives ".png" and is
                // accepted. A name whose only dot is its first character, such as ".png", gives
                // index 0 and is rejected.
                int lastDotIndex = name.lastIndexOf('.');
                if (lastDotIndex > 0) {
                    String extension = name.substring(lastDotIndex);
                    // The match is case-sensitive on these exact spellings, so a mixed-case
                    // extension such as ".Jpg" is rejected.
                    if (extension.equals(".jpg") || extension.equals(".JPG")
                            || extension.equals(".JPEG") || extension.equals(".jpeg")
                            || extension.equals(".png") || extension.equals(".PNG")) {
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

            // fileName is a field that outlives the view, so a recreated view would otherwise
            // append the same names a second time.
            if (fileName != null && fileName.size() > 0)
                fileName.clear();

            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);

                for (File file : mediaFiles) {
                    fileName.add(readFileName(file));
                }
                // The adapter keeps a reference to fileName itself, not a copy, so later clear and
                // add calls on the field change what the grid shows once it is notified.
                adapter = new ImageAdapter(fileName);
                listView.setAdapter(adapter);
            } else {
                texthint.setText("No ScreenShot Taken!");
                texthint.setVisibility(View.VISIBLE);
                // An adapter is set even when the folder is empty, because onResume and the delete
                // dialog call notifyDataSetChanged on it without a null check.
                adapter = new ImageAdapter(fileName);
                listView.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returning null leaves the fragment with no view, so the hint and grid fields set
            // above are never shown.
            return null;
        }

        return view;
    }


    /**
     * Backs the grid with file names only; each row derives its full path, size and thumbnail from
     * the name at its position.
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
        public Object getItem(int position) {
            // Returns the position as an Integer rather than the file name, so callers needing the
            // name must read imagesPathList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"ViewHolder", "WrongConstant"})
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on each call, so the passed-in view is not reused.
            view = getActivity().getLayoutInflater().inflate(R.layout.item, parent, false);
            ImageView image = view.findViewById(R.id.slide);
            TextView filenameText = view.findViewById(R.id.textslide);
            TextView filetime = view.findViewById(R.id.duration);
            TextView filesize = view.findViewById(R.id.textweight);
            String filename = imagesPathList.get(position);
            if (filename.equals(".log")) {
                return null;
            }

            filenameText.setText(filename);

            // This path must match the one the click handlers rebuild from the same index, since
            // both use imageDir and the name at that position.
            String imgpath = imageDir + "/" + filename;

            // Released after use, also when the file can't be read, so no row keeps its native
            // resources.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority, which sends the row to the "Not available"
                // branch.
                Uri imageUri = FileProvider.getUriForFile(
                        getActivity(),getActivity().getApplicationContext()
                                .getPackageName() + ".myfileprovider", new File(imgpath));
                getActivity().grantUriPermission(getActivity().getApplicationContext().getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                retriever.setDataSource(getActivity(), imageUri);


                filetime.setVisibility(View.GONE);
                // The size is read from the file on disk; for example a 1536-byte file shows "1.50
                // KB".
                filesize.setText(formatFileSize(new File(imgpath).length()));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening the URI or reading the data source puts "Not
                // available" in both the time and size fields.
                filetime.setText("Not available");
                filesize.setText("Not available");
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Glide decodes the image off the main thread and delivers a 300 by 250 center-cropped
            // bitmap into the row's image view.
            Glide.with(getActivity()).load(imgpath)
                    .asBitmap().override(300, 250).centerCrop().into(image);


            ImageView edit, share, delete;
            edit = view.findViewById(R.id.edit);
            share = view.findViewById(R.id.share);
            delete = view.findViewById(R.id.delete);

            // The same four listener instances serve every row; each handler finds its row from
            // the clicked view.
            image.setOnClickListener(playclick);
            edit.setOnClickListener(editclick);
            share.setOnClickListener(shareclick);
            delete.setOnClickListener(deleteclick);

            return view;
        }


    }

    OnClickListener deleteclick = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // The clicked icon's parent is passed to getPositionForView to get the row's grid
            // position, which is then used as the index into fileName when the user confirms.
            Show_Alert_box(view.getContext(), "Do you want to delete this file?", listView.getPositionForView((View) view.getParent()));

        }
    };
    OnClickListener editclick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The crop source is the file at the clicked row's position; the result is written to
            // a new file, not over the source.
            File file = new File(imageDir + "/" + fileName.get(listView.getPositionForView((View) view.getParent())));
            startCropActivity(Uri.fromFile(file));

        }
    };

    /**
     * Shared by the adapter, every click handler and onResume, and indexed by grid position, so
     * its order must stay the order the rows are shown in.
     */
    ArrayList<String> fileName = new ArrayList<>();
    String name = null;

    public String readFileName(File fileList) {

        return fileList.getName();
    }


    OnClickListener playclick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            String path = imageDir + "/" + fileName.get(listView.getPositionForView((View) view.getParent()));
            // Opens the file at the clicked row's position through the utility viewer.
            AppUtilityMethods.getInstance().viewPhoto(getActivity(),path);
        }
    };

    OnClickListener shareclick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Any exception while sharing is caught and printed, so a failed share leaves the
                // grid unchanged.
                AppUtilityMethods.getInstance().shareImage(getActivity(),
                        imageDir + "/" + fileName.get(listView.getPositionForView((View) view.getParent())), null, "image/*");

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @SuppressLint("NewApi")
    public static Bitmap getVideoFrame(String path) {
        // Returns a MINI_KIND thumbnail taken from the video at path, or null when no frame can be
        // extracted.
        return ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);
    }


    /**
     * Formats in UTC so no local offset is added, for example 3725 gives "01:02:05". Values of a
     * day or more wrap, so 90000 gives "01:00:00".
     */
    private String ConvertSecondToHHMMSSString(int mTimeSecond) {
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(mTimeSecond * 1000L));
    }

    /**
     * Each unit is the previous one divided by 1024, and the first unit whose value is strictly
     * above 1 wins. So 1536 gives "1.50 KB", but exactly 1024 gives "1024.00 Bytes", since 1.0 is
     * not above 1.
     */
    public static String formatFileSize(long size) {
        double bytes = size;
        double kb = bytes / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;


        // DecimalFormat uses the default locale, so the decimal separator follows the device
        // settings.
        DecimalFormat format = new DecimalFormat("0.00");
        String hrSize;
        if (tb > 1) {
            hrSize = format.format(tb).concat(" TB");
        } else if (gb > 1) {
            hrSize = format.format(gb).concat(" GB");

        } else if (mb > 1) {
            hrSize = format.format(mb).concat(" MB");

        } else if (kb > 1) {
            hrSize = format.format(kb).concat(" KB");
        } else {
            hrSize = format.format(bytes).concat(" Bytes");
        }
        return hrSize;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(Context ctx, String mes, final int pos) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            File file = new File(imageDir + "/" + fileName.get(pos));
                            if (file.exists()) {
                                // The entry is removed by index only when the file existed and was
                                // deleted, so the list and the grid stay in step; any exception
                                // here is swallowed and the list is left unchanged.
                                if (file.delete()) {
                                    fileName.remove(pos);
                                }
                            } else {
                                Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                        }
                        // After any outcome of the deletion, an empty list brings back the hint,
                        // and the grid is redrawn from the shared list.
                        if (fileName.size() == 0) {
                            texthint.setText("No Screenshot Taken!");
                            texthint.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();

                    }

                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setMessage(mes);
        // The dialog's window attributes are changed before show so that it opens at the top
        // center of the screen.
        alertDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        alertDialog.show();
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty. Each child is
     * deleted before its parent, and the return values of delete are not checked.
     */
    static public void deleteFolder(File fileOrDirectory) {
        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }

        fileOrDirectory.delete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreateView on first display, rebuilding the same list
        // again. It relies on adapter being non-null, which holds only if onCreateView finished
        // without an exception.
        mediaFiles = imageDir.listFiles(fileNameFilter);

        if (fileName.size() > 0)
            fileName.clear();

        try {
            // If imageDir cannot be listed, mediaFiles is null and the hint shows over the
            // cleared grid.
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {
                    fileName.add(readFileName(file));
                }
            } else {
                texthint.setText("No ScreenShot Taken!");
                texthint.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notifying the adapter is needed because fileName was changed in place; invalidateViews
        // then forces every visible row to be rebuilt.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    private void startCropActivity(@NonNull Uri uri) {

        File imgDir = AppUtilityMethods.getInstance().getFilePathOfPhotos(getActivity());

        // The output name follows the pattern yyyy-MM-dd-hh-mm-ss-a plus ".jpeg", using a 12-hour
        // clock with the locale's AM or PM marker.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("hh-mm-ss-a");

        String date = ft.format(new Date());
        String toTime = time.format(new Date());

        // A dot is added only when the AM or PM marker does not already end in one, so the name
        // never gets two dots before the extension.
        if (!toTime.endsWith("."))
            toTime = toTime + ".";

        Uri destinationUri = Uri.fromFile(new File(imgDir, date + "-" + toTime + "jpeg"));
        UCrop uCrop = UCrop.of(uri, destinationUri);
        // Keeping the source aspect ratio and setting JPEG compression makes the output match the
        // ".jpeg" extension chosen above.
        uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        uCrop.withOptions(options);
        uCrop.start(getActivity());
        // The transition is overridden right after start so that it applies to the crop screen
        // being opened.
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }


}
