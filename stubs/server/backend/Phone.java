/*
 * The phone's part under Robolectric, shared by the start command (PhoneRunner) and the tests:
 * opens activities as the system would, lets the main looper run (network answers and delayed
 * posts arrive there), follows the screens an activity starts, reads and taps what is on screen.
 */
package backend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /** Builds an activity for the intent and takes it to the resumed, visible state. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return type.cast(open(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** Lets the main looper run for this much app time, in steps, with real time for the network. */
    public static void idle(long millis) {
        for (long spent = 0; spent < millis; spent += 100) {
            pause(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - spent)));
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int tick = 0; tick < 3000; tick++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(10);
        }
        throw new AssertionError("waited thirty seconds in vain");
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity, and opens it: at most the given millis of app time
     *  and, for answers from the network, at least two seconds of real time, the clock then running
     *  as a phone's would. */
    public static Activity follow(long millis) {
        long realEnd = System.currentTimeMillis() + 2000;
        for (long spent = 0; spent <= millis || System.currentTimeMillis() < realEnd; ) {
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                return open(next);
            }
            if (spent <= millis) {
                idle(100);
                spent += 100;
            } else {
                pause(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
        return null;
    }

    /** Visible texts, top to bottom, of what is on screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The on-screen view showing exactly this text (ignoring case), or null. */
    public static View find(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    /** Taps the view showing this text (waiting up to 3 s of app time for it), through its nearest
     *  clickable parent. */
    public static void tap(Activity activity, String label) {
        View target = find(activity, label);
        for (int tick = 0; target == null && tick < 30; tick++) {
            frame(activity);
            idle(100);
            target = find(activity, label);
        }
        if (target == null) {
            throw new AssertionError("\"" + label + "\" is not on screen: " + texts(activity));
        }
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen once, as the display would: scrolls and pagers move on as they are drawn. */
    public static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Shown and at least partly on the screen (pages of a pager beside the current one are not). */
    static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void collect(View view, List<String> texts) {
        if (!onScreen(view)) {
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
        if (!onScreen(view)) {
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

    /** Puts the phone at lat/lng: location permission granted, GPS on, the fix last known and
     *  handed to whatever listens for updates now (call it again once the app listens). */
    public static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The dialog shown last of those still showing, or null. */
    public static android.app.Dialog dialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Visible texts of the dialog shown last (none when no dialog shows). */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Taps the view showing this text in the dialog shown last, through its nearest clickable parent. */
    public static void tapInDialog(String label) {
        View target = dialog() == null ? null : find(dialog().getWindow().getDecorView(), label);
        if (target == null) {
            throw new AssertionError("\"" + label + "\" is not in a dialog: " + dialogTexts());
        }
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the on-screen field whose hint is this (ignoring case). */
    public static void type(Activity activity, String hint, String text) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof EditText && onScreen(view) && hint.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()))) {
                ((EditText) view).setText(text);
                return;
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        throw new AssertionError("no field \"" + hint + "\" on screen");
    }

    /** Hands a finished activity's result to the activity that started it for a result, as the
     *  system does when the first one closes. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
