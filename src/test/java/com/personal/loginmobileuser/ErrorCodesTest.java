/*
 * Drives the login library's example host against the stub server into its error branches, one
 * user path per test, with HostTest starting both. Tests type and tap by visible text, then wait
 * on the shown texts, the host log or the stub's JSON state. Several first edit that state
 * (clearing sessions, adding a line or setting msisdn) or stop the server, so the failure comes
 * from the back end.
 */
package com.personal.loginmobileuser;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.personal.loginmobileuser.activities.UserActivity;
import com.personal.loginmobileuser.activities.UserInfoActivity;
import com.personal.loginmobileuser.activities.UserSwitchLineActivity;
import com.personal.loginmobileuser.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ExamplePhone;
import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error codes ProcessError and the login dialogs branch on, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest extends HostTest {

    @Test
    public void pinDialogShowsEmptyAndWrongPin() {
        line("1155551234");
        tapHost("Ingresar con clave");
        // The empty PIN is asserted right after the tap with no wait, so this message comes
        // without a server round trip.
        ExamplePhone.tap(screen(), "Ingresar");
        assertTrue(shown(), shown().contains("Ingresá tu clave."));
        ExamplePhone.type(screen(), R.id.editTextPin, "1111");
        ExamplePhone.tap(screen(), "Ingresar");
        // A wrong PIN is known only from the server's answer, hence waitFor instead of an
        // immediate assert.
        Phone.waitFor(() -> shown().contains("La línea o la clave no son correctas."));
    }

    @Test
    public void malformedEmailThenEmailLogin() {
        // Without the .com the address is refused before login; after Aceptar and Atrás, the
        // complete address logs in with its PIN.
        line("ana.gomez@example");
        tapHost("Ingresar con clave");
        ExamplePhone.tap(screen(), "Ingresar");
        assertTrue(shown(), shown().contains("El email ingresado no es válido."));
        ExamplePhone.tap(screen(), "Aceptar");
        ExamplePhone.tap(screen(), "Atrás");
        pinLogin("ana.gomez@example.com", "9021");
    }

    @Test
    public void wrongSmsCodeShowsInvalidDataWithHelp() {
        line("1155559876");
        tapHost("Validar mi línea por SMS");
        ExamplePhone.tap(screen(), "Enviarme el código");
        Phone.waitFor(() -> shown().contains("Estamos esperando el SMS"));
        // replaceAll strips every non-digit, leaving only the code out of the SMS text.
        String code = ExamplePhone.sms(server, "1155559876").replaceAll("\\D", "");
        // Picks a code that surely differs from the one sent: 0000, or 1111 when the SMS carried
        // 0000.
        ExamplePhone.type(screen(), R.id.editTextPin, code.equals("0000") ? "1111" : "0000");
        ExamplePhone.tap(screen(), "Ingresar");
        Phone.waitFor(() -> shown().contains("Los datos ingresados no son correctos."));
        // From the invalid-data message, Olvidé mi clave opens help that offers a call.
        ExamplePhone.tap(screen(), "Olvidé mi clave");
        assertTrue(shown(), shown().contains("Llamar al *12345"));
    }

    @Test
    public void serverErrorRetrySendsTheCodeAgain() {
        line("1199998888");
        tapHost("Validar mi línea por SMS");
        ExamplePhone.tap(screen(), "Enviarme el código");
        // Sending the code for this line first ends in the generic error.
        Phone.waitFor(() -> shown().contains("Ocurrió un error inesperado."));
        JsonObject line = new JsonObject();
        line.addProperty("pin", "9999");
        // Giving the line an entry with a PIN in the stub's lines lets Reintentar send the code
        // this time.
        state().getAsJsonObject("lines").add("1199998888", line);
        ExamplePhone.tap(screen(), "Reintentar");
        Phone.waitFor(() -> shown().contains("Estamos esperando el SMS"));
        assertTrue(ExamplePhone.sms(server, "1199998888") != null);
    }

    @Test
    public void expiredSessionIsDroppedWhereverItShows() throws Exception {
        pinLogin("1155551234", "2580");
        // Emptying the stub's sessions expires the token on the server while the library still
        // holds it.
        state().getAsJsonObject("sessions").entrySet().clear();
        tapHost("Mi perfil");
        UserActivity profile = ExamplePhone.next(host);
        ExamplePhone.tap(profile.getWindow().getDecorView(), "Mis datos");
        UserInfoActivity info = ExamplePhone.next(profile);
        Phone.waitFor(() -> ExamplePhone.texts(ExamplePhone.screen(info)).contains("Tu sesión venció. Volvé a ingresar."));
        // A single space is what getStoredToken gives once the library has dropped the session.
        assertEquals(" ", Session.getSession().getStoredToken());
        assertTrue(ExamplePhone.texts(ExamplePhone.screen(info)).contains("Sesión vencida"));

        // The same expiry, met through the host's validate button instead of a profile screen.
        pinLogin("3415557788", "1357");
        state().getAsJsonObject("sessions").entrySet().clear();
        tapHost("Validar sesión");
        waitForLog("¿Sesión válida? false");
        assertEquals(" ", Session.getSession().getStoredToken());
    }

    @Test
    public void lineSwitchAfterSmsLoginAsksThePinAgainWhenWrong() throws Exception {
        line("1155559876");
        tapHost("Ingresar con código SMS");
        ExamplePhone.tap(screen(), "¿No te llegó? Reenviar SMS");
        Phone.waitFor(() -> ExamplePhone.sms(server, "1155559876") != null);
        ExamplePhone.type(screen(), R.id.editTextPin, ExamplePhone.sms(server, "1155559876").replaceAll("\\D", ""));
        ExamplePhone.tap(screen(), "Ingresar");
        waitForLog("Ingresaste (SMS)");
        tapHost("Cambiar de línea");
        UserSwitchLineActivity lines = ExamplePhone.next(host);
        // Waits until both lines are listed as radio buttons before picking one.
        Phone.waitFor(() -> ((ViewGroup) lines.findViewById(R.id.radioContainer)).getChildCount() == 2);
        ExamplePhone.tap(lines.getWindow().getDecorView(), "1155551234");
        Phone.dialog().onBackPressed(); // cancels as the cancel icon does: the next ask names the line
        ExamplePhone.tap(lines.getWindow().getDecorView(), "1155551234");
        assertTrue(ExamplePhone.texts(ExamplePhone.screen(lines)).contains("Ingresá la clave de la línea 1155551234"));
        ExamplePhone.type(ExamplePhone.screen(lines), R.id.editTextPin, "0000");
        ExamplePhone.tap(ExamplePhone.screen(lines), "Aceptar");
        // The wrong PIN keeps the prompt open with a retry message; the right PIN then completes
        // the switch.
        Phone.waitFor(() -> ExamplePhone.texts(ExamplePhone.screen(lines)).contains("La clave no es correcta. Ingresala de nuevo."));
        ExamplePhone.type(ExamplePhone.screen(lines), R.id.editTextPin, "2580");
        ExamplePhone.tap(ExamplePhone.screen(lines), "Aceptar");
        waitForLog("Cambiaste a la línea 1155551234");
    }

    /** With the back end gone, the contract and the opt-in answer reach the host as errors. */
    @Test
    public void infotainmentFailuresReachTheListenersOnError() {
        tapHost("Ingresar");
        waitForLog("Ingresaste (autologin)");
        tapHost("Suscribirme al horóscopo");
        Phone.waitFor(() -> Phone.dialog() != null);
        // Stopping the server once the dialog is open makes the opt-in fail.
        server.stop();
        ExamplePhone.tap(screen(), "Acepto");
        waitForLog("Error 1003");
        tapHost("Suscribirme al horóscopo");
        // indexOf differing from lastIndexOf means Error 1003 is in the log at least twice, so the
        // second subscribe failed too.
        Phone.waitFor(() -> log().indexOf("Error 1003") != log().lastIndexOf("Error 1003"));
    }

    /** A mobile-network line lookup ending in a dash counts as no line, and the SMS login goes on. */
    @Test
    public void smsLoginAfterALineLookupWithoutLine() {
        // Seeds msisdn 11 in the stub. The test waits for the login_3g_not_line_error analytics
        // label, then finishes the SMS login with the typed line.
        state().addProperty("msisdn", "11");
        line("1155559876");
        tapHost("Ingresar con código SMS");
        // &el is the event label of each recorded analytics hit.
        Phone.waitFor(() -> GoogleAnalytics.getInstance(host).getHits().stream().anyMatch(hit -> "login_3g_not_line_error".equals(hit.get("&el"))));
        ExamplePhone.tap(screen(), "¿No te llegó? Reenviar SMS");
        Phone.waitFor(() -> ExamplePhone.sms(server, "1155559876") != null);
        ExamplePhone.type(screen(), R.id.editTextPin, ExamplePhone.sms(server, "1155559876").replaceAll("\\D", ""));
        ExamplePhone.tap(screen(), "Ingresar");
        waitForLog("Ingresaste (SMS) con la línea 1155559876");
    }

    @Test
    public void autologinFallsBackToTheWebLogin() {
        // A null msisdn leaves autologin without a line, so the web view loads the web login page.
        state().add("msisdn", JsonNull.INSTANCE);
        tapHost("Ingresar");
        Phone.waitFor(() -> screen().findViewById(R.id.webView) != null);
        assertTrue(shadowOf((WebView) screen().findViewById(R.id.webView)).getLastLoadedUrl().endsWith("lmu/web/login"));
        Phone.dialog().dismiss();

        // Restores a line so that the final Ingresar can log in automatically.
        state().addProperty("msisdn", "1155551234");
        tapHost("Cerrar sesión");
        tapHost("Ingresar");
        // Right after a logout the web login shows once instead of the autologin.
        assertTrue(screen().findViewById(R.id.webView) != null);
        Phone.dialog().dismiss();
        tapHost("Ingresar");
        waitForLog("Ingresaste (autologin)");
    }

    @Test
    public void accountWithoutLinesIsSentToAssociateThem() throws Exception {
        line("luis.sosa@example.com");
        tapHost("Ingresar con clave");
        ExamplePhone.type(screen(), R.id.editTextPin, "3344");
        ExamplePhone.tap(screen(), "Ingresar");
        // This account's PIN login ends on the associate-lines prompt instead of a logged-in entry
        // in the log.
        Phone.waitFor(() -> shown().contains("Asociá tus líneas"));
        ExamplePhone.tap(screen(), "Asociar líneas");
        Intent web = shadowOf(host).getNextStartedActivity();
        assertTrue(web.getDataString(), web.getDataString().startsWith(server.url() + "lmu/web/miperfil/lineasAsociadasApps?callback=lmuexample%3A%2F%2Flogin&tokenApps="));
        ExamplePhone.tap(screen(), "✕");
        // Closing the prompt with ✕ drops the session, leaving the single-space token.
        assertEquals(" ", Session.getSession().getStoredToken());
    }
}
