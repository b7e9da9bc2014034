/*
 * Hosts the Flutter UI and connects it to Android through ten method channels created in
 * configureFlutterEngine. The deep-link, IME-inset and recovery-back channels are kept in fields
 * so native code can call into Dart later or detach them in onDestroy. onCreate and onNewIntent
 * take in incoming links, or send OAuth callback URIs to the pending login result. onPause and
 * onResume track whether the user left for an external login and came back without a callback.
 * Static helpers validate OAuth authorize URLs, normalise version strings and device names, and
 * merge device-integrity maps. Instance helpers gather root and tamper signals, queue APK
 * downloads, switch launcher aliases by theme and report keyboard insets only when they change.
 */
package xyz.nordalio.app;

import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.core.view.WindowInsetsCompat;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ActivityCallback;
import unnamed.ActivityTask;
import unnamed.Api29Window;
import unnamed.Api30Window;
import unnamed.Api33Compat;
import unnamed.Api33Components;
import unnamed.BuildableList;
import unnamed.ByteArrayStrings;
import unnamed.ChannelCallHandler;
import unnamed.CollectionOps;
import unnamed.CoroutineLauncher;
import unnamed.DelayedTask;
import unnamed.DownloadCompleteReceiver;
import unnamed.EmptyListHolder;
import unnamed.FailureResult;
import unnamed.HexByteFormatter;
import unnamed.ImeInsetsListener;
import unnamed.IterableSizes;
import unnamed.KeepOnScreenCondition;
import unnamed.LineIterator;
import unnamed.LinkDeliveryResult;
import unnamed.ListBuilders;
import unnamed.MapBuilders;
import unnamed.NamedThreadFactory;
import unnamed.ObjectEquality;
import unnamed.OverlayBackInvokedCallback;
import unnamed.PlatformCompat;
import unnamed.RecoveryBackPressedCallback;
import unnamed.RootInsets;
import unnamed.SetBuilders;
import unnamed.SplashScreenCompat;
import unnamed.SplashScreenCompat31;
import unnamed.StateErrors;
import unnamed.StringConcat;
import unnamed.StringHelpers;
import unnamed.StringMatching;
import unnamed.TelegramLoginSession;
import unnamed.TelegramTokenRequest;
import unnamed.TextCharsets;
import unnamed.TextReaders;
import unnamed.UriActivityCallback;
import unnamed.ValuePair;
import unnamed.ViewInsets;
import unnamed.WindowInsetsSnapshot;

public final class MainActivity extends FlutterFragmentActivity {
    public static final int UNSET_FLAG = 0;
    /**
     * Set in configureFlutterEngine and cleared in onDestroy; onNewIntent pushes fresh links
     * through it only while it is non-null.
     */
    public MethodChannel deepLinkChannel;
    /**
     * Target of sendImeInsets; nulled in onDestroy, so inset changes after teardown are dropped
     * instead of sent to a dead engine.
     */
    public MethodChannel imeChannel;
    /**
     * Kept so onDestroy can remove its call handler.
     */
    public MethodChannel recoveryChannel;
    /**
     * Only used on API 33+, where setRecoveryBackEnabled registers it with the back-invoked
     * dispatcher; null whenever overlayCallbackRegistered is false.
     */
    public OverlayBackInvokedCallback overlayBackCallback;
    /**
     * Guards against registering the overlay callback twice and against unregistering one that was
     * never added.
     */
    public boolean overlayCallbackRegistered;
    /**
     * Latest non-blank link from the launch or a new intent, already trimmed; login callback URIs
     * are never stored here.
     */
    public String pendingLink;
    public boolean imeAnimating;
    /**
     * Starts null so the first sendImeInsets call never matches the cached pair and always goes
     * out.
     */
    public Boolean lastImeAnimating;
    /**
     * Non-null only while a login is in flight; finishLoginWithError and onDestroy clear it so the
     * Dart caller gets at most one reply from this class.
     */
    public MethodChannel.Result pendingLoginResult;
    /**
     * Set by onPause when the user leaves during a login before any callback URI arrived; onResume
     * uses it to schedule a follow-up check.
     */
    public boolean loginAwaitingReturn;
    /**
     * Set by onNewIntent once a login callback URI reaches this activity, which stops onPause and
     * onResume from treating the return as a missing callback.
     */
    public boolean loginCallbackReceived;
    /**
     * Uptime at the last onPause, passed to the delayed task that onResume posts.
     */
    public long pausedAtMillis;
    /**
     * Maps each DownloadManager id to the receiver registered for it, so onDestroy can unregister
     * every one still registered.
     */
    public final LinkedHashMap downloadReceivers = new LinkedHashMap<>();
    /**
     * Integer.MIN_VALUE cannot be a real inset, so the first reported bottom always differs from
     * it.
     */
    public int lastImeBottom = Integer.MIN_VALUE;
    /**
     * One background thread; onDestroy calls shutdownNow on it.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    /**
     * Added to the OnBackPressedDispatcher in onCreate; only toggled directly below API 33, and
     * forced off on newer releases.
     */
    public final RecoveryBackPressedCallback recoveryBackCallback = new RecoveryBackPressedCallback(1, this);

