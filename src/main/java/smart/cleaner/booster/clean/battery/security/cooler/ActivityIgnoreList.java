/*
 * Lists the apps on the ignore list and lets the user check some of them and remove them. The list
 * loads on a background thread, which stores ignoredApps and sends message 1. ListHandler then
 * hides the spinner on the main thread and builds the adapter. The adapter and the item-click
 * listener share selectedPackages. Removal drops the checked entries, saves the rest as a
 * semicolon-joined string, broadcasts the removed names locally and finishes. The handler and the
 * release thread hold the activity only through WeakReferences.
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
import smart.cleaner.booster.utility.netmanager.FuncReporter;

public class ActivityIgnoreList extends Activity {
    /**
     * Shared with AppListAdapter for drawing the check marks. The contains check on each tap keeps
     * every package in it at most once.
     */
    public ArrayList<String> selectedPackages = new ArrayList<String>();
    private ListView listView;
    private List<AppItem> ignoredApps;
    private AppListAdapter adapter;
    private ImageView loadingView;
    private ListHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        FuncReporter.appendFunc(this, "9");
        selectedPackages = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.whiteList);
        selectedPackages.clear();
        loadingView = (ImageView) findViewById(R.id.app_list_loading);
        handler = new ListHandler(this);
        // Tapping a row toggles its package in selectedPackages and swaps the checkbox drawable.
        // The package name comes from the AppViewHolder that the adapter stores as the row tag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView check = (ImageView) view.findViewById(R.id.appSelected);
                String pkgName = ((AppListAdapter.AppViewHolder) view.getTag()).packageName;
                if (selectedPackages.contains(pkgName)) {
                    selectedPackages.remove(pkgName);
                    check.setImageResource(R.drawable.cb_unchecked);
                } else {
                    selectedPackages.add(pkgName);
                    check.setImageResource(R.drawable.cb_checked);
                }
            }
        });
        Button removeFromWhiteListButton = (Button) findViewById(R.id.removeFromWhiteListButton);
        removeFromWhiteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedCount = selectedPackages.size();
                // An empty selection shows a toast and keeps the screen open, so nothing is saved
                // or broadcast.
                if (selectedCount == 0) {
                    ToastUtil.makeText(ActivityIgnoreList.this,
                            R.string.please_select_apps,
                            Toast.LENGTH_LONG).show();
                } else {
                    String pkgName;
                    // For each selected package, only the first matching entry is removed. The
                    // break also stops the scan right after remove(j) has shifted the later
                    // indices.
                    for (int i = 0; i < selectedCount; ++i) {
                        pkgName = selectedPackages.get(i);
                        for (int j = 0; j < ignoredApps.size(); j++) {
                            AppItem app = ignoredApps.get(j);
                            if (app.getPackageName().equals(pkgName)) {
                                ignoredApps.remove(j);
                                break;
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Example: remaining apps a and b build ";a;b", and substring(1) turns that
                    // into "a;b". An empty list stores "".
                    String installString = "";
                    for (int i = 0; i < ignoredApps.size(); i++) {
                        AppItem app = ignoredApps.get(i);
                        installString += ";";
                        installString += app.getPackageName();
                    }
                    if (!"".equals(installString)) {
                        installString = installString.substring(1);
                    }
                    LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(ActivityIgnoreList.this);
                    Intent intent = new Intent("intent.action.APP_REMOVE");
                    // The broadcast gets a copy of the selection, so clearing selectedPackages in
                    // onDestroy does not change what receivers see.
                    intent.putExtra("PackageName", new ArrayList<String>(selectedPackages));
                    broadcaster.sendBroadcast(intent);
                    AppListLoader.saveIgnoreList(ActivityIgnoreList.this, installString);
                    ActivityIgnoreList.this.finish();
                }
            }
        });
        LinearLayout btnToAdd = (LinearLayout) findViewById(R.id.toAddWhiteList);
        btnToAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen is opened and this one is finished, so going back from it does
                // not return to a stale list.
                Intent intent = new Intent(ActivityIgnoreList.this, ActivityAppList.class);
                startActivity(intent);
                ActivityIgnoreList.this.finish();
            }
        });
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIgnoreList.this.finish();
            }
        });
        AnimationHelper.startLoading(this, loadingView);
        // Loading runs off the main thread. The result reaches the UI only through the handler's
        // message 1, which is the only message that handleMessage acts on.
        new Thread() {
            @Override
            public void run() {
                ignoredApps = AppListLoader.loadIgnoreList(ActivityIgnoreList.this);
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A background thread releases the icons and clears the list; see ItemReleaseThread.
        releaseItems();
        adapter = null;
        listView = null;
        if (selectedPackages != null) {
            selectedPackages.clear();
        }
        if (handler != null) {
            // Dropping pending messages stops a load that finishes late from building an adapter
            // for a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        loadingView.clearAnimation();
        System.gc();
    }

    private void releaseItems() {
        new ItemReleaseThread(this).start();
    }

    /**
     * Releases every icon in ignoredApps and clears the list. It does nothing if the activity has
     * already been collected or the list never loaded.
     */
    public static class ItemReleaseThread extends Thread {
        WeakReference<ActivityIgnoreList> activityRef = null;

        public ItemReleaseThread(ActivityIgnoreList activity) {
            activityRef = new WeakReference<ActivityIgnoreList>(activity);
        }

        @Override
        public void run() {
            ActivityIgnoreList activity = activityRef.get();
            if (activity != null && activity.ignoredApps != null) {
                for (AppItem appItem : activity.ignoredApps) {
                    appItem.releaseIcon();
                }
                activity.ignoredApps.clear();
            }
        }
    }

    public static class ListHandler extends Handler {

        private WeakReference<ActivityIgnoreList> activityRef;

        public ListHandler(ActivityIgnoreList activity) {
            activityRef = new WeakReference<ActivityIgnoreList>(activity);
        }

        /**
         * Message 1 means ignoredApps has been loaded. The adapter is built from that list and
         * from selectedPackages, and it is attached only if onDestroy has not yet set listView to
         * null.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            ActivityIgnoreList activity = activityRef.get();
            if (activity != null) {
                switch (what) {
                    case 1:
                        AnimationHelper.hideView(activity.loadingView);
                        activity.adapter = new AppListAdapter(activity,
                                activity.ignoredApps,
                                activity.selectedPackages);

                        if (activity.listView != null) {
                            activity.listView.setAdapter(activity.adapter);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
