/*
 * Tests the first registration: form 0, which holds personal data, and form 1, which holds
 * complementary data. It also tests the modals shown when data is missing or complete. A new email
 * user u2 goes through login, form 0 and form 1 to the home, and the stored user is checked in
 * server.data after each save. openRegistration skips the login screens. It parses the server's
 * answer for a seeded user into a User, stores that user's token and client kind, and starts the
 * registration screen with the User as its USER_DATA extra. form reads the fragment in the frame
 * container to tell which form is showing.
 */
package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.login.ModalCompleteFormDataActivity;
import com.sylatix.clubpersonal.activity.login.ModalMissingFormDataActivity;
import com.sylatix.clubpersonal.activity.login.RegistrationActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.fragments.login.Registration0Fragment;
import com.sylatix.clubpersonal.fragments.login.Registration1Fragment;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.util.Storage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import backend.Phone;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first registration, forms 0 and 1, and the modals that tell of missing or completed data. */
public class RegistrationTest extends AccountTest {

    @Test
    public void aNewEmailUserFillsBothFormsAndReachesHome() {
        Activity login = loginChoice("Con tu email");
        type(login, R.id.user_email_txt, "martin.gomez@correo.example");
        type(login, R.id.user_password_txt, "clave456");
        login.findViewById(R.id.check_terms_cond).performClick();
        Phone.tap(login, "Ingresar");
        // u2 is seeded as not registered, so the login starts the registration screen instead of
        // the home.
        RegistrationActivity registration = (RegistrationActivity) next();
        TextView lender = registration.findViewById(R.id.lender_txt);
        Phone.waitFor(() -> "Gómez".equals(text(registration, R.id.last_name_txt)));

        type(registration, R.id.nick_txt, "Tincho");
        type(registration, R.id.dni_txt, "31222333");
        ((TextView) registration.findViewById(R.id.birthday_txt)).setText("01/01/" + (Calendar.getInstance().get(Calendar.YEAR) - 5));
        registration.findViewById(R.id.button_save).performClick();
        assertEquals(registration.getString(R.string.reg_age_error), text(registration, R.id.birthday_error));
        // The refused save leaves the user unregistered on the server.
        assertFalse(user("u2").get("isRegister").getAsBoolean());

        ((TextView) registration.findViewById(R.id.birthday_txt)).setText("10/03/1990");
        registration.findViewById(R.id.gender_male_button).performClick();
        // Each list loads its options from the server, which is why pick retries until the entry
        // exists. Province entry 2 is saved as "bsas".
        pick(registration, R.id.province_box, 2);
        pick(registration, R.id.locality_box, 1);
        type(registration, R.id.numberLine_txt, "1144445555");
        pick(registration, R.id.lender_box, 2);
        // The lender box shows the name of the picked entry, and its position, 2, is what gets
        // saved.
        assertEquals("Operadora Sur", lender.getText().toString());
        registration.findViewById(R.id.button_save).performClick();
        // A successful save of form 0 swaps form 1 into the same container, so the test waits on
        // the fragment.
        Phone.waitFor(() -> form(registration) instanceof Registration1Fragment);
        JsonObject saved = user("u2");
        assertTrue(saved.get("isRegister").getAsBoolean());
        assertEquals("bsas", saved.get("province").getAsString());
        assertEquals(2, saved.get("lender").getAsInt());
        assertEquals("10/03/1990", saved.get("birthday").getAsString());

        pick(registration, R.id.credit_card_box, 1); // the last of the three lists to load
        pick(registration, R.id.internet_box, 1);
        pick(registration, R.id.tv_box, 2);
        registration.findViewById(R.id.status_married_button).performClick();
        registration.findViewById(R.id.reg_children_yes_button).performClick();
        registration.findViewById(R.id.reg_pet_no_button).performClick();
        registration.findViewById(R.id.button_save).performClick();
        assertTrue(next() instanceof MainUserActivity);
        saved = user("u2");
        // Each choice made on form 1 must reach the saved user.
        assertEquals("CASADO", saved.get("civilStatus").getAsString());
        assertTrue(saved.get("haveKids").getAsBoolean());
        assertEquals(1, saved.get("serviceOfInternet").getAsInt());
        assertEquals(2, saved.get("serviceOfTv").getAsInt());
    }