    /**
     * Turns a manufacturer and model into a display name: a fixed model-prefix table wins first,
     * and otherwise the name is built from the capitalised manufacturer and the model.
     */
    public static String marketingDeviceName(String manufacturer, String model) {
        Map knownModels = MapBuilders.mapOf(new ValuePair("SM-S938", "Samsung Galaxy S25 Ultra"),
                new ValuePair("SM-S937", "Samsung Galaxy S25 Edge"), new ValuePair("SM-S936", "Samsung Galaxy S25+"),
                new ValuePair("SM-S931", "Samsung Galaxy S25"), new ValuePair("SM-S928", "Samsung Galaxy S24 Ultra"),
                new ValuePair("SM-S926", "Samsung Galaxy S24+"), new ValuePair("SM-S921", "Samsung Galaxy S24"),
                new ValuePair("SM-S918", "Samsung Galaxy S23 Ultra"), new ValuePair("SM-S916", "Samsung Galaxy S23+"),
                new ValuePair("SM-S911", "Samsung Galaxy S23"), new ValuePair("SM-F956", "Samsung Galaxy Z Fold6"),
                new ValuePair("SM-F741", "Samsung Galaxy Z Flip6"));
        String marketingName = null;
        // The table is scanned in its own order and the first key that is a prefix of the model
        // wins, so a model like "SM-S938B" gets the first entry's name.
        for (Object item : knownModels.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (StringMatching.startsWith(model, (String) entry.getKey(), true)) {
                marketingName = (String) entry.getValue();
                break;
            }
        }
        if (marketingName != null) {
            return marketingName;
        }
        // Locale.ROOT keeps case mapping the same on every device locale, so the brand-prefix test
        // below does not depend on user settings.
        Locale locale = Locale.ROOT;
        String brand = manufacturer.toLowerCase(locale);
        // Capitalize the first character of the manufacturer name
        if (brand.length() > 0) {
            char first = brand.charAt(0);
            String head;
            // Only a lowercase first letter changes; digits or letters that are already uppercase
            // are kept as they are.
            if (Character.isLowerCase(first)) {
                head = String.valueOf(first).toUpperCase(locale);
                // Some characters uppercase to more than one char; the first is kept and the rest
                // lowercased, except U+0149, whose full uppercase form is kept.
                if (head.length() > 1) {
                    if (first != '\u0149') {
                        head = head.charAt(0) + head.substring(1).toLowerCase(locale);
                    }
                } else {
                    // Single-char case uses title case, which differs from uppercase for a few
                    // digraph letters.
                    head = String.valueOf(Character.toTitleCase(first));
                }
            } else {
                head = String.valueOf(first);
            }
            brand = head + brand.substring(1);
        }
        String name = model;
        // Example: manufacturer "ACME", model "Phone 5" gives brand "Acme" and then "Acme Phone
        // 5"; model "acme x1" already starts with the brand and is returned unchanged; blank model
        // and blank brand give "Android device".
        if (StringHelpers.isBlank(model)) {
            name = StringHelpers.isBlank(brand) ? "Android device" : brand;
        } else if (!StringHelpers.isBlank(brand) && !StringMatching.startsWith(model, brand, true)) {
            name = brand + " " + model;
        }
        // The result goes through StringHelpers.take with a limit of 128.
        return StringHelpers.take(128, name);
    }

    /**
     * Combines the root-check map with the developer-settings map into one client meta map; the
     * four keys rooted, checkCompleted, reason and signals are always recomputed and override
     * whatever either input had.
     */
    public static LinkedHashMap mergeClientMeta(Map deviceIntegrity, Map developerSettings) {
        // Developer options and USB debugging count as signals only when the setting value is
        // exactly Boolean.TRUE; a string "true" or a missing key adds nothing.
        BuildableList developerSignals = new BuildableList(10);
        if (ObjectEquality.areEqual(developerSettings.get("developerOptionsEnabled"), Boolean.TRUE)) {
            developerSignals.add("developer_options_enabled");
        }
        if (ObjectEquality.areEqual(developerSettings.get("usbDebuggingEnabled"), Boolean.TRUE)) {
            developerSignals.add("usb_debugging_enabled");
        }
        // The list is marked read-only after filling, and an empty one is replaced by the shared
        // EMPTY instance.
        developerSignals.checkIsMutable();
        developerSignals.isReadOnly = true;
        if (developerSignals.length <= 0) {
            developerSignals = BuildableList.EMPTY;
        }
        Object rawSignals = deviceIntegrity.get("signals");
        Collection signals = null;
        // Non-list signals, or non-string entries in the list, are dropped instead of failing the
        // merge.
        if (rawSignals instanceof List) {
            ArrayList stringSignals = new ArrayList<>();
            for (Object signal : (List) rawSignals) {
                if (signal instanceof String) {
                    stringSignals.add(signal);
                }
            }
            signals = stringSignals;
        }
        if (signals == null) {
            signals = EmptyListHolder.INSTANCE;
        }
        // Copy order matters: developer settings overwrite integrity keys on a clash, and the
        // overrides below overwrite both.
        LinkedHashMap merged = new LinkedHashMap<>(deviceIntegrity);
        merged.putAll(developerSettings);
        Boolean rooted = ObjectEquality.areEqual(deviceIntegrity.get("rooted"), Boolean.TRUE);
        // checkCompleted is true unless the integrity map is empty or says checkCompleted is
        // exactly false, so a missing key in a non-empty map still counts as completed.
        Boolean checkCompleted = !(deviceIntegrity.isEmpty()
                || ObjectEquality.areEqual(deviceIntegrity.get("checkCompleted"), Boolean.FALSE));
        Object reasonValue = deviceIntegrity.get("reason");
        String reason = null;
        // An empty integrity reason falls through to the first developer signal, then to "".
        // Example: integrity {} with developer options on gives rooted false, checkCompleted
        // false, reason "developer_options_enabled", signals ["developer_options_enabled"].
        if (reasonValue != null) {
            String text = reasonValue.toString();
            if (text != null && text.length() > 0) {
                reason = text;
            }
        }
        if (reason == null) {
            reason = (String) CollectionOps.firstOrNull(developerSignals);
            if (reason == null) {
                reason = "";
            }
        }
        // Integrity and developer signals are joined, de-duplicated and sorted through
        // CollectionOps, so repeated calls give a stable order.
        List mergedSignals = CollectionOps.sorted(CollectionOps.distinct(CollectionOps.plus(signals, developerSignals)));
        Map overrides = MapBuilders.mapOf(new ValuePair("rooted", rooted), new ValuePair("checkCompleted", checkCompleted),
                new ValuePair("reason", reason), new ValuePair("signals", mergedSignals));
        LinkedHashMap result = new LinkedHashMap<>(merged);
        result.putAll(overrides);
        return result;
    }

