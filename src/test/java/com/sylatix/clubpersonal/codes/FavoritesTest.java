/*
 * Tests favourites for the seeded user u1: marking from a category row and from a discount's
 * detail, removing from my favourites after confirming a dialog, paging that list, and the row's
 * icon after a failed request. Progress is read from the server's copy of u1's favourites array,
 * which starts with d3, so the counts begin at one. favorites() returns that live array, so each
 * wait sees requests as the server applies them.
 */
package com.sylatix.clubpersonal.codes;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.items.ListFavoritesItemsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Favourites marked from a list row and from a discount's detail, listed, and removed. */
public class FavoritesTest extends ShopperTest {

    @Test
    public void marksTwoFavouritesAndRemovesOneFromMyFavourites() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity category = openCategory(openApp(), "Compras");

        row(category, "Descuento en anteojos").findViewById(R.id.favorite_box).performClick();
        // The seeded favourite plus the one just marked make two.
        Phone.waitFor(() -> favorites().size() == 2);
        Phone.tap(category, "Descuento en libros");
        Activity detail = Phone.follow(3000);
        // The enabled coupon button shows that the detail has loaded, so its favourite box is
        // ready to tap.
        Phone.waitFor(() -> detail.findViewById(R.id.coupon_button).isEnabled());
        detail.findViewById(R.id.favorite_box).performClick();
        Phone.waitFor(() -> favorites().size() == 3);
        // The order follows the order of marking: the seeded d3, then d9 from the row, then d8
        // from the detail.
        assertEquals("[\"d3\",\"d9\",\"d8\"]", favorites().toString());

        Activity mine = fromDrawer(detail, "Mis favoritos");
        assertEquals(ListFavoritesItemsActivity.class, mine.getClass());
        row(mine, "Descuento en anteojos").findViewById(R.id.favorite_box).performClick();
        // Removing from my favourites asks for confirmation, and OK is pressed in the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok_txt).performClick();
        Phone.waitFor(() -> favorites().size() == 2 && Phone.find(mine, "Descuento en anteojos") == null);
        assertEquals("[\"d3\",\"d8\"]", favorites().toString());
        row(mine, "Descuento en libros");
    }

    @Test
    public void myFavouritesPageTenAtATime() {
        JsonArray all = new JsonArray();
        // Every seed discount's id is gathered, and adding the array under "favorites" replaces
        // u1's list with all of them.
        server.data.getAsJsonArray("discounts").forEach(d -> all.add(d.getAsJsonObject().get("_id")));
        user("u1").add("favorites", all);
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity mine = fromDrawer(openApp(), "Mis favoritos");
        RecyclerView list = mine.findViewById(R.id.recycler_view);

        // The first page's ten plus the asking row make 11. Scrolling to the end loads the next
        // page and raises the count to 12.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    /** A favourite request that fails (the discount is gone) puts the row's icon back, not left loading. */
    @Test
    public void aFailedFavouriteShowsTheRowNotFavourite() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        View row = row(openCategory(openApp(), "Compras"), "Descuento en anteojos");
        // The discount is gone from the back end, so its favourite call answers 404.
        assertEquals("d9", server.data.getAsJsonArray("discounts").remove(8).getAsJsonObject().get("_id").getAsString());
        row.findViewById(R.id.favorite_box).performClick();
        // The wait is for the row's loading spinner to go away before its icon is checked.
        Phone.waitFor(() -> row.findViewById(R.id.image_loading_cell).getVisibility() == View.GONE);
        ImageView icon = row.findViewById(R.id.favorite_icon);
        // The icon must be built from the "off" favourite drawable.
        assertEquals(R.drawable.ic_favorite_white_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static JsonArray favorites() {
        return user("u1").getAsJsonArray("favorites");
    }
}
