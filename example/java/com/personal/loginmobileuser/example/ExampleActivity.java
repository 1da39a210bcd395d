/*
 * Sets up the login library and offers each of its entry points as a button on one scrolling
 * screen. onCreate registers the session and a shared Configuration and starts the analytics
 * helper. It then builds a column with a line field, the buttons and a text log. Each button hands
 * the field's trimmed text and one of the listener fields to a library call, and every listener
 * reports its outcome by appending to the log. The email field ties two buttons together: "Mis
 * datos" fills it and the horoscope subscription sends it.
 */
package com.personal.loginmobileuser.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.activities.UserActivity;
import com.personal.loginmobileuser.activities.UserSwitchLineActivity;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.CheckToken;
import com.personal.loginmobileuser.controllers.GetTokenAlternatives;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.GetTokenSalesforce;
import com.personal.loginmobileuser.controllers.GetTokenSendSms;
import com.personal.loginmobileuser.controllers.GetTokenSmsValidateLine;
import com.personal.loginmobileuser.controllers.GetUserData;
import com.personal.loginmobileuser.controllers.GetViewGenerarClave;
import com.personal.loginmobileuser.controllers.Infotainment;
import com.personal.loginmobileuser.controllers.Logout;
import com.personal.loginmobileuser.controllers.ValidateToken;
import com.personal.loginmobileuser.dialogs.OptinDialog;
import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.exception.LoginMobileException;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.listeners.GeneratePinListenerInterface;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.ListenerUserInterface;
import com.personal.loginmobileuser.listeners.OnSwitchLineListener;
import com.personal.loginmobileuser.session.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A host app of the login library: sets it up and offers each of its entry points as a button.
 * Settings: system property "lmu.backend" (base address of the back end, default
 * http://127.0.0.1:8089/) and "lmu.flow" (authentication flow, default fullopenam).
 */
public class ExampleActivity extends AppCompatActivity {

    /**
     * Passed unchanged to every controller call that takes a timeout, so all requests from this
     * screen share one limit.
     */
    private static final int TIMEOUT = 15000;
    /**
     * The same id goes to the contract request and to the opt-in dialog, so both refer to one
     * service.
     */
    private static final int SERVICE_ID = 42;

    /**
     * Built once in onCreate and registered with Configuration.set. The buttons pass this same
     * instance, so library code reading Configuration.get() sees the same settings.
     */
    private Configuration config;
    private EditText lineInput;
    private TextView log;
    /**
     * Starts as an empty string, not null, so a subscription before any "Mis datos" reply sends
     * "". It is overwritten only when a reply carries a TP user.
     */
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.setSession(this);
        // Both properties are read on each onCreate, and the defaults apply when a property is
        // unset.
        config = configuration(System.getProperty("lmu.backend", "http://127.0.0.1:8089/"), System.getProperty("lmu.flow", "fullopenam"));
        Configuration.set(config);
        GoogleAnalyticsTrackerHelperLM.initHelper(this, "Login_mobile_example");
        // Registered statically before the profile screen can be opened. The callback reads the
        // session's current line, so it logs the line after the switch.
        UserActivity.setListener(new OnSwitchLineListener() {
            @Override
            public void onSwitchLine(String newToken) {
                log("Tu perfil cambió la línea a " + Session.getSession().getCurrentLine());
            }
        });

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        lineInput = new EditText(this);
        // A fixed id lets Android save and restore the typed text when the activity is recreated.
        lineInput.setId(R.id.lmu_example_line);
        lineInput.setHint("Tu línea o email");
        screen.addView(lineInput);
        addButton(screen, "Ingresar", new View.OnClickListener() {
            public void onClick(View v) {
                // No line is passed here, unlike the next buttons, which send line() as read at
                // click time.
                GetTokenAlternatives.getTokenAlternatives(ExampleActivity.this, tokenListener, config, TIMEOUT);
            }
        });
        addButton(screen, "Ingresar con clave", new View.OnClickListener() {
            public void onClick(View v) {
                GetTokenPin.getTokenFromServer(ExampleActivity.this, tokenListener, config, TIMEOUT, line());
            }
        });
        addButton(screen, "Ingresar con código SMS", new View.OnClickListener() {
            public void onClick(View v) {
                GetTokenSendSms.getTokenSendSms(ExampleActivity.this, tokenListener, config, TIMEOUT, line());
            }
        });
        addButton(screen, "Validar mi línea por SMS", new View.OnClickListener() {
            public void onClick(View v) {
                GetTokenSmsValidateLine.getTokenBySms(ExampleActivity.this, tokenListener, config, TIMEOUT, line());
            }
        });
        addButton(screen, "Ingresar por la web", new View.OnClickListener() {
            public void onClick(View v) {
                GetTokenSalesforce.getDataSalesforce(ExampleActivity.this, tokenListener, config, TIMEOUT);
            }
        });
        addButton(screen, "Generar mi clave", new View.OnClickListener() {
            public void onClick(View v) {
                GetViewGenerarClave.getViewGenerarClaveDialog(ExampleActivity.this, tokenListener, config, TIMEOUT, line(), keyListener);
            }
        });
        addButton(screen, "Cerrar sesión", new View.OnClickListener() {
            public void onClick(View v) {
                // The local message is logged right after the call, without waiting for the
                // listener that reports the server's answer.
                Logout.logoutFromServer(ExampleActivity.this, resultListener("Sesión cerrada en el servidor: "), TIMEOUT);
                log("Sesión borrada del teléfono");
            }
        });
        addButton(screen, "Validar sesión", new View.OnClickListener() {
            public void onClick(View v) {
                ValidateToken.validateTokenWithServer(ExampleActivity.this, resultListener("¿Sesión válida? "), TIMEOUT);
            }
        });
        addButton(screen, "Mis datos", new View.OnClickListener() {
            public void onClick(View v) {
                GetUserData.getUserDataFromServer(ExampleActivity.this, userListener, TIMEOUT);
            }
        });
        addButton(screen, "Línea actual", new View.OnClickListener() {
            public void onClick(View v) {
                // The Uri uses the same scheme as the app's return address set in configuration().
                CheckToken.check(ExampleActivity.this, Uri.parse("lmuexample://login/linea"));
            }
        });
        addButton(screen, "Mi perfil", new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ExampleActivity.this, UserActivity.class));
            }
        });
        addButton(screen, "Cambiar de línea", new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is set again on every click, just before the activity starts, so it
                // is in place whenever that screen reports a switch.
                UserSwitchLineActivity.setListener(new OnSwitchLineListener() {
                    @Override
                    public void onSwitchLine(String newToken) {
                        log("Cambiaste a la línea " + Session.getSession().getCurrentLine());
                    }
                });
                startActivity(new Intent(ExampleActivity.this, UserSwitchLineActivity.class));
            }
        });
        addButton(screen, "Suscribirme al horóscopo", new View.OnClickListener() {
            public void onClick(View v) {
                // email holds whatever the last user-data reply gave, or "" if none arrived.
                Infotainment.getContract(ExampleActivity.this, contractListener, "example-auth-key", SERVICE_ID, null, email, null, null);
            }
        });
        addButton(screen, "Ver analytics", new View.OnClickListener() {
            public void onClick(View v) {
                List<Map<String, String>> hits = GoogleAnalytics.getInstance(ExampleActivity.this).getHits();
                // With no hits, last is null and only the count is logged, e.g. "0 eventos de
                // analytics".
                Map<String, String> last = hits.isEmpty() ? null : hits.get(hits.size() - 1);
                log(hits.size() + " eventos de analytics" + (last == null ? "" : "; el último: " + last.get("&ea") + " / " + last.get("&el")));
            }
        });
        // log() appends to this view, so it must be assigned before any callback writes to it.
        // Every caller is a click or a later callback, so this holds. Created after the buttons,
        // it sits at the bottom.
        log = new TextView(this);
        log.setTag("log");
        screen.addView(log);
        // The column is wrapped in a ScrollView so the buttons and log stay reachable when they
        // exceed the screen height.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(screen);
        setContentView(scroll);
    }

    /** What a host fills in: its registration with the back end and where the back end is. */
    private Configuration configuration(String backend, String flow) {
        // Every address is the backend string plus a path, so backend must end with a slash. With
        // the default, "lmu/api/" lands directly after the host's slash.
        Configuration config = new Configuration(this);
        config.setUri(backend + "lmu/api/");
        config.setUri3g(backend + "lmu/3g/");
        config.setUriGetMsisdn(backend + "lmu/msisdn");
        config.setBifurcadorAutologinUri(backend + "lmu/autologin");
        config.setBifurcadorAutologinClientId("lmu-example-client");
        config.setOpenAMUri(backend + "lmu/web/login");
        config.setOpenAMUriRedirect("lmuexample://login/callback");
        config.setSalesForceUriAutogestion(backend + "lmu/web/autogestion");
        config.setSalesForceLogoutAutogestion(backend + "lmu/web/autogestion/salir");
        // The library replaces "_login_hint_" with the line before loading the page.
        config.setGeneratePasswordUri(backend + "lmu/web/clave?login_hint=_login_hint_");
        config.setUriMiPerfilWeb(backend + "lmu/web/");
        config.setUriInfotainment(backend + "lmu/info/");
        config.setSecretInfotainment("example-info-key");
        config.setAppId("lmu-example");
        config.setAppSecret("example-secret");
        config.setAppTitleToShow("Ejemplo");
        config.setAppSchemaToReturnFromWeb("lmuexample://login");
        config.setAuthFlow(flow);
        // Both values are kept as text, as Configuration stores them.
        config.setPinLength("4");
        config.setExpirationTime("30");
        config.setAnalyticsId("UA-EXAMPLE-1");
        // Dry run is set to true for this example.
        config.setAnalyticsDryRun(true);
        config.setTpUserWithLinesRequired(true);
        config.setAlphaNumeric(false);
        return config;
    }

    /**
     * Shared by every login button. A null token is treated as a cancelled login rather than an
     * error.
     */
    private final ListenerInterface<String> tokenListener = new ListenerInterface<String>() {
        @Override
        public void onComplete(String token) {
            if (token == null) {
                log("Ingreso cancelado");
                return;
            }
            // The web login saves the session right after this call: read it once that is done.
            log.post(new Runnable() {
                @Override
                public void run() {
                    // The line is trimmed. When it is empty the message ends after the method
                    // name, with no line suffix.
                    String line = Session.getSession().getCurrentLine().trim();
                    log("Ingresaste (" + Session.getSession().getAuthenticationMethod() + ")" + (line.isEmpty() ? "" : " con la línea " + line));
                }
            });
        }

        @Override
        public void onError(LoginMobileException error) {
            log("Error " + error.getCode() + ": " + error.getMessage());
        }
    };

    /**
     * Used only by the key generation dialog. Its error carries a WebView page-load error, not a
     * library exception.
     */
    private final GeneratePinListenerInterface keyListener = new GeneratePinListenerInterface() {
        @Override
        public void onComplete(String message) {
            log(message);
        }

        @Override
        public void onError(WebResourceError error) {
            log("No se pudo cargar la página: " + error.getDescription());
        }
    };

    private final ListenerUserInterface userListener = new ListenerUserInterface() {
        @Override
        public void onComplete(User user) {
            // Either part of the user can be null. Each part is logged on its own, so a reply with
            // only a line still prints the line.
            if (user.getTpUser() != null) {
                email = user.getTpUser().getEmail();
                log("Hola " + user.getTpUser().getName() + " " + user.getTpUser().getLastName() + ", " + email);
            }
            if (user.getLineUser() != null) {
                log("Línea " + user.getLineUser().getLineNumber() + " de " + user.getLineUser().getName());
            }
        }

        @Override
        public void onError(LoginMobileException error) {
            log("Error " + error.getCode() + ": " + error.getMessage());
        }
    };

    /** The contract's reply asks for an opt-in: show its text and send the answer. */
    private final ListenerInterface<String> contractListener = new ListenerInterface<String>() {
        @Override
        public void onComplete(String reply) {
            try {
                // A reply that is not JSON, or one marked OPTIN without tokenOptin (getString
                // throws), falls into the catch and the raw reply is logged.
                final JSONObject contract = new JSONObject(reply);
                // optString returns "" for a missing key, so a reply without "estado" takes this
                // branch and logs its message, or an empty line.
                if (!"OPTIN".equals(contract.optString("estado"))) {
                    log(contract.optString("mensaje"));
                    return;
                }
                final String tokenOptin = contract.getString("tokenOptin");
                // A second request fetches the opt-in page with the token from the contract. Only
                // its HTML result opens the dialog.
                Infotainment.getOptinHtml(ExampleActivity.this, new ListenerInterface<String>() {
                    @Override
                    public void onComplete(String html) {
                        new OptinDialog(ExampleActivity.this, new ListenerInterface<String>() {
                            @Override
                            public void onComplete(String reply) {
                                // Pulls the value of "mensaje" out of the raw reply. For example,
                                // {"estado":"OK","mensaje":"Listo"} logs "Listo". When the pattern
                                // does not match, replaceAll returns the reply unchanged and the
                                // whole text is logged.
                                log(reply == null ? "Sin respuesta" : reply.replaceAll(".*\"mensaje\":\"([^\"]*)\".*", "$1"));
                            }

                            @Override
                            public void onError(LoginMobileException error) {
                                log("Error " + error.getCode() + ": " + error.getMessage());
                            }
                        }, html, SERVICE_ID, tokenOptin).show();
                    }

                    @Override
                    public void onError(LoginMobileException error) {
                        log("Error " + error.getCode() + ": " + error.getMessage());
                    }
                }, 1, tokenOptin);
            } catch (JSONException | NullPointerException e) {
                log("Respuesta inesperada: " + reply);
            }
        }

        @Override
        public void onError(LoginMobileException error) {
            log("Error " + error.getCode() + ": " + error.getMessage());
        }
    };

    /**
     * Builds a listener whose result is logged after the given prefix, e.g. "¿Sesión válida? "
     * followed by the result string. Errors share the format used by the other listeners.
     */
    private ListenerInterface<String> resultListener(final String prefix) {
        return new ListenerInterface<String>() {
            @Override
            public void onComplete(String result) {
                log(prefix + result);
            }

            @Override
            public void onError(LoginMobileException error) {
                log("Error " + error.getCode() + ": " + error.getMessage());
            }
        };
    }

    /**
     * Read fresh on each click, so edits to the field apply to the next request. Surrounding
     * spaces are dropped, and an empty field gives "".
     */
    private String line() {
        return lineInput.getText().toString().trim();
    }

    /**
     * Buttons are appended in call order, which fixes their order on screen.
     */
    private void addButton(LinearLayout screen, String label, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(action);
        screen.addView(button);
    }

    /**
     * Each entry ends with a newline. The log is never cleared, so entries accumulate for the life
     * of the view.
     */
    private void log(String line) {
        log.append(line + "\n");
    }
}