    @Test
    public void partnerClubUsersSkipFormZeroAndLineUsersNeverSendALineOrLender() throws Exception {
        // u7 opens directly on form 1.
        assertTrue(form(openRegistration("u7")) instanceof Registration1Fragment);

        // For u6, the line and lender boxes are hidden. Choosing "later" keeps the seeded line
        // number and adds no lender field.
        RegistrationActivity registration = openRegistration("u6");
        assertTrue(form(registration) instanceof Registration0Fragment);
        assertEquals(View.GONE, registration.findViewById(R.id.numberLine_box).getVisibility());
        assertEquals(View.GONE, registration.findViewById(R.id.lender_box).getVisibility());
        registration.findViewById(R.id.button_later).performClick();
        assertTrue(next() instanceof MainUserActivity);
        assertEquals("1155550001", user("u6").get("numberLine").getAsString());
        assertFalse(user("u6").has("lender"));

        // For u4 the lender box is visible, and choosing "later" saves both the line and the
        // lender as JSON null.
        registration = openRegistration("u4");
        assertEquals(View.VISIBLE, registration.findViewById(R.id.lender_box).getVisibility());
        registration.findViewById(R.id.button_later).performClick();
        assertTrue(next() instanceof MainUserActivity);
        assertTrue(user("u4").get("numberLine").isJsonNull());
        assertTrue(user("u4").get("lender").isJsonNull());
    }

    @Test
    public void theModalsShowTheMissingFieldsLeaveForHomeOrOpenTheNextForm() throws Exception {
        RegistrationActivity registration = openRegistration("u4");
        // The User is built the same way openRegistration builds it, so each modal receives the
        // same data the screen received.
        User user = UserManager.getInstance().parseUser(new JSONObject(UserApi.answer(user("u4"), "tk-u4").toString()));

        registration.toModalMissingForm0Data(user);
        Activity modal = Phone.follow(500);
        assertTrue(modal instanceof ModalMissingFormDataActivity);
        Phone.tap(modal, "Completar datos");
        assertTrue(modal.isFinishing());
        Phone.returnResult(modal, registration);
        // "Completar datos" only closes the modal, and the form then marks the missing nick with
        // the error background.
        assertNull("completing stays on the form", Phone.nextStarted());
        TextView nick = registration.findViewById(R.id.nick_txt);
        // Drawables are separate instances, so the comparison is made on their constant states.
        assertEquals(registration.getDrawable(R.drawable.input_reg_error_rounded).getConstantState(),
                nick.getBackground().getConstantState());

        registration.toModalAllCompleteForm0Data(user);
        modal = Phone.follow(500);
        assertTrue(modal instanceof ModalCompleteFormDataActivity);
        assertTrue(Phone.texts(modal).contains("Completá tus datos complementarios y sumá más monedas."));
        // The completion modal shows its complementary-data text but not the "Jugar" option.
        assertFalse("the game stays hidden", Phone.texts(modal).contains("Jugar"));
        Phone.tap(modal, "Completar más datos");
        assertTrue(modal.isFinishing());
        Phone.returnResult(modal, registration);
        // The idle lets the result handling swap in form 1 before the fragment is checked.
        Phone.idle(300);
        assertTrue(form(registration) instanceof Registration1Fragment);

        registration.toModalMissingForm1Data(user);
        modal = Phone.follow(500);
        // Skipping the form 1 modal leads to the home.
        Phone.tap(modal, "Omitir");
        assertTrue(modal.isFinishing());
        Phone.returnResult(modal, registration);
        assertTrue(next() instanceof MainUserActivity);
    }

    /** The registration screen a login opens for this seeded user, after the splash and the login. */
    private RegistrationActivity openRegistration(String id) throws Exception {
        // The permission flag and the stored token and client kind are set up before the screen is
        // started.
        Storage.getInstance().setPermissionFlag(true);
        JsonObject seeded = user(id);
        // The token passed in follows the "tk-" + id pattern used as the key of the seeded
        // sessions.
        User user = UserManager.getInstance().parseUser(new JSONObject(UserApi.answer(seeded, "tk-" + id).toString()));
        Storage.getInstance().setAppToken(user.token_internal);
        Storage.getInstance().setClientOf(user.clientOf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class);
        intent.putExtra("USER_DATA", user);
        RegistrationActivity registration = (RegistrationActivity) Phone.open(intent);
        // The idle lets the screen attach its first form before callers inspect it.
        Phone.idle(300);
        return registration;
    }

    private static Fragment form(RegistrationActivity registration) {
        return registration.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
