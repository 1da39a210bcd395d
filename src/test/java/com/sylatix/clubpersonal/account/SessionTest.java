/*
 * Tests the session entries in the user home's drawer. Closing the session clears the stored token
 * and shows the tutorial with its login choices, and the next launch lands on the tutorial too.
 * "Mi cuenta" is hidden for an email user. For user u6 with client kind "PERSONAL" it is shown. It
 * starts a store view intent for ACCOUNT_APP while that package is absent, and a launch of the
 * package once install has registered it in Robolectric's package manager.
 */
package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from the drawer, and the drawer's "Mi cuenta" for mobile line users. */
public class SessionTest extends AccountTest {

    /**
     * The package that "Mi cuenta" launches, or looks up in the store when it is not installed.
     */
    private static final String ACCOUNT_APP = "ar.com.personal";

    @Test
    public void loggingOutForgetsTheSessionAndReturnsToTheLoginChoice() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity home = openApp();
        assertTrue(home instanceof MainUserActivity);
        // An email login leaves "Mi cuenta" hidden.
        assertEquals(View.GONE, home.findViewById(R.id.nav_menu_my_account).getVisibility());

        home.findViewById(R.id.nav_menu_close_session).performClick();
        Phone.idle(300);
        Activity login = Phone.follow(500);
        assertTrue(login instanceof TutorialActivity);
        assertTrue(Phone.texts(login).contains("Con tu email"));
        // Logging out leaves the stored token null or empty, so the next launch sees no session.
        assertTrue(Storage.getInstance().getAppToken() == null || Storage.getInstance().getAppToken().isEmpty());
        assertTrue(openApp() instanceof TutorialActivity);
    }

    @Test
    public void myAccountOpensTheAccountAppWhenInstalledAndItsStorePageOtherwise() {
        Storage.getInstance().setAppToken("tk-u6");
        // Both the token and the client kind are set before launch, because they decide whether
        // "Mi cuenta" is shown.
        Storage.getInstance().setClientOf("PERSONAL");
        Activity home = openApp();
        View myAccount = home.findViewById(R.id.nav_menu_my_account);
        assertEquals(View.VISIBLE, myAccount.getVisibility());

        myAccount.performClick();
        Phone.idle(300);
        // Nothing provides the package yet, so the click starts a view intent for the package's
        // store details page.
        Intent store = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ACCOUNT_APP, store.getDataString());

        // Once the package is installed with a launcher activity, the same click starts an intent
        // aimed at that package instead.
        install(ACCOUNT_APP);
        myAccount.performClick();
        Phone.idle(300);
        Intent app = Phone.nextStarted();
        assertEquals(ACCOUNT_APP, app.getComponent().getPackageName());
    }

    /** Installs an app with a launcher activity in Robolectric's package manager. */
    private static void install(String packageName) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        packages.installPackage(info);
        // A launcher activity with a MAIN and LAUNCHER filter is registered, so a launch-intent
        // lookup for the package can resolve it.
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }
}
