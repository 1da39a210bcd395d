package com.sylatix.clubpersonal.mobileline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.activity.login.ChildLoginPersonalActivity;
import com.sylatix.clubpersonal.activity.login.LoginPersonalActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.Phone;

/**
 * Mobile-line login from the app's start: the tutorial's "Con tu línea móvil" opens
 * LoginPersonalActivity, which starts the login library's screen for a result. A phone's screen
 * (the start command's), on which the login screen shows whole.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class MobileLineTest extends AppTest {

    /** Seeded lines: 1155550001 (u6, registered, FAN) and 1155550002 (u7, not registered). */
    static final String FAN_LINE = "1155550001", OTHER_LINE = "1155550002";

    protected LoginPersonalActivity personal;

    /** The line login screen, reached as a new user does (autologin runs only on mobile data). */
    protected Activity openLineLogin(int networkType) {
        network(networkType);
        Activity tutorial = openApp();
        Phone.tap(tutorial, "Saltar");
        return lineLogin(tutorial);
    }

    /** The tutorial's login choice "Con tu línea móvil": the library's login screen. */
    protected Activity lineLogin(Activity tutorial) {
        Phone.tap(tutorial, "Con tu línea móvil");
        personal = (LoginPersonalActivity) Phone.follow(1000);
        Activity login = Phone.follow(1000);
        assertTrue(login instanceof ChildLoginPersonalActivity);
        Phone.idle(300);
        return login;
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    protected static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The library screen closed: its result goes back to LoginPersonalActivity; the next screen. */
    protected Activity backToPersonal(Activity login) {
        assertTrue(login.isFinishing());
        Phone.returnResult(login, personal);
        return next();
    }

    /** Waits (app time runs on) for the app to start its next screen, network answers first, and
     *  opens it; the system's own screens (a permission request) are passed over. */
    protected static Activity next() {
        AtomicReference<Intent> started = new AtomicReference<>();
        Phone.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent intent = Phone.nextStarted();
            if (intent != null && intent.getComponent() != null) {
                started.set(intent);
            }
            return started.get() != null;
        });
        return Phone.open(started.get());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The SMS with the code reaches the phone: the broadcast the SMS Retriever sends. */
    protected static void receiveSms(String code) {
        Phone.receiveSms("<#> Tu código es " + code + ". No lo compartas. FA+9qCX9VSu");
    }
}
