/*
 * Tests logging in with a mobile line from the tutorial: by key, by SMS code, by autologin, and
 * failures. Each test reaches the library's login screen with openLineLogin and drives it.
 * backToPersonal then passes its result back to LoginPersonalActivity and opens the screen that
 * follows: home for the fan line, registration for the other line. What the session stored is read
 * from Storage.
 */
package com.sylatix.clubpersonal.mobileline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;

import com.sylatix.clubpersonal.activity.login.RegistrationActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import ar.com.zalvafen.login.R;
import ar.com.zalvafen.login.ServerErrorActivity;
import backend.LoginApi;
import backend.Phone;

/** Log in with a mobile line (key, SMS code, autologin). */
public class LineLoginTest extends MobileLineTest {

    @Test
    public void fanLineLogsInWithItsKeyAndGoesHome() {
        // On Wi-Fi autologin does not run, though the phone is on another line.
        server.data.addProperty("mobileDeviceLine", OTHER_LINE);
        Activity login = openLineLogin(ConnectivityManager.TYPE_WIFI);
        // Typed with area code and spaces, the number is stored as 1155550001. The login ends with
        // result 200 and the client is PERSONAL.
        type(login, R.id.editTextLineNumber, "011 15 5555-0001");
        type(login, R.id.editTextPassword, "2580");
        Phone.tap(login, "Ingresar");
        Phone.waitFor(login::isFinishing);

        assertEquals(200, shadowOf(login).getResultCode());
        assertTrue(backToPersonal(login) instanceof MainUserActivity);
        assertEquals(FAN_LINE, Storage.getInstance().getLoggedLineNumber());
        assertEquals("PERSONAL", Storage.getInstance().getClientOf());
    }

    @Test
    public void smsCodeLogsInALineThatIsNotFanIntoRegistration() {
        Activity login = openLineLogin(ConnectivityManager.TYPE_WIFI);
        Phone.tap(login, "Ingresar con SMS");
        Activity line = Phone.follow(1000);
        type(line, R.id.otpLineaEditText, "011 15 5555-0002");
        Phone.tap(line, "Enviar código");
        Activity code = next();

        // A second SMS: the first code no longer logs in, the one the SMS brings does.
        String first = LoginApi.smsCode(server, OTHER_LINE, LoginApi.LOGIN_CODE);
        // Resending replaces the code, so the first one, typed by hand, only brings up the error
        // box.
        Phone.tap(code, "Reenviar SMS");
        Phone.waitFor(() -> code.findViewById(R.id.relativeProgressBar).getVisibility() == View.GONE);
        typeCode(code, first);
        Phone.tap(code, "Ingresar");
        Phone.waitFor(() -> code.findViewById(R.id.linearPassOTPLineError).getVisibility() == View.VISIBLE);

        receiveSms(LoginApi.smsCode(server, OTHER_LINE, LoginApi.LOGIN_CODE));
        Phone.waitFor(code::isFinishing);
        // The code screen's result reaches the SMS line screen, and its result reaches the login,
        // which ends with 300 and leads to registration.
        Phone.returnResult(code, line);
        Phone.returnResult(line, login);
        assertEquals(300, shadowOf(login).getResultCode());
        assertTrue(backToPersonal(login) instanceof RegistrationActivity);
        assertEquals(OTHER_LINE, Storage.getInstance().getLoggedLineNumber());
    }

    @Test
    public void autologinOnMobileDataLogsInTheLineThePhoneIsOn() {
        // On mobile data the login screen logs in by itself the line the server reports for the
        // phone.
        server.data.addProperty("mobileDeviceLine", FAN_LINE);
        Activity login = openLineLogin(ConnectivityManager.TYPE_MOBILE);
        Phone.waitFor(login::isFinishing);

        assertTrue(backToPersonal(login) instanceof MainUserActivity);
        assertEquals(FAN_LINE, Storage.getInstance().getLoggedLineNumber());
    }

    @Test
    public void wrongKeyOrNoNetworkKeepTheLoginAndLeavingItGoesBack() {
        Activity login = openLineLogin(ConnectivityManager.TYPE_WIFI);
        type(login, R.id.editTextLineNumber, FAN_LINE);
        // A wrong key keeps the login open with its error. With no network, the same tap opens the
        // server error screen instead.
        type(login, R.id.editTextPassword, "2581");
        Phone.tap(login, "Ingresar");
        Phone.waitFor(() -> login.findViewById(R.id.linePassErrorContainerGroup).getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());

        network(-1);
        Phone.tap(login, "Ingresar");
        Activity error = Phone.follow(1000);
        assertTrue(error instanceof ServerErrorActivity);
        assertTrue(Phone.texts(error).contains("No podemos iniciar sesión en este momento. Por favor, intentá de nuevo más tarde."));
        Phone.tap(error, "Entendido");
        assertTrue(error.isFinishing());

        // Backing out of the login returns its result to LoginPersonalActivity, which finishes.
        login.onBackPressed();
        Phone.returnResult(login, personal);
        assertTrue(personal.isFinishing());
    }

    /**
     * Fills the four one-digit boxes; the code must have at least four characters.
     */
    private static void typeCode(Activity activity, String code) {
        int[] boxes = {R.id.lineaEditText1, R.id.lineaEditText2, R.id.lineaEditText3, R.id.lineaEditText4};
        for (int i = 0; i < 4; i++) {
            type(activity, boxes[i], code.substring(i, i + 1));
        }
    }
}
