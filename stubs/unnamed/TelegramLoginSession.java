// Replacement for Telegram's login SDK (served by no registry): the state of one PKCE login and its authorize URL.
package unnamed;

import android.net.Uri;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TelegramLoginSession {
    /** Where the code is exchanged; the system property telegram.tokenEndpoint points it elsewhere. */
    public static final String DEFAULT_TOKEN_ENDPOINT = "https://oauth.telegram.org/token";
    /** Runs the code exchange off the main thread. */
    public static final ExecutorService scope = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "telegram-login");
        thread.setDaemon(true);
        return thread;
    });
    public static String clientId;
    public static String redirectUri;
    public static String codeVerifier;
    private static final SecureRandom random = new SecureRandom();

    private TelegramLoginSession() {
    }

    public static void init(String clientId, String redirectUri) {
        TelegramLoginSession.clientId = clientId;
        TelegramLoginSession.redirectUri = redirectUri;
    }

    /** Starts a login with a fresh state and code verifier, and returns the URL that the user opens. */
    public static Uri startLogin() {
        if (clientId == null || redirectUri == null) {
            throw new IllegalStateException("TelegramLogin.init() must be called before startLogin()");
        }
        codeVerifier = randomToken();
        return Uri.parse("https://oauth.telegram.org/auth").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("scope", "openid profile")
                .appendQueryParameter("state", randomToken())
                .appendQueryParameter("code_challenge", base64Url(sha256(codeVerifier)))
                .appendQueryParameter("code_challenge_method", "S256")
                .build();
    }

    static String tokenEndpoint() {
        return System.getProperty("telegram.tokenEndpoint", DEFAULT_TOKEN_ENDPOINT);
    }

    /** 32 random bytes as 43 base64url characters. */
    private static String randomToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(TextCharsets.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
