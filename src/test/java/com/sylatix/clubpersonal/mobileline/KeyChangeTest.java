/*
 * Tests the login library's line key change, begun from the line login screen. sendCode fills in
 * the line and asks for the SMS, then the code screen, the new key screen and an outcome screen
 * follow. Each screen is opened by hand, so closeChain hands every finished screen's result back
 * to the screen before it, up to the line screen.
 */
package com.sylatix.clubpersonal.mobileline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.sylatix.clubpersonal.activity.main.MainUserActivity;

import org.junit.Test;

import ar.com.zalvafen.login.KeyChangeCallActivity;
import ar.com.zalvafen.login.KeychangeLineActivity;
import ar.com.zalvafen.login.KeychangeOnErrorActivity;
import ar.com.zalvafen.login.KeychangePassActivity;
import ar.com.zalvafen.login.R;
import backend.LoginApi;
import backend.Phone;

/** Change the line's key by SMS code, from the line login screen. */
public class KeyChangeTest extends MobileLineTest {

    @Test
    public void newKeyBySmsCodeThenLogsIn() {
        Activity login = openLineLogin(ConnectivityManager.TYPE_WIFI);
        Activity line = sendCode(login, "+54 9 11 5555-0001");
        Activity code = next();

        // The server's key-change code for the line, delivered as the SMS broadcast, moves the
        // code screen on to the key screen without typing.
        receiveSms(LoginApi.smsCode(server, FAN_LINE, LoginApi.KEYCHANGE_CODE));
        Activity key = Phone.follow(1000);
        assertTrue(key instanceof KeychangePassActivity);
        type(key, R.id.editTextPassword, "4739");
        Phone.tap(key, "Confirmar Clave");
        Activity done = next();
        assertTrue(Phone.texts(done).contains("¡Listo! Cambiaste tu clave"));
        Phone.tap(done, "Entendido");
        // The done, key and code screens finish in turn, so their results pass back to the line
        // screen, which finishes too. The new key 4739 then logs the fan line in.
        closeChain(done, key, code, line);
        assertTrue(line.isFinishing());

        type(login, R.id.editTextLineNumber, FAN_LINE);
        type(login, R.id.editTextPassword, "4739");
        Phone.tap(login, "Ingresar");
        Phone.waitFor(login::isFinishing);
        assertTrue(backToPersonal(login) instanceof MainUserActivity);
    }

    @Test
    public void wrongCodeEndsOnTheErrorScreenWhoseRetryGoesBackToTheLine() {
        Activity line = sendCode(openLineLogin(ConnectivityManager.TYPE_WIFI), FAN_LINE);
        Activity code = next();
        String sent = LoginApi.smsCode(server, FAN_LINE, LoginApi.KEYCHANGE_CODE);
        // Any code other than the sent one: 0000, unless that is the sent code.
        String wrong = sent.equals("0000") ? "1111" : "0000";
        int[] boxes = {R.id.lineaKeychangeEditText1, R.id.lineaKeychangeEditText2, R.id.lineaKeychangeEditText3, R.id.lineaKeychangeEditText4};
        for (int i = 0; i < 4; i++) {
            type(code, boxes[i], wrong.substring(i, i + 1));
        }
        Phone.tap(code, "Siguiente");
        Activity key = Phone.follow(1000);
        type(key, R.id.editTextPassword, "4739");
        Phone.tap(key, "Confirmar Clave");
        Activity error = next();
        assertTrue(error instanceof KeychangeOnErrorActivity);

        Phone.tap(error, "Volver a intentar");
        // The retry finishes the error, key and code screens but not the line screen. No new code
        // is sent, since the server's code is unchanged.
        closeChain(error, key, code, line);
        assertTrue(code.isFinishing());
        assertFalse(line.isFinishing());
        assertEquals(sent, LoginApi.smsCode(server, FAN_LINE, LoginApi.KEYCHANGE_CODE));
    }

    @Test
    public void smsThatCannotBeSentShowsTheErrorBanner() {
        // This line gets no SMS: the banner animates, no screen starts and the line screen stays
        // open.
        Activity line = sendCode(openLineLogin(ConnectivityManager.TYPE_WIFI), "1144443333");
        Phone.waitFor(() -> line.findViewById(R.id.errorSnackLine).getAnimation() != null);
        Phone.idle(500);
        assertNull(Phone.nextStarted());
        assertFalse(line.isFinishing());
    }

    @Test
    public void callScreenDialsTheKeyLineOnceAllowed() {
        Activity call = Phone.open(KeyChangeCallActivity.class);
        Phone.tap(call, "Llamar al *25283");
        // The first tap only asks for CALL_PHONE. The call starts once the grant is passed to
        // onRequestPermissionsResult, dialling *25283 and finishing the screen.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(Phone.nextStarted().getAction()));

        call.onRequestPermissionsResult(KeyChangeCallActivity.MY_PERMISSIONS_REQUEST_CALL_PHONE,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dial = Phone.nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:*25283", dial.getData().toString());
        assertTrue(call.isFinishing());
    }

    /** "Generar/Cambiar Clave", the line, "Enviar SMS": the key change's line screen. */
    private Activity sendCode(Activity login, String lineNumber) {
        Phone.tap(login, "Generar/Cambiar Clave");
        Activity line = Phone.follow(1000);
        assertTrue(line instanceof KeychangeLineActivity);
        type(line, R.id.keychangeLineaEditText, lineNumber);
        Phone.tap(line, "Enviar SMS");
        return line;
    }

    /** Each closing screen's result goes back to the one before it. */
    private static void closeChain(Activity... screens) {
        // Stops at the first screen that is not finishing. After a retry, with error, key, code
        // and line, the results go error to key, key to code, and code to line.
        for (int i = 0; i + 1 < screens.length && screens[i].isFinishing(); i++) {
            Phone.returnResult(screens[i], screens[i + 1]);
        }
    }
}
