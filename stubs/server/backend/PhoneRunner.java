/*
 * The README's start command: starts the stub back end, points the app at it, opens the launcher
 * activity of the manifest (or -Dphone.start=<activity class>) under Robolectric, lets each screen
 * settle and follows the screens it opens, printing each (activity and visible texts) and saving a
 * screenshot where Robolectric's native graphics run. -Dphone.tap="A,B" taps, in turn, the views
 * showing those texts, as a user would, printing the screen after each tap. -Dphone.location=
 * "lat,lng" puts the phone there, with its location on and allowed.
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRunner {

    private int screens;
    private String[] location;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("phone.port", StubServer.DEFAULT_PORT));
        AppSettings.pointAt(server);
        try {
            if (System.getProperty("phone.location") != null) {
                location = System.getProperty("phone.location").split(",");
                relocate();
            }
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

    /** Follows the screens the activity opens until one stays for eight seconds, printing each. */
    private Activity settle(Activity activity) throws Exception {
        Activity next;
        while ((next = Phone.follow(8000)) != null) {
            print(activity);
            activity = next;
            relocate();
        }
        print(activity);
        return activity;
    }

    /** Hands the phone's location to the screen that now listens for it. */
    private void relocate() {
        if (location != null) {
            Phone.locate(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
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
