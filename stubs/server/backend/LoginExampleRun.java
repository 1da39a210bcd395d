/*
 * Runs the login library's example host under Robolectric against an in-process stub server:
 * each job L1-L13 once, as a new user would, with one harmless mistake where the job's code
 * checks one, and prints what shows. Not a test: mvn -B test -Dtest=LoginExampleRun
 */
package backend;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.activities.UserSwitchLineActivity;
import com.personal.loginmobileuser.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginExampleRun {

    private StubServer server;
    private ExampleActivity host;
    private int logShown;

    @Test
    public void run() throws Exception {
        server = StubServer.start(0);
        try {
            host = Phone.startExample(server);
            jobs();
        } finally {
            server.stop();
        }
    }

    private void jobs() throws Exception {
        System.out.println("Example host: " + Phone.texts(host.getWindow().getDecorView()).replace('\n', '|'));

        step("L1 autologin, with the phone offline first");
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        tapHost("Ingresar");
        show();
        shadowOf(network).setActiveNetworkInfo(mobile);
        Phone.tap(Phone.screen(host), "Reintentar");
        Phone.waitFor("autologin", () -> Phone.dialog() == null);
        showLog();

        step("L2 line + PIN, a short PIN first");
        line("1155551234");
        tapHost("Ingresar con clave");
        Phone.type(Phone.screen(host), R.id.editTextPin, "12");
        Phone.tap(Phone.screen(host), "Ingresar");
        show();
        Phone.type(Phone.screen(host), R.id.editTextPin, "2580");
        Phone.tap(Phone.screen(host), "Ingresar");
        Phone.waitFor("PIN login", () -> Phone.dialog() == null);
        showLog();

        step("L3 line + typed SMS code, a code of the wrong length first");
        line("3415557788");
        tapHost("Ingresar con código SMS");
        show();
        Phone.tap(Phone.screen(host), "¿No te llegó? Reenviar SMS");
        Phone.waitFor("the SMS", () -> Phone.sms(server, "3415557788") != null);
        String sms = Phone.sms(server, "3415557788");
        System.out.println("SMS to 3415557788: " + sms);
        Phone.type(Phone.screen(host), R.id.editTextPin, "12");
        Phone.tap(Phone.screen(host), "Ingresar");
        show();
        Phone.type(Phone.screen(host), R.id.editTextPin, sms.replaceAll("\\D", ""));
        Phone.tap(Phone.screen(host), "Ingresar");
        Phone.waitFor("SMS login", () -> Phone.dialog() == null);
        showLog();

        step("L4 SMS code read automatically, an 8-digit line first");
        line("11555598");
        tapHost("Validar mi línea por SMS");
        Phone.tap(Phone.screen(host), "Enviarme el código");
        show();
        Phone.tap(Phone.screen(host), "Aceptar");
        Phone.type(Phone.screen(host), R.id.editTextLinea, "1155559876");
        Phone.tap(Phone.screen(host), "Enviarme el código");
        Phone.waitFor("the SMS", () -> Phone.sms(server, "1155559876") != null);
        show();
        System.out.println("SMS arrives: " + Phone.sms(server, "1155559876"));
        Phone.receiveSms(Phone.sms(server, "1155559876"));
        Phone.waitFor("SMS login", () -> Phone.dialog() == null);
        showLog();

        step("L11 profile and switch line, a wrong line PIN first");
        tapHost("Mi perfil");
        Activity profile = Phone.next(host);
        show(profile);
        Phone.tap(profile.getWindow().getDecorView(), "Mis datos");
        Activity info = Phone.next(profile);
        Phone.waitFor("user data", () -> info.findViewById(R.id.content_body).getVisibility() == android.view.View.VISIBLE);
        show(info);
        info.finish();
        Phone.tap(profile.getWindow().getDecorView(), "Mis líneas");
        Activity lines = Phone.next(profile);
        Phone.waitFor("lines", () -> ((android.view.ViewGroup) lines.findViewById(R.id.radioContainer)).getChildCount() > 0);
        show(lines);
        Phone.tap(lines.getWindow().getDecorView(), "1155551234");
        show(lines);
        Phone.type(Phone.screen(lines), R.id.editTextPin, "0000");
        Phone.tap(Phone.screen(lines), "Aceptar");
        Phone.waitFor("PIN check", () -> Phone.dialog() != null && Phone.texts(Phone.screen(lines)).contains("no es correcta"));
        show(lines);
        Phone.type(Phone.screen(lines), R.id.editTextPin, "2580");
        Phone.tap(Phone.screen(lines), "Aceptar");
        Phone.waitFor("switch", lines::isFinishing);
        shadowOf(profile).receiveResult(new Intent(profile, UserSwitchLineActivity.class), shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        profile.onBackPressed();
        showLog();
        tapHost("Cambiar de línea");
        Activity direct = Phone.next(host);
        Phone.waitFor("lines", () -> ((android.view.ViewGroup) direct.findViewById(R.id.radioContainer)).getChildCount() > 0);
        Phone.tap(direct.getWindow().getDecorView(), "1155559876");
        show(direct);
        Phone.tap(Phone.screen(direct), "Continuar");
        Phone.waitFor("switch", direct::isFinishing);
        showLog();

        step("L5 web login, a wrong password first");
        tapHost("Ingresar por la web");
        WebView web = Phone.screen(host).findViewById(R.id.webView);
        System.out.println("page: " + Phone.open(web));
        System.out.println("page: " + Phone.submit(web, Phone.form("usuario", "ana.gomez@example.com", "clave", "1234")));
        System.out.println("page: " + Phone.submit(web, Phone.form("usuario", "ana.gomez@example.com", "clave", "9021")));
        Phone.waitFor("web login", () -> Phone.dialog() == null);
        showLog();

        step("L6 generate a key on the web, a wrong SMS code first");
        line("1155551234");
        tapHost("Generar mi clave");
        WebView keyWeb = Phone.screen(host).findViewById(R.id.webView);
        System.out.println("page: " + Phone.open(keyWeb));
        System.out.println("page: " + Phone.follow(keyWeb, "enviar"));
        System.out.println("SMS to 1155551234: " + Phone.sms(server, "1155551234"));
        System.out.println("page: " + Phone.submit(keyWeb, Phone.form("codigo", "0000", "clave", "8642")));
        String code = Phone.sms(server, "1155551234").replaceAll("\\D", "");
        System.out.println("page: " + Phone.submit(keyWeb, Phone.form("codigo", code, "clave", "8642")));
        showLog();

        step("L7 logout");
        tapHost("Cerrar sesión");
        showLog();

        step("L8 validate the session: none after the logout, then after logging in with the new key");
        tapHost("Validar sesión");
        Phone.waitFor("validation", () -> log().contains("¿Sesión válida?"));
        showLog();
        tapHost("Ingresar con clave");
        Phone.type(Phone.screen(host), R.id.editTextPin, "8642");
        Phone.tap(Phone.screen(host), "Ingresar");
        Phone.waitFor("PIN login", () -> Phone.dialog() == null);
        tapHost("Validar sesión");
        Phone.waitFor("validation", () -> log().endsWith("true\n"));
        showLog();

        step("L9 user data");
        tapHost("Mis datos");
        Phone.waitFor("user data", () -> log().contains("Hola"));
        showLog();

        step("L10 current line");
        tapHost("Línea actual");
        Phone.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        step("L12 infotainment: contract, opt-in with its terms, confirm; then the same again");
        tapHost("Suscribirme al horóscopo");
        Phone.waitFor("opt-in", () -> Phone.dialog() != null);
        System.out.println("opt-in text: " + shadowOf((WebView) Phone.screen(host).findViewById(R.id.webview_text)).getLastLoadData().data);
        show();
        Phone.tap(Phone.screen(host), "Al aceptar, aceptás los términos y condiciones del servicio.");
        System.out.println("terms: " + Phone.open(Phone.screen(host).findViewById(R.id.webview_terms_text)));
        Phone.tap(Phone.screen(host), "Atrás");
        Phone.tap(Phone.screen(host), "Acepto");
        Phone.waitFor("confirmation", () -> log().contains("Listo"));
        tapHost("Suscribirme al horóscopo");
        Phone.waitFor("second contract", () -> log().contains("Ya estás"));
        showLog();

        step("L13 analytics");
        tapHost("Ver analytics");
        showLog();
    }

    private void line(String line) {
        Phone.type(host.getWindow().getDecorView(), R.id.lmu_example_line, line);
        System.out.println("(types " + line + " in the host)");
    }

    private void tapHost(String button) {
        System.out.println("(taps " + button + ")");
        Phone.tap(host.getWindow().getDecorView(), button);
    }

    private String log() {
        return ((android.widget.TextView) host.getWindow().getDecorView().findViewWithTag("log")).getText().toString();
    }

    private void step(String title) {
        System.out.println("\n==== " + title);
    }

    private void show() {
        show(host);
    }

    private void show(Activity activity) {
        System.out.println("-- screen:\n" + Phone.texts(Phone.screen(activity)));
    }

    private void showLog() {
        String[] lines = log().split("\n");
        for (int i = logShown; i < lines.length; i++) {
            System.out.println("host: " + lines[i]);
        }
        logShown = lines.length;
    }
}
