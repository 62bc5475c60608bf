/*
 * Gives the floating-menu tests a common base. Before each test it resets the static fields of
 * SystemOverlayMenuService, Constant and NotificationPanel that outlive a test. It also disables
 * the projection-callback compatibility change, unregisters the media provider and empties
 * FileProvider's cache. After each test it ends any ScreenRecorder thread still running.
 * Subclasses get a fake granted projection from grant() and projection() and a created service
 * from startService(). They drive the menu with tap(), which runs queued main-looper work so its
 * effects can be asserted right after.
 */
package brinovan.hdscreenrecorder;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import brinovan.hdscreenrecorder.components.NotificationPanel;
import brinovan.hdscreenrecorder.components.ScreenRecorder;

/**
 * Set-up shared by the floating menu's tests: the service's static state cleared, the host's
 * screen capture, and taps on the menu.
 */
abstract class OverlayTestBase {
    /** MediaProjection.MEDIA_PROJECTION_REQUIRES_CALLBACK: on Android only for apps targeting 34+. */
    private static final long REQUIRES_CALLBACK = 269849258L;

    /**
     * JUnit makes a new instance for each test method, so these are fetched per test. prefs is the
     * default store, which the recording tests fill before they tap record.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void cleanState() {
        // These fields are static, so a recorder or projection left by one test would be seen by
        // the next. The stop tests assert recording false afterwards, so starting it at true shows
        // that the stop is what cleared it.
        SystemOverlayMenuService.mediaprojection = null;
        SystemOverlayMenuService.mRecorder = null;
        SystemOverlayMenuService.startcheck = false;
        SystemOverlayMenuService.icheck = 0;
        SystemOverlayMenuService.recording = true;
        Constant.recording = false;
        NotificationPanel.notification = null;
        NotificationPanel.nManager = null;
        // Robolectric applies these two rules to every app; Android applies them only to apps
        // targeting 34+, and this one targets 25. Without a provider the media inserts are recorded.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                Collections.<Long>emptySet(), Collections.singleton(REQUIRES_CALLBACK)));
        ShadowContentResolver.registerProviderInternal("media", null);
        // FileProvider keeps the first test's external storage folder for the JVM's life.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A zero delay lets a record tap start the recorder within the same main-looper idle.
        // Tests such as stopButtonEndsRecordingAndKeepsFile rely on this when they check isAlive
        // right after tap.
        prefs.edit().putInt("delayv", 0).commit();
    }

    @After
    public void endRecorders() throws InterruptedException {
        // Clears what cleanState overrode, so the disabled change doesn't carry into test classes
        // that set no overrides.
        Compatibility.clearOverrides();
        // Recorders are threads of their own and can outlive the test method. Each one is asked to
        // quit and given up to 5 s to end, so its file writing doesn't run into the next test. One
        // still alive after 5 s is left as it is.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ScreenRecorder) {
                ((ScreenRecorder) thread).quit();
                thread.join(5000);
            }
        }
    }

    /** Android's answer when the user grants screen capture: it carries the projection's token. */
    static Intent grant() {
        // The intent carries only this binder. AIDL's asInterface on it finds the proxy attached
        // below by local lookup, so the projection manager gets a working IMediaProjection with no
        // real service behind it.
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                new InvocationHandler() {
                    // Every interface call returns at once without doing anything. asBinder gives
                    // back the token, methods returning boolean get true, those returning int get
                    // 0, and every other method, void ones included, gets null.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        return method.getName().equals("asBinder") ? token
                                : type == boolean.class ? (Object) true
                                : type == int.class ? (Object) 0 : null;
                    }
                });
        // After this, queryLocalInterface with the IMediaProjection descriptor returns the proxy,
        // so the binder and the interface point at each other.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * Builds a projection the way an app does once the user agrees: RESULT_OK plus grant()'s
     * intent. Each call builds a new token and proxy.
     */
    MediaProjection projection() {
        return ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, grant());
    }

    static SystemOverlayMenuService startService() {
        // create() runs onCreate only; onStartCommand is not called.
        return Robolectric.buildService(SystemOverlayMenuService.class).create().get();
    }

    /** Taps the floating button, then one of the sub-buttons it shows. */
    static void tap(SystemOverlayMenuService service, View subButton) {
        ((View) ReflectionHelpers.getField(service, "topCenterButton")).performClick();
        // The sub-button is clicked only after the floating button, as a user would. The idle
        // afterwards runs what the clicks posted to the main looper, so callers can assert right
        // away.
        subButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<View> windows(Context context) {
        // Shadow.extract reaches Robolectric's window manager for this context, whose getViews
        // lists the views added through it.
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }
}
