package smart.cleaner.booster.utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.ui.MemoryHelper;
import wonder.city.baseutility.utility.SettingsUtil;

/**
 * Bound service of the one-tap boost: lists the running apps, kills them and reports the list,
 * the progress, the freed bytes and the end to its callback, on the main thread.
 */
public class CoreService extends Service {

    public interface CoreServiceCallback {
        void onServiceReady(Context context);

        void onServiceProgress(Context context, int step, int total);

        void onServiceDone(Context context);

        void onServiceList(Context context, List<RunningItem> apps);

        void onCleanedSize(Context context, long bytes);
    }

    public class LocalBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile CoreServiceCallback callback;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** null detaches. */
    public void setCallback(CoreServiceCallback callback) {
        this.callback = callback;
    }

    public void startClean() {
        post(new Report() {
            void to(CoreServiceCallback cb) {
                cb.onServiceReady(CoreService.this);
            }
        });
        new Thread() {
            @Override
            public void run() {
                final List<RunningItem> items = new ArrayList<>();
                for (AppItem app : AppListLoader.loadApps(CoreService.this, null, true)) {
                    String mb = app.getVersionName().replace("MB", "");
                    items.add(new RunningItem(app.getPackageName(), app.getAppName(),
                            (long) (Float.parseFloat(mb) * 1024)));
                }
                post(new Report() {
                    void to(CoreServiceCallback cb) {
                        cb.onServiceList(CoreService.this, items);
                    }
                });
                final long before = MemoryHelper.getAvailMemory(CoreService.this);
                SettingsUtil.cleanMemory(CoreService.this, 0, false, null);
                final long freed = MemoryHelper.getAvailMemory(CoreService.this) - before;
                post(new Report() {
                    void to(CoreServiceCallback cb) {
                        cb.onServiceProgress(CoreService.this, items.size(), items.size());
                        cb.onCleanedSize(CoreService.this, freed);
                        cb.onServiceDone(CoreService.this);
                    }
                });
            }
        }.start();
    }

    private abstract static class Report {
        abstract void to(CoreServiceCallback cb);
    }

    private void post(final Report report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CoreServiceCallback cb = callback;
                if (cb != null) report.to(cb);
            }
        });
    }
}
