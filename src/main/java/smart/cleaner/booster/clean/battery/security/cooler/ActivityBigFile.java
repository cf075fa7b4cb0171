/*
 * Scans the media store for large video, audio and document files and shows them as three
 * categories with storage totals. onCreate builds the three FileCategory objects around lists
 * taken from FileRepository, then either starts FileScanTask or asks for the external-storage
 * write permission and starts the scan once it is granted. The task marks every category as
 * scanning on the UI thread, runs the three cursor queries in the background, which append
 * matching rows to those lists, and then calls refreshCategories(2), delayed when needed so the
 * scanning state stays visible for at least 1.5 seconds. refreshCategories sets each category's
 * status from its list size and has updateStats recompute the header figures and the bar, while
 * stopScan cancels the task and any pending timer and clears FileRepository.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.BigFileAdapter;

import wonder.city.ads.manager.AdPreloader;
import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.bigfile.model.BigFileItem;
import wonder.city.baseutility.utility.bigfile.model.FileCategory;
import wonder.city.baseutility.utility.bigfile.util.FileFilter;
import wonder.city.baseutility.utility.bigfile.util.FileRepository;
import wonder.city.baseutility.utility.bigfile.customview.CategoryBar;
import wonder.city.baseutility.utility.SizeFormatter;
import wonder.city.baseutility.utility.StorageInfo;
import wonder.city.baseutility.utility.StorageUtil;
import wonder.city.baseutility.utility.StatusBarUtil;
import wonder.city.utility.AnalyticsUtil;

public class ActivityBigFile extends Activity {
    /**
     * Set true at the end of each onResume, so the interstitial is only tried from the second
     * resume onward.
     */
    private boolean wasResumed = false;
    /**
     * True from initCategories until the end of the first onResume, which makes that first resume
     * skip its refresh.
     */
    private boolean initialLoad;
    /**
     * Holds the last result of loadWithPlacement; once it is true, no further interstitial
     * attempts are made by this instance.
     */
    private boolean adShown;
    private InterstitialAdLoader interstitialAd;
    /**
     * Null until startScan and again after stopScan; onResume reads its status to avoid refreshing
     * while rows are still being appended.
     */
    private FileScanTask scanTask;
    /**
     * Carries the delayed final refresh; onPostExecute replaces it and stopScan cancels it, so at
     * most one refresh is pending at a time.
     */
    private Timer timer;
    /**
     * Assigned on the UI thread in onPreExecute, before doInBackground runs, because every query
     * method reads it.
     */
    private ContentResolver contentResolver;
    private TextView sizeView;
    private TextView unitView;
    private TextView otherSizeView;
    private TextView freeSizeView;
    private CategoryBar categoryBar;
    private RecyclerView recyclerView;
    private BigFileAdapter adapter;
    /**
     * Holds video, audio and document in that order; the adapter displays it and updateStats sums
     * the files of every entry.
     */
    private List<FileCategory> categories;
    private FileCategory videoCategory;
    private FileCategory audioCategory;
    private FileCategory documentCategory;
    /**
     * Lists taken from FileRepository; the background queries append to them, and
     * refreshCategories(2) reads their sizes.
     */
    private ArrayList<BigFileItem> videoFiles;
    private ArrayList<BigFileItem> audioFiles;
    private ArrayList<BigFileItem> documentFiles;
    /**
     * Read once in initCategories; after a grant, onRequestPermissionsResult starts the scan
     * directly rather than updating this flag.
     */
    private boolean hasPermission;

    /**
     * Runs the three media-store queries off the UI thread, bracketed by the scanning refresh
     * before them and the finished refresh after them.
     */
    class FileScanTask extends AsyncTask<Void, Void, Void> {
        private long startTime;
        private long endTime;
        private Context context;

        /**
         * The timestamps stay zero until onPreExecute sets startTime; only their difference in
         * onPostExecute is used.
         */
        private FileScanTask(Context context) {
            this.context = context;
            startTime = 0L;
            endTime = 0L;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contentResolver = context.getContentResolver();
            startTime = System.currentTimeMillis();
            // Switches all three categories to status 0 and redraws the list before any query
            // runs.
            refreshCategories(1);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each query has its own try, so an IllegalStateException from one cursor is logged
            // under its own key and the remaining queries still run. Any other exception type is
            // not caught here.
            try {
                queryVideos();
            } catch (IllegalStateException e) {
                AnalyticsUtil.logException(context, "bigfilecursor_video", e.toString());
            }
            try {
                queryAudio();
            } catch (IllegalStateException e) {
                AnalyticsUtil.logException(context, "bigfilecursor_audio", e.toString());
            }
            try {
                queryDocuments();
            } catch (IllegalStateException e) {
                AnalyticsUtil.logException(context, "bigfilecursor_document", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            endTime = System.currentTimeMillis();
            // Keep the scanning state visible for at least 1.5 seconds
            long timeDelta = 1500L - (endTime - startTime);
            // For example, a scan that took 400 ms gives a timeDelta of 1100, so the refresh is
            // scheduled 1100 ms later. A scan of 2000 ms gives -500, and the refresh happens
            // immediately.
            if (timeDelta > 0L) {
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the refresh is posted back
                        // to the UI thread, because it touches views and the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCategories(2);
                            }
                        });
                    }
                };
                // Cancels an earlier timer before a new one is created, so two delayed refreshes
                // cannot both fire.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(timerTask, timeDelta);
            } else {
                refreshCategories(2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_file);
        StatusBarUtil.setStatusBarColor(ActivityBigFile.this, R.color.applock_bg_green);
        findViewById(R.id.title_bar_big_file).setBackgroundResource(R.color.applock_bg_green);
        initViews();
        initCategories();
        AdPreloader.preload(this, 1002, 1002, 12610);
        // The adapter must exist before any scan starts, because refreshCategories calls
        // notifyDataSetChanged on it, and it needs the list built by initCategories.
        adapter = new BigFileAdapter(this, categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Without the permission, nothing is scanned until onRequestPermissionsResult receives
        // request code 1.
        if (hasPermission) {
            startScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    private void initViews() {
        ((TextView)findViewById(R.id.title)).setText(R.string.big_files);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sizeView = ((TextView)findViewById(R.id.size_big));
        unitView = ((TextView)findViewById(R.id.size_unit));
        otherSizeView = ((TextView)findViewById(R.id.text_other));
        freeSizeView = ((TextView)findViewById(R.id.text_free));
        categoryBar = ((CategoryBar)findViewById(R.id.category_bar));
        recyclerView = ((RecyclerView)findViewById(R.id.recyclerView));
    }

    private void initCategories() {
        // Called before the three lists are fetched; stopScan calls it again when the screen is
        // left.
        FileRepository.clear();
        initialLoad = true;
        hasPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        videoFiles = FileRepository.getVideos();
        audioFiles = FileRepository.getAudios();
        documentFiles = FileRepository.getDocuments();
        videoCategory = new FileCategory();
        videoCategory.setTitle(getString(R.string.Video));
        videoCategory.setAdvice(getString(R.string.video_advice));
        videoCategory.setIconRes(R.drawable.icon_type_video);
        videoCategory.setFiles(videoFiles);
        // Starts at status 1, the same value refreshCategories(2) later gives a category whose
        // list is empty.
        videoCategory.setStatus(1);
        audioCategory = new FileCategory();
        audioCategory.setTitle(getString(R.string.Audio));
        audioCategory.setAdvice(getString(R.string.audio_advice));
        audioCategory.setIconRes(R.drawable.icon_type_audio);
        audioCategory.setFiles(audioFiles);
        audioCategory.setStatus(1);
        documentCategory = new FileCategory();
        documentCategory.setTitle(getString(R.string.Document));
        documentCategory.setAdvice(getString(R.string.document_advice));
        documentCategory.setIconRes(R.drawable.icon_type_document);
        documentCategory.setFiles(documentFiles);
        documentCategory.setStatus(1);
        categories = new ArrayList<>();
        categories.add(videoCategory);
        categories.add(audioCategory);
        categories.add(documentCategory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate and is skipped, because the scan refreshes when it
        // finishes. Later resumes recompute status and totals from the current lists, unless a
        // scan is still filling them.
        if (!initialLoad && (scanTask == null || scanTask.getStatus() == AsyncTask.Status.FINISHED)) {
            refreshCategories(2);
        }

        // From here on, onResume may refresh, provided no scan is running.
        initialLoad = false;
        // The first resume, which comes straight after onCreate, is excluded by wasResumed. Later
        // resumes keep trying until one load call returns true.
        if (wasResumed && !adShown) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAdLoader();
            }
            adShown = interstitialAd.loadWithPlacement(this, 1002, 1002);
        }
        wasResumed = true;
    }

    private void startScan() {
        scanTask = new FileScanTask(this);
        // Each scan runs on a new cached thread pool instead of AsyncTask's default serial
        // executor.
        scanTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Sums the sizes of every listed big file and splits used space into those files and
     * everything else. For example, total 64 GB, free 20 GB and listed files of 4 GB give other =
     * 64 − 20 − 4 = 40 GB. The bar's full value is the total, with segment 0 holding 4 GB and
     * segment 1 holding 40 GB.
     */
    private void updateStats() {
        StorageInfo storageInfo = StorageUtil.getStorageInfo(this);
        long total = storageInfo.total;
        long free = storageInfo.free;
        long totalSize = 0L;
        for (int categoryIdx = 0; categoryIdx < categories.size(); categoryIdx++) {
            ArrayList<BigFileItem> files = categories.get(categoryIdx).getFiles();
            // Sums over a copy of each category's list, so the loop itself walks a list the scan
            // cannot append to.
            ArrayList<BigFileItem> fileList = new ArrayList<>();
            fileList.addAll(files);
            for (BigFileItem file : fileList) {
                totalSize += file.getSize();
            }
        }

        long other = storageInfo.total - storageInfo.free - totalSize;
        // Requires SizeFormatter to separate number and unit with a space, so that parts[1]
        // exists. The number goes into the large text view and the unit into the small one.
        String[] parts = SizeFormatter.format(totalSize).split(" ");
        String size = parts[0];
        String unit = parts[1];
        String otherSize = SizeFormatter.format(other);
        String freeSize = SizeFormatter.format(free);
        String totalSizeStr = SizeFormatter.format(total);
        sizeView.setText(size);
        unitView.setText(unit);
        otherSizeView.setText(getString(R.string.single_result, otherSize, totalSizeStr));
        freeSizeView.setText(getString(R.string.single_result, freeSize, totalSizeStr));
        // Color index 0 (yellow) pairs with category value 0, the big files, and index 1 (green)
        // pairs with value 1, other used space.
        int[] colors = {R.color.square_yellow, R.color.square_green};
        for (int color : colors) {
            categoryBar.addCategoryColor(color);
        }

        categoryBar.setFullValue(storageInfo.total);
        categoryBar.setCategoryValue(0, totalSize);
        categoryBar.setCategoryValue(1, other);
        categoryBar.update();
    }

    // 1: scanning, 2: scan finished
    private void refreshCategories(int statusHint) {
        // Hint 1 sets every status to 0. Hint 2 sets a status to 2 when its list has files and to
        // 1 when it is empty, then recomputes the totals. For example, 3 videos and no audio give
        // video 2 and audio 1. Any other hint only redraws.
        switch (statusHint) {
            case 1: {
                videoCategory.setStatus(0);
                audioCategory.setStatus(0);
                documentCategory.setStatus(0);
                break;
            }
            case 2: {
                int videoCount = videoFiles.size();
                int audioCount = audioFiles.size();
                int documentCount = documentFiles.size();
                videoCategory.setStatus(videoCount > 0 ? 2 : 1);
                audioCategory.setStatus(audioCount > 0 ? 2 : 1);
                documentCategory.setStatus(documentCount > 0 ? 2 : 1);
                updateStats();
                break;
            }
        }

        // Runs for every hint, so status changes always reach the list.
        adapter.notifyDataSetChanged();
    }

    private void stopScan() {
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not
        // deliver onPostExecute, so no final refresh follows from the task.
        if (scanTask != null && !scanTask.isCancelled()) {
            scanTask.cancel(true);
        }

        // Both onBackPressed and onDestroy call this method; after the first call, the null checks
        // leave only the repository clear to run.
        scanTask = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        FileRepository.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array or a denial shows a warning and closes the screen; a grant
                // starts the scan.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_deny_warn, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    startScan();
                }
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        stopScan();
        // Returns to NewMainActivity with CLEAR_TOP plus SINGLE_TOP, so an existing instance on
        // the stack is reused and the activities above it are finished, instead of a plain
        // back-stack pop.
        goToMain(true);
    }

    private void goToMain(boolean back) {
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the background thread and appends a type-0 item for each row whose path is
     * non-empty, whose file still exists, whose size is at least 5,242,880 bytes (5 × 1024 ×
     * 1024), and which FileFilter.isScannable accepts. Rows arrive largest first.
     */
    private void queryVideos() {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_id", "_size", "_data", "date_modified", "_display_name"};
        String sortOrder = "_size desc";
        Cursor cursor = contentResolver.query(videoUri, projection, null, null, sortOrder);
        if (cursor != null) {
            try {
                String path;
                Long size;
                // An empty result makes moveToFirst false, so nothing is added. The column indexes
                // are looked up once, not per row.
                if (cursor.moveToFirst()) {
                    int idIdx = cursor.getColumnIndex("_id");
                    int sizeIdx = cursor.getColumnIndex("_size");
                    int dataIdx = cursor.getColumnIndex("_data");
                    int dateIdx = cursor.getColumnIndex("date_modified");
                    int nameIdx = cursor.getColumnIndex("_display_name");
                    do {
                        path = cursor.getString(dataIdx);
                        if (!TextUtils.isEmpty(path)) {
                            if (new File(path).exists()) {
                                size = cursor.getLong(sizeIdx);
                                if (size >= 5242880L && FileFilter.isScannable(this, path)) {
                                    String id = cursor.getString(idIdx);
                                    String dateModified = cursor.getString(dateIdx);
                                    String name = cursor.getString(nameIdx);
                                    BigFileItem item = new BigFileItem();
                                    item.setId(id);
                                    item.setType(0);
                                    item.setName(name);
                                    item.setPath(path);
                                    item.setSize(size);
                                    item.setDate(dateModified);
                                    item.setSelected(false);
                                    videoFiles.add(item);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when a row throws; the exception
                // then reaches the catch in doInBackground.
                cursor.close();
            }
        }
    }

    /**
     * Follows the same rules as queryVideos, but with a lower threshold of 3,145,728 bytes (3 ×
     * 1024 × 1024), type 1, and the audio list as the target.
     */
    private void queryAudio() {
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_id", "_size", "_data", "date_modified", "_display_name"};
        String sortOrder = "_size desc";
        Cursor cursor = contentResolver.query(audioUri, projection, null, null, sortOrder);
        if (cursor != null) {
            try {
                String path;
                Long size;
                if (cursor.moveToFirst()) {
                    int idIdx = cursor.getColumnIndex("_id");
                    int nameIdx = cursor.getColumnIndex("_display_name");
                    int dataIdx = cursor.getColumnIndex("_data");
                    int sizeIdx = cursor.getColumnIndex("_size");
                    int dateIdx = cursor.getColumnIndex("date_modified");
                    do {
                        path = cursor.getString(dataIdx);
                        if (!TextUtils.isEmpty(path)) {
                            if (new File(path).exists()) {
                                size = cursor.getLong(sizeIdx);
                                if (size >= 3145728L && FileFilter.isScannable(this, path)) {
                                    String id = cursor.getString(idIdx);
                                    String name = cursor.getString(nameIdx);
                                    String dateModified = cursor.getString(dateIdx);
                                    BigFileItem item = new BigFileItem();
                                    item.setId(id);
                                    item.setType(1);
                                    item.setName(name);
                                    item.setPath(path);
                                    item.setSize(size);
                                    item.setDate(dateModified);
                                    item.setSelected(false);
                                    audioFiles.add(item);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Queries the general external files table, so FileFilter.isDocument(path) decides which rows
     * count, in place of the empty-path check used for video and audio. The name comes from
     * FileFilter.resolveTitle(title, path), the type is 2 and the threshold matches video.
     */
    private void queryDocuments() {
        Uri docUri = MediaStore.Files.getContentUri("external");
        String[] projection = {"_id", "_size", "_data", "date_modified", "title", "mime_type"};
        String[] mimeTypes = {"text/plain", "application/msword", "application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/zip", "application/x-7z-compressed", "application/x-rar-compressed"};
        String sortOrder = "_size desc";
        Cursor cursor = contentResolver.query(docUri, projection, null, null, sortOrder);
        if (cursor != null) {
            try {
                String path;
                Long size;
                if (cursor.moveToFirst()) {
                    int idIdx = cursor.getColumnIndex("_id");
                    int titleIdx = cursor.getColumnIndex("title");
                    int dataIdx = cursor.getColumnIndex("_data");
                    int sizeIdx = cursor.getColumnIndex("_size");
                    int dateIdx = cursor.getColumnIndex("date_modified");
                    do {
                        path = cursor.getString(dataIdx);
                        if (FileFilter.isDocument(path)) {
                            if (new File(path).exists()) {
                                size = cursor.getLong(sizeIdx);
                                if (size >= 5242880L && FileFilter.isScannable(this, path)) {
                                    String id = cursor.getString(idIdx);
                                    String title = cursor.getString(titleIdx);
                                    String name = FileFilter.resolveTitle(title, path);
                                    String dateModified = cursor.getString(dateIdx);
                                    BigFileItem item = new BigFileItem();
                                    item.setId(id);
                                    item.setType(2);
                                    item.setName(name);
                                    item.setPath(path);
                                    item.setSize(size);
                                    item.setDate(dateModified);
                                    item.setSelected(false);
                                    documentFiles.add(item);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }
}
