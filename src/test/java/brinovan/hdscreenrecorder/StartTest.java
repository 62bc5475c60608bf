/*
 * Starts the app the way the launcher does and follows it to the main screen. The first test
 * resolves the launch intent, checks it opens SplashScreen, and shows the main screen is not
 * started by 2.9 s but is by 3 s. It then draws that screen with native graphics and writes it as
 * a PNG under target. The second test checks that a splash recreated mid-wait starts the main
 * screen only once, and that a splash left with back starts nothing.
 */
package brinovan.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: the launcher activity as Android finds it, its 3 s splash, then the
 * screen it opens, saved as a PNG (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsSplashThenMainScreen() throws Exception {
        // Overlay and storage permissions are granted up front, as on a device where the user has
        // already allowed them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry rather than being named, so the test
        // follows the manifest.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(SplashScreen.class, splash.getClass());

        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = main.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels. The bitmap is sized to the laid-out
        // decor view.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        File out = new File(System.getProperty("user.dir"), "target/start-screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        png.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Shown: " + main.getClass().getName() + "  Screen: " + out.getAbsolutePath());
    }

    @Test
    public void splashRotatedOpensMainScreenOnceAndBackOpensNothing() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<SplashScreen> rotated = Robolectric.buildActivity(SplashScreen.class).setup();
        // Recreated at 1 s, then 3 s more pass. Only one start must follow, not one per splash
        // instance.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rotated.recreate();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Main2Activity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        // Back, then destroy before the 3 s are up; no start may follow.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(app.getNextStartedActivity());
    }
}
