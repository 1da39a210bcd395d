package com.sylatix.clubpersonal.codes;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.items.ListFavoritesItemsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Phone;

import static org.junit.Assert.assertEquals;

/** A17: favourites marked from a list row and from a discount's detail, listed, and removed. */
public class FavoritesTest extends ShopperTest {

    @Test
    public void marksTwoFavouritesAndRemovesOneFromMyFavourites() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity category = openCategory(openApp(), "Compras");

        row(category, "Descuento en anteojos").findViewById(R.id.favorite_box).performClick();
        Phone.waitFor(() -> favorites().size() == 2);
        Phone.tap(category, "Descuento en libros");
        Activity detail = Phone.follow(3000);
        Phone.waitFor(() -> detail.findViewById(R.id.coupon_button).isEnabled());
        detail.findViewById(R.id.favorite_box).performClick();
        Phone.waitFor(() -> favorites().size() == 3);
        assertEquals("[\"d3\",\"d9\",\"d8\"]", favorites().toString());

        Activity mine = fromDrawer(detail, "Mis favoritos");
        assertEquals(ListFavoritesItemsActivity.class, mine.getClass());
        row(mine, "Descuento en anteojos").findViewById(R.id.favorite_box).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok_txt).performClick();
        Phone.waitFor(() -> favorites().size() == 2 && Phone.find(mine, "Descuento en anteojos") == null);
        assertEquals("[\"d3\",\"d8\"]", favorites().toString());
        row(mine, "Descuento en libros");
    }

    @Test
    public void myFavouritesPageTenAtATime() {
        JsonArray all = new JsonArray();
        server.data.getAsJsonArray("discounts").forEach(d -> all.add(d.getAsJsonObject().get("_id")));
        user("u1").add("favorites", all);
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity mine = fromDrawer(openApp(), "Mis favoritos");
        RecyclerView list = mine.findViewById(R.id.recycler_view);

        Phone.waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    private static JsonArray favorites() {
        return user("u1").getAsJsonArray("favorites");
    }
}
