/*
 * Follows the junk-APK flow from an install broadcast to the deletion of the matching archive on
 * external storage. install registers a package with the shadow PackageManager. archive writes a
 * filler file and tells the shadow which package and version it parses as.
 * InstallUninstallReceiver is then called directly, and its offer shows up as a started
 * ActivityRemoveApkDialog. Clicking its clean button deletes the file and starts
 * ActivityRemoveApkResult1. The second test checks that a replacing install and this app's own
 * install start nothing.
 */
package smart.cleaner.booster.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityRemoveApkDialog;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityRemoveApkResult1;

/** After another app is installed, its APK left on storage is offered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class JunkApkRemovalTest {

    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's external storage root; the Download folder under it is where the archives
        // are planted.
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void installBroadcastOffersTheAppsApkAndCleanDeletesIt() throws Exception {
        install("com.example.game", "Game", 7);
        File download = new File(root, "Download");
        download.mkdirs();
        // an older version of the same app is not the installed APK
        File old = archive(new File(download, "game-6.apk"), "com.example.game", 6);
        // Same package and the installed version 7, so this is the file the offer must name;
        // game-6.apk differs only in version code.
        File apk = archive(new File(download, "game.apk"), "com.example.game", 7);

        // The system hands PACKAGE_ADDED to the manifest's receiver; Robolectric does not match
        // manifest filters with a data scheme, so the receiver is called as the system would.
        new InstallUninstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Intent offer = null;
        // The offer appears after a delay, so this polls up to 500 times, 10 ms apart (about 5 s),
        // idling the main looper and taking the next started activity each time.
        for (int i = 0; i < 500 && offer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            offer = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(offer);
        assertEquals(ActivityRemoveApkDialog.class.getName(), offer.getComponent().getClassName());
        // The extra carries the full path, which is the file the dialog later deletes.
        assertEquals(apk.getPath(), offer.getStringExtra("apkFile"));
        assertEquals("Game", offer.getStringExtra("name"));

        // The dialog is built from the offer intent itself, so it reads the same apkFile and name
        // extras.
        ActivityRemoveApkDialog dialog = Robolectric.buildActivity(ActivityRemoveApkDialog.class, offer).setup().get();
        String text = ((TextView) dialog.findViewById(R.id.clean_desc)).getText().toString();
        assertTrue(text, text.contains("Game"));
        dialog.findViewById(R.id.clean).performClick();

        // The matching APK is gone.
        assertFalse(apk.exists());
        // The older archive is kept: a matching package name alone, without the installed version
        // code, is not enough.
        assertTrue(old.exists());
        // Clean starts the result screen before performClick returns, so no polling is needed
        // here.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRemoveApkResult1.class.getName(), result.getComponent().getClassName());
        assertEquals("Game", result.getStringExtra("appName"));
        // Setting the result activity up checks that it starts from this intent without failing.
        Robolectric.buildActivity(ActivityRemoveApkResult1.class, result).setup();
    }

    @Test
    public void updatesAndThisAppsOwnInstallOfferNothing() throws Exception {
        install("com.example.game", "Game", 7);
        InstallUninstallReceiver receiver = new InstallUninstallReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // The second broadcast names this app's own package.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        // A fixed 100 ms wait and one idle give a delayed offer time to appear before the test
        // asserts that none did.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void install(String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // where the system keeps the installed copy
        info.applicationInfo.sourceDir = new File(app.getFilesDir(), pkg + ".apk").getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private File archive(File apk, String pkg, int versionCode) throws Exception {
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Filler content only; what parsing would return comes from the archive info
            // registered below.
            out.write(new byte[1000]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // From now on, getPackageArchiveInfo for this path returns this package name and version
        // code.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        return apk;
    }
}
