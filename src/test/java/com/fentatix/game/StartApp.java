/*
 * Runs the app by hand under Robolectric rather than checking anything. start() picks an activity
 * class and then loops on wall-clock time. Each pass advances the paused main looper by 100 ms,
 * gives Host.startServices a turn and swaps the current activity for the next one it started.
 * After the deadline it reports the final screen twice: by walking the decor view for visible,
 * non-empty TextViews, and by drawing the same view into a PNG. NATIVE graphics mode lets that
 * drawing produce real pixels.
 */
package com.fentatix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: its name matches none of surefire's patterns, so the test command skips it).
 * Launches the manifest's LAUNCHER activity, or the one named by -Dactivity, under Robolectric, lets
 * the main looper, background work and started services run for -Dseconds (10), follows the activities it starts,
 * prints the texts on the screen and writes a screenshot to -Dshot (target/start/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        // An empty -Dactivity falls back to the manifest; a null from that scan ends the run with
        // a hint instead of a failure.
        if (name.isEmpty()) name = launcherActivity();
        if (name == null) {
            System.out.println("START: the manifest declares no LAUNCHER activity; name one with -Dactivity=<class>");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = launch(intent);
        // Long.getLong gives 10 when -Dseconds is unset or not a number, so by default the loop
        // runs for 10,000 ms of real time.
        long deadline = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 10);
        while (System.currentTimeMillis() < deadline) {
            // Advances the looper's clock by 100 ms, running the posted and delayed messages that
            // fall due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.startServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents such as ACTION_VIEW have no component and are dropped; continue
            // skips the sleep, so a chain of starts is followed at once.
            if (next != null && next.getComponent() != null) {
                System.out.println("START: " + activity.getClass().getName() + " opened " + next.getComponent().getClassName());
                activity = launch(next);
                continue;
            }
            // This gives background threads real time, since idleFor moves only the looper's own
            // clock.
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("START: on screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        screenshot(decor);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    private static String launcherActivity() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Group 1 is the android:name value and group 2 the body up to the first closing tag. The
        // tempered (?!</activity>). keeps one match from spanning two activities, and DOTALL lets
        // the body cross lines.
        Matcher m = Pattern.compile("<activity\\b[^>]*android:name=\"([^\"]+)\"[^>]*>((?:(?!</activity>).)*)</activity>", Pattern.DOTALL).matcher(manifest);
        while (m.find()) {
            if (m.group(2).contains("android.intent.category.LAUNCHER")) {
                String name = m.group(1);
                // A name with a leading dot is relative to the package, so ".X" becomes
                // "com.fentatix.game.X".
                return name.startsWith(".") ? "com.fentatix.game" + name : name;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void screenshot(View decor) throws Exception {
        File out = new File(System.getProperty("shot", "target/start/screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        // createBitmap rejects a zero width or height, so a decor that was never measured still
        // yields a 1x1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("START: screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + out.getAbsolutePath());
    }
}
