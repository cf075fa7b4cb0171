/*
 * Deletes the file or directory at each JunkItem's path, reports each fully removed item through
 * onItemCleaned, and then signals the end with onCleanFinished. When CLEAR_APP_CACHE is granted
 * and the task is not cancelled, it also asks PackageManager, through a reflectively invoked
 * freeStorageAndNotify, to free storage. In that case onCleanFinished comes from
 * CacheClearObserver or from a reflection failure handler. Without the permission, onCleanFinished
 * is called directly after the deletion loop.
 */
package wonder.city.baseutility.utility.cleaner.task;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import wonder.city.baseutility.utility.junk.callback.CleanCallback;
import wonder.city.baseutility.utility.junk.model.JunkItem;

public class CacheDeleteTask extends AsyncTask<ArrayList<JunkItem>, Void, Void> {

    private Context context;
    private CleanCallback callback;

    class CacheClearObserver extends IPackageDataObserver.Stub {

        /**
         * Called once when the freeStorageAndNotify request completes; the success flag is not
         * checked.
         */
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            callback.onCleanFinished();
        }
    }

    public CacheDeleteTask(Context context, CleanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected Void doInBackground(ArrayList<JunkItem>... params) {
        callback.onCleanStarted();

        // Only the first list passed to execute is used.
        ArrayList<JunkItem> items = params[0];
        // The loop walks this copy, so the caller's list can change during the clean without
        // disturbing the iteration.
        ArrayList<JunkItem> itemsCopy = new ArrayList<>();
        itemsCopy.addAll(items);

        boolean hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.CLEAR_APP_CACHE") == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            for (JunkItem item : itemsCopy) {
                if (null == item) continue;

                if (isCancelled()) {
                    break;
                }

                String path = item.getPath();

                File file = !TextUtils.isEmpty(path) ? new File(path) : null;

                if (null != file && file.exists()) {
                    // onItemCleaned fires only when deleteRecursive removes the whole tree, top
                    // entry included.
                    if (deleteRecursive(file)) {
                        callback.onItemCleaned(item);
                    }
                }
            }

            if (!isCancelled()) {
                requestFreeStorage();
            }

        } else {
            for (JunkItem item : itemsCopy) {
                if (null == item) continue;

                if (isCancelled()) {
                    break;
                }

                String path = item.getPath();

                File file = !TextUtils.isEmpty(path) ? new File(path) : null;

                if (null != file && file.exists()) {
                    if (deleteRecursive(file)) {
                        callback.onItemCleaned(item);
                    }
                }
            }

            callback.onCleanFinished();
        }

        return null;
    }

    private void requestFreeStorage() {
        PackageManager pm = context.getPackageManager();
        CacheClearObserver observer = new CacheClearObserver();
        // Long.MAX_VALUE is the largest amount that can be requested.
        final long desiredFreeStorage = Long.MAX_VALUE;

        try {
            // freeStorageAndNotify is reached by reflection. Every failure still calls
            // onCleanFinished so the caller is not left waiting.
            Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            freeStorageAndNotify.invoke(pm, desiredFreeStorage, observer);
        } catch (NoSuchMethodException e) {
            callback.onCleanFinished();
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            callback.onCleanFinished();
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            callback.onCleanFinished();
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. The first
     * child that fails makes it return false, leaving that child's later siblings and the
     * directory in place. For example, with children a and b, a failure on a leaves b untouched. A
     * null argument returns false, and an empty directory is simply deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean deleted = false;
        if (null != fileOrDirectory) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                if (null != children && children.length > 0) {
                    for (String child : children) {
                        // stop at the first child that cannot be deleted
                        if (!deleteRecursive(new File(fileOrDirectory, child))) {
                            return deleted;
                        }
                    }
                }
            }

            deleted = fileOrDirectory.delete();
        }

        return deleted;
    }
}
