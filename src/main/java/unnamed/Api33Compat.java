/*
 * Static wrappers over API 33 calls: registering a back callback with a window's dispatcher, and
 * looking up package info through the PackageInfoFlags overload.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class Api33Compat {
    private Api33Compat() {
    }

    /** Registers at PRIORITY_OVERLAY (1000000), ahead of the default callbacks. */
    public static void registerOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    /**
     * Throws the checked NameNotFoundException when no installed package has that name.
     */
    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName,
            PackageManager.PackageInfoFlags flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    /**
     * A flag value of 0 asks for no optional fields, the same as passing 0 to the older int
     * overload.
     */
    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
