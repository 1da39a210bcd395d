/*
 * Opens the rewards web screens from the home tab and the drawer, and checks three things: the URL
 * each WebView loads, the header title, and the JavaScript interface the page sees as "app".
 * loaded waits for the URL and then reports full progress to the chrome client, which is when the
 * title follows the page. bridge takes the registered interface from the WebView's shadow, so
 * tests call it as the page would. Each test sets up the session before opening the app, either
 * through login or directly in Storage and LoginLib.
 */
package com.sylatix.clubpersonal.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.activity.user.UserPreferenceDataActivity;
import com.sylatix.clubpersonal.activity.webview.WebViewActivity;
import com.sylatix.clubpersonal.interfaces.WebAppInterface;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import ar.com.zalvafen.login.entities.LoginLib;
import backend.Phone;
import backend.UserApi;
import backend.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rewards web section, history, user level and my services, and the page's "app" bridge. */
public class RewardsWebTest extends AppTest {

    @Test
    public void rewardPagesLoadAfterTheTokenRefresh() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        // This is the external token from login, taken before the app refreshes it.
        String loginToken = Storage.getInstance().getExtToken();
        Activity home = openApp();
        Phone.tap(home, "Regalos");
        // An empty path means the base rewards page.
        WebView tab = loaded(home, "");
        // The page reads, through the bridge, the external token the refresh has just renewed.
        assertEquals(UserApi.byId(server, "u1").get("token_external").getAsString(), bridge(tab).getAccessToken());
        // The refresh must have replaced the login token.
        assertNotEquals(loginToken, bridge(tab).getAccessToken());

        Activity history = fromDrawer(home, R.id.nav_menu_my_rewards);
        loaded(history, "/history");
        assertEquals("Historial", title(history));

        Activity myData = fromDrawer(home, R.id.nav_menu_my_data);
        // The level page is reached through the user data screen, not through the drawer.
        Phone.tap(myData, "Mi nivel");
        Activity level = Phone.follow(1000);
        loaded(level, "/RenderLevel");
        assertEquals("Mi nivel", title(level));

        Activity services = fromDrawer(home, R.id.nav_menu_services);
        loaded(services, "/myservices");
        assertEquals("Mis servicios", title(services));
    }

    @Test
    public void eachBridgeCallLeadsWhereThePageAsks() {
        // The permission is granted so that getLocation can read the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity home = openApp();
        Phone.tap(home, "Regalos");
        WebAppInterface app = bridge(loaded(home, ""));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.58);
        here.setLongitude(-58.43);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Phone.idle(100);
        // The fix comes back as latitude and longitude joined by a comma.
        assertEquals("-34.58,-58.43", app.getLocation());

        // Each navigation call starts one screen, and assertStarted takes the next started intent
        // to check it.
        app.toPreferences();
        assertStarted(UserPreferenceDataActivity.class);
        app.toLogin();
        assertStarted(TutorialActivity.class);
        app.toDiscounts();
        assertStarted(MainUserActivity.class);

        app.showError("Algo salió mal", "No pudimos cargar tu historial.", WebApi.ERROR_ICON, "Volver a intentar", "/history");
        Activity error = Phone.follow(1000);
        assertTrue(Phone.texts(error).containsAll(Arrays.asList("Algo salió mal", "No pudimos cargar tu historial.")));
        // The icon the page passed is decoded and shown, and its bitmap is 48 wide.
        assertEquals(48, ((BitmapDrawable) ((ImageView) error.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        // The retry button reopens the web screen at the path the error carried.
        Phone.tap(error, "Volver a intentar");
        Activity again = Phone.follow(1000);
        assertTrue(again instanceof WebViewActivity);
        loaded(again, "/history");

        // With an empty icon and no retry path, the default error drawable is shown and the button
        // returns to the discounts home.
        app.showError("Algo salió mal", "Intentá más tarde.", "", "Volver");
        error = Phone.follow(1000);
        assertEquals(R.drawable.error, shadowOf(((ImageView) error.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        Phone.tap(error, "Volver");
        assertStarted(MainUserActivity.class);

        app.toLogout();
        Phone.idle(200);
        assertStarted(TutorialActivity.class);
        // Logging out empties the app token as well as returning to the tutorial.
        assertEquals("", Storage.getInstance().getAppToken());
    }

    @Test
    public void aMobileLineUsersPageGetsItsAccountAndFollowsThePage() {
        // A mobile-line user: the session its login leaves (the user's data, line, login library token).
        Storage.getInstance().setAppToken("tk-u6");
        AtomicBoolean saved = new AtomicBoolean();
        // The user data must be fetched and saved before the app opens, so the test waits for the
        // success callback.
        UserManager.getInstance().getUserData(new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                saved.set(true);
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
            }
        });
        Phone.waitFor(saved::get);
        Storage.getInstance().setLoggedLineNumber("1155550001");
        LoginLib.saveAccessToken(RuntimeEnvironment.getApplication(),
                "{\"access_token\":\"at-u6\",\"refresh_token\":\"rt-u6\",\"id_token\":\"id-u6\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        Activity home = openApp();
        Activity services = fromDrawer(home, R.id.nav_menu_services);
        WebAppInterface app = bridge(loaded(services, "/myservices"));
        // The account id the page gets is the stored line number.
        assertEquals("1155550001", app.getIdParque());
        assertEquals("DN32111222", app.getLogin());

        // The page moves in place to its line choice: the title follows it.
        WebView web = services.findViewById(R.id.webviewRewards);
        web.loadUrl(server.url() + WebApi.PATH + "/SelectLine");
        // Reporting full progress after the in-place load is what makes the header pick up the new
        // page's title.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Elegí tu línea", title(services));
    }

    @Test
    public void anEmailUsersPageLoadsWithTheOldTokenWhenTheRefreshIsRefused() {
        loginByEmail("martin.gomez@correo.example", "clave456");
        // This refresh token is refused by the back end, so the app has to fall back on the token
        // it already holds.
        Storage.getInstance().setRefreshExtToken("rfx-expired");
        String token = Storage.getInstance().getExtToken();
        Activity home = openApp();
        Activity history = fromDrawer(home, R.id.nav_menu_my_rewards);
        assertEquals(token, bridge(loaded(history, "/history")).getAccessToken());
    }

    /** Waits for the activity's rewards WebView to load base + path, and reports the load done as the engine does. */
    private static WebView loaded(Activity activity, String path) {
        // The expected URL is the server's base, then WebApi.PATH, then the path, for example
        // "/history".
        WebView web = activity.findViewById(R.id.webviewRewards);
        String url = server.url() + WebApi.PATH + path;
        Phone.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        // Full progress is reported only after the URL matches, so the screen's title logic runs
        // on the right page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        return web;
    }

    private static WebAppInterface bridge(WebView web) {
        // Returns the object the screen registered under the JavaScript name "app".
        return (WebAppInterface) shadowOf(web).getJavascriptInterface("app");
    }

    private static Activity fromDrawer(Activity home, int entry) {
        // Clicking a drawer entry starts its screen, which follow then returns.
        home.findViewById(entry).performClick();
        return Phone.follow(1000);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_text)).getText().toString();
    }

    private static void assertStarted(Class<?> screen) {
        Intent next = Phone.nextStarted();
        // A missing start compares null with the expected name, so the test fails on the assertion
        // instead of a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
