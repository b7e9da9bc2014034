/*
 * Builds one ComponentEnabledSetting for a batch change of component states. DONT_KILL_APP keeps
 * the app's process running when the setting is applied.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public final class Api33Components {
    private Api33Components() {
    }

    public static PackageManager.ComponentEnabledSetting enabledSetting(ComponentName component, int state) {
        return new PackageManager.ComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }
}
