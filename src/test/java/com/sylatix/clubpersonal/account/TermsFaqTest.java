/*
 * Drives the app from the login choice to the terms screen, and through the guest drawer to the
 * questions screen, checking what each one shows. The terms test waits until the web view has been
 * given HTML, looks for a phrase from the server's terms, then closes the screen. The questions
 * test taps one question twice. The first tap must show its answer while another question stays
 * listed, and the second must hide the answer again.
 */
package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.webkit.WebView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.login.FaqActivity;
import com.sylatix.clubpersonal.activity.login.TermsActivity;

import org.junit.Test;

import backend.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The terms, from the login page, and the questions and answers, from the guest drawer. */
public class TermsFaqTest extends AccountTest {

    @Test
    public void theLoginPageShowsTheServersTermsUntilClosed() {
        Activity login = loginChoice("Con tu email");
        Phone.tap(login, "términos y condiciones");
        Activity terms = Phone.follow(500);
        assertTrue(terms instanceof TermsActivity);
        WebView page = terms.findViewById(R.id.web_view);
        // The page content arrives asynchronously, so the wait comes first. Reading the last
        // loaded data straight away could give null and fail with a NullPointerException rather
        // than an assertion.
        Phone.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("ley 25.326"));

        terms.findViewById(R.id.close_img).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theGuestDrawerListsTheQuestionsAndATapShowsOrHidesTheAnswer() {
        Activity tutorial = openApp();
        Phone.tap(tutorial, "Saltar");
        Phone.tap(tutorial, "Ingresar sin registrarme");
        Activity home = Phone.follow(1000);
        home.findViewById(R.id.menu_nav_faq).performClick();
        // Letting the app idle after the drawer click gives the new screen time to start before it
        // is followed.
        Phone.idle(300);
        Activity faq = Phone.follow(500);
        assertTrue(faq instanceof FaqActivity);

        Phone.tap(faq, "¿Cómo uso un beneficio?");
        String answer = "Elegí el beneficio, generá tu código y mostralo en el local o ingresalo en la tienda en línea.";
        Phone.waitFor(() -> Phone.find(faq, answer) != null);
        assertTrue(Phone.texts(faq).contains("¿Qué diferencia hay entre Classic y Black?"));
        // A second tap on the same question toggles it closed.
        Phone.tap(faq, "¿Cómo uso un beneficio?");
        // The screen is drawn again so that the collapse shows before its texts are read.
        Phone.frame(faq);
        assertFalse(Phone.texts(faq).contains(answer));
    }
}
