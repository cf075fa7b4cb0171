/*
 * Downloads an APK over Wi-Fi through the system DownloadManager and, once that download completes
 * successfully, opens the saved file in the package installer screen. download registers a
 * one-shot completion receiver and then enqueues the request. The receiver compares each
 * completion broadcast with the id held in downloadId, so an instance reacts only to the request
 * it enqueued last.
 */
package smart.cleaner.booster.utility.netmanager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

public class ApkDownloader {

    private final String tag = this.getClass().getName();

    private Context context = null;

    private DownloadManager downloadManager = null;
    /**
     * Id of the most recently enqueued request. It is -1 until download runs and is overwritten by
     * each call.
     */
    private long downloadId = -1;

    public ApkDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void download(String url) {
        Uri uri = Uri.parse(url);
        // Only Wi-Fi is allowed, so the system will not transfer this file over any other network
        // type.
        DownloadManager.Request request = new DownloadManager.Request(uri).setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts for other downloads are ignored and leave the receiver
                // registered.
                if (downId == downloadId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downId);
                    Cursor cursor = downloadManager.query(query);
                    // The file is opened only when a row exists and its status is successful. A
                    // failed or missing row still reaches the close and unregister steps below.
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            == DownloadManager.STATUS_SUCCESSFUL) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        String fileName = cursor.getString(columnIndex);

                        openApk(Uri.parse("file://" + fileName));
                    }
                    cursor.close();
                    // Unregistering here means the receiver handles its own download once and then
                    // stops listening.
                    context.unregisterReceiver(this);
                }
            }
        };
        // The receiver is registered before the request is enqueued, so it is already listening
        // when the download finishes.
        context.registerReceiver(receiver, filter);
        downloadId = downloadManager.enqueue(request);
    }

    private void openApk(Uri uri) {
        Intent intent = new Intent();
        // NEW_TASK is set because the stored context is not required to be an Activity, and
        // starting an activity from another kind of context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
