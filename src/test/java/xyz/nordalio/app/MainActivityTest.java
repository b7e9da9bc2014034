/*
 * Tests MainActivity under Robolectric through the stub messenger. start builds and sets up the
 * activity from an optional VIEW link, and messenger reaches the channel registry; both are reused
 * by the other test classes. The tests check what saved preferences do at startup, that every
 * channel is registered on create and removed on destroy, how deep links wait until Dart takes
 * them, and how the device meta reply is built from secure settings.
 */
package xyz.nordalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.flutter.plugin.common.BinaryMessenger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static ActivityController<MainActivity> start(String link) {
        // A null link still makes a VIEW intent, just with no data, so the activity always sees
        // the same action.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    @Test
    public void startSetsNightModeFromPrefsRegistersChannelsAndDestroyCleansUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The choice is stored with surrounding spaces, and the assertions below show it still
        // leads to night mode.
        context.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.nordalio_membership_theme_choice", " Black_Gold ").commit();
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, Shadows.shadowOf(uiModeManager).getApplicationNightMode());
        assertEquals(R.style.NormalTheme, activity.getThemeResId());
        // 0 is a fully transparent status bar.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        // The assertion message is the channel name, so a missing registration names itself.
        for (String name : Arrays.asList("deep_link", "recovery_back", "soft_input_mode", "app_theme", "external_auth",
                "app_update", "app_icon", "client_device_meta", "registration_network", "device_integrity")) {
            assertTrue(name, messenger(activity).hasAppHandler("nordalio/" + name));
        }
        // An unknown method on a registered channel answers notImplemented rather than an error.
        assertEquals("notImplemented", Reply.call(activity, "nordalio/deep_link", "nope", null).errorCode);

        // Destroying the activity must unregister its handlers, drop the channel field and shut
        // down the io executor.
        controller.pause().stop().destroy();
        assertFalse(messenger(activity).hasAppHandler("nordalio/recovery_back"));
        assertNull(activity.deepLinkChannel);
        assertTrue(activity.ioExecutor.isShutdown());
    }

    @Test
    public void deepLinksAreKeptUntilDartTakesThem() {
        // The link carries spaces, and the expected value shows that it is trimmed.
        MainActivity activity = start(" https://corvia.example/offers/7 ").get();
        assertEquals("https://corvia.example/offers/7", Reply.call(activity, "nordalio/deep_link", "getInitialLink", null).value);
        // The initial link is handed over only once. The second call is answered with null, so
        // Dart does not act on the same link twice.
        Reply again = Reply.call(activity, "nordalio/deep_link", "getInitialLink", null);
        assertTrue(again.answered);
        assertNull(again.value);

        // No Dart handler yet: notImplemented keeps the link pending.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://corvia.example/a")));
        assertEquals("https://corvia.example/a", activity.pendingLink);

        List<Object> delivered = new ArrayList<>();
        // Once Dart handles the channel, new links are pushed to it as call arguments.
        messenger(activity).setDartHandler("nordalio/deep_link", (call, result) -> {
            delivered.add(call.arguments);
            result.success(null);
        });
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://corvia.example/b")));
        assertEquals(Arrays.asList("https://corvia.example/b"), delivered);
        // A delivery that succeeds clears the pending link.
        assertNull(activity.pendingLink);

        // A login redirect that starts the app is not a deep link.
        MainActivity redirected = start("https://app0000000000-login.tg.dev/tglogin?code=1").get();
        assertNull(Reply.call(redirected, "nordalio/deep_link", "getInitialLink", null).value);
    }

    @Test
    public void getMetaMergesIntegrityWithDeviceFacts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stored id has spaces and capitals, but the hash input below uses the trimmed,
        // lower-case abc123.
        Settings.Secure.putString(context.getContentResolver(), "android_id", " ABC123 ");
        // USB debugging turned on is what produces the reason checked below.
        Settings.Global.putInt(context.getContentResolver(), "adb_enabled", 1);
        MainActivity activity = start(null).get();

        Map meta = (Map) Reply.call(activity, "nordalio/client_device_meta", "getMeta", null).value;
        // The name comes from the same static rule StaticRulesTest checks, applied to the Build
        // fields.
        assertEquals(MainActivity.marketingDeviceName(android.os.Build.MANUFACTURER, android.os.Build.MODEL),
                meta.get("deviceName"));
        assertEquals("1.0.0", meta.get("appVersion"));
        assertEquals(35, meta.get("sdkInt"));
        // No completed integrity result is merged in, yet the developer settings still supply a
        // reason.
        assertEquals(Boolean.FALSE, meta.get("checkCompleted"));
        assertEquals("usb_debugging_enabled", meta.get("reason"));
        StringBuilder hex = new StringBuilder();
        // The expected value is the SHA-256 of the prefix, platform and normalised id joined by
        // "|", written as lower-case hex.
        for (byte b : MessageDigest.getInstance("SHA-256").digest("corvia-device-v1|android|abc123".getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), meta.get("deviceIdHash"));
    }
}
