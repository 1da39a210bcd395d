/*
 * Tests a logged-in user's codes. It covers redeeming from a category list, finding the codes in
 * my codes (with paging), a code's detail and its sale points, and the refusals for a repeated
 * discount and for guests or former clients. redeem and detail bring up a discount's detail and
 * wait until its coupon button is fully opaque before tapping. text reads a TextView by id from a
 * screen or from a row. Several tests read or extend the coupons in server.data to set up or check
 * what the back end holds.
 */
package com.sylatix.clubpersonal.codes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.codes.CouponInfoActivity;
import com.sylatix.clubpersonal.activity.codes.ListSalesPointActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.activity.items.InvitationActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Codes redeemed from a discount's detail, my codes, a code's detail and its sale points. */
public class CodesTest extends ShopperTest {

    @Test
    public void redeemsTwoCodesAndFindsThemInMyCodes() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity category = openCategory(openApp(), "Compras");
        // Each code is read from its ticket screen so it can be compared with my codes later.
        String books = text(redeem(category, "Descuento en libros"), R.id.ticket_code_txt);
        Activity ticket = redeem(category, "Descuento en anteojos");
        String glasses = text(ticket, R.id.ticket_code_txt);
        // "Volver al inicio" leads back home, where the drawer can open my codes.
        Phone.tap(ticket, "Volver al inicio");

        Activity codes = fromDrawer(Phone.follow(1000), "Mis códigos");
        // Each row's code_data must match the code shown on that discount's ticket.
        assertEquals(glasses, text(row(codes, "Descuento en anteojos"), R.id.code_data));
        assertEquals(books, text(row(codes, "Descuento en libros"), R.id.code_data));
        Phone.tap(codes, "Descuento en libros");
        Activity code = Phone.follow(1000);
        // The code's detail fills in its value asynchronously, so the test waits for it.
        Phone.waitFor(() -> books.equals(text(code, R.id.code_value)));
        assertEquals("Librería Páginas", text(code, R.id.partner_value));
        Phone.tap(code, "https://libreria-paginas.example/");
        // Tapping the partner's web address starts an intent whose data is that same address.
        assertEquals("https://libreria-paginas.example/", Phone.nextStarted().getDataString());

        Phone.tap(code, "Dónde usarlo");
        Phone.tap(code, "Ver todas las sucursales");
        Activity salePoints = Phone.follow(1000);
        // The exact class is compared because another ListSalesPointActivity exists in the items
        // package; this one belongs to codes.
        assertEquals(ListSalesPointActivity.class, salePoints.getClass());
        // Tapping an address must not throw, and the test ends there.
        Phone.tap(salePoints, "Gurruchaga 1700");
    }

    @Test
    public void myCodesPageTenAtATime() {
        JsonArray coupons = server.data.getAsJsonArray("coupons");
        // Adds twelve coupons c1 to c12 for user u1, on discounts d1 to d12, with codes CODE1 to
        // CODE12.
        for (int i = 1; i <= 12; i++) {
            JsonObject coupon = new JsonObject();
            coupon.addProperty("_id", "c" + i);
            coupon.addProperty("user_id", "u1");
            coupon.addProperty("discount_id", "d" + i);
            coupon.addProperty("coupon_code", "CODE" + i);
            coupons.add(coupon);
        }
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity codes = fromDrawer(openApp(), "Mis códigos");
        RecyclerView list = codes.findViewById(R.id.recycler_view);

        // The first page gives ten codes plus the row asking for more, 11 in all. The scroll below
        // brings page 2, and the count becomes 12.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    /** Code 7 answers the same discount asked twice with the server's message and no new code. */
    @Test
    public void theSameDiscountTwiceGetsNoSecondCode() {
        loginByEmail("lucia.fernandez@correo.example", "clave123");
        Activity detail = detail("d8");
        Phone.tap(detail, "Obtener código");
        // The first tap creates a code and opens its info screen.
        assertEquals(CouponInfoActivity.class, Phone.follow(3000).getClass());

        Phone.tap(detail, "Obtener código");
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.mssg_txt);
        assertEquals("Ya generaste un código para este beneficio", message.getText().toString());
        // The server still holds a single coupon and no screen was started, so the second tap
        // brought only the message.
        assertEquals(1, server.data.getAsJsonArray("coupons").size());
        assertNull(Phone.nextStarted());
    }

    /** A guest, and (code 8) a user who is no longer a client, get the invitation to log in. */
    @Test
    public void guestsAndNonClientsAreInvitedInstead() {
        Phone.tap(detail("d8"), "Obtener código");
        Activity invitation = Phone.follow(1000);
        assertEquals(InvitationActivity.class, invitation.getClass());
        Phone.tap(invitation, "Ingresar");
        // "Ingresar" sends the guest back to the tutorial, which is checked through the component
        // class of the started intent.
        assertEquals(TutorialActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());

        loginByEmail("ex.cliente@correo.example", "clave789");
        Phone.tap(detail("d8"), "Obtener código");
        assertEquals(InvitationActivity.class, Phone.follow(3000).getClass());
        // Neither the guest nor the former client got a coupon recorded.
        assertEquals(0, server.data.getAsJsonArray("coupons").size());
    }

    /** Opens the discount's detail from the list and taps "Obtener código": the code's screen. */
    private static Activity redeem(Activity list, String discount) {
        Phone.tap(list, discount);
        Activity detail = Phone.follow(3000);
        // An alpha of exactly 1 on the coupon button is the sign that the detail is ready to be
        // tapped.
        Phone.waitFor(() -> detail.findViewById(R.id.coupon_button).getAlpha() == 1f);
        Phone.tap(detail, "Obtener código");
        return Phone.follow(3000);
    }

    /** The discount's detail, opened (after the app's start) as a shared link would. */
    private Activity detail(String id) {
        // The app is started first, and only then is the detail intent opened directly.
        openApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscountItemDetailActivity.class).putExtra("ITEM_ID", id);
        Activity detail = Phone.open(intent);
        Phone.waitFor(() -> detail.findViewById(R.id.coupon_button).getAlpha() == 1f);
        return detail;
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
