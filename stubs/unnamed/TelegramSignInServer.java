// Plain local stand-in of Telegram's sign-in server, for runs and tests only (JDK HttpServer on 127.0.0.1, a free
// port). approve() plays the user who accepts a login on the authorize page; POST /token exchanges that one-time
// code when client, redirect and PKCE verifier match, answering tokens as JSON, or 400 {"error":"invalid_grant"}.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TelegramSignInServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> approvedLogins = new ConcurrentHashMap<>();

    public TelegramSignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", this::token);
        server.start();
    }

    public String tokenEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
    }

    /** The user accepts the login: a one-time code bound to this client, redirect and code challenge. */
    public String approve(String clientId, String redirectUri, String codeChallenge) {
        String code = UUID.randomUUID().toString();
        approvedLogins.put(code, clientId + "\n" + redirectUri + "\n" + codeChallenge);
        return code;
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = TextReaders.readText(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String login = approvedLogins.remove(String.valueOf(form.get("code")));
        String verifier = form.get("code_verifier");
        boolean valid = login != null && verifier != null && "authorization_code".equals(form.get("grant_type"))
                && login.equals(form.get("client_id") + "\n" + form.get("redirect_uri") + "\n" + challengeOf(verifier));
        String reply = valid
                ? "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}"
                : "{\"error\":\"invalid_grant\"}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(valid ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String challengeOf(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
