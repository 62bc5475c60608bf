/*
 * Tests Main2Activity in three areas. It checks which tab the "Tab" extra opens, also when a new
 * intent reaches a screen already running. It checks whether the activity starts the floating menu
 * service or, with overlay drawing refused, the overlay permission settings screen. It checks how
 * the Merge and Trim menu items pass a gallery pick on. open sets the overlay answer before the
 * activity is built, since the check happens during setup. Storage permissions are granted before
 * each test.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The main screen's tabs and "Tab" extra, the floating menu start or the overlay settings
 * screen, and the Merge and Trim actions leading to their activities.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private ActivityController<Main2Activity> open(boolean overlays, int tab) {
        ShadowSettings.setCanDrawOverlays(overlays);
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(Main2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("Tab", tab)).setup();
    }

    @Test
    public void showsTabsPicksTabAndStartsFloatingMenu() {
        ActivityController<Main2Activity> controller = open(true, 1);
        Main2Activity activity = controller.get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Videos", "Screenshots", "Settings"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(),
                tabs.getTabAt(2).getText().toString()));
        assertEquals(1, pager.getCurrentItem());
        // Extra 1 selects the second tab, Screenshots, in both the pager and the tab strip.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(SystemOverlayMenuService.class.getName(), shadowOf(activity.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // No activity is started: with overlays allowed, the settings screen is not opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // As NotificationPanel's open-app button brings a running screen back.
        controller.newIntent(new Intent(activity, Main2Activity.class)
                .putExtra("Tab", 2).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // With SINGLE_TOP the running instance takes the new intent and moves its own pager to tab
        // 2, Settings.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void withoutOverlayPermissionOpensItsSettingsScreen() {
        Main2Activity activity = open(false, 0).get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // The settings screen is opened for this app, through a package: URI built from its own
        // package name.
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
        // No floating menu service is started without the permission.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void mergeAndTrimActionsLeadToTheirActivities() {
        Main2Activity activity = open(true, 0).get();
        ShadowActivity shadow = shadowOf(activity);

        // Each menu click opens the gallery for a result; the test answers it in the gallery's
        // place.
        shadow.clickMenuItem(R.id.action_merge);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so this holds whether the extra is 0 or not set at all.
        assertEquals(0, pick.getIntExtra("maxSelectionPhotos", 0));
        // Merge reads the pick as a single "path" string extra.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "/clips/first.mp4"));
        Intent merge = shadow.getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals("/clips/first.mp4", merge.getStringExtra("path"));

        shadow.clickMenuItem(R.id.action_trim);
        pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // Trim allows exactly one selection.
        assertEquals(1, pick.getIntExtra("maxSelectionPhotos", 0));
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/DCIM/clip.mp4"));
        // Trim's pick comes back as a "selected_images" list and must reach TrimmerActivity
        // unchanged.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_images", chosen));
        Intent trim = shadow.getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(chosen, trim.getStringArrayListExtra("selected_images"));
    }
}
