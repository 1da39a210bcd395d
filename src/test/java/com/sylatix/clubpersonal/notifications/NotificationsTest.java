package com.sylatix.clubpersonal.notifications;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.manager.EvdeNorManager;
import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.notifications.NotificationLoader;
import com.sylatix.clubpersonal.activity.notifications.NotificationsActivity;
import com.sylatix.clubpersonal.activity.notifications.NotificationsConfActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Phone;
import backend.PushApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A24 the message centre and its unread badge, A25 notification settings, P1 crash logs. */
public class NotificationsTest extends AppTest {

    @Test
    public void badgeShowsUnreadMessagesUntilTheListIsOpened() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        String device = EvdeNorManager.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
        post(device, "Bienvenida al club", "Ya podés usar tus descuentos.");

        Phone.open(NotificationLoader.class);
        Phone.follow(1000);
        Activity home = Phone.follow(7000);
        View badge = home.findViewById(R.id.notification_menu_box);
        Phone.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        Activity list = openNotifications(home);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(Phone.texts(list).contains("Bienvenida al club"));

        post(device, "2x1 en cines", "Este finde, con tu tarjeta del club.");
        Phone.idle(15000);
        Phone.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        List<String> texts = Phone.texts(openNotifications(home));
        assertTrue(texts.indexOf("2x1 en cines") < texts.indexOf("Bienvenida al club"));
    }

    /** Through the drawer's entry, which must open the list once. */
    private static Activity openNotifications(Activity home) {
        while (Phone.nextStarted() != null) {
            // what the home asked before (the location permission)
        }
        home.findViewById(R.id.nav_menu_notif).performClick();
        Phone.idle(300);
        Intent started = Phone.nextStarted();
        assertNull("opened twice", Phone.nextStarted());
        Activity list = Phone.open(started);
        Phone.waitFor(() -> list.findViewById(R.id.loading_box).getVisibility() != View.VISIBLE);
        Phone.frame(list);
        return list;
    }

    private static void post(String device, String subject, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("deviceId", device);
        message.addProperty("subject", subject);
        message.addProperty("message", text);
        PushApi.post(server, message);
    }
}
