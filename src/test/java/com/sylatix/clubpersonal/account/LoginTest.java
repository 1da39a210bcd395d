/*
 * Tests the email and ID-number logins chosen on the tutorial's last page. The checks run in order
 * on one screen: the terms box is checked first, then the local field checks, then a refused login
 * whose error text comes from the server, and last a login that succeeds. A successful email login
 * stores a token that maps to user u1 in server.data's sessions, and it stores the user's nick. An
 * ID number that belongs to an unregistered client opens the registration screen on form 0.
 */
package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.login.LoginArnetActivity;
import com.sylatix.clubpersonal.activity.login.LoginFibertelActivity;
import com.sylatix.clubpersonal.activity.login.RegistrationActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.fragments.login.Registration0Fragment;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging in by email and password, and by ID number, from the tutorial's login choice. */
public class LoginTest extends AccountTest {

    @Test
    public void emailLoginWantsTheTermsAndBothFieldsAndTheRightPasswordThenOpensHome() {
        Activity login = loginChoice("Con tu email");
        assertTrue(login instanceof LoginFibertelActivity);
        type(login, R.id.user_email_txt, "lucia.fernandez@correo.example");

        // With the terms box unchecked, tapping does nothing: no screen is started and no error
        // text is shown.
        Phone.tap(login, "Ingresar");
        Phone.idle(500);
        assertNull("no login before the terms are accepted", Phone.nextStarted());
        assertEquals(View.GONE, login.findViewById(R.id.login_error).getVisibility());

        login.findViewById(R.id.check_terms_cond).performClick();
        Phone.tap(login, "Ingresar");
        // An empty password is reported on the password wrapper, not in the server error line.
        assertEquals(login.getString(R.string.login_password_error),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.user_password_wrapper)).getError()));

        type(login, R.id.user_password_txt, "clave999");
        Phone.tap(login, "Ingresar");
        TextView error = login.findViewById(R.id.login_error);
        // A wrong password only shows its error after the server answers, so the test waits for
        // the error line to become visible.
        Phone.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("El email o la contraseña no son correctos", error.getText().toString());

        type(login, R.id.user_password_txt, "clave123");
        Phone.tap(login, "Ingresar");
        assertTrue(next() instanceof MainUserActivity);
        // The stored token must be a key of the server's sessions object that maps to u1, which
        // proves the login created a real session.
        assertEquals("u1", server.data.getAsJsonObject("sessions").get(Storage.getInstance().getAppToken()).getAsString());
        assertEquals("Lu", Storage.getInstance().getUserNick());
    }

    @Test
    public void idLoginRefusesAnEmptyOrUnknownNumberAndSendsAnUnregisteredClientToTheFirstForm() {
        Activity login = loginChoice("Con tu DNI");
        assertTrue(login instanceof LoginArnetActivity);
        // The terms box is checked up front, so each failure below can only come from the number
        // field.
        login.findViewById(R.id.check_terms_cond).performClick();

        Phone.tap(login, "Ingresar");
        assertEquals(login.getString(R.string.login_mandatory_field),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.user_dni_wrapper)).getError()));

        type(login, R.id.user_dnit_txt, "99000111");
        Phone.tap(login, "Ingresar");
        TextView error = login.findViewById(R.id.login_error);
        // An unknown number is refused by the server, and its message appears in the shared error
        // line.
        Phone.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No encontramos un cliente con ese DNI", error.getText().toString());

        type(login, R.id.user_dnit_txt, "35123456");
        Phone.tap(login, "Ingresar");
        RegistrationActivity registration = (RegistrationActivity) next();
        // The form's fields are filled in after the screen opens, so the test waits for the first
        // name before it looks at the form.
        Phone.waitFor(() -> "Sofía".equals(text(registration, R.id.first_name_txt)));
        assertTrue(registration.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Registration0Fragment);
        // The login records which client kind the user came through.
        assertEquals("ARNET", Storage.getInstance().getClientOf());
    }
}
