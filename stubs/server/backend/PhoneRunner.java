/*
 * Plays the phone's part for the README's start command: starts the stub back end, points the app
 * at it, opens the launcher activity of the manifest (or -Dphone.start=<activity class>) under
 * Robolectric, lets each screen settle, prints the screen that shows (activity and visible texts)
 * and saves a screenshot where Robolectric's native graphics run. -Dphone.tap="A,B" taps, in turn,
 * the visible views showing those texts, as a user would, printing the screen after each tap.
 * Run through surefire: mvn -B -q test -Dtest=PhoneRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
package backend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRunner {

    private int screens;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("phone.port", StubServer.DEFAULT_PORT));
        AppSettings.pointAt(server);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent start = new Intent(Intent.ACTION_MAIN);
            String startClass = System.getProperty("phone.start");
            if (startClass != null) {
                start.setClassName(app, startClass);
            } else {
                start.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                ResolveInfo launcher = app.getPackageManager().queryIntentActivities(start, 0).get(0);
                start.setClassName(app, launcher.activityInfo.name);
            }
            Activity activity = open(start);
            for (String label : System.getProperty("phone.tap", "").split(",")) {
                if (label.trim().isEmpty()) {
                    continue;
                }
                View target = find(activity.getWindow().getDecorView(), label.trim());
                System.out.println("\n> tap \"" + label.trim() + "\"" + (target == null ? ": not on screen" : ""));
                if (target == null) {
                    break;
                }
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                activity = settle(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Builds and shows an activity, then follows the screens it opens until one stays. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return settle(activity);
    }

    private Activity settle(Activity activity) throws Exception {
        for (int tick = 0; tick < 40; tick++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                print(activity);
                return open(next);
            }
        }
        print(activity);
        return activity;
    }

    private void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("\n== screen " + (++screens) + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   [screenshot " + file + "]");
        } catch (Throwable t) {
            System.out.println("   [no screenshot: " + t + "]");
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && label.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
