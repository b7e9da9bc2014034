/*
 * Drives MainActivity's external-auth, Telegram login, registration-network and device-integrity
 * channels by playing Dart's side through Reply. Robolectric shadows stand in for installed apps,
 * SIM and network state, and the main looper. Each test gets a freshly set-up activity, so
 * handlers, pending login state and the io executor belong to that test alone. The login tests
 * start the flow over the channel, read the browser intent the activity fired, and then feed the
 * redirect back through onNewIntent. Answers that come from other threads only arrive after the
 * main looper is pumped. The last test calls PlatformCompat directly.
 */
package xyz.nordalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.PlatformCompat;
import unnamed.TelegramSignInServer;

/** Jobs 8, 9, 12 and 13, driven through MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndDeviceTest {
    /**
     * Every simulated redirect below is built on this value, so the activity must recognise it
     * when it carries a code or an error query.
     */
    private static final String REDIRECT = "https://app0000000000-login.tg.dev/tglogin";
    private static final String STATE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQ";
    /**
     * JUnit makes a new instance for each test method, so every test starts from its own activity,
     * created, started, resumed and visible, with no link.
     */
    private final ActivityController<MainActivity> controller = MainActivityTest.start(null);
    private final MainActivity activity = controller.get();

    /**
     * Registers a fake activity that answers browsable VIEW intents for the scheme. Any https
     * handler then counts as a browser, and a matching package name counts as that provider's app.
     * With nothing installed, nothing resolves.
     */
    private void install(String packageName, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The component is registered first so that the filter below has an activity to attach to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // DEFAULT is needed for implicit startActivity resolution, and BROWSABLE matches launches
        // that ask for browsable handlers.
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The answer is read straight away, so the open call must reply synchronously.
     */
    private Reply open(String url, String provider) {
        return Reply.call(activity, "nordalio/external_auth", "open", Map.of("url", url, "provider", provider));
    }

    @Test
    public void externalAuthOpensXsAppThenABrowserAndRejectsOtherUrls() {
        String xUrl = StaticRulesTest.authorizeUrl("x.com", "/i/oauth2/authorize", "abc",
                "https://admin.corvia.example/api/auth/linked-accounts/x/callback", "tweet.read users.read", "");
        // If no intent can resolve, the call still succeeds: it reports opened false and target
        // none rather than an error.
        assertEquals(Map.of("opened", false, "target", "none"), open(xUrl, "x").value);
        install("org.browser", "https");
        assertEquals(Map.of("opened", true, "target", "browser"), open(xUrl, "x").value);
        // A browser launch leaves the package unset, so the system resolver chooses. Each
        // getNextStartedActivity call takes one launch from the queue.
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
        install("com.twitter.android", "https");
        // Once the app with this package handles https, the X URL is pinned to it instead of going
        // to a browser.
        assertEquals(Map.of("opened", true, "target", "x"), open(xUrl, "x").value);
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());

        String telegramUrl = StaticRulesTest.authorizeUrl("oauth.telegram.org", "/auth", "TELEGRAM_CLIENT_ID",
                "https://corvia.example/auth/telegram/callback", "openid profile", "");
        // No Telegram app is installed, so even a valid Telegram URL goes to the browser.
        assertEquals(Map.of("opened", true, "target", "browser"), open(telegramUrl, "telegram").value);
        // A look-alike host, and a valid URL sent under the wrong provider, both fail with
        // INVALID_AUTH_URL.
        assertEquals("INVALID_AUTH_URL", open(xUrl.replace("x.com", "x.co"), "x").errorCode);
        assertEquals("INVALID_AUTH_URL", open(telegramUrl, "x").errorCode);
        // Only the Telegram browser launch was queued. The empty queue after it shows that the two
        // rejected URLs started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The reply stays unanswered until one of three things happens: a redirect arrives, the user
     * comes back without one, or launching the browser fails.
     */
    private Reply startLogin() {
        return Reply.call(activity, "nordalio/external_auth", "telegramLogin", Map.of("clientId", "4242", "redirectUri", REDIRECT));
    }

    /**
     * Polls at most 500 times at 20 ms each, about 10 s in all, and idles the main looper every
     * round. The exchange finishes on another thread, and its answer only lands when the main
     * looper runs. On timeout it returns quietly, so the next assertion fails instead.
     */
    private static void awaitAnswer(Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void telegramLoginExchangesTheRedirectsCode() throws Exception {
        install("org.browser", "https");
        try (TelegramSignInServer server = new TelegramSignInServer()) {
            // Points the token exchange at the local server. The finally block clears the property
            // so later tests do not inherit an address that is already closed.
            System.setProperty("telegram.tokenEndpoint", server.tokenEndpoint());
            Reply login = startLogin();
            // The reply is held open, waiting for the redirect.
            assertFalse(login.answered);
            Uri authorize = shadowOf(activity).getNextStartedActivity().getData();
            // Drops the query to check that the browser was sent to the Telegram authorize
            // endpoint itself.
            assertEquals("https://oauth.telegram.org/auth", authorize.buildUpon().clearQuery().build().toString());
            assertEquals("openid profile", authorize.getQueryParameter("scope"));
            // 43 URL-safe characters is 32 random bytes in unpadded base64: 32 × 8 = 256 bits, and
            // 256 / 6 rounds up to 43.
            assertTrue(authorize.getQueryParameter("state").matches("[A-Za-z0-9_-]{43}"));
            // Registers a code for this client, redirect and challenge, standing in for the user
            // approving in the browser.
            String code = server.approve("4242", REDIRECT, authorize.getQueryParameter("code_challenge"));

            // The redirect returns as a new VIEW intent, the same way a browser hands one to an
            // activity that is already running.
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=" + code)));
            awaitAnswer(login);
            assertEquals("Bearer", ((Map) login.value).get("token_type"));
            // The pending result is cleared once it is answered, so a second redirect cannot
            // answer it again.
            assertNull(activity.pendingLoginResult);

            // The same code again fails the exchange.
            Reply again = startLogin();
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=" + code)));
            awaitAnswer(again);
            assertEquals("TELEGRAM_LOGIN_FAILED", again.errorCode);
        } finally {
            System.clearProperty("telegram.tokenEndpoint");
        }
    }

    @Test
    public void telegramLoginErrorsCancelsAndStrayRedirects() {
        // With no browser installed the launch cannot resolve, so the login fails at once instead
        // of waiting.
        assertEquals("TELEGRAM_LOGIN_FAILED", startLogin().errorCode);
        install("org.browser", "https");
        Reply first = startLogin();
        // Starting a second login answers the first one, still pending, as canceled straight away.
        Reply denied = startLogin();
        assertEquals("TELEGRAM_LOGIN_CANCELED", first.errorCode);
        // access_denied counts as the user canceling, not as a failure.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?error=access_denied")));
        assertEquals("TELEGRAM_LOGIN_CANCELED", denied.errorCode);

        Reply failed = startLogin();
        // Any other error counts as a failure, and error_description is passed through as the
        // message.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?error=server_error&error_description=Boom")));
        assertEquals("TELEGRAM_LOGIN_FAILED", failed.errorCode);
        assertEquals("Boom", failed.errorMessage);

        // With no login pending, the redirect is swallowed and is not kept as a deep link either.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=stray")));
        assertNull(activity.pendingLink);

        // Left for the browser, back, and away again before 900 ms: that first check is stale.
        Reply left = startLogin();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The check scheduled by the first resume came due at 900 ms while the activity was
        // paused, and answered nothing.
        assertFalse(left.answered);
        // Resuming again schedules a fresh check. It has not fired after 800 ms, and at 900 ms it
        // cancels the login because no redirect came.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(left.answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("TELEGRAM_LOGIN_CANCELED", left.errorCode);
    }

    @Test
    public void registrationNetworkReportsCountriesCarrierAndVpn() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("de");
        shadowOf(telephony).setNetworkCountryIso("at");
        shadowOf(telephony).setNetworkOperatorName("Alpen Mobil");
        // The default active network has no VPN transport, so vpnActive starts out false.
        Map info = (Map) Reply.call(activity, "nordalio/registration_network", "getNetworkInfo", null).value;
        assertEquals(Map.of("simCountryIso", "de", "networkCountryIso", "at", "carrier", "Alpen Mobil", "vpnActive", false), info);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Adding VPN transport to the active network's capabilities flips the flag, and the next
        // call reads it again instead of reusing the earlier answer.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        info = (Map) Reply.call(activity, "nordalio/registration_network", "getNetworkInfo", null).value;
        assertEquals(true, info.get("vpnActive"));
    }

    @Test
    public void deviceIntegrityRunsOffTheMainThreadAndAnswersOnIt() throws Exception {
        Reply reply = Reply.call(activity, "nordalio/device_integrity", "check", null);
        // Waits for an empty task queued on the io executor after the check. The reply is still
        // unanswered because the result is posted to the main looper.
        activity.ioExecutor.submit(() -> { }).get();
        assertFalse(reply.answered);
        // Running the main looper delivers the posted answer.
        shadowOf(Looper.getMainLooper()).idle();
        Map result = (Map) reply.value;
        List signals = (List) result.get("signals");
        String reason = (String) result.get("reason");
        // The device's real signals vary, so only the relations are checked: rooted is true
        // exactly when reason is non-empty, and any reason is one of the signals.
        assertEquals(!reason.isEmpty(), result.get("rooted"));
        assertTrue(reason.isEmpty() || signals.contains(reason));
    }

    @Test
    public void processWaitsAreBounded() throws Exception {
        Process process = new ProcessBuilder("sleep", "30").start();
        long started = System.nanoTime();
        // awaitProcess gives up on a 30 s sleep and returns false, and the whole check must finish
        // in under 10 s.
        assertFalse(PlatformCompat.awaitProcess(process));
        // Kills the sleep so that it does not outlive the test.
        PlatformCompat.destroyProcess(process);
        assertTrue(System.nanoTime() - started < 10_000_000_000L);
        // A process that exits at once counts as finished.
        assertTrue(PlatformCompat.awaitSuProcess(new ProcessBuilder("true").start()));
    }
}
