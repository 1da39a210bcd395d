package com.sylatix.clubpersonal.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.util.Storage;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Phone;

import static org.robolectric.Shadows.shadowOf;

/** Base of the browsing jobs' tests: the ways in (guest, logged-in user, phone at a place) and
 *  reading the rows of a list. */
public abstract class BrowseTest extends AppTest {

    /** At the seed's sale point s1 (La Parrilla de Don Tito, Palermo). */
    static final double LAT = -34.5800, LNG = -58.4330;

    /** The guest home, through the tutorial's last page. */
    protected Activity guestHome() {
        Activity tutorial = openApp();
        Phone.tap(tutorial, "Saltar");
        Phone.tap(tutorial, "Ingresar sin registrarme");
        return Phone.follow(1000);
    }

    /** The home of Lucía (u1, BLACK, d3 among her favourites), whose session the phone keeps and
     *  who once allowed the app her location (the home and a discount opened from it ask). */
    protected Activity userHome() {
        Storage.getInstance().setAppToken("tk-u1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return openApp();
    }

    /** The guest home with the phone at LAT/LNG, its location allowed and on. */
    protected Activity guestHomeAtPalermo() {
        Phone.locate(LAT, LNG);
        Activity home = guestHome();
        Phone.locate(LAT, LNG);
        return home;
    }

    /** Taps the view and opens the screen it starts. */
    protected static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return Phone.follow(1000);
    }

    /** Waits for a list's first rows and returns the texts of each row laid out. */
    protected static List<List<String>> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps a row of a list, as the finger lands on its card. */
    protected static Activity openRow(Activity activity, int listId, int row) {
        rows(activity, listId);
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).findViewById(R.id.item_box).performClick();
        return Phone.follow(1000);
    }

    /** Lets app time pass (and real time, for the network) until the condition holds; fails after
     *  ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited ten seconds in vain ");
            }
            Phone.idle(100);
        }
    }

    /** Waits, drawing the screen as it goes, until it shows this text. */
    protected static void showing(Activity activity, String text) {
        await(() -> {
            Phone.frame(activity);
            return Phone.find(activity, text) != null;
        });
    }

    /** A finger's tap in the middle of the view. */
    protected static void tapMiddle(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle(100);
    }

    /** The text the app hands to the share chooser it opens. */
    protected static String sharedText() {
        Intent[] started = new Intent[1];
        Phone.waitFor(() -> (started[0] = Phone.nextStarted()) != null && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
