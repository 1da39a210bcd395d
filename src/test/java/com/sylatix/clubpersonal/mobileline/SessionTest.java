/*
 * Tests a line session after autologin. loginByAutologin sets the phone's line to the fan line,
 * opens the login on mobile data and hands its result back, returning the home screen. One test
 * waits for the gifts tab to change the access token. The other logs out, then checks both the
 * server's refusal and the next login.
 */
package com.sylatix.clubpersonal.mobileline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import ar.com.zalvafen.login.entities.LoginLib;
import ar.com.zalvafen.login.interfaces.RefreshTokenInterface;
import ar.com.zalvafen.login.models.LoginActivityModel;
import ar.com.zalvafen.login.utils.Utilities;
import backend.LoginApi;
import backend.Phone;

/** A mobile-line session: its token refreshed from the gifts tab, revoked on logout. */
public class SessionTest extends MobileLineTest {

    @Test
    public void giftsTabRefreshesTheLinesToken() {
        Activity home = loginByAutologin();
        String before = new LoginLib().getAccessToken(home);
        Phone.tap(home, "Regalos");
        // The tab's refresh gives a new access token for the same line, and its refresh token
        // stays as before.
        Phone.waitFor(() -> !before.equals(new LoginLib().getAccessToken(home)));

        assertEquals(FAN_LINE, LoginApi.lineOf(Storage.getInstance().getExtToken()));
        assertEquals(Utilities.getRefreshToken(before), Utilities.getRefreshToken(new LoginLib().getAccessToken(home)));
    }

    @Test
    public void logoutRevokesTheTokenAndTheNextLoginAsksForTheKey() {
        Activity home = loginByAutologin();
        String refreshToken = Utilities.getRefreshToken(new LoginLib().getAccessToken(home));
        home.findViewById(R.id.nav_menu_close_session).performClick();
        Activity tutorial = next();
        assertTrue(tutorial instanceof TutorialActivity);
        assertFalse(new LoginLib().hasSession(home));

        AtomicReference<String> refused = new AtomicReference<>();
        // After logout the old refresh token must be refused. A success callback fails the test,
        // and the wait ends when the error message arrives.
        new LoginActivityModel().refreshToken(refreshToken, new RefreshTokenInterface() {
            @Override
            public void onRefreshSucess(String idToken) {
                throw new AssertionError("a revoked token was refreshed");
            }

            @Override
            public void onRefreshError(String message) {
                refused.set(message);
            }
        }, home);
        Phone.waitFor(() -> refused.get() != null);

        // Still on mobile data, but right after a logout: no autologin, the form waits.
        Activity login = lineLogin(tutorial);
        assertEquals(View.GONE, login.findViewById(ar.com.zalvafen.login.R.id.progressBar).getVisibility());
        assertFalse(login.isFinishing());
    }

    private Activity loginByAutologin() {
        server.data.addProperty("mobileDeviceLine", FAN_LINE);
        Activity login = openLineLogin(ConnectivityManager.TYPE_MOBILE);
        Phone.waitFor(login::isFinishing);
        return backToPersonal(login);
    }
}
