/*
 * The README's start command: starts the stub back end, points the app at it, opens the launcher
 * activity of the manifest (or -Dphone.start=<activity class>, or, with -Dphone.link=<url>, the
 * app's screen for that link) under Robolectric, on a phone set to Spanish (Argentina), lets each
 * screen come to rest and follows the screens it opens, printing each (activity and visible texts)
 * and saving a screenshot where Robolectric's native graphics run. -Dphone.tap="A,B" does, in turn,
 * as a user would: taps the views showing those texts (in the dialog on top, if one shows; a row
 * of a list picks it), "#name" taps the view with that id name, "Hint=text" or "#name=text" types
 * into that field, "back" presses Back, "scroll" swipes the list or page on top one screen down,
 * "@title" taps that marker on the map and then its window, "Permitir" / "No permitir" answer a
 * permission request; the screen is printed after each. The phone receives the SMS the back end
 * sends, runs the app's background work and prints what goes to other apps.
 * -Dphone.login=email:password first logs in (a stored session), for starting a screen that needs
 * one. -Dphone.location="lat,lng" puts the phone there, with its location on and allowed.
 * Run through surefire: mvn -B -q test -Dtest=PhoneRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
package backend;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rAR-w360dp-h640dp-xhdpi", shadows = PhoneJobScheduler.class)
public class PhoneRunner {

    private int screens;
    /** The screens still open under the current one. */
    private final Deque<Activity> below = new ArrayDeque<>();
    private String[] location;
    private StubServer server;
    /** The SMS the phone has received. */
    private final Set<String> smsReceived = new HashSet<>();
    /** The field typed into last, where the keyboard's action key ("enter") goes. */
    private TextView typed;

    @Test
    public void run() throws Exception {
        server = StubServer.start(Integer.getInteger("phone.port", StubServer.DEFAULT_PORT));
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
            if (System.getProperty("phone.link") != null) {
                // A tap on the link in another app: the system finds the app's screen for it.
                start = Phone.own(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("phone.link"))).addCategory(Intent.CATEGORY_BROWSABLE));
                if (start == null) {
                    throw new AssertionError("no screen of the app opens " + System.getProperty("phone.link"));
                }
            } else if (startClass != null) {
                start.setClassName(app, startClass);
            } else {
                start.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                ResolveInfo launcher = app.getPackageManager().queryIntentActivities(start, 0).get(0);
                start.setClassName(app, launcher.activityInfo.name);
            }
            Activity activity = settle(Phone.open(start));
            for (String label : System.getProperty("phone.tap", "").split(",")) {
                int eq = label.indexOf('=');
                if (eq > 0) {
                    System.out.println("\n> type \"" + label.substring(eq + 1) + "\" into \"" + label.substring(0, eq).trim() + "\"");
                    if (label.trim().startsWith("#")) {
                        typed = Phone.typeInto(view(activity, label.substring(0, eq).trim()), label.substring(eq + 1));
                    } else {
                        typed = Phone.type(activity, label.substring(0, eq).trim(), label.substring(eq + 1));
                    }
                } else if (!label.trim().isEmpty()) {
                    act(activity, label.trim());
                    activity = settle(activity);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** One tap item, on what is on top: the permission request, else a dialog, else the screen. */
    private void act(Activity activity, String label) {
        System.out.println("\n> " + (Arrays.asList("back", "scroll", "enter").contains(label) ? label : "tap \"" + label + "\""));
        boolean tapped = true;
        if (Phone.permissionAsked(activity) != null && Arrays.asList("permitir", "no permitir", "back").contains(label.toLowerCase())) {
            Phone.answerPermission(activity, label.equalsIgnoreCase("Permitir"));
        } else if (label.equals("back")) {
            if (Phone.dialog() != null) {
                Phone.dialog().onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (label.equals("enter")) {
            if (typed == null) {
                throw new AssertionError("enter: nothing typed yet");
            }
            Phone.enter(typed);
        } else if (label.equals("scroll")) {
            tapped = Phone.scroll((Phone.dialog() != null ? Phone.dialog().getWindow() : activity.getWindow()).getDecorView());
        } else if (label.startsWith("@")) {
            tapMarker(activity, label.substring(1));
        } else if (label.startsWith("#")) {
            tapped = Phone.tap(view(activity, label));
        } else {
            tapped = Phone.dialog() != null ? Phone.tapInDialog(label) : Phone.tap(activity, label);
        }
        if (!tapped) {
            System.out.println(label.equals("scroll") ? "   (nothing scrolls)" : "   (disabled)");
        }
    }

    /** The view with this "#id name" (the app's, else the system's, as a date picker's "year"), in
     *  the dialog on top if one shows. */
    private static View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name.substring(1), "id", activity.getPackageName());
        id = id != 0 ? id : activity.getResources().getIdentifier(name.substring(1), "id", "android");
        View view = Phone.dialog() != null ? Phone.dialog().findViewById(id) : null;
        view = view != null ? view : activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + name + " on screen");
        }
        return view;
    }

    /** Touches the marker with this title on the map on screen, as a finger does (the map
     *  stand-in's own touch handling: a marker click), then taps the window it opens. */
    private static void tapMarker(Activity activity, String title) {
        MapView mapView = null;
        for (View view : Phone.views(activity.getWindow().getDecorView())) {
            mapView = mapView == null && view instanceof MapView && view.isShown() ? (MapView) view : mapView;
        }
        Object map = mapView == null ? null : ReflectionHelpers.getField(mapView, "map");
        List<Marker> markers = map == null ? new ArrayList<>() : ReflectionHelpers.getField(map, "markers");
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle())) {
                PointF at = ReflectionHelpers.callInstanceMethod(map, "toScreen", ClassParameter.from(LatLng.class, marker.getPosition()));
                float y = at.y - (float) ReflectionHelpers.callInstanceMethod(mapView, "markerRadius");
                long now = SystemClock.uptimeMillis();
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, y, 0));
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, at.x, y, 0));
                Phone.idle(100);
                View window = ReflectionHelpers.getField(mapView, "infoWindow");
                if (window != null) {
                    Phone.tap(window);
                }
                return;
            }
        }
        throw new AssertionError("no marker \"" + title + "\" on a map on screen");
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

    /** Follows the screens the activity opens until one stays for eight seconds and comes to rest,
     *  printing each; meanwhile the phone runs the app's background work, receives SMS and, with a
     *  location set, allows location. A screen that closes goes through pause, stop and destroy
     *  and hands its result back to the open one under it, which goes on. */
    private Activity settle(Activity activity) throws Exception {
        while (true) {
            Activity next;
            while ((next = Phone.follow(8000)) != null) {
                print(activity);
                if (!activity.isFinishing()) {
                    below.push(activity);
                    Phone.cover(activity);
                } else {
                    Phone.close(activity);
                }
                // A new task empties the old one: back can't return to its screens.
                while ((next.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !below.isEmpty()) {
                    below.peek().finish();
                    Phone.close(below.pop());
                }
                activity = next;
                relocate();
            }
            Phone.rest(activity);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || runBackgroundWork() || receiveSms() || allowLocation(activity)) {
                continue;
            }
            print(activity);
            if (!activity.isFinishing() || below.isEmpty()) {
                if (activity.isFinishing()) {
                    Phone.close(activity);
                }
                return activity;
            }
            Activity closed = activity;
            activity = below.pop();
            Phone.close(closed);
            System.out.println("\n< back to " + activity.getClass().getName());
            Phone.uncover(activity, closed);
        }
    }

    /** Runs the work the app has enqueued for its JobIntentServices, as the phone's job scheduler
     *  does: the service is made, handles the work on a worker thread, and goes. */
    private static boolean runBackgroundWork() throws Exception {
        boolean ran = !PhoneJobScheduler.enqueued.isEmpty();
        while (!PhoneJobScheduler.enqueued.isEmpty()) {
            Object[] job = PhoneJobScheduler.enqueued.remove(0);
            Class<? extends Service> type = Class.forName(((JobInfo) job[0]).getService().getClassName()).asSubclass(Service.class);
            System.out.println("\n[background work] " + type.getName());
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service.get(), ((JobWorkItem) job[1]).getIntent());
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            });
            worker.start();
            Phone.waitFor(() -> !worker.isAlive());
            service.destroy();
        }
        return ran;
    }

    /** Each SMS the back end has sent since reaches the phone, and the app as the SMS Retriever
     *  hands it over. */
    private boolean receiveSms() {
        boolean received = false;
        for (Map.Entry<String, String> sms : LoginApi.smsSent(server).entrySet()) {
            if (smsReceived.add(sms.getKey() + " " + sms.getValue())) {
                System.out.println("\n[sms] " + sms.getValue());
                Phone.receiveSms(sms.getValue());
                received = true;
            }
        }
        return received;
    }

    /** With -Dphone.location, the phone allows location whenever the app asks for it. */
    private boolean allowLocation(Activity activity) {
        ShadowActivity.PermissionsRequest asked = Phone.permissionAsked(activity);
        if (location == null || asked == null || !Arrays.stream(asked.requestedPermissions).allMatch(p -> p.contains("LOCATION"))) {
            return false;
        }
        Phone.answerPermission(activity, true);
        relocate();
        return true;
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
        if (Phone.permissionAsked(activity) != null) {
            System.out.println("   [permission] " + String.join(", ", Phone.permissionAsked(activity).requestedPermissions) + "  (Permitir | No permitir)");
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
