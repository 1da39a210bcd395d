package com.sylatix.clubpersonal.mobileline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import ar.com.zalvafen.login.R;
import backend.Phone;

/** A4: log in with a mobile line (key, SMS code, autologin). */
public class LineLoginTest extends MobileLineTest {

    @Test
    public void fanLineLogsInWithItsKeyAndGoesHome() {
        Activity login = openLineLogin(ConnectivityManager.TYPE_WIFI);
        type(login, R.id.editTextLineNumber, "011 15 5555-0001");
        type(login, R.id.editTextPassword, "2580");
        Phone.tap(login, "Ingresar");
        Phone.waitFor(login::isFinishing);

        Activity home = backToPersonal(login);
        assertTrue(home instanceof MainUserActivity);
        assertEquals(FAN_LINE, Storage.getInstance().getLoggedLineNumber());
        assertEquals("PERSONAL", Storage.getInstance().getClientOf());
    }
}
