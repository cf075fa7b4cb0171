/*
 * Launches the manifest's launcher activity, then follows each screen the app starts until
 * NewMainActivity. Each screen is built from the intent that started it, and the main looper's
 * clock runs in 100 ms steps. Before each step the current screen is drawn, so the saved PNG shows
 * it just before it leaves. The shot counter numbers the files in order, and the drawer is saved
 * last.
 */
package smart.cleaner.booster.clean.battery.security.cooler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;

/**
 * The app's start under Robolectric (not a test; run with `mvn -o test -Pstart`): launches the
 * manifest's launcher activity, lets the main looper's clock run, follows each screen the app
 * starts until the home screen (taking the smart-charging offer's Skip), and saves a PNG of every
 * screen it reaches in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellStart {

    /**
     * Compared as a class name string against the running activity's class.
     */
    private static final String HOME = "smart.cleaner.booster.clean.battery.security.cooler.NewMainActivity";
    /**
     * With MAX_WAIT_MS, each screen gets at most 300 steps, 30 s of looper time, to start the next
     * one.
     */
    private static final long STEP_MS = 100;
    private static final long MAX_WAIT_MS = 30000;

    /**
     * The screens.dir system property can redirect the output; otherwise target/screens is used.
     */
    private final File outDir = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Incremented before each write, so files are named 01-…, 02-… in the order they were saved.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        outDir.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage(app.getPackageName());
        // Only launcher activities of this package are matched, and the first one found is taken.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        launch.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
        // The component alone now selects the activity.
        launch.setPackage(null);

        Intent next = launch;
        Activity current = null;
        // Ends when home is reached or when no next screen came within the wait, which then fails
        // below.
        while (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("start: " + screen.getSimpleName());
            current = Robolectric.buildActivity(screen, next).setup().get();
            if (isHome(current)) {
                break;
            }
            if (current instanceof PreGuideSeparateActivity) {
                // The smart-charging offer waits for the user: the start takes its Skip.
                current.findViewById(R.id.more).performClick();
            }
            next = waitForNextScreen(app, current);
        }
        if (!(isHome(current))) {
            throw new IllegalStateException("the start did not reach the home screen");
        }
        // One second of looper time lets home finish its delayed work before it is drawn.
        idle(1000);
        save(current, "NewMainActivity");
        DrawerLayout drawer = (DrawerLayout) current.findViewById(R.id.main_drawer_layout);
        // Opening without animation, then idling 500 ms, lets the drawer render before the second
        // save.
        drawer.openDrawer(Gravity.END, false);
        idle(500);
        save(current, "NewMainActivity-drawer");
        System.out.println("screens saved in " + outDir.getAbsolutePath());
    }

    private static boolean isHome(Activity activity) {
        return activity != null && activity.getClass().getName().equals(HOME);
    }

    /**
     * Runs the main looper's clock until the app starts another screen of its own; the screen
     * shown is saved as it was just before.
     */
    private Intent waitForNextScreen(Application app, Activity current) throws Exception {
        // The bitmap is drawn before each step, so it still shows the screen if the step moves the
        // app on.
        for (long waited = 0; waited < MAX_WAIT_MS; waited += STEP_MS) {
            Bitmap before = draw(current);
            idle(STEP_MS);
            Intent started;
            // Drains every started intent. Ones without a component or from another package are
            // skipped, so only the app's own screens advance the walk.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = started.getComponent();
                if (component != null && app.getPackageName().equals(component.getPackageName())) {
                    write(before, current.getClass().getSimpleName());
                    return started;
                }
            }
        }
        // Timing out returns null, which ends the walk in start().
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void save(Activity activity, String name) throws Exception {
        write(draw(activity), name);
    }

    private static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A decor view not yet laid out has zero size, so 480×800 is drawn instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void write(Bitmap bitmap, String name) throws Exception {
        File file = new File(outDir, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}
