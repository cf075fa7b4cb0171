/*
 * Builds the home screen: a RAM readout with a touchable boost ball, a three-column function grid,
 * a tool list and an end-side navigation drawer, each list backed by a plain item list and its
 * adapter. onCreate reads startup state into flags and then builds the views and drawer from those
 * flags. Later resumes compare fresh readings with the stored "last" copies, and they change list
 * contents or highlights only when a value differs. Grid, list and drawer clicks are dispatched by
 * title string id or by feature enum to other screens or to settings toggles. A broadcast receiver
 * registered at startup and removed in onDestroy brings this screen back to the front.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wondercity.giftbox.ActivityLoadingGift;

import java.util.ArrayList;
import java.util.List;

import activity.fivestars.FiveStarsHelper;
import com.mellador.charger.util.ChargeUtil;
import com.mellador.charger.util.SmartChargingUtil;
import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.FunctionGridAdapter;
import smart.cleaner.booster.custom.ui.ToolItem;
import smart.cleaner.booster.custom.ui.ToolListAdapter;
import smart.cleaner.booster.custom.views.ToastUtil;
import smart.cleaner.booster.notification.cleaner.NotifCleanerHelper;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.AppListLoader;
import smart.cleaner.booster.utility.ClickTimeStore;
import smart.cleaner.booster.utility.FixedNotificationService;
import smart.cleaner.booster.utility.FloatWindow;
import smart.cleaner.booster.utility.MemBoostLauncher;
import smart.cleaner.booster.utility.netmanager.FuncReporter;
import smart.cleaner.booster.utility.netmanager.LockScreenService;

import wonder.city.ads.AdCounter;
import wonder.city.ads.AdPrefs;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.ads3.NativeAdLoader;
import wonder.city.baseutility.utility.ShortcutUtil;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.custom.navigation.NavAdapter;
import wonder.city.baseutility.utility.custom.navigation.NavFeature;
import wonder.city.baseutility.utility.custom.navigation.NavItem;
import wonder.city.baseutility.utility.device.DeviceInfoProvider;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.share.ShareHelper;
import wonder.city.utility.AnalyticsUtil;

public class NewMainActivity extends Activity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private LinearLayout moreButton;
    /**
     * Registered in initStartup and unregistered in onDestroy, so the two calls must stay paired
     * over the activity's lifetime.
     */
    private RestartReceiver restartReceiver;

    private ImageView giftsBox;
    private ImageView boostBall;
    private ListView toolList;
    private TextView ramText;

    private LinearLayout adContainer;
    private FrameLayout combineAdContainer;
    private ToolListAdapter toolAdapter;
    private GridView functionGrid;
    private FunctionGridAdapter functionAdapter;

    private NavAdapter drawerAdapter;
    /**
     * Backs the drawer adapter; it is filled once in setupDrawerItems, so later changes to one of
     * its items need drawerAdapter.notifyDataSetChanged to show.
     */
    private final List<NavItem> drawerItems = new ArrayList<>();

    /**
     * Written on the background thread in refreshRam and read on the UI thread; it keeps its
     * previous value when no device info provider is available.
     */
    private int ramPercent;
    /**
     * Set to true in initStartup so the first onStart loads only the RAM value and the first
     * onResume skips the full refresh, because the views were just built from the same readings;
     * onResume clears it, so every later resume refreshes everything.
     */
    private boolean skipRefresh;
    private boolean charging;
    /**
     * Last smart-charging state the tool list was built for; refreshCharging changes the list only
     * when the current state differs from it.
     */
    private boolean wasCharging;
    private boolean notifCleanEnabled;
    private boolean notifPending;
    private boolean notifRecommended;
    /**
     * Snapshot compared with notifPending so the tool list and the drawer red dot are redrawn only
     * on a change.
     */
    private boolean lastNotifPending;
    private boolean boosterActive;
    /**
     * Snapshot compared with boosterActive so the grid highlight is redrawn only when the state
     * flips.
     */
    private boolean lastBoosterActive;
    private boolean junkDetected;
    private List<ToolItem> functionItems = new ArrayList<ToolItem>();
    private NavItem featureItem = null;
    private NavItem notifFeatureItem = null;
    private final List<ToolItem> toolItems = new ArrayList<ToolItem>();
    /**
     * Kept as a reference so refreshCharging can remove the same object from toolItems when
     * charging becomes enabled.
     */
    private ToolItem chargeItem;
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms after it and only shows
     * the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Starts at 0, so the first refreshAds call always loads ads.
     */
    private long lastAdTime = 0;

    private InterstitialAdLoader interstitialLoader = new InterstitialAdLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        StatusBarUtil.setStatusBarColor(this, R.color.main_blue);
        initStartup();
        bindViews();
        setupDrawer();
        createShortcutIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only true on the first start after onCreate; this loads the RAM value while onResume
        // skips its refresh for that cycle.
        if (skipRefresh) refreshRam();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before refreshAds on each resume; showInterstitialIfDue also resets the shared ad
        // counter every time.
        showInterstitialIfDue();
        refreshAds();

        com.facebook.appevents.AppEventsLogger.activateApp(this);

        AnimationHelper.shake(giftsBox);

        // Refreshes RAM, notification and charging state on every resume except the first one
        // after creation.
        if (!skipRefresh) {
            refreshRam();
            refreshStates();
            refreshCharging();
        }
        skipRefresh = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.facebook.appevents.AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The accessibility service is left in place while a boost is running so the boost can
        // finish after this screen is gone.
        if (!FloatWindow.isBoosting) {
            MyAccessibilityService.release();
        }
        // Unregisters the receiver that initStartup registered; the activity must not outlive that
        // registration.
        unregisterReceiver(restartReceiver);

        InterstitialAdLoader.releaseAll();
        System.gc();
        System.runFinalization();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including back, while a boost is running, so the screen cannot be
        // left mid-boost.
        if (FloatWindow.isBoosting) {
            return true;
        }

        // An open drawer takes the back press first and is only closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit: a press at 10,000 ms shows the toast and
            // stores that time, and a press at 11,500 ms (1,500 ms later) finishes the activity; a
            // press at 13,000 ms would show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                FuncReporter.appendFunc(this, "28");
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the one delivered when RestartReceiver
        // brings this existing instance to the top.
        setIntent(intent);
    }

    private void refreshRam() {
        // Memory is read on a worker thread, and the text is set through runOnUiThread because
        // views may only be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                DeviceInfoProvider provider = DeviceInfoProvider.getInstance(NewMainActivity.this);
                if (provider != null) {
                    long totalMemory = provider.getTotalMemory(NewMainActivity.this);
                    // The product is formed in long before dividing, so the percentage is not
                    // truncated: total 4,000,000,000 and available 1,000,000,000 give
                    // 3,000,000,000 × 100 / 4,000,000,000 = 75.
                    long usedMemoryPercent = (totalMemory
                            - provider.getAvailableMemory(NewMainActivity.this))
                            * 100 / totalMemory;
                    ramPercent = (int) usedMemoryPercent;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tail = getString(R.string.ram_default);
                        // The percentage is shown followed by the ram_default string.
                        ramText.setText(ramPercent + tail);
                    }
                });
            }
        }.start();
    }

    private void refreshCharging() {
        // The charge tool item is offered only while smart charging is off, so its presence tracks
        // the negation of this flag.
        charging = SmartChargingUtil.isEnabled(NewMainActivity.this);
        if (wasCharging != charging) {
            // Charging was turned off elsewhere, so a fresh charge item is appended to the end of
            // the list; when it was turned on, the stored item is removed by reference.
            if (!charging) {
                chargeItem = new ToolItem();
                chargeItem.setIcon(R.drawable.tool_charge);
                chargeItem.setTitle(R.string.smart_charging);
                chargeItem.setDescription(R.string.tool_charge_desc);
                toolItems.add(chargeItem);
            } else {
                toolItems.remove(chargeItem);
            }
            // The list height is fixed from the item count, so it must be recomputed whenever
            // items are added or removed, before the adapter is notified.
            updateToolListHeight();
            toolAdapter.notifyDataSetChanged();
            wasCharging = charging;
        }
    }

    private void refreshAds() {
        long now = System.currentTimeMillis();
        // Native ads are reloaded at most once per 30 s, however often the screen resumes.
        if (now - lastAdTime < 30000L) return;
        lastAdTime = now;
        // Loads a native ad into one of the two containers; the numeric arguments are passed
        // through unchanged to the ad loader.
        NativeAdLoader.showInto(this, combineAdContainer, adContainer, 18, 12610);
    }

    private void refreshStates() {
        // Reads both expiry flags again; only the booster flag drives the grid highlight here.
        junkDetected = SharedPrefsStore.isJunkCleanTimeExpired(this);
        boosterActive = ClickTimeStore.isJunkTimeExpired(this);

        if (lastBoosterActive != boosterActive) {
            lastBoosterActive = boosterActive;
            // The highlight is keyed by the junk cleaner title id, so the grid item must keep that
            // title.
            functionAdapter.setHighlight(boosterActive, R.string.junk_cleaner);
            functionAdapter.notifyDataSetChanged();
        }

        // counts changes that also affect the drawer list
        long drawerChanges = 0;
        // Notification state is tracked only on devices where notification cleaning is supported;
        // otherwise no notification item exists in the tool list or drawer.
        if (notifCleanEnabled) {
            // Pending means the helper's static notification list is non-empty at this moment.
            notifPending = NotifCleanerHelper.notifications.size() != 0;
            if (notifPending != lastNotifPending) {
                lastNotifPending = notifPending;
                toolAdapter.setHighlightAndMode(notifPending, R.string.notif_clean_title);
                toolAdapter.notifyDataSetChanged();
                // The drawer item exists only when notification cleaning was supported at startup,
                // hence the null check.
                if (notifFeatureItem != null) {
                    notifFeatureItem.showRedDot = notifPending;
                }
                drawerChanges = drawerChanges + 1L;
            }
        }

        // The drawer adapter is refreshed once, and only when an item it shows actually changed.
        if (drawerChanges > 0L) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    private void initStartup() {
        FiveStarsHelper.init(this);
        AdPrefs.getFirstLaunchTime(this);
        SharedPrefsStore.incrementLaunchTimes(this);
        // Reports a launch event through the function reporter; the code string is passed as is.
        FuncReporter.appendFunc(this, "1");
        // Must run before any broadcast can arrive and before onDestroy, which unregisters
        // restartReceiver unconditionally.
        registerRestartReceiver(this);
        startService(new Intent(this, LockScreenService.class).setAction("com.smart.cleaner.booster.clean.receiver.startservice"));
        // Consumed by the first onStart and onResume; see the skipRefresh field.
        skipRefresh = true;
        boosterActive = ClickTimeStore.isJunkTimeExpired(this);
        // Each "last" snapshot starts equal to its current value, so the first refreshStates
        // reacts only to changes made after launch.
        lastBoosterActive = boosterActive;
        junkDetected = SharedPrefsStore.isJunkCleanTimeExpired(this);
        notifCleanEnabled = NotifCleanerHelper.isSupported(this);
        notifPending = (NotifCleanerHelper.notifications.size() != 0);
        lastNotifPending = notifPending;
        // Recommended only when access is not granted and the notification cleaner was never
        // clicked: access false with 0 clicks gives true, while access granted or any click count
        // above 0 gives false.
        notifRecommended = NotifCleanerHelper.isAccessGranted(this) || ClickTimeStore.getNotificationCleanClicks(this) != 0 ? false : true;
        charging = SmartChargingUtil.isEnabled(this);
        wasCharging = charging;

        // With the fixed notification option on, the home time is recorded and the notification
        // service is started 1000 ms later on the main thread's handler; a failure to start is
        // logged instead of crashing startup.
        if (SharedPrefsStore.getFixedNotifOption(this)) {
            ClickTimeStore.recordHomeTime(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(NewMainActivity.this, FixedNotificationService.class);
                        startService(intent);
                    } catch (Exception e) {
                        AnalyticsUtil.logException(NewMainActivity.this, "mainactivity_remote", e.toString());
                    }
                }
            }, 1000L);
        }
    }

    private void bindViews() {
        giftsBox = (ImageView) findViewById(R.id.gifts_box);
        boostBall = (ImageView) findViewById(R.id.boost_ball);
        ramText = (TextView) findViewById(R.id.tv_ram);
        functionGrid = (GridView) findViewById(R.id.gv_function);
        toolList = (ListView) findViewById(R.id.lv_main_tools);
        adContainer = (LinearLayout) findViewById(R.id.fbAdContainer);
        combineAdContainer = (FrameLayout) findViewById(R.id.combineAdContainer);

        // The gift box icon is set up before its click listener is attached and before onResume
        // starts its shake animation.
        com.wondercity.giftbox.view.GiftBoxIcon.setup(giftsBox);

        // Set click listener for gifts_box ImageView
        giftsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMainActivity.this, ActivityLoadingGift.class);
                startActivity(intent);
            }
        });

        // The boost ball uses a touch listener rather than a click listener so it can animate the
        // press and the release.
        boostBall.setOnTouchListener(new BallTouchListener());
        // Both builders need the startup flags, so they run after initStartup and after the views
        // above are found.
        setupFunctionGrid();
        setupToolList();
    }

    private void setupToolList() {
        if (notifCleanEnabled) {
            ToolItem notifItem = new ToolItem();
            // The red icon marks the item when notifications are pending or when the cleaner has
            // never been used and has no access.
            if (notifPending || notifRecommended) {
                notifItem.setIcon(R.drawable.tool_noti_red);
            } else {
                notifItem.setIcon(R.drawable.tool_noti);
            }
            notifItem.setTitle(R.string.notif_clean_title);
            notifItem.setDescription(R.string.notif_clean_recommend_module_desc);
            toolItems.add(notifItem);
        }

        ToolItem bigFileItem = new ToolItem();
        bigFileItem.setTitle(R.string.big_files);
        bigFileItem.setDescription(R.string.big_file_recom_desc);
        bigFileItem.setIcon(R.drawable.tool_big_file);
        toolItems.add(bigFileItem);

        // Smart charging already on means there is nothing to offer, so the charge item is added
        // only when it is off.
        if (!charging) {
            chargeItem = new ToolItem();
            chargeItem.setIcon(R.drawable.tool_charge);
            chargeItem.setTitle(R.string.smart_charging);
            chargeItem.setDescription(R.string.charge_description);
            toolItems.add(chargeItem);
        }

        // Sized before the adapter is attached so the list fits all rows from its first layout.
        updateToolListHeight();
        toolAdapter = new ToolListAdapter(this, toolItems);
        toolList.setAdapter(toolAdapter);
        toolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToolItem item = (ToolItem) parent.getItemAtPosition(position);
                // Items are told apart by their title string id, so each title here must match the
                // id set when the item was built.
                switch (item.getTitle()) {
                    case R.string.big_files:
                        Intent bigFileIntent = new Intent(NewMainActivity.this, ActivityBigFile.class);
                        startActivity(bigFileIntent);
                        break;
                    case R.string.smart_charging:
                        // Marks the new state as already seen, so the next refreshCharging finds
                        // no change and does not touch the list again.
                        wasCharging = true;
                        Toast.makeText(NewMainActivity.this, R.string.charge_enabled, Toast.LENGTH_SHORT).show();
                        SmartChargingUtil.enable(NewMainActivity.this);
                        // Removes the clicked item itself, which is the same object held in
                        // chargeItem.
                        toolItems.remove(item);
                        updateToolListHeight();
                        toolAdapter.notifyDataSetChanged();
                        break;
                    case R.string.notif_clean_title:
                        openNotifCleaner();
                        break;
                }
            }
        });
    }

    private void updateToolListHeight() {
        int itemSize = toolItems.size();
        // Each row takes the item height plus 1 px, so 3 items with a 60 px dimen give 3 × 61 =
        // 183 px for the list.
        int totalHeight = itemSize * (getResources().getDimensionPixelSize(R.dimen.tool_item_h) + 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        toolList.setLayoutParams(params);
    }

    private void setupFunctionGrid() {
        ToolItem junkItem = new ToolItem();
        // The junk icon is red only when both expiry checks hold.
        if (junkDetected && boosterActive) {
            junkItem.setIcon(R.drawable.function_junk_red);
        } else {
            junkItem.setIcon(R.drawable.function_junk);
        }
        junkItem.setTitle(R.string.junk_cleaner);
        functionItems.add(junkItem);
        ToolItem tempItem = new ToolItem();
        tempItem.setIcon(R.drawable.function_temperature);
        tempItem.setTitle(R.string.cpu_cooler);
        functionItems.add(tempItem);
        ToolItem batteryItem = new ToolItem();
        batteryItem.setIcon(R.drawable.function_battery);
        batteryItem.setTitle(R.string.battery_saver);
        functionItems.add(batteryItem);
        updateFunctionGridHeight();

        functionAdapter = new FunctionGridAdapter(this, functionItems);
        functionGrid.setAdapter(functionAdapter);
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToolItem item = (ToolItem) parent.getItemAtPosition(position);
                Intent intent;
                // Grid clicks are dispatched by title id; both the battery and the CPU screens get
                // the same boolean extra set to false.
                switch (item.getTitle()) {
                    case R.string.battery_saver:
                        intent = new Intent(NewMainActivity.this, ActivityBatterySave.class);
                        intent.putExtra("extra_c_f_ex", false);
                        startActivity(intent);
                        break;
                    case R.string.cpu_cooler:
                        intent = new Intent(NewMainActivity.this, ActivityCpuAnalyse.class);
                        intent.putExtra("extra_c_f_ex", false);
                        startActivity(intent);
                        break;
                    case R.string.junk_cleaner:
                        intent = new Intent(NewMainActivity.this, ActivityJunkCleaner.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void updateFunctionGridHeight() {

        int size = functionItems.size();

        // three items per row
        int rows = (int) Math.ceil(size / 3.0);
        // Uses the item width dimen as the row height, so each cell is laid out as tall as it is
        // wide.
        int totalHeight = rows * getResources().getDimensionPixelSize(R.dimen.function_item_width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        functionGrid.setLayoutParams(params);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        moreButton = (LinearLayout) findViewById(R.id.more);
        setupDrawerItems();
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FuncReporter.appendFunc(NewMainActivity.this, "10");
                // Opens the drawer from the end edge, the same edge onKeyDown checks and closes.
                drawerLayout.openDrawer(Gravity.END);
                ClickTimeStore.incrementMainMenuClicks(NewMainActivity.this);
            }
        });
    }

    private void setupDrawerItems() {

        // Built from the same startup flags as the tool list, so the notification entry appears in
        // both or in neither.
        if (notifCleanEnabled) {
            // The last argument sets the red dot from notifRecommended; refreshStates and
            // openNotifCleaner later update showRedDot directly.
            notifFeatureItem = new NavItem(NavFeature.Feature_NotificationCleaner, R.string.notif_clean_title, R.drawable.icon_notification_cleaner, notifRecommended);
            drawerItems.add(notifFeatureItem);
        }
        drawerItems.add(new NavItem(NavFeature.Feature_BigFileClean, R.string.big_files, R.drawable.icon_big_file));
        drawerItems.add(new NavItem(NavFeature.Feature_ShortCut, R.string.popup_menu_shotcut, R.drawable.icon_boost_shortcut));
        if (FiveStarsHelper.shouldShowRate(this)) {
            drawerItems.add(new NavItem(NavFeature.Feature_RateApp, R.string.five_star_rate, R.drawable.icon_five_stars_nav));
        }
        // A divider entry with no title or icon separates the tool entries from the app entries
        // below it.
        drawerItems.add(new NavItem(NavFeature.Feature_Divider, 0, 0));
        drawerItems.add(new NavItem(NavFeature.Feature_Feedback, R.string.popup_menu_feedback, R.drawable.icon_feedback_nav));
        drawerItems.add(new NavItem(NavFeature.Feature_Setting, R.string.settings, R.drawable.icon_setting_nav));
        drawerItems.add(new NavItem(NavFeature.Feature_Share_Me, R.string.popup_menu_share_me, R.drawable.icon_share_me_nav));
        drawerItems.add(new NavItem(NavFeature.Feature_Privacy, R.string.popup_menu_privacy, R.drawable.icon_privacy_policy));
        View header = getLayoutInflater().inflate(R.layout.drawer_header, drawerList, false);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.drawer_header_icon_margin);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.nav_header_bottom);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.nav_header_top);
        int topPaddingAdjusted;

        // Looks up the platform's status bar height dimen by name; a result of 0 means the dimen
        // was not found and the fixed top padding is used.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            topPaddingAdjusted = bottomPadding + getResources().getDimensionPixelSize(resourceId);
        } else {
            topPaddingAdjusted = topPadding;
        }

        // From KitKat on, the header's top padding is the bottom padding plus the status bar
        // height (or the fixed top value); before KitKat it is just the bottom padding.
        header.setPadding(horizontalPadding,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
                        bottomPadding :
                        topPaddingAdjusted,
                horizontalPadding,
                bottomPadding);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // position 0 in the list.
        drawerList.addHeaderView(header);
        drawerAdapter = new NavAdapter(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavItem navItem = (NavItem) parent.getItemAtPosition(position);
                // A click on the header returns the header's null data item, so it is ignored
                // here.
                if (navItem == null) return;
                // Dispatches on the item's feature enum; the toggle cases flip a stored setting to
                // its opposite, and the rest open a screen or run an action.
                switch (navItem.feature) {
                    case Feature_SmartCharger:
                        ClickTimeStore.incrementSmartChargingClicks(NewMainActivity.this);
                        if (SmartChargingUtil.isEnabled(NewMainActivity.this)) {
                            SmartChargingUtil.disable(NewMainActivity.this);
                        } else {
                            SmartChargingUtil.enable(NewMainActivity.this);
                        }
                        break;
                    case Feature_ChargeReportSetting:
                        boolean showReport = ChargeUtil.isChargeReportEnabled(NewMainActivity.this);
                        ChargeUtil.setChargeReportEnabled(NewMainActivity.this, !showReport);
                        break;
                    case Feature_AutoOptimize:
                        boolean autoOptimize = SharedPrefsStore.getAutoOptimizeOption(NewMainActivity.this);
                        SharedPrefsStore.setAutoOptimizeOption(NewMainActivity.this, !autoOptimize);
                        break;
                    case Feature_BatterySaver:
                        Intent batteryIntent = new Intent(NewMainActivity.this, ActivityBatterySave.class);
                        batteryIntent.putExtra("extra_c_f_ex", false);
                        startActivity(batteryIntent);
                        break;
                    case Feature_CPUCooler:
                        Intent tempIntent = new Intent(NewMainActivity.this, ActivityCpuAnalyse.class);
                        tempIntent.putExtra("extra_c_f_ex", false);
                        startActivity(tempIntent);
                        break;
                    case Feature_JunkCleaner:
                        Intent junkIntent = new Intent(NewMainActivity.this, ActivityJunkCleaner.class);
                        startActivity(junkIntent);
                        break;
                    case Feature_BigFileClean:
                        Intent bigFileIntent = new Intent(NewMainActivity.this, ActivityBigFile.class);
                        startActivity(bigFileIntent);
                        break;
                    case Feature_NotificationCleaner:
                        openNotifCleaner();
                        break;
                    case Feature_ShortCut:
                        AppListLoader.addShortcut(NewMainActivity.this);
                        break;
                    case Feature_RateApp:
                        FiveStarsHelper.showRateDialog(NewMainActivity.this);
                        break;
                    case Feature_Setting:
                        Intent settingsIntent = new Intent(NewMainActivity.this, ActivitySettings.class);
                        startActivity(settingsIntent);
                        break;
                    case Feature_Feedback:
                        Intent feedbackIntent = new Intent(NewMainActivity.this, ActivityFeedback.class);
                        startActivity(feedbackIntent);
                        break;
                    case Feature_Share_Me:
                        // The drawer is closed before the share sheet opens, so it is already shut
                        // on return.
                        drawerLayout.closeDrawer(Gravity.END);
                        ShareHelper.shareApp(NewMainActivity.this);
                        break;
                    case Feature_Privacy:
                        Intent privacyIntent = new Intent(NewMainActivity.this, ActivityPrivacy.class);
                        privacyIntent.putExtra("URL", "http://policy.example/2018/06/privacy-policy.html?m=1");
                        startActivity(privacyIntent);
                        break;
                }
            }
        });
    }

    /**
     * Opens the notification cleaner and returns whether it is supported; it does nothing when
     * unsupported.
     */
    private boolean openNotifCleaner() {

        if (notifCleanEnabled) {
            // Goes straight to the cleaned-messages screen only when notification access is
            // granted and the cleaner is switched on; otherwise it opens the setup screen.
            if (NotifCleanerHelper.isAccessGranted(this) && NotifCleanerHelper.isNotifCleanEnabled(this)) {
                Intent cleanIntent = new Intent(NewMainActivity.this, ActivityNotifCleanMsg.class);
                cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cleanIntent);
            } else {
                Intent openIntent = new Intent(NewMainActivity.this, ActivityNotifiCleanOpen.class);
                startActivity(openIntent);
            }
            // The first visit with nothing pending clears the one-time recommendation, removing
            // the highlight and the drawer red dot; pending notifications keep them.
            if (!notifPending && notifRecommended) {
                toolAdapter.setHighlightAndMode(false, R.string.notif_clean_title);
                toolAdapter.notifyDataSetChanged();
                if (notifFeatureItem != null) {
                    notifFeatureItem.showRedDot = false;
                    drawerAdapter.notifyDataSetChanged();
                }
                notifRecommended = false;
            }
            // The click count feeds the notifRecommended check at the next launch, so one click
            // ends the recommendation for later launches too.
            ClickTimeStore.incrementNotificationCleanClicks(NewMainActivity.this);
        }
        return notifCleanEnabled;
    }

    /**
     * Returns true for every event so it keeps getting the whole gesture; the boost starts on any
     * release, while the press animation runs only when the touch starts inside the ball's circle.
     */
    private class BallTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (AnimationHelper.isTouchInsideCircle(v, event)) {
                        AnimationHelper.animatePress(v, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    AnimationHelper.animatePress(v, false);
                    MemBoostLauncher.startMemBoost(NewMainActivity.this);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    AnimationHelper.animatePress(v, false);
                    break;
            }
            return true;
        }
    }

    public void createShortcutIfNeeded() {
        // A stored flag makes the launcher shortcut be created once, not on every onCreate.
        if (!ShortcutUtil.isShortcutCreated(this)) {
            ShortcutUtil.createShortcut(this, ActivitySplash.class, R.string.app_name, R.drawable.ic_launcher, "entryshortcutaction");
            ShortcutUtil.setShortcutCreated(this);
        }
    }

    private boolean showInterstitialIfDue() {
        // Recreates the loader if it is missing, so the call below never runs on a null loader.
        if (interstitialLoader == null) {
            interstitialLoader = new InterstitialAdLoader();
        }
        boolean shown = false;

        // An interstitial is requested only when the counter equals exactly 7; the counter is then
        // reset to 0 on every call, so 7 must be reached between two resumes.
        switch (AdCounter.count) {
            case 7:
                shown = interstitialLoader.loadWithPlacement(this, 1007, 1006);
                break;
        }
        AdCounter.count = 0;
        return shown;
    }

    private void registerRestartReceiver(Context context) {
        restartReceiver = new RestartReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for a single custom action; the receiver is registered on the context passed in,
        // which is this activity.
        filter.addAction("com.smart.cleaner.booster.clean.openaccessibility");
        context.registerReceiver(restartReceiver, filter);
    }

    private class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // CLEAR_TOP with SINGLE_TOP brings this screen to the front and reuses the existing
            // instance, which then receives the intent in onNewIntent.
            Intent mIntent = new Intent(context, NewMainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(mIntent);

            // Finishes any activity this one started for a result with that request code.
            finishActivity(99);

        }
    }
}
