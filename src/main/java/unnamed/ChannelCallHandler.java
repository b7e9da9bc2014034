/*
 * Serves Flutter method calls for MainActivity's channels. One class covers all of them, and each
 * instance uses the id it was given to pick its switch branch. handle answers most calls at once.
 * It returns false for unknown methods, which becomes notImplemented. The integrity check is the
 * exception: it is answered later, after work on the activity's I/O executor. The login methods
 * store the Result in the activity, to be answered when the redirect comes back. Each branch reads
 * or changes shared activity state directly: pendingLink, the login fields and the window.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import xyz.nordalio.app.MainActivity;

/** Serves one of MainActivity's channels; id is the channel's number in configureFlutterEngine. */
public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    private final MainActivity activity;
    /**
     * Fixed at construction. It decides which case of the switch in handle answers this channel's
     * calls.
     */
    private final int id;

    public ChannelCallHandler(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Runtime exceptions from handle pass through unchanged, and checked ones are wrapped in
        // IllegalStateException, for example NameNotFoundException from the version lookup in
        // clientMeta. Neither kind becomes a channel error here.
        try {
            if (!handle(call, result)) {
                result.notImplemented();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** false for a method this channel does not have. */
    private boolean handle(MethodCall call, MethodChannel.Result result) throws Exception {
        String method = call.method;
        // Each case accepts one method name, or two in case 4. Any other name returns false, and
        // so does an id with no case.
        switch (id) {
            case 0:
                if (!method.equals("getInitialLink")) {
                    return false;
                }
                // The link is handed out once. It is cleared before the reply, so a second
                // getInitialLink gets null until a new link is stored.
                String link = activity.pendingLink;
                activity.pendingLink = null;
                result.success(link);
                return true;
            case 1:
                if (!method.equals("setEnabled")) {
                    return false;
                }
                // Only an argument equal to Boolean.TRUE enables back handling. null, false or any
                // non-Boolean value disables it.
                activity.setRecoveryBackEnabled(Boolean.TRUE.equals(call.arguments));
                result.success(null);
                return true;
            case 2:
                if (!method.equals("setMode")) {
                    return false;
                }
                // setSoftInputMode answers the Result itself, with an error or with success, so
                // nothing more is sent here.
                setSoftInputMode(call.arguments, result);
                return true;
            case 3:
                if (!method.equals("setTheme")) {
                    return false;
                }
                // Night mode is applied first and the bar style after it. Both finish before
                // success is sent, so Dart sees the change as done.
                activity.applyNightMode((String) call.arguments);
                activity.applySystemBarStyle();
                result.success(null);
                return true;
            case 4:
                if (method.equals("open")) {
                    String url = call.argument("url");
                    Uri uri = url == null ? null : Uri.parse(url);
                    String provider = call.argument("provider");
                    // A missing url, a missing provider, or a pair that isValidAuthorizeUrl
                    // rejects all get INVALID_AUTH_URL, and nothing is launched. Uri.parse runs
                    // only on a non-null url.
                    if (uri == null || provider == null || !MainActivity.isValidAuthorizeUrl(uri, provider)) {
                        result.error("INVALID_AUTH_URL", "The authorize URL is not allowed", null);
                    } else {
                        // Replies with the map from launchExternalAuth as it is.
                        // startTelegramLogin reads the "opened" key from the same kind of map.
                        result.success(activity.launchExternalAuth(uri, provider));
                    }
                    return true;
                }
                if (!method.equals("telegramLogin")) {
                    return false;
                }
                startTelegramLogin(call, result);
                return true;
            case 5:
                if (!method.equals("download")) {
                    return false;
                }
                // Only an IllegalStateException from enqueueDownload becomes DOWNLOAD_FAILED,
                // carrying its message. On success the reply is the value enqueueDownload returns,
                // which the tests read as the Long download id.
                try {
                    result.success(activity.enqueueDownload(call.argument("url"), call.argument("fileName")));
                } catch (IllegalStateException e) {
                    result.error("DOWNLOAD_FAILED", e.getMessage(), null);
                }
                return true;
            case 6:
                if (!method.equals("setIcon")) {
                    return false;
                }
                activity.updateLauncherAliases((String) call.arguments);
                result.success(null);
                return true;
            case 7:
                if (!method.equals("getMeta")) {
                    return false;
                }
                // A non-map argument, including null, is replaced by an empty LinkedHashMap, so
                // clientMeta always gets a map to merge.
                result.success(clientMeta(call.arguments instanceof Map ? (Map) call.arguments : new LinkedHashMap<>()));
                return true;
            case 8:
                if (!method.equals("getNetworkInfo")) {
                    return false;
                }
                result.success(networkInfo());
                return true;
            case 9:
                if (!method.equals("check")) {
                    return false;
                }
                // Replied on the main thread, as Flutter requires.
                activity.ioExecutor.execute(() -> {
                    try {
                        // handle has already returned true by the time this runs, so the Result
                        // stays open until the executor finishes collectRootSignals.
                        Map signals = activity.collectRootSignals();
                        activity.runOnUiThread(() -> result.success(signals));
                    } catch (Throwable th) {
                        // Throwable is caught, not just Exception, so even an Error in the check
                        // still answers Dart with INTEGRITY_CHECK_FAILED instead of leaving the
                        // call unanswered.
                        activity.runOnUiThread(() -> result.error("INTEGRITY_CHECK_FAILED", th.getMessage(), null));
                    }
                });
                return true;
            default:
                return false;
        }
    }

    private void setSoftInputMode(Object mode, MethodChannel.Result result) {
        int adjust;
        // Matching is exact and case-sensitive. Calling equals on the literal sends a null mode to
        // the error branch instead of throwing.
        if ("resize".equals(mode)) {
            adjust = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        } else if ("pan".equals(mode)) {
            adjust = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        } else if ("nothing".equals(mode)) {
            adjust = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        } else {
            // For example "float" gets INVALID_MODE with "Unknown soft input mode: float", and the
            // window keeps its current mode.
            result.error("INVALID_MODE", "Unknown soft input mode: " + mode, null);
            return;
        }
        // The window's whole soft input mode is replaced by the adjust value alone.
        activity.getWindow().setSoftInputMode(adjust);
        result.success(null);
    }

    /** A login already pending is ended as canceled; the new one's Result waits for the redirect. */
    private void startTelegramLogin(MethodCall call, MethodChannel.Result result) {
        // The session is given the call's clientId and redirectUri before startLogin builds the
        // authorize Uri from them.
        TelegramLoginSession.init(call.argument("clientId"), call.argument("redirectUri"));
        Uri authorizeUri = TelegramLoginSession.startLogin();
        // This runs after the new Uri is built but before the launch and before the new Result is
        // stored. So it can only end an older login, whose Result would otherwise be overwritten
        // below.
        activity.finishLoginWithError("TELEGRAM_LOGIN_CANCELED", "Replaced by a new login");
        Map launched = activity.launchExternalAuth(authorizeUri, "telegram");
        // A missing or non-Boolean "opened" value counts as a failed launch. In that case the
        // error is sent and no Result is stored, so the activity has no pending login.
        if (!Boolean.TRUE.equals(launched.get("opened"))) {
            result.error("TELEGRAM_LOGIN_FAILED", "Nothing can open the login page", null);
            return;
        }
        // Both flags start false, and DelayedTask ends a login only while loginAwaitingReturn is
        // true, so this login can't be canceled as abandoned until that flag is set elsewhere.
        activity.pendingLoginResult = result;
        activity.loginAwaitingReturn = false;
        activity.loginCallbackReceived = false;
    }

    private Map clientMeta(Map integrity) throws Exception {
        // The map from Dart is merged with the developer settings first. The puts below overwrite
        // any keys of the same name that the merge produced.
        Map meta = MainActivity.mergeClientMeta(integrity, activity.readDeveloperSettings());
        // The int overload is used here, and its NameNotFoundException reaches onMethodCall
        // wrapped. versionName can be null, in which case an empty string is parsed instead.
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        meta.put("deviceName", MainActivity.marketingDeviceName(Build.MANUFACTURER, Build.MODEL));
        meta.put("deviceIdHash", activity.deviceIdHash());
        meta.put("appVersion", MainActivity.parseVersion(versionName != null ? versionName : ""));
        meta.put("osVersion", Build.VERSION.RELEASE);
        meta.put("sdkInt", Build.VERSION.SDK_INT);
        return meta;
    }

    private Map networkInfo() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean vpnActive;
        // From API 23 the active network's capabilities decide. No active network, or no
        // capabilities for it, counts as no VPN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivity.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : connectivity.getNetworkCapabilities(network);
            vpnActive = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            // Below API 23 the older NetworkInfo is used, and VPN means its type equals TYPE_VPN.
            // No active network counts as false.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            vpnActive = info != null && info.getType() == ConnectivityManager.TYPE_VPN;
        }
        // mapOf keeps this order, so Dart receives simCountryIso, networkCountryIso, carrier and
        // vpnActive in turn, with vpnActive boxed as a Boolean.
        return MapBuilders.mapOf(new ValuePair("simCountryIso", telephony.getSimCountryIso()),
                new ValuePair("networkCountryIso", telephony.getNetworkCountryIso()),
                new ValuePair("carrier", telephony.getNetworkOperatorName()), new ValuePair("vpnActive", vpnActive));
    }
}
