package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.AppTest;

import org.robolectric.shadows.ShadowDialog;

import backend.Phone;
import backend.UserApi;

/** What the account tests share: the login choice, typing, picking in list dialogs, screen results. */
public abstract class AccountTest extends AppTest {

    /** The login screen chosen on the tutorial's last page. */
    protected Activity loginChoice(String choice) {
        Activity tutorial = openApp();
        Phone.tap(tutorial, "Saltar");
        Phone.tap(tutorial, choice);
        return Phone.follow(1000);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A seeded user as the server holds it now. */
    protected static JsonObject user(String id) {
        return UserApi.byId(server, id);
    }

    /** Waits for the app to start its next screen of its own (after a network answer) and opens it. */
    protected static Activity next() {
        Intent[] started = new Intent[1];
        Phone.waitFor(() -> (started[0] = Phone.nextStarted()) != null && started[0].getComponent() != null);
        return Phone.open(started[0]);
    }

    /** Taps a choice box and picks an entry of the list dialog it opens, tapping again while the
     *  dialog still lacks that entry because its options are loading. */
    protected static void pick(Activity activity, int boxId, int position) {
        for (int tries = 0; tries < 100; tries++) {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(boxId).performClick();
            Phone.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            if (list.getAdapter().getCount() > position) {
                list.performItemClick(null, position, position);
                Phone.idle(100);
                return;
            }
            ShadowDialog.getLatestDialog().dismiss();
            Phone.idle(1000);
        }
        throw new AssertionError("the list never had entry " + position);
    }
}
