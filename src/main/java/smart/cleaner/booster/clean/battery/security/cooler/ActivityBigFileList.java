/*
 * Lists the big files of one category, chosen by the file_type extra (0 video, 1 audio, 2
 * document), and lets the user select and delete them. The list comes from FileRepository and goes
 * to FileAdapter together with a SelectionListener, so every selection change reported by the
 * adapter calls updateSelectionUi to recount the selected items and their size and to set the
 * check-all icon. The check-all control selects every item unless all are already selected, in
 * which case it clears them. The button confirms with a dialog before deleteSelected removes files
 * from disk and from the list, and clearState deselects the items and drops the references on back
 * and on destroy.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.custom.ui.FileAdapter;

import wonder.city.ads3.InterstitialAdLoader;
import wonder.city.baseutility.utility.bigfile.model.BigFileItem;
import wonder.city.baseutility.utility.bigfile.listener.SelectionListener;
import wonder.city.baseutility.utility.bigfile.util.FileRepository;
import wonder.city.baseutility.utility.SizeFormatter;
import wonder.city.baseutility.utility.StatusBarUtil;

public class ActivityBigFileList extends Activity implements View.OnClickListener {
    /**
     * Intent key read by loadFiles; the only values it maps are 0, 1 and 2.
     */
    public static String FILE_TYPE_EXTRA = "file_type";
    /**
     * Stays null when there is no intent or the type is unmapped, which is why every method checks
     * it before use.
     */
    private List<BigFileItem> files;
    private TextView selectedSizeView;
    private ImageView checkAllIcon;
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    private int fileType;
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    /**
     * Rebuilt from the selected items each time the delete button is pressed; deleteSelected walks
     * this snapshot.
     */
    private ArrayList<BigFileItem> selectedFiles;
    private boolean adShown;
    private InterstitialAdLoader interstitialAd;
    /**
     * Recomputed by updateSelectionUi; the check-all branch compares it with the list size to
     * choose between select all and clear all.
     */
    private int selectedCount = 0;
    private SelectionListener selectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_file_list);
        StatusBarUtil.setStatusBarColor(ActivityBigFileList.this, R.color.applock_bg_green);
        findViewById(R.id.title_bar_big_file_list).setBackgroundResource(R.color.applock_bg_green);

        // loadFiles must run first, because initViews switches on fileType and the adapter needs
        // the listener that loadFiles creates.
        loadFiles();
        initViews();
        if (files != null) {
            adapter = new FileAdapter(this, fileType, files, selectionListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    private void loadFiles() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default of 8 matches no case, so files stays null and no adapter is attached.
            fileType = intent.getIntExtra(FILE_TYPE_EXTRA, 8);
            switch (fileType) {
                case 0 : {
                    files = FileRepository.getVideos();
                    break;
                }
                case 1 : {
                    files = FileRepository.getAudios();
                    break;
                }
                case 2 : {
                    files = FileRepository.getDocuments();
                    break;
                }
            }
        }
        selectedFiles = new ArrayList();
        selectionListener = new SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateSelectionUi();
            }
        };
    }

    private void initViews() {
        TextView titleText = (TextView)findViewById(R.id.title);
        switch (fileType) {
            case 0 : {
                titleText.setText(R.string.Video);
                break;
            }
            case 1 : {
                titleText.setText(R.string.Audio);
                break;
            }
            case 2 : {
                titleText.setText(R.string.Document);
                break;
            }
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectedSizeView = (TextView)findViewById(R.id.selected_size);
        checkAllIcon = (ImageView)findViewById(R.id.file_selected);
        findViewById(R.id.layout_check_all).setOnClickListener(this);
        emptyLayout = (FrameLayout)findViewById(R.id.empty_layout);
        emptyImage = (ImageView)findViewById(R.id.empty_img);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView_2);
        findViewById(R.id.button).setOnClickListener(this);
    }

    private void updateSelectionUi() {
        if (files != null) {
            // An empty list shows the empty layout with the icon for its type, and no totals are
            // computed.
            if (files.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                int emptyImgRes = R.mipmap.ic_launcher;
                switch (fileType) {
                    case 0 : {
                        emptyImgRes = R.drawable.icon_type_video_none;
                        break;
                    }
                    case 1 : {
                        emptyImgRes = R.drawable.icon_type_audio_none;
                        break;
                    }
                    case 2 : {
                        emptyImgRes = R.drawable.icon_type_document_none;
                        break;
                    }
                }
                emptyImage.setImageResource(emptyImgRes);
            } else {
                // For example, three files with two selected, of 10 MB and 6 MB, give a count of 2
                // and a size of 16 MB, with the partial icon. Selecting all three switches to the
                // full icon.
                selectedCount = 0;
                long totalSize = 0L;
                Iterator itr = files.iterator();
                while (itr.hasNext()) {
                    BigFileItem item = (BigFileItem)itr.next();
                    if (item.isSelected()) {
                        selectedCount = selectedCount + 1;
                        totalSize = totalSize + item.getSize();
                    }
                }
                String size = SizeFormatter.format(totalSize);
                selectedSizeView.setText(getString(R.string.total_result, Integer.valueOf(selectedCount), size));
                if (selectedCount == 0) {
                    checkAllIcon.setImageResource(R.drawable.icon_check_off);
                } else if (selectedCount == files.size()) {
                    checkAllIcon.setImageResource(R.drawable.icon_check_on);
                } else {
                    checkAllIcon.setImageResource(R.drawable.icon_check_part);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing when the list is missing or empty.
        if (files != null && files.size() != 0) {
            switch (view.getId()) {
                case R.id.button : {
                    selectedFiles.clear();
                    for (BigFileItem item : files) {
                        if (item.isSelected()) {
                            selectedFiles.add(item);
                        }
                    }
                    if (selectedFiles.size() == 0) {
                        Toast.makeText(this, R.string.select_empty_warn, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder warn = new AlertDialog.Builder(this, R.style.DetailDialog);
                        warn.setTitle(R.string.delete_warn_title)
                                .setMessage(R.string.delete_warn_content)
                                .setNegativeButton(R.string.cancel_btn, null)
                                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        deleteSelected();
                                        switch (fileType) {
                                            default:
                                                return;
                                        }
                                    }
                                }).create().show();
                    }
                    break;
                }
                case R.id.layout_check_all :
                    // For example, 2 of 5 selected selects all five, while 5 of 5 clears them.
                    // This relies on selectedCount being current from the last updateSelectionUi.
                    if (selectedCount != files.size()) {
                        Iterator itr = files.iterator();
                        while (itr.hasNext()) {
                            BigFileItem item = (BigFileItem)itr.next();
                            item.setSelected(true);
                        }
                    } else {
                        Iterator itr = files.iterator();
                        while (itr.hasNext()) {
                            BigFileItem item = (BigFileItem)itr.next();
                            item.setSelected(false);
                        }
                    }
                    updateSelectionUi();
                    // The items were changed directly, so the adapter must redraw the checkboxes.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Deletes each file in the selectedFiles snapshot from disk, and on success removes its item
     * from the list and refreshes the header and rows after each removal.
     */
    private void deleteSelected() {
        File file;
        boolean allDeleted = true;
        Iterator selectedIterator = selectedFiles.iterator();
        while (selectedIterator.hasNext()) {
            BigFileItem item = (BigFileItem)selectedIterator.next();
            String path = item.getPath();
            // Items with an empty path, or whose file is no longer on disk, stay in the list. A
            // file that cannot be deleted stays too, and the permission warning replaces the
            // success toast.
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {
                        this.files.remove(item);
                        updateSelectionUi();
                        adapter.notifyDataSetChanged();
                    } else {
                        allDeleted = false;
                    }
                }
            }
        }
        // For example, if two files delete and one fails, the permission warning is shown; if no
        // deletion fails, the success toast is shown.
        Toast.makeText(this, allDeleted ? R.string.delete_success : R.string.permission_deny_warn, Toast.LENGTH_SHORT).show();
    }

    private void deselectAll() {
        if (files != null && files.size() > 0) {
            Iterator itr = files.iterator();
            while (itr.hasNext()) {
                BigFileItem item = (BigFileItem)itr.next();
                item.setSelected(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tries the interstitial on each resume until one call returns true, then refreshes the
        // header so it matches the current selection.
        if (!adShown) {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAdLoader();
            }
            adShown = interstitialAd.loadWithPlacement(this, 1002, 1002);
        }
        updateSelectionUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearState();
    }

    @Override
    public void onBackPressed() {
        // Runs before the activity finishes; onDestroy calls it again, but by then files is null,
        // so deselectAll does nothing.
        clearState();
        super.onBackPressed();
    }

    private void clearState() {
        // Resets the selected flag on each item before the references are dropped.
        deselectAll();
        files = null;
        adapter = null;
        selectedFiles = null;
    }
}
