/*
 * Drives GalleryActivity in two modes under Robolectric. Without extras it lists the app's own
 * clips from its video folder in a grid and returns the tapped file's path. With a
 * maxSelectionPhotos extra it lists device videos by folder from a fake media provider, lets the
 * user pick up to that many, and returns their paths. openDevicePicker installs the provider and
 * opens the activity. Folders load off the main thread, so waitFor polls the list while idling the
 * looper. The last test blocks the loader to check that a media change during a slow load doesn't
 * stall the main thread.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import brinovan.hdscreenrecorder.adapter.CustomImageSelectBucketAdapter;
import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/** GalleryActivity picking a clip of the app, or videos of the device by folder. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Every row added to a MatrixCursor below gives its values in this order. The same cursor
     * answers every query, whatever projection the picker asks for.
     */
    private static final String[] COLUMNS = {"_id", "_display_name", "date_added", "_data",
            "bucket_display_name", "duration", "_size"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appClipPickerListsClipsButTrimmedOnesAndReturnsTheTappedPath() throws Exception {
        File videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app);
        for (String name : new String[]{"a.mp4", "b.mp4", "TrimVideo1.mp4"}) {
            // Three files are made, but TrimVideo1.mp4 is there to show that trimmed clips are
            // left out: the grid must show two cells.
            assertTrue(new File(videos, name).createNewFile());
        }
        AppCompatActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment fragment = gallery.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(VideoFragment1.class, fragment.getClass());
        GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
        assertEquals(2, grid.getChildCount());
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.textslide)).getText().toString());
        }
        // The order of a.mp4 and b.mp4 in the grid isn't assumed, hence containsAll.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("a.mp4", "b.mp4")));

        // Taps the second cell. The expected path is built from whatever name that cell shows, so
        // the check holds in either order.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(new File(videos, shown.get(1)).getPath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void devicePickerShowsFoldersCapsTheChoiceAndReturnsIt() throws Exception {
        MatrixCursor media = new MatrixCursor(COLUMNS);
        // Two Camera videos and one Movies video. The picker groups them by the folder-name
        // column, giving two folder rows counted 2 and 1, and the assertions expect Camera first.
        media.addRow(new Object[]{1, "c1.mp4", 300, "/sdcard/DCIM/Camera/c1.mp4", "Camera", 4000, 1000});
        media.addRow(new Object[]{2, "m1.mp4", 200, "/sdcard/Movies/m1.mp4", "Movies", 2000, 900});
        media.addRow(new Object[]{3, "c2.mp4", 100, "/sdcard/DCIM/Camera/c2.mp4", "Camera", 3000, 800});
        AppCompatActivity gallery = openDevicePicker(media);
        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        waitFor(list);
        assertEquals(2, list.getChildCount());
        assertEquals("Camera (2)", folderText(list.getChildAt(0)));
        assertEquals("Movies (1)", folderText(list.getChildAt(1)));
        assertPlaceholder(list.getChildAt(1));

        // The first tap opens the Camera folder, so its two videos replace the two folder rows and
        // the child count stays 2. The second tap, on the first video, picks it.
        list.getChildAt(0).findViewById(R.id.frame).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.frame).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView strip = (RecyclerView) gallery.findViewById(R.id.recyclerViewSelected);
        assertEquals(1, strip.getChildCount());
        // A visible view_alpha marks a picked cell, and the picked video also shows in the
        // selected strip.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.view_alpha).getVisibility());
        assertPlaceholder(list.getChildAt(1));
        assertPlaceholder(strip.getChildAt(0));

        // With maxSelectionPhotos at 1, a second pick is refused. A snackbar states the limit, the
        // cell stays unmarked and the strip keeps its one item.
        list.getChildAt(1).findViewById(R.id.frame).performClick();
        ShadowLooper.idleMainLooper();
        TextView snackbar = (TextView) gallery.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(gallery.getString(R.string.you_cannot_select_more_than_this, 1), snackbar.getText().toString());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(1, strip.getChildCount());

        // Back inside a folder returns to the folder list instead of closing, and the selection is
        // kept.
        gallery.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(gallery.isFinishing());
        assertTrue(list.getAdapter() instanceof CustomImageSelectBucketAdapter);

        // Done returns the chosen paths in selected_images, here c1's path, even from the folder
        // list.
        gallery.findViewById(R.id.action_done).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/c1.mp4"),
                shadowOf(gallery).getResultIntent().getStringArrayListExtra("selected_images"));
    }

    @Test
    public void devicePickerWithoutVideosSaysSo() throws Exception {
        // With an empty cursor the no-items text should appear once the load ends. The loop polls
        // up to 250 × 20 ms, about 5 s, idling the looper each time so the result reaches the
        // view.
        AppCompatActivity gallery = openDevicePicker(new MatrixCursor(COLUMNS));
        View none = gallery.findViewById(R.id.txtNoItems);
        for (int i = 0; i < 250 && none.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void mediaChangeDuringSlowLoadLeavesMainThreadFree() throws Exception {
        final AtomicReference<Thread> slowLoader = new AtomicReference<>();
        final AtomicBoolean answered = new AtomicBoolean();
        MatrixCursor media = new MatrixCursor(COLUMNS) {
            @Override
            public boolean onMove(int oldPosition, int newPosition) {
                // The first loader's query doesn't return, nor heed an interrupt, till answered.
                slowLoader.compareAndSet(null, Thread.currentThread());
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
                while (slowLoader.get() == Thread.currentThread() && !answered.get() && System.nanoTime() < deadline) {
                    Thread.yield();
                }
                return true;
            }
        };
        media.addRow(new Object[]{1, "c1.mp4", 300, "/sdcard/DCIM/Camera/c1.mp4", "Camera", 4000, 1000});
        AppCompatActivity gallery = openDevicePicker(media);
        // Waits until the first load is really stuck in the cursor before sending the change.
        while (slowLoader.get() == null) {
            Thread.sleep(5);
        }
        long changed = System.nanoTime();
        // The change arrives while the first load is stuck. The main thread must handle it in
        // under 1 s rather than wait on that load.
        app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        assertTrue(System.nanoTime() - changed < TimeUnit.SECONDS.toNanos(1));
        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        waitFor(list);
        // Set only after the list has filled, so the row shown must come from a load other than
        // the blocked one.
        answered.set(true);
        assertEquals("Camera (1)", folderText(list.getChildAt(0)));
    }

    private AppCompatActivity openDevicePicker(final Cursor media) {
        // Every query, whatever its URI, projection or selection, gets the given cursor, while
        // insert, delete and update do nothing. Registering under media sets what the picker's
        // queries reach in this test.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return media;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // With this extra the activity opens the device picker rather than the app's clips, as the
        // first test shows without it, and picks are capped at 1.
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("maxSelectionPhotos", 1);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static void waitFor(RecyclerView list) throws InterruptedException {
        // Polls up to 250 × 20 ms, about 5 s, while the list is empty, idling the main looper each
        // time so a finished background load gets bound. On timeout it returns quietly and the
        // caller's assertions then fail.
        for (int i = 0; i < 250 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** No file is there to load, so a cell shows the placeholder: the translucent black. */
    private static void assertPlaceholder(View cell) {
        Drawable image = ((ImageView) cell.findViewById(R.id.image_view_image_select)).getDrawable();
        // String.valueOf puts the actual drawable, or null, into the failure message.
        assertTrue(String.valueOf(image), image instanceof ColorDrawable && ((ColorDrawable) image).getColor() == 0x80000000);
    }

    private static String folderText(View row) {
        // Name and count are separate views. Joined they must read, for example, "Camera (2)", so
        // the count view holds the space and the brackets.
        return ((TextView) row.findViewById(R.id.text)).getText().toString()
                + ((TextView) row.findViewById(R.id.textCount)).getText();
    }
}
