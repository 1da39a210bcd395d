/*
 * Runs each job of the login library once through its example host. Each test checks the outcome
 * in the host log, the library's Session, a toast, the analytics hits or the stub server's JSON
 * state. Tests that need another flow set the lmu.flow system property and start the host again,
 * and HostTest clears that property after each test.
 */
package com.personal.loginmobileuser;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.gson.JsonNull;
import com.personal.loginmobileuser.activities.UserActivity;
import com.personal.loginmobileuser.activities.UserInfoActivity;
import com.personal.loginmobileuser.activities.UserSwitchLineActivity;
import com.personal.loginmobileuser.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.ExamplePhone;
import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job of the login library, once, from its example host. */
@RunWith(RobolectricTestRunner.class)
public class ExampleJobsTest extends HostTest {

    @Test
    public void autologinWithTheMobileNetworkLine() throws Exception {
        tapHost("Ingresar");
        waitForLog("Ingresaste (autologin)");
        // serverSession maps the stored token to the stub's session, whose currentLine tells which
        // line autologin used.
        assertEquals("1155551234", serverSession().get("currentLine").getAsString());
    }

    /** With the fullauthm flow on mobile data the autologin entry opens the web login. */
    @Test
    public void fullauthmFlowOpensTheWebLogin() throws Exception {
        // The host is started again after the property is set, so that it runs in the fullauthm
        // flow.
        System.setProperty("lmu.flow", "fullauthm");
        host = ExamplePhone.startExample(server);
        tapHost("Ingresar");
        Phone.waitFor(() -> screen().findViewById(R.id.webView) != null);
    }

    @Test
    public void lineAndPin() throws Exception {
        pinLogin("1155551234", "2580");
        // CLAVE_NUMERICA is the method the library records after a line-and-PIN login.
        assertEquals("CLAVE_NUMERICA", Session.getSession().getAuthenticationMethod());
        assertNotNull(serverSession());
    }

    /** An email and a password with an accent, sent as the server reads them. */
    @Test
    public void emailAndAccentedPassword() {
        // The stub account's password becomes the accented value first, so the login passes only
        // if the accent reaches the server unchanged.
        state().getAsJsonObject("accounts").getAsJsonObject("ana.gomez@example.com").addProperty("password", "añil");
        pinLogin("ana.gomez@example.com", "añil");
        assertEquals("CLAVE_NUMERICA", Session.getSession().getAuthenticationMethod());
    }

    @Test
    public void lineAndTypedSmsCode() throws Exception {
        line("3415557788");
        tapHost("Ingresar con código SMS");
        // Reenviar makes the stub send a code; ExamplePhone.sms reads the message back, and gives
        // null until it exists.
        ExamplePhone.tap(screen(), "¿No te llegó? Reenviar SMS");
        Phone.waitFor(() -> ExamplePhone.sms(server, "3415557788") != null);
        ExamplePhone.type(screen(), R.id.editTextPin, ExamplePhone.sms(server, "3415557788").replaceAll("\\D", ""));
        ExamplePhone.tap(screen(), "Ingresar");
        waitForLog("Ingresaste (SMS) con la línea 3415557788");
    }

    @Test
    public void smsCodeReadAutomaticallyAndOnlyOnce() {
        line("1155559876");
        tapHost("Validar mi línea por SMS");
        ExamplePhone.tap(screen(), "Enviarme el código");
        Phone.waitFor(() -> ExamplePhone.sms(server, "1155559876") != null);
        String sms = ExamplePhone.sms(server, "1155559876");
        // The code is never typed: delivering the message alone must complete the login.
        ExamplePhone.receiveSms(sms);
        waitForLog("Ingresaste (SMS) con la línea 1155559876");
        // No receiver is left behind to submit a later message from the closed dialog.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)).size());
    }

    @Test
    public void webLogin() throws Exception {
        tapHost("Ingresar por la web");
        WebView web = screen().findViewById(R.id.webView);
        ExamplePhone.open(web);
        // Posts the account's user and password through the page's form; after the token login,
        // the web dialog must be gone.
        ExamplePhone.submit(web, ExamplePhone.form("usuario", "ana.gomez@example.com", "clave", "9021"));
        waitForLog("Ingresaste (tokenMethod)");
        assertNull(Phone.dialog());
        assertEquals("ana.gomez@example.com", serverSession().get("account").getAsString());
    }

