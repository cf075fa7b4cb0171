/*
 * Lists apps whose memory can be freed and starts a boost on the chosen ones. onCreate may
 * redirect to a usage-access guide or the short boost screen. A background thread then loads apps
 * using a stored per-app memory map, sorts them by size and moves ignored packages to the end.
 * Next it posts MSG_LIST_LOAD, and MemBoostHandler uses that to build the adapter and show the
 * count. The boost button runs a background memory clean and startBoost, which opens the
 * transition screen, boosts through the accessibility service and floating window, or shows a tip
 * popup. Selected apps reach the next screen through ActivityFMemBoost_TransLine.preloadedApps.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.AppBoostAdapter;
import smart.cleaner.booster.custom.ui.AppItem;
import smart.cleaner.booster.custom.ui.DividerItemDecoration;
import smart.cleaner.booster.custom.ui.ItemSlideAnimator;
import smart.cleaner.booster.custom.views.AccessibilityTipPopup;
import smart.cleaner.booster.custom.views.ToastUtil;
import smart.cleaner.booster.usage.UsageAccess;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.FloatWindow;
import smart.cleaner.booster.utility.MemBoostLauncher;
import smart.cleaner.booster.utility.SizeDescendingComparator;

import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.AdRequestController;
import wonder.city.baseutility.utility.BoostChecker;
import wonder.city.baseutility.utility.SettingsUtil;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.custom.views.LoadingRotate.LoadingView;
import wonder.city.baseutility.utility.device.MemoryInfoUtil;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.baseutility.utility.usage.UsageLogger;

public class ActivityMemBoost extends AppCompatActivity {


    String tag = ActivityMemBoost.class.getSimpleName();

    private View whiteListView;

    private TextView numberText;
    private Button boostButton;
    /**
     * Written by the loader thread and read on the main thread by the handler, startBoost and
     * boostMemory.
     */
    private List<AppItem> appInfos;
    private AppBoostAdapter appAdapter;
    /**
     * The same list object is handed to AppBoostAdapter, so the loader's clear and addAll change
     * what the adapter sees.
     */
    private List<String> ignoredPackages = new ArrayList<>();
    private RecyclerView appList;
    private MemBoostHandler memHandler;
    private LoadingView loadingView;
    /**
     * Filled from the adapter's getUnselectedItems in startBoost; every boost path reads it from
     * here or through the static preloadedApps field.
     */
    private List<AppItem> selectedApps;
    /**
     * Starts empty and is replaced by the parsed stored string when one exists. It is passed to
     * the app loader and to every memory-clean call.
     */
    private HashMap<String, Integer> appMemoryMap = new HashMap<String, Integer>();

    private AccessibilityOpenReceiver accessibilityReceiver;
    private View boostInfoView;
    private TextView slowDownText;
    private TextView statusText;
    LocalBroadcastManager broadcastManager;
    PackageChangeReceiver packageReceiver;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_boost);
        StatusBarUtil.setStatusBarColor(this, R.color.gradientEndColor);

        // The receiver is registered before checkUsageAccess. finish() there does not end onCreate
        // early, so the rest of setup still runs and onDestroy can unregister both receivers.
        registerAccessibilityReceiver(this);

        checkUsageAccess();

        AdPreloader.preload(this, 1001, 1001, 12610);
        AdRequestController.loadAdsByTypeAndMode(this, 1, 4900);

        UsageLogger.recordFunction(this, "64");

        Toolbar toolbar = (Toolbar)findViewById(com.google.android.gms.R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.appbar_layout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });
        numberText = (TextView)findViewById(R.id.numberTxt);
        statusText = (TextView)findViewById(R.id.status);
        slowDownText = (TextView)findViewById(R.id.slow_down_phone);

        boostInfoView = findViewById(R.id.boost_info);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Fades and shrinks the info block twice as fast as the bar collapses. For
                // example, with a scroll range of 300 an offset of -75 gives 1 - 0.25 × 2 = 0.5,
                // and an offset of -150 gives 0.
                float alpha = 1.0f - ((float)Math.abs(offset) / appBarLayout.getTotalScrollRange()) * 2f;
                boostInfoView.setScaleX(alpha);
                boostInfoView.setScaleY(alpha);
                boostInfoView.setAlpha(alpha);
            }
        });

        initAppSettings(this);

        whiteListView = findViewById(R.id.white_list);
        whiteListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMemBoost.this, ActivityIgnoreList.class);
                ActivityMemBoost.this.startActivity(intent);
            }
        });

        loadingView = (LoadingView)findViewById(com.google.android.gms.R.id.progressBar);
        appList = (RecyclerView)findViewById(R.id.applist);

        boostButton = (Button)findViewById(R.id.boostBtn);
        memHandler = new MemBoostHandler(this);

        String appMemMapStr = SettingsUtil.loadStoredList(this);
        // When nothing is stored, the empty map from the field initializer is kept.
        if (appMemMapStr != null)
        {
            appMemoryMap = SettingsUtil.parseMap(appMemMapStr);
        }

        boostButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UsageLogger.recordFunction(ActivityMemBoost.this,"63");
                // The memory clean runs on its own thread, while startBoost runs straight away on
                // the main thread; neither waits for the other.
                boostMemory();
                startBoost(true);
            }
        });

        LinearLayoutManager lm = new LinearLayoutManager(this);
        appList.setLayoutManager(lm);
        appList.setItemAnimator(new ItemSlideAnimator());

        appList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                getResources().getDimensionPixelSize(R.dimen.list_item_divider_height),
                getResources().getColor(R.color.DividerColor)));

        // loading apps in an async way.
        new Thread()
        {
            @Override public void run()
            {
                // Apps are loaded only when the list is still empty, and the default white-list
                // packages are added to it through AppListLoader.addApp.
                if ((appInfos == null) || (appInfos.size() == 0))
                {
                    appInfos = AppListLoader.loadApps(ActivityMemBoost.this, appMemoryMap, true);

                    // handle default white list
                    List<String> defaultList = MemBoostLauncher.getPackageNames();
                    defaultList.addAll(SettingsUtil.getExtraWhiteList(ActivityMemBoost.this));
                    for (String s : defaultList)
                    {
                        AppListLoader.addApp(appInfos, s);
                    }
                }
                // Sorting happens before the ignored split, so each group keeps its size order.
                Collections.sort(appInfos, new SizeDescendingComparator());

                // The ignored list is cleared and refilled on every run, so it matches the stored
                // setting even if the app list was already loaded.
                ignoredPackages.clear();
                List<String> names = AppListLoader.getIgnoredPackages(ActivityMemBoost.this);
                if ((names != null) && (names.size() != 0))
                {
                    ignoredPackages.addAll(names);
                }

                // Stable partition by size. For example, sorted [A 300, B 200, C 100] with B
                // ignored becomes [A, C, B].
                if ((appInfos != null) && (appInfos.size() != 0) && (ignoredPackages.size() != 0))
                {
                    /**
                     * move ignore packages to the end of the list.
                     */
                    List<AppItem> ignoredAppItems = new ArrayList<>();
                    List<AppItem> otherAppItems = new ArrayList<>();
                    for (AppItem item: appInfos) {
                        String packageName = item.getPackageName();
                        if (ignoredPackages.contains(packageName)) {
                            ignoredAppItems.add(item);
                        } else {
                            otherAppItems.add(item);
                        }
                    }
                    appInfos.clear();
                    appInfos.addAll(otherAppItems);
                    appInfos.addAll(ignoredAppItems);
                    otherAppItems.clear();
                    ignoredAppItems.clear();
                }

                // Handing off to the handler moves the view updates to the main thread after all
                // list work above has finished.
                memHandler.sendEmptyMessage(MemBoostHandler.MSG_LIST_LOAD);
            }
        }.start();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        packageReceiver = new PackageChangeReceiver();
        // Local broadcasts only. Both add and remove actions go to the same receiver, which passes
        // the action on to the adapter.
        IntentFilter excludeFilter = new IntentFilter("intent.action.APP_ADD");
        excludeFilter.addAction("intent.action.APP_REMOVE");
        broadcastManager.registerReceiver(packageReceiver, excludeFilter);
    }

    /**
     * Starts a new thread on each call. Above Lollipop MR1 only cleanMemory runs. On older
     * versions cleanMemoryLegacy runs, followed by cleanMemory as well when the app list is empty.
     */
    public void boostMemory()
    {
        new Thread()
        {
            public void run()
            {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    SettingsUtil.cleanMemory(
                            ActivityMemBoost.this,
                            1024,
                            true,
                            appMemoryMap
                    );
                } else
                {
                    SettingsUtil.cleanMemoryLegacy(
                            ActivityMemBoost.this,
                            1024,
                            true,
                            appMemoryMap
                    );
                    if(appInfos.size()==0){
                        SettingsUtil.cleanMemory(
                                ActivityMemBoost.this,
                                1024,
                                true,
                                appMemoryMap
                        );
                    }
                }
            }
        }.start();
    }

    private void checkUsageAccess() {
        // no usage access otherwise no use.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && !UsageAccess.hasUsageAccess(getApplicationContext())) {
            Intent intent = new Intent(this, ActivityOpenUsageAccessGuide.class);
            intent.putExtra("key_usage_from", 1);
            this.startActivity(intent);
            finish();
            return;
        }

        // When the full boost should not be shown, it opens the short boost screen with
        // "extra_j_s" set and closes this one.
        if(!BoostChecker.shouldShowFullBoost(this)){
            Intent intent = new Intent(this, ActivityFMemBoost_TransLine.class);
            intent.putExtra("extra_j_s", true);
            startActivity(intent);
            finish();
        }
    }


    private void initAppSettings(Context context) {
        // A persisted flag makes the app-list preparation run only once, across launches.
        if(!SettingsUtil.isAppListPrepared(context)){
            AppListLoader.prepare(context);
            SettingsUtil.setAppListPrepared(context);
        }
    }

    @Override protected void onResume()
    {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null)
        {
            // The extra is removed once it has been read, so a later resume of the same intent
            // does not see it again. onNewIntent swaps in new intents for this check.
            boolean launchedByBoost = intent.getBooleanExtra("from_boost_toggle", false);
            if (launchedByBoost)
            {
                intent.removeExtra("from_boost_toggle");
            }
        }
    }

    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ArrayList<String> packages = intent.getStringArrayListExtra("PackageName");
            // Broadcasts with no package list are ignored, and so are broadcasts that arrive
            // before the list has loaded and the adapter exists.
            if (packages != null && packages.size() != 0) {
                if (appAdapter != null) {
                    appAdapter.updateSelection(packages, action);
                }
            }
        }
    }

    @Override protected void onDestroy() {
        // The package receiver is unregistered from the local manager and the accessibility
        // receiver from the activity, matching how each was registered.
        broadcastManager.unregisterReceiver(packageReceiver);
        unregisterReceiver(accessibilityReceiver);
        super.onDestroy();
    }


    private void boostWithAccessibility()
    {
        // Stores the current available memory in the static MemoryInfoUtil field before the boost
        // starts.
        MemoryInfoUtil.availMem = MemoryInfoUtil.getAvailableMemory(this);

        // Puts the service in mode 1, then starts the floating window over the selected apps.
        MyAccessibilityService.setMode(1);
        FloatWindow.start(ActivityMemBoost.this, selectedApps, false);
    }

    /**
     * Needs a non-empty list and at least one selected app. Below API 16, or when useAccessibility
     * is false, it opens the boost screen directly. Otherwise the order is: the skip setting, then
     * an enabled accessibility service, then the tip popup, then the boost screen.
     */
    private void startBoost(boolean useAccessibility)
    {
        if (appInfos == null || appInfos.size() == 0)
        {
            Toast toast = ToastUtil.makeText(ActivityMemBoost.this,
                    R.string.no_app_to_boost_text, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The boost counter is updated only when this list is non-empty; an empty selection ends
        // with a toast and changes nothing.
        selectedApps = appAdapter.getUnselectedItems();
        if ((selectedApps == null) || (selectedApps.size() == 0))
        {
            Toast.makeText(ActivityMemBoost.this, R.string.please_select_apps, Toast.LENGTH_LONG).show();
            return;
        } else
        {
            SharedPrefsStore.updateBoostTimes(this, false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !useAccessibility) {
            openBoostScreen();
            return;
        }

        // Refreshes the service before asking the system whether it is enabled, so the branch
        // below uses the current state.
        MyAccessibilityService.refresh();
        boolean serviceEnabled = SettingsUtil.isAccessibilityServiceEnabled(this, MyAccessibilityService.class.getCanonicalName());

        if (SettingsUtil.shouldSkipAccessibility(this)) {
            openBoostScreen();
        } else if (serviceEnabled) {
            boostWithAccessibility();
        } else if (SettingsUtil.canShowAccessibilityTip(ActivityMemBoost.this) && SettingsUtil.isAccessibilityTipEnabled(ActivityMemBoost.this)) {
            /**
             * share selected apps to transLine.
             */
            ActivityFMemBoost_TransLine.preloadedApps = selectedApps;
            // The popup instance is not kept. The selected apps reach the next screen through the
            // static field assigned just above.
            new AccessibilityTipPopup(ActivityMemBoost.this);
        } else {
            openBoostScreen();
            return;
        }
    }

    private void openBoostScreen(){
        // The apps are passed through a static field, not in the intent, so the next screen reads
        // whatever list is stored there last.
        ActivityFMemBoost_TransLine.preloadedApps = selectedApps;
        Intent intent = new Intent(ActivityMemBoost.this, ActivityFMemBoost_TransLine.class);
        intent.putExtra("extra_c_f_ex", false);
        startActivity(intent);
        finish();
    }

    /**
     * When the service's open action arrives, it brings this screen back to the front. It also
     * finishes any activity started for result with request code 99, then reruns startBoost with
     * the accessibility path allowed.
     */
    private class AccessibilityOpenReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent launch = new Intent(context, ActivityMemBoost.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance, which receives the intent
            // through onNewIntent instead of being recreated.
            launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launch);
            ActivityMemBoost.this.finishActivity(99);
            startBoost(true);
        }
    }

    private void registerAccessibilityReceiver(Context context) {
        accessibilityReceiver = new AccessibilityOpenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyAccessibilityService.ACTION_OPEN);
        // Registered on the activity context, unlike the package receiver, which uses the local
        // broadcast manager.
        registerReceiver(accessibilityReceiver, filter);
    }


    private void boostAfterPermission() {
        // Reached from the handler's MSG_PERMISSION_GRANTED case; it boosts first and then records
        // the "65" function event.
        boostWithAccessibility();
        UsageLogger.recordFunction(this,"65");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // let onResume read the extras of the new intent
        setIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        returnToMain(true);
    }

    private void returnToMain(boolean fromBackPress)
    {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    private static class MemBoostHandler extends Handler
    {

        public static final int MSG_LIST_LOAD = 1;
        public static final int MSG_PERMISSION_GRANTED = 6;
        private WeakReference<ActivityMemBoost> activityRef;

        public MemBoostHandler(ActivityMemBoost activity)
        {
            activityRef = new WeakReference<ActivityMemBoost>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int flag = msg.what;
            final ActivityMemBoost activity = activityRef.get();
            if (activity == null)
            {
                return;
            }
            switch (flag)
            {
                case MSG_LIST_LOAD:
                    activity.loadingView.setVisibility(View.GONE);
                    activity.appList.setVisibility(View.VISIBLE);
                    activity.whiteListView.setVisibility(View.VISIBLE);

                    // The adapter gets the same appInfos and ignoredPackages lists that the loader
                    // filled, not copies made here.
                    activity.appAdapter = new AppBoostAdapter(activity, activity.appInfos, activity.ignoredPackages);
                    activity.appList.setAdapter(activity.appAdapter);

                    int appCount = activity.appInfos.size();
                    activity.statusText.setVisibility(View.GONE);
                    activity.numberText.setVisibility(View.VISIBLE);
                    activity.slowDownText.setVisibility(View.VISIBLE);
                    activity.numberText.setText(String.valueOf(appCount));
                    // With apps present, after 500 ms the button becomes visible and scales its
                    // width from 0.5 to 1 over 200 ms. With none, it stays hidden.
                    if (appCount != 0) {
                        activity.boostButton.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                ObjectAnimator anim = ObjectAnimator.ofFloat(activity.boostButton, "scaleX", 0.5f, 1f);
                                anim.setDuration(200);
                                anim.setInterpolator(new LinearInterpolator());
                                anim.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public final void onAnimationStart(Animator animation) {
                                        activity.boostButton.setVisibility(View.VISIBLE);
                                        activity.boostButton.setScaleX(0.5f);
                                    }
                                });
                                anim.start();
                            }} , 500);
                    } else {
                        activity.boostButton.setVisibility(View.GONE);
                    }
                    break;
                case MSG_PERMISSION_GRANTED:
                    activity.boostAfterPermission();
                    break;
            }
        }
    }
}
