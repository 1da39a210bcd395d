/*
 * Drives the app from login through the home screen, drawer and notification screens against the
 * shared test back end (server), then checks both the screens and what the back end recorded.
 * Messages are posted under the device id the push SDK keeps, so they land in this device's
 * message centre. Preferences and crash logs are read back from the back end's JSON while holding
 * the lock on server. openNotifications clicks the home's drawer entry and expects exactly one
 * started screen, so each test opens the home before using it.
 */
package com.sylatix.clubpersonal.notifications;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.manager.EvdeNorManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.notifications.NotificationLoader;
import com.sylatix.clubpersonal.activity.notifications.NotificationsActivity;
import com.sylatix.clubpersonal.activity.notifications.NotificationsConfActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Phone;
import backend.PushApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The message centre and its unread badge, notification settings, and crash logs. */
public class NotificationsTest extends AppTest {

    @Test
    public void badgeShowsUnreadMessagesUntilTheListIsOpened() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        // The SDK creates this id as a random UUID on first use and keeps it on the device, so
        // posting under it addresses this device's message centre.
        String device = EvdeNorManager.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
        post(device, "Bienvenida al club", "Ya podés usar tus descuentos.");

        // The loader leads to one screen and then to the home; the second follow gets the longer
        // wait because the home has more to load.
        Phone.open(NotificationLoader.class);
        Phone.follow(1000);
        Activity home = Phone.follow(7000);
        View badge = home.findViewById(R.id.notification_menu_box);
        // The badge appears only after the home has fetched the message centre, so the test waits
        // for it rather than asserting at once.
        Phone.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        Activity list = openNotifications(home);
        // The home stays alive behind the list, and opening the list must clear its unread badge.
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(Phone.texts(list).contains("Bienvenida al club"));

