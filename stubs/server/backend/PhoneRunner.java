/*
 * The README's start command: starts the stub back end, points the app at it, opens the launcher
 * activity of the manifest (or -Dphone.start=<activity class>) under Robolectric, lets each screen
 * settle and follows the screens it opens, printing each (activity and visible texts) and saving a
 * screenshot where Robolectric's native graphics run. -Dphone.tap="A,B" taps, in turn, the views
 * showing those texts, as a user would, printing the screen after each tap.
 * Run through surefire: mvn -B -q test -Dtest=PhoneRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
package backend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRunner {

    private int screens;
    /** The screens still open under the current one. */
    private final Deque<Activity> below = new ArrayDeque<>();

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
            Activity activity = settle(Phone.open(start));
            for (String label : System.getProperty("phone.tap", "").split(",")) {
                if (label.trim().isEmpty()) {
                    continue;
                }
                System.out.println("\n> tap \"" + label.trim() + "\"");
                Phone.tap(activity, label.trim());
                activity = settle(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Follows the screens the activity opens until one stays for eight seconds, printing each;
     *  a screen that closes hands its result back to the open one under it, which goes on. */
    private Activity settle(Activity activity) throws Exception {
        while (true) {
            Activity next;
            while ((next = Phone.follow(8000)) != null) {
                print(activity);
                if (!activity.isFinishing()) {
                    below.push(activity);
                }
                activity = next;
            }
            print(activity);
            if (!activity.isFinishing() || below.isEmpty()) {
                return activity;
            }
            Activity closed = activity;
            activity = below.pop();
            System.out.println("\n< back to " + activity.getClass().getName());
            try {
                Phone.returnResult(closed, activity);
            } catch (RuntimeException notForResult) {
                // It was opened with startActivity: no result goes back.
            }
        }
    }

    private void print(Activity activity) throws Exception {
        System.out.println("\n== screen " + (++screens) + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : Phone.texts(activity)) {
            System.out.println("   " + text);
        }
        View root = activity.getWindow().getDecorView();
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
}
