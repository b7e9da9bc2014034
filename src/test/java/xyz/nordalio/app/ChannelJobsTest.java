/*
 * Robolectric tests that start MainActivity, send calls on its channels through Reply.call, and
 * check the effects on the window, the package manager, the download manager and the activities
 * started. Calls the activity makes to Dart are captured by installing a handler on the activity's
 * messenger before the action under test. Each test gets a freshly started activity from the
 * Before method.
 */
package xyz.nordalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.window.WindowOnBackInvokedDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Jobs 3, 4, 5, 6, 7 and 10, driven through MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The manifest can't state android:enableOnBackInvokedCallback: aapt links against API 29 here (README).
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        // The back callback setting is turned on before the activity starts, so the activity is
        // created with the API 33 back dispatcher in use.
        controller = MainActivityTest.start(null);
        activity = controller.get();
    }

    /**
     * Returns a list that fills as Dart-side calls arrive, each entry being the method and its
     * arguments joined by a space. Every call is answered with success(null), so the sender gets a
     * reply.
     */
    private List<Object> dartReceives(String channel) {
        List<Object> received = new ArrayList<>();
        MainActivityTest.messenger(activity).setDartHandler(channel, (call, result) -> {
            received.add(call.method + " " + call.arguments);
            result.success(null);
        });
        return received;
    }

    @Test
    public void recoveryBackRegistersOnceAtOverlayPriorityAndSendsOnBack() {
        List<Object> received = dartReceives("nordalio/recovery_back");
        WindowOnBackInvokedDispatcher dispatcher = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher();
        // Enabling twice must leave exactly one callback at priority 1000000, so a repeated
        // setEnabled(true) does not register again.
        Reply.call(activity, "nordalio/recovery_back", "setEnabled", true);
        Reply.call(activity, "nordalio/recovery_back", "setEnabled", true);
        assertEquals(1, dispatcher.mOnBackInvokedCallbacks.get(1000000).size());
        // On this path the OnBackPressedCallback stays disabled, so the back gesture is handled
        // only by the overlay callback.
        assertFalse(activity.recoveryBackCallback.isEnabled());
        // Invoking the dispatcher's top callback must reach Dart as onBack with null arguments.
        dispatcher.getTopCallback().onBackInvoked();
        assertEquals(List.of("onBack null"), received);

        assertTrue(Reply.call(activity, "nordalio/recovery_back", "setEnabled", false).answered);
        // Disabling removes the registration, leaving no entry at that priority.
        assertNull(dispatcher.mOnBackInvokedCallbacks.get(1000000));
        // Enabled again and then destroyed, the activity must have dropped its registration.
        Reply.call(activity, "nordalio/recovery_back", "setEnabled", true);
        controller.pause().stop().destroy();
        assertFalse(activity.overlayCallbackRegistered);
    }

    @Test
    public void softInputModeSetsTheAdjustModeAndRejectsOthers() {
        // The two arrays line up by index. The loop ends on resize, so after the rejected mode the
        // window must still hold expected[2].
        int[] expected = {WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE};
        String[] modes = {"pan", "nothing", "resize"};
        for (int i = 0; i < modes.length; i++) {
            assertTrue(Reply.call(activity, "nordalio/soft_input_mode", "setMode", modes[i]).answered);
            assertEquals(expected[i], activity.getWindow().getAttributes().softInputMode);
        }
        // An unknown mode is answered with INVALID_MODE, not with success.
        assertEquals("INVALID_MODE", Reply.call(activity, "nordalio/soft_input_mode", "setMode", "float").errorCode);
        assertEquals(expected[2], activity.getWindow().getAttributes().softInputMode);
    }

    private void applyImeInsets(int bottom) {
        // Dispatches insets that carry only an IME inset of the given bottom, in pixels, through
        // the decor view.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, bottom)).build());
    }

    @Test
    public void imeInsetsGoToDartOnlyWhenTheyChange() {
        List<Object> received = dartReceives("nordalio/ime_animation");
        // 300, 300 and then 0 produce two messages: the repeated 300 is dropped, and bottom
        // arrives as a double.
        applyImeInsets(300);
        applyImeInsets(300);
        applyImeInsets(0);
        assertEquals(List.of("onInsets {bottom=300.0, animating=false}", "onInsets {bottom=0.0, animating=false}"), received);

        controller.pause().stop().destroy();
        // After destroy, an inset of 120 must not be recorded, so lastImeBottom stays at the 0
        // sent last.
        applyImeInsets(120);
        assertEquals(0, activity.lastImeBottom);
    }

    @Test
    public void appThemeSetsNightModeAndBarStyle() {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        // The status bar is first set to opaque red, so a later color of 0 proves setTheme
        // restyled the bars.
        activity.getWindow().setStatusBarColor(0xFFFF0000);
        // This theme name must switch the app to night mode, and "gold" must switch it back to
        // day.
        assertTrue(Reply.call(activity, "nordalio/app_theme", "setTheme", "Silver_Champagne").answered);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiModeManager).getApplicationNightMode());
        assertEquals(0, activity.getWindow().getStatusBarColor());
        Reply.call(activity, "nordalio/app_theme", "setTheme", "gold");
        assertEquals(UiModeManager.MODE_NIGHT_NO, shadowOf(uiModeManager).getApplicationNightMode());
    }

    private int[] aliasStates() {
        int[] states = new int[3];
        // States are read in the order standard, premium, private. 0 is
        // COMPONENT_ENABLED_STATE_DEFAULT, 1 is ENABLED and 2 is DISABLED.
        String[] names = {".MainActivityStandard", ".MainActivityPremium", ".MainActivityPrivate"};
        for (int i = 0; i < 3; i++) {
            states[i] = activity.getPackageManager().getComponentEnabledSetting(
                    new ComponentName(activity, activity.getPackageName() + names[i]));
        }
        return states;
    }

    @Test
    public void appIconLeavesExactlyOneAliasEnabled() {
        Reply.call(activity, "nordalio/app_icon", "setIcon", "standard");
        // "standard" returns every alias to its manifest default.
        assertEquals("[0, 0, 0]", java.util.Arrays.toString(aliasStates()));
        // A name with a leading space and mixed case is still accepted. It enables the private
        // alias and disables the other two.
        assertTrue(Reply.call(activity, "nordalio/app_icon", "setIcon", " Black_Gold").answered);
        assertEquals("[2, 2, 1]", java.util.Arrays.toString(aliasStates()));
        Reply.call(activity, "nordalio/app_icon", "setIcon", "premium");
        // "premium" enables its own alias and disables the other two.
        assertEquals("[1, 2, 2]", java.util.Arrays.toString(aliasStates()));
    }

    private void downloadComplete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the receiver before the asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void appUpdateDownloadsThenOpensTheInstaller() {
        // The file name has a space and a slash, to check how the destination name is cleaned.
        Map<String, String> args = Map.of("url", "https://corvia.example/app.apk", "fileName", "Corvia v2/x.apk");
        long id = (Long) Reply.call(activity, "nordalio/app_update", "download", args).value;
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(id);
        File file = new File(activity.getExternalFilesDir("Download"), "Corvia_v2_x.apk");
        // The destination is the app's external Download folder, with the space and the slash
        // turned into underscores.
        assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());
        // Success and the install permission are set before any broadcast, so only the id decides
        // what happens.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

        // A broadcast for another id must leave the receiver registered and start nothing.
        downloadComplete(id + 1);
        assertTrue(activity.downloadReceivers.containsKey(id));
        assertNull(shadowOf(activity).getNextStartedActivity());

        downloadComplete(id);
        // The matching broadcast opens the installer with a file provider content URI and the APK
        // MIME type, and removes the receiver.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://xyz.nordalio.app.fileprovider/downloads/Corvia_v2_x.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertFalse(activity.downloadReceivers.containsKey(id));
    }

    @Test
    public void appUpdateAsksForTheInstallPermissionFirst() {
        long id = (Long) Reply.call(activity, "nordalio/app_update", "download",
                Map.of("url", "https://corvia.example/app.apk", "fileName", "x.apk")).value;
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(downloadManager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Without the install permission, the unknown-sources settings screen for this package
        // opens, and no installer follows it.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        downloadComplete(id);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:xyz.nordalio.app", settings.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