        post(device, "2x1 en cines", "Este finde, con tu tarjeta del club.");
        // Letting app time pass gives the home a chance to fetch again, so the badge can come back
        // for the second message.
        Phone.idle(15000);
        Phone.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        List<String> texts = Phone.texts(openNotifications(home));
        // The list is newest first: the later message must be present and come before the earlier
        // one, for example at index 0 with the older one at 1.
        int newer = texts.indexOf("2x1 en cines");
        assertTrue(newer >= 0 && newer < texts.indexOf("Bienvenida al club"));
    }

    @Test
    public void withoutMessagesTheListShowsTheEmptyScreen() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity home = openApp();
        Activity list = openNotifications(home);

        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_data).getVisibility());
        assertTrue(Phone.texts(list).contains("No tenés notificaciones"));
        // With nothing posted, the unread badge never shows.
        assertEquals(View.GONE, home.findViewById(R.id.notification_menu_box).getVisibility());
    }

    @Test
    public void settingsAreKeptOnTheDeviceAndTheBackEnd() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity list = openNotifications(openApp());
        Phone.tap(list, "Configurar notificaciones");
        Activity settings = Phone.follow(1000);
        waitForSettings(settings);
        // The defaults are the full day and a checked hours switch.
        assertTrue(Phone.texts(settings).contains("De 0 a 24 hs"));
        assertTrue(((CompoundButton) settings.findViewById(R.id.enable_hour_button)).isChecked());

        View bar = settings.findViewById(R.id.range_hour_seek_bar);
        // Each drag moves one thumb to a share of the bar: the left to 8/24 and the right to
        // 20/24, which the label then shows as 8 to 20.
        drag(bar, 0, 8 / 24f);
        drag(bar, 1, 20 / 24f);
        assertTrue(Phone.texts(settings).contains("De 8 a 20 hs"));
        // The gastronomy category starts checked, so this click turns it off and it is later sent
        // as "N". Entertainment is left alone and must arrive as "S".
        category(settings, "CAT_GASTRO").performClick();
        Phone.tap(settings, "Recibir notificaciones");
        // Going back saves the settings and finishes the screen.
        settings.onBackPressed();
        Phone.idle(300);
        assertTrue(settings.isFinishing());

        String device = EvdeNorManager.getInstance(settings).getDeviceId();
        // The SDK sends each value to the back end with its own PUT, so the test waits for one
        // value to arrive before it checks the rest.
        Phone.waitFor(() -> "S".equals(preference(device, "CAT_ENTRET")));
        assertEquals("N", preference(device, "CAT_GASTRO"));
        assertEquals("N", preference(device, "PERMISSION"));
        // The hours are sent as numbers, and Gson's getAsString turns 8 into "8".
        assertEquals("8", preference(device, "HORARIO_DESDE"));
        assertEquals("20", preference(device, "HORARIO_HASTA"));

        // A new settings screen must read the saved choices back rather than show the defaults.
        Activity again = Phone.open(NotificationsConfActivity.class);
        waitForSettings(again);
        assertFalse(((CompoundButton) again.findViewById(R.id.enable_notif_button)).isChecked());
        assertTrue(Phone.texts(again).contains("De 8 a 20 hs"));
        assertFalse(category(again, "CAT_GASTRO").isChecked());
        assertTrue(category(again, "CAT_ENTRET").isChecked());
    }

    /** Hours turned off and saved show their bar again when turned back on. */
    @Test
    public void hoursTurnedOffShowTheirBarWhenTurnedOnAgain() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity list = openNotifications(openApp());
        Phone.tap(list, "Configurar notificaciones");
        Activity settings = Phone.follow(1000);
        waitForSettings(settings);
        // Unchecking the hours switch should save HORARIO_RESTRINGIDO as "N" when the user goes
        // back.
        settings.findViewById(R.id.enable_hour_button).performClick();
        settings.onBackPressed();
        String device = EvdeNorManager.getInstance(settings).getDeviceId();
        Phone.waitFor(() -> "N".equals(preference(device, "HORARIO_RESTRINGIDO")));

        Activity again = Phone.open(NotificationsConfActivity.class);
        waitForSettings(again);
        // Hours saved as off start with the bar box hidden, and checking the switch again must
        // show it.
        assertEquals(View.GONE, again.findViewById(R.id.hour_box).getVisibility());
        again.findViewById(R.id.enable_hour_button).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.hour_box).getVisibility());
    }

    @Test
    public void aCrashIsSentOnTheNextAppOpenThenDeleted() throws Exception {
        // As in a new process: the SDK's handler is the only one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        openApp();
        // The exception is thrown on a thread of its own, so it reaches the default handler the
        // SDK installed, which writes a trace file before passing the exception on.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("fallo de prueba");
        });
        crash.start();
        // Joining makes sure the handler has finished writing before the files are listed.
        crash.join();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String[] traces = files.list((dir, name) -> name.endsWith(".piotrace"));
        assertEquals(1, traces.length);

        // Opening again tracks the app open, which sends the saved logs; the file is deleted once
        // they are sent.
        openApp();
        Phone.waitFor(() -> files.list((dir, name) -> name.endsWith(".piotrace")).length == 0);
        // Earlier tests' SDK instances still listen for the app open and send the same file again.
        Set<String> sent = new HashSet<>();
        // Every read of the back end's state holds the server's lock, as preference() does.
        synchronized (server) {
            for (JsonElement log : PushApi.push(server).getAsJsonArray("crashLogs")) {
                sent.add(log.getAsJsonObject().get("crashId").getAsString());
                assertTrue(log.getAsJsonObject().get("stackTrace").getAsString().contains("fallo de prueba"));
            }
        }
        // The set removes repeated sends. The crash id must be the trace file's name without its
        // extension, so abc.piotrace gives abc.
        assertEquals(Collections.singleton(traces[0].replace(".piotrace", "")), sent);
    }

    /**
     * Ready means the category list has rows and the progress bar is hidden. Reading the switches
     * any earlier could see the defaults instead of the saved values.
     */
    private static void waitForSettings(Activity settings) {
        RecyclerView categories = settings.findViewById(R.id.category_recycler_view);
        Phone.waitFor(() -> categories.getAdapter().getItemCount() > 0
                && settings.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Phone.frame(settings);
    }

    /**
     * Finds the view that shows the category key, such as "CAT_GASTRO", and returns the checkbox
     * in the same row.
     */
    private static CompoundButton category(Activity settings, String name) {
        return ((View) Phone.find(settings, name).getParent()).findViewById(R.id.category_check);
    }

    /** A finger on the thumb (0 left, 1 right) moved to this share of the bar, then lifted. */
    private static void drag(View bar, int thumb, float to) {
        // The thumb radius is taken as a quarter of the bar's height, and the track is the width
        // minus a radius at each end. For a bar 400 wide and 40 tall: r is 10, span is 380, y is
        // 20. The right thumb goes down at x 390, and a move to 8/24 lands at about 136.7.
        float r = bar.getHeight() / 4f;
        float span = bar.getWidth() - 2 * r;
        float y = bar.getHeight() / 2f;
        // Down, move and up come at 0, 10 and 20 ms, all at mid-height. Pressing at one end of the
        // track is what picks which thumb moves.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + thumb * span, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, r + to * span, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, r + to * span, y, 0));
        Phone.idle(300);
    }

    private static String preference(String device, String key) {
        synchronized (server) {
            JsonObject preference = PushApi.push(server).getAsJsonObject("devices").getAsJsonObject(device)
                    .getAsJsonObject("preferences").getAsJsonObject(key);
            // Returns null when the key has no preference or the preference has no "value" yet,
            // which lets waitFor keep polling.
            return preference == null || !preference.has("value") ? null : preference.get("value").getAsString();
        }
    }

    /** Through the drawer's entry, which must open the list once. */
    private static Activity openNotifications(Activity home) {
        while (Phone.nextStarted() != null) {
            // what the home asked before (the location permission)
        }
        // Intents started before the click are drained first, so the single intent checked next is
        // the one from the drawer's click.
        home.findViewById(R.id.nav_menu_notif).performClick();
        Phone.idle(300);
        Intent started = Phone.nextStarted();
        assertEquals(NotificationsActivity.class.getName(), started.getComponent().getClassName());
        assertNull("opened twice", Phone.nextStarted());
        Activity list = Phone.open(started);
        // The list is ready once its loading box is no longer visible.
        Phone.waitFor(() -> list.findViewById(R.id.loading_box).getVisibility() != View.VISIBLE);
        Phone.frame(list);
        return list;
    }

    /**
     * Builds the message the back end stores for this device; the device's next message centre
     * fetch returns it.
     */
    private static void post(String device, String subject, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("deviceId", device);
        message.addProperty("subject", subject);
        message.addProperty("message", text);
        PushApi.post(server, message);
    }
}
