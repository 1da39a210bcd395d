/*
 * The phone's part, for the runner and the tests of the login library's example host under
 * Robolectric: starts the host against a stub server, waits for replies on the main looper, reads
 * and taps what shows, delivers the SMS the back end sent, and browses for the library's WebViews
 * (Robolectric's WebView loads nothing): it fetches their pages from the stub server, submits their
 * forms and hands each navigation to the page's WebViewClient as a WebView would.
 */
package backend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.personal.loginmobileuser.example.ExampleActivity;
import com.personal.loginmobileuser.session.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class ExamplePhone {

    private static String pageUrl;
    private static String pageHtml;

    /** Starts the example host against the server, with a fresh library session. */
    public static ExampleActivity startExample(StubServer server) throws Exception {
        Field session = Session.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        System.setProperty("lmu.backend", server.url());
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** Starts the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Form fields from name, value pairs. */
    public static Map<String, String> form(String... pairs) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        return fields;
    }



    /** What shows: the top dialog, else the activity. */
    public static View screen(Activity activity) {
        Dialog dialog = Phone.dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The visible texts under a view, one per line; fields as [text]. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (view instanceof EditText) {
                out.append('[').append(text).append("]\n");
            } else if (!text.isEmpty()) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the visible view showing exactly this text (the row or button that holds it). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen:\n" + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The visible view under root showing exactly this text, scrolled into view or not. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the field with this id. */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The message the back end last sent to the line, or null. */
    public static String sms(StubServer server, String line) {
        com.google.gson.JsonObject sms = server.data.getAsJsonObject("loginmobileuser").getAsJsonObject("sms").getAsJsonObject(line);
        return sms == null ? null : sms.get("message").getAsString();
    }

    /** Hands a message to the SMS Retriever receivers, as Play services does when it arrives. */
    public static void receiveSms(String message) {
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- browser

    /** Loads the page the WebView was last told to load; returns its text. */
    public static String open(WebView view) throws Exception {
        return load(view, shadowOf(view).getLastLoadedUrl(), null);
    }

    /** Follows the page's link with this id, as a tap on it. */
    public static String follow(WebView view, String linkId) throws Exception {
        Matcher link = Pattern.compile("<a id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(pageHtml);
        if (!link.find()) {
            throw new AssertionError("No link " + linkId + " in " + pageHtml);
        }
        return navigate(view, URI.create(pageUrl).resolve(link.group(1)).toString());
    }

    /** Fills the page's form (its hidden fields kept) and submits it. */
    public static String submit(WebView view, Map<String, String> fields) throws Exception {
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">").matcher(pageHtml);
        if (!form.find()) {
            throw new AssertionError("No form in " + pageHtml);
        }
        Map<String, String> values = new LinkedHashMap<>();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(pageHtml);
        while (hidden.find()) {
            values.put(hidden.group(1), hidden.group(2));
        }
        values.putAll(fields);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : values.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        return load(view, URI.create(pageUrl).resolve(form.group(1)).toString(), body.toString());
    }

    /** A navigation: the page's client may take it, else the page loads. Returns the text shown. */
    private static String navigate(WebView view, String url) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client != null && client.shouldOverrideUrlLoading(view, url)) {
            shadowOf(Looper.getMainLooper()).idle();
            return "(" + url + " taken by the app)";
        }
        return load(view, url, null);
    }

    private static String load(WebView view, String url, String postBody) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setInstanceFollowRedirects(false);
        if (postBody != null) {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = http.getResponseCode();
        if (status >= 300 && status < 400) {
            return navigate(view, URI.create(url).resolve(http.getHeaderField("Location")).toString());
        }
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            pageHtml = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        pageUrl = url;
        if (shadowOf(view).getWebViewClient() != null) {
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pageHtml.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
    }
}
