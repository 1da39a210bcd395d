/*
 * The README's start command: starts the stub back end, points the app at it, opens the launcher
 * activity of the manifest (or -Dphone.start=<activity class>) under Robolectric, lets each screen
 * settle and follows the screens it opens, printing each (activity and visible texts) and saving a
 * screenshot where Robolectric's native graphics run. -Dphone.tap="A,B" taps, in turn, the views
 * showing those texts (in the dialog on top, if one shows), as a user would, printing the screen
 * after each tap; "#name" taps the view with that id name (a box without text), "Hint=text" types
 * the text into the field with that hint. -Dphone.login=email:password first logs in (a stored
 * session), for starting a screen that needs one. -Dphone.location="lat,lng" puts the phone there,
 * with its location on and allowed.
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

import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.Storage;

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
            String login = System.getProperty("phone.login");
            if (login != null) {
                signIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            }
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
                int eq = label.indexOf('=');
                if (eq > 0) {
                    System.out.println("\n> type \"" + label.substring(eq + 1) + "\" into \"" + label.substring(0, eq).trim() + "\"");
                    Phone.type(activity, label.substring(0, eq).trim(), label.substring(eq + 1));
                    continue;
                }
                System.out.println("\n> tap \"" + label.trim() + "\"");
                // A dialog on top takes the taps, as on a phone.
                if (Phone.dialog() != null) {
                    Phone.tapInDialog(label.trim());
                } else if (label.trim().startsWith("#")) {
                    activity.findViewById(activity.getResources().getIdentifier(label.trim().substring(1), "id", activity.getPackageName())).performClick();
                } else {
                    Phone.tap(activity, label.trim());
                }
                activity = settle(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** A stored session: logs in as the email login screen does, in an app the splash has opened. */
    private void signIn(String email, String password) {
        final boolean[] done = new boolean[1];
        UserManager.getInstance().loginFibertel(email, password, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                done[0] = true;
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
                throw new AssertionError("login refused: " + response.message);
            }
        });
        Phone.waitFor(() -> done[0]);
        Storage.getInstance().setPermissionFlag(true);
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
                relocate();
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

    /** Hands the phone's location to the screen that now listens for it. */
    private void relocate() {
        if (location != null) {
            Phone.locate(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
        }
    }

    private void print(Activity activity) throws Exception {
        // A few frames, as the display draws them, so scrolls and pagers come to rest.
        for (int frame = 0; frame < 10; frame++) {
            Phone.frame(activity);
            Phone.idle(50);
        }
        System.out.println("\n== screen " + (++screens) + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : Phone.texts(activity)) {
            System.out.println("   " + text);
        }
        if (Phone.dialog() != null) {
            System.out.println("   [dialog] " + String.join(" | ", Phone.dialogTexts()));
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
