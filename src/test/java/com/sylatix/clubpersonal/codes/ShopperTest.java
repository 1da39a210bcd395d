package com.sylatix.clubpersonal.codes;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.sylatix.clubpersonal.AppTest;
import com.sylatix.clubpersonal.R;

import org.robolectric.annotation.Config;

import backend.Phone;
import backend.UserApi;

/** A phone tall enough for a category's rows; the ways a user gets to discounts and the drawer. */
@Config(qualifiers = "w360dp-h800dp")
public abstract class ShopperTest extends AppTest {

    /** From the home: explore, then a category's list of discounts. */
    protected static Activity openCategory(Activity home, String category) {
        Phone.tap(home, "Explorá más descuentos");
        Activity explore = Phone.follow(3000);
        Phone.tap(explore, category);
        return Phone.follow(3000);
    }

    /** Opens the drawer with the toolbar's menu button and taps one of its entries. */
    protected static Activity fromDrawer(Activity activity, String entry) {
        activity.findViewById(R.id.action_toggle_menu).performClick();
        Phone.tap(activity, entry);
        return Phone.follow(1000);
    }

    /** The list row (item_box) showing this text. */
    protected static View row(Activity activity, String text) {
        Phone.waitFor(() -> Phone.find(activity, text) != null);
        View row = Phone.find(activity, text);
        while (row.getId() != R.id.item_box) {
            row = (View) row.getParent();
        }
        return row;
    }

    protected static JsonObject user(String id) {
        return UserApi.byId(server, id);
    }
}
