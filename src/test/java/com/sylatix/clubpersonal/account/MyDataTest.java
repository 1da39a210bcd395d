/*
 * Tests the "Mis datos" screen that the user home's drawer opens, and the two editors it launches.
 * openMyData stores a token, opens the app and waits until the progress view is gone before
 * returning the screen. Each editor is filled in from the server, saved, and returned to "Mis
 * datos" with returnResult. The test then checks the saved user in server.data. The interests card
 * is hidden for u1 but shown for u3, and opening it passes that user's question step along.
 */
package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.user.UserBasicDataActivity;
import com.sylatix.clubpersonal.activity.user.UserComplementaryDataActivity;
import com.sylatix.clubpersonal.activity.user.UserDataActivity;
import com.sylatix.clubpersonal.activity.user.UserPreferenceDataActivity;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My data from the drawer, its personal and complementary data editors. */
public class MyDataTest extends AccountTest {

    @Test
    public void aUserEditsTheirPersonalAndComplementaryDataAndSeesTheNewNick() {
        Activity myData = openMyData("tk-u1");
        assertEquals(View.GONE, myData.findViewById(R.id.card_preference).getVisibility());

        Phone.tap(myData, "Datos personales");
        Activity basic = Phone.follow(500);
        assertTrue(basic instanceof UserBasicDataActivity);
        // The lender name fills in only after its options load, so the test waits for it before
        // reading the other fields.
        Phone.waitFor(() -> "Operadora Norte".equals(text(basic, R.id.lender_txt)));
        assertEquals("Palermo", text(basic, R.id.locality_txt));
        assertEquals("14/05/1988", text(basic, R.id.birthday_txt));

        ((TextView) basic.findViewById(R.id.birthday_txt)).setText("14/05/2999");
        basic.findViewById(R.id.button_save).performClick();
        assertEquals(basic.getString(R.string.reg_invalid_age_error), text(basic, R.id.birthday_error));

        ((TextView) basic.findViewById(R.id.birthday_txt)).setText("14/05/1988");
        type(basic, R.id.nick_txt, "Lula");
        basic.findViewById(R.id.button_save).performClick();
        Phone.waitFor(basic::isFinishing);
        assertTrue(basic.isFinishing());
        // The editor's result has to be returned to "Mis datos" by hand before the next editor
        // opens from it.
        Phone.returnResult(basic, myData);
        assertEquals("Lula", user("u1").get("nick").getAsString());

        Phone.tap(myData, "Datos complementarios");
        Activity more = Phone.follow(500);
        assertTrue(more instanceof UserComplementaryDataActivity);
        assertEquals(View.GONE, more.findViewById(R.id.title_label_a).getVisibility()); // nothing missing
        pick(more, R.id.credit_card_box, 3); // the last of the three lists to load
        more.findViewById(R.id.chk_couple).performClick();
        // chk_couple becomes civilStatus "EN PAREJA". The province stays at its seeded "caba",
        // which shows that untouched fields keep their values.
        more.findViewById(R.id.button_save).performClick();
        Phone.waitFor(more::isFinishing);
        assertTrue(more.isFinishing());
        Phone.returnResult(more, myData);
        JsonObject saved = user("u1");
        assertEquals("EN PAREJA", saved.get("civilStatus").getAsString());
        assertEquals(0, saved.get("creditCard").getAsInt());
        assertEquals("caba", saved.get("province").getAsString());

        // Backing out of "Mis datos" starts a fresh home, and that home shows the nick that was
        // just saved.
        myData.onBackPressed();
        Activity home = next();
        assertTrue(home instanceof MainUserActivity);
        assertEquals("Lula", text(home, R.id.user_txt));
    }

    /** With no lender options from the back end the personal data still fill in. */
    @Test
    public void personalDataFillWithAnEmptyLenderList() {
        // An empty lender options array leaves the lender field blank, and the other personal
        // fields still load.
        server.data.getAsJsonObject("options").add("lender", new JsonArray());
        Activity myData = openMyData("tk-u1");
        Phone.tap(myData, "Datos personales");
        Activity basic = Phone.follow(500);
        assertTrue(basic instanceof UserBasicDataActivity);
        Phone.waitFor(() -> "Palermo".equals(text(basic, R.id.locality_txt)));
        assertEquals("Lucía", text(basic, R.id.first_name_txt));
        assertEquals("", text(basic, R.id.lender_txt));
    }

    @Test
    public void theInterestsCardShowsUntilThreeStepsAreAnsweredAndOpensThemAtTheUsersStep() {
        Activity myData = openMyData("tk-u3");
        assertEquals(View.VISIBLE, myData.findViewById(R.id.card_preference).getVisibility());

        Phone.tap(myData, "Mis intereses");
        Activity interests = Phone.follow(500);
        assertTrue(interests instanceof UserPreferenceDataActivity);
        // The interests screen receives the user's current step through the USER_STEP_QUESTION
        // extra.
        assertEquals(1, interests.getIntent().getIntExtra("USER_STEP_QUESTION", 0));
    }

    /** From the home of a logged-in user, the drawer's "Mis datos", loaded. */
    private Activity openMyData(String token) {
        Storage.getInstance().setAppToken(token);
        Activity home = openApp();
        assertTrue(home instanceof MainUserActivity);
        // The idle lets the drawer click record its start request before follow opens it.
        home.findViewById(R.id.nav_menu_my_data).performClick();
        Phone.idle(300);
        Activity myData = Phone.follow(500);
        assertTrue(myData instanceof UserDataActivity);
        // The screen counts as loaded once its progress view is gone.
        Phone.waitFor(() -> myData.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return myData;
    }
}
