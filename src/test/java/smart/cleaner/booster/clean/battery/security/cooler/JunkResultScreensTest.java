/*
 * Robolectric tests for the junk-area screens that only show a result, plus the install prompt
 * whose clean button deletes an APK. Each test builds its screen through setup() with the intent
 * extras that screen reads. It then reads TextView text by id through the text helper and compares
 * it with the expected wording.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/** The other junk-area result screens open with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class JunkResultScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installPromptNamesTheAppAndCleanDeletesItsApk() throws Exception {
        // Writing exactly 2048 bytes is what makes the prompt below read 2KB, so changing the
        // length changes the asserted text.
        File apk = new File(app.getFilesDir(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        // The name extra appears in both the prompt and the result text, and apkFile is the path
        // the clean click must remove.
        Intent intent = new Intent(app, ActivityInstallJunkClean.class).putExtra("isInstall", true)
                .putExtra("name", "Game").putExtra("pname", "com.example.game").putExtra("apkFile", apk.getPath());
        ActivityInstallJunkClean activity = Robolectric.buildActivity(ActivityInstallJunkClean.class, intent).setup().get();

        assertEquals("Found the APK of Game, size 2KB. Delete it?", text(activity, R.id.clean_desc));
        // The assertions follow the click with no looper idling, so the deletion and the result
        // text happen within the click itself.
        activity.findViewById(R.id.clean).performClick();
        assertFalse(apk.exists());
        assertEquals("APK of Game cleaned", text(activity, R.id.clean_result_desc));
    }

    @Test
    public void memoryBoostAndApkResultsShowTheirTexts() {
        ActivityCleanResult1 boost = Robolectric.buildActivity(ActivityCleanResult1.class,
                new Intent(app, ActivityCleanResult1.class).putExtra("extra_j_s", true)).setup().get();
        // With extra_j_s true, the result is expected to show the just-optimized text under the
        // memory boost title.
        assertEquals(app.getString(R.string.cpu_just_optimized), text(boost, R.id.action_desc));
        assertEquals(app.getString(R.string.mem_boost), text(boost, R.id.title));

        ActivityRemoveApkResult apk = Robolectric.buildActivity(ActivityRemoveApkResult.class,
                new Intent(app, ActivityRemoveApkResult.class).putExtra("appName", "Game")).setup().get();
        assertEquals("APK of Game cleaned", text(apk, R.id.clean_result_desc));

        // Built with no extras, so only a non-empty released-memory text is checked, not its
        // value.
        ActivityCleanResult memory = Robolectric.buildActivity(ActivityCleanResult.class).setup().get();
        assertTrue(text(memory, R.id.memory_released).length() > 0);
    }

    /**
     * Casts without checking, so every id passed must name a TextView in the activity's layout or
     * the test fails on the cast or a null lookup.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
