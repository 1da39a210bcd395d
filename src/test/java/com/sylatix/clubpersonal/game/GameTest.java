/*
 * Drives the game's screens in Robolectric against the seeded backend in server.data. Each test
 * edits that data (a game's dates, slot stock, a user's coins) before signing in, then reads it
 * back to check what the app sent. signIn sets the permission flag and logs in by email. loaded
 * and until run the app a Phone.idle(100) step at a time until a view or dialog shows the state
 * the next step needs, failing after 30 seconds of wall time. Results between screens are handed
 * back by hand with receiveResult.
 */
package com.sylatix.clubpersonal.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.game.GameActivity;
import com.sylatix.clubpersonal.activity.game.GameAwardDetailActivity;
import com.sylatix.clubpersonal.activity.game.GameTermsActivity;
import com.sylatix.clubpersonal.activity.game.ListGameAwardsActivity;
import com.sylatix.clubpersonal.activity.game.ListGameWinnersActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.activity.user.UserBasicDataActivity;
import com.sylatix.clubpersonal.activity.user.UserDataActivity;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Phone;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wheel, its award, my awards, the winners and the game's terms. */
public class GameTest extends AppTest {

    private static final String LUCIA = "lucia.fernandez@correo.example";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    @Test
    public void aClientPlaysAPrizeThenKeepsPlaying() {
        // Emptying every slot and then giving the first one a single unit leaves one prize to win.
        // The first play takes it, and the second play, with no stock left, ends in the keep-going
        // dialog.
        for (JsonElement slot : slots()) {
            slot.getAsJsonObject().addProperty("stock", 0);
        }
        slots().get(0).getAsJsonObject().addProperty("stock", 1);
        signIn(LUCIA, "clave123");

        // The forms' play result reaches the screen that opened the form, which opens the game.
        UserDataActivity myData = Phone.open(UserDataActivity.class);
        // The card is clicked only once the screen has loaded, when its progress view is gone.
        until(() -> myData.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        myData.findViewById(R.id.card_basic_data).performClick();
        // Plays the form coming back with RESULT_OK and HAS_TO_PLAY set. Phone.nextStarted()
        // supplies the intent the card click started, so the result reaches UserDataActivity as
        // its own request's answer.
        shadowOf(myData).receiveResult(Phone.nextStarted(), Activity.RESULT_OK, new Intent().putExtra(ConstantsUtil.HAS_TO_PLAY, true));
        GameActivity game = (GameActivity) Phone.follow(500);
        loaded(game);
        // The dialog shown on load is answered with Aceptar before the points are read; before any
        // play the label reads 120.
        Phone.tapInDialog("Aceptar");
        assertEquals("120", text(game, R.id.game_points_txt));

        Phone.tap(game, "JUGAR");
        // The wheel spins on its own thread, so the test polls in real time until the award screen
        // has been started rather than idling a fixed time.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity award = Phone.follow(0);
        assertTrue(award instanceof GameAwardDetailActivity);
        // The prize's code is the one the server recorded last in gameWon. The award screen must
        // show that code along with the prize and shop names.
        JsonArray won = server.data.getAsJsonArray("gameWon");
        String code = won.get(won.size() - 1).getAsJsonObject().get("code").getAsString();
        assertTrue(Phone.texts(award).containsAll(List.of("2x1 en entradas", "Cines del Sol", code)));
        award.findViewById(R.id.back_button_box).performClick();
        // Back on the award screen sets a result, which is delivered to the game by hand; only
        // then does the points label drop to 119, one coin for the play.
        shadowOf(game).receiveResult(award.getIntent(), shadowOf(award).getResultCode(), shadowOf(award).getResultIntent());
        assertEquals("119", text(game, R.id.game_points_txt));

        Phone.tap(game, "JUGAR");
        // The second play finds no prize in stock. Aceptar on the keep-going dialog finishes the
        // game, the server holds 120 − 2 = 118 coins, and gameWon ends with 4 entries.
        until(() -> Phone.dialogTexts().contains(game.getString(R.string.game_keep_going)));
        Phone.tapInDialog("Aceptar");
        assertTrue(game.isFinishing());
        assertEquals(118, user("u1").get("coin").getAsInt());
        assertEquals(4, won.size());
    }

    @Test
    public void nonClientsAreRefused() {
        // The permission flag without a login leaves a guest: the game shows its client
        // invitation, and Ingresar starts the tutorial.
        Storage.getInstance().setPermissionFlag(true);
        GameActivity guest = Phone.open(GameActivity.class);
        assertTrue(Phone.dialogTexts().contains(guest.getString(R.string.game_client_invitation)));
        Phone.tapInDialog("Ingresar");
        assertEquals(TutorialActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

        // A signed-in ex-client is refused with a message, and accepting it closes the game.
        signIn("ex.cliente@correo.example", "clave789");
        GameActivity exClient = loaded(Phone.open(GameActivity.class));
        assertTrue(Phone.dialogTexts().contains("El juego es exclusivo para clientes"));
        Phone.tapInDialog("Aceptar");
        assertTrue(exClient.isFinishing());
    }

    @Test
    public void termsAreAcceptedOnce() {
        signIn(LUCIA, "clave123");
        GameActivity first = loaded(Phone.open(GameActivity.class));
        // Cancelling the terms dialog closes the game. Accepting on GameTermsActivity lasts, so
        // the next open shows no dialog and the play button is enabled.
        assertTrue(Phone.dialogTexts().contains(first.getString(R.string.alert_game_terms_title)));
        Phone.tapInDialog("Cancelar");
        assertTrue(first.isFinishing());

        GameTermsActivity terms = Phone.open(GameTermsActivity.class);
        WebView web = terms.findViewById(R.id.web_view);
        // The terms reach the web view through loadDataWithBaseURL; wait until the shadow records
        // that call before reading its HTML.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Bases de la ruleta"));
        Phone.tap(terms, "Aceptar");
        assertTrue(terms.isFinishing());

        GameActivity next = loaded(Phone.open(GameActivity.class));
        assertNull(Phone.dialog());
        assertTrue(next.findViewById(R.id.button_play).isEnabled());
    }

    @Test
    public void myAwardsListValidOnesByPagesAndExpiredOnes() {
        JsonArray won = server.data.getAsJsonArray("gameWon");
        // Eleven copies of the second seeded award, each with its own _id, make the valid list
        // longer than its first page.
        for (int i = 0; i < 11; i++) {
            JsonObject more = won.get(1).getAsJsonObject().deepCopy();
            more.addProperty("_id", "more" + i);
            won.add(more);
        }
        signIn(LUCIA, "clave123");
        ListGameAwardsActivity awards = Phone.open(ListGameAwardsActivity.class);
        RecyclerView list = awards.findViewById(R.id.recycler_view);
        // The first page shows 11 rows. Scrolling to the last one fetches more, bringing 13, after
        // which the last rows are drawn and one code must be absent from the valid list.
        until(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        until(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        Phone.frame(awards);
        assertTrue(Phone.texts(awards).contains("RUL-9B31E0"));
        assertFalse(Phone.texts(awards).contains("RUL-22D8F1"));

        // Tapping Vigentes then Vencidos switches to the expired awards, one row with its prize,
        // shop and code.
        Phone.tap(awards, "Vigentes");
        Phone.tap(awards, "Vencidos");
        until(() -> list.getAdapter().getItemCount() == 1);
        Phone.frame(awards);
        assertTrue(Phone.texts(awards).containsAll(List.of("Café de regalo", "Café Aroma", "RUL-4C7F2A")));
    }

    @Test
    public void winnersArePeriodsLatestFirstWithWhoWonInThem() {
        signIn(LUCIA, "clave123");
        ListGameWinnersActivity winners = Phone.open(ListGameWinnersActivity.class);
        // Periods are listed latest first, so the Saturday draw comes before the cinema week. A
        // period's validity line gives day, hour range and hs.
        until(() -> Phone.texts(winners).contains("Semana de cine: entradas 2x1"));
        List<String> texts = Phone.texts(winners);
        assertTrue(texts.indexOf("Sorteo del sábado: viaje al sur") < texts.indexOf("Semana de cine: entradas 2x1"));
        assertTrue(texts.contains("Válido el 12/12/2026 de 10:00 a 19:00 hs"));

        RecyclerView list = winners.findViewById(R.id.recycler_view);
        // Clicking the icon of the second row (adapter position 1) shows its winners. After a 300
        // ms wait the list is scrolled so they are drawn; that period's names and DNI appear, but
        // Jorge López does not.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_icon).performClick();
        Phone.idle(300);
        list.scrollBy(0, 1000);
        Phone.frame(winners);
        assertTrue(Phone.texts(winners).containsAll(List.of("Juan Pérez", "Marta Gómez", "Lucía Fernández", "DNI 30555666")));
        assertFalse(Phone.texts(winners).contains("Jorge López"));
    }

    @Test
    public void aUserWithoutLocationPicksProvinceAndLocalityFirst() {
        // Martín (u2) has no province or locality, so after the first dialog the game asks for
        // them before the wheel.
        signIn("martin.gomez@correo.example", "clave456");
        GameActivity game = loaded(Phone.open(GameActivity.class));
        Phone.tapInDialog("Aceptar");

        until(() -> Phone.dialogTexts().contains(game.getString(R.string.alert_province_locality_title1)));
        Phone.dialog().findViewById(R.id.province_box).performClick();
        pick("Buenos Aires");
        Phone.dialog().findViewById(R.id.locality_box).performClick();
        // The locality list comes as a new appcompat list dialog, which must be showing before
        // pick casts it.
        until(() -> Phone.dialog() instanceof androidx.appcompat.app.AlertDialog);
        pick("San Isidro");
        Phone.tapInDialog("Aceptar");

        // Saved, the wheel asks for coins next: this new user has none, so the form comes first.
        until(() -> Phone.dialogTexts().contains(game.getString(R.string.game_no_points_mssg)));
        // The choice is saved on the server for u2 as san-isidro.
        assertEquals("san-isidro", user("u2").get("locality").getAsString());
        Phone.tapInDialog("Continuar");
        assertEquals(UserBasicDataActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutAGameOrBeforeItOpensACountdownShows() {
        signIn(LUCIA, "clave123");
        // A validUntil of yesterday leaves no game running, so the screen shows the countdown
        // title instead of the wheel, with 71 in its hours field.
        game().addProperty("validUntil", LocalDateTime.now().minusDays(1).format(TIME));
        GameActivity none = loaded(Phone.open(GameActivity.class));
        Phone.tapInDialog("Aceptar");
        Phone.idle(1500);
        assertTrue(Phone.texts(none).contains(none.getString(R.string.activity_game_timer_title1)));
        assertEquals("71", text(none, R.id.hour_txt));

        game().addProperty("validUntil", LocalDateTime.now().plusDays(30).format(TIME));
        // A game opening 1 h 59 min from now: after 1.5 s the countdown reads 1 whole hour, and
        // the play button stays disabled.
        game().addProperty("validSince", LocalDateTime.now().plusHours(2).minusMinutes(1).format(TIME));
        GameActivity soon = loaded(Phone.open(GameActivity.class));
        Phone.idle(1500);
        assertEquals("1", text(soon, R.id.hour_txt));
        assertFalse(soon.findViewById(R.id.button_play).isEnabled());
    }

    @Test
    public void withoutCoinsAndEveryFormDoneComeBackNextWeek() {
        // With u1's coins at zero, the game only offers to come back next week, and Volver closes
        // it.
        user("u1").addProperty("coin", 0);
        signIn(LUCIA, "clave123");
        GameActivity game = loaded(Phone.open(GameActivity.class));
        Phone.tapInDialog("Aceptar");
        assertTrue(Phone.dialogTexts().contains(game.getString(R.string.game_next_week)));
        Phone.tapInDialog("Volver");
        assertTrue(game.isFinishing());
    }

    /** A session as the email login leaves it, in an app the splash has opened. */
    private void signIn(String email, String password) {
        Storage.getInstance().setPermissionFlag(true);
        loginByEmail(email, password);
    }

    /** Waits for the game's configuration to arrive. */
    private static GameActivity loaded(GameActivity game) {
        until(() -> game.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return game;
    }

    /** Runs the app (its clock and, for the wheel's own thread, real time) until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // The 30 s deadline is wall time, not app time, so it also bounds waits on the wheel's
        // thread. The condition is checked before any idle, so one already true returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited 30 s in vain", System.currentTimeMillis() < end);
            Phone.idle(100);
        }
    }

    /** Picks a row of the list dialog shown last. */
    private static void pick(String row) {
        // The cast needs the last dialog to be an appcompat AlertDialog. Every row whose item
        // equals the text is clicked; with no match nothing is clicked. The 100 ms idle lets the
        // click's handling run.
        ListView rows = ((androidx.appcompat.app.AlertDialog) Phone.dialog()).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).equals(row)) {
                rows.performItemClick(null, i, i);
            }
        }
        Phone.idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The seeded game's configuration, edited in place by the tests; slots() is its awards array.
     */
    private static JsonObject game() {
        return server.data.getAsJsonObject("game");
    }

    private static JsonArray slots() {
        return game().getAsJsonArray("awards");
    }

    private static JsonObject user(String id) {
        return UserApi.byId(server, id);
    }
}
