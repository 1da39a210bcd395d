/*
 * Runs the login library's example host under Robolectric against an in-process stub server:
 * each job once, as a new user would, with one harmless mistake where the job's code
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
            host = ExamplePhone.startExample(server);
            jobs();
        } finally {
            server.stop();
        }
    }

    private void jobs() throws Exception {
        System.out.println("Example host: " + ExamplePhone.texts(host.getWindow().getDecorView()).replace('\n', '|'));

        step("autologin, with the phone offline first");
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        tapHost("Ingresar");
        show();
        shadowOf(network).setActiveNetworkInfo(mobile);
        ExamplePhone.tap(ExamplePhone.screen(host), "Reintentar");
        Phone.waitFor(() -> Phone.dialog() == null);
        showLog();

        step("line + PIN, a short PIN first");
        line("1155551234");
        tapHost("Ingresar con clave");
        ExamplePhone.type(ExamplePhone.screen(host), R.id.editTextPin, "12");
        ExamplePhone.tap(ExamplePhone.screen(host), "Ingresar");
        show();
        ExamplePhone.type(ExamplePhone.screen(host), R.id.editTextPin, "2580");
        ExamplePhone.tap(ExamplePhone.screen(host), "Ingresar");
        Phone.waitFor(() -> Phone.dialog() == null);
        showLog();

        step("line + typed SMS code, a code of the wrong length first");
        line("3415557788");
        tapHost("Ingresar con código SMS");
        show();
        ExamplePhone.tap(ExamplePhone.screen(host), "¿No te llegó? Reenviar SMS");
        Phone.waitFor(() -> ExamplePhone.sms(server, "3415557788") != null);
        String sms = ExamplePhone.sms(server, "3415557788");
        System.out.println("SMS to 3415557788: " + sms);
        ExamplePhone.type(ExamplePhone.screen(host), R.id.editTextPin, "12");
        ExamplePhone.tap(ExamplePhone.screen(host), "Ingresar");
        show();
        ExamplePhone.type(ExamplePhone.screen(host), R.id.editTextPin, sms.replaceAll("\\D", ""));
        ExamplePhone.tap(ExamplePhone.screen(host), "Ingresar");
        Phone.waitFor(() -> Phone.dialog() == null);
        showLog();

        step("SMS code read automatically, an 8-digit line first");
        line("11555598");
        tapHost("Validar mi línea por SMS");
        ExamplePhone.tap(ExamplePhone.screen(host), "Enviarme el código");
        show();
        ExamplePhone.tap(ExamplePhone.screen(host), "Aceptar");
        ExamplePhone.type(ExamplePhone.screen(host), R.id.editTextLinea, "1155559876");
        ExamplePhone.tap(ExamplePhone.screen(host), "Enviarme el código");
        Phone.waitFor(() -> ExamplePhone.sms(server, "1155559876") != null);
        show();
        System.out.println("SMS arrives: " + ExamplePhone.sms(server, "1155559876"));
        ExamplePhone.receiveSms(ExamplePhone.sms(server, "1155559876"));
        Phone.waitFor(() -> Phone.dialog() == null);
        showLog();

        step("profile and switch line, a wrong line PIN first");
        tapHost("Mi perfil");
        Activity profile = ExamplePhone.next(host);
        show(profile);
        ExamplePhone.tap(profile.getWindow().getDecorView(), "Mis datos");
        Activity info = ExamplePhone.next(profile);
        Phone.waitFor(() -> info.findViewById(R.id.content_body).getVisibility() == android.view.View.VISIBLE);
        show(info);
        // Under Robolectric, finish only marks the activity as finishing. Unlike on a phone,
        // nothing then pauses or destroys it, and the profile screen under it is not resumed.
        info.finish();
        ExamplePhone.tap(profile.getWindow().getDecorView(), "Mis líneas");
        Activity lines = ExamplePhone.next(profile);
        Phone.waitFor(() -> ((android.view.ViewGroup) lines.findViewById(R.id.radioContainer)).getChildCount() > 0);
        show(lines);
        ExamplePhone.tap(lines.getWindow().getDecorView(), "1155551234");
        show(lines);
        ExamplePhone.type(ExamplePhone.screen(lines), R.id.editTextPin, "0000");
        ExamplePhone.tap(ExamplePhone.screen(lines), "Aceptar");
        Phone.waitFor(() -> Phone.dialog() != null && ExamplePhone.texts(ExamplePhone.screen(lines)).contains("no es correcta"));
        show(lines);
        ExamplePhone.type(ExamplePhone.screen(lines), R.id.editTextPin, "2580");
        ExamplePhone.tap(ExamplePhone.screen(lines), "Aceptar");
        Phone.waitFor(lines::isFinishing);
        // Robolectric does not hand a finished activity's result to the activity that started it,
        // as the Android system does when that activity closes. So the result code and intent that
        // the lines screen set are delivered to the profile screen by hand here. The intent naming
        // UserSwitchLineActivity is how receiveResult finds the request that profile started for a
        // result.
        shadowOf(profile).receiveResult(new Intent(profile, UserSwitchLineActivity.class), shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        profile.onBackPressed();
        showLog();
        tapHost("Cambiar de línea");
        Activity direct = ExamplePhone.next(host);
        Phone.waitFor(() -> ((android.view.ViewGroup) direct.findViewById(R.id.radioContainer)).getChildCount() > 0);
        ExamplePhone.tap(direct.getWindow().getDecorView(), "1155559876");
        show(direct);
        ExamplePhone.tap(ExamplePhone.screen(direct), "Continuar");
        Phone.waitFor(direct::isFinishing);
        showLog();

        step("web login, a wrong password first");
        tapHost("Ingresar por la web");
        WebView web = ExamplePhone.screen(host).findViewById(R.id.webView);
        System.out.println("page: " + ExamplePhone.open(web));
        System.out.println("page: " + ExamplePhone.submit(web, ExamplePhone.form("usuario", "ana.gomez@example.com", "clave", "1234")));
        System.out.println("page: " + ExamplePhone.submit(web, ExamplePhone.form("usuario", "ana.gomez@example.com", "clave", "9021")));
        Phone.waitFor(() -> Phone.dialog() == null);
        showLog();

        step("generate a key on the web, a wrong SMS code first");
        line("1155551234");
        tapHost("Generar mi clave");
        WebView keyWeb = ExamplePhone.screen(host).findViewById(R.id.webView);
        System.out.println("page: " + ExamplePhone.open(keyWeb));
        System.out.println("page: " + ExamplePhone.follow(keyWeb, "enviar"));
        System.out.println("SMS to 1155551234: " + ExamplePhone.sms(server, "1155551234"));
        System.out.println("page: " + ExamplePhone.submit(keyWeb, ExamplePhone.form("codigo", "0000", "clave", "8642")));
        String code = ExamplePhone.sms(server, "1155551234").replaceAll("\\D", "");
        System.out.println("page: " + ExamplePhone.submit(keyWeb, ExamplePhone.form("codigo", code, "clave", "8642")));
        showLog();

        step("logout");
        tapHost("Cerrar sesión");
        showLog();

        step("validate the session: none after the logout, then after logging in with the new key");
        tapHost("Validar sesión");
        Phone.waitFor(() -> log().contains("¿Sesión válida?"));
        showLog();
        tapHost("Ingresar con clave");
        ExamplePhone.type(ExamplePhone.screen(host), R.id.editTextPin, "8642");
        ExamplePhone.tap(ExamplePhone.screen(host), "Ingresar");
        Phone.waitFor(() -> Phone.dialog() == null);
        tapHost("Validar sesión");
        Phone.waitFor(() -> log().endsWith("true\n"));
        showLog();

        step("user data");
        tapHost("Mis datos");
        Phone.waitFor(() -> log().contains("Hola"));
        showLog();

        step("current line");
        tapHost("Línea actual");
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        step("infotainment: contract, opt-in with its terms, confirm; then the same again");
        tapHost("Suscribirme al horóscopo");
        Phone.waitFor(() -> Phone.dialog() != null);
        System.out.println("opt-in text: " + shadowOf((WebView) ExamplePhone.screen(host).findViewById(R.id.webview_text)).getLastLoadDataWithBaseURL().data);
        show();
        ExamplePhone.tap(ExamplePhone.screen(host), "Al aceptar, aceptás los términos y condiciones del servicio.");
        System.out.println("terms: " + ExamplePhone.open(ExamplePhone.screen(host).findViewById(R.id.webview_terms_text)));
        ExamplePhone.tap(ExamplePhone.screen(host), "Atrás");
        ExamplePhone.tap(ExamplePhone.screen(host), "Acepto");
        Phone.waitFor(() -> log().contains("Listo"));
        tapHost("Suscribirme al horóscopo");
        Phone.waitFor(() -> log().contains("Ya estás"));
        showLog();

        step("analytics");
        tapHost("Ver analytics");
        showLog();
    }

    private void line(String line) {
        ExamplePhone.type(host.getWindow().getDecorView(), R.id.lmu_example_line, line);
        System.out.println("(types " + line + " in the host)");
    }

    private void tapHost(String button) {
        System.out.println("(taps " + button + ")");
        ExamplePhone.tap(host.getWindow().getDecorView(), button);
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
        System.out.println("-- screen:\n" + ExamplePhone.texts(ExamplePhone.screen(activity)));
    }

    private void showLog() {
        String[] lines = log().split("\n");
        for (int i = logShown; i < lines.length; i++) {
            System.out.println("host: " + lines[i]);
        }
        logShown = lines.length;
    }
}
