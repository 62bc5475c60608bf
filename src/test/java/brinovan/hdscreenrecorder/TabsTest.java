/*
 * Opens Main2Activity on each tab via its Tab extra and works that tab's fragment as a user would.
 * Videos and Screenshots list files from the app's folders, filtered by type. Their row buttons
 * delete after confirmation, view or share through the app's FileProvider, trim, or crop and then
 * blur. The Settings tab's dialogs store choices in the default shared preferences and update
 * their labels. grantStorage resets FileProvider's cache and grants permissions before each test;
 * the helpers find rows by file name, answer dialogs and read icons.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;

/**
 * The Videos, Screenshots and Settings tabs of the main screen, driven through
 * their rows and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private Main2Activity activity;

    @Before
    public void grantStorage() {
        // FileProvider keeps the first test's storage root; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Opens the main screen on a tab and returns that tab's fragment view. */
    private View openTab(int tab, Class<? extends Fragment> type) {
        // The Tab extra picks the page. Idling runs pending fragment work before the fragments are
        // searched.
        activity = Robolectric.buildActivity(Main2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("Tab", tab)).setup().get();
        ShadowLooper.idleMainLooper();
        // Searches every attached fragment by type, since more than one may be attached, and fails
        // if none matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private File copy(String resource, File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Files.copy throws if the file already exists, which doesn't happen here because each
        // test has its own storage.
        Files.copy(getClass().getResourceAsStream(resource), file.toPath());
        return file;
    }

    /** The grid cell showing the named file. */
    private View row(GridView grid, String name) {
        // Matches on the file name shown in textslide and fails if no laid-out row has it.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textslide)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Deletes the row's file, which stays until the question is answered. */
    private void confirmDelete(View row, File file) {
        row.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The file must survive until the positive button is pressed. Idling then runs the delete
        // and the refresh.
        assertTrue(dialog.isShowing() && file.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
    }

    @Test
    public void videosTabListsDeletesAndTrims() throws Exception {
        File dir = AppUtilityMethods.getInstance().getFilePathOfVideo(RuntimeEnvironment.getApplication());
        File red = copy("/clips/four_seconds.mp4", dir, "red.mp4");
        File blue = copy("/clips/two_seconds.mp4", dir, "blue.mp4");
        new File(dir, "notes.txt").createNewFile();
        GridView grid = (GridView) openTab(0, VideoFragment.class).findViewById(R.id.gridView1);
        // Two videos and a text file: only the two .mp4 files are listed.
        assertEquals(2, grid.getChildCount());

        confirmDelete(row(grid, "red.mp4"), red);
        assertEquals(1, grid.getChildCount());

        row(grid, "blue.mp4").findViewById(R.id.edit).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        // Trim opens TrimmerActivity with the clip's full path.
        assertEquals(blue.getPath(), trim.getStringExtra("path"));
    }

    @Test
    public void emptyVideosFolderShowsHint() {
        TextView hint = (TextView) openTab(0, VideoFragment.class).findViewById(R.id.texthint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("No Video Captured!", hint.getText().toString());
    }

    @Test
    public void screenshotsTabViewsSharesDeletesAndCrops() throws Exception {
        File dir = AppUtilityMethods.getInstance().getFilePathOfPhotos(RuntimeEnvironment.getApplication());
        File png = new File(dir, "shot.png");
        assertTrue(new File(dir, "shot.jpg").createNewFile() && png.createNewFile()
                && new File(dir, "notes.txt").createNewFile());
        GridView grid = (GridView) openTab(1, ImageFragment.class).findViewById(R.id.gridView1);
        // Both .jpg and .png are listed and the .txt is not, hence 2 cells.
        assertEquals(2, grid.getChildCount());

        row(grid, "shot.jpg").findViewById(R.id.slide).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Viewing uses a content URI from the app's FileProvider with read permission granted, not
        // a file path.
        assertOurUri(view.getData(), "shot.jpg");
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(grid, "shot.png").findViewById(R.id.share).performClick();
        // Share wraps an ACTION_SEND in a chooser, and its stream is the same kind of provider
        // URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertOurUri((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), "shot.png");

        confirmDelete(row(grid, "shot.png"), png);
        assertEquals(1, grid.getChildCount());

        row(grid, "shot.jpg").findViewById(R.id.edit).performClick();
        // Crop starts for a result with UCrop's request code and an output in the photos folder.
        // Returning RESULT_OK with that output sends its path on to TouchBlur.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(dir, new File(output.getPath()).getParentFile());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        Intent blur = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchBlur.class.getName(), blur.getComponent().getClassName());
        assertEquals(output.getPath(), blur.getStringExtra("path"));
    }

    private void assertOurUri(Uri uri, String name) {
        assertEquals("content", uri.getScheme());
        // The authority of the app's FileProvider; the last segment is the file name.
        assertEquals("brinovan.hdscreenrecorder.myfileprovider", uri.getAuthority());
        assertEquals(name, uri.getLastPathSegment());
    }

    private void choose(View page, int row, int choice) {
        // Clicks a settings row, then an option in the dialog it opens. Picking must close the
        // dialog.
        page.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * The resource ids the two toggle images came from: notification first, then stop on
     * screen-off.
     */
    private List<Integer> icons(View page) {
        return Arrays.asList(
                shadowOf(((ImageView) page.findViewById(R.id.checknoti)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) page.findViewById(R.id.checkscreen)).getDrawable()).getCreatedFromResId());
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsDialogsStoreChoicesAndTogglesFlip() {
        View page = openTab(2, SettingFragment.class);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("10 Mbps", text(page, R.id.bitratetext));
        // Worked through: bitrate style2 stores 8 and shows 8 Mbps, resolution style2 shows
        // 1280*720 and stores 1, orientation style2 stores 1, frame style4 stores 30, and delay
        // style3 stores 10.
        choose(page, R.id.bitrate, R.id.style2);
        assertEquals(8, pref.getInt("bitrate", 0));
        assertEquals("8 Mbps", text(page, R.id.bitratetext));
        choose(page, R.id.resolution, R.id.style2);
        assertEquals("1280*720", text(page, R.id.resolutiontext));
        choose(page, R.id.orientation, R.id.style2);
        assertEquals("Landscape", text(page, R.id.orientationtext));
        choose(page, R.id.frame, R.id.style4);
        assertEquals("30 FPS", text(page, R.id.frametext));
        choose(page, R.id.recordingdelay, R.id.style3);
        assertEquals("Current recording delay : 10", text(page, R.id.delaytext));
        // The storage dialog is only cancelled; it just has to close.
        choose(page, R.id.storagelocation, R.id.cancel);
        assertEquals(Arrays.asList(1, 1, 30, 10), Arrays.asList(pref.getInt("resolution", 0),
                pref.getInt("orientation", 0), pref.getInt("frame", 0), pref.getInt("delayv", 0)));

        // A stored 0 shows notification on but stop-on-screen-off off (SettingFragment.datacheck).
        assertEquals(Arrays.asList(R.mipmap.on, R.mipmap.off), icons(page));
        // Each pass taps both toggles. The first stores 1 in both and swaps the icons to
        // notification off and screen stop on; the second stores 0 and swaps them back.
        for (int stored : new int[]{1, 0}) {
            page.findViewById(R.id.notification).performClick();
            page.findViewById(R.id.screenstop).performClick();
            assertEquals(Arrays.asList(stored, stored), Arrays.asList(pref.getInt("notification", -1), pref.getInt("screenstop", -1)));
            assertEquals(stored == 1 ? Arrays.asList(R.mipmap.off, R.mipmap.on) : Arrays.asList(R.mipmap.on, R.mipmap.off), icons(page));
        }
    }
}
