/*
 * Tests the big-file scanner and its list screen against a fake MediaStore. FakeMediaProvider is
 * registered under the media authority and answers video, audio and file queries from three static
 * tables. Each row pairs a real empty file on external storage with a reported size. The scan's
 * results land in the static FileRepository, which the list screen reads and the delete flow
 * updates. The tests cover size thresholds and order, totals, selection and deletion, the
 * empty-selection warning, the detail dialog, a scan started from a permission grant, and a path
 * that cannot be deleted.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.baseutility.utility.bigfile.model.BigFileItem;
import wonder.city.baseutility.utility.bigfile.util.FileRepository;

/** Big files found through MediaStore over the thresholds, listed by size, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class JunkBigFileTest {

    /**
     * 1,048,576 bytes; sizes are built from it, so 6 * MB is 6,291,456.
     */
    private static final long MB = 1024 * 1024;
    /** Rows per MediaStore table: path, reported size. */
    static final List<Object[]> videos = new ArrayList<>();
    static final List<Object[]> audios = new ArrayList<>();
    static final List<Object[]> files = new ArrayList<>();

    /** Answers the three MediaStore queries from the rows above, largest first. */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            // The URI path picks the table: video first, then audio, else the generic files table.
            // The rows are copied, so sorting leaves the static list as it was.
            List<Object[]> rows = new ArrayList<>(path.contains("video") ? videos : path.contains("audio") ? audios : files);
            // Sorted by reported size, largest first, whatever sortOrder asks for.
            rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
            // Columns follow the caller's projection, so each row is filled one column at a time
            // in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            int id = 1;
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    switch (column) {
                        // Ids count up from 1 in each query.
                        case "_id": builder.add(id++); break;
                        case "_size": builder.add(row[1]); break;
                        case "_data": builder.add(row[0]); break;
                        // Every row gets the same fixed modification time.
                        case "date_modified": builder.add("1700000000"); break;
                        // Any other column, such as a display name, gets the file's name.
                        default: builder.add(new File((String) row[0]).getName()); break;
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that setup can scan; the permission-grant test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // Created so that row() can make real files there.
        root.mkdirs();
        // The tables are static, so rows from an earlier test would leak in without this.
        videos.clear();
        audios.clear();
        files.clear();
        // Registers the fake under the media authority, so MediaStore content URIs reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    @Test
    public void listsFilesOverTheThresholdsBySizeAndDeletesTheSelectedOne() throws Exception {
        // The sizes sit on both sides of each cutoff. A video one byte under 5 MB and an audio one
        // byte under 3 MB are left out, while 6 and 8 MB videos, a 3 MB audio and a 5 MB document
        // are kept.
        String small = row(videos, "small.mp4", 5 * MB - 1);
        String v6 = row(videos, "v6.mp4", 6 * MB);
        String v8 = row(videos, "v8.mp4", 8 * MB);
        row(videos, "missing.mp4", 9 * MB);
        // missing.mp4 is still reported but its file is gone, so the scan must skip rows whose
        // file does not exist.
        new File(root, "missing.mp4").delete();
        String a3 = row(audios, "a3.mp3", 3 * MB);
        row(audios, "a2.mp3", 3 * MB - 1);
        String doc = row(files, "d.pdf", 5 * MB);
        // picture.jpg, at 9 MB, is in the files table, yet it must not appear among the documents.
        row(files, "picture.jpg", 9 * MB);
        row(files, "small.txt", MB);

        // Setup starts the scan. The wait ends once the single document is in the repository and
        // the size text is filled.
        ActivityBigFile activity = Robolectric.buildActivity(ActivityBigFile.class).setup().get();
        // the scanning state stays at least 1.5 s
        JunkScanCleanTest.waitFor(() -> FileRepository.getDocuments().size() == 1
                && ((TextView) activity.findViewById(R.id.size_big)).length() > 0);

        // v8 comes before v6, largest first, and the missing and small videos are gone.
        assertEquals(paths(FileRepository.getVideos()), List.of(v8, v6));
        assertEquals(paths(FileRepository.getAudios()), List.of(a3));
        assertEquals(paths(FileRepository.getDocuments()), List.of(doc));
        // 14 + 3 + 5 MB
        assertEquals("22.0", ((TextView) activity.findViewById(R.id.size_big)).getText().toString());
        assertEquals("MB", ((TextView) activity.findViewById(R.id.size_unit)).getText().toString());
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The first card, videos, totals 2 files and 14.0 MB.
        assertEquals(app.getString(R.string.total_result, 2, "14.0 MB"),
                ((TextView) cards.getChildAt(0).findViewById(R.id.type_total)).getText().toString());

        cards.getChildAt(0).findViewById(R.id.type_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBigFileList.class.getName(), next.getComponent().getClassName());
        // Type 0 selects the video list.
        assertEquals(0, next.getIntExtra(ActivityBigFileList.FILE_TYPE_EXTRA, -1));

        ActivityBigFileList list = Robolectric.buildActivity(ActivityBigFileList.class, next).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView_2);
        // Both videos are listed with v8 first. Checking the first row therefore selects 1 file of
        // 8.0 MB.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.layout_file_check).performClick();
        assertEquals(app.getString(R.string.total_result, 1, "8.0 MB"),
                ((TextView) list.findViewById(R.id.selected_size)).getText().toString());

        list.findViewById(R.id.button).performClick();
        // Delete asks for confirmation. The positive button runs the deletion, and idling the main
        // looper lets the result reach the list.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Only v8 is gone, both from disk and from the repository; v6 and the left-out small file
        // remain.
        assertFalse(new File(v8).exists());
        assertTrue(new File(v6).exists());
        assertTrue(new File(small).exists());
        assertEquals(paths(FileRepository.getVideos()), List.of(v6));
    }

    @Test
    public void deleteWithNothingSelectedOnlyWarns() throws Exception {
        String v6 = row(videos, "v6.mp4", 6 * MB);
        // The repository is filled by hand, so this test does not depend on a scan.
        FileRepository.clear();
        BigFileItem item = new BigFileItem();
        item.setPath(v6);
        item.setSize(6 * MB);
        FileRepository.getVideos().add(item);
        ActivityBigFileList list = Robolectric.buildActivity(ActivityBigFileList.class,
                new Intent(app, ActivityBigFileList.class).putExtra(ActivityBigFileList.FILE_TYPE_EXTRA, 0)).setup().get();

        // With nothing selected, the button only toasts a warning, so no confirm dialog shows and
        // the file stays.
        list.findViewById(R.id.button).performClick();

        assertEquals(app.getString(R.string.select_empty_warn), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes whether no dialog was ever made or one exists but is not showing.
        assertTrue(dialog == null || !dialog.isShowing());
        assertTrue(new File(v6).exists());
    }

    @Test
    public void rowTapShowsDetailsAndOpensTheFile() throws Exception {
        String v6 = row(videos, "v6.mp4", 6 * MB);
        FileRepository.clear();
        BigFileItem item = new BigFileItem();
        item.setName("v6.mp4");
        item.setPath(v6);
        item.setSize(6 * MB);
        // Set so that the detail dialog has a date to show.
        item.setDate("1700000000");
        FileRepository.getVideos().add(item);
        ActivityBigFileList list = Robolectric.buildActivity(ActivityBigFileList.class,
                new Intent(app, ActivityBigFileList.class).putExtra(ActivityBigFileList.FILE_TYPE_EXTRA, 0)).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView_2);

        rows.getChildAt(0).performClick();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        // The detail dialog shows the size formatted as 6.0 MB and the full path.
        assertEquals("6.0 MB", ((TextView) detail.findViewById(R.id.size)).getText().toString());
        assertEquals(v6, ((TextView) detail.findViewById(R.id.path)).getText().toString());
        // The positive button opens the file; idling lets the start go through.
        detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        // The file is opened through a content URI with the mp4 type, not through a file URI.
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void scanStartedOnThePermissionGrantKeepsScanningThroughTheNextResume() throws Exception {
        // Denied at launch, so setup cannot scan. The activity is then paused, the permission
        // granted, and the grant result passed in for request code 1 before the resume.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(videos, "v6.mp4", 6 * MB);
        ActivityController<ActivityBigFile> controller = Robolectric.buildActivity(ActivityBigFile.class).setup();
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The resume that follows the grant must keep the scan the grant started.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        RecyclerView cards = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
        // 50 ms in, the first card still shows its progress. Once the scan ends its total appears:
        // 1 file, 6.0 MB.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.type_progress).getVisibility());
        JunkScanCleanTest.waitFor(() -> cards.getChildAt(0).findViewById(R.id.type_total).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.total_result, 1, "6.0 MB"),
                ((TextView) cards.getChildAt(0).findViewById(R.id.type_total)).getText().toString());
    }

    @Test
    public void fileThatCannotBeDeletedStaysListedAndIsNotReportedDeleted() throws Exception {
        // A directory that holds a file, named like a video; File.delete returns false for a
        // non-empty directory, so it cannot be removed.
        File folder = new File(root, "kept.mp4");
        folder.mkdirs();
        new File(folder, "inside").createNewFile();
        FileRepository.clear();
        BigFileItem item = new BigFileItem();
        item.setPath(folder.getPath());
        item.setSize(6 * MB);
        // Pre-selected, so the delete button goes straight to the confirm dialog.
        item.setSelected(true);
        FileRepository.getVideos().add(item);
        ActivityBigFileList list = Robolectric.buildActivity(ActivityBigFileList.class,
                new Intent(app, ActivityBigFileList.class).putExtra(ActivityBigFileList.FILE_TYPE_EXTRA, 0)).setup().get();

        list.findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The folder stays on disk and stays listed, and the permission-denied toast replaces any
        // deletion report.
        assertTrue(folder.exists());
        assertEquals(List.of(folder.getPath()), paths(FileRepository.getVideos()));
        assertEquals(app.getString(R.string.permission_deny_warn), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Creates an empty file under external storage and adds a row that reports the given size, so
     * the reported size differs from the real one, which is zero; returns the file's path.
     */
    private String row(List<Object[]> table, String name, long size) throws IOException {
        File f = new File(root, name);
        f.createNewFile();
        table.add(new Object[]{f.getPath(), size});
        return f.getPath();
    }

    /**
     * Keeps list order, so comparisons with these paths also check order.
     */
    private static List<String> paths(List<BigFileItem> items) {
        List<String> paths = new ArrayList<>();
        for (BigFileItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }
}