    /**
     * Accepts an authorize URL only when every part matches the expected template for the
     * provider: HTTPS, fixed host, default or 443 port, fixed path, no fragment or user info, and
     * exactly the seven PKCE query names. Any other provider returns false.
     */
    public static boolean isValidAuthorizeUrl(Uri uri, String provider) {
        if (!StringMatching.equalsIgnoreCase(uri.getScheme(), "https")) {
            return false;
        }
        // Provider "x" uses a pattern check on client_id and its own redirect; any other provider
        // falls through to the second block, which rejects all but "telegram".
        if (provider.equals("x")) {
            if (!StringMatching.equalsIgnoreCase(uri.getScheme(), "https")
                    || !StringMatching.equalsIgnoreCase(uri.getHost(), "x.com")
                    || uri.getPort() != -1 && uri.getPort() != 443
                    || !ObjectEquality.areEqual(uri.getPath(), "/i/oauth2/authorize")
                    || uri.getFragment() != null || uri.getUserInfo() != null
                    || !ObjectEquality.areEqual(uri.getQueryParameterNames(),
                    SetBuilders.setOf(new String[]{"response_type", "client_id", "redirect_uri", "scope", "state",
                            "code_challenge", "code_challenge_method"}))) {
                return false;
            }
            // The scope is split on runs of whitespace and blank pieces are dropped, so
            // "users.read  tweet.read" becomes the set {users.read, tweet.read}; order and
            // repeated spacing do not matter, but an extra or missing scope fails the set
            // comparison.
            String scope = getSingleQueryParam(uri, "scope");
            Set scopes = null;
            if (scope != null) {
                ArrayList scopeList = new ArrayList<>();
                for (String part : Pattern.compile("\\s+").split(scope, -1)) {
                    if (!StringHelpers.isBlank(part)) {
                        scopeList.add(part);
                    }
                }
                scopes = CollectionOps.toSet(scopeList);
            }
            if (!ObjectEquality.areEqual(getSingleQueryParam(uri, "response_type"), "code")) {
                return false;
            }
            String clientId = getSingleQueryParam(uri, "client_id");
            // client_id must be 3 to 128 characters from letters, digits, '_' and '-'; a missing
            // or repeated client_id becomes "" and fails.
            if (!Pattern.compile("^[A-Za-z0-9_-]{3,128}$").matcher(clientId == null ? "" : clientId).matches()
                    || !ObjectEquality.areEqual(getSingleQueryParam(uri, "redirect_uri"),
                    "https://admin.corvia.example/api/auth/linked-accounts/x/callback")
                    || !ObjectEquality.areEqual(scopes, SetBuilders.setOf(new String[]{"tweet.read", "users.read"}))) {
                return false;
            }
            String state = getSingleQueryParam(uri, "state");
            // state and code_challenge must each be exactly 43 characters from the URL-safe set; a
            // repeated parameter makes getSingleQueryParam return null, which is matched as "" and
            // fails.
            if (!Pattern.compile("^[A-Za-z0-9_-]{43}$").matcher(state == null ? "" : state).matches()) {
                return false;
            }
            String codeChallenge = getSingleQueryParam(uri, "code_challenge");
            if (!Pattern.compile("^[A-Za-z0-9_-]{43}$").matcher(codeChallenge == null ? "" : codeChallenge).matches()
                    || !ObjectEquality.areEqual(getSingleQueryParam(uri, "code_challenge_method"), "S256")) {
                return false;
            }
            return true;
        }
        // This one condition rejects unknown providers as well as any structural mismatch for the
        // telegram provider.
        if (!provider.equals("telegram") || !StringMatching.equalsIgnoreCase(uri.getScheme(), "https")
                || !StringMatching.equalsIgnoreCase(uri.getHost(), "oauth.telegram.org")
                || uri.getPort() != -1 && uri.getPort() != 443
                || !ObjectEquality.areEqual(uri.getPath(), "/auth") || uri.getFragment() != null
                || uri.getUserInfo() != null
                || !ObjectEquality.areEqual(uri.getQueryParameterNames(),
                SetBuilders.setOf(new String[]{"response_type", "client_id", "redirect_uri", "scope", "state",
                        "code_challenge", "code_challenge_method"}))) {
            return false;
        }
        String scope = getSingleQueryParam(uri, "scope");
        Set scopes = null;
        if (scope != null) {
            ArrayList scopeList = new ArrayList<>();
            for (String part : Pattern.compile("\\s+").split(scope, -1)) {
                if (!StringHelpers.isBlank(part)) {
                    scopeList.add(part);
                }
            }
            scopes = CollectionOps.toSet(scopeList);
        }
        // Unlike the other branch, client_id must equal one literal string exactly instead of
        // matching a pattern.
        if (!ObjectEquality.areEqual(getSingleQueryParam(uri, "response_type"), "code")
                || !ObjectEquality.areEqual(getSingleQueryParam(uri, "client_id"), "TELEGRAM_CLIENT_ID")
                || !ObjectEquality.areEqual(getSingleQueryParam(uri, "redirect_uri"),
                "https://corvia.example/auth/telegram/callback")
                || !ObjectEquality.areEqual(scopes, SetBuilders.setOf(new String[]{"openid", "profile"}))) {
            return false;
        }
        String state = getSingleQueryParam(uri, "state");
        if (!Pattern.compile("^[A-Za-z0-9_-]{43}$").matcher(state == null ? "" : state).matches()) {
            return false;
        }
        String codeChallenge = getSingleQueryParam(uri, "code_challenge");
        if (!Pattern.compile("^[A-Za-z0-9_-]{43}$").matcher(codeChallenge == null ? "" : codeChallenge).matches()
                || !ObjectEquality.areEqual(getSingleQueryParam(uri, "code_challenge_method"), "S256")) {
            return false;
        }
        return true;
    }

    /**
     * Recognises the login callback link: HTTPS on one fixed host, default or 443 port, path
     * /tglogin, no fragment or user info, and a code or error parameter; a null URI is false, so
     * callers may pass intent data without checking it.
     */
    public static boolean isTelegramLoginUri(Uri uri) {
        return uri != null && StringMatching.equalsIgnoreCase(uri.getScheme(), "https")
                && StringMatching.equalsIgnoreCase(uri.getHost(), "app0000000000-login.tg.dev")
                && (uri.getPort() == -1 || uri.getPort() == 443) && ObjectEquality.areEqual(uri.getPath(), "/tglogin")
                && uri.getFragment() == null && uri.getUserInfo() == null
                && (uri.getQueryParameter("code") != null || uri.getQueryParameter("error") != null);
    }

    /**
     * Returns the value only when the parameter appears exactly once; both a missing and a
     * repeated parameter give null, which blocks attempts to slip in a second value.
     */
    public static final String getSingleQueryParam(Uri uri, String name) {
        List<String> queryParameters = uri.getQueryParameters(name);
        if (queryParameters.size() != 1) {
            return null;
        }
        return queryParameters.get(0);
    }

