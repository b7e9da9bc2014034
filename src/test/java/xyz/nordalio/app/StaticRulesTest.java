/*
 * Checks MainActivity's static helpers directly, without any channel: device naming, merging
 * integrity results with developer settings, validating authorize URLs per provider, recognising
 * the login redirect, and parsing versions. authorizeUrl builds a well-formed PKCE authorize URL.
 * Single cases then break it with one change, and LoginAndDeviceTest reuses it to build its URLs.
 */
package xyz.nordalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticRulesTest {
    /**
     * 43 characters is the length of an unpadded base64url SHA-256 value, so it serves as both the
     * state and the code_challenge.
     */
    private static final String STATE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQ";

    @Test
    public void marketingDeviceName() {
        // A known model code maps to a marketing name. A model that already starts with the brand
        // is not given the brand twice, as in "Samsung X".
        assertEquals("Samsung Galaxy S24 Ultra", MainActivity.marketingDeviceName("samsung", "SM-S928B"));
        assertEquals("Google Pixel 8", MainActivity.marketingDeviceName("google", "Pixel 8"));
        assertEquals("Samsung X", MainActivity.marketingDeviceName("samsung", "Samsung X"));
        // A blank model leaves only the capitalised brand. With both fields empty, the fallback
        // name is used.
        assertEquals("Xiaomi", MainActivity.marketingDeviceName("XIAOMI", " "));
        assertEquals("Android device", MainActivity.marketingDeviceName("", ""));
        // 1 + 1 + 200 characters are cut to 128.
        assertEquals(128, MainActivity.marketingDeviceName("a", "b".repeat(200)).length());
    }

    @Test
    public void mergeClientMeta() {
        Map integrity = new LinkedHashMap<>();
        // The non-string 5 does not appear in the merged signals. Developer flags add their own
        // signals, and the expected list is in alphabetical order, d < s < u.
        integrity.put("signals", Arrays.asList("su_path:/sbin/su", 5));
        integrity.put("rooted", true);
        // The developer map's boolean replaces this stale string.
        integrity.put("developerOptionsEnabled", "stale");
        Map developer = new LinkedHashMap<>();
        developer.put("developerOptionsEnabled", true);
        developer.put("usbDebuggingEnabled", true);
        Map merged = MainActivity.mergeClientMeta(integrity, developer);
        assertEquals(Arrays.asList("developer_options_enabled", "su_path:/sbin/su", "usb_debugging_enabled"),
                merged.get("signals"));
        assertEquals(true, merged.get("rooted"));
        // This counts as completed even though integrity had no such key, while the empty map
        // below does not.
        assertEquals(true, merged.get("checkCompleted"));
        assertEquals(true, merged.get("developerOptionsEnabled"));
        // The reason is the first signal of the merged list.
        assertEquals("developer_options_enabled", merged.get("reason"));

        developer.put("developerOptionsEnabled", false);
        // With developer options off, only USB debugging adds a signal, so it becomes the reason,
        // and rooted falls back to false.
        Map unchecked = MainActivity.mergeClientMeta(new LinkedHashMap<>(), developer);
        assertEquals(false, unchecked.get("rooted"));
        assertEquals(false, unchecked.get("checkCompleted"));
        assertEquals("usb_debugging_enabled", unchecked.get("reason"));

        // With no signals anywhere, the given reason and checkCompleted pass through unchanged,
        // and signals is an empty list.
        Map none = MainActivity.mergeClientMeta(Map.of("checkCompleted", false, "reason", "x"), Map.of());
        assertEquals(false, none.get("checkCompleted"));
        assertEquals("x", none.get("reason"));
        assertEquals(Arrays.asList(), none.get("signals"));
    }

    /**
     * Redirect and scope are percent-encoded. extra is appended raw, so a case can add a duplicate
     * parameter.
     */
    static String authorizeUrl(String host, String path, String clientId, String redirect, String scope, String extra) {
        return "https://" + host + path + "?response_type=code&client_id=" + clientId + "&redirect_uri=" + Uri.encode(redirect)
                + "&scope=" + Uri.encode(scope) + "&state=" + STATE + "&code_challenge=" + STATE
                + "&code_challenge_method=S256" + extra;
    }

    @Test
    public void isValidAuthorizeUrl() {
        String xRedirect = "https://admin.corvia.example/api/auth/linked-accounts/x/callback";
        String tgRedirect = "https://corvia.example/auth/telegram/callback";
        // Scope order and repeated spaces do not matter.
        assertTrue(valid(authorizeUrl("x.com", "/i/oauth2/authorize", "abc", xRedirect, "users.read   tweet.read", ""), "x"));
        assertTrue(valid(authorizeUrl("oauth.telegram.org", "/auth", "TELEGRAM_CLIENT_ID", tgRedirect, "profile openid", ""),
                "telegram"));
        // A second state parameter makes the URL invalid, and so does a repeated scope below.
        assertFalse(valid(authorizeUrl("x.com", "/i/oauth2/authorize", "abc", xRedirect, "tweet.read users.read",
                "&state=" + STATE), "x"));
        assertFalse(valid(authorizeUrl("oauth.telegram.org", "/auth", "TELEGRAM_CLIENT_ID", tgRedirect, "openid profile",
                "&scope=openid"), "telegram"));
        // The host, the provider, the full scope set, the client id and the S256 method must all
        // match, and each case below fails on one of them.
        assertFalse(valid(authorizeUrl("evil.com", "/i/oauth2/authorize", "abc", xRedirect, "tweet.read users.read", ""), "x"));
        assertFalse(valid(authorizeUrl("x.com", "/i/oauth2/authorize", "abc", xRedirect, "tweet.read users.read", ""),
                "telegram"));
        assertFalse(valid(authorizeUrl("x.com", "/i/oauth2/authorize", "abc", xRedirect, "tweet.read", ""), "x"));
        assertFalse(valid(authorizeUrl("oauth.telegram.org", "/auth", "other", tgRedirect, "openid profile", ""), "telegram"));
        assertFalse(valid(authorizeUrl("x.com", "/i/oauth2/authorize", "abc", xRedirect, "tweet.read users.read", "")
                .replace("S256", "plain"), "x"));
    }

    private static boolean valid(String url, String provider) {
        return MainActivity.isValidAuthorizeUrl(Uri.parse(url), provider);
    }

    @Test
    public void isTelegramLoginUri() {
        // The scheme is matched without regard to case, and an explicit :443 is accepted. A code
        // or error parameter is required, and other hosts and null are rejected.
        assertTrue(MainActivity.isTelegramLoginUri(Uri.parse("https://app0000000000-login.tg.dev/tglogin?code=1")));
        assertTrue(MainActivity.isTelegramLoginUri(Uri.parse("HTTPS://app0000000000-login.tg.dev:443/tglogin?error=x")));
        assertFalse(MainActivity.isTelegramLoginUri(Uri.parse("https://app0000000000-login.tg.dev/tglogin")));
        assertFalse(MainActivity.isTelegramLoginUri(Uri.parse("https://corvia.example/tglogin?code=1")));
        assertFalse(MainActivity.isTelegramLoginUri(null));
    }

    @Test
    public void parseVersion() {
        // The build suffix after + is dropped, a leading v is removed and missing parts are filled
        // with zeros, so v2.10 gives 2.10.0. Text with no digits gives an empty string.
        assertEquals("1.4.2", MainActivity.parseVersion("1.4.2+31"));
        assertEquals("2.10.0", MainActivity.parseVersion("v2.10"));
        assertEquals("", MainActivity.parseVersion("release"));
    }
}