    @Test
    public void generateKeyOnTheWeb() throws Exception {
        line("1155551234");
        tapHost("Generar mi clave");
        WebView web = screen().findViewById(R.id.webView);
        ExamplePhone.open(web);
        // follow opens the send link, which gets a code to the line; the form then sends that code
        // with the new key.
        ExamplePhone.follow(web, "enviar");
        ExamplePhone.submit(web, ExamplePhone.form("codigo", ExamplePhone.sms(server, "1155551234").replaceAll("\\D", ""), "clave", "8642"));
        waitForLog("¡Listo! Ya tenés tu nueva clave.");
        // The stub's stored PIN for the line is now the new key.
        assertEquals("8642", state().getAsJsonObject("lines").getAsJsonObject("1155551234").get("pin").getAsString());
    }

    @Test
    public void logoutDeletesTheSessionOnTheServer() throws Exception {
        // In the autogestion flow, logout deletes the session on the server, which answers 204 No
        // Content.
        System.setProperty("lmu.flow", "autogestion");
        host = ExamplePhone.startExample(server);
        pinLogin("3415557788", "1357");
        // Kept before logout, since afterwards the library's stored token is a single space.
        String token = Session.getSession().getStoredToken();
        tapHost("Cerrar sesión");
        waitForLog("Sesión cerrada en el servidor: 204");
        assertEquals(" ", Session.getSession().getStoredToken());
        // The stub no longer holds a session for the old token.
        assertNull(state().getAsJsonObject("sessions").get(token));
    }

    @Test
    public void validateToken() {
        pinLogin("3415557788", "1357");
        tapHost("Validar sesión");
        waitForLog("¿Sesión válida? true");
    }

    /** A session the server answers with neither user nor code is reported as error 1003. */
    @Test
    public void validateTokenWithoutUserData() throws Exception {
        pinLogin("3415557788", "1357");
        serverSession().add("account", JsonNull.INSTANCE);
        serverSession().add("currentLine", JsonNull.INSTANCE);
        tapHost("Validar sesión");
        waitForLog("Error 1003");
    }

    @Test
    public void userData() {
        pinLogin("1155559876", "4711");
        tapHost("Mis datos");
        // The log must show both the line with the holder's first name and the full greeting with
        // the email.
        waitForLog("Línea 1155559876 de Ana");
        assertTrue(log(), log().contains("Hola Ana Gómez, ana.gomez@example.com"));
    }

    @Test
    public void currentLine() {
        pinLogin("1155551234", "2580");
        tapHost("Línea actual");
        // The toast comes after tapHost returns, so the test waits for one before reading it.
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1155551234", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileAndSwitchLine() throws Exception {
        pinLogin("1155551234", "2580");
        tapHost("Mi perfil");
        UserActivity profile = ExamplePhone.next(host);
        ExamplePhone.tap(profile.getWindow().getDecorView(), "Mis datos");
        UserInfoActivity info = ExamplePhone.next(profile);
        Phone.waitFor(() -> ExamplePhone.texts(info.getWindow().getDecorView()).contains("DNI 28123456"));

        tapHost("Cambiar de línea");
        UserSwitchLineActivity lines = ExamplePhone.next(host);
        // Two radio buttons mean both of the account's lines were loaded.
        Phone.waitFor(() -> ((ViewGroup) lines.findViewById(R.id.radioContainer)).getChildCount() == 2);
        ExamplePhone.tap(lines.getWindow().getDecorView(), "1155559876");
        // After this PIN login, choosing a line and tapping Continuar switches with no PIN asked.
        ExamplePhone.tap(ExamplePhone.screen(lines), "Continuar");
        waitForLog("Cambiaste a la línea 1155559876");
        // A completed switch closes the line screen.
        assertTrue(lines.isFinishing());
    }

    @Test
    public void infotainmentContractOptinAndConfirm() {
        // After autologin, whose session token is its whole JSON reply.
        tapHost("Ingresar");
        waitForLog("Ingresaste (autologin)");
        tapHost("Suscribirme al horóscopo");
        Phone.waitFor(() -> Phone.dialog() != null);
        ExamplePhone.tap(screen(), "Acepto");
        waitForLog("Listo, ya estás suscripto a Horóscopo diario");
        // The stub keys the subscription by line and 42, joined by a colon.
        assertTrue(state().getAsJsonObject("subscriptions").has("1155551234:42"));
    }

    @Test
    public void analyticsHitsOfTheLibrary() {
        pinLogin("3415557788", "1357");
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(host).getHits();
        // The last hit's label comes from the PIN login just made.
        assertEquals("label_ingresar_con_clave", hits.get(hits.size() - 1).get("&el"));
        tapHost("Ver analytics");
        // The host's analytics view reports that same last action and label.
        assertTrue(log(), log().contains("el último: action_iniciar_sesion / label_ingresar_con_clave"));
    }
}