    /**
     * Pulls major.minor.patch out of a version string, dropping build metadata after '+'. Example:
     * "1.2.3+45" gives "1.2.3", "v10.4" gives "10.4.0", and "abc" gives "".
     */
    public static String parseVersion(String version) {
        int plusIndex = version.indexOf('+');
        String core = StringHelpers.trim(plusIndex != -1 ? version.substring(0, plusIndex) : version).toString();
        // The leading group needs start of string or a non-digit before the major number, so the
        // first full digit run is taken and no match can begin in the middle of a number.
        Matcher matcher = Pattern.compile("(?:^|[^\\d])(\\d+)\\.(\\d+)(?:\\.(\\d+))?").matcher(core);
        if (!matcher.find(0)) {
            return "";
        }
        String patch = matcher.group(3);
        if (patch == null || StringHelpers.isBlank(patch)) {
            patch = "0";
        }
        return matcher.group(1) + "." + matcher.group(2) + "." + patch;
    }

    /**
     * Returns at most maxChars characters from one read call on the file, or "" when the file is
     * missing, unreadable, empty or any error occurs.
     */
    public static String readFileHead(int maxChars, String path) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(new File(path)), TextCharsets.DEFAULT), 8192)) {
            char[] buffer = new char[maxChars];
            int read = reader.read(buffer, 0, maxChars);
            return read > 0 ? new String(buffer, 0, read) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs getprop for one property and returns its trimmed output; a timeout reported by
     * PlatformCompat.awaitProcess kills the process, and that case and any exception both give "".
     */
    public static String getSystemProperty(String name) {
        try {
            Process process = new ProcessBuilder("getprop", name).redirectErrorStream(true).start();
            if (!PlatformCompat.awaitProcess(process)) {
                PlatformCompat.destroyProcess(process);
                return "";
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), TextCharsets.DEFAULT), 8192)) {
                return StringHelpers.trim(TextReaders.readText(reader)).toString();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Below API 33 the OnBackPressedCallback is simply toggled. On 33+ it is kept off, and a
     * back-invoked callback is registered or unregistered instead; repeated calls with the same
     * value change nothing.
     */
    public final void setRecoveryBackEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            recoveryBackCallback.setEnabled(enabled);
            Log.d("CorviaRecoveryBack", "legacy callback enabled=" + enabled);
            return;
        }
        recoveryBackCallback.setEnabled(false);
        if (enabled && !overlayCallbackRegistered) {
            OverlayBackInvokedCallback callback = new OverlayBackInvokedCallback(2, this);
            Api33Compat.registerOnBackInvokedCallback(getOnBackInvokedDispatcher(), callback);
            overlayBackCallback = callback;
            overlayCallbackRegistered = true;
            Log.d("CorviaRecoveryBack", "overlay callback registered priority=1000000");
            return;
        }
        if (!enabled && overlayCallbackRegistered) {
            OverlayBackInvokedCallback callback = overlayBackCallback;
            if (callback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
            }
            overlayBackCallback = null;
            overlayCallbackRegistered = false;
            Log.d("CorviaRecoveryBack", "overlay callback unregistered");
        }
    }

    /**
     * The authority must match the FileProvider declared as the package name plus ".fileprovider".
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
     */
    public final void installApk(File file) {
        // The MIME type marks the content URI as a package archive, so the system sends the VIEW
        // intent to the package installer.
        Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Creates every native channel on the engine's binary messenger; each handler is a
     * ChannelCallHandler given a distinct index from 0 to 9.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Applied here as well as in onCreate and onResume so the bar setup is redone after the
        // engine attaches.
        applySystemBarStyle();
        MethodChannel deepLink = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/deep_link");
        deepLink.setMethodCallHandler(new ChannelCallHandler(this, 0));
        this.deepLinkChannel = deepLink;
        // This channel has no handler; native code only pushes inset updates to Dart through it.
        this.imeChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/ime_animation");
        View decorView = getWindow().getDecorView();
        // The decor view's inset listener is removed again in onDestroy.
        ViewInsets.setOnApplyWindowInsetsListener(decorView, new ImeInsetsListener(this));
        // Posting to the decor view makes the task run on the main thread after the current layout
        // pass.
        decorView.post(new ActivityTask(0, this));
        MethodChannel recovery = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "nordalio/recovery_back");
        recovery.setMethodCallHandler(new ChannelCallHandler(this, 1));
        this.recoveryChannel = recovery;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/soft_input_mode")
                .setMethodCallHandler(new ChannelCallHandler(this, 2));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/app_theme")
                .setMethodCallHandler(new ChannelCallHandler(this, 3));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/external_auth")
                .setMethodCallHandler(new ChannelCallHandler(this, 4));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/app_update")
                .setMethodCallHandler(new ChannelCallHandler(this, 5));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/app_icon")
                .setMethodCallHandler(new ChannelCallHandler(this, 6));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/client_device_meta")
                .setMethodCallHandler(new ChannelCallHandler(this, 7));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/registration_network")
                .setMethodCallHandler(new ChannelCallHandler(this, 8));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "nordalio/device_integrity")
                .setMethodCallHandler(new ChannelCallHandler(this, 9));
    }

    /**
     * Makes both system bars fully transparent (color 0) and lets content draw behind them.
     */
    public final void applySystemBarStyle() {
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(0);
        // From API 29 the system would otherwise add a contrast scrim over transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29Window.disableStatusBarContrast(getWindow());
            Api29Window.disableNavigationBarContrast(getWindow());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Window.disableDecorFitting(getWindow());
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Gathers root, hook, debugger and su evidence into a map with rooted, reason and signals.
     * signals holds every finding; rootSignals leaves out test-keys and ro_debuggable, so those
     * two alone never make rooted true. The order of checks sets which finding becomes reason.
     */
    public final Map collectRootSignals() {
        ArrayList signals = new ArrayList<>();
        ArrayList rootSignals = new ArrayList<>();
        String tags = Build.TAGS;
        if (StringHelpers.contains(tags == null ? "" : tags, "test-keys", true)) {
            signals.add("build_tags_test_keys");
        }
        for (String path : ListBuilders.listOf(new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su",
                "/system/su", "/system/bin/.ext/.su", "/system/usr/we-need-root/su", "/data/local/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/magisk/.core/bin/su",
                "/apex/com.android.runtime/bin/su", "/data/adb/magisk/su", "/data/adb/ksu/bin/su", "/data/adb/ap/bin/su"})) {
            // Each existing su path adds its own signal, so several can be reported at once.
            if (new File(path).exists()) {
                String signal = "su_path:" + path;
                signals.add(signal);
                rootSignals.add(signal);
            }
        }
        for (String path : ListBuilders.listOf(new String[]{"/data/adb/magisk", "/data/adb/modules",
                "/data/adb/modules_update", "/data/adb/zygisk", "/data/adb/ksu", "/data/adb/ap", "/data/adb/service.d",
                "/data/adb/post-fs-data.d", "/cache/magisk.log", "/dev/magisk", "/sbin/.magisk",
                "/system/addon.d/99-magisk.sh"})) {
            if (new File(path).exists()) {
                String signal = "root_artifact:" + path;
                signals.add(signal);
                rootSignals.add(signal);
            }
        }
        for (String packageName : ListBuilders.listOf(new String[]{"com.topjohnwu.magisk",
                "io.github.huskydg.magisk", "me.weishu.kernelsu", "me.bmax.apatch", "org.lsposed.manager",
                "org.meowcat.edxposed.manager", "de.robv.android.xposed.installer", "com.saurik.substrate",
                "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser",
                "com.thirdparty.superuser", "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot",
                "com.zhiqupk.root.global", "com.alephzain.framaroot"})) {
            // getPackageInfo throws when the package is not installed, which skips the signal for
            // that name.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Api33Compat.getPackageInfo(getPackageManager(), packageName, Api33Compat.defaultPackageInfoFlags());
                } else {
                    getPackageManager().getPackageInfo(packageName, 0);
                }
            } catch (Exception e) {
                // not installed
                continue;
            }
            String signal = "root_package:" + packageName;
            signals.add(signal);
            rootSignals.add(signal);
        }
        // Example: only ro.debuggable equal to "1" gives rooted false, reason "" and signals
        // ["ro_debuggable"].
        if (ObjectEquality.areEqual(getSystemProperty("ro.debuggable"), "1")) {
            signals.add("ro_debuggable");
        }
        if (ObjectEquality.areEqual(getSystemProperty("ro.secure"), "0")) {
            signals.add("ro_secure_disabled");
            rootSignals.add("ro_secure_disabled");
        }
        // Lowercased up to 1048576 characters of the process memory map; only the first marker
        // found in list order is reported.
        String maps = readFileHead(1048576, "/proc/self/maps").toLowerCase(Locale.ROOT);
        String tamperSignal = null;
        if (!StringHelpers.isBlank(maps)) {
            String marker = null;
            for (String candidate : ListBuilders.listOf(new String[]{"frida", "gum-js-loop",
                    "frida-gadget", "xposed", "lsposed", "edxposed", "riru", "zygisk", "substrate", "magisk", "libsu"})) {
                if (StringHelpers.contains(maps, candidate, false)) {
                    marker = candidate;
                    break;
                }
            }
            if (marker != null) {
                tamperSignal = "runtime_tamper:".concat(marker);
            }
        }
        if (tamperSignal != null) {
            signals.add(tamperSignal);
            rootSignals.add(tamperSignal);
        }
        // Both mount tables are read together, so a marker in either counts; the generic
        // overlay-on-system check runs only when no named marker matched.
        String mounts = (readFileHead(1048576, "/proc/self/mountinfo") + "\n" + readFileHead(1048576, "/proc/mounts"))
                .toLowerCase(Locale.ROOT);
        String mountSignal = null;
        if (!StringHelpers.isBlank(mounts)) {
            String marker = null;
            for (String candidate : ListBuilders.listOf(new String[]{"magisk", "zygisk", "kernelsu",
                    "apatch", "/data/adb"})) {
                if (StringHelpers.contains(mounts, candidate, false)) {
                    marker = candidate;
                    break;
                }
            }
            if (marker != null) {
                mountSignal = "suspicious_mount:".concat(marker);
            } else if (StringHelpers.contains(mounts, " overlay ", false)
                    && (StringHelpers.contains(mounts, " /system ", false)
                    || StringHelpers.contains(mounts, " /vendor ", false)
                    || StringHelpers.contains(mounts, " /product ", false)
                    || StringHelpers.contains(mounts, " /system_root ", false))) {
                mountSignal = "suspicious_mount:system_overlay";
            }
        }
        if (mountSignal != null) {
            signals.add(mountSignal);
            rootSignals.add(mountSignal);
        }
        String writablePartition = null;
        // Only the first writable partition in list order is reported.
        for (String partition : ListBuilders.listOf(new String[]{"/system", "/vendor", "/product", "/odm"})) {
            if (new File(partition).canWrite()) {
                writablePartition = partition;
                break;
            }
        }
        if (writablePartition != null) {
            String signal = "writable_system_partition:".concat(writablePartition);
            signals.add(signal);
            rootSignals.add(signal);
        }
        String debuggerSignal = null;
        // Debugger checks only apply to non-debuggable builds
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                debuggerSignal = "debugger_attached";
            } else {
                // TracerPid in /proc/self/status is non-zero when another process is tracing this
                // one; an unparsable value is treated as 0 so no signal is added.
                LineIterator lines = new LineIterator(readFileHead(65536, "/proc/self/status"));
                String tracerLine = null;
                while (lines.hasNext()) {
                    String line = lines.next();
                    if (StringMatching.startsWith(line, "TracerPid:", false)) {
                        tracerLine = line;
                        break;
                    }
                }
                if (tracerLine != null) {
                    String pidText = StringHelpers.trim(StringHelpers.substringAfter(tracerLine, ':')).toString();
                    int tracerPid;
                    try {
                        tracerPid = Integer.parseInt(pidText);
                    } catch (NumberFormatException e) {
                        tracerPid = 0;
                    }
                    if (tracerPid > 0) {
                        // Example: "TracerPid:\t1234" gives "native_tracer:1234".
                        debuggerSignal = StringConcat.withNumber(tracerPid, "native_tracer:");
                    }
                }
            }
        }
        if (debuggerSignal != null) {
            signals.add(debuggerSignal);
            rootSignals.add(debuggerSignal);
        }
        String suSignal = null;
        try {
            // Runs su -c id. A false result from awaitSuProcess kills the process and is still
            // recorded as a finding; an exception, such as su not existing, adds nothing.
            Process process = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start();
            if (!PlatformCompat.awaitSuProcess(process)) {
                PlatformCompat.destroyProcess(process);
                suSignal = "su_permission_prompt_or_timeout";
            } else {
                String output;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), TextCharsets.DEFAULT), 8192)) {
                    output = TextReaders.readText(reader);
                }
                int exitValue = process.exitValue();
                // Priority of outcomes: uid=0 in the output, then exit code 0, then any other
                // exit, each giving one signal only.
                if (StringHelpers.contains(output, "uid=0", false)) {
                    suSignal = "su_granted_uid0";
                } else if (exitValue == 0) {
                    suSignal = "su_command_allowed";
                } else {
                    suSignal = "su_command_available";
                }
            }
        } catch (Exception e) {
            // su is not available
        }
        if (suSignal != null) {
            signals.add(suSignal);
            rootSignals.add(suSignal);
        }
        // reason is the first root-level finding in check order, or "" when there is none, which
        // matches rooted false.
        String reason = (String) CollectionOps.firstOrNull(rootSignals);
        return MapBuilders.mapOf(new ValuePair("rooted", !rootSignals.isEmpty()),
                new ValuePair("reason", reason != null ? reason : ""), new ValuePair("signals", signals));
    }

    /**
     * Queues an APK download into the app's external Downloads directory and returns the
     * DownloadManager id; a receiver for completion is registered and stored under that id.
     */
    public final long enqueueDownload(String url, String fileName) {
        // Each character outside letters, digits, '.', '_' and '-' becomes '_', e.g. "my
        // update!.apk" becomes "my_update_.apk"; only an empty name ends up blank and gets the
        // default name.
        String safeName = Pattern.compile("[^A-Za-z0-9._-]").matcher(fileName).replaceAll("_");
        if (StringHelpers.isBlank(safeName)) {
            safeName = "corvia_update.apk";
        }
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir can return null when shared storage is unavailable; this is reported
        // through StateErrors.fail.
        if (externalFilesDir == null) {
            StateErrors.fail("Download directory is unavailable");
            return 0L;
        }
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        File file = new File(externalFilesDir, safeName);
        // A file left by an earlier download is removed so the destination holds only this
        // download.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Corvia");
        request.setDescription("Downloading update");
        request.setMimeType("application/vnd.android.package-archive");
        // Keeps the notification after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(true);
        request.setDestinationUri(Uri.fromFile(file));
        DownloadManager downloadManager = (DownloadManager) getSystemService("download");
        long downloadId = downloadManager.enqueue(request);
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(downloadId, this, downloadManager, file);
        this.downloadReceivers.put(downloadId, receiver);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // On API 33+ the receiver is registered through
        // PlatformCompat.registerReceiverNotExported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PlatformCompat.registerReceiverNotExported(this, receiver, intentFilter);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        return downloadId;
    }

    /**
     * Returns true when APKs may be installed; otherwise opens the unknown-sources settings page
     * for this package and returns false, so the caller has to retry after the user grants access.
     * Below API 26 it is always true.
     */
    public final boolean ensureInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Replies to the pending login at most once: the result and both login flags are cleared
     * before error() is called, so a later or nested call finds no result and does nothing.
     */
    public final void finishLoginWithError(String code, String message) {
        MethodChannel.Result result = this.pendingLoginResult;
        if (result == null) {
            return;
        }
        this.pendingLoginResult = null;
        this.loginAwaitingReturn = false;
        this.loginCallbackReceived = false;
        result.error(code, message, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String link = null;
        // A login callback URI at launch is not kept as a link; any other non-blank intent data,
        // trimmed, becomes pendingLink.
        if (!isTelegramLoginUri(intent != null ? intent.getData() : null)) {
            if (intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    String trimmed = StringHelpers.trim(dataString).toString();
                    if (trimmed != null && trimmed.length() > 0) {
                        link = trimmed;
                    }
                }
            }
        }
        this.pendingLink = link;
        // The Flutter shared_preferences plugin stores its keys in this file with a "flutter."
        // prefix, so native code can read the theme before the engine starts.
        String themeChoice = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.nordalio_membership_theme_choice", "standard");
        // Night mode is applied before super.onCreate so the first frame and splash use the right
        // theme.
        applyNightMode(themeChoice);
        SplashScreenCompat splashScreen;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen = new SplashScreenCompat31(this);
        } else {
            splashScreen = new SplashScreenCompat(this);
        }
        // The splash screen is installed before super.onCreate, as the splash screen API requires.
        splashScreen.install();
        splashScreen.setKeepOnScreenCondition(new KeepOnScreenCondition(5));
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, this.recoveryBackCallback);
        applySystemBarStyle();
    }

    /** Night mode on API 31+ for the dark themes, day mode for any other choice. */
    public final void applyNightMode(String themeChoice) {
        // Input is trimmed and lowercased first, so " Dark " selects night mode and null counts as
        // a day theme.
        String theme = StringHelpers.trim(themeChoice == null ? "" : themeChoice).toString().toLowerCase(Locale.ROOT);
        boolean darkTheme = SetBuilders.setOf(new String[]{"private", "black_gold", "premium", "silver_champagne", "dark",
                "dark_blue", "blue_dark", "standard_dark"}).contains(theme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
            uiModeManager.setApplicationNightMode(darkTheme ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO);
        }
    }

    @Override
    public final void onDestroy() {
        // Receivers still registered are removed; the map is then cleared so no ids are left
        // behind after teardown.
        LinkedHashMap receivers = this.downloadReceivers;
        for (BroadcastReceiver receiver : (Collection<BroadcastReceiver>) receivers.values()) {
            try {
                unregisterReceiver(receiver);
            } catch (Throwable th) {
                // already unregistered
            }
        }
        receivers.clear();
        // Unregisters the overlay back callback on API 33+ so the dispatcher holds no reference to
        // this destroyed activity.
        setRecoveryBackEnabled(false);
        MethodChannel methodChannel = this.recoveryChannel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        this.recoveryChannel = null;
        this.deepLinkChannel = null;
        // The pending login is dropped without a reply, and the flags are reset so no delayed
        // onResume check acts on it.
        this.pendingLoginResult = null;
        this.loginAwaitingReturn = false;
        this.loginCallbackReceived = false;
        ViewInsets.setOnApplyWindowInsetsListener(getWindow().getDecorView(), null);
        this.imeChannel = null;
        // shutdownNow interrupts any running task and discards queued ones.
        this.ioExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the launch intent.
        setIntent(intent);
        Uri data = intent.getData();
        if (isTelegramLoginUri(data)) {
            // A callback with no login in flight is ignored.
            if (this.pendingLoginResult == null) {
                return;
            }
            // Marking receipt first stops onPause and onResume from treating this return as a
            // missing callback, even when the token exchange is still running.
            this.loginCallbackReceived = true;
            ActivityCallback onSuccess = new ActivityCallback(3, this);
            UriActivityCallback onFailure = new UriActivityCallback(0, data, this);
            String error = data.getQueryParameter("error");
            String failureCode = "TELEGRAM_LOGIN_FAILED";
            if (error != null) {
                String description = data.getQueryParameter("error_description");
                String message = description != null ? description : error;
                // "access_denied", in any case, maps to TELEGRAM_LOGIN_CANCELED; any other error
                // gives TELEGRAM_LOGIN_FAILED, with error_description as the message when present.
                finishLoginWithError(error.equalsIgnoreCase("access_denied") ? "TELEGRAM_LOGIN_CANCELED" : failureCode,
                        message);
                return;
            }
            String code = data.getQueryParameter("code");
            if (code != null && !StringHelpers.isBlank(code)) {
                // The token request needs the client id, redirect URI and code verifier from
                // TelegramLoginSession; a missing value is reported through StateErrors.fail and
                // no request starts.
                String clientId = TelegramLoginSession.clientId;
                if (clientId == null) {
                    StateErrors.fail("TelegramLogin.init() must be called before handleLoginResponse()");
                    return;
                }
                String redirectUri = TelegramLoginSession.redirectUri;
                if (redirectUri == null) {
                    StateErrors.fail("TelegramLogin.init() must be called before handleLoginResponse()");
                    return;
                }
                String codeVerifier = TelegramLoginSession.codeVerifier;
                if (codeVerifier == null) {
                    StateErrors.fail("No active login session. Call startLogin() first.");
                    return;
                }
                // The exchange runs in the session's coroutine scope, and the outcome comes back
                // through the success and failure callbacks built above.
                CoroutineLauncher.launch(TelegramLoginSession.scope,
                        new TelegramTokenRequest(code, clientId, redirectUri, codeVerifier, onSuccess, onFailure, null));
                return;
            }
            finishLoginWithError(failureCode, "No authorization code in response URI");
            return;
        }
        // Non-login intents with non-blank data replace pendingLink and are pushed to Dart right
        // away; LinkDeliveryResult receives the link to handle the reply.
        String dataString = intent.getDataString();
        if (dataString != null) {
            String link = StringHelpers.trim(dataString).toString();
            if (link != null && link.length() > 0) {
                this.pendingLink = link;
                MethodChannel methodChannel = this.deepLinkChannel;
                if (methodChannel != null) {
                    methodChannel.invokeMethod("onLink", link, new LinkDeliveryResult(this, link));
                }
            }
        }
    }

    @Override
    public final void onPause() {
        // Leaving during a login counts as a possible abandoned flow only while no callback URI
        // has arrived yet.
        if (this.pendingLoginResult != null && !this.loginCallbackReceived) {
            this.loginAwaitingReturn = true;
        }
        // uptimeMillis does not count deep sleep, so later comparisons measure time the device was
        // awake.
        this.pausedAtMillis = SystemClock.uptimeMillis();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        applySystemBarStyle();
        long pausedAt = this.pausedAtMillis;
        // Only when a login is pending and the user left and came back without a callback, a check
        // is posted 900 ms later, carrying the pause time captured here.
        if (this.pendingLoginResult != null && this.loginAwaitingReturn && !this.loginCallbackReceived) {
            getWindow().getDecorView().postDelayed(new DelayedTask(4, pausedAt, this), 900L);
        }
    }

    /**
     * Opens the authorize URL, preferring a fixed app package for provider "x" and otherwise any
     * browsable handler. The map reports whether something opened and where: the provider,
     * "browser" or "none".
     */
    public final Map launchExternalAuth(Uri uri, String provider) {
        String appPackage;
        if (provider.equals("x")) {
            appPackage = "com.twitter.android";
        } else {
            appPackage = null;
        }
        Intent appIntent = new Intent("android.intent.action.VIEW", uri);
        appIntent.addCategory("android.intent.category.BROWSABLE");
        if (appPackage != null) {
            appIntent.setPackage(appPackage);
        }
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The app route is used only when that package can resolve the intent; otherwise it falls
        // back to the unrestricted intent.
        if (appPackage != null && appIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(appIntent);
            return MapBuilders.mapOf(new ValuePair("opened", Boolean.TRUE), new ValuePair("target", provider));
        }
        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
        browserIntent.addCategory("android.intent.category.BROWSABLE");
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example: provider "telegram" with a browser installed gives {opened: true, target:
        // "browser"}; with nothing able to open the URL it gives {opened: false, target: "none"}
        // and no activity starts.
        if (browserIntent.resolveActivity(getPackageManager()) == null) {
            return MapBuilders.mapOf(new ValuePair("opened", Boolean.FALSE), new ValuePair("target", "none"));
        }
        startActivity(browserIntent);
        return MapBuilders.mapOf(new ValuePair("opened", Boolean.TRUE), new ValuePair("target", "browser"));
    }

    /**
     * Returns a hex string derived from SHA-256 of a fixed prefix plus the normalised ANDROID_ID,
     * or "" when the id is blank or equals one fixed value.
     */
    public final String deviceIdHash() throws IOException, NoSuchAlgorithmException {
        String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        String normalized = StringHelpers.trim(androidId == null ? "" : androidId).toString().toLowerCase(Locale.ROOT);
        if (StringHelpers.isBlank(normalized) || normalized.equals("9774d56d682e549c")) {
            return "";
        }
        // The fixed prefix ties the hash to this app and scheme, so the raw id is never sent and
        // the same id gives a different hash in other contexts.
        String material = "corvia-device-v1|android|".concat(normalized);
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] digest = messageDigest.digest(material.getBytes(TextCharsets.DEFAULT));
        return ByteArrayStrings.joinToString(digest, "", new HexByteFormatter(4), 30);
    }

    /**
     * Re-reads the current IME inset from the decor view and sends it with the last known
     * animating flag; returns without sending when no root insets are available.
     */
    public final void refreshImeInsets() {
        View decorView = getWindow().getDecorView();
        WindowInsetsSnapshot insets = RootInsets.getRootWindowInsets(decorView);
        if (insets == null) {
            return;
        }
        sendImeInsets(insets.impl.getInsets(WindowInsetsCompat.Type.ime()).bottom, this.imeAnimating);
    }

    /**
     * Sends inset updates only on change. Example: (300, false) twice in a row sends once; (300,
     * true) afterwards sends again because the flag changed.
     */
    public final void sendImeInsets(int bottom, boolean animating) {
        if (bottom == this.lastImeBottom && Boolean.valueOf(animating).equals(this.lastImeAnimating)) {
            return;
        }
        this.lastImeBottom = bottom;
        this.lastImeAnimating = Boolean.valueOf(animating);
        MethodChannel methodChannel = this.imeChannel;
        if (methodChannel != null) {
            // The bottom inset goes out as a Double, so Dart receives a double.
            methodChannel.invokeMethod("onInsets", MapBuilders.mapOf(new ValuePair("bottom", Double.valueOf(bottom)),
                    new ValuePair("animating", Boolean.valueOf(animating))));
        }
    }

    /**
     * Reads two global settings and treats any value other than 1, or any error while reading, as
     * false.
     */
    public final Map readDeveloperSettings() {
        Object developerOptions;
        try {
            developerOptions = Settings.Global.getInt(getContentResolver(), "development_settings_enabled", 0) == 1;
        } catch (Throwable th) {
            developerOptions = new FailureResult(th);
        }
        // A FailureResult marks a caught exception; it is swapped for false so the map holds only
        // booleans.
        if (developerOptions instanceof FailureResult) {
            developerOptions = Boolean.FALSE;
        }
        Object usbDebugging;
        try {
            usbDebugging = Settings.Global.getInt(getContentResolver(), "adb_enabled", 0) == 1;
        } catch (Throwable th) {
            usbDebugging = new FailureResult(th);
        }
        if (usbDebugging instanceof FailureResult) {
            usbDebugging = Boolean.FALSE;
        }
        return MapBuilders.mapOf(new ValuePair("developerOptionsEnabled", developerOptions),
                new ValuePair("usbDebuggingEnabled", usbDebugging));
    }

    /**
     * Exactly one alias ends up enabled: Private for "private" or "black_gold", Standard for
     * anything else. Premium is always disabled here.
     */
    public final void updateLauncherAliases(String theme) {
        // Example: " Black_Gold " normalises to "black_gold" and targets the Private alias;
        // "premium" still targets Standard.
        String normalized = StringHelpers.trim(theme).toString().toLowerCase(Locale.ROOT);
        String target;
        if (!normalized.equals("private") && !normalized.equals("black_gold")) {
            target = StringConcat.join(getPackageName(), ".MainActivityStandard");
        } else {
            target = StringConcat.join(getPackageName(), ".MainActivityPrivate");
        }
        List<String> aliases = ListBuilders.listOf(new String[]{
                StringConcat.join(getPackageName(), ".MainActivityStandard"),
                StringConcat.join(getPackageName(), ".MainActivityPremium"),
                StringConcat.join(getPackageName(), ".MainActivityPrivate")});
        // The desired-state map is sized for the three aliases, with a minimum capacity of 16.
        int capacity = MapBuilders.mapCapacity(IterableSizes.sizeOrDefault(aliases));
        LinkedHashMap desiredStates = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (String alias : aliases) {
            desiredStates.put(alias, ObjectEquality.areEqual(alias, target)
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
        // Manifest defaults used when a component has never been changed
        Map defaultStates = MapBuilders.mapOf(
                new ValuePair(StringConcat.join(getPackageName(), ".MainActivityStandard"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED),
                new ValuePair(StringConcat.join(getPackageName(), ".MainActivityPremium"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
                new ValuePair(StringConcat.join(getPackageName(), ".MainActivityPrivate"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
        // Compares each alias's effective state with the desired one; DEFAULT is resolved through
        // the manifest defaults. On a fresh install with a standard theme all three match, and
        // nothing is written.
        boolean upToDate = true;
        for (String alias : aliases) {
            int componentEnabledSetting = getPackageManager().getComponentEnabledSetting(new ComponentName(this, alias));
            if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                Integer defaultState = (Integer) defaultStates.get(alias);
                componentEnabledSetting = defaultState != null ? defaultState : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }
            Integer desired = (Integer) desiredStates.get(alias);
            if (desired == null || componentEnabledSetting != desired.intValue()) {
                upToDate = false;
                break;
            }
        }
        if (upToDate) {
            return;
        }
        // On API 33+ all three states are written in a single setComponentEnabledSettings call
        // instead of one call per alias.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList<PackageManager.ComponentEnabledSetting> settings = new ArrayList<>(IterableSizes.sizeOrDefault(aliases));
            for (String alias : aliases) {
                ComponentName componentName = new ComponentName(this, alias);
                Integer desired = (Integer) desiredStates.get(alias);
                settings.add(Api33Components.enabledSetting(componentName,
                        desired != null ? desired.intValue() : PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
            }
            getPackageManager().setComponentEnabledSettings(settings);
            return;
        }
        // Below API 33 the other aliases are disabled before the target is enabled. Between calls,
        // two aliases are never enabled at once.
        for (String alias : aliases) {
            if (!ObjectEquality.areEqual(alias, target)) {
                PackageManager packageManager = getPackageManager();
                ComponentName componentName = new ComponentName(this, alias);
                Integer desired = (Integer) desiredStates.get(alias);
                packageManager.setComponentEnabledSetting(componentName,
                        desired != null ? desired.intValue() : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
        // DONT_KILL_APP keeps the process alive while the launcher entry changes.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, target),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
