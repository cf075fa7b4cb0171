/*
 * Scans for junk in two background tasks at once, one for system and app caches and one for
 * obsolete APKs, log files and temporary files, and shows the results in an expandable list of
 * five groups with check boxes. Each scan callback becomes a message for scanHandler. The handler
 * keeps running sizes, fills each group's item list by type, and calls refreshScanResults to set
 * group sizes and states. The clean button is made visible only once both scans finish, and it
 * passes checked items through JunkScanner's shared list to ActivityJunkResult. bindViews and
 * initData must run before the adapter is built or any message arrives, because both read the
 * groups and views they set up.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wondercity.giftbox.ActivityLoadingGift;
import com.wondercity.giftbox.helper.GiftBoxIconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.junkscan.StickyLayout;
import smart.cleaner.booster.utility.AnimationHelper;
import smart.cleaner.booster.utility.ClickTimeStore;

import wonder.city.baseutility.utility.SizeFormatter;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.baseutility.utility.junk.helper.IconCache;
import wonder.city.baseutility.utility.junk.helper.IconLoader;
import wonder.city.baseutility.utility.junk.scanner.JunkScanner;
import wonder.city.baseutility.utility.junk.listener.ScanListener;
import wonder.city.baseutility.utility.junk.model.JunkGroup;
import wonder.city.baseutility.utility.junk.model.JunkItem;
import wonder.city.baseutility.utility.cleaner.task.AppCacheScanTask;
import wonder.city.baseutility.utility.cleaner.task.JunkScanTask;
import wonder.city.baseutility.utility.prefs.SharedPrefsStore;
import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.AdRequestController;

public class ActivityJunkCleaner extends Activity {

    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult, which ignores any other code.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    private ImageView backButton;
    private TextView junkSizeText;
    private TextView junkUnitText;
    private TextView totalText;
    private TextView progressPathText;
    private Button cleanButton;
    private ImageView giftBoxView;

    private Animation loadingAnimation;

    private BaseExpandableListAdapter junkAdapter;
    private ExpandableListView junkListView;
    private StickyLayout stickyLayout;

    /**
     * Read once in initData from SharedPrefsStore. When false, onCreate never scans and forwards
     * straight to ActivityJunkResult.
     */
    private boolean isJunkFeatureEnabled;
    private boolean hasStoragePermission;

    /**
     * Set true by either scan's start message and cleared only in refreshScanResults once both
     * scans are done. So with the cache scan finished and the file scan still running it stays
     * true. It blocks group check toggles and a second startScanning.
     */
    private boolean isScanning;
    /**
     * Each flag is set by its own finish message and never reset, so every later
     * refreshScanResults call re-applies that scan's results.
     */
    private boolean isCacheScanDone;
    private boolean isFileScanDone;

    /**
     * Filled by type from the finish messages. Each list is the same object its group holds, so
     * adding to or sorting it here changes what the adapter shows.
     */
    private ArrayList<JunkItem> systemCacheItems;
    private ArrayList<JunkItem> appCacheItems;
    private ArrayList<JunkItem> obsoleteApkItems;
    private ArrayList<JunkItem> logFileItems;
    private ArrayList<JunkItem> tempFileItems;

    // Group states: 5 = empty, 6 = scanning, 7 = all checked, 8 = partly checked, 9 = none checked
    private JunkGroup systemCacheGroup;
    private JunkGroup appCacheGroup;
    private JunkGroup obsoleteApkGroup;
    private JunkGroup logFileGroup;
    private JunkGroup tempFileGroup;

    /**
     * Keys 0 to 4 in display order. The adapter uses the group position as the key, and the clean
     * and selection loops walk keys 0 to size-1, so the keys must stay contiguous from 0.
     */
    private HashMap<Integer, JunkGroup> groupMap;

    /**
     * Recomputed from scratch by updateSelectedSize from the items' checked flags. The per-type
     * sizes below only grow from progress messages and are copied into their groups when that scan
     * finishes.
     */
    private long selectedSize = 0;
    /**
     * Running sum of every progress item's size, including types that match no group. It drives
     * the large header number, not the group totals.
     */
    private long totalJunkSize = 0;
    private long systemCacheSize = 0;
    private long appCacheSize = 0;
    private long obsoleteApkSize = 0;
    private long logFileSize = 0;
    private long tempFileSize = 0;
    private JunkScanTask fileScanTask;
    private AppCacheScanTask cacheScanTask;

    // 4097-4099: cache scan start/progress/finish, 4129-4131: file scan start/progress/finish
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created in a field initializer with no looper given, so it binds to
            // the thread constructing the activity, the main thread. The listeners below post
            // here, so every view and group update runs on that thread.
            switch (msg.what) {
                case 4097:
                    // Both cache groups show the spinning loading icon until the finish message
                    // resets them.
                    isScanning = true;
                    systemCacheGroup.setState(6);
                    appCacheGroup.setState(6);
                    junkAdapter.notifyDataSetChanged();
                    if (progressPathText != null) {
                        progressPathText.setText(R.string.start_scan_cache);
                    }
                    break;
                case 4098:
                    // Only sizes are tallied per item here; the items themselves arrive in bulk
                    // with the finish message. For example, a 3 MB item of type 1 adds 3 MB to
                    // appCacheSize and 3 MB to totalJunkSize.
                    JunkItem cacheItem1 = (JunkItem) msg.obj;
                    int junkType1 = cacheItem1.getType();
                    long junkSize1 = cacheItem1.getSize();
                    if (junkType1 == 1) {
                        appCacheSize = appCacheSize + junkSize1;
                    } else if (junkType1 == 0) {
                        systemCacheSize = systemCacheSize + junkSize1;
                    }
                    totalJunkSize = totalJunkSize + junkSize1;
                    showTotalJunkSize(totalJunkSize);
                    if (progressPathText != null) {
                        progressPathText.setText(getString(R.string.scanning_with_path, cacheItem1.getPackageName()));
                    }
                    break;
                case 4099:
                    // Groups are reset to none checked first, and refreshScanResults then picks
                    // their final state from the item counts.
                    isCacheScanDone = true;
                    systemCacheGroup.setState(9);
                    appCacheGroup.setState(9);
                    // Items are split by type: 0 goes to system cache and 1 to app cache. Any
                    // other type is left out of both lists.
                    ArrayList<JunkItem> cacheItems = (ArrayList<JunkItem>) msg.obj;
                    for (JunkItem cacheItem2 : cacheItems) {
                        int junkType2 = cacheItem2.getType();
                        if (junkType2 == 0) {
                            systemCacheItems.add(cacheItem2);
                        } else if (junkType2 == 1) {
                            appCacheItems.add(cacheItem2);
                        }
                    }
                    refreshScanResults();
                    break;
                case 4129:
                    isScanning = true;
                    obsoleteApkGroup.setState(6);
                    logFileGroup.setState(6);
                    tempFileGroup.setState(6);
                    junkAdapter.notifyDataSetChanged();
                    if (progressPathText != null) {
                        progressPathText.setText(getResources().getString(R.string.start_scan_file));
                    }
                    break;
                case 4130:
                    JunkItem fileItem1 = (JunkItem) msg.obj;
                    long junkSize2 = fileItem1.getSize();
                    int junkType3 = fileItem1.getType();
                    // Types 2, 3 and 4 map to obsolete APKs, log files and temporary files,
                    // matching groupMap keys 2 to 4.
                    if (junkType3 == 2) {
                        obsoleteApkSize = obsoleteApkSize + junkSize2;
                    } else if (junkType3 == 3) {
                        logFileSize = logFileSize + junkSize2;
                    } else if (junkType3 == 4) {
                        tempFileSize = tempFileSize + junkSize2;
                    }
                    totalJunkSize = totalJunkSize + junkSize2;
                    showTotalJunkSize(totalJunkSize);
                    if (progressPathText != null) {
                        progressPathText.setText(getString(R.string.scanning_with_path, fileItem1.getPath()));
                    }
                    break;
                case 4131:
                    isFileScanDone = true;
                    obsoleteApkGroup.setState(9);
                    logFileGroup.setState(9);
                    tempFileGroup.setState(9);
                    ArrayList<JunkItem> fileItems = (ArrayList<JunkItem>) msg.obj;
                    for (JunkItem fileItem2 : fileItems) {
                        int junkType4 = fileItem2.getType();
                        if (junkType4 == 2) {
                            obsoleteApkItems.add(fileItem2);
                        } else if (junkType4 == 3) {
                            logFileItems.add(fileItem2);
                        } else if (junkType4 == 4) {
                            tempFileItems.add(fileItem2);
                        }
                    }
                    // Either finish message may arrive first. refreshScanResults handles each
                    // finished half on its own and runs the completion step only when both flags
                    // are set.
                    refreshScanResults();

                    break;
            }
        }
    };
    /**
     * Only repackages each AppCacheScanTask callback as a scanHandler message with its payload in
     * obj, and leaves all view and state work to the handler.
     */
    private ScanListener cacheScanListener = new ScanListener() {
        @Override
        public void onScanStart() {
            scanHandler.obtainMessage(4097).sendToTarget();
        }

        @Override
        public void onScanProgress(JunkItem cacheItem) {
            Message message = scanHandler.obtainMessage(4098);
            message.obj = cacheItem;
            message.sendToTarget();
        }

        @Override
        public void onScanFinished(ArrayList<JunkItem> cacheItems) {
            Message message = scanHandler.obtainMessage(4099);
            message.obj = cacheItems;
            message.sendToTarget();
        }
    };
    /**
     * Same forwarding as cacheScanListener, using the file scan codes for JunkScanTask.
     */
    private ScanListener fileScanListener = new ScanListener() {
        @Override
        public void onScanStart() {
            scanHandler.obtainMessage(4129).sendToTarget();
        }

        @Override
        public void onScanProgress(JunkItem fileItem) {
            Message message = scanHandler.obtainMessage(4130);
            message.obj = fileItem;
            message.sendToTarget();
        }

        @Override
        public void onScanFinished(ArrayList<JunkItem> fileItems) {
            Message message = scanHandler.obtainMessage(4131);
            message.obj = fileItems;
            message.sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_cleaner);
        StatusBarUtil.setStatusBarColor(this, R.color.end_color_junk_cleaner);
        AdPreloader.preload(this, 1002, 1002, 12610);
        AdRequestController.loadAdsByType(this, 2);
        // Must come before the adapter is built, since the adapter reads groupMap and its click
        // handlers use the bound views.
        bindViews();
        initData();
        junkAdapter = new JunkExpandableAdapter(this, groupMap);
        // The footer is added before setAdapter and disabled so it does not react like a row.
        View footView = LayoutInflater.from(this).inflate(R.layout.footview_of_expandablelistview, null);
        footView.setEnabled(false);
        junkListView.addFooterView(footView);
        junkListView.setAdapter(junkAdapter);

        // When the clean interval has expired, scan now if storage write permission is held, or
        // ask for it and let onRequestPermissionsResult start the scan. Otherwise go to the result
        // screen with ISTIMETOCLEAN false and finish.
        if (isJunkFeatureEnabled) {
            if (!hasStoragePermission) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE_STORAGE_PERMISSION);
            } else {
                startScanning();
            }
        } else {
            Intent intent = getIntent();
            // This branch finishes during onCreate, so the toggle time is recorded here. Removing
            // the extra keeps the same check in onResume from recording a second time if it runs.
            if (intent != null && intent.getBooleanExtra("from_junk_toggle", false)) {
                ClickTimeStore.recordJunkTime(this);
                SharedPrefsStore.recordJunkCleanTime(this);
                intent.removeExtra("from_junk_toggle");
            }
            Intent resultIntent = new Intent(this, ActivityJunkResult.class);
            resultIntent.putExtra("ISTIMETOCLEAN", false);
            startActivity(resultIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        // Records the toggle click once per launch. The extra is removed from the activity's
        // intent after use, so later resumes of the same instance skip this.
        if (intent != null && intent.getBooleanExtra("from_junk_toggle", false)) {
            ClickTimeStore.recordJunkTime(this);
            SharedPrefsStore.recordJunkCleanTime(this);
            intent.removeExtra("from_junk_toggle");
        }
        // The gift box shakes on every resume, not only the first.
        AnimationHelper.shake(giftBoxView);

    }

    @Override
    protected void onDestroy() {
        // Cancels both scan tasks with interruption allowed and drops the references.
        // IconCache.clear pairs with IconCache.init in startScanning.
        if (cacheScanTask != null) {
            cacheScanTask.cancel(true);
            cacheScanTask = null;
        }
        if (fileScanTask != null) {
            fileScanTask.cancel(true);
            fileScanTask = null;
        }
        IconCache.clear();
        super.onDestroy();
    }

    /**
     * System back opens NewMainActivity, while the on-screen back button set in bindViews only
     * calls finish.
     */
    @Override
    public void onBackPressed() {
        openMainActivity(true);
    }

    private void openMainActivity(boolean shouldShowAd) {
        Intent intent = new Intent(this, NewMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing NewMainActivity and drops any activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.imageView_back_junk_cleaner);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        giftBoxView = (ImageView) findViewById(R.id.giftbox);
        GiftBoxIconHelper.bindIcon(giftBoxView);
        // Opens ActivityLoadingGift without finishing, so this screen stays beneath it.
        giftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJunkCleaner.this.startActivity(new Intent(ActivityJunkCleaner.this, ActivityLoadingGift.class));
            }
        });
        junkSizeText = (TextView) findViewById(R.id.textView_junk_size);
        junkUnitText = (TextView) findViewById(R.id.textView_junk_unit);
        totalText = (TextView) findViewById(R.id.textView_total);
        progressPathText = (TextView) findViewById(R.id.textView_progress_path);
        junkListView = (ExpandableListView) findViewById(R.id.expandableListView);
        cleanButton = (Button) findViewById(R.id.button_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked items are appended to the shared clean list held by JunkScanner, which
                // stays available after this activity finishes and is what ActivityJunkResult cleans.
                ArrayList<JunkItem> list = JunkScanner.getInstance().getJunkItems();
                // Walks groups in key order 0 to 4, so the list receives system cache, app cache,
                // APK, log and then temp items, each in its group's sorted order. Null entries are
                // skipped.
                for (int i = 0; i < groupMap.size(); i++) {
                    for (JunkItem cacheItem : groupMap.get(i).getItems()) {
                        if (cacheItem != null && cacheItem.isChecked()) {
                            list.add(cacheItem);
                        }
                    }
                }
                // With nothing added the user gets a toast and stays here. Otherwise the result
                // screen opens with ISTIMETOCLEAN true and this screen finishes.
                if (list.size() == 0) {
                    Toast.makeText(ActivityJunkCleaner.this, R.string.select_empty_warn, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ActivityJunkCleaner.this, ActivityJunkResult.class);
                intent.putExtra("ISTIMETOCLEAN", true);
                startActivity(intent);
                finish();
            }
        });
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        // Returns true only when the list is scrolled fully to the top, meaning the first visible
        // position is 0 and that row's top is not above the list edge. A list scrolled down, or
        // one with no child view, returns false.
        stickyLayout.setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener() {
            @Override
            public boolean giveUpTouchEvent(MotionEvent event) {
                if (junkListView.getFirstVisiblePosition() == 0) {
                    View group = junkListView.getChildAt(0);
                    if (group != null && group.getTop() >= 0) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    private void initData() {
        // Both values are read once per onCreate. A runtime permission grant is handled by
        // onRequestPermissionsResult, not by updating this flag.
        isJunkFeatureEnabled = SharedPrefsStore.isJunkCleanTimeExpired(this);

        hasStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        // One animation instance is shared by every group row shown in the loading state.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        isScanning = false;
        isCacheScanDone = false;
        isFileScanDone = false;
        systemCacheItems = new ArrayList<>();
        appCacheItems = new ArrayList<>();
        obsoleteApkItems = new ArrayList<>();
        logFileItems = new ArrayList<>();
        tempFileItems = new ArrayList<>();
        // Each group starts at size 0, none checked, with its own empty list, so rows can render
        // before any scan message arrives.
        systemCacheGroup = new JunkGroup();
        systemCacheGroup.setName(getResources().getString(R.string.system_cache));
        systemCacheGroup.setSize(0L);
        systemCacheGroup.setState(9);
        systemCacheGroup.setItems(systemCacheItems);
        appCacheGroup = new JunkGroup();
        appCacheGroup.setName(getResources().getString(R.string.app_cache));
        appCacheGroup.setSize(0L);
        appCacheGroup.setState(9);
        appCacheGroup.setItems(appCacheItems);
        obsoleteApkGroup = new JunkGroup();
        obsoleteApkGroup.setName(getResources().getString(R.string.obsolete_apk));
        obsoleteApkGroup.setSize(0L);
        obsoleteApkGroup.setState(9);
        obsoleteApkGroup.setItems(obsoleteApkItems);
        logFileGroup = new JunkGroup();
        logFileGroup.setName(getResources().getString(R.string.log_file));
        logFileGroup.setSize(0L);
        logFileGroup.setState(9);
        logFileGroup.setItems(logFileItems);
        tempFileGroup = new JunkGroup();
        tempFileGroup.setName(getResources().getString(R.string.temp_file));
        tempFileGroup.setSize(0L);
        tempFileGroup.setState(9);
        tempFileGroup.setItems(tempFileItems);
        groupMap = new HashMap<>();
        groupMap.put(0, systemCacheGroup);
        groupMap.put(1, appCacheGroup);
        groupMap.put(2, obsoleteApkGroup);
        groupMap.put(3, logFileGroup);
        groupMap.put(4, tempFileGroup);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_PERMISSION:
                // An empty result array counts as denial. grantResults[0] is compared with 0, the
                // value of PERMISSION_GRANTED. Denial shows a toast and closes the screen.
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    Toast.makeText(this, R.string.permission_deny_warn, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else {
                    startScanning();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Relies on SizeFormatter.format returning the number and the unit separated by one space. For example,
     * "12.5 MB" splits into "12.5" and "MB". Output without a space would leave no second element,
     * and index 1 would throw.
     */
    private void showTotalJunkSize(long size) {
        String sizeString = SizeFormatter.format(size);
        String[] strArray = sizeString.split(" ");
        if (junkSizeText != null && junkUnitText != null) {
            junkSizeText.setText(strArray[0]);
            junkUnitText.setText(strArray[1]);
        }
    }

    /**
     * Sums checked item sizes across keys 0 to 4. For example, a checked 2 MB item and an
     * unchecked 3 MB item give 2 MB, shown through how_much_junk_selected. A total of zero shows
     * no_selection instead.
     */
    private void updateSelectedSize() {
        selectedSize = 0;
        for (int i = 0; i < groupMap.size(); i++) {
            for (JunkItem cacheItem : groupMap.get(i).getItems()) {
                if (cacheItem.isChecked()) {
                    selectedSize = selectedSize + cacheItem.getSize();
                }
            }
        }
        if (progressPathText != null) {
            String selectedText = getString(R.string.how_much_junk_selected, SizeFormatter.format(selectedSize));
            String noSelectionText = getResources().getString(R.string.no_selection);
            progressPathText.setText(selectedSize <= 0 ? noSelectionText : selectedText);
        }
    }

    /**
     * All items checked gives 7, a mix gives 8, and none checked gives 9. An empty group also
     * lands in 9, not 5, because both counts stay 0. For example, 2 checked and 1 unchecked gives
     * 8.
     */
    private void updateGroupCheckState(JunkGroup group) {
        int checkedCount = 0;
        int uncheckedCount = 0;
        for (JunkItem cacheItem : group.getItems()) {
            if (cacheItem.isChecked()) {
                checkedCount = checkedCount + 1;
            } else if (!cacheItem.isChecked()) {
                uncheckedCount = uncheckedCount + 1;

            }
        }
        if (checkedCount > 0 && uncheckedCount == 0) {
            group.setState(7);
        } else if (checkedCount > 0 && uncheckedCount > 0) {
            group.setState(8);
        } else if (checkedCount == 0) {
            group.setState(9);
        }
    }

    private void startScanning() {
        // The guard only covers scans already running. isScanning turns true when a start message
        // is handled, not at this call.
        if (!isScanning) {
            // Prepares the icon cache that getChildView fills and onDestroy clears.
            IconCache.init();
            cacheScanTask = new AppCacheScanTask(this, cacheScanListener);
            // Each task gets its own cached thread pool, so the cache and file scans run at the
            // same time and report through their separate listeners.
            cacheScanTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            fileScanTask = new JunkScanTask(this, fileScanListener);
            fileScanTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);

        }
    }

    private void refreshScanResults() {
        // When both halves are done, each call copies sizes, sets lists and sorts again, so the
        // half that finished first is processed twice.
        if (isCacheScanDone) {
            systemCacheGroup.setSize(systemCacheSize);
            appCacheGroup.setSize(appCacheSize);
            systemCacheGroup.setItems(systemCacheItems);
            appCacheGroup.setItems(appCacheItems);
            // Lists of two or more are sorted by JunkItem's natural ordering. Any non-empty list
            // gets state 7. An empty list gets state 5, which hides the check icon and disables
            // the group toggle.
            if (systemCacheItems.size() > 1) {
                Collections.sort(systemCacheItems);
                systemCacheGroup.setState(7);
            } else if (systemCacheItems.size() == 1) {
                systemCacheGroup.setState(7);
            } else if (systemCacheItems.size() == 0) {
                systemCacheGroup.setState(5);
            }
            if (appCacheItems.size() > 1) {
                Collections.sort(appCacheItems);
                appCacheGroup.setState(7);
            } else if (appCacheItems.size() == 1) {
                appCacheGroup.setState(7);
            } else {
                int i = appCacheItems.size();
                if (i == 0) {
                    appCacheGroup.setState(5);
                }
            }
        }
        if (isFileScanDone) {
            obsoleteApkGroup.setSize(obsoleteApkSize);
            logFileGroup.setSize(logFileSize);
            tempFileGroup.setSize(tempFileSize);
            obsoleteApkGroup.setItems(obsoleteApkItems);
            logFileGroup.setItems(logFileItems);
            tempFileGroup.setItems(tempFileItems);
            // The APK group's state comes from its items' own checked flags through
            // updateGroupCheckState, so it can show partly or none checked. The other groups are
            // set to all checked here.
            if (obsoleteApkItems.size() > 1) {
                Collections.sort(obsoleteApkItems);
                updateGroupCheckState(obsoleteApkGroup);
            } else if (obsoleteApkItems.size() == 1) {
                updateGroupCheckState(obsoleteApkGroup);
            } else if (obsoleteApkItems.size() == 0) {
                obsoleteApkGroup.setState(5);
            }
            if (logFileItems.size() > 1) {
                Collections.sort(logFileItems);
                logFileGroup.setState(7);
            } else if (logFileItems.size() == 1) {
                logFileGroup.setState(7);
            } else if (logFileItems.size() == 0) {
                logFileGroup.setState(5);
            }
            if (tempFileItems.size() > 1) {
                Collections.sort(tempFileItems);
                tempFileGroup.setState(7);
            } else if (tempFileItems.size() == 1) {
                tempFileGroup.setState(7);
            } else if (tempFileItems.size() == 0) {
                tempFileGroup.setState(5);
            }
        }
        // Completion step: scanning ends, updateSelectedSize replaces the scan_finished text with
        // the selected total, and the clean button appears.
        if (isCacheScanDone && isFileScanDone) {
            isScanning = false;
            if (progressPathText != null) {
                progressPathText.setGravity(Gravity.CENTER_HORIZONTAL);
                progressPathText.setText(R.string.scan_finished);
            }
            progressPathText.setGravity(Gravity.CENTER);
            updateSelectedSize();
            cleanButton.setVisibility(View.VISIBLE);
        }
        // Runs on every call, so the list redraws with new states even when only one scan has
        // finished.
        junkAdapter.notifyDataSetChanged();
    }

    /**
     * Reads groupMap directly, so changes made by the handler and the click listeners appear after
     * notifyDataSetChanged. Group positions are the map keys 0 to 4.
     */
    class JunkExpandableAdapter extends BaseExpandableListAdapter {

        private Context context;
        private HashMap<Integer, JunkGroup> groupMap;

        public JunkExpandableAdapter(Context context, HashMap<Integer, JunkGroup> groupMap) {
            this.context = context;
            this.groupMap = groupMap;
        }

        @Override
        public int getGroupCount() {
            return groupMap.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null item list counts as zero children.
            return groupMap.get(groupPosition).getItems() != null ? groupMap.get(groupPosition).getItems().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupMap.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupMap.get(groupPosition).getItems().get(childPosition);
        }

        /**
         * Ids are plain positions, and hasStableIds returns false, so the list does not rely on
         * ids across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            final JunkGroup group = groupMap.get(groupPosition);
            int state = group.getState();
            // Rows are recycled. A new row is inflated only when none is offered, and its views
            // are kept in a GroupViewHolder set as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_junk_group, parent, false);
                holder = new GroupViewHolder();
                holder.dividerView = convertView.findViewById(R.id.top_divider_view);
                holder.typeImage = (ImageView) convertView.findViewById(R.id.imageView_group_type);
                holder.nameText = (TextView) convertView.findViewById(R.id.textView_group_name);
                holder.indicatorImage = (ImageView) convertView.findViewById(R.id.imageView_group_indicator);
                holder.sizeText = (TextView) convertView.findViewById(R.id.textView_group_size);
                holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.layout_group_check);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.imageView_group_check);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The type icon depends only on position, matching the key order in groupMap.
            switch (groupPosition) {
                case 0:
                    holder.typeImage.setImageResource(R.drawable.icon_group_sys_cache);
                    break;
                case 1:
                    holder.typeImage.setImageResource(R.drawable.icon_group_cache);
                    break;
                case 2:
                    holder.typeImage.setImageResource(R.drawable.icon_group_apk);
                    break;
                case 3:
                    holder.typeImage.setImageResource(R.drawable.icon_group_log);
                    break;
                case 4:
                    holder.typeImage.setImageResource(R.drawable.icon_group_temp);
                    break;
            }
            holder.nameText.setText(group.getName());
            if (isExpanded) {
                holder.indicatorImage.setImageResource(R.drawable.icon_uncollapse);
            } else {
                holder.indicatorImage.setImageResource(R.drawable.icon_collapse);

            }
            long size = group.getSize();
            // A size of zero shows the no_junk string. That covers both an empty finished group
            // and a group still at its initial size.
            holder.sizeText.setText(size == 0 ? getResources().getString(R.string.no_junk) : SizeFormatter.format(size));
            // State sets the visuals. 5 hides the check icon and keeps the size. 6 hides the size
            // and spins the loading icon. 7, 8 and 9 stop any animation and show the on, part and
            // off icons.
            switch (state) {
                case 5:
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.checkImage.clearAnimation();
                    holder.checkImage.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    holder.sizeText.setVisibility(View.INVISIBLE);
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.checkImage.setImageResource(R.drawable.icon_check_loading);
                    holder.checkImage.startAnimation(loadingAnimation);
                    break;
                case 7:
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.checkImage.clearAnimation();
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.checkImage.setImageResource(R.drawable.icon_check_on);
                    break;
                case 8:
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.checkImage.clearAnimation();
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.checkImage.setImageResource(R.drawable.icon_check_part);
                    break;
                case 9:
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.checkImage.clearAnimation();
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.checkImage.setImageResource(R.drawable.icon_check_off);
                    break;
            }
            // Ignored while any scan runs and for an empty group. From all checked (7) it unchecks
            // every item and goes to 9. From 8 or 9 it checks every item and goes to 7.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isScanning && group.getState() != 5) {
                        if (group.getState() == 7) {
                            group.setState(9);
                            for (JunkItem cacheItem : group.getItems()) {
                                cacheItem.setChecked(false);
                            }
                        } else {
                            group.setState(7);
                            for (JunkItem cacheItem2 : group.getItems()) {
                                cacheItem2.setChecked(true);
                            }
                        }
                        updateSelectedSize();
                        junkAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * Child rows are recycled through a ChildViewHolder tag, the same way as group rows.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final JunkGroup group = groupMap.get(groupPosition);
            final JunkItem cacheItem = group.getItems().get(childPosition);
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_junk_child, parent, false);
                holder = new ChildViewHolder();
                holder.dividerView = convertView.findViewById(R.id.bottom_divider_view);
                holder.typeImage = (ImageView) convertView.findViewById(R.id.imageView_child_type);
                holder.nameText = (TextView) convertView.findViewById(R.id.textView_child_name);
                holder.adviceText = (TextView) convertView.findViewById(R.id.textView_child_advice);
                holder.sizeText = (TextView) convertView.findViewById(R.id.textView_child_size);
                holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.layout_child_check);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.imageView_child_check);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Cache groups (0 and 1) load the app icon by package name, and the APK group (2)
            // reads the icon from the APK file. Both cache the bitmap under the item path and fall
            // back to apk_img when fitToView returns null. Log and temp groups use fixed icons.
            switch (groupPosition) {
                case 0:
                case 1:
                    Bitmap icon = IconCache.get(cacheItem.getPath());
                    if (icon == null) {
                        icon = IconLoader.loadAppIcon(context, cacheItem.getPackageName());
                        IconCache.put(cacheItem.getPath(), icon);
                    }
                    Bitmap fittedIcon = IconLoader.fitToView(icon, holder.typeImage);
                    if (fittedIcon == null) {
                        holder.typeImage.setImageResource(R.drawable.apk_img);
                    } else {
                        holder.typeImage.setImageBitmap(fittedIcon);
                    }
                    break;

                case 2:
                    Bitmap iconApk = IconCache.get(cacheItem.getPath());
                    if (iconApk == null) {
                        iconApk = IconLoader.loadApkIcon(context, cacheItem.getPath());
                        IconCache.put(cacheItem.getPath(), iconApk);
                    }
                    Bitmap fittedApkIcon = IconLoader.fitToView(iconApk, holder.typeImage);
                    if (fittedApkIcon == null) {
                        holder.typeImage.setImageResource(R.drawable.apk_img);
                    } else {
                        holder.typeImage.setImageBitmap(fittedApkIcon);
                    }
                    break;
                case 3:
                    holder.typeImage.setImageResource(R.drawable.icon_child_log);
                    break;
                case 4:
                    holder.typeImage.setImageResource(R.drawable.icon_child_temp);
                    break;
            }
            holder.nameText.setText(cacheItem.getName());
            holder.adviceText.setText(cacheItem.getAdvice());
            holder.sizeText.setText(SizeFormatter.format(cacheItem.getSize()));
            // Set on every bind because a recycled row still shows the previous item's check
            // image.
            holder.checkImage.setImageResource(cacheItem.isChecked() ? R.drawable.icon_check_on : R.drawable.icon_check_off);
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles one item, then works out the group's state, the selected total and
                    // the redraw again. Unlike the group toggle, this path does not check
                    // isScanning.
                    cacheItem.setChecked(!cacheItem.isChecked());
                    updateGroupCheckState(group);
                    updateSelectedSize();
                    junkAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds a group row's views so a recycled row skips findViewById.
     */
    class GroupViewHolder {
        RelativeLayout checkLayout;
        ImageView checkImage;
        View dividerView;
        ImageView indicatorImage;
        TextView nameText;
        TextView sizeText;
        ImageView typeImage;

        GroupViewHolder() {
        }
    }

    /**
     * Holds a child row's views, including the advice text, so a recycled row skips findViewById.
     */
    class ChildViewHolder {
        RelativeLayout checkLayout;
        ImageView checkImage;
        View dividerView;
        TextView nameText;
        TextView sizeText;
        ImageView typeImage;
        TextView adviceText;

        ChildViewHolder() {
        }
    }
}
