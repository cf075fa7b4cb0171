/*
 * Walks external storage recursively and collects non-empty .apk, .log and .tmp/.temp files as
 * JunkItems. Each one is reported to onScanProgress as it is found, and the full list goes to
 * onScanFinished at the end. Other files only drive progress: every 50th one, counted by
 * fileCounter across the whole walk, is sent as a type 88 item. Directories whose path contains
 * "/." are not entered, and cancellation stops the walk at the next entry checked.
 */
package wonder.city.baseutility.utility.cleaner.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import wonder.city.baseutility.R;
import wonder.city.baseutility.utility.junk.listener.ScanListener;
import wonder.city.baseutility.utility.junk.model.JunkItem;
import wonder.city.baseutility.utility.cleaner.util.CleanUtils;
import wonder.city.baseutility.utility.junk.helper.IconCache;

public class JunkScanTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ScanListener callback;

    private ArrayList<JunkItem> junkFiles = new ArrayList<>();
    /**
     * Counts non-junk files across all directories, so the 50-file spacing carries over from one
     * folder to the next.
     */
    private int fileCounter = 0;

    private Resources resources;

    public JunkScanTask(Context context, ScanListener callback) {
        this.context = context;
        this.resources = this.context.getResources();
        this.callback = callback;
    }

    protected Void doInBackground(Void... params) {
        callback.onScanStart();

        File rootPath = Environment.getExternalStorageDirectory();

        if (rootPath != null) {
            // A null root skips the walk, and onScanFinished still receives an empty list.
            scanDirectory(rootPath);
        }

        // onScanFinished is skipped after cancellation.
        if (!isCancelled()) {
            callback.onScanFinished(junkFiles);
        }

        return null;
    }

    private void scanDirectory(File directory) {
        if (null == directory || !directory.exists()) return;

        File[] fileList = directory.listFiles();
        // listFiles returns null for a non-directory or an I/O error, so such directories are
        // skipped.
        if (null == fileList) return;

        for (File location : fileList) {
            if (location == null) continue;

            if (isCancelled()) {
                return;
            }

            // Zero-length files are ignored whatever their extension.
            if (location.isFile() && location.length() > 0) {
                JunkItem item = new JunkItem();

                String locationName = location.getName();
                // Names are lower-cased before matching, so "GAME.APK" is typed 2 just like
                // "game.apk".
                if (locationName.toLowerCase().endsWith(".apk")) {
                    item.setType(2);
                    IconCache.put(location.getAbsolutePath(), CleanUtils.getApkIcon(context, location.getAbsolutePath()));

                    item.setName(locationName);
                    item.setAdvice(CleanUtils.isApkInstalled(context, location.getAbsolutePath()) ? resources.getString(R.string.installed_advice_clean) : resources.getString(R.string.uninstalled_advice_clean));
                    item.setSize(location.length());
                    item.setPath(location.getAbsolutePath());
                    // Checked is true only when isApkInstalled reports the APK as installed, the
                    // same test that chose the advice text above.
                    item.setChecked(CleanUtils.isApkInstalled(context, location.getAbsolutePath()));

                    junkFiles.add(item);
                } else if (locationName.toLowerCase().endsWith(".log")) {
                    item.setType(3);

                    item.setName(locationName);
                    item.setAdvice(resources.getString(R.string.advice_clean));
                    item.setSize(location.length());
                    item.setPath(location.getAbsolutePath());
                    item.setChecked(true);

                    junkFiles.add(item);
                } else if (locationName.toLowerCase().endsWith(".tmp") || locationName.toLowerCase().endsWith(".temp")) {
                    item.setType(4);

                    item.setName(locationName);
                    item.setAdvice(resources.getString(R.string.advice_clean));
                    item.setSize(location.length());
                    item.setPath(location.getAbsolutePath());
                    item.setChecked(true);

                    junkFiles.add(item);
                } else {
                    // only every 50th other file is reported, as progress only
                    if (fileCounter % 50 == 0) {
                        // Type 88 with size 0 marks a progress-only item. It goes to onScanProgress
                        // but never into junkFiles.
                        item.setType(88);
                        item.setName(locationName);
                        item.setSize(0L);
                        item.setPath(location.getAbsolutePath());
                    } else {
                        item = null;
                    }
                    fileCounter++;
                }

                if (item != null) {
                    //callback to UI
                    callback.onScanProgress(item);
                }

            } else if (location.isDirectory() && !location.getPath().contains("/.")) {
                scanDirectory(location);
            }
        }
    }
}
