package com.personal.loginmobileuser;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.personal.loginmobileuser.example.ExampleActivity;
import com.personal.loginmobileuser.session.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import backend.ExamplePhone;
import backend.Phone;
import backend.StubServer;

/**
 * The example host started against an in-process stub server on a free port. A plain Application:
 * the library and its host need nothing of the app's.
 */
@Config(application = Application.class)
public abstract class HostTest {

    protected StubServer server;
    protected ExampleActivity host;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start(0);
        host = ExamplePhone.startExample(server);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("lmu.flow");
    }

    protected void line(String line) {
        ExamplePhone.type(host.getWindow().getDecorView(), R.id.lmu_example_line, line);
    }

    protected void tapHost(String button) {
        ExamplePhone.tap(host.getWindow().getDecorView(), button);
    }

    protected View screen() {
        return ExamplePhone.screen(host);
    }

    protected String shown() {
        return ExamplePhone.texts(screen());
    }

    /** The host's log. */
    protected String log() {
        return ((TextView) host.getWindow().getDecorView().findViewWithTag("log")).getText().toString();
    }

    protected void waitForLog(String text) {
        Phone.waitFor(() -> log().contains(text));
    }

    /** Logs in through the host's PIN entry point. */
    protected void pinLogin(String user, String pin) {
        int before = log().length();
        line(user);
        tapHost("Ingresar con clave");
        ExamplePhone.type(screen(), R.id.editTextPin, pin);
        ExamplePhone.tap(screen(), "Ingresar");
        Phone.waitFor(() -> log().substring(before).contains("Ingresaste (CLAVE_NUMERICA) con la línea"));
    }

    protected JsonObject state() {
        return server.data.getAsJsonObject("loginmobileuser");
    }

    /** The server's session for the token the library keeps, or null. */
    protected JsonObject serverSession() throws Exception {
        String token = Session.getSession().getStoredToken();
        if (token.startsWith("{")) {
            token = new org.json.JSONObject(token).getString("access_token");
        }
        return state().getAsJsonObject("sessions").getAsJsonObject(token);
    }
}
