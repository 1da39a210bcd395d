/*
 * Tests the interest preferences screen, reached the way the home's rewards web page reaches it:
 * by calling toPreferences on the "app" JavaScript interface. That call finishes the home and
 * starts the preferences screen. The first test toggles answers, continues to the final step and
 * checks both the result handed back and the answers the server stored for user u1. The second
 * test removes the user's session from server.data so the send is refused, then puts it back and
 * retries.
 */
package com.sylatix.clubpersonal.account;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.user.UserFinalStepPreferenceActivity;
import com.sylatix.clubpersonal.activity.user.UserPreferenceDataActivity;
import com.sylatix.clubpersonal.interfaces.WebAppInterface;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interest preferences, opened by the rewards page's app.toPreferences() call. */
public class InterestsTest extends AccountTest {

    @Test
    public void theRewardsPageOpensTheInterestsWhoseChoicesReachTheServer() {
        Activity interests = openInterests();
        // Each tap toggles a question. Tapping the cinema question twice turns it back off, which
        // leaves two liked answers.
        Phone.tap(interests, "¿Te gusta salir a tomar algo?");
        Phone.tap(interests, "¿Te gusta ir al cine?");
        Phone.tap(interests, "¿Te gusta ir al cine?");
        ((RecyclerView) interests.findViewById(R.id.pref_recycler_view)).scrollToPosition(7);
        Phone.tap(interests, "¿Andás en bici?");
        Phone.tap(interests, "Continuar");

        Activity last = Phone.follow(500);
        assertTrue(last instanceof UserFinalStepPreferenceActivity);
        Phone.tap(last, "Volver al inicio");
        assertTrue(last.isFinishing());
        // Handing the final step's result back to the interests screen makes that screen finish
        // too, with step 1 in its result intent.
        Phone.returnResult(last, interests);
        assertTrue(interests.isFinishing());
        assertEquals(1, shadowOf(interests).getResultIntent().getIntExtra("USER_STEP_QUESTION", 0));

        JsonObject saved = user("u1");
        assertEquals(1, saved.get("stepQuestion").getAsInt());
        List<Integer> liked = new ArrayList<>();
        // The saved answers are grouped under the step number "1" as a string key.
        JsonArray answers = saved.getAsJsonObject("questions").getAsJsonArray("1");
        for (JsonElement answer : answers) {
            if (answer.getAsJsonObject().get("answer").getAsBoolean()) {
                liked.add(answer.getAsJsonObject().get("code").getAsInt());
            }
        }
        // Eight answers are stored, one per question, including those left false. The liked codes
        // are collected in the order the array holds them.
        assertEquals(8, answers.size());
        assertEquals(List.of(41, 47), liked);
    }

    @Test
    public void aRefusedSendOffersARetryThatSavesOnceTheServerTakesIt() {
        Activity interests = openInterests();
        // The session is kept aside so it can be restored. Without it the server rejects the
        // token, and the final screen offers "Reintentar".
        JsonElement session = server.data.getAsJsonObject("sessions").remove("tk-u1");
        Phone.tap(interests, "Continuar");
        Activity last = Phone.follow(500);
        Phone.waitFor(() -> Phone.find(last, "Reintentar") != null);
        // While the send is refused, the final screen stays open.
        assertFalse(last.isFinishing());

        server.data.getAsJsonObject("sessions").add("tk-u1", session);
        Phone.tap(last, "Reintentar");
        // Once the retry succeeds, "Volver al inicio" finishes the screen, and stepQuestion shows
        // that the save went through.
        Phone.tap(last, "Volver al inicio");
        assertTrue(last.isFinishing());
        assertEquals(1, user("u1").get("stepQuestion").getAsInt());
    }

    /** The home's rewards page calls app.toPreferences(), which replaces home with the interests. */
    private Activity openInterests() {
        Storage.getInstance().setAppToken("tk-u1");
        Activity home = openApp();
        assertTrue(home instanceof MainUserActivity);
        WebView rewards = home.findViewById(R.id.webviewRewards);
        ((WebAppInterface) shadowOf(rewards).getJavascriptInterface("app")).toPreferences();
        Activity interests = Phone.follow(500);
        assertTrue(interests instanceof UserPreferenceDataActivity);
        // The home is finishing, so the interests screen replaces it rather than stacking on top
        // of it.
        assertTrue(home.isFinishing());
        return interests;
    }
}
