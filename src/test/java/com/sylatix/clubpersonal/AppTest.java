package com.sylatix.clubpersonal;

import android.app.Activity;

import ar.com.zalvafen.login.entities.LoginLib;

import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.AppSettings;
import backend.Phone;
import backend.StubServer;

/**
 * Base of the app's job tests: one stub back end for the whole run, put back to its seed before
 * each test, and the app's singletons emptied so no test sees another's session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[] SINGLETONS = {
            "com.sylatix.clubpersonal.util.Storage",
            "ar.com.zalvafen.login.configuration.Configuration",
            "com.evdenor.manager.EvdeNorManager",
            "com.evdenor.manager.PIOCrashLogManager",
            "com.evdenor.manager.PIOCrashLogRequestManager",
    };

    protected static StubServer server;

    @Before
    public void startFromSeed() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (field.getType().getName().equals(name) && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        LoginLib.token = null;
        // The push SDK's event listeners and crash handler of earlier tests.
        Field events = Class.forName("com.evdenor.manager.PIOEventManager").getDeclaredField("listeners");
        events.setAccessible(true);
        ((java.util.List<?>) events.get(Class.forName("com.evdenor.manager.PIOEventManager").getEnumConstants()[0])).clear();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // What AppPersonal.onCreate did for this test's application, on the emptied Storage.
        Storage.getInstance().init(RuntimeEnvironment.getApplication());
        Storage.getInstance().setEnvironment("live");
        AppSettings.pointAt(server);
    }

    /** Logs in through the app's own email login, as the login screen does. */
    protected void loginByEmail(String email, String password) {
        final AtomicBoolean done = new AtomicBoolean();
        UserManager.getInstance().loginFibertel(email, password, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                done.set(true);
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
                throw new AssertionError("login refused: " + response.message);
            }
        });
        Phone.waitFor(done::get);
    }

    /** The launcher, after the splash: the screen the app opens first. */
    protected Activity openApp() {
        Phone.open(com.sylatix.clubpersonal.activity.SplashActivity.class);
        Activity first = Phone.follow(7000);
        if (first == null) {
            throw new AssertionError("the splash opened nothing");
        }
        return first;
    }
}
