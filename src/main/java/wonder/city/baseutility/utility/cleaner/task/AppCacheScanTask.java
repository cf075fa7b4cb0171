/*
 * Scans the cache size of each installed app and reports every app with a non-empty cache, other
 * than the running app, to a ScanListener. doInBackground records each app's label, derived cache
 * path and system flag in three maps keyed by package name. It also caches an icon under that
 * path, then starts one asynchronous size query per app through PackageManager's
 * getPackageSizeInfo, reached by reflection. StatsObserver reads those maps when each answer
 * arrives, so every entry is written before its query is issued. finishedCount counts answered and
 * failed queries, and whichever path brings it to totalCount calls onScanFinished with results.
 */
package wonder.city.baseutility.utility.cleaner.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wonder.city.baseutility.R;
import wonder.city.baseutility.utility.junk.listener.ScanListener;
import wonder.city.baseutility.utility.junk.model.JunkItem;
import wonder.city.baseutility.utility.cleaner.util.CleanUtils;
import wonder.city.baseutility.utility.junk.helper.IconCache;

public class AppCacheScanTask extends AsyncTask<Void, Void, Void> {

    Resources resources;

    private Context context;

    /**
     * Set to the number of installed apps; one query, answered or failed, is expected per app.
     */
    private int totalCount;

    private int finishedCount;

    private ScanListener callback;

    private ArrayList<JunkItem> results;

    /**
     * labelMap, pathMap and systemAppMap are filled in doInBackground and read by StatsObserver to
     * build each JunkItem.
     */
    private HashMap<String, String> labelMap;

    private HashMap<String, String> pathMap;

    private HashMap<String, Boolean> systemAppMap;

    /**
     * Receives the outcome of each getPackageSizeInfo query started by queryPackageSize.
     */
    class StatsObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // Counted before the success check, so failed or empty-name results still move toward
            // totalCount. Without this, onScanFinished would never fire.
            finishedCount++;


            if (null != stats && succeeded && !TextUtils.isEmpty(stats.packageName)) {
                JunkItem cacheInfo = new JunkItem();

                cacheInfo.setPackageName(stats.packageName);
                String packageName = cacheInfo.getPackageName();

                // 0 for system apps, 1 for user apps
                cacheInfo.setType(systemAppMap.get(packageName) ? 0 : 1);
                cacheInfo.setName(labelMap.get(packageName));
                cacheInfo.setPath(pathMap.get(packageName));
                cacheInfo.setAdvice(resources.getString(R.string.advice_clean));
                // Internal and external cache are summed, e.g. 2048 + 1024 gives a size of 3072.
                cacheInfo.setSize(stats.cacheSize + stats.externalCacheSize);
                cacheInfo.setChecked(true);

                // Apps with zero cache and the running app itself are dropped here, though they
                // were already counted in finishedCount.
                if (cacheInfo.getSize() > 0 && !packageName.equals(context.getPackageName())) {
                    results.add(cacheInfo); // for the return
                    callback.onScanProgress(cacheInfo); // report the item
                }
            }

            // onScanFinished fires once the number of answered or failed queries reaches the number
            // of installed apps.
            if (finishedCount >= totalCount) {
                callback.onScanFinished(results);
            }
        }
    }

    public AppCacheScanTask(Context context, ScanListener callback) {
        this.context = context;
        this.resources = this.context.getResources();

        this.callback = callback;
    }

    protected Void doInBackground(Void... params) {
        callback.onScanStart();

        StatsObserver statsObserver = new StatsObserver();
        PackageManager pm = context.getPackageManager();

        // Flags 0 requests the plain listing; its size becomes the target that finishedCount must
        // reach.
        List<ApplicationInfo> pkgAppsList = pm.getInstalledApplications(0);
        finishedCount = 0;
        totalCount = pkgAppsList.size();
        results = new ArrayList<>();
        labelMap = new HashMap<>();
        pathMap = new HashMap<>();
        systemAppMap = new HashMap<>();

        File cacheFile = context.getExternalCacheDir();
        // With no external cache directory the base path is empty, so every derived cachePath
        // below is empty too.
        String curCachePath = cacheFile != null ? cacheFile.getAbsolutePath() : "";
        String curPackageName = context.getPackageName();

        for (int i = 0; i < totalCount; i++) {
            if (isCancelled()) {
                break;
            }

            ApplicationInfo pkgAppInfo = pkgAppsList.get(i);

            String packageName = pkgAppInfo.packageName;

            if (packageName != null && !"".equals(packageName)) {
                //get the app name
                CharSequence appLabel = pm.getApplicationLabel(pkgAppInfo);
                String appName = appLabel != null ? appLabel.toString() : "";

                //get the app cache path
                String cachePath = curCachePath.replace(curPackageName, packageName);

                Drawable appIcon = null;
                try {
                    appIcon = pkgAppInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException ie) {
                    // the icon stays null
                }
                // cache the icon under the cache path
                IconCache.put(cachePath, CleanUtils.drawableToBitmap(appIcon));

                //whether is system app
                boolean isSystemApp = (pkgAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                //save it
                labelMap.put(packageName, appName);
                pathMap.put(packageName, cachePath);
                systemAppMap.put(packageName, isSystemApp);

                queryPackageSize(packageName, statsObserver);
            } else {
                // An entry with no package name is still queried so its answer or failure counts
                // toward totalCount; the observer skips it because the name is empty.
                queryPackageSize("", statsObserver);
            }
        }

        return null;
    }

    /**
     * getPackageSizeInfo is looked up on the runtime PackageManager class and invoked
     * reflectively. Each failure counts the app as finished and ends the scan if it was the last
     * one, matching what StatsObserver does for a result.
     */
    private void queryPackageSize(String packageName, IPackageStatsObserver.Stub statsObserver) {
        try {
            PackageManager pm = context.getPackageManager();
            // getMethod finds only public methods, so the lookup fails with NoSuchMethodException
            // if the runtime class has no such public method.
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, packageName, statsObserver);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            finishedCount++;
            if (finishedCount >= totalCount) {
                callback.onScanFinished(results);
            }
        } catch (IllegalAccessException e) {
            finishedCount++;
            if (finishedCount >= totalCount) {
                callback.onScanFinished(results);
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            finishedCount++;
            if (finishedCount >= totalCount) {
                callback.onScanFinished(results);
            }
            e.printStackTrace();
        }
    }
}
