package smart.cleaner.booster.utility.netmanager;

import android.content.Context;

import java.io.File;

import smart.cleaner.booster.utility.http.HttpClient;
import smart.cleaner.booster.utility.net.NetworkUtil;
import smart.cleaner.booster.utility.system.ExternalStorage;
import smart.cleaner.booster.utility.system.UrlUtil;

/**
 * Uploads the crash logs that CrashHandler left in the crash folder (written while offline) and
 * deletes each one the server took.
 */
public class ErrorReporter extends Thread {

    private final Context context;

    public ErrorReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        if (NetworkUtil.getNetworkType(context) == 0) return;
        File[] logs = new File(ExternalStorage.getExternalFilesPath(context, null), "crash").listFiles();
        if (logs == null) return;
        for (File log : logs) {
            try {
                if (new HttpClient().uploadFile(log, UrlUtil.getCrashUploadUrls(context).get(0), 20000) != null) {
                    log.delete();
                }
            } catch (Exception e) {
                return;
            }
        }
    }
}
