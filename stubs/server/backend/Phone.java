/*
 * The phone's part under Robolectric, shared by the start command (PhoneRunner) and the tests:
 * opens activities as the system would (an intent for another app is printed instead), lets the
 * main looper run (network answers and delayed posts arrive there), follows the screens an activity
 * starts, reads, taps, types and scrolls what is on screen, answers permission requests.
 */
package backend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /** The system's permission dialog, which an activity's requestPermissions starts. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();
    private static final Map<ShadowActivity.PermissionsRequest, Boolean> answered = new WeakHashMap<>();
    private static final Set<Activity> stopped = Collections.newSetFromMap(new WeakHashMap<>());

    /** Builds an activity for the intent and takes it to the resumed, visible state. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Takes a screen that another one now covers through pause and stop, as the system does. */
    public static void cover(Activity activity) {
        if (controllers.containsKey(activity) && stopped.add(activity)) {
            controllers.get(activity).pause().stop();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Brings a covered screen back, as when the one on top of it closes: restart and start, the
     *  result of the closed one (when it was started for one), resume. */
    public static void uncover(Activity activity, Activity closed) {
        boolean wasStopped = stopped.remove(activity);
        if (wasStopped) {
            controllers.get(activity).restart();
        }
        try {
            returnResult(closed, activity);
        } catch (RuntimeException notForResult) {
            // It was opened with startActivity: no result goes back.
        }
        if (wasStopped) {
            controllers.get(activity).resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Takes a screen that has finished through pause, stop and destroy, as the system does once it leaves. */
    public static void close(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        if (controller != null && !activity.isDestroyed()) {
            if (!stopped.remove(activity)) {
                controller.pause().stop();
            }
            controller.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent as it reaches one of the app's own activities (named, or found through the
     *  manifest's intent filters), or null when it is for another app. */
    public static Intent own(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) {
            return app.getPackageName().equals(intent.getComponent().getPackageName()) ? intent : null;
        }
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (app.getPackageName().equals(info.activityInfo.packageName)) {
                return new Intent(intent).setClassName(app, info.activityInfo.name);
            }
        }
        return null;
    }

    /** What the phone hands to another app (a browser, the store, the dialer, the share sheet) is
     *  printed; the system's permission dialog is left to whoever answers it. */
    private static void toAnotherApp(Intent intent) {
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return;
        }
        Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        System.out.println("   [to another app] " + shown.getAction() + " "
                + String.valueOf(shown.getData() != null ? shown.getDataString() : shown.getCharSequenceExtra(Intent.EXTRA_TEXT)).replace('\n', ' '));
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
            if (next != null && own(next) != null) {
                return open(own(next));
            } else if (next != null) {
                toAnotherApp(next);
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

    /** Taps the view showing this text (waiting up to 3 s of app time for it), as {@link #tap(View)}
     *  does; false when it is disabled. */
    public static boolean tap(Activity activity, String label) {
        View target = find(activity, label);
        for (int tick = 0; target == null && tick < 30; tick++) {
            frame(activity);
            idle(100);
            target = find(activity, label);
        }
        if (target == null) {
            throw new AssertionError("\"" + label + "\" is not on screen: " + texts(activity));
        }
        return tap(target);
    }

    /** Taps the view as a finger does: the touch goes to its nearest clickable parent, or picks it
     *  as a row of a list. A disabled or hidden view takes no tap: false. */
    public static boolean tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isShown() || !target.isEnabled()) {
            return false;
        }
        if (target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Scrolls the view on top that can scroll down (a list or scroll view) by one screen height,
     *  as a swipe up does; false when nothing on screen scrolls further. */
    public static boolean scroll(View root) {
        View scroller = null;
        for (View view : views(root)) {
            scroller = onScreen(view) && view.canScrollVertically(1) ? view : scroller;
        }
        if (scroller instanceof AbsListView) {
            ((AbsListView) scroller).scrollListBy(root.getHeight());
        } else if (scroller != null) {
            scroller.scrollBy(0, root.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return scroller != null;
    }

    /** Lets the screen come to rest: the clock runs as a phone's, and the display draws, until
     *  nothing on screen has moved or changed for a second of real time (at most fifteen), or the
     *  app has started another screen. */
    public static void rest(Activity activity) {
        long start = System.currentTimeMillis(), still = start;
        String last = "";
        while (System.currentTimeMillis() - still < 1000 && System.currentTimeMillis() - start < 15000
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            frame(activity);
            pause(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            StringBuilder state = new StringBuilder();
            state(activity.getWindow().getDecorView(), state);
            if (dialog() != null) {
                state(dialog().getWindow().getDecorView(), state);
            }
            if (!state.toString().equals(last)) {
                last = state.toString();
                still = System.currentTimeMillis();
            }
        }
    }

    /** What an animation changes on the shown views: place, look, text and running animations. */
    private static void state(View view, StringBuilder state) {
        if (!view.isShown()) {
            return;
        }
        Animation animation = view.getAnimation();
        state.append(view.getClass().getSimpleName()).append(view.getLeft()).append(',').append(view.getTop())
                .append(',').append(view.getTranslationX()).append(',').append(view.getTranslationY())
                .append(',').append(view.getAlpha()).append(',').append(view.getRotation()).append(',').append(view.getScaleX())
                .append(',').append(view.getScrollY()).append(animation != null && !animation.hasEnded() ? "~" : "")
                .append(view instanceof TextView ? ((TextView) view).getText() : "").append(';');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            state(((ViewGroup) view).getChildAt(i), state);
        }
    }

    /** The permission request the activity has made and nobody has answered yet, or null. */
    public static ShadowActivity.PermissionsRequest permissionAsked(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null || answered.containsKey(request) ? null : request;
    }

    /** Answers the activity's open permission request as the system's dialog does: the permissions
     *  are granted or denied, and the answer reaches the activity (and through it the fragment
     *  that asked). */
    public static void answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = permissionAsked(activity);
        answered.put(request, allow);
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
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

    /** Taps the view showing this text in the dialog shown last, as {@link #tap(View)} does. */
    public static boolean tapInDialog(String label) {
        View target = dialog() == null ? null : find(dialog().getWindow().getDecorView(), label);
        if (target == null) {
            throw new AssertionError("\"" + label + "\" is not in a dialog: " + dialogTexts());
        }
        return tap(target);
    }

    /** Types the text into the on-screen field whose hint is this (ignoring case); gives the field. */
    public static EditText type(Activity activity, String hint, String text) {
        for (View view : views(activity.getWindow().getDecorView())) {
            CharSequence shownHint = view instanceof EditText && onScreen(view) ? ((EditText) view).getHint() : null;
            if (shownHint != null && hint.equalsIgnoreCase(shownHint.toString())) {
                ((EditText) view).setText(text);
                return (EditText) view;
            }
        }
        throw new AssertionError("no field \"" + hint + "\" on screen");
    }

    /** Types into the field as a finger and the keyboard do: it takes the focus, the text, and
     *  loses the focus as the user goes on (a spinner of numbers takes the value typed then); gives
     *  the field typed into. */
    public static TextView typeInto(View field, String text) {
        TextView edit = field instanceof TextView ? (TextView) field : null;
        for (View view : views(field)) {
            edit = edit == null && view instanceof EditText ? (EditText) view : edit;
        }
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** The keyboard's action key in the field: the action its imeOptions ask for (search, done,
     *  next, …) through the field's input connection, as a keyboard sends it; a field that asks for
     *  none, or for no action on Enter, gets the Enter key. */
    public static void enter(TextView field) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (connection == null || action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED
                || (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            connection.performEditorAction(action);
        }
        idle(100);
    }

    /** The view and all views inside it, breadth first. */
    public static List<View> views(View root) {
        List<View> views = new ArrayList<>(Arrays.asList(root));
        for (int i = 0; i < views.size(); i++) {
            for (int c = 0; views.get(i) instanceof ViewGroup && c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(c));
            }
        }
        return views;
    }

    /** An SMS reaches the phone: the SMS Retriever's broadcast to the app, sent as Play services
     *  sends it, with the permission that only it holds. */
    public static void receiveSms(String message) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message), SmsRetriever.SEND_PERMISSION);
        idle(100);
    }

    /** Hands a finished activity's result to the activity that started it for a result, as the
     *  system does when the first one closes. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
