/*
 * One receiver is made per enqueued download. It holds the download's id, the DownloadManager that
 * queued it and the destination file, and MainActivity keeps it in downloadReceivers, keyed by
 * that id, until its own completion broadcast arrives.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

import xyz.nordalio.app.MainActivity;

/**
 * Ends one update download, its own id only: it unregisters itself and, when the download succeeded, opens the
 * installer once the install permission is there.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    private final long downloadId;
    private final MainActivity activity;
    private final DownloadManager downloadManager;
    private final File file;

    public DownloadCompleteReceiver(long downloadId, MainActivity activity, DownloadManager downloadManager, File file) {
        this.downloadId = downloadId;
        this.activity = activity;
        this.downloadManager = downloadManager;
        this.file = file;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast for another download, or one with no id extra (read as -1), returns early
        // and leaves the receiver registered. The test sends id + 1 and checks the receiver is
        // still there.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) {
            return;
        }
        // The receiver is removed and unregistered before the status query, so it is gone whether
        // the download failed or the query throws.
        activity.downloadReceivers.remove(downloadId);
        activity.unregisterReceiver(this);
        boolean successful;
        // try-with-resources closes the cursor. A null cursor or an empty result counts as not
        // successful, and any status other than STATUS_SUCCESSFUL fails too.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            successful = cursor != null && cursor.moveToFirst() && cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        }
        // ensureInstallPermission is asked only after a successful download. When it returns false
        // nothing is installed here; the test shows the settings screen opening instead.
        if (successful && activity.ensureInstallPermission()) {
            activity.installApk(file);
        }
    }
}
