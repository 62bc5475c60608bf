package brinovan.hdscreenrecorder;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import brinovan.hdscreenrecorder.adapter.CustomImageSelectAdapter;
import brinovan.hdscreenrecorder.adapter.CustomImageSelectBucketAdapter;
import brinovan.hdscreenrecorder.adapter.CustomImageSelectSelectedAdapter;
import brinovan.hdscreenrecorder.baseclass.FilesBaseFragment;
import brinovan.hdscreenrecorder.model.FileImage;
import brinovan.hdscreenrecorder.model.GalleryBucket;
import brinovan.hdscreenrecorder.utility.ICallBack;

/**
 * Folder picker over the device's videos: the MediaStore videos grouped by folder, then a folder's
 * videos in multi-select, with the chosen ones of every folder in the strip below.
 */
public class VideoFoldersFragment extends FilesBaseFragment {

    // Built on the loader thread and handed over whole, so the main thread never sees it half
    // filled.
    private volatile ArrayList<GalleryBucket> buckets = new ArrayList<>();
    // One selection across all folders, so the adapter's cap counts every chosen video.
    private final ArrayList<FileImage> selection = new ArrayList<>();
    // Non-null while a folder's videos show.
    private CustomImageSelectAdapter imageAdapter;
    private CustomImageSelectSelectedAdapter selectedAdapter;

    private final ICallBack callback = new ICallBack() {
        @Override
        public void onComplete(Object object) {
            if (object instanceof GalleryBucket) {
                showFiles((GalleryBucket) object);
            } else {
                showSelection();
            }
        }
    };

    // A tap in the strip takes that video out of the selection.
    private final ICallBack callback2 = new ICallBack() {
        @Override
        public void onComplete(Object object) {
            FileImage fileImage = (FileImage) object;
            fileImage.isSelected = false;
            selection.remove(fileImage);
            selectedAdapter.notifyDataSetChanged();
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Newest first, so each folder's preview is its newest video and folders keep the order of
     * their newest video.
     */
    @Override
    protected void fetchFromCursor() {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        LinkedHashMap<String, GalleryBucket> folders = new LinkedHashMap<>();
        if (cursor != null) {
            int id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int date = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int folder = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(data);
                String folderName = cursor.getString(folder);
                GalleryBucket bucket = folders.get(folderName);
                if (bucket == null) {
                    bucket = new GalleryBucket(folderName, path);
                    bucket.files = new ArrayList<>();
                    folders.put(folderName, bucket);
                }
                bucket.files.add(new FileImage(FileImage.TYPE_VIDEO, cursor.getLong(id), cursor.getString(name),
                        cursor.getLong(date), path, folderName, cursor.getLong(duration), cursor.getLong(size), 0));
                bucket.countItem = bucket.files.size();
            }
            cursor.close();
        }
        buckets = new ArrayList<>(folders.values());
    }

    /**
     * Runs while the list has no adapter yet: after the first load, and after each reload while no
     * video was found.
     */
    @Override
    protected void fetchCompleted() {
        if (buckets.isEmpty()) {
            txtNoItems.setVisibility(View.VISIBLE);
            return;
        }
        txtNoItems.setVisibility(View.GONE);
        adapter = new CustomImageSelectBucketAdapter(getActivity(), buckets, callback);
        showFolders();
    }

    private void showFolders() {
        imageAdapter = null;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showFiles(GalleryBucket bucket) {
        imageAdapter = new CustomImageSelectAdapter(getActivity(), bucket.files, callback, true);
        imageAdapter.paths = selection;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(imageAdapter);
    }

    private void showSelection() {
        if (selectedAdapter == null) {
            selectedAdapter = new CustomImageSelectSelectedAdapter(getActivity(), selection, callback2);
            recyclerViewSelected.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerViewSelected.setAdapter(selectedAdapter);
            recyclerViewSelected.setVisibility(View.VISIBLE);
        } else {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when a folder's videos were showing and the folder list shows again.
     */
    public boolean onBackPressed() {
        if (imageAdapter == null) {
            return false;
        }
        showFolders();
        return true;
    }

    /**
     * Paths of the chosen videos, in the order they were chosen.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (FileImage fileImage : selection) {
            paths.add(fileImage.path);
        }
        return paths;
    }
}
