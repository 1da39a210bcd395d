/*
 * Tests what the app shows on launch and from its tutorial. A launch goes to the tutorial when no
 * app token is stored, and to the user home when one is. Each tutorial choice and each guest
 * drawer entry is checked by the class name of the screen it starts. The guest home's gallery
 * sizes are compared with counts taken from the seeded server data in server.data. A token has to
 * be stored in Storage before openApp for that launch to use it.
 */
package com.sylatix.clubpersonal;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.sylatix.clubpersonal.activity.login.FaqActivity;
import com.sylatix.clubpersonal.activity.login.LoginArnetActivity;
import com.sylatix.clubpersonal.activity.login.LoginFibertelActivity;
import com.sylatix.clubpersonal.activity.login.LoginPersonalActivity;
import com.sylatix.clubpersonal.activity.login.TermsActivity;
import com.sylatix.clubpersonal.activity.main.MainDummyActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening the app, the tutorial and its login choice, browsing as a guest. */
public class StartTest extends AppTest {

    @Test
    public void opensTheTutorialWithoutASessionAndHomeWithOne() {
        assertTrue(openApp() instanceof TutorialActivity);

        // "tk-u1" is a key of the server's sessions object, so the same launch path now finds a
        // session and picks the user home.
        Storage.getInstance().setAppToken("tk-u1");
        assertTrue(openApp() instanceof MainUserActivity);
    }

    @Test
    public void tutorialPagesLeadToEachLoginAndToTheGuestHome() {
        Activity tutorial = openApp();
        ViewPager pages = tutorial.findViewById(R.id.viewPager);
        Phone.tap(tutorial, "Siguiente");
        assertEquals(1, pages.getCurrentItem());
        // "Saltar" jumps from page 1 straight to index 4, the last page, where the login choices
        // sit.
        Phone.tap(tutorial, "Saltar");
        assertEquals(4, pages.getCurrentItem());

        // choices and screens are parallel arrays, so entry i of one must match entry i of the
        // other. Each started intent is only inspected and not opened, which keeps every tap
        // acting on the same tutorial.
        String[] choices = {"Con tu línea móvil", "Con tu email", "Con tu DNI", "Ingresar sin registrarme"};
        Class<?>[] screens = {LoginPersonalActivity.class, LoginFibertelActivity.class, LoginArnetActivity.class, MainDummyActivity.class};
        for (int i = 0; i < choices.length; i++) {
            Phone.tap(tutorial, choices[i]);
            assertEquals(screens[i].getName(), Phone.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void guestHomeShowsTheServersItemsAndItsDrawerEntries() {
        Activity tutorial = openApp();
        Phone.tap(tutorial, "Saltar");
        Phone.tap(tutorial, "Ingresar sin registrarme");
        // The guest home needs a server answer before its galleries fill, so the test waits for
        // the news box to turn visible before it counts anything.
        Activity home = Phone.follow(1000);
        Phone.waitFor(() -> home.findViewById(R.id.news_box).getVisibility() == View.VISIBLE);

        // The expected sizes come from the seed, so changing the seeded discounts keeps this check
        // in step with them.
        assertEquals(seedCount("destacado"), ((ViewPager) home.findViewById(R.id.main_pager)).getAdapter().getCount());
        assertEquals(seedCount("novedad"), ((ViewPager) home.findViewById(R.id.news_gallery)).getAdapter().getCount());
        // The used gallery has no seed flag to count, so it is only required to be non-empty.
        assertTrue(((ViewPager) home.findViewById(R.id.used_gallery)).getAdapter().getCount() > 0);

        int[] entries = {R.id.menu_nav_faq, R.id.menu_nav_terms, R.id.nav_menu_session};
        Class<?>[] screens = {FaqActivity.class, TermsActivity.class, TutorialActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // The idle lets the click's start request be recorded before nextStarted reads it.
            Phone.idle(300);
            assertEquals(screens[i].getName(), Phone.nextStarted().getComponent().getClassName());
        }
    }

    /**
     * Counts the seeded discounts whose boolean flag is true. For example, flags true, false, true
     * give 2. A discount without the flag makes get return null and the call throw.
     */
    private static int seedCount(String flag) {
        int count = 0;
        for (JsonElement discount : server.data.getAsJsonArray("discounts")) {
            if (discount.getAsJsonObject().get(flag).getAsBoolean()) {
                count++;
            }
        }
        return count;
    }
}
