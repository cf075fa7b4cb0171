/*
 * Lets the user pick installed apps and add them to a stored ignore list. onCreate starts a worker
 * thread that loads the installed apps into appItems and then sends message 1 to AppListHandler,
 * which hides the loading view and binds an AppListAdapter to the same selectedPackages list. Row
 * taps toggle a package in selectedPackages and swap its checkbox image. The add button merges the
 * selection with the stored list, saves it, opens ActivityIgnoreList, finishes and broadcasts the
 * selected packages. onDestroy hands icon release to a separate thread and drops any pending
 * handler messages.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.ui.AppListAdapter;
import smart.cleaner.booster.custom.views.ToastUtil;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;

public class ActivityAppList extends Activity {

    private ListView appListView;
    private AppListAdapter adapter;

    private List<AppItem> appItems;
    private ImageView loadingView;
    /**
     * Package names in tap order; the adapter receives this same list instance, not a copy.
     */
    private ArrayList<String> selectedPackages = new ArrayList<String>();
    private AppListHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_apps);
        appListView = (ListView) findViewById(R.id.allAppList);
        selectedPackages.clear();
        loadingView = (ImageView) findViewById(R.id.app_list_loading);
        // Created on the UI thread in onCreate, so the handler's messages are handled on that
        // thread's looper.
        handler = new AppListHandler(this);

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView appSelected = (ImageView) view.findViewById(R.id.appSelected);
                // The package name is read from the row's view holder tag, not looked up in
                // appItems by position.
                String packageName = ((AppListAdapter.AppViewHolder)view.getTag()).packageName;
                // Tapping a selected row removes it and tapping any other row adds it, so the list
                // never holds a name twice.
                if (selectedPackages.contains(packageName)) {
                    selectedPackages.remove(packageName);
                    appSelected.setImageResource(R.drawable.cb_unchecked);
                } else {
                    selectedPackages.add(packageName);
                    appSelected.setImageResource(R.drawable.cb_checked);
                }
            }
        });

        Button addAllButton = (Button) findViewById(R.id.addToWhiteListButton);
        addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String joinedPackages ="";
                int size = selectedPackages.size();
                // With nothing selected, only a toast is shown and nothing is saved or broadcast.
                if (size == 0) {
                    ToastUtil.makeText(ActivityAppList.this, R.string.please_select_apps, Toast.LENGTH_LONG).show();
                    return;
                }
                // Each name gets a leading ";", so the string always starts with one extra
                // separator; the size check above guarantees it is there to strip.
                for (int i = 0; i< size; i++) {
                    joinedPackages = joinedPackages + ";" + selectedPackages.get(i);
                }

                // Merge the newly selected packages with the stored ignore list
                List<String> ignoredList = AppListLoader.getIgnoredPackages(ActivityAppList.this);
                // A null stored list just means only the new selection is saved.
                if (ignoredList != null) {
                    for (int i = 0; i < ignoredList.size(); i++) {
                        joinedPackages = joinedPackages + ";" + ignoredList.get(i);
                    }
                }
                // Example: selected ["a","b"] and stored ["c"] give ";a;b;c", which becomes
                // "a;b;c". The installed list leaves out stored packages, so none is added twice.
                joinedPackages = joinedPackages.substring(1);
                AppListLoader.saveIgnoreList(ActivityAppList.this,  joinedPackages);

                Intent intent = new Intent(ActivityAppList.this, ActivityIgnoreList.class);
                startActivity(intent);
                finish();
                // A copy of the selection goes into the extra, so the clear in onDestroy after
                // finish() cannot empty the list that receivers read.
                LocalBroadcastManager.getInstance(ActivityAppList.this)
                        .sendBroadcast(new Intent("intent.action.APP_ADD").putExtra("PackageName", new ArrayList<String>(selectedPackages)));
            }
        });
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The animation keeps running until message 1 reaches the handler and hides the view.
        AnimationHelper.startLoading(this, loadingView);
        // Loading runs off the UI thread; appItems is only read by the handler after the message
        // this thread sends once it is assigned.
        new Thread() {
            public void run() {
                appItems = AppListLoader.getInstalledApps(ActivityAppList.this);
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Started before the fields are cleared; the releaser reaches appItems through a weak
        // reference to this activity.
        startCleanupThread();
        appListView = null;
        adapter = null;
        if (selectedPackages != null) {
            selectedPackages.clear();
        }

        if (handler != null) {
            // Removes a pending message 1, so no adapter is built for a destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
        System.gc();
    }


    private void startCleanupThread() {
        new ListItemReleaser(this).start();
    }

    /**
     * Holds the activity weakly so the thread does not keep it alive; if it was already collected,
     * nothing is released.
     */
    public static class ListItemReleaser extends Thread {
        WeakReference<ActivityAppList> activityRef = null;

        public  ListItemReleaser(ActivityAppList activity) {
            activityRef = new WeakReference<ActivityAppList>(activity);
        }

        @Override
        public void run() {
            ActivityAppList activity = activityRef.get();
            if (activity != null) {
                // appItems is still null if the loader thread has not finished.
                if (activity.appItems != null) {
                    for (AppItem item : activity.appItems) {
                        item.releaseIcon();
                    }
                    activity.appItems.clear();
                }
            }
        }
    }

    public static class AppListHandler extends Handler {

        private WeakReference<ActivityAppList> activityRef;

        public AppListHandler(ActivityAppList activity) {
            activityRef = new WeakReference<ActivityAppList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            ActivityAppList activity = activityRef.get();
            if (activity != null) {
                switch (what) {
                    // app list finished loading
                    case 1:
                        AnimationHelper.hideView(activity.loadingView);
                        // The adapter is built only here, once loading is done, from the loaded
                        // items and the shared selection list.
                        activity.adapter = new AppListAdapter(activity, activity.appItems, activity.selectedPackages);
                        // appListView is null once onDestroy has run, and then no adapter is set.
                        if (activity.appListView != null) {
                            activity.appListView.setAdapter(activity.adapter);
                        }
                        break;
                }
            }
        }
    }
}
