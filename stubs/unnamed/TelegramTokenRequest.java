// Replacement for the code exchange of Telegram's login SDK (served by no registry): POSTs the PKCE code exchange
// as a form to the token endpoint, then answers on the main thread with the JSON reply as a Map, or the failure.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class TelegramTokenRequest implements Runnable {
    private final String code;
    private final String clientId;
    private final String redirectUri;
    private final String codeVerifier;
    private final Function1 onSuccess;
    private final Function1 onFailure;

    /** continuation is the SDK's coroutine continuation; a fresh request passes null. */
    public TelegramTokenRequest(String code, String clientId, String redirectUri, String codeVerifier,
            Function1 onSuccess, Function1 onFailure, Object continuation) {
        this.code = code;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        Function1 callback;
        Object value;
        try {
            value = exchange();
            callback = onSuccess;
        } catch (Exception e) {
            value = e;
            callback = onFailure;
        }
        Function1 reply = callback;
        Object answer = value;
        new Handler(Looper.getMainLooper()).post(() -> reply.invoke(answer));
    }

    private Map exchange() throws Exception {
        String form = "grant_type=authorization_code&code=" + encode(code) + "&client_id=" + encode(clientId)
                + "&redirect_uri=" + encode(redirectUri) + "&code_verifier=" + encode(codeVerifier);
        HttpURLConnection connection = (HttpURLConnection) new URL(TelegramLoginSession.tokenEndpoint()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(TextCharsets.DEFAULT));
            }
            int status = connection.getResponseCode();
            String body;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? "" : TextReaders.readText(new InputStreamReader(in, TextCharsets.DEFAULT));
            }
            if (status != 200) {
                throw new IllegalStateException("Token request failed: HTTP " + status + " " + body);
            }
            JSONObject json = new JSONObject(body);
            LinkedHashMap tokens = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tokens.put(key, json.get(key));
            }
            return tokens;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
